package unnamed;

public final class ItemSlot extends Item {
  public int index;
  
  public String label;
  
  public int kind;
  
  public int sizeA;
  
  public int sizeB;
  
  public ItemSlot(String key, boolean mark, int a, int b, int c) {
    super.text = key;
    this.kind = a;
    this.sizeA = b;
    this.sizeB = c;
    this.index = 1;
    this.label = null;
  }
  
  /**
   * Zero and negative values are ignored, so index stays at least 1.
   */
  public final void setIndex(int index) {
    if (index > 0)
      this.index = index; 
  }
}

package unnamed;

public final class ItemSlot extends Item {
  public int divisor;
  
  public String label;
  
  public int min;
  
  public int max;
  
  public int value;
  
  public ItemSlot(String title, boolean mark, int min, int max, int value) {
    super.text = title;
    this.min = min;
    this.max = max;
    this.value = value;
    this.divisor = 1;
    this.label = null;
  }
  
  /**
   * Zero and negative values are ignored, so divisor stays at least 1.
   */
  public final void setDivisor(int divisor) {
    if (divisor > 0)
      this.divisor = divisor; 
  }
}

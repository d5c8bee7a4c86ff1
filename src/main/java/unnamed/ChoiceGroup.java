/*
 * A titled list of string choices with a parallel selection array. Type 1 keeps at most one choice
 * selected. Type 2 lets each choice be switched on and off on its own.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ChoiceGroup extends Item {
  private String[] labels;
  private boolean[] selected;
  public int count = 0;
  private int choiceType = 0;

  /**
   * Only types 1 and 2 are accepted. An images array must match labels in length. A null or empty
   * labels array ends in NullPointerException. Images are only checked, never kept.
   */
  public ChoiceGroup(String title, int type, String[] labels, Image[] images) throws NullPointerException, IllegalArgumentException {
    if (type != 1 && type != 2) {
      throw new IllegalArgumentException("MyChoiseGroup, choiceType");
    }
    if (images != null && images.length != labels.length) {
      throw new IllegalArgumentException("MyChoiseGroup, imageElements");
    }
    if (labels == null || labels.length == 0) {
      throw new NullPointerException("MyChoiseGroup, stringElements");
    }
    super.text = title;
    this.choiceType = type;
    this.labels = labels;
    this.count = labels.length;
    this.selected = new boolean[this.count];
  }

  public final boolean isSelected(int index) throws IndexOutOfBoundsException {
    if (index < 0 || index >= this.selected.length) {
      throw new IndexOutOfBoundsException("isSelected");
    }
    return this.selected[index];
  }

  /**
   * Under type 1, true clears every flag before setting this one, and false changes nothing. Under
   * type 2 the flag is simply stored.
   */
  public final void setSelected(int index, boolean selected) throws IndexOutOfBoundsException {
    if (index < 0 || index >= this.selected.length) {
      throw new IndexOutOfBoundsException("isSelected");
    }
    if (this.choiceType == 1 && selected) {
      for (int i = 0; i < this.selected.length; i++) {
        this.selected[i] = false;
      }
      this.selected[index] = true;
      return;
    } 
    if (this.choiceType == 2) {
      this.selected[index] = selected;
    }
  }

  /**
   * An out-of-range index throws instead of returning null.
   */
  public final String getLabel(int index) throws IndexOutOfBoundsException {
    String res = null;
    if (index >= 0 && index < this.labels.length) {
      res = this.labels[index];
    } else {
      throw new IndexOutOfBoundsException("isSelected");
    } 
    return res;
  }
}

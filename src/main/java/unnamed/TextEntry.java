/*
 * Pairs a string with its numeric id.
 */
package unnamed;

public final class TextEntry {

  public int strId;
  public String text;

  public TextEntry(int strId, String text) {
    this.strId = strId;
    this.text = text;
  }

}

/*
 * Holds a titled text body and counts its lines when built.
 */
package unnamed;

public final class TextBlock extends Item {
  public String body;
  
  public int lineCount;
  
  public TextBlock(String title, String body) {
    super.text = title;
    this.body = body;
    this.lineCount = countLines(body);
  }
  
  /**
   * Counts newlines, plus one for an unterminated last line, so "a\nb" gives 2 and "a\n" gives 1.
   * An empty string throws at charAt(-1).
   */
  private static int countLines(String text) throws NullPointerException {
    int total = 0;
    if (text == null)
      throw new NullPointerException(); 
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '\n')
        total++; 
    } 
    if (text.charAt(text.length() - 1) != '\n')
      total++; 
    return total;
  }
}

/*
 * Collects the text of each str element as a TextEntry tagged with its id attribute, appending to
 * the vector given to the constructor; other elements are ignored.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

public final class StringXmlHandler extends Loader {

  public Vector elements;
  public int strId = 0;
  private Stack tagStack = new Stack();

  public StringXmlHandler(Vector elements) {
    this.elements = elements;
  }

  public final void startElement(String name, StringTable attr) throws ParseException {
    if (name.equals("str")) {
      if (attr.getValueByName("id") != null) {
        // Parsed as a decimal int; a str element without id reuses the previous id.
        this.strId = Integer.parseInt(attr.getValueByName("id"));
      }
      tagStack.push(name);
    }
  }

  public final void characters(char[] buff, int offset, int len) throws ParseException {
    if (len > 0 && !tagStack.empty()) {
      String last = (String) tagStack.peek();
      if (last.equals("str")) {
        elements.addElement(new TextEntry(strId, String.valueOf(buff, offset, len)));
        // Popping after the first text chunk keeps only that chunk for each str element.
        tagStack.pop();
      }
    }
  }

  public final void endDocument() throws ParseException {
    elements.trimToSize();
  }

}

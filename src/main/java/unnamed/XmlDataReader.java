/*
 * Reads a UTF-8 XML document character by character and passes each start tag, self-closing ones
 * too, and each run of text inside the root element to a Loader, then calls its endDocument. parse
 * drives the loop and keeps a stack of open element names so that every end tag must match the
 * innermost open one. The helpers share the TextBuffer cursor through read(), and the 'last' field
 * carries the character that stopped a name to the next step. Every error goes through fail to
 * Loader.fatalError.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Vector;

/**
 * Reads a UTF-8 XML document and hands each start tag (a self-closing one too) and each run of
 * character data between two tags to a Loader. The XML declaration, processing instructions,
 * comments and a DOCTYPE are skipped; the five predefined entities are decoded.
 */
public final class XmlDataReader extends Parser {

  private boolean useJson;
  /**
   * Holds the decoded source and its refill buffer; parse replaces it, so each call starts on
   * fresh input.
   */
  private TextBuffer input;
  /**
   * One table reused for every start tag, so a handler sees it overwritten by the next tag.
   */
  private StringTable attributes = new StringTable();
  // the character that ended the last name read
  private int last;

  public XmlDataReader(boolean useJson) {
    this.useJson = useJson;
  }

  public final void parse(InputStream src, Loader handler) throws ParseException, IOException {
    // A 512-character window; read() refills it from the Utf8Reader whenever position reaches
    // length.
    input = new TextBuffer((short) 512);
    input.source = new Utf8Reader(src);
    input.length = 0;
    input.position = 0;
    // Names of open elements, innermost on top; an end tag pops and compares, and a self-closing
    // tag is never pushed.
    Stack open = new Stack();
    StringBuffer text = new StringBuffer();
    int c;
    // Character data builds up in text until the next '<' that opens a tag, so "a&amp;b" arrives
    // as one run "a&b".
    while ((c = read()) >= 0) {
      if (c == '&') {
        text.append(readEntity());
      } else if (c != '<') {
        text.append((char) c);
      } else if ((c = read()) == '?') {
        skipPast("?>");
      } else if (c == '!') {
        skipDeclaration(read());
      } else {
        // Text outside the root element is not content.
        if (text.length() > 0 && !open.empty()) {
          handler.characters(text.toString().toCharArray(), 0, text.length());
        }
        text.setLength(0);
        if (c == '/') {
          String name = readName(read());
          // The name read stops at a space or '>', so "</a >" passes, while an end tag with
          // nothing open, or with a name other than the top of the stack, fails.
          if (skipSpaces(last) != '>' || open.empty() || !name.equals(open.pop())) {
            fail("end tag </" + name + "> does not match");
          }
        } else {
          String name = readStartTag(c, handler);
          if (name != null) {
            open.push(name);
          }
        }
      }
    }
    // At the end of input every element must have been closed; the innermost one left open is
    // named.
    if (!open.empty()) {
      fail("element <" + open.peek() + "> is not closed");
    }
    handler.endDocument();
  }

  /**
   * Reads the rest of a start tag and passes it on. Returns its name, or null for a self-closing
   * tag, which opens no element.
   */
  private String readStartTag(int c, Loader handler) throws ParseException, IOException {
    // The name reader leaves its stop character in 'last'; skipSpaces then finds the first
    // attribute, '/' or '>'.
    String name = readName(c);
    // Holds names and values alternately, so attribute i has its name at 2*i and its value at
    // 2*i+1.
    Vector pairs = new Vector();
    c = skipSpaces(last);
    while (c != '>' && c != '/') {
      pairs.addElement(readName(c));
      if (skipSpaces(last) != '=') {
        fail("attribute " + pairs.lastElement() + " has no value");
      }
      // Spaces are allowed on both sides of '=', and either quote character may open the value;
      // only the same character closes it.
      int quote = skipSpaces(read());
      if (quote != '"' && quote != '\'') {
        fail("value of " + pairs.lastElement() + " is not quoted");
      }
      StringBuffer value = new StringBuffer();
      while ((c = read()) != quote) {
        if (c < 0) {
          fail("document ends inside a tag");
        }
        // Entities are decoded in attribute values too, so a quote character can appear as &quot;
        // or &apos;.
        value.append(c == '&' ? readEntity() : (char) c);
      }
      pairs.addElement(value.toString());
      c = skipSpaces(read());
    }
    // For <a x="1"/> the loop stops at '/', the next character must be '>', and null is returned,
    // so no element is pushed.
    if (c == '/' && read() != '>') {
      fail("tag <" + name + "> is not closed");
    }
    // Each attribute takes eight cells of the table, its name at offset 1 and its value at offset
    // 3.
    attributes.setSize((char) (pairs.size() / 2));
    for (int i = 0; i < attributes.getSize(); i++) {
      attributes.cells[1 + (i << 3)] = (String) pairs.elementAt(2 * i);
      attributes.cells[3 + (i << 3)] = (String) pairs.elementAt(2 * i + 1);
    }
    handler.startElement(name, attributes);
    return c == '/' ? null : name;
  }

  private String readName(int c) throws ParseException, IOException {
    StringBuffer name = new StringBuffer();
    // A name stops at any character up to and including space, at '>', '/' or '=', and at end of
    // input, since -1 is below ' '.
    while (c > ' ' && c != '>' && c != '/' && c != '=') {
      name.append((char) c);
      c = read();
    }
    last = c;
    if (name.length() == 0) {
      // An empty name means either the input ended or a delimiter came where a name was due.
      fail(c < 0 ? "document ends inside a tag" : "name expected before '" + (char) c + "'");
    }
    return name.toString();
  }

  private char readEntity() throws ParseException, IOException {
    StringBuffer name = new StringBuffer();
    int c;
    // Everything up to ';' is the entity name; only the five predefined names are recognised, and
    // any other, numeric references included, goes to fail.
    while ((c = read()) != ';') {
      if (c < 0) {
        fail("document ends inside an entity");
      }
      name.append((char) c);
    }
    String entity = name.toString();
    if (entity.equals("lt")) {
      return '<';
    } else if (entity.equals("gt")) {
      return '>';
    } else if (entity.equals("amp")) {
      return '&';
    } else if (entity.equals("quot")) {
      return '"';
    } else if (entity.equals("apos")) {
      return '\'';
    }
    fail("unknown entity &" + entity + ";");
    return 0;
  }

  // A comment ends at "-->", any other declaration at the '>' outside its [...] part.
  private void skipDeclaration(int c) throws ParseException, IOException {
    // Only the first character after "<!" is checked, so any "<!-" is treated as the start of a
    // comment.
    if (c == '-') {
      skipPast("-->");
      return;
    }
    // Counts brackets so that a '>' inside a DOCTYPE's internal subset, for example "[<!ENTITY e
    // 'x'>]", does not end the declaration.
    int depth = 0;
    while (c != '>' || depth > 0) {
      if (c < 0) {
        fail("document ends inside a declaration");
      } else if (c == '[') {
        depth++;
      } else if (c == ']') {
        depth--;
      }
      c = read();
    }
  }

  private void skipPast(String end) throws ParseException, IOException {
    // A sliding window of the last end.length() characters read; the loop ends as soon as the
    // window equals the terminator.
    StringBuffer tail = new StringBuffer();
    while (!tail.toString().equals(end)) {
      int c = read();
      if (c < 0) {
        fail("document ends before " + end);
      }
      tail.append((char) c);
      if (tail.length() > end.length()) {
        tail.deleteCharAt(0);
      }
    }
  }

  private int skipSpaces(int c) throws IOException {
    // Returns the first character above space, or -1 at end of input.
    while (c >= 0 && c <= ' ') {
      c = read();
    }
    return c;
  }

  private int read() throws IOException {
    if (input.position >= input.length) {
      int count = input.source.read(input.buffer, 0, input.buffer.length);
      // A read of zero characters is treated the same as end of input.
      if (count <= 0) {
        return -1;
      }
      input.length = (char) count;
      input.position = 0;
    }
    return input.buffer[input.position++];
  }

  private void fail(String message) throws ParseException {
    Loader.fatalError(new LoadFailure(message, this));
  }
}

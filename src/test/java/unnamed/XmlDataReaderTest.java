/*
 * Feeds UTF-8 byte streams to XmlDataReader, using either a recording Loader or the product
 * handler. It checks which events well-formed input produces and that malformed input raises
 * LoadFailure. It also checks that a handler's ParseException reaches the caller with its message,
 * while rows stored before it stay in place.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class XmlDataReaderTest {

  // Writes down what the reader hands on: start tags with attributes, text runs, the end.
  private static final class Recorder extends Loader {
    final StringBuffer seen = new StringBuffer();

    public void startElement(String name, StringTable attributes) {
      seen.append('<').append(name);
      for (int i = 0; i < attributes.getSize(); i++) {
        seen.append(' ').append(attributes.getName(i)).append('=').append(attributes.getValue(i));
      }
      seen.append('>');
    }

    public void characters(char[] text, int offset, int length) {
      seen.append('[').append(text, offset, length).append(']');
    }

    public void endDocument() {
      seen.append("|end");
    }
  }

  /**
   * Encodes as UTF-8 so that the Cyrillic text exercises the reader's decoding.
   */
  private static String read(String xml) throws Exception {
    Recorder recorder = new Recorder();
    new XmlDataReader(false).parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), recorder);
    return recorder.seen.toString();
  }

  @Test
  public void handsOnTagsAttributesAndWholeDecodedTextRuns() throws Exception {
    // The declaration, DOCTYPE, comment and processing instruction yield nothing. Entities are
    // decoded in text and attributes, spaces around '=' are accepted, and the self-closing prod
    // gives a start tag only. Text split by the instruction arrives as one run. End tags leave no
    // mark because Recorder records only start tags, text and the end.
    assertEquals("<base><cat>[Хлеб & <каша>]<prod w=25 ncap=\"шт.\" k='1'>[tail run]|end",
        read("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE base [<!ENTITY x \"y\">]>"
            + "<base><!-- a comment --><cat>Хлеб &amp; &lt;каша&gt;</cat>"
            + "<prod  w = \"25\" ncap='&quot;шт.&quot;' k=\"&apos;1&apos;\"/>"
            + "tail<?pi skipped?> run</base>\n"));
  }

  @Test
  public void malformedDocumentsEndInLoadFailure() throws Exception {
    // These cover a mismatched end tag, an unclosed element, an unterminated tag, an unquoted
    // attribute value and an undeclared entity.
    String[] bad = {"<a><b></a>", "<a>text", "<a b=\"1\"", "<a b=1></a>", "<a>&nbsp;</a>"};
    for (int i = 0; i < bad.length; i++) {
      try {
        read(bad[i]);
        fail(bad[i]);
      } catch (LoadFailure expected) {
      }
    }
  }

  @Test
  public void aHandlersFaultEndsTheReadUnchanged() throws Exception {
    char[][] names = new char[300][30];
    short[] values = new short[1800];
    String xml = "<base><cat>A</cat><prod w=\"1\">x</prod><prod w=\"7\" ch=\"90\">y</prod><prod w=\"3\">z</prod></base>";
    try {
      new XmlDataReader(false).parse(new ByteArrayInputStream(xml.getBytes("UTF-8")),
          new ProductXmlHandler(new char[20][30], names, new char[300][10], values, 1, false));
      fail();
    } catch (ParseException found) {
      assertEquals("Prod is find", found.getMessage());
    }
    // Names are stored length-first, so char 0 is the count. The second product's w lands at
    // values[1] and its ch at values[601], while values[2] staying 0 shows that the third product
    // was not stored.
    assertEquals("y", new String(names[1], 1, names[1][0]));
    assertEquals(7, values[1]);
    assertEquals(90, values[600 + 1]);
    assertEquals(0, values[2]);
  }
}

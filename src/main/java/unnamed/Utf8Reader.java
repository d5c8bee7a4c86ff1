/*
 * Decodes a UTF-8 byte stream into chars for one-, two- and three-byte sequences; a four-byte lead
 * byte raises UnsupportedEncodingException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public final class Utf8Reader extends Reader {

  private InputStream source;

  public Utf8Reader(InputStream source) {
    this.source = source;
  }

  public final int read(char[] result, int offset, int length) throws IOException {
    int count = 0;
    while (count < length) {
      int b = source.read();
      if (b >= 0) {
        // The high nibble picks the length: 0xC0 and 0xD0 take one continuation byte, 0xE0 two,
        // and other bytes pass through as they are. Example: 0xC3 0xA9 gives 3 << 6 | 0x29 = 233.
        switch (b & 240) {
          case 192:
          case 208:
            b = (b & 31) << 6 | source.read() & 63;
            break;
          case 224:
            b = (b & 15) << 12 | (source.read() & 63) << 6 | source.read() & 63;
            break;
          case 240:
            throw new UnsupportedEncodingException();
        }
        result[offset++] = (char) b;
        count++;
      } else {
        // At end of stream the chars read so far are returned, or -1 if none were read.
        if (count != 0) {
          break;
        } else {
          return -1;
        }
      }
    }
    return count;
  }

  public final int read() throws IOException {
    int b = source.read();
    if (b >= 0) {
      switch (b & 240) {
        case 192: 
        case 208:
          b = (b & 31) << 6 | source.read() & 63;
          break;
        case 224:
          b = (b & 15) << 12 | (source.read() & 63) << 6 | source.read() & 63;
          break;
        case 240:
          throw new UnsupportedEncodingException();
      }
      return b;
    } else {
      return -1;
    }
  }

  public final void close() throws IOException {
    source.close();
  }

}

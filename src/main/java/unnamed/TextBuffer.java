/*
 * Character buffer with a label, value, Reader, position and next link for chaining. The sized and
 * array constructors set length to the array length cast to char; the no-argument constructor
 * leaves buffer null.
 */
package unnamed;

import java.io.Reader;

// Text buffer
public final class  TextBuffer {
    public String label;
    public String value;
    public char[] buffer;
    public char length;
    public char position;
    public Reader source;
    public TextBuffer next;

    public TextBuffer(short size) {
        this.buffer = new char[size];
        this.length = (char)this.buffer.length;
    }

    public TextBuffer(char[] text) {
        this.buffer = text;
        this.length = (char)this.buffer.length;
    }

    public TextBuffer() {
    }
}

/*
 * Holds an input source as a byte stream or a character reader, plus descriptive strings; the
 * stream constructor sets only the stream and leaves every other field null.
 */
package unnamed;

import java.io.InputStream;
import java.io.Reader;

/*****************************
 * Input resource holding a stream or reader
 *****************************/
public final class Resource {
    public InputStream stream;
    public Reader reader;
    public String title;
    public String path;
    public String name;

    public Resource() {
    }

    public Resource(InputStream inputStream) {
        this.stream = inputStream;
    }
}

package unnamed;

import java.io.IOException;
import java.io.InputStream;

// base class for stream parsers
public abstract class Parser {

  /**
   * Implementations read src and pass what they find to handler.
   */
  public abstract void parse(InputStream src, Loader handler) throws ParseException, IOException;

}

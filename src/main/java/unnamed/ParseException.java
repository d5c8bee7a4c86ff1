package unnamed;

/**
 * Checked fault of a reader or a handler while a resource is parsed.
 */
public class ParseException extends Exception {
  public ParseException(String message) {
    super(message);
  }
}

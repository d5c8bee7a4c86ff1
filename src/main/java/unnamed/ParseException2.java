package unnamed;

/**
 * Checked fault of DataSource.createReader when no reader fits its flags.
 */
public final class ParseException2 extends Exception {
  public ParseException2(String message) {
    super(message);
  }
}

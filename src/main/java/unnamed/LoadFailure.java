/*
 * A ParseException subtype built from a message and a reader.
 */
package unnamed;

public final class LoadFailure extends ParseException {
  public LoadFailure(String message, XmlDataReader context) {
    super(message);
  }
}

package unnamed;

/**
 * Builds an XmlDataReader variant from two fixed flags. With the values shown it passes false.
 */
public final class DefaultDataSource extends DataSource {
  private boolean useJson = false;
  
  private boolean useUtf8 = true;
  
  // exactly one of the two flags must be set
  public final Parser createReader() throws ParseException2, ParseException {
    if (this.useJson && !this.useUtf8)
      return new XmlDataReader(true); 
    if (!this.useJson && this.useUtf8)
      return new XmlDataReader(false); 
    throw new ParseException2("");
  }
}

/*
 * Abstract reader source; create always returns a DefaultDataSource.
 */
package unnamed;

public abstract class DataSource {
  public abstract Parser createReader() throws ParseException2, ParseException;
  
  public static DataSource create() throws StartupError {
    return new DefaultDataSource();
  }
}

/*
 * Shared ValueFormatter that returns every value unchanged in both directions; the factory hands
 * it out when no other formatter applies.
 */
package oracle.panama.xhtml.css.formatter;

public class NoopFormatter implements ValueFormatter{
  static NoopFormatter instance;

  static {
    instance = new NoopFormatter();
  }

  private NoopFormatter() {
    super();
  }

  public static NoopFormatter getInstance() {
    return instance;
  }


  public String formatValue(String value)
  throws IllegalArgumentException{
    return value;
  }

  public String parseValue(String value)
  throws IllegalArgumentException {
    return value;
  }
}

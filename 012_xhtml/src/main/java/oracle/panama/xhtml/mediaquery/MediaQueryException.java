package oracle.panama.xhtml.mediaquery;

/**
 * A media query that cannot be evaluated. Codes: 1, a value the feature's data type does not take;
 * 2, a query that does not parse; 3, an unknown feature, a min-/max- prefix the feature does not
 * take, or an unknown data type.
 */
public class MediaQueryException extends Exception
{
  public static final int INVALID_VALUE = 1;
  public static final int SYNTAX_ERROR = 2;
  public static final int UNKNOWN_FEATURE = 3;

  private int code;

  public MediaQueryException(int code)
  {
    super(message(code));
    this.code = code;
  }

  public int getCode()
  {
    return code;
  }

  private static String message(int code)
  {
    switch (code)
    {
      case INVALID_VALUE: return "Value not allowed for the media feature";
      case SYNTAX_ERROR: return "Media query syntax error";
      case UNKNOWN_FEATURE: return "Unknown media feature or data type";
      default: return "Media query error " + code;
    }
  }
}

package oracle.jsp.parse;

/**
 * The page's character encoding is unknown or its text does not fit it.
 */
public class JspEncodingException extends Exception
{
  public JspEncodingException(String msg)
  {
    super(msg);
  }
}

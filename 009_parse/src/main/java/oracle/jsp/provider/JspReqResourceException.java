package oracle.jsp.provider;

/**
 * Thrown when a resource a page asks for exists but cannot be read as one
 * (for instance a directory where a file is expected).
 */
public class JspReqResourceException extends Exception
{
  public JspReqResourceException(String msg)
  {
    super(msg);
  }
}

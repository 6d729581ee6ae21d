package oracle.jsp.parse;

/**
 * An error in a page or in a file it depends on, found during translation.
 */
public class JspParseException extends Exception
{
  public JspParseException(JspParseState state, String msg)
  {
    super(state != null && state.position.currentSourceFile != null
          ? state.position.currentSourceFile + ": " + msg : msg);
  }
}

package oracle.panama.xhtml.view;

/**
 * A value entered for a form control that its bound node's type does not accept.
 */
public class XFormsFacetValidationError extends Exception
{
  public XFormsFacetValidationError(String message)
  {
    super(message);
  }
}

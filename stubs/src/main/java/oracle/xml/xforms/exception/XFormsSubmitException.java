// Stand-in for the vendor's XForms exception oracle.xml.xforms.exception.XFormsSubmitException:
// a failed submission.
package oracle.xml.xforms.exception;

public class XFormsSubmitException extends XFormsException
{
  public XFormsSubmitException(String message)
  {
    super(message);
  }
}

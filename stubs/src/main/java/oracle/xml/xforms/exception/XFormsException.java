// Stand-in for the vendor's XForms exception oracle.xml.xforms.exception.XFormsException.
package oracle.xml.xforms.exception;

import java.text.MessageFormat;

public class XFormsException extends Exception
{
  public XFormsException()
  {
    super();
  }

  public XFormsException(String message)
  {
    super(message);
  }

  public XFormsException(String message, Throwable cause)
  {
    super(message, cause);
  }

  /** A message key (or pattern) with its arguments. */
  public XFormsException(String message, Object[] args)
  {
    super(args == null ? message : message + ": " + MessageFormat.format(join(args), args));
  }

  private static String join(Object[] args)
  {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < args.length; i++)
      b.append(i == 0 ? "" : ", ").append('{').append(i).append('}');
    return b.toString();
  }
}

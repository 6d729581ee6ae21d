package oracle.jsp.util;

import java.text.MessageFormat;

/**
 * Static helpers of the JSP translator.
 */
public class JspUtil
{
  /**
   * Fills the {0}, {1}, ... markers of a bundle message with the arguments.
   */
  public static String format(String pattern, Object[] args)
  {
    return MessageFormat.format(pattern, args);
  }
}

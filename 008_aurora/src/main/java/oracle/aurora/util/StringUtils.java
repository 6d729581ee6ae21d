package oracle.aurora.util;

/**
 * String helpers used by the expression writers.
 */
public class StringUtils
{
  /**
   * Returns <code>s</code> with every occurrence of <code>c</code> replaced by <code>with</code>.
   */
  public static String replace(String s, char c, String with)
  {
    if (s == null || s.indexOf(c) < 0)
      return s;
    StringBuffer buf = new StringBuffer(s.length() + 8);
    for (int i = 0; i < s.length(); i++)
    {
      char ch = s.charAt(i);
      if (ch == c)
        buf.append(with);
      else
        buf.append(ch);
    }
    return buf.toString();
  }
}

/*
 * Stand-in for the vendor's i18n detection result (oracle.i18n.lcsd.LCSDResultSet): the detected
 * character set in the three namings, converted by LocaleMapper.
 */
package oracle.i18n.lcsd;

import oracle.i18n.util.LocaleMapper;

public class LCSDResultSet
{
  private static final int JAVA = 3;

  private final String javaCharset;

  LCSDResultSet(String javaCharset)
  {
    this.javaCharset = javaCharset;
  }

  public String getORACharacterSet()
  {
    return LocaleMapper.getOraCharacterSet(JAVA, javaCharset);
  }

  public String getJavaCharacterSet()
  {
    return javaCharset;
  }

  public String getIANACharacterSet()
  {
    return LocaleMapper.getIANACharacterSet(JAVA, javaCharset);
  }
}

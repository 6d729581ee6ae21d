/*
 * Stand-in for the vendor's i18n language and character set detector (oracle.i18n.lcsd): only
 * the check whether a character set name is supported, through LocaleMapper and the JDK.
 */
package oracle.i18n.lcsd;

import oracle.i18n.util.LocaleMapper;

public class LCSDetector
{
  /**
   * Returns true if the name, of the given name type (1 vendor, 2 IANA, 3 Java), names a
   * character set this JVM can decode.
   */
  public static boolean isCharsetSupported(int nameType, String charsetName)
  {
    return LocaleMapper.getJavaCharacterSet(nameType, charsetName) != null;
  }
}

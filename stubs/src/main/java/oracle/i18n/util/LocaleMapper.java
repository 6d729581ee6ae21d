/*
 * Stand-in for the vendor's i18n LocaleMapper (oracle.i18n.util): converts character set names
 * between the vendor's database naming, IANA naming and Java naming. Java names are the
 * canonical names of java.nio.charset; IANA and Java names are resolved through the JDK's
 * charset aliases.
 */
package oracle.i18n.util;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class LocaleMapper
{
  // name types, as CharsetUtil numbers them
  private static final int ORACLE = 1;
  private static final int IANA   = 2;
  private static final int JAVA   = 3;

  /** vendor name, IANA name, Java name; the first row of a Java name is its preferred one */
  private static final String[][] NAMES = {
    {"US7ASCII",      "US-ASCII",     "US-ASCII"},
    {"WE8ISO8859P1",  "ISO-8859-1",   "ISO-8859-1"},
    {"AL32UTF8",      "UTF-8",        "UTF-8"},
    {"UTF8",          "UTF-8",        "UTF-8"},
    {"AL16UTF16",     "UTF-16BE",     "UTF-16BE"},
    {"AL16UTF16LE",   "UTF-16LE",     "UTF-16LE"},
    {"WE8MSWIN1252",  "windows-1252", "windows-1252"},
    {"WE8ISO8859P15", "ISO-8859-15",  "ISO-8859-15"},
    {"EE8ISO8859P2",  "ISO-8859-2",   "ISO-8859-2"},
    {"EE8MSWIN1250",  "windows-1250", "windows-1250"},
    {"CL8ISO8859P5",  "ISO-8859-5",   "ISO-8859-5"},
    {"CL8MSWIN1251",  "windows-1251", "windows-1251"},
    {"CL8KOI8R",      "KOI8-R",       "KOI8-R"},
    {"EL8ISO8859P7",  "ISO-8859-7",   "ISO-8859-7"},
    {"EL8MSWIN1253",  "windows-1253", "windows-1253"},
    {"IW8ISO8859P8",  "ISO-8859-8",   "ISO-8859-8"},
    {"IW8MSWIN1255",  "windows-1255", "windows-1255"},
    {"JA16SJIS",      "Shift_JIS",    "Shift_JIS"},
    {"JA16EUC",       "EUC-JP",       "EUC-JP"},
    {"ISO2022-JP",    "ISO-2022-JP",  "ISO-2022-JP"},
    {"KO16KSC5601",   "EUC-KR",       "EUC-KR"},
    {"ZHS16GBK",      "GBK",          "GBK"},
    {"ZHS32GB18030",  "GB18030",      "GB18030"},
    {"ZHT16BIG5",     "Big5",         "Big5"},
    {"TH8TISASCII",   "TIS-620",      "TIS-620"},
  };

  private static final Map BY_ORACLE = new HashMap();  // upper-case vendor name -> row
  private static final Map BY_JAVA = new HashMap();    // Java name -> preferred row

  static
  {
    for (int i = 0; i < NAMES.length; i++)
    {
      BY_ORACLE.put(NAMES[i][0], NAMES[i]);
      if (!BY_JAVA.containsKey(NAMES[i][2]))
        BY_JAVA.put(NAMES[i][2], NAMES[i]);
    }
  }

  /**
   * Returns the canonical Java name of a name of the given type, or null if the JDK has no such
   * charset.
   */
  private static String toJava(int srcType, String name)
  {
    if (name == null)
      return null;

    if (srcType == ORACLE)
    {
      String[] row = (String[])BY_ORACLE.get(name.toUpperCase());
      name = (row == null) ? null : row[2];
    }
    else if (srcType != IANA && srcType != JAVA)
      return null;

    if (name == null)
      return null;

    try
    {
      return Charset.isSupported(name) ? Charset.forName(name).name() : null;
    }
    catch (IllegalArgumentException e)
    {
      // an illegal charset name
      return null;
    }
  }

  public static String getJavaCharacterSet(int srcType, String name)
  {
    return toJava(srcType, name);
  }

  /**
   * Returns null for a charset that has no vendor name.
   */
  public static String getOraCharacterSet(int srcType, String name)
  {
    String java = toJava(srcType, name);
    if (java == null)
      return null;

    if (srcType == ORACLE)
      return name.toUpperCase();

    String[] row = (String[])BY_JAVA.get(java);
    return (row == null) ? null : row[0];
  }

  /**
   * A charset outside the table keeps its Java name, which the JDK takes from the IANA registry
   * where there is one.
   */
  public static String getIANACharacterSet(int srcType, String name)
  {
    String java = toJava(srcType, name);
    if (java == null)
      return null;

    String[] row = (String[])BY_JAVA.get(java);
    return (row == null) ? java : row[1];
  }
}

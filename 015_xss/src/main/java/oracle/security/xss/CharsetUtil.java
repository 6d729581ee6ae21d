package oracle.security.xss;

import oracle.i18n.lcsd.LCSDResultSet;
import oracle.i18n.lcsd.LCSDetector;
import oracle.i18n.util.LocaleMapper;

/**
 * CharsetUtil provides utility APIs for getting character sets for different
 * purposes.
 */
public class CharsetUtil
{
  /**
   * Oracle character set name, e.g.: 'US7ASCII'
   * and 'JA16SJIS'.
   */
  public static final int ORACLE      = 1; 
  
  /**
   * Internet Assigned Numbers Authority compliant character set name,
   * e.g.: 'US-ASCII', 'ISO-8859-1'.
   */
  public static final int IANA        = 2; 
  
  /**
   * Java character set name, e.g.: ,'US-ASCII', 'ISO-8859-1'.
   */
  public static final int JAVA        = 3; 
  
  /**
   * Checks if a character set is supported for the character set name 
   * in the given name type.
   * @param nameType
   *      CharsetUtil.ORACLE, CharsetUtil.IANA, or CharsetUtil.JAVA.
   * @param charsetName 
   *      character set name to be looked up.
   * @return true if character set name is supported.
   */
  public static boolean isCharsetSupported(int nameType, String charsetName)
  {
    // The constant values are passed straight through as name types. nameType should be ORACLE,
    // IANA or JAVA.
    return LCSDetector.isCharsetSupported(nameType, charsetName);
  }
  
  /**
   * Checks the return value of Oracle Globalization Utilities, 
   * and returns target character set.
   * @param targetNameType target character set name type,
   *                       CharsetUtil.ORACLE, CharsetUtil.IANA, 
   *                       CharsetUtil.JAVA.
   * @param rs LCSDResultSet returned by the Oracle Globalization Utilities.
   * @return character set name in the target character set name type.
   */
  static String getCharset(int targetNameType, LCSDResultSet rs)
  {
    String returnValue = null;
    
    // A target type other than the three constants leaves the result null.
    switch(targetNameType)
    {
      case ORACLE:
        returnValue = rs.getORACharacterSet();
        break;
     case JAVA:
        returnValue = rs.getJavaCharacterSet();
        break;
      // Last case, so no break is needed.
      case IANA:
        returnValue = rs.getIANACharacterSet();
    }
    
    return returnValue;
  }
  
  /**
   * Converts one character set name type to another character set name type.
   * @param srcNameType source character set name type,
   *                    CharsetUtil.ORACLE,
   *                    CharsetUtil.IANA,
   *                    CharsetUtil.JAVA. 
   * @param charsetName source character set name.
   * @param targetNameType target character set name type,
   *                       CharsetUtil.ORACLE,
   *                       CharsetUtil.IANA,
   *                       CharsetUtil.JAVA.
   * @return character set name in the target character set name type.
   */
  public static String getCharset(int srcNameType, String charsetName,
                       int targetNameType)
  {
    String returnValue = null;
    
    // Selected by target type. srcNameType and charsetName are handed to LocaleMapper for the
    // conversion.
    switch(targetNameType)
    {
      case ORACLE:
        returnValue = LocaleMapper.getOraCharacterSet(srcNameType, charsetName);
        break;
      case JAVA:
        returnValue = LocaleMapper.getJavaCharacterSet(srcNameType, charsetName);
        break;
      case IANA:
        returnValue = LocaleMapper.getIANACharacterSet(srcNameType, charsetName);
    }
    
    return returnValue;
  }
}

// Stand-in for the vendor's XML parser interface oracle.xml.parser.schema.XSDTypeConstants: the
// names of the XML Schema built-in primitive types and constraining facets.
package oracle.xml.parser.schema;

public interface XSDTypeConstants
{
  String STRING = "string";
  String BOOLEAN = "boolean";
  String DECIMAL = "decimal";
  String FLOAT = "float";
  String DOUBLE = "double";
  String DURATION = "duration";
  String DATE_TIME = "dateTime";
  String TIME = "time";
  String DATE = "date";
  String GYEAR_MONTH = "gYearMonth";
  String GYEAR = "gYear";
  String GMONTH_DAY = "gMonthDay";
  String GDAY = "gDay";
  String GMONTH = "gMonth";
  String HEX_BINARY = "hexBinary";
  String BASE64_BINARY = "base64Binary";
  String ANY_URI = "anyURI";
  String QNAME = "QName";
  String SNOTATION = "NOTATION";

  /**
   * Primitive type names indexed by XSDSimpleType.getBasicType() (the Xerces primitive kinds:
   * 1 string … 19 NOTATION); index 0 is anySimpleType.
   */
  String[] sTypes = {
    "anySimpleType", STRING, BOOLEAN, DECIMAL, FLOAT, DOUBLE, DURATION, DATE_TIME, TIME, DATE,
    GYEAR_MONTH, GYEAR, GMONTH_DAY, GDAY, GMONTH, HEX_BINARY, BASE64_BINARY, ANY_URI, QNAME,
    SNOTATION
  };

  String LENGTH = "length";
  String MINLENGTH = "minLength";
  String MAXLENGTH = "maxLength";
  String PATTERN = "pattern";
  String ENUMERATION = "enumeration";
  String WHITESPACE = "whiteSpace";
  String MAXINCLUSIVE = "maxInclusive";
  String MAXEXCLUSIVE = "maxExclusive";
  String MININCLUSIVE = "minInclusive";
  String MINEXCLUSIVE = "minExclusive";
  String TOTAL_DIGITS = "totalDigits";
  String FRACTION_DIGITS = "fractionDigits";
}

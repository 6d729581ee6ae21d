/*
 * Formats numeric strings as locale number text and parses such text back, through a java.text
 * NumberFormat chosen at construction. A pattern argument is first looked up in NamedFormatTokens:
 * a known token selects an integer, percent or general number instance, and anything else is
 * compiled as a DecimalFormat pattern. setNumberFormat stores the format together with
 * formatStyle, which formatValue and parseValue branch on. formatValue changes the format's
 * fraction-digit limit, and that limit stays in place for later calls on the same instance.
 */
package oracle.panama.xhtml.css.formatter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.HashMap;
import java.util.Locale;

import oracle.xml.parser.schema.XSDSimpleType;

public class NumberValueFormatter implements ValueFormatter {
  protected final static HashMap NamedFormatTokens = new HashMap(3);

    // Utility formatter
  private NumberFormat numberFormat;
  /**
   * The CSS number code in force; a custom pattern is recorded as the decimal code.
   */
  private int formatStyle;

  static {
    NamedFormatTokens.put(CSS_NUMBER_DECIMAL_NAME, new Integer(CSS_NUMBER_DECIMAL_NAME_CODE));
    NamedFormatTokens.put(CSS_NUMBER_INTEGER_NAME, new Integer(CSS_NUMBER_INTEGER_NAME_CODE));
    NamedFormatTokens.put(CSS_NUMBER_PERCENTAGE_NAME, new Integer(CSS_NUMBER_PERCENTAGE_NAME_CODE));
  }

  public NumberValueFormatter(XSDSimpleType xsdType, Locale locale) {
    getFormatter(CSS_NUMBER_DECIMAL_NAME_CODE, xsdType, locale);
  }

  public NumberValueFormatter(String pattern, XSDSimpleType xsdType, Locale locale) {
    Integer namedStyle = (Integer) NamedFormatTokens.get(pattern);
    if (namedStyle == null) {
      // An invalid pattern makes DecimalFormat throw IllegalArgumentException out of the
      // constructor.
      getFormatter( pattern, xsdType, locale);
    } else {
      getFormatter(namedStyle.intValue(), xsdType, locale);
    }

  }

  /**
   * Format a given value as number acording to the Xsd type.
   *
   * @param value The given string representation of the value
   * @return String representing the formatted number according to the given default locale
   * @throws IllegalArgumentException If the value could not be parsed as a number
   */
  public String formatValue(String value) throws IllegalArgumentException {
    try {
      switch (formatStyle) {
      case CSS_NUMBER_DECIMAL_NAME_CODE:
      case CSS_NUMBER_PERCENTAGE_NAME_CODE:
        // For decimal and percent styles the fraction-digit limit is set to the number of digits
        // after '.', so 3.14159 keeps 7 - 1 - 1 = 5 digits; a value without '.' keeps the previous
        // limit.
        int i = value.indexOf('.');
        if (i >= 0) {
          numberFormat.setMaximumFractionDigits(value.length() - i - 1);
        }
      }
      // A null or non-numeric value fails here and leaves as an IllegalArgumentException without
      // its cause.
      return numberFormat.format(Double.parseDouble(value));
    } catch (Exception ex) {
      throw new IllegalArgumentException("Cannot format given Value as a Number");
    }
  }

  String parse(String text) throws ParseException {
    int size = text.length();
    ParsePosition parsePosition = new ParsePosition(0);
    // The ParsePosition overload returns null on failure, so toString throws NullPointerException,
    // which parseValue also catches; in an English locale, 1,234.50 gives 1234.5.
    String result = numberFormat.parse(text, parsePosition).toString();

    // Unconsumed trailing text, as in 12abc, raises ParseException.
    if (parsePosition.getIndex() != size) {
          throw new ParseException("Unparseable number: \"" + text + "\"",
                                   parsePosition.getErrorIndex());

    }
    return result;
  }
  /**
   * Parse a given string value containing a formatted number and transform it to an non-formatted number string.
   *
   * @param value String formatted acording to the default locale
   * @throws ParseException
   * @return String representing a number
   */
  public String parseValue(String value) throws ParseException {
    try {
      return this.parse(value.trim()).toString();
    } catch (Exception ex) {
      // Retry a percentage without its percent sign
      if(formatStyle == CSS_NUMBER_PERCENTAGE_NAME_CODE && numberFormat instanceof DecimalFormat){
        DecimalFormat df = (DecimalFormat) numberFormat;
        int pIndex = value.indexOf(df.getDecimalFormatSymbols().getPercent());
        if(pIndex > -1 ){
          String text = (value.substring(0, pIndex)
                        +  value.substring(pIndex+1)).trim();
          String pct = String.valueOf(df.getDecimalFormatSymbols().getPercent());
          // The clone leaves the stored format's percent affixes intact; only the clone's prefixes
          // and suffixes lose the percent character, so 45% stripped to 45 still matches.
          DecimalFormat plain = (DecimalFormat) df.clone();
          plain.setPositivePrefix(df.getPositivePrefix().replace(pct, ""));
          plain.setPositiveSuffix(df.getPositiveSuffix().replace(pct, ""));
          plain.setNegativePrefix(df.getNegativePrefix().replace(pct, ""));
          plain.setNegativeSuffix(df.getNegativeSuffix().replace(pct, ""));
          ParsePosition retryPosition = new ParsePosition(0);
          Number number = plain.parse(text, retryPosition);
          if (number != null && retryPosition.getIndex() == text.length()) {
            return number.toString();
          }
        }
      }
      return value;
    }
  }

  private void getFormatter(String pattern, XSDSimpleType xsdType, Locale locale) {
    setNumberFormat(CSS_NUMBER_DECIMAL_NAME_CODE, new DecimalFormat(pattern, new DecimalFormatSymbols(locale)));
  }


  private void setNumberFormat(int style, NumberFormat format){
    numberFormat = format;
    formatStyle = style;
    // Percent instances multiply by 100 by default; a multiplier of 1 makes 50 format as 50% and
    // parse back as 50.
    if (formatStyle == CSS_NUMBER_PERCENTAGE_NAME_CODE && numberFormat instanceof DecimalFormat) {
      ((DecimalFormat) numberFormat).setMultiplier(1);
    }
  }

  public void getFormatter( int style, XSDSimpleType xsdType, Locale locale) {
    int totDigits = -1;
    int fracDigits = -1;
    // Codes other than integer and percent, including the decimal code, fall to the general number
    // instance.
    switch (style) {
    case CSS_NUMBER_INTEGER_NAME_CODE:
      setNumberFormat(style, NumberFormat.getIntegerInstance(locale));
      break;
    case CSS_NUMBER_PERCENTAGE_NAME_CODE:
      setNumberFormat(style, NumberFormat.getPercentInstance(locale));
      break;
    default :
      setNumberFormat(CSS_NUMBER_DECIMAL_NAME_CODE, NumberFormat.getNumberInstance(locale));
    }

  }
}

/*
 * Singleton that picks a ValueFormatter for a schema simple type and a CSS value. getFormatter
 * dispatches on the basic type code: 3, 4 and 5 get a NumberValueFormatter, and 7, 8 and 9 get a
 * DateValueFormatter. Any other code, or any exception while building, falls back to the shared
 * NoopFormatter. Without a CSS format function the locale default style is used; otherwise the
 * function's parameters supply the pattern or style tokens.
 */
package oracle.panama.xhtml.css.formatter;

import java.util.Enumeration;
import java.util.Locale;

import oracle.panama.xhtml.css.ValueConstants;
import oracle.xml.parser.schema.XSDSimpleType;

import org.w3c.dom.css.CSSValue;

/**
 * A Factory that provides value formatters
 */
public class ValueFormatterFactory implements ValueConstants{
  private static ValueFormatterFactory instance;

  static {
    instance = new ValueFormatterFactory();
  }

  protected ValueFormatterFactory() {
  }

  public static ValueFormatterFactory getInstance() {
    return instance;
  }

  /**
   * @param xsdType xml Schema type (or basetype) used to constraint the value
   * @param locale Locale.
   * @param cssValue properties for formating in a css expresion
   * @return Proper formater or a NoopFormatter as default
   */
  public ValueFormatter getFormatter(XSDSimpleType xsdType,
                                     Locale locale,
                                     CSSValue cssValue) {
    // The catch also covers a null xsdType and constructor failures such as an invalid pattern,
    // which then yield the no-op formatter.
    try {
    int baseType = xsdType.getBasicType();
    switch  (baseType) {
    case 3 :
    case 4 :
    case 5 :
      return getNumberFormatter(locale, xsdType, cssValue);
    case 7 :
    case 8 :
    case 9 :
      return getDateTimeFormatter(locale, xsdType, cssValue);
    }
    } catch (Exception ex) {
    }
    return NoopFormatter.getInstance();
  }

  private ValueFormatter getNumberFormatter(Locale locale,
                                            XSDSimpleType xsdType,
                                            CSSValue cssValue) {
    if (!ValueFormatterUtil.isCssNumberFormatFunction(cssValue)) {
      return new NumberValueFormatter(xsdType, locale);
    } else {
      // Only the first parameter is read, as a string that NumberValueFormatter treats as either a
      // token or a pattern; a function with no parameters gets the default decimal formatter.
      Enumeration formatFunctionParamaters = ValueFormatterUtil.getFormatFunctionParamaters(cssValue);
      if (formatFunctionParamaters.hasMoreElements()) {
        return new NumberValueFormatter(ValueFormatterUtil.getCssStringValue(formatFunctionParamaters.nextElement()), xsdType, locale);
      } else {
        return new NumberValueFormatter(xsdType, locale);
      }
    }
  }

  private ValueFormatter getDateTimeFormatter(Locale locale,
                                              XSDSimpleType xsdType,
                                              CSSValue cssValue) {
    String dateFormat = null;
    String timeFormat = null;
    if (!ValueFormatterUtil.isCssDateTimeFormatFunction(cssValue)) {
      return new DateValueFormatter(xsdType, locale);
    } else {
      Enumeration formatFunctionParamaters = ValueFormatterUtil.getFormatFunctionParamaters(cssValue);
      if (formatFunctionParamaters.hasMoreElements()) {
        Object pVal = formatFunctionParamaters.nextElement();
        dateFormat = ValueFormatterUtil.getCssIdentifierValue(pVal);
        if (dateFormat == null) {
          // Not an identifier: use the string as a pattern
          return new DateValueFormatter(ValueFormatterUtil.getCssStringValue(pVal), xsdType, locale);
        }
      }
      // The second parameter is read as the time style only after an identifier first parameter.
      // With no second parameter, timeFormat stays null and DateValueFormatter uses the date style
      // for time too; with no parameters at all, both fall back to the long style.
      if (formatFunctionParamaters.hasMoreElements()) {
        timeFormat = ValueFormatterUtil.getCssIdentifierValue(formatFunctionParamaters.nextElement());
      }
      return new DateValueFormatter(dateFormat, timeFormat, xsdType, locale);
    }
  }

}

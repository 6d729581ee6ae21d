package oracle.panama.xhtml.css.formatter;

import java.text.ParseException;

import oracle.panama.xhtml.css.ValueConstants;

/**
 * The <code>ValueFormatter</code> Interface. This interface abstracts the methods used for parsing and formating
 * values according to the locale and the css formatting properties.
 */
public interface ValueFormatter extends ValueConstants {

  /**
   * Format a given value depending on the implementing Formatter type.
   *
   * @param value The given string representation of the value
   * @return String representing the value formatted according to the given default locale
   * @throws IllegalArgumentException If the value could not be parsed
   */
  public String formatValue(String value) throws IllegalArgumentException;

  /**
   * Parse a given string value containing a formatted value and transform it to an non-formatted one
   *
   * @param value String formatted acording to the default locale
   * @return String representing a non formatted value depening on the implementing Parser
   * @throws ParseException
   */
  public String parseValue(String value) throws  ParseException;
}

/*
 * Converts between XML Schema lexical date and time strings and locale-formatted text for basic
 * type codes 7, 8 and 9, through a java.text DateFormat held in dateFormat. The constructors
 * choose that format from one of three sources: the locale's short style, an explicit
 * SimpleDateFormat pattern, or CSS style tokens mapped through NamedFormatTokens to DateFormat
 * styles. formatValue runs parseSchemaValue to fill the year-to-second fields, copies them into a
 * Calendar and formats it. parseValue reads display text with dateFormat and writes it back in a
 * schema pattern. The parsed fields and timeZoon are instance state, rewritten by each
 * parseSchemaValue call and read straight after it.
 */
package oracle.panama.xhtml.css.formatter;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.SimpleTimeZone;

import oracle.xml.parser.schema.XSDSimpleType;

public class DateValueFormatter implements ValueFormatter {
  /**
   * Maps each CSS style token name to its Integer code; looking up an unknown or null token yields
   * null, which the four-argument constructor treats as a fallback case.
   */
  final static HashMap NamedFormatTokens = new HashMap(4);

  final static String SCHEMA_DATE_FORMAT =  "yyyy-MM-dd";
  final static String SCHEMA_TIME_FORMAT =  "HH:mm:ss";
  final static String ASJUSTED_SCHEMA_DATETIME_FORMAT =  "yyyy-MM-dd HH:mm:ss";

  /**
   * Days per month, indexed by month number 1 to 12, with February allowing 29; parseSchemaValue
   * applies the leap-year rule separately and also uses this table to roll days across month ends.
   */
  final static int[] mDays = { 31, 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

  /**
   * Fields of the last value read by parseSchemaValue, already shifted by any zone offset in that
   * value; formatValue and parseValue copy them into a Calendar.
   */
  private int year;
  private int month;
  private int day;
  private int hour;
  private int minute;
  private float second;
  /**
   * True only when the last parsed value had a numeric offset; callers then build the Calendar in
   * a zero-offset GMT zone because the fields were already moved by that offset.
   */
  private boolean timeZoon;

  /**
   * SimpleDateFormat pattern letter for the AM/PM marker, which adjustTimeValue looks for in
   * dateFormat's pattern.
   */
  final static char AMPM_PATTERN_CHAR = 'a';

  // Utility formatter
  private DateFormat dateFormat;

  // xsd BasicType
  private int basicType;

  private Locale locale;

  static {
    NamedFormatTokens.put(CSS_DATETIME_SHORT_NAME, new Integer(CSS_DATETIME_SHORT_NAME_CODE));
    NamedFormatTokens.put(CSS_DATETIME_SHORTISH_NAME, new Integer(CSS_DATETIME_SHORTISH_NAME_CODE));
    NamedFormatTokens.put(CSS_DATETIME_MEDIUM_NAME, new Integer(CSS_DATETIME_MEDIUM_NAME_CODE));
    NamedFormatTokens.put(CSS_DATETIME_LONG_NAME, new Integer(CSS_DATETIME_LONG_NAME_CODE));
  }

  /**
   * Stores the locale and the basic type code, so xsdType must not be null; with def true it
   * installs the default short-style formatter, otherwise the calling public constructor installs
   * its own right after.
   */
  private DateValueFormatter(boolean def, XSDSimpleType xsdType, Locale locale) {
    // Set the defaults
    this.locale = locale;
    this.basicType = xsdType.getBasicType();

    if (def) getFormatter(xsdType, locale);
  }

  public DateValueFormatter(XSDSimpleType xsdType, Locale locale) {
    this(true, xsdType, locale);
  }

  public DateValueFormatter(String pattern, XSDSimpleType xsdType, Locale locale) {
    this(false, xsdType, locale);
    getFormatter(pattern, xsdType, locale);
  }

  public DateValueFormatter(String dateFormatTk, String timeFormatTk, XSDSimpleType xsdType, Locale loc) {
    this(false, xsdType, loc);
    Integer dateStyle = (Integer) NamedFormatTokens.get(dateFormatTk);
    Integer timeStyle = (Integer) NamedFormatTokens.get(timeFormatTk);
    // A missing or unknown token leaves a null Integer whose intValue throws, so an unusable date
    // token falls back to the long style and an unusable time token copies the date style; a known
    // date token with a null time token therefore uses that date style for both.
    int dtStyle = CSS_DATETIME_LONG_NAME_CODE;
    int tmStyle = CSS_DATETIME_LONG_NAME_CODE;
    try {
      dtStyle = dateStyle.intValue();
    } catch (Exception ex) {/* ignore */}
    try {
      tmStyle = timeStyle.intValue();
    } catch (Exception ex) {
      tmStyle = dtStyle;
    }
    getFormatter(dtStyle, tmStyle, xsdType, loc);
  }

  /**
   * Format a given Value as date acording to the Xsd type.
   *
   * @param value String representing the DateTime
   * @return The formatted date
   * @throws IllegalArgumentException If the value could not be parsed as a date
   */
  public String formatValue(String value) throws IllegalArgumentException {
    // A null value skips the trim and then fails inside parseSchemaValue; that failure, like every
    // other one in the try, comes out as the IllegalArgumentException below.
    if (value != null) value = value.trim();
    try {
      parseSchemaValue(value);
      // Get calendar instance and set date
      Calendar cal = null;
      // With an offset the fields are already shifted by it, so the Calendar is built in a
      // zero-offset GMT zone; otherwise it uses the default zone and locale.
      if (timeZoon) {
        cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"), locale);
      } else {
        cal = Calendar.getInstance();
      }
      switch (basicType) {
      case 7:
      case 8:
        // Calendar months are zero-based, hence month - 1; the cast drops any fraction of a
        // second, so 15.5 becomes 15.
        cal.set(year, month - 1, day, hour, minute, (int) second);
        break;
      case 9:
        cal.set(year, month - 1, day);
        break;
      default :
        throw new IllegalStateException("BasicType not recognized");
      }
      return dateFormat.format(cal.getTime());

    } catch (Exception ex) {
      // The cause is not attached, so a ParseException, a NumberFormatException and the
      // unknown-type IllegalStateException all look the same to callers.
      throw new IllegalArgumentException("Cannot format given Value as a DateTime");
    }
  }


  /**
   * Parses with the ParsePosition overload, which returns null instead of throwing, and then
   * requires that the whole text was consumed.
   */
  Date parse(String text) throws ParseException {
    int size = text.length();
    ParsePosition parsePosition = new ParsePosition(0);
    Date dt = dateFormat.parse(text, parsePosition);

    // A failed parse leaves the index at 0 and trailing text leaves it short of the end, and both
    // raise ParseException; only an empty string gets through, with a null date.
    if (parsePosition.getIndex() != size) {
      throw new ParseException("Unparseable Date: \"" + text + "\"",
                               parsePosition.getErrorIndex());
    }
    return dt;
  }

  /**
   * Parse a given string value containing a formatted date and transform it to a schema date string.
   *
   * @param value String formatted acording to the default locale
   * @throws ParseException
   * @return String representing a schema date time
   */
  public String parseValue(String value) throws ParseException {
    Date dt = null;
    // A null value throws NullPointerException here, outside any try.
    value = value.trim();
    String adjPattern;
    // adjPattern is the schema pattern for the output; type 7 uses a space between date and time,
    // which is replaced by 'T' once formatted.
    switch (basicType) {
      case 7:
        adjPattern = ASJUSTED_SCHEMA_DATETIME_FORMAT;
        break;
      case 8:
        adjPattern = SCHEMA_TIME_FORMAT;
        // Only type 8 input has its AM/PM marker made to agree with dateFormat's pattern before
        // parsing.
        value = adjustTimeValue(value);
        break;
      case 9:
        adjPattern = SCHEMA_DATE_FORMAT;
        break;
      default:
        throw new IllegalStateException("BasicType not recognized");
    }
    dt = parse(value);
    // Since parse throws on every other failure, this fallback runs only when parse returned null
    // for an empty value.
    if (dt == null) {
      // Fall back to the schema representation
      parseSchemaValue(value);
      // Get calendar instance and set date
      Calendar cal = null;
      if (timeZoon) {
        cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"), locale);
      } else {
        cal = Calendar.getInstance();
      }
      switch (basicType) {
      case 7:
      case 8:
        cal.set(year, month - 1, day, hour, minute, (int) second);
        break;
      case 9:
        cal.set(year, month - 1, day);
        break;
      default:
        throw new IllegalStateException("BasicType not recognized");
      }
      dt = cal.getTime();
    }

    // The output SimpleDateFormat uses the default locale and time zone, not the stored locale.
    switch (basicType) {
      case 7:
        StringBuffer buffer = new StringBuffer(25);
        { // use an extra block for save local variable for reuse
          // The FieldPosition is needed only by this format overload; its result is not read.
          FieldPosition fp = new FieldPosition(DateFormat.HOUR_OF_DAY0_FIELD);
          new SimpleDateFormat(adjPattern).format(dt, buffer, fp);
        }
        // With a four-digit year the space sits at index 10, so 2004-05-06 07:08:09 becomes
        // 2004-05-06T07:08:09.
        buffer.setCharAt(10, 'T');
        return buffer.toString();
      case 8:
      case 9:
        return new SimpleDateFormat(adjPattern).format(dt);
      default:
        throw new IllegalStateException("BasicType not recognized");
    }
  }

  /**
   * Makes the AM/PM marker in a time string agree with dateFormat's pattern, matching markers
   * case-insensitively. If the pattern has an 'a' and the value has no marker, the first marker
   * from getAmPmStrings is added at the front when the pattern starts with 'a', otherwise at the
   * end: pattern h:mm a with value 7:30 gives 7:30 AM in an English locale. If the pattern has no
   * 'a', the first marker found is cut out along with the one character after it, so PM 7:30 gives
   * 7:30.
   */
  private String adjustTimeValue(String value) {
    // Other DateFormat kinds have no pattern to inspect, so the value passes unchanged.
    if(!(dateFormat instanceof SimpleDateFormat)) return value;
    SimpleDateFormat sdt = (SimpleDateFormat) dateFormat;
    DateFormatSymbols dfSymbols = sdt.getDateFormatSymbols();
    String pString = sdt.toPattern();
    String[] ampm = dfSymbols.getAmPmStrings();
    String val = value.toLowerCase();
    if((pString.indexOf(AMPM_PATTERN_CHAR) > -1)) {
      for(int i = 0; i < ampm.length; i++) {
        int index = val.indexOf(ampm[i].toLowerCase());
        if(index > -1)
          return value;
      }
      if ((pString.trim().indexOf(AMPM_PATTERN_CHAR)) == 0) {
        return ampm[0] + " " + value;
      }
      return value + " " + ampm[0];
    } else {
      for(int i = 0; i < ampm.length; i++) {
        int index = val.indexOf(ampm[i].toLowerCase());
        if(index > -1)
          return value.substring(0, index) + value.substring(Math.min(index + ampm[i].length() + 1, value.length()));
      }
    }
    return value;
  }

  /**
   * Default used by the two-argument constructor: short style for both date and time.
   */
  private void getFormatter(XSDSimpleType xsdType, Locale locale) {
    getFormatter(CSS_DATETIME_SHORT_NAME_CODE, CSS_DATETIME_SHORT_NAME_CODE, xsdType, locale);
  }

  /**
   * xsdType is not used here; an invalid pattern makes SimpleDateFormat throw
   * IllegalArgumentException out of the constructor.
   */
  private void getFormatter(String pattern, XSDSimpleType xsdType, Locale locale) {
    dateFormat = new SimpleDateFormat(pattern, locale);
  }

  private void getFormatter(int dateStyle, int timeStyle, XSDSimpleType xsdType, Locale locale) {
    // dStyle keeps the original code because the mapping below turns both the short and the
    // shortish codes into DateFormat.SHORT; codes that match no case pass through unchanged as
    // DateFormat styles.
    int dStyle = dateStyle;
    // Map the named format tokens to DateFormat styles
    switch (dateStyle) {
    case CSS_DATETIME_SHORT_NAME_CODE:
    case CSS_DATETIME_SHORTISH_NAME_CODE:
      dateStyle = DateFormat.SHORT;
      break;
    case CSS_DATETIME_MEDIUM_NAME_CODE:
      dateStyle = DateFormat.MEDIUM;
      break;

    case CSS_DATETIME_LONG_NAME_CODE:
      dateStyle = DateFormat.LONG;
      break;

    }
    switch (timeStyle) {
    case CSS_DATETIME_SHORT_NAME_CODE:
    case CSS_DATETIME_SHORTISH_NAME_CODE:
     timeStyle = DateFormat.SHORT;
     break;
    case CSS_DATETIME_MEDIUM_NAME_CODE:
      timeStyle = DateFormat.MEDIUM;
      break;

    case CSS_DATETIME_LONG_NAME_CODE:
      timeStyle = DateFormat.LONG;
      break;
    }

    // Type 7 gets a date-and-time format, type 8 a time-only one, and every other type a date-only
    // one; only the formats that carry a date apply the shortish year widening, keyed on the date
    // token.
    switch(xsdType.getBasicType()) {
    case 7:
      dateFormat = DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale);
      if (dStyle == CSS_DATETIME_SHORTISH_NAME_CODE) {
        dateFormat = getShortishDateFormat(dateFormat, locale);
      }
      break;
    case 8:
      dateFormat = DateFormat.getTimeInstance(timeStyle, locale);
      break;
    default :
      dateFormat = DateFormat.getDateInstance(dateStyle, locale);
      if (dStyle == CSS_DATETIME_SHORTISH_NAME_CODE) {
        dateFormat = getShortishDateFormat(dateFormat, locale);
      }
      break;
    }
  }

  /**
   * Widens the year field of a SimpleDateFormat pattern to four letters. The scan skips quoted
   * literal text, treating a doubled quote inside quotes as an escaped quote, and records the
   * first unquoted 'y' and the count of all unquoted 'y's. A count of 1 to 3 inserts the missing
   * letters where the year run starts: M/d/yy has its year at index 4 with count 2, giving M/d/ +
   * yy + yy = M/d/yyyy. With no 'y', with four or more, or for a non-SimpleDateFormat, the input
   * format is returned.
   */
  private DateFormat getShortishDateFormat(DateFormat dateFormat, Locale locale) {

    if (!(dateFormat instanceof SimpleDateFormat)) {
      return dateFormat;
    }

    DateFormat shortishDateFormat = null;
    SimpleDateFormat simpleDateFormat = (SimpleDateFormat) dateFormat;

    String strDefaultFormat = simpleDateFormat.toPattern();
    int nDefaultFormatLength = strDefaultFormat.length();

    // Scan the formatting pattern for the year specifier ('y')
    int nYearStartPos = -1;
    int nYearCharCount = 0;
    boolean bInsideQuotes = false;
    for (int nFormatPosIndex = 0; nFormatPosIndex < nDefaultFormatLength; nFormatPosIndex++) {
      char c = strDefaultFormat.charAt(nFormatPosIndex);
      switch (c) {
      case '\'':
        if (bInsideQuotes) {
          // See if it is a double quote which is a literal quote and not the end of quotes
          int nextPos = nFormatPosIndex +  1;
          if ((nextPos < nDefaultFormatLength) && ('\'' == strDefaultFormat.charAt(nextPos)))
            nFormatPosIndex++; // Skip double quote
          else
            bInsideQuotes = false; // Found quotes end (did not skip extra char)
        }
        else
          bInsideQuotes = true;
        break;

      case 'y':
        if (!bInsideQuotes) {
          if (nYearStartPos < 0) {
            nYearStartPos = nFormatPosIndex;
          }
          nYearCharCount++;
        }
        break;
      }
    }

    // Create appropriate date formatter
    if ((nYearCharCount > 0) && (nYearCharCount < 4)) {
      // We're going to replace the short year format string with 4-digit year format
      StringBuffer strbufFourDigitYearFormat = new StringBuffer(nDefaultFormatLength + (4 - nYearCharCount));

      // Create the format string with 4-digit year
      if (nYearStartPos > 0) {
        strbufFourDigitYearFormat.append(strDefaultFormat.substring(0, nYearStartPos));
      }
      for (int nYearChar = nYearCharCount; nYearChar < 4; nYearChar++) {
        strbufFourDigitYearFormat.append('y');
      }
      if (nYearStartPos < nDefaultFormatLength) {
        strbufFourDigitYearFormat.append(strDefaultFormat.substring(nYearStartPos, nDefaultFormatLength));
      }

      // Create custom short date format
      simpleDateFormat = new SimpleDateFormat(strbufFourDigitYearFormat.toString(), locale);
      shortishDateFormat = simpleDateFormat;
    }
    else {
      shortishDateFormat = dateFormat; // Year length was >= 4 characters
    }

    return shortishDateFormat;
  }


  /**
   * Reads an XML Schema lexical value into the year-to-second fields, with basicType choosing the
   * parts: a date part for every type but 8, a time part for 7 and 8, then an optional zone offset
   * that is applied to the fields. For example, type 7 with 2004-02-29T10:30:15.5+02:00 gives year
   * 2004, month 2, day 29 (2004 is a leap year), hour 10, minute 30 and second 15.5; the +02:00
   * offset then sets hour to 8 and timeZoon to true. Bad characters, out-of-range parts or a
   * February 29 outside a leap year raise ParseException, and non-numeric digits raise
   * NumberFormatException.
   */
  private void parseSchemaValue(String value) throws ParseException {
    int begin = 0;
    int end = value.length();
    int idx = 0;
    int sign = 1;
    // Reset first so an offset from an earlier value does not carry into this one.
    timeZoon = false;

    // Date part: year, month and day as far as the basic type has them
    datePart:
    if (basicType != 8){
      if ((basicType == 9) ||
          (basicType == 7) ||
          (basicType == 11) ||
          (basicType == 10)) {
        // A '-' at index 0 is the year's sign: -0044-03-15 gives sign -1 and starts the year at
        // index 1.
        idx = value.indexOf('-');
        if (idx == 0) {
          sign = -1;
          begin++;
        }
        idx = value.indexOf('-', begin);

        // Without a following '-', the year ends at 'T', 'Z', '+' or the end of the value.
        if (idx < 0) idx = value.indexOf('T');
        if (idx < 0) idx = value.indexOf('Z');
        if (idx < 0) idx = value.indexOf('+');
        if (idx < 0) idx = end;

        year = sign * Integer.parseInt(value.substring(begin, idx));
        // Year 0 is rejected; the rollover code below likewise steps between 1 and -1.
        if (year == 0)
          throw new ParseException("Invalid Years", begin);
        begin = idx + 1;

        // Type 11 ends after the year.
        if (basicType == 11) break datePart;
      } else {
        // Date types without a year must start with two dashes; type 14 starts reading at index 3,
        // the rest at index 2.
        if ((value.charAt(0) != '-') || (value.charAt(1) != '-'))
          throw new ParseException("invalid Char" + value.charAt(0), 0);
        if (basicType != 14)
          begin = 2;
        else
          begin  = 3;
      }
      if (basicType != 14) {
        // Month and day are read as exactly two characters each, so 2004-5-06 fails in
        // Integer.parseInt.
        idx = begin + 2;
        month = Integer.parseInt(value.substring(begin, idx));
        if ((month <= 0) || (month > 12)) throw new ParseException("invalid month", begin );
        begin = idx + 1;

        // For type 12, after skipping the character that follows the month, the next character
        // must be '-'; type 10 ends after the month.
        if (basicType == 12) {
          if (value.charAt(begin++) != '-') {
            throw new ParseException("invalid Char", begin);
          }
          idx = begin;
          break datePart;
        }
        else if (basicType == 10) break datePart;
      }

      idx = begin + 2;
      day = Integer.parseInt(value.substring(begin, idx));
      // Day is bounded by mDays, and a February 29 then needs a leap year: 1900-02-29 fails
      // (divisible by 100 but not 400), while 2000-02-29 passes.
      if ((day <= 0) || (day > mDays[month])) throw new ParseException("invalid Day", begin);
      if ((month == 2) && (day == 29)) {
        if ((year % 4) != 0)
          throw new ParseException("Invalid Year", begin);
        else if ((year % 100 == 0) && (year % 400) != 0)
          throw new ParseException("Invalid Year", begin);
      }
      begin = idx + 1;
    }

    if ((basicType == 8) || (basicType == 7)){
      // For type 7, idx still points just past the day, and that character must be 'T'; hour is
      // two characters, and minute runs to the next ':'.
      if ((basicType == 8) || (value.charAt(idx) == 'T')) {
        idx = begin + 2;
        hour = Integer.parseInt(value.substring(begin, idx));
        if ((hour < 0) || (hour > 23))
          throw new ParseException("Invalid Hour", begin);
        begin = idx + 1;
        idx = value.indexOf(':', begin);
        minute = Integer.parseInt(value.substring(begin, idx));
        if ((minute < 0) || (minute > 59))
          throw new ParseException("Invalid Minutes", begin);
        begin = idx + 1;
        // Seconds run to the first 'Z', '-' or '+' after the minutes, or to the end, and may carry
        // a fraction such as 15.5.
        idx = value.indexOf('Z', begin);
        if (idx < 0) idx = value.indexOf('-', begin);
        if (idx < 0) idx = value.indexOf('+', begin);
        if (idx < 0) idx = end;
        second = Float.valueOf(value.substring(begin, idx)).floatValue();
        if ((second < 0) || (second > 59))
          throw new ParseException("Invalid Seconds", begin);
      }
      else
          throw new ParseException("Invalid Char", idx);
    }


    // At the end of the value or at 'Z' there is no numeric offset, and the fields stay as read.
    if ((idx >= end) || (value.charAt(idx) == 'Z'))
      return; // No Timezone
    else
      timeZoon = true;

    begin = idx;
    // The offset hours run to ':' or to the end; a '+' is skipped for parseInt, while a '-' is
    // kept so difHrs comes out negative.
    idx = value.indexOf(':', begin);
    if (idx < 0) idx = end;

    if (value.charAt(begin) == '+') begin++;
    int difHrs = Integer.parseInt(value.substring(begin, idx));
    if ((difHrs > 12) || (difHrs < -12))
      throw new ParseException("Invalid Timezone", idx);

    int difMins = 0;
    // Minutes are optional: the post-increment moves idx past the ':' only when a ':' was found
    // before the end.
    if (idx++ < end)
      difMins = Integer.parseInt(value.substring(idx, end));
    if ((difMins < 0) || (difMins > 59))
      throw new ParseException("Invalid Timezone", idx);

    // After a skipped '+' the character at begin is a digit, so only a '-' offset adds its
    // minutes, mirroring the subtraction for a '+' offset: 10:30-05:30 moves to 11:00 before the
    // hours are applied, and 10:30+05:30 moves to 10:00.
    if (value.charAt(begin) == '-')
      minute = minute + difMins;
    else
      minute = minute - difMins;

    if (minute > 59) {
      hour++;
      minute = minute - 60;
    } else if (minute < 0) {
      hour--;
      minute = 60 + minute;
    }

    // Subtracting a negative difHrs adds hours: 11:00 with -05 gives 16:00, and 10:00 with +05
    // gives 05:00.
    hour -= difHrs;
    // Crossing midnight backwards borrows a day, rolling to the last day of the previous month
    // and, from January, to the previous year; February then gets 28 days unless the year is a
    // leap year.
    if (hour < 0) {
      hour = 24 + hour;
      if (--day == 0) {
        month = (month == 1)? 12 : (month-1);
        if (month == 12)
          year = (year == 1) ? -1 : year - 1;
        day = mDays[month];
        if ((month == 2) && (((year % 4) != 0) || ((year % 100 == 0) && (year % 400) != 0)))
          day = 28;
      }
    } else if (hour > 23) {
      // Crossing midnight forwards moves to the next day, past the month's length to day 1 of the
      // next month, and from December into the next year.
      hour =  hour - 24;
      if (++day > mDays[month]) {
        day = 1;
        month = (month == 12)? 1 : (month + 1);
        if (month == 1)
          year = (year == -1)? 1 : year + 1;
      }
    }
  }

}

/*
 * Turns XML-RPC reply text into Java objects: Integer, Boolean, String, Date, Hashtable for
 * structs and Vector for arrays, or an XmlRpcException for a fault. Tag names are looked up
 * through XmlCompressor.getTagCode, and makeSTag and makeETag wrap the resulting codes as start
 * and end tags. Parsing is plain string search: getFragment finds a balanced start and end pair
 * and stores the position after the end tag in lastIndex, which parseStruct and parseArray read
 * right away to keep scanning. parseValue picks a handler from the type tag and recurses through
 * these methods.
 */
package oracle.wireless.me.core;

import java.io.IOException;
import java.io.Reader;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import oracle.wireless.me.util.XmlCompressor;

final class XmlRpcParser
{
  /**
   * Index just past the end tag found by the latest getFragment call. Every later call overwrites
   * it, so readers must copy it before calling again.
   */
  private int lastIndex = 0;
  /**
   * Reply text to parse, with its tags in coded form.
   */
  private String compPayload;

  /**
   * Table mapping entities to characters, used by handleEscape and shared by all instances.
   */
  private static Hashtable escape = new Hashtable();
  static {
    escape.put( "&lt;", "<" );
    escape.put( "&gt;", ">" );
    escape.put( "&apos;", "'" );
    escape.put( "&quote;", "\"" );
    escape.put( "&amp;", "&" );
  }

  private XmlRpcParser()
  {
  }

  XmlRpcParser( String compPayload )
  throws IOException
  {
    this.compPayload = compPayload;
  }

  /**
   * Reads up to length characters. A short read keeps whatever arrived; only reading nothing while
   * length > 0 fails.
   */
  XmlRpcParser(Reader reader, long length) throws IOException {
    //to read in the strean of data
    char[] cBuf = new char[(int)length];
    int total = 0, n;
    while(total < length && (n = reader.read(cBuf, total, (int)length - total)) != -1) {
      total += n;
    }
    if(total == 0 && length > 0) {
      throw new IOException("Unable to read entire response in XmlRpcParser constructor.");
    }

    compPayload = new String(cBuf, 0, total);
    cBuf = null;
  }

  String getCompPayload() {
    return (this.compPayload);
  }

  /**
   * For example, code "v" gives "<v>", and makeETag gives "</v>".
   */
  static String makeSTag(String code)
  {
    return new StringBuffer("<").append(code).append(">").toString();
  }

  static String makeETag(String code)
  {
    return new StringBuffer("</").append(code).append(">").toString();
  }

  /**
   * Read the response and parse the xml returned into objects.
   */
  Object parseResponse()
  throws Exception
  {
    Object res = null;
    XmlCompressor xmlComp = XmlCompressor.getInstance();

    // The payload is handed to the shared compressor before any tag codes are looked up.
    xmlComp.decodeXml( compPayload );

    String fragment = getFragment(
      compPayload, 0,
      makeSTag( xmlComp.getTagCode( "methodResponse" ) ), 
      makeETag( xmlComp.getTagCode( "methodResponse" ) ) );
    if ( fragment == null )
      throw new IOException( "Missing methodResponse" );

    // has fault?
    String faultFragment = getFragment( fragment, 0,
                                        makeSTag( xmlComp.getTagCode( "fault" ) ),
                                        makeETag( xmlComp.getTagCode( "fault" ) ) );
    // A fault's value is a struct whose faultCode must be an Integer and whose faultString must be
    // a String. The exception is returned, not thrown.
    if ( faultFragment != null )
    {
      Hashtable h = (Hashtable) parseValue( faultFragment );
      res = new XmlRpcException(((Integer) h.get("faultCode")).intValue(),
                                (String) h.get("faultString"));
    }
    else if ((fragment = getFragment( fragment, 0,
                                      makeSTag(xmlComp.getTagCode("param")),
                                      makeETag(xmlComp.getTagCode("param")))) != null )
    {
      // Only the first param is parsed, and its value is the call's result.
      res = this.parseValue(fragment);
    }
    else
    {
      throw new IOException( "<fault> or <params> expected. " );
    }

    return res;
  }

	/**
   * Parse the params given as xml.
   * This is used in the callback protocol.
   */
  static Vector parseParamsXml(String params)
  throws IOException
  {
    XmlRpcParser parser = new XmlRpcParser();
    String fragment;
    XmlCompressor xmlComp = XmlCompressor.getInstance();

    if ( (fragment = parser.getFragment( 
                        params, 0,
                        makeSTag( xmlComp.getTagCode( "params" ) ),
                        makeETag( xmlComp.getTagCode( "params" ) ) 
                      )) == null) {
      return null;
    }

    Vector vrt = new Vector();
    int startIndex = fragment.indexOf(makeSTag(xmlComp.getTagCode("param")));
    int stagLen =  xmlComp.getTagCode("param").length();

    // Each pass parses the param that starts at startIndex, then searches again from just past
    // that start tag's code to find the next param. The method returns null when there is no
    // params block.
    while (startIndex != -1)
    {
      vrt.addElement(parser.parseValue(parser.getFragment(fragment, startIndex,
        makeSTag(xmlComp.getTagCode("param")),
        makeETag(xmlComp.getTagCode("param")))));

      startIndex = fragment.indexOf(makeSTag(xmlComp.getTagCode("param")), startIndex + 1 + stagLen);
    }

    return vrt;
  }

  private Object parseValue(String in)
  throws IOException
  {
    Object  ret      = null;
    XmlCompressor xmlComp = XmlCompressor.getInstance();

    // The type is the name in the first tag after the value start tag. With plain codes,
    // "<value><int>5</int></value>" gives typeSig "int", and "<value>abc</value>" gives "/value",
    // which means an untyped string.
    int startIndex = in.indexOf(makeSTag(xmlComp.getTagCode("value")));

    // consider unparsed
    if (startIndex == -1)
      throw new IOException("Missing value tag");

    int stagLen1 =  xmlComp.getTagCode("value").length();

    int endIndex = in.indexOf("<", startIndex + stagLen1 + 1);
    int etagLen1 = in.indexOf(">", endIndex);
    String typeSig = in.substring(endIndex  + 1, etagLen1);

    // collect the value type
    String stag = makeSTag(xmlComp.getTagCode(typeSig));
    String etag = makeETag(xmlComp.getTagCode(typeSig));

    if (typeSig.equals(xmlComp.getTagCode("string")))
    {
      //taken care of string.
      ret = handleEscape(getFragment(in, endIndex, stag, etag));
    }
    else if(typeSig.equals("/" + xmlComp.getTagCode("value")))
    {
        // is a no type!! it is a string!
        ret = handleEscape( 
          getFragment( in, startIndex,
                       makeSTag( xmlComp.getTagCode( "value" ) ),
                       makeETag( xmlComp.getTagCode( "value" ) ) ) );
    }
    else if ((typeSig.equals(xmlComp.getTagCode("i4")))
    || (typeSig.equals(xmlComp.getTagCode("int"))))
    {
      //"i4" or "int"
      ret = new Integer(Integer.parseInt(getFragment(in, endIndex, stag,
                        etag).trim()));
    }
    else if (typeSig.equals(xmlComp.getTagCode("boolean")))
    {
      //boolean
      String cont = getFragment(in, endIndex, stag, etag).trim();
      // Only "1" means true; "0" or anything else gives false.
      ret        = new Boolean(cont.equals("1"));
    }
    else if ( typeSig.equals( xmlComp.getTagCode( "dateTime.iso8601" ) ) )
    {
      // dateTime.iso8601
      ret = stringToDate( getFragment( in, endIndex, stag, etag ) );
    }
    else if (typeSig.equals(xmlComp.getTagCode("struct")))
    {
      // struct
      ret = parseStruct(getFragment(in, endIndex, stag, etag));
    }
    else if (typeSig.equals(xmlComp.getTagCode("array")))
    {
      // array
      ret = parseArray(getFragment(in, endIndex, stag, etag));
    }
    // An unknown type leaves ret null.
    return ret;
  }

  /**
   * For each member, the name comes from its name tag and the value from parseValue on the whole
   * member fragment. A later member with the same name replaces an earlier one.
   */
  private Hashtable parseStruct(String in)
  throws IOException
  {
    String fragment;
    int beginIdx      = 0;
    String memberfrag;
    String varName;
    int offs = 0;
    XmlCompressor xmlComp = XmlCompressor.getInstance();
    Hashtable result = new Hashtable();

    fragment = this.getFragment(in, beginIdx, makeSTag(xmlComp.getTagCode("member")),
                                makeETag(xmlComp.getTagCode("member")));

    // check for more member fields
    offs = lastIndex;

    while (fragment != null)
    {
      // get the variable name
      varName = getFragment(fragment, 0,
                            makeSTag(xmlComp.getTagCode("name")),
                            makeETag(xmlComp.getTagCode("name")));
      memberfrag = fragment;
      // The next member is found before parseValue runs, because parseValue calls getFragment and
      // would overwrite lastIndex; offs is taken right after.
      fragment = getFragment(in, offs, makeSTag(xmlComp.getTagCode("member")),
                             makeETag(xmlComp.getTagCode("member")));

      // advance offset for next run
      offs = lastIndex;
      result.put(varName, this.parseValue(memberfrag));
    }

    fragment = null;

    return result;
  }

  private Vector parseArray(String in)
  throws IOException
  {
    String fragment;
    int beginIdx      = 0;
    XmlCompressor xmlComp = XmlCompressor.getInstance();
    Vector ret = new Vector();

    // Takes the content inside data, without the data tags.
    String data = getFragment(in, beginIdx, makeSTag(xmlComp.getTagCode("data")), 
        makeETag(xmlComp.getTagCode("data")), false);

    int offs = 0;
    // Value fragments keep their tags (escapable true) because parseValue searches for the value
    // start tag.
    fragment = getFragment(data, offs, makeSTag(xmlComp.getTagCode("value")), 
        makeETag(xmlComp.getTagCode("value")), true);
    offs = lastIndex;

    while (fragment != null)
    {
      ret.addElement(parseValue(fragment));

      fragment = getFragment(data, offs,
        makeSTag(xmlComp.getTagCode("value")), 
        makeETag(xmlComp.getTagCode("value")), true);

      offs = lastIndex;
    }

    fragment = null;

    return ret;
  }

  /**
  * This functions gets a fragment that flags it's postion in the XML
  */
  private String getFragment(String list, int offset, String stag, String etag, boolean escapable)
  {
    int st = list.indexOf(stag, offset);
    int et = list.indexOf(etag, offset);
    int nt = list.indexOf(stag, st + stag.length());
    int nag_mult = 0;

    // Each nested start tag found before the current end tag moves the end to the next end tag,
    // which keeps nesting balanced. In "<a><a>x</a></a>" from offset 0, et moves from 7 to 11, the
    // result is "<a>x</a>" and lastIndex is 15.
    while ((nt != -1) && (nt < et))
    {
      nag_mult++;
      et = list.indexOf(etag, et + etag.length());

      nt = list.indexOf(stag, nt + stag.length());
    }

    lastIndex = et + etag.length();

    // Without escapable the tags are stripped; with it they are kept. If either tag is missing,
    // the result is null.
    if ((st != -1) && (et != -1))
    {
      if (!escapable)
        return list.substring(st + stag.length(), et);
      else
        return list.substring(st, et + etag.length());
    }
    return null;
  }

  private String getFragment(String list, int offset, String stag, String etag)
  {
    return getFragment(list, offset, stag, etag, false);
  }

  /**
   * Replaces every entity except &amp; first, then &amp; last, so "&amp;lt;" becomes "&lt;" rather
   * than "<".
   */
  private String handleEscape(String value)
  {
    if ( value == null )
      return value;

    String temp = value;

    for (Enumeration e = escape.keys(); e.hasMoreElements(); )
    {
      String key   = (String) e.nextElement();
      String entry = (String) escape.get(key);
      if (key.equals("&amp;"))
        continue;
      temp = handleEscape(temp, key, entry);
    }
    return handleEscape(temp, "&amp;", "&");
  }

  /**
   * Replaces each non-overlapping match of type with stype, scanning left to right; for example,
   * "a&gt;b&gt;" becomes "a>b>".
   */
  private String handleEscape(String value,
                              String type,
                              String stype)
  {
    if ( value == null )
      return null;

    StringBuffer buf = new StringBuffer();

    int offset = 0;
    int typeLen = type.length();
    int oldOffset = 0;

    while ((offset = value.indexOf(type, oldOffset)) != -1)
    {
      buf.append(value.substring(oldOffset, offset)).append(stype);

      oldOffset = offset + typeLen;
    }

    buf.append(value.substring(oldOffset));

    return buf.toString();
  }

  /**
   * Expects eight digits for year, month and day, one separator character, then HH:mm:ss and an
   * optional fraction. After that comes nothing, Z, or a +hh:mm or -hh:mm offset. Without a zone,
   * the calendar's default zone applies, and any other trailing character throws RuntimeException.
   */
  private Date stringToDate( String ds )
  {
    Calendar c = Calendar.getInstance();
    c.set( Calendar.YEAR, Integer.parseInt( ds.substring( 0, 4 ) ) );
    // The month digits are 1-based; subtracting 1 and adding Calendar.JANUARY maps them to the
    // calendar's constants.
    c.set( Calendar.MONTH, Integer.parseInt( ds.substring( 4, 6 ) ) - 1 + Calendar.JANUARY );
    c.set( Calendar.DATE, Integer.parseInt( ds.substring( 6, 8 ) ) );

    String t = ds.substring( 9 );
    c.set( Calendar.HOUR_OF_DAY, Integer.parseInt( t.substring( 0, 2 ) ) );
    c.set( Calendar.MINUTE, Integer.parseInt( t.substring( 3, 5 ) ) );
    c.set( Calendar.SECOND, Integer.parseInt( t.substring( 6, 8 ) ) );

    int timestamp = 8;

    if( ( timestamp < t.length() ) && ( t.charAt( timestamp ) == '.' ) )
    {
      int mult = 100, msec = 0;
      char c1;

      // Fraction digits are weighted 100, 10 and 1, so ".25" gives 250 ms. A fourth digit adds 0
      // because mult has reached 0.
      while( ( ++timestamp < t.length() ) && ( ( c1 = t.charAt( timestamp ) ) >= '0' ) && ( c1 <= '9' ) )
      {
        msec = msec + ( mult * ( c1 - '0' ) );
        mult = mult / 10;
      }
      c.set( Calendar.MILLISECOND, msec );
    }
    else
    {
      c.set( Calendar.MILLISECOND, 0 );
    }

    if( timestamp >= t.length() )
    {
      return c.getTime();
    }
    else if( ( t.charAt( timestamp ) == '+' ) || ( t.charAt( timestamp ) == '-' ) )
    {
      c.setTimeZone( TimeZone.getTimeZone( "GMT" ) );

      Date d = c.getTime();
      long zone = Integer.parseInt( t.substring( timestamp + 1, timestamp + 3 ) ) * 60
                  + Integer.parseInt( t.substring( timestamp + 4, timestamp + 6 ) );

      // "+02:00" gives a zone of 120 minutes, or 7,200,000 ms, which is subtracted to reach UTC;
      // "-05:00" adds 5 hours instead.
      zone = zone * 60 * 1000 * ( ( t.charAt( timestamp ) == '-' ) ? -1 : 1 );

      return new Date( d.getTime() - zone );
    }
    else if( t.charAt( timestamp)  == 'Z' )
    {
      c.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
      return c.getTime();
    }
    else
    {
      throw new RuntimeException( "illegal time format!" );
    }
  }
}

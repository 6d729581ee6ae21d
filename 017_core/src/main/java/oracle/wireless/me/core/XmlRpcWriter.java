/*
 * Builds the whole method call in memory as plain XMLRPC text and only at the end passes it
 * through the compressor and hands it to the writer in one write. writeCall walks the parameter
 * list, writeValue recurses into structs and arrays, and writeDate, pad and escape fill in the
 * leaf text, all appending to the same StringBuffer. The writer is neither flushed nor closed
 * here, so the caller keeps charge of it.
 */
package oracle.wireless.me.core;

import java.io.IOException;
import java.io.Writer;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.wireless.me.util.XmlCompressor;

/**
 * Writes an XMLRPC method call with its tag names compressed to the numeric codes of
 * XmlCompressor, the form the J2ME proxy server decodes. Parameters may be String, Integer,
 * Boolean, Double, Date (local time), Hashtable (struct) and Vector (array); any other object is
 * written as the string of its toString().
 */
final class XmlRpcWriter
{
  private final Writer out;

  XmlRpcWriter( Writer out )
  {
    this.out = out;
  }

  void writeCall( String methodName, Vector params )
    throws IOException
  {
    StringBuffer buf = new StringBuffer( "<?xml version=\"1.0\"?>" );
    buf.append( "<methodCall><methodName>" );
    escape( buf, methodName );
    buf.append( "</methodName><params>" );
    // A null params Vector is written as an empty params element instead of failing.
    for( int i = 0; params != null && i < params.size(); i++ )
    {
      buf.append( "<param>" );
      writeValue( buf, params.elementAt( i ) );
      buf.append( "</param>" );
    }
    buf.append( "</params></methodCall>" );
    // Compression runs once, on the finished text, after every name and string has been escaped.
    out.write( XmlCompressor.getInstance().encodeXml( buf.toString() ) );
  }

  private void writeValue( StringBuffer buf, Object value )
  {
    buf.append( "<value>" );
    if( value instanceof Integer )
    {
      buf.append( "<int>" ).append( value.toString() ).append( "</int>" );
    }
    else if( value instanceof Boolean )
    {
      // XMLRPC booleans are the digits 1 and 0, not the words true and false.
      buf.append( "<boolean>" ).append( ( ( Boolean ) value ).booleanValue() ? "1" : "0" )
         .append( "</boolean>" );
    }
    else if( value instanceof Double )
    {
      buf.append( "<double>" ).append( value.toString() ).append( "</double>" );
    }
    else if( value instanceof Date )
    {
      buf.append( "<dateTime.iso8601>" );
      writeDate( buf, ( Date ) value );
      buf.append( "</dateTime.iso8601>" );
    }
    else if( value instanceof Hashtable )
    {
      Hashtable h = ( Hashtable ) value;
      buf.append( "<struct>" );
      // Members follow the Hashtable's enumeration order, not insertion order, and keys of any
      // type are written as their toString().
      for( Enumeration e = h.keys(); e.hasMoreElements(); )
      {
        Object key = e.nextElement();
        buf.append( "<member><name>" );
        escape( buf, key.toString() );
        buf.append( "</name>" );
        // The member value goes back through writeValue, so nested structs and arrays come out at
        // any depth.
        writeValue( buf, h.get( key ) );
        buf.append( "</member>" );
      }
      buf.append( "</struct>" );
    }
    else if( value instanceof Vector )
    {
      Vector v = ( Vector ) value;
      buf.append( "<array><data>" );
      for( int i = 0; i < v.size(); i++ )
      {
        writeValue( buf, v.elementAt( i ) );
      }
      buf.append( "</data></array>" );
    }
    else
    {
      buf.append( "<string>" );
      // A null parameter or element becomes an empty string element.
      escape( buf, value == null ? "" : value.toString() );
      buf.append( "</string>" );
    }
    buf.append( "</value>" );
  }

  // yyyyMMddTHH:mm:ss, as XmlRpcParser reads it back
  private static void writeDate( StringBuffer buf, Date date )
  {
    // Calendar.getInstance uses the default time zone, so the fields are local time and no zone is
    // written.
    Calendar c = Calendar.getInstance();
    c.setTime( date );
    pad( buf, c.get( Calendar.YEAR ), 4 );
    // Calendar months count from JANUARY as 0, so March (2) is written as 3 and padded to "03".
    pad( buf, c.get( Calendar.MONTH ) - Calendar.JANUARY + 1, 2 );
    pad( buf, c.get( Calendar.DATE ), 2 );
    buf.append( 'T' );
    pad( buf, c.get( Calendar.HOUR_OF_DAY ), 2 );
    buf.append( ':' );
    pad( buf, c.get( Calendar.MINUTE ), 2 );
    buf.append( ':' );
    pad( buf, c.get( Calendar.SECOND ), 2 );
  }

  private static void pad( StringBuffer buf, int n, int width )
  {
    String s = Integer.toString( n );
    // Zeros are added only up to the width, e.g. pad(7, 2) gives "07", while a longer number such
    // as year 12345 is written whole.
    for( int i = s.length(); i < width; i++ )
    {
      buf.append( '0' );
    }
    buf.append( s );
  }

  private static void escape( StringBuffer buf, String s )
  {
    for( int i = 0; i < s.length(); i++ )
    {
      char c = s.charAt( i );
      // Only <, > and & are escaped; quotes stay as they are because the text only goes into
      // element content.
      if( c == '<' )
        buf.append( "&lt;" );
      else if( c == '>' )
        buf.append( "&gt;" );
      else if( c == '&' )
        buf.append( "&amp;" );
      else
        buf.append( c );
    }
  }
}

/*
 * Sends an XML-RPC call as HTTP POST and returns the reply text wrapped in an XmlRpcParser.
 * executeRequest writes the call with XmlRpcWriter, then uses either sendBreakRequest, which sends
 * one POST per piece and checks each acknowledgment, or sendNormalRequest, which sends a single
 * POST. When the reply carries x-ora-tot-size, getBreakResponse fetches the rest of the reply
 * piece by piece and acknowledges each one. Every reply is read by init into the shared fields
 * headers, payload and httpCon, and getHeaderField and getPayload read only what the latest init
 * stored, so calls on one instance must not overlap.
 */
package oracle.wireless.me.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

/**
 * This is a class used for making xmlrpc calls over mobileservice. This
 * class cannot be extended.
 *
 * @see XmlRpcParser
 * @see java.util.Vector
 */
final class XmlRpcClient {
  /**
   * Bytes set aside for HTTP headers: subtracted from the service's request limit to size the
   * pieces, and added to the payload length to decide whether to split.
   */
  private static final int HEADER_SIZE = 300;
  /**
   * Header lines parsed by init, stored in pairs: the lowercased name, then the trimmed value. It
   * stays null when the reply had no parsed header block.
   */
  private Vector headers;
  /**
   * Connection last read by init. getHeaderField falls back to it when headers is null, and
   * executeRequest closes it in its finally block.
   */
  private HttpConnection httpCon;
  /**
   * Body text of the latest reply read by init, or null if no body was read.
   */
  private String payload;

  /**
   * Constructor
   */
  XmlRpcClient() {
  }

  /**
   * Turns the raw reply bytes into characters with the platform default encoding and parses them
   * directly, with no network step.
   */
  Object parseResponse( byte[] response )
    throws Exception
  {
    XmlRpcParser parser = new XmlRpcParser(
      new InputStreamReader( new ByteArrayInputStream( response ) ),
      response.length );
    return parser.parseResponse();
  }

  /**
   * Executes the given XMLRPC request and returns the result.
   *
   * @param  methodName the XMLRPC method to be executed
   * @param  params     the parameters to pass to the XMLRPC method
   * @return the resultant object of the executed XMLRPC call
   * @throws Exception if an error occurs in executing the XMLRPC call
   */
  XmlRpcParser executeRequest( String methodName, Vector params, Service service )
    throws ServiceException, Exception
  {
    XmlRpcParser     element = null;
    InputStream      is      = null;
    HttpConnection   connection  = null;
    ByteArrayOutputStream bos = null;
    OutputStreamWriter            osr = null;

    try
    {
      // The whole call is first written to memory so its byte length is known before choosing how
      // to send it.
      bos = new ByteArrayOutputStream();
      osr = new OutputStreamWriter( bos );

      XmlRpcWriter w = new XmlRpcWriter( osr );

      w.writeCall( methodName, params );
      osr.flush();

      // This local array shadows the payload field, which holds reply text rather than request
      // bytes.
      byte payload[] = bos.toByteArray();

      osr.close();
      osr = null;
      bos.close();
      bos = null;

      // A maxRequest of zero or less means no limit: maxResponse stays 0 and breaking stays false.
      int maxRequest = service.getMaxRequest();
      int maxResponse = 0;
      boolean multipleHttp = service.getMultipleHttp();

      // For example, a limit of 1001 gives max(10, 701) = 701, which the shifts round down to 700;
      // a limit of 200 gives max(10, -100) = 10.
      if( maxRequest > 0 )
      {
        // Make sure that packet size is an even number.
        maxResponse = ( Math.max( 10, maxRequest - HEADER_SIZE ) >> 1 ) << 1;
      }

      // One random id, seeded from the clock, tags every piece of this call and of its reply so
      // the server can match them.
      Long reqId = new Long(
        new Random( System.currentTimeMillis() ).nextLong() );
      boolean breaking = false;

      if( maxRequest > 0 )
      {
        // For example, a 1500-byte payload with maxRequest 1000 needs 1800 > 1000, so it is split.
        if( ( payload.length + HEADER_SIZE ) > maxRequest )
        {
          breaking = true;
        }
      }

      // Send HTTP request(s) to the server
      if( breaking && multipleHttp )
      {
        // Separate POSTs are used only when the service allows multiple HTTP requests; otherwise
        // sendNormalRequest writes the same pieces over one connection.
        connection = sendBreakRequest( payload, service, maxResponse,
          reqId.longValue(), multipleHttp );
      }
      else
      {
        connection = sendNormalRequest( payload, service, maxResponse,
          reqId.longValue(), multipleHttp, breaking );
      }

      // Check if we got a broken up response from the server
      String streamLen = getHeaderField("x-ora-tot-size");

      // The x-ora-tot-size header marks a split reply, and its value is the total size of the
      // buffer that getBreakResponse fills.
      if( streamLen != null )
      {
        // A non-numeric value throws NumberFormatException, which the generic Exception handler
        // rethrows unchanged.
        int inLen = Integer.parseInt( streamLen );

        if( inLen < 0 )
        {
          throw new ServiceException(
            "Invalid response size received.", -13 );
        }
        is = getBreakResponse(connection, service, maxResponse,
                inLen, reqId.longValue());
        // The parser reads up to inLen characters from the rebuilt bytes.
        element = new XmlRpcParser( new InputStreamReader( is ), inLen );
      }
      else
      {
        // For an unsplit reply, the body that init already read becomes the parser's text.
        element = new XmlRpcParser(getPayload());
      }
    }
    catch( ConnectionNotFoundException cnfe )
    {
      // Code -2 marks transport failures; ServiceExceptions raised inside, such as codes -12 and
      // -13, pass through unchanged.
      throw new ServiceException( "ConnectionNotFoundException thrown with message "
        + cnfe.getMessage(), -2 );
    }
    catch( IOException ioe )
    {
      throw new ServiceException( "IOException thrown with message "
          + ioe.getMessage(), -2 );
    }
    catch ( ServiceException se )
    {
      throw se;
    }
    catch( Exception e )
    {
      throw e;
    }
    finally
    {
      // Each resource is closed in its own try so that one failed close does not skip the rest;
      // close errors are ignored. httpCon is usually the same object as connection, so it may be
      // closed twice.
      try
      {
        if( connection != null )
        {
          connection.close();
          connection = null;
        }
      }
      catch( Exception ex0 ) { }

      try
      {
        if( httpCon != null )
        {
          httpCon.close();
          httpCon = null;
        }
      }
      catch( Exception ex1 ) { }

      try
      {
        if( is != null )
        {
          is.close();
          is = null;
        }
      }
      catch( Exception ex2 ) { }

      try
      {
        if( osr != null )
        {
          osr.close();
          osr = null;
        }
      }
      catch( Exception ex4 ) { }

      try
      {
        if( bos != null )
        {
          bos.close();
          bos = null;
        }
      }
      catch( Exception ex7 ) { }
    }

    // The returned parser holds the reply text but has not parsed it yet; the caller still has to
    // call parseResponse.
    return element;
  }

  /**
   * Sends the payload as numPackets POSTs of maxResponse bytes each, with the last POST holding
   * the remainder. Each POST carries the shared request id, its 1-based number and the total, and
   * the server must echo the number in x-ora-ack-num. Returns the last connection, whose reply
   * answers the whole call. It is reached only when maxRequest > 0, so maxResponse is positive.
   */
  private HttpConnection sendBreakRequest( byte[] payload, Service service,
    int maxResponse, long reqId, boolean multipleHttp )
      throws ConnectionNotFoundException, IOException, ServiceException
  {
    HttpConnection connection = null;
    OutputStream os = null;

    try
    {
      int endIdx = payload.length;
      int begIdx = 0;
      // This is ceiling division: 1500 bytes with maxResponse 700 gives 2, plus 1 for the 100-byte
      // remainder, so the pieces are 700, 700 and 100 bytes.
      int numPackets = ( endIdx / maxResponse );

      if( ( endIdx % maxResponse ) > 0 )
      {
        numPackets++;
      }

      for( int ii = 0; ii < numPackets; ii++ )
      {
        connection = ( HttpConnection ) Connector.open(
          service.getURL(), Connector.READ_WRITE );
        service.addCookie( connection );
        connection.setRequestMethod( HttpConnection.POST );
        connection.setRequestProperty( "Content-Type", "text/xml" );
        connection.setRequestProperty( "x-ora-namespace",
          service.getNamespace() );
        connection.setRequestProperty( "x-ora-service",
          service.getServiceName() );
        connection.setRequestProperty( "x-ora-req-id",
          Long.toString( reqId ) );
        connection.setRequestProperty( "x-ora-req-num",
          Integer.toString( ii + 1 ) );
        connection.setRequestProperty( "x-ora-req-tot",
          Integer.toString( numPackets ) );

        // Only the final piece tells the server the reply size limit and whether it may answer
        // over several HTTP exchanges.
        if( ii == ( numPackets - 1 ) )
        {
          connection.setRequestProperty( "x-ora-max-res",
            Integer.toString( maxResponse ) );
          connection.setRequestProperty( "x-ora-mult-http",
            multipleHttp ? "true" : "false" );
        }

        int len = ( ii == ( numPackets - 1 ) ? ( endIdx - begIdx ) : maxResponse );

        connection.setRequestProperty( "Content-Length", Integer.toString( len ) );
        os = connection.openOutputStream();
        os.write( payload, begIdx, len );

        begIdx += maxResponse;

        // init must read this piece's reply into the instance fields before the acknowledgment
        // header can be checked.
        init( connection );
        service.checkResponseCode( connection );
        service.getCookie( this );

        // Check broken request acknowledgement number
        String ackNum = getHeaderField( "x-ora-ack-num" );

        // A missing, non-numeric or mismatched acknowledgment aborts the whole call with code -12;
        // for example, piece 2 must come back with x-ora-ack-num 2.
        try
        {
          if( ackNum == null )
          {
            throw new ServiceException(
              "Request piece acknowledgment is null.", -12 );
          }

          int ann = Integer.parseInt( ackNum );

          if( ann != ( ii + 1 ) )
          {
            throw new ServiceException(
              "Ack number does not match request packet sent.", -12 );
          }
        }
        catch( NumberFormatException nfe )
        {
          throw new ServiceException(
            "Request piece acknowledgment is not a number.", -12 );
        }

        // Close the connection if there are more packets to be sent before
        // the last one.
        if( ii < ( numPackets - 1 ) )
        {
          // Intermediate connections are closed here; the last one stays open and is returned.
          connection.close();
          connection = null;
        }

        os.close();
        os = null;
      }
    }
    finally
    {
      try
      {
        if( os != null )
        {
          os.close();
          os = null;
        }
      }
      catch( Exception osEx ) { }

      try
      {
        // The connection is closed here only if it differs from httpCon. After a full loop it
        // equals httpCon, so the returned connection stays open. A failure after init also leaves
        // it for executeRequest to close, while a failure before init closes it here.
        if( ( connection != null ) && ( connection != httpCon ) )
        {
          connection.close();
          connection = null;
        }
      }
      catch( Exception conEx ) { }
    }

    return connection;
  }

  /**
   * Gathers a split reply into a buffer of len bytes. Each reply holds one piece, numbered in
   * x-ora-res-num, and x-ora-res-tot gives the total count. After storing a piece, the method
   * closes the connection and POSTs an empty x-ora-ack-res acknowledgment, whose reply carries the
   * next piece. The loop stops when x-ora-res-num is absent or x-ora-res-done appears.
   */
  private InputStream getBreakResponse( HttpConnection connection,
    Service service, int maxResponse, int len, long reqId )
      throws IOException, ServiceException
  {
    OutputStream os = null;
    InputStream resultIs = null;

    try
    {
      byte[] inBuffer = new byte[ len ];
      int inPtr = 0;
      int ann = 0;
      // A missing or non-numeric x-ora-res-tot throws NumberFormatException, which becomes code
      // -12 below.
      int resTotal = Integer.parseInt( getHeaderField( "x-ora-res-tot" ) );
      String strDone = getHeaderField( "x-ora-res-done" );
      String strNumber = getHeaderField( "x-ora-res-num" );

      while( ( strNumber != null ) && ( strDone == null ) )
      {
        int resNumber = Integer.parseInt( strNumber );

        // Response packet out of order
        if( ( resNumber != ( ann + 1 ) ) || ( resNumber > resTotal ) )
        {
          throw new ServiceException(
            "Invalid response packet number received.", -13 );
        }

        ann = resNumber;

        // strNumber is reused for the piece's declared length, which must fit both the received
        // body and the space left in inBuffer.
        strNumber = getHeaderField( "Content-Length" );

        int packetLen = Integer.parseInt( strNumber );
        // The body text is turned back into bytes with the default encoding. A null body counts as
        // empty, so any positive length is rejected.
        byte[] packetData = ( getPayload() != null ? getPayload() : "" ).getBytes();

        if( ( packetLen < 0 ) || ( packetLen > packetData.length )
            || ( packetLen > ( inBuffer.length - inPtr ) ) )
        {
          throw new ServiceException(
            "Invalid response packet length received.", -13 );
        }

        // Copy response data to local buffer
System.arraycopy( packetData, 0, inBuffer, inPtr, packetLen );

        inPtr += packetLen;

        // Closes the connection that delivered this piece, including the one passed in on the
        // first pass.
        connection.close();
        connection = null;

        // Open a connection for broken request acknowlegement and
        // retrieval of remainder of broken response
        connection = ( HttpConnection ) Connector.open(
          service.getURL(), Connector.READ_WRITE );
        service.addCookie( connection );
        connection.setRequestMethod( HttpConnection.POST );
        connection.setRequestProperty( "Content-Type", "text/xml" );
        connection.setRequestProperty( "x-ora-namespace",
          service.getNamespace() );
        connection.setRequestProperty( "x-ora-service",
          service.getServiceName() );
        connection.setRequestProperty( "x-ora-req-id",
          Long.toString( reqId ) );
        // Acknowledges the piece just stored. init reads the reply to this empty POST, which
        // carries the next piece or the done marker.
        connection.setRequestProperty( "x-ora-ack-res",
          Integer.toString( resNumber ) );
        connection.setRequestProperty( "Content-Length", Integer.toString( 0 ) );

        os = connection.openOutputStream();

        init( connection );
        service.checkResponseCode( connection );
        service.getCookie( this );

        os.close();
        os = null;

        // The headers come from the new reply, ready for the next loop test.
        strDone = getHeaderField( "x-ora-res-done" );
        strNumber = getHeaderField( "x-ora-res-num" );
      }

      // Bytes past inPtr stay zero if fewer than len bytes arrived.
      resultIs = new ByteArrayInputStream( inBuffer );
    }
    catch( NumberFormatException nfe )
    {
      throw new ServiceException(
        "Request piece acknowledgment is not a number.", -12 );
    }
    finally
    {
      try
      {
        if( connection != null )
        {
          connection.close();
          connection = null;
        }
      }
      catch( Exception ex0 ) { }

      try
      {
          if( os != null )
          {
            os.close();
            os = null;
          }
      }
      catch( Exception str6 ) { }
    }

    return resultIs;
  }

  /**
   * Sends the payload in one POST and returns the still-open connection after init has read the
   * reply.
   */
  private HttpConnection sendNormalRequest( byte[] payload, Service service,
    int maxResponse, long reqId, boolean multipleHttp, boolean breaking )
      throws ConnectionNotFoundException, IOException
  {
    HttpConnection connection = null;
    OutputStream os = null;

    try
    {
      connection = ( HttpConnection ) Connector.open( service.getURL(),
          Connector.READ_WRITE );

      boolean addCookieToHeader = service.addCookie( connection );

      connection.setRequestMethod( HttpConnection.POST );
      connection.setRequestProperty( "x-ora-namespace",
        service.getNamespace() );
      connection.setRequestProperty( "x-ora-service",
        service.getServiceName() );

      String userName = service.getUsername();

      // Do not send a sess-dis header if one of the following is
      // present:
      // 1) User has set the session on flag.
      // 2) A user name has been set.
      // 3) The HttpConnection has a cookie present.

      if( !service.getSessionOn() && ( userName == null ) &&
          ( addCookieToHeader == false ))
      {
        connection.setRequestProperty( "x-ora-sess-dis", "true" );
      }

      // Credentials travel in headers, and a null password is sent as an empty value.
      if( userName != null )
      {
        String password = service.getPassword();
        connection.setRequestProperty( "x-ora-un", userName );
        connection.setRequestProperty( "x-ora-pw",
            ( ( password != null ) ? password : "" ) );
      }

      // The split headers are sent whenever a limit exists, even when this payload fits, so the
      // server can still split its reply.
      if( maxResponse > 0 )
      {
        connection.setRequestProperty( "x-ora-max-res",
          Integer.toString( maxResponse ) );
        connection.setRequestProperty( "x-ora-req-id",
          Long.toString( reqId ) );
        connection.setRequestProperty( "x-ora-mult-http",
          multipleHttp ? "true" : "false" );
      }

      connection.setRequestProperty( "Content-Length",
        Integer.toString( payload.length ) );
      connection.setRequestProperty( "Content-Type", "text/xml" );

      os = connection.openOutputStream();

      // When splitting is needed but separate requests are not allowed, the pieces are written
      // back to back on one stream. The server therefore receives exactly the payload bytes, which
      // matches the Content-Length set above.
      if( ( maxResponse > 0 ) && breaking )
      {
        int endIdx = payload.length;
        int begIdx = 0;
        int numPackets = ( endIdx / maxResponse );

        if( ( endIdx % maxResponse ) > 0 )
        {
          numPackets++;
        }

        for( int ii = 0; ii < numPackets; ii++ )
        {
          int len = ( ii == ( numPackets - 1 ) ? ( endIdx - begIdx )
            : maxResponse );

          os.write( payload, begIdx, len );

          begIdx += maxResponse;
        }
      }
      else
      {
        os.write( payload );
      }

      // The reply is read only after the whole body has been written.
      init( connection );
      service.checkResponseCode( connection );
      service.getCookie( this );

      os.close();
      os = null;

      return connection;
    }
    finally
    {
      try
      {
        if( os != null )
        {
          os.close();
          os = null;
        }
      }
      catch( Exception normalEx ) { }

      try
      {
        // As in sendBreakRequest, the connection survives because init stored it in httpCon; only
        // a failure before init closes it here.
        if( ( connection != null ) && ( connection != httpCon ) )
        {
          connection.close();
          connection = null;
        }
      }
      catch( Exception conEx ) { }
    }
  }

  /**
   * Reads one reply from the connection, after clearing headers and payload and recording the
   * connection in httpCon. If the stream starts with an "HTTP/1." status line, addHeader parses
   * each line up to the first blank line and the rest becomes the payload. Otherwise headers stays
   * null and the whole stream is the payload, so getHeaderField asks the connection instead.
   */
  private void init( HttpConnection connection )
    throws IOException
  {
    InputStream is = null;
    InputStreamReader reader = null;

    try
    {
      headers = null;
      payload = null;
      httpCon = connection;

      is = connection.openInputStream();
      reader = new InputStreamReader( is );

      StringBuffer statusBuf = new StringBuffer( 20 );
      String status = readLine( reader );

      // An empty stream leaves both payload and headers null.
      if( status == null )
      {
        return;
      }

      if( status.startsWith( "HTTP/1." ) )
      {
        String s = null;

        while( ( s = readLine( reader ) ) != null )
        {
          if( "".equals( s ) )
          {
            payload = readPayload( reader );
            break;
          }
          else
          {
            addHeader( s );
          }
        }
      }
      else
      {
        String p = readPayload( reader );
        // readLine has already consumed the first line, so it is put back in front of the rest of
        // the body.
        payload = new StringBuffer().append( status ).append( p ).toString();
      }
    }
    finally
    {
      try
      {
        if( reader != null )
        {
          reader.close();
          reader = null;
        }
      }
      catch( Exception rex ) { }

      try
      {
        if( is != null )
        {
          is.close();
          is = null;
        }
      }
      catch( Exception iex ) { }
    }
  }

  /**
   * Reads characters up to a line feed and drops carriage returns. Returns null at end of stream,
   * on a zero character or on IOException, and returns "" for an empty line, which init treats as
   * the end of the headers. A final line with no line feed is returned as it is.
   */
  private static String readLine( InputStreamReader reader )
  {
    try
    {
      int c = reader.read();

      if( c <= 0 )
      {
        return null;
      }

      StringBuffer buffer = new StringBuffer( 20 );

      do
      {
        if( c == '\r' )
        {
          // continue jumps to the loop test, which reads the next character.
          continue;
        }

        if( c == '\n' )
        {
          return ( buffer.length() == 0 ? "" : buffer.toString() );
        }

        buffer.append( ( char ) c );
      }
      while( ( c = reader.read() ) > 0 );

      return buffer.toString();
    }
    catch( IOException iex )
    {
      return null;
    }
  }

  /**
   * Splits a header line at its first colon, so "Content-Length: 42" becomes name "content-length"
   * and value "42". Lines without a colon are ignored, and lowercased names make lookups
   * case-insensitive.
   */
  private void addHeader( String s )
  {
    if( s == null )
    {
      return;
    }

    int index = s.indexOf( ':' );

    if( index < 0 )
    {
      return;
    }
    else
    {
      if( headers == null )
      {
        headers = new Vector();
      }

      String name = s.substring( 0, index ).toLowerCase();
      String value = s.substring( index + 1 );

      if( value != null )
      {
        value = value.trim();
      }

      headers.addElement( name );
      headers.addElement( value );
    }
  }

  /**
   * With no stored headers, the lookup goes to httpCon, so an earlier init must have set it.
   */
  String getHeaderField( String name )
    throws IOException
  {
    if( name == null )
    {
      return null;
    }

    int index = 0;

    if( headers == null )
    {
      return httpCon.getHeaderField( name );
    }

    // Each value sits just after its name in the vector, so a name found at position i gives the
    // value at i+1. A missing name gives -1 + 1 = 0, which returns null.
    index = headers.indexOf( name.toLowerCase() ) + 1;

    if( index < 1 )
    {
      return null;
    }

    return ( String ) headers.elementAt( index );
  }

  /**
   * Read the payload from the inputstream
   */
  private static String readPayload( InputStreamReader reader )
    throws IOException
  {
    StringBuffer buffer = new StringBuffer( 100 );
    char[] buf = new char[ 100 ];

    int pos = 0;

    // Reads in chunks of 100 characters until end of stream, so it returns only once the body is
    // closed.
    while( ( pos = reader.read( buf ) ) != -1 )
    {
      buffer.append( buf, 0, pos );
    }

    return buffer.toString();
  }

  private String getPayload()
  {
    return payload;
  }
}

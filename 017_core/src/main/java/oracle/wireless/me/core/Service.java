package oracle.wireless.me.core;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

/**
 * Base class of the client stubs the J2ME proxy server generates for a registered service. A stub
 * method puts its arguments in a Vector and calls {@link #invoke}; the call goes to the proxy
 * servlet at the given URL as a compressed XMLRPC request. The session cookie the proxy sets is
 * sent back with later calls, so the service object on the server keeps its state.
 *
 * <p>Settings: a maximum request size (0, the default, sends everything in one HTTP request and
 * reply; else larger calls and replies are split), whether split ones use several HTTP requests,
 * a user name and password, and whether to keep the session without a cookie or user name.
 */
public class Service
{
  private final String url;
  private final String namespace;
  private final String serviceName;
  private int maxRequest = 0;
  private boolean multipleHttp = false;
  private String username = null;
  private String password = null;
  private boolean sessionOn = false;
  private String cookie = null;

  public Service( String url, String namespace, String serviceName )
  {
    this.url = url;
    this.namespace = namespace;
    this.serviceName = serviceName;
  }

  public String getURL()
  {
    return url;
  }

  public String getNamespace()
  {
    return namespace;
  }

  public String getServiceName()
  {
    return serviceName;
  }

  public int getMaxRequest()
  {
    return maxRequest;
  }

  public void setMaxRequest( int maxRequest )
  {
    this.maxRequest = maxRequest;
  }

  public boolean getMultipleHttp()
  {
    return multipleHttp;
  }

  public void setMultipleHttp( boolean multipleHttp )
  {
    this.multipleHttp = multipleHttp;
  }

  public String getUsername()
  {
    return username;
  }

  public String getPassword()
  {
    return password;
  }

  public void setUsernamePassword( String username, String password )
  {
    this.username = username;
    this.password = password;
  }

  public boolean getSessionOn()
  {
    return sessionOn;
  }

  public void setSessionOn( boolean sessionOn )
  {
    this.sessionOn = sessionOn;
  }

  /**
   * Sends the session cookie, if the proxy has set one; true if it did.
   */
  boolean addCookie( HttpConnection connection )
    throws IOException
  {
    if( cookie == null )
    {
      return false;
    }
    connection.setRequestProperty( "Cookie", cookie );
    return true;
  }

  /**
   * Keeps the cookie (name=value) of a Set-Cookie header in the reply.
   */
  void getCookie( XmlRpcClient client )
    throws IOException
  {
    String setCookie = client.getHeaderField( "set-cookie" );
    if( setCookie != null )
    {
      int end = setCookie.indexOf( ';' );
      cookie = ( end < 0 ) ? setCookie.trim() : setCookie.substring( 0, end ).trim();
    }
  }

  void checkResponseCode( HttpConnection connection )
    throws IOException
  {
    int code = connection.getResponseCode();
    if( code != HttpConnection.HTTP_OK )
    {
      throw new IOException( "HTTP " + code + " " + connection.getResponseMessage() );
    }
  }

  /**
   * Calls the operation of the service with the parameters and returns its result.
   *
   * @throws ServiceException if the call could not be made or the reply not read
   * @throws XmlRpcException if the service answered with a fault
   */
  protected Object invoke( String operation, Vector params )
    throws ServiceException, XmlRpcException
  {
    Object result;
    try
    {
      result = new XmlRpcClient().executeRequest( operation, params, this ).parseResponse();
    }
    catch( ServiceException se )
    {
      throw se;
    }
    catch( Exception e )
    {
      throw new ServiceException( e.toString(), -1 );
    }
    if( result instanceof XmlRpcException )
    {
      throw ( XmlRpcException ) result;
    }
    return result;
  }

  protected static Vector toVector( Object[] array )
  {
    Vector v = new Vector( array.length );
    for( int i = 0; i < array.length; i++ )
    {
      v.addElement( array[ i ] );
    }
    return v;
  }

  protected static Vector toVector( int[] array )
  {
    Vector v = new Vector( array.length );
    for( int i = 0; i < array.length; i++ )
    {
      v.addElement( new Integer( array[ i ] ) );
    }
    return v;
  }

  protected static Vector toVector( boolean[] array )
  {
    Vector v = new Vector( array.length );
    for( int i = 0; i < array.length; i++ )
    {
      v.addElement( new Boolean( array[ i ] ) );
    }
    return v;
  }

  protected static int[] toIntArray( Vector v )
  {
    int[] array = new int[ v.size() ];
    for( int i = 0; i < array.length; i++ )
    {
      array[ i ] = ( ( Integer ) v.elementAt( i ) ).intValue();
    }
    return array;
  }

  protected static boolean[] toBooleanArray( Vector v )
  {
    boolean[] array = new boolean[ v.size() ];
    for( int i = 0; i < array.length; i++ )
    {
      array[ i ] = ( ( Boolean ) v.elementAt( i ) ).booleanValue();
    }
    return array;
  }
}

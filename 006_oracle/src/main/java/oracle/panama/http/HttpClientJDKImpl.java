/*
 * Sends one HTTP GET or POST through the JDK URLConnection classes and fills the shared
 * AbstractHttpClient state: url, path, parameters, request and response headers, connected and
 * text. connect() runs the exchange in a fixed order. It builds the query and opens the
 * connection, applies headers, cookies and proxy credentials, and writes any POST body. It then
 * connects, reads the status and headers, and finally runs the redirect, text-detection and
 * SSO-redirect steps. A static initializer turns off the JDK's automatic redirects and installs an
 * SSL stream handler when one can be loaded, and getOriginalInputStream() works only after
 * connect().
 */
package oracle.panama.http;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandlerFactory;
import java.security.Provider;
import java.security.Security;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.panama.http.util.MultiValue;
import oracle.panama.rt.util.CharacterTranscoder;
import oracle.panama.util.CommonUtils;

public class HttpClientJDKImpl extends AbstractHttpClient
{

  // -- Connection stuff

  private URLConnection urlConnection; // Set in createURLConnection()

  private HttpURLConnection httpURLConnection;

  private String finalQuery;

  /**
   * Runs once per class load. Every Exception thrown inside, including the two rethrown load
   * failures, ends in the outer catch, so a missing SSL class leaves the JDK defaults in place
   * instead of failing class loading.
   */
  static
  {
    // -- Redirects are followed manually in connect()

    HttpURLConnection.setFollowRedirects(false);

    String strVendor = System.getProperty("java.vendor");
    String strVersion = System.getProperty("java.version");
    // Only the first three characters are parsed, so "1.4.2" gives 1.4 (and "17" gives 17).
    Double dVersion = new Double(strVersion.substring(0, Math.min(3, strVersion.length())));

    Class clsFactory = null;

    try
    {
      // The vendor check ignores case; on a match only that vendor's stream handler factory is
      // tried and the JSSE branch is skipped.
      if (strVendor.toLowerCase().indexOf("microsoft") > -1) // Microsoft
      {
        // -- MS Java VM only

        try
        {
          clsFactory = CommonUtils.loadClass(null, "com.ms.net.wininet.WininetStreamHandlerFactory");
          if (null != clsFactory)
          {
            // URL.setURLStreamHandlerFactory may be called once per JVM and throws an Error on a
            // second call, which the Error catch below absorbs.
            URL.setURLStreamHandlerFactory((URLStreamHandlerFactory) clsFactory.newInstance());
          }
        }
        catch (ClassNotFoundException cfe)
        {
          throw new Exception("Unable to load the Microsoft SSL stream handler. Check classpath."+cfe.toString());
        }
        catch (Error err)
        {
          // ignore
        }
      }
      else if (dVersion >= 1.2)
      {
        // -- JSSE support is loaded separately.
        try
        {
          clsFactory = CommonUtils.loadClass(null, "com.sun.net.ssl.internal.ssl.Provider");
          // This replaces any earlier value of java.protocol.handler.pkgs rather than appending to
          // it, so https URLs created afterwards resolve their handler from this package.
          System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
        }
        catch (ClassNotFoundException cfe)
        {
          throw new Exception("Unable to load the JSSE SSL stream handler.Check classpath."+cfe.toString());
        }
        if (null != clsFactory)
        {
          // The provider is added only when none of that name is registered, so a repeated load
          // does not stack duplicates; addProvider puts it last in preference order.
          if (null == Security.getProvider("SunJSSE"))
          {
            Security.addProvider((Provider) clsFactory.newInstance());
          }
        }
      }
    }
    catch (Exception ex)
    {
      // ignore
    }
  }

  /**
   * Defaults debug to false.
   */
  HttpClientJDKImpl(String url, RequestMethod method)
  {
    this(url,
         method,
         false);
  }

  HttpClientJDKImpl(String url,
                    RequestMethod method,
                    boolean debug)
  {
    super(url,
          method,
          debug);
  }

  /**
   * Before createURLConnection() runs, this is the url held by the base class; afterwards it is
   * the URL the open connection reports.
   */
  public URL getEffectiveURL()
  {
    return ((urlConnection != null) ? urlConnection.getURL() : url);
  }

  public boolean connect() throws MalformedURLException,
                                  IOException
  {
    // A second call does not reconnect; it returns the text flag computed by the first call.
    if (connected)
    {
      return this.text;
    }
    

    // This must come first, because setRequestHeaders() and postQuery() use the url and
    // urlConnection it creates.
    createURLConnection();
    setRequestHeaders();
    // Headers are set before the body is written because getting the output stream starts the
    // connection, after which URLConnection rejects new request properties with
    // IllegalStateException.
    if (RequestMethod.POST == requestMethod)
    {
      postQuery();
    }
    // For a POST with a body, postQuery() has already opened the connection, and connect() on an
    // open URLConnection is ignored.
    urlConnection.connect();
    connected = true;

    // Non-HTTP schemes such as file: leave httpURLConnection null, so responseCode and
    // responseMessage keep their prior values.
    if (httpURLConnection != null)
    {
      responseCode = httpURLConnection.getResponseCode();
      responseMessage = httpURLConnection.getResponseMessage();
    }

    fetchResponseHeaders();
    // Only codes 300 to 305, except 304, count as redirects: 302 goes to followHTTPRedirects(),
    // while 304 and 200 skip it. Automatic following is off, so a redirect is otherwise returned
    // as it came.
    if ( (responseCode >= HttpURLConnection.HTTP_MULT_CHOICE)
         && (responseCode <= HttpURLConnection.HTTP_USE_PROXY)
         && (responseCode != HttpURLConnection.HTTP_NOT_MODIFIED))
    {
      followHTTPRedirects();
    }

    guessIsTextData();

    followSSORedirects();
    
    return this.text;
  }

  protected InputStream getOriginalInputStream() throws IOException
  {
    // Requires connect() first, since getInputStream() on an unopened connection would open one on
    // its own.
    if (!connected)
    {
      throw new IllegalStateException("Not connected");
    }
    return (urlConnection.getInputStream());
  }

  // ** ---------- PRIVATE HELPER METHODS ----------

  private void createURLConnection() throws MalformedURLException,
                                            IOException
                                            {

    // -- First create the final query

    createFinalQuery();

    // POST keeps the query out of the URL; postQuery() sends it as the body.
    if (RequestMethod.POST == requestMethod)
    {
      connectURLStr = path;
    }
    else  // ** RequestMethod.GET == requestMethod
    {
      // GET appends the query only when it is non-empty: path P with finalQuery a=1&b=2 gives
      // P?a=1&b=2, while an empty query gives P with no trailing ?.
      connectURLStr = ((finalQuery != null) && (finalQuery.length() > 0)) ? path + "?" + finalQuery : path;
    }

    // -- Create the URL object.

    url = new URL(connectURLStr);
    // openConnection() does not contact the server yet, which leaves room to set the method,
    // headers and body first.
    urlConnection = url.openConnection();
    // Only HTTP and HTTPS connections are HttpURLConnection; for other schemes the method calls
    // below are skipped.
    if (urlConnection instanceof HttpURLConnection)
    {
      httpURLConnection = (HttpURLConnection) urlConnection;
    }

    if (RequestMethod.POST == requestMethod)
    {
      // setDoOutput(true) is needed before postQuery() can call getOutputStream().
      urlConnection.setDoOutput(true);
      if (httpURLConnection != null)
      {
        httpURLConnection.setRequestMethod("POST");
      }
    }
    else
    {
      if (httpURLConnection != null)
      {
        httpURLConnection.setRequestMethod("GET");
      }
    }

  }

  /**
   * Builds name=value pairs joined by & in the order parameters.keys() yields them. Names pass
   * through encode() only, while values pass through encode() and then escapeValue(). A parameter
   * p with values {a, b} becomes p=a&p=b, and no parameters give an empty string.
   */
  private void createFinalQuery()
  {
    StringBuffer buf = new StringBuffer(256);
    Enumeration enumeration = parameters.keys();
    boolean first = true;
    while (enumeration.hasMoreElements())
    {
      // The & separator is written before each parameter except the first.
      if (first)
      {
        first = false;
      }
      else
      {
        buf.append("&");
      }

      String name = (String) enumeration.nextElement();
      String encName = CharacterTranscoder.encode(name, getEncoding());
      MultiValue param = (MultiValue) parameters.get(name);
      if (param.isSingleValue())
      {
        String value = param.getValue();
        value = CharacterTranscoder.encode(value, getEncoding());
        String encValue = CharacterTranscoder.escapeValue(value);
        buf.append(encName);
        buf.append("=");
        buf.append(encValue);
      }
      else
      {
        String[] values = param.getValues();
        for (int i=0; i<values.length; i++)
        {
          if (i > 0)
          {
            buf.append("&");
          }

          values[i] = CharacterTranscoder.encode(values[i], getEncoding());
          String encValue = CharacterTranscoder.escapeValue(values[i]);
          buf.append(encName);
          buf.append("=");
          buf.append(encValue);
        }
      }
    }
    finalQuery = buf.toString();
  }

  private void setRequestHeaders()
  {
    // -- Cookies and headers are only set for http and https URLs.
    String protocol = url.getProtocol();

    // Both case-sensitive and case-insensitive comparisons are made, so HTTP or Https also
    // qualify.
    if ( ("http".equals(protocol)) ||
       ("http".equalsIgnoreCase(protocol)) ||
       ("https".equals(protocol)) ||
       ("https".equalsIgnoreCase(protocol)) )
    {

      setRequestCookies(protocol);

      Enumeration enumeration = requestHeaders.keys();
      while (enumeration.hasMoreElements())
      {
        String headerName = (String) enumeration.nextElement();
        MultiValue header = (MultiValue) requestHeaders.get(headerName);
        if (header.isSingleValue())
        {
          String value = header.getValue();
          urlConnection.setRequestProperty(headerName, value);
        }
        else
        {
          String[] values = header.getValues();
          for (int i=0; i<values.length; i++)
          {
            // The first value uses setRequestProperty, replacing anything already set under that
            // name, and later values are added alongside it; for example, Accept with {a, b} sends
            // both.
            if (i == 0)
            {
              urlConnection.setRequestProperty(headerName, values[i]);
            }
            else
            {
              urlConnection.addRequestProperty(headerName, values[i]);
            }
          }
        }
      }
    }
    // This runs for every scheme and after the header loop, so a configured proxy credential
    // replaces any Proxy-Authorization header the caller supplied.
    ProxyFirewall.setProxyAuthorization(urlConnection);
  }

  /**
   * Returns an empty string until createFinalQuery() has run inside connect().
   */
  public String getFinalQuery()
  {
    String rv;
    
    if (finalQuery != null)
      rv = this.finalQuery;
    else
      rv = "";
    
    return (rv);
  }

  /**
   * Post this particular request. Nothing is returned; this method is
   * used only for its side-effect of writing the query to the output
   * stream of the connection before connect().
   */
  private void postQuery() throws IOException
  {
    // An empty query writes nothing and leaves the output stream unopened.
    if ((finalQuery == null) || (finalQuery.length() == 0))
    {
      return; // Nothing to do
    }

    OutputStream raw = null;
    BufferedOutputStream buffered = null;
    OutputStreamWriter out = null;
    try
    {
      raw = urlConnection.getOutputStream();
      buffered = new BufferedOutputStream(raw);
      // The query is written with the HttpConstants.ISO8859_1 charset; createFinalQuery() has
      // already run each value through encode() and escapeValue().
      out = new OutputStreamWriter(buffered, HttpConstants.ISO8859_1);
      out.write(finalQuery);
      out.flush();
    }
    finally
    {
      // Streams are closed from the outer wrapper inward, and close errors are ignored, so an
      // IOException from write() is the one that propagates.
      try
      {
        if (out != null)
        {
          out.close();
        }
        if (buffered != null)
        {
          buffered.close();
        }
        if (raw != null)
        {
          raw.close();
        }
      }
      catch (IOException ignore)
      {
      }
    }
    return;
  }

  private void fetchResponseHeaders()
  {
    // -- Add all headers for our response, keyed by lower-case name.

    String name = null;
    String value = null;
    // Index 0 is skipped because HttpURLConnection reports the status line there with a null key;
    // the loop stops at the first index with no key.
    for (int i=1; (name = urlConnection.getHeaderFieldKey(i)) != null; ++i)
    {
      value = urlConnection.getHeaderField(i);
      // Lower-casing merges names such as Set-Cookie and set-cookie into one entry, and repeated
      // headers collect in a single MultiValue.
      name = name.toLowerCase();
      MultiValue header = (MultiValue) responseHeaders.get(name);
      if (header == null)
      {
        header = new MultiValue(name, value);
        responseHeaders.put(name, header);
      }
      else
      {
        header.addValue(value);
      }
    }

    // Runs only after every header has been collected.
    storeResponseCookies();
    
  }


  
  /**
   * Demo that POSTs two parameters to a local test page and prints the response headers and text;
   * p2 holds a space and an &, so it exercises the value escaping in createFinalQuery().
   */
  public static void main(String[] args) throws Exception
  {

    HttpClient client;
    client = new HttpClientJDKImpl("http://localhost/Test.jsp", RequestMethod.POST);

    Hashtable params = new Hashtable();
    params.put("p1", "v1");
    params.put("p2", "v2 v3&v4");
    client.addParameters(params);

    client.connect();

    Enumeration responseHeaderNames = client.getResponseHeaderNames();
    System.out.println("HEADERS\n");
    while (responseHeaderNames.hasMoreElements())
    {
      String name = (String) responseHeaderNames.nextElement();
      String value = client.getResponseHeader(name);
      System.out.println(name + " " + value);
    }

    String data = client.getTextData();
    System.out.println("\nDATA");
    System.out.println(data);

    System.exit(0);
  }


}

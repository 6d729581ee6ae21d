/*
 * Forwards a GET or POST to a remote URL and copies the remote answer into the servlet response.
 * doGet and doPost both go through retrieve. retrieve resolves the target with getTargetURL,
 * builds an HttpClient, copies the request's parameters and headers, and surrounds connect() with
 * the subclass's two cookie hooks. Text answers are taken from the client as decoded text and
 * re-encoded as UTF-8. Binary answers pass through as bytes.
 */
package oracle.panama.xproxy;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.panama.http.HttpClient;
import oracle.panama.http.HttpClientFactory;
import oracle.panama.http.HttpConstants;
import oracle.panama.http.RequestMethod;

/**
 * A servlet that fetches a remote page and answers with it: the target comes from the URL
 * parameter or from the path in long form (/http/host/port/path), else from
 * getDefaultTargetURL. The request's parameters and headers are passed on; the page's status,
 * headers and body come back, with the page's URL in HEADER_ORACLE_BASE_URL and the URL fetched
 * in HEADER_ORACLE_REFERER_URL. Subclasses keep the cookies.
 */
public abstract class AbstractContentRetriever extends HttpServlet
{
  /**
   * Holds the client's effective URL, which may differ from the URL that was connected to; that
   * one goes in HEADER_ORACLE_REFERER_URL.
   */
  public static final String HEADER_ORACLE_BASE_URL = "x-base-url";
  public static final String HEADER_ORACLE_REFERER_URL = "x-referer-url";
  public static final String PARAM_URL = "URL";

  /** Response headers not copied from the remote page. */
  private static final Set SKIPPED_RESPONSE_HEADERS = new HashSet(java.util.Arrays.asList(new String[] {
    "set-cookie", "content-length", "transfer-encoding", "connection", "keep-alive", "content-encoding"}));

  protected abstract void setRequestCookies(HttpClient httpClient, HttpServletRequest request);

  protected abstract void storeResponseCookies(HttpClient httpClient, HttpServletResponse response);

  protected abstract void logDebug(HttpServletRequest request, String s);

  protected abstract String getDefaultTargetURL(HttpServletRequest request);

  protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    retrieve(request, response, RequestMethod.GET);
  }

  protected void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    retrieve(request, response, RequestMethod.POST);
  }

  /** The remote URL of the request: URL parameter, long path form, or the default. */
  protected String getTargetURL(HttpServletRequest request)
  {
    // An explicit URL parameter wins over the path form; an empty value falls through to the path.
    String url = request.getParameter(PARAM_URL);
    if (url != null && url.length() > 0)
    {
      return url;
    }
    String path = request.getPathInfo();
    if (path != null && (path.startsWith("/http/") || path.startsWith("/https/")))
    {
      String[] parts = path.substring(1).split("/", 4);
      if (parts.length >= 2)
      {
        StringBuffer sb = new StringBuffer(parts[0]).append("://").append(parts[1]);
        int rest = 2;
        if (parts.length > 2 && parts[2].matches("[0-9]+"))
        {
          sb.append(':').append(parts[2]);
          rest = 3;
        }
        for (int i = rest; i < parts.length; i++)
        {
          sb.append('/').append(parts[i]);
        }
        // In path form the query string is copied onto the remote URL as it stands.
        String query = request.getQueryString();
        return sb.toString() + (query == null ? "" : "?" + query);
      }
    }
    return getDefaultTargetURL(request);
  }

  private void retrieve(HttpServletRequest request, HttpServletResponse response, RequestMethod method)
    throws ServletException, IOException
  {
    String target = getTargetURL(request);
    logDebug(request, "Retrieving " + target);
    HttpClient client = HttpClientFactory.getInstance().createHttpClient(target, method);
    Enumeration names = request.getParameterNames();
    while (names.hasMoreElements())
    {
      String name = (String) names.nextElement();
      // The URL parameter itself is never forwarded. Other parameters are added for POST, and for
      // GET only when the target came from the URL parameter; a path-form GET already carries them
      // in the query appended by getTargetURL.
      if (!PARAM_URL.equals(name) && (method == RequestMethod.POST || request.getParameter(PARAM_URL) != null))
      {
        client.addParameter(name, request.getParameterValues(name));
      }
    }
    Enumeration headerNames = request.getHeaderNames();
    while (headerNames.hasMoreElements())
    {
      String name = (String) headerNames.nextElement();
      // Headers are looked up lower-cased, so an entry of EXCLUDED_HEADERS_TABLE blocks the header
      // in any letter case.
      if (HttpConstants.EXCLUDED_HEADERS_TABLE.get(name.toLowerCase()) == null)
      {
        Enumeration values = request.getHeaders(name);
        while (values.hasMoreElements())
        {
          client.addRequestHeader(name, (String) values.nextElement());
        }
      }
    }
    // Cookies must be placed before connect and collected after it, because connect performs the
    // exchange.
    setRequestCookies(client, request);
    // The value returned by connect chooses between the text path and the raw byte path below.
    boolean text = client.connect();
    storeResponseCookies(client, response);

    // The status is set before any header or body is written to the response.
    response.setStatus(client.getResponseCode());
    Enumeration responseHeaders = client.getResponseHeaderNames();
    while (responseHeaders.hasMoreElements())
    {
      String name = (String) responseHeaders.nextElement();
      // Framing headers are dropped because the body is rewritten here and its length is set again
      // below; set-cookie is left to storeResponseCookies.
      if (name == null || SKIPPED_RESPONSE_HEADERS.contains(name.toLowerCase()))
      {
        continue;
      }
      String[] values = client.getResponseHeaders(name);
      for (int i = 0; values != null && i < values.length; i++)
      {
        response.addHeader(name, values[i]);
      }
    }
    response.setHeader(HEADER_ORACLE_BASE_URL, client.getEffectiveURL().toExternalForm());
    response.setHeader(HEADER_ORACLE_REFERER_URL, client.getConnectURL());
    byte[] body;
    if (text)
    {
      // the page is decoded with its charset and sent on in UTF-8
      String contentType = client.getResponseHeader(HttpConstants.HEADER_CONTENT_TYPE);
      // Only the media type is kept, so "text/html; charset=ISO-8859-1" becomes
      // "text/html;charset=UTF-8", matching the bytes made from getTextData below.
      int index = contentType == null ? -1 : contentType.indexOf(';');
      String type = index < 0 ? contentType : contentType.substring(0, index);
      response.setContentType((type == null ? "text/plain" : type) + ";charset=UTF-8");
      String data = client.getTextData();
      body = data == null ? null : data.getBytes("UTF-8");
    }
    else
    {
      body = client.getBinaryData();
    }
    // With a null body the response carries only its status and headers.
    if (body != null)
    {
      // The length comes from the bytes actually written, which for text are the UTF-8 bytes
      // rather than the remote length.
      response.setContentLength(body.length);
      OutputStream out = response.getOutputStream();
      out.write(body);
      out.flush();
    }
  }
}

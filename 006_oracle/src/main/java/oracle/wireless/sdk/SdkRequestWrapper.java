/*
 * Wraps a servlet request so that headers and parameters can be read and changed before the back
 * end sees them. Until parseHeaders or parseParameters runs, each getter passes straight to the
 * wrapped request; afterward it reads a private copy. So parseHeaders must come before addHeader
 * or removeHeader, while setParameter parses on demand. findSession must run before
 * parseParameters for the PAckey cache to be used, because parseParameters only reads m_session.
 * getXFormsParameters builds its array once, from the parameters present at that moment.
 */
package oracle.wireless.sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import oracle.panama.http.HttpConstants;
import oracle.panama.rt.RequestParameterNames;
import oracle.panama.xhtml.XFormsParameter;
import oracle.panama.xhtml.XRequest;
import oracle.panama.xhtml.xforms.RtXFormsParameter;
import oracle.wireless.sdk.model.SdkDeviceV2;
import oracle.wireless.sdk.rt.SdkDeviceIdentification;
import oracle.wireless.sdk.rt.SdkSession;
import oracle.wireless.sdk.util.Logger;

/**
 * The device's request as the back end sees it: headers and parameters can be changed. After
 * parseParameters the parameters include those the PAckey parameter names in the session's URL
 * cache; parameters starting with XF are the XForms parameters of the request.
 */
public class SdkRequestWrapper extends HttpServletRequestWrapper implements XRequest
{
  /**
   * User-Agent the back end sees for every device; it starts with the prefix that makes the
   * filter pass requests through, so pages the runtime fetches itself are not transcoded twice.
   */
  public static final String VIRTUAL_BROWSER_USER_AGENT =
    HttpConstants.PTG_9040_USER_AGENT_PREFIX + "9.0.4 (SdkTranscoder virtual browser)";

  /**
   * Header name to a List of values, ordered case-insensitively, so Accept and accept share one
   * entry.
   */
  private TreeMap m_headers;
  /**
   * Parameter name to String[], in insertion order: the request's own parameters first, then
   * cached ones.
   */
  private LinkedHashMap m_parameters;
  private SdkSession m_session;
  private Vector m_typeMismatchedTargets;
  /**
   * Filled on the first getXFormsParameters call and kept after that.
   */
  private XFormsParameter[] m_xformsParameters;

  public SdkRequestWrapper(HttpServletRequest request)
  {
    super(request);
  }

  // Headers ////////////////////////////////////////////////////////////////////

  /** Takes the request's headers into a changeable table. */
  public void parseHeaders()
  {
    m_headers = new TreeMap(String.CASE_INSENSITIVE_ORDER);
    Enumeration names = super.getHeaderNames();
    // getHeaderNames may be null when the container allows no header access; the table then stays
    // empty.
    while (names != null && names.hasMoreElements())
    {
      String name = (String) names.nextElement();
      Enumeration values = super.getHeaders(name);
      while (values.hasMoreElements())
      {
        // Each value of a repeated header becomes its own entry in the list.
        addHeader(name, (String) values.nextElement());
      }
    }
  }

  public void addHeader(String name, String value)
  {
    // Adds to any existing values rather than replacing them; call removeHeader first to replace.
    List values = (List) m_headers.get(name);
    if (values == null)
    {
      values = new ArrayList();
      m_headers.put(name, values);
    }
    values.add(value);
  }

  public void removeHeader(String name)
  {
    m_headers.remove(name);
  }

  public String getHeader(String name)
  {
    if (m_headers == null)
    {
      return super.getHeader(name);
    }
    List values = (List) m_headers.get(name);
    // Returns the first value, or null when the name is absent or its list is empty.
    return values == null || values.isEmpty() ? null : (String) values.get(0);
  }

  public Enumeration getHeaders(String name)
  {
    if (m_headers == null)
    {
      return super.getHeaders(name);
    }
    List values = (List) m_headers.get(name);
    // An unknown name gives an empty enumeration, not null.
    return Collections.enumeration(values == null ? new ArrayList() : values);
  }

  public Enumeration getHeaderNames()
  {
    if (m_headers == null)
    {
      return super.getHeaderNames();
    }
    // The names are copied, so later changes do not disturb a caller's enumeration. They come out
    // in case-insensitive order, spelled as first inserted.
    return Collections.enumeration(new ArrayList(m_headers.keySet()));
  }

  public int getIntHeader(String name)
  {
    String value = getHeader(name);
    // An absent header gives -1; a value that is not a number throws NumberFormatException.
    return value == null ? -1 : Integer.parseInt(value);
  }

  public void logRequestHeaders(String title)
  {
    Logger logger = Logger.getInstance();
    // The message is built only when the log level is at least info.
    if (logger.getLogLevel() >= Logger.LOG_LEVEL_INFO)
    {
      StringBuffer msg = new StringBuffer(title);
      msg.append(HttpConstants.LINE_SEPARATOR);
      for (Enumeration names = getHeaderNames(); names.hasMoreElements();)
      {
        String name = (String) names.nextElement();
        for (Enumeration values = getHeaders(name); values.hasMoreElements();)
        {
          msg.append(name).append(": ").append(values.nextElement()).append(HttpConstants.LINE_SEPARATOR);
        }
      }
      logger.logInfo(this, msg.toString());
    }
  }

  /** The User-Agent sent to the back end. */
  public String getVirtualBrowserUserAgent()
  {
    return VIRTUAL_BROWSER_USER_AGENT;
  }

  // Parameters ///////////////////////////////////////////////////////////////

  /**
   * Takes the request's parameters into a changeable table, adding those cached in the session
   * under the PAckey parameter ("key!" as it ends a URL).
   */
  public void parseParameters()
  {
    m_parameters = new LinkedHashMap();
    Map original = super.getParameterMap();
    for (Iterator it = original.entrySet().iterator(); it.hasNext();)
    {
      Map.Entry e = (Map.Entry) it.next();
      // Each value array is cloned, so later changes never reach the container's parameter map.
      m_parameters.put(e.getKey(), ((String[]) e.getValue()).clone());
    }
    // m_parameters is already set, so this reads the new table.
    String key = getParameter("PAckey");
    if (key != null && m_session != null)
    {
      // Only the part before the first ! is the cache key: a1b2! gives a1b2, and a1b2 stays as it
      // is.
      int end = key.indexOf('!');
      String cached = m_session.getCachedURL(end < 0 ? key : key.substring(0, end));
      if (cached != null)
      {
        addQueryParameters(cached);
      }
    }
  }

  private void addQueryParameters(String query)
  {
    // Empty pairs, from && or a trailing &, are skipped below.
    String[] pairs = query.split("&");
    for (int i = 0; i < pairs.length; i++)
    {
      if (pairs[i].length() == 0)
      {
        continue;
      }
      int eq = pairs[i].indexOf('=');
      String name = decode(eq < 0 ? pairs[i] : pairs[i].substring(0, eq));
      // A pair without = is a name with an empty value, so x&y=2 gives x as "" and y as "2".
      String value = eq < 0 ? "" : decode(pairs[i].substring(eq + 1));
      // The request's own values win over cached ones, and within the cached query the first
      // occurrence of a name wins.
      if (!m_parameters.containsKey(name))
      {
        m_parameters.put(name, new String[] {value});
      }
    }
  }

  private String decode(String s)
  {
    try
    {
      String enc = getCharacterEncoding();
      // Decodes with the request's encoding, or UTF-8 if none is set; a malformed escape such as
      // %zz leaves the text as it was.
      return URLDecoder.decode(s, enc == null ? "UTF-8" : enc);
    }
    catch (UnsupportedEncodingException ex)
    {
      return s;
    }
    catch (IllegalArgumentException ex)
    {
      return s;
    }
  }

  public void setParameter(String name, String value)
  {
    // Parsing first keeps the request's other parameters; the new value replaces every earlier
    // value of the name.
    if (m_parameters == null)
    {
      parseParameters();
    }
    m_parameters.put(name, new String[] {value});
  }

  public String getParameter(String name)
  {
    if (m_parameters == null)
    {
      return super.getParameter(name);
    }
    String[] values = (String[]) m_parameters.get(name);
    return values == null || values.length == 0 ? null : values[0];
  }

  public String[] getParameterValues(String name)
  {
    if (m_parameters == null)
    {
      return super.getParameterValues(name);
    }
    // Returns the stored array itself, so changes made by a caller show up in the table.
    return (String[]) m_parameters.get(name);
  }

  public Enumeration getParameterNames()
  {
    if (m_parameters == null)
    {
      return super.getParameterNames();
    }
    return Collections.enumeration(new ArrayList(m_parameters.keySet()));
  }

  public Map getParameterMap()
  {
    if (m_parameters == null)
    {
      return super.getParameterMap();
    }
    // A read-only view: it shows later setParameter changes but cannot be written through.
    return Collections.unmodifiableMap(m_parameters);
  }

  public String getXFormsRequestSeqNum()
  {
    return getParameter(RequestParameterNames.XFORMS_DOC_SEQ_NUM);
  }

  // Device and session /////////////////////////////////////////////////////////

  /** The device of the request's User-Agent, or the repository's default device. */
  public SdkDeviceV2 detectDevice() throws SdkException
  {
    String userAgent = getHeader(HttpConstants.HEADER_USER_AGENT);
    SdkDeviceV2 device = SdkDeviceIdentification.getInstance().identify(userAgent);
    if (device == null)
    {
      // The status 400 travels with the exception.
      throw new SdkException("No device for User-Agent " + userAgent + " and no default device", 400);
    }
    return device;
  }

  /** The session named by the PAsid parameter; with create, a new one if there is none. */
  public SdkSession findSession(boolean create)
  {
    if (m_session == null)
    {
      // Reads PAsid from the wrapped request, so setParameter cannot change it. A session once
      // found is kept; while none is found, each call looks again.
      m_session = SdkSession.findSession(super.getParameter(RequestParameterNames.SESSION_ID), create);
    }
    return m_session;
  }

  public SdkSession getSdkSession()
  {
    return m_session;
  }

  // URLs ////////////////////////////////////////////////////////////////////////

  /** scheme://host:port/context/servlet of this request. */
  public String getAbsoluteServletURL()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(getScheme()).append("://").append(getServerName());
    int port = getServerPort();
    // Default ports are left out: http on 80 and https on 443 give no port, while http on 8080
    // gives :8080.
    if (!(("http".equals(getScheme()) && port == 80) || ("https".equals(getScheme()) && port == 443)))
    {
      sb.append(':').append(port);
    }
    sb.append(getRelativeServletURL());
    return sb.toString();
  }

  /** /context/servlet of this request. */
  public String getRelativeServletURL()
  {
    return getContextPath() + getServletPath();
  }

  // XRequest //////////////////////////////////////////////////////////////////

  /** The parameters named XF..., as XForms parameters (target = name without XF). */
  public XFormsParameter[] getXFormsParameters()
  {
    // Built once: parameters set after the first call are not included.
    if (m_xformsParameters == null)
    {
      ArrayList list = new ArrayList();
      for (Enumeration names = getParameterNames(); names.hasMoreElements();)
      {
        String name = (String) names.nextElement();
        if (name.startsWith(RequestParameterNames.XFORMS_RESERVED_PREFIX))
        {
          RtXFormsParameter p = new RtXFormsParameter();
          p.paramName = name;
          p.paramValue = p.value = getParameter(name);
          // The target is the name without the prefix; with the prefix XF, XFcity gives city.
          p.target = name.substring(RequestParameterNames.XFORMS_RESERVED_PREFIX.length());
          list.add(p);
        }
      }
      m_xformsParameters = (XFormsParameter[]) list.toArray(new XFormsParameter[list.size()]);
    }
    return m_xformsParameters;
  }

  public void setTypeMismatchedTargets(Vector vector)
  {
    m_typeMismatchedTargets = vector;
  }

  public Vector getTypeMismatchedTargets()
  {
    return m_typeMismatchedTargets;
  }

  public boolean hasXFormsFacetValidationError()
  {
    // False both when no list was set and when the list is empty.
    return m_typeMismatchedTargets != null && !m_typeMismatchedTargets.isEmpty();
  }
}

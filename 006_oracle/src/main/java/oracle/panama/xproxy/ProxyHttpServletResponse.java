/*
 * Wraps a servlet response so that its status, headers, cookies and body are kept in fields
 * instead of being passed to the wrapped response. They are read back afterwards through
 * getContent, getHeaderValues, getCookies and getStatus. getOutputStream and getWriter feed the
 * same in-memory buffer, and the writer encodes with the charset in force when it was first
 * requested. Header names are stored lower-cased in insertion order, and Content-Type always goes
 * through setContentType so the charset stays in step. The response never reports itself as
 * committed.
 */
package oracle.panama.xproxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import oracle.panama.http.HttpConstants;

/**
 * A response that keeps everything a back end writes (status, headers, cookies, body) instead of
 * sending it, so that it can be transcoded before the device gets it.
 */
public class ProxyHttpServletResponse extends HttpServletResponseWrapper
{
  private final ByteArrayOutputStream m_body = new ByteArrayOutputStream();
  /**
   * Maps each lower-cased header name to a List of its String values; the LinkedHashMap keeps the
   * order in which names were first set.
   */
  private final LinkedHashMap m_headers = new LinkedHashMap();
  private final ArrayList m_cookies = new ArrayList();
  private String m_contentType;
  private String m_characterEncoding;
  /**
   * -1 means no length has been set.
   */
  private int m_contentLength = -1;
  private int m_status = SC_OK;
  private ServletOutputStream m_out;
  /**
   * Created lazily; once it exists the character encoding no longer changes.
   */
  private PrintWriter m_writer;

  public ProxyHttpServletResponse(HttpServletResponse response)
  {
    super(response);
  }

  /** The charset parameter of a Content-Type value, or null. */
  public static String parseCharacterEncoding(String contentType)
  {
    if (contentType == null)
    {
      return null;
    }
    // Example: "text/html; charset=\"UTF-8\"; x" gives "\"UTF-8\"; x" after the 8 characters of
    // "charset=", then "\"UTF-8\"" at the semicolon, then UTF-8 once trimmed and unquoted.
    int index = contentType.toLowerCase().indexOf("charset=");
    if (index < 0)
    {
      return null;
    }
    String charset = contentType.substring(index + 8);
    int end = charset.indexOf(';');
    if (end >= 0)
    {
      charset = charset.substring(0, end);
    }
    charset = charset.trim();
    // The length test keeps a lone quote from reaching substring(1, 0), which would throw.
    if (charset.startsWith("\"") && charset.endsWith("\"") && charset.length() > 1)
    {
      charset = charset.substring(1, charset.length() - 1);
    }
    // A blank charset is reported as none.
    return charset.length() == 0 ? null : charset;
  }

  public byte[] getContent()
  {
    // The writer may still hold characters that are not yet encoded; flushing pushes them into
    // m_body first.
    flushWriter();
    return m_body.toByteArray();
  }

  public String getContentAsString() throws UnsupportedEncodingException
  {
    // Decodes with getCharacterEncoding, so ISO-8859-1 applies when no charset was ever given.
    return new String(getContent(), getCharacterEncoding());
  }

  public boolean isTextContent()
  {
    String type = getContentType();
    if (type == null)
    {
      return false;
    }
    type = type.toLowerCase();
    for (int i = 0; i < HttpConstants.TEXT_CONTENT_TYPE_PREFIXES.length; i++)
    {
      if (type.startsWith(HttpConstants.TEXT_CONTENT_TYPE_PREFIXES[i]))
      {
        return true;
      }
    }
    // Types that no prefix matches still count as text when they mention xml, e.g.
    // "application/rss+xml".
    return type.indexOf("xml") >= 0 || type.indexOf("xhtml") >= 0;
  }

  public int getContentLength()
  {
    return m_contentLength;
  }

  public int getStatus()
  {
    return m_status;
  }

  public Cookie[] getCookies()
  {
    return (Cookie[]) m_cookies.toArray(new Cookie[m_cookies.size()]);
  }

  public String[] getHeaderValues(String name)
  {
    // The lookup is lower-cased, so the caller's letter case does not matter; the result is null
    // for a header never set.
    List values = (List) m_headers.get(name.toLowerCase());
    return values == null ? null : (String[]) values.toArray(new String[values.size()]);
  }

  private void flushWriter()
  {
    if (m_writer != null)
    {
      m_writer.flush();
    }
  }

  // Buffered output ////////////////////////////////////////////////////////////

  public ServletOutputStream getOutputStream()
  {
    if (m_out == null)
    {
      // The stream writes straight into m_body. isReady is always true because memory never
      // blocks, and a listener is ignored.
      m_out = new ServletOutputStream()
      {
        public void write(int b)
        {
          m_body.write(b);
        }

        public void write(byte[] b, int off, int len)
        {
          m_body.write(b, off, len);
        }

        public boolean isReady()
        {
          return true;
        }

        public void setWriteListener(WriteListener listener)
        {
        }
      };
    }
    return m_out;
  }

  public PrintWriter getWriter() throws UnsupportedEncodingException
  {
    if (m_writer == null)
    {
      // The encoding is fixed here; setContentType and setCharacterEncoding no longer change it
      // after this point.
      m_writer = new PrintWriter(new OutputStreamWriter(getOutputStream(), getCharacterEncoding()));
    }
    return m_writer;
  }

  /**
   * Only the writer is flushed; nothing is sent to the client.
   */
  public void flushBuffer()
  {
    flushWriter();
  }

  public void resetBuffer()
  {
    flushWriter();
    // Flushing first makes sure pending writer characters are cleared too, instead of showing up
    // after the reset.
    m_body.reset();
  }

  public void reset()
  {
    // Clears the body and all kept headers, cookies and status; m_characterEncoding is left as it
    // was.
    resetBuffer();
    m_headers.clear();
    m_cookies.clear();
    m_contentType = null;
    m_contentLength = -1;
    m_status = SC_OK;
  }

  public boolean isCommitted()
  {
    // Because nothing is ever committed, callers may reset or set headers even after writing the
    // body.
    return false;
  }

  public int getBufferSize()
  {
    return Integer.MAX_VALUE;
  }

  public void setBufferSize(int size)
  {
  }

  // Kept headers ///////////////////////////////////////////////////////////////

  public String getContentType()
  {
    return m_contentType;
  }

  public void setContentType(String type)
  {
    m_contentType = type;
    String charset = parseCharacterEncoding(type);
    // A charset is adopted only while no writer exists.
    if (charset != null && m_writer == null)
    {
      m_characterEncoding = charset;
    }
    if (type != null)
    {
      putHeader(HttpConstants.HEADER_CONTENT_TYPE, type, true);
    }
  }

  public String getCharacterEncoding()
  {
    return m_characterEncoding == null ? "ISO-8859-1" : m_characterEncoding;
  }

  public void setCharacterEncoding(String charset)
  {
    if (m_writer != null)
    {
      return;
    }
    m_characterEncoding = charset;
    // Example: with type "text/html", setCharacterEncoding("UTF-8") stores
    // "text/html;charset=UTF-8" as the type and header.
    if (m_contentType != null && parseCharacterEncoding(m_contentType) == null && charset != null)
    {
      setContentType(m_contentType + ";charset=" + charset);
    }
  }

  public void setLocale(Locale locale)
  {
  }

  public void setContentLength(int len)
  {
    m_contentLength = len;
    // Also kept as a single-valued header, replacing any earlier length.
    putHeader(HttpConstants.HEADER_CONTENT_LENGTH, String.valueOf(len), true);
  }

  public void setContentLengthLong(long len)
  {
    setContentLength((int) len);
  }

  public void addCookie(Cookie cookie)
  {
    m_cookies.add(cookie);
  }

  private void putHeader(String name, String value, boolean replace)
  {
    String key = name.toLowerCase();
    List values = (List) m_headers.get(key);
    // The first value, or any replace, starts a fresh list; otherwise the value is appended.
    if (values == null || replace)
    {
      values = new ArrayList();
      m_headers.put(key, values);
    }
    values.add(value);
  }

  public void setHeader(String name, String value)
  {
    if (HttpConstants.HEADER_CONTENT_TYPE.equalsIgnoreCase(name))
    {
      setContentType(value);
    }
    else
    {
      putHeader(name, value, true);
    }
  }

  public void addHeader(String name, String value)
  {
    // Even on add, Content-Type replaces the old value, since it goes through setContentType.
    if (HttpConstants.HEADER_CONTENT_TYPE.equalsIgnoreCase(name))
    {
      setContentType(value);
    }
    else
    {
      putHeader(name, value, false);
    }
  }

  public void setIntHeader(String name, int value)
  {
    setHeader(name, String.valueOf(value));
  }

  public void addIntHeader(String name, int value)
  {
    addHeader(name, String.valueOf(value));
  }

  public void setDateHeader(String name, long date)
  {
    // The date is kept as a decimal count of milliseconds, not as an HTTP date string; 0 is stored
    // as "0".
    setHeader(name, String.valueOf(date));
  }

  public void addDateHeader(String name, long date)
  {
    addHeader(name, String.valueOf(date));
  }

  public boolean containsHeader(String name)
  {
    return m_headers.containsKey(name.toLowerCase());
  }

  public String getHeader(String name)
  {
    List values = (List) m_headers.get(name.toLowerCase());
    // Only the first of several values is returned.
    return values == null || values.isEmpty() ? null : (String) values.get(0);
  }

  public Collection getHeaders(String name)
  {
    List values = (List) m_headers.get(name.toLowerCase());
    // Returns copies so callers cannot change the kept lists.
    return values == null ? new ArrayList() : new ArrayList(values);
  }

  public Collection getHeaderNames()
  {
    return new ArrayList(m_headers.keySet());
  }

  public void setStatus(int sc)
  {
    m_status = sc;
  }

  public void sendError(int sc, String msg)
  {
    // Only the status is recorded; the message is dropped and no body is written.
    m_status = sc;
  }

  public void sendError(int sc)
  {
    m_status = sc;
  }

  public void sendRedirect(String location)
  {
    // Stored as 302 with the location exactly as given; it is not made absolute.
    m_status = SC_MOVED_TEMPORARILY;
    setHeader("location", location);
  }
}

// Stand-in for the vendor's XForms class oracle.xml.xforms.util.XDKUtil: turns an XPath expression
// into an ECMAScript expression for the client's XPath library (XPathUtil.js), and handles base
// URLs.
package oracle.xml.xforms.util;

import java.net.URL;

import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.Node;

public class XDKUtil
{
  private static final XDKUtil INSTANCE = new XDKUtil();

  public static XDKUtil getInstance()
  {
    return INSTANCE;
  }

  /** Script giving the string value of the expression at the context node. */
  public String getJSFromStringExprValue(Node context, Object expr) throws XSLException
  {
    return "XPathUtil.stringValue(" + quote(String.valueOf(expr)) + ", " + contextRef(context) + ")";
  }

  /** Script giving the boolean value of the expression at the context node. */
  public String getJSFromBooleanExprValue(Node context, Object expr) throws XSLException
  {
    return "XPathUtil.booleanValue(" + quote(String.valueOf(expr)) + ", " + contextRef(context) + ")";
  }

  private static String contextRef(Node context)
  {
    if (context instanceof oracle.xml.xforms.processor.dependency.InstanceNode)
      return quote(((oracle.xml.xforms.processor.dependency.InstanceNode)context).getInstanceId());
    return "null";
  }

  private static String quote(String s)
  {
    return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  /** The URL resolved against the base URL (the URL itself if it is absolute or the base bad). */
  public String normalizeBaseURL(String base, String url)
  {
    try
    {
      return base == null ? url : new URL(new URL(base), url).toExternalForm();
    }
    catch (java.net.MalformedURLException e)
    {
      return url;
    }
  }

  /** The URL without its fragment ("#..."). */
  public String stripTrailerPath(String url)
  {
    int i = url == null ? -1 : url.indexOf('#');
    return i < 0 ? url : url.substring(0, i);
  }
}

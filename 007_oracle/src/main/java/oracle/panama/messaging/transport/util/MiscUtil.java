package oracle.panama.messaging.transport.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * This class defines the miscellaneous utilities.
 */
public class MiscUtil
{
  /**
   * Gets the trace of the input exception.
   *
   * @param e exception
   * @return trace string
   */
  public static String getTrace(Throwable e)
  {
    String rt = null;

    try
    {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      pw.flush();
      rt = sw.toString();
      pw.close();
    }
    catch (Throwable e1)
    {
      rt = e.getMessage();
    }

    // all things are done
    return rt;
  }

  /**
   * Gets the integer value from the input properties.
   */
  public static int getIntProperty(Properties ps, String name, int dft)
  {
    String buf = ps.getProperty(name);
    int rt = dft;
    try
    {
      rt = Integer.parseInt(buf);
    }
    catch (Throwable e)
    {
    }

    // finished
    return rt;
  }

  /**
   * Gets the properties with specified prefix from the input ones.
   *
   * @param ps the original properties
   * @param prefix the key prefix
   * @return properties with specified prefix
   */
  public static Properties getProperties(Properties ps, String prefix)
  {
    // use the system properties as defaults
    Properties system = System.getProperties();
    Properties properties = new Properties(system);
    String tmp = "transport.instance";
    properties.put(tmp, ps.getProperty(tmp, "unknown"));

    // get all properties with given prefix
    Enumeration e = ps.keys();
    String key, name, value;
    int size = prefix.length();
    while (e.hasMoreElements())
    {
      key = (String)e.nextElement();
      if (key.startsWith(prefix))
      {
        name = key.substring(size);
        value = ps.getProperty(key);
        properties.put(name, value);
      }
      if ((!key.startsWith("transport."))&&(!properties.containsKey(key)))
      {
        properties.put(key, ps.get(key));
      }
    }

    // all things are done
    return properties;
  }

  /**
   * Parses the input HTTP URL.
   *
   * @param url HTTP URL
   */
  public static URL parseUrl(String url)
  {
    URL rt = new URL();
    int p1, p2;

    // get the protocol
    p1 = url.indexOf("://");
    if (p1 < 0)
    {
      rt.protocol = "http";
      p1 = 0;
    }
    else
    {
      String tmp = url.substring(0, p1);
      rt.protocol = tmp.toLowerCase();
      p1 += 3;
    }

    // get the path
    p2 = url.indexOf('/', p1);
    if (p2 < 0) p2 = url.length();
    rt.path = "/" + (p2 < url.length() ? url.substring(p2 + 1) : "");
    String tmp = url.substring(p1, p2);

    // get the host and port
    p1 = tmp.indexOf(':');
    if (p1 < 0)
    {
      rt.host = tmp;
      rt.port = 80;
    }
    else
    {
      try
      {
        rt.host = tmp.substring(0, p1);
        ++p1;
        rt.port = Integer.parseInt(tmp.substring(p1));
      }
      catch (NumberFormatException nfe)
      {
        rt.port = -1;
      }
    }

    // return the result
    return rt;
  }

  /**
   * Gets all existing parameters from the input string. This method will
   * form key-value pair by stripping leading and trailing white spaces
   * in the key and leading/trailing double quote for the value.
   *
   * @param text original string with possible parameters in the format: name1=value1; name2=value2; ...
   * @return an Hashtable containing all possible parameters
   */
  public static Hashtable getAllParameters(String text)
  {
    // initialize the internal variables
    Hashtable parameters = new Hashtable();
    int p = 0;
    int m, n;

    // loop for parameters
    while (p >= 0)
    {
      n = p;
      p = text.indexOf(';', p);
      String token;
      if (p < 0) token = text.substring(n);
      else token = text.substring(n, p++);
      m = token.indexOf('=');
      if (m > 0)
      {
        String k = token.substring(0, m);
        m++;
        String v = token.substring(m).trim();
        k = k.trim().toLowerCase();
        m = 0;
        n = v.length() - 1;
        if (n >= 0 && v.charAt(0) == '\"') m = 1;
        if (n < 0 || v.charAt(n) != '\"') n++;
        v = v.substring(m, n);
        parameters.put(k, v);
      }
    }

    // all things are done
    return parameters;
  }

  /**
   * Checks if the first content type matches the second one.
   *
   * @param ct1 first content type
   * @param ct2 second content type
   * @return <code>true</code> if both content types match; otherwise, <code>false</code>
   */
  public static boolean match(String ct1, String ct2)
  {
    // check null value for content type
    int p;
    if (ct1 == null) ct1 = "text/plain";
    else ct1 = ct1.toLowerCase();
    if (ct2 == null) ct2 = "text/plain";
    else ct2 = ct2.toLowerCase();

    // quickly return if both are equal
    if (ct1.equals(ct2)) return true;

    // strip all parameter and compare
    p = ct1.indexOf(';');
    if (p > 0) ct1 = ct1.substring(0, p);
    ct1 = ct1.trim();
    p = ct2.indexOf(';');
    if (p > 0) ct2 = ct2.substring(0, p);
    ct2 = ct2.trim();
    boolean rt = ct1.equals(ct2);

    // all things are done
    return rt;
  }

  /**
   * Checks if specified string contains white spaces or not.
   *
   * @param s original string
   * @return <code>true</code> if it does; otherwise, <code>false</code>
   */
  public static boolean quotable(String s)
  {
    boolean rt = false;
    if (s != null) rt = (s.indexOf(' ') >= 0);
    return rt;
  }
}

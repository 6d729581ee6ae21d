/*
 * Loads proxy settings once from a resource bundle and copies them into JVM-wide system properties
 * for HTTP, HTTPS and FTP, so JDK connections made afterwards can use them. set() does the loading
 * and also caches a Base64 credential string. setProxyAuthorization() adds that string as a Basic
 * Proxy-Authorization header and is called by HttpClientJDKImpl.setRequestHeaders() for each
 * connection. Until set() has run and found credentials, setProxyAuthorization() adds nothing.
 */
package oracle.panama.http;

import java.net.URLConnection;
import java.util.MissingResourceException;
import java.util.Base64;
import java.util.ResourceBundle;

/**
 * The ProxyFirewall class presents static methods to all services
 * and utilities classes which consume it. The set method accesses
 * the Resource Bundle to obtain the proxy settings.
 *
 */

public class ProxyFirewall
{
  // -- Fields

  private static boolean loaded = false;

  // cached encoded proxy authorization from the ProxyFirewall resource bundle
  private static String encAuthString;

  // -- Construction

  protected ProxyFirewall()
  {

  }

  // -- Methods

  /**
   * Read the proxy settings from the resource bundle and set them as
   * system properties. Only done once.
   */
  public static synchronized void set()
  {
    if (loaded == true)
    {
      // have set already once
      return;
    }
    // The flag is set before the bundle is read, so a missing bundle is not retried by later
    // calls; synchronized keeps concurrent first calls from loading twice.
    loaded = true;

    // -- Open resource bundle

    String baseName = "oracle.panama.core.admin.ProxyFirewall";
    // A key absent from the bundle reads as null, so its default applies and the remaining
    // proxy setups still run.
    try
    {
      // getBundle throws MissingResourceException when no bundle exists, and the catch then leaves
      // every property and encAuthString unset.
      ResourceBundle bundle = ResourceBundle.getBundle(baseName);
      // Each protocol is configured on its own, so one being switched off does not stop the
      // others.
      setHTTPProxy(bundle);
      setHTTPSProxy(bundle);
      setFTPProxy(bundle);

      // -- All the same username and password...

      encAuthString = getEncodedAuthorizationString(bundle);
    }
    catch (MissingResourceException mre)
    {
      // -- The resource bundle should exists always with some localhost default.
    }
  }

  private static void setHTTPProxy(ResourceBundle bundle)
  {
    String proxySet = getString(bundle, "http.use.proxy");
    if ((proxySet != null) && (proxySet.equalsIgnoreCase("true")) )
    {
      String proxyHost = getString(bundle, "http.proxy.host");
      proxyHost = ((proxyHost != null) && (proxyHost.length() != 0)) ? proxyHost : "localhost";
      String proxyPort = getString(bundle, "http.proxy.port");
      proxyPort = ((proxyPort != null) && (proxyPort.length() != 0)) ? proxyPort : "80";
      String nonProxyHosts = getString(bundle, "http.non.proxy.hosts");
      // The non-proxy list separates hosts with |, the form http.nonProxyHosts expects.
      nonProxyHosts = ((nonProxyHosts != null) && (nonProxyHosts.length() != 0)) ? nonProxyHosts : "localhost|127.0.0.1";
      System.setProperty("http.useProxy", "true");
      System.setProperty("http.proxyHost", proxyHost);
      System.setProperty("http.proxyPort", proxyPort);
      System.setProperty("http.nonProxyHosts", nonProxyHosts);
      System.setProperty("proxySet", "true");
      System.setProperty("proxyHost", proxyHost);
      System.setProperty("proxyPort", proxyPort);
      System.setProperty("nonProxyHosts", nonProxyHosts);
    }
  }

  /**
   * Same pattern for the https.* keys, with default port 80; only https.-prefixed properties are
   * written.
   */
  private static void setHTTPSProxy(ResourceBundle bundle)
  {
    String proxySet = getString(bundle, "https.use.proxy");
    if ((proxySet != null) && (proxySet.equalsIgnoreCase("true")) )
    {
      String proxyHost = getString(bundle, "https.proxy.host");
      proxyHost = ((proxyHost != null) && (proxyHost.length() != 0)) ? proxyHost : "localhost";
      String proxyPort = getString(bundle, "https.proxy.port");
      proxyPort = ((proxyPort != null) && (proxyPort.length() != 0)) ? proxyPort : "80";
      String nonProxyHosts = getString(bundle, "https.non.proxy.hosts");
      nonProxyHosts = ((nonProxyHosts != null) && (nonProxyHosts.length() != 0)) ? nonProxyHosts : "localhost|127.0.0.1";
      System.setProperty("https.useProxy", "true");
      System.setProperty("https.proxyHost", proxyHost);
      System.setProperty("https.proxyPort", proxyPort);
      System.setProperty("https.nonProxyHosts", nonProxyHosts);
    }
  }

  /**
   * Same pattern for the ftp.* keys, with host and port only: there is no non-proxy list, and both
   * the ftp.-prefixed and ftpProxy* names are written.
   */
  private static void setFTPProxy(ResourceBundle bundle)
  {
    String proxySet = getString(bundle, "ftp.use.proxy");
    if ( (proxySet != null) && (proxySet.equalsIgnoreCase("true")) )
    {
      String proxyHost = getString(bundle, "ftp.proxy.host");
      proxyHost = ( (proxyHost != null) && (proxyHost.length() != 0)) ? proxyHost : "localhost";
      String proxyPort = getString(bundle, "ftp.proxy.port");
      proxyPort = ((proxyPort != null) && (proxyPort.length() != 0)) ? proxyPort : "80";
      System.setProperty("ftp.useProxy", "true");
      System.setProperty("ftp.proxyHost", proxyHost);
      System.setProperty("ftp.proxyPort", proxyPort);
      System.setProperty("ftpProxySet", "true");
      System.setProperty("ftpProxyHost", proxyHost);
      System.setProperty("ftpProxyPort", proxyPort);
    }
  }

  private static void setSocks4Proxy(ResourceBundle bundle)
  {
    String proxySet = bundle.getString("socks.use.proxy");
    if ( (proxySet != null) && (proxySet.equalsIgnoreCase("true")) )
    {
      String proxyHost = bundle.getString("socks.proxy.host");
      proxyHost = ( (proxyHost != null) && (proxyHost.length() != 0)) ? proxyHost : "localhost";
      String proxyPort = bundle.getString("socks.proxy.port");
      proxyPort = ((proxyPort != null) && (proxyPort.length() != 0)) ? proxyPort : "1080";
      System.setProperty("socks.useProxy", "true");
      System.setProperty("socks.proxyHost", proxyHost);
      System.setProperty("socks.proxyPort", proxyPort);
      System.setProperty("socksProxySet", "true");
      System.setProperty("socksProxyHost", proxyHost);
      System.setProperty("socksProxyPort", proxyPort);
    }
  }

  private static void setGopherProxy(ResourceBundle bundle)
  {
    String proxySet = bundle.getString("gopher.use.proxy");
    if ( (proxySet != null) && (proxySet.equalsIgnoreCase("true")) )
    {
      String proxyHost = bundle.getString("gopher.proxy.host");
      proxyHost = ( (proxyHost != null) && (proxyHost.length() != 0)) ? proxyHost : "localhost";
      String proxyPort = bundle.getString("gopher.proxy.port");
      proxyPort = ((proxyPort != null) && (proxyPort.length() != 0)) ? proxyPort : "80";
      System.setProperty("gopher.useProxy", "true");
      System.setProperty("gopher.proxyHost", proxyHost);
      System.setProperty("gopher.proxyPort", proxyPort);
      System.setProperty("gopherProxySet", "true");
      System.setProperty("gopherProxyHost", proxyHost);
      System.setProperty("gopherProxyPort", proxyPort);
    }
  }

  /**
   * bundle.getString throws for an absent key; returning null here lets each caller apply its own
   * default.
   */
  private static String getString(ResourceBundle bundle, String key)
  {
    try
    {
      return bundle.getString(key);
    }
    catch (MissingResourceException mre)
    {
      return null;
    }
  }

  /**
   * Returns null unless authentication.set is true in any letter case and a non-empty username
   * exists. Empty values count as absent. A username without a password is encoded alone with no
   * colon, and a password without a username is dropped. For example, u and p give u:p, which
   * encodes to dTpw.
   */
  private static String getEncodedAuthorizationString(ResourceBundle bundle)
  {
    String rv;

    String authSet = getString(bundle, "authentication.set");
    if ( (authSet != null) && (authSet.equalsIgnoreCase("true")) )
    {
      String username = getString(bundle, "authentication.username");
      username = ( (username != null) && (username.length() != 0) ) ? username : null;
      String password = getString(bundle, "authentication.password");
      password = ( (password != null) && (password.length() != 0) ) ? password : null;
      String authString;
      if (username != null)
      {
        if (password != null)
        {
          authString = username + ":" + password;
        }
        else
        {
          authString = username;
        }
      }
      else
      {
        authString = null;
      }

      if (authString != null)
      {
        // getBytes() uses the platform default charset, so non-ASCII credentials can encode
        // differently from one platform to another.
        rv = Base64.getEncoder().encodeToString(authString.getBytes());
      }
      else
      {
        rv = null;
      }
    }
    else
    {
      rv = null;
    }

    return (rv);
  }

  /**
   * Set the Proxy-Authorization header for the URLConnection when
   * proxy authentication is configured.
   *
   * @param conn the URL Connection
   */
  public static void setProxyAuthorization(URLConnection conn)
  {
    // setRequestProperty replaces any existing Proxy-Authorization value, and the call has to
    // happen before the connection opens.
    if (encAuthString != null)
    {
      conn.setRequestProperty("Proxy-Authorization", "Basic " + encAuthString);
    }
  }

}

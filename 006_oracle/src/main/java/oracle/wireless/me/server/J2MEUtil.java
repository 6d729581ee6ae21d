package oracle.wireless.me.server;

import java.io.File;
import java.util.ResourceBundle;

/**
 * Settings shared by the J2ME proxy server and its command-line tools: the message bundle, the
 * server home, the proxy mode, the proxy URL and the log directory.
 */
public class J2MEUtil
{
  public static final ResourceBundle messages =
    ResourceBundle.getBundle("oracle.wireless.me.server.J2MEMessages");

  public static final String FILE_SEPARATOR = File.separator;

  private static String j2meServerHome = null;
  private static String proxyMode = null;
  private static String proxyURL = null;
  private static String logDirectory = null;

  /**
   * The home set by the servlet or a caller; else the system property J2ME_SERVER_HOME; else the
   * working directory (the command-line tools set none).
   */
  public static String getJ2MEServerHome()
  {
    if (j2meServerHome != null)
      return j2meServerHome;
    String home = System.getProperty("J2ME_SERVER_HOME");
    if (home != null && home.trim().length() > 0)
      return home;
    return System.getProperty("user.dir");
  }

  public static void setJ2MEServerHome(String home)
  {
    j2meServerHome = home;
  }

  static ModeSupport getModeSupportObject()
  {
    return ModeSupportImpl.getInstance().getModeSupportObject();
  }

  static void setProxyMode(String mode)
  {
    proxyMode = mode;
  }

  static String getProxyModeInternal()
  {
    return proxyMode;
  }

  /**
   * Returns the mode in lower case if it is "standalone" or "integrated", else null.
   */
  static String validateMode(String mode)
  {
    if (mode == null)
      return null;
    mode = mode.trim().toLowerCase();
    if (mode.equals("standalone") || mode.equals("integrated"))
      return mode;
    return null;
  }

  static void setProxyURL(String url)
  {
    proxyURL = url;
  }

  /**
   * The URL of the proxy servlet running in this process, as its last request named it, or null.
   */
  static String getProxyURL()
  {
    return proxyURL;
  }

  static void setLogDirectory(String dir)
  {
    logDirectory = dir;
  }

  /**
   * The directory set through the servlet's PROXY_LOG_DIR parameter, else the system property
   * PROXY_LOG_DIR, else null.
   */
  static String getLogDirectory()
  {
    return logDirectory != null ? logDirectory : System.getProperty("PROXY_LOG_DIR");
  }
}

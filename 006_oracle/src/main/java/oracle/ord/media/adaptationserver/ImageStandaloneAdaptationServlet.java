package oracle.ord.media.adaptationserver;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 
 * A standalone servlet for image adaptation, delegating requests to an
 * <code>ImageAdaptationWorker</code>.
**/
public class ImageStandaloneAdaptationServlet extends HttpServlet
{
  private ImageAdaptationWorker m_adaptWorker = null;
  private ResourceBundle m_resource; 
  /**
  * Method that is called by servlet engines to initialize an instance of this
  * class.  Reads the proxy settings and the servlet's size and timeout
  * parameters, and creates the image adaptation worker.
  */
  public void init(ServletConfig config) throws ServletException 
  {
    boolean gotWirelessParams = false;      // Whether gotten wireless paramaters
    boolean useProxyAuthentication = false; // Whether to use authentication
    boolean useProxy = false;               // Whether to use proxy
    String proxyHost = "";                  // Name of proxy host
    String proxyPort = "";                  // Port in proxy host
    String proxyAuthUser   = "";            // Username if authentication
    String proxyNonHosts = "";              // non-proxy hosts
    String proxyAuthPassword = "";          // Password if authentication
    int maxImageMemSize = 4096;  // Max limit on any transcode size
    int prepCacheSize = 2048;    // Limit of the prepared cache
    
    super.init(config);

    m_resource = ResourceBundle.getBundle("oracle.panama.core.admin.ProxyFirewall");
    String p = myGetProperty("http.use.proxy");
    if (p != null) 
    {
      // Get current configuration -- does it use a proxy?
      if(p.equalsIgnoreCase("true")) {
        useProxy = true;        
        proxyHost = myGetProperty("http.proxy.host");
        proxyPort = myGetProperty("http.proxy.port");
        proxyNonHosts = myGetProperty("http.non.proxy.hosts");
  
        p = myGetProperty("authentication.set");
        if(p != null)
        {
          if(p.equalsIgnoreCase("true")) {
            useProxyAuthentication = true; // Use user information
            proxyAuthUser = myGetProperty("authentication.username");
            proxyAuthPassword = myGetProperty("authentication.password");
          }
        }
      }
    }
    
    if (myGetWebProperty(
          "image.adaptation.servlet.maxImageMemSize") != null) 
    {
      // Size limit of a single image to process in memory
      try
      {
        maxImageMemSize = Integer.decode(
            myGetWebProperty("image.adaptation.servlet.maxImageMemSize")).intValue();
      }
      catch(Exception e)
      {
        //swallowed exception
      }
    }
    if (myGetWebProperty(
          "image.adaptation.servlet.preparedCacheSize") != null) 
    {
      // Size limit of the prepared cache
      try
      {
        prepCacheSize = Integer.decode(
            myGetWebProperty("image.adaptation.servlet.preparedCacheSize")).intValue();
      }
      catch(Exception e)
      {
        //swallowed exception
      }
    }
    int clientURLTimeout = 10000;
    if (myGetWebProperty("image.adaptation.servlet.clientURLTimeout") != null)
    {
      try
      {
        clientURLTimeout = Integer.decode(
            myGetWebProperty("image.adaptation.servlet.clientURLTimeout")).
                                                                       intValue();
      }
      catch(Exception e)
      {
        //swallowed exception
      }
    }
    m_adaptWorker = 
      new ImageAdaptationWorker(useProxy,
                                     proxyHost, proxyPort, proxyNonHosts,
                                     useProxyAuthentication, proxyAuthUser, proxyAuthPassword,
				     maxImageMemSize, clientURLTimeout, prepCacheSize, true,
				     this);
    m_resource = null;
  }

  // Lookup a property from servlet setting
  private String myGetWebProperty(String key) {
    return getInitParameter(key);
  }

  // Lookup a property from the proxy/firewall resource bundle
  private String myGetProperty(String key) {
    if(m_resource != null) {
      return m_resource.getString(key);
    }
    return "";
  }

  /**
   * Handles a GET request by passing it to the adaptation worker.
   *
   * @param request the request send by the client to the server
   * @param response the response send by the server to the client
   * @throws ServletException if an error occurred
   * @throws IOException if an error occurred
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    m_adaptWorker.processServletRequest(request, response);
  }
   
  /**
   * Handles a POST request by passing it to the adaptation worker.
   *
   * @param request the request send by the client to the server
   * @param response the response send by the server to the client
   * @throws ServletException if an error occurred
   * @throws IOException if an error occurred
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    m_adaptWorker.processServletRequest(request, response);
  }
}

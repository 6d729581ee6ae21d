package oracle.ord.media.adaptationserver;

import HTTPClient.HttpURLConnection;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.panama.core.xform.vgd.Cache;
import oracle.panama.core.xform.vgd.Driver;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XSLProcessor;
import oracle.xml.parser.v2.XSLStylesheet;

/**
 * A servlet that fetches a grammar from a URL and converts it to another
 * grammar type, either through a registered grammar driver (for XML input)
 * or through an XSL transformation configured in the servlet's init
 * parameters.  Errors are reported as 404 or 500 responses.
 */
public class GrammarAdaptationServlet extends HttpServlet 
{
  private static int XSL_POOL_SIZE = 10;
 
  private myObjPool m_parserPool;
  private myObjPool m_xslProcessorPool;
 
 /**
  * Cache for XSL stylesheets, keyed by "inType.outType"
  */
  private Hashtable m_xslStyleSheets = new Hashtable();

  private boolean m_debug = true;
  private Hashtable m_grammarToGrammar = new Hashtable();
  private Hashtable m_grammarToGrammarNamespace = new Hashtable();

  private class XSLparam {
    String name;
    String URI;
    String value;
  };

  public void init(ServletConfig config) throws ServletException {
    super.init(config);
 
    m_parserPool      = new myObjPool();
    m_xslProcessorPool = new myObjPool();

    for (int i = 0; i < XSL_POOL_SIZE; i++) {
      XSLProcessor xslProcessor = new XSLProcessor();
      xslProcessor.showWarnings(true);
      try {
        xslProcessor.setErrorStream(System.err);
      } catch (IOException ioe) {}

      DOMParser parser = new DOMParser();

      m_xslProcessorPool.add(xslProcessor);
      m_parserPool.add(parser);
    }

    getServletContext();
    Enumeration e = getInitParameterNames();
    while(e.hasMoreElements()) {
      String pName = (String)e.nextElement();
      String prefix = "grammar.adaptation.transform.";
      if(pName.startsWith(prefix)) {
        String pValue = getInitParameter(pName);
        pName = pName.substring(prefix.length());
        m_grammarToGrammar.put(pName.toLowerCase(), pValue);
      }
      prefix = "grammar.adaptation.namespace.";
      if(pName.startsWith(prefix)) {
        String pValue = getInitParameter(pName);
        pName = pName.substring(prefix.length());
        m_grammarToGrammarNamespace.put(pName.toLowerCase(), pValue);
      }
    }
  }
  
  private void processException(Exception e, int responseCode, 
                                HttpServletResponse response)
  {
    try {
      if (m_debug) {
        response.setStatus(responseCode);
        response.setContentType("text/plain");
        PrintStream ps = new PrintStream(response.getOutputStream());
        e.printStackTrace(ps);
        ps.flush();
      }
      log("Error in grammar adaptation conversion", e);
      response.sendError(responseCode);
    } catch (Exception ex) {}
  }
 
/**
 * Handles <strong>both</strong> GET and POST method.
 */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException 
  {
    doGetOrPost(request, response);
  }
 
  public void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException 
  {
    doGetOrPost(request, response);
  }
 
  public void doGetOrPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException 
  {
    String grammarInType;
    String grammarOutType;
    String grammarURL;
    String outputMime;
    Vector XSLparams;   // This contains the parameters to be set to the XSL's

    try {

      grammarInType = request.getParameter("git");
      grammarOutType = request.getParameter("got");
      grammarURL = request.getParameter("gurl");

      outputMime = request.getParameter("om");
      if(outputMime==null || outputMime.equals("")) outputMime ="text/xml";
   
  //  if grammarInType is not xml; or if it is xml and grammarOutType is not
  //  using registered GrammarDriver then the process using XSL Transformation
  //  will be in effect. Note : parameters to XSL will only be effective with
  //  an XSL Transformation. grammarOutType names a driver class, or a gateway
  //  whose driver is oracle.panama.core.xform.vgd.<gateway>Driver.
      
      Enumeration e = request.getParameterNames();

      if (grammarInType.equalsIgnoreCase("xml")) {
  
        Driver gwd = null;
        try {
          gwd = Cache.getDriver(grammarOutType.indexOf('.') < 0 ?
            "oracle.panama.core.xform.vgd." + grammarOutType + "Driver" : grammarOutType);
        } catch (ClassNotFoundException cnfe) {}
        if (gwd != null) {
  
          String name = request.getParameter("name");
          String context = request.getParameter("context");
          String uid = request.getParameter("uid");

          response.setContentType(outputMime);

          URL inGrammarURL = new URL(grammarURL);

          HttpURLConnection inGrammarURLConn = 
                                    new HttpURLConnection(inGrammarURL);

          // Relay header information
          relayResponseHeader("Cache-Control", inGrammarURLConn, response);
          relayResponseHeader("Expires",       inGrammarURLConn, response);

          DOMParser parser = (DOMParser)m_parserPool.checkOut();
          try {

          relayResponseHeader("Last-Modified", inGrammarURLConn, response);
          relayResponseHeader("ETag",          inGrammarURLConn, response);
          relayResponseHeader("Accept-Range",  inGrammarURLConn, response); 

          InputStream grammarIn = grammarStream(inGrammarURLConn);
          try {
            parser.parse(grammarIn);
          } finally {
            grammarIn.close();
          }

          XMLDocument xmlSrc = parser.getDocument();
  
          gwd.XMLToGrammar(name, context, uid, xmlSrc, response.getOutputStream());

          } finally {
          m_parserPool.checkIn(parser);
          }
          return;
        }
      }

      // XSL to convert between XML

      int i = 0;
      XSLparams = new Vector();
      while(e.hasMoreElements()) {
        String ne = (String)e.nextElement();
        if(!ne.equals("git") && !ne.equals("got") && !ne.equals("gurl") && !ne.equals("om"))
        {
          XSLparam p = new XSLparam();
          p.URI = "";
          i = ne.indexOf(':');
          if (i!=-1) {
            String prefix = grammarInType + "." + grammarOutType + "." +
                                  ne.substring(0, i);
            p.URI = (String)m_grammarToGrammarNamespace.get(prefix.toLowerCase());
            p.name = ne.substring(i+1);
          }
          else
            p.name = ne;
          p.value = toXPathLiteral(String.valueOf(request.getParameter(ne)));
          XSLparams.add(p);
        }
      }
    } catch(Exception e) {
   
      processException(e, HttpServletResponse.SC_NOT_FOUND, response);
      return;
    }

    response.setContentType(outputMime);

    XSLStylesheet transformXSL = getStyleSheet(grammarInType, grammarOutType, request, response);
    if(transformXSL == null) {
      return;
    }
    URL inGrammarURL = new URL(grammarURL);
    HttpURLConnection inGrammarURLConn = 
                                new HttpURLConnection(inGrammarURL);

    // Relay header information
    relayResponseHeader("Cache-Control", inGrammarURLConn, response);
    relayResponseHeader("Expires",       inGrammarURLConn, response);

    InputStream grammarIn = grammarStream(inGrammarURLConn);
    try {
      transformGrammar(grammarIn, transformXSL, 
                                       response, XSLparams);
    } finally {
      grammarIn.close();
    }
    response.getOutputStream().close();
  }

  // Turns a request value into an XPath string literal, so it cannot be
  // evaluated as an expression by the XSL processor.
  private static String toXPathLiteral(String s)
  {
    if (s.indexOf('\'') == -1)
      return "'" + s + "'";
    if (s.indexOf('"') == -1)
      return "\"" + s + "\"";
    StringBuffer sb = new StringBuffer("concat('");
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\'')
        sb.append("', \"'\", '");
      else
        sb.append(c);
    }
    sb.append("')");
    return sb.toString();
  }

  public void transformGrammar(InputStream xformSource, XSLStylesheet xformXSL,
                               HttpServletResponse response, Vector XSLparams)
      throws IOException 
  {
    DOMParser parser = (DOMParser)m_parserPool.checkOut();
    XSLProcessor xslProcessor = (XSLProcessor)m_xslProcessorPool.checkOut();
    try {
      parser.parse(xformSource);
  
      XMLDocument xmlSrc = parser.getDocument();
      xslProcessor.resetParams();
      for (int i=0; i<XSLparams.size(); i++) {
        XSLparam p = (XSLparam)XSLparams.get(i);
        xslProcessor.setParam(p.URI, p.name, p.value);
      }
      
      xslProcessor.processXSL(xformXSL, xmlSrc, response.getOutputStream());

      m_parserPool.checkIn(parser);
      m_xslProcessorPool.checkIn(xslProcessor);

    } catch (Exception e) {
      m_xslProcessorPool.checkIn(xslProcessor);
      m_parserPool.checkIn(parser);
      processException(e, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, response);
    }
  }
 
  /**
   * This method gets the XSL for a given grammar transform, first from its
   * local cache and, if not found, from the URL configured for it.  A URL
   * without a scheme is resolved against this server and context path.
   */
  private synchronized XSLStylesheet getStyleSheet(String gramInType, String gramOutType, HttpServletRequest request,
                                     HttpServletResponse response) 
  {
    String transformKey = gramInType + "." + gramOutType;
    // first try to get the style sheet from our cache
    XSLStylesheet transformXSL = 
           (XSLStylesheet)m_xslStyleSheets.get(transformKey.toLowerCase());
    if (transformXSL == null)
    {
      String transformURLStr = 
           (String)m_grammarToGrammar.get(transformKey.toLowerCase());
      if (transformURLStr == null) {
        try {
          response.sendError(HttpServletResponse.SC_NOT_FOUND);
        } catch (Exception e) {}
        return null;
      }   
   
      // The first time there is no XSL style sheet in the cache :
      // so an XSL processor is taken from the pool to load it
   
      XSLProcessor xslProcessor = (XSLProcessor)m_xslProcessorPool.checkOut();
  
      try {
        URL tURL;
        if (transformURLStr.indexOf(":") > 0)
          tURL = new URL(transformURLStr);
        else
        {
          String servletName = "http://" + request.getServerName();
          int serverPort = request.getServerPort();
          if (serverPort != 80)
            servletName = servletName.concat(":" + serverPort); 
          servletName = servletName.concat(request.getContextPath() + 
                 transformURLStr);
          tURL = new URL(servletName); 
        }   
        transformXSL = xslProcessor.newXSLStylesheet(tURL);
        m_xslProcessorPool.checkIn(xslProcessor);
      } catch (Exception e) {
        m_xslProcessorPool.checkIn(xslProcessor);
        processException(e, HttpServletResponse.SC_NOT_FOUND, response);

        return null;
      }

      m_xslStyleSheets.put(transformKey.toLowerCase(), transformXSL); 
      }
    return transformXSL;
  }

  /** 
   * myObjPool is used as a pool of generic objects, and retrieval is 
   * blocking.  
   */
  class myObjPool 
  {
    private Vector locked;
    private Vector unlocked;
    
    myObjPool() {
      locked   = new Vector();
      unlocked = new Vector();
    }    
   
    public synchronized Object checkOut() 
    {
      Object o;
      while ((o = lockedCheckOut()) == null) {
        try {
          wait();
        } catch (Exception e) {}
      } 
      return o;
    }    

    private synchronized Object lockedCheckOut() {
      Object o = null;
      if (!unlocked.isEmpty()) {
        o = unlocked.lastElement();
      }
      if (o != null) {
        unlocked.remove(o);
        locked.add(o);
      }
      return o;
    }
    
    synchronized void checkIn(Object o) 
    {
      locked.remove(o);
      unlocked.add(o);
      notify();
    }
    
    synchronized void add(Object o)
    {
      unlocked.add(o);
      notify();
    }
  }

  /**
   *  The grammar of the connection; HTTPClient hands out the body of an
   *  error response as well, so an error status is a grammar not found.
   **/
  private static InputStream grammarStream(HttpURLConnection c)
      throws IOException {
    if (c.getResponseCode() >= 400)
      throw new FileNotFoundException(c.getURL() + ": " + c.getResponseCode());
    return c.getInputStream();
  }

  /**
   *  A method to relay selected response headers found in the response
   *  of the grammar URL connection to the real client.
   **/
  private void relayResponseHeader(String header, HttpURLConnection c,
                                   HttpServletResponse response) {
    if (header != null) {
      String value = c.getHeaderField(header);
      if (value != null) {
  	      response.setHeader(header, value); 
      }
    }
  }
}

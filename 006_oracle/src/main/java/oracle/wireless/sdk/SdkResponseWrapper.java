/*
 * Wraps a servlet response so that device markup, buffered text or binary output, and error pages
 * reach the client with a content type and length set before the body is flushed. It also rewrites
 * the URLs found in rendered XHTML/XForms content so that they lead back through the servlet. The
 * MResponse and XResponse URL methods all delegate to the private encodeURL or getMidTierURL, and
 * every rewritten URL except those from the multimedia path passes through cacheURL. cacheURL
 * stores the query string in the session under a new key and replaces it with the session URL plus
 * a PAckey parameter. The document id and sequence number must be set with
 * setDocIdOfRenderableXformsDoc before getXhtmlDocumentURL or createIASWURL runs, or the text
 * "null" is appended in their place.
 */
package oracle.wireless.sdk;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import oracle.panama.http.HttpConstants;
import oracle.panama.multimedia.ImageRequest;
import oracle.panama.multimedia.ImageResponse;
import oracle.panama.mxml.MResponse;
import oracle.panama.mxml.annotation.MAnnotatorContext;
import oracle.panama.rt.util.CharacterTranscoder;
import oracle.panama.xhtml.XResponse;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xproxy.ProxyHttpServletResponse;
import oracle.wireless.sdk.model.SdkDeviceV2;
import oracle.wireless.sdk.multimedia.SdkImageProcessor;
import oracle.wireless.sdk.rt.SdkServiceContext;
import oracle.wireless.sdk.rt.SdkSession;
import oracle.wireless.sdk.util.Logger;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.doc.XFormsAbstractElement;

import org.w3c.dom.Element;

/**
 * Follows the wrapper pattern with respect to HttpServletResponse.
 */
public class SdkResponseWrapper extends HttpServletResponseWrapper 
  implements MResponse, XResponse
{
  /**
   * Singleton fetched once in the constructor and used for response dumps, error logging and
   * URL-rewrite traces.
   */
  private Logger m_logger;
  
  /**
   * Supplies the request URL, servlet URLs, parameters and SdkSession, and serves as the context
   * for every log call.
   */
  private SdkRequestWrapper m_request;
  
  /**
   * Holds output already produced by an inner rendering; writeTextContent and writeBinaryContent
   * copy its content and type to the real response.
   */
  private ProxyHttpServletResponse m_responseBuffer;

  /**
   * Set only together with the sequence number below and appended as the PAxfdoc parameter.
   */
  private String m_docIdOfRenderableXformsDoc;

  /**
   * Appended as the PAxfdocsn parameter next to the document id.
   */
  private String m_docSeqNumOfRenderableXformsDoc;
  
  public SdkResponseWrapper(HttpServletResponse response, 
                            SdkRequestWrapper request,
                            ProxyHttpServletResponse responseBuffer)
  {
    super(response);
    m_request = request;
    m_responseBuffer = responseBuffer;
    m_logger = Logger.getInstance();
  }

  public final void writeContent(String content, SdkDeviceV2 device) 
  throws IOException
  {
    // The device is dereferenced here, so it must be non-null, whereas the three-argument overload
    // accepts a null device.
    writeContent(content, device, device.getContentType());
  }
  
  public final void writeContent(String content, 
                                 SdkDeviceV2 device,
                                 String contentType) 
    throws IOException
  {
    // Null content returns early, so no headers are set and nothing is flushed.
    if (content == null) {
          return;
    }
    byte[] byteArr;
    String encoding = null;
    String javaEncoding;
    // TODO: this exception handling needs to be improved.
    try {
      // The device's encoding name is mapped to a Java charset name; a null device or an empty
      // encoding falls back to the platform default charset.
      if( device != null ){
        encoding = device.getEncoding();
        if (encoding != null && encoding.length() > 0) {
          javaEncoding = CharacterTranscoder.getJavaEncoding(encoding);
          byteArr = content.getBytes(javaEncoding);
        }
        else {
          byteArr = content.getBytes();
        }
      }
      else {
        byteArr = content.getBytes();
      }
    }
    catch (UnsupportedEncodingException ignore) {
      // An encoding name the JVM does not support also falls back to the platform default instead
      // of failing the response.
      byteArr = content.getBytes();
    }
    // Content-Length counts encoded bytes, not characters; for example, "é" encoded as UTF-8 gives
    // a length of 2.
    int contentLength = byteArr.length;
    // Headers must be set before the body is written, because flushBuffer commits the response and
    // later header changes have no effect.
    super.setContentType(contentType);
    super.setContentLength(contentLength);
    super.getOutputStream().write(byteArr);
    super.flushBuffer();
    // Logs the original string rather than the encoded bytes.
    logDeviceResponse(content, contentType, contentLength);
  }

  public final void writeTextContent() throws IOException
  {
    // The length comes from the buffer rather than being recomputed, so it must match what the
    // writer emits in the response's character encoding.
    String content = m_responseBuffer.getContentAsString();
    String contentType = m_responseBuffer.getContentType();
    int contentLength = m_responseBuffer.getContentLength();
    super.setContentType(contentType);
    super.setContentLength(contentLength);
    // Uses the writer, so under the servlet rules this response cannot also have used
    // getOutputStream.
    super.getWriter().write(content);
    super.flushBuffer();
    logDeviceResponse(content, contentType, contentLength);
  }

  public void writeBinaryContent() throws IOException
  {
      byte[] content = m_responseBuffer.getContent();
      String contentType = m_responseBuffer.getContentType();
      // For binary output the length is taken straight from the byte array.
      int contentLength = content.length;
      
      super.setContentType(m_responseBuffer.getContentType());  
      super.setContentLength(contentLength);  
      super.getOutputStream().write(content);
      super.flushBuffer();
      // Passes null content so that the log records only the headers, not the binary body.
      logDeviceResponse(null, contentType, contentLength);
  }
  
  private void logDeviceResponse(String content,
                                 String contentType,
                                 int contentLength)
  {
    // The message is built only at log level 2 or above, which avoids copying large bodies when
    // they would not be logged.
    int logLevel = m_logger.getLogLevel();
    if( logLevel >= 2 ){
      
      StringBuffer debugMsg = new StringBuffer("OracleAS WDK Response:");
      
      debugMsg.append(HttpConstants.LINE_SEPARATOR);
      debugMsg.append("Content-Type: ");
      debugMsg.append(contentType);
      debugMsg.append(HttpConstants.LINE_SEPARATOR);
      debugMsg.append("Content-Length: ");
      debugMsg.append(contentLength);
      // The body is appended after a blank line, mimicking an HTTP message, and only for text
      // output.
      if (content!=null) {
        debugMsg.append(HttpConstants.LINE_SEPARATOR);
        debugMsg.append(HttpConstants.LINE_SEPARATOR);
        debugMsg.append(content);
        debugMsg.append(HttpConstants.LINE_SEPARATOR);
      }
      String msg = debugMsg.toString();
      m_logger.logInfo(m_request, msg);
    }
  }
  
  /**
   * Sends an error response in the device's content type. The status code is
   * taken from the root cause when it is an SdkException carrying a valid one.
   */
  public void sendError(Throwable th, SdkDeviceV2 device) throws IOException
  {
    // Set the content type for putting the error in the correct format.
    // Example: HTML, WML, etc.
    if( device != null ){
      // The device's content type lets the container-generated error page match the device markup,
      // such as HTML or WML.
      String contentType = device.getContentType();
      super.setContentType(contentType);
    }
    
    // Defaults to 500 unless a valid status code is found on the root cause.
    int errorCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
    // The throwable is dereferenced here, so a null th fails with a NullPointerException before
    // anything is sent.
    String rootCauseMsg = th.getMessage();
    ServletException se = null;
    if( th instanceof ServletException ){
      se = (ServletException) th;
      Throwable rootCause = se.getRootCause();
      if( rootCause != null ){
        // For a ServletException with a root cause, the root cause's message replaces the outer
        // one, prefixed with "Root cause: ".
        rootCauseMsg = "Root cause: " + rootCause.getMessage();
      }
      // Example: a ServletException wrapping an SdkException that holds a valid 404 results in
      // sendError(404, "Root cause: ...").
      if( rootCause instanceof SdkException ){
        SdkException sdke = (SdkException) rootCause;
        boolean statusCodeFilled = sdke.isStatusCodeValid();
        if( statusCodeFilled ){
          errorCode = sdke.getStatusCode();
        }
      }
    }
    super.sendError(errorCode, rootCauseMsg);
    super.flushBuffer();
  }
  
  /** 
   * MResponse method.
   * Gets the Mid Tier Root URL, i.e. the URL
   * to re-invoke the Mid Tier.
   */
  public String getMidTierURL(MAnnotatorContext context, Element source) {
    // Both arguments are ignored; the result depends only on the service context and the request.
    return getMidTierURL();
  }

  /**
   * It is called during annotation or processing
   * of XHTML content. Whenever an attribute which contain a URL needs to be
   * translated, this method is called.
   */
   
  public String encodeURL(MAnnotatorContext context,
          Element source,
          String targetURL,
          String url) {
       
    return encodeURL(source, targetURL, url);
  }

  /** 
   * XResponse method.
   * Gets the mid-tier ("root") URL for this document.
   */
  public String getMidTierURL(AbstractViewRenderingContext context,
			      XFormsAbstractElement source, 
                              XMLElement target) 
  {
    return getMidTierURL();
  }	
  
  private String getMidTierURL()
  {
    // Prefers the service context's XHTML document URL. Otherwise it keeps the request URL up to
    // the end of the context path plus the servlet path.
    SdkServiceContext serviceContext = SdkTranscoder.lookupServiceContext();
    StringBuffer sb = new StringBuffer(512);
    String xhtmlDocumentURL = serviceContext.getXhtmlDocumentURL();
    if( xhtmlDocumentURL == null ){
      String requestURL = m_request.getRequestURL().toString();
      String servletPath = m_request.getContextPath() + m_request.getServletPath();
      int index = requestURL.indexOf(servletPath);
      // Keep the request URL up to and including the servlet path.
      String url = requestURL.substring(0, index + servletPath.length());
      sb.append(url);
    }
    else{
      sb.append(xhtmlDocumentURL);
    }
    String iaswurl = sb.toString();	
    // Even without a query, cacheURL appends the session URL and a PAckey entry for an empty
    // parameter string.
    iaswurl = cacheURL(iaswurl);
    return iaswurl;
  }

  /** 
   * XResponse method.
   */
  public String getXhtmlDocumentURL(AbstractViewRenderingContext context,
				    XFormsAbstractElement source, 
				    XMLElement target, 
                                    String targetURL) 
  {
    //Called to get the MAIN URL.
    SdkServiceContext serviceContext = SdkTranscoder.lookupServiceContext();
    // Builds the main document URL from the service context's URL, or else from the full request
    // URL, and adds the current document id and sequence number.
    StringBuffer sb = new StringBuffer(512);
    String xhtmlDocumentURL = serviceContext.getXhtmlDocumentURL();
    if( xhtmlDocumentURL == null ){
      String requestURL = m_request.getRequestURL().toString();
      sb.append(requestURL);
    }
    else{
      sb.append(xhtmlDocumentURL);
    }
    String s = sb.toString();
    // Chooses '?' or '&' depending on whether a query string already exists.
    if( s.indexOf("?") == -1) {
        sb.append('?');
    }
    else{
        sb.append('&');
    }
    sb.append("PAxfdoc");
    sb.append('=');
    sb.append(getDocIdOfRenderableXformsDoc());
    sb.append('&');
    sb.append("PAxfdocsn");
    sb.append('=');
    sb.append(getDocSeqNumOfRenderableXformsDoc());
      
    String iaswurl = sb.toString();
    // cacheURL moves the PAxfdoc and PAxfdocsn parameters into the session cache, leaving only the
    // session URL and the cache key visible.
    iaswurl = cacheURL(iaswurl);

    // Container session encoding is applied after caching, so it wraps the final short URL.
    iaswurl = super.encodeURL(iaswurl);
    Logger.getInstance().logRT(m_request, "getXhtmlDocumentURL encodeURL() result: " + iaswurl);
    return iaswurl;
  }
	

  /** 
   * XResponse method.
   * This method is called during annotation or processing
   * of XHTML content. Whenever an attribute which contain a URL needs to be
   * translated, this method is called.
   */
  public String encodeURL(AbstractViewRenderingContext context,
		          XFormsAbstractElement source, 
                          XMLElement target,
                          String targetURL, 
                          String url) 
  {
    
    // The rendering context and target element are ignored; only the source element and the two
    // URL strings are passed on.
    return encodeURL(source, targetURL, url);
  }	


  /** 
   * XResponse method.
   */
  public boolean isProtocolSwitch(AbstractViewRenderingContext context,
				  XFormsAbstractElement source, 
                                  XMLElement target) 
  {
    // Never reports a protocol switch, whatever the element.
    return false;	
  }
	

  /** 
   * XResponse method.
   */
  public boolean isProtocolSwitch(AbstractViewRenderingContext context,
				  String absurl) 
  {
    // Never reports a protocol switch for any absolute URL.
    return false;
  }	


  /**
   * This is the important method in this class. The baseURL needs to be 
   * in the format of the IASWURL, along with an encoded URL of the 
   * original target URL.
   * 
   * TODO: need to escape the following possibly: '?', '&'.
   */
  public String encodeURL(Element source,
                          String targetURLvalue, 
                          String targetURL) 
  {
    // The public entry always permits relative results and session caching; the multimedia path
    // calls the private overload with false.
    return encodeURL(source, targetURLvalue, targetURL, true);
  }

  private String encodeURL(Element source,
      String targetURLvalue, 
      String targetURL, boolean relativeAllowed) 
  {
    // Fails fast on a null or empty target URL.
    if( targetURL == null || targetURL.length() == 0 ){
      throw new IllegalArgumentException("targetURL == null || targetURL.length() == 0");
    }
    
    String iaswurl;
    SdkServiceContext serviceContext = SdkTranscoder.lookupServiceContext();
    // In filter mode the target URL is left unchanged, but it is still cached and session-encoded
    // below.
    if( serviceContext.isFilterMode() ){
      iaswurl = targetURL;
    }
    else{    
      // Three cases follow: the target starts with the absolute servlet URL, it starts with the
      // relative servlet URL, or it is any other URL and gets wrapped.
      SdkDeviceV2 device = m_request.getSdkSession().getDevice();

      String urlToLowerCase = targetURL.toLowerCase();

      String absReqName = m_request.getAbsoluteServletURL();
      String reqName = m_request.getRelativeServletURL();

      if (targetURL.startsWith(absReqName)) {
        if (device.isSupportsRelativeURL()) {
          boolean isSecure = m_request.isSecure();
          boolean wantSecure = urlToLowerCase.startsWith("https://");
          // When the target's scheme differs from the current request's security, the URL stays
          // absolute so that the device switches between http and https.
          if (isSecure != wantSecure) {
            iaswurl = targetURL;
          } else {
          int index = targetURL.indexOf("://");
          targetURL = targetURL.substring(index + 3);

          index = targetURL.indexOf('/');
          targetURL = targetURL.substring(index);
          iaswurl = targetURL;
          }
        }
        else{
          iaswurl = targetURL;
        }
      }
      else if (targetURL.startsWith(reqName)) {
        if (device.isSupportsRelativeURL()) {
          iaswurl = targetURL;
        }
        else{

          try {
            URL absReqURL = new URL(absReqName);
            URL newURL = new URL(absReqURL, targetURL);
            iaswurl = newURL.toExternalForm();
          }
          catch (Exception ex) {
            iaswurl = targetURL;
          }
        }
      }
      else {

        // The device's "paged" media feature decides below whether the long path format may be
        // used.
        int paged = device.getMediaFeatureInteger("paged");

        // The prefix is the absolute or the relative servlet URL, chosen by getURLBeginning.
        iaswurl = getURLBeginning(targetURL, device, relativeAllowed);
        StringBuffer urlbuf = new StringBuffer();
        urlbuf.append(iaswurl);

        // The long format carries the remote URL as a path after the servlet URL. It is used only
        // when the device's "paged" media feature is 0 and the URL contains "://". Otherwise the
        // URL is escaped into a URL query parameter.
        if (SdkContentRetriever.isLongURLFormat() && paged == 0 && targetURL.indexOf("://") > -1)
        {
          urlbuf.append("/");
          targetURL = modifyRemoteURL(targetURL);

          urlbuf.append(targetURL);
        }
        else
        {
          // Otherwise the escaped target becomes the URL parameter, for example
          // servlet?URL=<escaped target>.
          urlbuf.append("?URL=");
          targetURL = CharacterTranscoder.escapeValue(targetURL);
          urlbuf.append(targetURL);
        }

        iaswurl = urlbuf.toString();
      }
    }
    Logger.getInstance().logRT(m_request, "iaswurl: " + iaswurl);
    
    // Only cacheURL depends on relativeAllowed; the session encoding and the log on the following
    // lines always run.
    if (relativeAllowed)
      iaswurl = cacheURL(iaswurl);

      iaswurl = super.encodeURL(iaswurl);
      Logger.getInstance().logRT(m_request, "encodeURL() result: " + iaswurl);
      return iaswurl;
  }
  
  private String getURLBeginning(String targetURL, SdkDeviceV2 device, boolean relativeAllowed) 
  {
    // An absolute servlet URL is used when the device cannot take relative URLs or the caller
    // forbids them.
    boolean useAbsURL = !device.isSupportsRelativeURL() || !relativeAllowed;

    String rv;

      if (useAbsURL)
        rv = m_request.getAbsoluteServletURL();
      else
        rv = m_request.getRelativeServletURL();
    return rv;
  }
  public static String modifyRemoteURL(String targetURL)  
  {
    // Requires "://" in the URL; otherwise indexOf returns -1 and substring throws
    // StringIndexOutOfBoundsException.
    int index = targetURL.indexOf("://");

    String url = targetURL.substring(0, index) + targetURL.substring(index+2);

    url = url.replace(':', '/');
    return url;
  }


  /**
   * TODO: move this method to somewhere where it is used.
   * The original URL is url, expected to be absolute (http://myhost/...).
   * Of course it could be relative to the original host like /testcontent/.
   */
  public String encodeURLOld(Element source, String targetURLvalue, String url){
    
    // The source element and targetURLvalue are ignored; the URL is built by createIASWURL, then
    // cached and session-encoded.
    String iaswurl = createIASWURL(url);
    
    iaswurl = cacheURL(iaswurl);
    
    iaswurl = super.encodeURL(iaswurl);

    return iaswurl;
  }
  
  public int getStyleAttribute(XMLElement node, String attribute) {
      // Reads the attribute from the style namespace. A value of "auto" or one ending in em or %
      // gives 0, "120px" gives 120, and any other value gives 0.
      String aVal = node.getAttributeNS(ViewConstants.STYLE_NS_URI, attribute);
      if (aVal != null && !"".equals(aVal)) {
          if (aVal.equalsIgnoreCase("auto") ||
                   aVal.endsWith("em") ||
                   aVal.endsWith("%")) {
              return 0;
          } else if (aVal.endsWith("px")) {
              // A value such as "abcpx" makes parseInt throw NumberFormatException, which reaches
              // the caller.
              return Integer.parseInt(aVal.substring(0, aVal.length() - 2));
          } else {
              return 0;
          }
      } else {
          // A missing or empty value is looked up on ancestor XMLElements in turn; the root, with
          // no such ancestor, yields 0.
          if (node.getParentNode() instanceof XMLElement)
              return getStyleAttribute((XMLElement) node.getParentNode(), attribute);
      }
      return 0;
  }

  /*
   * Rewrite multimedia URL encapsulation.
   * The original URL is uRL.
   * The type and multimedia flags are given by arguments.
   * Url needs to be absolute.
   */
  public String rewriteMultimediaURL(AbstractViewRenderingContext context,
                                    XFormsAbstractElement source,
                                    XMLElement target,
                                    String targetURLvalue,
                                    int multimediaType,
                                    boolean adaptSize,
                                    String url)

  {
      // Only multimedia type 1 is sent to the image processor; every other type returns the URL
      // unchanged.
      if (multimediaType == 1)
      {
          try {
              SdkImageProcessor processor = SdkImageProcessor.getInstance();

              // Passing false forces an absolute servlet URL and skips cacheURL, so the image
              // request carries a directly usable URL.
              String encURL = encodeURL(source, targetURLvalue, url, false);

              ImageRequest irequest = new ImageRequest(encURL);

              if (adaptSize) {
                  // A pixel size from the style namespace wins; the plain height attribute is used
                  // only when the style gives 0.
                  int ht = getStyleAttribute(target, "height");
                  if (ht != 0)
                        irequest.setDesiredImageHeight(ht);
                  else {
                      String htString = target.getAttribute("height");
                      if (!"".equals(htString) && htString != null) {
                          // A non-numeric attribute throws here and is caught below, so the
                          // original url is returned.
                          int h = Integer.parseInt(htString);
                          irequest.setDesiredImageHeight(h);
                      }
                  }

                  int wd = getStyleAttribute(target, "width");
                  if (wd != 0)
                      irequest.setDesiredImageWidth(wd);
                  else {
                      String wdString = target.getAttribute("width");
                      if (!"".equals(wdString) && wdString != null) {
                          int w = Integer.parseInt(wdString);
                          irequest.setDesiredImageWidth(w);
                      }
                  }
              } else {
                  // Without size adaptation the desired size is set to 99999 in each dimension.
                  irequest.setDesiredImageHeight(99999);
                  irequest.setDesiredImageWidth(99999);
              }

              String mimeType = target.getAttribute("type");
              if (!"".equals(mimeType) && mimeType != null)
                  irequest.setInputMimeType(mimeType);

              // On success the processor's response URL replaces the original one.
              ImageResponse iResponse = processor.process(irequest, m_request);

              return iResponse.getURL();
          }
          catch (Exception e)
          {
              // Any failure is logged at info level and falls through to return the unmodified
              // url.
              m_logger.logInfo(m_request, "MultimediaException " + e.getMessage());
          }
      }

      return url;
  }

  private String createIASWURL(String absurl) {

    StringBuffer iaswurl = new StringBuffer();
    
    // Don't restrict to http protocol! 
    if( absurl != null && absurl.length()> 0) {
      iaswurl.append(absurl);
    }
    else{
      iaswurl.append(m_request.getRequestURL());
      iaswurl.append('?');
      iaswurl.append("PAxfdoc");
      iaswurl.append('=');
      iaswurl.append(getDocIdOfRenderableXformsDoc());
      iaswurl.append('&');
      iaswurl.append("PAxfdocsn");
      iaswurl.append('=');
      iaswurl.append(getDocSeqNumOfRenderableXformsDoc());
    }
    
    String rv = iaswurl.toString();
    Logger.getInstance().logInfo(m_request, "Result of createIASWURL: " + rv);
    return rv;
  }
  
  /**
   * Has no effect on the source element.
   */
  public void rewriteMobileScriplets(Element source){
    // TODO
  }

  public String getServiceHomeURL() {
    // Always returns null.
    return null;
  }

  public String getDocIdOfRenderableXformsDoc() {
    return m_docIdOfRenderableXformsDoc;
  }

  public String getDocSeqNumOfRenderableXformsDoc() {
    return m_docSeqNumOfRenderableXformsDoc;
  }

  public void setDocIdOfRenderableXformsDoc(
      String docIdOfRenderableXformsDoc, String docSeqNumOfRenderableXformsDoc) {
    // Both values are replaced together, so the id and the sequence number always come from the
    // same call.
    m_docIdOfRenderableXformsDoc = docIdOfRenderableXformsDoc;
    m_docSeqNumOfRenderableXformsDoc = docSeqNumOfRenderableXformsDoc;
  }
  
  private String cacheURLNew(String originalURL) {
    return originalURL;
  }
  
  
  private String cacheURL(String originalURL) {
      Logger logger = Logger.getInstance();
      logger.logRT(m_request, "In cacheURL(): original URL = " + originalURL);
    
      String targetURL = null;
    
      String paramURL = null;
      int index;
    
      // A PAencoding request parameter is carried into every rewritten URL, appended without
      // escaping.
      String encoding = m_request.getParameter("PAencoding");

      index = originalURL.indexOf('?');
      if (encoding != null)
      {
        // Uses '&' when a query already exists and '?' otherwise; with an empty URL neither
        // separator is added.
        if (index > -1)
        {
          originalURL = originalURL + '&';
        }
        else if (index != originalURL.length() - 1)
        {
          originalURL = originalURL + '?';
        }
        originalURL += ("PAencoding" + '=' + encoding);
      }
    
      //get referer from serviceContext, if it is null, then get from
      //request paramerter
      SdkServiceContext serviceContext = SdkTranscoder.lookupServiceContext();
      // The service context's referer takes precedence over the PAreferer request parameter, and
      // the value is escaped before it is appended.
      String refererURLStr = serviceContext.getRefererURL();
      if ( null == refererURLStr)
      {
          refererURLStr = m_request.getParameter("PAreferer");
      }
	
      if (refererURLStr != null)
        {
           index = originalURL.indexOf('?');
           if (index > -1)
           {
             originalURL = originalURL + '&';
           }
           else if (index != originalURL.length() - 1)
           {
             originalURL = originalURL + '?';
           }
           originalURL += ("PAreferer" + '=' + CharacterTranscoder.escapeValue(refererURLStr));
      }
    
      logger.logRT(m_request, "In cacheURL(): original URL after adding encoding parameter = " + originalURL);
    
      // Splits at the first '?'. When none exists, one is appended so that the parameter part is
      // empty rather than missing.
      index = originalURL.indexOf('?');
      if (index < 0)
      {
        index = originalURL.length();
        originalURL = originalURL + '?';
      }
      targetURL = originalURL.substring(0, index);
    
      paramURL = originalURL.substring(index + 1);
    
      SdkSession session = m_request.getSdkSession();
    
      // The session issues a new key for the parameter string and stores that string under it, to
      // be looked up again from the PAckey value.
      String cacheKey = session.getNewCacheKey(paramURL);
    
      session.cacheURL(cacheKey, paramURL);
      StringBuffer newURL = new StringBuffer();
      newURL.append(targetURL);
      newURL.append("?");
      newURL.append(session.getSessionURL());
      newURL.append("&");
      newURL.append("PAckey");
      newURL.append("=");
      newURL.append(cacheKey);
      newURL.append("!");
      
      String rv = newURL.toString();
      
      logger.logRT(m_request, "In cacheURL(): result = " + rv);
      
      return rv;
    }
}

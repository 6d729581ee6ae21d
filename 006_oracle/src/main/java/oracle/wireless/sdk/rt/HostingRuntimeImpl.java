package oracle.wireless.sdk.rt;

import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.panama.http.HttpClient;
import oracle.panama.http.HttpClientFactory;
import oracle.panama.http.HttpConstants;
import oracle.panama.http.RequestMethod;
import oracle.panama.http.UserCookies;
import oracle.panama.rt.ResultType;
import oracle.panama.rt.common.ContentDetector;
import oracle.panama.rt.util.CharacterTranscoder;
import oracle.panama.xhtml.Util;
import oracle.panama.xhtml.XFormsParameter;
import oracle.panama.xhtml.xforms.HostingRuntime;
import oracle.panama.xproxy.ProxyHttpServletResponse;
import oracle.wireless.sdk.SdkContentRetriever;
import oracle.wireless.sdk.SdkRequestWrapper;
import oracle.wireless.sdk.SdkResponseWrapper;
import oracle.wireless.sdk.SdkTranscoder;
import oracle.wireless.sdk.model.SdkDeviceV2;
import oracle.wireless.sdk.util.Logger;
import oracle.wireless.sdk.util.XML;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Element;

/**
 * Hosting runtime implementation for the SDK.
 */
public class HostingRuntimeImpl implements HostingRuntime
{
    /**
     * Creates the HostingRuntime implementation
     *
     * @param  request       The HTTP request
     * @param  response      The HTTP response
     * @param  responseBuffer  The HTTP response buffer
     * @param  serviceContext  The service context for the current
     *                         request.
     */  
    public HostingRuntimeImpl(SdkRequestWrapper request,
                              SdkResponseWrapper response,
                              ProxyHttpServletResponse responseBuffer,
                              SdkServiceContext serviceContext)
    {
        // The HTTP client stays null until setRequestURL runs. addRequestParameter and
        // fetchContent depend on it.
        m_request = request;
        m_response = response;
        m_responseBuffer = responseBuffer;
        m_serviceContext = serviceContext;
        m_httpClient = null;
    }
  
    /**
     * Gets the entry point (base URL) for the current invocation.
     * If a PAxfdoc parameter is found in the request, then the base URL
     * is taken from the previous request and not the current request.
     *
     * @return the entry point for the current request
     */    
    public URL getBaseURL()
    {
        // A base URL already in the service context takes precedence. Only when it is null is the
        // session's URL for a non-empty PAxfdoc used. The result may still be null.
        URL url = m_serviceContext.getBaseURL();
        if (url == null) {
            String docid = m_request.getParameter("PAxfdoc");
            if (docid != null && docid.length()>0) {
                SdkSession session = m_request.getSdkSession();
                url = session.getXFormsBaseURL(docid);
            }
        }
        return url;
    }

    /**
     * Sets the entry point (base URL) for the current invokation.
     *
     * @param baseURL The URL that should be used as the entry point
     *                for the current request
     */    
    public void setBaseURL(URL baseURL)
    {
        m_serviceContext.setBaseURL(baseURL);
    }

    /**
     * Sets the URL and method for the current request. An HttpClient
     * is created for the backend call, and request headers and cookies
     * are copied to it.
     *
     * @param  url         backend call URL
     * @param  method      GET or POST
     */
    public void setRequestURL(String url, String method)
    {
        // validate arguments
        if (url == null || method == null)
            throw new IllegalArgumentException("url == null || method == null");
        // parse method
        RequestMethod requestMethod;
        // Only GET and POST are accepted; PUT and anything else throw IllegalArgumentException.
        // Because this happens before a client is created, any earlier client is left in place.
        if (XFormsConstants.METHOD_GET.equals(method))
        {
            requestMethod = RequestMethod.GET;
        }
        else if (XFormsConstants.METHOD_POST.equals(method))
        {
            requestMethod = RequestMethod.POST;
        }
        else if (XFormsConstants.METHOD_PUT.equals(method))
        {
            // PUT not yet supported
            throw new IllegalArgumentException("Unsupported method: " + method);
        }
        else
        {
            throw new IllegalArgumentException("Unsupported method: " + method);
        }

        // create Http client
        HttpClientFactory factory = HttpClientFactory.getInstance();
        // Replaces any earlier client, so parameters added to it are dropped.
        m_httpClient = factory.createHttpClient(url, requestMethod);

        // get encoding
        String encoding = m_request.getParameter("PAencoding");
        // An absent or empty PAencoding falls back to UTF-8. fetchContent overwrites PAencoding
        // with the backend's charset, so a later call in the same request uses that instead.
        encoding = (encoding != null && encoding.length() != 0) ? 
                   encoding
                   : "UTF-8";
        // set encoding
        m_httpClient.setEncoding(encoding);

        // copy headers
        setRequestHeaders();

        // set cookies
        setRequestCookies();
    }
  
    /**
     * Propagate user cookies from the SDK session to PA http client.
     *
     */
    private void setRequestCookies()
    {
        // The request is taken from the service context found by SdkTranscoder, not from
        // m_request. If the session has no cookies, an empty UserCookies is stored first, so the
        // client always receives a non-null set.
        SdkServiceContext serviceContext = SdkTranscoder.lookupServiceContext();
        SdkRequestWrapper sdkRequest = serviceContext.getRequest();
        SdkSession session = sdkRequest.getSdkSession();
        UserCookies userCookies = session.getUserCookies();
        if (userCookies == null)
        {
            userCookies = new UserCookies();
            session.setUserCookies(userCookies);
        }

        m_httpClient.setRequestCookies(userCookies);
    }

    /**
     * Propagate request headers from servet request to PA http client.
     *
     */
    private void setRequestHeaders()
    {
        // extract additional hop-by-hop headers from the Connection header
        HashSet EXTRA_HOP_BY_HOP_HEADERS_SET = new HashSet();
        // Header names listed in Connection apply to this hop only and must not be forwarded. They
        // are lower-cased to match the lower-cased names tested below. Example: "keep-alive,
        // X-Foo" excludes "keep-alive" and "x-foo".
        String connectionHeader = m_request.getHeader(HttpConstants.HEADER_CONNECTION);
        if (connectionHeader != null) 
        {
            StringTokenizer st = new StringTokenizer(connectionHeader, ", \t\n\r\f");
            while (st.hasMoreTokens()) {
                String excludedHeaderName = st.nextToken();
                excludedHeaderName = excludedHeaderName.toLowerCase();
                EXTRA_HOP_BY_HOP_HEADERS_SET.add(excludedHeaderName);
            }
        }

        // get request headers
        Enumeration names = m_request.getHeaderNames();
        while (names.hasMoreElements()) 
        {
            String name = (String) names.nextElement();
            String lowerName = name.toLowerCase();
            // A header is copied only if it is in neither the fixed exclusion table nor the
            // Connection list. All of its values are copied under the original-case name.
            if (HttpConstants.EXCLUDED_HEADERS_TABLE.get(lowerName) == null &&
                EXTRA_HOP_BY_HOP_HEADERS_SET.contains(lowerName) == false) 
            {
                Enumeration values = m_request.getHeaders(name);
                while (values.hasMoreElements()) {
                    String value = (String) values.nextElement();
                    // copy header to the backend request
                    m_httpClient.addRequestHeader(name, value);
                }
            }
        }
    }

    /**
     * Appends a key-value pair to the request parameter list.
     *
     * @param name The parameter name
     * @param value The parameter value
     */
    public void addRequestParameter(String name, String value)
    {
        // setRequestURL must run first; otherwise there is no client to hold the parameter.
        if (m_httpClient == null) {
            throw new IllegalStateException("createHttpClient() must be called before addRequestParameters()");
        }

        m_httpClient.addParameter(name, value);
    }

    /**
     * Fetch content from backend and parse it with Panama.
     * Backend encoding is retrieved from response Content-Type header
     * and stored in the "PAencoding" request parameter. It defaults to
     * "ISO8859_1" if no encoding is present in the header.
     */
    public void fetchContent() 
        throws XFormsException {
        // The steps after the status check read headers, cookies and the body from the same
        // connected client. Every failure, including the status error, is rethrown as a new
        // XFormsException that carries only the message.
        try
        {
            // connect to external server
            boolean text = m_httpClient.connect();
            int rc = m_httpClient.getResponseCode();
            // Any status other than 200 is treated as a failure.
            if (rc != 200)
            throw new XFormsException("HTTP(S) Response Code: " + rc);

            // store backend encoding into PAencoding request parameter
            storeBackEndCharacterEncoding();

            // set effective URL
            setXFormsURLs();

            // set response headers
            storeResponseHeaders();

            // store cookies
            storeResponseCookies();

            // store response in service context
            storeContent(text);
        } catch (Exception ex) {
          throw new XFormsException(ex.getLocalizedMessage());
        }
    }

    /**
     * Store backend encoding in request parameter "PAencoding".
     * NOTE: If encoding cannot be determined then it will be 
     *       stored as "ISO8859_1".
     */
    private void storeBackEndCharacterEncoding()
    {
        // get character encoding from Content-Type header
        String contentType = m_httpClient.getResponseHeader(HttpConstants.HEADER_CONTENT_TYPE);
        // A Content-Type with no charset, or no header at all, results in ISO8859_1.
        String encoding = ProxyHttpServletResponse.parseCharacterEncoding(contentType);

        // if not found, use 'ISO8859_1'
        encoding = (encoding != null) 
                   ? encoding 
                   : HttpConstants.ISO8859_1;

        // store character encoding in servlet request parameter
        m_request.setParameter("PAencoding", encoding);
    }

    /**
     * Set XForms URLs (document base URL and effective URL).
     * NOTE: Nothing is set when response will contain
     *       instance data only.
     */
    private void setXFormsURLs()
    {
        // check if instance data is expected only
        // in this case setting of XForms URLs will break the flow
        if (m_serviceContext.isExpectXFormsInstanceDataOnly() == true) {
            // For instance-data-only responses, the base, referer and document URLs are left as
            // they were.
            return;
        }

        // strip the query from the effective URL
        URL remoteURL = m_httpClient.getEffectiveURL();
        String remoteURLStr = remoteURL.toExternalForm();
        int index = remoteURLStr.indexOf('?');
        remoteURLStr = (index > -1) ? remoteURLStr.substring(0, index) : remoteURLStr;

        // set base url in Panama
        Util.setDocumentBaseURL(remoteURLStr);
        // set base url in SDK
        try {
          // If this fails, Panama already has the new base string but the service context keeps
          // its old base URL.
          remoteURL = new URL(remoteURLStr);
          m_serviceContext.setBaseURL(remoteURL);
        } catch (MalformedURLException ex)
        {
            // this should not happen
        }

        // set referer url      
        String refererURL = m_httpClient.getConnectURL();
        // The referer comes from the connect URL, also without its query.
        index = refererURL.indexOf('?');
        refererURL = (index > -1) ? refererURL.substring(0, index) : refererURL;    
        m_serviceContext.setRefererURL(refererURL);

        // store effective URL to POST back to
        String requestURL = m_request.getRequestURL().toString();

        // documents is retrieved in both normal and filter mode
        // check where to retrieve documents in next request
        boolean filterMode = isPreviousDocRetrievedInFilterMode();
        // With a non-empty PAxfdoc, the mode recorded for that document decides; otherwise the
        // current service context mode decides.
        if (filterMode == false) {
            // retrieve xhtml results in normal mode
            m_serviceContext.setFilterMode(false);

            // If SDK quirks "longURLFormat" is true, change the URL format
            // to directly supply the URL after the servlet path.
            // Paged devices do not use the long URL format.

            String xhtmlDocumentURL;

            SdkDeviceV2 device = m_request.getSdkSession().getDevice();
            int paged = device.getMediaFeatureInteger("paged");

            // The long URL format is used only when the device's "paged" feature is 0.
            if (SdkContentRetriever.isLongURLFormat() &&
                (0 == paged) )
            {
                 String requestURLLower = requestURL.toLowerCase();
                 int httpIndex = requestURLLower.indexOf("/http/");
	 	 if (httpIndex<0)
                 {
                     httpIndex = requestURLLower.indexOf("/https/");
                 }
		
               if ( httpIndex>=0 )
               {
                  String servletURL = requestURL.substring(0, httpIndex+ 1);
                  xhtmlDocumentURL = new StringBuffer().
                      append(servletURL).
                      append(SdkResponseWrapper.modifyRemoteURL(remoteURLStr)).
                      toString();
               }
               else
               {
                  // With no such marker, "/" and the modified remote URL are appended to the whole
                  // request URL.
                  xhtmlDocumentURL = new StringBuffer().
                      append(requestURL).
                      append("/").
                      append(SdkResponseWrapper.modifyRemoteURL(remoteURLStr)).
                      toString();
               }
            }
            else
            {
                  // The remote URL is appended unencoded. Since its query was stripped above, it
                  // contains no '?'.
                  xhtmlDocumentURL = new StringBuffer().
                      append(requestURL).
                      append("?URL=").
                      append(remoteURLStr).
                      toString();
            }


            m_serviceContext.setXhtmlDocumentURL(xhtmlDocumentURL);

        } else {
            // retrieve xhtml results in filter mode
            m_serviceContext.setFilterMode(true);

            // retake back-end url
            m_serviceContext.setXhtmlDocumentURL(remoteURLStr);
        }
    }

    /**
     * Checks whether the previous document was retrieved in filter mode.
     * If a PAxfdoc parameter is present, the mode recorded in the session
     * for that document is used; otherwise the service context's mode.
     */

    private boolean isPreviousDocRetrievedInFilterMode()
    {
       boolean filterMode;

       String docid = m_request.getParameter("PAxfdoc");

       if (docid != null && docid.length() > 0) {
         
        SdkSession session = m_request.getSdkSession();        
        filterMode = session.isXFormsRetrievedInFilterMode(docid);

       } else { 

          filterMode = m_serviceContext.isFilterMode();
       }

       return filterMode;
    }
     
    /**
     * Store content in service context and detect document type.
     *
     * @param text   text/binary
     * @throws Exception
     */
    private void storeContent(boolean text)
        throws Exception
    {
        // get content type
        String contentType = m_httpClient.getResponseHeader(HttpConstants.HEADER_CONTENT_TYPE);

        // try to get content length
        String contentLengthStr = m_httpClient.getResponseHeader(HttpConstants.HEADER_CONTENT_LENGTH);
        // -1 means unknown length: the header is absent, empty or not an integer.
        int contentLength = -1;
        if (contentLengthStr != null && contentLengthStr.length() > 0) {
            try {
                contentLength = Integer.parseInt(contentLengthStr);
            }
            catch (NumberFormatException ex) {
                contentLength = -1;
            }
        }

        if (text == true) {
            // load text
            String content = m_httpClient.getTextData();

            // log backend service/document
            StringBuffer logContentMsg = new StringBuffer("XML Result from backend: ");
            logContentMsg.append(HttpConstants.LINE_SEPARATOR);
            logContentMsg.append(content);
            // The full backend body is logged at info level.
            Logger.getInstance().logInfo(m_serviceContext.getRequest(), 
                                         logContentMsg.toString());

            // get accept header
            String accept = m_request.getHeader(HttpConstants.HEADER_ORIG_ACCEPT);

            // set flag if external format should be validated
            boolean validate = XML.isValidate();

            // set content in service context
            boolean expectXFormsInstanceDataOnly = m_serviceContext.isExpectXFormsInstanceDataOnly();
            PrintWriter errWriter = Logger.getInstance().getLogWriter();
            ContentDetector.getInstance();
            ContentDetector.setContent(m_serviceContext, content, contentType, contentLength,
                                       accept, validate, expectXFormsInstanceDataOnly, errWriter);
            // Trimming happens after detection, so the detector sees the untrimmed text and only
            // the response buffer gets the trimmed text.
            content = content.trim();
            // write backend text data into servlet response buffer. this will be the HTTP response
            PrintWriter out = m_responseBuffer.getWriter();
            out.write(content);
            out.flush();
        }
        else {
            // load binary
            byte[] content = m_httpClient.getBinaryData();
            // set content in service context        
            ContentDetector.getInstance();
            // Binary content is kept only in the service context.
            ContentDetector.setContent(m_serviceContext, content, contentType, contentLength);
            // binary content is not written into the servlet response buffer
        }
    }

    /**
     * Sets response headers for this request to be sent by the sdk.
     */
    private void storeResponseHeaders()
    {
        Enumeration names = m_httpClient.getResponseHeaderNames();
        while (names.hasMoreElements()) {
            String name = (String)names.nextElement();
            String[] values = m_httpClient.getResponseHeaders(name);
            // set/add header
            if (values.length == 1) {
                m_responseBuffer.setHeader(name, values[0]);
            }
            else {
                for (int i=0; i<values.length; i++) {
                    m_responseBuffer.addHeader(name, values[i]);
                }
            }
        }
    }

    /**
     * Stores response cookies from http client in the SDK session.
     *
     */
    private void storeResponseCookies()
    {
        // The session's cookies are replaced by whatever the client returns. A null here is
        // replaced with an empty set by the next setRequestCookies.
        UserCookies userCookies = m_httpClient.getResponseCookies();
        SdkSession session = m_request.getSdkSession();        
        session.setUserCookies(userCookies);
    }

    /**
     * Assign documentid to the given XForms document.
     *
     * @param doc    the XForms document.
     */
    public String assignXFormsDocument(XFormsDocument doc)
    {
        SdkSession session = m_request.getSdkSession();
        // The base URL may come from the PAxfdoc session lookup. The id returned by the session is
        // written back onto the document.
        URL baseURL = getBaseURL();
        ResultType resultType = m_serviceContext.getResultType();
        String docid = session.setXFormsDocument(doc,resultType,baseURL); 
        doc.setDocumentId(docid);
        return docid;
    }

    public XFormsDocument getRespondedXFormsDocument()
    {
        return m_serviceContext.getXFormsDocument();
    }

    /**
     * Sets the document id of the renderable XForms document.
     *
     * @param docid   the document id.
     * @param docSeqNum The document sequence number of XForms document.
     */
    public void setDocIdOfRenderableXformsDoc(String docid, String docSeqNum)
    {
        m_response.setDocIdOfRenderableXformsDoc(docid, docSeqNum);
    }

    /**
     * Does nothing in the SDK.
     */
    public void removeXFParameters()
    {
        // empty
    }

    /**
     * Informs Panama that the content returned by the back-end will only
     * be "xf:instance" content rather than full XHTML documents,
     * and will therefore need to be stored scanned and stored using a
     * different mechanism in the session object.
     *
     * @param flag  True if xf:instance results are expected, false if XHTML
     *              responses are expected
     */
    public void setExpectXFormsInstanceDataOnly(boolean flag)
    {
        m_serviceContext.setExpectXFormsInstanceDataOnly(flag);
    }

    public XFormsDocument getRequestedXFormsDocument()
    {
        return SdkTranscoder.getXFormsDocument(m_request);
    }

    public String getRequestSeqNum()
    {
        return m_request.getXFormsRequestSeqNum();
    }

    /**
     * Invalidate the given xforms document.
     */
    public void invalidateXFormsDocument(XFormsDocument doc)
    {
        SdkSession session = m_request.getSdkSession();
        // The document is invalidated by its own id, so it must already have been assigned one.
        session.invalidateXFormsDocument(doc.getDocumentId());
    }

    public void documentUpdated(XFormsDocument doc)
    {
        // nothing to do
    }

    /**
     * Checks whether any result has been set as part of backend
     * processing.
     *
     * @return true if either xhtml content or xf:instance value
     *         is present, otherwise false.
     */
    public boolean isAnyResultPresent()
    {
        return m_serviceContext.isAnyResultPresent();
    }

    /**
     * Gets the XHTML result that has been assigned by
     * the hosting environment. 
     *
     * @return the result assigned by the hosting environemnt
     */ 
    public Element getXHTMLResult()
    {
        return m_serviceContext.getXHTMLResult();
    }

    /**
     * Sets the XHTML result back to the hosting environment.
     *
     * @param result The result that should be propagated back to the
     * hosting environemnt
     */
    public void setXHTMLResult(Element result)
    {
        m_serviceContext.setXHTMLResult(result);
    }
    
    /**
     * Gets all parameters from all subsequences matching 
     * with XForms submission results.
     *     
     * @return the parameter list from all subsequencs.
     */
    public XFormsParameter[] getXFormsParameters()
    {
        return m_request.getXFormsParameters();
    }


    /**
     * Saves the list of nodes that had type mimatch during
     * update of data model with 'xf:submission' resource
     */
    public void setTypeMismatchedTargets(Vector mismatchedTargets)
    {
        // Store the mismatched nodes set in sdk request class
        m_request.setTypeMismatchedTargets(mismatchedTargets);
    }

    public void setHasNewXFormsDocument(boolean value)
    {
        m_serviceContext.setHasNewXFormsDocument(value);
    }

    // Logging Helper Methods
    /**
     * Logs warning message.
     * 
     * @param message The warning message
     */
    public void logWarning(String message) {
      Logger.getInstance().logWarning(message);
    }

    /**
     * Logs Error.
     *
     * @param ex XForms exception. 
     */
    public void logError(XFormsException ex) {
      Logger.getInstance().logError(ex);
    }
    
    public String escapeValue(String value)
    {
        return CharacterTranscoder.escapeValue(value);
    }

    private SdkRequestWrapper m_request;
    private SdkResponseWrapper m_response;
    private ProxyHttpServletResponse m_responseBuffer;  
    private SdkServiceContext m_serviceContext;

    // http client instance
    private HttpClient m_httpClient;
}

/*
 * Servlet filter that lets the back end write its response into a buffer and then turns that
 * buffered result into device-specific output through the SDK runtime. init sets up process-wide
 * static state once, under a lock on the class object: the logger, the device and transformer
 * repository, the apps directory, the XML validation flag and the session monitor. For each
 * request, doFilter wraps the request and response and keeps an SdkServiceContext in a
 * thread-local for the call. It then runs preProcess (device detection, session and rewritten
 * headers), process and postProcess (the context's result processor). process either reuses an
 * XForms document named by the PAxfdoc parameter or calls the chain and parses the buffered
 * result. Any throwable on that path goes to reportError, and the thread-local is cleared in a
 * finally block.
 */
package oracle.wireless.sdk;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.panama.http.HttpConstants;
import oracle.panama.rt.ResultType;
import oracle.panama.rt.common.ContentDetector;
import oracle.panama.rt.util.CharacterTranscoder;
import oracle.panama.util.MessageCatalog;
import oracle.panama.xhtml.Util;
import oracle.panama.xhtml.xforms.HostingRuntime;
import oracle.panama.xhtml.xforms.LoadSubmitDelegatorImpl;
import oracle.panama.xhtml.xforms.ResourceLoaderImpl;
import oracle.panama.xhtml.xforms.XFormsRequestBroker;
import oracle.panama.xproxy.AbstractContentRetriever;
import oracle.panama.xproxy.ProxyHttpServletResponse;
import oracle.wireless.sdk.model.SdkDeviceV2;
import oracle.wireless.sdk.model.SdkRepository;
import oracle.wireless.sdk.rt.HostingRuntimeImpl;
import oracle.wireless.sdk.rt.ResultProcessor;
import oracle.wireless.sdk.rt.SdkServiceContext;
import oracle.wireless.sdk.rt.SdkSession;
import oracle.wireless.sdk.rt.SdkSessionMonitor;
import oracle.wireless.sdk.util.Logger;
import oracle.wireless.sdk.util.XML;
import oracle.xml.xforms.XFormsError;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.processor.LoadSubmitDelegator;
import oracle.xml.xforms.processor.ResourceLoader;
import oracle.xml.xforms.processor.XFormsProcessor;

import org.w3c.dom.Element;

/**
 * Static fields hold state shared by every instance of the filter and are filled by the first
 * successful init; the two instance fields hold this instance's configuration.
 */
public class SdkTranscoder implements Filter {

    /**
     * Guards the one-time setup; it is read and written only while init holds the lock on the
     * class object.
     */
    private static boolean s_initialized;
    /**
     * Filled by initRepository during init and handed out through getRepository.
     */
    private static SdkRepository s_repository;
    private static File s_appsDir;
    private static Logger s_logger;
    private static SdkSessionMonitor s_sessionMonitor;
    
    /**
     * Set at the start of each non-pass-through doFilter call and reset to null in its finally
     * block, so each thread sees only the context of the request it is serving.
     */
    private static ThreadLocal s_serviceContexts = new ThreadLocal();
    
    FilterConfig m_filterConfig;
    ServletContext m_servletContext;

    /**
     * Cached Class object used as the monitor in init, so separate filter instances synchronize on
     * one lock.
     */
    static Class sdkTranscoderClass;

    // Implements Filter ///////////////////////////////////////////////////////////

    public void init(FilterConfig config) throws ServletException {
        // These are set before the shared-state check, so every instance has its own config even
        // when another instance already did the static setup; initRepository, initAppsDir and
        // setXMLValidation read them.
        m_filterConfig = config;
        m_servletContext = config.getServletContext();
        try {
            final Class c;
            // Class.forName returns the same Class object for the same name here, so two threads
            // racing on this null check only store the same value.
            if (sdkTranscoderClass == null) {
                c = classForName("oracle.wireless.sdk.SdkTranscoder");
                sdkTranscoderClass = c;
            } else {
                c = sdkTranscoderClass;
            }
            synchronized (c) {
                if (s_initialized) {
                    return;
                }
                // The flag is set only after the steps below succeed, so a failed init is tried
                // again by the next init call.
                s_logger = Logger.getInstance();
                try {
                    // An IOException from logger setup is wrapped in SdkException and then, by the
                    // outer catch, in ServletException.
                    s_logger.init(m_servletContext);
                } catch (IOException ex) {
                    throw new SdkException(ex);
                }
                // Order matters: the logger is ready before the repository and apps directory are
                // set up, and the session monitor starts only after those steps succeed.
                initRepository();
                initAppsDir();
                setXMLValidation();
                s_sessionMonitor = SdkSessionMonitor.getInstance();
                s_sessionMonitor.start();
                s_initialized = true;
                System.out.println("[SdkTranscoder] SdkTranscoder initialized.");
            }
        } catch (Throwable t) {
            t.printStackTrace();
            throw new ServletException(t);
        }
    }

    // A response already buffered by ProxyHttpServletResponse, or a request
    // carrying the PTG user agent prefix, is passed through unchanged
    private boolean isPassThrough(ServletRequest request, ServletResponse response)
    {
        if (response instanceof ProxyHttpServletResponse)
        {
            return true;
        }
        else
        {
            // Precondition: the request is an HttpServletRequest, since the cast is not checked.
            final HttpServletRequest httpRequest = (HttpServletRequest) request;

            final String userAgent = httpRequest.getHeader(HttpConstants.HEADER_USER_AGENT);

            // A request without a User-Agent header is not passed through.
            if ((userAgent != null) &&
                (userAgent.startsWith(HttpConstants.PTG_9040_USER_AGENT_PREFIX))) {

                return true;
            }
            else
            {
                return false;
            }
        }
    }

    public void doFilter(
        ServletRequest request,
        ServletResponse response,
        FilterChain chain) throws IOException, ServletException
    {

        final boolean isPassThrough = isPassThrough (request, response);
        if (isPassThrough)
        {
            // Pass-through requests get no wrappers, no service context and no session; the chain
            // writes straight to the caller's response.
            Logger.getInstance().logRT((HttpServletRequest) request, "Filter acts as pass through");

            chain.doFilter(request, response);
            return;
        }

        // The buffer wraps the original response so the back end's output is captured instead of
        // sent; the response wrapper keeps both the original response and the buffer for writing
        // the final result.
        final SdkRequestWrapper requestWrapper = new SdkRequestWrapper((HttpServletRequest) request);
        final ProxyHttpServletResponse responseBuffer = new ProxyHttpServletResponse((HttpServletResponse) response);
        final SdkResponseWrapper responseWrapper = new SdkResponseWrapper((HttpServletResponse) response, requestWrapper, responseBuffer);

        SdkServiceContext sc = new SdkServiceContext(requestWrapper, responseWrapper);
        // Stored before any processing, so code reached during the stages below can find this
        // context through lookupServiceContext.
        s_serviceContexts.set(sc);

        Logger.getInstance().logInfo(requestWrapper, "**************** Start of serving request ***************"); 

        try 
        {            Logger.getInstance().logRT (requestWrapper, "Calling preProcess()");

            // preProcess runs first because it creates or finds the session and stores the device
            // that process and reportError read.
            preProcess(requestWrapper);

            Logger.getInstance().logRT (requestWrapper, "Calling process()");

            process(requestWrapper, responseWrapper, responseBuffer, sc, chain);

            Logger.getInstance().logRT (requestWrapper, "Calling postProcess");
            // postProcess renders whatever result process left in the service context.
            postProcess(requestWrapper, responseWrapper, responseBuffer, sc);
        } 
        catch (Throwable th) {
            // A throwable from any stage ends here; after reportError, doFilter returns normally
            // and the container does not see the failure.
            reportError(requestWrapper, responseWrapper, th);
        } finally {
            Logger.getInstance().logInfo(requestWrapper, "**************** End of serving request ***************"); 
            // The log flush and the thread-local reset run on success and on error alike, so a
            // pooled thread never keeps the context of an earlier request.
            Logger.getInstance().flushLog(sc);
            s_serviceContexts.set(null);
        }
    }

    public void destroy() {
        // Closes the logger shared by all instances of the filter.
        s_logger.close();
        System.out.println("[SdkTranscoder] SdkTranscoder destroyed.");
    }

    private void preProcess(SdkRequestWrapper request) throws Exception {
        // Steps run in a fixed order: headers are parsed before device detection, and the request
        // encoding is set from the device before parameters are parsed, so parameter values decode
        // with it.
        logRequestURL(request);

        request.parseHeaders();
        SdkDeviceV2 device = request.detectDevice();
        String encoding = device.getEncoding();
        // The device's encoding name is mapped to a Java charset name before it is passed to
        // setCharacterEncoding.
        encoding = CharacterTranscoder.getJavaEncoding(encoding);
        request.setCharacterEncoding(encoding);
        // Passing true asks for the session to be created when none exists; the device is then
        // stored on it for later stages.
        SdkSession session = request.findSession(true);
        Logger.getInstance().logRT (request, 
                                    "Session object used = " + session.toString());
        session.setDevice(device);
        request.parseParameters();
        // Header rewriting comes last because it reads the PAencoding and PAreferer parameters
        // parsed just above.
        prepareHttpHeaders(request);
    }

    private void prepareHttpHeaders(SdkRequestWrapper request) {
        // The original Accept and User-Agent values are saved under separate header names before
        // being replaced; storeContent later reads the saved Accept value.
        String acceptHeader = request.getHeader(HttpConstants.HEADER_ACCEPT);
        if (acceptHeader != null) {
            request.addHeader(HttpConstants.HEADER_ORIG_ACCEPT, acceptHeader);
            request.removeHeader(HttpConstants.HEADER_ACCEPT);
        }
        request.addHeader(HttpConstants.HEADER_ACCEPT, 
                          HttpConstants.ACCEPT_MOBILE_XML + ", */*");

        String userAgentHeader = request.getHeader(HttpConstants.HEADER_USER_AGENT);
        if (userAgentHeader != null) {
            request.addHeader(HttpConstants.HEADER_ORIG_USER_AGENT, userAgentHeader);
            request.removeHeader(HttpConstants.HEADER_USER_AGENT);
        }
        String virtualBrowserUserAgent = request.getVirtualBrowserUserAgent();
        request.addHeader(HttpConstants.HEADER_USER_AGENT, virtualBrowserUserAgent);

        // set request encoding
        String encoding = request.getParameter("PAencoding");
        // A missing or empty PAencoding falls back to UTF-8; for example PAencoding=Shift_JIS
        // gives that encoding header and an Accept-Charset of "Shift_JIS, *".
        encoding = ((encoding == null) || (encoding.length() == 0)) ? "UTF-8" : encoding;
        
        request.addHeader(HttpConstants.HEADER_MCS_CHARACTER_ENCODING, encoding);

        String refererURLStr = request.getParameter("PAreferer");
        // Only a null check is made, so an empty PAreferer still adds an empty Referer header.
        if (refererURLStr != null) {
            request.addHeader(HttpConstants.HEADER_REFERER, refererURLStr);
        }

        String acceptCharset = encoding + ", *";
        request.addHeader(HttpConstants.HEADER_ACCEPT_CHARSET, acceptCharset);

        // All four service, home and callback headers carry the same absolute servlet URL.
        String absoluteServletURL = request.getAbsoluteServletURL();
        request.addHeader(HttpConstants.SERVICE_HOME_URL, absoluteServletURL);
        request.addHeader(HttpConstants.SERVICE_PARENT_URL, absoluteServletURL);
        request.addHeader(HttpConstants.HOME_URL, absoluteServletURL);
        request.addHeader(HttpConstants.MODULE_CALLBACK_URL, absoluteServletURL);

        final ResourceBundle contextHeaders = 
               ResourceBundle.getBundle("oracle.panama.core.admin.MobileContextHeaders");
        if (contextHeaders == null)
        {
            Logger.getInstance().logWarning(
	        "Could not find mobile context headers make sure oracle.panama.core.admin.MobileContextHeaders is in the classpath");
        } else {
            // Each key in the bundle with a non-empty value is added as a request header with that
            // value; keys with empty values are skipped.
            Enumeration headersEnum = contextHeaders.getKeys();
            while (headersEnum.hasMoreElements()) {
                final String headerName = (String) headersEnum.nextElement();
                final String headerValue = contextHeaders.getString(headerName);
                if ((headerValue != null) && (headerValue.length() > 0)) {
                    request.addHeader(headerName, headerValue);
                }
            }
        }
    } 

    private void storeContent(ProxyHttpServletResponse responseBuffer,
                              SdkServiceContext serviceContext) throws SdkException {
        // The content type comes from the buffer's own field first and from the raw Content-Type
        // header second.
        String contentType = responseBuffer.getContentType();
        if (contentType == null) {
            contentType = responseBuffer.getHeader(HttpConstants.HEADER_CONTENT_TYPE);
        }

        // A positive buffered length is kept; otherwise the Content-Length header is parsed. For
        // example, a buffered 0 with header "512" gives 512, header "abc" gives -1, and an absent
        // or empty header leaves the buffered value as it is.
        int contentLength = responseBuffer.getContentLength();
        if (contentLength <= 0)
        {
            final String contentLengthStr = responseBuffer.getHeader(HttpConstants.HEADER_CONTENT_LENGTH);

            if ((contentLengthStr != null) && (contentLengthStr.length() > 0))
            {
                try
                {
                    contentLength = Integer.parseInt (contentLengthStr);
                }
                catch (final NumberFormatException ex)
                {
                    contentLength = -1;
                }
            }
        }

        // Text bodies are logged in full and parsed together with the original Accept header, the
        // validation flag and the XForms-instance expectation; binary bodies are passed on as
        // bytes with only their type and length.
        boolean text = responseBuffer.isTextContent();
        try {
            if (text) {
                String content = responseBuffer.getContentAsString();

                StringBuffer logContentMsg = 
                   new StringBuffer("XML Result from backend: ");
                logContentMsg.append(HttpConstants.LINE_SEPARATOR);
                logContentMsg.append(content);
                s_logger.logInfo(serviceContext.getRequest(), logContentMsg.toString());

                final String accept =
                    serviceContext.getRequest().getHeader(HttpConstants.HEADER_ORIG_ACCEPT);
                // This reflects the xml.validation.mode init parameter applied by
                // setXMLValidation.
                final boolean validate = XML.isValidate();
                final boolean expectXformsInstanceDataOnly = 
                               serviceContext.isExpectXFormsInstanceDataOnly();
                // Messages from content parsing go to the logger's writer.
                final PrintWriter errWriter = Logger.getInstance().getLogWriter();
                ContentDetector.setContent(
                    serviceContext, content, contentType, contentLength, accept, validate,
                    expectXformsInstanceDataOnly, errWriter);
            } else {
                byte[] content = responseBuffer.getContent();
                ContentDetector.setContent(
                    serviceContext, content, contentType, contentLength);
            }
        } catch (SdkException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SdkException(ex);
        }
    }

    private void process(SdkRequestWrapper request, 
                         SdkResponseWrapper response,
                         ProxyHttpServletResponse responseBuffer,
                         SdkServiceContext serviceContext,
                         FilterChain chain)
        throws IOException, ServletException, SdkException, XFormsException {

        request.logRequestHeaders("Request HTTP headers sent to back end application:");
        // A document found through PAxfdoc means the request acts on an XForms document stored in
        // the session earlier, and the back end is not called; without one, the filter chain runs.
        XFormsDocument doc = getXFormsDocument(request);
        s_logger.logRT(request, "getXFormsDocument returns " + doc);
        if (doc == null) {
            processRequestWithoutXForms(request, response, responseBuffer, serviceContext,
                                        chain);
        } else {
            processRequestWithXForms(request, response, responseBuffer, serviceContext, doc);
        }
    }

    private void processRequestWithXForms (
                 SdkRequestWrapper request,
                 SdkResponseWrapper response,
                 ProxyHttpServletResponse responseBuffer,
                 SdkServiceContext serviceContext,
                 XFormsDocument doc)
                 throws XFormsException {

        final SdkSession session = request.getSdkSession ();
        final String docId = doc.getDocumentId ();
        // The result type stored with the document when it was first fetched decides which of the
        // two paths below is taken.
        final ResultType resultType = session.getXFormsResultType (docId);
        // Links of the stored document are written in the mode it was retrieved in.
        serviceContext.setFilterMode (session.isXFormsRetrievedInFilterMode (docId));

        if (ResultType.XHTML == resultType) {
            // XHTML path: the XForms request broker handles the submitted form through a hosting
            // runtime that holds the request, response, buffer and context.
            HostingRuntime runtime =
                new HostingRuntimeImpl (request, response, responseBuffer, serviceContext);

            XFormsRequestBroker xformsRequestBroker =
                new XFormsRequestBroker (runtime, MessageCatalog.errorCatalog);

            xformsRequestBroker.invoke ();
        } else if (ResultType.XHTMLMP == resultType) {
            // XHTML-MP path: the stored document element is reused as the result, and the context
            // is marked as not holding a newly fetched document.
            Element xhtmlElement = doc.getDocumentElement ();
            serviceContext.setMPResult (xhtmlElement);
            serviceContext.setHasNewXFormsDocument (false);
            String docSeqNum = doc.getNextDocumentSeqNum();
            // The document id and its next sequence number are handed to the response wrapper for
            // the page it renders.
            response.setDocIdOfRenderableXformsDoc (docId, docSeqNum);
        } else {
            // Any other result type is rejected; doFilter's catch then reports it as an error.
            throw new IllegalStateException ();
        }
    }

    private void processRequestWithoutXForms(SdkRequestWrapper request, 
                                             SdkResponseWrapper response,
                                             ProxyHttpServletResponse responseBuffer,
                                             SdkServiceContext serviceContext,
                                             FilterChain chain)
        throws IOException, ServletException, XFormsException, SdkException {
        XFormsDocument doc = null;

        // The back end writes into responseBuffer, not the client response; every step after this
        // reads from that buffer.
        chain.doFilter(request, responseBuffer);
        final SdkSession session = request.getSdkSession();
        // This runs before the document is registered because it sets the base URL that getBaseURL
        // returns below, along with the filter mode.
        storeResponseHeaders (serviceContext, responseBuffer);
        // Overwrites the request's PAencoding parameter with the charset from the back end's
        // Content-Type header.
        storeBackEndCharacterEncoding (request, responseBuffer);
        storeCookies (session, responseBuffer);

        // Parsing here is what may place an XForms document in the context for the check below.
        storeContent(responseBuffer, serviceContext);

        doc = serviceContext.getXFormsDocument();

        if (doc != null) {
            URL baseURL = serviceContext.getBaseURL();
            ResultType resultType = serviceContext.getResultType ();

            // The session stores the document with its result type and base URL and returns the id
            // that later requests send as PAxfdoc; the same id is written back into the document.
            String docid = session.setXFormsDocument(doc, resultType, baseURL);

            doc.setDocumentId(docid);
            serviceContext.setHasNewXFormsDocument (true);
            // Only XHTML documents that contain a UI control go through XForms initialization
            // here; any other XHTML document is only registered.
            if (resultType == ResultType.XHTML && doc.containsXFormsUIControl()) {
                HostingRuntime runtime =
                    new HostingRuntimeImpl (request, response, responseBuffer, serviceContext);

                LoadSubmitDelegator delegator = new LoadSubmitDelegatorImpl (runtime);
                ResourceLoader loader = new ResourceLoaderImpl (runtime);
                XFormsProcessor processor = new XFormsProcessor (delegator, loader);

                // The error collector is cleared and set to record warnings before initialization;
                // the finally block logs and clears collected messages even when
                // processInitialization throws, and that exception then propagates.
                XFormsError error = doc.getXFormsError ();
                error.reset ();
                error.showWarnings (true);
                String xformsErrorMessages = null;
                int numXFormsErr = -1;
                try {
                    processor.setXFormsDocument (doc);
                    processor.processInitialization ();
                } finally {
                    numXFormsErr = error.getNumberOfErrors ();
                    if (numXFormsErr > 0) {
                        xformsErrorMessages = error.flushErrorMessages();
                        Logger.getInstance().logWarning(xformsErrorMessages);
                        error.reset ();
                    }
                }
            } else if (ResultType.XHTMLMP == resultType) {
                serviceContext.setHasNewXFormsDocument (true);
            }

            // Every registered document, whatever its result type, has its id and next sequence
            // number passed to the response wrapper.
            String docSeqNum = doc.getNextDocumentSeqNum();
            response.setDocIdOfRenderableXformsDoc (docid, docSeqNum);
        }
    }

    public static XFormsDocument getXFormsDocument(SdkRequestWrapper request) {
        XFormsDocument doc = null;
        String docid = request.getParameter("PAxfdoc");
        s_logger.logRT(request, "docid = " + docid);
        // An absent or empty PAxfdoc yields null without touching the session.
        if (docid != null && docid.length() > 0) {
            SdkSession session = request.getSdkSession();
            doc = session.getXFormsDocument(docid);
        }
        return doc;
    }

    private void postProcess(SdkRequestWrapper request, 
                             SdkResponseWrapper response,
                             ProxyHttpServletResponse responseBuffer,
                             SdkServiceContext serviceContext) throws Exception {
        ResultProcessor rp = serviceContext.getResultProcessor();
        // The flag is set on the context before the result processor runs with it.
        serviceContext.setProcessingResult(true);
        rp.processResult(serviceContext);
    }

    private void storeResponseHeaders(SdkServiceContext serviceContext, 
                                      ProxyHttpServletResponse response) {
        String baseURLStr = response.getHeader(
                                AbstractContentRetriever.HEADER_ORACLE_BASE_URL);
        if ((baseURLStr == null) || (baseURLStr.length() == 0)) {
            // Assume it is a filter. 
            // A filter does not have a base URL
            HttpServletRequest request = serviceContext.getRequest();
            baseURLStr = getAbsoluteURL(request);
            serviceContext.setFilterMode(true);
        } else {
            // Assume it is a proxy
            serviceContext.setFilterMode(false);
        }
        // XHTML results of the back end are parsed with this base URL (their relative links)
        Util.setDocumentBaseURL(baseURLStr);
        try {
            // A base string that does not parse as a URL leaves the context's base URL unset,
            // while Util already holds the string.
            URL baseURL = new URL(baseURLStr);
            serviceContext.setBaseURL(baseURL);
        } catch (MalformedURLException ex) {
            // Do nothing, leave base URL blank
        }

        String refererURLStr = response.getHeader(
                                   AbstractContentRetriever.HEADER_ORACLE_REFERER_URL);
        // The referer is stored only when the back end sent a non-empty header.
        if (refererURLStr != null && refererURLStr.length() > 0) {
            serviceContext.setRefererURL(refererURLStr);
        }
        int logLevel = s_logger.getLogLevel();
        // At log level 2 or higher, every value of every back-end header is logged as a "name:
        // value" line.
        if (logLevel >= 2) {
            StringBuffer debugMsg = new StringBuffer(
               "Response HTTP headers received from back end application:");
            debugMsg.append(HttpConstants.LINE_SEPARATOR);
            String [] headerNames = (String[]) response.getHeaderNames().toArray(new String[0]);
            if (headerNames != null) {
                for (int i = 0; i < headerNames.length; i++) {
                    String name = headerNames[i];
                    String[] headerValues = response.getHeaderValues(name);
                    if (headerValues != null) {
                        for (int j = 0; j < headerValues.length; j++) {
                            String value = headerValues[j];
                            debugMsg.append(name);
                            debugMsg.append(": ");
                            debugMsg.append(value);
                            debugMsg.append(HttpConstants.LINE_SEPARATOR);
                        }
                    }
                }
                s_logger.logInfo(serviceContext.getRequest(), debugMsg.toString());
            }
        }
    }

    private void storeBackEndCharacterEncoding(SdkRequestWrapper request,
                                               ProxyHttpServletResponse response) {
        String contentType = response.getHeader(HttpConstants.HEADER_CONTENT_TYPE);
        String encoding = ProxyHttpServletResponse.parseCharacterEncoding(contentType);
        // When parseCharacterEncoding finds no charset and returns null, ISO-8859-1 is used.
        encoding = encoding == null ? HttpConstants.ISO8859_1 : encoding;
        request.setParameter("PAencoding", encoding);
    }


    private static final String getAbsoluteURL(HttpServletRequest request) {
        // getRequestURL gives scheme, host, port and path, without the query string.
        return request.getRequestURL().toString();
    }

    private void storeCookies(SdkSession session, ProxyHttpServletResponse response) {
        Cookie[] cookies = response.getCookies();
        // Cookies are stored on the session only when the back end set at least one, so a response
        // without cookies does not call setCookies.
        if (cookies != null && cookies.length > 0) {
            session.setCookies(cookies);
        }

    }

    private void initRepository() throws SdkException {
        // The repository is read from the /repository directory of the web application.
        String repositoryDirStr = m_servletContext.getRealPath("/repository");
        File repositoryDir = new File(repositoryDirStr);
        String reloadDevicesStr = 
               m_filterConfig.getInitParameter("autoreload.devices");
        if ((reloadDevicesStr == null) || (reloadDevicesStr.length() == 0)) {
            reloadDevicesStr = "true"; // default to reload
        }

        // Both auto-reload flags default to true when the init parameter is missing or empty; any
        // value other than "true" in any case means false, so "yes" gives false.
        boolean reloadDevices = (new Boolean(reloadDevicesStr)).booleanValue();
        String reloadTransformersStr = 
               m_filterConfig.getInitParameter("autoreload.transformers");
        if ((reloadTransformersStr == null) || (reloadTransformersStr.length() == 0)) {
            reloadTransformersStr = "true"; // default to reload all transformers
        }

        boolean reloadTransformers = 
                    (new Boolean(reloadTransformersStr)).booleanValue();
        s_repository = new SdkRepository(repositoryDir, reloadDevices, reloadTransformers);
        // The load runs inside init, so a failure here fails init and leaves s_initialized false
        // for the next attempt.
        s_repository.load();
    }
    
    private void setXMLValidation() {
        String valMode = m_filterConfig.getInitParameter("xml.validation.mode");
        // Only "true" in any case turns validation on; a missing or other value turns it off.
        if ("true".equalsIgnoreCase(valMode)) {
            XML.setValidate(true);
        } else {
            XML.setValidate(false);
        }
    }

    private void logRequestURL(SdkRequestWrapper request) {
        int logLevel = s_logger.getLogLevel();
        // At log level 2 or higher, the request URL is logged, with "?" and the query string
        // appended when one is present.
        if (logLevel >= 2) {
            StringBuffer debugMsg = new StringBuffer("Request URL:");
            debugMsg.append(HttpConstants.LINE_SEPARATOR);
            String requestURL = request.getRequestURL().toString();
            debugMsg.append(requestURL);
            String queryString = request.getQueryString();
            if (queryString != null) {
                debugMsg.append("?");
                debugMsg.append(request.getQueryString());
            }
            s_logger.logInfo(request, debugMsg.toString());
        }
    }
    
    public static SdkRepository getRepository() {
        return s_repository;
    }

    private void initAppsDir() {
        String appsDirStr = null;
        if ((appsDirStr == null) || (appsDirStr.length() == 0)) {
            // The apps directory resolves to /apps of the web application.
            appsDirStr = m_servletContext.getRealPath("/apps");
        }
        s_appsDir = new File(appsDirStr);
        // The directory and any missing parents are created when absent.
        if (!s_appsDir.exists()) {
            s_appsDir.mkdirs();
        }
    }

    public static File getAppsDir() {
        return s_appsDir;
    }

    public static Logger getLogger() {
        return s_logger;
    }

    public void reportError(SdkRequestWrapper request, 
                            SdkResponseWrapper response,
                            Throwable th) {
        Logger logger = Logger.getInstance();
        int logLevel = logger.getLogLevel();
        // Errors are logged at level 0 and above; then an error page suited to the session's
        // device is attempted.
        if (logLevel >= 0) {
            logger.logError(request, th);
        }
        try {
            SdkSession session = request.getSdkSession();
            // With no session, for example when preProcess failed before finding one, no error
            // page is sent.
            if (session != null) {
                SdkDeviceV2 device = session.getDevice();

                response.sendError(th, device);
            }
        } catch (Exception e) {
            // Ignore this error. We are just trying to send an error page to the client
            // Exception handling may have already been done above
            logger.logError(request, "Ignored error when creating end user error information:" + e);
        }
    }

    public static SdkServiceContext lookupServiceContext() {
        // Returns the context of the doFilter call running on this thread, or null if none is
        // running.
        return (SdkServiceContext) s_serviceContexts.get();
    }

    // Loads a class by name, turning a missing class into NoClassDefFoundError
    static Class classForName(String className) {
       try {
          // Uses the class loader of this class.
          return Class.forName(className);
       } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
       }
    }

}

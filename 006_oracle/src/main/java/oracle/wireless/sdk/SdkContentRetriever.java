package oracle.wireless.sdk;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.panama.http.HttpClient;
import oracle.panama.http.UserCookies;
import oracle.panama.xproxy.AbstractContentRetriever;
import oracle.wireless.sdk.rt.SdkServiceContext;
import oracle.wireless.sdk.rt.SdkSession;
import oracle.wireless.sdk.util.Logger;

/**
 * Understands the SDK specific storage of cookies.
 *	
 */
public class SdkContentRetriever extends AbstractContentRetriever {
    private boolean initialized = false;
	
    private static boolean longURLFormat = true;

    /**
     * @see javax.servlet.GenericServlet#init(ServletConfig config)
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);

        // The flag is per instance, so a repeated init on the same servlet skips the setup below.
        // The superclass init still runs each time.
        synchronized (SdkContentRetriever.class) {
            if (initialized) {
                return;
            }
            initialized = true;

            ServletContext sc = config.getServletContext();

            // Init the logger.
            Logger logger = Logger.getInstance(); 

            try {
                logger.init(sc);
            }
            catch (IOException ex) {
                // Wrapped so the container sees a failed servlet init.
                throw new ServletException(ex);
            }
            
            setURLFormat(config);
        }
        System.out.println("[SdkContentRetriever] SdkContentRetriever initialized.");
    }

    /**
     * Looks up the init parameter for the URL-Format.
     * 
     * @param config
     */
    private void setURLFormat(ServletConfig config) {
        // Only "true", in any case, selects the long format. A missing or other value sets false.
        // The flag is static, so the last servlet to initialize decides it for all.
        String valMode = config.getInitParameter("long.url.format");

        if ("true".equalsIgnoreCase(valMode)) {
            longURLFormat = true;
        }
        else {
            longURLFormat = false;
        }
    }
    
    /**
     * Returns true if long URL format is true or false otherwise.
     * 
     * @return whether the long URL format is used
     */
    public static boolean isLongURLFormat() {
        return longURLFormat;
    }

    /**
     * @see javax.servlet.GenericServlet#destroy()
     */
    public void destroy() {
        super.destroy();

        System.out.println("[SdkContentRetriever] SdkContentRetriever destroyed.");
    }

    /**
     * Sets the required request cookies.  The cookies are obtained from the transcoder session.
     * 
     * @param httpClient
     * @param request
     */
    protected void setRequestCookies(HttpClient httpClient, HttpServletRequest request) {
        SdkServiceContext scx = SdkTranscoder.lookupServiceContext();
        SdkRequestWrapper sdkRequest = scx.getRequest();
        SdkSession sdkSession = sdkRequest.getSdkSession();
        // Cookies come from the SDK session of the current request, not from the servlet request.
        UserCookies cookies = sdkSession.getUserCookies();

        // Create and store the cookies if the session has none yet.
        if (cookies == null) {
            cookies = new UserCookies();
            sdkSession.setUserCookies(cookies);
        }

        httpClient.setRequestCookies(cookies);
    }
    
    /**
     * Logs debugging info.
     * 
     * @param request
     * @param s
     */
    protected void logDebug(HttpServletRequest request, String s) {
        Logger.getInstance().logDebug(request, s);
    }

    /**
     * Saves the returned cookies in the transcoder session.
     * 
     * @param httpClient
     * @param response
     */
    // The client contains set-cookies
    protected void storeResponseCookies(HttpClient httpClient, HttpServletResponse response) {
        // update Cookie info and accumulate cookies.
        UserCookies userCookies = httpClient.getResponseCookies();

        SdkServiceContext scx = SdkTranscoder.lookupServiceContext();
        SdkRequestWrapper sdkRequest = scx.getRequest();
        SdkSession sdkSession = sdkRequest.getSdkSession();
        // Replaces the session's cookies with what the client returned. No merging is done here.
        sdkSession.setUserCookies(userCookies);
    }
    
    /**
     * The default target URL.
     * 
     * @param request The servlet request object.
     * @return A URL pointing to "index.jsp" in the current web application.
     */
    protected String getDefaultTargetURL(HttpServletRequest request) {
        // Get the baseURL from "ContextPath/ServletPath".
        String contextPath = request.getContextPath();
        String servletPath = request.getServletPath();
        // Excludes the PathInfo.
        String absServletPath = contextPath + servletPath;                
        String requestURL = request.getRequestURL().toString(); 
        
        // Locate the absolute servlet path in the request URL.
        int index = requestURL.indexOf(absServletPath);
        
        // Get the base "http://host:port/contextPath/servletPath".
        String absServletURL = requestURL.substring(0, index + absServletPath.length());
        index = absServletURL.lastIndexOf(servletPath);
        
        // Get the base "http://host:port/contextPath"
        absServletURL = absServletURL.substring(0, index);
        
        // Set the default target index URL to the absServletURL.
        return absServletURL + "/index.jsp";
    }    

}

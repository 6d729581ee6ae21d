/*
 * Contract for one HTTP exchange: the caller sets the method, parameters, file uploads, headers
 * and cookies, calls connect, then reads the status, response headers, cookies and body. In the
 * implementation shown, connect sends the request only once, and reading the body before connect
 * throws IllegalStateException. Configuration calls therefore belong before connect and response
 * getters after it.
 */
package oracle.panama.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.panama.http.util.HttpFileParameter;

import org.w3c.dom.Element;

public interface HttpClient
{
    /**
     * In the implementation shown, this is the URL the response finally came from, or the request
     * URL when there is no response yet.
     */
    URL getEffectiveURL();
    String getOriginalURL();
    String getConnectURL();
    String getPath();
    String getFinalQuery();
    
    RequestMethod getRequestMethod();
    void setRequestMethod(RequestMethod method);
    
    boolean getFollowSSORedirects();
    void setFollowSSORedirects(boolean followSSORedirects);
    
    UserCookies getResponseCookies();
    void setRequestCookies(UserCookies requestCookies);
    void setHttpServletRequestCookies(javax.servlet.http.Cookie [] cookies);
    
    void addParameter(String name, String value);
    void addEncodedParameter(String name, String value);
    void addParameter(String name, String[] values);
    void addEncodedParameter(String name, String[] values);
    void addParameters(Hashtable params);
    void removeParameter(String name);
    void addFileParameter(String paramName, HttpFileParameter param);
    void addFileParameters(Hashtable params);
    
    void addRequestHeaders(Hashtable hdrs);
    void addRequestHeader(String hdrName, String hdrValue);
    Enumeration getRequestHeaderNames();
    String [] getRequestHeaders(String hdrName);
    String getRequestHeader(String hdrName);
    
    Enumeration getResponseHeaderNames();
    String [] getResponseHeaders(String hdrName);
    String getResponseHeader(String hdrName);
    
    InputStream getInputStream() throws IOException;
    String getDebugTextData() throws IOException;
    String getTextData() throws IOException;
    Element getXMLData() throws Exception;
    byte [] getBinaryData() throws IOException;
    
    String getEncoding();
    void setEncoding(String encoding);
    
    int getResponseCode();
    String getResponseMessage();
    
    /**
     * Returns whether the response was judged to be text; a repeated call returns that flag again
     * without sending another request.
     */
    boolean connect() throws MalformedURLException, IOException;
    
    boolean isUserAuthenticated();
    
    void setOracleSSLCredential(String path, String pwd) throws IOException;

}

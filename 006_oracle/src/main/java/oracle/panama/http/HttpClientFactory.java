/*
 * Creates HttpClient instances and chooses the implementation once. If the HTTPClient library's
 * HTTPConnection class can be loaded, clients are built on that library; otherwise they use the
 * JDK. Every overload ends in the String, method and debug form.
 */
package oracle.panama.http;

import java.net.URL;

import oracle.panama.util.CommonUtils;

public class HttpClientFactory 
{
    private static HttpClientFactory instance = new HttpClientFactory();
    
    private boolean useHTTPClient = false;

    public static HttpClientFactory getInstance()
    {
        return instance;
    }

    private HttpClientFactory() 
    {
        super();
        try 
        {
           // Only whether the class can be loaded is tested; a ClassNotFoundException keeps the
           // JDK implementation selected.
           CommonUtils.loadClass(this,"HTTPClient.HTTPConnection");
           useHTTPClient = true;
        } 
        catch(ClassNotFoundException ex) 
        {
           useHTTPClient = false;
        }
    }
    
    public HttpClient createHttpClient(String url)
    {
        // The defaults are GET with debug off; the URL overloads pass toExternalForm of their
        // argument.
        return createHttpClient(url, RequestMethod.GET, false);
    }

    public HttpClient createHttpClient(URL url)
    {
        return createHttpClient(url.toExternalForm(), RequestMethod.GET, false);
    }

    public HttpClient createHttpClient(String url, RequestMethod method)
    {
        return createHttpClient(url, method, false);
    }

    public HttpClient createHttpClient(URL url, RequestMethod method)
    {
        return createHttpClient(url.toExternalForm(), method, false);
    }
    
    public HttpClient createHttpClient(String url, RequestMethod method, boolean debug)
    {
        HttpClient client;
        //use the HTTPClient library if it is available, the JDK otherwise
        if(useHTTPClient) client = new HttpClientHTTPImpl(url, method, debug);
        else client = new HttpClientJDKImpl(url, method, debug);
        return client;
    }
    
    public HttpClient createHttpClient(URL url, RequestMethod method, boolean debug)
    {
        return createHttpClient(url.toExternalForm(), method, debug);
    }
}

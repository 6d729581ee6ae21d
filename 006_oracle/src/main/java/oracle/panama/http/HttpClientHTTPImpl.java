/*
 * Runs one HTTP request through the HTTPClient library. connect builds an HTTPConnection with its
 * own context and with the library's cookie and redirection modules removed. It encodes
 * parameters, files and headers into name-value pairs and sends the request as POST or GET. It
 * then records the status, headers and cookies and follows HTTP and SSO redirects itself. Upload
 * content types travel through a per-thread map that the JVM-wide FileNameMapImpl reads:
 * addFileParameter fills the map and connect removes those entries again after the request.
 */
package oracle.panama.http;

import HTTPClient.Codecs;
import HTTPClient.DefaultAuthHandler;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;
import HTTPClient.URI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.FileNameMap;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import oracle.panama.http.util.HttpFileParameter;
import oracle.panama.http.util.MultiValue;
import oracle.panama.util.CommonUtils;
import oracle.security.ssl.OracleSSLCredential;

public class HttpClientHTTPImpl extends AbstractHttpClient
{

    static 
    {
        // These settings apply to the whole JVM. URL handlers for all code in the process resolve
        // through the HTTPClient package, authentication never prompts, and the global FileNameMap
        // is replaced. Names not registered on the current thread are passed on to the previous map.
        System.setProperty("java.protocol.handler.pkgs","HTTPClient");
        DefaultAuthHandler.setAuthorizationPrompter(null);
        previousFileNameMap = URLConnection.getFileNameMap();
        URLConnection.setFileNameMap(new FileNameMapImpl());
        try
        {
            // If a module class is missing, its field stays null and createHTTPConnection skips
            // removing that module.
            cookieModuleClass = CommonUtils.loadClass(HttpClientHTTPImpl.class,"HTTPClient.CookieModule");
        }
        catch(ClassNotFoundException ex)
        {}

        try
        {
            redirectionModuleClass = CommonUtils.loadClass(HttpClientHTTPImpl.class,"HTTPClient.RedirectionModule");
        }
        catch(ClassNotFoundException ex)
        {}
    }
    
    /**
     * Counter for connection contexts; it is read and advanced only through the synchronized
     * getContextID.
     */
    private static long contextID = 0;
    
    /**
     * Holds, for each thread, a HashMap from a file's base name to its content type.
     */
    private static ThreadLocal fileNameMaps = new ThreadLocal();
    
    private static FileNameMap previousFileNameMap;
    
    private static Class cookieModuleClass;
    private static Class redirectionModuleClass;
    
    private HTTPConnection httpConnection;
	private HTTPResponse httpResponse;
    /**
     * Pairs of the last request, kept so that getFinalQuery can render them after connect.
     */
    private NVPair[] query;
    
    
    HttpClientHTTPImpl(String url , RequestMethod method) 
    {
    	this(url, method, false);
    }

    HttpClientHTTPImpl(String url , RequestMethod method, boolean isDebug) 
    {
    	super(url, method, isDebug);
        // connectURLStr starts as the given string; createHTTPConnection rebuilds url from
        // originalURLStr on each connect.
        connectURLStr = url;
    }
    
    /**
     * Before connect there is no response, so the url field is returned. After connect the
     * response's effective URI is returned, or url again if reading that URI fails.
     */
    public URL getEffectiveURL()
    {
        URL rv = null;
        if(httpResponse != null)
        {
        	try
        	{
            	URI uri = httpResponse.getEffectiveURI();
            	rv = uri.toURL();
        	}
        	catch(IOException ex)
        	{
        		rv = url;
        	}
        	catch(ModuleException ex)
        	{
        		rv = url;
        	}
        }
        else rv = url;
        
        return rv;
    }
    
    public boolean connect() throws MalformedURLException, IOException
    {
        // A second call sends nothing and returns the text flag from the first call.
        if(connected) return text;

        //I. Create HTTPConnection.
        createHTTPConnection();

        //II. Create HTTPResponse
        createHTTPResponse();
        HashMap fileNameMap = (HashMap) fileNameMaps.get();
        // Removes this client's content types so that they do not carry over into the next request
        // on the same thread. Redirects below clear fileParameters, so this runs first.
        if(fileNameMap != null)
        {
            // Each fileParameters value is a Vector of File. Entries are removed by base name, the
            // same key that addFileParameter used.
            for(Enumeration e = fileParameters.elements(); e.hasMoreElements();)
            {
                Vector files = (Vector) e.nextElement();
                for(int i=0; i < files.size(); i++) fileNameMap.remove(((File)files.elementAt(i)).getName());
            }
        }

        // The client is marked connected before status and headers are read. From here on,
        // getOriginalInputStream no longer throws, and a later connect returns at once even if the
        // steps below fail.
        connected = true;

        //III. Store response status and headers
        try
        {
	        // ModuleException from the library is rethrown as IOException, so callers see only
	        // connect's declared exceptions.
	        responseCode = httpResponse.getStatusCode();
    	    responseMessage = httpResponse.getReasonLine();
        }
        catch(ModuleException ex)
        {
        	throw new IOException(ex.toString());
        }
        fetchResponseHeaders();

        // Codes 300 to 305 are followed, except 304 Not Modified: 302 is followed, while 304 and
        // 200 are not.
        if(responseCode >= HttpURLConnection.HTTP_MULT_CHOICE && 
           responseCode <= HttpURLConnection.HTTP_USE_PROXY &&
           responseCode != HttpURLConnection.HTTP_NOT_MODIFIED)
        {
            followHTTPRedirects();
        }
        
        guessIsTextData();
        
        // SSO redirect handling runs last, after any HTTP redirects and the text check.
        followSSORedirects();
        
        return text;
    }
    
    /**
     * Callers must connect first; library failures surface as IOException.
     */
    protected InputStream getOriginalInputStream() throws IOException
    {
        if(! connected) throw new IllegalStateException("Not connected");
		try
		{
        	return httpResponse.getInputStream();
		}
		catch(ModuleException ex)
		{
			throw new IOException(ex.toString());
		}
    }
    
    /**
     * Synchronized on the class so that concurrent connections get distinct ids (0, 1, 2 in call
     * order).
     */
    private static synchronized long getContextID()
    {
    	return contextID++;
    }
    
    private void createHTTPConnection() throws MalformedURLException, IOException
    {
        // A malformed originalURLStr fails here, before any connection object exists.
        url = new URL(originalURLStr);
        httpConnection = new HTTPConnection(url);
        long id = getContextID();
        //give each connection its own context
        httpConnection.setContext(new Long(id));
        
        String protocol = httpConnection.getProtocol();
        // Only https connections go through the credential and trust-point steps.
        if("https".equals(protocol) || "https".equalsIgnoreCase(protocol))
        {
        	setSSLCredential();
        	try
        	{
        		setCertificates();
        	}
        	catch(CertificateException ex)
        	{
        		throw new IOException(ex.toString());
        	}
        }
        
        // With the library's cookie and redirection modules removed, cookies and redirects are
        // left to storeResponseCookies, followHTTPRedirects and followSSORedirects in this class.
        if(cookieModuleClass != null) httpConnection.removeModule(cookieModuleClass);
        if(redirectionModuleClass != null) httpConnection.removeModule(redirectionModuleClass);        
        // A timeout of 0 makes HTTPConnection wait without a limit.
        httpConnection.setTimeout(0);
    }
    
    /**
     * The served HTTPClient library speaks plain http only (an https URL fails in the
     * HTTPConnection constructor) and takes no SSL credential or trust point, so the credential
     * and the trust points stay with this client.
     */
    private void setSSLCredential()
    {
    	if(credential != null)
    	{
    	}
    	else
    	{
    		// The class lock guards defaultCredential. The served library takes no credential, so
    		// neither the per-client nor the default credential, nor an empty one, is set on it.
    		synchronized(AbstractHttpClient.class)
    		{
	    		if(defaultCredential != null)
	    		{
	    		}
	    		else
	    		{
	    		}
    		}
    	}
    }

    private void setCertificates() throws CertificateException
    {
        Vector certificates = null;
        synchronized(trustPoints)
        {
            // The trust points are copied under their lock; the served library takes none, so no
            // certificate is installed.
            certificates = (Vector)trustPoints.clone();
        }
        if(certificates != null)
        {
           int size = certificates.size();
           for(int i=0; i < size; i++)
           {
               Certificate cert = (Certificate)certificates.elementAt(i);
           }
        }
    }
    
    /**
     * Joins the pairs of the last request as name=value separated by '&', without escaping: pairs
     * (a,1) and (b,x y) give "a=1&b=x y". Before connect, or when there are no pairs, the result
     * is an empty string.
     */
    public String getFinalQuery()
    {
    	String rv;
    	if(query != null && query.length > 0)
    	{
	    	StringBuffer buf = new StringBuffer(1024);
	    	for(int i=0; i < query.length; i++)
	    	{
	    		if(i > 0) buf.append('&');
	    		String name = query[i].getName();
	    		String value = query[i].getValue();
	    		buf.append(name);
	    		buf.append('=');
	    		buf.append(value);
	    	}
	    	rv = buf.toString();
    	}
    	else rv = "";
        return rv;
    }
    
    /**
     * The multipart body is encoded first, and the header returned in hdrs is added to the request
     * headers before createRequestHeaders copies them; reversing these steps would send the body
     * without that header.
     */
    private void createHTTPResponse() throws IOException
    {
        query = createFinalQuery();
        
        NVPair [] files = createFilesNVPairs();
        //handle files ...
        byte [] data = null;
        // Multipart encoding happens only when at least one file was added; otherwise data stays
        // null.
        if(files != null && files.length > 0)
        {
            NVPair[] hdrs = new NVPair[1];
            data = Codecs.mpFormDataEncode(query, files, hdrs);
            String hdrName = hdrs[0].getName();
            String hdrValue = hdrs[0].getValue();
            addRequestHeader(hdrName, hdrValue);
        }
        
        NVPair[] headers = createRequestHeaders();
        
        // The URL's own query is cut off, so "/app/x?a=1" becomes "/app/x". Only the pairs from
        // the parameter table are sent.
        String file =  url.getFile();
        int index = file.indexOf('?');
        if(index > 0) file = file.substring(0, index);

        // The served HTTPClient library has no query encoding setting: it escapes the query in the
        // JVM's default character set.
        
        try
        {
	        // POST sends the multipart bytes when there are files and the pairs as a form body
	        // otherwise. Every other method is sent as GET, with the pairs as the query.
	        if(RequestMethod.POST == requestMethod)
    	    {
    	    	if(data != null)
    	    	{
    	    		httpResponse = httpConnection.Post(file, data, headers);
    	    	}
    	    	else
    	    	{
    	        	httpResponse = httpConnection.Post(file, query, headers);
    	    	}
	        }
    	    else
        	{
	    		// A GET request with files fails before anything is sent.
	    		if(data != null) throw new IOException("Cannot send files using HTTP GET method");
            	httpResponse = httpConnection.Get(file, query, headers);
        	}
        }
        catch(ModuleException ex)
        {
        	throw new IOException(ex.toString());
        }
    }    

    /**
     * Pairs follow the key order of the parameters table. A multi-valued parameter repeats its
     * name: color with red and blue gives (color,red) and (color,blue).
     */
    private NVPair[] createFinalQuery()
    {
        Vector buf = new Vector();
        for(Enumeration e = parameters.keys(); e.hasMoreElements();)
        {
            String name = (String) e.nextElement();
            MultiValue param = (MultiValue) parameters.get(name);
            //handle multi-valued parameters
            if(param.isSingleValue())
            {
                String value = param.getValue();
                NVPair pair = new NVPair(name, value);
                buf.addElement(pair);
            }
            else
            {
                String [] values = param.getValues();
                for(int i=0; i < values.length; i++)
                {
                    NVPair pair = new NVPair(name, values[i]);
                    buf.addElement(pair);
                }
            }
        }
        
        NVPair [] rv = new NVPair[buf.size()];
        buf.copyInto(rv);
        return rv;
    }
    
    /**
     * Each file gives one pair, named by its parameter and valued with the file's absolute path,
     * so a parameter with two files yields two pairs with the same name.
     */
    private NVPair[] createFilesNVPairs()
    {
        Vector buf = new Vector();
        for(Enumeration e = fileParameters.keys(); e.hasMoreElements();)
        {
            String name = (String) e.nextElement();
            Vector files = (Vector)fileParameters.get(name);
            int size = files.size();
            for(int i=0; i < size; i++)
            {
                File file = (File)files.elementAt(i);
                String value = file.getAbsolutePath();
                NVPair pair = new NVPair(name, value);
                buf.addElement(pair);

            }
        }
        NVPair [] rv = new NVPair[buf.size()];
        buf.copyInto(rv);
        return rv;
    }   
    
    /**
     * setRequestCookies receives the URL's protocol and runs before the header table is read.
     */
    private NVPair[] createRequestHeaders()
    {
        String protocol = url.getProtocol();
        setRequestCookies(protocol);

        Vector buf = new Vector();
        for(Enumeration enumeration = requestHeaders.keys(); enumeration.hasMoreElements();)
        {
            String headerName = (String) enumeration.nextElement();
            MultiValue header = (MultiValue) requestHeaders.get(headerName);
            if(header.isSingleValue())
            {
                    String value = header.getValue();
                    NVPair pair = new NVPair(headerName, value);
                    buf.addElement(pair);
            }
            else
            {
                    String [] values = header.getValues();
                    for(int h=0; h < values.length; h++)
                    {
                        NVPair pair = new NVPair(headerName, values[h]);
                        buf.addElement(pair);
                    }
            }
        }
         
        NVPair [] rv = new NVPair[buf.size()];
        buf.copyInto(rv);
        return rv;
    }

    /**
     * Header names are stored lowercased, so names that differ only in case share one MultiValue.
     * Cookies are stored only after the whole table is filled.
     */
    private void fetchResponseHeaders() throws IOException
    {
    	try
    	{
	    for(Enumeration enumeration = httpResponse.listHeaders(); enumeration.hasMoreElements();)
        {
            String name = (String) enumeration.nextElement();
            String value = httpResponse.getHeader(name);

            //Store headers keyed by their lowercase forms
            String lowerName = name.toLowerCase();
            MultiValue header = (MultiValue) responseHeaders.get(lowerName);
            if(header == null)
            {
                header = new MultiValue(lowerName, value);
                responseHeaders.put(lowerName, header);
            }
            else
            {
                header.addValue(value);
            }
        }
    	}
    	catch(ModuleException ex)
    	{
    		throw new IOException(ex.toString());
    	}

        storeResponseCookies();
    }  
    
    /**
     * The content type is keyed by the file's base name in this thread's map, which is created on
     * first use. A later file with the same base name on the same thread replaces the earlier type
     * until connect removes it.
     */
    public void addFileParameter(String name, HttpFileParameter param)
    {
        File file = param.getFile();
        String contentType = param.getContentType();
        if(name == null || name.length() == 0) throw new IllegalArgumentException("name == null || name.length() == 0");
        
        HashMap fileNameMap = (HashMap) fileNameMaps.get();
        if(fileNameMap == null)
        {
            fileNameMap = new HashMap();
            fileNameMaps.set(fileNameMap);
        }
        String fileName = file.getName();
        fileNameMap.put(fileName, contentType);
        
        super.addFileParameter(name, param);
    }
    
    /**
     * Manual run: posts two text fields and the same file twice to a local server, prints the
     * response headers and body, then exits the JVM.
     */
    public static void main(String [] args) throws Exception
    {
        HttpClient client = new HttpClientHTTPImpl("http://localhost:8080/mfd/UploadTest", RequestMethod.POST);
        client.addParameter("fname", "Jane");
        client.addParameter("lname", "Sample");
        client.addFileParameter("file1", new HttpFileParameter(new File("C:\\jad\\Readme.txt"), "text/plain"));
        client.addFileParameter("file2", new HttpFileParameter(new File("C:\\jad\\Readme.txt"), "text/plain"));
        
        client.connect();
        Enumeration responseHeaderNames = client.getResponseHeaderNames();
        System.out.println("HEADERS\n");
        while(responseHeaderNames.hasMoreElements())
        {
            String name = (String) responseHeaderNames.nextElement();
            String value = client.getResponseHeader(name);
            System.out.println(name + " " + value);
        }
        
        
        String data = client.getTextData();
        System.out.println("\nDATA");
        System.out.println(data);
        
        System.exit(0);
    }
    
    /**
     * The static block installs one instance as the JVM's FileNameMap, so every lookup in the
     * process passes through it.
     */
    public static class FileNameMapImpl implements FileNameMap
    {
        public FileNameMapImpl()
        {}
        
        /**
         * Checks this thread's map first, then the map that was installed before this class. It
         * falls back to "text/plain" when both give null or an empty string.
         */
        public String getContentTypeFor(String fileName)
        {
            HashMap fileNameMap = (HashMap) fileNameMaps.get();
            String contentType = null;
            if(fileNameMap != null) contentType = (String) fileNameMap.get(fileName);
            if(contentType == null && previousFileNameMap != null) contentType = previousFileNameMap.getContentTypeFor(fileName);
            if(contentType == null || contentType.length() == 0) contentType = "text/plain";
            return contentType;
        }

    }
}

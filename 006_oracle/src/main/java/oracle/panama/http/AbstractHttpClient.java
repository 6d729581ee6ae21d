/*
 * Builds and runs one HTTP request at a time and reads its response, leaving the socket work and
 * the effective URL to subclasses through getOriginalInputStream and getEffectiveURL. Before
 * connect, callers fill in the request state: query parameters parsed from the URL, explicit
 * parameters and files, headers seeded from a shared default table, and cookies. Setters throw
 * once connected, and response getters throw until then. After connect, the body is read from the
 * stream at most once and cached as text, a parsed XML element or bytes, as the text flag decides.
 * The SSO and HTTP redirect handlers re-initialize the same instance for the new URL, keep its
 * cookies and call connect again.
 */
package oracle.panama.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.panama.http.util.DataDuplicatingInputStream;
import oracle.panama.http.util.HttpFileParameter;
import oracle.panama.http.util.MultiValue;
import oracle.panama.http.util.SimpleStringTokenizer;
import oracle.panama.rt.util.CharacterTranscoder;
import oracle.security.ssl.OracleSSLCredential;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * This is the abstract base class for an HTTP client implementation.
 *
 */
public abstract class AbstractHttpClient implements HttpClient {

	/**
	 * Runs once when the class is loaded, before any client exists.
	 */
	static
	{
		ProxyFirewall.set();
	}
    /**
     * Both limits are checked before the counter is incremented, so five redirects of each kind
     * are followed and the sixth throws; the counters are never reset, so they count across the
     * whole redirect chain.
     */
    public static final int MAX_SSO_REDIRECTS = 5;
    public static final int MAX_HTTP_REDIRECTS = 5;
    /**
     * Read size used when the response gives no usable content length; also the starting capacity
     * of the text buffer.
     */
    private static final int DEFAULT_BUFFER_SIZE=512    ;
    /**
     * Shared by all instances; the two add methods append to it while holding its own lock, and
     * nothing here removes entries.
     */
    protected static Vector trustPoints = new Vector();
    /**
     * Set at most once, by setDefaultOracleSSLCredential.
     */
    protected static OracleSSLCredential defaultCredential;
    protected OracleSSLCredential credential;
    /**
     * Holds, per thread, a SoftReference to a cached parser; it is consulted only while
     * reuseParser is true.
     */
    private static ThreadLocal xmlParser = new ThreadLocal();
    public static boolean reuseParser = false;
    /**
     * Name of a query or form parameter that addEncodedParameter intercepts instead of storing;
     * interned once.
     */
    protected static final String MOD_OSSO_HTTP_REDIRECT_METHOD = "orclModOssoRedirectMethod".intern();
    protected URL url;
    protected String originalURLStr;
    protected String connectURLStr;
    protected String path;
    /**
     * Parameter name mapped to a MultiValue, so repeated names keep every value.
     */
    protected Hashtable parameters;
    /**
     * Parameter name mapped to a Vector of File objects.
     */
    protected Hashtable fileParameters;
    /**
     * Lower-case header name mapped to a MultiValue; each new client receives these same
     * MultiValue objects by reference.
     */
    protected static Hashtable defaultRequestHeaders = new Hashtable(16, 0.75F);
    protected Hashtable requestHeaders;
    protected Hashtable responseHeaders;
    /**
     * Set only through the intercepted redirect-method parameter; the redirect handlers use it to
     * restore the method the user first asked for.
     */
    protected RequestMethod orclModOssoRedirectMethod;
    protected RequestMethod requestMethod;
    /**
     * Stays -1 until the subclass records a status.
     */
    protected int responseCode = -1;
    protected String responseMessage;
    /**
     * Gates the class: request setters throw when true, and response getters throw when false.
     */
    protected boolean connected;
    /**
     * These three fields cache the body in its three forms; each is filled lazily from the single
     * read of the response stream.
     */
    private String textData;
    private byte[] byteData;
    private Element xmlData;
    /**
     * Chosen by guessIsTextData from the Content-Type header; fetchData branches on it.
     */
    protected boolean text;
    /**
     * Set when fetchData starts; getDebugTextData refuses to run until then.
     */
    protected boolean dataFetched;
    private String debugTextData;
    /**
     * Replaced on every getInputStream call in debug mode; getDebugTextData reads the bytes this
     * wrapper has copied.
     */
    protected DataDuplicatingInputStream debugIn;
    protected String requestEncoding;
    protected String responseEncoding;
    protected UserCookies cookies;
    private boolean followSSORedirects;
    /**
     * Neither counter is cleared by reInitialize, so both limits apply to the whole instance.
     */
    private int ssoRedirects;
    private int httpRedirects;
    private javax.servlet.http.Cookie[] servletRequestCookies;
    private boolean debug;
    private boolean userAuthenticated;

    /**
     * Adds a default HTTP request header.
     * The header name is forced to lowercase.
     *
     * @param name the name of the HTTP request header.
     * @param value the value of the HTTP request header.
     */
    public synchronized static void addDefaultRequestHeader(String name, String value) {
        // Null or empty names and values are ignored, names are lower-cased, and the Cookie header
        // is never stored here because cookies are built per request in setRequestCookies(String).
        if (name != null && name.length() > 0 && value != null && value.length() > 0) {
            name = name.toLowerCase();
            if (!HttpConstants.HEADER_COOKIE.equals(name)) {
                // A second value for an existing name is added in place, so clients created
                // earlier, which share this MultiValue object, see the new value too.
                MultiValue header = (MultiValue)defaultRequestHeaders.get(name);
                if (header == null) {
                    header = new MultiValue(name, value);
                    defaultRequestHeaders.put(name, header);
                }
                else {
                    header.addValue(value);
                }
            }
        }
    }

    /**
     * Constructs a new <code>AbstractHttpClient</code> object with the given URL, HTTP request method,
     * and debug mode flag.
     * @param url the URL.
     * @param method the HTTP request method.
     * @param debug the debug mode flag.
     *
     */
    protected AbstractHttpClient(String url, RequestMethod method, boolean debug) {
        // initialize parses the URL, so parameters from the query string are already present when
        // the constructor returns; SSO redirect following is on by default.
        this.initialize(url, method, debug);

        this.followSSORedirects = true;
        this.userAuthenticated = false;
        this.ssoRedirects = 0;
        this.httpRedirects = 0;
    }

    /**
     * Sets up a fresh per-instance state; called only from the constructor, while reInitialize
     * reuses the existing tables.
     */
    private void initialize(String url, RequestMethod method, boolean debug) {
        this.originalURLStr = url;
        this.requestMethod = method;
        this.debug = debug;

        this.connected = false;
        this.xmlData = null;
        this.parameters = new Hashtable(16, 0.75F);
        this.fileParameters = new Hashtable(16, 0.75F);

        this.requestHeaders = new Hashtable(16, 0.75F);
        // Copies references only; addRequestHeader clones a shared default before adding to it, so
        // the static table is not changed through an instance.
        Enumeration defaultHeaderNames = defaultRequestHeaders.keys();
        while (defaultHeaderNames.hasMoreElements()) {
            String defaultHeaderName = (String)defaultHeaderNames.nextElement();
            MultiValue defaultHeaderValue = (MultiValue)defaultRequestHeaders.get(defaultHeaderName);
            this.requestHeaders.put(defaultHeaderName, defaultHeaderValue);
        }

        this.responseHeaders = new Hashtable(16, 0.75F);

        // Must come after the parameter table is created, because parseURL calls addParameter;
        // requestEncoding is still null at this point, so the query is decoded as ISO-8859-1.
        this.parseURL();
    }

    /**
     * Prepares the instance for a redirect target while keeping request headers, cookies, the
     * request method and the redirect counters; connected is cleared so that the setters called
     * next do not throw.
     */
    protected void reInitialize(String url) {
        this.originalURLStr = url;

        this.parameters.clear();
        this.fileParameters.clear();
        this.responseHeaders.clear();

        this.connected = false;
        this.xmlData = null;

        // Parsing runs after the clear, so parameters from the new URL's query survive while the
        // old ones are dropped.
        this.parseURL();
    }

    /**
     * Same as the other overload, but also switches the request method, for example to the method
     * named by an SSO redirect form.
     */
    protected void reInitialize(String url, RequestMethod method) {
        this.originalURLStr = url;
        this.requestMethod = method;

        this.parameters.clear();
        this.fileParameters.clear();
        this.responseHeaders.clear();

        this.connected = false;
        this.xmlData = null;

        this.parseURL();
    }

    /**
     * Reads the whole file into memory, using available() to size the array, then decodes one
     * X.509 certificate after another from those bytes until none remain, appending each to the
     * shared trust points.
     */
    public static void addBase64Certificates(String filename)
            throws CertificateException, IOException {
        FileInputStream fis = new FileInputStream(filename);
        DataInputStream dis = new DataInputStream(fis);
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        byte[] bytes = new byte[dis.available()];
        dis.readFully(bytes);
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        Certificate cert;
        try
        {
            // Holding the Vector's lock makes all certificates from one file go in as one group,
            // without entries from another thread mixed in.
            synchronized (trustPoints) {
                while (bais.available() > 0) {
                    cert = cf.generateCertificate(bais);
                    trustPoints.addElement(cert);
                }
            }
        } finally {
            try {
                bais.close();
                dis.close();
                fis.close();
            } catch (IOException ignore) {
                // Ignore all exceptions
            }
        }
    }

    /**
     * Synchronized on the class so that two threads cannot both see the credential as unset; a
     * second call throws IllegalStateException instead of replacing the wallet.
     */
    public synchronized static void setDefaultOracleSSLCredential(String walletPath, String password) throws IOException {
        if (defaultCredential == null) {
            defaultCredential = new OracleSSLCredential();
            defaultCredential.setWallet(walletPath, password);
        } else {
            throw new IllegalStateException("The default Oracle SSL credential has already been set");
        }
    }

    /**
     * Per-instance credential; each call replaces the previous one, and the default credential is
     * not touched.
     */
    public void setOracleSSLCredential(String walletPath, String password) throws IOException {
        credential = new OracleSSLCredential();
        credential.setWallet(walletPath, password);
    }

    /**
     * The factory reads every certificate the file holds in a single call; each is then appended
     * to the shared trust points under the Vector's lock.
     */
    public static void addPKCS7Certificates(String filename)
            throws CertificateException, IOException {
        FileInputStream fis = new FileInputStream(filename);
        try
        {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Collection c = cf.generateCertificates(fis);
            Iterator i = c.iterator();
            Certificate cert;
            synchronized (trustPoints) {
                while (i.hasNext()) {
                    cert = (Certificate)i.next();
                    trustPoints.addElement(cert);
                }
            }
        } finally {
            try {
                fis.close();
            } catch (IOException ignore) {
                // Ignore all exceptions
            }
        }
    }

    /**
     * Returns the effective target URL.
     * @return the effective URL.
     */
    public abstract URL getEffectiveURL();

    /**
     * Returns an input stream for reading the HTTP response information. 
     * @return the input stream.
     * @exception java.io.IOException thrown if an I/O error occurs.
     */
    public InputStream getInputStream() throws IOException {
        // In debug mode the stream is wrapped so that whatever the body reader consumes is also
        // copied, for getDebugTextData to decode later.
        if (this.debug) {
            this.debugIn = new DataDuplicatingInputStream(getOriginalInputStream());
            return this.debugIn;
        } else {
            return getOriginalInputStream();
        }
    }

    protected abstract InputStream getOriginalInputStream() throws IOException;

    /**
     * Returns the originally set URL of the target server.
     * @return the original URL.
     */
    public String getOriginalURL() {
        return this.originalURLStr;
    }

    /**
     * Returns the actual URL of the target server.
     * @return the actual URL.
     */
    public String getConnectURL() {
        return this.connectURLStr;
    }

    /**
     * Returns the path component of the original URL of the target server.
     * This value is the original URL without the query-string portion.
     * @return the path.
     */
    public String getPath() {
        return this.path;
    }

    /**
     * Returns the HTTP request method employed.
     * @return the request method {GET, POST}.
     */
    public RequestMethod getRequestMethod() {
        return this.requestMethod;
    }

    /**
     * Sets the HTTP request method.
     * @param method the request method.
     * @exception java.lang.IllegalStateException thrown if already connected to the target server.
     */
    public void setRequestMethod(RequestMethod method) {
        if (this.connected) {
            throw new IllegalStateException("Already connected");
        }
        this.requestMethod = method;
    }

    /**
     * Returns the cookies received by the client from the target server.
     * @return the user cookies set.
     * @exception java.lang.IllegalStateException thrown if not yet connected to the target server.
     */
    public UserCookies getResponseCookies() {
        if (!this.connected) {
            throw new IllegalStateException("Not connected");
        }
        return this.cookies;
    }

    /**
     * Sets the user cookies the client is to send to the target server.
     * This method must be called before {@link #connect()}.
     * 
     * @param cookies the user cookies .
     * @exception java.lang.IllegalStateException thrown if already connected to the target server.
     */
    public void setRequestCookies(UserCookies cookies) {
        if (this.connected) {
            throw new IllegalStateException("Already connected");
        }
        this.cookies = cookies;
    }

    /**
     * These servlet cookies are added, name=value, to the Cookie header that
     * setRequestCookies(String) builds.
     */
    public void setHttpServletRequestCookies(javax.servlet.http.Cookie[] cookies) {
        if (this.connected) {
            throw new IllegalStateException("Already connected");
        }
        this.servletRequestCookies = cookies;
    }

    public void addParameter(String name, String value) {
        if (name == null) {
            throw new IllegalArgumentException("name == null");
        }
        if (value == null) {
            throw new IllegalArgumentException("value == null");
        }

        // Only this entry point rejects nulls; addEncodedParameter stores whatever it is given.
        addEncodedParameter(name, value);
    }

    public void addEncodedParameter(String name, String value) {
        if (this.connected) {
            throw new IllegalStateException("Already connected");
        }

        // The special redirect-method parameter is never sent; a value of GET or POST in any case
        // sets the remembered method, and any other value is dropped silently.
        if (MOD_OSSO_HTTP_REDIRECT_METHOD.equals(name)) {
            if ("GET".equals(value) || "GET".equalsIgnoreCase(value)) {
                this.orclModOssoRedirectMethod = RequestMethod.GET;
            }
            else if ("POST".equals(value) || "POST".equalsIgnoreCase(value)) {
                this.orclModOssoRedirectMethod = RequestMethod.POST;
            }
            return;
        }

        // Repeated names accumulate: adding a=1 and then a=2 stores one MultiValue holding 1 and
        // 2.
        MultiValue param = (MultiValue)this.parameters.get(name);
        if (param == null) {
            param = new MultiValue(name, value);
            this.parameters.put(name, param);
        }
        else {
            param.addValue(value);
        }
    }

    public void addParameter(String name, String[] values) {
        if (name == null) {
            throw new IllegalArgumentException("name == null");
        }
        // An empty or null array is ignored without error, unlike a null single value, which
        // throws.
        if (values == null || values.length == 0) {
            return;
        }

        addEncodedParameter(name, values);
    }

    public void addEncodedParameter(String name, String[] values) {
        if (this.connected) {
            throw new IllegalStateException("Already connected");
        }
        if (values == null || values.length == 0) {
            return;
        }

        // For the special parameter only the first array element decides the method.
        if (MOD_OSSO_HTTP_REDIRECT_METHOD.equals(name)) {
            if ("GET".equals(values[0]) || "GET".equalsIgnoreCase(values[0])) {
                this.orclModOssoRedirectMethod = RequestMethod.GET;
            }
            else if ("POST".equals(values[0]) || "POST".equalsIgnoreCase(values[0])) {
                this.orclModOssoRedirectMethod = RequestMethod.POST;
            }
            return;
        }

        MultiValue param = (MultiValue)this.parameters.get(name);
        if (param == null) {
            param = new MultiValue(name, values);
            this.parameters.put(name, param);
        }
        else {
            param.addValues(values);
        }
    }

    /**
     * Removes every value stored under the name; unknown names are a no-op.
     */
    public void removeParameter(String name) {
        if (this.connected) {
            throw new IllegalStateException("Already connected");
        }
        if (name == null || name.length() == 0) {
            return;
        }

        this.parameters.remove(name);
    }

    /**
     * Accepts MultiValue, String, String[] or Vector values; any other type throws
     * IllegalArgumentException after the entries enumerated before it have already been added.
     */
    public void addParameters(Hashtable params) {
        if (params == null) {
            return;
        }

        Enumeration enumeration = params.keys();
        while (enumeration.hasMoreElements()) {
            String name = (String)enumeration.nextElement();

            Object valueObj = params.get(name);
            if (valueObj instanceof MultiValue) {
                MultiValue param = (MultiValue)valueObj;
                if (param.isSingleValue()) {
                    String value = param.getValue();
                    addParameter(name, value);
                }
                else {
                    String[] values = param.getValues();
                    addParameter(name, values);
                }
            }
            else if (valueObj instanceof String) {
                String value = (String)valueObj;
                addParameter(name, value);
            }
            else if (valueObj instanceof String[]) {
                String[] value = (String[])valueObj;
                addParameter(name, value);
            }
            else if (valueObj instanceof Vector) {
                Vector vector = (Vector)valueObj;
                String[] value = new String[vector.size()];
                vector.copyInto(value);
                addParameter(name, value);
            }
            else {
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * Keeps only the File of each HttpFileParameter, grouped per name in a Vector so that one
     * field can carry several files.
     */
    public void addFileParameter(String name, HttpFileParameter parameter) {
        Vector v = (Vector)fileParameters.get(name);
        if (v == null) {
            v = new Vector();
            fileParameters.put(name, v);
        }
        File file = parameter.getFile();
        v.addElement(file);
    }
    
    
    /**
     * Accepts a single HttpFileParameter or an array of them per name; any other value type throws
     * after earlier entries have been added.
     */
    public void addFileParameters(Hashtable fileParameters){
        if (this.connected) {
            throw new IllegalStateException("Already connected");
        }
        
        if (fileParameters == null) {
            return;
        }
        
        Enumeration names = fileParameters.keys();
        while (names.hasMoreElements()) {
            String name = (String)names.nextElement();
            Object obj = fileParameters.get(name);
            if (obj instanceof HttpFileParameter) {
                addFileParameter(name, (HttpFileParameter)obj);
            }
            else if (obj instanceof HttpFileParameter[]) {
                HttpFileParameter[] values = (HttpFileParameter[])obj;
                if (values != null) {
                    for (int i = 0; i < values.length; i++) {
                        addFileParameter(name, values[i]);
                    }
                }
            }
            else {
                throw new IllegalArgumentException();
            }
        }        
    }
    
    
    /**
     * A String value adds one header value, and a String[] adds each element in order; any other
     * type throws IllegalArgumentException.
     */
    public void addRequestHeaders(Hashtable headers) {
        if (this.connected) {
            throw new IllegalStateException("Already connected");
        }

        if (headers == null) {
            return;
        }

        Enumeration enumeration = headers.keys();
        while (enumeration.hasMoreElements()) {
            String name = (String)enumeration.nextElement();

            Object obj = headers.get(name);
            if (obj instanceof String) {
                addRequestHeader(name, (String)obj);
            }
            else if (obj instanceof String[]) {
                String[] values = (String[])obj;
                if (values != null) {
                    for (int i=0; i<values.length; i++) {
                        addRequestHeader(name, values[i]);
                    }
                }
            }
            else {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Like addDefaultRequestHeader, but per instance: names are lower-cased, and a Cookie header
     * or an empty name or value is ignored.
     */
    public void addRequestHeader(String name, String value) {
        if (this.connected) {
            throw new IllegalStateException("Already connected");
        }
        if (name != null && name.length() > 0 && value != null && value.length() > 0) {
            name = name.toLowerCase();
            if (!HttpConstants.HEADER_COOKIE.equals(name)) {
                MultiValue header = (MultiValue)this.requestHeaders.get(name);
                if (header == null) {
                    header = new MultiValue(name, value);
                    this.requestHeaders.put(name, header);
                }
                else {
                    // The MultiValue is still the object shared with the static defaults, so its
                    // values are copied into a new MultiValue before the add; without this step
                    // one client's header would leak into every client.
                    if (header == defaultRequestHeaders.get(name)) {
                        header = new MultiValue(name, header.getValues().clone());
                        this.requestHeaders.put(name, header);
                    }
                    header.addValue(value);
                }
            }
        }
    }

    public Enumeration getRequestHeaderNames() {
        return this.requestHeaders.keys();
    }

    /**
     * Looks up the name as given and then in lower case, since request header keys are stored
     * lower-cased; it returns an empty array, never null, when nothing matches.
     */
    public String[] getRequestHeaders(String name) {
        String[] rv = null;

        if (name != null && name.length() > 0) {
            MultiValue header = (MultiValue)this.requestHeaders.get(name);
            if (header == null) {
                header = (MultiValue)this.requestHeaders.get(name.toLowerCase());
            }
            if (header != null) {
                rv = header.getValues();
            }
        }
        if (rv == null) {
            rv = new String[0];
        }
        return rv;
    }

    /**
     * Returns the first value, or null when the header is absent.
     */
    public String getRequestHeader(String name) {
        String rv = null;

        String[] values = getRequestHeaders(name);
        if (values != null && values.length > 0) {
            rv = values[0];
        }
        return rv;
    }

    public Enumeration getResponseHeaderNames() {
        return this.responseHeaders.keys();
    }

    /**
     * Same lookup rules as getRequestHeaders, applied to whatever keys the subclass stored for the
     * response.
     */
    public String[] getResponseHeaders(String name) {
        String[] rv = null;

        if (name != null && name.length() > 0) {
            MultiValue header = (MultiValue)this.responseHeaders.get(name);
            if (header == null) {
                header = (MultiValue)this.responseHeaders.get(name.toLowerCase());
            }
            if (header != null) {
                rv = header.getValues();
            }
        }
        if (rv == null) {
            rv = new String[0];
        }
        return rv;
    }

    /**
     * First response value or null; the redirect and content-type logic all read headers through
     * this method.
     */
    public String getResponseHeader(String name) {
        String rv = null;

        String[] values = getResponseHeaders(name);
        if (values != null && values.length > 0) {
            rv = values[0];
        }
        return rv;
    }

    /**
     * Closes the debug wrapper and decodes every byte it copied; an unset response encoding is set
     * to ISO-8859-1 here, which also affects later reads. The result is cached.
     */
    public String getDebugTextData() throws IOException {
        if (!this.connected) {
            throw new IllegalStateException("Not connected");
        }
        if (!this.debug) {
            throw new IllegalStateException("Not in debug mode");
        }
        if (!this.dataFetched) {
            throw new IllegalStateException("Data has not been fetched yet");
        }

        if (this.debugTextData == null) {
            this.debugIn.close();
            byte[] bytes = this.debugIn.getBuffer().toByteArray();
            if (this.responseEncoding == null) {
                this.responseEncoding = HttpConstants.ISO8859_1;
            }
            this.debugTextData = new String(bytes, this.responseEncoding);
        }
        return this.debugTextData;
    }

    public String getTextData() throws IOException {
        if (!this.connected) {
            throw new IllegalStateException("Not connected");
        }

        // The body can be read only once, so if it was already parsed as XML the text is produced
        // by serializing that element instead of reading the stream again.
        if (textData == null) {
            if (xmlData == null) {
                fetchData(false);
            }
            else {
                textData = xmlToString(xmlData);
            }
        }
        return textData;
    }

    /**
     * Relies on the element being the XMLNode implementation of the XML parser in use, whose print
     * method writes the subtree.
     */
    protected String xmlToString(Element element) throws IOException {
        StringWriter sw = new StringWriter();
        XMLNode xmlNode = (XMLNode)element;
        xmlNode.print(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Parses the body on first call; after followSSORedirects rewrote login-page targets, this
     * returns the rewritten tree.
     */
    public Element getXMLData() throws Exception {
        if (!this.connected) {
            throw new IllegalStateException("Not connected");
        }

        if (xmlData == null) {
            fetchData(true);
        }

        return xmlData;
    }

    /**
     * Non-text bodies go straight to fetchBinaryData through fetchData(false); the result is
     * cached in byteData.
     */
    public byte[] getBinaryData() throws IOException {
        if (!this.connected) {
            throw new IllegalStateException("Not connected");
        }

        if (byteData == null) {
            // a text body is read as text; its bytes are that text in the response encoding
            if (this.text) {
                byteData = getTextData().getBytes(responseEncoding);
            } else {
                fetchData(false);
            }
        }

        return byteData;
    }

    public String getEncoding() {
        return requestEncoding;
    }

    /**
     * This encoding decodes the URL query only for URLs parsed after it is set, for example on
     * redirect, and it is the fallback when a text response names no charset.
     */
    public void setEncoding(String enc) {
        if (this.connected) {
            throw new IllegalStateException("Already connected");
        }
        requestEncoding = enc;
    }

    public int getResponseCode() {
        if (!this.connected) {
            throw new IllegalStateException("Not connected");
        }
        return responseCode;
    }

    public String getResponseMessage() {
        if (!this.connected) {
            throw new IllegalStateException("Not connected");
        }
        return responseMessage;
    }

    private void parseURL() {

        int queryIndex = originalURLStr.indexOf('?');

        if (queryIndex < 0)
            path = originalURLStr;
        else {
            path = originalURLStr.substring(0, queryIndex);
            String query = originalURLStr.substring(queryIndex + 1);

            if (query != null || query.length() > 0) {
                SimpleStringTokenizer sst1 = new SimpleStringTokenizer(query,
                        "&");
                while (sst1.hasMoreTokens()) {
                    String token = sst1.nextToken();
                    SimpleStringTokenizer sst2 = new SimpleStringTokenizer(
                            token, "=");
                    // A token without a second part makes the tokenizer throw
                    // NoSuchElementException, which is caught so that the value becomes empty.
                    String name = sst2.nextToken();
                    String value;
                    try {
                        value = sst2.nextToken();
                    } catch (NoSuchElementException nsex) {
                        value = "";
                    }

                    String encoding = (requestEncoding == null) ? HttpConstants.ISO8859_1
                            : requestEncoding;

                    // Both the name and the value are unescaped before they are stored, so they
                    // are kept in decoded form.
                    name = CharacterTranscoder.unescapeValue(name, encoding);
                    value = CharacterTranscoder.unescapeValue(value, encoding);

                    addParameter(name, value);
                } // end while

            }
        }
    }

    /**
     * Rebuilds the Cookie header for the current URL: any earlier header is removed first, and
     * with no cookies none is sent; https marks the request secure.
     */
    protected void setRequestCookies(String protocol) {
        this.requestHeaders.remove(HttpConstants.HEADER_COOKIE);
        if (this.cookies == null) {
            return;
        }

        boolean secure = false;
        if ("https".equals(protocol) || "https".equalsIgnoreCase(protocol)) {
            secure = true;
        }

        // The host goes through getHostName so that cookie matching uses the same host form as
        // storeResponseCookies.
        String host = this.url.getHost();
        host = getHostName(host);

        String defaultPath = this.url.getFile();
        int index = defaultPath.indexOf('?');
        if (index >= 0) {
            defaultPath = defaultPath.substring(0, index);
        }

        String cookieValue = this.cookies.getCookieHeader(host, defaultPath, secure);
        // Servlet cookies follow the user cookies, separated by "; ": user cookie a=1 and servlet
        // cookies x=2 and y=3 give a=1; x=2; y=3.
        if (this.servletRequestCookies != null && this.servletRequestCookies.length > 0) {
            StringBuffer buf = new StringBuffer(256);
            if (cookieValue != null && cookieValue.length() != 0) {
                buf.append(cookieValue);
                buf.append("; ");
            }
            for (int i=0; i<servletRequestCookies.length; i++) {
                buf.append(servletRequestCookies[i].getName());
                buf.append("=");
                buf.append(servletRequestCookies[i].getValue());
                if (i+1 != servletRequestCookies.length) {
                    buf.append("; ");
                }
            }
            cookieValue = buf.toString();
        }
        // An empty result leaves no Cookie header at all, rather than an empty one.
        if (cookieValue != null && cookieValue.length() != 0) {
            MultiValue header = new MultiValue(HttpConstants.HEADER_COOKIE, cookieValue);
            this.requestHeaders.put(HttpConstants.HEADER_COOKIE, header);
        }
    }

    /**
     * Parses every Set-Cookie value into the user cookies, scoping each one to the normalized host
     * and to the URL's file with its query removed, or "/" when the file is empty.
     */
    protected void storeResponseCookies() {
        MultiValue header = (MultiValue)this.responseHeaders.get(HttpConstants.HEADER_SET_COOKIE);
        if (header == null) {
            return;
        }

        String host = this.url.getHost();
        host = getHostName(host);

        String path = this.url.getFile();
        if (path == null || path.length() == 0) {
            path = "/";
        }
        int index = path.indexOf('?');
        if (index >= 0) {
            path = path.substring(0, index);
        }

        if (header.isSingleValue()) {
            String value = header.getValue();
            storeResponseCookie(host, path, value);
        }
        else {
            String[] values = header.getValues();
            for (int i=0; i<values.length; i++) {
                storeResponseCookie(host, path, values[i]);
            }
        }
    }

    /**
     * Creates the cookie store on first use, so a client that sent no cookies can still collect
     * some; null or empty values are skipped.
     */
    private void storeResponseCookie(String host, String path, String cookieValue) {
        if (cookieValue != null && cookieValue.length() > 0) {
            if (this.cookies == null) {
                this.cookies = new UserCookies();
            }
            this.cookies.parseSetCookieHeader(host, path, cookieValue);
        }
    }

    /**
     * Sets the text flag if the response content type denotes text data,
     * otherwise clears it.
     */
    protected void guessIsTextData() {
        // Compares the lower-cased Content-Type with each known text prefix; a missing header
        // leaves the response treated as binary.
        String contentType = getResponseHeader(HttpConstants.HEADER_CONTENT_TYPE);
        this.text = false;
        if (contentType != null) {
            String ct = contentType.toLowerCase();
            for (int i = 0; i < HttpConstants.TEXT_CONTENT_TYPE_PREFIXES.length; i++) {
                if (ct.startsWith(HttpConstants.TEXT_CONTENT_TYPE_PREFIXES[i])) {
                    this.text = true;
                    break;
                }
            }
        }
    }

    /**
     * Marked as fetched before reading, so the flag is true even when the read throws.
     */
    private void fetchData(boolean asXML) throws IOException {
        this.dataFetched = true;

        if (this.text) {
            boolean foundCharSet = findEncoding();
            if (asXML) {
                fetchXMLData(foundCharSet);
            }
            else {
                fetchTextData();
                // fetchTextData swallows its own errors and leaves textData null; this check turns
                // that case into an IOException for the caller.
                if (this.textData == null) {
                    throw new IOException("Cannot read the text data");
                }
            }
        }
        else {
            // A missing or unparsable Content-Length gives -1, which fetchBinaryData replaces with
            // the default buffer size.
            int contentLength = -1;
            String contentLengthStr = getResponseHeader(HttpConstants.HEADER_CONTENT_LENGTH);
            if (contentLengthStr != null) {
                try {
                    contentLength = Integer.parseInt(contentLengthStr);
                } catch (Throwable t) {
                    contentLength = -1;
                }
            }

            fetchBinaryData(contentLength);
        }
    }

    /**
     * Given text/html; charset=UTF-8; q=1, the text after charset= is UTF-8; q=1, and tokenizing
     * on semicolon and space yields UTF-8; the return value reports whether a charset was
     * declared.
     */
    private boolean findEncoding() {
        boolean foundCharSet = false;
        String contentType = getResponseHeader(HttpConstants.HEADER_CONTENT_TYPE);
        if (contentType != null) {
            int ind = contentType.toLowerCase().indexOf("charset=");
            if (ind > -1) {
                String charset = contentType.substring(ind + 8);
                StringTokenizer st = new StringTokenizer(charset, "; ", false);
                responseEncoding = st.nextToken();
                foundCharSet = true;
            }
        }
        // With no declared charset, the request encoding is used, and failing that ISO-8859-1.
        if (responseEncoding == null || responseEncoding.length() == 0) {
            if (requestEncoding != null) {
                responseEncoding = requestEncoding;
            }
            else {
                responseEncoding = HttpConstants.ISO8859_1;
            }
        }
        // Maps the charset name to the name Java's decoders expect before any reader uses it.
        responseEncoding = CharacterTranscoder.getJavaEncoding(responseEncoding);
        return foundCharSet;
    }

    private void fetchBinaryData(int contentLength) throws IOException {
        InputStream rawIn = null;
        BufferedInputStream in = null;
        try {
            rawIn = getInputStream();
            in = new BufferedInputStream(rawIn);
            // Sizes the buffer and read chunk from the content length, if known: a Content-Length
            // of 2048 gives 2048-byte reads, while a missing one gives 512.
            int bufferSize = contentLength > 0 ? contentLength : DEFAULT_BUFFER_SIZE;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(bufferSize);
            BufferedOutputStream out = new BufferedOutputStream(buffer, bufferSize);
            byte[] b = new byte[bufferSize];
            int bytesRead = -1;
            // Reads until end of stream rather than stopping at the content length, so a wrong
            // header does not truncate the body.
            while ((bytesRead = in.read(b)) != -1) {
                out.write(b, 0, bytesRead);
            }
            out.flush();
            this.byteData = buffer.toByteArray();
            try {
                out.close();
            } catch (IOException ignore) {
                // Ignore all exceptions
            }
            try {
                buffer.close();
            } catch (IOException ignore) {
                // Ignore all exceptions
            }
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            }
            catch (IOException ignore) {
                // Ignore all exceptions
            }
            try {
                if (rawIn != null) {
                    rawIn.close();
                }
            }
            catch (IOException ignore) {
                // Ignore all exceptions
            }
        }
    }

    /**
     * With a declared charset the bytes are decoded through a reader in that encoding; otherwise
     * the raw byte stream goes to the parser, which decodes it itself.
     */
    private void fetchXMLData(boolean foundCharSet) throws IOException {
        InputStream in = null;
        InputStreamReader isr = null;
        DOMParser parser = getXMLParser();
        try {
            in = getInputStream();

            try {
                parser = new DOMParser();
            } catch (Exception ex3) {
                throw new IOException(ex3.toString());
            }
            parser.setPreserveWhitespace(true);
            // non-validating mode
            parser.setValidationMode(0);
            // external entities and DTDs resolve to empty content
            parser.setEntityResolver(new EntityResolver() {
                // Every external entity or DTD resolves to an empty document, so parsing never
                // fetches anything beyond the response body.
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });

            if (foundCharSet) {
                try {
                    isr = new InputStreamReader(in, responseEncoding);
                } catch (UnsupportedEncodingException ex) {
                    throw new IOException(ex.toString());
                }

                try {
                    parser.parse(isr);
                } catch (Exception ex2) {
                    throw new IOException(ex2.toString());
                }
            } else {
                try {
                    parser.parse(in);
                } catch (Exception ex2) {
                    throw new IOException(ex2.toString());
                }
            }
            // Only the document element is kept; the redirect handlers search and rewrite it.
            this.xmlData = parser.getDocument().getDocumentElement();
        } finally {
            try {
                if (isr != null) {
                    isr.close();
                }
                if (in != null) {
                    in.close();
                }
                // The parser is reset after use so that a reused per-thread parser starts clean.
                parser.reset();
            } catch (Exception ignore) {
                // Ignore all exceptions
            }
        }
    }

    /**
     * Decodes the whole body into one String, one character at a time through a buffered reader;
     * any failure is printed and swallowed, leaving textData null.
     */
    private void fetchTextData() {
        InputStream in = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            in = getInputStream();

            try {
                isr = new InputStreamReader(in, responseEncoding);
            } catch (UnsupportedEncodingException ex) {
                throw new IOException(ex.toString());
            }
            br = new BufferedReader(isr);
            StringBuffer buffer = new StringBuffer(DEFAULT_BUFFER_SIZE);
            int ch = -1;
            while ((ch = br.read()) != -1) {
                buffer.append((char)ch);
            }
            this.textData = buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (isr != null) {
                    isr.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignore) {
                // Ignore all exceptions
            }
        }
    }

    public boolean getFollowSSORedirects() {
        return this.followSSORedirects;
    }

    public void setFollowSSORedirects(boolean set) {
        this.followSSORedirects = set;
    }

    /**
     * True only when redirects are enabled and the SSO redirect header equals true in any case;
     * once five SSO redirects were followed, another one throws.
     */
    private boolean checkSSORedirect() throws IOException {
        if (!this.followSSORedirects) {
            return false; // Do not follow SSO Redirects
        }
        String ssoRedirectHeaderValue = getResponseHeader(HttpConstants.HEADER_SSO_REDIRECT);
        if (ssoRedirectHeaderValue != null &&
            ssoRedirectHeaderValue.equalsIgnoreCase("true")) {
            if (this.ssoRedirects >= MAX_SSO_REDIRECTS) {
                throw new IOException("Server redirected too many times");
            }
            return true;
        }
        return false;
    }

    /**
     * Marks login success only when the SSO login header exactly equals the success constant.
     */
    private boolean checkSSOLoginSuccess() {
        String ssoLoginHeaderValue = getResponseHeader(HttpConstants.HEADER_SSO_LOGIN);
        if (HttpConstants.SSO_LOGIN_SUCCEEDED.equals(ssoLoginHeaderValue)) {
            return true;
        }
        return false;
    }

    /**
     * Handles an SSO redirect page: it reads the XML body, finds the SimpleForm element,
     * re-initializes for the form's target with the same cookies, copies the form items as
     * parameters and connects again.
     */
    protected void followSSORedirects() throws IOException {

        if (checkSSOLoginSuccess()) {
            this.userAuthenticated = true;
        }
        if (!checkSSORedirect()) {
            return;
        }

        // Recorded before reInitialize changes the method, so the login page can later carry the
        // method the user first asked for.
        String originalRequestMethod = (this.orclModOssoRedirectMethod != null) ?
                                       this.orclModOssoRedirectMethod.toString() : this.requestMethod.toString();

        Element redirectFormElement = null;

        try {
            Element elt = getXMLData();
            redirectFormElement = getSimpleFormElement(elt);
        } catch (Exception ex) {
            throw new IOException("Cannot get the redirect form");
        }

        if (redirectFormElement == null) {
            throw new IOException("Invalid post redirect form");
        }
        // The form's method attribute is matched against get in any case; anything else, or no
        // attribute, means POST.
        RequestMethod formMethod = RequestMethod.POST;
        String targetUrl = redirectFormElement.getAttribute("target");
        String methodValue = redirectFormElement.getAttribute("method");
        if ((methodValue != null) && (methodValue.equalsIgnoreCase("get"))) {
            formMethod = RequestMethod.GET;
        }

        // Read before reInitialize clears the connected flag, because getResponseCookies throws
        // when not connected.
        UserCookies redirectedCookies = getResponseCookies();

        reInitialize(targetUrl, formMethod);
        setRequestCookies(redirectedCookies);

        NodeList nl = redirectFormElement.getChildNodes();
        // Only direct SimpleFormItem children are copied; each one's name and value attributes
        // become a request parameter.
        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);

            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element elt = (Element)node;

                if (elt.getTagName().equals("SimpleFormItem")) {
                    String paramName = elt.getAttribute("name");
                    String paramValue = elt.getAttribute("value");
                    addParameter(paramName, paramValue);
                }
            }
        }

        // Incremented before connecting, so the limit check on the next response sees this
        // redirect.
        this.ssoRedirects++;

        boolean text = connect();

        // rewrite the login page URLs
        if (text) {
            try {
                Element loginPageElt = getXMLData();
                rewriteLoginPageURLs(loginPageElt, originalRequestMethod);
            }
            catch (Exception ex) {
                // Ignore
            }
        }
    }

    /**
     * Recursively appends the redirect-method parameter to every non-empty target attribute in the
     * subtree, so that a form submitted from the login page restores the original method.
     */
    private void rewriteLoginPageURLs(Element element, String method) {
        if (element == null) return;
        String target = element.getAttribute("target");
        if (target != null && target.length() > 0) {
            String newTarget = modifyLoginPageTarget(target, method);
            element.setAttribute("target", newTarget);
        }
        NodeList nodeList = element.getChildNodes();
        if (nodeList != null) {
            int length = nodeList.getLength();
            for (int i=0; i<length; i++) {
                Object item = nodeList.item(i);
                if (item != null && item instanceof Element) {
                    Element child = (Element)item;
                    rewriteLoginPageURLs(child, method);
                }
            }
        }
    }

    /**
     * Appends with & or ?, depending on whether a query exists: /login?x=1 with POST becomes
     * /login?x=1&orclModOssoRedirectMethod=POST.
     */
    private String modifyLoginPageTarget(String target, String method) {
        if (target == null || target.length() == 0) {
            return target;
        }
        int queryIndex = target.indexOf('?');
        StringBuffer buf = new StringBuffer(target.length()+64);
        buf.append(target);
        if (queryIndex > -1) {
            buf.append('&');
        }
        else {
            buf.append('?');
        }
        buf.append(MOD_OSSO_HTTP_REDIRECT_METHOD);
        buf.append('=');
        buf.append(method);
        return buf.toString();
    }

    /**
     * Depth-first search in document order; it returns the first SimpleForm element below the
     * root, or null.
     */
    private Element getSimpleFormElement(Element rootElement) {
        NodeList nl = rootElement.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);

            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element elt = (Element)node;
                String eltName = elt.getTagName();
                if ("SimpleForm".equals(eltName)) {
                    return elt;
                }
                else {
                    Element retElt = getSimpleFormElement(elt);
                    if (retElt != null) {
                        return retElt;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Follows a Location header; a missing header, or five redirects already followed, throws
     * IOException.
     */
    protected void followHTTPRedirects() throws IOException {

        String loc = getResponseHeader("Location");

        if ((loc == null) || (this.httpRedirects >= MAX_HTTP_REDIRECTS)) {
            throw new IOException("illegal URL redirect");
        }

        this.httpRedirects++;

        String targetUrlStr;
        String locLower = loc.toLowerCase();
        // Absolute http or https locations are used as given; any other value is resolved against
        // the original URL.
        if (locLower.startsWith("http://") || locLower.startsWith("https://")) {
            targetUrlStr = loc;
        }
        else {
            String base = getOriginalURL();
            URL baseUrl = new URL(base);
            
            URL targetUrl = new URL(baseUrl, loc);
            targetUrlStr = targetUrl.toString();
        }
        
        // As in the SSO path, cookies must be read before reInitialize clears the connected flag.
        UserCookies redirectedCookies = getResponseCookies();

        reInitialize(targetUrlStr);
        setRequestCookies(redirectedCookies);

        // Captured before connect, so the rewrite decision uses the login state from before this
        // request.
        boolean authenticated = userAuthenticated;
        String originalRequestMethod = (this.orclModOssoRedirectMethod != null) ?
                                       this.orclModOssoRedirectMethod.toString() : null;
        // Once the user is authenticated, the remembered method replaces the method kept from the
        // previous request.
        if (this.userAuthenticated && this.orclModOssoRedirectMethod != null) {
            this.requestMethod = this.orclModOssoRedirectMethod;
        }

        boolean text = connect();

        // rewrite the login page URLs
        if (!authenticated && originalRequestMethod != null && text) {
            try {
                Element loginPageElt = getXMLData();
                rewriteLoginPageURLs(loginPageElt, originalRequestMethod);
            }
            catch (Exception ex) {
                // Ignore
            }
        }
    }

    private boolean isIPAddress(String address)
    {
        int[] addr = new int[] { 0, -1, -1, -1 };
        int index = 0;
        char[] charArray = address.toCharArray();

        for (int i = 0; i < charArray.length; ++i)
        {
            char c = charArray[i];
            if (c == 46)
            {
                if (++index < 4) {
                    addr[index] = 0;
                } else {
                    return false;
                }
            }
            else if ((c < 48) || (c > 57))
            {
                return false;
            }
            else
            {
                addr[index] = (addr[index] * 10 + c - 48);
            }
        }
        for (int i = 0; i < 4; ++i)
        {
            if ((addr[i] < 0) || (addr[i] > 255)) {
                return false;
            }
        }

        return true;
    }

    /**
     * A numeric address is reverse-resolved to a name; a name without a dot is resolved forward
     * and then back to get its lookup name; other names, and any failed lookup, are returned
     * unchanged.
     */
    private String getHostName(String host)
    {
        String retValue = host;
        if (isIPAddress(host))
        {
            try
            {
                InetAddress addr = InetAddress.getByName(host);
                retValue = addr.getHostName();
            } catch (UnknownHostException ex) {
            }
        }
        else {
            int index = host.indexOf('.');
            if (index < 0)
            {
                try {
                    InetAddress addr = InetAddress.getByName(host);
                    String hostAddress = addr.getHostAddress();
                    addr = InetAddress.getByName(hostAddress);
                    retValue = addr.getHostName();
                }
                catch (UnknownHostException ex) {
                }
            }
        }
        return retValue;
    }

    public boolean isUserAuthenticated() {
        return this.userAuthenticated;
    }

    /**
     * When reuseParser is set, returns this thread's cached parser while the soft reference still
     * holds it, or creates and caches a new one; otherwise it always returns a new parser.
     */
    private DOMParser getXMLParser() {
        DOMParser parser = null;
        if (reuseParser) {
            SoftReference softRef = (SoftReference)xmlParser.get();
            if (softRef != null) {
                parser = (DOMParser)softRef.get();
                if (parser != null) {
                    return parser;
                }
            }
            parser = new DOMParser();
            softRef = new SoftReference(parser);
            xmlParser.set(softRef);
        }
        else {
            parser = new DOMParser();
        }
        return parser;
    }

}

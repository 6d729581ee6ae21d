/*
 * Provides helper routines for the XMS messaging code. It splits comma-separated lines and escapes
 * XML text. It wraps plain text in the SimpleResult header and footer so that Util.parseResult can
 * parse it, guessing a MIME type when none is given. It matches content types by prefix, removes
 * recipients from a Packet, reads and writes the message id kept in packet meta info, and loads
 * classes by name. The instance methods keep no state and are reached through the single shared
 * instance from getInstance.
 */
package oracle.panama.messaging.xms;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.mail.internet.ContentType;

import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.common.MessagePart;
import oracle.panama.messaging.push.AddressData;
import oracle.panama.messaging.push.Packet;
import oracle.panama.messaging.transport.util.MiscUtil;
import oracle.panama.model.DeliveryType;
import oracle.panama.xhtml.Util;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMSUtil {
    public static final String prolog = "";
    /**
     * footer closes, in reverse order, the four elements that header opens; getCanonicalInput puts
     * escaped plain text between the two.
     */
    public static final String footer = "</SimpleTextItem></SimpleText></SimpleContainer></SimpleResult>";
    public static final String header = "<SimpleResult><SimpleContainer><SimpleText><SimpleTextItem>";

    public static final String TAG_HTML = "html";
    public static final String xhtmlProfileNew = "http://www.wapforum.org/xhtml";
    public static final String xhtmlProfile = "http://xmlns.oracle.com/ias/dtds/xhtml+xforms/0.9.0/1.0";
    /**
     * Root element with the XHTML profile and the namespaces used by XHTML content; xhtmlFooter
     * closes it.
     */
    public static final String xhtmlHeader = "<html profile=\"" + xhtmlProfile
            + "\" xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:style=\"urn:oracle:iasw-internal:style.1.0\" xmlns:extra=\"urn:oracle:iasw-internal:mxml.1.0\" >\n";
    public static final String xhtmlFooter = "\n</html>\n";
    public static final String MOBILEXML_MIME_TYPE = "text/vnd.oracle.mobilexml";
    public static final String XHTML_MIME_TYPE = "application/vnd.oracle.xhtml+xforms";
    public static final String XHTML_MIME_PROFILE = "http://xmlns.oracle.com/ias/dtds/xhtml+xforms";
    public static final String XHTML_MIME_TYPE2 = "application/xhtml+xml; profile=\""+XHTML_MIME_PROFILE+"\"";
    public static final String DEFAULT_MIME_TYPE = MOBILEXML_MIME_TYPE;
    public static String SMIL_MIME_TYPE = "application/smil";
    public static String MULTIPART_MIXED = "multipart/mixed";
    public static String MULTIPART_RELATED = "multipart/related";
    // also the guessed mime type for plain text
    public static String TEXT_MIME_TYPE = "text/plain";

    /**
     * mDelim and quoteChar are the separator and quote character used by parseLine, getValue and
     * trimQuotes.
     */
    static String mDelim = ",";
    static char quoteChar = '"';

    //
    // Split a comma-delimited line into its values, removing surrounding quotes
    //
    public static String[] parseLine(String aLine) {
        // The tokenizer also returns each comma as its own token, which lets empty fields be
        // detected.
        StringTokenizer tokenizer = new StringTokenizer(aLine, mDelim, true);
        ArrayList tmp = new ArrayList();
        // Trace: "a,,b" gives "a" (the comma after it is skipped), then "," which maps to null,
        // then "b", so the result is [a, null, b]. A trailing comma adds no field, because it is
        // skipped after the value before it. Commas inside quotes still split the field, because
        // the tokenizer does not know about quotes.
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            String value = getValue(token);

            tmp.add(value);
            // The separator after a value is consumed here, so that only a comma coming right
            // after another comma reaches getValue and becomes a null field.
            if (!token.equals(mDelim) && tokenizer.hasMoreTokens())
                tokenizer.nextToken();
        }
        return (String[])tmp.toArray(new String[tmp.size()]);

    }


    protected static String getValue(String token) {
        if (token == null)
            return null;

        if (token.equals(mDelim))
            return null;

        // Only tokens that start with a quote are trimmed; trimQuotes also needs a closing quote,
        // so "\"abc" is returned as it is.
        if (quoteChar == token.charAt(0)) {
            return trimQuotes(token);
        }
        return token;
    }

    private static String trimQuotes(String s) {
        int last = s.length() - 1;
        if (s.charAt(0) == quoteChar &&
                s.charAt(last) == quoteChar) {
            return s.substring(1, last);
        }
        return s;
    }


    /**
     * The Document must be an XMLDocument, or the cast throws ClassCastException. An IOException
     * from printing is rethrown as an XMSException.
     */
    public String getDocumentAsString(Document doc) throws XMSException{
        StringWriter sw = new StringWriter();
        try{
            XMLDocument xmlDoc = (XMLDocument)doc;
            PrintWriter pw = new PrintWriter(sw);
            xmlDoc.print(pw);
        }catch(IOException ex){
            ex.printStackTrace();
            throw new XMSException(ex);
        }
        return sw.toString();
    }    

    //
    // Given an object, try to infer the type
    //
    public String guessMimeType(Object content) throws XMSException{
        // Only a String or an XMLDocument can be examined; any other object, including null, gives
        // null.
        String s;
        if (content instanceof String)
            s = (String)content;
        else if (content instanceof XMLDocument)
            s = getDocumentAsString((XMLDocument)content);
        else 
            return null;

        // The SimpleResult test runs before the html test, so a string that contains both is typed
        // as mobile XML.
        if (s.indexOf("<SimpleResult") >= 0)
           return XMSUtil.MOBILEXML_MIME_TYPE;

        if (s.indexOf("<html") >= 0)
           return XMSUtil.XHTML_MIME_TYPE;

        return TEXT_MIME_TYPE;
    }

    /**
     * The type is guessed once here and passed on, so getCanonicalInput does not guess it again.
     */
    public XMLDocument parseDocument(String input) throws XMSException{
           return parseDocument(input, guessMimeType(input));
    }

    public XMLDocument parseDocument(String input, String contentType)  throws XMSException{
        // Any Throwable from wrapping or parsing, including runtime errors, is rethrown as an
        // XMSException. The XMLDocument returned is the owner document of the parsed root element.
        try {
            input = getCanonicalInput(input, contentType);
            XMLElement elem = Util.parseResult(input);
            return (XMLDocument)elem.getOwnerDocument();
        } catch (Throwable ex) {
            MiscUtil.getTrace(ex);
            throw new XMSException("Could not parse input " + input, ex);
        }
    }
    public Element getParsedContent(Message message) throws XMSException {
        // The message content is cast to String, so content of any other type throws
        // ClassCastException.
        return parseInput((String) message.getContent(), message.getContentType());
    }

    public Element parseInput(String input) throws XMSException{
        // Passing a null type makes getCanonicalInput guess the type from the input itself.
        return parseInput(input, null);
    }

    public Element parseInput(String input, String contentType)  throws XMSException{
        Element elem;
        try {
            input = getCanonicalInput(input, contentType);
            elem = Util.parseResult(input);
        } catch (Throwable ex) {
            throw new XMSException("Could not parse input " + input, ex);
        }
        return elem;

    }
    String getCanonicalInput(String input, String contentType) throws XMSException {
        // A type can stay null only when the input is null, since guessMimeType returns text/plain
        // for any other string; a null type skips the wrapping.
        if (contentType == null)
            contentType = guessMimeType(input);
        // Only text types are wrapped. Their text is escaped first so it cannot form markup: a<b
        // becomes a&lt;b inside the SimpleResult header and footer. XHTML and mobile XML pass
        // through unchanged.
        if (contentType != null && isTextMimeType(contentType))
            input = header+ escapeText(input) + footer;

        return input;
    }

    private static char[] XML_RESERVED = { '&', '<', '>' };
    private static String[] ESCAPESTR = { "&amp;", "&lt;", "&gt;" };

    // this method escapes the XML-reserved characters &, < and >
    String escapeText(String input) {
        // Each of &, < and > is always replaced, even where it already begins an escape: "&amp;"
        // becomes "&amp;amp;". This differs from fixAmpersands.
        StringBuffer ret = new StringBuffer();
        int len = input.length();
        int remaining;

        for (int ii = 0; ii < len; ii++) {
            remaining = len - ii;
            char c = input.charAt(ii);

            if (c == '&') {
                ret.append("&amp;");
            } else if (c == '<') {
                ret.append("&lt;");
            } else if (c == '>') {
                ret.append("&gt;");
            } else {
                ret.append(c);
            }
        }
        return ret.toString();
    }

    /**
     * Only an & that already begins &amp; is kept. A '<' or '>' never begins its own escape
     * string, so it is always escaped, and &lt; becomes &amp;lt;.
     */
    protected String escapeTextAsNeeded(String input) {
        StringBuffer ret = new StringBuffer();
        int len = input.length();
        int remaining;

        for (int ii = 0; ii < len; ii++) {
            remaining = len - ii;
            char c = input.charAt(ii);

            // escapeIfNecessary writes the output for this one character. The loop still moves
            // forward by one character, so the characters after a kept & are copied as they come.
            if (c == '&') {
                escapeIfNecessary(input, ii, remaining, c, "&amp;", ret);
            } else if (c == '<') {
                escapeIfNecessary(input, ii, remaining, c, "&lt;", ret);
            } else if (c == '>') {
                escapeIfNecessary(input, ii, remaining, c, "&gt;", ret);
            } else {
                ret.append(c);
            }
        }
        return ret.toString();
    }

    /**
     * Only bare ampersands are escaped. &lt;, &gt; and &amp; are kept, so "a & b &lt;" becomes "a
     * &amp; b &lt;". Any other entity, such as &quot;, becomes &amp;quot;.
     */
    public String fixAmpersands(String input) {
        StringBuffer ret = new StringBuffer();
        int len = input.length();
        int remaining;

        for (int ii = 0; ii < len; ii++) {
            remaining = len - ii;
            char c = input.charAt(ii);

            // At each &, the text starting there is checked against the three escape strings; only
            // an & that starts none of them is replaced.
            if (c != '&' || isEscapeStart(input, ii, "&lt;") ||
                    isEscapeStart(input, ii, "&gt;") ||
                    isEscapeStart(input, ii, "&amp;")) {
                ret.append(c);
            } else {
                ret.append("&amp;");
            }
        }
        return ret.toString();
    }

    /**
     * Returns the number of characters to skip if "&"-escaping should occur..
     */

    private int escapeIfNecessary(String input, int ii, int remaining, char c,
                                  String escapeStr, StringBuffer ret) {

        // If the input at ii already starts with escapeStr, the character is copied unchanged and
        // 1 is returned. Otherwise the whole escape string is written and its length is returned.
        int escapeLen = escapeStr.length();
        if (isEscapeStart(input, ii, escapeStr)) {
            ret.append(c);
            return 1;
        } else {
            ret.append(escapeStr);
            return escapeLen;
        }
    }


    private boolean isEscapeStart(String input, int ii, String escapeStr) {
        int escapeLen = escapeStr.length();
        int remaining = input.length() - ii;
        // The length check comes first, so substring never runs past the end: for "a&am" at ii=1
        // only 3 characters remain, fewer than the 5 of "&amp;", so the result is false.
        return (remaining >= escapeLen &&
                input.substring(ii, ii + escapeLen).equals(escapeStr));
    }

    public static XMSUtil getInstance(){
        return instance;
    }
    
    /**
     * Created eagerly when the class is initialised; every caller of getInstance shares this one
     * instance.
     */
    private static XMSUtil instance = new XMSUtil();

    public static String getContentType(MessagePart msg) throws XMSException {
        // A type set on the message takes priority. Guessing can still return null, when the
        // content is neither a String nor an XMLDocument.
        String ret = msg.getContentType();
        if (ret == null) {
            // if not specified, at least try to guess content type from its content
            ret = XMSUtil.getInstance().guessMimeType(msg.getContent());
        }
        return ret;
    }

    public static boolean contentTypeMatches(String expectedType, String mimeType){
        // When either value is null, the result is true only if mimeType is null. So a null
        // mimeType matches any expected type, and a null expected type matches no non-null type.
        if (expectedType == null || mimeType == null)
            return (mimeType == null);

        // Lowercasing makes the comparison ignore case: expected "text/plain" and actual
        // "TEXT/PLAIN; charset=UTF-8" match, because the lowered actual type starts with the
        // expected one.
        expectedType = expectedType.toLowerCase();
        mimeType = mimeType.toLowerCase();

        // the returned type is allowed to have more attributes (hopefully, we do understand
        // these) than Expected Type.
        return (mimeType.startsWith(expectedType) || expectedType.startsWith(mimeType));
    }
    
    // same as above, except mimeType is passed in by a ContentType object
    public static boolean contentTypeMatches(String expectedType, ContentType inputContentType){
        // Here a null ContentType matches only a null expected type, unlike the String overload,
        // where a null mimeType matches anything.
        if (inputContentType == null)
            return (expectedType == null);
        
        return contentTypeMatches(expectedType, inputContentType.toString());
    }
    

    
    //
    // Delete the Recipients of the given packet
    //
    public static void removeRecipients(Packet packet) {
        // The first pass empties the general recipient list through its iterator. A list that
        // refuses removal throws, and the exception is swallowed, leaving that entry in place.
        Iterator recipientIter = packet.getRecipients().iterator();
        while (recipientIter.hasNext()) {
            recipientIter.next();
            try {
                recipientIter.remove(); //throws unsupportedOp on some Lists
            } catch (Exception e) { // hope the list is never modified - iterator contract is messed if removeable
                // but not removed correctly

            }
        }
        // The second pass clears the recipients grouped under each transport name the packet
        // reports.
        Enumeration transports = packet.getTransports();
        while (transports.hasMoreElements()) {
            packet.removeRecipients((String)transports.nextElement());
        }
    }

    //
    //  Remove Address with a pref transport of "deliveryType"
    //
    public static void removeRecipients(Packet packet, DeliveryType deliveryType) {
        // Recipients are removed from two places: first the group under the delivery type's name,
        // then general-list entries whose primary transport equals that name, ignoring case.
        packet.removeRecipients(deliveryType.getName());
        Iterator recipientIter = packet.getRecipients().iterator();
        while (recipientIter.hasNext()) {
            AddressData addressData = (AddressData)recipientIter.next();
            if (deliveryType.getName().equalsIgnoreCase(addressData.getPrimaryTransportType())) {
                try {
                    recipientIter.remove(); //throws unsupportedOp on some Lists
                } catch (Exception e) { // hope the list is never modified - iterator contract is messed if removeable
                    // but not removed correctly
                }
            }
        }
    }
    
    public static ContentType createContentType(String contentType) throws XMSException{
        try {
            // The whole string is lowercased before parsing, parameter values included. A null or
            // unparsable type, including the resulting NullPointerException, becomes an
            // XMSException.
            return new ContentType(contentType.toLowerCase());
        } catch (Exception e) {
            throw new XMSException("Unknown/invalid content type: " + contentType, e);
        }
    }

    public static boolean isXHTMLContentType(String contentType){
        // Either XHTML form is accepted, and matching is by prefix as in contentTypeMatches; a
        // null String type also counts as a match.
        return contentTypeMatches(XHTML_MIME_TYPE, contentType) || contentTypeMatches(XHTML_MIME_TYPE2, contentType);
        }
    
    public static boolean isXHTMLContentType(ContentType contentType){
        return isXHTMLContentType(contentType.toString());
    }
    
    public static boolean isTextMimeType(String contentType){
    	// Matching is by prefix in both directions, so "text/plain; charset=utf-8" counts as text
    	// and so does a bare "text".
    	return contentTypeMatches(TEXT_MIME_TYPE, contentType);
    }

    public static boolean isTextMimeType(ContentType contentType){
    	return contentTypeMatches(TEXT_MIME_TYPE, contentType);
    }

    
    static String concatURLs(URL baseURL, String targetURL) {
        // A null or empty target gives the base URL unchanged.
        if (targetURL == null || targetURL.length() == 0) {
            return baseURL.toExternalForm();
        }

        // we are trying to concatenate the baseURL and the targetURL but avoid things
        // like identical '/' on both sides.
        StringBuffer ret = new StringBuffer(baseURL.toExternalForm());

        // Only a doubled slash is collapsed: a base ending in "/app/" joined with "/page" gives
        // ".../app/page". A target without a slash is appended as it is, so ".../app" joined with
        // "page" gives ".../apppage".
        if (targetURL.charAt(0) == '/' && ret.length() > 0 &&
                ret.charAt(ret.length() - 1) == '/') {
            ret.append(targetURL.substring(1));
        } else {
            ret.append(targetURL);
        }

        return ret.toString();

    }

    public long getPacketId(Packet packet) {
        // The id is stored as a decimal string by setPacketId. A missing id gives 0, and a
        // non-numeric value throws NumberFormatException.
        String s = packet.getMetaInfo("_XMS_MESSAGE_ID");
        if (s != null) {
            return Long.parseLong(s);
        }
        return 0;
    }
    public void setPacketId(Packet packet, long id) {
        packet.setMetaInfo("_XMS_MESSAGE_ID", ""+id);
    }

    // Try to use the getInstance() method of 'className' to instantiate the object
    public static Object newInstance(String className) throws XMSException {
        try {
            // load the class through the thread's context class loader
            Class aClass = Class.forName(className, true,
                                         Thread.currentThread().getContextClassLoader());
            try {
                // getMethod finds only public methods. A public no-argument getInstance is called
                // as a static method, and only when there is none does the code fall back to the
                // public no-argument constructor.
                Method getInstance = aClass.getMethod("getInstance", null);
                return getInstance.invoke(null, null);
            } catch (NoSuchMethodException e) {
                return aClass.newInstance();
            } catch (SecurityException e) {
                throw new XMSException("Could not access getInstance method in " + className, e);
            } catch (InvocationTargetException e) {
                throw new XMSException("Could not invoke getInstance method in " + className, e);
            }
        } catch (InstantiationException e) {
            throw new XMSException("Could not instantiate class " + className, e);
        } catch (IllegalAccessException e) {
            throw new XMSException("Could not instantiate class " + className, e);
        } catch (ClassNotFoundException e) {
            throw new XMSException("Could not find definition for class " + className, e);
        }
    }

    // Instantiate 'className' through its constructor matching 'params'
    public static Object newInstance(String className, Class [] params, Object [] args) throws XMSException {
        try {

            // load the class through the thread's context class loader
            Class aClass = Class.forName(className, true,
                                         Thread.currentThread().getContextClassLoader());
            try {

                // getConstructor needs a public constructor whose parameter types equal params
                // exactly. An exception thrown inside that constructor arrives wrapped in
                // InvocationTargetException.
                Constructor constructor = aClass.getConstructor(params);
                return constructor.newInstance(args);

            } catch (InvocationTargetException e) {
                throw new XMSException("Could not invoke getInstance method in " + className, e);
            } catch (NoSuchMethodException e) {
                // This XMSException carries no cause, unlike the others in this method.
                throw new XMSException("Constructor not found for " + className);
            } catch (SecurityException e) {
                throw new XMSException("Could not access getInstance method in " + className, e);
            }
        } catch (InstantiationException e) {
            throw new XMSException("Could not instantiate class " + className, e);
        } catch (IllegalAccessException e) {
            throw new XMSException("Could not instantiate class " + className, e);
        } catch (ClassNotFoundException e) {
            throw new XMSException("Could not find definition for class " + className, e);
        }
    }

}

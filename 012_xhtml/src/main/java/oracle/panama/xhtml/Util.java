package oracle.panama.xhtml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.lang.ref.SoftReference;
import java.net.URL;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.DTD;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.doc.XFormsDOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Utility class for all utility methods.
 */
 
public final class Util
{ 
   /**
    * Root element name that isSimpleResult looks for at the end of a result string.
    */
   public final static String TAG_SIMPLE_RESULT = "SimpleResult";
    
   final static boolean USE_XFORMS = false;
   /**
    * When true, each thread keeps one parser behind a SoftReference and reuses it across calls.
    * When false, every call creates a new parser. The flag is read on each getParser call, so
    * changing it affects later calls.
    */
   public static boolean reuseParser = false;
   
   // External entities of parsed results resolve to empty content
   private static final EntityResolver EMPTY_ENTITY_RESOLVER =
         new EntityResolver() {
           // Every external entity or DTD reference resolves to empty input, so parsing never
           // fetches anything outside the given string.
           public InputSource resolveEntity(String publicId, String systemId) {
             return new InputSource(new StringReader(""));
           }
         };

   // One ParserInfo per thread
   private static ThreadLocal threadLocalParserInfo =
         new ThreadLocal() {
           // Runs once per thread on its first get. Each thread therefore has its own base URL and
           // cached parser, and no parser is shared between threads.
           protected synchronized Object initialValue() {
             return new ParserInfo();
           }  
         };
   
   static {      
      // Loads the XHTML+MXML DTD once, when the class initializes. A failure throws out of class
      // initialization, so later use of Util fails as well.
      try
      {
         InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream("DTD/xhtml-mxml.dtd");
         DOMParser parser = new DOMParser();
         parser.setPreserveWhitespace(false);
         parser.parseDTD(is, "html");
         XHTML_MXML_DTD = parser.getDoctype();
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
         throw new RuntimeException("Could not initialize XHTML DTD: got exception "+ex.getMessage());
      }   
   }

   /**
    * Prevent instantiation of this class.
    */
   private Util()
   {
   }
   
   /**
    * Parse a standard, non-XForms, result.
    * @param xmlStr the XML string to parse
    * @return the XML root element of the AMI result
    * @exception Exception XML parsing failure
    */
   public static XMLElement parseResult(String xmlStr) throws Exception
   {
      // Non-validating, not instance-data-only, with the parser's existing error stream.
      return parseResult(xmlStr, false, false, null); // non-validating
   }
   
   /** Parse an AMI result.
    * @param xmlStr the XML string to parse
    * @param validate <code>true</code> to have the parser validate the result
    * @param expectXFormsInstanceDataOnly <code>true</code> for the result is an
    *        XForms instance data only result
    * @return the XML root element of the AMI result
    * @exception Exception XML parsing failure
    */
   public static XMLElement parseResult(String xmlStr,
                                        boolean validate,
                                        boolean expectXFormsInstanceDataOnly) throws Exception
   {
      return parseResult(xmlStr, validate, expectXFormsInstanceDataOnly, null);
   }
   
   /** Parse an AMI result.
    * @param xmlStr the XML string to parse
    * @param validate <code>true</code> to have the parser validate the result
    * @param expectXFormsInstanceDataOnly <code>true</code> for the result is an
    *        XForms instance data only result
    * @param errWriter the parser error writer
    * @return the XML root element of the AMI result
    * @exception Exception XML parsing failure
    */
   public static XMLElement parseResult(String xmlStr,
                                        boolean validate,
                                        boolean expectXFormsInstanceDataOnly, PrintWriter errWriter) throws Exception
   {
      // Trimming removes whitespace in front of an XML declaration, which the parser would
      // otherwise reject.
      if (xmlStr != null)
         xmlStr = xmlStr.trim();
      // Parse the returned result
      final ParserInfo parserInfo = (ParserInfo)threadLocalParserInfo.get();
      // This parser may be the cached one from an earlier call on this thread. Every setting below
      // is made again on each call, and the parser is reset in finally.
      final XFormsDOMParser parser = (XFormsDOMParser)parserInfo.getParser();            
      XMLElement result = null;

      try {
      parser.setPreserveWhitespace(true);
      // If the error stream cannot be set, the IOException is ignored and parsing goes on with the
      // parser's current stream.
      if(errWriter!=null)
      {
	  try {
          parser.setErrorStream(errWriter);
		  }catch(IOException e)
	      {
		  
	      }
	      
      }
      // Both branches set the attribute, so a reused parser never carries over the previous call's
      // value.
      if(expectXFormsInstanceDataOnly)
         parser.setAttribute("oracle.xml.parser.DOMParser.InstanceDataOnly",new Boolean(true));
      else
         parser.setAttribute("oracle.xml.parser.DOMParser.InstanceDataOnly",new Boolean(false));

      // Determine if XHTML, if no document type then insert XHTML + MXML DTD
      boolean xhtmlResult = isXHTML(xmlStr);          
      // This is a plain substring test: "<!DOCTYPE" anywhere in the text counts.
      boolean hasDOCTYPE = (xmlStr.indexOf("<!DOCTYPE") > -1);

      if (xhtmlResult)
      {
         // Only XHTML results that lack their own doctype get the built-in DTD. Other root
         // elements parse without one.
         if (!hasDOCTYPE)
            parser.setDoctype(XHTML_MXML_DTD);
         // The base URL is applied only to XHTML results. It comes from setDocumentBaseURL on the
         // same thread.
         String baseURLStr = parserInfo.getBaseURL();
         if (baseURLStr != null)
            parser.setAttribute("oracle.xml.parser.DOMParser.DocumentBaseURL",baseURLStr);
      }

      // Despite the indentation, the else pairs with if(validate). When validate is true and there
      // is no DOCTYPE, no mode is set here, so the parser's current mode applies.
      if(validate)
         {
         if (hasDOCTYPE)
            parser.setValidationMode(2);  // DTD validation
         }
         else
         parser.setValidationMode(0); // validation off             

      StringReader xml =new StringReader(xmlStr);

      parser.setEntityResolver(EMPTY_ENTITY_RESOLVER);
   
      try
      {
         parser.parse(xml);
      }
      catch(Exception e)
      {
         // The exception is rethrown after printing. The finally block still resets the parser,
         // but resetBaseURL below is skipped, so the base URL stays set for this thread.
         e.printStackTrace();
         throw e;
      }
      
      try {
         xml.close();
      }
      catch (Exception ex) {}
   
      // Base URL only for one call, reset it.
      parserInfo.resetBaseURL();
      
      // The document is read before the parser is reset in finally.
      XMLDocument doc = parser.getDocument();
      result = (XMLElement)doc.getDocumentElement();
      }
      finally
      {
         // Runs on success and on failure, so a reused parser starts the next call in a reset
         // state.
         parser.reset();
      }
      return result;
   }   

   /** Test whether the given XML result string has the &lt;html&gt; tag as the root element.
    * Use the knowledge that XHTML allows only one root, <html>.
    * @param xmlStr the XML result being tested
    * @return <code>true</code> for the XML result string has the &lt;html&gt; tag as the root element
    */
   public static boolean isXHTML(String xmlStr)
   {
      boolean rv = isRootTagName(xmlStr, XHTMLConstants.TAG_HTML);

      return rv;
   }

   /** Test whether the given XML result string has the &lt;SimpleResult&gt; tag as the root element.
    * Use the knowledge that there is only one root element tag.
    * @param xmlStr the XML result being tested
    * @return <code>true</code> for the XML result string has the &lt;SimpleResult&gt; tag as the root element
    */
   public static boolean isSimpleResult(String xmlStr)
   {
      boolean rv = isRootTagName(xmlStr, TAG_SIMPLE_RESULT);

      return rv;
   }
   
   /** Test whether the given XML result string has the given tag as the root element.
    * Use the knowledge that there is only one root element tag.
    * @param sxmlStr the XML result being tested
    * @param tagName the tag name
    * @return <code>true</code> for the XML result string has the given tag as the root element
    */
   public static boolean isRootTagName(String sxmlStr, String tagName)
   {
      // Only the end of the string is examined. Null gives false. After trailing comments are
      // removed, the text must end with tagName + ">". For example, "<html>..</html> <!-- a -->"
      // is cut to "..</html>", which ends with "html>", so the result is true.
      boolean rv = false;
      if(sxmlStr != null)
      {
         String xmlStr = sxmlStr.trim();

         String tmp = xmlStr.trim();

         // Strip all trailing remarks
         for(;;)
         {
            // Repeats so that several trailing comments are all removed. A trailing "-->" with no
            // "<!--" before it stops the loop.
            if(tmp.endsWith("-->"))
            {
               int index=tmp.lastIndexOf("<!--");
               if(index!=-1)
               {
                  tmp = tmp.substring(0, index);
                  tmp = tmp.trim();
               }
               else
                  break;
            }
            else
               break;
         }

         rv = tmp.endsWith(tagName+">");
      }
      return rv;
   }

   /**
    * Get the DTD version of the document owning the given element.
    * @param elt the element.
    * @return the version string
    */
   public static String getMPVersion(Element elt)
	{
      Document doc = elt.getOwnerDocument();
      // "1.0" is returned when the doctype has no public or system id.
      return getDTDVersion(doc, "1.0");
	}

   /**
    * Gets the DTD version from the last token of the doctype's public (or system) id.
    * @param doc the doc
    * @param defaultValue the value returned when the doc has no doctype id
    * @return the version string
    */
   public static String getDTDVersion(Document doc, String defaultValue)
	{
      // The public id is preferred over the system id. The version runs from the start of the last
      // whitespace-separated token up to the first "/" after it. For example, "-//ABC//DTD Example
      // 2.1/EN" gives "2.1".
      String dtdVersion = defaultValue;
      DTD docType = (DTD)doc.getDoctype();
      String externalId = null;
		if (docType != null)
		{
         externalId = docType.getPublicId();
			if (externalId == null)
            externalId = docType.getSystemId();
		}
		if (externalId != null)
		{
			int lastTokenIndex = 0;
         int len = externalId.length();
			for (int i = 0; i < len; i++)
         {
            if (Character.isWhitespace(externalId.charAt(i)))
            {
               // Skips the whole run of whitespace. The token start moves only when a
               // non-whitespace character follows, so trailing whitespace leaves the last token
               // unchanged.
               while (i < len && Character.isWhitespace(externalId.charAt(i)))
                  i++;
               if (i < len)
                  lastTokenIndex = i;
            }
         }
         int slashIndex = externalId.indexOf("/",lastTokenIndex);
         if (slashIndex != -1)
            dtdVersion = externalId.substring(lastTokenIndex, slashIndex);
      }
      return dtdVersion;
   }
   /**
    * @param elt
    * @return the version taken from the "profile" attribute
    * @throws Exception
    */
    public static String getXHTMLVersion(Element elt) throws Exception{
              String version = null;
        final String profileAttrStr =
           elt.getAttribute("profile");
            // The version is the text between the last two slashes. "a/b/1.1/x" has its last slash
            // at 7 and the one before at 3, which gives "1.1". A slash at position 0 does not
            // count, so "/1.1/x" is rejected.
            if (profileAttrStr == null || profileAttrStr.length() <= 0)
           {
              throw new Exception("Missing \"profile\" attribute");
           }
           final int index1 = profileAttrStr.lastIndexOf("/");
           if (index1 > 0)
           {
              final int index2 = profileAttrStr.lastIndexOf("/", index1 - 1);
              if (index2 > 0)
                 version = profileAttrStr.substring(index2 + 1, index1);
           }
           if (version == null)
           {
              throw new Exception("Invalid \"profile\" attribute value");
           }
           return version;
    }
   /**
    * Gets the dTD version.
    * @param doc the doc
    * @return a <code>String</code> representing the results
    */
   public static String getDTDVersion(Document doc)
   {
      // Same extraction as getDTDVersion(Document, String), with "1.0.0" as the default.
      String dtdVersion = "1.0.0";
      DTD docType = (DTD)doc.getDoctype();
      String externalId = null;
      if (docType != null)
      {
         externalId = docType.getPublicId();
         if (externalId == null)
            externalId = docType.getSystemId();
      }
      if (externalId != null)
      {
         int lastTokenIndex = 0;
         int len = externalId.length();
         for (int i = 0; i < len; i++)
         {
            if (Character.isWhitespace(externalId.charAt(i)))
            {
               while (i < len && Character.isWhitespace(externalId.charAt(i)))
                  i++;
               if (i < len)
                  lastTokenIndex = i;
            }
         }
         int slashIndex = externalId.indexOf("/",lastTokenIndex);
         if (slashIndex != -1)
            dtdVersion = externalId.substring(lastTokenIndex, slashIndex);
      }
      return dtdVersion;
   }

      /**
       * Assigned by the static block above. The field has no initializer, so that value stands.
       */
      private static DTD XHTML_MXML_DTD;

   /**
    * Gets the fileContentFromClassPath attribute of the Util object
    * @param resourceName name of the resource relative to the classpath
    * @return the fileContentFromClasspath value
    */
   public static String getFileContentFromClassPath(String resourceName)
      throws IOException
   {
      // Characters are decoded with the platform default charset.
      InputStream is =  Thread.currentThread().getContextClassLoader().getResourceAsStream(resourceName);
      InputStreamReader isr = new InputStreamReader(is);
      try
      {
      StringBuffer buf = new StringBuffer(1024);
      char ch[] = new char[1024];
      int len = 0;
      while((len=isr.read(ch)) != -1)
      {
         buf.append(ch, 0, len);
      }
      
      return buf.toString();
      }
      finally
      {
         isr.close();
      }
   }

   
   public static XMLDocument getXMLContentFromClassPath(String resourceName)
      throws Exception
   {
       // Whitespace-only text is not preserved, unlike in parseResult.
       URL url =  Thread.currentThread().getContextClassLoader().getResource(resourceName);
       final DOMParser parser = new DOMParser();
       parser.setPreserveWhitespace(false);
       parser.parse(url.openConnection().getInputStream());
       return parser.getDocument();
   }

   /**
    * Applies to the next parseResult of an XHTML result on this same thread. That call clears it
    * afterwards.
    */
   public static void setDocumentBaseURL(String baseURL)
   {
      ParserInfo parserInfo = (ParserInfo)threadLocalParserInfo.get();    
      parserInfo.setBaseURL(baseURL);
   }
   
   /**
    * Per-thread parse state, held in threadLocalParserInfo and not shared between threads.
    */
   public static class ParserInfo
   {
        String baseURL;
        /**
         * The soft reference lets the garbage collector reclaim a cached parser under memory
         * pressure. The next request then creates a new one.
         */
        SoftReference ref;
        public ParserInfo()
        {
        }
        public String getBaseURL() {
            return baseURL;
        }   
        public void setBaseURL(String baseURL) {
            this.baseURL = baseURL;
        }           
            
        /**
         * Always returns an XFormsDOMParser. parseResult casts the result to that type.
         */
        public DOMParser getParser()
        {
            return getXFormsDOMParser();
        }

        /**
         * With reuse on, this returns the cached parser if it is still reachable, otherwise it
         * creates one and caches it.
         */
        public DOMParser getDOMParser()
        {
            // possibly reused
            DOMParser parser = null;
            
          if (reuseParser)
          {
              if (ref != null)
              {
                  parser = (DOMParser)ref.get();
                  if (parser != null)
                      return parser;
              }
              
              // no parser, create one            
              parser = new DOMParser();

              // reference it
              ref = new SoftReference(parser);  

          }
          else
          {
              // create parser with no reuse
              parser = new DOMParser();
          }
          return parser;
        }
        
        public XFormsDOMParser getXFormsDOMParser()
        {
            XFormsDOMParser parser = null;
            
            if(reuseParser)
            {
               if (ref != null)
               {
                  parser = (XFormsDOMParser)ref.get();
                  if (parser != null)
                     return parser;
               }
               
               // no parser, create one            
               parser = new XFormsDOMParser();
                // reference it
               ref = new SoftReference(parser);                    
            }
            else
            {
               // create parser with no reuse
               parser = new XFormsDOMParser();
            }
            return parser;
        }
        
        /**
         * Called after each successful parse, so a base URL serves one parse only.
         */
        public void resetBaseURL() 
        {
            baseURL = null;
        }            
    }                  
}

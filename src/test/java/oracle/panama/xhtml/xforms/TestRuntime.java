/*
 * Implements HostingRuntime with plain fields so tests can drive the request broker and inspect
 * what it did. Request parameters accumulate through addRequestParameter until fetchContent sends
 * them to the URL and method given to setRequestURL. fetchContent then parses the body with Util
 * into the responded document. Results handed over by the broker land in xhtmlResult, docId and
 * typeMismatched. Warnings, errors and invalidations are appended to log as strings. Tests assign
 * requested directly and feed control input through setParameters.
 */
package oracle.panama.xhtml.xforms;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import oracle.panama.xhtml.Util;
import oracle.panama.xhtml.XFormsParameter;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Element;

/**
 * A hosting runtime for the tests: fetches over HTTP with the JDK (GET with the parameters in the
 * query, POST and PUT with them urlencoded in the body) and parses the answer with Util.
 */
class TestRuntime implements HostingRuntime
{
   URL baseURL;
   String url, method;
   /**
    * Name and value pairs for the next fetch, cleared only after a fetch succeeds.
    */
   final List<String[]> params = new ArrayList<>();
   /**
    * One-shot flag passed to the parser and reset after each successful fetch.
    */
   boolean instanceOnly;
   XFormsDocument requested, responded;
   Element xhtmlResult;
   XFormsParameter[] xformsParameters = new XFormsParameter[0];
   Vector typeMismatched;
   String docId, docSeqNum;
   final List<String> log = new ArrayList<>();

   /**
    * requested may be null here and set later. getRequestSeqNum dereferences it, so it must be set
    * before the broker asks.
    */
   TestRuntime(XFormsDocument requested, URL base)
   {
      this.requested = requested;
      this.baseURL = base;
   }

   /** XForms parameters from (target, value) pairs, eventCode 0. */
   void setParameters(String... targetsAndValues)
   {
      // Arguments go in target-then-value order. Integer division drops an odd trailing argument,
      // so three arguments make one parameter. Example: ("12", "4") gives paramName "XF12", value
      // "4" and target "12".
      xformsParameters = new XFormsParameter[targetsAndValues.length / 2];
      for (int i = 0; i < xformsParameters.length; i++)
      {
         RtXFormsParameter p = new RtXFormsParameter();
         p.paramName = "XF" + targetsAndValues[2 * i];
         p.paramValue = p.value = targetsAndValues[2 * i + 1];
         p.target = targetsAndValues[2 * i];
         xformsParameters[i] = p;
      }
   }

   public URL getBaseURL() { return baseURL; }
   public void setBaseURL(URL baseURL) { this.baseURL = baseURL; }
   public void setRequestURL(String url, String method) { this.url = url; this.method = method; }
   public void addRequestParameter(String name, String value) { params.add(new String[] {name, value}); }

   public void fetchContent() throws XFormsException
   {
      try
      {
         // Each pair is form-encoded in UTF-8 and pairs are joined with &. Example: ("a b", "1")
         // and ("c", "&") give "a+b=1&c=%26".
         StringBuilder q = new StringBuilder();
         for (String[] p : params)
            q.append(q.length() == 0 ? "" : "&").append(URLEncoder.encode(p[0], StandardCharsets.UTF_8))
             .append('=').append(URLEncoder.encode(p[1], StandardCharsets.UTF_8));
         // Only the exact lowercase "get" selects the query-string path. Any other method string,
         // "GET" included, writes the parameters as a request body.
         boolean get = "get".equals(method);
         // The ? is added only when there is a query, so a parameterless GET keeps the URL
         // unchanged.
         HttpURLConnection c = (HttpURLConnection) new URL(get && q.length() > 0 ? url + "?" + q : url).openConnection();
         // A null method throws here, and the catch below turns that into an XFormsException.
         c.setRequestMethod(method.toUpperCase());
         if (!get)
         {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body is written even when empty, so a POST with no parameters still sends a
            // zero-length form.
            try (OutputStream out = c.getOutputStream()) { out.write(q.toString().getBytes(StandardCharsets.UTF_8)); }
         }
         String body;
         // getInputStream throws for an error status, which ends up in the catch below.
         try (InputStream in = c.getInputStream()) { body = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
         params.clear();
         // A blank answer leaves responded null instead of being parsed. instanceOnly tells the
         // parser whether to expect bare instance data.
         responded = body.isBlank() ? null
                   : (XFormsDocument) Util.parseResult(body, false, instanceOnly).getOwnerDocument();
         instanceOnly = false;
      }
      catch (Exception e)
      {
         // Every failure, including bad URLs and parse errors, is rewrapped with the URL in the
         // message. params and instanceOnly are left as they were.
         throw new XFormsException("fetch " + url + " failed", e);
      }
   }

   public XFormsDocument getRespondedXFormsDocument() { return responded; }
   /**
    * The assigned document's root becomes the result, so isAnyResultPresent turns true after this
    * or setXHTMLResult.
    */
   public String assignXFormsDocument(XFormsDocument doc) { xhtmlResult = doc.getDocumentElement(); return doc.getDocumentId(); }
   public void setDocIdOfRenderableXformsDoc(String docId, String docSeqNum) { this.docId = docId; this.docSeqNum = docSeqNum; }
   public void removeXFParameters() { }
   public void setExpectXFormsInstanceDataOnly(boolean expectOnly) { instanceOnly = expectOnly; }
   public XFormsDocument getRequestedXFormsDocument() { return requested; }
   public String getRequestSeqNum() { return requested.getExpectedRequestSeqNum(); }
   public void invalidateXFormsDocument(XFormsDocument doc) { log.add("invalidated " + doc.getDocumentId()); }
   public boolean isAnyResultPresent() { return xhtmlResult != null; }
   public Element getXHTMLResult() { return xhtmlResult; }
   public void setXHTMLResult(Element response) { xhtmlResult = response; }
   public XFormsParameter[] getXFormsParameters() { return xformsParameters; }
   public void setTypeMismatchedTargets(Vector targets) { typeMismatched = targets; }
   public void setHasNewXFormsDocument(boolean flag) { }
   public void logWarning(String message) { log.add(message); }
   public void logError(XFormsException ex) { log.add(ex.getMessage()); }
   /**
    * Values are returned unescaped.
    */
   public String escapeValue(String v) { return v; }
   public void documentUpdated(XFormsDocument doc) { }
}

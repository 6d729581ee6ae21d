/*
 * Runs XFormsRequestBroker end to end against a JDK HttpServer on a loopback port chosen by the
 * system. start registers fixed answers for /order, /next and /choices.xml, and every handler
 * records the method and URL-decoded body in received. Tests load the order page with a
 * TestRuntime, set requested, and pass control input as (unique id, value) pairs. After invoking
 * the broker they check the instance, the runtime's recorded results and what the server received.
 * Each test gets its own server and received list.
 */
package oracle.panama.xhtml.xforms;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import com.sun.net.httpserver.HttpServer;

import oracle.panama.xhtml.TestDevice;
import oracle.panama.xhtml.view.xf.XhtmlViewRenderingContext;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.ViewDocument;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class XFormsRequestBrokerTest
{
   HttpServer server;
   String base;
   final List<String> received = new ArrayList<>();

   @BeforeEach
   void start() throws Exception
   {
      // Port 0 lets the system choose a free port, and backlog 0 takes the system default.
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      // This answer differs from the page's instance (qty 9, gift true), so a replaced instance is
      // easy to see.
      answer("/order", "<order><qty>9</qty><price>5</price><total/><secret/><note/><size>l</size><colors/><level>1</level>"
             + "<gift>true</gift><items/></order>");
      answer("/next", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>thanks</p></body></html>");
      answer("/choices.xml", "<choices><c v=\"x\">X</c><c v=\"y\">Y</c></choices>");
      server.start();
      // The base is built from the port actually bound, so every URL targets this server.
      base = "http://127.0.0.1:" + server.getAddress().getPort();
   }

   /**
    * Each handler reads the whole body before answering and stores "METHOD body" with the body
    * URL-decoded. A GET without a body is therefore recorded as "GET ".
    */
   void answer(String path, String body)
   {
      server.createContext(path, ex -> {
         String in = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
         received.add(ex.getRequestMethod() + " " + URLDecoder.decode(in, StandardCharsets.UTF_8));
         byte[] out = body.getBytes(StandardCharsets.UTF_8);
         ex.sendResponseHeaders(200, out.length);
         ex.getResponseBody().write(out);
         ex.close();
      });
   }

   @AfterEach
   void stop()
   {
      server.stop(0);
   }

   static String uid(XFormsDocument doc, String id)
   {
      return ((XFormsAbstractElement) doc.getElementById(id)).getUniqueId();
   }

   static String value(XFormsDocument doc, String name)
   {
      // The null namespace matches only the instance's unqualified elements, not the XHTML ones,
      // and the first match is taken.
      return doc.getElementsByTagNameNS(null, name).item(0).getTextContent();
   }

   /**
    * The base URL points at this test server, so relative references resolve to it.
    */
   TestRuntime runtime(XFormsDocument doc) throws Exception
   {
      return new TestRuntime(doc, new URL(base + "/order.xhtml"));
   }

   /** Loads the page and presses its send button, which submits it. */
   static XFormsDocument pressSend(TestRuntime rt, String page) throws Exception
   {
      XFormsDocument doc = XFormsPages.load(page, rt);
      // requested can only be set after load, because the runtime exists before the document does.
      rt.requested = doc;
      // An empty value under the send control's unique id activates it, which starts the
      // submission.
      rt.setParameters(uid(doc, "send"), "");
      new XFormsRequestBroker(rt, null).invoke();
      return doc;
   }

   @Test
   void inputAndTriggerUpdateTheInstanceAndTheDocumentBecomesTheResult() throws Exception
   {
      TestRuntime rt = runtime(null);
      XFormsDocument doc = XFormsPages.load(XFormsPages.order(base + "/order", "instance"), rt);
      rt.requested = doc;
      // Parameters are applied in order: qty becomes 4, then the trigger doubles it to 8, so total
      // recalculates to 8 × 5 = 40.
      rt.setParameters(uid(doc, "qty"), "4", uid(doc, "t"), "");
      new XFormsRequestBroker(rt, null).invoke();
      assertEquals("8", value(doc, "qty"));          // set to 4, then doubled by the trigger
      assertEquals("40", value(doc, "total"));       // recalculated
      assertSame(doc.getDocumentElement(), rt.getXHTMLResult());
      assertEquals(doc.getDocumentId(), rt.docId);
      assertTrue(rt.typeMismatched.isEmpty());
   }

   @Test
   void aValueOfTheWrongTypeIsReportedAndNotTaken() throws Exception
   {
      TestRuntime rt = runtime(null);
      XFormsDocument doc = XFormsPages.load(XFormsPages.order(base + "/order", "instance"), rt);
      rt.requested = doc;
      String qty = uid(doc, "qty");
      // "abc" is not an xsd:integer, so qty keeps 2 and its unique id is the only entry in
      // typeMismatched.
      rt.setParameters(qty, "abc");
      new XFormsRequestBroker(rt, null).invoke();
      assertEquals("2", value(doc, "qty"));
      assertEquals(new Vector(List.of(qty)), rt.typeMismatched);
      Vector alerts = doc.getUIProperties().getUIContext().getElementMessages((XFormsAbstractElement) doc.getElementById("qty"));
      assertEquals(1, alerts.size());                // the control's alert is raised
   }

   @Test
   void submitPostsTheInstanceAndTakesTheAnswerIntoIt() throws Exception
   {
      TestRuntime rt = runtime(null);
      XFormsDocument doc = pressSend(rt, XFormsPages.order(base + "/order", "instance"));
      // The instance is sent as a form field named by INSTANCE_DATA_NAME, and it still carries the
      // page's qty of 2.
      assertTrue(received.get(0).startsWith("POST " + XFormsConstants.INSTANCE_DATA_NAME + "=<order><qty>2</qty>"), received.get(0));
      assertFalse(received.get(0).contains("<note>"));   // not relevant: not sent
      // With replace="instance" the /order answer replaces the instance, which is why qty and gift
      // change.
      assertEquals("9", value(doc, "qty"));
      assertEquals("true", value(doc, "gift"));
      assertSame(doc.getDocumentElement(), rt.getXHTMLResult());
   }

   @Test
   void aRequiredNodeLeftEmptyOrAnInvalidValueIsNotSentAndRaisesSubmitError() throws Exception
   {
      TestRuntime rt = runtime(null);
      // The self-closing submission is opened up to hold a setvalue on xforms-submit-error, so a
      // failed submit leaves 'error' in secret.
      String page = XFormsPages.order(base + "/order", "instance").replace("\"/></xf:model>",
         "\"><xf:setvalue ev:event=\"xforms-submit-error\" ref=\"secret\" value=\"'error'\"/></xf:submission></xf:model>");
      XFormsDocument doc = XFormsPages.load(page, rt);
      rt.requested = doc;
      // qty is bound required="true()", so sending with it empty must fail before any request is
      // made.
      rt.setParameters(uid(doc, "qty"), "", uid(doc, "send"), "");     // qty is required
      new XFormsRequestBroker(rt, null).invoke();
      assertEquals("error", value(doc, "secret"));

      // secret is cleared so the second failure can be observed on its own.
      doc.getElementsByTagNameNS(null, "secret").item(0).setTextContent("");
      rt.setParameters(uid(doc, "t"), "", uid(doc, "send"), "");        // the trigger sets qty to NaN
      new XFormsRequestBroker(rt, null).invoke();
      assertEquals("NaN", value(doc, "qty"));
      assertEquals("error", value(doc, "secret"));
      // Neither failed submit reached the server.
      assertTrue(received.isEmpty(), received.toString());
   }

   @Test
   void urlencodedSubmitReplacingAllMakesTheAnswerTheResult() throws Exception
   {
      TestRuntime rt = runtime(null);
      String page = XFormsPages.order(base + "/next", "all").replace("method=\"post\"", "method=\"urlencoded-post\"");
      XFormsDocument doc = pressSend(rt, page);
      // The urlencoded body lists the instance leaves in document order, with total already
      // calculated as 10.
      assertTrue(received.get(0).contains("=qty=2&price=5&total=10"), received.get(0));
      assertEquals("thanks", rt.getXHTMLResult().getTextContent());
      // With replace="all" the answer page becomes the result and the old document is invalidated.
      // The invalidation is the log's only entry.
      assertEquals(List.of("invalidated " + doc.getDocumentId()), rt.log);
   }

   @Test
   void formDataSubmitPostsTheInstanceAsWell() throws Exception
   {
      TestRuntime rt = runtime(null);
      pressSend(rt, XFormsPages.order(base + "/order", "instance").replace("method=\"post\"", "method=\"form-data-post\""));
      assertTrue(received.get(0).startsWith("POST " + XFormsConstants.INSTANCE_DATA_NAME + "=<order><qty>2</qty>"), received.get(0));
   }

   @Test
   void aSrcInstanceIsLoadedThroughTheResourceLoader() throws Exception
   {
      TestRuntime rt = runtime(null);
      // The non-greedy .*? stops at the first closing tag, so only the choices instance is
      // replaced by one with a relative src.
      String page = XFormsPages.order(base + "/order", "instance")
         .replaceFirst("<xf:instance id=\"choices\">.*?</xf:instance>", "<xf:instance id=\"choices\" src=\"choices.xml\"/>");
      XFormsDocument doc = XFormsPages.load(page, rt);
      ViewDocument v = XFormsPages.render(doc, new XhtmlViewRenderingContext(), new TestDevice("aural", 0, 0));
      Element select1 = (Element) v.getElementsByTagNameNS(XFormsPages.XF, "select1").item(0);
      // Two items come from the fetched choices (x and y), not the three inline ones, which proves
      // the src was loaded.
      assertEquals(2, select1.getElementsByTagNameNS(XFormsPages.XF, "item").getLength());
      // The loader fetched with GET and no body.
      assertEquals("GET ", received.get(0));
   }
}

/*
 * Holds the order page shared by the XForms tests and the two steps they run on it. order builds
 * the page text from a submission URL and replace mode. load parses it and runs XFormsProcessor
 * initialization with delegators backed by a TestRuntime. render takes an initialized document
 * through CSSProcessingWalker and ViewCreator into a fresh ViewDocument. Tests call load first,
 * then either render or the request broker.
 */
package oracle.panama.xhtml.xforms;

import java.net.URL;

import oracle.panama.xhtml.TestDevice;
import oracle.panama.xhtml.Util;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewCreator;
import oracle.panama.xhtml.view.walker.CSSProcessingWalker;
import oracle.xml.xforms.doc.ViewDocument;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.processor.XFormsProcessor;

/** The XForms page of the tests, its processing and rendering. */
final class XFormsPages
{
   /**
    * Also used by the view tests to find XForms elements in rendered views.
    */
   static final String XF = "http://www.w3.org/2002/xforms/cr";

   /**
    * The instance holds qty 2 and price 5, so total calculates to 10. gift is false, so note is
    * not relevant, and size m is one of three choices. There are two items for the repeat. Tests
    * edit the page with string replacement on fragments such as method="post", "/></xf:model>" and
    * the choices instance element. Those fragments must keep their exact spelling.
    */
   static String order(String submitURL, String replace)
   {
      return "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:xf=\"" + XF + "\""
         + " xmlns:ev=\"http://www.w3.org/2001/xml-events\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
         + "<head><title>Order</title><xf:model id=\"m\">"
         + "<xf:instance id=\"order\"><order xmlns=\"\"><qty>2</qty><price>5</price><total/><secret/><note/>"
         + "<size>m</size><colors>red</colors><level>3</level><gift>false</gift>"
         + "<items><item><n>a</n></item><item><n>b</n></item></items></order></xf:instance>"
         + "<xf:instance id=\"choices\"><choices xmlns=\"\"><c v=\"s\">Small</c><c v=\"m\">Medium</c><c v=\"l\">Large</c></choices></xf:instance>"
         + "<xf:bind nodeset=\"qty\" type=\"xsd:integer\" required=\"true()\"/>"
         + "<xf:bind nodeset=\"total\" calculate=\"../qty * ../price\"/>"
         + "<xf:bind nodeset=\"note\" relevant=\"../gift = 'true'\"/>"
         + "<xf:submission id=\"s\" action=\"" + submitURL + "\" method=\"post\" replace=\"" + replace + "\"/>"
         + "</xf:model></head><body>"
         + "<xf:input ref=\"qty\" id=\"qty\"><xf:label>Qty</xf:label><xf:alert>Whole number</xf:alert></xf:input>"
         + "<xf:secret ref=\"secret\"><xf:label>PIN</xf:label></xf:secret>"
         + "<xf:textarea ref=\"note\"><xf:label>Note</xf:label></xf:textarea>"
         + "<xf:select1 ref=\"size\"><xf:label>Size</xf:label><xf:itemset nodeset=\"instance('choices')/c\">"
         + "<xf:label ref=\".\"/><xf:value ref=\"@v\"/></xf:itemset></xf:select1>"
         + "<xf:select ref=\"colors\"><xf:label>Colors</xf:label><xf:item><xf:label>Red</xf:label><xf:value>red</xf:value></xf:item>"
         + "<xf:item><xf:label>Blue</xf:label><xf:value>blue</xf:value></xf:item></xf:select>"
         + "<xf:range ref=\"level\" start=\"1\" end=\"5\"><xf:label>Level</xf:label></xf:range>"
         + "<xf:output ref=\"total\"><xf:label>Total</xf:label></xf:output>"
         + "<xf:repeat nodeset=\"items/item\" id=\"r\"><xf:output ref=\"n\"/></xf:repeat>"
         + "<xf:switch><xf:case id=\"c1\"><p>one</p></xf:case><xf:case id=\"c2\"><p>two</p></xf:case></xf:switch>"
         + "<xf:trigger id=\"t\"><xf:label>Double</xf:label>"
         + "<xf:setvalue ev:event=\"DOMActivate\" ref=\"qty\" value=\"../qty * 2\"/></xf:trigger>"
         + "<xf:trigger id=\"hi\"><xf:label>Hi</xf:label><xf:message ev:event=\"DOMActivate\" level=\"modeless\">"
         + "Total: <xf:output ref=\"total\"/></xf:message></xf:trigger>"
         + "<xf:submit submission=\"s\" id=\"send\"><xf:label>Send</xf:label></xf:submit>"
         + "</body></html>";
   }

   /** Parses the page and initializes it (calculations) as the host does for a new document. */
   static XFormsDocument load(String page, TestRuntime runtime) throws Exception
   {
      // The document base URL is static state set before every parse, so each load resets it to
      // the same value.
      Util.setDocumentBaseURL("http://app.test/order.xhtml");
      XFormsDocument doc = (XFormsDocument) Util.parseResult(page).getOwnerDocument();
      // Both delegators wrap the same runtime, so submissions and src loads go through its
      // fetchContent. The third constructor argument is left null.
      XFormsProcessor p = new XFormsProcessor(new LoadSubmitDelegatorImpl(runtime), new ResourceLoaderImpl(runtime), null);
      p.setXFormsDocument(doc);
      // Initialization runs the binds' calculations, which is how total reaches 10 before any test
      // looks at it.
      p.processInitialization();
      return doc;
   }

   static ViewDocument render(XFormsDocument src, AbstractViewRenderingContext ctx, TestDevice device)
      throws Exception
   {
      // The context gets base URI, device, a fresh response, the new-source flag and the source
      // before the target is attached.
      ctx.setBaseURI(new URL("http://app.test/order.xhtml"));
      ctx.setXDevice(device);
      ctx.setXResponse(new TestDevice.Response());
      ctx.setHasNewSourceDocument(true);
      ctx.setSourceDocument(src);
      ViewDocument view = new ViewDocument();
      ctx.setTargetDocument(view);
      // View generation is switched on only around the CSS walk and view creation and switched off
      // before the view is returned.
      view.setViewGeneration(true);
      // The walker annotates the source with styles before ViewCreator builds the view from the
      // same context.
      new CSSProcessingWalker(ctx).walkDocument(src);
      ViewCreator.getInstance().createView(ctx);
      view.setViewGeneration(false);
      return view;
   }
}

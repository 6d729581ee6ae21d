/*
 * Builds the client-side script for the initialized order page and checks it by substring. It
 * looks for instance values and required flags as assignments, the calculate bind inside
 * recalculateValues, and the relevance expression. It also checks the uid tables and the event
 * tables for the trigger's setvalue. The event structures recorded from the document reach the
 * builder through a ScriptingContextImpl.
 */
package oracle.panama.xhtml.xforms;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;

import oracle.panama.xhtml.scripting.EcmaScriptBuilder;
import oracle.panama.xhtml.scripting.ScriptingContextImpl;
import oracle.panama.xhtml.scripting.events.EventInfoRecorder;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;

import org.junit.jupiter.api.Test;

class EcmaScriptTest
{
   @Test
   void auralScriptHasInstanceMipsUidMapAndEventTables() throws Exception
   {
      XFormsDocument doc = XFormsPages.load(XFormsPages.order("http://127.0.0.1:1/x", "instance"),
                                            new TestRuntime(null, new URL("http://app.test/order.xhtml")));
      String js = EcmaScriptBuilder.getInstance().build(doc,
         new ScriptingContextImpl(EventInfoRecorder.recordEventStructures(doc)), true, true);
      // The variable names i3, i3q, i5 and 7l are matched exactly as they stand. Any change in how
      // the builder names instance nodes breaks these checks.
      assertTrue(js.contains("i3=\"2\";"), js);                         // qty, with its value
      assertTrue(js.contains("i3q=true;"), js);                         // required
      assertTrue(js.contains("function recalculateValues() {i5=XPathUtil.stringValue(\"../qty * ../price\", \"i5\");}"), js);
      assertTrue(js.contains("7l=XPathUtil.booleanValue(\"../gift = 'true'\", \"i7\")"), js);   // relevance of note
      String qty = ((XFormsAbstractElement) doc.getElementById("qty")).getUniqueId();
      // Entries in uids are "XF" followed by the control's unique id. TestRuntime.setParameters
      // uses the same form for parameter names.
      assertTrue(js.contains("uids=[\"XF" + qty + "\""), js);
      assertTrue(js.contains("uidsIidsMap=[\"i3\""), js);
      assertTrue(js.contains("[\"setvalue\",false,false,1,-1,\"i3\""), js);   // the trigger's action
      assertTrue(js.contains("targetEventNames=[\"t_DOMActivate\""), js);
      assertTrue(js.contains("repeatIds=[\"XF"), js);
   }
}

/*
 * Annotates the current target element with the document URL that the response gives for the
 * source element, its query parameters as hidden extra param children, and whether a new source
 * document was loaded. For aural devices, postProcess marks targeted elements, then appends four
 * script elements to the first head under the target document's root: ECMAScript generated from
 * the source document's recorded event structures, followed by three external script references.
 * It also resolves the xhtml, extra, xforms and xml prefixes to their namespace URIs.
 */
package oracle.panama.xhtml.view.processors;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import oracle.panama.xhtml.XDevice;
import oracle.panama.xhtml.XResponse;
import oracle.panama.xhtml.scripting.EcmaScriptBuilder;
import oracle.panama.xhtml.scripting.ScriptingContextImpl;
import oracle.panama.xhtml.scripting.events.ASTEventsInfo;
import oracle.panama.xhtml.scripting.events.EventInfoRecorder;
import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ExtraConstants;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.v2.NSResolver;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HTMLProcessor extends AbstractViewProcessor implements NSResolver {

    private static HTMLProcessor instance = new HTMLProcessor();

    public static HTMLProcessor getInstance() {
        return instance;
    }

    private HTMLProcessor() {
    }

    public void process(AbstractViewRenderingContext context, XFormsAbstractElement source) throws XFormsException {

      XMLElement target = context.getCurrentElement();
      
      XResponse response = context.getXResponse();
      
      // determine the URL to convert
      String iaswuri = response.getXhtmlDocumentURL(context, source, target, ExtraConstants.ATTR_IASW_HREF);

      // Everything after the first '?' is the query, split on '&' and then on '='. Example: a=1&b
      // gives params a=1 and b=""; a=1=2 gives a=1, since only the second token is kept;
      // StringTokenizer skips empty tokens, so =x gives name x with value "".
      int index = iaswuri.indexOf('?');

      if (index > -1) {
        String query = iaswuri.substring(index + 1);
        
        if (query != null || query.length() > 0) {
          // parse this down into parts
          StringTokenizer sst1 = new StringTokenizer(query, "&");
          while (sst1.hasMoreTokens()) {
            String token = sst1.nextToken();
            
            StringTokenizer sst2 = new StringTokenizer(token, "=");
            String name = sst2.nextToken();
            String value;
            try {
              value = sst2.nextToken();
            } catch (NoSuchElementException nsex) {
              value = "";
            }
            addExtraParamChild(context, target, name, value);
          }
        }
      }

      // The href keeps the full URI, query included, alongside the param children.
      setExtraAttribute(context, target, ExtraConstants.ATTR_IASW_HREF, iaswuri);

      boolean isNewDoc = context.getHasNewSourceDocument();
      // Concatenation stores the boolean as "true" or "false".
      setExtraAttribute(context, target, ExtraConstants.ATTR_NEWDOC, "" + isNewDoc);
    }

    public void postProcess(AbstractViewRenderingContext context, XFormsAbstractElement source) throws XFormsException {
      
      XMLDocument xdoc = context.getTargetDocument();
      XDevice xdevice = context.getXDevice();
      // if aural, generate scripts
      if (xdevice != null && xdevice.isMediaType("aural")) {
        // annotate targeted elements (if any)
        annotateTargetedElements(context);
        
        // Scripts are added only when the root has a head child, and only to the first one;
        // targeted elements are annotated either way.
        XMLElement html = (XMLElement) xdoc.getDocumentElement();
        NodeList heads = html.getChildrenByTagName(ViewConstants.HEAD, ViewConstants.XHTML_NS_URI);
        if (heads.getLength() > 0) {
          // add eventProcessor script reference
          XMLElement scriptElementEventProcessor = (XMLElement) ViewUtil.createExtraElement(context, xdoc, ViewConstants.SCRIPT);
          scriptElementEventProcessor.setAttribute(ViewConstants.SRC, "/mcs/resource/scripts/eventProcessor.js");   
          // add empty text here so that a close script tag will be generated
          scriptElementEventProcessor.addText("");

          XMLElement scriptElementSchemaValidator = (XMLElement) ViewUtil.createExtraElement(context, xdoc, ViewConstants.SCRIPT);
          scriptElementSchemaValidator.setAttribute(ViewConstants.SRC, "/mcs/resource/scripts/schemaValidator.js");

          // add empty text here so that a close script tag will be generated
          scriptElementSchemaValidator.addText("");
          
          XMLElement scriptElementXPathUtil = (XMLElement) ViewUtil.createExtraElement(context, xdoc, ViewConstants.SCRIPT);
          scriptElementXPathUtil.setAttribute(ViewConstants.SRC, "/mcs/resource/scripts/XPathUtil.js");

          // add empty text here so that a close script tag will be generated
          scriptElementXPathUtil.addText("");

          // generate a script string for this document
          String generatedScript = generateScript(context);

          //add script element containing generated script
          XMLElement scriptElementGenerated = (XMLElement) ViewUtil.createExtraElement(context, xdoc, ViewConstants.SCRIPT);
          scriptElementGenerated.addText(generatedScript);
          
          // add the scripts to the head element

          Node head = heads.item(0);
          // appendChild adds at the end of head, so the generated script comes before the three
          // external references, in this order.
          head.appendChild(scriptElementGenerated);
          head.appendChild(scriptElementEventProcessor);
          head.appendChild(scriptElementSchemaValidator);
          head.appendChild(scriptElementXPathUtil);  
        }
      }        
    }    

    /** Go through the list of targeted elements seen for this page
     * and assign the targeted="true" extra attribute to these elements,
     * if the element does not have the attribute set already
     **/
    public void annotateTargetedElements(AbstractViewRenderingContext context) throws XFormsException{
      //get the context item for the current context
      AbsHrefProcessor.ContextItem item = (AbsHrefProcessor.ContextItem)context.getProperty(AbsHrefProcessor.KEY);

      // go through the targeted set and annotate the relevant elements in this page
      Iterator iterator = item.targetedSet.iterator();
      // Reads the AbsHrefProcessor context item from the context, so that property must be set. A
      // targeted id missing from idMap throws an XFormsException carrying the id, and a non-empty
      // targeted attribute already present is left unchanged.
      while (iterator.hasNext()) {
        String targetId = (String)iterator.next();
        XMLElement target = (XMLElement)(item.idMap.get(targetId));
        if (target == null) { 
          Object[] args = { targetId };
          throw new XFormsException("mcs.error.result.parse.missingid", args);
        } else {
          String targeted = target.getAttributeNS(ViewConstants.EXTRA_NS_URI, ExtraConstants.ATTR_TARGETED);
          if (targeted == null || targeted.length() == 0)
            ViewUtil.setExtraAttribute(context, target, ExtraConstants.ATTR_TARGETED, "true"); 
        }
        
      }
    }

    
    /**
     * Records the event structures of the source XForms document, wraps them in a scripting
     * context and has the shared builder produce the script text.
     */
    public static String generateScript(AbstractViewRenderingContext context)throws XFormsException {
      
      XFormsDocument xformsDoc = context.getSourceDocument();
      
      ASTEventsInfo eInfo = EventInfoRecorder.recordEventStructures(xformsDoc);
      
      ScriptingContextImpl sContext = new ScriptingContextImpl(eInfo);
      
      String script =  EcmaScriptBuilder.getInstance().build(xformsDoc, sContext, true, true);
      
      return script;
      
    }
    
    // implement the NSResolver interface    
    public String resolveNamespacePrefix(String prefix) {        
      // String literals are interned, so interning the prefix lets the == comparisons below match
      // equal text; unknown prefixes resolve to null.
      String prefix_intern = prefix.intern(); // will internalize the string        
      if (prefix_intern == "xhtml")            
        return ViewConstants.XHTML_NS_URI;        
      else if (prefix_intern == "extra")            
        return ViewConstants.EXTRA_NS_URI;        
      else if (prefix_intern == "xforms")            
        return XFormsConstants.XFORMS_NAMESPACE_URI;        
      else if (prefix_intern == "xml")            
        return ViewConstants.XML_NS_URI;        
      else
        return null;    
    }
    
    /**
     * Appends an extra param child and gives it the name, the value and hidden="true".
     */
    private void addExtraParamChild(AbstractViewRenderingContext context, XMLElement element, String name, String value) throws XFormsException {
      Document doc = element.getOwnerDocument();
      Element param = ViewUtil.createExtraElement(context, doc, ExtraConstants.TAG_PARAM);
      element.appendChild(param);
      setExtraAttribute(context, param, ExtraConstants.ATTR_NAME, name);
      setExtraAttribute(context, param, ExtraConstants.ATTR_VALUE, value);
      setExtraAttribute(context, param, ExtraConstants.ATTR_HIDDEN, "true");
    }

    static boolean debug = false;

    private void _logtime(long start, String type) {
      // Prints the milliseconds elapsed since start to standard error, only while debug is true.
      if (debug) System.err.println(" " + type + ": " + (System.currentTimeMillis() - start));
    }
}

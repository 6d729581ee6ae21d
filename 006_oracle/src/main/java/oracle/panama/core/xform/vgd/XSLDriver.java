/*
 * Turns a classpath XSL stylesheet into a VoiceXML driver: the constructor loads the subclass's
 * stylesheet, merges in the base stylesheet's top-level XSL elements unless the driver overrides
 * one of six named templates, and compiles the result once. Each query method builds a document
 * holding one input element whose template attribute names the template to run, applies the
 * stylesheet, and returns the text it writes. The grammar methods instead wrap the caller's
 * grammar in an input element carrying name, context, uid and a placement, and either return the
 * transformed root or stream it out. Subclasses pick the stylesheet through XSLPath and the result
 * handling through reparseOutput.
 */
package oracle.panama.core.xform.vgd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import oracle.panama.xhtml.Util;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XMLParseException;
import oracle.xml.parser.v2.XSLException;
import oracle.xml.parser.v2.XSLProcessor;
import oracle.xml.parser.v2.XSLStylesheet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * An extension of the VGD Driver which allows the driver to be
 * parsed from an XSL-defined superclass.
 **/


public class XSLDriver extends Driver {



    /**
     * Picks how XMLToGrammar reads the transform result: false takes the first child of the result
     * fragment, true serializes to bytes and parses them again.
     */
    protected boolean reparseOutput ()
    {
        return false;
    }


    /**
     * Resource loaded by the constructor; since it is called during construction, an override must
     * not depend on its own class's fields.
     */
    protected String XSLPath ()
    {
        return ("oracle/panama/core/xform/vgd/DefaultDriver.xsl");
    }

    /**
     * Compiled once in the constructor and used, together with processor, by every query and
     * grammar transform of this instance.
     */
    private XSLStylesheet driver = null;
    private XSLProcessor processor = new XSLProcessor();

    private static final String BasePath =
        "oracle/panama/core/xform/vgd/BaseDriver.xsl";
    
    private static final String XSLNS =
        "http://www.w3.org/1999/XSL/Transform";

    private static final String grammarns =
        "http://www.w3.org/2001/06/grammar";

    /**
     * Merges base into the driver stylesheet: the driver's xsl:import children are removed, then
     * every top-level XSL-namespace child of base is appended. The one exception is a named
     * template among the six names below that the driver root already holds; e.g. a driver
     * VoiceXMLVersion template keeps the base one out, while a base template of any other name is
     * copied even if the driver has one.
     */
    private static void importInto (Document imported,
                                    XMLDocument importer) throws XSLException {
        Element importerRoot = importer.getDocumentElement();
        NodeList importElts =
            ((XMLNode)importerRoot).selectNodes ("*[local-name(.)='import'"+
                                                 " and namespace-uri(.)='"+
                                                 XSLNS+"']");
        
        if (importElts != null) {
            for (int i = 0 ; i < importElts.getLength() ; i++) {
                importerRoot.removeChild (importElts.item(i));
            }
        }
        NodeList importedElements =
            (((XMLNode)imported.getDocumentElement()))
            .selectNodes ("*[namespace-uri(.)='"+XSLNS+"']");
        if (importedElements != null) {
            for (int i = 0 ;
                 i < importedElements.getLength() ;
                 i++) {
                Element importedElement =
                    (Element) importedElements.item(i);
                boolean importing = true;
                String importedName =
                    importedElement.getLocalName();
                if (importedName.equals ("template") &&
                    importedElement.hasAttribute("name")) {
                    String name =
                        importedElement.getAttribute ("name");
                    if (name.equals ("VoiceXMLVersion") ||
                        name.equals ("TranslatedMIMEType") ||
                        name.equals ("GeneratedGrammarMIMEType") ||
                        name.equals ("TextToGrammar") ||
                        name.equals ("XMLToGrammar") ||
                        name.equals ("GrammarElementOutput")) {
                        // Searches the driver root, which by now also holds base elements appended
                        // earlier in this loop.
                        NodeList overrides =
                            ((XMLNode)importerRoot)
                            .selectNodes ("*[local-name(.)='template' "+
                                          "and namespace-uri(.)='"+XSLNS+
                                          "' and @name='"+name+"']");
                        if (overrides != null &&
                            overrides.getLength() > 0) {
                            importing = false;
                        }
                    }
                }
                if (importing) {
                    importerRoot.appendChild
                        (importer.importNode
                         (importedElement,true));
                }
            }
        }
    }

    /**
     * Any failure to load, parse or compile either stylesheet propagates, so no driver object is
     * made.
     */
    public XSLDriver () throws Exception
    {
        super();
        XSLProcessor p = new XSLProcessor ();
        XMLDocument driverDoc = Util.getXMLContentFromClassPath (XSLPath());
        XMLDocument baseDoc = Util.getXMLContentFromClassPath (BasePath);
        importInto (baseDoc,driverDoc);
        driver = p.newXSLStylesheet (driverDoc);
    }

    /**
     * Asks the GrammarElementOutput template for a flag: only the exact text false gives false, so
     * empty output counts as true.
     */
    private boolean GrammarElementOutput ()
        throws XSLException, IOException
    {
        XMLDocument doc = new XMLDocument();
        Element inputs = doc.createElementNS ("","input");
        doc.appendChild (inputs);
        inputs.setAttribute ("template","GrammarElementOutput");
        ByteArrayOutputStream geo = new ByteArrayOutputStream ();
        processor.processXSL
            (driver,doc,geo);
        return (!geo.toString().equals ("false"));
    }
    
    /**
     * Overrides Driver's fixed 1.0, so Driver's destURI and SSMLName compare against this
     * template's output; it must be exactly 1.0, with no surrounding whitespace, to take their 1.0
     * branches. The bytes are decoded with the platform default charset.
     */
    public final String VoiceXMLVersion () throws XSLException, IOException
    {
        XMLDocument doc = new XMLDocument();
        Element inputs = doc.createElementNS ("","input");
        doc.appendChild (inputs);
        inputs.setAttribute ("template","VoiceXMLVersion");
        ByteArrayOutputStream version = new ByteArrayOutputStream ();
        processor.processXSL
            (driver,doc,version);
        return (version.toString());
    }

    /**
     * Mode and type travel as attributes of the input element for the template to read; the result
     * is whatever text the template writes.
     */
    public final String TranslatedMIMEType (String mode, String type)
        throws XSLException, IOException
    {
        XMLDocument doc = new XMLDocument();
        Element inputs = doc.createElementNS ("","input");
        doc.appendChild (inputs);
        inputs.setAttribute ("template","TranslatedMIMEType");
        inputs.setAttribute ("mode",mode);
        inputs.setAttribute ("type",type);
        ByteArrayOutputStream tmt = new ByteArrayOutputStream ();
        processor.processXSL
            (driver,doc,tmt);
        return (tmt.toString());
    }

    public final String GeneratedGrammarMIMEType (String mode)
        throws XSLException, IOException
    {
        XMLDocument doc = new XMLDocument();
        Element inputs = doc.createElementNS ("","input");
        doc.appendChild (inputs);
        inputs.setAttribute ("template","GeneratedGrammarMIMEType");
        inputs.setAttribute ("mode",mode);
        ByteArrayOutputStream ggmt = new ByteArrayOutputStream ();
        processor.processXSL
            (driver,doc,ggmt);
        return (ggmt.toString());
    }

    /**
     * Copies nd under parent: elements with no, empty or grammar namespace are re-created
     * unnamespaced, others are dropped with their subtree. Attributes named xmlns, an id on
     * grammar, and those in other namespaces are left off. Text is re-created, other nodes
     * deep-cloned. Example: a grammar-namespace <grammar id='g1' mode='dtmf'> becomes <grammar
     * mode='dtmf'>.
     */
    private void addStripped (Element parent,
                              Node nd)
    {
        short nt = nd.getNodeType();
        if (nt == Node.ELEMENT_NODE) {
            String ns = nd.getNamespaceURI();
            if (ns == null ||
                ns.equals ("") ||
                ns.equals (grammarns)) {
                String nm = null;
                if (ns == null ||
                    ns.equals (""))
                    nm = ((XMLElement)nd).getExpandedName();
                else
                    nm = ((Element)nd).getLocalName();
                Element el =
                    parent.getOwnerDocument()
                    .createElementNS ("",nm);
                NamedNodeMap attrs=nd.getAttributes();
                for (int i = 0 ; i < attrs.getLength() ; i++) {
                    Node attr = attrs.item(i);
                    String ans = attr.getNamespaceURI();
                    if (!attr.getNodeName().equals
                        ("xmlns") &&
                        (!nm.equals ("grammar") ||
                         !attr.getNodeName().equals("id")) &&
                        (ans == null ||
                         ans.equals ("") ||
                         ans.equals (grammarns)))
                        el.setAttribute (attr.getNodeName(),
                                         attr.getNodeValue());
                }
                parent.appendChild (el);
                NodeList children = nd.getChildNodes();
                if (children != null) {
                    for (int i = 0 ;
                         i < children.getLength() ;
                         i++) {
                        addStripped (el,children.item(i));
                    }
                }
            }
        } else if (nt == Node.TEXT_NODE) {
            parent.appendChild
                (parent.getOwnerDocument()
                 .createTextNode(nd.getNodeValue()));
        } else {
            parent.appendChild (nd.cloneNode(true));
        }
    }
                     
        
        
    /**
     * Consumes doc: its root is detached and replaced by an input element with the non-empty name,
     * context and uid, placement inline, and a stripped copy of the grammar as child, so each call
     * needs a document of its own. Empty output yields an empty NodeList.
     */
    protected final NodeList XMLToGrammar(String name,
                                          String context,
                                          String uid,
                                          Document doc)
        throws XSLException, IOException, XMLParseException, SAXException
    {
        Element inputs = doc.createElementNS ("","input");
        if (name != null &&
            name.length() != 0)
            inputs.setAttribute ("name",name);
        if (context != null &&
            context.length() != 0)
            inputs.setAttribute ("context",context);
        if (uid != null &&
            uid.length() != 0)
            inputs.setAttribute ("uid",uid);
        inputs.setAttribute ("placement","inline");
        Element inGrammar = doc.getDocumentElement();
        // Removing first matters: a document may hold only one document element.
        doc.removeChild (inGrammar);
        doc.appendChild (inputs);
        addStripped (inputs,inGrammar);
        XMLNode grammar = null;
        // Reparsing yields a standalone document element but needs the output to be well-formed
        // with a single root.
        if (reparseOutput())	{
            ByteArrayOutputStream out =
                new ByteArrayOutputStream();
            processor.processXSL(driver,(XMLDocument)doc,out);
            byte[] output = out.toByteArray();
            
                // this next if statement is necessary because of a bug
                // in the XML Parser.  If you have a grammar document
                // with no text or markup (i.e. technically a grammar
                // but with no way to express a grammar, currently
                // the XSLProcessor does not throw XSLException.
                // Calling the parse function on a Byte array stream
                // with no content does not throw a SAXException.
                // For example, this might happen when a grammar
                // consists solely of whitespaces.

            if (output.length == 0)
                return doc.createElementNS ("","null").getChildNodes();
            DOMParser parser = new DOMParser();
            parser.parse(new ByteArrayInputStream(out.toByteArray()));
            grammar =
                (XMLNode) parser.getDocument().getDocumentElement();
        }
        else
        {
                // Without reparsing, the first child of the result fragment is taken, which may be
                // a text node rather than an element.
                grammar =
                (XMLNode) processor.processXSL(driver,(XMLDocument)doc).getFirstChild();
                if (grammar == null)
                    return doc.createElementNS ("","null").getChildNodes();
        } 
        
        // Wraps the single root in a NodeList, the shape Driver's grammar methods test with
        // listOfGrammars.
        return (grammar.selectNodes("."));
    }
    
    /**
     * Streams the transform to out instead of returning nodes: same input wrapper but placement
     * external, and the grammar root is moved in as is, without addStripped. Only the input
     * element is given to the processor.
     */
    public final void XMLToGrammar(String name,
                                   String context,
                                   String uid,
                                   Document doc,
                                   OutputStream out)
        throws XSLException, IOException
    {
        Element inputs = doc.createElementNS ("","input");
        if (name != null &&
            name.length() != 0)
            inputs.setAttribute ("name",name);
        if (context != null &&
            context.length() != 0)
            inputs.setAttribute ("context",context);
        if (uid != null &&
            uid.length() != 0)
            inputs.setAttribute ("uid",uid);
        inputs.setAttribute ("placement","external");
        Element inGrammar = doc.getDocumentElement();
        doc.removeChild (inGrammar);
        doc.appendChild (inputs);
        inputs.appendChild (inGrammar);

        processor.processXSL(driver,(XMLElement)inputs,out);
    }
}

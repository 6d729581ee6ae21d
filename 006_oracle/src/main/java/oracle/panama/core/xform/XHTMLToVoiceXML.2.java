package oracle.panama.core.xform;
import java.util.HashMap;
import oracle.panama.rt.xform.RtTransformer;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 *  Transforms a standard XHTML document containing XForms UI into a VXML
 *  document
 */
public class XHTMLToVoiceXML implements RtTransformer {

    /*
     * Xpath selectors that define the content models for various XHTML/XForms
     * UI elements.
     */
    private final String bodyContents = "*[((local-name(.)='switch' or local-name(.)='repeat' or local-name(.)='group') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.) = 'http://www.w3.org/1999/xhtml') or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))]";
    private final String preContentsCond = "((local-name(.)='br' or local-name(.)='a') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml')";
    /**
     * text() is included so that bare character data reaches textTemplate alongside the inline
     * elements.
     */
    private final String preContents = "text()|*[" + preContentsCond + "]";
    private final String labelPattern = "*[local-name(.)='label' and namespace-uri(.)='http://www.w3.org/1999/xhtml']";
    private final String captionPattern = "*[local-name(.)='caption' and namespace-uri(.)='http://www.w3.org/1999/xhtml']";
    private final String groupContentsCond = "((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((local-name(.)='group' or local-name(.)='label' or local-name(.)='switch' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml')))";
    private final String groupContents = "*[" + groupContentsCond + "]";
    private final String defaultHandlerContentsCond = "((local-name(.)='br' or local-name(.)='a' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or (local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml')";
    /**
     * Unlike preContents, this also admits object and XForms output.
     */
    private final String defaultHandlerContents = "text()|*[" + defaultHandlerContentsCond + "]";
    private final String repeatContentsCond = "((local-name(.)='repeat' or local-name(.)='group' or local-name(.)='switch') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (((local-name(.)='group' or local-name(.)='switch' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))) or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml'))";

    /*
     * Data entities that define the state of the transformation
     */

    /*class to keep track of the environment/context when transforming a part of the current fragment */
    static class Environment {
        public String  mode = null;
	public String  value = null;
	public String  target_uid = null;
	public String  header = null;
	public boolean serverPlayed = false;

	/**
	 * Every field must be carried over here; a field added to Environment but not copied silently
	 * resets to its default in the copy.
	 */
	public Environment copy() {
	    Environment new_e  = new Environment();
	    new_e.mode         = this.mode;
	    new_e.value        = this.value;
	    new_e.target_uid   = this.target_uid;
	    new_e.header       = this.header;
	    new_e.serverPlayed = this.serverPlayed;
	    return new_e;
	}

	/**
	 * The setters change this instance and return it for chaining, so call copy() first when the
	 * caller's environment must stay as it was.
	 */
	public Environment setMode(String m) {
	    this.mode = m;
	    return this;
	}
	public Environment setValue(String v){
	    this.value = v;
	    return this;
	}
	public Environment setTargetUID(String r){
	    this.target_uid = r;
	    return this;
	}
	public Environment setHeader(String h){
	    this.header = h;
	    return this;
	}
	public Environment setServerPlayed(boolean b) {
	    this.serverPlayed = b;
	    return this;
	}
    }


    /* State of the transformation
     */
    static class State {
	public Document document = null;
	public NodeMaker factory = null;

	public NodeList grammars = null;

	public Element vxml = null;
	public Element head = null;
	public Element body = null;

	public String emphasisElement = null;
	public String prosodyElement = null;
	public String sayasElement = null;
	public String sayasTypeAttr = null;
	public String callProtocol = null;
	public StringBuffer screech = null;

        public String bodyUID = null;
        public String submitURL = null;
	public int uint = 0;

	public boolean staleScope = false;

	public String selectorVar = null;
	public String submitVar = null;
	public String handlingEventsVar = null;
	public String VXMLToSchemaConversionFnc = null;
	public String SchemaToVXMLConversionFnc = null;
	public String focusDialogFnc = null;
	/**
	 * Created up front, so it is never null, even before any dialog is recorded.
	 */
	public HashMap focusDialogs = new HashMap();
	public String dispatchVar = null;
	public String initialVar = null;
	public String targetVar = null;
	public String focusVar = null;
	public String focusSetVar = null;
	public String actionVar = null;
	public String clientActionEvent = null;
	public String finishEventHandlingEvent = null;
	public Element eventHandlerBlock = null;
	public String eventHandlerForm  = null;
    }


    /*
     * Manufactures elements.
     */
    static class NodeMaker {
        public Document doc = null;
	public Node node = null;

    	private NodeMaker() {}
	public NodeMaker(Document d){
	    doc = d;
	}
	public NodeMaker(Node n){
	    node = n;
	}
	/**
	 * Call only on a NodeMaker built from a Document: the returned maker and one built from a Node
	 * have no doc, so calling element() or text() on them fails.
	 */
	public NodeMaker element(String name){
	    NodeMaker nm = new NodeMaker();
	    // Output elements are created with an empty namespace URI.
	    nm.node = doc.createElementNS("",name);
	    return nm;
	}
	public NodeMaker text(String text){
	    NodeMaker nm = new NodeMaker();
	    nm.node = doc.createTextNode(text);
	    return nm;
	}
	/**
	 * The wrapped node must be an Element; on a text node the cast throws ClassCastException.
	 */
	public NodeMaker set(String attr, String value){
	    ((Element)node).setAttribute(attr, value);
	    return this;
	}
        public NodeMaker child(NodeMaker nm){
	    this.node.appendChild(nm.node);
	    return this;
	}
	public NodeMaker clone(boolean deep){
	    NodeMaker nm = new NodeMaker();
	    nm.node = node.cloneNode(deep);
	    return nm;
	}
    }


    /*
     * apply templates matching the selector pattern to the immediate
     * children of element
     */
    private Element applyTemplates(String select,
			     boolean updateFocus,
			     Element e,
			     Element focus,
			     Environment env,
			     State state) throws Exception {
	// The element must be an Oracle parser node, since the selection runs through
	// XMLNode.selectNodes relative to it; a null result adds nothing and returns the focus
	// unchanged.
	NodeList appliees = ((XMLNode)e).selectNodes(select);
	if (appliees != null) {
	    for (int i = 0; i < appliees.getLength(); i++) {
		// Each node starts from the current focus, so a node whose name matches no branch below
		// leaves the focus as it was.
		Element newFocus = focus;
		Node n = appliees.item(i);
		short nt = n.getNodeType();

		//we can handle text nodes or elements
		if (nt == Node.TEXT_NODE) {
		     newFocus = textTemplate(n,focus,env,state);

		} else if (nt == Node.ELEMENT_NODE) {
		    Element el = (Element)n;
		    String name = el.getLocalName();
		    String ns = el.getNamespaceURI();

		    //HTML namespace
		    if (ns.equals("http://www.w3.org/1999/xhtml")) {

			// This is a plain if, not part of the chain below: an html element runs htmlTemplate,
			// then falls through the chain, matches nothing and keeps the focus unchanged.
			if (name.equals("html")){
			    htmlTemplate(el,state);
			}
			if (name.equals("meta")) {
			    metaTemplate(el,focus,state);

			} else if (name.equals("head")){
			    headTemplate(el,focus,state);

			} else if (name.equals("h1") ||
				   name.equals("h2") ||
				   name.equals("h3") ||
				   name.equals("h4") ||
				   name.equals("h5") ||
				   name.equals("h6") ||
				   name.equals("p")  ||
				   name.equals("address") ||
				   name.equals("label") ||
				   name.equals("caption")){
			    newFocus = h_p_address_label_captionTemplate(el,focus,env,state);

			} else if (name.equals("ul") ||
				   name.equals("ol")){
			    newFocus = ulolTemplate(el,focus,env,state);

			} else if (name.equals("li")) {
			    //li inside nl is handled as ni
			    if (el.getParentNode().getLocalName().equals("nl")) {
				newFocus = niTemplate(el,focus,env,state);
			    } else {
				newFocus = liTemplate(el,focus,env,state);
			    }

			} else if (name.equals("dl")) {
			    newFocus = dlTemplate(el,focus,env,state);

			} else if (name.equals("dt")) {
			    newFocus = dtTemplate(el,focus,env,state);

			} else if (name.equals("dd")) {
			    newFocus = ddTemplate(el,focus,env,state);

			} else if (name.equals("nl")) {
			    newFocus = nlTemplate(el,focus,env,state);

			} else if (name.equals("div")) {
			    newFocus = divTemplate(el,focus,env,state);

			} else if (name.equals("pre")) {
			    newFocus = preTemplate(el,focus,env,state);

			} else if (name.equals("body")) {
			    newFocus = bodyTemplate(el,focus,env,state);

			} else if (name.equals("blockquote")) {
			    newFocus = blockquoteTemplate(el,focus,env,state);

			} else if (name.equals("table")) {
			    newFocus = tableTemplate(el,focus,env,state);

			} else if (name.equals("tr")) {
			    newFocus = trTemplate(el,focus,env,state);

			} else if (name.equals("th") ||
				   name.equals("td")) {
			    newFocus = th_tdTemplate(el,focus,env,state);

			} else if (name.equals("br") ||
				   name.equals("hr")) {
			    newFocus = br_hrTemplate(el,focus,env,state);

			} else if (name.equals("a")) {
			    newFocus = aTemplate(el,focus,env,state);

			} else if (name.equals("object")) {
			    newFocus = objectTemplate(el,focus,env,state);

			} else if (name.equals("span") ||
				   name.equals("em") ||
				   name.equals("strong") ||
				   name.equals("dfn") ||
				   name.equals("code") ||
				   name.equals("samp") ||
				   name.equals("kbd") ||
				   name.equals("var") ||
				   name.equals("cite") ||
				   name.equals("abbr") ||
				   name.equals("acronym") ||
				   name.equals("q")) {
			    newFocus = inlineElementTemplate(el,focus,env,state);

			}

		    //XForms namespace
		    } else if (ns.equals("http://www.w3.org/2002/xforms/cr")) {
			if (name.equals("input") ||
			    name.equals("secret") ||
			    name.equals("textarea") ||
			    name.equals("upload") ||
			    name.equals("select") ||
			    name.equals("select1")) {
			    newFocus = input_secret_textarea_upload_select_choices_uiobjectTemplate(el,focus,env,state);

			} else if (name.equals("choices")) {
			    newFocus = choicesTemplate(el,focus,env,state);

			} else if (name.equals("item")){
			    newFocus = itemTemplate(el,focus,env,state);

			} else if (name.equals("output")){
			    newFocus = outputTemplate(el,focus,env,state);

			} else if (name.equals("itemset")){
			    newFocus = itemsetTemplate(el,focus,env,state);

			} else if (name.equals("label") ||
				   name.equals("help") ||
				   name.equals("hint") ||
				   name.equals("alert")){
			    newFocus = label_message_help_hint_alertTemplate(el,focus,env,state);

			} else if (name.equals("repeat")){
			    newFocus = repeatTemplate(el,focus,env,state);

			} else if (name.equals("switch")){
			    newFocus = switchTemplate(el,focus,env,state);

			} else if (name.equals("case")){
			    newFocus = caseTemplate(el,focus,env,state);

			} else if (name.equals("group")){
			    newFocus = groupTemplate(el,focus,env,state);

			}

	            // MobileXML namespace
		    } else if (ns.equals("http://xmlns.oracle.com/2002/MobileXML")) {

                        if (name.equals("uiobject")) {
			    newFocus = input_secret_textarea_upload_select_choices_uiobjectTemplate(el,focus,env,state);

			} else if (name.equals("uieventmap")) {
			    newFocus = uieventmapTemplate(el,focus,env,state);

			}

	    	    // internal MXML namespace
		    } else if (ns.equals("urn:oracle:iasw-internal:mxml.1.0")) {

		        if (name.equals("script")) {
			    scriptTemplate(el,focus,state);

			}

		    // Grammar namespace
		    } else if (ns.equals("http://www.w3.org/2001/06/grammar")) {
			// ignored
		    }
		}
		// carry the new focus over to the next node when asked to
		if (updateFocus) {
		    // With updateFocus set, the element a template returns becomes the insertion point for
		    // the next selected sibling, so later siblings land where the previous one left off;
		    // otherwise every sibling is written under the original focus.
		    focus = newFocus;
                }
	    }
	}
	// Returns the last focus when updateFocus is true, and the focus passed in when it is false.
	return focus;
    }

    // copy the value of an attribute, if present, from an element to another
    private void copyAttr(String attr, Element src, Element targ) {
        // An absent attribute is left unset on the target rather than copied as an empty value.
        if (src.hasAttribute(attr))
	    targ.setAttribute(attr, src.getAttribute(attr));
    }

    // meta to meta
    private void metaTemplate(Element element, Element focus, State state) {
        // Only name, content and http-equiv are carried over; any other attribute on the source is
        // dropped.
        Element meta = state.document.createElementNS("", "meta");
        copyAttr("name", element, meta);
        copyAttr("content", element, meta);
        copyAttr("http-equiv", element, meta);
        focus.appendChild(meta);
    }

    // script to script
    private void scriptTemplate(Element element, Element focus, State state) {
        Element script = state.document.createElementNS("", "script");
        if (element.hasAttribute("src"))
            script.setAttribute("src", element.getAttribute("src"));

        NodeList children = element.getChildNodes();
        for (int i=0; i<children.getLength(); ++i) {
            // Text children go through cloneText with the output document, while any other child
            // is deep-cloned with cloneNode.
            if (children.item(i).getNodeType() == Node.TEXT_NODE)
                script.appendChild(cloneText((children.item(i)), state.document));
            else
                script.appendChild(children.item(i).cloneNode(true));

        }
        focus.appendChild(script);
    }

    // head to head
    private void headTemplate(Element element, Element focus, State state) throws Exception {
	// Meta is selected by local name only, whatever its namespace. The environment can be null
	// because metaTemplate takes none. Focus is not updated, so every meta and script goes
	// directly under the same head.
	applyTemplates("*[local-name(.)='meta']",  false, element, focus, null, state);
	applyTemplates("*[local-name(.)='script' and " +
		       "namespace-uri(.)='urn:oracle:iasw-internal:mxml.1.0']",
		       false, element, focus, new Environment(), state);
    }

    private Element makeProperty(String name, String value, State state) {
	Element property = state.document.createElementNS("", "property");
	property.setAttribute("name", name);
	property.setAttribute("value", value);
	return property;
    }

    private Element makeIf(String cond, State state) {
	Element e = state.document.createElementNS("", "if");
	e.setAttribute("cond", cond);
	return e;
    }

    private Element makeElseIf(String cond, State state) {
	Element e = state.document.createElementNS("", "elseif");
	e.setAttribute("cond", cond);
	return e;
    }

    private Element makeElse(State state) {
        return state.document.createElementNS("", "else");
    }

    private Element makeCatch(String event, State state) {
	Element e = state.document.createElementNS("", "catch");
	e.setAttribute("event", event);
	return e;
    }

    private Element makeThrow(String event, State state) {
	Element e = state.document.createElementNS("", "throw");
	e.setAttribute("event", event);
	return e;
    }

    private Element makeGoto(String next, State state) {
	Element Goto = state.document.createElementNS("", "goto");
	Goto.setAttribute("next", next);
	return Goto;
    }

    /**
     * The namelist and method attributes are omitted when null, leaving the interpreter's defaults
     * in effect.
     */
    private Element makeSubmit(String next, String namelist, String method, State state) {
	Element e = state.document.createElementNS("", "submit");
	e.setAttribute("next", next);
        if (namelist != null)
	    e.setAttribute("namelist", namelist);

        if (method != null)
	    e.setAttribute("method", method);
	return e;
    }

    /**
     * Unlike makeGoto, the target is written to expr, so it is an expression evaluated when the
     * goto runs rather than a literal URI.
     */
    private Element makeGotoExpr(String expr, State state) {
	Element Goto = state.document.createElementNS("", "goto");
	Goto.setAttribute("expr", expr);
	return Goto;
    }

    /**
     * The text goes in as a text node, so markup characters are escaped when the document is
     * serialized rather than parsed as elements.
     */
    private Element makePrompt(String text, State state) {
	Element e = state.document.createElementNS("", "prompt");
	e.appendChild(state.document.createTextNode(text));
	return e;
    }

    /**
     * Returns null when the element has no uid in the internal namespace.
     */
    private String getUID(Element element) {
        if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","uid"))
	    return element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","uid");
	return null;
    }

    /**
     * Parallel to ECMAScriptEscape: the character at index i is replaced by the string at the same
     * index, so both arrays must keep the same length and order. For example, a newline becomes
     * backslash-n and a single quote becomes backslash-quote.
     */
    private final char[] ECMAScriptToEscape = { '\b', '\f', '\n', '\r', '\t', '\'', '\"', '\\' };
    private final String[] ECMAScriptEscape = { "\\b", "\\f", "\\n", "\\r", "\\t", "\\\'", "\\\"", "\\\\" };

}

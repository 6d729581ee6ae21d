package oracle.panama.core.xform.vgd;

import java.io.OutputStream;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XMLText;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 Cross-platform VoiceXML Document Driver
 **/

public class Driver
{

    private final static String grammarns = "http://www.w3.org/2001/06/grammar";


    /*
     * Helper Functions for the subclasses
     **/


    // there are more than one way to implement parts of the driver
    // specs, but we need one of those ways to work. we use a list of
    // names and namespaces, and we return true
    // if every element of nl is either allowed
    // or a white space

    private static boolean returnCheck(String[] name,
			       String [][] namespace,
			       NodeList nl) {
	// Every node must be either whitespace-only text or an element whose name is name[j] with a
	// namespace listed in namespace[j]. Any other node fails the whole list. An empty list passes.
	for (int i = 0 ; i < nl.getLength()  ; i++)
	    {
		Node nd = nl.item(i);
		// The cast assumes text nodes are XMLText instances from the parser used here.
		if (!(nd.getNodeType() == Node.TEXT_NODE &&
		      (((XMLText) nd).isWhiteSpaceNode())))
		    {
			if (nd.getNodeType() == Node.ELEMENT_NODE)
			    {
				String thisNamespace = nd.getNamespaceURI();
				String thisName = null;
				// Elements without a namespace are matched by expanded name. Namespaced elements
				// are matched by local name.
				if (thisNamespace == null)
					thisName = ((XMLElement)nd).getExpandedName();
				else
					thisName = ((Element)nd).getLocalName();
				boolean onList = false;
				for (int j = 0 ; j < name.length ; j++)
					if (thisName.equals(name[j]))
					    if (namespace[j] != null)
						{
						    // A null entry matches only an element with no namespace. A non-null
						    // entry must equal the element's namespace URI exactly.
						    for (int k = 0 ; k < namespace[j].length ;k++)
							if ((thisNamespace == null && 
							     namespace[j][k] == null) ||
							    (thisNamespace != null &&
							     namespace[j][k] != null && 
							     thisNamespace.equals(namespace[j][k])))
							    {
								onList = true;
								break;
							    }
						    if (onList)
								break;
						}
					    else
							if (thisNamespace == null)
								{
									onList = true;
									break;
								}
				// The first element not on the list rejects the whole list.
				if (!onList)
			    return false;
			    }
			else
			    return false;
		    }
	    }
		return true;
    }
	
	/**
	 * This method translates a CCXML destination URI in the "tel:" scheme
	 * to a form that can be consumed by the VoiceXML interpreter.
	 * NOTE: All of the methods in this class should really be defined for
	 * the 1.0 version of the implementation and overridden as necessary.
	 * It can't be safely assumed that different versions are always handled
	 * the same.
	 **/

    public String destURI(String telURI) throws Exception
    {
		if(VoiceXMLVersion().equals("1.0")){
			if (telURI.startsWith("tel:+"))
				return ("phone://" + telURI.substring("tel:+".length()));
			else
				return ("phone://" + telURI.substring("tel:".length()));
		}		
		return telURI;
    }
	
	/**
	 * This method translates names for certain SSML elements into the
	 * appropriate names for the corresponding VoiceXML element depending
	 * on the version of VoiceXML used.
	 **/
	
	public String SSMLName(String name) throws Exception
	{
		// Names not listed here map to "", not to themselves.
		if(name.equals("emphasis"))
			return (VoiceXMLVersion().equals("1.0")?"emp":"emphasis");
		if(name.equals("prosody"))
			return (VoiceXMLVersion().equals("1.0")?"pros":"prosody");
		if(name.equals("say-as"))
			return (VoiceXMLVersion().equals("1.0")?"sayas":"say-as");
		if(name.equals("say-as-type"))
			return (VoiceXMLVersion().equals("1.0")?"class":"interpret-as");
		return "";
	}
	
	/**
	 * Returns the supported version of VoiceXML
	 **/
	
    public String VoiceXMLVersion() throws Exception
    {
		// This is the base default. XSLDriver replaces it with the value from its stylesheet.
		return "1.0";
    }

	/**
	 * Translated Panama generic MIME type to the specific MIME type for a VXML DTG
	 **/

    public String TranslatedMIMEType(String mode, String type) throws Exception
    {
        // By default the type passes through unchanged and mode is ignored.
        return type;
    }

    public String GeneratedGrammarMIMEType(String mode) throws Exception
    {
        return "";
    }

    /*
     * What elements are allowed by the grammar?
     **/

// we allow a grammar element, and a dtmf element.


    private static final String[] grammarNames = {"grammar","dtmf"};
    /**
     * Both grammar and dtmf accept no namespace, the empty namespace or the grammar namespace, so
     * the two rows share one array.
     */
    private static final String[] grammarNSs = {null,
                                                "",
                                                grammarns};
    private static final String[][] grammarNamespaces = {grammarNSs,
                                                         grammarNSs};

    private static boolean listOfGrammars (NodeList nl)
    {
        // A null list is rejected, but an empty list passes returnCheck.
        if (nl == null)
            return false;
        return (returnCheck (grammarNames,
                             grammarNamespaces,
                             nl));
    }

    /*
     * return the XML for a grammar element given the appropriate inputs
     **/

    public final NodeList TextToGrammar(String text, String context, String mode, String uid) throws Exception
    {
        // This builds grammar(root=uid+"RUID") containing rule(id=same) with the text, all in the
        // grammar namespace. For uid "g1", root and id are both "g1RUID".
        XMLDocument doc = new XMLDocument();
        Element grammar = doc.createElementNS (grammarns, "grammar");
        doc.appendChild (grammar);
        // Mode is left out when null or empty.
        if (mode != null &&
            mode.length() != 0)
            grammar.setAttribute ("mode", mode);
        String root = uid + "RUID";
        grammar.setAttribute ("root", root);
        Element rule = doc.createElementNS (grammarns, "rule");
        grammar.appendChild (rule);
        rule.setAttribute ("id", root);
        if (text != null && text.length() != 0)
        {
            rule.appendChild (doc.createTextNode(text));
        }
        // The converted grammar gets uid+"IUID", e.g. "g1IUID", which stays distinct from the rule
        // id.
        NodeList grammars = XMLToGrammar (null,context,uid + "IUID",doc);
        // Null and empty results are returned as is. A non-empty result holding anything other
        // than grammar/dtmf elements and whitespace becomes null.
        if (grammars == null ||
            grammars.getLength() == 0 ||
            listOfGrammars (grammars))
            return grammars;
        return null;
    }


    /*
     * Helper Function for supporting XMLToGrammar Interface
     **/

    private static void copyAttr (String attr,
                                  Element src,
                                  Element targ)
    {
        // A missing attribute stays absent rather than being copied as empty.
        if (src.hasAttribute(attr) )
           targ.setAttribute (attr,
                               src.getAttribute (attr));
    }

    private void addGrammarAttributes (Element inGrammar,
                                              Element outGrammar) throws Exception
    {

        // In 1.0, mode is not copied, because dtmf mode is expressed by the dtmf element name in
        // XMLToGrammar.
        if(!VoiceXMLVersion().equals("1.0"))
			copyAttr ("mode",inGrammar,outGrammar);

        // Forget the value for xmlns as it may not be
        // in scope now.

        // copy the type

        copyAttr ("type",inGrammar,outGrammar);

        // the root may need to be removed later on

        copyAttr ("root",inGrammar,outGrammar);
    }


    /*
     * New grammar interface: we want the user to only supply the most
     * up-to-date form of the standard, and we will make the best of it
     * in how much of it we send to your browser.
     **/



    public final NodeList ExtXMLToGrammar (String name,
                                           String context,
                                           String uid,
                                           Element inGrammar) throws Exception
    {

        XMLDocument doc = new XMLDocument ();
        // The element is deep-copied into a new document so that the caller's element is never
        // modified by the conversion.
        Node localInGrammar = doc.importNode (inGrammar,true);
        doc.appendChild (localInGrammar);
        NodeList	grammars = XMLToGrammar (name,
                                                 context,
                                                 uid,
                                                 doc);
        if (grammars == null ||
            grammars.getLength() == 0 ||
            listOfGrammars (grammars))
            return grammars;
        return null;
    }

    /*
     * Sets the given attributes on a single grammar and converts it
     **/

       public final NodeList ExtXMLToGrammar (String name,
                                              String context,
                                              String uid,
                                              String scope,
                                              String version,
                                              String xmlLang,
                                              String mode,
                                              String root,
                                              String tagFormat,
                                              String xmlBase,
                                              NodeList grammars) throws Exception
    {

        // Exactly one grammar is accepted. Zero or several return null.
        if (grammars == null ||
            grammars.getLength() != 1)
            return null;
        Element inGrammar = (Element)grammars.item(0);

		XMLDocument doc = new XMLDocument ();
        Element localInGrammar = (Element) doc.importNode (inGrammar,true);
        doc.appendChild (localInGrammar);
        // Each given value replaces the imported attribute only when it is non-empty.
        if (scope != null &&
            scope.length() != 0)
            localInGrammar.setAttribute ("scope",scope);
        if (version != null &&
            version.length() != 0)
            localInGrammar.setAttribute ("version",version);
        if (xmlLang != null &&
            xmlLang.length() != 0)
            localInGrammar.setAttribute ("xml:lang",xmlLang);
        if (mode != null &&
            mode.length() != 0)
            localInGrammar.setAttribute ("mode",mode);
        if (root != null &&
            root.length() != 0)
            localInGrammar.setAttribute ("root",root);
        if (tagFormat != null &&
            tagFormat.length() != 0)
            localInGrammar.setAttribute ("tag-format",tagFormat);
        if (xmlBase != null &&
            xmlBase.length() != 0)
            localInGrammar.setAttribute ("xml:base",xmlBase);

        NodeList outGrammars = XMLToGrammar (name,
                                             context,
                                             uid,
                                             doc);
        if (outGrammars == null ||
            outGrammars.getLength() == 0 ||
            listOfGrammars (outGrammars))
            return outGrammars;
        return null;
    }


    /*
     * Writes the grammar document element unchanged to out
     **/

    public void XMLToGrammar (String name, String context, String uid,
                              Document doc,OutputStream out)
					throws Exception
	{
        ((XMLNode) doc.getDocumentElement()).print(out);
    }

    protected NodeList XMLToGrammar (String name, String context, String uid, Document doc)
						throws Exception
    {
		Element inGrammar = doc.getDocumentElement();
        Element grammar = null;
        // In 1.0, a grammar with mode="dtmf" becomes a dtmf element, and anything else becomes
        // grammar. Both are created without a namespace.
        if(!(inGrammar.hasAttribute("mode") && inGrammar.getAttribute("mode").equals("dtmf") &&
             VoiceXMLVersion().equals("1.0")))
            grammar = doc.createElementNS("","grammar");
        else
            grammar = doc.createElementNS("","dtmf");
		addGrammarAttributes(inGrammar,grammar);
        NodeList grammarContents = inGrammar.getChildNodes();
        for (int j = 0 ; j < grammarContents.getLength() ; j++)
		{
			Node grammarChild = grammarContents.item(j);
			// Element and CDATA children are deep-copied, and text is recreated as plain text.
			// Comments and processing instructions are dropped.
			if (grammarChild.getNodeType() == Node.ELEMENT_NODE ||
						grammarChild.getNodeType() == Node.CDATA_SECTION_NODE)
				grammar.appendChild(grammarChild.cloneNode(true));
			else
				if (grammarChild.getNodeType() == Node.TEXT_NODE)
					grammar.appendChild(doc.createTextNode(grammarChild.getNodeValue()));
		}
		// The new element is never attached to doc. The "." selection wraps it alone as a one-node
		// list.
		return ((XMLNode)grammar).selectNodes(".");
	}

	
	/**
	 * Returns a NodeList of VoiceXML code which assigns the record path
	 * to inputName. This default version always assigns defaultPath
	 * (e.g. '/dtmf' if the default grammar is DTMF).
	 **/
	
	public NodeList getRecordPathCode(String recordVar,String defaultPath,String inputName)
		throws Exception
	{
		XMLDocument doc = new XMLDocument();
		Element root = doc.createElementNS("","root");
		doc.appendChild(root);
		Element assignment = doc.createElementNS("","assign");
		assignment.setAttribute("name",inputName);
		// The path is written as a quoted script string, so "/dtmf" becomes expr="'/dtmf'".
		assignment.setAttribute("expr","'" + defaultPath	+ "'");
		root.appendChild(assignment);
		// This returns the wrapper's children, which is just the single assign element.
		return ((XMLNode)root).selectNodes("*");
	}
}

package oracle.panama.core.xform;

import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;
import oracle.panama.rt.xform.RtTransformer;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XHTMLToVoiceXML implements RtTransformer
{

  /* Additional state
   */
  private String[] builtinVoiceGrammars = { "builtin:grammar/boolean",
                                            "builtin:grammar/date",
                                            "builtin:grammar/digits",
                                            "builtin:grammar/currency",
                                            "builtin:grammar/number",
                                            "builtin:grammar/phone",
                                            "builtin:grammar/time" };


  private String[] builtinDTMFGrammars = {  "builtin:dtmf/boolean",
                                              "builtin:dtmf/date",
                                              "builtin:dtmf/digits",
                                              "builtin:dtmf/currency",
                                              "builtin:dtmf/number",
                                              "builtin:dtmf/phone",
                                              "builtin:dtmf/time" };


  //HTML grammar param names and xml:lang for Grammlets
  private final String[] grammarParamName = {"mode", "root", "scope", "tag-format", "xml:base",
                                             "version", "xml:lang", "caching", "fetchhint",
                                             "fetchtimeout", "maxage", "maxstale"};

  /* Environment class.  Attributes in scope at the current point
   * of conversion.
   */
  static class Environment
  {
    public String mode   = null;  // voice   field, menu, record, transfer
                                  // dtmf transfer, menu
    public String value  = null;  // record
    public String target_uid = null;  // fields that can be the target of a reference
    public String header = null;  // MXML to add to next generated Vocal Web <form>
    public boolean serverPlayed = false; // if we are in a mode="server-played" context

    /**
     * Copies field by field so that a nested scope can change its environment without affecting
     * the parent. A new field must be added here as well.
     */
    public Environment copy()
    {
      Environment new_e = new Environment();
      new_e.mode = mode;
      new_e.value = value;
      new_e.target_uid = target_uid;
      new_e.header = header;
      new_e.serverPlayed = serverPlayed;
      return new_e;
    }

    /**
     * Setters return this so that calls can be chained on a copy.
     */
    public Environment setMode( String m )
    {
      mode = m;
      return this;
    }

    public Environment setValue( String v )
    {
      value = v;
      return this;
    }

    public Environment setTargetUID( String r )
    {
      target_uid = r;
      return this;
    }

    public Environment setHeader( String h )
    {
      header = h;
      return this;
    }

    public Environment setServerPlayed( boolean b)
    {
      serverPlayed = b;
      return this;
    }
  } // class Environment

 /* Escape ECMAScript
   */
  private final char[] ECMAScriptToEscape = { 8, 12, '\n', '\r', '\t', '\'', '\"', '\\' };

  /*
   * escapeExpr( String ):
   *   Escapes the special characters for VoiceXML,
   *   according to ECMAScript rules.
   */

  private String escapeExpr( String rawText )
  {
    int[] indices = new int[ECMAScriptToEscape.length];
    StringBuffer escaped = new StringBuffer();
    int index;
    // Each pass finds the earliest of the listed characters at or after numProcessed, copies the
    // run before it, then escapes that one character. When none remain, index is the string length
    // and the loop ends. An empty string gives "". A null argument throws, because length() is
    // called on it.
    for (int numProcessed = 0; numProcessed < rawText.length(); numProcessed = index)
    {
      index = rawText.length();
      for (int i = 0; i < ECMAScriptToEscape.length; i++)
      {
        indices[i] = rawText.indexOf( ECMAScriptToEscape[i], numProcessed);
        if (indices[i] != -1 && indices[i] < index)
           index = indices[i];
      }
      escaped.append( rawText.substring( numProcessed, index ) );

      // No entry matches when the remaining text held none of the characters, because indexOf
      // never returns the length. Only one entry can match, since the characters are distinct.
      for (int i = 0; i < ECMAScriptToEscape.length; i++)
      {
        if (index == indices[i])
        {
          // emit the character as an ECMAScript \\uXXXX escape and move past it
          String hex = Integer.toHexString(ECMAScriptToEscape[i]);
          escaped.append("\\u").append("0000".substring(hex.length())).append(hex);
          index++;
          break;
        }
      }
    }
    return escaped.toString();
  }

  /* Element creation helpers
   */
  private Element makeAssign(String name, String expr, State state)
  {
    Element assign = state.document.createElementNS("",
"assign");
    assign.setAttribute("name", name);
    assign.setAttribute("expr", expr);
    return assign;
  }

  private Element makeClear(String namelist, State state) {
    Element e = state.document.createElementNS("",
"clear");
    e.setAttribute("namelist", namelist);
    return e;
  }

  /**
   * The per-state counter makes each generated identifier unique within one conversion, for
   * example the prefix + "Grammar" + 7.
   */
  private String makeScreech(String type, State state)
  {
    return new StringBuffer().append(state.screech)
                             .append(type)
                             .append((state.uint++))
                             .toString();
  }

  private boolean isScreech(String identifier, State state)
  {
    // This matches the prefix anywhere in the identifier, including in ids taken from the source
    // document.
    return ((identifier.indexOf(state.screech.toString()))!= -1);
  }

  private String newDialogId(Element element, State state)
  {
    // An existing id is reused so that references to it still resolve.
    if (element.hasAttribute("id"))
      return element.getAttribute("id");
    else return makeScreech("Dialog", state);
  }

  private boolean targetable(Element element)
  {
    // An element must have an id and be marked targeted="true" internally.
    return (element.hasAttribute("id") &&
            element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","targeted") &&
            element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","targeted").equals("true"));
  }

  private boolean blockLevel( Element element )
  {
    String localName = element.getLocalName();
    return (element.getNamespaceURI().equals("http://www.w3.org/1999/xhtml")
            &&( localName.equals("body") ||
              localName.equals("h1")   ||
              localName.equals("h2")   ||
              localName.equals("h3")   ||
              localName.equals("h4")   ||
              localName.equals("h5")   ||
              localName.equals("h6")   ||
              localName.equals("p")    ||
              localName.equals("div")  ||
              localName.equals("pre")  ||
              localName.equals("blockquote") ||
              localName.equals("address")    ||
              localName.equals("hr")   ||
              localName.equals("table")      ||
              localName.equals("ul")   ||
              localName.equals("ol")   ||
              localName.equals("dl")   ||
              localName.equals("nl") )) ||
           (element.getNamespaceURI().equals("http://www.w3.org/2002/xforms/cr") &&
            (localName.equals("group") ||
             localName.equals("switch")||
             localName.equals("repeat") ) );
  }

  private boolean linkElementsInScope( Element element )
  {
      NodeList children = element.getChildNodes();
      if (children != null)
      {
        Node childNode;
        Element child;
        for (int i = 0; i < children.getLength(); i++)
        {
          childNode = children.item(i);
          if(childNode.getNodeType() == Node.ELEMENT_NODE)
          {
            child = (Element)childNode;
            if (( child.getNamespaceURI().equals("http://www.w3.org/1999/xhtml") &&
                  child.getLocalName().equals("a")) ||
                ( child.getNamespaceURI().equals("http://www.w3.org/2002/xforms/cr") &&
                  (child.getLocalName().equals("trigger") ||
                   child.getLocalName().equals("submit") )))
            {
              return true;
            }
            // Block-level children are not searched, because they open their own scope. Inline
            // children are searched recursively, and the first link, trigger or submit found ends
            // the search.
            if (!blockLevel(child) && linkElementsInScope(child))
              return true;
          }
        }
      }
    return false;
  }
  
  private boolean needNewScope( Element element )
  {
    return linkElementsInScope( element );
  }
  private boolean needNewDialog( Element element, Environment env )
  {
    // A new dialog is only started outside a field, menu or other mode context.
    return (env.mode == null) &&
           (((element.getLocalName().equals("body") &&
           element.getNamespaceURI().equals("http://www.w3.org/1999/xhtml")
           && element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","uid"))
           ||
           (( element.getNamespaceURI().equals("http://www.w3.org/2002/xforms/cr")                                          
                 &&(element.getLocalName().equals("group") ||
                 element.getLocalName().equals("repeat") ||
                 element.getLocalName().equals("switch")))
                 && element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","uid")))||
           targetable(element) ||
           needNewScope( element ));
  } 

  protected String destURI(String telURI)
  {
    if (VoiceXMLVersion().equals("1.0"))
    {
      if (telURI.startsWith("tel:+"))
        return new StringBuffer().append("phone://").append(telURI.substring("tel:+".length())).toString();
      else
        return new StringBuffer().append("phone://").append(telURI.substring("tel:".length())).toString();
    }
    else return telURI;
  }

  private String href( Element element )
  {
    String uri = null;
    // An element with a type other than the XForms one prefers the absolute href. Otherwise a
    // fragment href is kept as it stands, since it targets a dialog in this page.
    if ((element.hasAttribute("type") &&
        element.getAttribute("type").equals("application/vnd.oracle.xhtml+xforms") == false) )
    {
      if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","abshref"))
        uri = element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","abshref");
      else if (element.hasAttribute("href"))
        uri = element.getAttribute("href");
    }
    else
    {
      if (element.hasAttribute("href") && element.getAttribute("href").startsWith("#"))
        uri = element.getAttribute("href");
      else if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","iaswhref"))
        uri = element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","iaswhref");
      else if (element.hasAttribute("href"))
        uri = element.getAttribute("href");
    }
    // mailto links yield null, and no link binding is made for them.
    if (uri != null && uri.startsWith("mailto:"))
      uri = null;
    return uri;
  }

  private void linkTelURI(String telURI,
                          Element element,
                          Element binding,
                          Element focus,
                          State state)
  {
    String xferID = makeScreech("TransferForm", state);
    // The link jumps to a separate form that holds only the transfer. With bridge set, the call
    // can return, and the block after it then goes back to the calling dialog.
    binding.setAttribute("next", new StringBuffer().append("#").append(xferID).toString());
    Element transferForm = state.document.createElementNS("","form");
    state.vxml.appendChild(transferForm);
    transferForm.setAttribute("id", xferID);
    Element transfer = state.document.createElementNS("","transfer");
    transferForm.appendChild(transfer);
    transfer.setAttribute("dest", destURI(telURI));
    transfer.setAttribute("bridge",  "true");
    transfer.setAttribute("name", "transferDummy");
    addCachingAttributes(element, transfer);
    // If the call comes back, stay in same dialog.
    String here = enclosingDialog(focus).getAttribute("id");
    Element block = state.document.createElementNS("","block");
    transferForm.appendChild(block);
    block.appendChild(makeGoto(new StringBuffer().append("#").append(here).toString(), state));
  }

  private void addGrammarAttributes(Element headGrammar, Element grammar)
  {
    // default is "voice" in VoiceXML 2.0, there is no such attribute in 1.0
    if (!VoiceXMLVersion().equals("1.0"))
      copyAttr("mode", headGrammar, grammar);
    copyAttr("type", headGrammar, grammar);
    copyAttr("root", headGrammar, grammar);
  }

  protected String GatewayName() { return ""; }

  /**
   * This defaults to 1.0. Many branches below test this value, so overriding it changes the
   * element names and attributes produced.
   */
  protected String VoiceXMLVersion() { return "1.0"; }

  protected String TranslatedMIMEType(String mode, String type)
  {
    return  type;
  }
  
  /**
   * The null default means the srgs branch sets no type attribute.
   */
  protected String GeneratedGrammarMIMEType(String source, String mode)
  {
    return null;
  }


  protected Element TextToGrammar( String text,
                               String context, String mode, String uid,
                               Document document)

  {
    Element grammar = null;
    // VoiceXML 1.0 has a separate dtmf element with no mode attribute. Later versions use grammar
    // with mode set. context and uid are not used here.
    if (VoiceXMLVersion().equals("1.0") && mode.equals("dtmf"))
      grammar = document.createElementNS("", "dtmf");
    else
    {
      grammar = document.createElementNS("", "grammar");
      grammar.setAttribute("mode",  mode);
    }
    grammar.appendChild(document.createTextNode(text));
    return grammar;
  }


  protected Element XMLToGrammar( String name, String context, String uid,
			    String placement, Element inGrammar,
			    Document document)
			    throws Exception
  {
    Element grammar = null;
    if (VoiceXMLVersion().equals("1.0") && inGrammar.hasAttribute("mode") &&
        inGrammar.getAttribute("mode").equals("dtmf"))
        grammar = document.createElementNS("", "dtmf");
     else grammar = document.createElementNS("", "grammar");
 
     addGrammarAttributes(inGrammar, grammar);
     NodeList grammarContents = inGrammar.getChildNodes();
     for (int j = 0; j < grammarContents.getLength(); j++)
     {
        Node grammarChild = grammarContents.item(j);
        // Text, CDATA and element children are copied. Comments and processing instructions are
        // dropped.
        if (grammarChild.getNodeType() == Node.TEXT_NODE)
        {
          grammar.appendChild(cloneText(grammarChild, document));
        }
        else if (grammarChild.getNodeType() == Node.CDATA_SECTION_NODE ||
                 grammarChild.getNodeType() == Node.ELEMENT_NODE)
            grammar.appendChild(grammarChild.cloneNode(true));
     }
     return grammar;
  }

  private Element makeGrammar( String name, String context, Element inputGrammar,
                               State state )
  throws Exception
  {
    return XMLToGrammar( name, context, makeScreech("Grammar",state),
                         "inline", inputGrammar, state.document );
  }

  private boolean addGrammar(String id, Element focus, State state )
      throws Exception
  {
    if (state.grammars != null)
    {
      Element headGrammar;
      for (int i = 0; i < state.grammars.getLength(); i++)
      {
        headGrammar = (Element)state.grammars.item(i);
        if (headGrammar.hasAttribute("id") &&
            headGrammar.getAttribute("id").equals(id))
        {
          // Only field, record and transfer pass their name on. Other contexts get "".
          String name = null;
          String context = ((XMLElement)focus).getExpandedName();
          if (context.equals("field") ||
              context.equals("record") ||
              context.equals("transfer"))
            name = focus.getAttribute("name");
          else name = "";

          focus.appendChild(makeGrammar(name, context, headGrammar,state));
          return true;
        }
      }
    }
    // This returns false when there are no head grammars or none has the given id.
    return false;
  }
  
  private String getLang(Node node)
  {
    // The nearest ancestor-or-self xml:lang applies. With none, the result is "".
    do
    {
      if (node.getNodeType() == Node.ELEMENT_NODE &&
          ((Element)node).hasAttribute("xml:lang"))
        return ((Element)node).getAttribute("xml:lang");
      node = node.getParentNode();
    }
    while ( node != null);
    return "";
  }
  
  private boolean addExternalGrammar(String name,
                                     String context,
                                     Element object, 
                                     Element focus,
                                     State state)
  {
    // The counter advances even when no grammar ends up being added.
    String uid = makeScreech("Grammar", state);
    Element grammar = null;
    String mode = null;
    HashMap paramGrammarAttributes = getParamAttributes( grammarParamName, object);

    // we determine that the grammar as either a "voice" or "dtmf" grammar
    // based on the param child element with name="mode"
    // everything else will result in mode="voice"
    if (paramGrammarAttributes.containsKey("mode") && 
      paramGrammarAttributes.get("mode").equals("dtmf"))
      mode = "dtmf";
    else
      mode = "voice";     

    if (VoiceXMLVersion().equals("1.0") &&  mode.equals("dtmf"))
      grammar = state.document.createElementNS("", "dtmf");
    else
      grammar = state.document.createElementNS("", "grammar");  

    // add caching attributes based on the caching parameter attributes
    addCachingParamAttributes(paramGrammarAttributes, grammar);

    // add HTML-specific grammar params (e.g. version)
    addGrammarParamAttributes(paramGrammarAttributes, grammar);  

    // to handle Grammlets we need to process the srgs xml to generate the specific grammars
    if (object.hasAttribute("type") && 
        object.getAttribute("type").equals("application/vnd.oracle.srgs+xml"))
    {   // get the type to determine if it is SRGS ABNF or XML 
        String type = GeneratedGrammarMIMEType("external",mode);
        if (type != null && !type.equals(""))
            grammar.setAttribute("type", type);

        grammar.setAttribute("src", XSLJava.processGrammar(
          object.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","absdata"),
          "xml", 
          "application/vnd.oracle.srgs+xml", 
          GatewayName(),
          GeneratedGrammarMIMEType("external",mode), 
          name,
          context,
          uid,
          "1.0",
          getLang(object),
          mode,
          "",
          "semantics/1.0",
          ""));
    }
    else if (object.hasAttribute("type") && 
        object.getAttribute("type").equals("application/vnd.oracle.builtin+grammar"))
    {
      String data = object.getAttribute("data");
      // Only the listed builtin grammar URIs are accepted. Any other value returns false before
      // the element is appended, so nothing is added to focus.
      if (Arrays.asList(builtinVoiceGrammars).contains(data) ||
          Arrays.asList(builtinDTMFGrammars).contains(data))
        grammar.setAttribute("src", data);
      else return false; // not a known builtin grammar
    }
    else
    {
      if (object.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "localtype"))
      {
        String type = object.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "localtype");
        if (type != null && !type.equals(""))
            grammar.setAttribute("type", type);
      }
      // reference the grammar by the object's absolute data URI
      grammar.setAttribute("src", object.getAttribute("absdata"));
                
    }         
    focus.appendChild(grammar);
    return true;
  }

  private boolean insertGrammars( Element element, Element focus, State state )
          throws Exception
  {
    boolean gotGrammars = false;
    // Look for grammar object children.
    NodeList objects =( (XMLNode)element ).selectNodes(
       "*[local-name(.)='object' and namespace-uri(.)='http://www.w3.org/1999/xhtml']");

    // Only direct object children marked internally as type "grammar" are considered.
    for (int i = 0; i < objects.getLength(); i++)
    {
      Element object = (Element)objects.item(i);
      if (!object.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","type") ||
          !object.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","type").equals("grammar"))
        continue;

      // Fallback content of an object that is neither supported nor of a builtin or srgs type is
      // searched for nested grammar objects instead.
      if ((object.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","supported") &&
           object.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","supported").equals("true")) ||
          (object.hasAttribute("type") &&
           (object.getAttribute("type").equals("application/vnd.oracle.builtin+grammar") ||
           object.getAttribute("type").equals("application/vnd.oracle.srgs+xml"))))
      {
         // An object without data contributes nothing.
         if (!object.hasAttribute("data"))
           continue;

         String data = object.getAttribute("data");
         // A fragment reference is used only for srgs-typed objects, where it names a head grammar
         // by id. Other fragment references add nothing.
         if (data.startsWith("#"))
         {
           if (object.hasAttribute("type") &&
               object.getAttribute("type").equals("application/vnd.oracle.srgs+xml"))
           { // Compatible XML Grammar
             if (addGrammar(data.substring(1), focus, state))
                 gotGrammars = true;
           }
         } else
         {
           String name = null;
           String context = ((XMLElement)focus).getExpandedName();
           if (context.equals("field")  || context.equals("record") ||
               context.equals("transfer"))
              name = focus.getAttribute("name");
           else name = "";
           if (addExternalGrammar(name, context, object, focus, state))
              gotGrammars = true;
         }
      }
      else if (insertGrammars(object, focus, state))
         gotGrammars = true;
    }
    // This is true if at least one grammar was appended to focus.
    return gotGrammars;
  }

  private Element makeVoiceGrammar(String text, Element focus, State state )
  {
    return TextToGrammar(text, focus.getNodeName(),
                         "voice", makeScreech("TextToGrammar", state),
                         state.document );
  }

  // Returns the concatenated text of all text nodes under element.
  private String extractText( Element element )
  {
    String text = "";
    Node childNode;

    NodeList children = element.getChildNodes();
    if (children != null)
    {
      for (int i = 0; i < children.getLength(); i++)
      {
        childNode = children.item(i);
        // Only text nodes are collected, depth first. CDATA sections are not included.
        if (childNode.getNodeType() == Node.TEXT_NODE)
          text = new StringBuffer().append(text).append(childNode.getNodeValue()).toString();
        else if (childNode.getNodeType() == Node.ELEMENT_NODE)
          text = new StringBuffer().append(text).append(extractText((Element)childNode)).toString();
      }
    }
    return text;
  }

  private Element makeDispatchCatch(String VXMLEvent,
                                    String XFormsEvent,
                                    String uid,
                                    String submit,
                                    String jump,
                                    State state )
  {
    Element Catch = state.document.createElementNS("","catch");
    if (VXMLEvent != null)
      Catch.setAttribute("event", VXMLEvent);
    // The catch is active only while the handling flag is false, and its last assign sets the
    // flag. This keeps a second event from being dispatched while one is being handled.
    Catch.setAttribute("cond", new StringBuffer().append("!(").append(state.handlingEventsVar).append(")").toString());
    if (XFormsEvent == null)
       Catch.appendChild(makeAssign(state.dispatchVar, "''", state));
    else Catch.appendChild(makeAssign(state.dispatchVar,
                                 new StringBuffer().append("'").append(XFormsEvent).append("'").toString(), state));
    // uid and XFormsEvent are placed inside single quotes as written, so the result is an
    // ECMAScript string literal only if they contain no quote. submit is used as a raw expression.
    Catch.appendChild(makeAssign(state.targetVar, new StringBuffer().append("'").append(uid).append("'").toString(), state));

    Catch.appendChild(makeAssign(state.focusVar, new StringBuffer().append("'").append(uid).append("'").toString(), state));
    // The focus is reported as set only when a jump target is given.
    Catch.appendChild(makeAssign(state.focusSetVar, jump == null ? "false" : "true", state));
    Catch.appendChild(makeAssign(state.submitVar, submit, state));
    Catch.appendChild(makeAssign(state.initialVar,  "true", state));

    Catch.appendChild(makeAssign(state.handlingEventsVar, "true", state));
    if (jump != null)
      Catch.appendChild(makeGoto(jump, state));
    return Catch;
  }
  
  private void addCachingAttributes(Element xel, Element vel)
  {
    if (xel.hasAttribute("rel"))
       addCachingAttributes(xel.getAttribute("rel"),vel);
  }

  private void addCachingAttributes(String rel, Element vel)
  {
    if (rel != null)
    {
      String name = ((XMLElement)vel).getExpandedName();

      StringTokenizer attrs = new StringTokenizer(rel);
      String attr;
      String caching;
      String implicitMaxAge = null;
      String explicitMaxAge = null;

      // Tokens are whitespace separated, and a later token overwrites an attribute set by an
      // earlier one. For 2.0, "caching-safe" alone gives maxage="0", while "caching-safe
      // maxage-30" gives maxage="30", because an explicit maxage always wins. Other caching-
      // values are ignored in 2.0.
      while (attrs.hasMoreElements())
      {
        attr = (String)attrs.nextToken();
        // A transfer takes only connecttimeout-. The continue also skips the fetchtimeout- and
        // "next" handling below.
        if (name.equals("transfer"))
        {
          if (attr.startsWith("connecttimeout-"))
          // leave this check in so that other kinds of rels can be handled
            vel.setAttribute("connecttimeout",
                             attr.substring("connecttimeout-".length()));
          continue;
        }
        else if (VoiceXMLVersion().equals("1.0"))
        {
          if (attr.startsWith("caching-"))
            vel.setAttribute("caching", attr.substring("caching-".length()));
        }
        else
        {
          if (attr.startsWith("caching-"))
          {
            caching = attr.substring("caching-".length());
            if (caching.equals("safe"))
              implicitMaxAge = "0";
          }
          else if (attr.startsWith("maxage-"))
          {
            explicitMaxAge = attr.substring("maxage-".length());
          }
          else if (attr.startsWith("maxstale-"))
            vel.setAttribute("maxstale",
                             attr.substring("maxstale-".length()));
        }
        if (attr.startsWith("fetchtimeout-"))
          vel.setAttribute("fetchtimeout",
                           attr.substring("fetchtimeout-".length()));
        else if (attr.equals("next"))
          vel.setAttribute("fetchhint", "prefetch");
      }

      if (explicitMaxAge != null)
        vel.setAttribute("maxage", explicitMaxAge);
      else if (implicitMaxAge != null)
        vel.setAttribute("maxage", implicitMaxAge);
    }
  }

  private void linkElementHandlerTemplate( Element element,
                                 Element focus, State state )
		                  throws Exception
  {
    String name = element.getLocalName();
    Element binding = null;
    // A link is the binding inside a form, and a choice inside a menu. Under any other focus,
    // nothing is generated.
    if ( ((XMLElement)(focus)).getExpandedName().equals("form") )
       binding = state.document.createElementNS("","link");
    else if( ((XMLElement)(focus)).getExpandedName().equals("menu") )
       binding = state.document.createElementNS("","choice");
    if( binding==null )
       return;

    if (name.equals("a") )  // XHTML hyperlinks
    {
      String href = href( element );
      // An anchor with no usable href produces no binding at all.
      if (href != null)
      {
        if( href.startsWith("tel:"))
           linkTelURI( href, element, binding, focus, state );
        else
        {
          binding.setAttribute( "next", href );
          addCachingAttributes( element, binding );
        }
        // Grammars come from grammar objects under the anchor when present. Otherwise the anchor's
        // own text is used as a voice grammar.
        if (!insertGrammars( element, binding, state ))
           binding.appendChild(makeVoiceGrammar(extractText(element), binding, state));
        focus.appendChild( binding );
      }
    }
    else if (name.equals("trigger") ||
             name.equals("submit"))
    {
      // Triggers and submits are bound only inside a form. They also need an internal uid to
      // address them.
      if( ((XMLElement)focus).getExpandedName().equals("menu") )
         return;

      if (!element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","uid"))
          return;

      String uid = element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","uid");

      // Only the first dialog seen for a uid is recorded.
      if (!state.focusDialogs.containsKey(uid))
         state.focusDialogs.put(uid, ((Element)focus).getAttribute("id"));
      if (!insertUIControlGrammars( element, binding, state ))
      {
            NodeList labels =( (XMLNode)element ).selectNodes(
          "*[local-name(.)='label' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']");
          // Only the first XForms label supplies the fallback grammar. With no label, the binding
          // gets no grammar.
          if (labels != null && labels.getLength() > 0)
            binding.appendChild(makeVoiceGrammar(extractText((Element)labels.item(0)),
                                                 binding, state));
      }

      // Each trigger or submit throws its own generated event, which the catch added next turns
      // into a dispatch. Submit dispatches no XForms event but sets the submit flag. Trigger
      // dispatches xforms-activate.
      String event = makeScreech("TriggerSubmit", state);
      binding.setAttribute("event", event);
      focus.appendChild( binding );
      focus.appendChild(makeDispatchCatch(event,
                                           (name.equals("submit") ? null : "xforms-activate"),
                                           uid,
                                           name.equals("submit") ? "true" : "false",
                                           null,
                                           state));
    }
  } // linkElementHandlerTemplate
  
}

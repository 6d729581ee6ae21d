package oracle.panama.core.xform;
import java.util.HashMap;
import oracle.panama.rt.xform.RtTransformer;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XSLException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XHTMLToVoiceXML implements RtTransformer {

  /**
   * Setters change this object in place and return it for chaining, so copy first when a change
   * must not reach the caller's environment.
   */
  static class Environment {
    public String mode = null;
    public String value = null;
    public String target_uid = null;
    public String header = null;
    public boolean serverPlayed = false;

    /**
     * Returns an independent environment holding the same five values.
     */
    public Environment copy() {
      Environment new_e = new Environment();
      new_e.mode = mode;
      new_e.value = value;
      new_e.target_uid = target_uid;
      new_e.header = header;
      new_e.serverPlayed = serverPlayed;
      return new_e;
    }

    public Environment setMode(String m) {
      mode = m;
      return this;
    }
    public Environment setValue(String v) {
      value = v;
      return this;
    }
    public Environment setTargetUID(String r) {
      target_uid = r;
      return this;
    }
    public Environment setHeader(String h) {
      header = h;
      return this;
    }
    public Environment setServerPlayed(boolean b) {
      serverPlayed = b;
      return this;
    }
  }

  //
  // Adds link handlers for the XHTML anchors and XForms trigger/submit
  // controls found in the inline content of a block-level element.
  //
  private void linkElementApp(Element element, Element focus, State state) throws Exception {
    NodeList children = element.getChildNodes();
    if (children != null) {
      for (int i = 0; i < children.getLength(); i++) {
        Node childNode = children.item(i);
        if (childNode.getNodeType() == Node.ELEMENT_NODE) {
          Element child = (Element)childNode;
          String name = child.getLocalName();
          if (child.getNamespaceURI().equals("http://www.w3.org/1999/xhtml")) {
            if (name.equals("a"))
              linkElementHandlerTemplate(child, focus, state);
            else if (!blockLevel(child))
              linkElementApp(child, focus, state);
          }
          else if (child.getNamespaceURI().equals("http://www.w3.org/2002/xforms/cr") &&
                   (name.equals("trigger") || name.equals("submit")))
            linkElementHandlerTemplate(child, focus, state);
        }
      }
    }
  }

  //
  // Walks up from node to the html element, adding the link handlers
  // of every enclosing block-level element.
  //
  private void processLinkElements(Node node, Element focus, State state) throws Exception {
    while (node != null) {
      // Non-element ancestors are skipped; with no html ancestor the walk ends when getParentNode
      // returns null.
      if (node.getNodeType() != Node.ELEMENT_NODE) {
        node = node.getParentNode();
        continue;
      }
      Element element = (Element)node;
      if (element.getNamespaceURI().equals("http://www.w3.org/1999/xhtml") &&
          element.getLocalName().equals("html"))
        break;
      if (blockLevel(element))
        linkElementApp(element, focus, state);
      node = element.getParentNode();
    }
  }

  //
  // Returns the UID of the nearest enclosing nl element, or null.
  //
  private String nlUID(Node n) {
    do {
      // Stops at the nearest nl even when it has no uid, returning null rather than looking
      // further up.
      if (n.getNodeType() == Node.ELEMENT_NODE &&
          ((Element)n).getNamespaceURI().equals("http://www.w3.org/1999/xhtml") &&
          ((Element)n).getLocalName().equals("nl"))
        if (((Element)n).hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid"))
          return ((Element)n).getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid");
        else
          return null;
      n = n.getParentNode();
    } while (n != null);
    return null;
  }

  private void addDispatchCatchs(String uid, String jump, Element focus, State state) {
    focus.appendChild(makeDispatchCatch("help",        "xforms-help",  uid, "false", jump, state));
    focus.appendChild(makeDispatchCatch("noinput",     "xforms-hint",  uid, "false", jump, state));
    focus.appendChild(makeDispatchCatch("nomatch",     "vxml-nomatch", uid, "false", jump, state));
    focus.appendChild(makeDispatchCatch("cancel",      "vxml-cancel",  uid, "false", jump, state));
    focus.appendChild(makeDispatchCatch("exit",        "vxml-exit",    uid, "false", jump, state));
    // error.badfetch must stay ahead of error: VoiceXML picks the first matching catch in document
    // order, and "error" also matches error.badfetch, so swapping them would hide the specific
    // handler.
    focus.appendChild(makeDispatchCatch("error.badfetch", "vxml-error.badfetch", uid, "false", jump, state));
    focus.appendChild(makeDispatchCatch("error",       "vxml-error",   uid, "false", jump, state));
    focus.appendChild(makeDispatchCatch("main-menu",   "vxml-main-menu", uid, "false", jump, state));
  }

  //
  // Builds a catch for the event whose prompt speaks the preamble
  // followed by an enumeration of the choices.
  //
  private Element autoPromptCatch(String event, String preamble, String cond, Element element, State state)throws Exception {
    Environment inlineEnv = new Environment().setMode("inline");
    Element Break = state.document.createElementNS("", "break");
    Break.setAttribute("size", "small");
    Element Catch = state.document.createElementNS("", "catch");
    Catch.setAttribute("event", event);
    if (cond != null)
      Catch.setAttribute("cond", cond);
    Element msg = conditionalNewStyle(element,
                      conditionalNewPrompt(element, Catch, inlineEnv, state),
                      state);
    Catch.appendChild(msg);
    msg.appendChild(state.document.createTextNode(preamble));
    // The enumeration speaks each choice's _prompt followed by a small break.
    Element enumerate = state.document.createElementNS("", "enumerate");
    Element value = state.document.createElementNS("", "value");
    value.setAttribute("expr", "_prompt");
    enumerate.appendChild(value);
    enumerate.appendChild(Break.cloneNode(false));

    msg.appendChild(enumerate);
    return Catch;
  }

  private void addDefaultChoiceOptionCatchs(String cond, Element element, Element focus, State state) throws Exception{
    focus.appendChild(autoPromptCatch("help", "%local stylesheet.help% %local stylesheet.choose% ",
			cond, element, state));
    focus.appendChild(autoPromptCatch("noinput", "%local stylesheet.options% ",
			cond, element, state));
    focus.appendChild(autoPromptCatch("nomatch", "%local stylesheet.choose% ",
			cond, element, state));
  }

  private void createScope(Node node, Element focus, State state) throws Exception {
    processLinkElements(node, focus, state);
    if (((XMLElement)focus).getExpandedName().equals("form")) {
      focus.appendChild(state.eventHandlerBlock.cloneNode(true));
    }
    else if (((XMLElement)focus).getExpandedName().equals("menu")) {
      String nlUID = nlUID(node);
      if (nlUID != null)
        addDispatchCatchs(nlUID,
            "#" + state.eventHandlerForm,
            focus, state);
    }
    // Handlers now cover this node's ancestors, so the scope is fresh until something marks it
    // stale again.
    state.staleScope = false;
  }

  private Element makeNewDialog(Element element, State state)throws Exception {
    Element dialog = null;
    String name = element.getLocalName();
    if (name.equals("nl")) {
      dialog = state.document.createElementNS("", "menu");
    }
    else {
      dialog = state.document.createElementNS("", "form");
      // Only group and repeat elements with a uid get dispatch catches, and these carry a null
      // jump.
      if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid") && 
           (name.equals("group") || name.equals("repeat"))) {
        addDispatchCatchs(element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid"),
                          null, dialog, state);
      }
    }
    // The id must be set before createScope and before focusDialogs records it under the element's
    // uid.
    dialog.setAttribute("id", newDialogId(element, state));
    createScope(element, dialog, state);
    if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid")) {
      state.focusDialogs.put(
        element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid"),
        dialog.getAttribute("id"));
    }
    return dialog;
  }

  private void addNormalSelectorCond(String selectorTest, String uid, Element e, State state) {
    if (uid == null) {
      // Without a uid, e.g. selector test "s == ''" and variable h, this gives "(s == '') &&
      // (!h)".
      e.setAttribute("cond", "(" + selectorTest + ")" + " && " +
                             "(!" + state.handlingEventsVar + ")");
    }
    else {
      // With a uid the item runs only while that control is relevant, not readonly, and empty or
      // invalid; with uid "u1" the first test reads isRelevant('u1').
      e.setAttribute("cond","isRelevant('" + uid + "')" + " && " +
                            "(!isReadonly('" + uid + "'))" + " && " +
                            "((getValue('" + uid + "') == null)" + " || " +
                            "(getValue('" + uid + "') == '')" + " || " +
                            "(!isValid('" + uid + "')))" + 
                            " && " +
                            "(" + selectorTest + ")" + " && " +
                            "(!" + state.handlingEventsVar + ")");
    }
  }

  private void addNormalCond(String uid, Element e, State state) {
    String selectorTest = state.selectorVar + "  == ''";
    addNormalSelectorCond(selectorTest, uid, e, state);
  }


  private Element newDialog(Element element, Element focus, State state) throws Exception {
    while(true) {
      String name = ((XMLElement)focus).getExpandedName();
      if (name.equals("vxml")) {
        Element dialog = makeNewDialog(element, state);
        focus.appendChild(dialog);
        return dialog;
      }
      else if (name.equals("form")) {
        Element dialog = makeNewDialog(element, state);
        String newId = dialog.getAttribute("id");
        Element block = state.document.createElementNS("", "block");
        addNormalCond(null, block ,state);
        block.appendChild(makeGoto("#" + newId, state));
        focus.appendChild(block);
        // Inside a form the new dialog cannot nest, so the current form gets a guarded goto to it
        // and the dialog goes to the form's parent.
        focus = (Element)focus.getParentNode();
        focus.appendChild(dialog);
        return dialog;
      }
      else
        focus = (Element)(focus.getParentNode());
    }
  }

  private Element conditionalNewDialog(Element element, Element focus, Environment env, State state)throws Exception {
    if (needNewDialog(element, env))
      return newDialog(element, focus, state);
    else
      return focus;
  }

  private HashMap getParamAttributes(String[] paramName, Element object) {
    NodeList paramNodes = null;
    HashMap params = new HashMap();
    try {
      // Only direct param children with both name and value are considered; an XPath failure
      // yields an empty map.
      paramNodes = ((XMLNode)object).selectNodes(
        "*[local-name(.)='param' and " + 
        "namespace-uri(.)='http://www.w3.org/1999/xhtml' and " +
        "@name and " + 
        "@value]");
    }
    catch (XSLException e) {return params;}
    for (int i = 0; i<paramNodes.getLength(); ++i) {
      Element param = (Element)paramNodes.item(i);
      for (int j = 0; j < paramName.length; ++j)
      if (param.getAttribute("name").equals(paramName[j]))
        params.put(param.getAttribute("name"),
                   param.getAttribute("value"));
    }
    return params;
  }

  private void addCachingParamAttributes(HashMap attrs, Element element) {
    if (VoiceXMLVersion().equals("1.0")) {
      if (attrs.containsKey("caching") && attrs.get("caching") != null)
        element.setAttribute("caching", (String)attrs.get("caching"));
    }
    else {
      if (attrs.containsKey("maxage") && attrs.get("maxage") != null)
        element.setAttribute("maxage", (String)attrs.get("maxage"));
      else if (attrs.containsKey("caching") && 
               attrs.get("caching") != null && 
               ((String)attrs.get("caching")).equals("safe"))
        element.setAttribute("maxage", "0");
      if (attrs.containsKey("maxstale") && attrs.get("maxstale") != null)
        element.setAttribute("maxstale", (String)attrs.get("maxstale"));
    }
    if (attrs.containsKey("fetchhint") && attrs.get("fetchhint") != null) {
      String fetchhint = (String)attrs.get("fetchhint");
      // A "streamed" fetchhint is written only for VoiceXML 1.0; any other hint is written for
      // every version.
      if (!fetchhint.equals("streamed") || VoiceXMLVersion().equals("1.0"))
        element.setAttribute("fetchhint", fetchhint);
    }
    if (attrs.containsKey("fetchtimeout") && attrs.get("fetchtimeout") != null)
      element.setAttribute("fetchtimeout", (String)attrs.get("fetchtimeout"));
  }

  private void addGrammarParamAttributes(HashMap attrs, Element grammar) {
    // VoiceXML 1.0 grammars get only the scope attribute.
    if (!VoiceXMLVersion().equals("1.0")) {
      if (attrs.containsKey("mode") && attrs.get("mode") != null)
        grammar.setAttribute("mode", (String)attrs.get("mode"));
      if (attrs.containsKey("root") && attrs.get("root") != null)
        grammar.setAttribute("root", (String)attrs.get("root"));
      if (attrs.containsKey("xml:lang") && attrs.get("xml:lang") != null)
        grammar.setAttribute("xml:lang", (String)attrs.get("xml:lang"));
      if (attrs.containsKey("version") && attrs.get("version") != null)
        grammar.setAttribute("version", (String)attrs.get("version"));
      if (attrs.containsKey("xml:base") && attrs.get("xml:base") != null)
        grammar.setAttribute("xml:base", (String)attrs.get("xml:base"));
      if (attrs.containsKey("tag-format") && attrs.get("tag-format") != null)
        grammar.setAttribute("tag-format", (String)attrs.get("tag-format"));
    }
    if (attrs.containsKey("scope") && attrs.get("scope") != null)
      grammar.setAttribute("scope", (String)attrs.get("scope"));
  }

  //
  // Returns the enclosing form, a new form under vxml, or null
  // when a menu is reached first.
  //
  private Element deadEndDialog(Element focus, State state) {
    while (true) {
      String name = ((XMLElement)focus).getExpandedName();
      // Inside a menu no form can be opened, so the caller gets null.
      if (name.equals("menu")) return null;
      else if (name.equals("vxml")) {
        Element form = state.document.createElementNS("", "form");
        form.setAttribute("id", makeScreech("DeadEndDialog", state));
        focus.appendChild(form);
        return form;
      }
      else if (name.equals("form")) return focus;
      else focus = (Element)focus.getParentNode();
    }
  }

  //
  // At top level, style values that are the defaults yield "".
  //
  private String effectiveStyle(String property, String value, boolean topLevel) {
    // pause-before and pause-after count as defaults both for "none" and for a zero duration of
    // "0ms" or "0s".
    if (topLevel && (((property.equals("speak-numeral") ||
                       property.equals("stress") ||
                       property.equals("pause-before") ||
                       property.equals("pause-after")) &&
                      value.equals("none"))
                   ||
                   ((property.equals("volume") ||
                     property.equals("pitch") ||
                     property.equals("pitch-range") ||
                     property.equals("speech-rate")) &&
                    value.equals("default"))
                   || 
                   ((property.equals("_orcl-duration") ||
                     property.equals("pause-before") ||
                     property.equals("pause-after")) &&
                     (value.equals("0ms") || value.equals("0s")))))
      return "";
    else
      return value;
  }

  /**
   * Searches node and its ancestors for the style attribute; "" when none sets it.
   */
  private String getStyle(String property, Node node) {
    while (true) {
      if (node.getNodeType() == Node.ELEMENT_NODE &&
           ((Element)node).hasAttributeNS("urn:oracle:iasw-internal:style.1.0",property))
        return ((Element)node).getAttributeNS(
                   "urn:oracle:iasw-internal:style.1.0",property);
      node = node.getParentNode();
      if (node == null)
        return "";
    }
  }

  private String getStyle(String property, Node node, boolean topLevel) {
    if (topLevel)
      return effectiveStyle(property, getStyle(property, node), topLevel);
    else if (node.getNodeType() == Node.ELEMENT_NODE &&
         ((Element)node).hasAttributeNS("urn:oracle:iasw-internal:style.1.0",property))
      return effectiveStyle(property,
                            (((Element)node).getAttributeNS(
                               "urn:oracle:iasw-internal:style.1.0", property)), topLevel);
    else
      return "";
  }

  //
  // True if a prompt or choice encloses node below the vxml element.
  //
  private boolean underPromptOrChoice(Node node) {
    // The search stops at vxml, so prompts or choices outside the document root are not
    // considered.
    while (true) {
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        String name = ((XMLElement)node).getExpandedName();
        if (name.equals("prompt") || name.equals("choice"))
          return true;
        else if (name.equals("vxml"))
          return false;
      }
      node = node.getParentNode();
      if (node == null)
        return false;
    }
  }

  /**
   * Returns focus or its nearest ancestor that can hold prompt content; the search relies on
   * reaching such an element, at the latest vxml.
   */
  private Element context(Element focus) {
    while (true) {
      String name = ((XMLElement)focus).getExpandedName();
      if (name.equals("field") ||
          name.equals("subdialog") || 
          name.equals("record") ||
          name.equals("transfer") ||
          name.equals("form") ||
          name.equals("menu") ||
          name.equals("catch") ||
          name.equals("vxml") ||
          name.equals("if")) 
        return focus;
      else
        focus = (Element)focus.getParentNode();
    } 
  }

  private Element addSpeakingField(Element form, Node node, Environment env, State state) {
        Element field = state.document.createElementNS("", "field");
          String textDummyVar = makeScreech("Text", state);
          field.setAttribute("name", textDummyVar);
          field.setAttribute("type", "digits");
          addNormalCond(null, field, state);
        Element Catch = state.document.createElementNS("", "catch");
          Catch.setAttribute("event", "noinput");
          // Assigning '' on noinput gives the field a value, so the form moves on after the 50ms
          // timeout instead of waiting for digits.
          Catch.appendChild(makeAssign(textDummyVar, "''", state));
          Catch.appendChild(state.document.createElementNS("", "reprompt"));
          field.appendChild(Catch);
        Element prompt = state.document.createElementNS("", "prompt");
          prompt.setAttribute("timeout", "50ms");
          String bargein = getStyle("_orcl-bargein", node);
          if (!bargein.equals(""))
            prompt.setAttribute("bargein", bargein);
          field.appendChild(prompt);
        form.appendChild(field);
        return prompt;
  }

  private Element newPrompt(Node node, Element focus, Environment env, State state) throws Exception {
    Element context = context(focus);
    while (true) {
      if (((XMLElement)context).getExpandedName().equals("vxml")) {
        Element form = state.document.createElementNS("", "form");
        form.setAttribute("id", makeScreech("Dialog", state));
        createScope(node, form, state);
        Element prompt = addSpeakingField(form, node, env, state);
        context.appendChild(form);
        return prompt;
      }
      else if (((XMLElement)context).getExpandedName().equals("form")) {
        // In inline mode, or while the scope is still fresh, the field is added to the current
        // form; otherwise a guarded block jumps to a new form appended to state.vxml, with its own
        // scope.
        if (env.mode != null || !state.staleScope) return addSpeakingField(context, node, env, state);
        String newId = makeScreech("Dialog", state);
        Element block = state.document.createElementNS("", "block");
        addNormalCond(null, block ,state);
        block.appendChild(makeGoto("#" + newId, state));
        context.appendChild(block);
        context = state.document.createElementNS("", "form");
        context.setAttribute("id", newId);
        createScope(node, context, state);
        Element prompt = addSpeakingField(context, node, env, state);
        state.vxml.appendChild(context);
        return prompt;
      }
      else if (((XMLElement)context).getExpandedName().equals("field") || 
               ((XMLElement)context).getExpandedName().equals("subdialog") || 
               ((XMLElement)context).getExpandedName().equals("record") ||
               ((XMLElement)context).getExpandedName().equals("transfer")) {
        // In inline mode, or with a fresh scope, the prompt goes into this field-like item;
        // otherwise the search climbs to the enclosing form.
        if (env.mode != null || !state.staleScope) break;
        context = (Element)(context.getParentNode());
      }
      else if (((XMLElement)context).getExpandedName().equals("menu") || 
               ((XMLElement)context).getExpandedName().equals("catch") ||
               ((XMLElement)context).getExpandedName().equals("if")) 
        break;
      else
        return focus;
    }
    Element prompt = state.document.createElementNS("","prompt");
    String bargein = getStyle("_orcl-bargein", node);
    if (!bargein.equals(""))
      prompt.setAttribute("bargein", bargein);
    context.appendChild(prompt);
    return prompt;
  }

  private boolean needNewPrompt(Element focus, Environment env, State state) {
    // A prompt is needed when the scope is stale outside a mode, or when focus is not already
    // inside a prompt or choice.
    return (env.mode == null && state.staleScope) || !underPromptOrChoice(focus);
  }

  private Element conditionalNewPrompt(Node node, Element focus, Environment env, State state)throws Exception {
    if (needNewPrompt(focus, env, state))
      return newPrompt(node, focus, env, state);
    else
      return focus;
  }

  //
  // Named pauses become a size; other pauses become msecs for
  // VoiceXML 1.0 and time otherwise.
  //
  private Element makeBreak(String pause, State state) {
    Element Break = state.document.createElementNS("", "break");
    if (!pause.equals("")) {
      if (pause.equals("small") ||
          pause.equals("medium") ||
          pause.equals("large"))
       Break.setAttribute("size", pause);
      else if (VoiceXMLVersion().equals("1.0"))
       if (pause.endsWith("ms"))
        Break.setAttribute("msecs", pause.substring(0, pause.length()-2));
       else
        Break.setAttribute("msecs", pause.substring(0, pause.length()-1) + "000");
      else
        Break.setAttribute("time", pause);
    }
    return Break;
  }




  private Element addPause(String property, Element element, Element focus,
                           Environment env, State state)throws Exception {
    String pause = getStyle(property, element, true);
    if (pause.equals("")) return focus;
    // A pause-after on the body itself is never emitted.
    if (property.equals("pause-after") && element == state.body) return focus;
    focus = conditionalNewPrompt(element, focus, env, state);
    focus.appendChild(makeBreak(pause, state));
    return focus;
  }

  //
  // Maps the speak and speak-numeral styles to a say-as type,
  // or null when none applies.
  //
  private String sayasType(Node node, boolean topLevel) {
    String speak = getStyle("speak", node, topLevel);
    String speakNumeral = getStyle("speak-numeral", node, topLevel);
    if (VoiceXMLVersion().equals("1.0"))
    {if (((speak.equals("")) || (speak.equals("normal"))) &&
        ((speakNumeral.equals("digits") ||
          (speakNumeral.equals("continuous")))) ||
        (speak.equals("date")) ||
        (speak.equals("time")) ||
        (speak.equals("telephone")) ||
        (speak.equals("currency"))) {
      if (!speak.equals("") && !speak.equals("normal")) 
        if (speak.equals("telephone"))
          return "phone";
        else
          return speak;
      else
        return speakNumeral.equals("digits")? "digits":"number";
    }
    else
      return null;
    }
    else {
    String dateFormat =
        getStyle("_orcl-date-format", node, topLevel);
    String timeFormat =
        getStyle("_orcl-time-format", node, topLevel);
    String durationFormat =
        getStyle("_orcl-duration-format", node, topLevel);
    String netFormat =
        getStyle("_orcl-net-format", node, topLevel);
    // A speak other than "" or normal always qualifies here, so date, time, duration and net are
    // returned even without a format.
    if ((!speak.equals("") &&
         !speak.equals("normal")) ||
        (((speak.equals("") ||
           (speak.equals("normal"))) &&
           !speakNumeral.equals("")) ||
        (speak.equals("date")) && !dateFormat.equals("") ||
        (speak.equals("time")) && !timeFormat.equals("") ||
        (speak.equals("duration")) && !durationFormat.equals("") ||
        (speak.equals("net")) && !netFormat.equals(""))) {
      if (!speak.equals("") && !speak.equals("normal")) 
        if (speak.equals("spell-out"))
          return "acronym";
        else if (speak.equals("date"))
          return (!dateFormat.equals("")?
                  "date:" + dateFormat :
                  "date");
        else if (speak.equals("time"))
          return (!timeFormat.equals("")?
                  "time:" + timeFormat :
                  "time");
        else if (speak.equals("duration"))
          return (!durationFormat.equals("")?
                  "duration:" + durationFormat :
                  "duration");
        else if (speak.equals("net"))
          return (!netFormat.equals("")?
                  "net:" + netFormat :
                  "net");
        else
          return speak;
      else
        return speakNumeral.equals("digits")? "number:digits":"number";
    }
    else
      return null;
    }
  }

  /**
   * Directly inside a prompt the style is read as top level; deeper inside a prompt or choice only
   * the node's own style counts; outside both there is no say-as.
   */
  private String sayasType(Node node, Element focus) {
    boolean topLevel;
    if (((XMLElement)focus).getExpandedName().equals("prompt"))
      topLevel = true;
    else if (underPromptOrChoice(focus))
      topLevel = false;
    else
      return null;
    return sayasType(node, topLevel);
  }

}

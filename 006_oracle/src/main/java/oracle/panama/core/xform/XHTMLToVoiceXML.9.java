package oracle.panama.core.xform;

import java.io.PrintWriter;
import java.io.Writer;

import oracle.panama.PanamaException;
import oracle.panama.rt.xform.RtTransformer;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XHTMLToVoiceXML implements RtTransformer {

  /**
   * An Enviromment is passed along from each node to its children to
   * indicate special handling requirements.
   */
  static class Environment {
    /**
     * The mode of handling.  This varies depending on the parent
     * node's type.  It is used, for instance, to indicate when this
     * node should be wrapped in a <code>&lt;prompt&gt;</code> or a
     * <code>&lt;field&gt;</code>.
     */
    public String mode = null;

    /**
     * The value of this node, if the parent's mode dictates that it
     * is a <code>&lt;value&gt;</code> node.  This is required because
     * of a discrepancy in VoiceXML in handling output <code>select1</code>
     * nodes.  In that case, there are child nodes generated for each
     * rather than a single promptNext&ast; variable that is then
     * interpreted through a call to a client-side transform.
     */
    public String value = null;

    /**
     * The target UID for a help or alert hint.
     */
    public String target_uid = null;

    /**
     * The help/alert header.
     */
    public String header = null;

    /**
     * The serverPlayed messages are played or not in a <field>.
     */
    public boolean serverPlayed = false;

    /**
     * Copy method.
     */
    public Environment copy() {
      Environment new_e = new Environment();
      new_e.mode = this.mode;
      new_e.value = this.value;
      new_e.target_uid = this.target_uid;
      new_e.header = this.header;
      new_e.serverPlayed = this.serverPlayed;
      return new_e;
    }

    /**
     * Sets the mode.
     */
    public Environment setMode(String m) {
      mode = m;
      return this;
    }

    /**
     * Sets the value.
     */
    public Environment setValue(String v) {
      value = v;
      return this;
    }

    /**
     * Sets the target uid.
     */
    public Environment setTargetUID(String r) {
      target_uid = r;
      return this;
    }

    /**
     * Sets the header
     */
    public Environment setHeader(String h) {
      header = h;
      return this;
    }

    /**
     * Sets the serverPlayed.
     */
    public Environment setServerPlayed(boolean b) {
      serverPlayed = b;
      return this;
    }
  }

  /**
   * Builds DOM nodes in chains. Only a maker built from a Document can create nodes; the makers it
   * returns hold just a node and have no document. Elements are created in the empty namespace.
   */
  static class NodeMaker {
    public Document doc = null;
    public Node node = null;

    private NodeMaker() {
    }

    public NodeMaker(Document d) {
      doc = d;
    }

    public NodeMaker(Node n) {
      node = n;
    }

    public NodeMaker element(String name) {
      NodeMaker nm = new NodeMaker();
      nm.node = doc.createElementNS("",name);

      return nm;
    }

    public NodeMaker text(String text) {
      NodeMaker nm = new NodeMaker();
      nm.node = doc.createTextNode(text);

      return nm;
    }
  
    /**
     * Valid only when node is an Element.
     */
    public NodeMaker set(String attr, String value) {
      ((Element)node).setAttribute(attr, value);

      return this;
    }

    public NodeMaker child(NodeMaker nm) {
      this.node.appendChild(nm.node);

      return this;
    }

    public NodeMaker clone(boolean deep) {
      NodeMaker nm = new NodeMaker();
      nm.node = this.node.cloneNode(deep);

      return nm;
    }
  }

  /**
   * Produces the event handling finisher: a catch that handles the
   * termination of the event handling block.
   */
  private Element eventHandlingFinisher(State state) {
    Element fEHC = makeCatch(state.finishEventHandlingEvent,state);

    // Reprompt only for events outside this list. The state is then reset before the focus change,
    // so the focus script sees no pending action and event handling switched off.
    Element ifNotVXMLEvent =
      makeIf("(" + state.dispatchVar + " != 'xforms-help')" +
             " && (" + state.dispatchVar + " != 'xforms-hint')" +
             " && (" + state.dispatchVar + " != 'vxml-nomatch')" +
             " && (" + state.dispatchVar + " != 'vxml-cancel')" +
             " && (" + state.dispatchVar + " != 'vxml-exit')",
             state);

    ifNotVXMLEvent.appendChild(state.document.createElementNS("","reprompt"));

    fEHC.appendChild(ifNotVXMLEvent);
    fEHC.appendChild(makeAssign(state.actionVar,"null",state));
    fEHC.appendChild(makeAssign(state.dispatchVar,"''",state));
    fEHC.appendChild(makeAssign(state.initialVar,"true",state));
    fEHC.appendChild(makeAssign(state.handlingEventsVar,"false",state));

    fEHC.appendChild(makeFocusChange(state));    

    return fEHC;
  }

  /**
   * Create the client side action handler.  This is a catch that
   * decodes the action encoded in state.actionVar for activatation
   * messages, alerts, etc.
   */
  private Element clientActionHandler(State state) throws Exception {
    // The action variable holds an array whose element [0] names the action. The if/elseif/else
    // children are appended in order, and VoiceXML treats each elseif or else as starting a new
    // branch, so the order of the appendChild calls sets which branch each action lands in. A null
    // action only changes focus, and an unknown one prompts and exits.
    Element cAC = makeCatch(state.clientActionEvent,state);

    Element ifNoAction =
      makeIf(state.actionVar + " == null",state);

    ifNoAction.appendChild(makeFocusChange(state));

    ifNoAction.appendChild(makeElseIf(state.actionVar + "[0] == 'activateMessage'",state));

    addSayMessage(((XMLNode)state.head).selectNodes(
        "*[local-name(.)='messages' and namespace-uri(.)='urn:oracle:iasw-internal:mxml.1.0']" +
        "/*[local-name(.)='message']"),"message",ifNoAction,state);

    ifNoAction.appendChild(makeElseIf(state.actionVar + "[0] == 'alert'",state));

    addSayMessage(
        ((XMLNode)state.body).selectNodes(
            ".//*[" + 
            "(((local-name(.)='input' or " + 
              "local-name(.)='textarea' or " + 
              "local-name(.)='secret' or " + 
              "local-name(.)='output' or " +
              "local-name(.)='upload' or " +
              "local-name(.)='select1' or " + 
              "local-name(.)='select' or " +
              "local-name(.)='submit' or " +
              "local-name(.)='trigger') " + 
              "and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') " + 
          "or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) " +
          "and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']"),
        "alert",ifNoAction,state);

    ifNoAction.appendChild(makeElseIf(state.actionVar + "[0] == 'eventDefault'",state));

    addDefaultAction(ifNoAction,state);

    ifNoAction.appendChild(makeElseIf(state.actionVar + "[0] == 'performDisconnect'",state));
    ifNoAction.appendChild(makeDisconnect(state));

    ifNoAction.appendChild(makeElseIf(state.actionVar + "[0] == 'processorSubmit'",state));

    // For processorSubmit, elements [1] to [5] of the action array map to XF_sct, XF_sce, XF_sci,
    // XF_scc and XF_scm, and are posted with the focus and selector.
    ifNoAction.appendChild(makeAssign("XF_sct",state.actionVar + "[1]",state));
    ifNoAction.appendChild(makeAssign("XF_sce",state.actionVar + "[2]",state));
    ifNoAction.appendChild(makeAssign("XF_sci",state.actionVar + "[3]",state));
    ifNoAction.appendChild(makeAssign("XF_scc",state.actionVar + "[4]",state));
    ifNoAction.appendChild(makeAssign("XF_scm",state.actionVar + "[5]",state));

    ifNoAction.appendChild(makeAssign("PATfocus",state.focusVar,state));
    // Inverse of the selector initialisation in htmlTemplate: removes the screech + "Choices_"
    // prefix so only the bare selector is submitted.
    ifNoAction.appendChild(makeAssign("PATselector",state.selectorVar 
      + ".replace(/^" + state.screech + "Choices_/,'')",state));

    ifNoAction.appendChild(makeSubmit(state.submitURL,
        "XF_sct XF_sce XF_sci XF_scc XF_scm PATfocus PATselector","post",state));

    ifNoAction.appendChild(makeElse(state));

    ifNoAction.appendChild(makePrompt("Fatal event handling error.",state));
    
    ifNoAction.appendChild(makeExit(state));

    cAC.appendChild(ifNoAction);

    return cAC;
  }

  /**
   * Parser states for addVXMLProperties: before a name, inside a name, and inside a parenthesised
   * value.
   */
  private final short PROP_START = 0;
  private final short PROP_NAME = 1;
  private final short PROP_VALUE = 2;

  /**
   * Parses the aural style properties of the element, written as
   * name(value) pairs, into VoiceXML property elements under focus.
   */
  private void addVXMLProperties(Element element, Element focus, 
                                 State state) {
    if (element.hasAttributeNS("urn:oracle:iasw-internal:style.1.0","_orcl-aural-props")) {
      String localProperties = 
        element.getAttributeNS("urn:oracle:iasw-internal:style.1.0","_orcl-aural-props");

      short control = PROP_START;
      int depth = 0;
      int nameStart = -1;
      int nameEnd = -1;
      int valueStart = -1;

      // The aural properties are read as name(value) pairs by a small state machine. For
      // "volume(loud), rate(f(1))" it emits volume=loud and rate=f(1). Nested parentheses are
      // counted in depth, so a property is emitted only when its outer ')' brings depth back to 0.
      // A value with no closing ')' at the end is dropped. Leading commas and whitespace are
      // skipped, but the name runs up to '(' as written, so "a (b)" gives the name "a ".
      for (int i = 0; i < localProperties.length(); i++) {
        char c = localProperties.charAt(i);

        switch (control) {
        case PROP_START:
          if (c != ',' && !Character.isWhitespace(c)) {
            nameStart = i;
            control = PROP_NAME;
          }
          break;

        case PROP_NAME:
          if (c == '(') {
            nameEnd = i;
            valueStart = i+1;
            control = PROP_VALUE;
            depth++;
          }
          break;
          
        case PROP_VALUE:
          if (c == '(') {
            depth++;
          }
          else if (c == ')') {
            if (--depth == 0) {
              focus.appendChild(makeProperty(localProperties.substring(nameStart,nameEnd),
                                             localProperties.substring(valueStart,i),state));
              control = PROP_START;
            }
          }
          break;
        }
      }
    }
  }

  /**
   * Corresponds to the <code>/html</code> node.  This creates the
   * root VoiceXML element and hands control over to the
   * <code>headTemplate</code> and <code>bodyTemplate</code> methods
   * to perform on <code>/html/head</code> and <code>/html/body</code>
   * respectively.
   *
   * @param htmlElement  The top of the document to be transformed.
   * @param state        The state information object.
   *
   * @return The root VoiceXML element.
   *
   * @exception Exception  Generic error condition.
   */
  private Element htmlTemplate(Element htmlElement, State state) throws Exception {
    NodeMaker d = state.factory;

    state.submitURL =
      htmlElement.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0",
                                 "iaswhref");

    Element vxml = state.document.createElementNS("","vxml");
    state.vxml = vxml;
    vxml.setAttribute("version",VoiceXMLVersion());

    // VoiceXML 1.0 output carries no namespace declaration.
    if (!VoiceXMLVersion().equals("1.0")) {
      vxml.setAttribute("xmlns","http://www.w3.org/2001/vxml");
    }

    vxml.appendChild(state.document
                       .createComment(" Base Transformer version: 2.38 "));

    NodeList heads = ((XMLNode)htmlElement).selectNodes("*[local-name(.)='head']");

    // Only the first head child is used; state.head stays unset when there is none.
    if (heads != null && heads.getLength() > 0) {
      state.head = (Element)(heads.item(0));
    }

    // Re-entry is assumed until newdoc="true" or missing PAT parameters clear it.
    boolean re_entering = true;
    String oldFocus = null, oldSelector = null;

    // A document marked 'newdoc' is not re-entered.
    if (htmlElement.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","newdoc")) {
      if (htmlElement.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0",
        "newdoc").equals("true"))
        re_entering = false;
    }

    // Only messages carrying an mid attribute count as server-played.
    boolean existServerPlayedMessages = false;
    if (state.head != null) {
      NodeList serverPlayedMessages = ((XMLNode)state.head).selectNodes(
        "*[local-name(.)='messages' and namespace-uri(.)='urn:oracle:iasw-internal:mxml.1.0']" +
        "/*[local-name(.)='message' and namespace-uri(.)='urn:oracle:iasw-internal:mxml.1.0' and @mid]");
      if (serverPlayedMessages != null && serverPlayedMessages.getLength() > 0) {
        existServerPlayedMessages = true;
      }
    }

    if (re_entering) {
      NodeList PATnamesAndValues =
        ((XMLNode)state.head).selectNodes("*[local-name(.)='patparams' and namespace-uri(.)='urn:oracle:iasw-internal:mxml.1.0']" +
                                        "/*[local-name(.)='patparam' and namespace-uri(.)='urn:oracle:iasw-internal:mxml.1.0']" +
                                        "/*[namespace-uri(.)='urn:oracle:iasw-internal:mxml.1.0' and (local-name(.)='name' or local-name(.)='value')]/text()");

      if (PATnamesAndValues != null) {
        String name = null, value = null;

        for (int i = 0; i < PATnamesAndValues.getLength(); i++) {
          // The text nodes are taken to alternate name, value, name, value in document order. A
          // later PATfocus or PATselector overrides an earlier one, and an odd count leaves the
          // last name unused.
          if (i % 2 == 0) {
            name = PATnamesAndValues.item(i).getNodeValue();
          } else {
            value = PATnamesAndValues.item(i).getNodeValue();
            if (name.equals("PATfocus")) {
              oldFocus = value;
            } else if (name.equals("PATselector")) {
              oldSelector = value;
            }
          }
        }
      }

      // Re-entry needs both the old focus and the old selector; with either missing, the document
      // is treated as new.
      if (oldFocus == null || oldSelector == null) {
        re_entering = false;
      }
    }

    // Out-parameter for globalPass: [0] reports that the old focus was found in this document, [1]
    // that the old selector was.
    boolean[] foundOldFocus = new boolean[2];

    foundOldFocus[0] = false;
    foundOldFocus[1] = false;

    globalPass(oldFocus, oldSelector, foundOldFocus, htmlElement, vxml, state);

    // The old focus and selector are restored only when they still exist in the new document.
    boolean needInitialFocusSet = re_entering && foundOldFocus[0];
    boolean needInitialSelectorSet = re_entering && foundOldFocus[1];

    // Read again after globalPass, so the value used from here on is the html element's iaswhref,
    // whatever globalPass left in state.
    state.submitURL =
      htmlElement.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0",
                                 "iaswhref");

    addVXMLProperties(htmlElement,vxml,state);

    // A default universals property is added only if the aural properties did not supply one, so
    // this must follow addVXMLProperties.
    NodeList universals =
      ((XMLNode)vxml).selectNodes("property[@name='universals']");

    if (universals == null || universals.getLength() == 0) {
      vxml.appendChild(makeProperty("universals","all",state));
    }

    // These names all carry the state.screech prefix. They are set before createEventHandlerBlock
    // and the head and body templates, which are passed state after this point.
    state.selectorVar = state.screech + "Selector";
    state.submitVar = state.screech + "Submit";
    state.handlingEventsVar = state.screech + "HandlingEvents";

    state.VXMLToSchemaConversionFnc = state.screech + "VXMLToSchemaConvert";
    state.SchemaToVXMLConversionFnc = state.screech + "SchemaToVXMLConvert";
    state.focusDialogFnc = state.screech + "FocusDialog";
    state.dispatchVar = state.screech + "Dispatch";
    state.initialVar = state.screech + "Initial";
    state.targetVar = state.screech + "Target";
    state.focusVar = state.screech + "Focus";
    state.focusSetVar = state.screech + "FocusSet";
    state.actionVar = state.screech + "Action";
    state.clientActionEvent = state.screech + "ClientAction";
    state.finishEventHandlingEvent = state.screech + "FinishEventHandling";
    state.eventHandlerForm = state.screech + "EventHandlerForm";

    createEventHandlerBlock(state);

    if (state.head != null) {
      state.grammars = ((XMLNode)state.head).selectNodes("*[local-name(.)='grammar' and namespace-uri(.)='http://www.w3.org/2001/06/grammar']");

      headTemplate(state.head, vxml, state);
    }

    // Stub UI functions and the client-side value conversion functions.
    vxml.appendChild(d.element("script")
                      .child(d.text("function " + 
                                    "setUIValid(x,y) {}\n" +
                                    "function " + 
                                    "setUIRelevant(x,y) {}\n" +
                                    "function " + 
                                    "setUIRequired(x,y) {}\n" +
                                    "function " + 
                                    "setUIReadonly(x,y) {}\n" +
                                    "function " + 
                                    "setUIValue(x,y) {}\n" +
                                    "function " +
                                    state.VXMLToSchemaConversionFnc + "(val,type)\n" +
                                    "{\n" +
                                    "if (type == 'date') return val.replace(/^(....)(..)(..).*$/,'$1-$2-$3');\n" +
                                    "else if (type == 'time')\n" +
                                    "{\n" +
                                    "if (val.search(/^....p/) != -1)\n" +
                                    "{\n" +
                                    "hr = parseInt(val.substring(0,2)) + 12;\n" +
                                    "return (hr.toString() + val.replace(/^..(..).*$/,':$1:00'));\n" +
                                    "}\n" +
                                    "else\n" +
                                    "return val.replace(/^(..)(..).*$/,'$1:$2:00');\n" +
                                    "}\n" +
                                    "else return val;\n" +
                                    "}\n" + 
                                    "function " +
                                    state.SchemaToVXMLConversionFnc + "(val,type)\n" +
                                    "{\n" +
                                    "if (type == 'boolean')\n" +
                                    "{\n" +
                                    "if (val == '0') return 'false';\n" +
                                    "else if (val == '1') return 'true';\n" +
                                    "else return val;\n" +
                                    "}\n" +
                                    "else if (type == 'date')\n" +
                                    "{\n" +
                                    "return val.replace(/^(....)-(..)-(..).*$/,'$1$2$3');\n" +
                                    "}\n" +
                                    "else if (type == 'time')\n" +
                                    "{\n" +
                                    "hr = parseInt(val.substring(0,2));\n" +
                                    "if (hr > 12)\n" +
                                    "{\n" +
                                    "hr = hr - 12;\n" +
                                    "return (hr.toString() + val.replace(/^..:(..).*$/,'$1p'));\n" +
                                    "}\n" +
                                    "else\n" +
                                    "{\n" +
                                    "return val.replace(/^(..):(..).*$/,'$1$2a');\n" +
                                    "}\n" +
                                    "}\n" +
                                    "else return val;\n" +
                                    "}\n"))
                      .node);

    // With prefix P and old selector a1, the initial value is 'PChoices_a1'. The processorSubmit
    // branch strips the same PChoices_ prefix back off before posting.
    vxml.appendChild(makeVar(state.selectorVar,
      needInitialSelectorSet ? "'" + state.screech 
                             + "Choices_" + escapeScriptString(oldSelector) + "'" :
                               "''", state));
    vxml.appendChild(makeVar(state.submitVar,"false",state));
    vxml.appendChild(makeVar(state.dispatchVar,"''",state));
    vxml.appendChild(makeVar(state.initialVar,"false",state));
    vxml.appendChild(makeVar(state.targetVar,"''",state));
    vxml.appendChild(makeVar("PATfocus",state));
    vxml.appendChild(makeVar("PATselector",state));
    vxml.appendChild(makeVar("XF_scc",state));
    vxml.appendChild(makeVar("XF_sce",state));
    vxml.appendChild(makeVar("XF_sci",state));
    vxml.appendChild(makeVar("XF_sct",state));
    vxml.appendChild(makeVar("XF_scm",state));

    Element ehf = state.document.createElementNS("","form");
    ehf.setAttribute("id",state.eventHandlerForm);
    // A deep clone, so that state.eventHandlerBlock itself is left unattached.
    ehf.appendChild(state.eventHandlerBlock.cloneNode(true));

    // Event handling starts switched on in exactly the cases where the event handler form is
    // placed before the body dialogs, as below.
    vxml.appendChild(makeVar(state.handlingEventsVar,
                             (re_entering || existServerPlayedMessages) ? "true" : "false",state));

    vxml.appendChild(makeVar(state.focusSetVar,
                             needInitialFocusSet ? "true" : "false",
                             state));
    vxml.appendChild(makeVar(state.focusVar,
                             needInitialFocusSet ? "'" + escapeScriptString(oldFocus) + "'" :
                                                   "''",
                             state));

    vxml.appendChild(makeVar(state.actionVar,state));

    // The event handler form is appended exactly once: here when re-entering or when server-played
    // messages exist, and otherwise after the body dialogs.
    if (re_entering || existServerPlayedMessages) {
      vxml.appendChild(ehf);
    }

    NodeList bodies =
      ((XMLNode)htmlElement).selectNodes("*[local-name(.)='body']");

    if (bodies != null && bodies.getLength() > 0) {
      state.body = (Element)bodies.item(0);
    }

    if (state.body != null && 
        state.body.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0",
                                  "uid")) {
      state.bodyUID = state.body.getAttributeNS(
                        "urn:oracle:iasw-internal:mxml.1.0","uid"
                      );
    }

    Element mainMenuLink = state.document.createElementNS("","link");
    vxml.appendChild(mainMenuLink);
    mainMenuLink.setAttribute("event","main-menu");
    mainMenuLink.appendChild(makeVoiceGrammar(XSLJava.getLocalizedMessage("stylesheet.mainmenu"), mainMenuLink, state));

    // With a body uid, dispatch catches route to the event handler form, and main-menu is caught
    // only while events are being handled. Without a body uid, main-menu is always caught.
    if (state.bodyUID != null) {
      addDispatchCatchs(state.bodyUID,"#" + state.eventHandlerForm,
                        vxml,state);

      Element Catch = makeCatch("main-menu",state);
      vxml.appendChild(Catch);
      Catch.setAttribute("cond",state.handlingEventsVar);
    }
    else {
      Element Catch = makeCatch("main-menu",state);
      vxml.appendChild(Catch);
    }

    // The body dialogs go inside the event handler form when server messages must play on a new
    // document, or when re-entering without a restorable focus. staleScope records that case.
    Element startFocus = vxml;
    
    if ((!re_entering && existServerPlayedMessages) ||
        (re_entering && !needInitialFocusSet)) {
      startFocus = ehf;
      state.staleScope = true;
    }

    Element endFocus = null;
    if (state.body != null) {
      endFocus = bodyTemplate(
          state.body, startFocus, new Environment(), state);
    } else {
      endFocus = startFocus;
    }
 
    // A null result from deadEndDialog means no dead-end field is added.
    endFocus = deadEndDialog(endFocus, state);
    if (endFocus != null) { 
      Element deadEndField = state.document.createElementNS("","field");
      String deadEndName = makeScreech("DeadEndField", state);
      deadEndField.setAttribute("name",deadEndName);
      endFocus.appendChild(deadEndField);
    }

    if (!re_entering) {
      vxml.appendChild(ehf);
    }

    // These handlers are appended after all forms, at document scope.
    vxml.appendChild(focusChangeScript(state));
    vxml.appendChild(eventHandlingFinisher(state));
    vxml.appendChild(clientActionHandler(state));

    return vxml;
  }


  /**
   * Escapes a value for use inside a single-quoted ECMAScript string literal.
   */
  private static String escapeScriptString(String s) {
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' || c == '\'' || c == '"' || c < 0x20 || c == '<' || c == '>'
          || c == '&' || c == '\u2028' || c == '\u2029') {
        String hex = Integer.toHexString(c);
        sb.append("\\u");
        for (int j = hex.length(); j < 4; j++) {
          sb.append('0');
        }
        sb.append(hex);
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  public void transform(Element element, Writer out) throws PanamaException {
    try {
      State state = new State();

      state.emphasisElement = VoiceXMLVersion().equals("1.0") ?
        "emp" : "emphasis";
      state.prosodyElement = VoiceXMLVersion().equals("1.0") ?
        "pros" : "prosody";
      state.sayasElement = VoiceXMLVersion().equals("1.0") ?
        "sayas" : "say-as";
      state.sayasTypeAttr = VoiceXMLVersion().equals("1.0") ?
        "class" : "type";
      state.callProtocol = VoiceXMLVersion().equals("1.0") ?
        "phone://" : "tel:+";

      state.document = element.getOwnerDocument();
      state.factory = new NodeMaker(state.document);
      state.uint = 0;
      state.staleScope = false;

      Node vxml = (Node)htmlTemplate(element, state);

      ((XMLNode)vxml).print(new PrintWriter(out));
    }
    catch (Exception ex) {
      throw new PanamaException(ex);
    }
  }
}

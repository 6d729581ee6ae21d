package oracle.panama.core.xform;

import oracle.panama.rt.xform.RtTransformer;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XHTMLToVoiceXML implements RtTransformer {
  // Set of caching parameters
  private final String[] cachingParamName = {"caching","fetchhint","fetchtimeout","maxage","maxstale"};

  // Transformer environment -- for communication across nested calls to applyTemplates
  static class Environment {
    public String mode = null;          // rendering mode, e.g. "inline"
    public String value = null;         // used for users of choices to communicate value to the choices element
    public String target_uid = null;    // used for targets of events, to communicate target uid to uieventmap
    public String header = null;        // header text
    public boolean serverPlayed = false;// whether or not output text is subject to server play

    /**
     * Copies all five fields. Setters change the object in place, so callers copy before altering
     * a shared environment.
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

    public Environment setMode(String m) { mode = m; return this; }
    public Environment setValue(String v) { value = v; return this; }
    public Environment setTargetUID(String r) { target_uid = r; return this; }
    public Environment setHeader(String h) { header = h; return this; }
    public Environment setServerPlayed(boolean b) { serverPlayed = b; return this; }
  }

  private Element makeOption(String value, String text, State state) {
    Element option = state.document.createElementNS("", "option");
    option.setAttribute("value", value);
    option.appendChild(state.document.createTextNode(text));

    return option;
  }

  /* schema type recorded on the element, or null */
  private String schemaType(Element element) {
    // A missing pType yields null, which turns off both conversions.
    if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "pType"))
      return element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "pType");

    return null;
  }

  /* expression reading the instance value of a uid */
  private String instanceDatum(String uid) {
    // Example: uid u1 gives getValue('u1').
    return new StringBuffer().append("getValue('").append(uid).append("')").toString();
  }

  /* converts a schema value expression into its VoiceXML form where needed */
  private String VoiceXMLDatum(String expr, String schemaType, String sayasType, State state) {
    // Example: getValue('u1') with both types "date" gives F(getValue('u1'),'date'), with F being
    // state.SchemaToVXMLConversionFnc. Otherwise the expression passes unchanged.
    return schemaTypeNeedsConversion(schemaType, sayasType)
        ? new StringBuffer().append(state.SchemaToVXMLConversionFnc).append("(").append(expr).append(",'").append(schemaType).append("')").toString()
        : expr;
  }

  /**
   * Converts only boolean, date and time, and only when the two types agree. A null type means no
   * conversion.
   */
  private boolean schemaTypeNeedsConversion(String type, String sayasType) {
    if (type != null && sayasType != null)
      return type.equals(sayasType) && (type.equals("boolean") || type.equals("date") || type.equals("time"));

    return false;
  }

  /**
   * This direction converts date and time only, so boolean values are stored as recognized.
   */
  private boolean VXMLTypeNeedsConversion(String type, String schemaType) {
    if (type != null && schemaType != null)
      return type.equals(schemaType) && (type.equals("date") || type.equals("time"));

    return false;
  }

  /* resets the dialog state variables so the given uid becomes the active control */
  private void addUpdateActivation(String uid, Element focus, State state) {
    focus.appendChild(makeAssign(state.targetVar, new StringBuffer().append("'").append(uid).append("'").toString(), state));
    focus.appendChild(makeAssign(state.focusVar, new StringBuffer().append("'").append(uid).append("'").toString(), state));
    focus.appendChild(makeAssign(state.focusSetVar, "false", state));
    focus.appendChild(makeAssign(state.submitVar, "false", state));
    focus.appendChild(makeAssign(state.initialVar, "true", state));
    focus.appendChild(makeAssign(state.handlingEventsVar, "true", state));
  }

  /* converts a VoiceXML value expression into its schema form where needed */
  private String instanceVXML(String expr, String type, String schemaType, State state) {
    // The function receives the VoiceXML type, e.g. F(D,'time').
    if (VXMLTypeNeedsConversion(type, schemaType))
      return new StringBuffer().append(state.VXMLToSchemaConversionFnc).append("(").append(expr).append(",'").append(type).append("')").toString();

    return expr;
  }

  /* validates the recognized value, updates the instance and handles alerts on failure */
  private void addFillHandler(String uid, String formControlUid, String inputDummy, String VXMLType, String formControlSchemaType, boolean setSelector, NodeList alerts, boolean subdialog, NodeList outParams, Element focus, State state) throws Exception {
    Environment inlineEnv = new Environment().setMode("inline");

    // A subdialog with no out parameters gets no handler at all, so the activation assignments are
    // skipped as well.
    if (subdialog && (outParams == null || outParams.getLength() == 0)) return;

    Element ifSVFC = state.document.createElementNS("", "if");
    if (!subdialog) {
      ifSVFC.setAttribute("cond", new StringBuffer().append("schemaValidateFormControl('").append(formControlUid).append("',").append(instanceVXML(inputDummy, VXMLType, formControlSchemaType, state)).append(")").toString());
    } else {
      // Subdialog results are read as fields of the dummy variable. Each named out parameter with
      // a uid adds one check, and the checks are joined with &&. Example: a (uid u1) and b (uid
      // u2) give schemaValidateFormControl('u1',D.a) && schemaValidateFormControl('u2',D.b),
      // conversions aside.
      StringBuffer validationTest = new StringBuffer();
      boolean first = true;
      for (int i = 0; i < outParams.getLength(); i++) {
        Element outParam = (Element)outParams.item(i);
        String schemaType = schemaType(outParam);
        String sayasType = sayasType(outParam, false);
        String paramUid = outParam.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid");
        String paramName = outParam.getAttribute("name");

        if (paramName != null && paramUid != null) {
          if (first) {
            first = false;
          } else {
            validationTest.append(" && ");
          }
          validationTest.append(new StringBuffer().append("schemaValidateFormControl('").append(paramUid).append("',").append(instanceVXML(new StringBuffer().append(inputDummy).append(".").append(paramName).toString(), sayasType, schemaType, state)).append(")").toString());
        }
      }
      ifSVFC.setAttribute("cond", validationTest.toString());
    }

    // After a valid fill the selector is reset to '', which no choices field's cond matches.
    if (setSelector)
      ifSVFC.appendChild(makeAssign(state.selectorVar, "''", state));

    if (!subdialog) {
      // This <if> has no children. Evaluating its cond calls updateSingleInstance, and that call
      // is its whole effect.
      Element ifUSI = state.document.createElementNS("", "if");
      ifUSI.setAttribute("cond", new StringBuffer().append("updateSingleInstance('").append(formControlUid).append("',").append(instanceVXML(inputDummy, VXMLType, formControlSchemaType, state)).append(")").toString());
      ifSVFC.appendChild(ifUSI);
    } else {
      for (int i = 0; i < outParams.getLength(); i++) {
        Element outParam = (Element)outParams.item(i);
        String schemaType = schemaType(outParam);
        String sayasType = sayasType(outParam, false);
        String paramUid = outParam.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid");
        String paramName = outParam.getAttribute("name");
        Element ifUSI = state.document.createElementNS("", "if");

        if (paramName != null && paramUid != null) {
          ifUSI.setAttribute("cond", new StringBuffer().append("updateSingleInstance('").append(paramUid).append("',").append(instanceVXML(new StringBuffer().append(inputDummy).append(".").append(paramName).toString(), sayasType, schemaType, state)).append(")").toString());
          ifSVFC.appendChild(ifUSI);
        }
      }
    }

    addUpdateActivation(uid, ifSVFC, state);

    // The <else/> splits this <if>: the clear and the alerts added after it run only when
    // validation fails. Clearing the dummy input variable makes the form interpretation algorithm
    // visit the item again, so the user is asked anew.
    ifSVFC.appendChild(state.document.createElementNS("", "else"));

    Element Clear = state.document.createElementNS("", "clear");
    Clear.setAttribute("namelist", inputDummy);
    ifSVFC.appendChild(Clear);

    if (alerts != null) {
      Element alertFocus = ifSVFC;
      // Each alert template returns the element the next alert goes into, so alerts are chained
      // rather than all appended to ifSVFC.
      for (int i = 0; i < alerts.getLength(); i++) {
        alertFocus = label_message_help_hint_alertTemplate((Element)alerts.item(i), alertFocus, inlineEnv, state);
      }
    }

    focus.appendChild(ifSVFC);
  }

  /* adds the <filled> handler of an input item */
  private void addFilled(String uid, String formControlUid, String inputDummy, String VXMLType, String formControlSchemaType, Element element, Element focus, Environment env, State state) throws Exception {
    Element filled = state.document.createElementNS("", "filled");
    focus.appendChild(filled);

    Element focusInFilled = filled;
    // The field is itself a choices field (env.value is set) or holds choices, so the recognized
    // value may be a choices option instead of real data.
    boolean setSelector = env.value != null || hasChoices(element);
    boolean isUIObject = element.getLocalName().equals("uiobject");

    if (setSelector) {
      // A recognized choices option selects the sub-select instead of filling the control
      NodeList options = ((XMLNode)focus).selectNodes("option");
      // Builds (D == 'v1') || (D == 'v2') over the options that isScreech accepts. It stays null
      // when none qualify, and then no <if> wraps the fill handler.
      StringBuffer choicesTest = null;
      for (int i = 0; i < options.getLength(); i++) {
        String value = ((Element)options.item(i)).getAttribute("value");
        if (isScreech(value, state)) {
          if (choicesTest == null) {
            choicesTest = new StringBuffer("(");
            choicesTest.append(inputDummy);
            choicesTest.append(" == '");
            choicesTest.append(value);
            choicesTest.append("')");
          } else {
            choicesTest.append(" || (");
            choicesTest.append(inputDummy);
            choicesTest.append(" == '");
            choicesTest.append(value);
            choicesTest.append("')");
          }
        }
      }

      // The fill handler goes after the <else/>, so it runs only when the recognized value is not
      // one of these options. A matching value is only stored in the selector.
      if (choicesTest != null) {
        focusInFilled = state.document.createElementNS("", "if");
        filled.appendChild(focusInFilled);
        focusInFilled.setAttribute("cond", choicesTest.toString());
        focusInFilled.appendChild(makeAssign(state.selectorVar, inputDummy, state));
        focusInFilled.appendChild(state.document.createElementNS("", "else"));
      }
    }

    // Without both uids no validation or update is generated.
    if (uid != null && formControlUid != null) {
      addFillHandler(uid, formControlUid, inputDummy, VXMLType, formControlSchemaType, setSelector,
          ((XMLNode)element).selectNodes("*[local-name(.)='alert' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']"),
          isUIObject,
          isUIObject ? ((XMLNode)element).selectNodes("*[local-name(.)='uiparam' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML' and @valuetype='out']") : null,
          focusInFilled, state);
    }
  }

  /**
   * expr_or_value names the attribute that receives s, either "expr" or "value".
   */
  private Element makeParam(String name, String expr_or_value, String s, State state) {
    Element param = state.document.createElementNS("", "param");
    param.setAttribute("name", name);
    param.setAttribute(expr_or_value, s);

    return param;
  }

  private Element makeVar(String name, String expr, State state) {
    Element var = state.document.createElementNS("", "var");
    var.setAttribute("name", name);
    var.setAttribute("expr", expr);

    return var;
  }

  private Element makeVar(String name, State state) {
    Element var = state.document.createElementNS("", "var");
    var.setAttribute("name", name);

    return var;
  }

  /* whether the node lies inside an nl element */
  private boolean inNl(Node focus) {
    // The walk ends at the first html ancestor, so only an nl below it counts.
    for (; focus != null; focus = focus.getParentNode()) {
      if (focus.getNodeType() == Node.ELEMENT_NODE) {
        String name = focus.getLocalName();
        if (name.equals("nl")) return true;
        if (name.equals("html")) return false;
      }
    }

    return false;
  }

  /* nearest enclosing VoiceXML form or menu */
  private Element enclosingDialog(Node focus) {
    // Expanded names are compared with bare names, matching the no-namespace elements built here.
    // The walk ends at vxml.
    for (; focus != null; focus = focus.getParentNode()) {
      if (focus.getNodeType() == Node.ELEMENT_NODE) {
        String name = ((XMLElement)focus).getExpandedName();
        if (name.equals("form") || name.equals("menu")) return (Element)focus;
        if (name.equals("vxml")) return null;
      }
    }

    return null;
  }

  /* nearest enclosing select or select1 */
  private Element enclosingSelect(Node nd) {
    for (; nd != null; nd = nd.getParentNode()) {
      if (nd.getNodeType() == Node.ELEMENT_NODE) {
        String name = ((Element)nd).getLocalName();
        if (name.equals("select") || name.equals("select1")) return (Element)nd;
        if (name.equals("html")) return null;
      }
    }

    return null;
  }

  protected boolean supportsDefaultCatch() {
    // Versions other than 1.0 get one catch with no event name. Under 1.0 each event in
    // VoiceXMLEvent is caught separately, so events outside that list go uncaught.
    return !VoiceXMLVersion().equals("1.0");
  }

  // Events caught one by one where no catch-all is supported
  private final String[] VoiceXMLEvent = {"cancel","connection","exit","help","noinput","nomatch","maxspeechtimeout","error","main-menu"};

  private void addDefaultCatchs(String event, String target, Element focus, State state) {
    if (supportsDefaultCatch()) {
      focus.appendChild(makeDispatchCatch(null, event, target, "false", null, state));
    } else {
      for (int i = 0; i < VoiceXMLEvent.length; i++) {
        focus.appendChild(makeDispatchCatch(VoiceXMLEvent[i], event, target, "false", null, state));
      }
    }
  }

  /* handler for uieventmap */
  private Element uieventmapTemplate(Element element, Element focus, Environment env, State state) {
    // With an in attribute only that event maps to out. Without it every event is mapped.
    if (element.hasAttribute("in")) {
      focus.appendChild(makeDispatchCatch(element.getAttribute("in"), element.getAttribute("out"), env.target_uid, "false", null, state));
    } else {
      addDefaultCatchs(element.getAttribute("out"), env.target_uid, focus, state);
    }

    return focus;
  }

  /**
   * These <catch> elements are empty, so events raised while handlingEventsVar is false are caught
   * and dropped.
   */
  private void addIgnoreCatchs(Element focus, State state) {
    if (supportsDefaultCatch()) {
      Element Catch = state.document.createElementNS("", "catch");
      Catch.setAttribute("cond", new StringBuffer().append("!(").append(state.handlingEventsVar).append(")").toString());
      focus.appendChild(Catch);
    } else {
      for (int i = 0; i < VoiceXMLEvent.length; i++) {
        Element Catch = state.document.createElementNS("", "catch");
        Catch.setAttribute("event", VoiceXMLEvent[i]);
        Catch.setAttribute("cond", new StringBuffer().append("!(").append(state.handlingEventsVar).append(")").toString());
        focus.appendChild(Catch);
      }
    }
  }

  /* handler for input, secret, textarea, upload, select, choices and uiobject.  These have similar layout. */
  private Element input_secret_textarea_upload_select_choices_uiobjectTemplate(Element element, Element focus, Environment env, State state) throws Exception {
    if (inNl(element)) return focus;
    
    // Eliminate uiobject when it refers to expressions that aren't VoiceXML
    boolean isUIObject = element.getLocalName().equals("uiobject");
    // A uiobject whose type is not text/x-vxml produces nothing.
    if (isUIObject && (!element.hasAttribute("type") ||
			element.getAttribute("type") == null ||
			!element.getAttribute("type").equals("text/x-vxml"))) return focus;

    boolean isChoices = element.getLocalName().equals("choices");
    boolean isUpload = element.getLocalName().equals("upload");
    boolean isSelect = element.getLocalName().equals("select") || element.getLocalName().equals("select1");
    // A choices field goes into the dialog that choicesTemplate passes in, the one holding the
    // enclosing select, instead of opening its own dialog.
    if (!isChoices) focus = newDialog(element,focus,state);

    // For choices, the form control is the enclosing select
    Element enclosingSelect = isChoices ? enclosingSelect(element) : null;

    Environment inlineEnv = env;
    // Reuse env when it is already inline. Otherwise copy it, so the caller's mode is not changed
    // by setMode.
    if (!(env.mode != null && env.mode.equals("inline")))
      inlineEnv = env.copy().setMode("inline");

    if (!isChoices)
      addPause("pause-before",element,focus,inlineEnv,state);

    
    // Get the VoiceXML type for the implemented input type
    String[] VXMLType = {null};
    // One-element arrays serve as out parameters for voiceType. They stay null for choices,
    // upload, select and uiobject.
    String[] VXMLConversionType = {null};
    if (!isChoices && !isUpload && !isSelect && !isUIObject)
      voiceType(VXMLType,VXMLConversionType,element,state);

    Element input = null;
    if (isUpload) {
      input = state.document.createElementNS("", "record");
      if (element.hasAttribute("modal")) input.setAttribute("modal",element.getAttribute("modal"));
    } else if (isUIObject) {
      input = state.document.createElementNS("", "subdialog");

      if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "absdata")) {
        input.setAttribute("src", element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "absdata"));
      }

      copyAttr("enctype",element, input);
      copyAttr("method",element, input);

      // Handle caching for subdialog
      addCachingParamAttributes(getParamAttributes(cachingParamName,element),input);
     
      StringBuffer submitNamelist = null;

      // Each submit parameter with a uid becomes a dialog variable holding its converted instance
      // value and adds its name to the namelist. Example: names a and b give "a b". Parameters
      // without a uid are skipped entirely.
      NodeList submitNodes = ((XMLNode)element).selectNodes("*[local-name(.)='uiparam' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML' and @valuetype='submit' and @name]");
      if (submitNodes != null && submitNodes.getLength() > 0) {
        for (int i = 0; i < submitNodes.getLength(); i++) {
          Element uiParamElement = (Element)submitNodes.item(i);
          boolean validParam = false;

          if (uiParamElement.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid")) {
            String uid = uiParamElement.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid");

            String schemaType = schemaType(uiParamElement);
            String sayasType = sayasType(uiParamElement, false);

            // Add params to subdialog var
            Element newParam = makeVar(uiParamElement.getAttribute("name"),VoiceXMLDatum(instanceDatum(uid), schemaType, sayasType, state),state);

            focus.appendChild(newParam);

            validParam = true;
          }
         
          // Add params to subdialog namelist
          if (validParam) {
            if (submitNamelist == null) {
              submitNamelist = new StringBuffer(uiParamElement.getAttribute("name"));
            } else {
              submitNamelist.append(" ");
              submitNamelist.append(uiParamElement.getAttribute("name"));
            }
          }
        }

        // staleScope is set only when at least one parameter is submitted.
        if (submitNamelist != null) {
          input.setAttribute("namelist", submitNamelist.toString());
          state.staleScope = true;
        }
      }

      // Set up in params as subdialog params
      NodeList inputNodes = ((XMLNode)element).selectNodes("*[local-name(.)='uiparam' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML' and @valuetype='in' and @name]");
      // In parameters become <param expr> children of the subdialog, and those without a uid are
      // dropped.
      if (inputNodes != null && inputNodes.getLength() > 0) {
        for (int i = 0; i < inputNodes.getLength(); i++) {
          Element uiParamElement = (Element)inputNodes.item(i);

          if (uiParamElement.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid")) {
            String uid = uiParamElement.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid");

            String schemaType = schemaType(uiParamElement);
            String sayasType = sayasType(uiParamElement, false);

            Element newParam = makeParam(uiParamElement.getAttribute("name"),"expr",VoiceXMLDatum(instanceDatum(uid), schemaType, sayasType, state),state);

            input.appendChild(newParam);
          }
        }
      }
    } else {
      input = state.document.createElementNS("", "field");
      if (element.hasAttribute("modal")) input.setAttribute("modal",element.getAttribute("modal"));
      if (element.hasAttribute("id")) input.setAttribute("slot",element.getAttribute("id"));

    }
    // The variables from submit parameters were appended to the dialog first, so they precede the
    // subdialog.
    focus.appendChild(input);

    // Give the input item a generated dummy name
    String inputDummy = makeScreech("DummyInput",state);
    input.setAttribute("name",inputDummy);

    // The field can be activated when it matches the type's grammar
    if (VXMLType[0] != null)
      input.setAttribute("type",VXMLType[0]);
    else if (!isUIObject)
      insertUIControlGrammars(isChoices ? enclosingSelect : element, input, state);

    // Add unique identifier and prepare focusable dialog map for use by rest of driver
    String uid = getUID(element);
    // For choices the value is validated and stored against the enclosing select, while uid stays
    // the choices' own for activation and dispatch.
    String formControlUid = isChoices ? getUID(enclosingSelect) : uid;
    String formControlSchemaType = schemaType(isChoices ? enclosingSelect : element);

    // Maps the uid to the id of the dialog the item sits in. For choices that is the enclosing
    // select's dialog.
    if (uid != null) {
      state.focusDialogs.put(uid,focus.getAttribute("id"));
    }

    // A choices field is active only while the selector holds the option value that
    // choicesTemplate made for it.
    if (isChoices) {
      addNormalSelectorCond(new StringBuffer().append(state.selectorVar).append(" == '").append(env.value).append("'").toString(), null, input, state);
    } else if (isUIObject) {
      // The subdialog is entered only while event handling is off.
      input.setAttribute("cond","!" + state.handlingEventsVar);
    } else {
      addNormalCond(formControlUid,input,state);
    }

    applyTemplates("*[local-name(.)='label' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']",true,element,input,inlineEnv,state);

    if (uid != null) {
      if (isUIObject) {
        applyTemplates("*[local-name(.)='uieventmap' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML' and @out]",false,element,input,inlineEnv.copy().setTargetUID(uid),state);
        
        // Ignore speech events that we're deliberately throwing
        addIgnoreCatchs(input, state);
      } else {
        addDispatchCatchs(uid,null,input,state);
      }
    }

    if (isSelect || isChoices)
      applyTemplates("*[local-name(.)='item' or local-name(.)='choices' or local-name(.)='itemset']",false,element,input,inlineEnv,state);

    // Must follow the item and choices templates, because addFilled reads the <option> children
    // they add to the field.
    addFilled(uid, formControlUid, inputDummy, VXMLConversionType[0], formControlSchemaType, element, input, inlineEnv, state);

    if (!isChoices)
      addPause("pause-after",element,focus,inlineEnv,state);

    return focus;
  }

  /* handler for item */
  private Element itemTemplate(Element element, Element focus, Environment env, State state) throws Exception {
    String value = null;
    String text = null;

    // Items without an internal value give no option, and a missing label gives empty option text.
    if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "value"))
      value = element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "value");

    NodeList nl = ((XMLNode)element).selectNodes("*[local-name(.)='label' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']");
    if (nl.getLength() > 0) {
      text = extractText((Element)nl.item(0));
    } else {
      text = "";
    }
    
    if (value != null)
      focus.appendChild(makeOption(value,text,state));

    return focus;
  }

  /* handler for choices -- semantics are that we go into a sub-select mode */
  private Element choicesTemplate(Element element, Element focus, Environment env, State state) throws Exception {
    // The option value is state.screech + "Choices_" + the choices uid, and the same value later
    // gates the choices field through the selector.
    String value = new StringBuffer().append(state.screech).append("Choices_").append(getUID(element)).toString();
    String text = null;

    NodeList nl = ((XMLNode)element).selectNodes("*[local-name(.)='label' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']");
    if (nl.getLength() > 0) {
      text = extractText((Element)nl.item(0));
    } else {
      text = "";
    }

    focus.appendChild(makeOption(value,text,state));

    // focus is the select's field, so its parent is the dialog that receives the choices field.
    Element form = (Element)focus.getParentNode();

    input_secret_textarea_upload_select_choices_uiobjectTemplate(element, form, env.copy().setValue(value), state);
    
    return focus;
  }

  /* handler for output */
  private Element outputTemplate(Element element, Element focus, Environment env, State state) throws Exception {
    String uid = getUID(element);

    StringBuffer inlineValue = null;
    // When played by the server, gather the element's text to speak inline
    if (env.serverPlayed) {
      // Text children are joined in order. With none, inlineValue stays null and only a uid can
      // trigger output.
      NodeList nl = ((XMLNode)element).selectNodes("text()");
      if (nl != null) {
        for (int i = 0; i < nl.getLength(); i++) {
          if (inlineValue == null) {
            inlineValue = new StringBuffer(nl.item(i).getNodeValue());
          } else {
            inlineValue.append(nl.item(i).getNodeValue());
          }
        }
      }
    }

    Environment inlineEnv = env.copy().setMode("inline");

    focus = addPause("pause-before",element,focus,inlineEnv,state);

    focus = applyTemplates("*[local-name(.)='label' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']",true,element,focus,inlineEnv,state);
   
    // With neither a uid nor inline text nothing is spoken, but the label and pauses are still
    // added.
    if (uid != null || inlineValue != null) {
      focus = conditionalNewPrompt(element, focus, inlineEnv, state);

      String type = schemaType(element);
      String sayasType = sayasType(element, focus);

      Element inner = focus;

      // Server-played text is spoken as a quoted literal escaped by escapeExpr instead of being
      // read from the instance.
      if (inlineValue != null) {
        if (sayasType != null) {
          inner = state.document.createElementNS("", state.sayasElement);
          inner.setAttribute(state.sayasTypeAttr, sayasType);
          focus.appendChild(inner);
        }

        inner.appendChild(makeValue(VoiceXMLDatum(new StringBuffer().append("'").append(escapeExpr(inlineValue.toString())).append("'").toString(), type, sayasType, state), state));
      } else {
        Element val = makeValue(VoiceXMLDatum(instanceDatum(uid), type, sayasType, state), state);

        if (sayasType != null) {
          // Version 1.0 takes the say-as type as a class attribute on <value>. Other versions wrap
          // the value in state.sayasElement.
          if (VoiceXMLVersion().equals("1.0")) {
            val.setAttribute("class", sayasType);
          } else {
            inner = state.document.createElementNS("", state.sayasElement);
            inner.setAttribute(state.sayasTypeAttr, sayasType);
            focus.appendChild(inner);
          }
        }

        inner.appendChild(val);
      }
    }

    focus = addPause("pause-after",element,focus,inlineEnv,state);

    return focus;
  }
}

package oracle.panama.core.xform;
import java.util.Iterator;
import oracle.panama.rt.xform.RtTransformer;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XHTMLToVoiceXML implements RtTransformer
{
   /**
    * Object parameter names whose values are carried onto the generated audio element.
    */
   private final String[] cachingParamName = new String[] { "caching",
         "fetchhint", "fetchtimeout", "maxage", "maxstale" };

   /**
    * Rendering context passed down the tree. The setters change this instance and return it for
    * chaining. Call copy() first when the instance is shared with a caller, as the templates here
    * do.
    */
   static class Environment
   {
      public String mode = null;

      public String value = null;

      public String target_uid = null;

      public String header = null;

      public boolean serverPlayed = false;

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

      public Environment setMode(String m)
      {
         mode = m;
         return this;
      }

      public Environment setValue(String v)
      {
         value = v;
         return this;
      }

      public Environment setTargetUID(String r)
      {
         target_uid = r;
         return this;
      }

      public Environment setHeader(String h)
      {
         header = h;
         return this;
      }

      public Environment setServerPlayed(boolean b)
      {
         serverPlayed = b;
         return this;
      }

   }

   /**
    * Builds DOM fragments by chaining. element() and text() use doc, so they work only on a maker
    * built from a Document. set() casts to Element and fails on a text node. child() returns the
    * parent, so nested calls assemble one tree.
    */
   static class NodeMaker
   {
      public Document doc = null;

      public Node node = null;

      private NodeMaker()
      {
      }

      public NodeMaker(Document d)
      {
         doc = d;
      }

      public NodeMaker(Node n)
      {
         node = n;
      }

      public NodeMaker element(String name)
      {
         NodeMaker nm = new NodeMaker();
         // Generated VoiceXML elements have an empty namespace URI.
         nm.node = doc.createElementNS("", name);
         return nm;
      }

      public NodeMaker text(String text)
      {
         NodeMaker nm = new NodeMaker();
         nm.node = doc.createTextNode(text);
         return nm;
      }

      public NodeMaker set(String attr, String value)
      {
         ((Element) node).setAttribute(attr, value);
         return this;
      }

      public NodeMaker child(NodeMaker nm)
      {
         node.appendChild(nm.node);
         return this;
      }

      public NodeMaker clone(boolean deep)
      {
         NodeMaker nm = new NodeMaker();
         nm.node = node.cloneNode(deep);
         return nm;
      }
   }

   private Element aTemplate(Element element, Element focus, Environment env,
         State state) throws Exception
   {
      return
            newDialogTemplate(
                  "text()|*["
                  + "(local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or "
                  + "((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or "
                  + "((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml')"
                  + "]",
                  true,
                  element,
                  focus,
                  env,
                  state);
   }

   private Element objectTemplate(Element element, Element focus,
         Environment env, State state) throws Exception
   {
      // Grammar objects produce no output, and focus is returned unchanged.
      if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "type") &&
            element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "type").equals("grammar"))
         {
            return focus;
         }
      // newEnv is only ever replaced by a copy, so the caller's environment is never changed.
      Environment newEnv = env;
      focus = addPause("pause-before", element, focus, env, state);
      Element innerFocus;
      // An audio element is emitted only when type is audio, supported is true and absdata is
      // present. Any other object gets only a style wrapper, and its children are rendered into
      // it.
      if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "type")
            && element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "type").equals("audio")
            && element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "supported")
            && element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "supported").equals("true")
            && element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "absdata"))
         {
            String data = null;
            data = element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "absdata");
            focus = conditionalNewPrompt(element, focus, env, state);
            innerFocus = conditionalNewStyle(element, focus, state);
            Element audio = state.document.createElementNS("", "audio");
            innerFocus.appendChild(audio);
            audio.setAttribute("src", data);
            addCachingParamAttributes(getParamAttributes(cachingParamName,
                  element), audio);
            // The children are rendered inside the audio element.
            innerFocus = audio;
            // Content inside audio is rendered in inline mode. A copy is made so the caller's mode
            // is kept.
            if (env.mode == null || env.mode.equals("inline") == false)
               newEnv = env.copy().setMode("inline");
         }
      else
         innerFocus = conditionalNewStyle(element, focus, state);
      Element endFocus = applyTemplates("text()|*["
            + "((local-name(.)='group' or local-name(.)='switch' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or "
            + "(local-name(.)='table' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or "
            + "(((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or "
            + "((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or "
            + "((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or "
            + "(local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or "
            + "(local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or "
            + "((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or "
            + "((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or "
            + "((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))) or "
            + "((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml')"
            + "]", true, element, innerFocus, newEnv, state);
      // A different end focus means the children opened a new container, and later siblings must
      // continue there. Otherwise the outer focus is returned, not the style or audio element, so
      // following content is not nested inside this object.
      if (endFocus != innerFocus)
         focus = endFocus;
      return focus;
   }

   private Element inlineElementTemplate(Element element, Element focus,
         Environment env, State state) throws Exception
   {
      return
            newDialogTemplate("text()|*["
                  + "(((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or "
                  + "(local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or "
                  + "(local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or "
                  + "((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or "
                  + "((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or "
                  + "((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))"
                  + "]", true, element, focus, env, state);
   }

   private Element makeDisconnect(State state)
   {
      return state.document.createElementNS("", "disconnect");
   }

   private Element makeExit(State state)
   {
      return state.document.createElementNS("", "exit");
   }

   private Element makeValue(String name, State state)
   {
      Element value = state.document.createElementNS("", "value");
      value.setAttribute("expr", name);
      return value;
   }

   // lengthen the screech marker until it no longer occurs in s
   private void avoid(String s, State state)
   {
      while (s.indexOf(state.screech.toString()) != -1)
         state.screech.append("x");
   }

   // globalRecurse -- recursive helper for globalPass
   private void globalRecurse(String oldFocus, String oldSelector,
         boolean[] foundOldFocus, Node n, State state) throws Exception
   {

      // Comments, processing instructions and other node types are neither checked nor descended
      // into.
      switch (n.getNodeType())
      {

         case Node.ATTRIBUTE_NODE:
            avoid(n.getNodeValue(), state);
            break;

         case Node.TEXT_NODE:
            avoid(n.getNodeValue(), state);
            break;

         case Node.ELEMENT_NODE:
            Element e = (Element) n;

            // Slot 0 records that an element with the old focus uid exists, and slot 1 the old
            // selector uid. The array needs at least two elements.
            if (oldFocus != null
                  && e.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid")
                  && e.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid").equals(oldFocus))
            {
               foundOldFocus[0] = true;
            }

            if (oldSelector != null
                  && e.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid")
                  && e.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid").equals(oldSelector))
            {
               foundOldFocus[1] = true;
            }

            // Attribute values are visited too, so the marker also avoids them.
            NamedNodeMap attrs = n.getAttributes();

            for (int i = 0; i < attrs.getLength(); i++)
            {
               globalRecurse(oldFocus, oldSelector, foundOldFocus, attrs
                     .item(i), state);
            }

            NodeList children = n.getChildNodes();

            for (int i = 0; i < children.getLength(); i++)
            {
               globalRecurse(oldFocus, oldSelector, foundOldFocus, children
                     .item(i), state);
            }

            break;

         case Node.CDATA_SECTION_NODE:
            avoid(n.getNodeValue(), state);
            break;
      }
   }

   // globalPass -- process entire tree to learn about the whole document

   private void globalPass(String oldFocus, String oldSelector,
         boolean[] foundOldFocus, Node html, Element vxml, State state)
         throws Exception
   {
      // The marker restarts at five x's on every pass, before the tree is scanned.
      state.screech = new StringBuffer("xxxxx");
      globalRecurse(oldFocus, oldSelector, foundOldFocus, html, state);
   }

   // builds the block that dispatches pending events on the initial pass,
   // otherwise continues action processing, then pops the next action and
   // throws the client action event
   private void createEventHandlerBlock(State state)
   {
      NodeMaker d = state.factory;
      // The block name starts with the marker, so it cannot match any text, attribute or CDATA
      // value seen in the global pass.
      String ehbname = state.screech + "EventHandlerBlockName";
      // The block runs only while handlingEventsVar holds. Its first action clears its own name,
      // so it can run again on a later pass through the form. On the initial pass it resets
      // initialVar and tries, in order, the pending dispatch, a submit, or an instance update.
      // Otherwise it calls continueActionProcessing(). Each of these throws the finish event when
      // its function returns true. If none throws, the next action is popped into actionVar and
      // the client action event is thrown.
      state.eventHandlerBlock = (Element) d.element("block").set("name", ehbname)
            .set("cond", state.handlingEventsVar)
            .child(d.element("clear").set("namelist", ehbname))
            .child(
                  d.element("if")
                        .set("cond", state.initialVar)
                        .child(d.element("assign").set("name", state.initialVar)
                              .set("expr", "false"))
                        .child(d
                              .element("if")
                              .set("cond", state.dispatchVar + " != ''")
                              .child(
                                    d
                                          .element("if")
                                          .set(
                                                "cond",
                                                "handleEvent(" + state.targetVar
                                                      + "," + state.dispatchVar
                                                      + ")")
                                          .child(
                                                d.element("throw").set(
                                                      "event",
                                                      state.finishEventHandlingEvent)))
                              .child(d.element("elseif").set("cond",
                                    state.submitVar))
                              .child(
                                    d
                                          .element("if")
                                          .set(
                                                "cond",
                                                "processSubmitPressed("
                                                      + state.targetVar + ")")
                                          .child(
                                                d.element("throw").set(
                                                      "event",
                                                      state.finishEventHandlingEvent)))
                              .child(d.element("else"))
                              .child(
                                    d
                                          .element(
                                                "if")
                                          .set("cond",
                                                "processInstanceUpdate()")
                                          .child(
                                                d.element("throw").set(
                                                      "event",
                                                      state.finishEventHandlingEvent))))
                        .child(d.element("else"))
                        .child(
                              d.element("if").set("cond",
                                    "continueActionProcessing()")
                              .child(
                                    d.element("throw").set("event",
                                          state.finishEventHandlingEvent))))
                  .child(
                        d.element("assign").set("name", state.actionVar).set(
                              "expr", "actionStackPop()"))
                  .child(
                        d.element("throw").set("event", state.clientActionEvent)).node;

   }

   private Element makeFocusChange(State state)
   {
      // Jumps to the dialog that the generated lookup function returns for focusVar. The function
      // is built by focusChangeScript.
      Element ifFocusSet = makeIf(state.focusSetVar, state);
      ifFocusSet.appendChild(makeGotoExpr("'#' + " + state.focusDialogFnc
            + "(" + state.focusVar + ")", state));
      return ifFocusSet;
   }

   /**
    * Generates a script function that maps each XHTML id to its dialog id and returns null for ids
    * it does not know. For example, an entry f1 to d3 yields "if (id == 'f1') return 'd3';". The
    * tests follow the map's iteration order.
    */
   private Element focusChangeScript(State state)
   {

      Element script = state.document.createElementNS("", "script");
      StringBuffer code = new StringBuffer();

      code.append("function " + state.focusDialogFnc + "(id) {" + " ");

      Iterator XHTMLids = state.focusDialogs.keySet().iterator();

      while (XHTMLids.hasNext())
         {
            String XHTMLid = (String) XHTMLids.next();
            code.append("if (id == '" + XHTMLid + "') return '"
                  + (String) state.focusDialogs.get(XHTMLid) + "'; ");
         }

      code.append("return null; }");

      script.appendChild(state.document.createTextNode(code.toString()));

      return script;
   }

   /**
    * exit, error and badFetch end the call after their prompt. mainMenu, cancel and any unlisted
    * event append nothing.
    */
   private void addDefaultEventAction(String event, Element focus, State state)
   {

      if (event.equals("help"))
         focus.appendChild(makePrompt("%local stylesheet.nohelp%", state));
      else if (event.equals("hint"))
         focus.appendChild(makePrompt("%local stylesheet.noinput%", state));
      else if (event.equals("nomatch"))
         focus.appendChild(makePrompt("%local stylesheet.nomatch%", state));
      else if (event.equals("exit"))
         {
            focus.appendChild(makePrompt("%local stylesheet.goodbye%.", state));
            focus.appendChild(makeExit(state));
         }
      else if (event.equals("error"))
         {
            focus.appendChild(makePrompt("%local stylesheet.error%.", state));
            focus.appendChild(makeExit(state));
         }
      else if (event.equals("badFetch"))
         {
            focus.appendChild(makePrompt("%local stylesheet.badfetch%.", state));
            focus.appendChild(makeExit(state));
         }
      else if (event.equals("mainMenu"))
         {
            // Do nothing currently
         }
   }

   /**
    * env.mode must be non-null. The environment is copied before switching to inline, so the
    * caller's instance is not changed.
    */
   private void addAutoPrompt(Element element, String event, Element focus,
         Environment env, State state) throws Exception
   {
      String name = element.getLocalName();
      String ns = element.getNamespaceURI();

      if (!env.mode.equals("inline"))
         env = env.copy().setMode("inline");

      Element prompt = state.document.createElementNS("", "prompt");

      if (event.equals("help"))
         {
            prompt
                  .appendChild(state.document
                        .createTextNode("%local stylesheet.help% %local stylesheet.choose% "));
         }
      else if (event.equals("hint") || event.equals("nomatch"))
         {
            if (name.equals("nl") && ns.equals("http://www.w3.org/1999/xhtml"))
               prompt
                     .appendChild(state.document
                           .createTextNode("%local stylesheet.options% "));
            else
               prompt.appendChild(state.document
                     .createTextNode("%local stylesheet.selectone% "));
         }

      NodeList options = null;
      if (name.equals("nl") && ns.equals("http://www.w3.org/1999/xhtml"))
         options = ((XMLNode) element).selectNodes(
               "*[local-name(.)='li' and namespace-uri(.)='http://www.w3.org/1999/xhtml']");
      else
         options = ((XMLNode) element).selectNodes(
               "*[local-name(.)='item' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']"
               + "/*[local-name(.)='label' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']"
               + " | "
               + "*[local-name(.)='choices' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']"
               + "/*[local-name(.)='label' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']"
               + " | "
               + "*[local-name(.)='itemset' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']"
               + "/*[local-name(.)='item' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']"
               + "/*[local-name(.)='label' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']");

      // Options are separated by a small break, with "or" before the last one, and the prompt ends
      // with a small break. Options A, B, C give "A, break, B, break, or, C, break". A single
      // option gets no separator. An empty list still yields the intro text and the trailing
      // break.
      if (options != null)
         for (int i = 0; i < options.getLength(); i++)
            {
               if (i != 0)
                  {
                     if (i == options.getLength() - 1)
                        {
                           prompt.appendChild(makeBreak("small", state));
                           prompt
                                 .appendChild(state.document
                                       .createTextNode("%local stylesheet.or% "));
                        }
                     else
                        prompt.appendChild(makeBreak("small", state));
                  }
               Element option = (Element) options.item(i);
               // nl lists yield li elements, and select lists yield label elements, so each is
               // rendered by its own template.
               if (option.getLocalName().equals("li"))
                  niTemplate((Element) options.item(i), prompt, env, state);
               else
                  label_message_help_hint_alertTemplate(
                        (Element) options.item(i), prompt, env, state);

            }
      if (options != null)
         prompt.appendChild(makeBreak("small", state));

      focus.appendChild(prompt);
   }

   /**
    * Builds one if/elseif chain keyed on actionVar[1] matching a target's uid. The first matching
    * target creates the if and moves focus into it. Later targets append an elseif inside that
    * same if, and the content that follows belongs to that branch. Targets with neither uid nor
    * mid (and not the body with bodyUID set) are skipped. Nothing is appended for a null event or
    * list, or when no target matches.
    */
   private void addSayMessage(NodeList elements, String event, Element focus,
         State state) throws Exception
   {

      boolean first = true;

      if (event == null || elements == null)
         return;

      Environment clientPlayedEnv = new Environment();
      clientPlayedEnv.setMode("inline");

      Environment serverPlayedEnv = clientPlayedEnv.copy().setServerPlayed(
            true);

      for (int i = 0; i < elements.getLength(); i++)
         {

            Element element = (Element) elements.item(i);
            String name = element.getLocalName();
            String ns = element.getNamespaceURI();
            String uid = null;
            Environment env = clientPlayedEnv;

            if (element == state.body && state.bodyUID != null)
               {
                  uid = state.bodyUID;
               }
            else if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid"))
               {
                  uid = element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid");
               }
            else if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "mid"))
               {
                  uid = element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "mid");
                  env = serverPlayedEnv;
               }

            if (uid != null)
               {
                  if (first)
                     {
                        // The uid is placed inside single quotes in the generated condition.
                        Element ifUid1 = makeIf(state.actionVar + "[1] == '"
                              + uid + "'", state);
                        focus.appendChild(ifUid1);
                        focus = ifUid1;
                        first = false;
                     }
                  else
                     {
                        Element elseIfUid = makeElseIf(state.actionVar
                              + "[1] == '" + uid + "'", state);
                        focus.appendChild(elseIfUid);
                     }
                  if (event.equals("message"))
                     {
                        label_message_help_hint_alertTemplate(element, focus,
                              env, state);
                     }
                  else if (event.equals("alert"))
                     {
                        applyTemplates("*[local-name(.)='alert"
                              + "' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']",
                              false, element, focus, env, state);
                     }
                  else if (event.equals("help")
                        || event.equals("hint")
                        || event.equals("nomatch"))
                     {

                        NodeList subElements = null;
                        String pattern = null;
                        // The pattern is built only for help and hint. For nomatch, subElements
                        // stays null, so the first branch below cannot apply.
                        if (event.equals("help")
                              || event.equals("hint"))
                           {
                              pattern = "*[local-name(.)='" + event
                                    + "' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr"
                                    + "']";
                              subElements = ((XMLNode) element)
                                    .selectNodes(pattern);
                           }

                        // An input-like control uses its own help or hint child only when it has
                        // at least one. Otherwise it falls through to a list prompt or to the
                        // default action.
                        if ((name.equals("input") || name.equals("textarea")
                              || name.equals("secret")
                              || name.equals("upload")
                              || name.equals("select1")
                              || name.equals("select") || name
                              .equals("uiobject"))
                              && ns.equals("http://www.w3.org/2002/xforms/cr")
                              && (event.equals("help") || event
                                    .equals("hint"))
                              && (subElements != null)
                              && (subElements.getLength() > 0))
                           {
                              applyTemplates(pattern, false, element, focus,
                                    env, state);
                           }
                        else if (((name.equals("select")
                              || name.equals("select1")
                              || name.equals("choices")) && ns.equals("http://www.w3.org/2002/xforms/cr")
                              || name.equals("nl") && ns.equals("http://www.w3.org/1999/xhtml")))
                           {

                              // Make list of possibilities

                              addAutoPrompt(element, event, focus, env, state);

                           }
                        else
                           {
                              addDefaultEventAction(event, focus, state);
                           }

                     }
               }
         }

   }

   // addDefaultAction -- default handling of help, hint, focus and vxml events

   private void addDefaultAction(Element focus, State state) throws Exception
   {

      // Every descendant of the body that can be the target of an action, searched at any depth.
      NodeList actionTargets
         = ((XMLNode) state.body).selectNodes(".//*["
             + "(((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or "
             + "(local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or "
             + "((local-name(.)='choices' or local-name(.)='group' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or "
             + "(local-name(.)='nl' and namespace-uri(.)='http://www.w3.org/1999/xhtml')"
             + "]");

      Element if1, if2;

      // The outer chain is keyed on the event name in actionVar[2]. Each elseif must be appended
      // before its branch content, because content after an elseif belongs to that branch.
      if1 = makeIf(state.actionVar + "[2] == 'xforms-help'", state);

      // Appends a nested if keyed on the target uid into the help branch. This is empty when there
      // are no action targets.
      addSayMessage(actionTargets, "help", if1, state);

      if2 = makeElseIf(state.actionVar + "[2] == 'xforms-hint'", state);

      if1.appendChild(if2);
      addSayMessage(actionTargets, "hint", if1, state);

      if2 = makeElseIf(state.actionVar + "[2] == 'xforms-focus'", state);
      if1.appendChild(if2);

      // A focus event records the target from actionVar[1] as the pending focus.
      if1.appendChild(makeAssign(state.focusSetVar, "true", state));
      if1.appendChild(makeAssign(state.focusVar,
            state.actionVar + "[1]", state));
      // Changing focus discards any previous selector.
      if1.appendChild(makeAssign(state.selectorVar, "''", state));

      if2 = makeElseIf(state.actionVar + "[2] == 'vxml-nomatch'", state);
      if1.appendChild(if2);
      addSayMessage(actionTargets, "nomatch", if1, state);

      // Get cancel
      if2 = makeElseIf(state.actionVar + "[2] == 'vxml-cancel'", state);
      if1.appendChild(if2);

      // addDefaultEventAction has no case for cancel, so this branch is left empty.
      addDefaultEventAction("cancel", if1, state);

      // Get exit
      if2 = makeElseIf(state.actionVar + "[2] == 'vxml-exit'", state);
      if1.appendChild(if2);

      addDefaultEventAction("exit", if1, state);

      // Get error
      if2 = makeElseIf(state.actionVar + "[2] == 'vxml-error'", state);
      if1.appendChild(if2);

      addDefaultEventAction("error", if1, state);

      // Get error-bad fetch
      if2 = makeElseIf(state.actionVar + "[2] == 'vxml-error-badfetch'", state);
      if1.appendChild(if2);

      addDefaultEventAction("badFetch", if1, state);

      // Get main menu
      if2 = makeElseIf(state.actionVar + "[2] == 'vxml-main-menu'", state);
      if1.appendChild(if2);

      addDefaultEventAction("mainMenu", if1, state);

      focus.appendChild(if1);
   }

}

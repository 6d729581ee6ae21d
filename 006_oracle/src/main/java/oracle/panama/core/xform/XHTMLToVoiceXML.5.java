package oracle.panama.core.xform;
import oracle.panama.rt.xform.RtTransformer;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XMLText;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each template takes the output element currently being written to (focus) and returns the
 * element where the next sibling's output should continue.
 */
public class XHTMLToVoiceXML implements RtTransformer {

  /**
   * Settings passed down through the templates. A null mode means top level; the modes set here
   * are "inline" and "nestedMenu". The setters modify this object and return it, so callers chain
   * them on copy() to leave their own env intact.
   */
  static class Environment {
    public String mode = null;
    public String value = null;
    public String target_uid = null;
    public String header = null;
    public boolean serverPlayed = false;

    /**
     * A field-by-field copy. Strings are immutable, so sharing them between copies is harmless.
     */
    public Environment copy(){
      Environment new_e = new Environment();
      new_e.mode = mode;
      new_e.value = value;
      new_e.target_uid = target_uid;
      new_e.header = header;
      new_e.serverPlayed = serverPlayed;
      return new_e;
    }

    public Environment setMode(String m){
      mode = m;
      return this;
    }

    public Environment setValue(String v){
      value = v;
      return this;
    }

    public Environment setTargetUID(String r){
      target_uid = r;
      return this;
    }

    public Environment setHeader(String h){
      header = h;
      return this;
    }

    public Environment setServerPlayed(boolean b){
      serverPlayed = b;
      return this;
    }
  }

/* conditional-new-style */

  private Element conditionalNewStyle(Node node, Element focus, State state) {
    boolean blocklevelFormatting = true;
    // Styling happens only inside a prompt. Directly in a prompt, block-level formatting is used.
    // Deeper under a prompt or choice, it is not used. Anywhere else focus is returned untouched.
    // focus must be an XMLElement.
    if (!(((XMLElement)focus).getExpandedName().equals("prompt")))  {
      if (underPromptOrChoice(focus)) {
        blocklevelFormatting =  false;
      } else {
        return focus;
      }
    }
    // stress
    String stress = getStyle("stress", node, blocklevelFormatting);
    // getStyle has to return "" rather than null for an absent style, since equals is called on
    // its result. The wrappers nest as emphasis, then prosody, then say-as, and the innermost one
    // is returned.
    if (!stress.equals("")) {
      Element em = state.document.createElementNS("", state.emphasisElement);
      em.setAttribute("level", stress);
      focus.appendChild(em);
      focus = em;
    }
    // prosody
    String volume = getStyle("volume", node, blocklevelFormatting);
    String pitch = getStyle("pitch", node, blocklevelFormatting);
    String pitchRange = getStyle("pitch-range", node, blocklevelFormatting);
    String speechRate = getStyle("speech-rate", node, blocklevelFormatting);
    String pitchContour = getStyle("_orcl-pitch-contour", node, blocklevelFormatting);
    String duration = getStyle("_orcl-duration", node, blocklevelFormatting);

    // A prosody element is created only if at least one of the six properties is set, and each
    // attribute is added only when non-empty. Names are mapped as follows: pitch-range becomes
    // range, speech-rate becomes rate, _orcl-pitch-contour becomes contour, _orcl-duration becomes
    // duration.
    if (!volume.equals("") || !pitch.equals("") ||
        !pitchRange.equals("") || !speechRate.equals("") ||
        !pitchContour.equals("") || !duration.equals("") ) {
      Element pros = state.document.createElementNS("", state.prosodyElement);
      if (!volume.equals("")) {
        pros.setAttribute("volume", volume);
      }
      if (!pitch.equals("")) {
        pros.setAttribute("pitch", pitch);
      }
      if (!duration.equals("")) {
        pros.setAttribute("duration", duration);
      }
      if (!pitchContour.equals("")) {
        pros.setAttribute("contour", pitchContour);
      }
      if (!pitchRange.equals("")) {
        pros.setAttribute("range", pitchRange);
      }
      if (!speechRate.equals("")) {
        pros.setAttribute("rate", speechRate);
      }
      focus.appendChild(pros);
      focus = pros;
    }
    // sayas
    String sayasType = sayasType(node, focus);
    if (sayasType != null) {
      Element sayas = state.document.createElementNS("", state.sayasElement);
      sayas.setAttribute(state.sayasTypeAttr, sayasType);
      focus.appendChild(sayas);
      focus = sayas;
    }
    return focus;
  }

/* new-style */

  private Element newStyleTemplate(String pattern, boolean updateFocus,
                                   Element element,
                                   Element focus, Environment env,
                                   State state) throws Exception {
/* pause-before */
    focus = addPause("pause-before", element, focus, env, state);
    // The pause-before goes into the outer focus. The style wrappers enclose only the children.
    Element styleFocus = conditionalNewStyle(element, focus, state);
    Element endFocus = applyTemplates(pattern, updateFocus, element, styleFocus, env, state);
    // If the children moved focus (for example, a block child opened a new dialog or prompt),
    // output continues there. Otherwise it falls back to the focus from before styling, so later
    // siblings and the pause-after land outside the emphasis, prosody and say-as wrappers.
    if (endFocus != styleFocus) {
      focus = endFocus;
    }
/* pause-after */
    focus = addPause("pause-after", element, focus, env, state);

    return focus;
  }

/* new-dialog */

  private Element newDialogTemplate(String pattern, boolean updateFocus,
                                    Element element,
                                    Element focus, Environment env, State state) throws Exception {
    // A block-level element may open a new dialog before its pause-before and styling are added.
    if (blockLevel(element))  {
      focus = conditionalNewDialog(element, focus, env, state);
    }
    focus = newStyleTemplate(pattern, updateFocus, element, focus, env, state);
    // Only at top level (no mode) does a block element that needs a new scope mark staleScope, so
    // that following content starts a fresh scope.
    if (env.mode == null) {
      if (blockLevel(element)) {
        if (needNewScope(element)) {
          state.staleScope = true;
        }
      }
    }
    return focus;
  }

/* h-p-address-label-caption */

  private Element h_p_address_label_captionTemplate(Element element, Element focus,
         Environment env, State state) throws Exception {
    // Only text and inline content are processed here: form controls, uiobject, links, br, object
    // and phrase elements. Block children are skipped.
    return newDialogTemplate("text()|*[(((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))]",
                                true,
                                element,
                                focus, env, state);
  }

  private Element ulolTemplate(Element element, Element focus,
           Environment env, State state) throws Exception {
    // Only li children are processed. All other children of the list produce nothing.
    return newDialogTemplate("*[local-name(.)='li' and namespace-uri(.)='http://www.w3.org/1999/xhtml']",
                                true,
                                element,
                                focus, env, state);
  }

/* li */

  private Element liTemplate(Element item, Element focus,
                Environment env, State state) throws Exception {
/* pause-before */
    focus = addPause("pause-before", item, focus, env, state);
    Element styleFocus = null;
/* conditional-new-style */
    styleFocus = conditionalNewStyle(item, focus, state);
    // An item accepts both block and inline content, headings included. Unlike newDialogTemplate,
    // it never opens a new dialog itself.
    Element endFocus = applyTemplates("text()|*[((local-name(.)='group' or local-name(.)='switch' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))) or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml')]",
                                true,
                                item,
                                styleFocus, env, state);
    // Same rule as in newStyleTemplate: keep the children's focus only if they moved it, so the
    // pause-after never lands inside this item's style wrappers.
    if (endFocus != styleFocus) {
      focus = endFocus;
    }
/* pause-after */
    focus = addPause("pause-after", item, focus, env, state);
    return focus;
  }

  private Element textTemplate(Node text, Element focus,
                Environment env, State state) throws Exception {
    // Whitespace-only text is dropped only when a new prompt would be needed and there is no mode.
    // In any mode, or when the current focus can take text, it is kept, so spacing between inline
    // words survives. The node must be an XMLText.
    if (!needNewPrompt(focus, env, state) || (env.mode != null) ||
        !((XMLText) text).isWhiteSpaceNode()) {
      focus = conditionalNewPrompt(text, focus, env, state);
      Element styleFocus = conditionalNewStyle(text, focus, state);
      // Text goes into the innermost style element, but the prompt focus is returned, so the next
      // sibling starts outside this text's styling.
      styleFocus.appendChild(cloneText(text, state.document));
    }
    return focus;
  }

  private Element dlTemplate(Element element, Element focus,
                Environment env, State state) throws Exception {
    // Only dt and dd children are processed.
    return newDialogTemplate("*[(local-name(.)='dt' or local-name(.)='dd') and namespace-uri(.)='http://www.w3.org/1999/xhtml']",
                                true,
                                element,
                                focus, env, state);
  }

  private Element dtTemplate(Element dt, Element focus,
                Environment env, State state) throws Exception {
    // A term takes inline content only, using the same pattern as headings and labels.
    return newDialogTemplate("text()|*[(((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))]",
                                true,
                                dt,
                                focus, env, state);
  }

  private Element ddTemplate(Element dd, Element focus,
                             Environment env, State state) throws Exception {
    // A definition, unlike a term, also accepts block content: groups, tables, lists, paragraphs
    // and headings.
    return newDialogTemplate("text()|*[((local-name(.)='group' or local-name(.)='switch' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))) or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml')]",
                                true,
                                dd,
                                focus, env, state);
  }

  private Element nlTemplate(Element element, Element focus, Environment env, State state)
           throws Exception {
   Element nestedMenu;

    if ( (env.mode == null) || (env.mode.equals("nestedMenu"))) {
      // top-level or nested menu: the list becomes its own dialog
      nestedMenu = newDialog(element, focus, state);
      focus = nestedMenu;
/* pause-before */
      Element speechFocus = addPause("pause-before", element, focus, env, state);
      Element styleFocus = conditionalNewStyle(element, speechFocus, state);
      // Only the first label child is spoken. It is rendered in inline mode on a copy of env, so
      // the caller's mode is unchanged. The pause-after is attached to speechFocus, outside the
      // style wrappers, and its return value is not kept.
      NodeList names = ((XMLNode)element).selectNodes("*[local-name(.)='label' and namespace-uri(.)='http://www.w3.org/1999/xhtml']" );
      if (names != null) {
        if (names.getLength() > 0) {
          h_p_address_label_captionTemplate ((Element) (names.item(0)),
                                             styleFocus,
                                             env.copy().setMode("inline") ,
                                             state);
      }
      }
/* pause-after */
      addPause("pause-after", element, speechFocus, env, state);
      focus = applyTemplates("*[local-name(.)='li' and namespace-uri(.)='http://www.w3.org/1999/xhtml']",
                               true,
                                  element,
                                  nestedMenu,
                                  env , state);
      // At top level the list's dialog is complete, so output resumes at the document root and
      // staleScope is cleared. In nestedMenu mode the result of the li pass is returned, and
      // niTemplate reads its id as the choice target.
      if (env.mode == null) {
        focus = state.vxml;
        state.staleScope = false;
      }
    } else {
/* pause-before */
      Element speechFocus = addPause("pause-before", element, focus, env, state);
      // In any other mode the list opens no dialog and its li children are not processed. Only the
      // label and the pauses are emitted, and focus is returned unchanged.
      Element styleFocus = conditionalNewStyle(element, speechFocus, state);
      NodeList names = ((XMLNode)element).selectNodes("*[local-name(.)='label' and namespace-uri(.)='http://www.w3.org/1999/xhtml']" );
      if (names != null) {
        if (names.getLength() > 0) {
          h_p_address_label_captionTemplate ((Element) (names.item(0)),
                                             styleFocus,
                                             env.copy().setMode("inline") ,
                                             state);
      }
      }

/* pause-after */
      speechFocus = addPause("pause-after", element, speechFocus, env, state);
    }
    return focus;
  }

  /**
   * Lowercases letters and replaces every other character, digits and spaces included, with one
   * space, so the length is unchanged. For example, "Top-10 Deals!" becomes "top    deals ".
   * isLetter accepts non-ASCII letters too. A null s throws NullPointerException.
   */
  private String Normalized(String s) {
    String n =  "";
    for (int i=0; i<s.length(); i++) {
      char c = s.charAt(i);
      if (Character.isLetter(c)) {
        n = n + Character.toLowerCase(c);
      } else {
        n = n + " ";
      }
    }
    return n;
  }

  private Element niTemplate(Element element, Element focus, Environment env, State state)
           throws Exception {
    // In inline mode the item's content is written in place. The result of applyTemplates is
    // discarded, so focus does not move.
    if ((env.mode != null) && (env.mode.equals("inline"))) {
      applyTemplates("text()|*[((local-name(.)='group' or local-name(.)='switch' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))) or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml')]",
                                true,
                                element,
                                focus,
                                 env,
                                 state);
    } else {
      Element choice = null;
      String href = href(element);
      if (href != null) {
        choice = state.document.createElementNS("", "choice");
        // tel: links are handed to linkTelURI instead of being written as a next attribute.
        if (href.startsWith("tel:")) {
          linkTelURI(href,element,choice, focus, state);
        } else {
          choice.setAttribute("next", href);
          addCachingAttributes(element, choice);
        }
      } else {
        NodeList nls = ((XMLNode)element).selectNodes("*[local-name(.)='nl' and namespace-uri(.)='http://www.w3.org/1999/xhtml']");
        // Exactly one nested nl turns this item into a link to a separate sub-menu dialog. With no
        // href and zero or several nl children, no choice is built and the item produces no
        // output.
        if ( nls.getLength() == 1 ) {
          Element nl = (Element) nls.item(0);
          Element nestedMenu = nlTemplate(nl, focus, env.copy().setMode("nestedMenu"), state);
          String newId = nestedMenu.getAttribute("id");
          choice = state.document.createElementNS("", "choice");
          choice.setAttribute("next", "#"+newId);
        }
      }
      if (choice != null) {
        boolean inlineGrammarOutputted = insertGrammars(element, choice, state);
        // When insertGrammars wrote an inline grammar, the item's content is not copied into the
        // choice. Otherwise the content is rendered inside the choice in inline mode.
        if (!inlineGrammarOutputted) {
          applyTemplates("text()|*[((local-name(.)='group' or local-name(.)='switch' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))) or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml')]",
                                   true,
                                   element,
                                   choice, env.copy().setMode("inline"), state);
        }
        // The choice is attached only after its children are built. It goes into the caller's
        // focus, which is returned unchanged.
        focus.appendChild(choice);
      }

    }
    return focus;
  }

  private Element divTemplate(Element element, Element focus, Environment env, State state)
           throws Exception {
    return newDialogTemplate("text()|*[((local-name(.)='group' or local-name(.)='switch' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))) or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml')]",
                                true,
                                element,
                                focus, env, state);
  }

}

package oracle.panama.core.xform;
import java.util.Arrays;
import java.util.StringTokenizer;
import oracle.panama.rt.xform.RtTransformer;
import oracle.xml.parser.v2.XMLNode;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XHTMLToVoiceXML implements RtTransformer 

{
  /**
   * Both lists share the same suffixes in the same order. convertBuiltin only swaps the prefix, so
   * a suffix missing from either list could not be converted.
   */
  private String[] builtinVoiceGrammars = new String[] {
      "builtin:grammar/boolean",
      "builtin:grammar/date",
      "builtin:grammar/digits",
      "builtin:grammar/currency",
      "builtin:grammar/number",
      "builtin:grammar/phone",
      "builtin:grammar/time",
      };

  private String[] builtinDTMFGrammars = new String[] {
      "builtin:dtmf/boolean",
      "builtin:dtmf/date",
      "builtin:dtmf/digits",
      "builtin:dtmf/currency",
      "builtin:dtmf/number",
      "builtin:dtmf/phone",
      "builtin:dtmf/time",
      };

  // per-template rewriting environment
  static class Environment{
    /**
     * A null mode means top-level rendering; "inline" is set for labels and replayed headers.
     */
    public String mode = null;
    public String value = null;
    /**
     * While a table is being replayed, header holds the id of the one cell to speak.
     */
    public String target_uid = null;
    public String header = null;
    public boolean serverPlayed = false;

    /**
     * The setters mutate in place and return this. Callers write env.copy().setX(...) so the
     * environment they were handed stays unchanged for sibling elements.
     */
    public Environment copy(){
      Environment new_e = new Environment();

      new_e.mode = this.mode;
      new_e.value = this.value;
      new_e.target_uid = this.target_uid;
      new_e.header = this.header;
      new_e.serverPlayed = this.serverPlayed;

      return new_e;
    }

    public Environment setMode(String mode){
      this.mode = mode;
      return this;
    }

    public Environment setValue(String value){
      this.value = value;
      return this;
    }

    public Environment setTargetUID(String targetUid){
      this.target_uid = targetUid;
      return this;
    }

    public Environment setHeader(String header){
      this.header = header;
      return this;
    }

    public Environment setServerPlayed(boolean serverPlayed){
      this.serverPlayed = serverPlayed;
      return this;
    }
  }


  private Element preTemplate(final Element element, Element focus, final Environment env, 
			      State state) throws Exception {

  // Only text and inline children are rendered; block elements inside are not selected.
  return newDialogTemplate( "text()|*[((local-name(.)='br' or local-name(.)='a') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml')]",
	true, element, focus, env, state);
}


  private Element bodyTemplate(final Element element, Element focus, final Environment env, 
			       State state) throws Exception {

  // Unlike blockquoteTemplate, text nodes directly under the body are not selected.
  return newDialogTemplate( "*[((local-name(.)='switch' or local-name(.)='repeat' or local-name(.)='group') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.) = 'http://www.w3.org/1999/xhtml') or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))]",
	true, element, focus, env, state);
}


  private Element blockquoteTemplate(final Element element, Element focus, final Environment env, 
				     State state) throws Exception {

  return newDialogTemplate( "text()|*[((local-name(.)='switch' or local-name(.)='repeat' or local-name(.)='group') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.) = 'http://www.w3.org/1999/xhtml') or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))]",
	true, element, focus, env, state);
}


  private Element tableTemplate(final Element element, Element focus, final Environment env, 
				State state) throws Exception {

 focus = conditionalNewDialog(element, focus, env, state);
 focus = addPause("pause-before", element, focus, env, state);

 Element styleFocus = conditionalNewStyle(element, focus, state);

 Element endFocus = styleFocus;
// Only the first caption is rendered; any others are ignored.
NodeList captions = ((XMLNode)element).selectNodes("*[local-name(.)='caption' and namespace-uri(.)='http://www.w3.org/1999/xhtml']");
 if (captions != null &&
    captions.getLength() > 0) {
  endFocus = h_p_address_label_captionTemplate((Element)captions.item(0), styleFocus, env, state);
 }

endFocus = applyTemplates("*[local-name(.)='tr' and namespace-uri(.)='http://www.w3.org/1999/xhtml']", true, element, endFocus, env, state);
 // If the caption and rows added nothing, focus stays where it was before the style element was
 // created. Otherwise it moves to the end of the inserted content.
 if (endFocus != styleFocus) {
  focus = endFocus;
 }

 focus = addPause("pause-after", element, focus, env, state);
 
 // A new scope is flagged only for top-level block content (no mode set). Inline renderings leave
 // the scope alone.
 if (env.mode==null && blockLevel(element) && needNewScope(element))
  state.staleScope = true;
         
 return focus;
}


  private Element trTemplate(final Element element, Element focus, final Environment env, 
			     State state) throws Exception {

  return newDialogTemplate( "*[(local-name(.)='th' or local-name(.)='td') and namespace-uri(.)='http://www.w3.org/1999/xhtml']",
	true, element, focus, env, state);
}


  // replays the cells of the table rows; only the cell whose id matches env.header is spoken
  private Element replaySingleHeader(final Element element, Element focus, final Environment env, 
				     State state) throws Exception {

 NodeList rows = ((XMLNode)element).selectNodes("*[local-name(.)='tr' and namespace-uri(.)='http://www.w3.org/1999/xhtml']");
 for (int i=0; i<rows.getLength(); ++i) {
  // Cells are selected by local name in any namespace. Filtering happens in th_tdTemplate through
  // env.header.
  focus = applyTemplates("*[local-name(.)='th' or local-name(.)='td']", true, (Element)rows.item(i), focus, env, state);
 }

 return focus;
}


  private Element replayHeaders(String headers, final Element element, Element focus, final Environment env, 
				State state) throws Exception {

 // The headers attribute is a whitespace-separated id list. For example, "h1 h2" replays the whole
 // table twice, once per id and in that order. An empty or blank list replays nothing.
 StringTokenizer headerTokens = new StringTokenizer(headers, " \t\r\n");
 while (headerTokens.hasMoreTokens()) {
  // A fresh copy is used for each token so the caller's environment never carries a header value.
  focus = replaySingleHeader(element, focus, env.copy().setHeader(headerTokens.nextToken()), state);
 }

 return focus;
}


  private Element th_tdTemplate(final Element element, Element focus, final Environment env, 
				State state) throws Exception {

 // While replaying, every cell except the one whose id equals env.header is skipped, and focus
 // comes back unchanged. Cells without an id are always skipped.
 if (env.header!=null && (!element.hasAttribute("id") || !element.getAttribute("id").equals(env.header)))
  return focus;
         
 focus = conditionalNewDialog(element, focus, env, state);
 focus = addPause("pause-before", element, focus, env, state);

 // The env.header==null test keeps a replayed cell from replaying its own headers again. Header
 // cells are spoken after pause-before but before the cell's own style is opened.
 if (env.header==null && element.hasAttributeNS("urn:oracle:iasw-internal:style.1.0","speak-header") && element.getAttributeNS("urn:oracle:iasw-internal:style.1.0","speak-header").equals("always") && element.hasAttribute("headers")) {
  // Parent of the parent is taken as the table, so cells must sit in a tr directly under the
  // table.
  focus = replayHeaders(element.getAttribute("headers"), (Element)element.getParentNode().getParentNode(), focus,
                        env.copy().setMode("inline"), state);
 }
 
 Element styleFocus = conditionalNewStyle(element, focus, state);

 Element endFocus = applyTemplates("text()|*[(local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))]",
	true, element, styleFocus, env, state);

 // Focus advances only if the content moved it past the style element.
 if (endFocus != styleFocus) {
  focus = endFocus;
 }

 focus = addPause("pause-after", element, focus, env, state);

 // The same rule applies here as in tableTemplate: only top-level block cells mark the scope
 // stale.
 if (env.mode==null && blockLevel(element) && needNewScope(element))
  state.staleScope = true;
         
 return focus;
}


  private Element br_hrTemplate(final Element element, Element focus, final Environment env, 
				State state) throws Exception {

 // A new dialog is opened only for block-level elements. Both pauses are still added for inline
 // ones.
 if (blockLevel(element))
  focus = conditionalNewDialog(element, focus, env, state);
 focus = addPause("pause-before", element, focus, env, state);
 focus = addPause("pause-after", element, focus, env, state);

 return focus;
}


  private boolean hasChoices(final Element element) throws Exception {

 NodeList choicess = ((XMLNode)element).selectNodes("*[local-name(.)='choices' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']");
 // True when at least one XForms choices child exists. A null node list counts as none.
 return choicess != null && choicess.getLength() > 0;
}


  private Element groupTemplate(final Element element, Element focus, final Environment env, 
				State state) throws Exception {

  return newDialogTemplate( "*[((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((local-name(.)='group' or local-name(.)='label' or local-name(.)='switch' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml')))]",
	true, element, focus, env, state);
}


  private Element repeatTemplate(final Element e, Element focus, final Environment env, 
				 State state) throws Exception {

  // Children are taken from inside the repeat-block wrappers, not directly from the repeat
  // element.
  return newDialogTemplate( "*[local-name(.)='repeat-block' and namespace-uri(.)='urn:oracle:iasw-internal:mxml.1.0']/*[((local-name(.)='repeat' or local-name(.)='group' or local-name(.)='switch') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (((local-name(.)='group' or local-name(.)='switch' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))) or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml'))]",
	true, e, focus, env, state);
}


  private Element switchTemplate(final Element e, Element focus, final Environment env, 
				 State state) throws Exception {

  return newDialogTemplate( "*[local-name(.)='case']",
	true, e, focus, env, state);
}


  private Element caseTemplate(final Element e, Element focus, final Environment env, 
			       State state) throws Exception {

   // Only the case marked selected="true" is rendered; every other case returns focus untouched.
   if (e.hasAttribute("selected") && e.getAttribute("selected").equals("true"))
    return newDialogTemplate( "*[(local-name(.)='label' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (((local-name(.)='repeat' or local-name(.)='group' or local-name(.)='switch') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (((local-name(.)='group' or local-name(.)='switch' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))) or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml')))]",
	  true, e, focus, env, state);

  return focus;
}


  private Element itemsetTemplate(final Element e, Element focus, final Environment env, 
				  State state) throws Exception {

  // Items are processed in place without opening a new dialog.
  return applyTemplates("*[local-name(.)='item']", true, e, focus, env, state);
}


  private Element label_message_help_hint_alertTemplate(final Element element, Element focus, Environment env, 
							 State state) throws Exception {

 // The copy is made only when the mode has to change, so the caller's environment is never
 // switched to inline.
 if (env.mode == null || !env.mode.equals("inline"))
  env = env.copy().setMode("inline");
 return newDialogTemplate(  "text()|*[((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))]",
                             true, element, focus, env, state);
}


  /**
   * The prefix is stripped by length without checking it. The input must carry the prefix matching
   * the mode, for example "builtin:grammar/date" with mode 0 gives "builtin:dtmf/date".
   */
  private String convertBuiltin(String builtin, int mode) {

  if (mode==0)
   return "builtin:dtmf/" + builtin.substring("builtin:grammar/".length());
  else
   return "builtin:grammar/" + builtin.substring("builtin:dtmf/".length());
}


  // returns true when the grammar objects can't be reduced to one builtin type
  private boolean noType(Element element, String[] builtins, State state) throws Exception {

  NodeList objects = ((XMLNode)element).selectNodes("*[local-name(.)='object' and namespace-uri(.)='http://www.w3.org/1999/xhtml']");
  for (int i=0; i<objects.getLength(); ++i) {
   Element object = (Element)objects.item(i);
   if (object.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","type") && object.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","type").equals("grammar")) {
    // An unsupported object that is neither SRGS nor builtin is not rejected outright. Its nested
    // objects are searched instead, so the same builtins array keeps accumulating through the
    // recursion.
    if ((!object.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","supported") || !object.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","supported").equals("true")) &&
        (!object.hasAttribute("type") || (!object.getAttribute("type").equals("application/vnd.oracle.srgs+xml") && !object.getAttribute("type").equals("application/vnd.oracle.builtin+grammar")))) {
      if (noType(object, builtins, state))
        return true;
    }
    else {
     String data = null;
     if (object.hasAttribute("data"))
      data = object.getAttribute("data");
     // Only builtin-typed objects whose data is listed in one of the two arrays can be reduced. An
     // SRGS grammar reaches this branch too and always returns true here.
     if (data == null || !object.hasAttribute("type") || !object.getAttribute("type").equals("application/vnd.oracle.builtin+grammar") || (!Arrays.asList(builtinVoiceGrammars).contains(data) && !Arrays.asList(builtinDTMFGrammars).contains(data)))
      return true;
     // Mode 0 means the data is a voice grammar and mode 1 a DTMF grammar. This matches the index
     // into builtins and the mode argument of convertBuiltin.
     int mode = Arrays.asList(builtinVoiceGrammars).contains(data) ? 0 : 1;
     // Builtins[0] holds the voice grammar seen so far and builtins[1] the DTMF one. A new grammar
     // conflicts if it differs from the earlier one of its own kind, or if its counterpart differs
     // from the other kind. For example, builtin:grammar/date followed by builtin:dtmf/date is
     // accepted, but builtin:grammar/date followed by builtin:dtmf/number returns true.
     if ((builtins[mode] != null && !data.equals(builtins[mode])) || (builtins[1-mode] != null && !convertBuiltin(data, mode).equals(builtins[1-mode])))
      return true;
     else
      builtins[mode] = data;
    }
   }
  }
  return false;
}


  private void voiceType(String[] VXMLType, String[] VXMLConversionType, Element element, State state) throws Exception {

 // The same array is shared across all extensions, so their builtins must agree with each other as
 // well as within each extension.
 String[] builtins = new String[2];
 builtins[0] = null;
 builtins[1] = null;

  NodeList extensions = ((XMLNode)element).selectNodes("*[local-name(.)='extension' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']");
  for (int i=0; i<extensions.getLength(); ++i) {
   Element extension = (Element)extensions.item(i);
   if (noType(extension, builtins, state)) {
    VXMLType[0] = null;
    VXMLConversionType[0] = null;
    // One unreducible extension clears both outputs and stops the scan.
    return;
   }
  }

  // Results are returned through index 0 of the two arrays. Only a voice builtin, or only a DTMF
  // builtin, sets just the conversion type, for example "date". Both set both to the voice name.
  // Neither, or any conflict, leaves both null.
  if (builtins[0] != null && builtins[1] == null) {
    VXMLType[0] = null;
    VXMLConversionType[0] = builtins[0].substring("builtin:grammar/".length());
  }
  else if (builtins[0] == null && builtins[1] != null) {
    VXMLType[0] = null;
    VXMLConversionType[0] = builtins[1].substring("builtin:dtmf/".length());
  }
  else if (builtins[0] != null && builtins[1] != null) {
    VXMLType[0] = builtins[0].substring("builtin:grammar/".length());
    VXMLConversionType[0] = VXMLType[0];
  }
  else {
    VXMLType[0] = null;
    VXMLConversionType[0] = null;
  }
}


  private boolean insertUIControlGrammars(Element element, Element focus, State state) throws Exception {

 boolean gotGrammars = false;

 NodeList extensions = ((XMLNode)element).selectNodes("*[local-name(.)='extension' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']");
 for (int i=0; i<extensions.getLength(); ++i) {
  Element extension = (Element)extensions.item(i);
  // The |= keeps calling insertGrammars for every extension even after one has returned true.
  gotGrammars |= insertGrammars(extension, focus, state);
 }

 return gotGrammars;
}


}

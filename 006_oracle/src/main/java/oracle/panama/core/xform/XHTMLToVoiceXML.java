/*
 * Converts an XHTML page with XForms controls and MobileXML objects, given as a DOM element tree,
 * into a VoiceXML document printed to a Writer. transform fills a fresh State with the element
 * names for the VoiceXML version and calls htmlTemplate. htmlTemplate runs a global pass to choose
 * a name prefix that appears nowhere in the input, declares the dialog variables and the event
 * handler form, and walks head and body through applyTemplates. applyTemplates sends each text
 * node or element to a template chosen by namespace and local name. Each template takes a focus
 * element and returns the one where following content should go, creating forms, menus, prompts
 * and style wrappers on the way. State is shared by every template for the whole run, while
 * Environment carries local rendering options and is copied before it is changed.
 */
package oracle.panama.core.xform;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import oracle.panama.PanamaException;
import oracle.panama.rt.xform.RtTransformer;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XMLText;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements RtTransformer; transform is the entry point and every other member serves it. Per-run
 * data lives in a State that transform creates, so instance fields hold only constant strings and
 * the two builtin grammar name lists. The class itself emits VoiceXML 1.0. The protected methods
 * VoiceXMLVersion, GatewayName, TranslatedMIMEType, GeneratedGrammarMIMEType, TextToGrammar,
 * XMLToGrammar, destURI and supportsDefaultCatch are the points an override can use to change the
 * dialect.
 */
public class XHTMLToVoiceXML implements RtTransformer {

  //
  // Methods
  //

  /**
   * Clones a text node from any document into this document.
   */
  Node cloneText(Node n, Document doc)
  { return doc.createTextNode(n.getNodeValue()); }

  /**
   * Registry for known builtin grammars.
   * Sorted in the constructor.
   */
  private String[] builtinVoiceGrammars = new String[]
  { 
    "builtin:grammar/boolean",
    "builtin:grammar/date",
    "builtin:grammar/digits",
    "builtin:grammar/currency",
    "builtin:grammar/number",
    "builtin:grammar/phone",
    "builtin:grammar/time",
  };

  /**
   * Known DTMF builtin grammar URIs, compared by exact string with an object's data attribute.
   * noType treats the voice list as mode 0 and this list as mode 1. convertBuiltin maps one form
   * to the other by swapping the prefix, so a voice entry and a DTMF entry only count as the same
   * grammar when their suffixes match, for example builtin:grammar/date and builtin:dtmf/date.
   */
  private String[] builtinDTMFGrammars = new String[]
  {
    "builtin:dtmf/boolean",
    "builtin:dtmf/date",
    "builtin:dtmf/digits",
    "builtin:dtmf/currency",
    "builtin:dtmf/number",
    "builtin:dtmf/phone",
    "builtin:dtmf/time"
  };

  /**
   * Creates a new transducer.
   */
  public XHTMLToVoiceXML()
  { 
    // sort the lists of builtin grammar names.
    Arrays.sort(builtinVoiceGrammars);
    Arrays.sort(builtinDTMFGrammars);
  }  

  /**
   * Constants for localized phrases.
   */
  private final String localOK            = "%local stylesheet.ok%";
  private final String localMainMenu      = "%local stylesheet.mainmenu%";
  private final String localOr            = "%local stylesheet.or%";
  private final String localMaySay        = "%local stylesheet.maysay%";
  private final String localAlsoSay       = "%local stylesheet.alsosay%";
  private final String localExit          = "%local stylesheet.exit2%";
  private final String localGoodbye       = "%local stylesheet.goodbye%";
  private final String localNoInput       = "%local stylesheet.noinput%";
  private final String localNoMatch       = "%local stylesheet.nomatch%";
  private final String localTryLater      = "%local stylesheet.trylater%";
  private final String localDeadEnd       = "%local stylesheet.deadend%";
  private final String localFor           = "%local stylesheet.for%";
  private final String localSay           = "%local stylesheet.say%";
  private final String localHelp          = "%local stylesheet.help%";
  private final String localChoose        = "%local stylesheet.choose%";
  private final String localOptions       = "%local stylesheet.options%";
  private final String localSkip          = "%local stylesheet.skip%";
  private final String localSelectOne     = "%local stylesheet.selectone%";
  private final String localTableHeader   = "%local stylesheet.tableheader%";
  private final String localTableRows     = "%local stylesheet.tablerows%";
  private final String localEmail         = "%local stylesheet.email%";
  private final String localPhoneNumber   = "%local stylesheet.phonenumber%";
  private final String localNoHelp        = "%local stylesheet.nohelp%";
  private final String localError         = "%local stylesheet.error%";
  private final String localBadFetch      = "%local stylesheet.badfetch%";
  private final String localComplete      = "%local stylesheet.complete%";
  private final String localDelete        = "%local stylesheet.delete%";
  private final String localDeleting      = "%local stylesheet.deleting%";
  private final String localStringsofar   = "%local stylesheet.stringsofar%";
  private final String localYourstring    = "%local stylesheet.yourstring%";
  private final String localMorehelp      = "%local stylesheet.morehelp%";
  private final String localSayalphanum   = "%local stylesheet.sayalphanum%";
  private final String localForpunc       = "%local stylesheet.forpunc%";
  private final String localSpace         = "%local stylesheet.space%";
  private final String localComma         = "%local stylesheet.comma%";
  private final String localDash          = "%local stylesheet.dash%";
  private final String localSlash         = "%local stylesheet.slash%";
  private final String localColon         = "%local stylesheet.colon%";
  private final String localDot           = "%local stylesheet.dot%";
  private final String localPeriod        = "%local stylesheet.period%";
  private final String localHyphen        = "%local stylesheet.hyphen%";
  private final String localTohear        = "%local stylesheet.tohear%";
  private final String localDeleteprev    = "%local stylesheet.deleteprev%";
  private final String localTofinish      = "%local stylesheet.tofinish%";
  private final String localSaychar       = "%local stylesheet.saychar%";
  private final String localFormorehelp   = "%local stylesheet.formorehelp%";
  private final String localZero          = "%local stylesheet.zero%";
  private final String localOne           = "%local stylesheet.one%";
  private final String localTwo           = "%local stylesheet.two%";
  private final String localThree         = "%local stylesheet.three%";
  private final String localFour          = "%local stylesheet.four%";
  private final String localFive          = "%local stylesheet.five%";
  private final String localSix           = "%local stylesheet.six%";
  private final String localSeven         = "%local stylesheet.seven%";
  private final String localEight         = "%local stylesheet.eight%";
  private final String localNine          = "%local stylesheet.nine%";
  private final String localPageNotFound  = "%local stylesheet.pagenotfound%";

  /**
   * Constants for the mime type of our grammars.
   */
  private final String OGSMIMEType = "application/vnd.oracle.srgs+xml";
  
  /**
   * Constants for the mime type of builtin grammars.
   */
  private final String BuiltinGrammarMIMEType = 
    "application/vnd.oracle.builtin+grammar";

  /**
   * Caching parameter names.
   */
  private final String[] cachingParamName = new String[]
  {
    "caching",
    "fetchhint",
    "fetchtimeout",
    "maxage",
    "maxstale"
  };

  /**
   * Grammar parameter names, including the caching ones.
   */
  private final String[] grammarParamName = new String[]
  {
    "mode",
    "root",
    "scope",
    "tag-format",
    "xml:base",
    "version",
    "xml:lang",
    "caching",
    "fetchhint",
    "fetchtimeout",
    "maxage",
    "maxstale"
  };

  /**
   * The mimetype to convert.
   */
  private final String iaswMIMEType = "application/vnd.oracle.xhtml+xforms";

  /**
   * A single text space.
   */
  private final String space = " ";

  /**
   * The sharp character.
   */
  private final String sharp = "#";

  /**
   * The xhtml namespace.
   */
  private final String xhtmlns = "http://www.w3.org/1999/xhtml";

  /**
   * The xforms namespace.
   */
  private final String xformsns = "http://www.w3.org/2002/xforms/cr";

  /**
   * The internal mxml namespace.
   */
  private final String extrans = "urn:oracle:iasw-internal:mxml.1.0";

  /**
   * The style namespace.
   */
  private final String stylens = "urn:oracle:iasw-internal:style.1.0";

  /**
   * The mobile xml namespace.
   */
  private final String mxmlns = "http://xmlns.oracle.com/2002/MobileXML";

  /**
   * The SRGS grammar namespace.
   */
  private final String grammarns = "http://www.w3.org/2001/06/grammar";

  /**
   * The xml events namespace.
   */
  private final String xmleventsns = "http://www.w3.org/2001/xml-events";

  /**
   * Matches the xforms form controls and the mobile xml uiobject.
   */
  private final String formControlsCond =
    "((local-name(.)='input' or " +
    "local-name(.)='textarea' or " +
    "local-name(.)='secret' or " +
    "local-name(.)='output' or " +
    "local-name(.)='upload' or " +
    "local-name(.)='select1' or " +
    "local-name(.)='select' or " +
    "local-name(.)='submit' or " +
    "local-name(.)='trigger') and " +
    "namespace-uri(.)='" + xformsns + "') or " +
    "(local-name(.)='uiobject' and namespace-uri(.)='" + mxmlns + "')";
  
  /**
   * Matches the form controls plus the xforms choices, group and repeat
   * and the xhtml nl.
   */
  private final String actionTargetsCond =
    "(((local-name(.)='input' or " +
    "local-name(.)='textarea' or " +
    "local-name(.)='secret' or " +
    "local-name(.)='output' or " +
    "local-name(.)='upload' or " +
    "local-name(.)='select1' or " +
    "local-name(.)='select' or " +
    "local-name(.)='submit' or " +
    "local-name(.)='trigger') " +
    "and namespace-uri(.)='" + xformsns + "') or " +
    "(local-name(.)='uiobject' and namespace-uri(.)='" + mxmlns + "')) or " +
    "((local-name(.)='choices' or " +
    "local-name(.)='group' or " +
    "local-name(.)='repeat') and " +
    "namespace-uri(.)='" + xformsns + "') or " +
    "(local-name(.)='nl' and namespace-uri(.)='" + xhtmlns + "')";

  /**
   * This is used to handle the xhtml headers.
   */
  private final String headersCond =
    "(local-name(.)='h1' or " +
    "local-name(.)='h2' or " +
    "local-name(.)='h3' or " +
    "local-name(.)='h4' or " +
    "local-name(.)='h5' or " +
    "local-name(.)='h6') and " +
    "namespace-uri(.)= '" + xhtmlns + "'";

  /**
   * Matches the xhtml inline elements.
   */
  private final String inlineElementsCond =
    "(local-name(.)='span' or " +
    "local-name(.)='em' or " +
    "local-name(.)='strong' or " +
    "local-name(.)='dfn' or " +
    "local-name(.)='code' or " +
    "local-name(.)='samp' or " +
    "local-name(.)='kbd' or " +
    "local-name(.)='var' or " +
    "local-name(.)='cite' or " +
    "local-name(.)='abbr' or " +
    "local-name(.)='acronym' or " +
    "local-name(.)='q') and " +
    "namespace-uri(.)='" + xhtmlns + "'";

  /**
   * This is used to identify xhtml lists.
   */
  private final String listsCond =
    "(local-name(.)='ul' or " +
    "local-name(.)='ol' or " +
    "local-name(.)='dl' or " +
    "local-name(.)='nl') and " +
    "namespace-uri(.)='" + xhtmlns + "'";
    
  /**
   * This is used to handle the xhtml blocks.
   */
  private final String blocksCond =
    "((local-name(.)='ul' or " +
    "local-name(.)='ol' or " +
    "local-name(.)='dl' or " +
    "local-name(.)='nl') and " +
    "namespace-uri(.)='" + xhtmlns + "') or " +
    "((local-name(.)='hr' or " +
    "local-name(.)='p' or " +
    "local-name(.)='address' or " +
    "local-name(.)='div' or " +
    "local-name(.)='pre' or " +
    "local-name(.)='blockquote') and " +
    "namespace-uri(.)='" + xhtmlns + "')";

  /**
   * Matches the inline content other than anchors: xforms output,
   * xhtml br and object, and the xhtml inline elements.
   */
  private final String inlineNoAnchorCond =
    "(local-name(.)='output' and " +
    "namespace-uri(.)='" + xformsns + "') or " +
    "((local-name(.)='br' or " +
    "local-name(.)='object') and " +
    "namespace-uri(.)='" + xhtmlns + "') or " +
    "((local-name(.)='span' or " +
    "local-name(.)='em' or " +
    "local-name(.)='strong' or " +
    "local-name(.)='dfn' or " +
    "local-name(.)='code' or " +
    "local-name(.)='samp' or " +
    "local-name(.)='kbd' or " +
    "local-name(.)='var' or " +
    "local-name(.)='cite' or " +
    "local-name(.)='abbr' or " +
    "local-name(.)='acronym' or " +
    "local-name(.)='q') and " +
    "namespace-uri(.)='" + xhtmlns + "')";

  /**
   * Text plus the elements matched by inlineNoAnchorCond.
   */
  private final String inlineNoAnchor = 
    "text()" +
    "|*[" + inlineNoAnchorCond + "]";

  /**
   * Matches the form controls, anchors and the inline content.
   */
  private final String inlineMixCond =
    "(((local-name(.)='input' or " +
    "local-name(.)='textarea' or " +
    "local-name(.)='secret' or " +
    "local-name(.)='output' or " +
    "local-name(.)='upload' or " +
    "local-name(.)='select1' or " +
    "local-name(.)='select' or " +
    "local-name(.)='submit' or " +
    "local-name(.)='trigger') " +
    "and namespace-uri(.)='" + xformsns + "') or " +
    "(local-name(.)='uiobject' and namespace-uri(.)='" + mxmlns + "'))" +
    " or " +
    "(local-name(.)='a' and namespace-uri(.)='" + xhtmlns +"')" +
    " or " +
    "(" + inlineNoAnchorCond + ")";
                   
  /**
   * Text plus the elements matched by inlineMixCond.
   */
  private final String inlineMix =
    "text()|" +
    "*[" + inlineMixCond + "]";

  /**
   * This identifes the contents of a label.
   */
  private final String labelContentsCond =
    "((local-name(.)='output' and " +
    "namespace-uri(.)='" + xformsns + "') or " +
    "(local-name(.)='a' and " +
    "namespace-uri(.)='" + xhtmlns + "'))" +
    " or " + 
    "(" + inlineNoAnchorCond + ")";

  /**
   * Text plus the elements matched by labelContentsCond.
   */
  private final String labelContents =
    "text()|" +
    "*[" + labelContentsCond + "]";

  /**
   * This identifes the switch, group, or repeat condition
   */
  private final String xformsBlockCond =
    "(local-name(.)='group' or " +
    "local-name(.)='switch' or " +
    "local-name(.)='repeat') and " +
    "namespace-uri(.)='" + xformsns + "'";

  /**
   * This identifes the mix of elements that indicates flow.
   */
  private final String flowMixCond =
    "(" + xformsBlockCond + ") or " +
    "(local-name(.)='table' and " +
    "namespace-uri(.)='" + xhtmlns + "') or " +
    "(" + blocksCond + ")" +
    " or " +
    "(" + inlineMixCond + ")" +
    " or " +
    "(" + headersCond + ")";
  
  /**
   * Text plus the elements matched by flowMixCond.
   */
  private final String flowMix =
    "text()|" +
    "*[" + flowMixCond + "]";

  /**
   * This identifes the mix of elements that indicates flow, no nested table.
   */
  private final String flowNoTableMixCond =
    "(local-name(.)='a' and namespace-uri(.)='" + xhtmlns + "')" +
    " or " +
    "(" + headersCond + ")" +
    " or " +
    "(" + blocksCond + ")" +
    " or " +
    "(" + inlineNoAnchorCond + ")";

  /**
   * Text plus the elements matched by flowNoTableMixCond.
   */
  private final String flowNoTableMix =
    "text()|" +
    "*[" + flowNoTableMixCond + "]";

  /**
   * Matches the xforms blocks, tables, headers and xhtml blocks.
   */
  private final String blockMixCond =
    "((local-name(.)='switch' or " +
    "local-name(.)='repeat' or " +
    "local-name(.)='group') and " +
    "namespace-uri(.)='" + xformsns + "') or " +
    "(local-name(.)='table' and " +
    "namespace-uri(.) = '" + xhtmlns + "') or " +
    "(" + headersCond + ") or " +
    "(" + blocksCond + ")";

  /**
   * Text plus the elements matched by blockMixCond.
   */
  private final String blockMix =
    "text()|" +
    "*[" + blockMixCond + "]";



    /*
     * Xpath selectors that define the content models for various XHTML/XForms
     * UI elements.
     */
    private final String bodyContents = "*[((local-name(.)='switch' or local-name(.)='repeat' or local-name(.)='group') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.) = 'http://www.w3.org/1999/xhtml') or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))]";
    /**
     * Content model for pre: text, XHTML br and a, and the XHTML inline elements. It spells out
     * the same selection that preTemplate passes as a literal.
     */
    private final String preContentsCond = "((local-name(.)='br' or local-name(.)='a') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml')";
    private final String preContents = "text()|*[" + preContentsCond + "]";
    private final String labelPattern = "*[local-name(.)='label' and namespace-uri(.)='http://www.w3.org/1999/xhtml']";
    private final String captionPattern = "*[local-name(.)='caption' and namespace-uri(.)='http://www.w3.org/1999/xhtml']";
    private final String groupContentsCond = "((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((local-name(.)='group' or local-name(.)='label' or local-name(.)='switch' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml')))";
    private final String groupContents = "*[" + groupContentsCond + "]";
    /**
     * Content model of text-like handlers: XHTML br, a and object, XForms output, and the XHTML
     * inline elements, with text nodes added by defaultHandlerContents.
     */
    private final String defaultHandlerContentsCond = "((local-name(.)='br' or local-name(.)='a' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or (local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml')";
    private final String defaultHandlerContents = "text()|*[" + defaultHandlerContentsCond + "]";
    private final String repeatContentsCond = "((local-name(.)='repeat' or local-name(.)='group' or local-name(.)='switch') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (((local-name(.)='group' or local-name(.)='switch' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))) or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml'))";

    /*
     * Data entities that define the state of the transformation
     */

    /*class to keep track of the environment/context when transforming a part of the current fragment */
    static class Environment {
        /**
         * Rendering mode. null is normal flow, where block-level elements may open new dialogs and
         * link scopes. "inline" renders into the current prompt or choice without opening dialogs.
         * "nestedMenu" makes nlTemplate build a separate menu for a list nested inside a list
         * item.
         */
        public String  mode = null;
	/**
	 * Set only for the field built for an XForms choices element: the option value that must be in
	 * the selector variable before that field is visited. addFilled also reads it to decide
	 * whether a recognized value may select a sub-choice.
	 */
	public String  value = null;
	/**
	 * uid that uieventmap catches dispatch to. The control template sets it from its own uid
	 * before applying the uieventmap children.
	 */
	public String  target_uid = null;
	/**
	 * While table headers are being replayed, the id of the only th or td cell that th_tdTemplate
	 * lets speak. null outside a replay.
	 */
	public String  header = null;
	/**
	 * When true, outputTemplate speaks the element's own text as a literal instead of reading the
	 * instance value. addSayMessage sets it for messages that carry an mxml mid attribute.
	 */
	public boolean serverPlayed = false;

	/**
	 * Shallow copy of all five fields. Callers copy before calling a setter, because the setters
	 * change this object and return it; setting on a shared environment would leak the change into
	 * the caller's later siblings.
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
	 * Each setter changes this object and returns it so it can be chained after copy(), as in
	 * env.copy().setMode("inline").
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
	/**
	 * Owner document of the input element. Every output node is created in it, so input and output
	 * share one DOM document, and nodes copied from input are cloned rather than moved.
	 */
	public Document document = null;
	/**
	 * NodeMaker built from document, the only kind of maker whose element and text methods work.
	 * It is used for the larger literal subtrees such as the event handler block and the helper
	 * script.
	 */
	public NodeMaker factory = null;

	/**
	 * SRGS grammar elements found in the head. addGrammar searches them by id when an object's
	 * data is a fragment such as "#g1".
	 */
	public NodeList grammars = null;

	/**
	 * Root of the output. newPrompt and linkTelURI append new forms directly to it, independent of
	 * the current focus.
	 */
	public Element vxml = null;
	/**
	 * First head child of html, or null. It is the source of meta, script, messages, patparams and
	 * grammars.
	 */
	public Element head = null;
	/**
	 * First body child of html, or null. addPause skips pause-after on it, and addSayMessage
	 * compares elements with it to use bodyUID.
	 */
	public Element body = null;

	/**
	 * Element and attribute names that differ by version, filled in by transform: emp or emphasis,
	 * pros or prosody, sayas or say-as, and class or type for the say-as attribute.
	 */
	public String emphasisElement = null;
	public String prosodyElement = null;
	public String sayasElement = null;
	public String sayasTypeAttr = null;
	public String callProtocol = null;
	/**
	 * Prefix of every generated identifier. globalPass starts it at five x characters and
	 * lengthens it until it occurs in no text, attribute or CDATA of the input. As a result,
	 * generated names cannot clash with page values, and isScreech can recognise them.
	 */
	public StringBuffer screech = null;

        /**
         * mxml uid of the body, or null. When it is set, the vxml root gets dispatch catches for
         * it and addSayMessage uses it for body messages.
         */
        public String bodyUID = null;
        /**
         * mxml iaswhref of the html element. The processorSubmit branch of the client action
         * handler posts to it.
         */
        public String submitURL = null;
	/**
	 * Counter appended by makeScreech. Each generated name takes the current value and increments
	 * it, so names are unique within one run.
	 */
	public int uint = 0;

	/**
	 * Set after a block-level element that carried links is finished in normal mode. newPrompt
	 * then starts a fresh form, so the links of that block are not active for the content that
	 * follows. createScope clears it whenever a new scope is built.
	 */
	public boolean staleScope = false;

	/**
	 * Names of the ECMAScript variables, functions and events in the output. htmlTemplate builds
	 * each one as screech plus a fixed suffix, before any template that uses them runs.
	 */
	public String selectorVar = null;
	public String submitVar = null;
	public String handlingEventsVar = null;
	public String VXMLToSchemaConversionFnc = null;
	public String SchemaToVXMLConversionFnc = null;
	public String focusDialogFnc = null;
	/**
	 * Maps a control or container uid to the id of the dialog that holds it. focusChangeScript
	 * turns it into a lookup function, so it must be complete before that script is built at the
	 * end of htmlTemplate.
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
	/**
	 * Block built by createEventHandlerBlock. createScope puts a deep clone at the start of each
	 * new form, and the event handler form gets one too.
	 */
	public Element eventHandlerBlock = null;
	/**
	 * Id of the form that holds the standalone event handler block. Menu and body dispatch catches
	 * jump to it.
	 */
	public String eventHandlerForm  = null;
    }


    /*
     * Manufactures elements.
     */
    static class NodeMaker {
        /**
         * Set only on a maker built from a Document. element() and text() dereference it, so they
         * are called on state.factory and never on the makers they return.
         */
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
	 * Creates an element in the empty namespace, wrapped in a new maker. set and child then build
	 * the subtree, and .node returns it.
	 */
	public NodeMaker element(String name){
	    NodeMaker nm = new NodeMaker();
	    nm.node = doc.createElementNS("",name);
	    return nm;
	}
	public NodeMaker text(String text){
	    NodeMaker nm = new NodeMaker();
	    nm.node = doc.createTextNode(text);
	    return nm;
	}
	/**
	 * Casts node to Element, so it only works on makers created by element().
	 */
	public NodeMaker set(String attr, String value){
	    ((Element)node).setAttribute(attr, value);
	    return this;
	}
        /**
         * Appends the argument's node and returns this, so one chain can add several children to
         * the same parent. A chain nested inside the argument builds deeper levels.
         */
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
	// Runs the parser's XPath relative to e, so the patterns used here select direct children.
	// repeatTemplate's pattern is the exception: it steps through the repeat-block children first.
	NodeList appliees = ((XMLNode)e).selectNodes(select);
	if (appliees != null) {
	    for (int i = 0; i < appliees.getLength(); i++) {
		// newFocus starts as the incoming focus, so a node that no branch handles leaves the focus
		// unchanged.
		Element newFocus = focus;
		Node n = appliees.item(i);
		short nt = n.getNodeType();

		//we can handle text nodes or elements
		if (nt == Node.TEXT_NODE) {
		     // Text goes into a prompt; textTemplate may create that prompt and returns it as the
		     // new focus.
		     newFocus = textTemplate(n,focus,env,state);

		} else if (nt == Node.ELEMENT_NODE) {
		    Element el = (Element)n;
		    String name = el.getLocalName();
		    String ns = el.getNamespaceURI();

		    //HTML namespace
		    if (ns.equals("http://www.w3.org/1999/xhtml")) {

			// htmlTemplate is called only for its effect on state; its vxml result is not kept
			// here. The following test is a separate if, so an html element also passes through
			// the XHTML chain, where no branch names html.
			if (name.equals("html")){
			    htmlTemplate(el,state);
			}
			// meta and head append to focus and never change it, so newFocus stays as it was.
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
				// An li is treated as a menu item when its parent's local name is nl, so such
				// items become VoiceXML choices instead of spoken list entries.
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
			    // The editable XForms controls share one template that builds a field, record or
			    // subdialog in a dialog of its own.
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
			    // label, help, hint and alert are all spoken inline in the current prompt.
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
			    // A MobileXML uiobject goes to the same control template, which turns it into a
			    // subdialog.
			    newFocus = input_secret_textarea_upload_select_choices_uiobjectTemplate(el,focus,env,state);

			} else if (name.equals("uieventmap")) {
			    newFocus = uieventmapTemplate(el,focus,env,state);

			}

	    	    // internal MXML namespace
		    } else if (ns.equals("urn:oracle:iasw-internal:mxml.1.0")) {

		        if (name.equals("script")) {
			    // The internal script element is copied as a VoiceXML script; focus does not
			    // change.
			    scriptTemplate(el,focus,state);

			}

		    // Grammar namespace
		    } else if (ns.equals("http://www.w3.org/2001/06/grammar")) {
			// ignored
		    }
		}
		// carry the new focus over to the next node when asked to
		if (updateFocus) {
		    // With updateFocus, the next selected node starts where this one ended. Without it,
		    // every node starts from the same focus, and the caller gets its original focus back.
		    focus = newFocus;
                }
	    }
	}
	return focus;
    }

    // copy the value of an attribute, if present, from an element to another
    private void copyAttr(String attr, Element src, Element targ) {
        if (src.hasAttribute(attr))
	    targ.setAttribute(attr, src.getAttribute(attr));
    }

    // meta to meta
    private void metaTemplate(Element element, Element focus, State state) {
        // Only name, content and http-equiv are copied; other meta attributes are dropped.
        Element meta = state.document.createElementNS("", "meta");
        copyAttr("name", element, meta);
        copyAttr("content", element, meta);
        copyAttr("http-equiv", element, meta);
        focus.appendChild(meta);
    }

    // script to script
    private void scriptTemplate(Element element, Element focus, State state) {
        // Keeps src and all children. Text children are recreated as new text nodes, and other
        // children are deep-cloned into the output document.
        Element script = state.document.createElementNS("", "script");
        if (element.hasAttribute("src"))
            script.setAttribute("src", element.getAttribute("src"));

        NodeList children = element.getChildNodes();
        for (int i=0; i<children.getLength(); ++i) {
            if (children.item(i).getNodeType() == Node.TEXT_NODE)
                script.appendChild(cloneText((children.item(i)), state.document));
            else
                script.appendChild(children.item(i).cloneNode(true));

        }
        focus.appendChild(script);
    }

    // head to head
    private void headTemplate(Element element, Element focus, State state) throws Exception {
	// meta is selected by local name in any namespace, but applyTemplates only handles it in the
	// XHTML namespace. Script must be in the internal mxml namespace. Both passes leave focus
	// unchanged.
	applyTemplates("*[local-name(.)='meta']",  false, element, focus, null, state);
	applyTemplates("*[local-name(.)='script' and " +
		       "namespace-uri(.)='urn:oracle:iasw-internal:mxml.1.0']",
		       false, element, focus, new Environment(), state);
    }

    /**
     * Small builders for VoiceXML elements in the empty namespace. Each sets the given attributes
     * and returns the element without attaching it.
     */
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
     * namelist and method are written only when they are not null; next is always set.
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

    private Element makeGotoExpr(String expr, State state) {
	Element Goto = state.document.createElementNS("", "goto");
	Goto.setAttribute("expr", expr);
	return Goto;
    }

    /**
     * Wraps the text in a prompt as one text node; the localized phrases passed here are left
     * exactly as they are.
     */
    private Element makePrompt(String text, State state) {
	Element e = state.document.createElementNS("", "prompt");
	e.appendChild(state.document.createTextNode(text));
	return e;
    }

    /**
     * mxml uid attribute, the key shared by the XHTML control, focusDialogs and the generated
     * dispatch catches. Returns null when the attribute is absent.
     */
    private String getUID(Element element) {
        if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","uid"))
	    return element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","uid");
	return null;
    }

    private final char[] ECMAScriptToEscape = { '\b', '\f', '\n', '\r', '\t', '\'', '\"', '\\' };
    private final String[] ECMAScriptEscape = { "\\b", "\\f", "\\n", "\\r", "\\t", "\\\'", "\\\"", "\\\\" };


  /*
   * escapeExpr( String ):
   *   Escapes the special characters for VoiceXML,
   *   according to ECMAScript rules.
   */

  private String escapeExpr( String rawText )
  {
    // indices[i] records where the i-th special character next occurs, at or after numProcessed,
    // or -1 if it does not occur.
    int[] indices = new int[ECMAScriptToEscape.length];
    StringBuffer escaped = new StringBuffer();
    int index;
    for (int numProcessed = 0; numProcessed < rawText.length(); numProcessed = index)
    {
      // Starting at the string end means a round with no special character left copies the rest of
      // the string, and the loop then ends.
      index = rawText.length();
      for (int i = 0; i < ECMAScriptToEscape.length; i++)
      {
        indices[i] = rawText.indexOf( ECMAScriptToEscape[i], numProcessed);
        if (indices[i] != -1 && indices[i] < index)
           index = indices[i];
      }
      escaped.append( rawText.substring( numProcessed, index ) );

      for (int i = 0; i < ECMAScriptToEscape.length; i++)
      {
        // Only a real match can equal index, since missing characters are -1 and index never drops
        // below numProcessed.
        if (index == indices[i])
        {
          // emit the character as an ECMAScript \\uXXXX escape and move past it
          String hex = Integer.toHexString(ECMAScriptToEscape[i]);
          // Pads the hex digits to four. Every escaped character is below 0x100, so at most two
          // digits are padded.
          escaped.append("\\u").append("0000".substring(hex.length())).append(hex);
          // Moves past the escaped character, so the next round searches after it.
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
   * Generated name made of screech, type and the counter. Example: with screech xxxxx and uint 4,
   * makeScreech("Dialog") returns xxxxxDialog4 and leaves uint at 5. Every call uses up a number,
   * even when the caller discards the name.
   */
  private String makeScreech(String type, State state)
  {
    return new StringBuffer().append(state.screech)
                             .append(type)
                             .append((state.uint++))
                             .toString();
  }

  /**
   * True when the identifier contains the prefix anywhere. addFilled uses it to tell choices
   * option values from item values: choicesTemplate builds its values from the prefix, and
   * globalPass ensured that no input attribute contains it.
   */
  private boolean isScreech(String identifier, State state)
  {
    return ((identifier.indexOf(state.screech.toString()))!= -1);
  }

  /**
   * Reuses the XHTML id, so fragment links such as href="#x" reach the dialog made for element x.
   * Without an id, a generated Dialog name is used.
   */
  private String newDialogId(Element element, State state)
  {
    if (element.hasAttribute("id"))
      return element.getAttribute("id");
    else return makeScreech("Dialog", state);
  }

  /**
   * True only when the element has an id and an mxml targeted attribute equal to "true"; such
   * elements always get their own dialog in normal mode.
   */
  private boolean targetable(Element element)
  {
    return (element.hasAttribute("id") &&
            element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","targeted") &&
            element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","targeted").equals("true"));
  }

  /**
   * Block-level elements are XHTML body, headings, p, div, pre, blockquote, address, hr, table and
   * the four list types, plus XForms group, switch and repeat. They bound link scopes and may open
   * dialogs; everything else is spoken inside the current one.
   */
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

  /**
   * True if the element's inline content holds an XHTML a or an XForms trigger or submit. The
   * search goes through non-block children only. Example: a p holding em holding a returns true. A
   * div holding p holding a returns false, because the link belongs to the p's own scope.
   */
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
            // Block-level children are not searched, because they open their own scope and get
            // their own links.
            if (!blockLevel(child) && linkElementsInScope(child))
              return true;
          }
        }
      }
    return false;
  }
  
  /**
   * A new scope is needed exactly when the element's own inline content carries links.
   */
  private boolean needNewScope( Element element )
  {
    return linkElementsInScope( element );
  }
  /**
   * Only in normal mode (env.mode null). A dialog is needed for a body, group, repeat or switch
   * that carries a uid, for a targetable element, or for an element whose inline content holds
   * links. Example: a p containing an anchor gets its own form, so the link created for that
   * anchor sits with the p's content.
   */
  private boolean needNewDialog( Element element, Environment env )
  {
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

  /**
   * Chooses the link target. When the link has a type other than the XHTML+XForms MIME type, the
   * mxml abshref is preferred, then href. Otherwise a fragment href such as #top wins, then the
   * mxml iaswhref, then href. mailto links return null, so callers create no binding for them.
   */
  private String href( Element element )
  {
    String uri = null;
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
    if (uri != null && uri.startsWith("mailto:"))
      uri = null;
    return uri;
  }

  /**
   * Points binding at a new form that holds a transfer to the number. The form is appended
   * directly under vxml with a generated TransferForm id. Only rel tokens starting connecttimeout-
   * reach the transfer, because addCachingAttributes handles transfer elements separately.
   */
  private void linkTelURI(String telURI,
                          Element element,
                          Element binding,
                          Element focus,
                          State state)
  {
    String xferID = makeScreech("TransferForm", state);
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
    // After the transfer, the block jumps back to the dialog that held the link, using that
    // dialog's id.
    Element block = state.document.createElementNS("","block");
    transferForm.appendChild(block);
    block.appendChild(makeGoto(new StringBuffer().append("#").append(here).toString(), state));
  }

  /**
   * Copies type and root from the head grammar. mode is copied only after 1.0, since 1.0 output
   * uses a separate dtmf element instead of a mode attribute.
   */
  private void addGrammarAttributes(Element headGrammar, Element grammar)
  {
    // default is "voice" in VoiceXML 2.0, there is no such attribute in 1.0
    if (!VoiceXMLVersion().equals("1.0"))
      copyAttr("mode", headGrammar, grammar);
    copyAttr("type", headGrammar, grammar);
    copyAttr("root", headGrammar, grammar);
  }

  /**
   * Overridable hook. The base class names no gateway, so processGrammar receives an empty string.
   */
  protected String GatewayName() { return ""; }

  /**
   * Every version branch in this class tests this value. An override therefore changes the
   * emphasis and say-as names, the dtmf versus grammar elements, the break and caching attributes,
   * and catch-all support together.
   */
  protected String VoiceXMLVersion() { return "1.0"; }

  /**
   * Overridable hook; the base class returns the type unchanged.
   */
  protected String TranslatedMIMEType(String mode, String type)
  {
    return  type;
  }
  
  /**
   * Overridable hook. null means no type attribute is added to generated SRGS grammars.
   */
  protected String GeneratedGrammarMIMEType(String source, String mode)
  {
    return null;
  }


  /**
   * Builds an inline grammar whose body is the given text. For 1.0 DTMF it is a dtmf element,
   * otherwise a grammar with the mode attribute. The base class ignores context and uid.
   */
  protected Element TextToGrammar( String text,
                               String context, String mode, String uid,
                               Document document)

  {
    Element grammar = null;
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


  /**
   * Copies a head grammar into a new grammar or, for 1.0 with mode dtmf, a dtmf element.
   * Attributes come through addGrammarAttributes.
   */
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
     // Keeps text, CDATA and element children; comments and processing instructions are dropped.
     // Text is recreated and the other kinds are deep-cloned.
     for (int j = 0; j < grammarContents.getLength(); j++)
     {
        Node grammarChild = grammarContents.item(j);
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

  /**
   * Passes a fresh generated Grammar uid, so one number is used up per grammar. The base
   * XMLToGrammar reads only inputGrammar and document.
   */
  private Element makeGrammar( String name, String context, Element inputGrammar,
                               State state )
  throws Exception
  {
    return XMLToGrammar( name, context, makeScreech("Grammar",state),
                         "inline", inputGrammar, state.document );
  }

  /**
   * Looks for the head grammar whose id equals the fragment without its #. Copies it into focus
   * and returns true on the first match. Returns false when no head grammars exist or none
   * matches, so the caller can fall back.
   */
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
          String name = null;
          // field, record and transfer pass their own name as the grammar name; other containers,
          // such as link and choice, pass an empty name.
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
    return false;
  }
  
  /**
   * Nearest xml:lang value on the node or its ancestors, or "" when there is none. It is passed to
   * processGrammar as the grammar language.
   */
  private String getLang(Node node)
  {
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
  
  /**
   * Adds a grammar that refers to an external or builtin source. Mode comes from a param named
   * mode: only the value dtmf gives DTMF, anything else gives voice. Returns false only for an
   * unknown builtin name, in which case nothing is appended.
   */
  private boolean addExternalGrammar(String name,
                                     String context,
                                     Element object, 
                                     Element focus,
                                     State state)
  {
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

    // VoiceXML 1.0 has no mode attribute, so DTMF grammars use a dtmf element there.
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
        // The type is added only when the hook gives a non-empty one; the same hook result is also
        // handed to processGrammar.
        String type = GeneratedGrammarMIMEType("external",mode);
        if (type != null && !type.equals(""))
            grammar.setAttribute("type", type);

        // XSLJava.processGrammar returns the URI written to src. Its arguments carry the source
        // data URI, the source formats, the gateway, the target type, the item name, the context,
        // the generated uid, the language and the mode.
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
      // The data must match one of the listed builtin URIs exactly. Otherwise false is returned
      // and the caller falls back, for example to a grammar built from the label text.
      String data = object.getAttribute("data");
      if (Arrays.asList(builtinVoiceGrammars).contains(data) ||
          Arrays.asList(builtinDTMFGrammars).contains(data))
        grammar.setAttribute("src", data);
      else return false; // not a known builtin grammar
    }
    else
    {
      // The local type is optional and is written only when it is non-empty.
      if (object.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "localtype"))
      {
        String type = object.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "localtype");
        if (type != null && !type.equals(""))
            grammar.setAttribute("type", type);
      }
      // reference the grammar by the object's absolute data URI
      grammar.setAttribute("src", object.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "absdata"));
                
    }         
    // Appended last, so the caching and parameter attributes are already set.
    focus.appendChild(grammar);
    return true;
  }

  /**
   * Adds grammars for the object children of element that the mxml internal type attribute marks
   * as grammars, and reports whether it added any. Callers use a false result to build a grammar
   * from spoken text instead.
   */
  private boolean insertGrammars( Element element, Element focus, State state )
          throws Exception
  {
    boolean gotGrammars = false;
    // Look for grammar object children.
    NodeList objects =( (XMLNode)element ).selectNodes(
       "*[local-name(.)='object' and namespace-uri(.)='http://www.w3.org/1999/xhtml']");

    for (int i = 0; i < objects.getLength(); i++)
    {
      Element object = (Element)objects.item(i);
      // Objects not marked as grammars are skipped here; they may still be spoken by
      // objectTemplate.
      if (!object.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","type") ||
          !object.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","type").equals("grammar"))
        continue;

      // Handles supported objects and builtin or SRGS typed objects directly. Other grammar
      // objects are searched recursively through their own object children, which serve as
      // fallback content.
      if ((object.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","supported") &&
           object.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","supported").equals("true")) ||
          (object.hasAttribute("type") &&
           (object.getAttribute("type").equals("application/vnd.oracle.builtin+grammar") ||
           object.getAttribute("type").equals("application/vnd.oracle.srgs+xml"))))
      {
         // Without data there is nothing to reference, so the object adds no grammar.
         if (!object.hasAttribute("data"))
           continue;

         String data = object.getAttribute("data");
         // Fragment data names a head grammar. Only an SRGS typed fragment is resolved; any other
         // fragment adds nothing.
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
           // The name is set only for field, record and transfer, as in addGrammar; for a link or
           // choice it is empty.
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
    return gotGrammars;
  }

  /**
   * Voice grammar from plain text. The context passed is focus's node name and the uid is a fresh
   * TextToGrammar name.
   */
  private Element makeVoiceGrammar(String text, Element focus, State state )
  {
    return TextToGrammar(text, focus.getNodeName(),
                         "voice", makeScreech("TextToGrammar", state),
                         state.document );
  }

  // Returns the concatenated text of all text nodes under element.
  private String extractText( Element element )
  {
    // Joins all descendant text in document order, depth-first; CDATA, comments and attributes are
    // not included. Example: a label holding Say, then em holding yes, gives "Say yes" when the
    // space is part of the first text node.
    String text = "";
    Node childNode;

    NodeList children = element.getChildNodes();
    if (children != null)
    {
      for (int i = 0; i < children.getLength(); i++)
      {
        childNode = children.item(i);
        if (childNode.getNodeType() == Node.TEXT_NODE)
          text = new StringBuffer().append(text).append(childNode.getNodeValue()).toString();
        else if (childNode.getNodeType() == Node.ELEMENT_NODE)
          text = new StringBuffer().append(text).append(extractText((Element)childNode)).toString();
      }
    }
    return text;
  }

  /**
   * Builds a catch that records an event for the handler block. It sets dispatch to 'XFormsEvent',
   * or '' when that is null; target and focus to 'uid'; focusSet to true only with a jump; and
   * submit as given. It then sets initial and handlingEvents to true and jumps when a jump is
   * given. A null VXMLEvent leaves out the event attribute, which catches any event.
   */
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
    // With prefix xxxxx the condition reads !(xxxxxHandlingEvents). An event raised while the
    // handler block is running therefore does not overwrite the dispatch variables.
    Catch.setAttribute("cond", new StringBuffer().append("!(").append(state.handlingEventsVar).append(")").toString());
    if (XFormsEvent == null)
       Catch.appendChild(makeAssign(state.dispatchVar, "''", state));
    else Catch.appendChild(makeAssign(state.dispatchVar,
                                 new StringBuffer().append("'").append(XFormsEvent).append("'").toString(), state));
    Catch.appendChild(makeAssign(state.targetVar, new StringBuffer().append("'").append(uid).append("'").toString(), state));

    Catch.appendChild(makeAssign(state.focusVar, new StringBuffer().append("'").append(uid).append("'").toString(), state));
    // focusSet true makes the handler finisher jump to the focused dialog. The jump itself is
    // needed when the catch is in a menu or the vxml root, outside the form it targets.
    Catch.appendChild(makeAssign(state.focusSetVar, jump == null ? "false" : "true", state));
    Catch.appendChild(makeAssign(state.submitVar, submit, state));
    Catch.appendChild(makeAssign(state.initialVar,  "true", state));

    Catch.appendChild(makeAssign(state.handlingEventsVar, "true", state));
    if (jump != null)
      Catch.appendChild(makeGoto(jump, state));
    return Catch;
  }
  
  /**
   * Reads the rel attribute, if present, as a list of caching tokens.
   */
  private void addCachingAttributes(Element xel, Element vel)
  {
    if (xel.hasAttribute("rel"))
       addCachingAttributes(xel.getAttribute("rel"),vel);
  }

  /**
   * Turns space-separated rel tokens into fetch attributes. Example after 1.0: "caching-safe
   * maxage-60 next" sets implicit maxage 0, explicit maxage 60, and fetchhint prefetch; the
   * element ends up with maxage 60. For 1.0, caching-safe becomes caching="safe". Unknown tokens
   * are ignored.
   */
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

      while (attrs.hasMoreElements())
      {
        attr = attrs.nextToken();
        // A transfer only accepts connecttimeout, so that is the only token it reads.
        if (name.equals("transfer"))
        {
          if (attr.startsWith("connecttimeout-"))
          // leave this check in so that other kinds of rels can be handled
            vel.setAttribute("connecttimeout",
                             attr.substring("connecttimeout-".length()));
          // Skips the fetchtimeout and next checks below, so a transfer never receives those
          // attributes.
          continue;
        }
        else if (VoiceXMLVersion().equals("1.0"))
        {
          if (attr.startsWith("caching-"))
            vel.setAttribute("caching", attr.substring("caching-".length()));
        }
        else
        {
          // After 1.0, caching-safe only proposes maxage 0. An explicit maxage token takes
          // precedence in whatever order the two appear, since both are resolved after the loop.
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
        // fetchtimeout and the next hint apply to every non-transfer element, in every version.
        if (attr.startsWith("fetchtimeout-"))
          vel.setAttribute("fetchtimeout",
                           attr.substring("fetchtimeout-".length()));
        else if (attr.equals("next"))
          vel.setAttribute("fetchhint", "prefetch");
      }

      // An explicit maxage wins over the implied 0 from caching-safe. Example: "maxage-30
      // caching-safe" sets maxage 30.
      if (explicitMaxAge != null)
        vel.setAttribute("maxage", explicitMaxAge);
      else if (implicitMaxAge != null)
        vel.setAttribute("maxage", implicitMaxAge);
    }
  }

  /**
   * Adds the VoiceXML binding for one link element in the current dialog: a link in a form, a
   * choice in a menu. Any other focus gets nothing.
   */
  private void linkElementHandlerTemplate( Element element,
                                 Element focus, State state )
		                  throws Exception
  {
    String name = element.getLocalName();
    Element binding = null;
    if ( ((XMLElement)(focus)).getExpandedName().equals("form") )
       binding = state.document.createElementNS("","link");
    else if( ((XMLElement)(focus)).getExpandedName().equals("menu") )
       binding = state.document.createElementNS("","choice");
    if( binding==null )
       return;

    // An anchor binds to its href, to a transfer form for tel URIs, or to nothing when href is
    // null, for example for a mailto link.
    if (name.equals("a") )  // XHTML hyperlinks
    {
      String href = href( element );
      if (href != null)
      {
        if( href.startsWith("tel:"))
           linkTelURI( href, element, binding, focus, state );
        else
        {
          binding.setAttribute( "next", href );
          addCachingAttributes( element, binding );
        }
        // Object grammars are tried first; the anchor's text becomes a voice grammar only if none
        // was added.
        if (!insertGrammars( element, binding, state ))
           binding.appendChild(makeVoiceGrammar(extractText(element), binding, state));
        focus.appendChild( binding );
      }
    }
    else if (name.equals("trigger") ||
             name.equals("submit"))
    {
      // Triggers and submits are not bound in menus, since their activation needs a form-level
      // catch.
      if( ((XMLElement)focus).getExpandedName().equals("menu") )
         return;

      // Without a uid, the catch has no control to target, so the trigger or submit is skipped.
      if (!element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","uid"))
          return;

      String uid = element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","uid");

      // The first dialog that binds the uid keeps it. The same trigger is revisited by every
      // nested scope that calls processLinkElements.
      if (!state.focusDialogs.containsKey(uid))
         state.focusDialogs.put(uid, focus.getAttribute("id"));
      // Grammars come from the extension child; otherwise from the text of the first XForms label.
      // With neither, the link has no grammar.
      if (!insertUIControlGrammars( element, binding, state ))
      {
            NodeList labels =( (XMLNode)element ).selectNodes(
          "*[local-name(.)='label' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']");
          if (labels != null && labels.getLength() > 0)
            binding.appendChild(makeVoiceGrammar(extractText((Element)labels.item(0)),
                                                 binding, state));
      }

      // A generated TriggerSubmit event connects the link to the catch. The link throws it when
      // its grammar matches.
      String event = makeScreech("TriggerSubmit", state);
      binding.setAttribute("event", event);
      focus.appendChild( binding );
      // A submit records dispatch '' and submit true; a trigger records dispatch xforms-activate
      // and submit false. The handler block later chooses processSubmitPressed or handleEvent from
      // these values.
      focus.appendChild(makeDispatchCatch(event,
                                           (name.equals("submit") ? null : "xforms-activate"),
                                           uid,
                                           name.equals("submit") ? "true" : "false",
                                           null,
                                           state));
    }
  } // linkElementHandlerTemplate


  //
  // Adds link handlers for the XHTML anchors and XForms trigger/submit
  // controls found in the inline content of a block-level element.
  //
  private void linkElementApp(Element element, Element focus, State state) throws Exception {
    // Binds every anchor in the element's XHTML inline content, and every XForms trigger or submit
    // that is a child of it or of that inline content. XHTML block-level children are not entered,
    // because they bind their own links.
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
    // Walks from node up to the html element and binds the links of node and of each block-level
    // ancestor. A dialog for a nested p therefore also hears the links of the enclosing div and
    // body. Non-element nodes are stepped over.
    while (node != null) {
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
    // Looks at node and its ancestors for the nearest XHTML nl. Returns its uid, or null when it
    // has none. The search stops at the first nl even if that nl has no uid.
    do {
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

  /**
   * Maps the eight standard VoiceXML events to the XForms or vxml event names handleEvent expects,
   * each aimed at uid. With a non-null jump, each catch also leaves for that dialog.
   */
  private void addDispatchCatchs(String uid, String jump, Element focus, State state) {
    focus.appendChild(makeDispatchCatch("help",        "xforms-help",  uid, "false", jump, state));
    focus.appendChild(makeDispatchCatch("noinput",     "xforms-hint",  uid, "false", jump, state));
    focus.appendChild(makeDispatchCatch("nomatch",     "vxml-nomatch", uid, "false", jump, state));
    focus.appendChild(makeDispatchCatch("cancel",      "vxml-cancel",  uid, "false", jump, state));
    focus.appendChild(makeDispatchCatch("exit",        "vxml-exit",    uid, "false", jump, state));
    focus.appendChild(makeDispatchCatch("error.badfetch", "vxml-error.badfetch", uid, "false", jump, state));
    focus.appendChild(makeDispatchCatch("error",       "vxml-error",   uid, "false", jump, state));
    focus.appendChild(makeDispatchCatch("main-menu",   "vxml-main-menu", uid, "false", jump, state));
  }

  //
  // Builds a catch for the event whose prompt speaks the preamble
  // followed by an enumeration of the choices.
  //
  private Element autoPromptCatch(String event, String preamble, String cond, Element element, State state)throws Exception {
    // Builds a catch that speaks the preamble and then lists the menu choices. The enumerate
    // element reads each choice's text through _prompt and follows it with a small break. The
    // prompt inherits any aural style on element.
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
    Element enumerate = state.document.createElementNS("", "enumerate");
    Element value = state.document.createElementNS("", "value");
    value.setAttribute("expr", "_prompt");
    enumerate.appendChild(value);
    enumerate.appendChild(Break.cloneNode(false));

    msg.appendChild(enumerate);
    return Catch;
  }

  /**
   * Help, noinput and nomatch each get a catch that lists the choices after a localized phrase.
   */
  private void addDefaultChoiceOptionCatchs(String cond, Element element, Element focus, State state) throws Exception{
    focus.appendChild(autoPromptCatch("help", "%local stylesheet.help% %local stylesheet.choose% ",
			cond, element, state));
    focus.appendChild(autoPromptCatch("noinput", "%local stylesheet.options% ",
			cond, element, state));
    focus.appendChild(autoPromptCatch("nomatch", "%local stylesheet.choose% ",
			cond, element, state));
  }

  /**
   * Prepares a new dialog. It binds the links in scope, starts a form with a copy of the event
   * handler block, or gives a menu dispatch catches for its nl. It then clears staleScope, since
   * the scope is now current.
   */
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
    state.staleScope = false;
  }

  /**
   * An nl becomes a menu; anything else becomes a form. A group or repeat with a uid gets dispatch
   * catches that record events without jumping. The uid is then mapped to the new dialog's id, so
   * focus changes can reach it.
   */
  private Element makeNewDialog(Element element, State state)throws Exception {
    Element dialog = null;
    String name = element.getLocalName();
    if (name.equals("nl")) {
      dialog = state.document.createElementNS("", "menu");
    }
    else {
      dialog = state.document.createElementNS("", "form");
      if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid") && 
           (name.equals("group") || name.equals("repeat"))) {
        addDispatchCatchs(element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid"),
                          null, dialog, state);
      }
    }
    dialog.setAttribute("id", newDialogId(element, state));
    createScope(element, dialog, state);
    if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid")) {
      state.focusDialogs.put(
        element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "uid"),
        dialog.getAttribute("id"));
    }
    return dialog;
  }

  /**
   * Builds a cond on e. With no uid: "(selectorTest) && (!HandlingEvents)". With uid u1, the item
   * must also be relevant and not read-only, and either empty or invalid. Filled valid controls
   * are therefore skipped, and events being handled block every item.
   */
  private void addNormalSelectorCond(String selectorTest, String uid, Element e, State state) {
    if (uid == null) {
      e.setAttribute("cond", "(" + selectorTest + ")" + " && " +
                             "(!" + state.handlingEventsVar + ")");
    }
    else {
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

  /**
   * A normal item runs only while no choices sub-selection is active. Example with prefix xxxxx:
   * the test is xxxxxSelector == ''.
   */
  private void addNormalCond(String uid, Element e, State state) {
    String selectorTest = state.selectorVar + "  == ''";
    addNormalSelectorCond(selectorTest, uid, e, state);
  }


  /**
   * Climbs from focus to the nearest form or the vxml root. Under vxml, the new dialog is appended
   * there. In a form, a guarded block with a goto to the new dialog is left in the current form,
   * and the dialog is appended to that form's parent, so the flow continues into it.
   */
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
        focus = (Element)focus.getParentNode();
        focus.appendChild(dialog);
        return dialog;
      }
      else
        focus = (Element)(focus.getParentNode());
    }
  }

  /**
   * Opens a dialog only when needNewDialog says so; otherwise the current focus is kept.
   */
  private Element conditionalNewDialog(Element element, Element focus, Environment env, State state)throws Exception {
    if (needNewDialog(element, env))
      return newDialog(element, focus, state);
    else
      return focus;
  }

  /**
   * Collects XHTML param children that have both name and value and whose name is in paramName. A
   * later param with the same name replaces an earlier one. An XPath failure yields an empty map.
   */
  private HashMap getParamAttributes(String[] paramName, Element object) {
    NodeList paramNodes = null;
    HashMap params = new HashMap();
    try {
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

  /**
   * For 1.0, caching is copied. Later versions use maxage, or 0 when caching is safe, plus
   * maxstale. fetchhint and fetchtimeout apply in both, except that streamed is dropped after 1.0.
   */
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
      // The streamed hint is written only for 1.0; any other hint value is written for all
      // versions.
      if (!fetchhint.equals("streamed") || VoiceXMLVersion().equals("1.0"))
        element.setAttribute("fetchhint", fetchhint);
    }
    if (attrs.containsKey("fetchtimeout") && attrs.get("fetchtimeout") != null)
      element.setAttribute("fetchtimeout", (String)attrs.get("fetchtimeout"));
  }

  /**
   * The SRGS grammar attributes are copied only after 1.0; scope is copied in every version.
   */
  private void addGrammarParamAttributes(HashMap attrs, Element grammar) {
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
    // Finds the form where the page ends. It returns the nearest enclosing form, or a new
    // DeadEndDialog form appended under vxml, or null when a menu is met first, since a menu needs
    // no trailing field.
    while (true) {
      String name = ((XMLElement)focus).getExpandedName();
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
    // At top level, values that mean no change become "". Examples: stress none, volume default,
    // pause-before 0ms and _orcl-duration 0s. Inner levels keep every value, because only an
    // explicit local setting reaches them.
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
   * Inherited style: the nearest ancestor-or-self value in the style namespace, or "" when none is
   * set.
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

  /**
   * Top level uses the inherited value with defaults removed. Below the top level, only the node's
   * own attribute counts, so a wrapper nested in a prompt repeats only what the node itself
   * changes.
   */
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
    // True when a prompt or choice is an ancestor-or-self of node before the vxml root is reached.
    // It decides whether new speech needs a prompt and whether styles are inherited.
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
   * Nearest ancestor-or-self that can hold prompts: an input item, form, menu, catch, if or the
   * vxml root. Callers always pass focus inside vxml, so the climb ends there.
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

  /**
   * Adds a field whose only job is to speak. The prompt waits 50ms. On noinput, the field variable
   * is set to '' and the field reprompts; since the field is then filled, the form moves on.
   * Bargein comes from the inherited _orcl-bargein style. Returns the prompt for the caller to
   * fill.
   */
  private Element addSpeakingField(Element form, Node node, Environment env, State state) {
        Element field = state.document.createElementNS("", "field");
          String textDummyVar = makeScreech("Text", state);
          field.setAttribute("name", textDummyVar);
          field.setAttribute("type", "digits");
          addNormalCond(null, field, state);
        Element Catch = state.document.createElementNS("", "catch");
          Catch.setAttribute("event", "noinput");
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

  /**
   * Returns a new prompt for spoken content, chosen by the nearest context. Under vxml, a new form
   * with its own scope is made. In a form, a speaking field is added unless the scope is stale in
   * normal mode; in that case the current form jumps to a fresh form under vxml.
   */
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
        // Inline content, or a form whose scope is still current, speaks right here.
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
        // An input item accepts a plain prompt unless the scope is stale in normal mode; then the
        // climb moves up to the form, which starts a fresh one.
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
    // A menu, catch, if, or input item gets a plain prompt directly, with the inherited bargein
    // style.
    Element prompt = state.document.createElementNS("","prompt");
    String bargein = getStyle("_orcl-bargein", node);
    if (!bargein.equals(""))
      prompt.setAttribute("bargein", bargein);
    context.appendChild(prompt);
    return prompt;
  }

  /**
   * A new prompt is needed when focus is not inside a prompt or choice, or when the scope went
   * stale in normal mode.
   */
  private boolean needNewPrompt(Element focus, Environment env, State state) {
    return (env.mode == null && state.staleScope) || !underPromptOrChoice(focus);
  }

  /**
   * Keeps focus when it can already take speech; otherwise returns a new prompt.
   */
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
    // Example: small gives size="small". For 1.0, 300ms gives msecs="300" and 2s gives
    // msecs="2000". Later versions copy the value to time unchanged. An empty pause gives a bare
    // break.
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




  /**
   * Adds a break for the element's inherited pause style, creating a prompt if needed. An empty
   * pause changes nothing.
   */
  private Element addPause(String property, Element element, Element focus,
                           Environment env, State state)throws Exception {
    String pause = getStyle(property, element, true);
    if (pause.equals("")) return focus;
    // The body's pause-after is skipped, since nothing is spoken after it.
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
    // Maps speak and speak-numeral to a say-as type, or null when none applies.
    String speak = getStyle("speak", node, topLevel);
    String speakNumeral = getStyle("speak-numeral", node, topLevel);
    // For 1.0: normal speech with speak-numeral digits gives digits, and continuous gives number.
    // speak telephone gives phone; date, time and currency keep their names. Any other speak value
    // gives null.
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
    // After 1.0, any speak value other than "" and normal yields a type. spell-out gives acronym,
    // and date, time, duration and net append their format. Example: speak date with format mdy
    // gives date:mdy. With normal speech, speak-numeral digits gives number:digits and any other
    // numeral value gives number.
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
   * Inside a prompt, the type uses inherited style. Deeper inside a prompt or choice, it uses the
   * node's own style only. Outside a prompt it is null.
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


/* conditional-new-style */

  private Element conditionalNewStyle(Node node, Element focus, State state) {
    // Wraps focus in emphasis, then prosody, then say-as, as far as styles require, and returns
    // the innermost wrapper. Outside any prompt or choice nothing is wrapped. The say-as lookup
    // runs after the earlier wrappers, so focus is then no longer the prompt itself.
    boolean blocklevelFormatting = true;
    if (!(((XMLElement)focus).getExpandedName().equals("prompt")))  {
      if (underPromptOrChoice(focus)) {
        blocklevelFormatting =  false;
      } else {
        return focus;
      }
    }
    // stress
    String stress = getStyle("stress", node, blocklevelFormatting);
    if (!stress.equals("")) {
      // The stress value becomes the emphasis level attribute.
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

    if (!volume.equals("") || !pitch.equals("") ||
        !pitchRange.equals("") || !speechRate.equals("") ||
        !pitchContour.equals("") || !duration.equals("") ) {
      // Only prosody attributes with values are written. duration and contour come from the _orcl
      // styles.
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
    // The say-as wrapper goes innermost, so its type applies directly to the spoken text.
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
    // Styles wrap only this element's content. If the children left focus on the wrapper, focus
    // stays outside it, so later siblings are not styled. If they moved focus elsewhere, that new
    // focus is kept.
    Element styleFocus = conditionalNewStyle(element, focus, state);
    Element endFocus = applyTemplates(pattern, updateFocus, element, styleFocus, env, state);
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
    // Only block-level elements may open a dialog here; inline ones speak within the current one.
    if (blockLevel(element))  {
      focus = conditionalNewDialog(element, focus, env, state);
    }
    focus = newStyleTemplate(pattern, updateFocus, element, focus, env, state);
    // A block-level element with links marks the scope stale once finished, so following content
    // speaks in a fresh dialog without those links.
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
    // Headings, p, address, label and caption speak their inline content: text, form controls,
    // anchors and inline elements.
    return newDialogTemplate("text()|*[(((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))]",
                                true,
                                element,
                                focus, env, state);
  }

  private Element ulolTemplate(Element element, Element focus,
           Environment env, State state) throws Exception {
    // ul and ol speak only their li children; other content is not visited.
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
    // Same sequence as newStyleTemplate, minus the dialog step, since li is not block-level.
    Element styleFocus = null;
/* conditional-new-style */
    styleFocus = conditionalNewStyle(item, focus, state);
    // An li may hold full flow content, including nested lists and tables.
    Element endFocus = applyTemplates("text()|*[((local-name(.)='group' or local-name(.)='switch' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))) or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml')]",
                                true,
                                item,
                                styleFocus, env, state);
    if (endFocus != styleFocus) {
      focus = endFocus;
    }
/* pause-after */
    focus = addPause("pause-after", item, focus, env, state);
    return focus;
  }

  private Element textTemplate(Node text, Element focus,
                Environment env, State state) throws Exception {
    // Whitespace-only text is dropped when it would need a new prompt in normal mode, so
    // indentation does not create empty speaking fields. Inside an existing prompt, or in any set
    // mode, it is kept.
    if (!needNewPrompt(focus, env, state) || (env.mode != null) ||
        !((XMLText) text).isWhiteSpaceNode()) {
      focus = conditionalNewPrompt(text, focus, env, state);
      Element styleFocus = conditionalNewStyle(text, focus, state);
      styleFocus.appendChild(cloneText(text, state.document));
    }
    return focus;
  }

  private Element dlTemplate(Element element, Element focus,
                Environment env, State state) throws Exception {
    // A definition list speaks its dt and dd children in order.
    return newDialogTemplate("*[(local-name(.)='dt' or local-name(.)='dd') and namespace-uri(.)='http://www.w3.org/1999/xhtml']",
                                true,
                                element,
                                focus, env, state);
  }

  private Element dtTemplate(Element dt, Element focus,
                Environment env, State state) throws Exception {
    // dt holds inline content only.
    return newDialogTemplate("text()|*[(((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))]",
                                true,
                                dt,
                                focus, env, state);
  }

  private Element ddTemplate(Element dd, Element focus,
                             Environment env, State state) throws Exception {
    // dd holds flow content, so it may open dialogs for its own blocks.
    return newDialogTemplate("text()|*[((local-name(.)='group' or local-name(.)='switch' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))) or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml')]",
                                true,
                                dd,
                                focus, env, state);
  }

  private Element nlTemplate(Element element, Element focus, Environment env, State state)
           throws Exception {
   Element nestedMenu;

    // In normal mode, or when an ni asks for a nested menu, the list becomes a menu dialog. Its
    // label is spoken as the menu prompt and its li children become choices.
    if ( (env.mode == null) || (env.mode.equals("nestedMenu"))) {
      // top-level or nested menu: the list becomes its own dialog
      nestedMenu = newDialog(element, focus, state);
      focus = nestedMenu;
/* pause-before */
      Element speechFocus = addPause("pause-before", element, focus, env, state);
      Element styleFocus = conditionalNewStyle(element, speechFocus, state);
      // Only the first XHTML label is spoken; it is rendered inline into the styled prompt.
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
      // The items are applied to the menu itself, so each ni appends its choice there.
      focus = applyTemplates("*[local-name(.)='li' and namespace-uri(.)='http://www.w3.org/1999/xhtml']",
                               true,
                                  element,
                                  nestedMenu,
                                  env , state);
      // After a top-level menu, content continues at the vxml root with a fresh scope. In
      // nestedMenu mode the menu is returned, so niTemplate can read its id.
      if (env.mode == null) {
        focus = state.vxml;
        state.staleScope = false;
      }
    } else {
/* pause-before */
      Element speechFocus = addPause("pause-before", element, focus, env, state);
      // In inline mode the list only speaks its label with its pauses; its items are not visited.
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
   * Lowercases letters and turns every other character into a space. Example: "Hi, Bo!" gives "hi
   * bo ".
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
    // Inline mode only speaks the item's content, as when menu options are read aloud.
    if ((env.mode != null) && (env.mode.equals("inline"))) {
      applyTemplates("text()|*[((local-name(.)='group' or local-name(.)='switch' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))) or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml')]",
                                true,
                                element,
                                focus,
                                 env,
                                 state);
    } else {
      Element choice = null;
      // An item with a link becomes a choice aimed at it, or at a transfer form for a tel URI.
      String href = href(element);
      if (href != null) {
        choice = state.document.createElementNS("", "choice");
        if (href.startsWith("tel:")) {
          linkTelURI(href,element,choice, focus, state);
        } else {
          choice.setAttribute("next", href);
          addCachingAttributes(element, choice);
        }
      } else {
        // Without a link, exactly one nested nl becomes a nested menu that the choice jumps to.
        // With no nl, or several, no choice is made.
        NodeList nls = ((XMLNode)element).selectNodes("*[local-name(.)='nl' and namespace-uri(.)='http://www.w3.org/1999/xhtml']");
        if ( nls.getLength() == 1 ) {
          Element nl = (Element) nls.item(0);
          Element nestedMenu = nlTemplate(nl, focus, env.copy().setMode("nestedMenu"), state);
          String newId = nestedMenu.getAttribute("id");
          choice = state.document.createElementNS("", "choice");
          choice.setAttribute("next", "#"+newId);
        }
      }
      if (choice != null) {
        // The choice's grammars come from grammar objects when any exist; otherwise the item's
        // content is rendered inline as the choice text.
        boolean inlineGrammarOutputted = insertGrammars(element, choice, state);
        if (!inlineGrammarOutputted) {
          applyTemplates("text()|*[((local-name(.)='group' or local-name(.)='switch' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))) or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml')]",
                                   true,
                                   element,
                                   choice, env.copy().setMode("inline"), state);
        }
        focus.appendChild(choice);
      }

    }
    return focus;
  }

  private Element divTemplate(Element element, Element focus, Environment env, State state)
           throws Exception {
    // div holds flow content and may open a dialog for its own links.
    return newDialogTemplate("text()|*[((local-name(.)='group' or local-name(.)='switch' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))) or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml')]",
                                true,
                                element,
                                focus, env, state);
  }



  private Element preTemplate(final Element element, Element focus, final Environment env, 
			      State state) throws Exception {

  // pre holds text, br, a and the inline elements.
  return newDialogTemplate( "text()|*[((local-name(.)='br' or local-name(.)='a') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml')]",
	true, element, focus, env, state);
}


  private Element bodyTemplate(final Element element, Element focus, final Environment env, 
			       State state) throws Exception {

  // body holds block content only, so text directly in body is not selected.
  return newDialogTemplate( "*[((local-name(.)='switch' or local-name(.)='repeat' or local-name(.)='group') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.) = 'http://www.w3.org/1999/xhtml') or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))]",
	true, element, focus, env, state);
}


  private Element blockquoteTemplate(final Element element, Element focus, final Environment env, 
				     State state) throws Exception {

  // blockquote selects text and block content only.
  return newDialogTemplate( "text()|*[((local-name(.)='switch' or local-name(.)='repeat' or local-name(.)='group') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.) = 'http://www.w3.org/1999/xhtml') or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))]",
	true, element, focus, env, state);
}


  private Element tableTemplate(final Element element, Element focus, final Environment env, 
				State state) throws Exception {

 // Order: dialog, pause-before, style, caption, rows, pause-after. The caption speaks first, and
 // rows continue from wherever it left focus.
 focus = conditionalNewDialog(element, focus, env, state);
 focus = addPause("pause-before", element, focus, env, state);

 Element styleFocus = conditionalNewStyle(element, focus, state);

 Element endFocus = styleFocus;
NodeList captions = ((XMLNode)element).selectNodes("*[local-name(.)='caption' and namespace-uri(.)='http://www.w3.org/1999/xhtml']");
 if (captions != null &&
    captions.getLength() > 0) {
  // Only the first caption is spoken.
  endFocus = h_p_address_label_captionTemplate((Element)captions.item(0), styleFocus, env, state);
 }

// Rows take the focus the caption produced, so the caption's prompt can be continued by the first
// cell.
endFocus = applyTemplates("*[local-name(.)='tr' and namespace-uri(.)='http://www.w3.org/1999/xhtml']", true, element, endFocus, env, state);
 if (endFocus != styleFocus) {
  focus = endFocus;
 }

 focus = addPause("pause-after", element, focus, env, state);
 
 // As in newDialogTemplate, a table with its own links marks the scope stale in normal mode.
 if (env.mode==null && blockLevel(element) && needNewScope(element))
  state.staleScope = true;
         
 return focus;
}


  private Element trTemplate(final Element element, Element focus, final Environment env, 
			     State state) throws Exception {

  // Rows are not block-level, so they never open dialogs; only cells may.
  return newDialogTemplate( "*[(local-name(.)='th' or local-name(.)='td') and namespace-uri(.)='http://www.w3.org/1999/xhtml']",
	true, element, focus, env, state);
}


  // replays the cells of the table rows; only the cell whose id matches env.header is spoken
  private Element replaySingleHeader(final Element element, Element focus, final Environment env, 
				     State state) throws Exception {

 // Applies every row's cells under the header environment, so only the cell whose id equals
 // env.header speaks.
 NodeList rows = ((XMLNode)element).selectNodes("*[local-name(.)='tr' and namespace-uri(.)='http://www.w3.org/1999/xhtml']");
 for (int i=0; i<rows.getLength(); ++i) {
  focus = applyTemplates("*[local-name(.)='th' or local-name(.)='td']", true, (Element)rows.item(i), focus, env, state);
 }

 return focus;
}


  private Element replayHeaders(String headers, final Element element, Element focus, final Environment env, 
				State state) throws Exception {

 // One pass per header id. Example: headers="h1 h2" replays the table twice, speaking cell h1 and
 // then cell h2 before the data cell.
 StringTokenizer headerTokens = new StringTokenizer(headers, " \t\r\n");
 while (headerTokens.hasMoreTokens()) {
  focus = replaySingleHeader(element, focus, env.copy().setHeader(headerTokens.nextToken()), state);
 }

 return focus;
}


  private Element th_tdTemplate(final Element element, Element focus, final Environment env, 
				State state) throws Exception {

 // During a replay, any cell other than the one named by env.header is skipped, with no effect on
 // focus.
 if (env.header!=null && (!element.hasAttribute("id") || !element.getAttribute("id").equals(env.header)))
  return focus;
         
 focus = conditionalNewDialog(element, focus, env, state);
 focus = addPause("pause-before", element, focus, env, state);

 // A cell styled speak-header always and carrying a headers list has its header cells spoken
 // first, inline. The rows are searched under the cell's grandparent, the element holding the
 // rows.
 if (env.header==null && element.hasAttributeNS("urn:oracle:iasw-internal:style.1.0","speak-header") && element.getAttributeNS("urn:oracle:iasw-internal:style.1.0","speak-header").equals("always") && element.hasAttribute("headers")) {
  focus = replayHeaders(element.getAttribute("headers"), (Element)element.getParentNode().getParentNode(), focus,
                        env.copy().setMode("inline"), state);
 }
 
 Element styleFocus = conditionalNewStyle(element, focus, state);

 // Cells hold anchors, headings, blocks and inline content, but no form controls.
 Element endFocus = applyTemplates("text()|*[(local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))]",
	true, element, styleFocus, env, state);

 if (endFocus != styleFocus) {
  focus = endFocus;
 }

 focus = addPause("pause-after", element, focus, env, state);

 if (env.mode==null && blockLevel(element) && needNewScope(element))
  state.staleScope = true;
         
 return focus;
}


  private Element br_hrTemplate(final Element element, Element focus, final Environment env, 
				State state) throws Exception {

 // br and hr speak nothing themselves; only their pauses add breaks. hr is block-level, so it may
 // also open a dialog.
 if (blockLevel(element))
  focus = conditionalNewDialog(element, focus, env, state);
 focus = addPause("pause-before", element, focus, env, state);
 focus = addPause("pause-after", element, focus, env, state);

 return focus;
}


  private boolean hasChoices(final Element element) throws Exception {

 // True when the control has at least one XForms choices child. addFilled then uses the selector
 // to reach the sub-choice fields.
 NodeList choicess = ((XMLNode)element).selectNodes("*[local-name(.)='choices' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']");
 return choicess != null && choicess.getLength() > 0;
}


  private Element groupTemplate(final Element element, Element focus, final Environment env, 
				State state) throws Exception {

  // group holds its XForms label, headings, blocks, nested groups, switches, repeats, tables,
  // controls and inline content.
  return newDialogTemplate( "*[((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((local-name(.)='group' or local-name(.)='label' or local-name(.)='switch' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml')))]",
	true, element, focus, env, state);
}


  private Element repeatTemplate(final Element e, Element focus, final Environment env, 
				 State state) throws Exception {

  // The repeat's content sits under internal repeat-block elements, one per row, and is selected
  // through them.
  return newDialogTemplate( "*[local-name(.)='repeat-block' and namespace-uri(.)='urn:oracle:iasw-internal:mxml.1.0']/*[((local-name(.)='repeat' or local-name(.)='group' or local-name(.)='switch') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (((local-name(.)='group' or local-name(.)='switch' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))) or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml'))]",
	true, e, focus, env, state);
}


  private Element switchTemplate(final Element e, Element focus, final Environment env, 
				 State state) throws Exception {

  // switch visits its case children, selected by local name only.
  return newDialogTemplate( "*[local-name(.)='case']",
	true, e, focus, env, state);
}


  private Element caseTemplate(final Element e, Element focus, final Environment env, 
			       State state) throws Exception {

   // Only a case with selected="true" is rendered. Other cases leave focus unchanged and say
   // nothing.
   if (e.hasAttribute("selected") && e.getAttribute("selected").equals("true"))
    return newDialogTemplate( "*[(local-name(.)='label' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (((local-name(.)='repeat' or local-name(.)='group' or local-name(.)='switch') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (((local-name(.)='group' or local-name(.)='switch' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='table' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or (((local-name(.)='ul' or local-name(.)='ol' or local-name(.)='dl' or local-name(.)='nl') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='hr' or local-name(.)='p' or local-name(.)='address' or local-name(.)='div' or local-name(.)='pre' or local-name(.)='blockquote') and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))) or ((local-name(.)='h1' or local-name(.)='h2' or local-name(.)='h3' or local-name(.)='h4' or local-name(.)='h5' or local-name(.)='h6') and namespace-uri(.)= 'http://www.w3.org/1999/xhtml')))]",
	  true, e, focus, env, state);

  return focus;
}


  private Element itemsetTemplate(final Element e, Element focus, final Environment env, 
				  State state) throws Exception {

  // itemset adds an option for each of its item children.
  return applyTemplates("*[local-name(.)='item']", true, e, focus, env, state);
}


  private Element label_message_help_hint_alertTemplate(final Element element, Element focus, Environment env, 
							 State state) throws Exception {

 // These messages always render inline; a copy is made so the caller's environment stays
 // unchanged.
 if (env.mode == null || !env.mode.equals("inline"))
  env = env.copy().setMode("inline");
 return newDialogTemplate(  "text()|*[((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or (local-name(.)='a' and namespace-uri(.)='http://www.w3.org/1999/xhtml')) or ((local-name(.)='output' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or ((local-name(.)='br' or local-name(.)='object') and namespace-uri(.)='http://www.w3.org/1999/xhtml') or ((local-name(.)='span' or local-name(.)='em' or local-name(.)='strong' or local-name(.)='dfn' or local-name(.)='code' or local-name(.)='samp' or local-name(.)='kbd' or local-name(.)='var' or local-name(.)='cite' or local-name(.)='abbr' or local-name(.)='acronym' or local-name(.)='q') and namespace-uri(.)='http://www.w3.org/1999/xhtml'))]",
                             true, element, focus, env, state);
}


  private String convertBuiltin(String builtin, int mode) {

  // Mode 0 turns a voice builtin into its DTMF name; mode 1 does the reverse. Example:
  // builtin:grammar/date with mode 0 gives builtin:dtmf/date.
  if (mode==0)
   return "builtin:dtmf/" + builtin.substring("builtin:grammar/".length());
  else
   return "builtin:grammar/" + builtin.substring("builtin:dtmf/".length());
}


  // returns true when the grammar objects can't be reduced to one builtin type
  private boolean noType(Element element, String[] builtins, State state) throws Exception {

  // Returns true when the element's grammar objects cannot be reduced to one builtin type.
  // builtins[0] holds the voice URI seen so far and builtins[1] the DTMF one; the method fills
  // them in as it goes.
  NodeList objects = ((XMLNode)element).selectNodes("*[local-name(.)='object' and namespace-uri(.)='http://www.w3.org/1999/xhtml']");
  for (int i=0; i<objects.getLength(); ++i) {
   Element object = (Element)objects.item(i);
   if (object.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","type") && object.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","type").equals("grammar")) {
    // Objects that are neither supported nor builtin or SRGS typed are not judged themselves;
    // their nested objects are checked instead.
    if ((!object.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","supported") || !object.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0","supported").equals("true")) &&
        (!object.hasAttribute("type") || (!object.getAttribute("type").equals("application/vnd.oracle.srgs+xml") && !object.getAttribute("type").equals("application/vnd.oracle.builtin+grammar")))) {
      if (noType(object, builtins, state))
        return true;
    }
    else {
     String data = null;
     if (object.hasAttribute("data"))
      data = object.getAttribute("data");
     // Any grammar that is not a known builtin, including SRGS, means the control has no single
     // builtin type.
     if (data == null || !object.hasAttribute("type") || !object.getAttribute("type").equals("application/vnd.oracle.builtin+grammar") || (!Arrays.asList(builtinVoiceGrammars).contains(data) && !Arrays.asList(builtinDTMFGrammars).contains(data)))
      return true;
     // Voice builtins are mode 0 and DTMF builtins mode 1.
     int mode = Arrays.asList(builtinVoiceGrammars).contains(data) ? 0 : 1;
     // Conflict when the same mode already has another URI, or the other mode holds a builtin with
     // a different suffix. Example: a voice date with a DTMF date agrees, while a voice date with
     // DTMF digits returns true.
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

 // builtins collects at most one voice and one DTMF builtin over all extensions. Results go out
 // through the one-element arrays.
 String[] builtins = new String[2];
 builtins[0] = null;
 builtins[1] = null;

  NodeList extensions = ((XMLNode)element).selectNodes("*[local-name(.)='extension' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']");
  for (int i=0; i<extensions.getLength(); ++i) {
   Element extension = (Element)extensions.item(i);
   if (noType(extension, builtins, state)) {
    VXMLType[0] = null;
    VXMLConversionType[0] = null;
    return;
   }
  }

  // With only one mode, there is no field type, so grammars are inserted instead; the conversion
  // type is still the builtin suffix, for example date.
  if (builtins[0] != null && builtins[1] == null) {
    VXMLType[0] = null;
    VXMLConversionType[0] = builtins[0].substring("builtin:grammar/".length());
  }
  else if (builtins[0] == null && builtins[1] != null) {
    VXMLType[0] = null;
    VXMLConversionType[0] = builtins[1].substring("builtin:dtmf/".length());
  }
  else if (builtins[0] != null && builtins[1] != null) {
    // With matching voice and DTMF builtins, the suffix becomes the field's type and also the
    // conversion type.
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
  // The non-short-circuit or processes every extension even after one has already supplied a
  // grammar.
  gotGrammars |= insertGrammars(extension, focus, state);
 }

 return gotGrammars;
}


  /**
   * Option whose text is the spoken label and whose value is returned when it is recognized.
   */
  private Element makeOption(String value, String text, State state) {
    Element option = state.document.createElementNS("", "option");
    option.setAttribute("value", value);
    option.appendChild(state.document.createTextNode(text));

    return option;
  }

  /* schema type recorded on the element, or null */
  private String schemaType(Element element) {
    // mxml pType attribute, or null; it selects the value conversions.
    if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "pType"))
      return element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "pType");

    return null;
  }

  /* expression reading the instance value of a uid */
  private String instanceDatum(String uid) {
    // Script expression that reads a control's instance value. Example: uid u5 gives
    // getValue('u5').
    return new StringBuffer().append("getValue('").append(uid).append("')").toString();
  }

  /* converts a schema value expression into its VoiceXML form where needed */
  private String VoiceXMLDatum(String expr, String schemaType, String sayasType, State state) {
    // Wraps the expression in the schema-to-VoiceXML converter when the types require it. Example:
    // for type date and say-as date with prefix xxxxx, it gives
    // xxxxxSchemaToVXMLConvert(getValue('u5'),'date').
    return schemaTypeNeedsConversion(schemaType, sayasType)
        ? new StringBuffer().append(state.SchemaToVXMLConversionFnc).append("(").append(expr).append(",'").append(schemaType).append("')").toString()
        : expr;
  }

  private boolean schemaTypeNeedsConversion(String type, String sayasType) {
    // Conversion happens only when schema and say-as types are equal and one of boolean, date or
    // time; a formatted type such as date:mdy never matches.
    if (type != null && sayasType != null)
      return type.equals(sayasType) && (type.equals("boolean") || type.equals("date") || type.equals("time"));

    return false;
  }

  private boolean VXMLTypeNeedsConversion(String type, String schemaType) {
    // Recognized values are converted back only for date and time, and only when the field type
    // equals the schema type.
    if (type != null && schemaType != null)
      return type.equals(schemaType) && (type.equals("date") || type.equals("time"));

    return false;
  }

  /* resets the dialog state variables so the given uid becomes the active control */
  private void addUpdateActivation(String uid, Element focus, State state) {
    // Makes uid the target and focus of the handler block, with no focus jump and no submit. It
    // also starts handling at the initial step.
    focus.appendChild(makeAssign(state.targetVar, new StringBuffer().append("'").append(uid).append("'").toString(), state));
    focus.appendChild(makeAssign(state.focusVar, new StringBuffer().append("'").append(uid).append("'").toString(), state));
    focus.appendChild(makeAssign(state.focusSetVar, "false", state));
    focus.appendChild(makeAssign(state.submitVar, "false", state));
    focus.appendChild(makeAssign(state.initialVar, "true", state));
    focus.appendChild(makeAssign(state.handlingEventsVar, "true", state));
  }

  /* converts a VoiceXML value expression into its schema form where needed */
  private String instanceVXML(String expr, String type, String schemaType, State state) {
    // Example: type date, schema date, prefix xxxxx: the dummy xxxxxDummyInput3 becomes
    // xxxxxVXMLToSchemaConvert(xxxxxDummyInput3,'date').
    if (VXMLTypeNeedsConversion(type, schemaType))
      return new StringBuffer().append(state.VXMLToSchemaConversionFnc).append("(").append(expr).append(",'").append(type).append("')").toString();

    return expr;
  }

  /* validates the recognized value, updates the instance and handles alerts on failure */
  private void addFillHandler(String uid, String formControlUid, String inputDummy, String VXMLType, String formControlSchemaType, boolean setSelector, NodeList alerts, boolean subdialog, NodeList outParams, Element focus, State state) throws Exception {
    Environment inlineEnv = new Environment().setMode("inline");

    // A subdialog with no out parameters returns nothing to store, so no handler is added.
    if (subdialog && (outParams == null || outParams.getLength() == 0)) return;

    Element ifSVFC = state.document.createElementNS("", "if");
    if (!subdialog) {
      // For a control, the if tests whether the recognized value passes schema validation for the
      // form control's uid.
      ifSVFC.setAttribute("cond", new StringBuffer().append("schemaValidateFormControl('").append(formControlUid).append("',").append(instanceVXML(inputDummy, VXMLType, formControlSchemaType, state)).append(")").toString());
    } else {
      // For a subdialog, every out parameter with a uid and a name must validate. The tests are
      // joined with &&, reading result.name from the subdialog variable.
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

    // A value that validates leaves choices mode, so the selector goes back to ''.
    if (setSelector)
      ifSVFC.appendChild(makeAssign(state.selectorVar, "''", state));

    if (!subdialog) {
      // The update call sits in its own if, evaluated for its effect; the activation assignments
      // follow it whether or not it returns true.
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

    // After a valid value, the handler block runs with this control as target.
    addUpdateActivation(uid, ifSVFC, state);

    // The empty else splits the if. The clear and the alerts below run only when validation fails.
    ifSVFC.appendChild(state.document.createElementNS("", "else"));

    Element Clear = state.document.createElementNS("", "clear");
    Clear.setAttribute("namelist", inputDummy);
    ifSVFC.appendChild(Clear);

    // Each alert is spoken inline in the failure branch, in a prompt that newPrompt places inside
    // the if.
    if (alerts != null) {
      Element alertFocus = ifSVFC;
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
    // Choices are possible when this field was built for a choices element, or when the control
    // has choices children.
    boolean setSelector = env.value != null || hasChoices(element);
    boolean isUIObject = element.getLocalName().equals("uiobject");

    if (setSelector) {
      // A recognized choices option selects the sub-select instead of filling the control
      NodeList options = ((XMLNode)focus).selectNodes("option");
      StringBuffer choicesTest = null;
      // Only option values that contain the prefix are choices entries. Item values from the page
      // cannot contain it, because globalPass made sure of that.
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

      // Example: choices values A and B give if ((d == 'A') || (d == 'B')). The recognized value
      // is stored in the selector and the else branch receives the fill handler. The options must
      // already be in focus, so this runs after the items are added.
      if (choicesTest != null) {
        focusInFilled = state.document.createElementNS("", "if");
        filled.appendChild(focusInFilled);
        focusInFilled.setAttribute("cond", choicesTest.toString());
        focusInFilled.appendChild(makeAssign(state.selectorVar, inputDummy, state));
        focusInFilled.appendChild(state.document.createElementNS("", "else"));
      }
    }

    // Without a uid for the item and its form control there is nothing to validate or store.
    if (uid != null && formControlUid != null) {
      addFillHandler(uid, formControlUid, inputDummy, VXMLType, formControlSchemaType, setSelector,
          ((XMLNode)element).selectNodes("*[local-name(.)='alert' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']"),
          isUIObject,
          isUIObject ? ((XMLNode)element).selectNodes("*[local-name(.)='uiparam' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML' and @valuetype='out']") : null,
          focusInFilled, state);
    }
  }

  /**
   * Param whose value goes under expr or value, as the caller names it.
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
    // True when an element named nl is found at or above focus before html. Controls in menu lists
    // are not built as fields.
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
    // Nearest form or menu, or null once vxml is reached.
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
    // Nearest select or select1 by local name, or null once html is reached. For choices it gives
    // the form control whose uid and schema type apply.
    for (; nd != null; nd = nd.getParentNode()) {
      if (nd.getNodeType() == Node.ELEMENT_NODE) {
        String name = ((Element)nd).getLocalName();
        if (name.equals("select") || name.equals("select1")) return (Element)nd;
        if (name.equals("html")) return null;
      }
    }

    return null;
  }

  /**
   * VoiceXML 1.0 has no catch-all catch, so event lists are spelled out one by one there.
   */
  protected boolean supportsDefaultCatch() {
    return !VoiceXMLVersion().equals("1.0");
  }

  // Events caught one by one where no catch-all is supported
  private final String[] VoiceXMLEvent = {"cancel","connection","exit","help","noinput","nomatch","maxspeechtimeout","error","main-menu"};

  /**
   * Dispatches every event to target as event. After 1.0 one catch without an event attribute is
   * used; for 1.0 there is one catch per name in VoiceXMLEvent.
   */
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
    // With in, only that VoiceXML event maps to out; without it, every event maps to out.
    // env.target_uid is the uid of the subdialog's own control.
    if (element.hasAttribute("in")) {
      focus.appendChild(makeDispatchCatch(element.getAttribute("in"), element.getAttribute("out"), env.target_uid, "false", null, state));
    } else {
      addDefaultCatchs(element.getAttribute("out"), env.target_uid, focus, state);
    }

    return focus;
  }

  /**
   * Catches that do nothing while events are not being handled, so events thrown during handling
   * pass through. With 1.0 there is one per listed event.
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
    // Controls inside an nl are skipped; the list's menu speaks them instead.
    if (inNl(element)) return focus;
    
    // Eliminate uiobject when it refers to expressions that aren't VoiceXML
    boolean isUIObject = element.getLocalName().equals("uiobject");
    // A uiobject is kept only with type text/x-vxml; any other type produces nothing.
    if (isUIObject && (!element.hasAttribute("type") ||
			element.getAttribute("type") == null ||
			!element.getAttribute("type").equals("text/x-vxml"))) return focus;

    boolean isChoices = element.getLocalName().equals("choices");
    boolean isUpload = element.getLocalName().equals("upload");
    boolean isSelect = element.getLocalName().equals("select") || element.getLocalName().equals("select1");
    // Each control gets its own dialog, always, whatever the mode. A choices element reuses the
    // select's form, which choicesTemplate passes in.
    if (!isChoices) focus = newDialog(element,focus,state);

    // For choices, the form control is the enclosing select
    Element enclosingSelect = isChoices ? enclosingSelect(element) : null;

    // Labels and pauses render inline; the environment is copied only when its mode is not already
    // inline.
    Environment inlineEnv = env;
    if (!(env.mode != null && env.mode.equals("inline")))
      inlineEnv = env.copy().setMode("inline");

    // The return value is not needed: the pause goes into a speaking field the form already holds,
    // ahead of the input item.
    if (!isChoices)
      addPause("pause-before",element,focus,inlineEnv,state);

    
    // Get the VoiceXML type for the implemented input type
    String[] VXMLType = {null};
    String[] VXMLConversionType = {null};
    // Only plain inputs, secrets and textareas can take a builtin type.
    if (!isChoices && !isUpload && !isSelect && !isUIObject)
      voiceType(VXMLType,VXMLConversionType,element,state);

    Element input = null;
    // upload records audio, uiobject runs a subdialog, and every other control is a field.
    if (isUpload) {
      input = state.document.createElementNS("", "record");
      if (element.hasAttribute("modal")) input.setAttribute("modal",element.getAttribute("modal"));
    } else if (isUIObject) {
      input = state.document.createElementNS("", "subdialog");

      // The subdialog runs the absolute data URI, with its enctype, method and caching params
      // copied.
      if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "absdata")) {
        input.setAttribute("src", element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "absdata"));
      }

      copyAttr("enctype",element, input);
      copyAttr("method",element, input);

      // Handle caching for subdialog
      addCachingParamAttributes(getParamAttributes(cachingParamName,element),input);
     
      StringBuffer submitNamelist = null;

      // Each submit parameter with a uid becomes a var in the dialog, holding the converted
      // instance value, and its name is added to the subdialog namelist.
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

            // The var goes into the dialog, before the subdialog item, so the namelist can send
            // it.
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

        if (submitNamelist != null) {
          input.setAttribute("namelist", submitNamelist.toString());
          // The namelist depends on vars declared in this dialog, so the scope is marked stale and
          // the next content starts a fresh form.
          state.staleScope = true;
        }
      }

      // Set up in params as subdialog params
      NodeList inputNodes = ((XMLNode)element).selectNodes("*[local-name(.)='uiparam' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML' and @valuetype='in' and @name]");
      // Input parameters become param children with the converted instance value as expr.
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
      // A field is named by the control's id as its slot, so a grammar that fills that slot fills
      // the field.
      if (element.hasAttribute("id")) input.setAttribute("slot",element.getAttribute("id"));

    }
    focus.appendChild(input);

    // Give the input item a generated dummy name
    String inputDummy = makeScreech("DummyInput",state);
    // The generated name keeps the field variable apart from page names; addFilled reads the
    // recognized value through it.
    input.setAttribute("name",inputDummy);

    // The field can be activated when it matches the type's grammar
    if (VXMLType[0] != null)
      input.setAttribute("type",VXMLType[0]);
    else if (!isUIObject)
      insertUIControlGrammars(isChoices ? enclosingSelect : element, input, state);

    // Add unique identifier and prepare focusable dialog map for use by rest of driver
    String uid = getUID(element);
    // A choices field stores into the enclosing select's uid and uses its schema type.
    String formControlUid = isChoices ? getUID(enclosingSelect) : uid;
    String formControlSchemaType = schemaType(isChoices ? enclosingSelect : element);

    if (uid != null) {
      state.focusDialogs.put(uid,focus.getAttribute("id"));
    }

    // Choices fields run only while the selector holds their option value. uiobjects run only
    // while no events are being handled. Other controls use the normal condition.
    if (isChoices) {
      addNormalSelectorCond(new StringBuffer().append(state.selectorVar).append(" == '").append(env.value).append("'").toString(), null, input, state);
    } else if (isUIObject) {
      input.setAttribute("cond","!" + state.handlingEventsVar);
    } else {
      addNormalCond(formControlUid,input,state);
    }

    // Labels become the input item's prompt.
    applyTemplates("*[local-name(.)='label' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']",true,element,input,inlineEnv,state);

    if (uid != null) {
      if (isUIObject) {
        // A uiobject maps its own events through uieventmap and then ignores the rest while
        // handling; other controls get the standard dispatch catches.
        applyTemplates("*[local-name(.)='uieventmap' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML' and @out]",false,element,input,inlineEnv.copy().setTargetUID(uid),state);
        
        // Ignore speech events that we're deliberately throwing
        addIgnoreCatchs(input, state);
      } else {
        addDispatchCatchs(uid,null,input,state);
      }
    }

    // Options are added before addFilled, which needs them to build the choices test.
    if (isSelect || isChoices)
      applyTemplates("*[local-name(.)='item' or local-name(.)='choices' or local-name(.)='itemset']",false,element,input,inlineEnv,state);

    // The conversion type, not the field type, picks the converter.
    addFilled(uid, formControlUid, inputDummy, VXMLConversionType[0], formControlSchemaType, element, input, inlineEnv, state);

    if (!isChoices)
      addPause("pause-after",element,focus,inlineEnv,state);

    return focus;
  }

  /* handler for item */
  private Element itemTemplate(Element element, Element focus, Environment env, State state) throws Exception {
    String value = null;
    String text = null;

    // Items without an mxml value add no option.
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
    // The option value is the prefix, Choices_ and the choices uid. addFilled recognizes it as a
    // choices entry and stores it in the selector.
    String value = new StringBuffer().append(state.screech).append("Choices_").append(getUID(element)).toString();
    String text = null;

    NodeList nl = ((XMLNode)element).selectNodes("*[local-name(.)='label' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr']");
    if (nl.getLength() > 0) {
      text = extractText((Element)nl.item(0));
    } else {
      text = "";
    }

    focus.appendChild(makeOption(value,text,state));

    // The sub-field goes into the select field's form, after the select field.
    Element form = (Element)focus.getParentNode();

    // The sub-field runs only while the selector holds value.
    input_secret_textarea_upload_select_choices_uiobjectTemplate(element, form, env.copy().setValue(value), state);
    
    return focus;
  }

  /* handler for output */
  private Element outputTemplate(Element element, Element focus, Environment env, State state) throws Exception {
    String uid = getUID(element);

    StringBuffer inlineValue = null;
    // When played by the server, gather the element's text to speak inline
    if (env.serverPlayed) {
      // For server-played messages, the element's own text nodes are joined to form the spoken
      // value.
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
   
    // With neither a uid nor server text, only the label and pauses are emitted.
    if (uid != null || inlineValue != null) {
      focus = conditionalNewPrompt(element, focus, inlineEnv, state);

      String type = schemaType(element);
      String sayasType = sayasType(element, focus);

      Element inner = focus;

      // Server text is wrapped in say-as when a type applies.
      if (inlineValue != null) {
        if (sayasType != null) {
          inner = state.document.createElementNS("", state.sayasElement);
          inner.setAttribute(state.sayasTypeAttr, sayasType);
          focus.appendChild(inner);
        }

        inner.appendChild(makeValue(VoiceXMLDatum(new StringBuffer().append("'").append(escapeExpr(inlineValue.toString())).append("'").toString(), type, sayasType, state), state));
      } else {
        // Otherwise the value reads the instance through getValue.
        Element val = makeValue(VoiceXMLDatum(instanceDatum(uid), type, sayasType, state), state);

        if (sayasType != null) {
          // VoiceXML 1.0 puts the say-as type in value's class attribute; later versions wrap
          // value in say-as.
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


   private Element aTemplate(Element element, Element focus, Environment env,
         State state) throws Exception
   {
      // An anchor speaks its text and inline content. Its link is bound by createScope, not here.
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
      // Grammar objects produce no speech; insertGrammars reads them for the enclosing link,
      // choice or control.
      if (element.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "type") &&
            element.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0", "type").equals("grammar"))
         {
            return focus;
         }
      Environment newEnv = env;
      focus = addPause("pause-before", element, focus, env, state);
      Element innerFocus;
      // A supported audio object plays its absolute data URI with its caching params. Its content
      // becomes the audio's fallback, rendered inline.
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
            innerFocus = audio;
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
      // As in newStyleTemplate, focus only moves when the content left the wrapper or the audio.
      if (endFocus != innerFocus)
         focus = endFocus;
      return focus;
   }

   private Element inlineElementTemplate(Element element, Element focus,
         Environment env, State state) throws Exception
   {
      // Inline elements speak text, controls, anchors and nested inline content, styled as a unit.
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
      // Adds x until the prefix no longer occurs in s. Example: s contains xxxxxx, so xxxxx grows
      // to xxxxxx and then to xxxxxxx. Since the prefix only grows, checks against earlier strings
      // stay valid.
      while (s.indexOf(state.screech.toString()) != -1)
         state.screech.append("x");
   }

   // globalRecurse -- recursive helper for globalPass
   private void globalRecurse(String oldFocus, String oldSelector,
         boolean[] foundOldFocus, Node n, State state) throws Exception
   {

      // Comments and processing instructions are not checked.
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

            // Records whether the saved focus and selector uids still exist in this page; a
            // re-entry uses them only if they do.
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
      // Must run before any name is generated, since every generated name includes the prefix.
      state.screech = new StringBuffer("xxxxx");
      globalRecurse(oldFocus, oldSelector, foundOldFocus, html, state);
   }

   // builds the block that dispatches pending events on the initial pass,
   // otherwise continues action processing, then pops the next action and
   // throws the client action event
   private void createEventHandlerBlock(State state)
   {
      // Builds the block that drives event handling, guarded by handlingEvents and cleared so it
      // runs again each time. On the initial pass it calls handleEvent, processSubmitPressed or
      // processInstanceUpdate; otherwise it calls continueActionProcessing. A true result throws
      // the finish event. Otherwise the next action is popped and the client action event is
      // thrown.
      NodeMaker d = state.factory;
      String ehbname = state.screech + "EventHandlerBlockName";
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
      // When focusSet is true, jumps to the dialog the lookup function gives for the focus uid.
      Element ifFocusSet = makeIf(state.focusSetVar, state);
      ifFocusSet.appendChild(makeGotoExpr("'#' + " + state.focusDialogFnc
            + "(" + state.focusVar + ")", state));
      return ifFocusSet;
   }

   private Element focusChangeScript(State state)
   {

      // Example: entries u1 to Dialog3 and u2 to Dialog5 give function xxxxxFocusDialog(id) { if
      // (id == 'u1') return 'Dialog3'; if (id == 'u2') return 'Dialog5'; return null; }, in the
      // map's iteration order.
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

   private void addDefaultEventAction(String event, Element focus, State state)
   {

      // help, hint and nomatch speak a localized fallback. exit, error and badFetch say goodbye or
      // report the error, then exit. cancel and mainMenu add nothing.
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

   private void addAutoPrompt(Element element, String event, Element focus,
         Environment env, State state) throws Exception
   {
      // Reads the choices aloud for select, choices or nl, after a localized preamble.
      String name = element.getLocalName();
      String ns = element.getNamespaceURI();

      if (!env.mode.equals("inline"))
         env = env.copy().setMode("inline");

      // help gets "help choose"; hint and nomatch get "options" for a list and "select one"
      // otherwise.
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

      // A list's options are its li items; a select's options are the labels of items, choices and
      // itemset items.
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

      // Small breaks separate the options, and the last is preceded by "or". Example with A, B, C:
      // A, break, B, break, "or", C, break.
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

   private void addSayMessage(NodeList elements, String event, Element focus,
         State state) throws Exception
   {

      // Builds an if/elseif chain on action[1], one branch per element that has a uid, in document
      // order.
      boolean first = true;

      if (event == null || elements == null)
         return;

      // Client-played messages speak from the instance; mid messages use the server text.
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

            // body uses bodyUID, then any mxml uid; a mid marks a server-played message.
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
                  // The first branch creates the if, and later branches append elseif markers
                  // inside it.
                  if (first)
                     {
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
                  // message speaks itself, alert speaks its XForms alert children, and help, hint
                  // and nomatch use the steps below.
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
                        if (event.equals("help")
                              || event.equals("hint"))
                           {
                              pattern = "*[local-name(.)='" + event
                                    + "' and namespace-uri(.)='http://www.w3.org/2002/xforms/cr"
                                    + "']";
                              subElements = ((XMLNode) element)
                                    .selectNodes(pattern);
                           }

                        // A control with its own help or hint speaks it.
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
                              // Any other element falls back to the default phrases.
                              addDefaultEventAction(event, focus, state);
                           }

                     }
               }
         }

   }

   // addDefaultAction -- default handling of help, hint, focus and vxml events

   private void addDefaultAction(Element focus, State state) throws Exception
   {

      // Elements that events can target, anywhere under body: controls, uiobject, choices, group,
      // repeat and XHTML nl.
      NodeList actionTargets
         = ((XMLNode) state.body).selectNodes(".//*["
             + "(((local-name(.)='input' or local-name(.)='textarea' or local-name(.)='secret' or local-name(.)='output' or local-name(.)='upload' or local-name(.)='select1' or local-name(.)='select' or local-name(.)='submit' or local-name(.)='trigger') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or "
             + "(local-name(.)='uiobject' and namespace-uri(.)='http://xmlns.oracle.com/2002/MobileXML')) or "
             + "((local-name(.)='choices' or local-name(.)='group' or local-name(.)='repeat') and namespace-uri(.)='http://www.w3.org/2002/xforms/cr') or "
             + "(local-name(.)='nl' and namespace-uri(.)='http://www.w3.org/1999/xhtml')"
             + "]");

      Element if1, if2;

      // Branches on the event name in action[2]. Each event's content is appended right after its
      // marker, since VoiceXML branches follow sibling order.
      if1 = makeIf(state.actionVar + "[2] == 'xforms-help'", state);

      addSayMessage(actionTargets, "help", if1, state);

      if2 = makeElseIf(state.actionVar + "[2] == 'xforms-hint'", state);

      if1.appendChild(if2);
      addSayMessage(actionTargets, "hint", if1, state);

      if2 = makeElseIf(state.actionVar + "[2] == 'xforms-focus'", state);
      if1.appendChild(if2);

      // xforms-focus moves focus to action[1] and leaves choices mode; the finisher makes the
      // jump.
      if1.appendChild(makeAssign(state.focusSetVar, "true", state));
      if1.appendChild(makeAssign(state.focusVar,
            state.actionVar + "[1]", state));
      if1.appendChild(makeAssign(state.selectorVar, "''", state));

      if2 = makeElseIf(state.actionVar + "[2] == 'vxml-nomatch'", state);
      if1.appendChild(if2);
      addSayMessage(actionTargets, "nomatch", if1, state);

      // Get cancel
      if2 = makeElseIf(state.actionVar + "[2] == 'vxml-cancel'", state);
      if1.appendChild(if2);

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
      if2 = makeElseIf(state.actionVar + "[2] == 'vxml-error.badfetch'", state);
      if1.appendChild(if2);

      addDefaultEventAction("badFetch", if1, state);

      // Get main menu
      if2 = makeElseIf(state.actionVar + "[2] == 'vxml-main-menu'", state);
      if1.appendChild(if2);

      addDefaultEventAction("mainMenu", if1, state);

      focus.appendChild(if1);
   }


  /**
   * Produces the event handling finisher: a catch that handles the
   * termination of the event handling block.
   */
  private Element eventHandlingFinisher(State state) {
    // Runs when handling ends: reprompt unless the event was help, hint, nomatch, cancel or exit,
    // reset the handling variables, then change focus if one was set.
    Element fEHC = makeCatch(state.finishEventHandlingEvent,state);

    Element ifNotVXMLEvent =
      makeIf("(" + state.dispatchVar + " != 'xforms-help')" +
             " && (" + state.dispatchVar + " != 'xforms-hint')" +
             " && (" + state.dispatchVar + " != 'vxml-nomatch')" +
             " && (" + state.dispatchVar + " != 'vxml-cancel')" +
             " && (" + state.dispatchVar + " != 'vxml-exit')",
             state);

    // Those five events already spoke, so a reprompt would repeat the prompt.
    ifNotVXMLEvent.appendChild(state.document.createElementNS("","reprompt"));

    fEHC.appendChild(ifNotVXMLEvent);
    // Resetting handlingEvents to false re-enables the dispatch catches and the normal conditions.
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
    // Decodes the popped action array; action[0] names the action kind.
    Element cAC = makeCatch(state.clientActionEvent,state);

    // With no action left, only the focus change runs.
    Element ifNoAction =
      makeIf(state.actionVar + " == null",state);

    ifNoAction.appendChild(makeFocusChange(state));

    ifNoAction.appendChild(makeElseIf(state.actionVar + "[0] == 'activateMessage'",state));

    // Messages come from the head's internal messages element; without a head, nothing is added.
    addSayMessage(state.head == null ? null : ((XMLNode)state.head).selectNodes(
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

    // processorSubmit copies action[1] to action[5] into the five submit variables.
    ifNoAction.appendChild(makeAssign("XF_sct",state.actionVar + "[1]",state));
    ifNoAction.appendChild(makeAssign("XF_sce",state.actionVar + "[2]",state));
    ifNoAction.appendChild(makeAssign("XF_sci",state.actionVar + "[3]",state));
    ifNoAction.appendChild(makeAssign("XF_scc",state.actionVar + "[4]",state));
    ifNoAction.appendChild(makeAssign("XF_scm",state.actionVar + "[5]",state));

    ifNoAction.appendChild(makeAssign("PATfocus",state.focusVar,state));
    // The Choices_ prefix is stripped so the page receives the plain uid; htmlTemplate adds it
    // back when the page is re-entered.
    ifNoAction.appendChild(makeAssign("PATselector",state.selectorVar 
      + ".replace(/^" + state.screech + "Choices_/,'')",state));

    // Posts the five values with focus and selector to the page's iaswhref.
    ifNoAction.appendChild(makeSubmit(state.submitURL,
        "XF_sct XF_sce XF_sci XF_scc XF_scm PATfocus PATselector","post",state));

    // Unknown actions speak a fixed error and exit.
    ifNoAction.appendChild(makeElse(state));

    ifNoAction.appendChild(makePrompt("Fatal event handling error.",state));
    
    ifNoAction.appendChild(makeExit(state));

    cAC.appendChild(ifNoAction);

    return cAC;
  }

  /**
   * States of the aural-properties parser: before a name, in a name, inside a value.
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
    // Parses comma-separated name(value) entries into property elements on focus. Example:
    // "timeout(5s), bargein(true)" gives properties timeout=5s and bargein=true.
    if (element.hasAttributeNS("urn:oracle:iasw-internal:style.1.0","_orcl-aural-props")) {
      String localProperties = 
        element.getAttributeNS("urn:oracle:iasw-internal:style.1.0","_orcl-aural-props");

      short control = PROP_START;
      int depth = 0;
      int nameStart = -1;
      int nameEnd = -1;
      int valueStart = -1;

      for (int i = 0; i < localProperties.length(); i++) {
        char c = localProperties.charAt(i);

        switch (control) {
        case PROP_START:
          // Commas and spaces between entries are skipped; any other character starts a name.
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
            // Parentheses nest, so "x(a(b))" gives value a(b). An entry left unclosed at the end
            // is dropped.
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
    // Builds the whole document. Order matters: the prefix is chosen first, then the names are
    // derived from it, then the handler block is built. The body comes next; the focus script is
    // built last, after the body has filled focusDialogs.
    NodeMaker d = state.factory;

    // Base URL for the submit in the client action handler.
    state.submitURL =
      htmlElement.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0",
                                 "iaswhref");

    Element vxml = state.document.createElementNS("","vxml");
    state.vxml = vxml;
    vxml.setAttribute("version",VoiceXMLVersion());

    // The namespace is declared only after 1.0.
    if (!VoiceXMLVersion().equals("1.0")) {
      vxml.setAttribute("xmlns","http://www.w3.org/2001/vxml");
    }

    vxml.appendChild(state.document
                       .createComment(" Base Transformer version: 2.38 "));

    NodeList heads = ((XMLNode)htmlElement).selectNodes("*[local-name(.)='head']");

    if (heads != null && heads.getLength() > 0) {
      state.head = (Element)(heads.item(0));
    }

    // A page is re-entered unless it is marked newdoc="true" or lacks the saved focus and
    // selector.
    boolean re_entering = true;
    String oldFocus = null, oldSelector = null;

    // A document marked 'newdoc' is not re-entered.
    if (htmlElement.hasAttributeNS("urn:oracle:iasw-internal:mxml.1.0","newdoc")) {
      if (htmlElement.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0",
        "newdoc").equals("true"))
        re_entering = false;
    }

    // A message with an mid was sent by the server and must be played first.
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
      NodeList PATnamesAndValues = state.head == null ? null :
        ((XMLNode)state.head).selectNodes("*[local-name(.)='patparams' and namespace-uri(.)='urn:oracle:iasw-internal:mxml.1.0']" +
                                        "/*[local-name(.)='patparam' and namespace-uri(.)='urn:oracle:iasw-internal:mxml.1.0']" +
                                        "/*[namespace-uri(.)='urn:oracle:iasw-internal:mxml.1.0' and (local-name(.)='name' or local-name(.)='value')]/text()");

      if (PATnamesAndValues != null) {
        String name = null, value = null;

        // Names and values alternate in document order, so each pair needs both text nodes.
        // Example: [PATfocus, u3, PATselector, u7] gives focus u3 and selector u7.
        for (int i = 0; i < PATnamesAndValues.getLength(); i++) {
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

      if (oldFocus == null || oldSelector == null) {
        re_entering = false;
      }
    }

    boolean[] foundOldFocus = new boolean[2];

    foundOldFocus[0] = false;
    foundOldFocus[1] = false;

    // Also records whether the saved uids still exist in this page.
    globalPass(oldFocus, oldSelector, foundOldFocus, htmlElement, vxml, state);

    // The saved focus and selector are restored only for a re-entered page that still contains
    // them.
    boolean needInitialFocusSet = re_entering && foundOldFocus[0];
    boolean needInitialSelectorSet = re_entering && foundOldFocus[1];

    state.submitURL =
      htmlElement.getAttributeNS("urn:oracle:iasw-internal:mxml.1.0",
                                 "iaswhref");

    // Page aural properties come first, so a page-set universals property is found below.
    addVXMLProperties(htmlElement,vxml,state);

    // Universals default to all unless the page sets them.
    NodeList universals =
      ((XMLNode)vxml).selectNodes("property[@name='universals']");

    if (universals == null || universals.getLength() == 0) {
      vxml.appendChild(makeProperty("universals","all",state));
    }

    // Every variable name includes the prefix, so none can clash with page values.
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

    // Must follow the name assignments, which it reads, and precede the body, whose dialogs clone
    // it.
    createEventHandlerBlock(state);

    // Head grammars are collected before the head and body are walked, so addGrammar can find
    // them.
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

    // The preceding script stubs the setUI functions and defines the converters. Example:
    // VXMLToSchema turns 0230p into 14:30:00, and SchemaToVXML turns 14:30:00 into 230p and
    // 09:30:00 into 0930a. The selector is restored with the Choices_ prefix that submit stripped,
    // after escapeScriptString.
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

    // The handler form is built here, but where it goes depends on whether handling starts at
    // load.
    Element ehf = state.document.createElementNS("","form");
    ehf.setAttribute("id",state.eventHandlerForm);
    ehf.appendChild(state.eventHandlerBlock.cloneNode(true));

    // Handling starts at load for a re-entry or for server-played messages.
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

    // Placed first, the form holding the handler runs before the body.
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

    // Document-wide link: speaking the localized main-menu phrase throws main-menu.
    Element mainMenuLink = state.document.createElementNS("","link");
    vxml.appendChild(mainMenuLink);
    mainMenuLink.setAttribute("event","main-menu");
    mainMenuLink.appendChild(makeVoiceGrammar(XSLJava.getLocalizedMessage("stylesheet.mainmenu"), mainMenuLink, state));

    // With a body uid, events on the vxml root are recorded for the body and jump to the handler
    // form; main-menu is caught only while handling.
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

    // When the handler runs first without a focus jump, the body starts from the handler form. It
    // then continues there through a goto block, and staleScope makes speech open fresh forms.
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
 
    // A trailing field with no prompt keeps the caller in the final form instead of letting it
    // finish.
    endFocus = deadEndDialog(endFocus, state);
    if (endFocus != null) { 
      Element deadEndField = state.document.createElementNS("","field");
      String deadEndName = makeScreech("DeadEndField", state);
      deadEndField.setAttribute("name",deadEndName);
      endFocus.appendChild(deadEndField);
    }

    // Without early handling, the handler form goes last; it is reached only by jumps.
    if (!re_entering && !existServerPlayedMessages) {
      vxml.appendChild(ehf);
    }

    // The focus script is built after the body, which filled the map.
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

      // Version-dependent names are set before any template uses them.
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

      // Output nodes are created in the input's own document.
      state.document = element.getOwnerDocument();
      state.factory = new NodeMaker(state.document);
      state.uint = 0;
      state.staleScope = false;

      // element must be the html element; its result is printed through the parser.
      Node vxml = (Node)htmlTemplate(element, state);

      ((XMLNode)vxml).print(new PrintWriter(out));
    }
    catch (Exception ex) {
      // Every failure is wrapped in PanamaException.
      throw new PanamaException(ex);
    }
  }

}

package oracle.panama.core.xform;

import java.util.Arrays;
import oracle.panama.rt.xform.RtTransformer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Converts an XHTML plus XForms document into VoiceXML. The condition strings below are XPath
 * predicates that test local-name() and namespace-uri(), so an element matches whatever prefix it
 * carries. Wider conditions are built by pasting narrower ones together, e.g. inlineMix is text()
 * plus the elements passing inlineMixCond. Several lists are copied by hand rather than reused.
 * The nine form control names appear in formControlsCond, actionTargetsCond and inlineMixCond. The
 * list names of listsCond reappear in blocksCond. The inline names of inlineElementsCond reappear
 * in inlineNoAnchorCond. The five caching names close grammarParamName. A name added to one copy
 * must be added to every copy, or the conditions will disagree about what they match.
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
   * DTMF counterparts of the voice grammar names, with the same seven suffixes. Within each array
   * every entry shares one prefix, so sorting orders both by suffix alone. The same index then
   * names the same kind of grammar in both arrays; index 1 is currency in each. Adding a suffix to
   * only one array shifts that pairing for every later index.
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
    // Arrays.sort uses natural String order, so the order written in the initializers is not the
    // order kept. For example, boolean, date, digits, currency, number, phone, time becomes
    // boolean, currency, date, digits, number, phone, time. Field initializers run before this
    // body, so the arrays are already filled here. Each instance sorts its own arrays, so the
    // order holds from construction on. Any lookup that assumes sorted order, such as
    // Arrays.binarySearch, depends on this step.
    Arrays.sort(builtinDTMFGrammars);
  }  

  /**
   * Constants for localized phrases.
   */
  private final String localOK            = "%local stylesheet.ok%";
  /**
   * Each phrase constant holds a placeholder of the form %local stylesheet.key% rather than the
   * words to be spoken. The key mostly repeats the field name in lower case after the local
   * prefix.
   */
  private final String localMainMenu      = "%local stylesheet.mainmenu%";
  private final String localOr            = "%local stylesheet.or%";
  private final String localMaySay        = "%local stylesheet.maysay%";
  private final String localAlsoSay       = "%local stylesheet.alsosay%";
  /**
   * The key here is exit2, not exit, so the field name cannot be used to derive the key.
   */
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
  /**
   * Punctuation names follow. Dot and period are separate keys, as are dash and hyphen, so each
   * can be worded on its own.
   */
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
  /**
   * Digit words zero through nine occupy consecutive fields in numeric order.
   */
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

}

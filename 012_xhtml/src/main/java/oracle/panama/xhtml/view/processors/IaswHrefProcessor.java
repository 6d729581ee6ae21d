package oracle.panama.xhtml.view.processors;

import java.util.HashSet;

import oracle.panama.xhtml.XResponse;
import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ExtraConstants;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.v2.ViewAbstractAttr;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.doc.ViewDocument;
import oracle.xml.xforms.doc.ViewElement;
import oracle.xml.xforms.doc.ViewRewriteURL;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

/**
 * This processor is plugged in to set IAS Web Cache compatible href/src attribute on the view tree.
 */
public class IaswHrefProcessor extends AbstractViewProcessor implements ViewRewriteURL
{
  /**
   * These prefixes are matched against a lowercased copy of the URI, so they must stay lowercase
   * for the match to work.
   */
  public static final String PROTOCOL_HTTP = "http://".intern();
  public static final String PROTOCOL_HTTPS = "https://".intern();
  public static final String PROTOCOL_FTP = "ftp://".intern();
  public static final String PROTOCOL_CALLTO = "callto:".intern();
  public static final String PROTOCOL_MAILTO = "mailto:".intern();
  public static final String PROTOCOL_GOPTHER = "gopher://".intern();
  public static final String PROTOCOL_NEWS = "news:".intern();
  public static final String PROTOCOL_TELNET = "telnet://".intern();
  public static final String PROTOCOL_OMP = "omp://".intern();
  public static final String PROTOCOL_OMPS = "omps://".intern();

  public static final String MIME_TYPE_XHTML_XFORMS = "application/vnd.oracle.xhtml+xforms".intern();
  public static final String MIME_TYPE_XHTML_MP = "application/vnd.wap.xhtml+xml".intern();
  public static final String MIME_TYPE_APPLICATION_XML = "application/xml".intern();
  public static final String MIME_TYPE_ORACLE_MXML = "text/vnd.oracle.mobilexml".intern();
  public static final String MIME_TYPE_ORACLE_XAD = "application/vnd.oracle.xad".intern();

  /**
   * Lookups trim and lowercase the type attribute first, so entries must be lowercase. Values not
   * listed here leave http(s) links unencoded.
   */
  private static HashSet mimeTypesSet = new HashSet();

  static
  {
    // create a hashset to contain all the mime-types which we want to use IAS WC compatible URL
    mimeTypesSet.add(MIME_TYPE_XHTML_XFORMS);
    mimeTypesSet.add(MIME_TYPE_XHTML_MP);
    mimeTypesSet.add(MIME_TYPE_APPLICATION_XML);
    mimeTypesSet.add(MIME_TYPE_ORACLE_MXML);
    mimeTypesSet.add(MIME_TYPE_ORACLE_XAD);
  }

  /** the singleton instance of this processor */
  private static IaswHrefProcessor instance = new IaswHrefProcessor();

  /** factory method for the singleton instance */
  public static IaswHrefProcessor getInstance()
  {
    return instance;
  }

  /** private constructor to ensure that this class is a singleton */
  private IaswHrefProcessor()
  {
  }

  /**
   * Processor method for adding a IAS Web Cache compatible href attribute. IAS compatible link is 
   * formed out of abs-href and will be set only if the type attribute has one of the listed mime types.
   */
  public void process(AbstractViewRenderingContext context, XFormsAbstractElement source)
    throws XFormsException
  {
    // Only the non-visual pass writes the iasw annotations.
    if (context.isVisual()) return;

    XMLElement target = context.getCurrentElement();

    // if abs-href exists, we need to supply an appropriate iasw-href
    String abshref = target.getAttributeNS(ViewConstants.EXTRA_NS_URI, ExtraConstants.ATTR_ABS_HREF);
    // A missing or empty abs-href leaves the element unannotated.
    if ((abshref != null) && (abshref.length() > 0))
    {
      String iaswhref = createIASWURI(
          context, source, target, ExtraConstants.ATTR_IASW_HREF, abshref);

      // annotate iasw- attributes with PrAgent links
      annotateIaswAttribute(context, source, target, "href", iaswhref);
    }
  }

  /**
   * Outside a repeat, the URL is computed once and cached as the iaswurl extra attribute, and
   * later calls return the cached value. Inside a repeat it is recomputed on every call and never
   * cached.
   */
  public String rewriteURL(ViewElement velem, ViewAbstractAttr attr, String url)
  {
    // take a look if the non-repeat url is present, if yes return it
    if(!velem.insideRepeat())
    {
      String href = velem.getAttributeNS(ViewConstants.EXTRA_NS_URI, "iaswurl");
      if((href != null)&&(!"".equals(href)))
        return href;
    }
    // Without a rendering context stored on the document, the URL is returned unchanged.
    AbstractViewRenderingContext context = (AbstractViewRenderingContext)
      ((ViewDocument)velem.getOwnerDocument()).getProperty("_XhtmlVisualViewRenderingContext_");
    if(context != null)
    {
      XFormsAbstractElement xelem = velem.getXFormsElement();
      url = createIASWURI(context, xelem, velem, attr.getLocalName(), url);


      // add the iasw uri as an extra attribute
      if(!velem.insideRepeat())
        ViewUtil.setExtraAttribute(context, velem, "iaswurl", url);
    }

    return url;
  }

  /**
   * True only when the rewritten URL carries a PAckey and the original URL needs no protocol
   * switch. The key marker must appear after the first character.
   */
  public boolean optimizeURL(ViewElement velem, ViewAbstractAttr attr, String url)
  {
    AbstractViewRenderingContext context = (AbstractViewRenderingContext)
      ((ViewDocument)velem.getOwnerDocument()).getProperty("_XhtmlVisualViewRenderingContext_");
    if (context == null)
      return false;
    String iurl = rewriteURL(velem, attr, url);
    XResponse response = context.getXResponse();
    boolean protocolSwitch = response.isProtocolSwitch(context, url);

    return ((iurl.indexOf("PAckey=")> 0) && !protocolSwitch);
  }

  /**
   * Get the IAS compatible link for a given absolute URI.
   *
   * @param context the <code>AbstractViewRenderingContext</code> instance that represents the 
   *                current state of the rendering engine
   * @param source the XForms element from which the view element was generated 
   * @param target the XMLElement to which the IAS compatible URI is to be assigned
   * @param attrName the name of the attribute the target element is decorated with
   * @param absuri the absolute URI
   */
  public static String createIASWURI(AbstractViewRenderingContext context,
                                     XFormsAbstractElement source,
                                     XMLElement target,
                                     String attrName,
                                     String absuri)
  {
    // format the URL according to the following rules and annotate iasw attributes with the new 
    // link
    
    String absuriTmp = absuri.toLowerCase();
    
    // if abs-href has any other protocol that http:// or https://, iasw-href is not needed --- fallback to href
    // if user has annotated its type, check if its one of the list. otherwise ignore abs-href

    String iaswuri = null;
    // The type is read from the source XForms element in no namespace, not from the view element.
    String typeAttr = source.getAttributeNS(null, "type");
    if ( (absuriTmp.startsWith(PROTOCOL_HTTP) || absuriTmp.startsWith(PROTOCOL_HTTPS)) && 
         ((typeAttr == null || typeAttr.length() == 0) || 
            (typeAttr != null && mimeTypesSet.contains(typeAttr.trim().toLowerCase()))))
    {
      XResponse response = context.getXResponse();
      iaswuri = response.encodeURL(context, source, target, attrName, absuri);
    }
    else if (absuriTmp.startsWith(PROTOCOL_OMP) || absuriTmp.startsWith(PROTOCOL_OMPS))
    { 
      // this is a special URI which needs to be passed to the renderer
      XResponse response = context.getXResponse();
      iaswuri = response.encodeURL(context, source, target, attrName, absuri);
    }
    else
    {
      // Any other scheme, or a relative URI, is returned unchanged.
      iaswuri = absuri;
    }
    return iaswuri;
  }

  /**
   * Writes "iasw"+attr with the full link. When the link holds "PAckey=", the key is split out.
   * For example, "u?PAckey=42!x" gives iaswpk = "42" and iaswp = "u?PAckey=%PAckey!x". The 7 is
   * the length of "PAckey=". The key must be followed by '!'; otherwise substring throws
   * StringIndexOutOfBoundsException.
   */
  private void annotateIaswAttribute( 
      AbstractViewRenderingContext context,
      XFormsAbstractElement source,
      XMLElement target,
      String attr,
      String iaswuri)
  {
    // add the iasw uri as-is
    setExtraAttribute(context, target, "iasw" + attr, iaswuri);
    // if the PrAgent prefix is available, compute the link without pkey
    int startIndex = iaswuri.indexOf("PAckey=");
    if(startIndex > -1)
    {
      int endIndex = iaswuri.indexOf("!", startIndex);
      // get the key value
      String iaswpkattr = iaswuri.substring(startIndex + 7, endIndex);
      String iaswpattr = iaswuri.substring(0 , startIndex + 7) + "%PAckey" + iaswuri.substring(endIndex);
      setExtraAttribute(context, target, "iaswp" + attr, iaswpattr);
      setExtraAttribute(context, target, "iaswpk" + attr, iaswpkattr);
    }
    // determine if this needs a protocol switch or not
    XResponse response = context.getXResponse();
    // A link that needs a protocol switch must open a new page, so it is marked noop.
    boolean protocolSwitch = response.isProtocolSwitch(context, source, target);
    if(protocolSwitch)
    {
      // if this needs a protocol switch, we need to put this in a new web page, so
      // annotate the link with noop
      setExtraAttribute(context, target, ExtraConstants.ATTR_NOOP, ExtraConstants.VALUE_TRUE);      
    }
  }
}

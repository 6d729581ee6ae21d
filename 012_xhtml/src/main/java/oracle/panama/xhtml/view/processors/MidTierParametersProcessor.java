/*
 * Derives three extra attributes from the mid-tier URL the response reports for the element and
 * sets them on the current target element. Nothing is written when the context has no response or
 * the response gives no URL.
 */
package oracle.panama.xhtml.view.processors;

import oracle.panama.xhtml.XResponse;
import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

/**
 * Annotates the root of an application with the mid-tier URL the response gives: the URL without
 * its query (midTierURI), its https form (midTierSURI) and its query (midTierQP).
 */
public class MidTierParametersProcessor extends AbstractViewProcessor {

  private static MidTierParametersProcessor instance = new MidTierParametersProcessor();

  private MidTierParametersProcessor() {
  }

  public static MidTierParametersProcessor getInstance() {
    return instance;
  }

  public void process(AbstractViewRenderingContext context, XFormsAbstractElement element)
    throws XFormsException {
    XResponse response = context.getXResponse();
    if (response == null)
      return;
    XMLElement target = context.getCurrentElement();
    String url = response.getMidTierURL(context, element, target);
    if (url == null)
      return;
    // Example: the URL http: followed by R, then ?a=1, gives uri http:R, secure uri https:R and
    // query a=1.
    int q = url.indexOf('?');
    String uri = q < 0 ? url : url.substring(0, q);
    ViewUtil.setExtraAttribute(context, target, ViewConstants.ATTR_MID_TIER_URI, uri);
    // Only the lower-case prefix http: is rewritten, with substring(5) dropping those five
    // characters; any other scheme, https included, is copied unchanged.
    ViewUtil.setExtraAttribute(context, target, ViewConstants.ATTR_MID_TIER_SECURE_URI,
                               uri.startsWith("http:") ? "https:" + uri.substring(5) : uri);
    // Without a '?' the query attribute is the empty string rather than absent; a trailing '?'
    // also gives an empty query.
    ViewUtil.setExtraAttribute(context, target, ViewConstants.ATTR_MID_TIER_QP,
                               q < 0 ? "" : url.substring(q + 1));
  }
}

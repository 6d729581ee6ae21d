package oracle.panama.xhtml.view.processors;

import oracle.panama.xhtml.XHTMLConstants;
import oracle.panama.xhtml.XResponse;
import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

/**
 * Hands the rendered html root to the response, which rewrites the mobile scriplets in it once
 * the whole page is rendered.
 */
public class MobileScripletsProcessor extends AbstractViewProcessor {

  private static MobileScripletsProcessor instance = new MobileScripletsProcessor();

  private MobileScripletsProcessor() {
  }

  public static MobileScripletsProcessor getInstance() {
    return instance;
  }

  public void postProcess(AbstractViewRenderingContext context, XFormsAbstractElement element)
    throws XFormsException {
    XResponse response = context.getXResponse();
    if (response != null && XHTMLConstants.TAG_HTML.equals(element.getLocalName())) {
      response.rewriteMobileScriplets(context.getCurrentElement());
    }
  }
}

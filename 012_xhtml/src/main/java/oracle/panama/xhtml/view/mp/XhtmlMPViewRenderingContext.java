/*
 * Non-visual counterpart of the visual context: it binds the non-visual renderer manager and runs
 * its own processor list through init in order and destroy in reverse, so processors set up later
 * are torn down first. Unlike the visual context it leaves target document handling to the
 * superclass.
 */
package oracle.panama.xhtml.view.mp;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewProcessor;
import oracle.panama.xhtml.view.processors.AbsHrefProcessor;
import oracle.panama.xhtml.view.processors.CSSViewProcessor;
import oracle.panama.xhtml.view.processors.CurrentElementProcessor;
import oracle.panama.xhtml.view.processors.HTMLProcessor;
import oracle.panama.xhtml.view.processors.IaswHrefProcessor;
import oracle.panama.xhtml.view.processors.MobileScripletsProcessor;
import oracle.panama.xhtml.view.processors.NamespaceProcessor;
import oracle.panama.xhtml.view.processors.ObjectProcessor;
import oracle.panama.xhtml.view.processors.PatParamsProcessor;
import oracle.panama.xhtml.view.processors.XHTMLFormProcessor;
import oracle.panama.xhtml.view.processors.XMLBaseProcessor;
import oracle.xml.xforms.exception.XFormsException;

public class XhtmlMPViewRenderingContext extends AbstractViewRenderingContext {
  /**
   * The trailing comma after the last entry is legal Java and adds no element; list order is the
   * init order.
   */
  public static final ViewProcessor[] VIEW_PROCESSORS = { CurrentElementProcessor.getInstance(),
      NamespaceProcessor.getInstance(), XMLBaseProcessor.getInstance(),
      AbsHrefProcessor.getInstance(), MobileScripletsProcessor.getInstance(), IaswHrefProcessor.getInstance(),
      CSSViewProcessor.getInstance(), HTMLProcessor.getInstance(), ObjectProcessor.getInstance(),
      PatParamsProcessor.getInstance(), XHTMLFormProcessor.getInstance(),
      

  };


  public XhtmlMPViewRenderingContext() {
    // The shared manager maps XHTML html, head, object and form to their chains and every other
    // XHTML name to the base chain.
    this.setRendererManager(XhtmlMPViewRendererManager.getInstance());
  }

  public void init() throws XFormsException {
    for (int i = 0; i < VIEW_PROCESSORS.length; i++) {
      VIEW_PROCESSORS[i].init(this);
    }
  }

  public void destroy() throws XFormsException {
    for (int i = (VIEW_PROCESSORS.length - 1); i >= 0; i--) {
      VIEW_PROCESSORS[i].destroy(this);
    }
  }

}

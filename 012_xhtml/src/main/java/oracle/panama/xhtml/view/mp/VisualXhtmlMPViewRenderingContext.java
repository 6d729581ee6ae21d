/*
 * Builds the context for visual MP rendering: it sets the visual flag, binds the shared visual
 * renderer manager and runs a fixed processor list through init and destroy. For view documents it
 * also installs URL rewriting and object handling and stores itself as a document property.
 */
package oracle.panama.xhtml.view.mp;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewProcessor;
import oracle.panama.xhtml.view.processors.BodyProcessor;
import oracle.panama.xhtml.view.processors.CSSViewProcessor;
import oracle.panama.xhtml.view.processors.CopyProcessor;
import oracle.panama.xhtml.view.processors.HTMLProcessor;
import oracle.panama.xhtml.view.processors.IaswHrefProcessor;
import oracle.panama.xhtml.view.processors.MobileScripletsProcessor;
import oracle.panama.xhtml.view.processors.NamespaceProcessor;
import oracle.panama.xhtml.view.processors.ObjectProcessor;
import oracle.panama.xhtml.view.processors.PatParamsProcessor;
import oracle.panama.xhtml.view.processors.XHTMLFormProcessor;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.xforms.doc.ViewDocument;
import oracle.xml.xforms.exception.XFormsException;

public class VisualXhtmlMPViewRenderingContext extends AbstractViewRenderingContext {
  /**
   * List order is init order; destroy walks it backward, so the body processor is torn down first
   * and the copy processor last.
   */
  public static final ViewProcessor[] VIEW_PROCESSORS = { CopyProcessor.getInstance(),
      NamespaceProcessor.getInstance(),
      MobileScripletsProcessor.getInstance(), PatParamsProcessor.getInstance(), XHTMLFormProcessor.getInstance(),
      CSSViewProcessor.getInstance(), HTMLProcessor.getInstance(), ObjectProcessor.getInstance(),
      BodyProcessor.getInstance()

  };


  public VisualXhtmlMPViewRenderingContext() {
    visual = true;
    // The shared manager maps XHTML html, head, body and form to visual chains and every other
    // XHTML name to the visual base chain.
    this.setRendererManager(VisualXhtmlMPViewRendererManager.getInstance());
  }
  
  public void setTargetDocument(XMLDocument targetDoc) {
    // The document is stored first, so non-view documents are still set; the hooks below apply
    // only to view documents.
    super.setTargetDocument(targetDoc);
    if (targetDoc instanceof ViewDocument) {
      ViewDocument vdoc = (ViewDocument)targetDoc;
      vdoc.setViewRewriteURL(IaswHrefProcessor.getInstance());
      vdoc.setViewObject(ObjectProcessor.getInstance());
      // Code holding the document can look this context up under this key.
      vdoc.setProperty("_XhtmlVisualViewRenderingContext_",this); //make your generator available.
    }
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

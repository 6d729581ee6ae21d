/*
 * Rendering context for the visual XHTML view. Its constructor marks the context as visual and
 * binds it to the visual renderer manager, so element lookups go through the visual factories.
 * When the target document is a ViewDocument, the context also installs URL rewriting and object
 * handling on it and registers itself under KEY. init and destroy drive the shared VIEW_PROCESSORS
 * list, starting the processors in array order and stopping them in reverse.
 */
package oracle.panama.xhtml.view.xf;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewProcessor;
import oracle.panama.xhtml.view.processors.BodyProcessor;
import oracle.panama.xhtml.view.processors.CSSViewProcessor;
import oracle.panama.xhtml.view.processors.CopyProcessor;
import oracle.panama.xhtml.view.processors.DisplayedMessageProcessor;
import oracle.panama.xhtml.view.processors.HTMLProcessor;
import oracle.panama.xhtml.view.processors.IaswHrefProcessor;
import oracle.panama.xhtml.view.processors.MobileScripletsProcessor;
import oracle.panama.xhtml.view.processors.NamespaceProcessor;
import oracle.panama.xhtml.view.processors.ObjectProcessor;
import oracle.panama.xhtml.view.processors.PatParamsProcessor;
import oracle.panama.xhtml.view.processors.SelectPropertiesProcessor;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.xforms.doc.ViewDocument;
import oracle.xml.xforms.exception.XFormsException;

/**
 * default rendering context.
 *
 */
public class VisualXhtmlViewRenderingContext
      extends AbstractViewRenderingContext {

  /**
   * Property name under which setTargetDocument stores this context on a ViewDocument, so code
   * holding only the document can retrieve the context.
   */
  public final static String KEY = "_XhtmlVisualViewRenderingContext_";

  /**
   * Static and shared by every instance of this context; each init and destroy call passes the
   * calling context to the same processor objects.
   */
  public static final ViewProcessor[] VIEW_PROCESSORS =
  {
    CopyProcessor.getInstance(),
    NamespaceProcessor.getInstance(),
    MobileScripletsProcessor.getInstance(),
    DisplayedMessageProcessor.getInstance(), //TODO: what's the correct location of displayed message in the processorchain to enable its use in collection item captions? IMPORTANT
    SelectPropertiesProcessor.getInstance(),
    PatParamsProcessor.getInstance(),
    ObjectProcessor.getInstance(),
    CSSViewProcessor.getInstance(),
    HTMLProcessor.getInstance(),
    BodyProcessor.getInstance()
  };

  public VisualXhtmlViewRenderingContext() {
    visual = true;
    setRendererManager(VisualXhtmlViewRendererManager.getInstance());
  }

  public void setTargetDocument(XMLDocument targetDoc) {
    // The superclass runs first for any XMLDocument; the extra hooks below apply only to
    // ViewDocument instances.
    super.setTargetDocument(targetDoc);

    if (targetDoc instanceof ViewDocument) {
      ViewDocument vdoc = (ViewDocument)targetDoc;

      vdoc.setViewRewriteURL(IaswHrefProcessor.getInstance());
      vdoc.setViewObject(ObjectProcessor.getInstance());
      vdoc.setProperty(KEY, this);

    }

  }

  public void init() throws XFormsException {
    // An exception from one processor ends the loop, leaving the later entries uninitialized.
    for (int i=0; i<VIEW_PROCESSORS.length; i++) {
      VIEW_PROCESSORS[i].init(this);
    }
  }

  public void destroy() throws XFormsException {
    // Runs from the last index down to 0, so BodyProcessor is destroyed first and CopyProcessor
    // last.
    for (int i = VIEW_PROCESSORS.length-1; i>=0; i--) {
      VIEW_PROCESSORS[i].destroy(this);
    }
  }

}

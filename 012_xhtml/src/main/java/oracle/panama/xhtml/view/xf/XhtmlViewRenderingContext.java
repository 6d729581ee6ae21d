/*
 * Default, non-visual rendering context for the XHTML view. Its constructor binds it to
 * XhtmlViewRendererManager, and its lifecycle methods walk a fixed list of seventeen view
 * processors: init starts them in array order and destroy stops them in reverse. Unlike the visual
 * context, it neither sets the visual flag nor hooks into the target document. Its list also adds
 * processors such as XMLBaseProcessor, AbsHrefProcessor, UniqueIdProcessor and NavIndexProcessor.
 */
package oracle.panama.xhtml.view.xf;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewProcessor;
import oracle.panama.xhtml.view.processors.AbsHrefProcessor;
import oracle.panama.xhtml.view.processors.CSSViewProcessor;
import oracle.panama.xhtml.view.processors.CentralMessageProcessor;
import oracle.panama.xhtml.view.processors.CopyProcessor;
import oracle.panama.xhtml.view.processors.DisplayedMessageProcessor;
import oracle.panama.xhtml.view.processors.HTMLProcessor;
import oracle.panama.xhtml.view.processors.IaswHrefProcessor;
import oracle.panama.xhtml.view.processors.ItemProcessor;
import oracle.panama.xhtml.view.processors.MobileScripletsProcessor;
import oracle.panama.xhtml.view.processors.NamespaceProcessor;
import oracle.panama.xhtml.view.processors.NavIndexProcessor;
import oracle.panama.xhtml.view.processors.ObjectProcessor;
import oracle.panama.xhtml.view.processors.PatParamsProcessor;
import oracle.panama.xhtml.view.processors.SelectPropertiesProcessor;
import oracle.panama.xhtml.view.processors.UICollectionPropertiesProcessor;
import oracle.panama.xhtml.view.processors.UniqueIdProcessor;
import oracle.panama.xhtml.view.processors.XMLBaseProcessor;
import oracle.xml.xforms.exception.XFormsException;

/**
 * default rendering context.
 *
 */
public class XhtmlViewRenderingContext
      extends AbstractViewRenderingContext {

  /**
   * One array shared by all instances. CentralMessageProcessor is initialized first and destroyed
   * last, and HTMLProcessor the reverse, so reordering entries changes both sequences.
   */
  public static final ViewProcessor[] VIEW_PROCESSORS =
  {
    CentralMessageProcessor.getInstance(),
    CopyProcessor.getInstance(),
    NamespaceProcessor.getInstance(),
    XMLBaseProcessor.getInstance(),
    AbsHrefProcessor.getInstance(),
    MobileScripletsProcessor.getInstance(),
    IaswHrefProcessor.getInstance(),
    ObjectProcessor.getInstance(),
    CSSViewProcessor.getInstance(),
    UniqueIdProcessor.getInstance(),
    NavIndexProcessor.getInstance(),
    UICollectionPropertiesProcessor.getInstance(),
    ItemProcessor.getInstance(),
    DisplayedMessageProcessor.getInstance(), //TODO: what's the correct location of displayed message in the processorchain to enable its use in collection item captions? IMPORTANT
    SelectPropertiesProcessor.getInstance(),
    PatParamsProcessor.getInstance(),
    HTMLProcessor.getInstance()
  };

  public XhtmlViewRenderingContext() {
    setRendererManager(XhtmlViewRendererManager.getInstance());
  }

  public void init() throws XFormsException {
    // Initialization stops at the first processor that throws, leaving later entries
    // uninitialized.
    for (int i=0; i<VIEW_PROCESSORS.length; i++) {
      VIEW_PROCESSORS[i].init(this);
    }
  }

  public void destroy() throws XFormsException {
    // With 17 entries, HTMLProcessor at index 16 is destroyed first and CentralMessageProcessor at
    // index 0 last.
    for (int i = VIEW_PROCESSORS.length-1; i>=0; i--) {
      VIEW_PROCESSORS[i].destroy(this);
    }
  }

}

/*
 * Maps XForms local names to the processor chains that render them, built once into a lookup table
 * when the singleton is created. Where names render alike they share one chain object: case,
 * extension and choices the base chain; the seven form controls one form-control chain; select and
 * select1 one select chain; label, help, hint and alert one children chain. getRenderer is a plain
 * table lookup, and names without an entry give null, which XhtmlViewRendererManager replaces with
 * its copy chain.
 */
package oracle.panama.xhtml.view.xf;

import java.util.Hashtable;

import oracle.panama.xhtml.view.xf.chains.BaseProcessorChain;
import oracle.panama.xhtml.view.xf.chains.FormControlProcessorChain;
import oracle.panama.xhtml.view.xf.chains.GroupProcessorChain;
import oracle.panama.xhtml.view.xf.chains.ItemProcessorChain;
import oracle.panama.xhtml.view.xf.chains.ItemsetProcessorChain;
import oracle.panama.xhtml.view.xf.chains.MessageProcessorChain;
import oracle.panama.xhtml.view.xf.chains.RepeatProcessorChain;
import oracle.panama.xhtml.view.xf.chains.SelectProcessorChain;
import oracle.panama.xhtml.view.xf.chains.SwitchProcessorChain;
import oracle.panama.xhtml.view.xf.chains.UIChildrenProcessorChain;
import oracle.panama.xhtml.view.xf.chains.UploadProcessorChain;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.XFormsRenderer;
import oracle.xml.xforms.view.XFormsRendererFactory;

/**
 * Non-visual renderers of the XForms namespace: one shared chain per kind of element.
 */
public class XFormsNamespaceRendererFactory implements XFormsRendererFactory {

  /**
   * Static but filled by the constructor: the eager instance field runs that constructor during
   * class initialization, so the table is complete before getInstance can return.
   */
  private static Hashtable renderers;
  private static XFormsNamespaceRendererFactory instance = new XFormsNamespaceRendererFactory();

  private XFormsNamespaceRendererFactory() {
    renderers = new Hashtable();

    BaseProcessorChain base = new BaseProcessorChain();
    // One chain object serves all three names, so any state it keeps is shared between them.
    renderers.put(XFormsConstants.CASE, base);
    renderers.put(XFormsConstants.EXTENSION, base);
    renderers.put(XFormsConstants.CHOICES, base);

    renderers.put(XFormsConstants.ITEM, new ItemProcessorChain());
    renderers.put(XFormsConstants.ITEMSET, new ItemsetProcessorChain());
    renderers.put(XFormsConstants.GROUP, new GroupProcessorChain());

    // The seven control names below share this single instance.
    FormControlProcessorChain fc = new FormControlProcessorChain();
    renderers.put(XFormsConstants.INPUT, fc);
    renderers.put(XFormsConstants.SECRET, fc);
    renderers.put(XFormsConstants.TEXTAREA, fc);
    renderers.put(XFormsConstants.OUTPUT, fc);
    renderers.put(XFormsConstants.RANGE, fc);
    renderers.put(XFormsConstants.TRIGGER, fc);
    renderers.put(XFormsConstants.SUBMIT, fc);

    renderers.put(XFormsConstants.UPLOAD, new UploadProcessorChain());

    SelectProcessorChain select = new SelectProcessorChain();
    renderers.put(XFormsConstants.SELECT, select);
    renderers.put(XFormsConstants.SELECT1, select);

    renderers.put(XFormsConstants.REPEAT, new RepeatProcessorChain());
    renderers.put(XFormsConstants.SWITCH, new SwitchProcessorChain());

    UIChildrenProcessorChain children = new UIChildrenProcessorChain();
    renderers.put(XFormsConstants.LABEL, children);
    renderers.put(XFormsConstants.HELP, children);
    renderers.put(XFormsConstants.HINT, children);
    renderers.put(XFormsConstants.ALERT, children);

    renderers.put(XFormsConstants.MESSAGE, new MessageProcessorChain());
  }

  public static XFormsNamespaceRendererFactory getInstance() {
    return instance;
  }

  /** Null for a null name or a name without a chain. */
  public XFormsRenderer getRenderer(String localname) throws XFormsException {
    // Hashtable.get throws NullPointerException on a null key, so a null name must be answered
    // here.
    if (localname == null) {
      return null;
    }
    return (XFormsRenderer)renderers.get(localname);
  }
}

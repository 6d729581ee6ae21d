/*
 * Maps XForms element local names to the processor chains that render them in the visual view. A
 * single instance, built when the class initializes, fills a static table in which one chain
 * object is usually registered under several names. Elements of the same family, such as the form
 * controls or the label-like children, therefore all pass through the same renderer. getRenderer
 * is a plain table lookup and returns null for a null or unregistered name, leaving any fallback
 * to the caller.
 */
package oracle.panama.xhtml.view.xf;

import java.util.Hashtable;

import oracle.panama.xhtml.view.xf.chains.VisualBaseProcessorChain;
import oracle.panama.xhtml.view.xf.chains.VisualFormControlProcessorChain;
import oracle.panama.xhtml.view.xf.chains.VisualGroupProcessorChain;
import oracle.panama.xhtml.view.xf.chains.VisualRepeatProcessorChain;
import oracle.panama.xhtml.view.xf.chains.VisualSelectProcessorChain;
import oracle.panama.xhtml.view.xf.chains.VisualSwitchProcessorChain;
import oracle.panama.xhtml.view.xf.chains.VisualUIChildrenProcessorChain;
import oracle.panama.xhtml.view.xf.chains.VisualUploadProcessorChain;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.XFormsRenderer;
import oracle.xml.xforms.view.XFormsRendererFactory;

/**
 * Factory to provide renderers for XForms namespace nodes
 */

public class VisualXFormsNamespaceRendererFactory
      implements XFormsRendererFactory {

  /**
   * Filled only by the private constructor, which runs once through the static instance below;
   * after that it is only read.
   */
  private static Hashtable renderers;
  private static VisualXFormsNamespaceRendererFactory instance =
    new VisualXFormsNamespaceRendererFactory();

  private VisualXFormsNamespaceRendererFactory() {
    renderers = new Hashtable();

    /*
       One chain instance is shared by all elements of a kind
     */
    VisualBaseProcessorChain chain;

    /**
     * Non-visual.
     */

    chain = new VisualBaseProcessorChain();

    // These four names share one VisualBaseProcessorChain, so any state that chain keeps is common
    // to case, extension, choices and item elements.
    renderers.put(XFormsConstants.CASE, chain);
    renderers.put(XFormsConstants.EXTENSION, chain);
    renderers.put(XFormsConstants.CHOICES, chain);
    renderers.put(XFormsConstants.ITEM, chain);

    /**
     * Group.
     */
    chain = new VisualGroupProcessorChain();

    renderers.put(XFormsConstants.GROUP, chain);

    /**
     * fc components.
     */

    chain = new VisualFormControlProcessorChain();

    // The seven form-control names below all resolve to this one VisualFormControlProcessorChain
    // object.
    renderers.put(XFormsConstants.INPUT, chain);
    renderers.put(XFormsConstants.SECRET, chain);
    renderers.put(XFormsConstants.TEXTAREA, chain);
    renderers.put(XFormsConstants.OUTPUT, chain);
    renderers.put(XFormsConstants.RANGE, chain);
    renderers.put(XFormsConstants.TRIGGER, chain);
    renderers.put(XFormsConstants.SUBMIT, chain);

    /**
     * Upload.
     */

    chain = new VisualUploadProcessorChain();

    renderers.put(XFormsConstants.UPLOAD, chain);

    /**
     * Selects.
     */

    chain = new VisualSelectProcessorChain();

    renderers.put(XFormsConstants.SELECT, chain);
    renderers.put(XFormsConstants.SELECT1, chain);

    /**
     * Repeats.
     */

    chain = new VisualRepeatProcessorChain();

    renderers.put(XFormsConstants.REPEAT, chain);
    renderers.put(XFormsConstants.ITEMSET, chain);

    /**
     * switch.
     */


    renderers.put(XFormsConstants.SWITCH, new VisualSwitchProcessorChain());


    /**
     * UIChildren.
     */

    chain = new VisualUIChildrenProcessorChain();

    renderers.put(XFormsConstants.LABEL, chain);
    renderers.put(XFormsConstants.HELP, chain);
    renderers.put(XFormsConstants.HINT, chain);
    renderers.put(XFormsConstants.ALERT, chain);
    renderers.put(XFormsConstants.MESSAGE, chain);

  }

  public static VisualXFormsNamespaceRendererFactory getInstance() {
    return instance;
  }

  public XFormsRenderer getRenderer(String localname)
      throws XFormsException {

    // Hashtable rejects a null key with a NullPointerException, so a null name is answered with
    // null before the lookup.
    if (localname == null) {
      return null;
    }

    // A name with no entry yields null here; this factory has no default chain of its own.
    return (XFormsRenderer)renderers.get(localname);
  }

}

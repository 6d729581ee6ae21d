/*
 * Picks the renderer for an element by its namespace. XForms names go to the visual XForms factory
 * and XHTML names to the visual XHTML factory. Anything else, including an XForms name that
 * factory has no entry for, is handled by one BaseCopyProcessorChain.
 */
package oracle.panama.xhtml.view.xf;

import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.xf.chains.BaseCopyProcessorChain;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.XFormsRenderer;
import oracle.xml.xforms.view.XFormsRendererManager;

/**
 * XHTML rendererManager implementation.
 *
 * See {@link oracle.xml.xforms.view.XFormsRendererManager}
 * @see oracle.xml.xforms.view.XFormsRenderer
 * @see oracle.xml.xforms.view.XFormsRenderingContext
 */
public class VisualXhtmlViewRendererManager
      implements XFormsRendererManager {

  private VisualXFormsNamespaceRendererFactory xformsFactory =
    VisualXFormsNamespaceRendererFactory.getInstance();
  private VisualXhtmlNamespaceRendererFactory xhtmlFactory =
    VisualXhtmlNamespaceRendererFactory.getInstance();
  private BaseCopyProcessorChain baseCopy;
  private static VisualXhtmlViewRendererManager instance =
    new VisualXhtmlViewRendererManager();

  public static VisualXhtmlViewRendererManager getInstance() {
    return instance;
  }

  private VisualXhtmlViewRendererManager() {
    baseCopy = new BaseCopyProcessorChain();
  }

  public XFormsRenderer getRenderer(String namespace, String name)
      throws XFormsException {

    XFormsRenderer rv = null;

    // The constant is the receiver of equals, so a null namespace matches neither branch and ends
    // at baseCopy without a NullPointerException.
    if (XFormsConstants.XFORMS_NAMESPACE_URI.equals(namespace)) {
      rv = xformsFactory.getRenderer(name);
    }
    else if (ViewConstants.XHTML_NS_URI.equals(namespace)) {
      rv = xhtmlFactory.getRenderer(name);
    }

    // Reached for unknown namespaces, for XForms names with no table entry and for a null name;
    // since baseCopy is set in the constructor, callers never get null back.
    if (rv == null) {
      rv = baseCopy;
    }
    return rv;
 }

}

package oracle.panama.xhtml.view.xf;

import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.xf.chains.BaseCopyProcessorChain;
import oracle.panama.xhtml.view.xf.chains.UIObjectProcessorChain;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.XFormsRenderer;
import oracle.xml.xforms.view.XFormsRendererManager;

/**
 * Non-visual XHTML+XForms renderer manager: XForms elements get the non-visual XForms chains,
 * XHTML elements the XHTML chains, MobileXML uiobject its chain, anything else a plain copy.
 */
public class XhtmlViewRendererManager implements XFormsRendererManager {

  private XFormsNamespaceRendererFactory xformsFactory = XFormsNamespaceRendererFactory.getInstance();
  private XhtmlNamespaceRendererFactory xhtmlFactory = XhtmlNamespaceRendererFactory.getInstance();
  private BaseCopyProcessorChain baseCopy = new BaseCopyProcessorChain();
  private UIObjectProcessorChain uiObject = new UIObjectProcessorChain();
  private static XhtmlViewRendererManager instance = new XhtmlViewRendererManager();

  private XhtmlViewRendererManager() {
  }

  public static XhtmlViewRendererManager getInstance() {
    return instance;
  }

  /** Never null: unknown names and namespaces fall back to the copy chain. */
  public XFormsRenderer getRenderer(String namespace, String name) throws XFormsException {
    XFormsRenderer rv = null;
    if (XFormsConstants.XFORMS_NAMESPACE_URI.equals(namespace)) {
      rv = xformsFactory.getRenderer(name);
    } else if (ViewConstants.XHTML_NS_URI.equals(namespace)) {
      rv = xhtmlFactory.getRenderer(name);
    } else if (XFormsConstants.MXML_NAMESPACE_URI.equals(namespace) && "uiobject".equals(name)) {
      rv = uiObject;
    }
    if (rv == null) {
      rv = baseCopy;
    }
    return rv;
  }
}

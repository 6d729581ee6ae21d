/*
 * Picks a chain for an element of an annotated view by local name alone; the namespace argument is
 * ignored. The single manager holds one instance of each chain, shared by every element rendered
 * with it.
 */
package oracle.panama.xhtml.view.xad;

import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.xad.chains.ApplicationProcessorChain;
import oracle.panama.xhtml.view.xad.chains.XADBaseProcessorChain;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.XFormsRenderer;
import oracle.xml.xforms.view.XFormsRendererManager;

/**
 * In-place annotation renderers: the application element gets its chain, every other element
 * the base chain.
 */
public class XADViewRendererManager implements XFormsRendererManager {

  private XADBaseProcessorChain base = new XADBaseProcessorChain();
  private ApplicationProcessorChain application = new ApplicationProcessorChain();
  private static XADViewRendererManager instance = new XADViewRendererManager();

  private XADViewRendererManager() {
  }

  public static XADViewRendererManager getInstance() {
    return instance;
  }

  public XFormsRenderer getRenderer(String namespace, String name) throws XFormsException {
    // Never null: equals on the constant is false for a null or unknown name, which then gets the
    // base chain.
    return ViewConstants.TAG_APPLICATION.equals(name) ? (XFormsRenderer)application : base;
  }
}

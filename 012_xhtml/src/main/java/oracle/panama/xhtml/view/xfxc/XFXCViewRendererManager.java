/*
 * Chooses the chain for an element of an annotated view by comparing its local name with the
 * literals html and object; the namespace is never consulted, so an element of either name in any
 * namespace gets the special chain.
 */
package oracle.panama.xhtml.view.xfxc;

import oracle.panama.xhtml.view.xfxc.chains.HTMLProcessorChain;
import oracle.panama.xhtml.view.xfxc.chains.ObjectProcessorChain;
import oracle.panama.xhtml.view.xfxc.chains.XFXCBaseProcessorChain;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.XFormsRenderer;
import oracle.xml.xforms.view.XFormsRendererManager;

/**
 * In-place annotation renderers: html and object get their chains, every other element the base
 * chain.
 */
public class XFXCViewRendererManager implements XFormsRendererManager {

  private XFXCBaseProcessorChain base = new XFXCBaseProcessorChain();
  private HTMLProcessorChain html = new HTMLProcessorChain();
  private ObjectProcessorChain object = new ObjectProcessorChain();
  private static XFXCViewRendererManager instance = new XFXCViewRendererManager();

  private XFXCViewRendererManager() {
  }

  public static XFXCViewRendererManager getInstance() {
    return instance;
  }

  /**
   * Tests run in order with equals on the literal, so a null name falls through to base and the
   * result is never null; matching is case-sensitive, so HTML gets base.
   */
  public XFormsRenderer getRenderer(String namespace, String name) throws XFormsException {
    if ("html".equals(name))
      return html;
    if ("object".equals(name))
      return object;
    return base;
  }
}

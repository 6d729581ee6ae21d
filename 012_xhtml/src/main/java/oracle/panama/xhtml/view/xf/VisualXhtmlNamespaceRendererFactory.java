/*
 * Chooses the chain for an XHTML element in the visual view. html, head and body each have a
 * dedicated chain, and every other non-null name falls back to one shared
 * VisualBaseProcessorChain; a null name yields null.
 */
package oracle.panama.xhtml.view.xf;

import java.util.Hashtable;

import oracle.panama.xhtml.view.xf.chains.VisualBaseProcessorChain;
import oracle.panama.xhtml.view.xf.chains.VisualBodyProcessorChain;
import oracle.panama.xhtml.view.xf.chains.VisualHTMLProcessorChain;
import oracle.panama.xhtml.view.xf.chains.VisualHeadProcessorChain;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.XFormsRenderer;
import oracle.xml.xforms.view.XFormsRendererFactory;

public class VisualXhtmlNamespaceRendererFactory
      implements XFormsRendererFactory {

  private static Hashtable renderers;
  /**
   * Fallback chain, kept outside the table so that unlisted names need no entry of their own.
   */
  private VisualBaseProcessorChain base;
  private static VisualXhtmlNamespaceRendererFactory instance =
    new VisualXhtmlNamespaceRendererFactory();

  private VisualXhtmlNamespaceRendererFactory() {
    VisualBaseProcessorChain chain;
    renderers = new Hashtable();

    chain = new VisualBaseProcessorChain();
    base  = chain;

    chain = new VisualHTMLProcessorChain();
    renderers.put("html",chain);

    chain = new VisualHeadProcessorChain();
    renderers.put("head",chain);

    chain = new VisualBodyProcessorChain();
    renderers.put("body",chain);

  }

  public static VisualXhtmlNamespaceRendererFactory getInstance() {
    return instance;
  }

  public  XFormsRenderer getRenderer(String localname)
    throws XFormsException {

    XFormsRenderer rv = null;

    if (localname != null) {
      XFormsRenderer renderer =
        (XFormsRenderer)renderers.get(localname);

      if (renderer != null) {
        rv = renderer;
      } else {
        // For example "div" has no entry and receives base, so this method returns null only when
        // localname is null.
        rv = base;
      }
    }
    return rv;
  }

}

/*
 * Chooses the chain for an XHTML element outside the visual view. html, head and object have
 * dedicated chains, any other non-null name falls back to a shared BaseProcessorChain, and a null
 * name yields null. The table is static but filled by the private constructor, which runs once via
 * the static instance.
 */
package oracle.panama.xhtml.view.xf;

import java.util.Hashtable;

import oracle.panama.xhtml.view.xf.chains.BaseProcessorChain;
import oracle.panama.xhtml.view.xf.chains.HTMLProcessorChain;
import oracle.panama.xhtml.view.xf.chains.HeadProcessorChain;
import oracle.panama.xhtml.view.xf.chains.ObjectProcessorChain;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.XFormsRenderer;
import oracle.xml.xforms.view.XFormsRendererFactory;

public class XhtmlNamespaceRendererFactory
      implements XFormsRendererFactory {

  private static Hashtable renderers;
  private BaseProcessorChain base;
  private static XhtmlNamespaceRendererFactory instance =
    new XhtmlNamespaceRendererFactory();

  private XhtmlNamespaceRendererFactory() {
    BaseProcessorChain chain;
    renderers = new Hashtable();

    chain = new BaseProcessorChain();
    base  = chain;

    chain = new HTMLProcessorChain();
    renderers.put("html",chain);

    chain = new HeadProcessorChain();
    renderers.put("head",chain);

    chain = new ObjectProcessorChain();
    renderers.put("object",chain);

  }

  public static XhtmlNamespaceRendererFactory getInstance() {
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
        // Example: "p" has no entry and gets base, so null is returned only for a null localname.
        rv = base;
      }
    }
    return rv;
  }

}

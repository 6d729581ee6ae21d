package oracle.panama.xhtml.view.mp;

import java.util.Hashtable;

import oracle.panama.xhtml.view.mp.chains.VisualBodyProcessorChain;
import oracle.panama.xhtml.view.mp.chains.VisualFormProcessorChain;
import oracle.panama.xhtml.view.mp.chains.VisualHTMLProcessorChain;
import oracle.panama.xhtml.view.mp.chains.VisualHeadProcessorChain;
import oracle.panama.xhtml.view.mp.chains.VisualMPBaseProcessorChain;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.XFormsRenderer;
import oracle.xml.xforms.view.XFormsRendererManager;

/**
 * Instance of <code>XFormsRendererManager</code> specific to XHTML rendering
 * Implements the "singleton" pattern
 */
public class VisualXhtmlMPViewRendererManager implements XFormsRendererManager {

    /**
     * Maps an XHTML local name to the chain that renders it. It is filled once in the constructor
     * and only read afterwards.
     */
    private static Hashtable renderers;

    private VisualMPBaseProcessorChain base;

    /**
     * Created eagerly at class load, so every caller shares this one map and one base chain.
     */
    private static VisualXhtmlMPViewRendererManager instance = new VisualXhtmlMPViewRendererManager();

    public static VisualXhtmlMPViewRendererManager getInstance() {
        return instance;
    }

    private VisualXhtmlMPViewRendererManager() {
        renderers = new Hashtable();

        // The base chain has no name entry in the map. It is the fallback for every XHTML element
        // without its own chain.
        VisualMPBaseProcessorChain chain = new VisualMPBaseProcessorChain();
        base = chain;
        chain = new VisualHTMLProcessorChain();
        renderers.put("html", chain);
        chain = new VisualHeadProcessorChain();
        renderers.put("head", chain);
        chain = new VisualBodyProcessorChain();
        renderers.put("body", chain);
        chain = new VisualFormProcessorChain();
        renderers.put("form", chain); // do we have to look at the target name space ?
    }

    /**
     * Returns an XForms renderer (<code>XFormsRenderer</code>) for a
     * XForms element for a particular XForms element.
     * If no specific renderer is registered, the base chain is returned;
     * for a namespace other than XHTML this function returns null.
     *
     * @param namespace - namespace of the element of which
     * the renderer is requested.
     * @param name - local name of the element
     * @return - renderer for the element
     * @throws XFormsException - if an error occurs
     */
    public XFormsRenderer getRenderer(String namespace, String name)
        throws XFormsException {
        XFormsRenderer rv = null;
        // Elements in any other namespace leave rv null, so the caller gets no renderer for them.
        if (XFormsConstants.XHTML_NAMESPACE_URI.equals(namespace)) { // only support XHTML_NAMESPACE here
            XFormsRenderer renderer = (XFormsRenderer)renderers.get(name);
            if (renderer != null) {
                rv = renderer;
            }
            else {
                // Names without an entry, such as "p" or "div", get the base chain.
                rv = base;
            }
        }
  
        return rv;
      }
}

package oracle.panama.xhtml.view.mp;

import java.util.Hashtable;

import oracle.panama.xhtml.view.mp.chains.FormProcessorChain;
import oracle.panama.xhtml.view.mp.chains.HTMLProcessorChain;
import oracle.panama.xhtml.view.mp.chains.HeadProcessorChain;
import oracle.panama.xhtml.view.mp.chains.MPBaseProcessorChain;
import oracle.panama.xhtml.view.mp.chains.ObjectProcessorChain;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.XFormsRenderer;
import oracle.xml.xforms.view.XFormsRendererManager;

/**
 * Instance of <code>XFormsRendererManager</code> specific to XHTML rendering
 * Implements the "singleton" pattern
 */
public class XhtmlMPViewRendererManager implements XFormsRendererManager {

    /**
     * Maps an XHTML local name to its chain. It is filled once in the constructor and only read
     * afterwards.
     */
    private static Hashtable renderers;

    private MPBaseProcessorChain base;

    /**
     * Created eagerly at class load, so all callers share one map and one base chain.
     */
    private static XhtmlMPViewRendererManager instance = new XhtmlMPViewRendererManager();

    public static XhtmlMPViewRendererManager getInstance() {
        return instance;
    }

    private XhtmlMPViewRendererManager() {
        renderers = new Hashtable();

        // The base chain is never put in the map. It serves every XHTML element whose name has no
        // entry.
        MPBaseProcessorChain chain = new MPBaseProcessorChain();
        base = chain;
        chain = new HTMLProcessorChain();
        renderers.put("html", chain);
        chain = new HeadProcessorChain();
        renderers.put("head", chain);
        chain = new ObjectProcessorChain();
        // Unlike the visual manager, this one gives "object" its own chain and has no "body"
        // entry.
        renderers.put("object", chain);
        chain = new FormProcessorChain();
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
        // Any other namespace leaves rv null, so foreign elements get no renderer.
        if (XFormsConstants.XHTML_NAMESPACE_URI.equals(namespace)) { // only support XHTML_NAMESPACE here
            XFormsRenderer renderer = (XFormsRenderer)renderers.get(name);
            if (renderer != null) {
                rv = renderer;
            }
            else {
                // Unregistered names, for example "p", fall back to the base chain.
                rv = base;
            }
        }
  
        return rv;
      }
}

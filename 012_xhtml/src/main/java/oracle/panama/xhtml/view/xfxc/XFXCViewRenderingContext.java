/*
 * Provides an XForms/XHTML rendering context that renders in place. The constructor installs the
 * XFXC renderer manager and turns on in-place URL annotation. `init` hands this context to each
 * shared view processor in array order, and `destroy` walks them in reverse. Setting the source
 * document also makes it the target, so rendering edits the source tree itself.
 */
package oracle.panama.xhtml.view.xfxc;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewProcessor;
import oracle.panama.xhtml.view.processors.AbsHrefProcessor;
import oracle.panama.xhtml.view.processors.CSSViewProcessor;
import oracle.panama.xhtml.view.processors.CurrentElementProcessor;
import oracle.panama.xhtml.view.processors.MediaStyleProcessor;
import oracle.panama.xhtml.view.processors.MidTierParametersProcessor;
import oracle.panama.xhtml.view.processors.MobileScripletsProcessor;
import oracle.panama.xhtml.view.processors.NamespaceProcessor;
import oracle.panama.xhtml.view.processors.ObjectProcessor;
import oracle.panama.xhtml.view.processors.XMLBaseProcessor;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;

/**
 * A rendering context for XForms/XHTML.
 */
public class XFXCViewRenderingContext extends AbstractViewRenderingContext
{
    /**
     * The order matters: `init` walks it first to last, `destroy` last to first. It is static, so
     * every context of this class shares one array of processor instances.
     */
    public static final ViewProcessor[] VIEW_PROCESSORS = {
        CurrentElementProcessor.getInstance(),
        NamespaceProcessor.getInstance(),
        XMLBaseProcessor.getInstance(),
        AbsHrefProcessor.getInstance(),
        MobileScripletsProcessor.getInstance(),
        MediaStyleProcessor.getInstance(),
        CSSViewProcessor.getInstance(),
        ObjectProcessor.getInstance(),
        MidTierParametersProcessor.getInstance()
    };
    
    /**
     * Default constructor
     */
    public XFXCViewRenderingContext()
    {
        super();

        setRendererManager(XFXCViewRendererManager.getInstance());
        setInPlaceURLAnnotation();
    }
    
    public void init()
        throws XFormsException
    {
        for ( int i = 0; i < VIEW_PROCESSORS.length; i++ )
        {
            VIEW_PROCESSORS[i].init(this);
        }
    }
    
    public void destroy()
        throws XFormsException
    {
        
        // Runs in reverse, so with nine processors index 8 is destroyed first and index 0 last.
        // Each processor is torn down before the ones it was set up after.
        for ( int i = VIEW_PROCESSORS.length - 1; i >= 0; i-- )
        {
            VIEW_PROCESSORS[i].destroy(this);
        }
    }
    
    public void setSourceDocument(XFormsDocument xfDoc)
    {
        // After this, source and target are the same object, so anything processors write during
        // rendering changes the source document.
        super.setSourceDocument(xfDoc);
        
        // It looks like we can do in place modification for XFXCViewRenderingContext instances so set the target document accordingly
        setTargetDocument(xfDoc);
    }    
}

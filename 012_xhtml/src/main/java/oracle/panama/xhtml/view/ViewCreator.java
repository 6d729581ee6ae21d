package oracle.panama.xhtml.view;

import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.RenderableNode;
import oracle.xml.xforms.view.XFormsRenderer;
import oracle.xml.xforms.view.XFormsRendererManager;

import org.w3c.dom.Element;

/**
 * This class is a helper class which is used to create a view based on an AbstractViewRenderingContext.
 * The source document and the renderer manager are taken from the AbstractViewRenderingContext.
 */

public class ViewCreator
{
    /**
     * The class holds no state, so one shared instance serves every context.
     */
    private static ViewCreator singleton = new ViewCreator();
    
    private ViewCreator() {}
    
    public static ViewCreator getInstance()
    {
        return singleton;
    }
    
    /**
     * Create a view based on a AbstractViewRenderingContext by rendering the root
     * element of the source document with its registered renderer.
     */
    public void createView(AbstractViewRenderingContext rcontext) 
    throws XFormsException
    {
           
            // init runs before the source document and renderer manager are read, so a subclass
            // can set them there.
            rcontext.init();
            XFormsDocument source = rcontext.getSourceDocument();
            XFormsRendererManager rManager = rcontext.getRendererManager();
            if (source==null)
            {
                return;
            }
            if (rManager==null)
            {            
                return;
            }
            
            Element root=source.getDocumentElement();
                        
            // The renderer is looked up by the root's namespace and local name. When none matches,
            // nothing is rendered.
            XFormsRenderer r = rManager.getRenderer(root.getNamespaceURI(), root.getLocalName());
            
            if (r==null)
            {         
                return;
            }
          
            r.render(rcontext, (RenderableNode)root);    
            // This is reached only when render returns normally.
            rcontext.destroy();
            
      
    }
}

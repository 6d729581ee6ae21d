/*
 * Decides whether an element is rendered by evaluating its media attribute against the rendering
 * context's device. Only when that passes in a visual context does test ask a
 * RenderableXFormsUINode for isRelevant, passing a copy of the repeat context stack when the stack
 * is non-empty. In the same case, help and alert elements are rejected outright. In non-visual
 * contexts the result of mediaTest alone is returned.
 */
package oracle.panama.xhtml.view.criteria;

import java.util.Vector;

import oracle.panama.xhtml.XDevice;
import oracle.panama.xhtml.mediaquery.MediaQueryProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ExtraConstants;
import oracle.panama.xhtml.view.RenderCriterion;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.ui.XFormsUIAlertElement;
import oracle.xml.xforms.doc.ui.XFormsUIHelpElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.RenderableXFormsUINode;

/**
 *   A criterion to decide whether element has a valid mediaquery attribute
 **/
public class MediaQueryCriterion implements RenderCriterion
{
    
  /**
   * instance of Media Query Processor
   */
  private static MediaQueryProcessor mqProcessor =      
                                 MediaQueryProcessor.getInstance();

  private static MediaQueryCriterion instance = new MediaQueryCriterion();
  
  public static MediaQueryCriterion getInstance()
  {
    return instance;
  }

  private MediaQueryCriterion()
  {
  }

  public boolean test(AbstractViewRenderingContext rendCtx, 
                      XFormsAbstractElement elem)
    throws XFormsException
  {
     boolean rv = mediaTest(rendCtx, elem);

     if(rv && rendCtx.isVisual())
     {
       if(elem instanceof RenderableXFormsUINode )
       {
          RenderableXFormsUINode renderableNode =
             (RenderableXFormsUINode) elem;
          // When we call isRelevant from within a repeat, we need
          // to pass the context stack.  So check to see if we have any
          // context on the stack and call the isRelevant method accordingly.
          Vector repeatStack = ViewUtil.getRepeatContextStackCopy(rendCtx);
          if( repeatStack.size() > 0 ) return renderableNode.isRelevant(repeatStack);
          else return renderableNode.isRelevant();
       }
       else if((elem instanceof XFormsUIHelpElement) ||
               (elem instanceof XFormsUIAlertElement))
       {
          return false;
       }
    }

    return rv;
  }

    public boolean mediaTest(AbstractViewRenderingContext rendCtx, 
                             XFormsAbstractElement elem)
    {
        boolean rv = true;
        String media = elem.getAttributeNS(ViewConstants.MXML_NS_URI, 
                ExtraConstants.ATTR_MEDIA);
        
        // The media attribute in the MXML namespace wins; the un-namespaced attribute is read only
        // when that one is null or empty.
        if (media == null || (media != null && media.length() == 0))
        {
            media = elem.getAttributeNS(null, ExtraConstants.ATTR_MEDIA);
        }
        
        // An element with no media attribute passes. Any exception from evaluating the query
        // counts as a failed match and is not propagated.
        if (media != null && media.length() > 0)
        {
            XDevice device = rendCtx.getXDevice();
            try
            {
                rv = mqProcessor.eval(media, device);
            }
            catch (Exception ex)
            {
                rv = false;
            }
        }
        
        return rv;
        
    }
}

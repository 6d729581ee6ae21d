/*
 * Sets up the XAD rendering context: construction registers its renderer manager and in-place URL
 * annotation, and the context renders into the same document it reads.
 */
package oracle.panama.xhtml.view.xad;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewProcessor;
import oracle.panama.xhtml.view.processors.AbsHrefProcessor;
import oracle.panama.xhtml.view.processors.CurrentElementProcessor;
import oracle.panama.xhtml.view.processors.MidTierParametersProcessor;
import oracle.panama.xhtml.view.processors.XMLBaseProcessor;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;

public class XADViewRenderingContext extends AbstractViewRenderingContext
{
  /**
   * Shared by every instance; init runs these in listed order and destroy in reverse order.
   */
  public static final ViewProcessor[] VIEW_PROCESSORS =
  {
      CurrentElementProcessor.getInstance()
      , XMLBaseProcessor.getInstance()
      , AbsHrefProcessor.getInstance()
      , MidTierParametersProcessor.getInstance()
  };

  public XADViewRenderingContext()
  {
    this.setRendererManager(XADViewRendererManager.getInstance());
    this.setInPlaceURLAnnotation();
  }

  public void init() throws XFormsException
  {
    for (int i = 0; i < VIEW_PROCESSORS.length; i++)
    {
      VIEW_PROCESSORS[i].init(this);
    }
  }

    public void destroy() throws XFormsException
    {
      for(int i = VIEW_PROCESSORS.length-1; i >=0; i--)
        VIEW_PROCESSORS[i].destroy(this);
    }
    public void setSourceDocument(XFormsDocument xfDoc)
    {
      super.setSourceDocument(xfDoc);
      // Source and target are the same document, so processing changes it in place.
      this.setTargetDocument(xfDoc);
    }
}

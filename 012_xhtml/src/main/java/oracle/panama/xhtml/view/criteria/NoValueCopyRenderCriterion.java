/*
 * Filters copy and value elements out of rendering. Copy elements are always rejected, value
 * elements are rejected only in non-visual contexts, and all other elements pass. The copy check
 * comes before the visual shortcut, so copy elements are rejected even when rendering is visual.
 */
package oracle.panama.xhtml.view.criteria;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.RenderCriterion;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.ui.XFormsUICopyElement;
import oracle.xml.xforms.doc.ui.XFormsUIValueElement;
import oracle.xml.xforms.exception.XFormsException;

public class NoValueCopyRenderCriterion implements RenderCriterion
{
  private static NoValueCopyRenderCriterion instance =
     new NoValueCopyRenderCriterion();

  private NoValueCopyRenderCriterion()
  {
  }

  public static NoValueCopyRenderCriterion getInstance()
  {
    return instance;
  }

  public boolean test(AbstractViewRenderingContext rendCtx,
                      XFormsAbstractElement elem)
    throws XFormsException
  {
    if (elem instanceof XFormsUICopyElement)
    {
      return false;
    }
    if (rendCtx.isVisual())
    {
      return true;
    }
    if (elem instanceof XFormsUIValueElement)
    {
      return false;
    }
    return true;
  }
}

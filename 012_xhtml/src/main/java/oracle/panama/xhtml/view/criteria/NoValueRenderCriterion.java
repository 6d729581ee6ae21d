/*
 * Accepts every element in a visual rendering context. Otherwise it rejects XFormsUIValueElement
 * instances and accepts the rest. Unlike NoValueCopyRenderCriterion, it gives copy elements no
 * special treatment.
 */
package oracle.panama.xhtml.view.criteria;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.RenderCriterion;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.ui.XFormsUIValueElement;
import oracle.xml.xforms.exception.XFormsException;

public class NoValueRenderCriterion implements RenderCriterion
{
  private static NoValueRenderCriterion instance =
     new NoValueRenderCriterion();

  private NoValueRenderCriterion()
  {
  }

  public static NoValueRenderCriterion getInstance()
  {
    return instance;
  }

  public boolean test(AbstractViewRenderingContext rendCtx,
                      XFormsAbstractElement elem)
    throws XFormsException
  {
    if (rendCtx.isVisual())
    {
      return true;
    }
    return !(elem instanceof XFormsUIValueElement);
  }
}

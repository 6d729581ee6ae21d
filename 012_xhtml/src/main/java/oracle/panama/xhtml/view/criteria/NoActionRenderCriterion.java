/*
 * Keeps action elements out of rendering: test returns false for any XFormsActionControlElement
 * and true for every other element, whatever the rendering context. A single shared instance is
 * reached through getInstance.
 */
package oracle.panama.xhtml.view.criteria;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.RenderCriterion;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.action.XFormsActionControlElement;
import oracle.xml.xforms.exception.XFormsException;

public class NoActionRenderCriterion implements RenderCriterion
{
  private static NoActionRenderCriterion instance =
     new NoActionRenderCriterion();

  private NoActionRenderCriterion()
  {
  }

  public static NoActionRenderCriterion getInstance()
  {
    return instance;
  }

  public boolean test(AbstractViewRenderingContext rendCtx,
                      XFormsAbstractElement elem)
    throws XFormsException
  {
    boolean isAction = (elem instanceof XFormsActionControlElement);
    return !isAction;
  }
}

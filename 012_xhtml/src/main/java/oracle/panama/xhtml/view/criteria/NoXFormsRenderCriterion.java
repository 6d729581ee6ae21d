/*
 * Passes only elements whose namespace URI differs from the XForms namespace. An element with a
 * null URI also passes, because equals on the constant returns false for null. The rendering
 * context is ignored.
 */
package oracle.panama.xhtml.view.criteria;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.RenderCriterion;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

public class NoXFormsRenderCriterion implements RenderCriterion
{
  private static NoXFormsRenderCriterion instance =
     new NoXFormsRenderCriterion();

  private NoXFormsRenderCriterion()
  {
  }

  public static NoXFormsRenderCriterion getInstance()
  {
    return instance;
  }

  public boolean test(AbstractViewRenderingContext rendCtx,
                      XFormsAbstractElement node)
    throws XFormsException
  {
    return !XFormsConstants.XFORMS_NAMESPACE_URI.equals(node.getNamespaceURI());
  }
}

/*
 * Among XForms-namespace elements, only the one whose local name equals OUTPUT passes. Every
 * element in another namespace, or in none, passes. Under this test, the other XForms elements are
 * rejected, while host-language markup and output elements are kept.
 */
package oracle.panama.xhtml.view.criteria;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.RenderCriterion;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

public class UIChildrenRenderCriterion implements RenderCriterion
{
  private static UIChildrenRenderCriterion instance =
      new UIChildrenRenderCriterion();

  private UIChildrenRenderCriterion()
  {
  }

  public static UIChildrenRenderCriterion getInstance()
  {
    return instance;
  }

  public boolean test(AbstractViewRenderingContext rendCtx,
                      XFormsAbstractElement elem)
      throws XFormsException
  {
    String ns = elem.getNamespaceURI();
    boolean isXForms = XFormsConstants.XFORMS_NAMESPACE_URI.equals(ns);
    if (isXForms)
    {
      String elementName = elem.getLocalName();
      return XFormsConstants.OUTPUT.equals(elementName);
    }
    return true;
  }
}

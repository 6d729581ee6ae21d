package oracle.panama.xhtml.view;

import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

/**
 * A test a child element must pass to be rendered.
 */
public interface RenderCriterion
{
  boolean test(AbstractViewRenderingContext context, XFormsAbstractElement element)
    throws XFormsException;
}

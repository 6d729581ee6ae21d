package oracle.panama.xhtml.view;

import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

/**
 * One step of view generation. Contexts call init before a rendering and destroy after it (in
 * reverse order); processor chains call process for each element they render, before its content,
 * and postProcess after it (in reverse order).
 */
public interface ViewProcessor
{
  void init(AbstractViewRenderingContext context) throws XFormsException;

  void destroy(AbstractViewRenderingContext context) throws XFormsException;

  void process(AbstractViewRenderingContext context, XFormsAbstractElement element)
    throws XFormsException;

  void postProcess(AbstractViewRenderingContext context, XFormsAbstractElement element)
    throws XFormsException;
}

package oracle.panama.xhtml.view.processors;

import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

/**
 * For contexts that annotate the source document in place: the element being rendered is the
 * current target element while its content is rendered.
 */
public class CurrentElementProcessor extends AbstractViewProcessor {

  private static CurrentElementProcessor instance = new CurrentElementProcessor();

  private CurrentElementProcessor() {
  }

  public static CurrentElementProcessor getInstance() {
    return instance;
  }

  public void process(AbstractViewRenderingContext context, XFormsAbstractElement element)
    throws XFormsException {
    context.pushCurrentElement(element);
  }

  public void postProcess(AbstractViewRenderingContext context, XFormsAbstractElement element)
    throws XFormsException {
    context.popCurrentElement();
  }
}

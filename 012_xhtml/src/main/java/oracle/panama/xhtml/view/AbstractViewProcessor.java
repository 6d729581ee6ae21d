package oracle.panama.xhtml.view;

import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Element;

/**
 * Base of the view processors: every step does nothing unless a subclass says otherwise. The
 * processors are shared singletons, so they keep no state of a rendering themselves.
 */
public abstract class AbstractViewProcessor implements ViewProcessor
{
  public void init(AbstractViewRenderingContext context) throws XFormsException
  {
  }

  public void destroy(AbstractViewRenderingContext context) throws XFormsException
  {
  }

  public void process(AbstractViewRenderingContext context, XFormsAbstractElement element)
    throws XFormsException
  {
  }

  public void postProcess(AbstractViewRenderingContext context, XFormsAbstractElement element)
    throws XFormsException
  {
  }

  /** Sets an attribute in the extra namespace, with the context's prefix. */
  protected void setExtraAttribute(AbstractViewRenderingContext context, Element element,
                                   String name, String value)
  {
    ViewUtil.setExtraAttribute(context, element, name, value);
  }

  /** Sets a namespaced attribute with the prefix the context holds under the key. */
  protected void setAttributeNS(AbstractViewRenderingContext context, Element element,
                                String nsPrefixKey, String namespaceURI, String localName,
                                String value)
  {
    ViewUtil.setAttributeNS(context, element, nsPrefixKey, namespaceURI, localName, value);
  }
}

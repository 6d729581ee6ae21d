// Stand-in for the vendor's XForms view type oracle.xml.xforms.view.XFormsRendererManager: the
// renderers by namespace and local name.
package oracle.xml.xforms.view;

import oracle.xml.xforms.exception.XFormsException;

public interface XFormsRendererManager
{
  XFormsRenderer getRenderer(String namespaceURI, String localName) throws XFormsException;
}

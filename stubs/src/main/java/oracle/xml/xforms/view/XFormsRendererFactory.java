// Stand-in for the vendor's XForms view type oracle.xml.xforms.view.XFormsRendererFactory: the
// renderers of one namespace, by local name.
package oracle.xml.xforms.view;

import oracle.xml.xforms.exception.XFormsException;

public interface XFormsRendererFactory
{
  XFormsRenderer getRenderer(String localName) throws XFormsException;
}

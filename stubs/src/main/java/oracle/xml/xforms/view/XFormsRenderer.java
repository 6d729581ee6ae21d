// Stand-in for the vendor's XForms view type oracle.xml.xforms.view.XFormsRenderer.
package oracle.xml.xforms.view;

import oracle.xml.xforms.exception.XFormsException;

public interface XFormsRenderer
{
  void render(XFormsRenderingContext context, RenderableNode node) throws XFormsException;
}

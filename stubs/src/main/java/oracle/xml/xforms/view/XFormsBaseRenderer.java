// Stand-in for the vendor's XForms view class oracle.xml.xforms.view.XFormsBaseRenderer: a
// renderer in three steps, prerender, renderContent and postrender.
package oracle.xml.xforms.view;

import oracle.xml.xforms.exception.XFormsException;

public abstract class XFormsBaseRenderer implements XFormsRenderer
{
  public void render(XFormsRenderingContext context, RenderableNode node) throws XFormsException
  {
    prerender(context, node);
    renderContent(context, node);
    postrender(context, node);
  }

  protected void prerender(XFormsRenderingContext context, RenderableNode node)
    throws XFormsException
  {
  }

  protected void renderContent(XFormsRenderingContext context, RenderableNode node)
    throws XFormsException
  {
  }

  protected void postrender(XFormsRenderingContext context, RenderableNode node)
    throws XFormsException
  {
  }
}

// Stand-in for the vendor's XForms view type oracle.xml.xforms.view.RenderableNode: a node a
// renderer can render.
package oracle.xml.xforms.view;

public interface RenderableNode
{
}

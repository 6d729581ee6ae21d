// Stand-in for the vendor's XForms view type oracle.xml.xforms.view.RenderableXFormsUINode: a
// renderable form control that knows whether it is relevant.
package oracle.xml.xforms.view;

import java.util.Vector;

import oracle.xml.xforms.exception.XFormsException;

public interface RenderableXFormsUINode extends RenderableNode
{
  boolean isRelevant() throws XFormsException;

  boolean isRelevant(Vector repeatIndexes) throws XFormsException;
}

// Stand-in for the vendor's XForms class oracle.xml.xforms.processor.listener.ActionHandler: an
// event handler (an action element listening at an observer).
package oracle.xml.xforms.processor.listener;

import oracle.xml.xforms.doc.XFormsAbstractElement;

public class ActionHandler
{
  private final XFormsAbstractElement source;

  public ActionHandler(XFormsAbstractElement source)
  {
    this.source = source;
  }

  /** The action element that handles the event. */
  public XFormsAbstractElement getSourceElement()
  {
    return source;
  }
}

// Stand-in for the vendor's XForms class oracle.xml.xforms.processor.listener.ActionActionHandler: an xforms:action handler (it runs its child actions).
package oracle.xml.xforms.processor.listener;

import oracle.xml.xforms.doc.XFormsAbstractElement;

public class ActionActionHandler extends ActionHandler
{
  public ActionActionHandler(XFormsAbstractElement source)
  {
    super(source);
  }
}

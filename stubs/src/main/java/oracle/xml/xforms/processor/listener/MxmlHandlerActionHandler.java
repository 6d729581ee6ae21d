// Stand-in for the vendor's XForms class oracle.xml.xforms.processor.listener.MxmlHandlerActionHandler: a MobileXML handler element.
package oracle.xml.xforms.processor.listener;

import oracle.xml.xforms.doc.XFormsAbstractElement;

public class MxmlHandlerActionHandler extends ActionHandler
{
  public MxmlHandlerActionHandler(XFormsAbstractElement source)
  {
    super(source);
  }
}

// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.ui.XFormsUITriggerElement: an xforms:trigger.
package oracle.xml.xforms.doc.ui;

import oracle.xml.xforms.doc.XFormsDocument;

public class XFormsUITriggerElement extends XFormsUIFormControlElement
{
  public XFormsUITriggerElement(XFormsDocument doc, String namespaceURI, String qualifiedName, String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }
}

// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.ui.XFormsUIAlertElement: an xforms:alert (the message of an invalid control).
package oracle.xml.xforms.doc.ui;

import oracle.xml.xforms.doc.XFormsDocument;

public class XFormsUIAlertElement extends XFormsUIAbstractElement
{
  public XFormsUIAlertElement(XFormsDocument doc, String namespaceURI, String qualifiedName, String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }
}

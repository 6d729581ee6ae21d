// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.ui.XFormsUISecretElement: an xforms:secret.
package oracle.xml.xforms.doc.ui;

import oracle.xml.xforms.doc.XFormsDocument;

public class XFormsUISecretElement extends XFormsUIFormControlElement
{
  public XFormsUISecretElement(XFormsDocument doc, String namespaceURI, String qualifiedName, String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }
}

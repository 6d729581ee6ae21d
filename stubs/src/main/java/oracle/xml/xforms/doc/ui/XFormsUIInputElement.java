// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.ui.XFormsUIInputElement: an xforms:input.
package oracle.xml.xforms.doc.ui;

import oracle.xml.xforms.doc.XFormsDocument;

public class XFormsUIInputElement extends XFormsUIFormControlElement
{
  public XFormsUIInputElement(XFormsDocument doc, String namespaceURI, String qualifiedName, String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }
}

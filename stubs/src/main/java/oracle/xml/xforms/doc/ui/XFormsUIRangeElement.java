// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.ui.XFormsUIRangeElement: an xforms:range.
package oracle.xml.xforms.doc.ui;

import oracle.xml.xforms.doc.XFormsDocument;

public class XFormsUIRangeElement extends XFormsUIFormControlElement
{
  public XFormsUIRangeElement(XFormsDocument doc, String namespaceURI, String qualifiedName, String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }
}

// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.ui.XFormsUISelectElement: an xforms:select (several values, space separated).
package oracle.xml.xforms.doc.ui;

import oracle.xml.xforms.doc.XFormsDocument;

public class XFormsUISelectElement extends XFormsUISelectionElement
{
  public XFormsUISelectElement(XFormsDocument doc, String namespaceURI, String qualifiedName, String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }
}

// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.ui.XFormsUISelect1Element: an xforms:select1 (one value).
package oracle.xml.xforms.doc.ui;

import oracle.xml.xforms.doc.XFormsDocument;

public class XFormsUISelect1Element extends XFormsUISelectionElement
{
  public XFormsUISelect1Element(XFormsDocument doc, String namespaceURI, String qualifiedName, String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }
}

// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.ui.XFormsUICopyElement: an xforms:copy (the node an itemset item stands for).
package oracle.xml.xforms.doc.ui;

import oracle.xml.xforms.doc.XFormsDocument;

public class XFormsUICopyElement extends XFormsUIAbstractElement
{
  public XFormsUICopyElement(XFormsDocument doc, String namespaceURI, String qualifiedName, String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }
}

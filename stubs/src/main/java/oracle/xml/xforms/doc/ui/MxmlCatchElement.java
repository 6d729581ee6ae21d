// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.ui.MxmlCatchElement: a MobileXML event element.
package oracle.xml.xforms.doc.ui;

import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;

public class MxmlCatchElement extends XFormsAbstractElement
{
  public MxmlCatchElement(XFormsDocument doc, String namespaceURI, String qualifiedName, String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }
}

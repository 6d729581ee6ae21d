// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.ui.MxmlHandlerElement: a MobileXML event element.
package oracle.xml.xforms.doc.ui;

import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;

public class MxmlHandlerElement extends XFormsAbstractElement
{
  public MxmlHandlerElement(XFormsDocument doc, String namespaceURI, String qualifiedName, String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }
}

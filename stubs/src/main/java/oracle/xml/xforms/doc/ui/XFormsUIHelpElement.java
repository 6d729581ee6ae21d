// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.ui.XFormsUIHelpElement: an xforms:help.
package oracle.xml.xforms.doc.ui;

import oracle.xml.xforms.doc.XFormsDocument;

public class XFormsUIHelpElement extends XFormsUIAbstractElement
{
  public XFormsUIHelpElement(XFormsDocument doc, String namespaceURI, String qualifiedName, String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }
}

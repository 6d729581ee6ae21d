// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.ui.XFormsUITextAreaElement: an xforms:textarea.
package oracle.xml.xforms.doc.ui;

import oracle.xml.xforms.doc.XFormsDocument;

public class XFormsUITextAreaElement extends XFormsUIFormControlElement
{
  public XFormsUITextAreaElement(XFormsDocument doc, String namespaceURI, String qualifiedName, String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }
}

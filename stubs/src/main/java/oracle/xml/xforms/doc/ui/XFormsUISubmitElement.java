// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.ui.XFormsUISubmitElement: an xforms:submit (activating it sends its submission).
package oracle.xml.xforms.doc.ui;

import oracle.xml.xforms.doc.XFormsDocument;

public class XFormsUISubmitElement extends XFormsUIFormControlElement
{
  public XFormsUISubmitElement(XFormsDocument doc, String namespaceURI, String qualifiedName, String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }
}

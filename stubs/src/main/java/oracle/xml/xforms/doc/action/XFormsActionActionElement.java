// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.action.XFormsActionActionElement:
// an xforms:action, which runs its child actions in order.
package oracle.xml.xforms.doc.action;

import oracle.xml.xforms.doc.XFormsDocument;

public class XFormsActionActionElement extends XFormsActionControlElement
{
  public XFormsActionActionElement(XFormsDocument doc, String namespaceURI, String qualifiedName,
                                   String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }
}

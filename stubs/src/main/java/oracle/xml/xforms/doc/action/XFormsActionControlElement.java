// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.action.XFormsActionControlElement:
// an XForms action element (send, reset, setfocus, toggle, dispatch, refresh, recalculate,
// revalidate, rebuild, setindex, ...), run by the processor.
package oracle.xml.xforms.doc.action;

import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;

public class XFormsActionControlElement extends XFormsAbstractElement
{
  public XFormsActionControlElement(XFormsDocument doc, String namespaceURI, String qualifiedName,
                                    String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }
}

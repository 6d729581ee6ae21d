// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.model.XFormsInstanceElement: an
// xforms:instance; its content is instance data.
package oracle.xml.xforms.doc.model;

import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XFormsInstanceElement extends XFormsAbstractElement
{
  public XFormsInstanceElement(XFormsDocument doc, String namespaceURI, String qualifiedName,
                               String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  /** The model this instance belongs to. */
  public XFormsModelElement getXFormsModelElement()
  {
    for (Node p = getParentNode(); p != null; p = p.getParentNode())
      if (p instanceof XFormsModelElement)
        return (XFormsModelElement)p;
    return null;
  }

  /** The root element of the instance data, or null. */
  public Element getRootElement()
  {
    for (Node c = getFirstChild(); c != null; c = c.getNextSibling())
      if (c instanceof Element)
        return (Element)c;
    return null;
  }
}

// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.ui.XhtmlAElement: an XHTML anchor,
// which may be bound (ref) to an instance node.
package oracle.xml.xforms.doc.ui;

import java.util.Vector;

import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Node;

public class XhtmlAElement extends XFormsAbstractElement
{
  public XhtmlAElement(XFormsDocument doc, String namespaceURI, String qualifiedName,
                       String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  public Node getReferencedNode(Vector repeatIndexes) throws XFormsException
  {
    return bindingNode(repeatIndexes);
  }
}

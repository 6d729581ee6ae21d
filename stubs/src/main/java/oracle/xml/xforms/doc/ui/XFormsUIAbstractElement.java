// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.ui.XFormsUIAbstractElement: an
// XForms user interface element, bound by ref, nodeset or bind.
package oracle.xml.xforms.doc.ui;

import java.util.Vector;

import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XFormsUIAbstractElement extends XFormsAbstractElement
{
  public XFormsUIAbstractElement(XFormsDocument doc, String namespaceURI, String qualifiedName,
                                 String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  /** The node bound (the first of the node-set), or null; repeat indexes outermost first. */
  public Node getReferencedNode(Vector repeatIndexes) throws XFormsException
  {
    return bindingNode(repeatIndexes);
  }

  /** The node-set bound (empty if the element has no binding). */
  public NodeList getReferencedNodeList(Vector repeatIndexes) throws XFormsException
  {
    return toNodeList(bindingNodes(repeatIndexes));
  }
}

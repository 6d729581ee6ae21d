// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.ui.XFormsUICollectionElement: a
// group or switch, relevant and read-only as the node it is bound to.
package oracle.xml.xforms.doc.ui;

import java.util.Vector;

import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.doc.model.ModelItemProperties;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Node;

public class XFormsUICollectionElement extends XFormsUIAbstractElement
{
  public XFormsUICollectionElement(XFormsDocument doc, String namespaceURI, String qualifiedName,
                                   String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  public boolean isReadOnly(Vector repeatIndexes) throws XFormsException
  {
    Node n = hasBinding() ? getReferencedNode(repeatIndexes) : null;
    return n != null && ModelItemProperties.isReadOnly(n);
  }

  public boolean isRelevant(Vector repeatIndexes) throws XFormsException
  {
    if (!hasBinding())
      return true;
    Node n = getReferencedNode(repeatIndexes);
    return n != null && ModelItemProperties.isRelevant(n);
  }
}

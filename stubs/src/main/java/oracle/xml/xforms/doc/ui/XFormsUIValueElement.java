// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.ui.XFormsUIValueElement: an
// xforms:value, its text or the value of the node it is bound to.
package oracle.xml.xforms.doc.ui;

import java.util.Vector;

import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;

public class XFormsUIValueElement extends XFormsUIAbstractElement
{
  public XFormsUIValueElement(XFormsDocument doc, String namespaceURI, String qualifiedName,
                              String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  /** The value stored when the item is chosen. */
  public String getStorageValue(Vector repeatIndexes) throws XFormsException
  {
    if (!hasBinding())
      return getTextContent();
    return valueOf(getReferencedNode(repeatIndexes));
  }
}

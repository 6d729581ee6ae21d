// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.ui.XFormsUIItemElement: an
// xforms:item, whose value is its xforms:value child's.
package oracle.xml.xforms.doc.ui;

import java.util.Vector;

import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;

public class XFormsUIItemElement extends XFormsUIAbstractElement
{
  public XFormsUIItemElement(XFormsDocument doc, String namespaceURI, String qualifiedName,
                             String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  public String getItemValue(Vector repeatIndexes) throws XFormsException
  {
    XFormsUIValueElement v = (XFormsUIValueElement)xformsChild(XFormsConstants.VALUE);
    return v == null ? null : v.getStorageValue(repeatIndexes);
  }
}

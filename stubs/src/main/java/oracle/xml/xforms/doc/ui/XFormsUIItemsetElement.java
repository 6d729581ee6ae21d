// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.ui.XFormsUIItemsetElement: an
// xforms:itemset, an item for each node of its node-set.
package oracle.xml.xforms.doc.ui;

import oracle.xml.xforms.doc.XFormsDocument;

public class XFormsUIItemsetElement extends XFormsUIAbstractElement
{
  public XFormsUIItemsetElement(XFormsDocument doc, String namespaceURI, String qualifiedName,
                                String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  protected boolean isRepeating()
  {
    return true;
  }

  /** The xforms:value child. */
  XFormsUIAbstractElement valueChild()
  {
    return (XFormsUIAbstractElement)xformsChild(oracle.xml.xforms.XFormsConstants.VALUE);
  }
}

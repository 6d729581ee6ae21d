// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.ui.XFormsUISelectionElement: a
// select or select1, which tells whether an item (or the current item of an itemset) is selected.
package oracle.xml.xforms.doc.ui;

import java.util.Arrays;
import java.util.Vector;

import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;

public class XFormsUISelectionElement extends XFormsUIFormControlElement
{
  public XFormsUISelectionElement(XFormsDocument doc, String namespaceURI, String qualifiedName,
                                  String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  /**
   * Whether the item with the given unique id (or the current item of the itemset with that id)
   * has a value the control's value holds.
   */
  public boolean isSelected(String uid, Vector repeatIndexes) throws XFormsException
  {
    XFormsAbstractElement e = getXFormsDocument().getElementByUniqueId(uid);
    String itemValue;
    if (e instanceof XFormsUIItemElement)
      itemValue = ((XFormsUIItemElement)e).getItemValue(repeatIndexes);
    else if (e instanceof XFormsUIItemsetElement)
    {
      XFormsUIValueElement v = (XFormsUIValueElement)((XFormsUIItemsetElement)e).valueChild();
      itemValue = v == null ? null : v.getStorageValue(repeatIndexes);
    }
    else
      return false;
    String value = getValue(repeatIndexes);
    if (itemValue == null || value == null)
      return false;
    if (getLocalName() == XFormsConstants.SELECT1)
      return value.trim().equals(itemValue.trim());
    return Arrays.asList(value.trim().split("\\s+")).contains(itemValue.trim());
  }
}

// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.ui.XFormsUIRepeatElement: an
// xforms:repeat over its node-set, with its index and window.
package oracle.xml.xforms.doc.ui;

import oracle.xml.xforms.doc.RepeatProperties;
import oracle.xml.xforms.doc.XFormsDocument;

public class XFormsUIRepeatElement extends XFormsUIAbstractElement
{
  private RepeatProperties properties;

  public XFormsUIRepeatElement(XFormsDocument doc, String namespaceURI, String qualifiedName,
                               String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  public RepeatProperties getRepeatProperties()
  {
    if (properties == null)
      properties = new RepeatProperties(getAttribute("startindex"), getAttribute("number"));
    return properties;
  }

  protected boolean isRepeating()
  {
    return true;
  }

  protected int currentIndex()
  {
    return getRepeatProperties().getIndex();
  }
}

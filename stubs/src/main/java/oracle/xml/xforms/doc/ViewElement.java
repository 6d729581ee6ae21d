// Stand-in for the vendor's XForms view class oracle.xml.xforms.doc.ViewElement: an element of a
// ViewDocument, linked to the XForms document element it renders (if any).
package oracle.xml.xforms.doc;

import oracle.xml.parser.v2.XMLElement;

public class ViewElement extends XMLElement
{
  private final XFormsAbstractElement source;
  private boolean insideRepeat;
  private ViewElement selectElement;

  public ViewElement(ViewDocument doc, String namespaceURI, String qualifiedName, String localName,
                     XFormsAbstractElement source)
  {
    super(doc, namespaceURI, qualifiedName, localName);
    this.source = source;
  }

  /** The element of the XForms document this element renders, or null. */
  public XFormsAbstractElement getXFormsElement()
  {
    return source;
  }

  /** The CSS property cached on the source element ("" if none). */
  public String getCSSProperty(String name)
  {
    return source == null ? "" : source.getCSSProperty(name);
  }

  public boolean insideRepeat()
  {
    return insideRepeat;
  }

  public void setInsideRepeat()
  {
    insideRepeat = true;
  }

  /** The select (or select1) view element this element (an item) belongs to. */
  public void setSelectElement(ViewElement select)
  {
    selectElement = select;
  }

  public ViewElement getSelectElement()
  {
    return selectElement;
  }
}

// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.ui.XFormsUICaseElement: an
// xforms:case; the selected case of a switch is the one toggled to last, else the one with
// selected="true", else the first.
package oracle.xml.xforms.doc.ui;

import oracle.xml.xforms.doc.XFormsDocument;

import org.w3c.dom.Node;

public class XFormsUICaseElement extends XFormsUIAbstractElement
{
  private Boolean selected;

  public XFormsUICaseElement(XFormsDocument doc, String namespaceURI, String qualifiedName,
                             String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  public boolean isSelected()
  {
    if (selected != null)
      return selected;
    XFormsUICaseElement first = null, marked = null;
    for (Node c = getParentNode().getFirstChild(); c != null; c = c.getNextSibling())
      if (c instanceof XFormsUICaseElement)
      {
        XFormsUICaseElement k = (XFormsUICaseElement)c;
        if (k.selected != null && k.selected)
          return k == this;
        if (first == null)
          first = k;
        if (marked == null && "true".equals(k.getAttribute("selected")))
          marked = k;
      }
    return (marked != null ? marked : first) == this;
  }

  /** Makes this case the selected one of its switch. */
  public void toggle()
  {
    for (Node c = getParentNode().getFirstChild(); c != null; c = c.getNextSibling())
      if (c instanceof XFormsUICaseElement)
        ((XFormsUICaseElement)c).selected = c == this;
  }
}

// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.ui.XFormsUIOutputElement: an
// xforms:output, bound by ref or computed by its value expression.
package oracle.xml.xforms.doc.ui;

import java.util.Vector;

import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Node;

public class XFormsUIOutputElement extends XFormsUIFormControlElement
{
  public XFormsUIOutputElement(XFormsDocument doc, String namespaceURI, String qualifiedName,
                               String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  /** The context node the value expression is evaluated at. */
  public Node getContextNode(Vector repeatIndexes) throws XFormsException
  {
    return contextNode(repeatIndexes);
  }

  /** The value expression (attribute value), or null. */
  public Object getValueXPathExpr()
  {
    return hasAttribute("value") ? getAttribute("value") : null;
  }

  public String getValue(Vector repeatIndexes) throws XFormsException
  {
    if (!hasBinding() && hasAttribute("value"))
      return evalString(getAttribute("value"), getContextNode(repeatIndexes));
    return super.getValue(repeatIndexes);
  }
}

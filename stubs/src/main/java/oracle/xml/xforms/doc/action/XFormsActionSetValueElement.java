// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.action.XFormsActionSetValueElement:
// an xforms:setvalue of the node it is bound to, to the value of its value expression or to its
// text.
package oracle.xml.xforms.doc.action;

import java.util.Vector;

import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Node;

public class XFormsActionSetValueElement extends XFormsActionControlElement
{
  public XFormsActionSetValueElement(XFormsDocument doc, String namespaceURI, String qualifiedName,
                                     String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  public Node getContextNode() throws XFormsException
  {
    return contextNode(new Vector());
  }

  public Object getReferencedNode() throws XFormsException
  {
    return bindingNode(new Vector());
  }

  /** The value expression, or null when the value is the element's text. */
  public Object getValueExpression() throws XFormsException
  {
    return hasAttribute("value") ? getAttribute("value") : null;
  }

  /** The value to set, computed at the bound node. */
  public String computeValue(Node target) throws XFormsException
  {
    Object expr = getValueExpression();
    return expr == null ? getTextContent() : evalString((String)expr, target);
  }
}

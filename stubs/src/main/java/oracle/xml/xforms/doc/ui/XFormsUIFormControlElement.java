// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.ui.XFormsUIFormControlElement: a
// form control bound to an instance node, with the node's value and model item properties, and
// the invalid values entered for it.
package oracle.xml.xforms.doc.ui;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.doc.XFormsMessage;
import oracle.xml.xforms.doc.model.ModelItemProperties;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.RenderableXFormsUINode;

import org.w3c.dom.Node;

public class XFormsUIFormControlElement extends XFormsUIAbstractElement
  implements RenderableXFormsUINode
{
  private final Map<String, String> invalidValues = new HashMap<>();

  public XFormsUIFormControlElement(XFormsDocument doc, String namespaceURI, String qualifiedName,
                                    String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  /** The string value of the bound node, or null if the control is bound to none. */
  public String getValue(Vector repeatIndexes) throws XFormsException
  {
    if (!hasBinding())
      return null;
    Node n = getReferencedNode(repeatIndexes);
    return n == null ? null : valueOf(n);
  }

  /** The schema type name of the bound node ("string" if untyped), or null without a node. */
  public String getPrimitiveType(Vector repeatIndexes) throws XFormsException
  {
    Node n = hasBinding() ? getReferencedNode(repeatIndexes) : null;
    if (n == null)
      return null;
    String t = ModelItemProperties.typeName(n);
    return t == null ? "string" : t;
  }

  public boolean isReadOnly(Vector repeatIndexes) throws XFormsException
  {
    Node n = hasBinding() ? getReferencedNode(repeatIndexes) : null;
    return n != null && ModelItemProperties.isReadOnly(n);
  }

  public boolean isRelevant(Vector repeatIndexes) throws XFormsException
  {
    Node n = hasBinding() ? getReferencedNode(repeatIndexes) : null;
    return n == null ? !hasBinding() : ModelItemProperties.isRelevant(n);
  }

  public boolean isRelevant() throws XFormsException
  {
    return isRelevant(new Vector());
  }

  public boolean isRequired(Vector repeatIndexes) throws XFormsException
  {
    Node n = hasBinding() ? getReferencedNode(repeatIndexes) : null;
    return n != null && ModelItemProperties.isRequired(n);
  }

  public boolean isValid(Vector repeatIndexes) throws XFormsException
  {
    Node n = hasBinding() ? getReferencedNode(repeatIndexes) : null;
    return n == null || ModelItemProperties.isValid(n);
  }

  /** Keeps a value entered for the control (by its view name) that was not accepted. */
  public void setInvalidValue(String name, String value)
  {
    invalidValues.put(name, value);
  }

  public String getInvalidValue(String name)
  {
    return invalidValues.get(name);
  }

  public void clearInvalidValues()
  {
    invalidValues.clear();
  }

  /** Raises the control's alert (its xforms:alert child) as a message of the control. */
  public void doAlert() throws XFormsException
  {
    XFormsAbstractElement alert = xformsChild(XFormsConstants.ALERT);
    if (alert == null)
      return;
    UIContext ui = getXFormsDocument().getUIProperties().getUIContext();
    ui.addElementMessage(this, new XFormsMessage("modeless", ui.nextMessageId(), alert));
  }
}

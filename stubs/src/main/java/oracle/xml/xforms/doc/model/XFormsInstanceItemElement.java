// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.model.XFormsInstanceItemElement: an
// element of instance data, with its instance id and model item properties.
package oracle.xml.xforms.doc.model;

import oracle.xml.parser.schema.XSDSimpleType;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.doc.XFormsReferencedNode;
import oracle.xml.xforms.processor.dependency.InstanceNode;

import org.w3c.dom.Node;

public class XFormsInstanceItemElement extends XFormsAbstractElement
  implements XFormsReferencedNode, InstanceNode
{
  private String instanceId;
  private XFormsInstanceElement instanceElement;
  private XFormsModelElement modelElement;

  public XFormsInstanceItemElement(XFormsDocument doc, String namespaceURI, String qualifiedName,
                                   String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  public String getInstanceId()
  {
    if (instanceId == null)
      instanceId = getXFormsDocument().nextInstanceId();
    return instanceId;
  }

  /** The schema type of the node (from its binds or xsi:type), or null. */
  public XSDSimpleType getSimpleType()
  {
    return ModelItemProperties.simpleType(this);
  }

  public boolean isReadOnly()
  {
    return ModelItemProperties.isReadOnly(this);
  }

  public boolean isRelevant()
  {
    return ModelItemProperties.isRelevant(this);
  }

  public boolean isRequired()
  {
    return ModelItemProperties.isRequired(this);
  }

  public boolean isSatisfyConstraint()
  {
    return ModelItemProperties.isValid(this);
  }

  public void setXFormsInstanceElementRecursive(XFormsInstanceElement inst)
  {
    instanceElement = inst;
    for (Node c = getFirstChild(); c != null; c = c.getNextSibling())
      if (c instanceof XFormsInstanceItemElement)
        ((XFormsInstanceItemElement)c).setXFormsInstanceElementRecursive(inst);
  }

  public void setXFormsModelElementRecursive(XFormsModelElement model)
  {
    modelElement = model;
    for (Node c = getFirstChild(); c != null; c = c.getNextSibling())
      if (c instanceof XFormsInstanceItemElement)
        ((XFormsInstanceItemElement)c).setXFormsModelElementRecursive(model);
  }

  /** The model of this instance data: the one set, else the enclosing one. */
  public XFormsModelElement getXFormsModelElement()
  {
    if (modelElement != null)
      return modelElement;
    for (Node p = getParentNode(); p != null; p = p.getParentNode())
      if (p instanceof XFormsModelElement)
        return (XFormsModelElement)p;
    return null;
  }
}

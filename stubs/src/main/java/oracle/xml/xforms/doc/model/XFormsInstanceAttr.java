// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.model.XFormsInstanceAttr: an
// attribute of instance data, with its instance id and model item properties.
package oracle.xml.xforms.doc.model;

import oracle.xml.parser.schema.XSDSimpleType;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.xforms.doc.XFormsAttr;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.doc.XFormsReferencedNode;
import oracle.xml.xforms.processor.dependency.InstanceNode;

public class XFormsInstanceAttr extends XFormsAttr implements XFormsReferencedNode, InstanceNode
{
  private String instanceId;

  public XFormsInstanceAttr(XMLDocument doc, String namespaceURI, String qualifiedName,
                            String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  public String getInstanceId()
  {
    if (instanceId == null)
      instanceId = ((XFormsDocument)getOwnerDocument()).nextInstanceId();
    return instanceId;
  }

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
}

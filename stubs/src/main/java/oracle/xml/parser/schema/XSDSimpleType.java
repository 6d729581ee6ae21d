// Stand-in for the vendor's XML parser class oracle.xml.parser.schema.XSDSimpleType: a simple
// type of XML Schema, wrapping a Xerces simple type definition.
package oracle.xml.parser.schema;

import org.apache.xerces.xs.XSSimpleTypeDefinition;

public class XSDSimpleType extends XSDNode
{
  private final XSSimpleTypeDefinition type;

  public XSDSimpleType(XSSimpleTypeDefinition type)
  {
    this.type = type;
  }

  /** The Xerces type definition this type wraps. */
  public XSSimpleTypeDefinition getTypeDefinition()
  {
    return type;
  }

  /** The primitive kind, an index into XSDTypeConstants.sTypes (0 for list and union types). */
  public int getBasicType()
  {
    XSSimpleTypeDefinition primitive = type.getPrimitiveType();
    return primitive == null ? 0 : primitiveIndex(primitive.getName());
  }

  /** "atomic", "list" or "union" (interned), or null for the absent variety. */
  public String getVariety()
  {
    switch (type.getVariety())
    {
      case XSSimpleTypeDefinition.VARIETY_ATOMIC: return "atomic";
      case XSSimpleTypeDefinition.VARIETY_LIST: return "list";
      case XSSimpleTypeDefinition.VARIETY_UNION: return "union";
      default: return null;
    }
  }

  private static int primitiveIndex(String name)
  {
    for (int i = 1; i < XSDTypeConstants.sTypes.length; i++)
      if (XSDTypeConstants.sTypes[i].equals(name))
        return i;
    return 0;
  }
}

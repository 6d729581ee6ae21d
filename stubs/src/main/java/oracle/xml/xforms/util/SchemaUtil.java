// Stand-in for the vendor's XForms class oracle.xml.xforms.util.SchemaUtil: the item type of a
// list type and the member types of a union type (Xerces type definitions).
package oracle.xml.xforms.util;

import java.util.Vector;

import oracle.xml.parser.schema.XSDSimpleType;

import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSSimpleTypeDefinition;

public class SchemaUtil
{
  private static final SchemaUtil INSTANCE = new SchemaUtil();

  public static SchemaUtil getInstance()
  {
    return INSTANCE;
  }

  public XSDSimpleType getItemTypeFromSimpleType(XSDSimpleType type)
  {
    XSSimpleTypeDefinition item = type.getTypeDefinition().getItemType();
    return item == null ? null : new XSDSimpleType(item);
  }

  public Vector getMembersFromSimpleType(XSDSimpleType type)
  {
    Vector v = new Vector();
    XSObjectList members = type.getTypeDefinition().getMemberTypes();
    for (int i = 0; members != null && i < members.getLength(); i++)
      v.add(new XSDSimpleType((XSSimpleTypeDefinition)members.item(i)));
    return v;
  }
}

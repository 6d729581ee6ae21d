// Stand-in for the vendor's XForms class oracle.xml.xforms.util.Util: helpers on repeat index
// Vectors, the schema types of instance nodes and their facets (Xerces type definitions), and
// revalidation of an instance node with the nodes under it.
package oracle.xml.xforms.util;

import java.util.Vector;

import oracle.xml.parser.schema.XSDConstrainingFacet;
import oracle.xml.parser.schema.XSDSimpleType;
import oracle.xml.parser.schema.XSDTypeConstants;
import oracle.xml.xforms.doc.model.ModelItemProperties;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.processor.XFormsProcessor;

import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Util
{
  private static final String[] FACETS = {
    XSDTypeConstants.LENGTH, XSDTypeConstants.MINLENGTH, XSDTypeConstants.MAXLENGTH,
    XSDTypeConstants.PATTERN, XSDTypeConstants.WHITESPACE, XSDTypeConstants.MAXINCLUSIVE,
    XSDTypeConstants.MAXEXCLUSIVE, XSDTypeConstants.MININCLUSIVE, XSDTypeConstants.MINEXCLUSIVE,
    XSDTypeConstants.TOTAL_DIGITS, XSDTypeConstants.FRACTION_DIGITS, XSDTypeConstants.ENUMERATION};
  private static final short[] KINDS = {
    XSSimpleTypeDefinition.FACET_LENGTH, XSSimpleTypeDefinition.FACET_MINLENGTH,
    XSSimpleTypeDefinition.FACET_MAXLENGTH, XSSimpleTypeDefinition.FACET_PATTERN,
    XSSimpleTypeDefinition.FACET_WHITESPACE, XSSimpleTypeDefinition.FACET_MAXINCLUSIVE,
    XSSimpleTypeDefinition.FACET_MAXEXCLUSIVE, XSSimpleTypeDefinition.FACET_MININCLUSIVE,
    XSSimpleTypeDefinition.FACET_MINEXCLUSIVE, XSSimpleTypeDefinition.FACET_TOTALDIGITS,
    XSSimpleTypeDefinition.FACET_FRACTIONDIGITS, XSSimpleTypeDefinition.FACET_ENUMERATION};

  private Util() {}

  public static Vector createVectorCopy(Vector v)
  {
    return v == null ? new Vector() : new Vector(v);
  }

  /** The schema type of an instance node, or null. */
  public static XSDSimpleType getSimpleType(Object node)
  {
    return node instanceof Node ? ModelItemProperties.simpleType((Node)node) : null;
  }

  /** The facet of the given name (XSDTypeConstants) the type has, or null. */
  public static XSDConstrainingFacet getConstrainingFacet(XSDSimpleType type, String name)
  {
    XSSimpleTypeDefinition def = type.getTypeDefinition();
    for (int i = 0; i < FACETS.length; i++)
      if (FACETS[i].equals(name) && def.isDefinedFacet(KINDS[i]))
      {
        if (KINDS[i] == XSSimpleTypeDefinition.FACET_ENUMERATION
            || KINDS[i] == XSSimpleTypeDefinition.FACET_PATTERN)
        {
          StringList l = KINDS[i] == XSSimpleTypeDefinition.FACET_ENUMERATION
                       ? def.getLexicalEnumeration() : def.getLexicalPattern();
          Vector values = new Vector();
          for (int j = 0; j < l.getLength(); j++)
            values.add(l.item(j));
          return new XSDConstrainingFacet(name, values);
        }
        return new XSDConstrainingFacet(name, def.getLexicalFacetValue(KINDS[i]));
      }
    return null;
  }

  /**
   * Whether the node and its attributes and elements, those of them that are relevant, are valid
   * (type and constraint) and, where required, not empty.
   */
  public static boolean revalidateInstanceItem(XFormsProcessor processor, Node node)
    throws XFormsException
  {
    if (!ModelItemProperties.isRelevant(node))
      return true;
    String value = node instanceof Attr ? node.getNodeValue() : node.getTextContent();
    if (!ModelItemProperties.isValid(node) || ModelItemProperties.isRequired(node) && value.length() == 0)
      return false;
    NamedNodeMap attributes = node.getAttributes();
    for (int i = 0; attributes != null && i < attributes.getLength(); i++)
      if (!revalidateInstanceItem(processor, attributes.item(i)))
        return false;
    for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling())
      if (c.getNodeType() == Node.ELEMENT_NODE && !revalidateInstanceItem(processor, c))
        return false;
    return true;
  }
}

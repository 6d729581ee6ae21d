// Stand-in for the vendor's XML parser class oracle.xml.parser.schema.XSDConstrainingFacet: one
// facet of a simple type, in lexical form, taken from a Xerces type definition.
package oracle.xml.parser.schema;

import java.util.Vector;

public class XSDConstrainingFacet extends XSDNode
{
  private final String name;
  private final String lexicalValue;
  private final Vector lexicalEnumeration;

  /** A facet with one value, such as length or pattern. */
  public XSDConstrainingFacet(String name, String lexicalValue)
  {
    this.name = name;
    this.lexicalValue = lexicalValue;
    this.lexicalEnumeration = null;
  }

  /** A facet with several values (enumeration, or several patterns). */
  public XSDConstrainingFacet(String name, Vector lexicalEnumeration)
  {
    this.name = name;
    this.lexicalValue = lexicalEnumeration.isEmpty() ? null : (String)lexicalEnumeration.get(0);
    this.lexicalEnumeration = lexicalEnumeration;
  }

  public String getLexicalValue()
  {
    return lexicalValue;
  }

  public Vector getLexicalEnumeration()
  {
    return lexicalEnumeration;
  }
}

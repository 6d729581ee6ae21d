// Stand-in for the vendor's XML parser class oracle.xml.parser.schema.XSDNode: the base of the
// stand-in's schema components.
package oracle.xml.parser.schema;

public abstract class XSDNode
{
}

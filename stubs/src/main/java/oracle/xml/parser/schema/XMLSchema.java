// Stand-in for the vendor's XML parser class oracle.xml.parser.schema.XMLSchema: a holder for a
// loaded XML schema; callers only pass it on.
package oracle.xml.parser.schema;

public class XMLSchema extends XSDNode
{
}

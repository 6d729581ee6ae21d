// Stand-in for the vendor's XML parser interface oracle.xml.parser.v2.NSResolver: maps a
// namespace prefix to its URI.
package oracle.xml.parser.v2;

public interface NSResolver
{
  String resolveNamespacePrefix(String prefix);
}

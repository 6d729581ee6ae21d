// Stand-in for the vendor's XML parser class oracle.xml.parser.v2.ViewAbstractAttr: the base of
// the attributes of a rendered view document.
package oracle.xml.parser.v2;

public abstract class ViewAbstractAttr extends XMLAttr
{
  protected ViewAbstractAttr(XMLDocument doc, String namespaceURI, String qualifiedName,
                             String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }
}

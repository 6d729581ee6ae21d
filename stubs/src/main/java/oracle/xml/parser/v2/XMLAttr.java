// Stand-in for the vendor's XML parser attribute node (package oracle.xml.parser.v2): a Xerces
// AttrNSImpl with interned names, the base of the stand-in's typed attributes.
package oracle.xml.parser.v2;

import org.apache.xerces.dom.AttrNSImpl;
import org.w3c.dom.DOMException;

public class XMLAttr extends AttrNSImpl implements XMLNode
{
  /** An attribute made by the parser, which gives the local name apart. */
  protected XMLAttr(XMLDocument doc, String namespaceURI, String qualifiedName, String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
    internNames();
  }

  /** An attribute made through Document.createAttributeNS. */
  protected XMLAttr(XMLDocument doc, String namespaceURI, String qualifiedName)
    throws DOMException
  {
    super(doc, namespaceURI, qualifiedName);
    internNames();
  }

  /** An attribute made through Document.createAttribute (no namespace). */
  protected XMLAttr(XMLDocument doc, String name) throws DOMException
  {
    super(doc, XMLSupport.intern(name));
    internNames();
  }

  private void internNames()
  {
    name = XMLSupport.intern(name);
    localName = XMLSupport.intern(localName);
    namespaceURI = XMLSupport.intern(namespaceURI);
  }

  /** The attribute's name as written, prefix included. */
  public String getQualifiedName()
  {
    return getNodeName();
  }
}

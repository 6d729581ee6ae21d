// Stand-in for the vendor's XML parser class oracle.xml.parser.v2.XMLDocument: a Xerces
// DocumentImpl whose factory methods make the stand-in's typed nodes (XMLElement, XMLAttr,
// XMLText, DTD) with interned names. DOMParser has Xerces build parsed documents of this class
// (or of a subclass, which overrides the factory methods to make its own node types).
package oracle.xml.parser.v2;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class XMLDocument extends DocumentImpl implements XMLNode
{
  public XMLDocument()
  {
    super();
  }

  public Element createElement(String tagName) throws DOMException
  {
    return new XMLElement(this, tagName);
  }

  public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException
  {
    return new XMLElement(this, namespaceURI, qualifiedName);
  }

  /** Called by the Xerces parser for each element it builds. */
  public Element createElementNS(String namespaceURI, String qualifiedName, String localName)
    throws DOMException
  {
    return new XMLElement(this, namespaceURI, qualifiedName, localName);
  }

  public Attr createAttribute(String name) throws DOMException
  {
    return new XMLAttr(this, name);
  }

  public Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException
  {
    return new XMLAttr(this, namespaceURI, qualifiedName);
  }

  /** Called by the Xerces parser for each attribute it builds. */
  public Attr createAttributeNS(String namespaceURI, String qualifiedName, String localName)
    throws DOMException
  {
    return new XMLAttr(this, namespaceURI, qualifiedName, localName);
  }

  public Text createTextNode(String data)
  {
    return new XMLText(this, data);
  }

  public DocumentFragment createDocumentFragment()
  {
    return new XMLDocumentFragment(this);
  }

  public DocumentType createDocumentType(String qualifiedName, String publicId, String systemId)
    throws DOMException
  {
    return new DTD(this, qualifiedName, publicId, systemId);
  }
}

// Stand-in for the vendor's XML parser class oracle.xml.parser.v2.XMLElement: a Xerces
// ElementNSImpl whose name, local name and namespace are interned strings, so callers may compare
// them with ==. Subclasses (typed elements of other document types) call the protected
// constructors from their document's createElementNS.
package oracle.xml.parser.v2;

import org.apache.xerces.dom.ElementNSImpl;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLElement extends ElementNSImpl implements XMLNode
{
  /** An element made by the parser, which gives the local name apart. */
  protected XMLElement(XMLDocument doc, String namespaceURI, String qualifiedName,
                       String localName) throws DOMException
  {
    // an empty namespace is no namespace, as in Document.createElementNS
    super(doc, "".equals(namespaceURI) ? null : namespaceURI, qualifiedName, localName);
    internNames();
  }

  /** An element made through Document.createElementNS. */
  protected XMLElement(XMLDocument doc, String namespaceURI, String qualifiedName)
    throws DOMException
  {
    super(doc, namespaceURI, qualifiedName);
    internNames();
  }

  /** An element made through Document.createElement (no namespace). */
  protected XMLElement(XMLDocument doc, String tagName) throws DOMException
  {
    super(doc, XMLSupport.intern(tagName));
    internNames();
  }

  private void internNames()
  {
    name = XMLSupport.intern(name);
    localName = XMLSupport.intern(localName);
    namespaceURI = XMLSupport.intern(namespaceURI);
  }

  /** The element's name as written, prefix included. */
  public String getQualifiedName()
  {
    return getNodeName();
  }

  /**
   * The name an element is known by: the local name for an element in no namespace,
   * "{uri}local" for one in a namespace.
   */
  public String getExpandedName()
  {
    String local = getLocalName() != null ? getLocalName() : getNodeName();
    return getNamespaceURI() == null ? local : "{" + getNamespaceURI() + "}" + local;
  }

  /** Appends a text node holding the given text. */
  public void addText(String text)
  {
    appendChild(getOwnerDocument().createTextNode(text));
  }

  /**
   * The child elements (not deeper descendants) with the given local name and namespace URI,
   * in document order; "*" matches any name or any namespace. A null or empty namespace URI
   * matches elements in no namespace.
   */
  public NodeList getChildrenByTagName(String name, String namespaceURI)
  {
    XMLNodeList list = new XMLNodeList();
    String ns = namespaceURI == null || namespaceURI.length() == 0 ? null : namespaceURI;
    for (Node n = getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n.getNodeType() != Node.ELEMENT_NODE)
        continue;
      Element e = (Element)n;
      String local = e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
      boolean nameOk = "*".equals(name) || name.equals(local);
      boolean nsOk = "*".equals(namespaceURI)
                  || (ns == null ? e.getNamespaceURI() == null : ns.equals(e.getNamespaceURI()));
      if (nameOk && nsOk)
        list.addNode(e);
    }
    return list;
  }
}

package oracle.panama.xhtml.css;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import oracle.xml.xforms.doc.XFormsAbstractElement;

import org.apache.batik.css.CSSDocumentHandler;
import org.apache.batik.css.CSSOMStyleDeclaration;
import org.apache.batik.css.ElementWithBaseURI;
import org.apache.batik.css.ExtendedElementCSSInlineStyle;
import org.apache.batik.css.value.ValueFactoryMap;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;
import org.w3c.dom.UserDataHandler;
import org.w3c.dom.css.CSSStyleDeclaration;

/**
 * Shows an element of the source document to batik's style computation: the element itself for
 * names, attributes and selectors, its style attribute as inline style (parsed with the value
 * factories), its base URL, and the adapter of its parent element as parent, so that the style
 * batik computes for the parent (cached per adapter) is the one inherited. One adapter is kept
 * per element.
 */
public class BatikElementAdapter implements Element, ExtendedElementCSSInlineStyle, ElementWithBaseURI
{
  private static final Map adapters = new WeakHashMap();

  private final XFormsAbstractElement element;
  private final ValueFactoryMap factories;
  private CSSStyleDeclaration style;

  public BatikElementAdapter(XFormsAbstractElement element, ValueFactoryMap factories)
  {
    this.element = element;
    this.factories = factories;
    synchronized (adapters)
    {
      adapters.put(element, new WeakReference(this));
    }
  }

  /** The adapter of the element (made if there is none yet). */
  private BatikElementAdapter adapterOf(XFormsAbstractElement e)
  {
    synchronized (adapters)
    {
      WeakReference r = (WeakReference)adapters.get(e);
      BatikElementAdapter a = r == null ? null : (BatikElementAdapter)r.get();
      if (a == null || a.factories != factories)
        a = new BatikElementAdapter(e, factories);
      return a;
    }
  }

  public Node getParentNode()
  {
    Node parent = element.getParentNode();
    return parent instanceof XFormsAbstractElement ? adapterOf((XFormsAbstractElement)parent) : parent;
  }

  public Document getOwnerDocument()
  {
    return element.getOwnerDocument();
  }

  public String getBaseURI()
  {
    return element.getBaseURL();
  }

  public boolean hasStyle()
  {
    return element.hasAttributeNS(null, "style");
  }

  public CSSStyleDeclaration getStyle()
  {
    if (style == null)
    {
      CSSOMStyleDeclaration decl = new CSSOMStyleDeclaration(null, CSSDocumentHandler.createParser());
      decl.setValueFactoryMap(factories);
      decl.setCssText(element.getAttributeNS(null, "style"));
      style = decl;
    }
    return style;
  }

  public void setAttribute(java.lang.String a0, java.lang.String a1) throws DOMException
  {
    element.setAttribute(a0, a1);
  }

  public java.lang.String getAttribute(java.lang.String a0)
  {
    return element.getAttribute(a0);
  }

  public java.lang.String getTagName()
  {
    return element.getTagName();
  }

  public void removeAttribute(java.lang.String a0) throws DOMException
  {
    element.removeAttribute(a0);
  }

  public Attr getAttributeNode(java.lang.String a0)
  {
    return element.getAttributeNode(a0);
  }

  public Attr setAttributeNode(Attr a0) throws DOMException
  {
    return element.setAttributeNode(a0);
  }

  public Attr removeAttributeNode(Attr a0) throws DOMException
  {
    return element.removeAttributeNode(a0);
  }

  public NodeList getElementsByTagName(java.lang.String a0)
  {
    return element.getElementsByTagName(a0);
  }

  public java.lang.String getAttributeNS(java.lang.String a0, java.lang.String a1) throws DOMException
  {
    return element.getAttributeNS(a0, a1);
  }

  public void setAttributeNS(java.lang.String a0, java.lang.String a1, java.lang.String a2) throws DOMException
  {
    element.setAttributeNS(a0, a1, a2);
  }

  public void removeAttributeNS(java.lang.String a0, java.lang.String a1) throws DOMException
  {
    element.removeAttributeNS(a0, a1);
  }

  public Attr getAttributeNodeNS(java.lang.String a0, java.lang.String a1) throws DOMException
  {
    return element.getAttributeNodeNS(a0, a1);
  }

  public Attr setAttributeNodeNS(Attr a0) throws DOMException
  {
    return element.setAttributeNodeNS(a0);
  }

  public NodeList getElementsByTagNameNS(java.lang.String a0, java.lang.String a1) throws DOMException
  {
    return element.getElementsByTagNameNS(a0, a1);
  }

  public boolean hasAttribute(java.lang.String a0)
  {
    return element.hasAttribute(a0);
  }

  public boolean hasAttributeNS(java.lang.String a0, java.lang.String a1) throws DOMException
  {
    return element.hasAttributeNS(a0, a1);
  }

  public TypeInfo getSchemaTypeInfo()
  {
    return element.getSchemaTypeInfo();
  }

  public void setIdAttribute(java.lang.String a0, boolean a1) throws DOMException
  {
    element.setIdAttribute(a0, a1);
  }

  public void setIdAttributeNS(java.lang.String a0, java.lang.String a1, boolean a2) throws DOMException
  {
    element.setIdAttributeNS(a0, a1, a2);
  }

  public void setIdAttributeNode(Attr a0, boolean a1) throws DOMException
  {
    element.setIdAttributeNode(a0, a1);
  }

  public void normalize()
  {
    element.normalize();
  }

  public NamedNodeMap getAttributes()
  {
    return element.getAttributes();
  }

  public boolean isSupported(java.lang.String a0, java.lang.String a1)
  {
    return element.isSupported(a0, a1);
  }

  public java.lang.String getNodeName()
  {
    return element.getNodeName();
  }

  public java.lang.String getNodeValue() throws DOMException
  {
    return element.getNodeValue();
  }

  public void setNodeValue(java.lang.String a0) throws DOMException
  {
    element.setNodeValue(a0);
  }

  public short getNodeType()
  {
    return element.getNodeType();
  }

  public NodeList getChildNodes()
  {
    return element.getChildNodes();
  }

  public Node getFirstChild()
  {
    return element.getFirstChild();
  }

  public Node getLastChild()
  {
    return element.getLastChild();
  }

  public Node getPreviousSibling()
  {
    return element.getPreviousSibling();
  }

  public Node getNextSibling()
  {
    return element.getNextSibling();
  }

  public Node insertBefore(Node a0, Node a1) throws DOMException
  {
    return element.insertBefore(a0, a1);
  }

  public Node replaceChild(Node a0, Node a1) throws DOMException
  {
    return element.replaceChild(a0, a1);
  }

  public Node removeChild(Node a0) throws DOMException
  {
    return element.removeChild(a0);
  }

  public Node appendChild(Node a0) throws DOMException
  {
    return element.appendChild(a0);
  }

  public boolean hasChildNodes()
  {
    return element.hasChildNodes();
  }

  public Node cloneNode(boolean a0)
  {
    return element.cloneNode(a0);
  }

  public java.lang.String getNamespaceURI()
  {
    return element.getNamespaceURI();
  }

  public java.lang.String getPrefix()
  {
    return element.getPrefix();
  }

  public void setPrefix(java.lang.String a0) throws DOMException
  {
    element.setPrefix(a0);
  }

  public java.lang.String getLocalName()
  {
    return element.getLocalName();
  }

  public boolean hasAttributes()
  {
    return element.hasAttributes();
  }

  public short compareDocumentPosition(Node a0) throws DOMException
  {
    return element.compareDocumentPosition(a0);
  }

  public java.lang.String getTextContent() throws DOMException
  {
    return element.getTextContent();
  }

  public void setTextContent(java.lang.String a0) throws DOMException
  {
    element.setTextContent(a0);
  }

  public boolean isSameNode(Node a0)
  {
    return element.isSameNode(a0);
  }

  public java.lang.String lookupPrefix(java.lang.String a0)
  {
    return element.lookupPrefix(a0);
  }

  public boolean isDefaultNamespace(java.lang.String a0)
  {
    return element.isDefaultNamespace(a0);
  }

  public java.lang.String lookupNamespaceURI(java.lang.String a0)
  {
    return element.lookupNamespaceURI(a0);
  }

  public boolean isEqualNode(Node a0)
  {
    return element.isEqualNode(a0);
  }

  public java.lang.Object getFeature(java.lang.String a0, java.lang.String a1)
  {
    return element.getFeature(a0, a1);
  }

  public java.lang.Object setUserData(java.lang.String a0, java.lang.Object a1, UserDataHandler a2)
  {
    return element.setUserData(a0, a1, a2);
  }

  public java.lang.Object getUserData(java.lang.String a0)
  {
    return element.getUserData(a0);
  }

}

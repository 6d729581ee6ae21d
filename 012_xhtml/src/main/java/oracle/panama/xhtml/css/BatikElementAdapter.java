/*
 * Every DOM call except the parent, style and base-URL ones passes straight to the wrapped
 * element, so edits made through an adapter change the source document. Only navigation to the
 * parent yields adapters; child, sibling and lookup calls return the source's own nodes. Adapters
 * live in a static weak table keyed by element, so an entry lasts only while both the element and
 * its adapter are referenced elsewhere. The inline style is parsed once, on the first getStyle
 * call, and then kept.
 */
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
  /**
   * WeakHashMap holds its keys weakly, but a strong value would keep its key alive through the
   * adapter's element field. Wrapping each adapter in a WeakReference lets both be collected.
   */
  private static final Map adapters = new WeakHashMap();

  private final XFormsAbstractElement element;
  /**
   * Value factories used to parse the inline style. An adapter found in the table is reused only
   * when it has this same map.
   */
  private final ValueFactoryMap factories;
  /**
   * Parsed inline style; null until the first getStyle call succeeds.
   */
  private CSSStyleDeclaration style;

  public BatikElementAdapter(XFormsAbstractElement element, ValueFactoryMap factories)
  {
    this.element = element;
    this.factories = factories;
    // WeakHashMap is not thread-safe, so every access locks the map itself. Putting the new
    // adapter replaces any earlier one for the element, so later lookups find the newest adapter.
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
      // The reference is cleared once its adapter is collected, so get() can return null even when
      // the entry is still present.
      BatikElementAdapter a = r == null ? null : (BatikElementAdapter)r.get();
      // An adapter built with other factories is not reused. For example, if the parent was last
      // adapted with map A and this adapter holds map B, a new B adapter is made and the table
      // points to it, so the parent's style is parsed with B. The constructor locks the same map
      // again, which Java's reentrant monitors allow.
      if (a == null || a.factories != factories)
        a = new BatikElementAdapter(e, factories);
      return a;
    }
  }

  public Node getParentNode()
  {
    Node parent = element.getParentNode();
    // Reusing the parent's registered adapter lets its cached style serve all its children. A
    // non-element parent, such as the document, is returned unwrapped.
    return parent instanceof XFormsAbstractElement ? adapterOf((XFormsAbstractElement)parent) : parent;
  }

  public Document getOwnerDocument()
  {
    // Returns the source document, not one of adapters, so element lookups through it give plain
    // elements.
    return element.getOwnerDocument();
  }

  public String getBaseURI()
  {
    // Answers ElementWithBaseURI with the element's own base URL, against which relative URLs in
    // its style can be resolved.
    return element.getBaseURL();
  }

  public boolean hasStyle()
  {
    // Checks the style attribute in no namespace, the same attribute getStyle parses.
    return element.hasAttributeNS(null, "style");
  }

  public CSSStyleDeclaration getStyle()
  {
    if (style == null)
    {
      // No parent rule (null), and a fresh parser from CSSDocumentHandler for each declaration.
      CSSOMStyleDeclaration decl = new CSSOMStyleDeclaration(null, CSSDocumentHandler.createParser());
      // The factories are set before the text so that setCssText parses the property values with
      // them.
      decl.setValueFactoryMap(factories);
      // An element without a style attribute still gets a declaration here; hasStyle is how
      // callers tell the two cases apart.
      decl.setCssText(element.getAttributeNS(null, "style"));
      // Stored only after parsing returns, so if parsing throws, style stays null and the next
      // call tries again.
      style = decl;
    }
    return style;
  }

  public void setAttribute(java.lang.String name, java.lang.String value) throws DOMException
  {
    // Writes to the source element. A new style value does not reach a declaration already cached
    // in style.
    element.setAttribute(name, value);
  }

  public java.lang.String getAttribute(java.lang.String name)
  {
    return element.getAttribute(name);
  }

  public java.lang.String getTagName()
  {
    return element.getTagName();
  }

  public void removeAttribute(java.lang.String name) throws DOMException
  {
    element.removeAttribute(name);
  }

  public Attr getAttributeNode(java.lang.String name)
  {
    return element.getAttributeNode(name);
  }

  public Attr setAttributeNode(Attr newAttr) throws DOMException
  {
    return element.setAttributeNode(newAttr);
  }

  public Attr removeAttributeNode(Attr oldAttr) throws DOMException
  {
    return element.removeAttributeNode(oldAttr);
  }

  public NodeList getElementsByTagName(java.lang.String name)
  {
    // Returns the source document's elements, not adapters.
    return element.getElementsByTagName(name);
  }

  public java.lang.String getAttributeNS(java.lang.String namespaceURI, java.lang.String localName) throws DOMException
  {
    return element.getAttributeNS(namespaceURI, localName);
  }

  public void setAttributeNS(java.lang.String namespaceURI, java.lang.String qualifiedName, java.lang.String value) throws DOMException
  {
    element.setAttributeNS(namespaceURI, qualifiedName, value);
  }

  public void removeAttributeNS(java.lang.String namespaceURI, java.lang.String localName) throws DOMException
  {
    element.removeAttributeNS(namespaceURI, localName);
  }

  public Attr getAttributeNodeNS(java.lang.String namespaceURI, java.lang.String localName) throws DOMException
  {
    return element.getAttributeNodeNS(namespaceURI, localName);
  }

  public Attr setAttributeNodeNS(Attr newAttr) throws DOMException
  {
    return element.setAttributeNodeNS(newAttr);
  }

  public NodeList getElementsByTagNameNS(java.lang.String namespaceURI, java.lang.String localName) throws DOMException
  {
    return element.getElementsByTagNameNS(namespaceURI, localName);
  }

  public boolean hasAttribute(java.lang.String name)
  {
    return element.hasAttribute(name);
  }

  public boolean hasAttributeNS(java.lang.String namespaceURI, java.lang.String localName) throws DOMException
  {
    return element.hasAttributeNS(namespaceURI, localName);
  }

  public TypeInfo getSchemaTypeInfo()
  {
    return element.getSchemaTypeInfo();
  }

  public void setIdAttribute(java.lang.String name, boolean isId) throws DOMException
  {
    element.setIdAttribute(name, isId);
  }

  public void setIdAttributeNS(java.lang.String namespaceURI, java.lang.String localName, boolean isId) throws DOMException
  {
    element.setIdAttributeNS(namespaceURI, localName, isId);
  }

  public void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException
  {
    element.setIdAttributeNode(idAttr, isId);
  }

  public void normalize()
  {
    element.normalize();
  }

  public NamedNodeMap getAttributes()
  {
    return element.getAttributes();
  }

  public boolean isSupported(java.lang.String feature, java.lang.String version)
  {
    return element.isSupported(feature, version);
  }

  public java.lang.String getNodeName()
  {
    return element.getNodeName();
  }

  public java.lang.String getNodeValue() throws DOMException
  {
    return element.getNodeValue();
  }

  public void setNodeValue(java.lang.String nodeValue) throws DOMException
  {
    element.setNodeValue(nodeValue);
  }

  public short getNodeType()
  {
    return element.getNodeType();
  }

  public NodeList getChildNodes()
  {
    // Children are the source element's own nodes; only getParentNode wraps.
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

  public Node insertBefore(Node newChild, Node refChild) throws DOMException
  {
    return element.insertBefore(newChild, refChild);
  }

  public Node replaceChild(Node newChild, Node oldChild) throws DOMException
  {
    return element.replaceChild(newChild, oldChild);
  }

  public Node removeChild(Node oldChild) throws DOMException
  {
    return element.removeChild(oldChild);
  }

  public Node appendChild(Node newChild) throws DOMException
  {
    return element.appendChild(newChild);
  }

  public boolean hasChildNodes()
  {
    return element.hasChildNodes();
  }

  public Node cloneNode(boolean deep)
  {
    // Clones the wrapped element, so the copy is a plain element with no adapter.
    return element.cloneNode(deep);
  }

  public java.lang.String getNamespaceURI()
  {
    return element.getNamespaceURI();
  }

  public java.lang.String getPrefix()
  {
    return element.getPrefix();
  }

  public void setPrefix(java.lang.String prefix) throws DOMException
  {
    element.setPrefix(prefix);
  }

  public java.lang.String getLocalName()
  {
    return element.getLocalName();
  }

  public boolean hasAttributes()
  {
    return element.hasAttributes();
  }

  public short compareDocumentPosition(Node other) throws DOMException
  {
    return element.compareDocumentPosition(other);
  }

  public java.lang.String getTextContent() throws DOMException
  {
    return element.getTextContent();
  }

  public void setTextContent(java.lang.String textContent) throws DOMException
  {
    element.setTextContent(textContent);
  }

  public boolean isSameNode(Node other)
  {
    // Answers for the wrapped element, so other is compared with the element rather than with this
    // adapter.
    return element.isSameNode(other);
  }

  public java.lang.String lookupPrefix(java.lang.String namespaceURI)
  {
    return element.lookupPrefix(namespaceURI);
  }

  public boolean isDefaultNamespace(java.lang.String namespaceURI)
  {
    return element.isDefaultNamespace(namespaceURI);
  }

  public java.lang.String lookupNamespaceURI(java.lang.String prefix)
  {
    return element.lookupNamespaceURI(prefix);
  }

  public boolean isEqualNode(Node arg)
  {
    return element.isEqualNode(arg);
  }

  public java.lang.Object getFeature(java.lang.String feature, java.lang.String version)
  {
    return element.getFeature(feature, version);
  }

  public java.lang.Object setUserData(java.lang.String key, java.lang.Object data, UserDataHandler handler)
  {
    // User data is stored on the wrapped element, so any other adapter of the same element sees it
    // as well.
    return element.setUserData(key, data, handler);
  }

  public java.lang.Object getUserData(java.lang.String key)
  {
    return element.getUserData(key);
  }

}

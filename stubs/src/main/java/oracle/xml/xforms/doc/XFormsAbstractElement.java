// Stand-in for the vendor's XForms element class oracle.xml.xforms.doc.XFormsAbstractElement: the
// element type of every element of an XFormsDocument. It keeps the element's unique id, its
// computed CSS style and the CSS properties cached for the view, its properties (event handlers
// among them), and resolves the element's binding (ref, nodeset, bind) in the XForms model.
package oracle.xml.xforms.doc;

import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XMLNodeList;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.RenderableNode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.events.Event;

public class XFormsAbstractElement extends XMLElement implements RenderableNode
{
  private String uniqueId;
  private Object style;
  private CSSStyleSheet css;
  private final Hashtable cssProperties = new Hashtable();
  private final Map<String, Object> properties = new HashMap<>();
  private final Map<String, Integer> eventCounts = new HashMap<>();

  public XFormsAbstractElement(XFormsDocument doc, String namespaceURI, String qualifiedName,
                               String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  public XFormsDocument getXFormsDocument()
  {
    return (XFormsDocument)getOwnerDocument();
  }

  /** The id of this element, unique in its document. */
  public String getUniqueId()
  {
    if (uniqueId == null)
      uniqueId = getXFormsDocument().nextUniqueId();
    return uniqueId;
  }

  void setUniqueId(String id)
  {
    uniqueId = id;
  }

  /** The base URL of this element: its xml:base resolved against the ancestors' and the document's. */
  public String getBaseURL()
  {
    String base;
    Node parent = getParentNode();
    if (parent instanceof XFormsAbstractElement)
      base = ((XFormsAbstractElement)parent).getBaseURL();
    else
      base = getXFormsDocument().getDocumentBaseURL();
    String own = getAttributeNS("http://www.w3.org/XML/1998/namespace", "base");
    if (own == null || own.length() == 0)
      return base;
    try
    {
      return base == null ? new URL(own).toExternalForm() : new URL(new URL(base), own).toExternalForm();
    }
    catch (java.net.MalformedURLException e)
    {
      return own;
    }
  }

  /** The language of this element: xml:lang or lang of it or its nearest ancestor that has one. */
  public String getLang()
  {
    for (Node n = this; n instanceof Element; n = n.getParentNode())
    {
      Element e = (Element)n;
      String lang = e.getAttributeNS("http://www.w3.org/XML/1998/namespace", "lang");
      if (lang.length() == 0)
        lang = e.getAttribute("lang");
      if (lang.length() > 0)
        return lang;
    }
    return null;
  }

  /** The MobileXML height given on the element (attribute mheight), or null. */
  public String getMHeight()
  {
    return hasAttribute("mheight") ? getAttribute("mheight") : null;
  }

  /** The MobileXML width given on the element (attribute mwidth), or null. */
  public String getMWidth()
  {
    return hasAttribute("mwidth") ? getAttribute("mwidth") : null;
  }

  /** The length of this element written as markup: its tags, attributes and text, with its children. */
  public int getNodeLength()
  {
    return length(this);
  }

  private static int length(Node n)
  {
    switch (n.getNodeType())
    {
      case Node.ELEMENT_NODE:
        int len = 2 * n.getNodeName().length() + 5;
        for (int i = 0; i < n.getAttributes().getLength(); i++)
        {
          Node a = n.getAttributes().item(i);
          len += a.getNodeName().length() + a.getNodeValue().length() + 4;
        }
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
          len += length(c);
        return len;
      case Node.TEXT_NODE:
      case Node.CDATA_SECTION_NODE:
        return n.getNodeValue().length();
      default:
        return 0;
    }
  }

  public Object getProperty(String name)
  {
    return properties.get(name);
  }

  public void setProperty(String name, Object value)
  {
    if (value == null)
      properties.remove(name);
    else
      properties.put(name, value);
  }

  /** The computed style of this element, as set by setStyle. */
  public Object getStyle()
  {
    return style;
  }

  public void setStyle(CSSStyleDeclaration style)
  {
    this.style = style;
  }

  /** The style sheet this element (a link or style element) brings in. */
  public void setCSS(CSSStyleSheet css)
  {
    this.css = css;
  }

  public CSSStyleSheet getCSS()
  {
    return css;
  }

  /** The CSS properties cached for the view, by name. */
  public Hashtable getCSSProperty()
  {
    return cssProperties;
  }

  /** The cached value of a CSS property (interned), or "" when it is not cached. */
  public String getCSSProperty(String name)
  {
    String v = (String)cssProperties.get(name);
    return v == null ? "" : v;
  }

  public void setCSSProperty(String name, String value)
  {
    if (value == null)
      cssProperties.remove(name);
    else
      cssProperties.put(name.intern(), value.intern());
  }

  /** Records how many times an event was seen at this element. */
  public void setCount(Event event, int count)
  {
    eventCounts.put(event.getType(), count);
  }

  public int getCount(String eventType)
  {
    Integer c = eventCounts.get(eventType);
    return c == null ? 0 : c;
  }

  void resetCounts()
  {
    eventCounts.clear();
  }

  // ---- binding ----

  /** True if the element has a binding attribute of its own (ref, nodeset or bind). */
  protected boolean hasBinding()
  {
    return hasAttribute("ref") || hasAttribute("nodeset") || hasAttribute("bind");
  }

  /** The nodes this element's binding selects, in the repeat context given (outermost first). */
  protected List<Node> bindingNodes(Vector repeatIndexes) throws XFormsException
  {
    XFormsDocument doc = getXFormsDocument();
    String bind = getAttribute("bind");
    if (bind.length() > 0)
    {
      XFormsAbstractElement b = doc.getBindElement(bind);
      if (b == null)
        throw new XFormsException("Unknown bind: " + bind);
      return b.bindingNodes(repeatIndexes);
    }
    String expr = hasAttribute("nodeset") ? getAttribute("nodeset") : getAttribute("ref");
    if (expr.length() == 0)
      return java.util.Collections.emptyList();
    Node ctx = contextNode(repeatIndexes);
    return XFormsXPath.selectNodes(this, expr, ctx);
  }

  /** The first node of the binding, or null. */
  protected Node bindingNode(Vector repeatIndexes) throws XFormsException
  {
    List<Node> nodes = bindingNodes(repeatIndexes);
    return nodes.isEmpty() ? null : nodes.get(0);
  }

  /**
   * The context node of this element's binding: the node bound by the nearest ancestor that has a
   * binding (the current node of an enclosing repeat or itemset), else the root element of the
   * default instance of the element's model.
   */
  protected Node contextNode(Vector repeatIndexes) throws XFormsException
  {
    for (Node p = getParentNode(); p instanceof XFormsAbstractElement; p = p.getParentNode())
    {
      XFormsAbstractElement a = (XFormsAbstractElement)p;
      if (!a.hasBinding() || a instanceof oracle.xml.xforms.doc.model.XFormsModelElement)
        continue;
      if (a.isRepeating())
      {
        List<Node> nodes = a.bindingNodes(repeatIndexes);
        int depth = a.repeatDepth();
        int index;
        if (repeatIndexes != null && depth < repeatIndexes.size())
          index = ((Number)repeatIndexes.get(depth)).intValue();
        else
          index = a.currentIndex() - 1;
        return index >= 0 && index < nodes.size() ? nodes.get(index) : null;
      }
      return a.bindingNode(repeatIndexes);
    }
    return doc().getDefaultInstanceRoot(modelId());
  }

  private XFormsDocument doc()
  {
    return getXFormsDocument();
  }

  /** The id of the model this element belongs to (attribute model here or on an ancestor), or null. */
  protected String modelId()
  {
    for (Node n = this; n instanceof Element; n = n.getParentNode())
    {
      Element e = (Element)n;
      if (e.getLocalName() == XFormsConstants.MODEL && e.getNamespaceURI() == XFormsConstants.XFORMS_NAMESPACE_URI)
        return e.getAttribute("id");
      if (e.hasAttribute("model"))
        return e.getAttribute("model");
    }
    return null;
  }

  /** Whether this element repeats its content over its node-set (repeat, itemset). */
  protected boolean isRepeating()
  {
    return false;
  }

  /** The 1-based current index of a repeating element. */
  protected int currentIndex()
  {
    return 1;
  }

  /** The number of repeating ancestors of this element. */
  protected int repeatDepth()
  {
    int d = 0;
    for (Node p = getParentNode(); p instanceof XFormsAbstractElement; p = p.getParentNode())
      if (((XFormsAbstractElement)p).isRepeating())
        d++;
    return d;
  }

  /** The string value of an XPath expression evaluated in this element's binding context. */
  protected String evalString(String expr, Node ctx) throws XFormsException
  {
    return XFormsXPath.stringValue(this, expr, ctx);
  }

  protected static NodeList toNodeList(List<Node> nodes)
  {
    XMLNodeList list = new XMLNodeList();
    for (Node n : nodes)
      list.addNode(n);
    return list;
  }

  /** The string value of a node (element text or attribute value). */
  protected static String valueOf(Node n)
  {
    if (n == null)
      return "";
    if (n instanceof XMLNode)
      return ((XMLNode)n).getText();
    return n.getTextContent();
  }

  /** The first child element in the XForms namespace with the given local name, or null. */
  protected XFormsAbstractElement xformsChild(String localName)
  {
    for (Node c = getFirstChild(); c != null; c = c.getNextSibling())
      if (c instanceof XFormsAbstractElement && c.getLocalName() == localName.intern()
          && c.getNamespaceURI() == XFormsConstants.XFORMS_NAMESPACE_URI)
        return (XFormsAbstractElement)c;
    return null;
  }
}

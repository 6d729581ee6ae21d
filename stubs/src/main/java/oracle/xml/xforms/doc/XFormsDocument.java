// Stand-in for the vendor's XForms document class oracle.xml.xforms.doc.XFormsDocument: an
// XMLDocument of the XML parser stand-in (Xerces DOM) whose elements are typed by their XForms,
// XHTML or MobileXML name (XFormsElementTypes), whose instance data are XFormsInstanceItemElement
// and XFormsInstanceAttr nodes, and which keeps the document's ids, sequence numbers, errors, UI
// state, properties and the repeat indexes.
package oracle.xml.xforms.doc;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.XFormsError;
import oracle.xml.xforms.doc.model.XFormsInstanceAttr;
import oracle.xml.xforms.doc.model.XFormsInstanceElement;
import oracle.xml.xforms.doc.model.XFormsInstanceItemElement;
import oracle.xml.xforms.doc.model.XFormsModelElement;
import oracle.xml.xforms.doc.ui.UIProperties;
import oracle.xml.xforms.doc.ui.XFormsUIRepeatElement;
import oracle.xml.xforms.view.XFormsRenderingContext;

import org.apache.xerces.dom.events.EventImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.events.Event;

public class XFormsDocument extends XMLDocument
{
  private static int documentCount;

  /** Set while instance data are built: elements and attributes made are instance nodes. */
  private boolean instanceMode;
  private int uidCount;
  private int iidCount;
  private int seqNum;
  private String documentId;
  private String documentBaseURL;
  private Object style;
  private final XFormsError error = new XFormsError();
  private final UIProperties uiProperties = new UIProperties();
  private final Map<String, Object> properties = new HashMap<>();
  private final Vector usedEventTypes = new Vector();
  private XFormsRenderingContext renderingContext;

  public XFormsDocument()
  {
    super();
    synchronized (XFormsDocument.class)
    {
      documentId = String.valueOf(++documentCount);
    }
  }

  // ---- node factory ----

  public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException
  {
    int colon = qualifiedName.indexOf(':');
    return createElementNS(namespaceURI, qualifiedName,
                           colon < 0 ? qualifiedName : qualifiedName.substring(colon + 1));
  }

  public Element createElementNS(String namespaceURI, String qualifiedName, String localName)
    throws DOMException
  {
    if (instanceMode)
      return new XFormsInstanceItemElement(this, namespaceURI, qualifiedName, localName);
    return XFormsElementTypes.create(this, namespaceURI == null ? null : namespaceURI.intern(),
                                     qualifiedName, localName.intern());
  }

  public Element createElement(String tagName) throws DOMException
  {
    return createElementNS(null, tagName, tagName);
  }

  public Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException
  {
    int colon = qualifiedName.indexOf(':');
    return createAttributeNS(namespaceURI, qualifiedName,
                             colon < 0 ? qualifiedName : qualifiedName.substring(colon + 1));
  }

  public Attr createAttributeNS(String namespaceURI, String qualifiedName, String localName)
    throws DOMException
  {
    if (instanceMode)
      return new XFormsInstanceAttr(this, namespaceURI, qualifiedName, localName);
    return new XFormsAttr(this, namespaceURI, qualifiedName, localName);
  }

  public Attr createAttribute(String name) throws DOMException
  {
    return createAttributeNS(null, name, name);
  }

  /** An event of the given type, ready to dispatch (bubbling, cancelable). */
  public Event createEvent(String type) throws DOMException
  {
    EventImpl e = new EventImpl();
    e.initEvent(type, true, true);
    if (!usedEventTypes.contains(type))
      usedEventTypes.add(type);
    return e;
  }

  // ---- set-up after parsing ----

  /**
   * Makes the content of every xforms:instance (or, for instance data only, the whole document)
   * instance data, numbers the elements, and takes the base URL.
   */
  void init(boolean instanceDataOnly, String baseURL)
  {
    documentBaseURL = baseURL;
    if (instanceDataOnly)
    {
      Element root = getDocumentElement();
      if (root != null)
        replaceChild(toInstanceData(root), root);
    }
    else
    {
      for (XFormsInstanceElement inst : instances())
        for (Node c = inst.getFirstChild(); c != null; )
        {
          Node next = c.getNextSibling();
          if (c.getNodeType() == Node.ELEMENT_NODE)
            inst.replaceChild(toInstanceData(c), c);
          c = next;
        }
    }
    numberElements(getDocumentElement());
  }

  /** A copy of the node (owned by this document) made of instance data nodes. */
  public Node toInstanceData(Node node)
  {
    boolean old = instanceMode;
    instanceMode = true;
    try
    {
      return importNode(node, true);
    }
    finally
    {
      instanceMode = old;
    }
  }

  private void numberElements(Node n)
  {
    if (n instanceof XFormsAbstractElement)
      ((XFormsAbstractElement)n).getUniqueId();
    for (Node c = n == null ? null : n.getFirstChild(); c != null; c = c.getNextSibling())
      numberElements(c);
  }

  String nextUniqueId()
  {
    return String.valueOf(++uidCount);
  }

  public String nextInstanceId()
  {
    return String.valueOf(++iidCount);
  }

  String getDocumentBaseURL()
  {
    return documentBaseURL != null ? documentBaseURL : getDocumentURI();
  }

  // ---- lookups ----

  public Element getElementById(String id)
  {
    Element e = super.getElementById(id);
    return e != null ? e : find(getDocumentElement(), "id", id);
  }

  private static Element find(Node n, String attr, String value)
  {
    if (n instanceof Element && value.equals(((Element)n).getAttribute(attr)))
      return (Element)n;
    for (Node c = n == null ? null : n.getFirstChild(); c != null; c = c.getNextSibling())
    {
      Element e = find(c, attr, value);
      if (e != null)
        return e;
    }
    return null;
  }

  public XFormsAbstractElement getElementByUniqueId(String uid)
  {
    return findUid(getDocumentElement(), uid);
  }

  private static XFormsAbstractElement findUid(Node n, String uid)
  {
    if (n instanceof XFormsAbstractElement && uid.equals(((XFormsAbstractElement)n).getUniqueId()))
      return (XFormsAbstractElement)n;
    for (Node c = n == null ? null : n.getFirstChild(); c != null; c = c.getNextSibling())
    {
      XFormsAbstractElement e = findUid(c, uid);
      if (e != null)
        return e;
    }
    return null;
  }

  /** The instance node with the given instance id, or null. */
  public Node getNodeByInstanceId(String iid)
  {
    for (XFormsInstanceElement inst : instances())
    {
      Node n = findIid(inst, iid);
      if (n != null)
        return n;
    }
    return null;
  }

  private static Node findIid(Node n, String iid)
  {
    if (n instanceof XFormsInstanceItemElement)
    {
      if (iid.equals(((XFormsInstanceItemElement)n).getInstanceId()))
        return n;
      org.w3c.dom.NamedNodeMap attrs = n.getAttributes();
      for (int i = 0; i < attrs.getLength(); i++)
        if (attrs.item(i) instanceof XFormsInstanceAttr
            && iid.equals(((XFormsInstanceAttr)attrs.item(i)).getInstanceId()))
          return attrs.item(i);
    }
    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
    {
      Node f = findIid(c, iid);
      if (f != null)
        return f;
    }
    return null;
  }

  /** All xforms:model elements, in document order. */
  public XFormsModelElement[] getAllXFormsModelElements()
  {
    List<XFormsModelElement> models = new ArrayList<>();
    collect(getDocumentElement(), XFormsModelElement.class, models);
    return models.toArray(new XFormsModelElement[0]);
  }

  /** All xforms:instance elements, in document order. */
  public List<XFormsInstanceElement> instances()
  {
    List<XFormsInstanceElement> list = new ArrayList<>();
    collect(getDocumentElement(), XFormsInstanceElement.class, list);
    return list;
  }

  static <T> void collect(Node n, Class<T> type, List<T> into)
  {
    if (type.isInstance(n))
      into.add(type.cast(n));
    for (Node c = n == null ? null : n.getFirstChild(); c != null; c = c.getNextSibling())
      collect(c, type, into);
  }

  /** The root element of the instance with the given id (the first instance for "" or null). */
  public Element getInstanceRoot(String id)
  {
    for (XFormsInstanceElement inst : instances())
      if (id == null || id.length() == 0 || id.equals(inst.getAttribute("id")))
        return inst.getRootElement();
    return null;
  }

  /** The root element of the first instance of the given model (of the first model for null). */
  public Element getDefaultInstanceRoot(String modelId)
  {
    if (getDocumentElement() instanceof XFormsInstanceItemElement)
      return getDocumentElement();
    for (XFormsModelElement m : getAllXFormsModelElements())
      if (modelId == null || modelId.length() == 0 || modelId.equals(m.getAttribute("id")))
      {
        List<XFormsInstanceElement> list = new ArrayList<>();
        collect(m, XFormsInstanceElement.class, list);
        return list.isEmpty() ? null : list.get(0).getRootElement();
      }
    return null;
  }

  /** The xforms:bind element with the given id, or null. */
  public XFormsAbstractElement getBindElement(String id)
  {
    Element e = find(getDocumentElement(), "id", id);
    return e instanceof XFormsAbstractElement ? (XFormsAbstractElement)e : null;
  }

  /** The current (1-based) index of the repeat with the given id; 0 if there is none. */
  public int getRepeatIndex(String repeatId)
  {
    Element e = find(getDocumentElement(), "id", repeatId);
    return e instanceof XFormsUIRepeatElement
         ? ((XFormsUIRepeatElement)e).getRepeatProperties().getIndex() : 0;
  }

  /** The repeats that are not inside another repeat. */
  public Enumeration getTopLevelRepeats()
  {
    List<XFormsUIRepeatElement> all = new ArrayList<>();
    collect(getDocumentElement(), XFormsUIRepeatElement.class, all);
    Vector top = new Vector();
    for (XFormsUIRepeatElement r : all)
    {
      boolean nested = false;
      for (Node p = r.getParentNode(); p != null; p = p.getParentNode())
        nested |= p instanceof XFormsUIRepeatElement;
      if (!nested)
        top.add(r);
    }
    return top.elements();
  }

  /** Whether the document has an XForms form control. */
  public boolean containsXFormsUIControl()
  {
    List<oracle.xml.xforms.doc.ui.XFormsUIFormControlElement> l = new ArrayList<>();
    collect(getDocumentElement(), oracle.xml.xforms.doc.ui.XFormsUIFormControlElement.class, l);
    return !l.isEmpty();
  }

  /** The XHTML base element (head/base) of the document, or null. */
  public Element getDocBase()
  {
    List<XFormsAbstractElement> all = new ArrayList<>();
    collect(getDocumentElement(), XFormsAbstractElement.class, all);
    for (XFormsAbstractElement e : all)
      if (e.getLocalName() == "base" && e.getNamespaceURI() == XFormsConstants.XHTML_NAMESPACE_URI)
        return e;
    return null;
  }

  // ---- state ----

  public String getDocumentId()
  {
    return documentId;
  }

  public void setDocumentId(String id)
  {
    documentId = id;
  }

  /** Gives the next sequence number of this document (one per rendering sent out). */
  public synchronized String getNextDocumentSeqNum()
  {
    return String.valueOf(++seqNum);
  }

  /** The sequence number a request on the last rendering carries. */
  public synchronized String getExpectedRequestSeqNum()
  {
    return String.valueOf(seqNum);
  }

  public XFormsError getXFormsError()
  {
    return error;
  }

  public UIProperties getUIProperties()
  {
    return uiProperties;
  }

  public Vector getUsedEventTypes()
  {
    return usedEventTypes;
  }

  public void resetEventCounts()
  {
    List<XFormsAbstractElement> all = new ArrayList<>();
    collect(getDocumentElement(), XFormsAbstractElement.class, all);
    for (XFormsAbstractElement e : all)
      e.resetCounts();
  }

  public void setXFormsRenderingContext(XFormsRenderingContext context)
  {
    renderingContext = context;
  }

  public XFormsRenderingContext getXFormsRenderingContext()
  {
    return renderingContext;
  }

  public Object getProperty(String name)
  {
    return properties.get(name);
  }

  public void setProperty(String name, Object value)
  {
    properties.put(name, value);
  }

  /** The computed style of the document (for the root's inheritance), or null. */
  public Object getStyle()
  {
    return style;
  }

  public void setStyle(CSSStyleDeclaration style)
  {
    this.style = style;
  }

  /**
   * Replaces the instance data whose root is the given node by the instance data of another
   * document (its document element).
   */
  public void replaceInstanceData(XFormsInstanceItemElement root, XFormsDocument from)
  {
    Node data = toInstanceData(from.getDocumentElement());
    Node parent = root.getParentNode();
    parent.replaceChild(data, root);
  }

  /** Forgets what the document holds for processing. */
  public void disposeDocument()
  {
    properties.clear();
    renderingContext = null;
    error.reset();
  }
}

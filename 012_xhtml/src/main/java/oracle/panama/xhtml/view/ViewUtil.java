package oracle.panama.xhtml.view;

import java.util.Stack;
import java.util.Vector;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.xforms.doc.ViewDocument;
import oracle.xml.xforms.doc.ui.XFormsUIAbstractElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.XFormsRenderingContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helpers for copying nodes into a target document and for naming elements and attributes
 * with prefixes held in the context.
 */
public class ViewUtil
{
 
  /**
   * This method takes a UI element argument and attempts to resolve the
   * reference node list. The view rendering context is used to derive
   * the repeat index vector, which is passed to the UI element so it
   * can determine if the reference or binding expression is evaluated
   * in context (i.e., under a repeat).
   */
  public static NodeList getReferencedNodeList(XFormsRenderingContext context,
                                               XFormsUIAbstractElement element)
    throws XFormsException
  {
    Vector repeatStack = getRepeatContextStackCopy(context);
    return element.getReferencedNodeList(repeatStack);
  }

  /**
   * Return a Vector containing a snapshot copy of the current repeat context stack.
   * This Vector is a shallow copy of the actual context stack.
   * @param context XFormsRenderingContext (currently AbstractViewRenderingContext).
   */
  @SuppressWarnings("unchecked")
  public static Vector getRepeatContextStackCopy(XFormsRenderingContext context)
  {
    // Stack extends Vector, so addAll copies bottom to top and index 0 is the outermost repeat.
    // The entries themselves are shared, not copied.
    Stack s = (Stack) context.getProperty(ViewConstants.REPEAT_CONTEXT_STACK);
    if (s == null)
    {
      // With no repeat stack set, the result is an empty Vector, never null.
      return new Vector(0);
    }
    Vector v = new Vector(s.size());
    v.addAll(s);
    return v;
  }
  
  /**
   * Create a copy of a node and use the newDocument as the owner of that node.
   * @param node The node to create a copy of
   * @param newDocument The owner document of the node
   * @param includeChildren Include the node's children subtree
   * @param visual this indicated if the copy is a -for-display- copy
   * @return a Node which is initialized by the factory method that created the owner document
   */
  public static Node createCopy(Node node, Document newDocument, boolean includeChildren, boolean visual) 
  {
    // For non-element nodes in visual mode, XML nodes go through importNode, which may turn them
    // into CDATA. Otherwise the standard DOM import honours includeChildren.
    if (node.getNodeType() != Node.ELEMENT_NODE)
    {
      if (visual && newDocument instanceof XMLDocument && node instanceof XMLNode) {
        return importNode( (XMLDocument) newDocument, (XMLNode) node);
      }
      return newDocument.importNode(node, includeChildren);
    }
    XMLElement element = (XMLElement)node;
    Element newElement;
    // Only a visual copy into a ViewDocument is built from the source element itself. Every other
    // copy is a plain namespaced element with the same qualified name.
    if ( visual && newDocument instanceof ViewDocument) {
      ViewDocument vdoc = (ViewDocument) newDocument;      
      newElement = vdoc.createElement(element);
    } else {
      newElement = newDocument.createElementNS(element.getNamespaceURI(), element.getQualifiedName());
    }
    NamedNodeMap attributes = element.getAttributes();
    Attr attr = null;
    // The loop ends at the first null item, which NamedNodeMap returns once i reaches its length.
    for(int i = 0; (attr = (Attr)attributes.item(i)) != null; i++)
    {
      String namespaceURI = attr.getNamespaceURI();
      // The qualified name keeps the source prefix, so xml:lang stays xml:lang.
      String qualifiedName = attr.getName();
      String value = attr.getNodeValue();
      newElement.setAttributeNS(namespaceURI, qualifiedName, value);
    }
    if (includeChildren)
    {
      NodeList children = element.getChildNodes();
      for(int i = 0; i < children.getLength(); i++)
      {
        // Below the first level, copying is always deep. Recursion depth equals the depth of the
        // subtree.
        Node childCopy = ViewUtil.createCopy(children.item(i), newDocument, true, visual);
        newElement.appendChild(childCopy);
      }
    }
    return newElement;
  }
  

  /**
   * Imports a text or CDATA node into a view document; otherwise creates a CDATA
   * section holding the node's value.
   */
  public static XMLNode importNode(XMLDocument newdoc, XMLNode testNode) {
    if (newdoc instanceof ViewDocument) {
      ViewDocument viewdoc = (ViewDocument) newdoc;
      switch (testNode.getNodeType()) {        
        case Node.CDATA_SECTION_NODE:
            return (XMLNode) viewdoc.createCDATASection(testNode);
        case Node.TEXT_NODE:    
            return (XMLNode) viewdoc.createTextNode(testNode);
      }
    }
    // Any other case, including text copied into a non-view document, becomes a CDATA section
    // holding the node's value. For example, a comment "x" becomes CDATA "x".
    return (XMLNode) newdoc.createCDATASection(testNode.getNodeValue());
  }
  
  /**
   * Set an attribute on an element. For now use a simple delegate method.
   */
  public static void setAttribute(AbstractViewRenderingContext context, Element element, String attributeName, String attributeValue)
  {
    element.setAttribute(attributeName, attributeValue);
  }  

  /**
   * Appends an attribute value to an existing one. If no value currently exists, create it.
   */
  public static void appendAttributeValue(AbstractViewRenderingContext context, Element element, String attributeName, String attributeValue)
  {
    if (element.hasAttribute(attributeName)) {
      // Values are joined with no separator: "a b" plus "c" gives "a bc". A null addition leaves
      // the value unchanged.
      element.setAttribute(attributeName, element.getAttribute(attributeName) + ((attributeValue == null) ? "" : attributeValue));
    } else {
      element.setAttribute(attributeName, attributeValue);
    }

  }  
  
  /**
   * Set a namespaced attribute for an element.
   */
  public static void setAttributeNS(AbstractViewRenderingContext context, Element element, String nsPrefixKey, String namespaceURI, String localName, String attrValue)
  {
    String nsPrefix = (String) context.getProperty(nsPrefixKey);
    // For example, prefix "x" and local name "uid" give "x:uid". With no prefix the result is
    // "uid" in the same namespace.
    String qualifiedName = ((nsPrefix == null) || (nsPrefix.length() == 0)) ? localName : (nsPrefix + ":" + localName);
    element.setAttributeNS(namespaceURI, qualifiedName, attrValue);
  }

  /**
   * Set an extra attribute for the tag
   */
  public static void setExtraAttribute(AbstractViewRenderingContext context, Element element, String attributeName, String attributeValue)
  {
    setAttributeNS(context, element, ViewConstants.EXTRA_NS_PREFIX_KEY, ViewConstants.EXTRA_NS_URI, attributeName, attributeValue);
  }  

  /**
   * Set an unique id  for an element using the extra namespace
   */
  public static void setUniqueIdAttribute(AbstractViewRenderingContext context, Element element, String id)
  {
    setExtraAttribute(context, element, ViewConstants.UID, id);
  }  
     
  /**
   * Create an element using the correct namespace prefix from the context, if available. The localName is 
   * concatenated with the prefix (if one exists) in front of it.
   */
  public static Element createElementNS(AbstractViewRenderingContext context, Document doc, String nsPrefixKey, String namespaceURI, String localName)
  {
    String nsPrefix = (String) context.getProperty(nsPrefixKey);
    String qualifiedName = ((nsPrefix == null) || (nsPrefix.length() == 0)) ? localName : (nsPrefix + ":" + localName);
    return doc.createElementNS(namespaceURI, qualifiedName);
  }
  
  /**
   * Create an extra element, using the extra namespace and current prefix.
   */
  public static Element createExtraElement(AbstractViewRenderingContext context, Document doc, String localName)
  {
    return createElementNS(context, doc, ViewConstants.EXTRA_NS_PREFIX_KEY, ViewConstants.EXTRA_NS_URI, localName);
  }
}

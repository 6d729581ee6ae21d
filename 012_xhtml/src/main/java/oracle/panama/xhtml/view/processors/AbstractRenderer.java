package oracle.panama.xhtml.view.processors;

import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.walker.AbstractProcessingWalker;
import oracle.xml.parser.v2.NSResolver;
import oracle.xml.parser.v2.XMLNodeList;
import oracle.xml.xforms.XFormsConstants;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeFilter;

/**
 * Base class for renderers walking an XML document; resolves the short
 * namespace prefixes used by the renderers and offers attribute copying helpers.
 */

public abstract class AbstractRenderer extends AbstractProcessingWalker implements NSResolver
{
  /**
   * Short prefixes recognised by resolveNamespacePrefix. They are plain public statics, so
   * reassigning one changes which prefix maps to each namespace.
   */
  public static String XHTML   = "h";
  public static String EXTRA   = "e";
  public static String STYLE   = "s";
  public static String MXML    = "m";
  public static String XFORMS  = "f";

  public AbstractRenderer()
  {
  }

  public short acceptNode(org.w3c.dom.Node n)
  {
    // Returns the same value for every node, so this walker filters out nothing.
    return NodeFilter.FILTER_ACCEPT;
  }

  public void process(org.w3c.dom.Element e)
  {
  }

  public void postProcess(org.w3c.dom.Element e)
  {
  }

  /**
   * Keeps only element children, in document order. The result is an empty list when there are
   * none.
   */
  public NodeList getChildElements(org.w3c.dom.Element e)
  {
    NodeList nl = e.getChildNodes();
    XMLNodeList xnl = new XMLNodeList();

    int len = nl.getLength();

    if (len > 0)
    {
      for (int i=0; i<len; i++)
      {
        Node n = nl.item(i);
        if (n.getNodeType() == Node.ELEMENT_NODE)
        {
          xnl.addNode(n);
        }
      }
    }
    return xnl;
  }

  public String resolveNamespacePrefix(String prefix)
  {
    // prefix must not be null. Any prefix other than the five listed resolves to null.
    String prefix_intern = prefix.intern();

    if (XHTML.equals(prefix_intern))
    {
      return ViewConstants.XHTML_NS_URI;
    }
    else if (EXTRA.equals(prefix_intern))
    {
      return ViewConstants.EXTRA_NS_URI;
    }
    else if (XFORMS.equals(prefix_intern))
    {
      return XFormsConstants.XFORMS_NAMESPACE_URI;
    }
    else if (MXML.equals(prefix_intern))
    {
      return ViewConstants.MXML_NS_URI;
    }
    else if (STYLE.equals(prefix_intern))
    {
      return ViewConstants.STYLE_NS_URI;
    }
    else
    {
      return null;
    }
  }

  /**
   * Copy one attribute value from a node into another one.
   * @param d a destination Element.
   * @param s a source Element.
   * @param ns a namespace of the attribute.
   * @param attr the target attribute name.
   * @exception java.lang.Exception thrown when an error occurs.
   */
  void copyAttribute(Element d, Element s,
                      String ns, String attr) throws java.lang.Exception
  {
    // Copies nothing when the source lacks the attribute. The shallow clone gives the destination
    // its own attribute node.
    Attr at = s.getAttributeNodeNS(ns, attr);
    if (at != null)
    {
      if (at.getLocalName() != "__style__")
      {
        d.setAttributeNodeNS((Attr)at.cloneNode(false));
      }
    }
  }

  /**
   * Copy all the attribute values from a node into another one.
   * @param d a destination Element.
   * @param s a source Node.
   * @exception java.lang.Exception thrown when an error occurs.
   */
  void copyAttributes(Element d, Node s
                      ) throws java.lang.Exception
  {
    NamedNodeMap n =  s.getAttributes();
    if (n != null)
    {
      Node node = null;
      // Stops at the first null item, which is reached after the last attribute.
      for (int i=0; (node=n.item(i))!=null; i++)
      {
        if (node.getLocalName() != "__style__")
        {
          d.setAttributeNodeNS((Attr)node.cloneNode(false));
        }
      }
    }
  }
}

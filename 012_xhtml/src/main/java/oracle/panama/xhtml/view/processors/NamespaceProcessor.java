package oracle.panama.xhtml.view.processors;

import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Declares the mxml, extra and style namespaces on the html root. It records each chosen prefix in
 * the context under its prefix key for later processors to use.
 */
public class NamespaceProcessor extends AbstractViewProcessor
{
  private static NamespaceProcessor instance = new NamespaceProcessor();

  /**
   * Returns the singleton instance of the NamespaceProcessor
   *
   * @return the NamespaceProcessor instance
   */
  public static NamespaceProcessor getInstance()
  {
    return instance;
  }

  private NamespaceProcessor()
  {
  }

  /**
   * This is not gated on isVisual, so it runs in both passes. annotateNS reuses an existing
   * declaration, so running twice adds no second one.
   */
  public void process(
       AbstractViewRenderingContext context,
       XFormsAbstractElement source)
    throws XFormsException
  {
    XMLElement target = context.getCurrentElement();

    String localName = source.getLocalName();
    String namespaceURI = source.getNamespaceURI();

    // The namespace URI is compared case-insensitively, but the local name must be exactly "html".
    if((ViewConstants.XHTML_NS_URI.equals(namespaceURI)||
        ViewConstants.XHTML_NS_URI.equalsIgnoreCase(namespaceURI)) &&
        "html".equals(localName))
    {
      // Order matters: each call sees the xmlns attributes added by the calls before it.
      annotateNS(context, target, ViewConstants.MXML_NS_PREFIX_KEY, ViewConstants.MXML_NS_URI);
      annotateNS(context, target, ViewConstants.EXTRA_NS_PREFIX_KEY, ViewConstants.EXTRA_NS_URI);
      annotateNS(context, target, "style", ViewConstants.STYLE_NS_URI);
    }
  }

  private void annotateNS(AbstractViewRenderingContext context, XMLElement element,
                          String nsPrefix, String nsURI)
  {
    // navigate through the DOM element and identify if ux ns prefix has already 
    // been assigned to the namespace
    NamedNodeMap attrs = element.getAttributes();
    // If there are no attributes, nothing is declared and no prefix property is set.
    if(attrs != null)
    {
      String attrValue = null;
      int length = attrs.getLength();
      String newNSPrefix;

      // first check if the element already has ux NS defined
      for(int i=0; i < length; i++)
      {
        Node attr = attrs.item(i);
        try
        {
          // A value that cannot be read counts as no match rather than aborting.
          attrValue = attr.getNodeValue();
        }
        catch(DOMException e)
        {
          attrValue = null;
        }
        if(nsURI.equals(attrValue) ||
           nsURI.equalsIgnoreCase(attrValue))
        {
          String attrPrefix;
          try
          {
            attrPrefix = attr.getPrefix();
          }
          catch(DOMException e)
          {
            attrPrefix = null;
          }
          // Only a prefixed xmlns:p declaration is reused. Another attribute that happens to hold
          // the URI, or a default xmlns, is skipped.
          if("xmlns".equals(attrPrefix))
          {
            newNSPrefix = attr.getLocalName();
            context.setProperty(nsPrefix, newNSPrefix);
            return;
          }
        }
      }

      newNSPrefix = nsPrefix;
      // element doesn't have ux ns url defined, check if ux ns prefix has already been
      // used by another namespace, if yes, create a new ux ns prefix
      attrValue = element.getAttributeNS("http://www.w3.org/2000/xmlns/", newNSPrefix);
      // If the preferred prefix is bound to another URI, numbered variants are tried. For example,
      // if "style" is taken, "style0" is tried, then "style1", until a free one is found.
      if(attrValue != null && attrValue.length() > 0)
      {
        int i = 0;
        while(attrValue != null && attrValue.length() > 0)
        {
          newNSPrefix = nsPrefix + i;
          attrValue = element.getAttributeNS("http://www.w3.org/2000/xmlns/", newNSPrefix);
          i++;
        }
      }
      // Later processors must read the prefix from this property; it may differ from the key.
      context.setProperty(nsPrefix, newNSPrefix);
      element.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + newNSPrefix, nsURI);
    }
  }
}

// Stand-in for the vendor's XForms view class oracle.xml.xforms.doc.ViewDocument: the document a
// view is generated into. Its elements are ViewElements linked to the source elements they render;
// its attributes are ViewAbstractAttrs. The URL, object and format hooks set on it are applied to
// the whole view when generation ends (setViewGeneration(false)): URL attributes are rewritten,
// objects adapted and the values of bound form controls formatted.
package oracle.xml.xforms.doc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oracle.xml.parser.v2.ViewAbstractAttr;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.ui.XFormsUIFormControlElement;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ViewDocument extends XMLDocument
{
  /** The attributes holding URLs that the URL hook rewrites. */
  private static final String[] URL_ATTRIBUTES = {"href", "action", "src", "data", "classid",
                                                  "usemap", "archive", "codebase"};
  private static final String EXTRA_NS_URI = "urn:oracle:iasw-internal:mxml.1.0";

  private final Map<String, Object> properties = new HashMap<>();
  private ViewRewriteURL rewriteURL;
  private ViewObject viewObject;
  private ViewFormat viewFormat;
  private boolean generating;

  public ViewDocument()
  {
    super();
  }

  /** A view element rendering the given source element, with its name. */
  public Element createElement(XMLElement source)
  {
    return new ViewElement(this, source.getNamespaceURI(), source.getNodeName(),
                           source.getLocalName() != null ? source.getLocalName() : source.getNodeName(),
                           source instanceof XFormsAbstractElement ? (XFormsAbstractElement)source : null);
  }

  /** A view element rendering the given source element, with another name. */
  public Element createElement(XFormsAbstractElement source, String namespaceURI, String qualifiedName)
  {
    int colon = qualifiedName.indexOf(':');
    return new ViewElement(this, namespaceURI, qualifiedName,
                           colon < 0 ? qualifiedName : qualifiedName.substring(colon + 1), source);
  }

  public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException
  {
    int colon = qualifiedName.indexOf(':');
    return createElementNS(namespaceURI, qualifiedName,
                           colon < 0 ? qualifiedName : qualifiedName.substring(colon + 1));
  }

  public Element createElementNS(String namespaceURI, String qualifiedName, String localName)
    throws DOMException
  {
    return new ViewElement(this, namespaceURI, qualifiedName, localName, null);
  }

  public Element createElement(String tagName) throws DOMException
  {
    return new ViewElement(this, null, tagName, tagName, null);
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
    return new ViewAttr(this, namespaceURI, qualifiedName, localName);
  }

  public Attr createAttribute(String name) throws DOMException
  {
    return new ViewAttr(this, null, name, name);
  }

  /** A text node with the text of the given source node. */
  public Node createTextNode(XMLNode source)
  {
    return createTextNode(source.getNodeValue());
  }

  /** A CDATA section with the text of the given source node. */
  public Node createCDATASection(XMLNode source)
  {
    return createCDATASection(source.getNodeValue());
  }

  public Object getProperty(String name)
  {
    return properties.get(name);
  }

  public void setProperty(String name, Object value)
  {
    properties.put(name, value);
  }

  public void setViewRewriteURL(ViewRewriteURL hook)
  {
    rewriteURL = hook;
  }

  public void setViewObject(ViewObject hook)
  {
    viewObject = hook;
  }

  public void setViewFormat(ViewFormat hook)
  {
    viewFormat = hook;
  }

  /** Brackets view generation; at its end the hooks are applied to the view. */
  public void setViewGeneration(boolean on)
  {
    boolean ending = generating && !on;
    generating = on;
    if (ending)
      applyHooks();
  }

  /** Forgets the properties and hooks. */
  public void disposeDocument()
  {
    properties.clear();
    rewriteURL = null;
    viewObject = null;
    viewFormat = null;
  }

  private void applyHooks()
  {
    List<ViewElement> all = new ArrayList<>();
    XFormsDocument.collect(getDocumentElement(), ViewElement.class, all);
    for (ViewElement ve : all)
    {
      if (viewObject != null && ve.getLocalName() == "object"
          && ve.getNamespaceURI() == XFormsConstants.XHTML_NAMESPACE_URI && ve.hasAttribute("data"))
        viewObject.objectAdaptation(ve, ve.getAttribute("type"), absolute(ve, ve.getAttribute("data")), true);
      if (rewriteURL != null && ve.getNamespaceURI() == XFormsConstants.XHTML_NAMESPACE_URI)
        for (String name : URL_ATTRIBUTES)
        {
          Attr a = ve.getAttributeNodeNS(null, name);
          if (a instanceof ViewAbstractAttr && a.getValue().length() > 0)
            a.setValue(rewriteURL.rewriteURL(ve, (ViewAbstractAttr)a, absolute(ve, a.getValue())));
        }
      if (viewFormat != null && !ve.insideRepeat() && !ve.hasAttributeNS(EXTRA_NS_URI, "value")
          && ve.getXFormsElement() instanceof XFormsUIFormControlElement)
        formatValue(ve, (XFormsUIFormControlElement)ve.getXFormsElement());
      // form controls (submit and trigger too) of a view get the name their request parameter takes (XF + unique id)
      if (viewFormat != null && !ve.insideRepeat() && !ve.hasAttributeNS(EXTRA_NS_URI, "uid")
          && ve.getXFormsElement() instanceof XFormsUIFormControlElement)
      {
        String prefix = ve.lookupPrefix(EXTRA_NS_URI);
        ve.setAttributeNS(EXTRA_NS_URI, prefix == null ? "uid" : prefix + ":uid",
                          "XF" + ve.getXFormsElement().getUniqueId());
      }
    }
  }

  /** The URL resolved against the base URL of the element's source (as it is without one). */
  private static String absolute(ViewElement ve, String url)
  {
    String base = ve.getXFormsElement() == null ? null : ve.getXFormsElement().getBaseURL();
    try
    {
      return base == null ? url : new java.net.URL(new java.net.URL(base), url).toExternalForm();
    }
    catch (java.net.MalformedURLException e)
    {
      return url;
    }
  }

  /** Writes the formatted value of the form control a view element renders (extra:value). */
  private void formatValue(ViewElement ve, XFormsUIFormControlElement control)
  {
    try
    {
      Node node = control.getReferencedNode(new Vector());
      if (!(node instanceof XFormsReferencedNode))
        return;
      String value = viewFormat.format(control, (XFormsReferencedNode)node,
                                       XFormsAbstractElement.valueOf(node));
      String prefix = ve.lookupPrefix(EXTRA_NS_URI);
      ve.setAttributeNS(EXTRA_NS_URI, prefix == null ? "value" : prefix + ":value", value);
    }
    catch (Exception e)
    {
      // a control whose binding fails keeps no value
    }
  }

  /** An attribute of a view. */
  static class ViewAttr extends ViewAbstractAttr
  {
    ViewAttr(ViewDocument doc, String namespaceURI, String qualifiedName, String localName)
    {
      super(doc, namespaceURI, qualifiedName, localName);
    }
  }
}

// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.action.XFormsActionLoadElement: an
// xforms:load of the URL in its resource attribute or in the node it is bound to.
package oracle.xml.xforms.doc.action;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;

public class XFormsActionLoadElement extends XFormsActionControlElement
{
  public XFormsActionLoadElement(XFormsDocument doc, String namespaceURI, String qualifiedName,
                                 String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  /** The node bound (ref or bind), or null. */
  public Object getReferencedNode() throws XFormsException
  {
    return hasBinding() ? bindingNode(new Vector()) : null;
  }

  /** The URL to load, resolved against the given base URL. */
  public String getUriWithBaseURL(URL base) throws XFormsException
  {
    Object node = getReferencedNode();
    String uri = node != null ? valueOf((org.w3c.dom.Node)node) : getAttribute(XFormsConstants.RESOURCE);
    try
    {
      return base == null ? new URL(uri).toExternalForm() : new URL(base, uri).toExternalForm();
    }
    catch (MalformedURLException e)
    {
      throw new XFormsException("Invalid URL to load: " + uri, e);
    }
  }
}

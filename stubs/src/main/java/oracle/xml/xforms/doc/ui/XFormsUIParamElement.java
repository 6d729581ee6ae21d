// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.ui.XFormsUIParamElement: a
// parameter whose value is computed by its value expression.
package oracle.xml.xforms.doc.ui;

import java.util.Vector;

import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Node;

public class XFormsUIParamElement extends XFormsUIAbstractElement
{
  public XFormsUIParamElement(XFormsDocument doc, String namespaceURI, String qualifiedName,
                              String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  public Node getContextNode(Vector repeatIndexes) throws XFormsException
  {
    return contextNode(repeatIndexes);
  }

  public Object getValueXPathExpr()
  {
    return hasAttribute("value") ? getAttribute("value") : null;
  }
}

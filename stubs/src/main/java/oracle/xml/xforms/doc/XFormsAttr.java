// Stand-in for the vendor's XForms attribute class oracle.xml.xforms.doc.XFormsAttr: an attribute
// of an XFormsDocument whose value may hold XPath expressions in braces, evaluated in the binding
// context of its element.
package oracle.xml.xforms.doc;

import java.util.Vector;

import oracle.xml.parser.v2.XMLAttr;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Node;

public class XFormsAttr extends XMLAttr
{
  public XFormsAttr(XMLDocument doc, String namespaceURI, String qualifiedName, String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  /**
   * The value with each {expression} replaced by its string value, evaluated with the element's
   * context node in the repeat context given.
   */
  public String getXPathValue(Vector repeatIndexes) throws XFormsException
  {
    String v = getValue();
    if (v.indexOf('{') < 0 || !(getOwnerElement() instanceof XFormsAbstractElement))
      return v;
    XFormsAbstractElement owner = (XFormsAbstractElement)getOwnerElement();
    Node ctx = owner.hasBinding() ? owner.bindingNode(repeatIndexes) : owner.contextNode(repeatIndexes);
    StringBuilder b = new StringBuilder();
    int i = 0;
    while (i < v.length())
    {
      int open = v.indexOf('{', i);
      int close = open < 0 ? -1 : v.indexOf('}', open);
      if (open < 0 || close < 0)
      {
        b.append(v, i, v.length());
        break;
      }
      b.append(v, i, open);
      b.append(owner.evalString(v.substring(open + 1, close), ctx));
      i = close + 1;
    }
    return b.toString();
  }
}

// Stand-in for the vendor's XForms text class oracle.xml.xforms.doc.XFormsText: a text node of an
// XFormsDocument.
package oracle.xml.xforms.doc;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLText;

public class XFormsText extends XMLText
{
  public XFormsText(XMLDocument doc, String data)
  {
    super(doc, data);
  }
}

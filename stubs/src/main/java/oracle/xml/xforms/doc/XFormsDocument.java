// Stand-in for the vendor's XForms document class oracle.xml.xforms.doc.XFormsDocument: an
// XMLDocument of the XML parser stand-in (Xerces DOM).
package oracle.xml.xforms.doc;

import oracle.xml.parser.v2.XMLDocument;

public class XFormsDocument extends XMLDocument
{
  public XFormsDocument()
  {
    super();
  }
}

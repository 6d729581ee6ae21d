// Stand-in for the vendor's XForms parser class oracle.xml.xforms.doc.XFormsDOMParser: the XML
// parser stand-in (on Xerces) building its documents as XFormsDocument.
package oracle.xml.xforms.doc;

import oracle.xml.parser.v2.DOMParser;

public class XFormsDOMParser extends DOMParser
{
  public XFormsDOMParser()
  {
    super(XFormsDocument.class);
  }
}

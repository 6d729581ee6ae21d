// Stand-in for the vendor's XForms parser class oracle.xml.xforms.doc.XFormsDOMParser: the XML
// parser stand-in (on Xerces) building its documents as XFormsDocument. After a parse the content
// of each xforms:instance (with the attribute "oracle.xml.parser.DOMParser.InstanceDataOnly" set
// to true, the whole document) is made instance data.
package oracle.xml.xforms.doc;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLParseException;

import org.xml.sax.SAXException;

public class XFormsDOMParser extends DOMParser
{
  private static final String INSTANCE_DATA_ONLY = "oracle.xml.parser.DOMParser.InstanceDataOnly";
  private static final String DOCUMENT_BASE_URL = "oracle.xml.parser.DOMParser.DocumentBaseURL";

  public XFormsDOMParser()
  {
    super(XFormsDocument.class);
  }

  public void parse(InputStream in) throws XMLParseException, SAXException, IOException
  {
    super.parse(in);
    initDocument();
  }

  public void parse(Reader in) throws XMLParseException, SAXException, IOException
  {
    super.parse(in);
    initDocument();
  }

  private void initDocument()
  {
    Object only = getAttribute(INSTANCE_DATA_ONLY);
    Object base = getAttribute(DOCUMENT_BASE_URL);
    ((XFormsDocument)getDocument()).init(Boolean.TRUE.equals(only),
                                         base == null ? null : base.toString());
  }
}

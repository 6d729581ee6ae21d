// Stand-in for the vendor's XML parser document fragment (package oracle.xml.parser.v2): a Xerces
// DocumentFragmentImpl; XSLProcessor returns a transformation's result in one.
package oracle.xml.parser.v2;

import org.apache.xerces.dom.DocumentFragmentImpl;

public class XMLDocumentFragment extends DocumentFragmentImpl implements XMLNode
{
  protected XMLDocumentFragment(XMLDocument doc)
  {
    super(doc);
  }
}

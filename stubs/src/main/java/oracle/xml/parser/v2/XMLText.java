// Stand-in for the vendor's XML parser class oracle.xml.parser.v2.XMLText: a Xerces TextImpl.
package oracle.xml.parser.v2;

import org.apache.xerces.dom.TextImpl;

public class XMLText extends TextImpl implements XMLNode
{
  protected XMLText(XMLDocument doc, String data)
  {
    super(doc, data);
  }

  /** True if the text holds XML white space only. */
  public boolean isWhiteSpaceNode()
  {
    return XMLSupport.isWhiteSpace(getData());
  }
}

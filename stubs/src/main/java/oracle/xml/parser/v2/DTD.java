// Stand-in for the vendor's XML parser class oracle.xml.parser.v2.DTD: a Xerces DocumentTypeImpl.
// A DTD read by DOMParser.parseDTD or given to DOMParser.setDoctype keeps its declarations, so
// that the parser can use it for documents it parses later.
package oracle.xml.parser.v2;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import org.apache.xerces.dom.DocumentTypeImpl;
import org.xml.sax.InputSource;

public class DTD extends DocumentTypeImpl implements XMLNode
{
  /** The external subset's bytes, when the DTD was read on its own. */
  private byte[] declarations;

  protected DTD(XMLDocument doc, String name, String publicId, String systemId)
  {
    super(doc, name, publicId, systemId);
  }

  /** Keeps the bytes of a DTD read on its own; it then has no system id of its own. */
  void setDeclarations(byte[] bytes)
  {
    declarations = bytes;
    systemID = null;
  }

  byte[] declarations()
  {
    return declarations;
  }

  /** The declarations as a parser input, or null if this DTD has none to give. */
  InputSource declarationsSource()
  {
    InputSource src;
    if (declarations != null)
      src = new InputSource(new ByteArrayInputStream(declarations));
    else if (getInternalSubset() != null)
      src = new InputSource(new StringReader(getInternalSubset()));
    else
      return null;
    src.setPublicId(getPublicId());
    src.setSystemId(getSystemId());
    return src;
  }
}

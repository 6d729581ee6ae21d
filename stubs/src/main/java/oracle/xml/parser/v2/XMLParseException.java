// Stand-in for the vendor's XML parser class oracle.xml.parser.v2.XMLParseException: a
// well-formedness or validity error found by DOMParser, with its place in the input.
package oracle.xml.parser.v2;

import org.xml.sax.SAXParseException;

public class XMLParseException extends SAXParseException
{
  public XMLParseException(SAXParseException cause)
  {
    super(cause.getMessage(), cause.getPublicId(), cause.getSystemId(),
          cause.getLineNumber(), cause.getColumnNumber(), cause);
  }
}

// Stand-in for the vendor's XML parser class oracle.xml.parser.v2.XSLException: an XPath or
// XSLT failure.
package oracle.xml.parser.v2;

public class XSLException extends Exception
{
  public XSLException(String message)
  {
    super(message);
  }
}

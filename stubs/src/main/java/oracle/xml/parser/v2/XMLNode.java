// Stand-in for the vendor's XML parser type oracle.xml.parser.v2.XMLNode: the node interface that
// every node of the stand-in's documents implements. XPath runs on the JDK's javax.xml.xpath,
// printing on the JDK's identity transformer.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public interface XMLNode extends Node
{
  /**
   * Evaluates an XPath 1.0 expression with this node as context node. Prefixes resolve through
   * the namespace declarations in scope at this node.
   */
  default NodeList selectNodes(String xpath) throws XSLException
  {
    return XMLSupport.selectNodes(this, xpath);
  }

  /** The text of this node: its character data, or the text of all its descendants. */
  default String getText()
  {
    return getTextContent();
  }

  /** Writes this node as XML in UTF-8. */
  default void print(OutputStream out) throws IOException
  {
    XMLSupport.print(this, out, "UTF-8");
  }

  /** Writes this node as XML in the given encoding (a Java or IANA name). */
  default void print(OutputStream out, String encoding) throws IOException
  {
    XMLSupport.print(this, out, encoding);
  }

  /** Writes this node as XML to a writer. */
  default void print(PrintWriter out) throws IOException
  {
    XMLSupport.print(this, out);
  }
}

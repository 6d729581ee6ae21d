// Part of the stand-in for the vendor's XML parser (oracle.xml.parser.v2): XPath, printing and
// the parser settings shared by the stand-in's classes, on the JDK's javax.xml.xpath and TrAX.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Collections;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helpers behind the XMLNode default methods. selectNodes evaluates XPath 1.0 with a fresh
 * factory and a namespace context that resolves prefixes at the context node (at the root element
 * for a document), then copies the hits into an XMLNodeList and wraps expression errors as
 * XSLException. print runs an identity transformer, keeps a document's doctype ids, omits the XML
 * declaration for other nodes, and turns TransformerException into IOException.
 */
final class XMLSupport
{
  private XMLSupport() {}

  static XMLNodeList selectNodes(Node context, String expr) throws XSLException
  {
    XPath xpath = newXPathFactory().newXPath();
    Node scope = context.getNodeType() == Node.DOCUMENT_NODE
               ? ((Document)context).getDocumentElement() : context;
    xpath.setNamespaceContext(new NamespaceContext()
    {
      public String getNamespaceURI(String prefix)
      {
        if (XMLConstants.XML_NS_PREFIX.equals(prefix))
          return XMLConstants.XML_NS_URI;
        String ns = scope == null ? null
                  : scope.lookupNamespaceURI(prefix.length() == 0 ? null : prefix);
        return ns == null ? XMLConstants.NULL_NS_URI : ns;
      }
      public String getPrefix(String uri) { return scope == null ? null : scope.lookupPrefix(uri); }
      public Iterator<String> getPrefixes(String uri)
      {
        String p = getPrefix(uri);
        return p == null ? Collections.emptyIterator() : Collections.singletonList(p).iterator();
      }
    });
    try
    {
      NodeList found = (NodeList)xpath.evaluate(expr, context, XPathConstants.NODESET);
      XMLNodeList list = new XMLNodeList();
      for (int i = 0; i < found.getLength(); i++)
        list.addNode(found.item(i));
      return list;
    }
    catch (XPathExpressionException e)
    {
      XSLException x = new XSLException(expr + ": " + e.getMessage());
      x.initCause(e);
      throw x;
    }
  }

  private static final String[] XPATH_LIMITS =
    {"jdk.xml.xpathExprGrpLimit", "jdk.xml.xpathExprOpLimit", "jdk.xml.xpathTotalOpLimit"};

  /**
   * An XPath factory without the JDK's limits on groups and operators per expression (the
   * vendor's XPath has none, and callers build long predicates), unless the limits are set as
   * system properties. The JDK reads them when the factory is made.
   */
  private static synchronized XPathFactory newXPathFactory()
  {
    String[] set = new String[XPATH_LIMITS.length];
    for (int i = 0; i < XPATH_LIMITS.length; i++)
      if ((set[i] = System.getProperty(XPATH_LIMITS[i])) == null)
        System.setProperty(XPATH_LIMITS[i], "0");
    try
    {
      return XPathFactory.newDefaultInstance();
    }
    finally
    {
      for (int i = 0; i < XPATH_LIMITS.length; i++)
        if (set[i] == null)
          System.clearProperty(XPATH_LIMITS[i]);
    }
  }

  static void print(Node node, OutputStream out, String encoding) throws IOException
  {
    transform(node, new StreamResult(out), encoding);
    out.flush();
  }

  static void print(Node node, Writer out) throws IOException
  {
    transform(node, new StreamResult(out), null);
    out.flush();
  }

  private static void transform(Node node, Result result, String encoding) throws IOException
  {
    try
    {
      Transformer t = TransformerFactory.newDefaultInstance().newTransformer();
      if (encoding != null)
        t.setOutputProperty(OutputKeys.ENCODING, encoding);
      if (node.getNodeType() == Node.DOCUMENT_NODE)
      {
        DocumentType dt = ((Document)node).getDoctype();
        if (dt != null && dt.getSystemId() != null)
        {
          t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, dt.getSystemId());
          if (dt.getPublicId() != null)
            t.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, dt.getPublicId());
        }
      }
      else
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      t.transform(new DOMSource(node), result);
    }
    catch (TransformerException e)
    {
      throw new IOException(e.getMessageAndLocation(), e);
    }
  }

  /** True if s holds XML white space only (an empty string included). */
  static boolean isWhiteSpace(String s)
  {
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c != ' ' && c != '\t' && c != '\n' && c != '\r')
        return false;
    }
    return true;
  }

  static String intern(String s)
  {
    return s == null ? null : s.intern();
  }
}

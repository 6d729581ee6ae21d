// Stand-in for the vendor's XForms class oracle.xml.xforms.doc.model.XFormsSubmissionElement: an
// xforms:submission, which serializes the instance data it selects (ref or bind, else the whole
// default instance) as XML or as name=value pairs of its leaf elements, and tells where the
// answer goes (replace all, instance or none).
package oracle.xml.xforms.doc.model;

import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XFormsSubmissionElement extends XFormsAbstractElement
{
  public XFormsSubmissionElement(XFormsDocument doc, String namespaceURI, String qualifiedName,
                                 String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  /** The action URL, resolved against the given base URL. */
  public String getActionWithBaseURL(URL base) throws XFormsException
  {
    String action = getAttribute("action");
    try
    {
      return base == null ? new URL(action).toExternalForm() : new URL(base, action).toExternalForm();
    }
    catch (MalformedURLException e)
    {
      throw new XFormsException("Invalid submission action: " + action, e);
    }
  }

  /** The instance node submitted. */
  public Node getSubmitInstanceNode() throws XFormsException
  {
    Node n = hasBinding() ? bindingNode(new Vector()) : contextNode(new Vector());
    if (n == null)
      throw new XFormsException("Submission " + getAttribute("id") + " selects no instance data");
    return n;
  }

  /** "&" or the separator attribute's value. */
  public String getSeparator()
  {
    return hasAttribute("separator") ? getAttribute("separator") : "&";
  }

  /** The node serialized as XML (relevant nodes only). */
  public String getSubmitInstanceData(Node node) throws XFormsException
  {
    try
    {
      Node copy = relevantCopy(node);
      Transformer t = TransformerFactory.newDefaultInstance().newTransformer();
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      StringWriter w = new StringWriter();
      t.transform(new DOMSource(copy), new StreamResult(w));
      return w.toString();
    }
    catch (Exception e)
    {
      throw new XFormsException("Cannot serialize the instance data", e);
    }
  }

  private static Node relevantCopy(Node node)
  {
    Node copy = node.cloneNode(true);
    prune(node, copy);
    return copy;
  }

  private static void prune(Node orig, Node copy)
  {
    Node o = orig.getFirstChild(), c = copy.getFirstChild();
    while (o != null)
    {
      Node nextO = o.getNextSibling(), nextC = c.getNextSibling();
      if (o.getNodeType() == Node.ELEMENT_NODE)
      {
        if (!ModelItemProperties.isRelevant(o))
          copy.removeChild(c);
        else
          prune(o, c);
      }
      o = nextO;
      c = nextC;
    }
  }

  /** Names (row 0) and values (row 1) of the relevant leaf elements under the node. */
  public String[][] getParameterValuePairs(Node node) throws XFormsException
  {
    List<String> names = new ArrayList<>(), values = new ArrayList<>();
    leaves(node, names, values);
    return new String[][] {names.toArray(new String[0]), values.toArray(new String[0])};
  }

  private static void leaves(Node n, List<String> names, List<String> values)
  {
    if (!(n instanceof Element) || !ModelItemProperties.isRelevant(n))
      return;
    boolean leaf = true;
    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
      if (c instanceof Element)
      {
        leaf = false;
        leaves(c, names, values);
      }
    if (leaf)
    {
      names.add(n.getLocalName());
      values.add(n.getTextContent());
    }
  }

  /** The leaf elements as an application/x-www-form-urlencoded string. */
  public String getParameters(Node node) throws XFormsException
  {
    String[][] pv = getParameterValuePairs(node);
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < pv[0].length; i++)
    {
      if (i > 0)
        b.append(getSeparator());
      b.append(URLEncoder.encode(pv[0][i], StandardCharsets.UTF_8)).append('=')
       .append(URLEncoder.encode(pv[1][i], StandardCharsets.UTF_8));
    }
    return b.toString();
  }

  /** The nodes of binary type (base64Binary, hexBinary) under the node, their content taken out. */
  public BinaryInstanceStorage[] getSubmitBinarydata(Node node) throws XFormsException
  {
    List<BinaryInstanceStorage> list = new ArrayList<>();
    binaries(node, list);
    return list.toArray(new BinaryInstanceStorage[0]);
  }

  private static void binaries(Node n, List<BinaryInstanceStorage> into)
  {
    String type = ModelItemProperties.typeName(n);
    if ("base64Binary".equals(type) || "hexBinary".equals(type))
    {
      BinaryInstanceStorage s = new BinaryInstanceStorage(n);
      n.setTextContent("");
      into.add(s);
    }
    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
      if (c instanceof Element)
        binaries(c, into);
  }

  /** True for replace="all" or no replace attribute. */
  public boolean isReplaceAll()
  {
    return !hasAttribute("replace") || "all".equals(getAttribute("replace"));
  }

  public boolean isReplaceInstance()
  {
    return "instance".equals(getAttribute("replace"));
  }

  public boolean isReplaceNone()
  {
    return "none".equals(getAttribute("replace"));
  }
}

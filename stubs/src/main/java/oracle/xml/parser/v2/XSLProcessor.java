// Stand-in for the vendor's XML parser class oracle.xml.parser.v2.XSLProcessor: compiles and runs
// XSLT 1.0 stylesheets on the JDK's TrAX implementation.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;

public class XSLProcessor
{
  private final Map<String, String> params = new LinkedHashMap<>();
  private boolean showWarnings = false;
  private PrintWriter errorStream = new PrintWriter(System.err, true);

  public XSLProcessor()
  {
  }

  public XSLStylesheet newXSLStylesheet(XMLDocument xsl) throws XSLException
  {
    return compile(new DOMSource(xsl, xsl.getDocumentURI()));
  }

  public XSLStylesheet newXSLStylesheet(URL xsl) throws XSLException
  {
    return compile(new StreamSource(xsl.toString()));
  }

  /** Runs the stylesheet on a document and returns the result nodes in a fragment. */
  public DocumentFragment processXSL(XSLStylesheet xsl, XMLDocument xml) throws XSLException
  {
    DocumentFragment result = new XMLDocument().createDocumentFragment();
    transform(xsl, new DOMSource(xml, xml.getDocumentURI()), new DOMResult(result));
    return result;
  }

  /** Runs the stylesheet on a document and writes the result to out. */
  public void processXSL(XSLStylesheet xsl, XMLDocument xml, OutputStream out)
    throws XSLException, IOException
  {
    transform(xsl, new DOMSource(xml, xml.getDocumentURI()), new StreamResult(out));
    out.flush();
  }

  /** Runs the stylesheet with an element as source tree and writes the result to out. */
  public void processXSL(XSLStylesheet xsl, XMLElement xml, OutputStream out)
    throws XSLException, IOException
  {
    transform(xsl, new DOMSource(xml), new StreamResult(out));
    out.flush();
  }

  /**
   * Sets a top-level parameter for the next transformations. The value is an XPath expression
   * (a string is passed as a literal, e.g. "'text'"); it is evaluated, without a context node,
   * to a string here.
   */
  public void setParam(String namespaceURI, String name, String value) throws XSLException
  {
    String key = namespaceURI == null || namespaceURI.length() == 0
               ? name : "{" + namespaceURI + "}" + name;
    try
    {
      params.put(key, (String)XPathFactory.newDefaultInstance().newXPath()
                                .evaluate(value, (Object)null, XPathConstants.STRING));
    }
    catch (XPathExpressionException e)
    {
      XSLException x = new XSLException(value + ": " + e.getMessage());
      x.initCause(e);
      throw x;
    }
  }

  public void resetParams()
  {
    params.clear();
  }

  /** Whether stylesheet warnings are written to the error stream. */
  public void showWarnings(boolean show)
  {
    showWarnings = show;
  }

  public void setErrorStream(OutputStream out) throws IOException
  {
    errorStream = new PrintWriter(out, true);
  }

  private TransformerFactory factory()
  {
    TransformerFactory f = TransformerFactory.newDefaultInstance();
    f.setErrorListener(listener());
    return f;
  }

  private ErrorListener listener()
  {
    return new ErrorListener()
    {
      public void warning(TransformerException e)
      {
        if (showWarnings)
          errorStream.println("Warning: " + e.getMessageAndLocation());
      }

      public void error(TransformerException e) throws TransformerException
      {
        throw e;
      }

      public void fatalError(TransformerException e) throws TransformerException
      {
        throw e;
      }
    };
  }

  private XSLStylesheet compile(Source src) throws XSLException
  {
    try
    {
      return new XSLStylesheet(factory().newTemplates(src));
    }
    catch (TransformerException e)
    {
      throw wrap(e);
    }
  }

  private void transform(XSLStylesheet xsl, Source src, Result result) throws XSLException
  {
    try
    {
      Transformer t = xsl.templates.newTransformer();
      t.setErrorListener(listener());
      for (Map.Entry<String, String> p : params.entrySet())
        t.setParameter(p.getKey(), p.getValue());
      t.transform(src, result);
    }
    catch (TransformerException e)
    {
      throw wrap(e);
    }
  }

  private static XSLException wrap(TransformerException e)
  {
    XSLException x = new XSLException(e.getMessageAndLocation());
    x.initCause(e);
    return x;
  }
}

// Stand-in for the vendor's XML parser class oracle.xml.parser.v2.DOMParser, on the Xerces DOM
// parser: documents come out as XMLDocument (or as the document class a subclass names) built
// from the stand-in's typed nodes. A DTD given through setDoctype or read by parseDTD is the DTD
// of the documents parsed after it, until reset(); a document without a DOCTYPE of its own is
// parsed with it but still has no doctype.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.NamespaceContext;
import org.apache.xerces.xni.XMLLocator;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.EntityResolver2;

public class DOMParser
{
  /** Attribute naming the base URL against which relative references of the document resolve. */
  private static final String DOCUMENT_BASE_URL = "oracle.xml.parser.DOMParser.DocumentBaseURL";

  private final Class<? extends XMLDocument> documentClass;
  private int validationMode = 0;
  private boolean preserveWhitespace = true;
  private boolean showWarnings = false;
  private PrintWriter errorStream = new PrintWriter(System.err, true);
  private EntityResolver entityResolver;
  private DTD doctype;
  /** Whether the last build gave its document the DTD as external subset (no DOCTYPE of its own). */
  private boolean subsetGiven;
  private final Map<String, Object> attributes = new HashMap<>();
  private XMLDocument document;

  public DOMParser()
  {
    this(XMLDocument.class);
  }

  /** A parser whose documents are of the given XMLDocument subclass (it needs a public no-arg constructor). */
  protected DOMParser(Class<? extends XMLDocument> documentClass)
  {
    this.documentClass = documentClass;
  }

  /** 0: no validation; any other mode: validation against the document's DTD. */
  public void setValidationMode(int mode)
  {
    validationMode = mode;
  }

  /** When false, text nodes holding only white space are left out of the document. */
  public void setPreserveWhitespace(boolean preserve)
  {
    preserveWhitespace = preserve;
  }

  /** Whether warnings are written to the error stream. */
  public void showWarnings(boolean show)
  {
    showWarnings = show;
  }

  public void setErrorStream(PrintWriter out) throws IOException
  {
    errorStream = out;
  }

  public void setEntityResolver(EntityResolver resolver)
  {
    entityResolver = resolver;
  }

  /** Sets a parser attribute; the document base URL attribute gives the input's system id. */
  public void setAttribute(String name, Object value)
  {
    attributes.put(name, value);
  }

  /** The value of a parser attribute, for subclasses that act on their own attributes. */
  protected Object getAttribute(String name)
  {
    return attributes.get(name);
  }

  /** Uses the given DTD for the documents parsed next. */
  public void setDoctype(DTD dtd)
  {
    doctype = dtd;
  }

  /** Uses the DTD of a document type declaration such as {@code <!DOCTYPE root [ ... ]>}. */
  public void setDoctype(String doctypeDecl) throws XMLParseException, SAXException, IOException
  {
    String root = doctypeDecl.trim().substring("<!DOCTYPE".length()).trim().split("[\\s\\[>]")[0];
    doctype = (DTD)build(new InputSource(new StringReader(doctypeDecl + "<" + root + "/>")),
                         false, entityResolver, null).getDoctype();
  }

  /** Reads a DTD (an external subset) for documents whose root element is rootName. */
  public void parseDTD(InputStream in, String rootName)
    throws XMLParseException, SAXException, IOException
  {
    DTD read = new DTD(new XMLDocument(), rootName, null, null);
    read.setDeclarations(in.readAllBytes());
    DTD dtd = (DTD)build(new InputSource(new StringReader("<" + rootName + "/>")),
                         false, entityResolver, read).getDoctype();
    dtd.setDeclarations(read.declarations());
    doctype = dtd;
  }

  /** The DTD last read by parseDTD or set by setDoctype. */
  public DTD getDoctype()
  {
    return doctype;
  }

  public void parse(InputStream in) throws XMLParseException, SAXException, IOException
  {
    parse(new InputSource(in));
  }

  public void parse(Reader in) throws XMLParseException, SAXException, IOException
  {
    parse(new InputSource(in));
  }

  private void parse(InputSource src) throws XMLParseException, SAXException, IOException
  {
    Object base = attributes.get(DOCUMENT_BASE_URL);
    if (base != null)
      src.setSystemId(base.toString());
    document = build(src, validationMode != 0, entityResolver, doctype);
    if (subsetGiven)
      document.removeChild(document.getDoctype());
    if (!preserveWhitespace)
      dropWhiteSpace(document);
  }

  public XMLDocument getDocument()
  {
    return document;
  }

  /** Forgets the last document, the DTD and the attributes; the other settings stay. */
  public void reset()
  {
    document = null;
    doctype = null;
    attributes.clear();
  }

  private XMLDocument build(InputSource src, boolean validate, EntityResolver resolver, DTD dtd)
    throws XMLParseException, SAXException, IOException
  {
    org.apache.xerces.parsers.DOMParser p = new org.apache.xerces.parsers.DOMParser()
    {
      public void startDocument(XMLLocator locator, String encoding,
                                NamespaceContext namespaceContext, Augmentations augs)
      {
        super.startDocument(locator, encoding, namespaceContext, augs);
        initDocument((XMLDocument)fDocument);
      }
    };
    p.setFeature("http://xml.org/sax/features/namespaces", true);
    p.setFeature("http://xml.org/sax/features/validation", validate);
    p.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
    p.setFeature("http://apache.org/xml/features/dom/create-entity-ref-nodes", false);
    p.setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace",
                 preserveWhitespace);
    p.setProperty("http://apache.org/xml/properties/dom/document-class-name",
                  documentClass.getName());
    subsetGiven = false;
    p.setEntityResolver(new EntityResolver2()
    {
      public InputSource getExternalSubset(String name, String baseURI)
      {
        InputSource subset = dtd == null ? null : dtd.declarationsSource();
        subsetGiven = subset != null;
        return subset;
      }

      public InputSource resolveEntity(String name, String publicId, String baseURI,
                                       String systemId) throws SAXException, IOException
      {
        if ("[dtd]".equals(name) && dtd != null && dtd.declarationsSource() != null)
          return dtd.declarationsSource();
        return resolver == null ? null : resolver.resolveEntity(publicId, systemId);
      }

      public InputSource resolveEntity(String publicId, String systemId)
        throws SAXException, IOException
      {
        return resolver == null ? null : resolver.resolveEntity(publicId, systemId);
      }
    });
    p.setErrorHandler(new ErrorHandler()
    {
      public void warning(SAXParseException e)
      {
        if (showWarnings)
          errorStream.println("Warning: " + place(e) + e.getMessage());
      }

      public void error(SAXParseException e) throws SAXException
      {
        throw new XMLParseException(e);
      }

      public void fatalError(SAXParseException e) throws SAXException
      {
        throw new XMLParseException(e);
      }
    });
    p.parse(src);
    return (XMLDocument)p.getDocument();
  }

  /**
   * Called with each document the parser makes, before any of its nodes: a subclass sets up its
   * own document type here (for instance from its parser attributes).
   */
  protected void initDocument(XMLDocument doc)
  {
  }

  private static String place(SAXParseException e)
  {
    return (e.getSystemId() != null ? e.getSystemId() + ":" : "")
         + e.getLineNumber() + ":" + e.getColumnNumber() + ": ";
  }

  private static void dropWhiteSpace(Node parent)
  {
    Node n = parent.getFirstChild();
    while (n != null)
    {
      Node next = n.getNextSibling();
      if (n instanceof XMLText && ((XMLText)n).isWhiteSpaceNode())
        parent.removeChild(n);
      else if (n.getNodeType() == Node.ELEMENT_NODE)
        dropWhiteSpace(n);
      n = next;
    }
  }
}

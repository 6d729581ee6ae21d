/*
 * Compiles one XSL file into JAXP Templates at construction and runs it over a DOM element,
 * writing to a Writer. With autoreload on, each transform first compares the file's modification
 * time with the one recorded at the last compile and recompiles when they differ. getTemplates is
 * synchronized, so only one caller at a time does that check and replaces m_templates.
 */
package oracle.wireless.sdk.model;

import java.io.File;
import java.io.Writer;
import java.util.ArrayList;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import oracle.wireless.sdk.SdkException;
import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.v2.DTD;

import org.w3c.dom.Element;

/**
 * A transformer made of an XSL stylesheet of the repository (XFORM/&lt;markup&gt;/&lt;version&gt;).
 * The stylesheet is compiled once and, with autoreload, again when its file changes. Stylesheets
 * of the same name in other directories are kept with it.
 */
public class SdkXslTransformer extends SdkAbstractTransformer {
  private final boolean m_autoreload;
  private final ArrayList m_stylesheets = new ArrayList();
  private File m_xslFile;
  private long m_lastModified;
  private Templates m_templates;

  public SdkXslTransformer(String name, File xslFile, XMLSchema schema, DTD dtd,
                           boolean autoreload, String markupLanguage, String version)
    throws SdkException {
    setName(name);
    setMarkupLanguage(markupLanguage);
    setMarkupLanguageVersion(version);
    m_autoreload = autoreload;
    m_xslFile = xslFile;
    m_stylesheets.add(xslFile);
    compile();
  }

  public void addStylesheet(File xslFile, File dir, XMLSchema schema, DTD dtd) {
    m_stylesheets.add(xslFile);
  }

  private synchronized Templates getTemplates() throws SdkException {
    // File.lastModified gives 0 for a missing file, so a deleted stylesheet also counts as changed
    // and leads to a compile that throws SdkException.
    if (m_autoreload && m_xslFile.lastModified() != m_lastModified) {
      compile();
    }
    return m_templates;
  }

  private void compile() throws SdkException {
    try {
      // The time is read before compiling, so an edit made during the compile still differs at the
      // next check and triggers another compile.
      m_lastModified = m_xslFile.lastModified();
      m_templates = TransformerFactory.newInstance().newTemplates(new StreamSource(m_xslFile));
    } catch (Exception ex) {
      throw new SdkException(ex);
    }
  }

  public void transform(Element element, Writer out) throws SdkException {
    try {
      // A fresh Transformer is made per call because Templates may be shared between threads but a
      // Transformer may not.
      getTemplates().newTransformer().transform(new DOMSource(element), new StreamResult(out));
      out.flush();
    } catch (SdkException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new SdkException(ex);
    }
  }
}

/*
 * Describes a transformer backed by a Java class, built either from explicit values or from the
 * first JTRA element of an XML file. The class name is kept as a string. On the first transform
 * call the class is loaded and instantiated once, and every later call delegates to that cached
 * RtTransformer instance.
 */
package oracle.wireless.sdk.model;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import oracle.panama.PanamaException;
import oracle.panama.rt.xform.RtTransformer;
import oracle.panama.util.CommonUtils;
import oracle.wireless.sdk.SdkException;
import oracle.wireless.sdk.util.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SdkJavaTransformer extends SdkAbstractTransformer {

  String m_className;
  /**
   * Declared volatile so the double-checked creation in transform publishes a fully built instance
   * to other threads.
   */
  volatile RtTransformer m_peer;

  public SdkJavaTransformer(
    String name, 
    String markupType,
    String markupLanguageVersion, 
    String className) {
    setName(name);
    setMarkupLanguage(markupType);
    setMarkupLanguageVersion(markupLanguageVersion);
    m_className = className;
  }

  /**
   * Parse and parser-configuration errors are only logged, leaving the name, class name and markup
   * fields unset. Absent attributes come back from getAttribute as empty strings, not null.
   */
  public SdkJavaTransformer(File xmlFile) {
    Logger logger = Logger.getInstance();
    DocumentBuilder docBuilder = null;
    try {
      docBuilder =
        DocumentBuilderFactory.newInstance().newDocumentBuilder();
      if (docBuilder != null) {
        try {
          Document document = docBuilder.parse(xmlFile);
          NodeList nodeList = document.getElementsByTagName("JTRA");
          Element jtra = (Element) nodeList.item(0);
          String name = jtra.getAttribute("name");
          setName(name);
          String className = jtra.getAttribute("className");
          setClassName(className);
          String markupLanguageStr = jtra.getAttribute("markupLanguage");
          setMarkupLanguage(markupLanguageStr);  
          String markupVersion = jtra.getAttribute("markupLanguageVersion");
          // if the markupLanguageVersion is not found 
          // then fall back to the mobileXmlVersion attribute.
          if (markupVersion == null || markupVersion.length() == 0) {
            markupVersion = jtra.getAttribute("mobileXmlVersion");
          }
          setMarkupLanguageVersion(markupVersion);
          String mimeType = jtra.getAttribute("mimeType");
          setMimeType(mimeType);
          logger.logDebug(
            "Java transformer created with " + 
            "name=" + name + ", " + 
            "className=" + className + ", " + 
            "markupType=" + getMarkupLanguage().getName() + ", " +
            "markupVersion=" + markupVersion + ", " +  
            "mimeType=" + mimeType);
        }
        catch (SAXException e) {
          logger.logError(e);
        }
        catch (IOException e) {
          logger.logError(e);
        }
      }
    }
    catch (ParserConfigurationException e) {
      logger.logError(e);
    }
    catch (FactoryConfigurationError factoryConfigurationError) {
      logger.logError(factoryConfigurationError);
    }
  }

  public void setClassName(String className) {
    m_className = className;
  }

  public String getClassName() {
    return m_className;
  }

  @Override
  public void transform(Element element, Writer pw) throws PanamaException {
    try {
      if (m_peer == null) {
        synchronized (this) {
          // Re-checked under the lock so that when two threads both pass the first check, only one
          // instance is created.
          if (m_peer == null) {
            try {
              m_peer = createRtPeer();
            } catch (SdkException ex) {
              Logger.getInstance().logError(ex);
              throw ex;
            }
          }
        }
      }
      // If creation failed, its error is rethrown and wrapped below, and creation is retried on
      // the next call.
      m_peer.transform(element, pw);
    } catch (Exception ex) {
      // Every failure, including a PanamaException from the peer and the SdkException rethrown
      // above, reaches the caller wrapped in a new SdkException.
      throw new SdkException(ex);
    }
  }

  private RtTransformer createRtPeer() throws SdkException {
    try {
      RtTransformer candidate = null;
      String name = getClassName();
      // An empty className read by the XML constructor is not null, so it passes this check and is
      // handed to loadClass.
      if (name == null) {
        throw new IllegalStateException("No transformer implementation available for: " + getName());
      }
      // The class is loaded through CommonUtils with this object as context, then built with its
      // no-argument constructor. Any Throwable here, such as a missing class or one that is not an
      // RtTransformer, is wrapped in SdkException.
      Class c = CommonUtils.loadClass(this, name);
      candidate = (RtTransformer) c.newInstance();
      return candidate;
    } catch (Throwable ex) {
      throw new SdkException(ex);
    }
  }
}

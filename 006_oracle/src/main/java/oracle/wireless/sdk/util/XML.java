package oracle.wireless.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.wireless.sdk.SdkException;
import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.DTD;

import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;

/**
 * XML helpers of the SDK: reading repository files, serializing for the log, and the validation
 * mode of back-end results.
 */
public class XML
{
  private static boolean s_validate;

  public static void setValidate(boolean validate)
  {
    s_validate = validate;
  }

  public static boolean isValidate()
  {
    return s_validate;
  }

  /**
   * Parses a file and returns its root element; parse errors go to errWriter and are thrown as
   * SdkException.
   */
  public static Element createElement(File file, EntityResolver resolver, PrintWriter errWriter)
    throws SdkException
  {
    try
    {
      DOMParser parser = new DOMParser();
      if (resolver != null)
      {
        parser.setEntityResolver(resolver);
      }
      InputStream in = new FileInputStream(file);
      try
      {
        parser.parse(in);
      }
      finally
      {
        in.close();
      }
      return parser.getDocument().getDocumentElement();
    }
    catch (Exception ex)
    {
      if (errWriter != null)
      {
        errWriter.println("Cannot parse " + file + ": " + ex);
        errWriter.flush();
      }
      throw new SdkException(ex);
    }
  }

  public static String toString(Element element) throws SdkException
  {
    try
    {
      javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      StringWriter sw = new StringWriter();
      t.transform(new DOMSource(element), new StreamResult(sw));
      return sw.toString();
    }
    catch (Exception ex)
    {
      throw new SdkException(ex);
    }
  }

  /** The schema of a transformer's output; only handed on. */
  public static XMLSchema makeXMLSchema(File file) throws SdkException
  {
    if (!file.isFile())
    {
      throw new SdkException("No schema file " + file);
    }
    return new XMLSchema();
  }

  /** Reads a DTD file (an external subset for html documents). */
  public static DTD makeDTD(File file) throws SdkException
  {
    try
    {
      DOMParser parser = new DOMParser();
      InputStream in = new FileInputStream(file);
      try
      {
        parser.parseDTD(in, "html");
      }
      finally
      {
        in.close();
      }
      return parser.getDoctype();
    }
    catch (Exception ex)
    {
      throw new SdkException(ex);
    }
  }
}

package oracle.jsp.parse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import oracle.jsp.provider.JspReqResourceException;

/**
 * Reads the XML configuration files of a web application, given by their
 * web-application paths (such as "/WEB-INF/x.xml"), and the DTDs shipped with
 * the translator.
 */
public class XMLUtil
{
  private static File resolve(JspParseState state, String path)
    throws FileNotFoundException, JspReqResourceException
  {
    File file = new File(state.appRoot, path);
    if (!file.exists())
      throw new FileNotFoundException(path);
    if (!file.isFile() || !file.canRead())
      throw new JspReqResourceException(path + " is not a readable file");
    return file;
  }

  public static long getLastModified(JspParseState state, String path)
    throws FileNotFoundException, JspReqResourceException
  {
    return resolve(state, path).lastModified();
  }

  public static InputStream getFromStream(JspParseState state, String path)
    throws FileNotFoundException, JspReqResourceException
  {
    return new FileInputStream(resolve(state, path));
  }

  public static Reader getFromReader(JspParseState state, String path, String encoding)
    throws IOException, JspReqResourceException
  {
    InputStream in = getFromStream(state, path);
    try
    {
      return new InputStreamReader(in, encoding);
    }
    catch (IOException e)
    {
      in.close();
      throw e;
    }
  }

  /**
   * Gives the document type declaration, {@code <!DOCTYPE rootName [ ... ]>},
   * holding the declarations of the DTD shipped as dtdFile beside this class.
   */
  public static String getDTD(String dtdFile, String rootName) throws IOException
  {
    InputStream in = XMLUtil.class.getResourceAsStream(dtdFile);
    if (in == null)
      throw new FileNotFoundException(dtdFile);
    try
    {
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      byte[] b = new byte[4096];
      for (int n; (n = in.read(b)) > 0; )
        buf.write(b, 0, n);
      return "<!DOCTYPE " + rootName + " [\n" + buf.toString("UTF-8") + "\n]>";
    }
    finally
    {
      in.close();
    }
  }
}

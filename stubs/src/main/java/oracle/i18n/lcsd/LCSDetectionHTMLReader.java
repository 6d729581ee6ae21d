/*
 * Stand-in for the vendor's i18n HTML character set detecting reader
 * (oracle.i18n.lcsd.LCSDetectionHTMLReader): a Reader over the bytes of an HTML document that
 * finds their character set from a byte order mark, else from the document's own declaration
 * (<meta charset>, <meta http-equiv="Content-Type" content="...; charset=...">, <?xml encoding>),
 * else with juniversalchardet's detector, and decodes them with it.
 */
package oracle.i18n.lcsd;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.SequenceInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.universalchardet.UniversalDetector;

public class LCSDetectionHTMLReader extends Reader
{
  /** number of leading bytes looked at */
  private static final int SAMPLE = 4096;

  private static final Pattern META = Pattern.compile(
    "<meta\\s[^>]*?charset\\s*=\\s*[\"']?\\s*([A-Za-z0-9._:\\-]+)", Pattern.CASE_INSENSITIVE);
  private static final Pattern XML = Pattern.compile(
    "^<\\?xml\\s[^>]*?encoding\\s*=\\s*[\"']([A-Za-z0-9._:\\-]+)[\"']");

  private InputStream in;
  private Reader reader;
  private LCSDResultSet result;

  public LCSDetectionHTMLReader(InputStream in)
  {
    this.in = in;
  }

  /**
   * Returns the detected character set; detection reads ahead up to 4096 bytes.
   */
  public LCSDResultSet getResult() throws IOException
  {
    detect();
    return result;
  }

  public int read(char[] cbuf, int off, int len) throws IOException
  {
    detect();
    return reader.read(cbuf, off, len);
  }

  public void close() throws IOException
  {
    if (reader != null)
      reader.close();
    else
      in.close();
  }

  private void detect() throws IOException
  {
    if (result != null)
      return;

    byte[] sample = new byte[SAMPLE];
    int n = 0;
    int k;
    while (n < SAMPLE && (k = in.read(sample, n, SAMPLE - n)) != -1)
      n += k;

    int skip = 0;
    String charset = null;
    if (n >= 3 && (sample[0] & 0xFF) == 0xEF && (sample[1] & 0xFF) == 0xBB && (sample[2] & 0xFF) == 0xBF)
    {
      charset = "UTF-8";
      skip = 3;
    }
    else if (n >= 2 && (sample[0] & 0xFF) == 0xFE && (sample[1] & 0xFF) == 0xFF)
    {
      charset = "UTF-16BE";
      skip = 2;
    }
    else if (n >= 2 && (sample[0] & 0xFF) == 0xFF && (sample[1] & 0xFF) == 0xFE)
    {
      charset = "UTF-16LE";
      skip = 2;
    }
    else
    {
      charset = declared(new String(sample, 0, n, StandardCharsets.ISO_8859_1));
      if (charset == null)
      {
        UniversalDetector detector = new UniversalDetector();
        detector.handleData(sample, 0, n);
        detector.dataEnd();
        charset = supported(detector.getDetectedCharset());
      }
      if (charset == null)
        charset = ascii(sample, n) ? "US-ASCII" : "windows-1252";
    }

    String java = Charset.forName(charset).name();
    result = new LCSDResultSet(java);
    reader = new InputStreamReader(
      new SequenceInputStream(new ByteArrayInputStream(sample, skip, n - skip), in), java);
  }

  /**
   * The charset the document declares, if this JVM knows it.
   */
  private static String declared(String text)
  {
    Matcher m = XML.matcher(text);
    if (m.find())
      return supported(m.group(1));

    m = META.matcher(text);
    if (m.find())
      return supported(m.group(1));

    return null;
  }

  private static String supported(String name)
  {
    try
    {
      return (name != null && Charset.isSupported(name)) ? name : null;
    }
    catch (IllegalArgumentException e)
    {
      return null;
    }
  }

  private static boolean ascii(byte[] b, int n)
  {
    for (int i = 0; i < n; i++)
      if (b[i] < 0)
        return false;
    return true;
  }
}

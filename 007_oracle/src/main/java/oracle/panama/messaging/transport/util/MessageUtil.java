package oracle.panama.messaging.transport.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLConnection;

import oracle.panama.messaging.common.MessagePart;
import oracle.panama.messaging.common.MultiPart;
import oracle.panama.messaging.transport.TransportException;
import oracle.panama.messaging.transport.impl.ErrorCodes;
import oracle.panama.messaging.transport.impl.Logger;

/**
 * This class provides the helper methods for handling messages.
 */
public class MessageUtil
{
  /**
   * Resolves all URLs in the specified message part. Please note that this
   * call is recursive and all parts in multiparts will be resolved.
   *
   * @param part message part
   * @exception TransportException thrown if there are any errors
   */
  public static void resolveURLs(MessagePart part)
    throws TransportException
  {
    MessageUtil.resolveURLs(part, true);
  }

  /**
   * Resolves all URLs in the specified message part. Please note that this
   * call optionally will iterate all sub-parts underneath from input message
   * part.
   *
   * @param part message part
   * @param deep resolve all underneath sub-parts in deep if any
   * @exception TransportException thrown if there are any errors
   */
  public static void resolveURLs(MessagePart part, boolean deep)
    throws TransportException
  {
    // check the content type of message part
    String contentType = part.getContentType();
    if (contentType == null) return;

    // resolve all URLs with the following content types
    String url = null;
    try
    {
      if (contentType.equals("application/oracle.url"))
      {
        // resolve the url
        url = (String)part.getContent();
        java.net.URL tmp = new java.net.URL(url);
        URLConnection uc = tmp.openConnection();
        InputStream is = uc.getInputStream();
        try
        {
        String ct = uc.getContentType();
        part.setContentType(ct);

        // read all bytes of the content
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        BufferedOutputStream bos = new BufferedOutputStream(buffer);
        BufferedInputStream bis = new BufferedInputStream(is);
        byte[] bytes = new byte[1024];
        while (true)
        {
          int count = bis.read(bytes);
          if (count <= 0) break;
          bos.write(bytes, 0, count);
        }

        // close the streams
        bis.close();
        bos.close();

        // store into the message part, as text unless the content type says otherwise
        Object obj = null;
        if ((ct != null)&&(!ct.startsWith("text/")))
        {
          obj = buffer.toByteArray();
        }
        else
        {
          String encoding = (ct == null) ? null : (String)MiscUtil.getAllParameters(ct).get("charset");
          if (encoding == null) obj = buffer.toString();
          else obj = buffer.toString(encoding);
        }
        part.setContent(obj);
        }
        finally
        {
          is.close();
        }
      }
      else if (contentType.startsWith("multipart/")&&(deep))
      {
        MultiPart mp = (MultiPart)part.getContent();
        int i, size = mp.getPartCount();
        for (i=0; i<size; i++) resolveURLs(mp.getMessagePart(i), true);
      }
    }
    catch (Throwable e)
    {
      if (e instanceof TransportException) throw (TransportException)e;
      throw new TransportException(ErrorCodes.CONTENT_TYPE_URL_ERROR,
        Logger.getInstance().getMessage("transport.contenttype.urlerror", url, e));
    }
  }
}

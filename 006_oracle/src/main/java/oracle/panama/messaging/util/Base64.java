package oracle.panama.messaging.util;

/**
 * Base64 (RFC 2045 alphabet) for binary message content and header values.
 */
public class Base64
{
  /**
   * Encodes the bytes on one line, with padding.
   */
  public static String encode(byte[] data)
  {
    return java.util.Base64.getEncoder().encodeToString(data);
  }

  /**
   * Decodes Base64 text; line breaks and other characters outside the alphabet are skipped.
   */
  public static byte[] decode(String data)
  {
    return java.util.Base64.getMimeDecoder().decode(data);
  }
}

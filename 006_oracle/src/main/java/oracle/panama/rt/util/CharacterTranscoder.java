package oracle.panama.rt.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Character set names and URL escaping.
 * <p>
 * A "transcoded" string holds one character per byte of the text in some encoding
 * (characters 0 to 255), as {@link #encode(String, String)} gives it; {@link #escapeValue(String)}
 * escapes such a string byte by byte.
 */
public class CharacterTranscoder
{
    private static final String UNRESERVED = "-_.*";

    /**
     * Returns the bytes of value in the given encoding as a string of characters 0 to 255. A null
     * encoding, or one the JVM does not know, leaves the value unchanged.
     */
    public static String encode(String value, String encoding)
    {
        if (value == null || encoding == null)
        {
            return value;
        }
        try
        {
            return new String(value.getBytes(encoding), StandardCharsets.ISO_8859_1);
        }
        catch (UnsupportedEncodingException ex)
        {
            return value;
        }
    }

    /**
     * URL-escapes a value for a query string or form body: letters, digits and "-_.*" stay, a
     * space becomes '+', every other character up to 255 becomes %XX, and a character above 255
     * becomes the %XX of its UTF-8 bytes.
     */
    public static String escapeValue(String value)
    {
        if (value == null)
        {
            return null;
        }
        StringBuffer buf = new StringBuffer(value.length() + 16);
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                || UNRESERVED.indexOf(c) >= 0)
            {
                buf.append(c);
            }
            else if (c == ' ')
            {
                buf.append('+');
            }
            else if (c <= 0xFF)
            {
                appendEscaped(buf, c);
            }
            else
            {
                int end = (Character.isHighSurrogate(c) && i + 1 < value.length()) ? i + 2 : i + 1;
                byte[] bytes = value.substring(i, end).getBytes(StandardCharsets.UTF_8);
                for (int b = 0; b < bytes.length; b++)
                {
                    appendEscaped(buf, bytes[b] & 0xFF);
                }
                i = end - 1;
            }
        }
        return buf.toString();
    }

    private static void appendEscaped(StringBuffer buf, int b)
    {
        buf.append('%');
        buf.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
        buf.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
    }

    /**
     * Transcodes a value to the given encoding, then URL-escapes it.
     */
    public static String encodeNEscapeValue(String value, String encoding)
    {
        return escapeValue(encode(value, encoding));
    }

    /**
     * Decodes a URL-escaped value whose bytes are in the given encoding ('+' is a space). A value
     * that is not well escaped, or an unknown encoding, returns the value unchanged.
     */
    public static String unescapeValue(String value, String encoding)
    {
        if (value == null)
        {
            return null;
        }
        try
        {
            return URLDecoder.decode(value, encoding == null ? getDefaultJavaEncoding() : encoding);
        }
        catch (IllegalArgumentException ex)
        {
            return value;
        }
        catch (UnsupportedEncodingException ex)
        {
            return value;
        }
    }

    /**
     * Maps a character set name as used on the wire (IANA, e.g. "ISO-8859-1", "utf-8") to the
     * JVM's own encoding name ("ISO8859_1", "UTF8"). A name the JVM does not know is returned as
     * it is.
     */
    public static String getJavaEncoding(String ianaEncoding)
    {
        if (ianaEncoding == null)
        {
            return null;
        }
        try
        {
            return new OutputStreamWriter(new ByteArrayOutputStream(), Charset.forName(ianaEncoding.trim())).getEncoding();
        }
        catch (IllegalArgumentException ex)
        {
            return ianaEncoding;
        }
    }

    /**
     * Maps a JVM encoding name ("ISO8859_1", "UTF8") to its IANA name ("ISO-8859-1", "UTF-8").
     * A name the JVM does not know is returned as it is.
     */
    public static String getIANAEncoding(String javaEncoding)
    {
        if (javaEncoding == null)
        {
            return null;
        }
        try
        {
            return Charset.forName(javaEncoding.trim()).name();
        }
        catch (IllegalArgumentException ex)
        {
            return javaEncoding;
        }
    }

    /**
     * Returns the JVM encoding name of the platform's default character set.
     */
    public static String getDefaultJavaEncoding()
    {
        return new OutputStreamWriter(new ByteArrayOutputStream()).getEncoding();
    }
}

/*
 * Formats a byte array for debugging as its length plus one bracket per byte, showing a letter or
 * digit as a char and anything else as its number. For example, {65, 32} gives "{len=2
 * arr=[A][32]}".
 */
package oracle.security.xss;

/**
 * A set of commonly used functions available to be used by CSSDefensive classes.
 */

class Utils
{
  public static final boolean Debug = false;
  private static CSSDebugWriter s_dbg = new CSSDebugWriter("Utils");
  
  public static String byteArrToString(byte[] arr)
  {
    if ( arr == null )
      return "null";
    
    StringBuffer sbuf = new StringBuffer();
    sbuf.append("{len=" + arr.length + " arr=");
    
    for (int i=0;i<arr.length;i++)
    {      
      if (Character.isLetterOrDigit((char)arr[i]))
        sbuf.append("[" + new Character((char)arr[i]) +"]");
      else
        sbuf.append("[" +arr[i] +"]");
    }
    sbuf.append("}");
    
    return sbuf.toString();
  }
}

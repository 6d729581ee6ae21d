package oracle.security.xss;

/**
 * Drops characters selected by the membership test. With pass-through, it replaces them with the
 * delegatee's output instead.
 */
public class CharFilter extends AbstractProcessor
{
  private CSSDebugWriter dbg;

  public CharFilter( CharProcessorSet pset, Processor delegatee, boolean isPositive, boolean isPassThru)
  {
    super(pset, delegatee, isPositive, isPassThru);
  }

  public CharFilter( CharProcessorSet pset )
 {
   this(pset, null, true, false);
 }

  /**
   * Convenience method (overridden by sub) to check whether a string of
   * exactly one character is within/not in the current
   * <code>ProcessorSet</code>.  The response depends on the indication
   * of 'isPositive' (see constructor).
   * <br><br>
   * <b>NOTE:</b> <code>true</code> returns do not indicate that such
   * tokens WILL BE processed, only that they <i>can</i> be processed by
   * that instance of <code>Processor</code>.
   *
   * @param str token to be checked for membership in the token
   *            set
   * @return     true if the token is to be processed, false otherwise
   */
  public boolean isProcessText(String str)
  {
    // Only single-character strings are accepted. Null, empty and longer strings throw instead of
    // answering false.
    if ((str == null) || str.length() != 1)
      throw new IllegalArgumentException();

    return isProcessText(str.charAt(0));
  }

  /**
   * Convenience method (overridden by sub) to check whether a character is
   * within/not in the current <code>ProcessorSet</code>.  CharFilter alters
   * the reponse depending on the indication of 'isPositive'
   * (see constructor).
   * <br><br>
   * <b>NOTE:</b> <code>true</code> returns do not indicate that such
   * tokens WILL BE processed, only that they <i>can</i> be processed by
   * that instance of <code>Processor</code>.
   *
   * @param c character to be checked for membership in the token
   *                  set
   * @return true if the character is to be processed, false otherwise
   */
  public synchronized boolean isProcessText(char c)
  {
    boolean inSet = ((CharProcessorSet)pset).inProcessorSet(c);

    if ((inSet && isPositive) || (!inSet && !isPositive))
      {
        return true;
      }
    else
    {
      return false;
     }
  }


 /**
  * Returns a processed token from this <code>Processor</code>. Note
  * that if it is to be processed it is
  * <b>filtered out</b>. If 'isPassThru' is set, the processed token
  * is passed through a delegatee.
  *
  * @param  c  the token to be processed
  * @return a processed token that may be <code> null</code>
  */
  public synchronized String process(char c)
  {    
    // A selected character yields null, meaning dropped, unless pass-through lets the delegatee
    // supply a replacement.
    if (isProcessText(c))
    {
        if (isPassThru)
        {
          return delegatee.process(c);
        }
        else return null;
    }

    return String.valueOf(c);
  }

  /**
   * Filters the data in the buffer and writes the result back
   * at <code>offset</code>.
   *
   * @param buf the source data to be processed.
   * @param offset the offset in the source buffer to start
   * @param length length of data to be processed
   * @param cap maximum size of the processed data
   * @return the number of characters written
   * @see #process
   */
  public synchronized int process(char[] buf, int offset, int length, int cap)
  {
    // Replacements can grow the data, so output is staged here and copied back at the end.
    char[] output = new char[cap];
    int index = 0;
    // A delegatee result longer than 256 characters does not fit this scratch buffer, and getChars
    // throws.
    char[] workbuf = new char[256];

    for (int idx = offset; idx < offset + length; idx++)
    {
      // Once cap characters are written, the remaining input is dropped.
      if (index >= cap)
        break;

      if (isProcessText(buf[idx]))
      {
        // Without pass-through, a selected character is skipped.
        if (isPassThru)
        {
          String encoded = delegatee.process(buf[idx]);
          // A null delegatee result drops the character.
          if (encoded == null) continue;
          int encodedlen = encoded.length();
      	  encoded.getChars(0, encodedlen, workbuf, 0);
      	  
          // Clips the replacement to the space left. For example, cap 10, index 8 and a
          // 5-character result copy 2 characters.
          if (encodedlen + index >= cap) encodedlen = cap - index;
          for (int y = 0; y < encodedlen; y++)
          {
            output[index + y] = workbuf[y];
          }
          index += encodedlen;
        }
      }
      else
        output[index++] = buf[idx];
    }

    // buf must have room for offset + index characters.
    System.arraycopy(output, 0, buf, offset, index);

    return index;

  }

}

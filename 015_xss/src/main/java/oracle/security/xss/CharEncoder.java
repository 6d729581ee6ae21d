package oracle.security.xss;

/**
 *  CharEncoder is an instance of the <code>AbstractProcessor</code> class.
 *  It is instantiated with a <code>ProcessorSet</code> to lexically analyze
 *  and possibly further process a string buffer. A CharEncoderProcessorSet is
 *  a <code>ProcessorSet</code> and, when used in conjunction with its
 *  delegatees, the associated characters will be encoded and processed
 *  accordingly.
 */
public class CharEncoder extends AbstractProcessor
{
  private CSSDebugWriter dbg;

  /**
   * CharEncoder requires a <code>CharEncoderProcessorSet</code>, which maps
   * characters to their encodings. It may also have another
   * <code>Processor</code> to which work is delegated.
   */
  public CharEncoder(CharEncoderProcessorSet pset, Processor delegatee, boolean isPassThru)
  {
    // Membership is always positive here, so only characters in the set get encoded.
    super(pset, delegatee, true, isPassThru);
  }

  /**
   *  Returns <code>true</code> if c is a token to be encoded,
   *  <code>false</code> otherwise.  Note that CharEncoder alters
   *  the reponse depending on the indication of 'isPositive' (see
   *  constructor).
   *
   *  @param c character to be checked for membership in the token
   *         set
   *  @return true if matches a token is to be encoded,
   *          false otherwise
   */
  public synchronized boolean isProcessText(char c)
  {
    // The cast holds because the constructor accepts only a CharEncoderProcessorSet.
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
   * Returns an encoded token from this <code>Processor</code>.
   *
   * @param str the token to be encoded
   * @return a processed token
   */
  public synchronized String process(String str)
  {
    StringBuffer output  = new StringBuffer(256);
    int len = str.length();
    int i = 0;
    CharEncoderProcessorSet proc = (CharEncoderProcessorSet)pset;

    for (i = 0; i < len; i++)
      {
        char curchar = str.charAt(i);

        if (isProcessText(curchar))
          {
            // With pass-through, the delegatee's result for the raw character replaces it, and the
            // set's encoding is not used.
            if (isPassThru)
            {
              output.append(delegatee.process(curchar));
            }
            else
            {
              // A character reaching here is in the set, so getEncoding finds an entry. With
              // duplicate characters, the first entry wins.
              String encoded = proc.getEncoding(curchar);
              // Without pass-through, an optional delegatee post-processes the encoding.
              if (delegatee != null) encoded = delegatee.process(encoded);
              output.append(encoded);
            }
          }
        else
          output.append(curchar);
      }

    return output.toString();
  }

  /**
   * Returns the encoded data of the buffer from <code>offset</code>, as
   * <code>process(String)</code> does; the buffer is left unchanged.
   */
  public synchronized String process(char[] buf, int offset, int length)
  {
    return process(new String(buf, offset, length));
  }

  /**
   * Encodes <code>numOfChars</code> characters of the buffer from <code>start</code>
   * and writes the result back at <code>start</code>.
   *
   * @param buf source data to be encoded
   * @param start index to start
   * @param numOfChars length of data to be processed
   * @param capacity maximum size of the processed token
   * @return the length of the processed token, at most <code>capacity</code>
   * @see #process
   */
  public synchronized int process(char[] buf, int start, int numOfChars, int capacity)
  {
    StringBuffer output  = new StringBuffer(capacity);
    int i = 0;
    CharEncoderProcessorSet proc = (CharEncoderProcessorSet)pset;

    for (i = start; i < start + numOfChars; i++)
      {
        char curchar = buf[i];

        if (isProcessText(curchar))
        {
            if (isPassThru)
            {
              output.append(delegatee.process(curchar));
            }
            else
            {
              String encoded = proc.getEncoding(curchar);
              if (delegatee != null) encoded = delegatee.process(encoded);
              output.append(encoded);
            }
        }
        else
          output.append(curchar);
      }

    // Output is truncated to capacity. For example, 300 encoded characters with capacity 256 write
    // back only 256.
    int length = (output.length()<capacity)?output.length():capacity;
    // Results are written back from start, so buf needs room up to start + length.
    output.getChars(0, length, buf, start);

    return length;
  }

}

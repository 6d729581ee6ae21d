package oracle.security.xss;

/**
 * Base processor that holds the membership set, an optional delegatee and the two flags.
 * Subclasses supply the four-argument process that the char-array overload calls.
 */
public abstract class AbstractProcessor
  implements Processor
{
  private CSSDebugWriter dbg;

  protected ProcessorSet pset;
  protected Processor delegatee;
  protected boolean isPositive;
  protected boolean isPassThru;

  /**
   * AbstractProcessor sub classes must have at least a <code>ProcessorSet</code>
   * and, therefore, are passed a <code>ProcessorSet</code>. Also needed is 
   * another instance of <code>Processor</code> to which it can delegate some (or all)
   * of the work. This <code>Processor</code> is referred to as the 'delegatee'.
   * The AbstractProcessor also has a boolean flag 'isPositive', which is used
   * to negate the test for membership in the <code>ProcessorSet</code>. In 
   * other words, when 'isPositive' is <code>false</code>,
   * <code>isProcessText()</code> returns <code>true</code> if the text
   * is not in the specified <code>ProcessorSet</code>.
   * <br><br>
   * Another boolean flag, 'isPassThru', is used to determined whether 
   * the processing demands passing the text to be processed 'through' to 
   * a delegatee or it processes the text itself.
   */
  AbstractProcessor(ProcessorSet pset, Processor delegatee, boolean isPositive, boolean isPassThru)
  {
    // A null set is rejected because every membership test reads it. Pass-through hands matched
    // input to the delegatee, so it needs a non-null one. Without pass-through the delegatee may
    // be null.
    if (pset == null || (delegatee == null && isPassThru))
      throw new IllegalArgumentException();

    this.pset = pset;
    this.delegatee = delegatee;
    this.isPositive = isPositive;
    this.isPassThru = isPassThru;
  }

  AbstractProcessor(ProcessorSet pset, Processor delegatee)
  {
    // Defaults are a positive membership test and no pass-through, so a null delegatee is allowed
    // here.
    this(pset, delegatee, true, false);
  }

  AbstractProcessor(ProcessorSet pset)
  {
    this(pset, null);
  }

  /**
   * Returns the current <code>ProcessorSet</code>
   */
  public final ProcessorSet getProcessorSet()
  {
    return this.pset;
  }

  /**
   * Returns the delegatee <code>Processor</code>
   */
  public final Processor getDelegator()
  {
    return delegatee;
  }

  /**
   * Returns the flag 'isPositive'
   */
  public final boolean isPositive()
  {
    return isPositive;
  }

  /**
   * Returns the flag 'isPassThru'
   */
  public final boolean isPassThru()
  {
    return isPassThru;
  }

  /**
   * Convenience method (overridden by sub) to check whether a string is
   * within the current <code>ProcessorSet</code>.  Note that
   * <code>AbstractProcessor</code> alters the reponse depending on the
   * indication of 'isPositive' (see constructor).
   */
  public boolean isProcessText(String str)
  {
    if (str == null) throw new IllegalArgumentException();

    boolean inSet = pset.inProcessorSet(str);

    // Returns inSet when isPositive is true and !inSet when it is false. For example, a member
    // with isPositive false gives false.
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
   * Convenience method (overridden by sub) to check whether a character is
   * within the current <code>ProcessorSet</code>.  Note that
   * <code>AbstractProcessor</code> alters the reponse depending on the
   * indication of 'isPositive' (see constructor).
   */
  public boolean isProcessText(char c)
  {
    // Wraps the char in a one-character string so it goes through the same string membership test.
    return isProcessText(String.valueOf(c));
  }

  /**
   * Returns a processed token from this <code>Processor</code>
   *
   * @param str the token to be processed
   * @return a processed token
   */
  public synchronized String process(String str)
  {
    // A null str throws NullPointerException here.
    char[] buf = str.toCharArray();

    return process(buf, 0, buf.length);
  }

  /**
   * Returns a processed token from this <code>Processor</code>
   *
   * @param c the token to be processed
   * @return a processed token
   */
  public synchronized String process(char c)
  {
    char[] ca = new char[1];
    ca[0] = c;

    return process(ca, 0, 1);
  }

  /**
   * Processes a token or buffer by copying it into a working buffer
   * and handing it to the four-argument <code>process</code>, which
   * sub classes implement.
   *
   * @param buf the source data to be processed.
   * @param offset the offset in the source buffer to start
   * @param length length of data to be processed
   * @return a processed token
   * @see #process
   */
  public synchronized String process(char[] buf, int offset, int length)
  {
    // TIP: preset to reasonable size 256
    int   cap = ((length<256)?256:(length*2));
    // cap is 256 for short input and twice the length otherwise, leaving room for output to grow.
    // For example, length 300 gives cap 600.
    char[] b  = new char[cap];
    // The subclass writes its result back into b, so copying first leaves the caller's buffer
    // unchanged.
    System.arraycopy(buf, offset, b, 0, length);

    int rc = process(b, 0, length, cap);

    // Only the first rc characters of b hold output.
    return new String(b, 0, rc);
  }

  /**
   * Returns a processed token from this <code>Processor</code>
   *
   * @param buf string buffer containing the token to be processed
   * @return a processed token
   */
  public synchronized String process(StringBuffer buf)
  {
    // Takes a snapshot of the buffer's contents at call time.
    char[] b = new char[buf.length()];
    buf.getChars(0, buf.length(), b, 0);

    return process(b, 0, b.length);
  }

  /**
   * Returns a string representation of this object
   *
   * @return a string representation of this object
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer("[AbstractProcessor:");
    buf.append(" ProcessorSet=").append(pset.toString());
    buf.append(" isPositive=").append(isPositive);
    buf.append(" isPassThru=").append(isPassThru);
    buf.append(" delegatee=");

    if (delegatee == null)
      buf.append("null");
    else
      buf.append(delegatee.toString());
    buf.append("]");

    return buf.toString();
  }

  /**
   * Returns <code>true</code> if obj is semantically equivalent to this object,
   * <code>false</code> otherwise.
   * <br/><br/> 
   * NOTE: For two <code>AbstractProcessor</code> objects to be semantically
   * equivalent, they must have equivalence of the following attributes:
   * <br/>
   * <ul>
   * <li><code>ProcessorSet</code>
   * <li><code>isPositive</code>
   * <li><code>isPassThru</code>
   * <li><code>delegatee - the one to which work is delegated</code>
   * </ul>
   * 
   * @param obj object to be checked for equivalence
   * @return true if obj is semantically equivalent, false otherwise
   */
  public boolean equals(Object obj)
  {
    if (obj instanceof AbstractProcessor)
    {
      AbstractProcessor ap = (AbstractProcessor)obj;

      if (pset.equals(ap.pset)
          && isPositive == ap.isPositive
          && isPassThru == ap.isPassThru)
      {
        // Equality also requires the delegatees to be both null or equal. Two otherwise equal
        // processors with null delegatees compare equal.
        if (delegatee == null ? ap.delegatee == null : delegatee.equals(ap.delegatee))
        {
          return true;
        }
        else
        {
          return false;
        }
      }
      else
      {
        return false;
      }
    }
    else
    {
      return false;
    }
  }
}

package oracle.security.xss;

import java.util.Enumeration;

/**
 * A <code>ProcessorSet</code> is the set of tokens (characters, tag names,
 * strings) that a <code>Processor</code> acts upon.
 *
 * @see Processor
 */
public interface ProcessorSet
{
  /**
   * Returns <code>true</code> if the token is a member of this set,
   * <code>false</code> otherwise.
   *
   * @param str the token to be tested for membership
   */
  public boolean inProcessorSet(String str);

  /**
   * Returns an Enumeration over the members of this set.
   */
  public Enumeration elements();
}

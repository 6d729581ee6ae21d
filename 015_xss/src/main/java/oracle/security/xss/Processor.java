package oracle.security.xss;

/**
 * A <code>Processor</code> decides whether a token (a character, a tag or a
 * string) is to be processed, and processes text: it encodes or filters
 * the tokens of its <code>ProcessorSet</code>, possibly handing work to
 * another <code>Processor</code>, the delegatee.
 *
 * @see AbstractProcessor
 * @see ProcessorSet
 */
public interface Processor
{
  /**
   * Returns <code>true</code> if the token is to be processed,
   * <code>false</code> otherwise.
   *
   * @param str the token to be checked
   */
  public boolean isProcessText(String str);

  /**
   * Returns <code>true</code> if the character is to be processed,
   * <code>false</code> otherwise.
   *
   * @param c the character to be checked
   */
  public boolean isProcessText(char c);

  /**
   * Returns the processed text.
   *
   * @param str the text to be processed
   * @return the processed text
   */
  public String process(String str);

  /**
   * Returns the processed character, which may be empty or
   * <code>null</code> when it is filtered out.
   *
   * @param c the character to be processed
   * @return the processed text
   */
  public String process(char c);

  /**
   * Returns the processed text of a buffer; the buffer is left unchanged.
   *
   * @param buf the source data
   * @param offset index of the first character to process
   * @param length number of characters to process
   * @return the processed text
   */
  public String process(char[] buf, int offset, int length);

  /**
   * Processes the data in the buffer and writes the result back into
   * the buffer at <code>offset</code>.
   *
   * @param buf the data, overwritten with the result
   * @param offset index of the first character to process
   * @param length number of characters to process
   * @param cap maximum length of the result
   * @return the length of the result, at most <code>cap</code>
   */
  public int process(char[] buf, int offset, int length, int cap);

  /**
   * Returns the processed text of a string buffer; the buffer is left unchanged.
   *
   * @param buf the text to be processed
   * @return the processed text
   */
  public String process(StringBuffer buf);
}

/*
 * Fixed set of result kinds held as constants. The constructor is private, so these six instances
 * are the only ones and can be compared with ==.
 */
package oracle.panama.rt;

/**
 * The kind of result a back end returned.
 */
public final class ResultType
{
  public static final ResultType SIMPLE_RESULT = new ResultType("SimpleResult");
  public static final ResultType XHTML = new ResultType("XHTML");
  public static final ResultType XHTMLMP = new ResultType("XHTMLMP");
  public static final ResultType XAD = new ResultType("XAD");
  public static final ResultType XFXC = new ResultType("XFXC");
  public static final ResultType DEVICE = new ResultType("Device");

  private final String name;

  private ResultType(String name)
  {
    this.name = name;
  }

  /**
   * Returns the name given at construction, such as "XHTMLMP".
   */
  public String toString()
  {
    return name;
  }
}

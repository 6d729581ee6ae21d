package oracle.panama.messaging.transport;

/**
 * The level should be FATAL (-1), UNKNOWN (0) or NON_FATAL (1). The constructor stores any int
 * without checking it.
 */
public class DriverException extends Exception {
  
  public static final int FATAL = -1;
  public static final int UNKNOWN = 0;
  public static final int NON_FATAL = 1;
  
  private int mExceptionLevel = UNKNOWN;
  
  /**
   * Constructor
   * @param level defines the exception criticality (FATAL, UNKNOWN, NON_FATAL)
   * @param msg defines message identifying the reason of the exception
   **/
  public DriverException(int level, String msg) {
    super(msg);
    
    mExceptionLevel = level;
  }
  
  /**
   * Get exception level.
   * @return exception level
   **/
  public int getLevel() {
    return mExceptionLevel;
  }
  
  /**
   * Gets both level and drive exception message.
   * @return a string representing the level and the message
   **/
  public String getMessage() {
    // Prefixes the level to the text, e.g. level -1 with "timeout" gives "(Level: -1) timeout". A
    // null message prints as "null".
    return new StringBuffer().append("(Level: ").append(mExceptionLevel).
        append(") ").append(super.getMessage()).toString();
  }
  
}

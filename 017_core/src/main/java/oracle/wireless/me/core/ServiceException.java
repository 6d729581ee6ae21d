package oracle.wireless.me.core;

/**
 * Signals that a service call could not be made or its reply could not be read: the connection
 * failed, or a piece of a split request or response was out of order. The code is negative.
 */
public class ServiceException extends Exception
{
  private final int code;

  public ServiceException( String message, int code )
  {
    super( message );
    this.code = code;
  }

  /**
   * Returns the error code associated with this exception.
   */
  public int getErrorCode()
  {
    return code;
  }
}

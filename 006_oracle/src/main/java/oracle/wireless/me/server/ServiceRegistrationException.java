package oracle.wireless.me.server;

/**
 * Signals a failed service registration. The error code is negative; 0 when none is given.
 */
public class ServiceRegistrationException extends Exception
{
  private int errorCode = 0;

  public ServiceRegistrationException(String message)
  {
    super(message);
  }

  public ServiceRegistrationException(Exception cause)
  {
    super(cause.getMessage(), cause);
  }

  public ServiceRegistrationException(String message, int errorCode)
  {
    super(message);
    this.errorCode = errorCode;
  }

  public ServiceRegistrationException(Exception cause, int errorCode)
  {
    super(cause.getMessage(), cause);
    this.errorCode = errorCode;
  }

  public int getErrorCode()
  {
    return errorCode;
  }
}

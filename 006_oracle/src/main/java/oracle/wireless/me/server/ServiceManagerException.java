package oracle.wireless.me.server;

/**
 * Signals a failure while managing registered services.
 */
public class ServiceManagerException extends Exception
{
  public ServiceManagerException(String message)
  {
    super(message);
  }

  public ServiceManagerException(Exception cause)
  {
    super(cause.getMessage(), cause);
  }
}

package oracle.wireless.sdk;

import oracle.panama.PanamaException;

/**
 * An error of the SDK runtime; may carry the HTTP status the filter answers with.
 */
public class SdkException extends PanamaException
{
  private int statusCode = -1;

  public SdkException(String message)
  {
    super(message);
  }

  public SdkException(Throwable cause)
  {
    super(cause);
  }

  public SdkException(String message, int statusCode)
  {
    super(message);
    this.statusCode = statusCode;
  }

  public boolean isStatusCodeValid()
  {
    return statusCode > 0;
  }

  public int getStatusCode()
  {
    return statusCode;
  }
}

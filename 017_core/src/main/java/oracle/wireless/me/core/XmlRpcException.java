package oracle.wireless.me.core;

/**
 * Signals that an XmlRpc exception has occurred.
 */
public final class XmlRpcException extends Exception
{
  final int code;

	/**
   * Constructs an XMLRPC exception with a specified detail message and
   * error code.
   *
   * @param code  the XMLRPC error code associated with this exception
   * @param message the detail message
   */
  XmlRpcException(int code, String message)
  {
    super( message );
    this.code = code;
  }

  /**
   * Returns the XMLRPC Server error code associated with this exception.
   *
   * @return   the XMLRPC Server error code associated with this exception
   */
  public int getErrorCode()
  {
    return code;
  }
}

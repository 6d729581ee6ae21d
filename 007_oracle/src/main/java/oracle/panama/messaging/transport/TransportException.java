/*
 * Signals a transport failure that carries an integer code beside its message; the code is stored
 * as given and returned unchanged by getCode.
 */
package oracle.panama.messaging.transport;

import java.util.Locale;

public class TransportException extends Exception {
  
  private int mExceptionCode;
  
  public TransportException(int code, String msg) {
    super(msg);
    mExceptionCode = code;
  }
  
  public int getCode() {
    return mExceptionCode;
  }
  
  public String getLocalizedMessage(Locale locale) {
    return null;
  }
  
}

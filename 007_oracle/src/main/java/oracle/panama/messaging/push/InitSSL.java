package oracle.panama.messaging.push;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Creating an instance sets up the default SSL context for HTTPS connections to the messaging
 * gateway: the JDK's default context, with its trust store (javax.net.ssl.trustStore).
 */
public class InitSSL
{
  public InitSSL()
  {
    try
    {
      HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
    }
    catch (java.security.NoSuchAlgorithmException e)
    {
      throw new IllegalStateException(e.toString());
    }
  }
}

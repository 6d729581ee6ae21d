// Stand-in for the vendor's SSL credential (oracle.security.ssl.OracleSSLCredential): holds the
// key store of a wallet for an HTTPS client. A wallet is a PKCS#12 file, given either as the file
// or as the directory holding ewallet.p12; the JDK's KeyStore reads it.
package oracle.security.ssl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

public class OracleSSLCredential
{
    private KeyStore wallet;

    /**
     * Opens the wallet with its password.
     *
     * @throws IOException if the wallet cannot be read or the password does not open it
     */
    public void setWallet(String walletPath, String password) throws IOException
    {
        File file = new File(walletPath);
        if (file.isDirectory())
        {
            file = new File(file, "ewallet.p12");
        }
        char[] pwd = (password == null) ? null : password.toCharArray();
        try (InputStream in = new FileInputStream(file))
        {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, pwd);
            wallet = ks;
        }
        catch (GeneralSecurityException ex)
        {
            throw new IOException("Cannot open wallet " + file + ": " + ex, ex);
        }
    }
}

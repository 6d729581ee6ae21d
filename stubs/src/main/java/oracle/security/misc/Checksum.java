/*
 * Stand-in for the vendor's checksum routine (oracle.security.misc.Checksum): SHA(data, key) is the
 * SHA-1 digest of the key followed by the data. It is one-way and decodes nothing, so passwords
 * handed to the tools in "obfuscated" hex form do not come back; give them in clear text.
 */
package oracle.security.misc;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Checksum {
  public static byte[] SHA(byte[] data, byte[] key) throws NoSuchAlgorithmException {
    MessageDigest md = MessageDigest.getInstance("SHA-1");
    md.update(key);
    return md.digest(data);
  }
}

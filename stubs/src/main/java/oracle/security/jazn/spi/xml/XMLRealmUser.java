/*
 * Stand-in for the security framework's XML realm user
 * (oracle.security.jazn.spi.xml.XMLRealmUser): a user element whose credentials attribute holds
 * "{SHA-256}" and the Base64 SHA-256 digest of the password's UTF-8 bytes.
 */
package oracle.security.jazn.spi.xml;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import oracle.security.jazn.JAZNException;
import oracle.security.jazn.realm.RealmUser;

import org.w3c.dom.Element;

public class XMLRealmUser implements RealmUser {
  static final String SCHEME = "{SHA-256}";

  private final Element element;

  XMLRealmUser(Element element) {
    this.element = element;
  }

  /** True if password is the user's password. */
  public boolean authenticate(String password) {
    return password != null
        && MessageDigest.isEqual(digest(password).getBytes(StandardCharsets.UTF_8),
                                 element.getAttribute("credentials").getBytes(StandardCharsets.UTF_8));
  }

  /** Sets the new password once the old one is proven; the realm file changes on persist(). */
  public void setCredentials(String oldPassword, String newPassword) throws JAZNException {
    if (!authenticate(oldPassword))
      throw new JAZNException("The old password of user " + element.getAttribute("name") + " is not correct");
    element.setAttribute("credentials", digest(newPassword));
  }

  static String digest(String password) {
    try {
      byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
      return SCHEME + Base64.getEncoder().encodeToString(d);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}

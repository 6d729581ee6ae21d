/*
 * Stand-in for the security framework's XML user manager
 * (oracle.security.jazn.spi.xml.XMLUserManager): the users of one realm element of the realm file
 * (see XMLRealmManager).
 */
package oracle.security.jazn.spi.xml;

import oracle.security.jazn.realm.RealmUser;
import oracle.security.jazn.realm.UserManager;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLUserManager implements UserManager {
  private final Element realm;

  XMLUserManager(Element realm) {
    this.realm = realm;
  }

  /** The user of that name, or null if the realm has none. */
  public RealmUser getUser(String name) {
    NodeList users = realm.getElementsByTagName("user");
    for (int i = 0; i < users.getLength(); i++) {
      Element user = (Element) users.item(i);
      if (user.getAttribute("name").equals(name))
        return new XMLRealmUser(user);
    }
    return null;
  }
}

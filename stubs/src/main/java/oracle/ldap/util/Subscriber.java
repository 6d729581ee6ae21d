/*
 * Stand-in for the directory utilities' subscriber (oracle.ldap.util.Subscriber): an entry of the
 * directory, read when it is looked up.
 */
package oracle.ldap.util;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.ldap.LdapName;

public class Subscriber {
  private final String dn;

  Subscriber(DirContext ctx, String dn, String[] attrs) throws UtilException {
    try {
      ctx.getAttributes(new LdapName(dn), attrs);
    } catch (NamingException e) {
      throw new UtilException("Cannot read subscriber " + dn + ": " + e.getMessage(), e);
    }
    this.dn = dn;
  }

  public String getDN(DirContext ctx) {
    return dn;
  }
}

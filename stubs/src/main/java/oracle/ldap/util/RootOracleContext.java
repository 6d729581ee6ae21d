/*
 * Stand-in for the directory utilities' root context (oracle.ldap.util.RootOracleContext): the
 * entry cn=OracleContext at the top of the directory, whose attribute defaultSubscriber holds the
 * DN of the default subscriber (see 014_util/sample/ldap/seed.ldif).
 */
package oracle.ldap.util;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.ldap.LdapName;

public class RootOracleContext {
  static final String DN = "cn=OracleContext";
  static final String DEFAULT_SUBSCRIBER = "defaultSubscriber";

  private final String defaultSubscriber;

  public RootOracleContext(DirContext ctx) throws UtilException {
    try {
      Attribute a = ctx.getAttributes(new LdapName(DN), new String[] {DEFAULT_SUBSCRIBER}).get(DEFAULT_SUBSCRIBER);
      defaultSubscriber = (a == null) ? null : a.get().toString();
    } catch (NamingException e) {
      throw new UtilException("Cannot read the root context " + DN + ": " + e.getMessage(), e);
    }
  }

  /** The subscriber idType and id name; attrs are the attributes to read (null: all). */
  public Subscriber getSubscriber(DirContext ctx, int idType, String id, String[] attrs) throws UtilException {
    if (idType != Util.IDTYPE_DEFAULT)
      throw new UtilException("Unsupported subscriber id type " + idType);
    if (defaultSubscriber == null)
      throw new UtilException("The root context " + DN + " names no default subscriber");
    return new Subscriber(ctx, defaultSubscriber, attrs);
  }
}

/*
 * Stand-in for the directory utilities' connection helper (oracle.ldap.util.jndi.ConnectionUtil):
 * a simple-bind LDAP context through the JDK's JNDI LDAP provider.
 */
package oracle.ldap.util.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;

public class ConnectionUtil {
  public static InitialLdapContext getDefaultDirCtx(String host, String port, String bindDn, String bindPwd)
      throws NamingException {
    Hashtable<String, String> env = new Hashtable<>();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
    env.put(Context.PROVIDER_URL, "ldap://" + host + ":" + port);
    env.put(Context.SECURITY_AUTHENTICATION, "simple");
    env.put(Context.SECURITY_PRINCIPAL, bindDn);
    env.put(Context.SECURITY_CREDENTIALS, bindPwd);
    return new InitialLdapContext(env, null);
  }
}

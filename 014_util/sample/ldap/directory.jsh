// In-memory directory on a free loopback port, seeded with seed.ldif; stays up until /exit.
import com.unboundid.ldap.listener.*;
var c = new InMemoryDirectoryServerConfig("dc=example,dc=com", "cn=OracleContext");
c.addAdditionalBindCredentials("cn=Directory Manager", "secret");
c.setSchema(null);
c.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", java.net.InetAddress.getLoopbackAddress(), 0, null));
var ds = new InMemoryDirectoryServer(c);
ds.importFromLDIF(true, "014_util/sample/ldap/seed.ldif");
ds.startListening();
System.out.println("LDAP port " + ds.getListenPort() + ", bind cn=Directory Manager / secret; /exit stops it");

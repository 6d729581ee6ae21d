/*
 * Starts an in-memory UnboundID directory on a loopback port picked by the system, seeded from a
 * sample LDIF, and runs LoadOidData.main in the same JVM while System.out and System.err are
 * captured. The tests load a template LDIF and check that its placeholders were filled with the
 * given admin password, the current UTC date and distinct hex GUIDs. A wrong bind password must
 * add no entries, and a non-numeric GUID count must escape main as NumberFormatException. One
 * server is shared by all three tests, so the bad-bind test counts entries relative to whatever is
 * already there.
 */
package oracle.security.jazn.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** LoadOidData against the in-memory directory server on a free loopback port. */
class LoadOidDataTest {
  static InMemoryDirectoryServer server;

  @BeforeAll
  static void startDirectory() throws Exception {
    InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com", "cn=OracleContext");
    config.addAdditionalBindCredentials("cn=Directory Manager", "secret");
    // A null schema turns off schema checking, so entries can carry attributes such as guid and
    // activeStartDate without definitions for them.
    config.setSchema(null);
    // Port 0 lets the system choose a free port; each test reads it back with getListenPort.
    config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
    server = new InMemoryDirectoryServer(config);
    // The true flag clears any existing entries before the seed file is imported.
    server.importFromLDIF(true, "014_util/sample/ldap/seed.ldif");
    server.startListening();
  }

  @AfterAll
  static void stopDirectory() {
    server.shutDown(true);
  }

  /** Runs the tool in process and gives what it printed. */
  private static String load(String... args) throws Exception {
    // Both streams are restored in finally, so when main throws, as in
    // aMalformedGuidCountFailsTheRun, the console is put back and the exception still reaches
    // assertThrows.
    PrintStream out = System.out, err = System.err;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    PrintStream capture = new PrintStream(buf, true, "UTF-8");
    System.setOut(capture);
    System.setErr(capture);
    try {
      LoadOidData.main(args);
    } finally {
      System.setOut(out);
      System.setErr(err);
    }
    return buf.toString("UTF-8");
  }

  @Test
  void loadsTemplateWithPlaceholdersFilled() throws Exception {
    // the admin-password option as the usage text names it
    Matcher option = Pattern.compile("\\[(-\\w+AdminPwd) ").matcher(load());
    // load() with no arguments prints the usage text; group 1 takes the option name with its
    // leading dash from a "[-...AdminPwd " fragment, so the load below uses whatever name the tool
    // prints.
    assertTrue(option.find());

    String out = load("-h", "127.0.0.1", "-p", String.valueOf(server.getListenPort()),
                      "-D", "cn=Directory Manager", "-w", "secret",
                      "-f", "014_util/sample/ldap/template.ldif", option.group(1), "adminPw1");
    assertTrue(out.contains("Data is loaded successfully"), out);

    // BASIC_ISO_DATE gives eight digits (year, month, day), and the suffix sets the time to
    // midnight, which is the form the tool is expected to write into activeStartDate.
    String today = LocalDate.now(ZoneOffset.UTC).format(DateTimeFormatter.BASIC_ISO_DATE) + "000000z";
    SearchResultEntry admin = server.search("cn=JAZNContext,dc=example,dc=com", SearchScope.SUB, "(cn=admin)")
                                    .getSearchEntries().get(0);
    assertEquals("adminPw1", admin.getAttributeValue("userPassword"));
    assertEquals(today, admin.getAttributeValue("activeStartDate"));

    Set<String> guids = new HashSet<>();
    for (SearchResultEntry e : server.search("dc=example,dc=com", SearchScope.SUB, "(guid=*)").getSearchEntries()) {
      // Every entry that has a guid, whether from the seed or the template, must hold 32 uppercase
      // hex digits; the set then requires exactly 3 distinct values in all.
      assertTrue(e.getAttributeValue("guid").matches("[0-9A-F]{32}"), e.toLDIFString());
      guids.add(e.getAttributeValue("guid"));
    }
    assertEquals(3, guids.size());
  }

  @Test
  void badBindReportsError() throws Exception {
    // Counting before and after the failed bind shows that the tool wrote nothing.
    int before = server.countEntries();
    String out = load("-h", "127.0.0.1", "-p", String.valueOf(server.getListenPort()),
                      "-D", "cn=Directory Manager", "-w", "wrong", "-f", "014_util/sample/ldap/template.ldif");
    assertTrue(out.contains("Failed to create directory context"), out);
    assertEquals(before, server.countEntries());
  }

  @Test
  void aMalformedGuidCountFailsTheRun() {
    assertThrows(NumberFormatException.class, () -> load("-h", "127.0.0.1", "-p", String.valueOf(server.getListenPort()),
        "-D", "cn=Directory Manager", "-w", "secret", "-f", "014_util/sample/ldap/template.ldif", "-guid", "three"));
  }
}

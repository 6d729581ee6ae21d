// Stand-in for the app server's start of the event engine (008_aurora): creates the data bus if it is
// missing, binds what the listeners look up (java:comp/UserTransaction, the data source
// jdbc/nonEmulatedDS, the bean homes) and runs the match and schedule listeners with JEMServerCommon.
//   java -cp ... com.evermind.server.jem.JEMServer [jdbcURL [bus [ejbName=homeClass ...]]]
package com.evermind.server.jem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import javax.naming.Context;
import oracle.aurora.jem.JEMServerCommon;

/**
 * Sets up, in order, what the event-engine listeners look up: start binds the user transaction and
 * data source, creates the bus over one connection, and puts this package first in
 * java.naming.factory.url.pkgs. It then starts one daemon thread for each of the two listener
 * kinds, all sharing one JEMServerExtension, and waits up to 60 seconds for both to report ready.
 * stop destroys the listeners, joins each thread, then restores the saved url.pkgs value or clears
 * it.
 */
public class JEMServer {
  public static final String DEFAULT_URL = "jdbc:oracle:h2:./jemdb;AUTO_SERVER=TRUE";
  public static final String USER = "JEMUSER";
  public static final String PASSWORD = "JEMPASSWD";
  public static final String DS_NAME = "jdbc/nonEmulatedDS";

  private final List<JEMServerCommon> servers = new ArrayList<>();
  private final List<Thread> threads = new ArrayList<>();
  private String urlPkgs;

  /** Creates the tables, sequences, bus row and stored function of bus unless they exist. */
  public static void createBus(Connection c, String bus) throws Exception {
    bus = bus.toUpperCase();
    try (ResultSet r = c.getMetaData().getTables(null, null, "TABDFB" + bus, null)) {
      if (r.next()) return;
    }
    StringBuilder sql = new StringBuilder();
    try (BufferedReader in = new BufferedReader(new InputStreamReader(
        JEMServer.class.getResourceAsStream("/oracle/aurora/jem/jembus.sql"), StandardCharsets.UTF_8))) {
      for (String line; (line = in.readLine()) != null; )
        if (!line.trim().startsWith("--")) sql.append(line).append('\n');
    }
    try (Statement s = c.createStatement()) {
      for (String stmt : sql.toString().split(";\\s*\n"))
        if (!stmt.trim().isEmpty()) s.execute(stmt.replace("@BUS@", bus).replace("@INSTID@", bus));
    }
    c.commit();
  }

  /** Starts the match and schedule listeners of bus on the database at url, with the beans of app. */
  public static JEMServer start(String url, String bus, JEMApplication app) throws Exception {
    Class.forName("oracle.jdbc.OracleDriver");
    if (System.getProperty(Context.INITIAL_CONTEXT_FACTORY) == null)
      System.setProperty(Context.INITIAL_CONTEXT_FACTORY, JEMHostNaming.class.getName());
    JEMHostNaming.bind("java:comp/UserTransaction", new JEMHostTransaction());
    JEMHostNaming.bind(DS_NAME, JEMHostTransaction.dataSource(url, USER, PASSWORD));
    try (Connection c = DriverManager.getConnection(url, USER, PASSWORD)) {
      c.setAutoCommit(false);
      createBus(c, bus);
    }
    JEMServer server = new JEMServer();
    server.urlPkgs = System.getProperty(Context.URL_PKG_PREFIXES);
    System.setProperty(Context.URL_PKG_PREFIXES,
        "com.evermind.server.jem" + (server.urlPkgs == null ? "" : ":" + server.urlPkgs));
    String[] kinds = {"matchtpc", "schedtpc"};
    JEMServerExtension ext = new JEMServerExtension(kinds.length);
    for (String kind : kinds) {
      Hashtable cfg = new Hashtable();
      cfg.put("JEMapplication", app);
      cfg.put("JEMserverextension", ext);
      cfg.put("JEMdfbusname", bus);
      cfg.put("JEMsrvuser", USER);
      cfg.put("JEMsrvpasswd", PASSWORD);
      final JEMServerCommon common = new JEMServerCommon(cfg);
      final String[] args = {"", kind, "JEM-" + kind, "0"};
      Thread t = new Thread(() -> {
        try {
          common.serve(args);
        } catch (Exception e) {
          common.log("JEMServer: " + args[1] + " listener ended", e);
        }
      }, "JEM-" + kind);
      t.setDaemon(true);
      server.servers.add(common);
      server.threads.add(t);
      t.start();
    }
    if (!ext.awaitListeners(60000)) throw new IllegalStateException("JEM listeners did not get ready");
    return server;
  }

  /** Stops the listeners. */
  public void stop() throws Exception {
    for (JEMServerCommon s : servers) s.destroy(true);
    for (Thread t : threads) t.join(10000);
    if (urlPkgs == null) System.clearProperty(Context.URL_PKG_PREFIXES);
    else System.setProperty(Context.URL_PKG_PREFIXES, urlPkgs);
  }

  public static void main(String[] args) throws Exception {
    String url = args.length > 0 ? args[0] : DEFAULT_URL;
    String bus = args.length > 1 ? args[1] : "JEM";
    JEMApplication app = new JEMApplication();
    if (System.getProperty(Context.INITIAL_CONTEXT_FACTORY) == null)
      System.setProperty(Context.INITIAL_CONTEXT_FACTORY, JEMHostNaming.class.getName());
    for (int i = 2; i < args.length; i++) {
      String[] nv = args[i].split("=", 2);
      Class<?> home = Class.forName(nv[1]);
      JEMHostNaming.bind(nv[0], home.getDeclaredConstructor().newInstance());
      app.deploy(null, nv[0], home.getMethod("create").getReturnType(), null);
    }
    start(url, bus, app);
    System.out.println("JEM engine on bus " + bus + " at " + url + " ready");
    Thread.currentThread().join();
  }
}

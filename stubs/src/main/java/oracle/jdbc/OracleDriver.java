// Stand-in for the vendor's JDBC driver (oracle.jdbc.OracleDriver), over embedded H2 in Oracle mode.
// URLs "jdbc:oracle:h2:<H2 URL without jdbc:h2:>" open H2 with MODE=Oracle; wrap() adapts any H2
// connection. The returned connections implement the vendor's connection, statement and result-set
// interfaces and handle what H2 lacks of the vendor's SQL: empty_blob()/empty_clob(), the ROWID
// pseudo-column, SYS_GUID() read as text, ":name" binds, "(+)" outer joins, SYSDATE + seconds/86400, LOB locators that write
// into their row, {? = call f(...)} with OUT parameters (f returns its OUT values as one row), and the
// unique-violation error code. Work registered with addTransactionListener (the JMS sessions built on a
// connection) commits and rolls back with the connection.
package oracle.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.ROWID;

/**
 * Connections, statements and result sets handed out are dynamic proxies whose handlers forward to
 * H2, rewriting SQL and moving bind indexes first. A statement keeps the rewritten Sql, so each
 * set call lands on the marker's new position, and it passes its Conn to its result sets, whose
 * LOB locators update their row by _ROWID_. A proxy equals only itself. Stored-function calls skip
 * H2 statements: they collect set values and run one CALL at execute.
 */
public class OracleDriver implements java.sql.Driver {
  /** Work that commits and rolls back with a JDBC connection (the vendor's JMS sessions do). */
  public interface TransactionListener {
    void commit() throws Exception;

    void rollback() throws Exception;
  }

  public static final String URL_PREFIX = "jdbc:oracle:h2:";

  static {
    try {
      DriverManager.registerDriver(new OracleDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  /**
   * Only URLs under URL_PREFIX are accepted, so the vendor's own forms such as jdbc:oracle:thin:
   * give false here and connect returns null for them.
   */
  public boolean acceptsURL(String url) { return url != null && url.startsWith(URL_PREFIX); }

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) return null;
    String h2 = "jdbc:h2:" + url.substring(URL_PREFIX.length());
    if (!h2.toUpperCase().contains(";MODE=")) h2 += ";MODE=Oracle";
    return wrap(org.h2.Driver.load().connect(h2, info));
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) { return new DriverPropertyInfo[0]; }

  /**
   * A fixed 1.0, not the vendor driver's release number.
   */
  public int getMajorVersion() { return 1; }

  public int getMinorVersion() { return 0; }

  public boolean jdbcCompliant() { return false; }

  /**
   * The vendor driver returns its logger here; this one always throws.
   */
  public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }

  /** The H2 connection as the vendor's connection. */
  public static oracle.jdbc.internal.OracleConnection wrap(Connection h2) {
    return (oracle.jdbc.internal.OracleConnection) Proxy.newProxyInstance(OracleDriver.class.getClassLoader(),
        new Class[] {oracle.jdbc.internal.OracleConnection.class}, new Conn(h2));
  }

  /**
   * Makes l (unless null) commit and roll back with connection c; false when c is not one of this
   * driver's connections.
   */
  public static boolean addTransactionListener(Connection c, TransactionListener l) {
    if (c == null || !Proxy.isProxyClass(c.getClass()) || !(Proxy.getInvocationHandler(c) instanceof Conn))
      return false;
    List<TransactionListener> ls = ((Conn) Proxy.getInvocationHandler(c)).listeners;
    if (l != null) {
      synchronized (ls) {
        ls.add(l);
      }
    }
    return true;
  }

  /**
   * Ends one transaction over several of this driver's connections: first every database
   * transaction, then the work joined to them, so that no joined message is seen before the data
   * it refers to.
   */
  public static void endTransaction(List<Connection> connections, boolean commit) throws SQLException {
    List<Conn> conns = new ArrayList<>();
    for (Connection c : connections) {
      if (Proxy.isProxyClass(c.getClass()) && Proxy.getInvocationHandler(c) instanceof Conn)
        conns.add((Conn) Proxy.getInvocationHandler(c));
      else if (commit) c.commit();
      else c.rollback();
    }
    for (Conn c : conns) {
      if (commit) c.h2.commit();
      else c.h2.rollback();
    }
    for (Conn c : conns)
      for (TransactionListener l : c.snapshot()) Conn.end(l, commit);
  }

  // ---------------------------------------------------------------- SQL rewriting

  /** A rewritten statement: its text and, per original bind position, the new position. */
  static final class Sql {
    final String text;
    final int[] map;
    final boolean rowidAdded;

    Sql(String text, int[] map, boolean rowidAdded) {
      this.text = text;
      this.map = map;
      this.rowidAdded = rowidAdded;
    }

    int index(int original) { return original >= 1 && original <= map.length ? map[original - 1] : original; }
  }

  private static final Pattern MARK = Pattern.compile("\uE000(\\d+)\uE001");
  private static final Pattern SIMPLE_SELECT = Pattern.compile(
      "(?is)\\s*select\\s+([\\w\\s,.]+?)\\s+from\\s+([\\w.$]+)(\\s+\\w+)?\\s+where\\s.*");
  private static final Pattern OUTER_JOIN = Pattern.compile(
      "(?is)(\\s*select\\s.+?\\sfrom\\s+)([\\w.$]+\\s+\\w+)\\s*,\\s*([\\w.$]+\\s+\\w+)\\s+where\\s(.*?)"
      + "(\\sorder\\s+by\\s.*|\\sfor\\s+update.*)?");

  /** Applies fn to the text outside quoted literals. */
  private static String outsideQuotes(String sql, java.util.function.UnaryOperator<String> fn) {
    StringBuilder out = new StringBuilder();
    int i = 0;
    while (i < sql.length()) {
      int q = sql.indexOf('\'', i);
      if (q < 0) q = sql.length();
      out.append(fn.apply(sql.substring(i, q)));
      if (q == sql.length()) break;
      int e = q + 1;
      while (e < sql.length() && !(sql.charAt(e) == '\'' && (e + 1 >= sql.length() || sql.charAt(e + 1) != '\''))) {
        e += sql.charAt(e) == '\'' ? 2 : 1;
      }
      out.append(sql, q, Math.min(e + 1, sql.length()));
      i = e + 1;
    }
    return out.toString();
  }

  static Sql rewrite(String sql) {
    final int[] n = {0};
    // number each bind marker (? or :name) so that reordering can be undone at bind time
    String s = outsideQuotes(sql, part -> {
      StringBuilder b = new StringBuilder();
      Matcher m = Pattern.compile("\\?|(?<![\\w:]):[A-Za-z_]\\w*").matcher(part);
      int last = 0;
      while (m.find()) {
        b.append(part, last, m.start()).append('\uE000').append(++n[0]).append('\uE001');
        last = m.end();
      }
      return b.append(part.substring(last)).toString();
    });
    s = outsideQuotes(s, part -> part
        .replaceAll("(?i)\\bempty_blob\\s*\\(\\s*\\)", "X''")
        .replaceAll("(?i)\\bempty_clob\\s*\\(\\s*\\)", "''")
        .replaceAll("(?i)(?<![\\w$])ROWID\\b", "_ROWID_")
        .replaceAll("(?i)\\bSYS_GUID\\s*\\(\\s*\\)", "RAWTOHEX(SYS_GUID())")
        .replaceAll("(?i)\\bSYSDATE\\s*\\+\\s*\\(\\s*(\uE000\\d+\uE001)\\s*/\\s*86400\\s*\\)",
            "DATEADD(SECOND, CAST($1 AS BIGINT), SYSDATE)"));
    if (s.contains("(+)")) s = outerJoin(s);
    boolean rowid = false;
    Matcher sel = SIMPLE_SELECT.matcher(s);
    // A matching single-table select gets _ROWID_ appended to its select list, so its result sets
    // have one more column than the query names, and getColumnCount counts it, unlike the vendor
    // driver.
    if (sel.matches() && !sel.group(1).toUpperCase().contains("NEXTVAL")
        && !sel.group(2).equalsIgnoreCase("dual")) {
      s = s.substring(0, sel.end(1)) + ", _ROWID_ " + s.substring(sel.end(1));
      rowid = true;
    }
    int[] map = new int[n[0]];
    StringBuffer out = new StringBuffer();
    Matcher m = MARK.matcher(s);
    int k = 0;
    while (m.find()) {
      map[Integer.parseInt(m.group(1)) - 1] = ++k;
      m.appendReplacement(out, "?");
    }
    m.appendTail(out);
    return new Sql(out.toString(), map, rowid);
  }

  /** "from A a, B b where ... b.x (+) = a.y ..." becomes "from A a LEFT OUTER JOIN B b ON (...) where ...". */
  private static String outerJoin(String s) {
    Matcher m = OUTER_JOIN.matcher(s);
    if (!m.matches()) return s;
    String t1 = m.group(2).trim(), t2 = m.group(3).trim();
    String a2 = t2.substring(t2.lastIndexOf(' ') + 1);
    List<String> on = new ArrayList<>(), where = new ArrayList<>();
    for (String term : splitAnd(m.group(4))) {
      if (term.contains("(+)")) on.add(term.replace("(+)", " "));
      else where.add(term);
    }
    String optional = t2, mandatory = t1;
    if (!on.isEmpty() && !on.get(0).trim().toLowerCase().startsWith(a2.toLowerCase() + ".")) {
      optional = t1;
      mandatory = t2;
    }
    StringBuilder b = new StringBuilder(m.group(1)).append(mandatory).append(" LEFT OUTER JOIN ").append(optional)
        .append(" ON (").append(String.join(" AND ", on)).append(")");
    if (!where.isEmpty()) b.append(" where ").append(String.join(" AND ", where));
    if (m.group(5) != null) b.append(m.group(5));
    return b.toString();
  }

  /** Splits a condition at its top-level ANDs. */
  private static List<String> splitAnd(String cond) {
    List<String> terms = new ArrayList<>();
    int depth = 0, start = 0;
    String up = cond.toUpperCase();
    for (int i = 0; i < cond.length(); i++) {
      char c = cond.charAt(i);
      if (c == '(') depth++;
      else if (c == ')') depth--;
      else if (depth == 0 && up.startsWith("AND", i) && (i == 0 || !Character.isLetterOrDigit(cond.charAt(i - 1)))
          && (i + 3 >= cond.length() || !Character.isLetterOrDigit(cond.charAt(i + 3)))) {
        if (!cond.substring(start, i).trim().isEmpty()) terms.add(cond.substring(start, i).trim());
        start = i + 3;
      }
    }
    if (!cond.substring(start).trim().isEmpty()) terms.add(cond.substring(start).trim());
    return terms;
  }

  private static final Pattern CALL = Pattern.compile("(?is)\\s*\\{\\s*\\?\\s*=\\s*call\\s+([\\w.$]+)\\s*\\((.*)\\)\\s*}\\s*");

  // ---------------------------------------------------------------- proxies

  static Object forward(Object target, Method m, Object[] args) throws Throwable {
    try {
      return m.invoke(target, args);
    } catch (InvocationTargetException e) {
      throw vendorError(e.getCause());
    }
  }

  /** H2's unique-violation code becomes the vendor's (1). */
  static Throwable vendorError(Throwable t) {
    // Only the unique-violation code is mapped; any other H2 error keeps H2's error code and SQL
    // state, not the vendor's codes.
    if (t instanceof SQLException && ((SQLException) t).getErrorCode() == 23505)
      return new SQLException(t.getMessage(), "23000", 1, t);
    return t;
  }

  static final class Conn implements InvocationHandler {
    final Connection h2;
    final List<TransactionListener> listeners = new ArrayList<>();

    Conn(Connection h2) { this.h2 = h2; }

    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
      switch (m.getName()) {
        case "equals": return proxy == args[0];
        case "hashCode": return System.identityHashCode(proxy);
        case "toString": return "OracleConnection(" + h2 + ")";
        case "unwrap": return ((Class<?>) args[0]).isInstance(proxy) ? proxy : h2.unwrap((Class<?>) args[0]);
        case "isWrapperFor": return ((Class<?>) args[0]).isInstance(proxy) || h2.isWrapperFor((Class<?>) args[0]);
        case "prepareStatement": {
          Sql sql = rewrite((String) args[0]);
          args[0] = sql.text;
          return statement((PreparedStatement) forward(h2, m, args), sql, this);
        }
        case "prepareCall": {
          Matcher c = CALL.matcher((String) args[0]);
          // Only the {? = call f(...)} form is emulated this way; any other call text goes through
          // rewrite to H2 as plain SQL.
          if (c.matches()) return call(c.group(1), c.group(2), this);
          Sql sql = rewrite((String) args[0]);
          args[0] = sql.text;
          return statement((PreparedStatement) forward(h2, m, args), sql, this);
        }
        case "commit": {
          h2.commit();
          for (TransactionListener l : snapshot()) end(l, true);
          return null;
        }
        case "rollback": {
          if (args != null) return forward(h2, m, args);
          h2.rollback();
          for (TransactionListener l : snapshot()) end(l, false);
          return null;
        }
        default:
          return forward(h2, m, args);
      }
    }

    private static void end(TransactionListener l, boolean commit) throws SQLException {
      try {
        if (commit) l.commit();
        else l.rollback();
      } catch (SQLException e) {
        throw e;
      } catch (Exception e) {
        throw new SQLException((commit ? "commit" : "rollback") + " of joined work failed: " + e, e);
      }
    }

    private List<TransactionListener> snapshot() {
      synchronized (listeners) {
        return new ArrayList<>(listeners);
      }
    }
  }

  static Object statement(PreparedStatement ps, Sql sql, Conn conn) {
    return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(),
        new Class[] {OracleCallableStatement.class}, new Stmt(ps, sql, conn));
  }

  static final class Stmt implements InvocationHandler {
    final PreparedStatement ps;
    final Sql sql;
    final Conn conn;

    Stmt(PreparedStatement ps, Sql sql, Conn conn) {
      this.ps = ps;
      this.sql = sql;
      this.conn = conn;
    }

    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
      String name = m.getName();
      if (name.equals("equals")) return proxy == args[0];
      if (name.equals("hashCode")) return System.identityHashCode(proxy);
      if (name.startsWith("set") && args != null && args.length >= 2 && m.getParameterTypes()[0] == int.class) {
        int i = sql.index((Integer) args[0]);
        if (name.equals("setROWID")) {
          ps.setObject(i, args[1] == null ? null : ((ROWID) args[1]).getKey());
          return null;
        }
        args[0] = i;
      }
      if (name.equals("executeQuery") && args == null)
        return resultSet((ResultSet) forward(ps, m, args), sql.rowidAdded, conn);
      if (name.equals("getResultSet")) return resultSet(ps.getResultSet(), sql.rowidAdded, conn);
      if (name.equals("getConnection")) return conn;
      return forward(ps, m, args);
    }
  }

  static Object resultSet(ResultSet rs, boolean rowidAdded, Conn conn) {
    if (rs == null) return null;
    return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(),
        new Class[] {OracleResultSet.class}, new Rs(rs, rowidAdded, conn));
  }

  static final class Rs implements InvocationHandler {
    final ResultSet rs;
    final boolean rowidAdded;
    final Conn conn;

    Rs(ResultSet rs, boolean rowidAdded, Conn conn) {
      this.rs = rs;
      this.rowidAdded = rowidAdded;
      this.conn = conn;
    }

    /** Writes a new LOB value into column i of the current row (single-table queries only). */
    private BLOB.Writer writer(int i) throws SQLException {
      if (!rowidAdded) return null;
      ResultSetMetaData md = rs.getMetaData();
      final String table = md.getSchemaName(i) + "." + md.getTableName(i);
      final String col = md.getColumnName(i);
      final Object key = rs.getObject(md.getColumnCount());
      return v -> {
        try (PreparedStatement u = conn.h2.prepareStatement(
            "update " + table + " set " + col + " = ? where _ROWID_ = ?")) {
          u.setObject(1, v);
          u.setObject(2, key);
          if (u.executeUpdate() != 1) throw new SQLException("LOB row " + table + "/" + key + " not found");
        }
      };
    }

    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
      switch (m.getName()) {
        case "equals": return proxy == args[0];
        case "hashCode": return System.identityHashCode(proxy);
        case "getBLOB": {
          // a NULL column has no locator; empty_blob() is stored as an empty, non-NULL value
          int i = (Integer) args[0];
          byte[] b = rs.getBytes(i);
          return b == null ? null : new BLOB(b, writer(i));
        }
        case "getCLOB": {
          // empty_clob() is stored as '' which Oracle mode keeps as NULL: a NULL column of a
          // single-table query still gets a locator to write through
          int i = (Integer) args[0];
          String s = rs.getString(i);
          BLOB.Writer w = writer(i);
          return s == null && w == null ? null : new CLOB(s, w);
        }
        case "getROWID": {
          Object k = rs.getObject((Integer) args[0]);
          return k == null ? null : new ROWID(k);
        }
        default:
          return forward(rs, m, args);
      }
    }
  }

  /**
   * {? = call f(a1, ..., an)}: runs "CALL f(inputs)" with the parameters set before execute, in
   * position order; f returns one row holding, in position order, the values of the registered OUT
   * parameters.
   */
  static Object call(String function, String argList, Conn conn) {
    StringBuilder name = new StringBuilder();
    for (String part : function.split("\\.")) {
      if (name.length() > 0) name.append('.');
      name.append('"').append(part.toUpperCase()).append('"');
    }
    return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(),
        new Class[] {OracleCallableStatement.class}, new Call(name.toString(), conn));
  }

  static final class Call implements InvocationHandler {
    final String function;
    final Conn conn;
    final TreeMap<Integer, Object> in = new TreeMap<>();
    final TreeMap<Integer, Object> out = new TreeMap<>();
    boolean wasNull;

    Call(String function, Conn conn) {
      this.function = function;
      this.conn = conn;
    }

    private void execute() throws SQLException {
      // The argument list from the call text is not used: there is one ? per set position, in
      // ascending order, so values set at 2 and 4 give CALL F(?, ?), whereas the vendor driver
      // binds each marker where it stands.
      StringBuilder b = new StringBuilder("CALL ").append(function).append('(');
      for (int i = 0; i < in.size(); i++) b.append(i == 0 ? "?" : ", ?");
      b.append(')');
      try (PreparedStatement p = conn.h2.prepareStatement(b.toString())) {
        int k = 0;
        for (Object v : in.values()) p.setObject(++k, v);
        try (ResultSet r = p.executeQuery()) {
          boolean row = r.next();
          int c = 0;
          for (Integer i : new ArrayList<>(out.keySet())) {
            c++;
            // Registered positions take the row's columns in ascending position order, so OUT
            // parameters registered at 1 and 3 get columns 1 and 2; a missing column or an empty
            // result gives null.
            out.put(i, row && c <= r.getMetaData().getColumnCount() ? r.getObject(c) : null);
          }
        }
      }
    }

    private Object value(int i) {
      Object v = out.get(i);
      wasNull = v == null;
      return v;
    }

    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
      String name = m.getName();
      switch (name) {
        case "equals": return proxy == args[0];
        case "hashCode": return System.identityHashCode(proxy);
        case "registerOutParameter": out.put((Integer) args[0], null); return null;
        // Nothing is returned from the call as a result set: execute always reports false and
        // executeUpdate 0.
        case "execute": case "executeUpdate": execute(); return name.equals("execute") ? Boolean.FALSE : (Object) 0;
        case "wasNull": return wasNull;
        case "close": case "clearParameters": return null;
        case "getConnection": return conn;
        case "getBLOB": {
          Object v = value((Integer) args[0]);
          return v == null ? null : new BLOB(v instanceof java.sql.Blob
              ? ((java.sql.Blob) v).getBytes(1, (int) ((java.sql.Blob) v).length()) : (byte[]) v, null);
        }
        case "getCLOB": {
          Object v = value((Integer) args[0]);
          return v == null ? null : new CLOB(v instanceof java.sql.Clob
              ? ((java.sql.Clob) v).getSubString(1, (int) ((java.sql.Clob) v).length()) : v.toString(), null);
        }
        case "getString": { Object v = value((Integer) args[0]); return v == null ? null : v.toString(); }
        case "getInt": { Object v = value((Integer) args[0]); return v == null ? 0 : ((Number) v).intValue(); }
        case "getLong": { Object v = value((Integer) args[0]); return v == null ? 0L : ((Number) v).longValue(); }
        case "getBigDecimal": {
          Object v = value((Integer) args[0]);
          return v == null ? null : v instanceof BigDecimal ? v : new BigDecimal(v.toString());
        }
        case "getObject": return value((Integer) args[0]);
        default:
          if (name.startsWith("set") && args != null && args.length >= 2 && m.getParameterTypes()[0] == int.class) {
            in.put((Integer) args[0], args[1]);
            return null;
          }
          // Any other method, executeQuery and getDate among them, throws here, where the vendor
          // statement supports it.
          throw new SQLFeatureNotSupportedException(name + " on a stored-function call");
      }
    }
  }
}

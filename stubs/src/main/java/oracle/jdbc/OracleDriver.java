// Stand-in for the vendor's JDBC driver (oracle.jdbc.OracleDriver).
package oracle.jdbc;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class OracleDriver {
  /** Work that commits and rolls back with a JDBC connection (the vendor's JMS sessions do). */
  public interface TransactionListener {
    void commit() throws Exception;

    void rollback() throws Exception;
  }

  private static final Map<Connection, List<TransactionListener>> LISTENERS = new WeakHashMap<>();

  /** Makes l commit and roll back with connection c. */
  public static void addTransactionListener(Connection c, TransactionListener l) {
    synchronized (LISTENERS) {
      LISTENERS.computeIfAbsent(c, k -> new ArrayList<>()).add(l);
    }
  }
}

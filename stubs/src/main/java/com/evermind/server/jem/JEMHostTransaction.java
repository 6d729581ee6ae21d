// Stand-in for the app server's transaction service as the event engine's listeners use it: the
// user transaction at java:comp/UserTransaction and the container's data source. A transaction is
// bound to its thread; it commits or rolls back every connection that the data source handed out on
// that thread (and with them the JMS sessions built on those connections).
package com.evermind.server.jem;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import javax.sql.DataSource;
import javax.transaction.HeuristicMixedException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

public class JEMHostTransaction implements UserTransaction {
  private static final ThreadLocal<List<Connection>> CONNECTIONS = ThreadLocal.withInitial(ArrayList::new);
  private static final ThreadLocal<int[]> STATUS = ThreadLocal.withInitial(() -> new int[] {Status.STATUS_NO_TRANSACTION});

  /** A data source on the JDBC URL whose connections join the thread's transactions. */
  public static DataSource dataSource(final String url, final String user, final String password) {
    return (DataSource) Proxy.newProxyInstance(JEMHostTransaction.class.getClassLoader(),
        new Class[] {DataSource.class}, (proxy, m, args) -> {
          switch (m.getName()) {
            case "getConnection": {
              Connection c = args == null ? DriverManager.getConnection(url, user, password)
                  : DriverManager.getConnection(url, (String) args[0], (String) args[1]);
              CONNECTIONS.get().add(c);
              return c;
            }
            case "hashCode": return System.identityHashCode(proxy);
            case "equals": return proxy == args[0];
            case "toString": return "DataSource(" + url + ")";
            case "getLoginTimeout": return 0;
            case "getLogWriter": case "getParentLogger": return null;
            default: return null;
          }
        });
  }

  public void begin() throws NotSupportedException, SystemException {
    if (getStatus() != Status.STATUS_NO_TRANSACTION) throw new NotSupportedException("transaction already active");
    STATUS.get()[0] = Status.STATUS_ACTIVE;
  }

  public void commit() throws RollbackException, HeuristicMixedException, SystemException {
    if (getStatus() == Status.STATUS_NO_TRANSACTION) throw new IllegalStateException("no transaction");
    if (getStatus() == Status.STATUS_MARKED_ROLLBACK) {
      rollback();
      throw new RollbackException("transaction marked for rollback");
    }
    try {
      end(true);
    } catch (Exception e) {
      SystemException se = new SystemException(e.toString());
      se.initCause(e);
      throw se;
    }
  }

  public void rollback() throws SystemException {
    if (getStatus() == Status.STATUS_NO_TRANSACTION) throw new IllegalStateException("no transaction");
    try {
      end(false);
    } catch (Exception e) {
      SystemException se = new SystemException(e.toString());
      se.initCause(e);
      throw se;
    }
  }

  private void end(boolean commit) throws Exception {
    STATUS.get()[0] = Status.STATUS_NO_TRANSACTION;
    List<Connection> cs = CONNECTIONS.get();
    cs.removeIf(c -> {
      try {
        return c.isClosed();
      } catch (Exception e) {
        return true;
      }
    });
    oracle.jdbc.OracleDriver.endTransaction(cs, commit);
  }

  public void setRollbackOnly() {
    if (getStatus() == Status.STATUS_ACTIVE) STATUS.get()[0] = Status.STATUS_MARKED_ROLLBACK;
  }

  public int getStatus() { return STATUS.get()[0]; }

  /** Transactions here end only by commit or rollback. */
  public void setTransactionTimeout(int seconds) {
  }
}

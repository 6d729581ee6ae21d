// Stand-in for the vendor's oracle.jdbc.OraclePreparedStatement: adds ROWID binds.
package oracle.jdbc;

import java.sql.SQLException;
import oracle.sql.ROWID;

public interface OraclePreparedStatement extends java.sql.PreparedStatement {
  void setROWID(int index, ROWID rowid) throws SQLException;
}

// Stand-in for the vendor's oracle.jdbc.OracleCallableStatement: adds LOB out parameters.
package oracle.jdbc;

import java.sql.SQLException;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

public interface OracleCallableStatement extends java.sql.CallableStatement, OraclePreparedStatement {
  BLOB getBLOB(int index) throws SQLException;
  CLOB getCLOB(int index) throws SQLException;
}

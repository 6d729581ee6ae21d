// Stand-in for the vendor's oracle.jdbc.OracleResultSet: adds LOB locators and ROWIDs.
package oracle.jdbc;

import java.sql.SQLException;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.ROWID;

public interface OracleResultSet extends java.sql.ResultSet {
  BLOB getBLOB(int index) throws SQLException;
  CLOB getCLOB(int index) throws SQLException;
  ROWID getROWID(int index) throws SQLException;
}

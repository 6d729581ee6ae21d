package oracle.aurora.jem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stored functions of the bus schema on tokens (installed by jembus.sql).
 */
public class JEMJspToken
{
  /**
   * JEMUSER.JEMJsp$$JEMToken$RetrAData: the latest valid token stored under tag for the iid and
   * aid on bus busname. The one row holds the function result (1) and the OUT values in call order:
   * polycnd, polycndlen, objinst, objinstlen, textinst, textinstlen, state, op, reason, type, flags,
   * tokttl, toktime, schemausrid, schemamsgid, undoentry, undoentrylen, descr, vid. No row means no
   * data (result 0).
   */
  public static ResultSet retrAData(Connection conn, String busname, String username,
                                    String iid, String aid, String tag)
    throws SQLException
  {
    // The database asks for the result columns first, with null arguments: same columns, no row.
    if (busname == null)
      return conn.createStatement().executeQuery(
        "select 0, cast(null as clob), 0, cast(null as blob), 0, cast(null as clob), 0, " +
        "       '', '', '', '', 0, '', '', '', '', cast(null as blob), 0, '', 0 from dual where 1 = 0");
    if (!busname.matches("\\w+"))
      throw new SQLException("invalid bus name " + busname);
    PreparedStatement stmt = conn.prepareStatement(
      "select 1, polycnd, polycndlen, objinst, objinstlen, textinst, textinstlen, " +
      "       state, op, reason, type, flags, tokttl, toktime, schemausrid, schemamsgid, " +
      "       undoentry, undoentrylen, descr, vid " +
      "  from TABTOK" + busname.toUpperCase() +
      " where iid = ? and aid = ? and tag = ? and status = 'TOKSTATUS_VALID' " +
      " order by vid desc, tokseq desc fetch first 1 rows only");
    stmt.setString(1, iid);
    stmt.setString(2, aid);
    stmt.setString(3, tag);
    return stmt.executeQuery();
  }
}

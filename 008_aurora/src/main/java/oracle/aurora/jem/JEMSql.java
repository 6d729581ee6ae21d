package oracle.aurora.jem;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;

// JEMSql: general internal class to protect execution of SQL statements, general operations
//         on SQL (-Querys) statements and to provide an Iterator form to return SQL statements result sets
public class JEMSql
{
	// statement types.
	public final static int SQLSEL 	= 1;
	public final static int SQLSELUPD 	= 2;
	public final static int SQLUPD 	= 3;
	public final static int SQLINS     = 4;
	public final static int SQLDEL     = 5;
	public final static int SQLDDL     = 6;
	public final static int SQLCALL    = 7;

	/**
	 * No shown method compares against this value; the four-argument Prepare ignores its
	 * cursortype argument.
	 */
	public final static int CURSOR2WAY 	= 1;

	// result set position codes
	public final static int Rset_END		= 1;
	public final static int Rset_NEXT      = 2;
	public final static int Rset_CURR		= 3;

	// error codes
	public final static int SQLERR_UNQCONSTRVIOL 	= 1;

	// instance variables
	String Sqltxt;		   // actual input sql statement (Query) in text form
	int Type;			   // Type of SQL statement (Query)
	boolean IteratorMode;  // SQL statement executed in Iterator mode
	/**
	 * For SQLSEL outside Iterator mode, Succ ends up true only if a first row exists, because
	 * RsetNext overwrites the value set after executeQuery.
	 */
	public boolean Succ;		   // Result status.
	/**
	 * Set only by the update path of Execute; after a SELECT or CALL it keeps its earlier value, 0
	 * from the constructor.
	 */
	public int Ret;		   // Return value (in case no rows returned by statement, number of rows updated/...).
	/**
	 * Taken from SQLException.getErrorCode() on failure and not reset by a later successful
	 * Execute.
	 */
	public int ErrCode;	   // Error code if errors.
	public OracleConnection Conn;
	public OraclePreparedStatement Stmt;
	public OracleCallableStatement CallStmt;
	public OracleResultSet Rset;

	// Constructor: JEMSql, internal class to protect execution of SQL statements
	//              Type SQLCALL
	JEMSql(JEMSession jemsess, String sqltxt, int type, OracleCallableStatement callstmt) throws JEMException
	{
		// A null session is rejected with error 2 "NULL_ARG0" before any field is set.
		if (jemsess != null) {
			Conn = jemsess.getJEMConnectionInternal().getConnection();
		} else {
			throw new JEMException (JEMException.JEMEXC_OPFAILED, "NULL_ARG0");
		}
		Sqltxt = sqltxt;
		Type = type;
		IteratorMode = false;
		// Stmt stays null here, so this object must carry Type SQLCALL; Execute uses CallStmt only
		// for that type.
		CallStmt = callstmt;
		Rset = null;  // no result set
		Ret = 0;
		ErrCode = 0;
		Succ = false;
	}

	// Constructor: JEMSql, internal class to protect execution of SQL statements
	//              Types SQLSEL, SQLUPD, SQLSELUPD, SQLINS, SQLDEL, SQLDDL
	JEMSql(JEMSession jemsess, String sqltxt, int type, OraclePreparedStatement stmt) throws JEMException
	{
		if (jemsess != null) {
			Conn = jemsess.getJEMConnectionInternal().getConnection();
		} else {
			throw new JEMException (JEMException.JEMEXC_OPFAILED, "NULL_ARG0");
		}
		Sqltxt = sqltxt;
		Type = type;
		IteratorMode = false;
		// CallStmt stays null here, so Type must not be SQLCALL.
		Stmt = stmt;
		Rset = null;  // no result set
		Ret = 0;
		ErrCode = 0;
		Succ = false;
	}

	// Constructor: JEMSql, internal class to protect execution of SQL statements
	//              Types SQLSEL, SQLUPD, SQLSELUPD, SQLINS, SQLDEL, SQLDDL
	JEMSql(OracleConnection conn, String sqltxt, int type, OraclePreparedStatement stmt) throws JEMException
	{
		if (conn != null) {
			Conn = conn;
		} else {
			throw new JEMException (JEMException.JEMEXC_OPFAILED, "NULL_ARG0");
		}
		Sqltxt = sqltxt;
		Type = type;
		IteratorMode = false;
		Stmt = stmt;
		Rset = null;  // no result set
		Ret = 0;
		ErrCode = 0;
		Succ = false;
	}

	// close (internal method to protect the existing JDBC cursor deallocation)
	public void close()
	{
		// The connection is only dereferenced, not closed; it comes from the session or the
		// caller.
		Conn = null;
		Sqltxt = null;
		JEMSys.Trace(this, JEMSys.TraceLvl5, "close: begin");
		// Separate try blocks let Stmt still be closed when closing the result set fails;
		// exceptions are only traced, never thrown.
		try {
			if (Rset != null) {
				Rset.close();
				Rset = null;
				JEMSys.Trace(this, JEMSys.TraceLvl5, "close: Rset closed");
			}
		} catch (SQLException sqlexc) {
			JEMSys.TraceExc(sqlexc, this, JEMSys.TraceLvl5, "close: sql exc-1");
		}
		try {
			if (Stmt != null) {
				Stmt.close();
				Stmt = null;
				JEMSys.Trace(this, JEMSys.TraceLvl5, "close: Stmt closed");
			}
		} catch (SQLException sqlexc) {
			JEMSys.TraceExc(sqlexc, this, JEMSys.TraceLvl5, "close: sql exc-2");
		}
		try {
			if (CallStmt != null) {
				CallStmt.close();
				CallStmt = null;
				JEMSys.Trace(this, JEMSys.TraceLvl5, "close: CallStmt closed");
			}
		} catch (SQLException sqlexc) {
			JEMSys.TraceExc(sqlexc, this, JEMSys.TraceLvl5, "close: sql exc-3");
		}
		JEMSys.Trace(this, JEMSys.TraceLvl5, "close: end");
	}

	// CallPrepare
	static JEMSql CallPrepare(JEMSession jemsess, String sqltxt, int type) throws SQLException, JEMException
	{
		OracleCallableStatement callstmt=null;
		JEMSql JEMsql =null;

		if (jemsess != null) {
			OracleConnection oraconn = jemsess.getJEMConnectionInternal().getConnection();
			// The session's connection is used directly, so the statement lives on that
			// connection.
			callstmt = (OracleCallableStatement)oraconn.prepareCall(sqltxt);
			JEMsql = new JEMSql(jemsess, sqltxt, type, callstmt);
			return JEMsql;
		} else {
			throw new JEMException (JEMException.JEMEXC_OPFAILED, "NULL_ARG0");
		}
	}

	// Prepare (standard without scrollable cursor)
	static JEMSql Prepare(JEMSession jemsess, String sqltxt, int type) throws SQLException, JEMException
	{
		OraclePreparedStatement stmt=null;
		JEMSql JEMsql =null;

		if (jemsess != null) {
			OracleConnection oraconn = jemsess.getJEMConnectionInternal().getConnection();
			stmt = (OraclePreparedStatement)oraconn.prepareStatement(sqltxt);
			JEMsql = new JEMSql(jemsess, sqltxt, type, stmt);
			return JEMsql;
		} else {
			throw new JEMException (JEMException.JEMEXC_OPFAILED, "NULL_ARG0");
		}
	}

	// Prepare (with scroll-insensitive, read-only cursor; cursortype is not evaluated)
	static JEMSql Prepare(JEMSession jemsess, String sqltxt, int type, int cursortype) throws SQLException, JEMException
	{
		OraclePreparedStatement stmt=null;
		JEMSql JEMsql =null;

		if (jemsess != null) {
			OracleConnection oraconn = jemsess.getJEMConnectionInternal().getConnection();
			// Scroll-insensitive and read-only whatever cursortype holds, so the result set can be
			// moved backwards but not updated.
			stmt = (OraclePreparedStatement)oraconn.prepareStatement(sqltxt,
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			JEMsql = new JEMSql(jemsess, sqltxt, type, stmt);
			return JEMsql;
		}
		else {
			throw new JEMException (JEMException.JEMEXC_OPFAILED, "NULL_ARG0");
		}
	}

	// UserPrepare
	public static JEMSql UserPrepare(JEMSession jemsess, String sqltxt, int type) throws SQLException, JEMException
	{
		JEMSql JEMsql =null;

		if (jemsess != null) {
            // The authorization check runs before anything is prepared, so an unauthorized caller
            // gets no statement.
            jemsess.checkUserAuthorization();
			JEMsql = Prepare(jemsess, sqltxt, type);
			return JEMsql;
		} else {
			throw new JEMException (JEMException.JEMEXC_OPFAILED, "NULL_ARG0");
		}
	}

	// Prepare (from existing connection)
	static JEMSql Prepare(OracleConnection conn, String sqltxt, int type) throws SQLException, JEMException
	{
		OraclePreparedStatement stmt=null;
		OracleConnection oraconn=null;
		JEMSql JEMsql =null;
		oraconn = conn;
		// conn is used before the constructor's null check, so a null conn raises
		// NullPointerException rather than JEMException.
		stmt = (OraclePreparedStatement)oraconn.prepareStatement(sqltxt);
		JEMsql = new JEMSql(conn, sqltxt, type, stmt);
		return JEMsql;
	}

	// Execute
	public void Execute(boolean rethowexc_flag) throws SQLException, JEMException
	{
		JEMSys.Trace(this, JEMSys.TraceLvl5, "Execute::Sqltxt="+Sqltxt);
		if (Type == SQLSEL) {
			try {
				Rset = (OracleResultSet)Stmt.executeQuery();
				Succ = true;
				// Positions on the first row so callers can read columns at once; in Iterator mode
				// the caller must call RsetNext itself first.
				if (!IteratorMode) {
					// step to the first table row:
					RsetNext();
				} else {
					JEMSys.Trace(this, JEMSys.TraceLvl5, "Execute:IteratorMode=true");
				}
			} catch (SQLException sqlexc) {
				ErrCode = sqlexc.getErrorCode();
				Succ = false;
				// Error code 1 is traced without the exception; any other code is traced together
				// with it.
				if (ErrCode == SQLERR_UNQCONSTRVIOL) {
					JEMSys.Trace(this, JEMSys.TraceLvl5, "Execute: sql exc2; errCode="+
							new Integer(ErrCode).toString());
				} else {
					JEMSys.TraceExc(sqlexc, this, JEMSys.TraceLvl5, "Execute: sql exc1; errCode="+
							new Integer(ErrCode).toString());
				}
				// With the flag false, the failure is reported only through Succ and ErrCode.
				if (rethowexc_flag) throw sqlexc;
			}
		}
		else if (Type == SQLCALL) {
			try {
				// Clearing Rset makes a later RsetNext return false instead of moving a stale
				// result set.
				Rset = null;
				CallStmt.execute();
				Succ = true;
				JEMSys.Trace(this, JEMSys.TraceLvl5, "Execute:SuccRet");
			} catch (SQLException sqlexc) {
				ErrCode = sqlexc.getErrorCode();
				Succ = false;
				if (rethowexc_flag) throw sqlexc;
			}
		}
		else {
			try {
				Rset = null;
				// Row count from executeUpdate, e.g. 3 for an update touching three rows.
				Ret = Stmt.executeUpdate();
				Succ = true;
				JEMSys.Trace(this, JEMSys.TraceLvl5,
						"Execute:SuccRet="+new Integer(Ret).toString());
			} catch (SQLException sqlexc) {
				ErrCode = sqlexc.getErrorCode();
				Succ = false;
				if (ErrCode == SQLERR_UNQCONSTRVIOL) {
					JEMSys.Trace(this, JEMSys.TraceLvl5, "Execute: sql exc2; errCode="+
							new Integer(ErrCode).toString());
				} else {
					JEMSys.TraceExc(sqlexc, this, JEMSys.TraceLvl5, "Execute: sql exc2; errCode="+
							new Integer(ErrCode).toString());
				}
				if (rethowexc_flag) throw sqlexc;
			}
		}
		JEMSys.Trace(this, JEMSys.TraceLvl5, "Execute:end");
	}

	// RsetNext: advances the result set by one row and records the outcome in Succ;
	//           called from within Execute() when Type==SQLSEL for non-Iterator mode
	public boolean RsetNext() throws SQLException {
		boolean flag;
		if (Rset==null) {
			// no result set present - no Query
			JEMSys.Trace(this, JEMSys.TraceLvl5, "RsetNext:Rset==null");
			flag = false;
		} else {
			JEMSys.Trace(this, JEMSys.TraceLvl5, "RsetNext:Rset!=null");
			flag = Rset.next();
		}
		// Succ mirrors the last move: false at the end of the rows or when no result set exists.
		Succ = flag;
		JEMSys.Trace(this, JEMSys.TraceLvl5,
				"RsetNext:Succ="+(new Boolean(Succ)).toString());
		return flag;
	}

	/**
	 * Must be called before Execute to have any effect on first-row positioning.
	 */
	public void setIteratorMode(boolean iteratormode)
	{
		IteratorMode = iteratormode;
	}

}

/*
 * Reads a value from a named SQL sequence and runs a single-parameter select, both through JEMSql,
 * which prepares the statement on the session's connection. Execute steps to the first row, so
 * Succ tells the caller whether a row is there to read. Each failure is traced and swallowed, and
 * the method returns its fallback. inServer reports whether a server property is present.
 */
package oracle.aurora.jem;

import java.math.BigDecimal;
import java.sql.SQLException;

// JEMSqlUtil: general internal class to handle SQL operations;
class JEMSqlUtil
{
	/**
	 *  getSqlSequence (reads the given value of a SQL sequence, or null on error).
	**/
	
	static BigDecimal getSqlSequence(JEMSession jemsess, String seqname, String what)
	{
		BigDecimal new_tokseq=null;
		JEMSql jsqlsel=null;
		try {
			// The sequence name and the what part are joined into the query text, not bound, and
			// read from the one-row dual table.
			String sqltxtsel = "select "+seqname+"."+what+"  from  dual";
			jsqlsel = JEMSql.Prepare(jemsess, sqltxtsel, JEMSql.SQLSEL);
			jsqlsel.Execute(true);
			// Succ is true only when Execute found a first row, so column 1 is readable.
			if (jsqlsel.Succ) {
				new_tokseq = jsqlsel.Rset.getBigDecimal(1);
			}
			jsqlsel.close();
		} catch (SQLException sqlexc) {
			JEMSys.TraceExc(sqlexc, null, JEMSys.TraceLvl5, "getSqlSequence:sql exc");
			if (jsqlsel != null)
				jsqlsel.close();
		} catch (JEMException JEMexc) {
			JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "getSqlSequence:JEM exc");
			if (jsqlsel != null)
				jsqlsel.close();
		} catch (Exception exc) {
			JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "getSqlSequence:exc");
			if (jsqlsel != null)
				jsqlsel.close();
		}
		return new_tokseq;
	}

	/**
	 *  getBlobLocator
	 *  executes the given select with seq bound to its first parameter
	**/
	
	static JEMSql getBlobLocator(JEMSession jemsess, String sqltxtsel, BigDecimal seq)
	{
		JEMSql jsqlsel=null;
		try {
			// On success the JEMSql is returned still open, with the cursor on its first row; the
			// caller reads Rset and must call close.
			jsqlsel = JEMSql.Prepare(jemsess, sqltxtsel, JEMSql.SQLSEL);
			jsqlsel.Stmt.setBigDecimal(1,seq); 
			jsqlsel.Execute(true);
		} catch (SQLException sqlexc) {
			JEMSys.TraceExc(sqlexc, null, JEMSys.TraceLvl5, "getSqlSequence:sql exc");
			if (jsqlsel != null)
				jsqlsel.close();
		} catch (JEMException JEMexc) {
			JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "getSqlSequence:JEM exc");
			if (jsqlsel != null)
				jsqlsel.close();
		} catch (Exception exc) {
			JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "getSqlSequence:exc");
			if (jsqlsel != null)
				jsqlsel.close();
		}
		return jsqlsel;
	}

	// =====================================================
	//  inServer: true when running inside the database server
	// =====================================================
	
	static boolean inServer() {
		// True whenever this system property is set, whatever its value.
		if (System.getProperty("oracle.server.version") != null)
			return true;
		else
			return false;
	}
}

/*
 * Loads one row of databus settings from a table whose name JEMSession.snameOf derives from the
 * databus name, picked by instance id, and keeps its nineteen columns as fields. getMetaData runs
 * the query, reads each column by position, builds the record and traces it through Print; the
 * other methods only return fields. A missing row and an SQL failure both surface as JEMException
 * with code JEMEXC_OPFAILED, with different texts.
 */
package oracle.aurora.jem;

import java.math.BigDecimal;
import java.sql.SQLException;

import oracle.jdbc.OracleConnection;

//-----------------------------------------------------------
// Databus metadata record
//-----------------------------------------------------------
class JEMDfbusMetaData
{
	String Instid;			// instance id
	String Version;

	BigDecimal Scn;

	String Sysiid;			// system default self iid
	String Sysaid;			// system default self aid

	String Glbiid;			// global tables iid
	String Glbaid;			// global tables aid

	String Ixnaid;			// interactions tables prefix aid

	long   MaxRxnRetry;

	BigDecimal Tokttldiff;
	BigDecimal Tokttlcalldiff;
	BigDecimal Tokttldatdiff;
	BigDecimal Tokclnttldiff;
	BigDecimal Rxnttldiff;

	long GCcycle;
	long Epoch;
	long EpochNext;

	String Creatdate;

	String State;

//-----------------------------------------------
	public JEMDfbusMetaData(
		String instid, String version,
		BigDecimal scn,
		String sysiid, String sysaid,
		String glbiid, String glbaid, String ixnaid,  long maxrxnretry,
		String state, String creatdate,
		BigDecimal tokttldiff, BigDecimal tokttlcalldiff, BigDecimal tokttldatdiff, BigDecimal tokclnttldiff,
		BigDecimal rxnttldiff, 	long gccycle, long epoch, long epochnext)
	{
		Instid = instid;
		Version = version;

		Scn = scn;

		Sysiid = sysiid;
		Sysaid = sysaid;

		Glbiid = glbiid;
		Glbaid = glbaid;

		Ixnaid = ixnaid;

		MaxRxnRetry = maxrxnretry;

		State = state;
		Creatdate = creatdate;

		Tokttldiff = tokttldiff;
		Tokttlcalldiff = tokttlcalldiff;
		Tokttldatdiff = tokttldatdiff;
		Tokclnttldiff = tokclnttldiff;
		Rxnttldiff = rxnttldiff;

		GCcycle = gccycle;
		Epoch = epoch;
		EpochNext = epochnext;
	} // JEMDfbusMetaData

//-----------------------------------------------
	static JEMDfbusMetaData getMetaData(OracleConnection conn,  String instid, String dfbusname)
		throws JEMException
	{
		// Left null only on paths that throw, so a normal return always carries a record.
		JEMDfbusMetaData dfbusmetadata = null;

		JEMSql jsqlsel = null;

		JEMSys.Trace(null, JEMSys.TraceLvl5, "getMetaData:begin: " + instid);

		try
		{
			// The column order here fixes positions 1 to 19 read below, so adding or moving a
			// column means renumbering every getter call. The id is upper-cased and each single
			// quote doubled before it goes inside the quoted literal, so o'neil becomes 'O''NEIL';
			// because the test is LIKE, % or _ in the id still act as wildcards. A null instid
			// throws NullPointerException here, which the SQLException handler does not catch.
			String sqltxtsel =
				"select  instid,                       version, scn,                 sysiid, sysaid,               glbiid, glbaid,               ixnaid,                       maxrxnretry,                  state,                        creatdate,                    tokttldiff,                   tokttlcalldiff,               tokttldatdiff,                tokclnttldiff,                rxnttldiff,                   gccycle,                      epoch, epochnext        from                        " +
				JEMSession.snameOf(dfbusname, "TabDFB") + "  where  instid like '" + instid.toUpperCase().replace("'", "''") + "'";

			jsqlsel = JEMSql.Prepare(conn, sqltxtsel, JEMSql.SQLSEL);
			jsqlsel.Execute(true);

			// Succ false is treated as no matching row; the statement is closed before throwing
			// because the catch below handles only SQLException and would not close it.
			if (!jsqlsel.Succ)
			{
				JEMSys.Trace(null, JEMSys.TraceLvl5, "ERROR: Databus not found");
				jsqlsel.close();
				throw new JEMException(JEMException.JEMEXC_OPFAILED, JEMException.JEMEXCTXT_JEMBUSNOTFND );
			}

			// The argument is replaced by the stored value, so the record holds the table's
			// spelling even when the argument was lower-case or matched through a wildcard.
			instid = jsqlsel.Rset.getString(1);
			String version = jsqlsel.Rset.getString(2);
			BigDecimal scn = jsqlsel.Rset.getBigDecimal(3);

			String sysiid = jsqlsel.Rset.getString(4);
			String sysaid = jsqlsel.Rset.getString(5);
			String glbiid = jsqlsel.Rset.getString(6);
			String glbaid = jsqlsel.Rset.getString(7);
			String ixnaid = jsqlsel.Rset.getString(8);

			// Columns 9, 17, 18 and 19 are read with getLong, which returns 0 for SQL NULL, so
			// those fields cannot tell NULL from zero; string and BigDecimal columns keep null
			// instead.
			long maxrxnretry = jsqlsel.Rset.getLong(9);
			String state = jsqlsel.Rset.getString(10);
			String creatdate = jsqlsel.Rset.getString(11);

			BigDecimal tokttldiff = jsqlsel.Rset.getBigDecimal(12);
			BigDecimal tokttlcalldiff = jsqlsel.Rset.getBigDecimal(13);
			BigDecimal tokttldatdiff = jsqlsel.Rset.getBigDecimal(14);
			BigDecimal tokclnttldiff = jsqlsel.Rset.getBigDecimal(15);
			BigDecimal rxnttldiff = jsqlsel.Rset.getBigDecimal(16);

			long gccycle = jsqlsel.Rset.getLong(17);
			long epoch = jsqlsel.Rset.getLong(18);
			long epochnext = jsqlsel.Rset.getLong(19);

			// Closed only after all nineteen values are copied out, since they are read from the
			// open result set.
			jsqlsel.close();

			dfbusmetadata = new JEMDfbusMetaData(instid, version, scn, sysiid, sysaid, glbiid, glbaid,
				ixnaid,  maxrxnretry,state, creatdate, 
				tokttldiff, tokttlcalldiff, tokttldatdiff, tokclnttldiff, rxnttldiff,
				gccycle, epoch, epochnext);

			dfbusmetadata.Print("JEMDfbus::getMetaData");


		} // try
		catch (SQLException sqlexc)
		{
			JEMSys.TraceExc(sqlexc, null, JEMSys.TraceLvl5, "getMetaData: sql exc");
			if (jsqlsel != null)
			{
				jsqlsel.close();
			}
			// The SQL error is kept as the linked exception under the text DATABUS_ATTERR, so
			// callers only ever see JEMException.
			throw new JEMException(JEMException.JEMEXC_OPFAILED, "DATABUS_ATTERR", sqlexc);
		}

		return dfbusmetadata;
	} // getMetaData


//-----------------------------------------------
	void Print(String trctxt)
	{

		// Scn is the only field dereferenced here, so it must be non-null; every other field
		// prints as null when absent.
		JEMSys.Trace(this, JEMSys.TraceLvl5,
			"Print:" + trctxt +
			"\n Instid         =" + Instid +
			"\n Version        =" + Version +
			"\n Scn            =" + Scn.toString() +
			"\n Sysiid         =" + Sysiid +
			"\n Sysaid         =" + Sysaid +
			"\n Glbiid         =" + Glbiid +
			"\n Glbaid         =" + Glbaid +
			"\n Ixnaid         =" + Ixnaid +
			"\n MaxRxnRetry    =" + Long.toString(MaxRxnRetry) +
			"\n Tokttldiff     =" + Tokttldiff +
			"\n Tokttlcalldiff =" + Tokttlcalldiff +
			"\n Tokttldatdiff  =" + Tokttldatdiff +
			"\n Tokclnttldiff  =" + Tokclnttldiff +
			"\n Rxnttldiff     =" + Rxnttldiff +
			"\n GCcycle        =" + Long.toString(GCcycle) +
			"\n Epoch          =" + Long.toString(Epoch) +
			"\n EpochNext      =" + Long.toString(EpochNext) +
			"\n State          =" + State +
			"\n Creatdate      =" + Creatdate);

	} // Print


//-----------------------------------------------
	String getInstId()
	{
		return Instid;
	}

//-----------------------------------------------
	String getVersion()
	{
		return Version;
	}

//-----------------------------------------------
	BigDecimal getScn()
	{
		return Scn;
	}


//-----------------------------------------------
	String getSysIid()
	{
		return Sysiid;
	}

//-----------------------------------------------
	String getSysAid()
	{
		return Sysaid;
	}


//-----------------------------------------------
	String getSysGlbIid()
	{
		return Glbiid;
	}

//-----------------------------------------------
	String getSysGlbAid()
	{
		return Glbaid;
	}

//-----------------------------------------------
	String getSysIxnAid()
	{
		return Ixnaid;
	}

//-----------------------------------------------
	long getMaxRxnRetry()
	{
		return MaxRxnRetry;
	}

//-----------------------------------------------
	BigDecimal getTokttlDiff()
	{
		return Tokttldiff;
	}

//-----------------------------------------------
	BigDecimal getTokttlcallDiff()
	{
		return Tokttlcalldiff;
	}

//-----------------------------------------------
	BigDecimal getTokttldatDiff()
	{
		return Tokttldatdiff;
	}

//-----------------------------------------------
	BigDecimal getTokclnttlDiff()
	{
		return Tokclnttldiff;
	}

//-----------------------------------------------
	BigDecimal getRxnttlDiff()
	{
		return Rxnttldiff;
	}

//-----------------------------------------------
	long getGCcycle()
	{
		return GCcycle;
	}

//-----------------------------------------------
	long getEpoch()
	{
		return Epoch;
	}

//-----------------------------------------------
	long getEpochNext()
	{
		return EpochNext;
	}

//-----------------------------------------------
	String getState()
	{
		return State;
	}

//-----------------------------------------------
	String getCreateDate()
	{
		// Returns the creatdate column exactly as getString produced it; no date parsing is done.
		return Creatdate;
	}

} // JEMDfbusMetaData

/*
 * Stores rows in the session's "TabRTL" table, reads them back and updates them through JEMSql
 * statement wrappers. InTupleStoreToDisk inserts a row with an empty CLOB and then fills that
 * CLOB. It first draws a sequence value and inserts the row with empty_clob(). It then selects the
 * new row's CLOB by that sequence value and fills it from a char array, so the insert has to come
 * first. CopyOutEnv loads the rows for one iid/aid/rid/recursid key into JEMPRtl holders.
 * UpdateMatchTups marks a token's rows as TUPST_MATCHED by ROWID. Every method traces at level 5,
 * closes its open statements on failure and turns each failure into a JEMException.
 */
package oracle.aurora.jem;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Vector;

import oracle.sql.CLOB;
import oracle.sql.ROWID;

/**
 * Holds one row read by CopyOutEnv; each field takes one selected column, and Polycnd keeps the
 * CLOB object from the result set rather than its text.
 */
class JEMPRtl
{
  /****************************************************************************
    Attributes
  ****************************************************************************/
                    public CLOB         Polycnd;
                    /**
                     * Taken from the polycndlen column as stored, not measured from the CLOB.
                     */
                    public int          Polycnd_len;
                    public String       Tagtxt;
                    public String       Indx;
                    public String       Objclassname;
                    public BigDecimal   Vid;
                    public String       Tuptype;
                    public long         Timeout;
                    public long         Flags;
                    /**
                     * Read back as null until UpdateMatchTups sets it, because the insert binds
                     * null for tokseq.
                     */
                    public BigDecimal   Tokseq;


  /****************************************************************************
    Operations
  ****************************************************************************/
  JEMPRtl(CLOB polycnd, int polycnd_len, String tagtxt, 
	  String indx, String objclassname, BigDecimal vid, 
	  String tuptype, long timeout, long flags, BigDecimal tokseq)
        throws JEMException
  {
    // Stores the arguments as given, with no checks.
    Polycnd      = polycnd;
    Polycnd_len  = polycnd_len;
    Tagtxt       = tagtxt;
    Indx         = indx;
    Objclassname = objclassname;
    Vid          = vid;
    Tuptype      = tuptype;
    Timeout      = timeout;
    Flags        = flags;
    Tokseq       = tokseq;
  }


  /****************************************************************************
    Description:
    Stores a JEMPRtl row to disk. The row is inserted with an empty polycnd
    clob, which is then filled from polycnd_dat.
    ========================================================================= */
  static void InTupleStoreToDisk(JEMSession jemsess, String   indx, String   tokiid, String   tokaid,
				 JEMTag intag, BigDecimal vid, String vidtypestr,
				 // the polycond is represented as an empty_clob in the table
				 int polycnd_len, char[] polycnd_dat, 
				 String iid, String aid, String rid, BigDecimal recursid,
				 String inobjclassname, String tupstate, String type, long flags,
				 int rxnpri, long timeout, String rxnttl, long rxndate, 
				 String scpiid, String scpaid)
        throws JEMException
  {
    // Start as null so the catch blocks close only the statements that were actually prepared.
    JEMDfbus   dfbus  = null;
    JEMSql     jsqlsel = null;
    JEMSql     jsqlins = null;

    BigDecimal nextseq;

    JEMSys.Trace(null,JEMSys.TraceLvl5,"JEMPRtl::InTupleStoreToDisk:begin");
    
    try
    {
      /* get the dfbus from the session */
      dfbus = jemsess.getDfbus();

      /* get the next sequence number */
      nextseq = JEMSqlUtil.getSqlSequence(jemsess, jemsess.nameOf("SeqRTL"), "NEXTVAL");
      
      /* Print */
      JEMPRtl.Print("JEMPRtl::InTupleStoreToDisk; Rtl info", indx, tokiid, tokaid, intag, vid, vidtypestr,
		    polycnd_len, polycnd_dat,
		    iid, aid, rid, recursid, inobjclassname, tupstate, type,
		    flags, rxnpri, timeout, rxnttl, rxndate, scpiid, scpaid);
      
      /* polycnd is inserted as empty_clob() and filled in afterwards */
      final String sqltxtins  = 
      "insert into               " + jemsess.nameOf("TabRTL") +
      " (mattupseq,              " +
      "  matindx,                " +
      "  tokiid,                 " +
      "  tokaid,                 " +
      "  tag,                    " +
      "  vid,                    " +
      "  vidtype,                " +
      "  polycnd,                " +
      "  polycndlen,             " +
      "  iid,                    " +
      "  aid,                    " +
      "  rid,                    " +
      "  recursid,               " +
      "  objclassname,           " +
      "  state,                  " +
      "  type,                   " +
      "  flags,                  " +
      "  rxnpri,                 " +
      "  timeout,                " +
      "  rxnttl,                 " +
      "  rxndate,                " +
      "  tokseq,                 " +
      "  scpiid,                 " +
      "  scpaid,                 " +
      "  epoch)                  " + 
      " values                   " +
      " (?,                      " + 
      "  ?,                      " +
      "  ?,                      " +
      "  ?,                      " +
      "  ?,                      " + 
      "  ?,                      " +
      "  ?,                      " +
      "  empty_clob(),           " +
      "  ?,                      " +
      "  ?,                      " +
      "  ?,                      " +
      "  ?,                      " +
      "  ?,                      " + 
      "  ?,                      " +
      "  ?,                      " +
      "  ?,                      " +
      "  ?,                      " +
      "  ?,                      " +
      "  ?,                      " +
      "  ?,                      " +
      "  ?,                      " +
      "  ?,                      " +
      "  ?,                      " +
      "  ?,                      " +
      "  ?)                      " ;

      /* issue the sql ins */

      jsqlins = JEMSql.Prepare(jemsess, sqltxtins, JEMSql.SQLINS);

      // Bind positions follow the column list minus polycnd, which takes the literal empty_clob()
      // and has no placeholder. So 25 columns use 24 placeholders: vidtype is 7, polycndlen 8,
      // tokseq 21 and epoch 24.
      jsqlins.Stmt.setBigDecimal           (1, nextseq);
      jsqlins.Stmt.setString               (2, indx);
      jsqlins.Stmt.setString               (3, tokiid);
      jsqlins.Stmt.setString               (4, tokaid);
      // A null intag fails here, or earlier in Print, and reaches the generic catch as
      // RXN_UPDATE_ERROR.
      jsqlins.Stmt.setString               (5, intag.toString());
      jsqlins.Stmt.setBigDecimal           (6, vid);
      jsqlins.Stmt.setString               (7, vidtypestr);
      jsqlins.Stmt.setInt                  (8, polycnd_len);
      jsqlins.Stmt.setString               (9, iid);
      jsqlins.Stmt.setString               (10, aid);
      jsqlins.Stmt.setString               (11, rid);
      jsqlins.Stmt.setBigDecimal           (12, recursid);
      jsqlins.Stmt.setString               (13, inobjclassname);
      jsqlins.Stmt.setString               (14, tupstate);
      jsqlins.Stmt.setString               (15, type);
      jsqlins.Stmt.setLong                 (16, flags);
      jsqlins.Stmt.setInt                  (17, rxnpri);
      jsqlins.Stmt.setLong                 (18, timeout);
      jsqlins.Stmt.setString               (19, rxnttl);
      jsqlins.Stmt.setLong                 (20, rxndate);
      // tokseq stays null at insert time; UpdateMatchTups fills it when the row is matched.
      jsqlins.Stmt.setBigDecimal           (21, null);
      jsqlins.Stmt.setString               (22, scpiid);
      jsqlins.Stmt.setString               (23, scpaid);
      // Stamps the row with the session's current epoch.
      jsqlins.Stmt.setLong                 (24, jemsess.getEpoch());
      
      /* execute */
      jsqlins.Execute(true);

      // Finds the row just inserted only by mattupseq, so this depends on nextseq being the value
      // bound at position 1.
      final String sqltxtsel  = 
      "select                     polycnd                  from                   " +
      jemsess.nameOf("TabRTL") + 
      "  where  mattupseq = ?   " ;

      // If no statement is returned, or it reports no success, the row keeps its empty CLOB and
      // the method still ends normally.
      jsqlsel = JEMSqlUtil.getBlobLocator(jemsess, sqltxtsel, nextseq);
      
      /* Copy polycnd_dat into the polycnd clob of the new row */
      CLOB clob1 = null;
      if (jsqlsel != null)
      if (jsqlsel.Succ)
      {
        // Column 1 is the only selected column, polycnd.
        clob1  = jsqlsel.Rset.getCLOB(1);
        
        // Writes the caller's char data into the new row's CLOB.
        JEMObj.DeflateCLob(polycnd_dat, clob1);
      }      
      
      // On this path both statements are closed here; the catch blocks do the same on failure.
      jsqlins.close();
      if (jsqlsel != null)
         jsqlsel.close();
    }
    catch (SQLException sqlexc)
    {
      JEMSys.TraceExc(sqlexc,null,JEMSys.TraceLvl5,
                             "JEMPRtl::InTupleStoreToDisk; sql exc");
      
      if (jsqlins != null)
         jsqlins.close();
      if (jsqlsel != null)
         jsqlsel.close();

      // SQL failures are wrapped with the original exception as cause.
      throw new JEMException(JEMException.JEMEXC_OPFAILED, 
             "RXN_UPDATE_ERROR", sqlexc);
    }
    catch (JEMException JEMexc)
    {
      JEMSys.TraceExc(JEMexc,null, JEMSys.TraceLvl5, "JEMPRtl::InTupleStoreToDisk; JEM exc");

      if (jsqlins != null)
         jsqlins.close();
      if (jsqlsel != null)
         jsqlsel.close();

      // Unlike the other two catch paths, no cause is passed here, so only the trace above keeps
      // the original exception.
      throw new JEMException(JEMException.JEMEXC_OPFAILED, 
             "RXN_UPDATE_ERROR");
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc,null,JEMSys.TraceLvl5,
         "JEMPRtl::InTupleStoreToDisk; exc");

      if (jsqlins != null)
         jsqlins.close();
      if (jsqlsel != null)
         jsqlsel.close();

      // Any other exception, such as a NullPointerException from a null argument, ends up as
      // RXN_UPDATE_ERROR.
      throw new JEMException(JEMException.JEMEXC_OPFAILED, 
             "RXN_UPDATE_ERROR", exc);
    }
    
    // Reached only when the insert and the CLOB fill both succeed.
    JEMSys.Trace(null,JEMSys.TraceLvl5,"JEMPRtl::InTupleStoreToDisk:end");

  } //InTupleStoreToDisk()


	
  /****************************************************************************
    Reads all rows for the given iid, aid, rid and recursid, ordered by
    matindx.
	
    Returns: Vector of JEMPRtl
    ****************************************************************************/
  static Vector CopyOutEnv (JEMSession jemsess, 
			    String iid, String aid, String rid, 
			    BigDecimal recursid)
        throws JEMException
  {
    String      tagtxt;
    JEMPolyTuple   inpolytup = null;
    JEMTuple       intup;
    String         indx;
    CLOB           polycnd;
    JEMSql         jsqlsel = null;

    String         objclassname;
    String         tuptype;

    Vector         JEMrtlvec;

    // Counts rows only for the trace inside the loop.
    int            ii = 0;

    JEMSys.Trace(null,JEMSys.TraceLvl5,"JEMPRtl::CopyOutEnv:begin");

    try
    {
      // The 100 is only an initial capacity; the Vector grows if more rows match.
      JEMrtlvec = new Vector(100);

      /* select all JEMPRtl objs */

      final String sqltxtsel  = 
	"select  tag,                               matindx,                                 polycnd, polycndlen,                     objclassname,                            vid,                                     type,                                    timeout,                                 flags,                                   tokseq                                   from                                   " +
        jemsess.nameOf("TabRTL") + 
	"  where  iid      = ?            AND     " +
	"         aid      = ?            AND     " +
	"         rid      = ?            AND     " +
	"         recursid = ?            AND     " +
	"\t     tag      like '%'               " +
	"  order by  matindx asc                  " ;

      // The query returns rows in ascending matindx. It keeps only rows whose tag is not NULL,
      // because in SQL NULL like '%' is not true.
      jsqlsel = JEMSql.Prepare(jemsess, sqltxtsel, JEMSql.SQLSEL);

      // Plain equality binds, so a null iid, aid, rid or recursid matches no row and the method
      // returns an empty Vector.
      jsqlsel.Stmt.setString           (1, iid);
      jsqlsel.Stmt.setString           (2, aid);
      jsqlsel.Stmt.setString           (3, rid);
      jsqlsel.Stmt.setBigDecimal       (4, recursid);

      // Iterator mode is set before Execute so rows are fetched one at a time with RsetNext.
      jsqlsel.setIteratorMode(true);

      jsqlsel.Execute(true);

      /* iterate through the rset */

      JEMPRtl  jemprtl = null;
      
      // Column indexes follow the select list: tag, matindx, polycnd, polycndlen, objclassname,
      // vid, type, timeout, flags, tokseq.
      while (jsqlsel.RsetNext())
      {
	JEMSys.Trace(null,JEMSys.TraceLvl5,"JEMPRtl::CopyOutEnv:inside while:"+
		     new Integer(ii).toString());

	/* get the fields */

	tagtxt =              jsqlsel.Rset.getString(1);

	indx =                jsqlsel.Rset.getString(2);

        polycnd =             jsqlsel.Rset.getCLOB(3);

	// A NULL polycndlen reads as 0, per the JDBC getInt rule.
	int polycnd_len =     jsqlsel.Rset.getInt(4);

	objclassname =        jsqlsel.Rset.getString(5);

	BigDecimal vid =      jsqlsel.Rset.getBigDecimal(6);

	tuptype =             jsqlsel.Rset.getString(7);
	
	// getLong returns 0 for a NULL, so a missing timeout or flags value is indistinguishable from
	// 0.
	long timeout =        jsqlsel.Rset.getLong(8);
	
	long flags =          jsqlsel.Rset.getLong(9);
	
	// Null for rows not yet matched by UpdateMatchTups.
	BigDecimal tokseq =   jsqlsel.Rset.getBigDecimal(10);
	
	/* create a RTLpoly tup */
	      
	jemprtl = new JEMPRtl(polycnd, polycnd_len, tagtxt, indx, 
			       objclassname, vid, tuptype, timeout, 
			       flags, tokseq);
	
	/* add to vector to return */

	JEMrtlvec.addElement(jemprtl) ;
	
	ii++;
      } /* end while */

      // Closed here only on success; each catch closes it on failure.
      jsqlsel.close();
    }
    catch (SQLException sqlexc)
    {
      JEMSys.TraceExc(sqlexc,null,JEMSys.TraceLvl5,"JEMPRtl::CopyOutEnv: sql exc");
      
      if (jsqlsel != null)
         jsqlsel.close();
      
      throw new JEMException(JEMException.JEMEXC_OPFAILED, 
             "RXN_READ_ERROR", sqlexc);
    }
    catch (JEMException JEMexc)
    {
      JEMSys.TraceExc(JEMexc,null, JEMSys.TraceLvl5, "JEMPRtl::CopyOutEnv: JEM exc");
      
      if (jsqlsel != null)
         jsqlsel.close();
      
      // Here the JEMException is wrapped as the cause, whereas InTupleStoreToDisk drops it.
      throw new JEMException(JEMException.JEMEXC_OPFAILED, 
             "RXN_READ_ERROR", JEMexc);
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc,null,JEMSys.TraceLvl5,"JEMPRtl::CopyOutEnv: exc");
      
      if (jsqlsel != null)
         jsqlsel.close();
      
      throw new JEMException(JEMException.JEMEXC_OPFAILED, 
             "RXN_READ_ERROR", exc);
    }

    JEMSys.Trace(null,JEMSys.TraceLvl5,"JEMPRtl::CopyOutEnv:end");

    // Empty when no row matches, never null on the normal path.
    return JEMrtlvec;

  } //CopyOutEnv()


  /****************************************************************************
    Description:
      Marks the tuples of the given token that carry the given tag as
      TUPST_MATCHED and sets their tokseq.
    ==========================================================================*/
  static void UpdateMatchTups(JEMSession jemsess,
                              BigDecimal tokseq,
			      String     tokiid,
			      String     tokaid, 
			      String     toktagtxt,
			      String     fltupindx,
			      boolean matupdcall_flag,
			      boolean matupddata_flag)
        throws JEMException
  {
    JEMSql     jsqlsel = null;
    JEMSql     jsqlupd = null;
    String     tupstatecnd = null;
    String     tuptagtxt   = null;
    String     tupstate    = null;

    int ii = 0;

    JEMSys.Trace(null,JEMSys.TraceLvl5,
		 "UpdateMatchTups:begin:" + 
		 " tokseq=" + tokseq + 
		 "|iid="  + tokiid + 
		 "|aid="  + tokaid +
		 "|tagtxt=" + toktagtxt);
    
    try
    {
      // The call flag is checked first, so it wins when both flags are true.
      if (matupdcall_flag)
      {
	/* in the call flag case we update all unmatched tuples that hold
	   this tag and are not of type TUPTYPE_STORE */ 
	
	tuptagtxt   = "  tag = ?  AND  ";
	
	// The call case builds: tokiid = ? AND tokaid = ? AND state = 'TUPST_UNMATCHED' AND tag = ?
	// AND type != 'TUPTYPE_STORE'.
	tupstatecnd = "  type != 'TUPTYPE_STORE'  " ; 
	tupstate = "  state = 'TUPST_UNMATCHED'  AND  ";
      }
      else if (matupddata_flag)
      {
	/* in the data case we update all tuples that hold this tag and
	   are of type TUPTYPE_STORE */
	
	tuptagtxt   = "  tag = ?  AND  " ; 
	// The data case builds: tokiid = ? AND tokaid = ? AND tag = ? AND type = 'TUPTYPE_STORE'. It
	// has no state test, so store rows that are already matched are selected again and get the new
	// tokseq.
	tupstatecnd = "  type  = 'TUPTYPE_STORE'  " ;
	tupstate = "";
      }
      
      // The pieces are joined in order state, tag, type. The tag placeholder is therefore always
      // the third bind.
      final String sqltxtsel  = 
        "select                               ROWID                              from                             " +
	jemsess.nameOf("TabRTL") + 
        "  where  tokiid  = ?         AND   " +
        "         tokaid  = ?         AND   " + 
        tupstate + tuptagtxt + tupstatecnd ;
      
      jsqlsel = JEMSql.Prepare(jemsess, sqltxtsel, JEMSql.SQLSEL);
      
      /* fill in select parameters */
      jsqlsel.Stmt.setString           (1, tokiid);
      jsqlsel.Stmt.setString           (2, tokaid);
      /* the tag condition is only present when one of the flags is set */
      if (tuptagtxt != null)
        jsqlsel.Stmt.setString         (3, toktagtxt);
      
      // Rows are fetched one at a time so each ROWID can be updated as it is read.
      jsqlsel.setIteratorMode(true);
      
      jsqlsel.Execute(true);
      
      // This call already moves to the first row. When no row matches, the select is closed and
      // nothing is updated.
      if (jsqlsel.RsetNext() == false)
      {
        JEMSys.Trace(null,JEMSys.TraceLvl5,"UpdateMatchTups: ret");

        jsqlsel.close();
      
        return;
      }
      else
      {
	// A do-while is used so the row fetched by the check above is processed before RsetNext
	// advances.
	do
	{
	  JEMSys.Trace(null,JEMSys.TraceLvl5,
		       "UpdateMatchTups: update do loop:" + Integer.toString(ii));
	  
	  // Each row is updated by its ROWID, so only the selected rows are touched.
	  ROWID tuprowid = jsqlsel.Rset.getROWID(1);
	  
	  final String sqltxtupd  = 
	    "update                             " +
	    jemsess.nameOf("TabRTL") + "  set  state  = ?,                 " +
            "       tokseq = ?                  " +
	    "  where  ROWID = ?                 " ;
      
	  // A new update statement is prepared for every row and closed at the end of the loop body.
	  // jsqlupd only refers to the last one, for the catch blocks.
	  jsqlupd = JEMSql.Prepare(jemsess, sqltxtupd, JEMSql.SQLUPD);
	  
	  /* set the tuple's state as matched and store the tokseq */
	  jsqlupd.Stmt.setString           (1, "TUPST_MATCHED");
	  // Every matched row of this call gets the same tokseq.
	  jsqlupd.Stmt.setBigDecimal(2, tokseq);
	  jsqlupd.Stmt.setROWID(3, tuprowid);
	  
	  jsqlupd.Execute(true);
	  
	  jsqlupd.close();
	  
	  ii++;
       	}
	while (jsqlsel.RsetNext());

	// Closed only after the last row has been updated.
	jsqlsel.close();
      }
    }
    catch (SQLException sqlexc)
    {
      JEMSys.TraceExc(sqlexc,null,JEMSys.TraceLvl5,
         "UpdateMatchTups: sql exc");
      
      if (jsqlsel != null)
         jsqlsel.close();
      if (jsqlupd != null)
         jsqlupd.close();
      
      throw new JEMException(JEMException.JEMEXC_OPFAILED, 
			     "RXN_UPDATE_ERROR", sqlexc);
    }
    catch (JEMException jemexc)
      {
        JEMSys.TraceExc(jemexc,null, JEMSys.TraceLvl5, "UpdateMatchTups: jemexc");
        
        if (jsqlsel != null)
           jsqlsel.close();
        if (jsqlupd != null)
           jsqlupd.close();
        
        // A JEMException is rethrown unchanged, keeping its own code, rather than being wrapped as
        // RXN_UPDATE_ERROR.
        throw jemexc;
      }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc,null,JEMSys.TraceLvl5,"UpdateMatchTups: exc");
      
      if (jsqlsel != null)
         jsqlsel.close();
      if (jsqlupd != null)
         jsqlupd.close();
      
      throw new JEMException(JEMException.JEMEXC_OPFAILED, 
			     "RXN_UPDATE_ERROR", exc);
    }
    
    // Not reached when nothing matched, because that path returns early.
    JEMSys.Trace(null,JEMSys.TraceLvl5,"UpdateMatchTups:end");

  } //UpdateMatchTups()


  /* ==========================================================================
    Description:
      Traces the given tuple information.
    ==========================================================================*/
  static void Print(String trctxt, String indx,
                    String tokiid,  String tokaid,
		    JEMTag intag, BigDecimal vid, String vidtypestr, 
		    int polycnd_len, char[] polycnd_dat,
		    String iid, String aid, String rid,
 		    BigDecimal recursid, String inobjclassname, String tupstate, String type, 
                    long flags,
 		    int rxnpri, long timeout, String rxnttl, long rxndate, 
		    String scpiid, String scpaid)
  {
    // intag, vid and recursid are dereferenced with toString(), so a null one throws here, before
    // any database work in InTupleStoreToDisk.
    JEMSys.Trace(null,JEMSys.TraceLvl5,
                                          "Print:" + trctxt           + "\n" +
                                          "  indx          ="  + indx + "\n" +
                                          "  tokiid        ="  + tokiid + "\n" +
                                          "  tokaid        ="  + tokaid + "\n" +
					  "  intag         ="  + intag.toString() + "\n" +
					  "  vid           ="  + vid.toString() +  "\n" +
					  "  vidtypestr    ="  + vidtypestr + "\n" +
					  "  polycnd_len   ="  + Integer.toString(polycnd_len) + "\n" +
					  "  iid           ="  + iid + "\n" +
					  "  aid           ="  + aid + "\n" +
					  "  rid           ="  + rid + "\n" +
					  "  recursid      ="  + recursid.toString() + "\n" +
					  "  inobjclassname="  + inobjclassname + "\n" + 
					  "  tupstate      ="  + tupstate + "\n" +
					  "  type          ="  + type + "\n" +
					  "  flags         ="  + Long.toString(flags) + "\n" +
					  "  rxnpri        ="  + Integer.toString(rxnpri) + "\n" +
					  "  timeout       ="  + Long.toString(timeout) + "\n" +
					  "  rxnttl        ="  + rxnttl + "\n" + 
					  "  rxndate       ="  + Long.toString(rxndate) + "\n" +
					  "  scpiid        ="  + scpiid + "\n" + 
					  "  scpaid        ="  + scpaid
					  );
    // The CLOB text is traced separately and only when it is non-null.
    if (polycnd_dat != null)
    {
      JEMSys.Trace(null,JEMSys.TraceLvl5,
		   "Print:" + trctxt + "\n" +
		   "  polycnd_dat   ="  + new String(polycnd_dat).toString()
		   );      
    }

  } // Print()

}

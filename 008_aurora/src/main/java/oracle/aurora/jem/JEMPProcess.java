/*
 * Holds one process record, the TabPRS row keyed by iid and aid, in public fields and moves it to
 * and from the database through JEMSql statements built on table names that JEMSession.nameOf
 * resolves. An instance is filled either by the full constructor before StoreToDisk inserts it, or
 * by LoadFromDisk reading an existing row. In both cases each binary part travels as a BLOB
 * locator, a stored length and an in-memory byte array. The static helpers work on keys alone:
 * Update and UpdateCallIndx change columns of one row, while CleanThisIxn and CleanThisProcess
 * first check TabRXN and then delete the matching prs, rxn, rtl and tok rows. The database methods
 * close the JEMSql statements they prepare on both their normal and error paths.
 */
package oracle.aurora.jem;

import java.math.BigDecimal;
import java.sql.SQLException;

import oracle.sql.BLOB;

//*****************************************************************************

class JEMPProcess {
  /**
   * Iid together with Aid is the pair that Update, UpdateCallIndx, InternalDelDisk and
   * LoadFromDisk use to find a single TabPRS row; RetIid and RetAid are stored and loaded beside
   * them but steer no logic here.
   */
  public String Iid;
  public String Aid;
  public String RetIid;
  public String RetAid;
  /**
   * Handle is the BLOB locator, Handle_len the value written to the handlelen column, and
   * Handle_dat the bytes StoreToDisk writes into the new BLOB. LoadFromDisk fills only the locator
   * and the length, so Handle_dat keeps whatever it held before. The RetHandle, Funpolytup,
   * Retpolytup and ExcRetpolytup triples follow the same pattern.
   */
  public BLOB Handle;
  public int Handle_len;
  public byte [] Handle_dat;
  public BLOB RetHandle;
  public int RetHandle_len;
  public byte [] RetHandle_dat;
  public String PrsPeid;
  /**
   * Stored as its toString() text, or as SQL NULL when this is null, and rebuilt with
   * JEMTag.Create on load.
   */
  public JEMTag Cmpltag;
  /**
   * StoreToDisk always inserts 0 into callindx rather than this value; the column changes only
   * through UpdateCallIndx, and LoadFromDisk copies it back here.
   */
  public long CallIndx;
  public int State;
  public long Flags;
  public BLOB Funpolytup;
  public int   Funpolytup_len;
  public byte [] Funpolytup_dat;
  public BLOB Retpolytup;
  public int   Retpolytup_len;
  public byte [] Retpolytup_dat;
  /**
   * The constructor sets this locator to null and takes no length or bytes for it, so on a freshly
   * built instance ExcRetpolytup_len is 0 and ExcRetpolytup_dat is null until a caller or
   * LoadFromDisk sets them.
   */
  public BLOB ExcRetpolytup;
  public int   ExcRetpolytup_len;
  public byte [] ExcRetpolytup_dat;
  public String Prsstart;
  public String IxnOriginatorUserId;

//************************

  JEMPProcess() {}

//************************

  JEMPProcess(
    String iid, String aid, String retiid, String retaid, 
    String ixnoriginatoruserid, 
    BLOB handle, int handle_len, byte [] handle_dat, 
    BLOB rethandle, int rethandle_len, byte [] rethandle_dat, 
    String prspeid, JEMTag cmpltag, long callindx, int state, long flags, 
    BLOB funpolytup, int funpolytup_len, byte [] funpolytup_dat, 
    BLOB retpolytup, int retpolytup_len, byte [] retpolytup_dat,
    String prsstart)
  throws JEMException
  {
    // Each argument is assigned directly to its field, byte arrays included, with no checks;
    // nothing reaches the database until StoreToDisk is called.
    Iid = iid;
    Aid = aid;
    RetIid  = retiid;
    RetAid  = retaid;
    IxnOriginatorUserId = ixnoriginatoruserid;
    Handle = handle;
    Handle_len = handle_len;
    Handle_dat = handle_dat;
    RetHandle = rethandle;
    RetHandle_len = rethandle_len;
    RetHandle_dat = rethandle_dat;
    PrsPeid = prspeid;
    Cmpltag = cmpltag;
    CallIndx = callindx;
    State = state;
    Flags = flags;
    Funpolytup = funpolytup;
    Funpolytup_len = funpolytup_len;
    Funpolytup_dat = funpolytup_dat;
    Retpolytup = retpolytup;
    Retpolytup_len = retpolytup_len;
    Retpolytup_dat = retpolytup_dat;
    ExcRetpolytup = null;
    Prsstart = prsstart;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "JEMPProcess(): end");
  }

//************************

//*****************************
// STATIC FUNCTIONS
//*****************************

//************************

static void InternalDelIxnDisk(JEMSession jemsess, String iid)
{
  // Deletes the TabPRS rows of a whole interaction and touches no other table; any failure is
  // traced and swallowed, so the caller is never told whether rows were removed.
  JEMSql jsqldel1=null;

  JEMSys.Trace((Object)null, JEMSys.TraceLvl5, "JEMPProcess::InternalDelIxnDisk; begin");
  try
  {

    String sqltxtdel1 = 
      "delete from                  " + jemsess.nameOf("TabPRS") +
      "  where iid = ?     OR       " +
      "        iid = ?              ";

    jsqldel1  = JEMSql.Prepare(jemsess, sqltxtdel1, JEMSql.SQLDEL);
    // The first bind takes the iid as rewritten by JEMSession.getIxnIid and the second takes it as
    // given, so one statement removes rows stored under either form; when both forms are equal it
    // simply matches one value.
    jsqldel1.Stmt.setString(1, JEMSession.getIxnIid(iid));
    jsqldel1.Stmt.setString(2, iid);
    jsqldel1.Execute(false);

    jsqldel1.close();

  } // end try
  catch (SQLException sqlexc)
  {
    // Each catch closes the statement only when Prepare returned one; a failure in setString or
    // Execute leaves the handle non-null and it is closed here.
    JEMSys.TraceExc(sqlexc, (Object)null, JEMSys.TraceLvl5, "InternalDelIxnDisk: sql exc");
    if (jsqldel1 != null) jsqldel1.close();
  }
  catch (JEMException JEMexc)
  {
    JEMSys.TraceExc(JEMexc, (Object)null, JEMSys.TraceLvl5, "InternalDelIxnDisk: JEM exc");
    if (jsqldel1 != null) jsqldel1.close();
  }
  catch (Exception exc)
  {
    JEMSys.TraceExc(exc, (Object)null, JEMSys.TraceLvl5, "InternalDelIxnDisk: exc");
    if (jsqldel1 != null) jsqldel1.close();
  }

  JEMSys.Trace((Object)null, JEMSys.TraceLvl5, "InternalDelIxnDisk; end");

} 

//***********************

static void InternalDelDisk(JEMSession jemsess, String iid, String aid)
{
  // Removes the one process row for iid plus aid from TabPRS; like InternalDelIxnDisk it reports
  // nothing on failure and only traces the exception.
  JEMSql jsqldel=null;

    JEMSys.Trace((Object)null, JEMSys.TraceLvl5, "JEMPProcess::InternalDelDisk; begin");
    try
    {

      String sqltxtdel = 
        "delete from                  " + jemsess.nameOf("TabPRS") +
        "  where iid = ?        AND   " +
        "        aid = ?              ";

      jsqldel  = JEMSql.Prepare(jemsess, sqltxtdel, JEMSql.SQLDEL);
      jsqldel.Stmt.setString(1, iid);
      jsqldel.Stmt.setString(2, aid);
      jsqldel.Execute(false);

      jsqldel.close();

    } // end try
    catch (SQLException sqlexc)
    {
      JEMSys.TraceExc(sqlexc, (Object)null, JEMSys.TraceLvl5, "InternalDelDisk: sql exc");
      if (jsqldel != null) jsqldel.close();
    }
    catch (JEMException JEMexc)
    {
      JEMSys.TraceExc(JEMexc, (Object)null, JEMSys.TraceLvl5, "InternalDelDisk: JEM exc");
      if (jsqldel != null) jsqldel.close();
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, (Object)null, JEMSys.TraceLvl5, "InternalDelDisk: exc");
      if (jsqldel != null) jsqldel.close();
    }
 
   JEMSys.Trace((Object)null, JEMSys.TraceLvl5, "InternalDelDisk; end");

} // end InternalDelDisk()

//*****************************
// Deletes the ixn records (prs, rxn, rtl, tok) unless a matched rxn
// exists or the rxns cannot be locked; returns false in those cases.

static boolean CleanThisIxn(JEMSession jemsess, String iid, String aid)
{
  // The six handles are declared outside the try so the shared cleanup after the catches can close
  // whatever was prepared before a failure.
  JEMSql jsqlsel1=null;
  JEMSql jsqlsel2=null;
  JEMSql jsqldel1=null;
  JEMSql jsqldel2=null;
  JEMSql jsqldel3=null;
  JEMSql jsqldel4=null;

  // Set by any catch; it decides both whether the cleanup block runs and the return value, so true
  // comes back only when every step ran without an exception.
  boolean exc_flag = false;

  JEMSys.Trace((Object)null, JEMSys.TraceLvl5, 
  "CleanThisIxn; begin: iid=" + iid + "|" + "aid=" + aid + "|");
  try
  {
    // check if any matched rxn exist in disk

    String sqltxtsel1 = 
      "select  rid                    from                       " + jemsess.nameOf("TabRXN") +
      "  where  iid   = ?     AND   " +
      "         state = ?           ";

    // Any single rxn of this iid in state RXNST_MATCHED, whatever its aid, vetoes the whole
    // cleanup before any lock is taken or any row is deleted.
    jsqlsel1 = JEMSql.Prepare(jemsess, sqltxtsel1, JEMSql.SQLSEL);
    jsqlsel1.Stmt.setString(1, iid);
    jsqlsel1.Stmt.setString(2, "RXNST_MATCHED");
    jsqlsel1.Execute(false);
    
    if (jsqlsel1.Succ)
    {
      JEMSys.Trace((Object)null, JEMSys.TraceLvl5, "CleanThisIxn; rxn MATCHED exists; ret  false");
      jsqlsel1.close();
      return false; // there is matched rxn; do not delete any record
    }

    JEMSys.Trace((Object)null, JEMSys.TraceLvl5, "CleanThisIxn; rxn ok");
    jsqlsel1.close();

    // check if the ixn rxns can be locked _in_disk_

    String sqltxtsel2 = 
      "select  rid                  from                     " + jemsess.nameOf("TabRXN") +
      "  where  iid = ?           " +
      "  for update nowait        ";

    // FOR UPDATE NOWAIT locks all rxn rows of the iid without waiting. Whether a lock held by
    // another session shows up as Succ false or as a thrown exception, the method returns false,
    // the latter through exc_flag. An iid with no rxn rows also returns false here, so it is never
    // cleaned by this method. Locks taken here last until the caller's transaction ends, so they
    // also cover the deletes below.
    jsqlsel2 = JEMSql.Prepare(jemsess, sqltxtsel2, JEMSql.SQLSEL);
    jsqlsel2.Stmt.setString(1, iid);
    jsqlsel2.Execute(false);
    
    if (! jsqlsel2.Succ)
    {
      JEMSys.Trace((Object)null, JEMSys.TraceLvl5, "CleanThisIxn; rxn !found OR locked; ret  false");
      jsqlsel2.close();
      return false; // rxn does not exist or is locked. Do not delete any rxn
    }

    JEMSys.Trace((Object)null, JEMSys.TraceLvl5, "CleanThisIxn; rxn ok");
    jsqlsel2.close();

    // delete ixn processes in disk

    InternalDelIxnDisk(jemsess, iid);

    // delete rxns

    String sqltxtdel1 = 
      "delete                        from                      " + jemsess.nameOf("TabRXN") +
      "  where iid = ?             ";

    // The prs rows were just removed through InternalDelIxnDisk, whose errors do not stop these
    // statements; rxn, rtl and tok rows are then deleted by iid alone, which covers every activity
    // of the interaction.
    jsqldel1  = JEMSql.Prepare(jemsess, sqltxtdel1, JEMSql.SQLDEL);
    jsqldel1.Stmt.setString(1, iid);
    jsqldel1.Execute(false);

    // delete rtls

    String sqltxtdel2 = 
      "delete                        from                      " + jemsess.nameOf("TabRTL") +
      "  where  iid = ?            ";

    jsqldel2  = JEMSql.Prepare(jemsess, sqltxtdel2, JEMSql.SQLDEL);
    jsqldel2.Stmt.setString(1, iid);
    jsqldel2.Execute(false);

    // delete tokens

    String sqltxtdel3 = 
      "delete                        from                      " + jemsess.nameOf("TabTOK") +
      "  where  iid  = ?            ";

    jsqldel3 = JEMSql.Prepare(jemsess, sqltxtdel3, JEMSql.SQLDEL);
    jsqldel3.Stmt.setString(1, iid);
    jsqldel3.Execute(false);

    // delete system notif tokens (JEMSYNRXNCMPL...)

    String tokrxncmpltag = 
      "  INSTR(tag, ?) != 0       ";

    String sqltxtdel4 = 
      "delete                               from                             " + jemsess.nameOf("TabTOK") +
      "  where                            " + tokrxncmpltag;

    jsqldel4 = JEMSql.Prepare(jemsess, sqltxtdel4, JEMSql.SQLDEL);
    // With iid "I7" and aid "A2" the bound text is "JEMSYNRXNCMPL$$I7$A2", and INSTR(tag, ?) != 0
    // deletes every TabTOK row whose tag contains that text anywhere, not only as a prefix.
    jsqldel4.Stmt.setString(1, "JEMSYNRXNCMPL$$" + iid + "$" + aid);
    jsqldel4.Execute(false);

    // The delete statements are closed only after all four have run; if one throws, the cleanup
    // block below closes those already prepared.
    jsqldel1.close();
    jsqldel2.close();
    jsqldel3.close();
    jsqldel4.close();
  } // end try
  catch (SQLException sqlexc)
  {
    JEMSys.TraceExc(sqlexc, (Object)null, JEMSys.TraceLvl5, "CleanThisIxn: sql exc");
    exc_flag = true;
  }
  catch (JEMException JEMexc)
  {
    JEMSys.TraceExc(JEMexc, (Object)null, JEMSys.TraceLvl5, "CleanThisIxn: JEM exc");
    exc_flag = true;
  }
  catch (Exception exc)
  {
    JEMSys.TraceExc(exc, (Object)null, JEMSys.TraceLvl5, "CleanThisIxn: exc");
    exc_flag = true;
  }

  // This block runs only on the error path, because the normal path has already closed each
  // statement it used.
  if (exc_flag)
  {
    if (jsqlsel1 != null) jsqlsel1.close();
    if (jsqlsel2 != null) jsqlsel2.close();
    if (jsqldel1 != null) jsqldel1.close();
    if (jsqldel2 != null) jsqldel2.close();
    if (jsqldel3 != null) jsqldel3.close();
    if (jsqldel4 != null) jsqldel4.close();
  }

  JEMSys.Trace((Object)null, JEMSys.TraceLvl5, "CleanThisIxn; end");

  return !exc_flag;

}

//*****************************
// Deletes the process records (prs, rxn, rtl, tok) unless a matched rxn
// exists or the rxns cannot be locked; returns false in those cases.

static boolean CleanThisProcess(JEMSession jemsess, String iid, String aid)
{

  // Follows the same steps as CleanThisIxn but narrowed to one activity: the matched check, the
  // lock and the rxn, rtl and tok deletes all filter by aid as well as iid, and the prs row goes
  // through InternalDelDisk.
  JEMSql jsqlsel1 = null;
  JEMSql jsqlsel2 = null;
  JEMSql jsqldel1 = null;
  JEMSql jsqldel2 = null;
  JEMSql jsqldel3 = null;
  JEMSql jsqldel4 = null;

  boolean exc_flag = false;

  JEMSys.Trace((Object)null, JEMSys.TraceLvl5, 
    "CleanThisProcess; begin: iid=" + iid + "|" + "aid=" + aid + "|");

  try
  {

    // check if any matched rxn exist in disk

    String sqltxtsel1 = 
      "select  rid                    from                       " + jemsess.nameOf("TabRXN") +
      "  where  iid   = ?     AND   " +
      "         aid   = ?     AND   " +
      "         state = ?           ";

    // Because aid is bound too, a matched rxn under another aid of the same iid does not block
    // this cleanup.
    jsqlsel1 = JEMSql.Prepare(jemsess, sqltxtsel1, JEMSql.SQLSEL);
    jsqlsel1.Stmt.setString(1, iid);
    jsqlsel1.Stmt.setString(2, aid);
    jsqlsel1.Stmt.setString(3, "RXNST_MATCHED");
    jsqlsel1.Execute(false);
    
    if (jsqlsel1.Succ)
    {
      JEMSys.Trace((Object)null, JEMSys.TraceLvl5, "CleanThisProcess; rxn(s) MATCHED exist; ret  false");
      jsqlsel1.close();
      return false; // there is matched rxn; do not delete any record
    }

    JEMSys.Trace((Object)null, JEMSys.TraceLvl5, "CleanThisProcess; ok1; 0 rxn MATCHED exist");
    jsqlsel1.close();

    // check if the process rxns can be locked _in_disk_

    String sqltxtsel2 = 
      "select  rid                  from                     " + jemsess.nameOf("TabRXN") +
      "  where  iid = ?     AND   " +
      "         aid = ?           " +
      "  for update nowait        ";

    // Locks only this activity's rxn rows; as in the interaction variant, finding no rows or
    // meeting a lock held elsewhere makes the method return false before anything is deleted.
    jsqlsel2 = JEMSql.Prepare(jemsess, sqltxtsel2, JEMSql.SQLSEL);
    jsqlsel2.Stmt.setString(1, iid);
    jsqlsel2.Stmt.setString(2, aid);
    jsqlsel2.Execute(false);
    
    if (! jsqlsel2.Succ)
    {
      JEMSys.Trace((Object)null, JEMSys.TraceLvl5, "CleanThisProcess; rxn !found OR locked; ret  false");
      jsqlsel2.close();
      return false; // rxn does not exist or is locked. Do not delete any rxn
    }

    JEMSys.Trace((Object)null, JEMSys.TraceLvl5, "CleanThisProcess; ok2; rxn");
    jsqlsel2.close();

    // delete process in disk

    InternalDelDisk(jemsess, iid, aid);

    // delete rxns

    String sqltxtdel1 = 
      "delete                       from                     " + jemsess.nameOf("TabRXN") +
      "  where iid = ?      AND   " +
      "        aid = ?            ";
 
    jsqldel1  = JEMSql.Prepare(jemsess, sqltxtdel1, JEMSql.SQLDEL);
    jsqldel1.Stmt.setString(1, iid);
    jsqldel1.Stmt.setString(2, aid);
    jsqldel1.Execute(false);

    // delete rtls

    String sqltxtdel2 = 
      "delete                       from                     " + jemsess.nameOf("TabRTL") +
      "  where  iid = ?     AND   " +
      "         aid = ?           ";

    jsqldel2  = JEMSql.Prepare(jemsess, sqltxtdel2, JEMSql.SQLDEL);
    jsqldel2.Stmt.setString(1, iid);
    jsqldel2.Stmt.setString(2, aid);
    jsqldel2.Execute(false);

    // delete tokens

    String sqltxtdel3 = 
      "delete                                     from                                   " + jemsess.nameOf("TabTOK") +
      "  where  iid  = ?     AND                " +
      "         aid  = ?                        ";

    jsqldel3 = JEMSql.Prepare(jemsess, sqltxtdel3, JEMSql.SQLDEL);
    jsqldel3.Stmt.setString(1, iid);
    jsqldel3.Stmt.setString(2, aid);
    jsqldel3.Execute(false);

    // delete system notif tokens (JEMSYNRXNCMPL...)

    String tokrxncmpltag = 
      "  INSTR(tag, ?) != 0       ";

    String sqltxtdel4 = 
      "delete                               from                             " + jemsess.nameOf("TabTOK") +
      "  where                            " + tokrxncmpltag;

    jsqldel4 = JEMSql.Prepare(jemsess, sqltxtdel4, JEMSql.SQLDEL);
    // Binds the same text as CleanThisIxn does, so for a given iid and aid both methods remove the
    // same notification tokens.
    jsqldel4.Stmt.setString(1, "JEMSYNRXNCMPL$$" + iid + "$" + aid);
    jsqldel4.Execute(false);

    jsqldel1.close();
    jsqldel2.close();
    jsqldel3.close();
    jsqldel4.close();
  } // end try
  catch (SQLException sqlexc)
  {
    JEMSys.TraceExc(sqlexc, (Object)null, JEMSys.TraceLvl5, "CleanThisProcess: sql exc");
    exc_flag = true;
  }
  catch (JEMException JEMexc)
  {
    JEMSys.TraceExc(JEMexc, (Object)null, JEMSys.TraceLvl5, "CleanThisProcess: JEM exc");
    exc_flag = true;
  }
  catch (Exception exc)
  {
    JEMSys.TraceExc(exc, (Object)null, JEMSys.TraceLvl5, "CleanThisProcess: exc");
    exc_flag = true;
  }

  if (exc_flag)
  {
    if (jsqlsel1 != null) jsqlsel1.close();
    if (jsqlsel2 != null) jsqlsel2.close();
    if (jsqldel1 != null) jsqldel1.close();
    if (jsqldel2 != null) jsqldel2.close();
    if (jsqldel3 != null) jsqldel3.close();
    if (jsqldel4 != null) jsqldel4.close();
  }

  JEMSys.Trace((Object)null, JEMSys.TraceLvl5, "CleanThisProcess; end");

  return !exc_flag;
}

//***********************

static void Update(JEMSession jemsess, String iid, String aid, long flags, String prsend)
throws JEMException
{
  // Overwrites flags and prsend of the row keyed by iid and aid. Every failure is rethrown as
  // JEMEXC_OPFAILED with the text PRS_UPDATE_ERROR, so callers see a single error kind.
  JEMSql jsqlupd=null;
  
  JEMSys.Trace((Object)null, JEMSys.TraceLvl5, "JEMPProcess::Update:begin");
  
  try {

    String sqltxtupd = 
      "update                      " + jemsess.nameOf("TabPRS") +
      "  set  flags  = ?,          " +
      "       prsend = ?           " +
      "  where iid = ?        AND  " +
      "        aid = ?             ";

    jsqlupd  = JEMSql.Prepare(jemsess, sqltxtupd, JEMSql.SQLUPD);
    jsqlupd.Stmt.setLong(1, flags);
    jsqlupd.Stmt.setString(2, prsend);
    jsqlupd.Stmt.setString(3, iid);
    jsqlupd.Stmt.setString(4, aid);
    jsqlupd.Execute(true);

    jsqlupd.close();

  } 
  catch (SQLException sqlexc)
  {
    JEMSys.TraceExc(sqlexc, (Object)null, JEMSys.TraceLvl5, "Update: sql exc");
    if (jsqlupd != null) jsqlupd.close();
    throw new JEMException(JEMException.JEMEXC_OPFAILED, "PRS_UPDATE_ERROR", sqlexc);
  }
  catch (JEMException JEMexc)
  {
    JEMSys.TraceExc(JEMexc, (Object)null, JEMSys.TraceLvl5, "Update: JEM exc");
    if (jsqlupd != null) jsqlupd.close();
    // Unlike the SQL and general branches, this rethrow drops the original JEMException as cause,
    // so its detail survives only in the trace.
    throw new JEMException(JEMException.JEMEXC_OPFAILED, "PRS_UPDATE_ERROR");
  }
  catch (Exception exc)
  {
    JEMSys.TraceExc(exc, (Object)null, JEMSys.TraceLvl5, "Update: exc");
    if (jsqlupd != null) jsqlupd.close();
    throw new JEMException(JEMException.JEMEXC_OPFAILED, "PRS_UPDATE_ERROR", exc);
  }

  JEMSys.Trace((Object)null, JEMSys.TraceLvl5, "Update: end");
}

//**************************

static void UpdateCallIndx(JEMSession jemsess, String iid, String aid, long callindx)
throws JEMException
{
  // Writes a new callindx for one row; this is the only way the column leaves the 0 that
  // StoreToDisk inserts. There is no JEMException branch, so one raised by Prepare or Execute
  // lands in the Exception catch and is wrapped with its cause.
  JEMSql jsqlupd=null;

  JEMSys.Trace((Object)null, JEMSys.TraceLvl5, "UpdateCallIndx:begin");
  
  try {

    String sqltxtupd = 
      "update                      " + jemsess.nameOf("TabPRS") +
      "  set  callindx = ?         " +
      "  where iid = ?        AND  " +
      "        aid = ?             ";

    jsqlupd  = JEMSql.Prepare(jemsess, sqltxtupd, JEMSql.SQLUPD);
    jsqlupd.Stmt.setLong(1, callindx);
    jsqlupd.Stmt.setString(2, iid);
    jsqlupd.Stmt.setString(3, aid);
    jsqlupd.Execute(true);

    jsqlupd.close();

  }
  catch (SQLException sqlexc)
  {
    JEMSys.TraceExc(sqlexc, (Object)null, JEMSys.TraceLvl5, "UpdateCallIndxNum: sql exc");
    if (jsqlupd != null) jsqlupd.close();
    throw new JEMException(JEMException.JEMEXC_OPFAILED, "PRS_UPDATE_ERROR", sqlexc);
  }
  catch (Exception exc)
  {
    JEMSys.TraceExc(exc, (Object)null, JEMSys.TraceLvl5, "UpdateCallIndxNum: exc");
    if (jsqlupd != null) jsqlupd.close();
    throw new JEMException(JEMException.JEMEXC_OPFAILED, "PRS_UPDATE_ERROR", exc);
  }

  JEMSys.Trace((Object)null, JEMSys.TraceLvl5, "UpdateCallIndxNum: end");
}

//**************************

boolean StoreToDisk(JEMSession jemsess)
throws JEMException
{
  // Returns true when the row already exists and false after a fresh insert; any other failure is
  // thrown as PRS_UPDATE_ERROR.
  String cmpltagtxt = null;
  boolean dupfound_flag = false;
  JEMSql jsqlins = null;
  JEMSql jsqlsel = null;
  
  JEMSys.Trace((Object)null, JEMSys.TraceLvl5, "JEMPProcess::StoreToDisk:begin");

  try
  {
    // A null Cmpltag leaves cmpltagtxt null, so the cmpltag column is bound as SQL NULL.
    if (Cmpltag != null)
    {
      cmpltagtxt = Cmpltag.toString();
    }
    // The prsseq number is drawn before the insert because the same value is needed afterwards to
    // find the new row again and fetch its BLOB locators.
    BigDecimal nextseq = JEMSqlUtil.getSqlSequence(jemsess, jemsess.nameOf("SeqPRS"), "NEXTVAL");
 // Print only traces the scalar fields; it writes nothing to the database.
 Print("JEMPProcess::StoreToDisk");

    // The five BLOB columns are inserted as empty_blob() rather than bound, so the row gets empty
    // LOBs that the select below fetches and fills. That is why the setters below skip those
    // columns: the 19 placeholders run prsseq, iid, aid, retiid, retaid, handlelen, rethandlelen
    // and so on to epoch.
    String sqltxtins = 
      "insert into              " + jemsess.nameOf("TabPRS") + " (prsseq,            " +
      "  iid,               " +
      "  aid,               " +
      "  retiid,            " +
      "  retaid,            " +
      "  handle,               " +
      "  handlelen,            " +
      "  rethandle,            " +
      "  rethandlelen,         " +
      "  prspeid,           " +
      "  funpolytup,        " +
      "  funpolytuplen,     " +
      "  retpolytup,        " +
      "  retpolytuplen,     " +
      "  excretpolytup,     " +
      "  excretpolytuplen,  " +
      "  cmpltag,           " +
      "  callindx,          " +
      "  state,             " +
      "  flags,             " +
      "  prsstart,          " +
      "  prsend,            " +
      "  ixnoriginatorusrid," +
      "  epoch)             " +
      " values              " +
      " (?,                 " +
      "  ?,                 " +
      "  ?,                 " +
      "  ?,                 " +
      "  ?,                 " +
      "  empty_blob(),      " +
      "  ?,                 " +
      "  empty_blob(),      " +
      "  ?,                 " +
      "  ?,                 " +
      "  empty_blob(),      " +
      "  ?,                 " +
      "  empty_blob(),      " +
      "  ?,                 " +
      "  empty_blob(),      " +
      "  ?,                 " +
      "  ?,                 " +
      "  ?,                 " +
      "  ?,                 " +
      "  ?,                 " +
      "  ?,                 " +
      "  ?,                 " +
      "  ?,                 " +
      "  ?)                 ";

    jsqlins  = JEMSql.Prepare(jemsess, sqltxtins, JEMSql.SQLINS);
    jsqlins.Stmt.setBigDecimal(1, nextseq);
    jsqlins.Stmt.setString(2, Iid);                                      // iid
    jsqlins.Stmt.setString(3, Aid);                                      // aid
    jsqlins.Stmt.setString(4, RetIid);                                   // retiid
    jsqlins.Stmt.setString(5, RetAid);                                   // retaid
    jsqlins.Stmt.setInt(6, Handle_len);                                   // handlelen 
    jsqlins.Stmt.setInt(7, RetHandle_len);                                // rethandlelen 
    jsqlins.Stmt.setString(8, PrsPeid);                                  // prspeid
    jsqlins.Stmt.setInt(9, Funpolytup_len);                             // funpolytuplen 
    jsqlins.Stmt.setInt(10, Retpolytup_len);                             // retpolytuplen 
    jsqlins.Stmt.setInt(11, ExcRetpolytup_len);                         // excretpolytuplen
    jsqlins.Stmt.setString(12, cmpltagtxt);                                   // cmpltag 
    jsqlins.Stmt.setLong(13, 0);                                       // callindx 
    jsqlins.Stmt.setInt(14, State);                                    // state
    jsqlins.Stmt.setLong(15, Flags);                                   // flags
    jsqlins.Stmt.setString(16, Prsstart);                                 // prsstart
    // prsend starts as NULL and is set later through Update.
    jsqlins.Stmt.setString(17, (String)null);                             // prsend
    jsqlins.Stmt.setString(18, IxnOriginatorUserId);                     //ixnoriginatoruserid
    // The epoch comes from the session, not from any field of this object.
    jsqlins.Stmt.setLong(19, jemsess.getEpoch());

    jsqlins.Execute(true);

    // An insert that reports 0 rows is treated like the unique-key error in the SQL catch: the row
    // is taken as already present and no BLOB content is written.
    if (jsqlins.Ret == 0)
    {
      JEMSys.Trace((Object)null, JEMSys.TraceLvl5, "StoreToDisk; dup found");
      dupfound_flag = true;
    }
    else
    {
      String sqltxtsel = 
        "select                       handle, rethandle,               funpolytup, retpolytup,    excretpolytup              from                     " + jemsess.nameOf("TabPRS") +
        "  where  prsseq = ?        ";

      // Fetches the just-inserted row by prsseq to get writable locators; if nothing comes back,
      // the row keeps its empty BLOBs and the method still returns false.
      jsqlsel = JEMSqlUtil.getBlobLocator(jemsess, sqltxtsel, nextseq);
      if (jsqlsel != null && jsqlsel.Succ) {
         BLOB handle = jsqlsel.Rset.getBLOB(1);
         BLOB rethandle = jsqlsel.Rset.getBLOB(2);
         BLOB funpolytup = jsqlsel.Rset.getBLOB(3);
         BLOB retpolytup = jsqlsel.Rset.getBLOB(4);
         BLOB excretpolytup = jsqlsel.Rset.getBLOB(5);

         // Each in-memory byte array goes to JEMObj.DeflateBLob together with the locator of its
         // column. The order of the select list decides which array lands in which BLOB, so the
         // select and these calls must be changed together.
         JEMObj.DeflateBLob(Handle_dat, handle);
         JEMObj.DeflateBLob(RetHandle_dat, rethandle);
         JEMObj.DeflateBLob(Funpolytup_dat, funpolytup);
         JEMObj.DeflateBLob(Retpolytup_dat, retpolytup);
         JEMObj.DeflateBLob(ExcRetpolytup_dat, excretpolytup);
      }
      if (jsqlsel != null) jsqlsel.close();
    }

    jsqlins.close();
  }
  catch (SQLException sqlexc)
  {
    // Code 1 gets a short trace instead of a full exception trace, because the method turns it
    // into a true return rather than an error.
    int errcode = sqlexc.getErrorCode();
    if (errcode == 1)
    {
      JEMSys.Trace((Object)null, JEMSys.TraceLvl5, 
        "StoreToDisk: sql errCode=" + new Integer(errcode).toString());
    }
    else
    {
      JEMSys.TraceExc(sqlexc, (Object)null, JEMSys.TraceLvl5, "StoreToDisk; sql exc");
    }

    // Both handles are closed before the branch below, so neither the duplicate path nor the
    // rethrow path leaves a statement open.
    if (jsqlins != null) jsqlins.close();
    if (jsqlsel != null) jsqlsel.close();
    // 1 = unique constraint violation
    if (sqlexc.getErrorCode() != 1)
    {
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "PRS_UPDATE_ERROR", sqlexc);
    }
    else
    {
      dupfound_flag = true;
    }
  }
  catch (JEMException JEMexc)
  {
    JEMSys.TraceExc(JEMexc, (Object)null, JEMSys.TraceLvl5, "StoreToDisk; JEM exc");
    if (jsqlins != null) jsqlins.close();
    if (jsqlsel != null) jsqlsel.close();
    throw new JEMException(JEMException.JEMEXC_OPFAILED, "PRS_UPDATE_ERROR");
  }
  catch (Exception exc)
  {
    JEMSys.TraceExc(exc, (Object)null, JEMSys.TraceLvl5, "StoreToDisk; exc");
    if (jsqlins != null) jsqlins.close();
    if (jsqlsel != null) jsqlsel.close();
    throw new JEMException(JEMException.JEMEXC_OPFAILED, "PRS_UPDATE_ERROR", exc);
  }

  JEMSys.Trace((Object)null, JEMSys.TraceLvl5, "StoreToDisk:end");
  return dupfound_flag;
}

//**************************

boolean LoadFromDisk(JEMSession jemsess, String iid, String aid, int mode,
  boolean initflag, boolean fullprsload_flag)
throws JEMException
{
  // Reads one TabPRS row into this object; when no row matches iid and aid it returns false and
  // leaves every field unchanged.
  String sqltxtsel = null;
  JEMSql jsqlsel = null;

  JEMSys.Trace((Object)null, JEMSys.TraceLvl5, "JEMPProcess::LoadFromDisk:begin:" +
    "iid=" + iid + "|" + "aid=" + aid + "|");

  try
  {
    // Mode 2 appends FOR UPDATE, which locks the row until the caller's transaction ends; mode 1
    // reads without taking a lock.
    if (mode == 2)
    {
      JEMSys.Trace((Object)null, JEMSys.TraceLvl5, "LoadFromDisk:SQLSELUPD");
      sqltxtsel = 
        "select  iid, aid,                          retiid, retaid,                    handle, handlelen,                       rethandle, rethandlelen,                 prspeid,                           funpolytup, funpolytuplen,         retpolytup, retpolytuplen,         excretpolytup, excretpolytuplen,         cmpltag,                           callindx,                          state, flags,                      ixnoriginatorusrid,                prsstart,                          ROWID                        from                             " + jemsess.nameOf("TabPRS") +
        "  where  iid = ?       AND         " +
        "         aid = ?                   " +
        "  for update";
    }
    else if (mode == 1)
    {
      JEMSys.Trace((Object)null, JEMSys.TraceLvl5, "LoadFromDisk:SQLSEL");
      sqltxtsel = 
        "select  iid, aid,                          retiid, retaid,                    handle, handlelen,                       rethandle, rethandlelen,                 prspeid,                           funpolytup, funpolytuplen,         retpolytup, retpolytuplen,         excretpolytup, excretpolytuplen,         cmpltag,                           callindx,                          state, flags,                      ixnoriginatorusrid,                prsstart,                          ROWID                        from                             " + jemsess.nameOf("TabPRS") +
        "  where  iid = ?       AND         " +
        "         aid = ?                   ";
    }

    jsqlsel = JEMSql.Prepare(jemsess, sqltxtsel, JEMSql.SQLSEL);
    jsqlsel.Stmt.setString(1, iid);
    jsqlsel.Stmt.setString(2, aid);
    jsqlsel.Execute(true);

    if (!jsqlsel.Succ)
    {
      JEMSys.Trace((Object)null, JEMSys.TraceLvl5, "LoadFromDisk:Process !found in disk");
      jsqlsel.close();
      return false;
    }

    // Only the first row is read. Indexes 1 to 21 follow the select list, and the ROWID selected
    // as column 22 is not read. The BLOB columns yield locators only, so the byte arrays are not
    // refreshed.
    Iid =     jsqlsel.Rset.getString(1);
    Aid =     jsqlsel.Rset.getString(2);
    RetIid =  jsqlsel.Rset.getString(3);
    RetAid =  jsqlsel.Rset.getString(4);
    Handle = jsqlsel.Rset.getBLOB(5);
    Handle_len = jsqlsel.Rset.getInt(6);
    RetHandle = jsqlsel.Rset.getBLOB(7);
    RetHandle_len = jsqlsel.Rset.getInt(8);
    PrsPeid = jsqlsel.Rset.getString(9);
    Funpolytup = jsqlsel.Rset.getBLOB(10);
    Funpolytup_len = jsqlsel.Rset.getInt(11);
    Retpolytup = jsqlsel.Rset.getBLOB(12);
    Retpolytup_len = jsqlsel.Rset.getInt(13);
    ExcRetpolytup = jsqlsel.Rset.getBLOB(14);
    ExcRetpolytup_len = jsqlsel.Rset.getInt(15);
    // Rebuilds the tag from the text that StoreToDisk wrote with toString.
    Cmpltag = JEMTag.Create(jsqlsel.Rset.getString(16));
    CallIndx = jsqlsel.Rset.getLong(17);
    State = jsqlsel.Rset.getInt(18);
    Flags = jsqlsel.Rset.getLong(19);
    IxnOriginatorUserId = jsqlsel.Rset.getString(20);
    Prsstart = jsqlsel.Rset.getString(21);

    jsqlsel.close();
  }
  catch (JEMException JEMexc)
  {
    // Every branch closes the statement and rethrows as JEMEXC_OPFAILED with PRS_READ_ERROR,
    // keeping the original exception as the cause.
    JEMSys.TraceExc(JEMexc, (Object)null, JEMSys.TraceLvl5, "LoadFromDisk; JEM exc");
    if (jsqlsel != null) jsqlsel.close();
    throw new JEMException(JEMException.JEMEXC_OPFAILED, "PRS_READ_ERROR", JEMexc);
  }
  catch (SQLException sqlexc)
  {
    JEMSys.TraceExc(sqlexc, (Object)null, JEMSys.TraceLvl5, "LoadFromDisk; sql exc");
    if (jsqlsel != null) jsqlsel.close();
    throw new JEMException(JEMException.JEMEXC_OPFAILED, "PRS_READ_ERROR", sqlexc);
  }
  catch (Exception exc)
  {
    JEMSys.TraceExc(exc, (Object)null, JEMSys.TraceLvl5, "LoadFromDisk; exc");
    if (jsqlsel != null) jsqlsel.close();
    throw new JEMException(JEMException.JEMEXC_OPFAILED, "PRS_READ_ERROR", exc);
  }

  JEMSys.Trace((Object)null, JEMSys.TraceLvl5, "JEMPProcess::LoadFromDisk: end");
  return true;
}

//*****************************

  void Print(String trctxt)
{
  // Traces the scalar fields under the given label; the BLOB locators, lengths and byte arrays are
  // left out.
  JEMSys.Trace((Object)this, JEMSys.TraceLvl5, 
  "Print:" + trctxt +
  "\n" + "  Iid      =" + Iid +
  "\n" + "  Aid      =" + Aid +
  "\n" + "  RetIid   =" + RetIid +
  "\n" + "  RetAid   =" + RetAid +
  "\n" + "  IxnOriginatorUserId =" + IxnOriginatorUserId +
  "\n" + "  PrsPeid  =" + PrsPeid +
  "\n" + "  Cmpltag  =" + Cmpltag +
  "\n" + "  CallIndx =" + CallIndx +
  "\n" + "  State    =" + State + 
  "\n" + "  Flags    =" + Long.toString(Flags));

  return;
}
//*****************************

} // class jemprocess

//*****************************

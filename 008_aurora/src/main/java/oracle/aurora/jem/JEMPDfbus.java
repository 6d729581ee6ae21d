/*
 * Maintains the token, reaction and process tables reached through JEMsess and drives matching
 * between them. It collects expired or orphaned TabTOK, TabRXN and TabPRS rows, joins valid TabTOK
 * rows with unmatched TabRTL tuples, promotes reactions whose tuples are all matched, and enqueues
 * schedule or rematch poly tokens. InternalMatchRxns writes tuple and token states (TUPST_MATCHED,
 * TOKST_MATCHEDX, readers counts), and PostMatchedProcesses later counts those states to find
 * complete reactions, which it turns into tokens through createSchedPolyToken and
 * SendSchedPolyToken. Every SQL text takes its table and queue names from JEMsess.nameOf and is
 * prepared and closed within one call, so the session is the only state shared between methods.
 * The scn kept in TabDFB is read by getCurrScn and advanced by getNewScn.
 */
package oracle.aurora.jem;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.ListIterator;

import oracle.sql.BLOB;
import oracle.sql.ROWID;

class JEMPDfbus
{
/**
 * Session through which every statement is prepared and every table or queue name is resolved. It
 * is set once by the constructor, and every method depends on it being non-null.
 */
JEMSession          JEMsess;

/**
 * Stores the session and nothing else; no database work happens until one of the methods is
 * called.
 */
JEMPDfbus(JEMSession JEMsessp)
{
   JEMsess  = JEMsessp;
}

/**
 * Runs the collection steps in a fixed order, one after another, in the caller's transaction. Each
 * step traces and swallows its own failures, so a failing step does not stop the ones after it.
 * The order lets one pass cascade: tokens are invalidated before invalid tokens are deleted,
 * expired reactions are deleted before processes left without reactions are looked for, and
 * processes are deleted before interactions left without processes are looked for.
 */
void GarbageCollect()
{
   JEMSys.Trace(this, JEMSys.TraceLvl5, "GarbageCollect:begin");
   try
   {
      // Must stay before GarbageCollectTokens. That way, a row invalidated here can be deleted in
      // the same pass, but only if its tokclnttl has also expired.
      CompactTabTokens();
      GarbageCollectTokens();
      // Must stay before GarbageCollectProcesses. A process whose last reaction is deleted here no
      // longer has a matching TabRXN row, so the next step picks it up in this same pass.
      GarbageCollectRxns();
      GarbageCollectProcesses();
      GarbageCollectInteractions();
   }
   catch (Exception exc)
   { JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "GarbageCollect: exc"); }
   JEMSys.Trace(this, JEMSys.TraceLvl5, "GarbageCollect:end");
}

/**
 * Invalidates expired unmatched tokens except the highest vid of each iid/aid/tag. The newest
 * version always stays valid. tokttl is read as a date in the format DD-MON-YYYY:HH24:MI:SS and
 * compared with SYSDATE, so it must be stored in that format.
 */
void CompactTabTokens()
{
JEMSql    jsqlupd = null;
String    sqltxtupd = null;

   JEMSys.Trace(this, JEMSys.TraceLvl5, "CompactTabTokens:begin");
   try
   {
       // invalidate expired unmatched tokens that have a newer version
       sqltxtupd = new StringBuffer().
                append("update                                                  ").
                append(JEMsess.nameOf("TabTOK")).
                append("                tok                                     ").
                append("  set  status = ?                                       ").
                append("  where  TO_DATE(tokttl, 'DD-MON-YYYY:HH24:MI:SS') <=   ").
                append("         SYSDATE                      AND               ").
                append("         state  = ?                   AND               ").
                append("         status = ?                   AND               ").
                append("         vid    <                                       ").
                append("           (select  MAX(vid)                            ").
                append("              from                                      ").
                append(JEMsess.nameOf("TabTOK")).
                append("               toknest                                  ").
                append("              where  toknest.iid = tok.iid  AND         ").
                append("                     toknest.aid = tok.aid  AND         ").
                append("                     toknest.tag = tok.tag              ").
                append("           )                                            ").toString();

     // The statement is prepared anew on each call and closed before the method returns, whether
     // it succeeds or fails.
     jsqlupd = JEMSql.Prepare(JEMsess, sqltxtupd, JEMSql.SQLUPD);

     // Placeholders are bound in the order they appear in the text: first the status to set, then
     // the state and status a row must already have.
     jsqlupd.Stmt.setString(1, "TOKSTATUS_INVALID");
     jsqlupd.Stmt.setString(2, "TOKST_UNMATCHED");
     jsqlupd.Stmt.setString(3, "TOKSTATUS_VALID");

     // Example: one iid/aid/tag has expired, unmatched, valid rows at vid 1, 2 and 3. MAX(vid) is
     // 3, so vid 1 and 2 become TOKSTATUS_INVALID. Vid 3 stays valid even though its tokttl has
     // also passed.
     jsqlupd.Execute(true);

     jsqlupd.close();
   }
   catch (SQLException sqlexc)
   {
      // Failures are only traced. The method returns normally, so GarbageCollect goes on to its
      // next step. The statement is closed only if Prepare got as far as returning one.
      JEMSys.TraceExc(sqlexc, this, JEMSys.TraceLvl5, "CompactTabTokens: sql exc");
      if (jsqlupd != null) jsqlupd.close();
   }
   catch (JEMException JEMexc)
   {
      JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "CompactTabTokens: JEM exc");
      if (jsqlupd != null) jsqlupd.close();
   }
   catch (Exception exc)
   {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "CompactTabTokens: exc");
      if (jsqlupd != null) jsqlupd.close();
   }
   JEMSys.Trace(this, JEMSys.TraceLvl5, "CompactTabTokens:end");
}

/**
 * Removes only invalid unmatched tokens with no readers, so a token still counted by a shared or
 * MATCHONCE reader is kept. tokclnttl is read as a date in the same format as tokttl.
 */
void GarbageCollectTokens()
{
JEMSql    jsqldel1 = null;
String    sqltxtdel1 = null;

   JEMSys.Trace(this, JEMSys.TraceLvl5, "GarbageCollectTokens:begin");
   try
   {
     // delete invalid unmatched data tokens without readers whose
     // cleanup lifetime has expired
     sqltxtdel1 = new StringBuffer().
                append("delete                                               from                                             ").
                append(JEMsess.nameOf("TabTOK")).
                append("  where  readers = 0               AND             ").
                append("         state   = ?               AND             ").
                append("         status  = ?               AND             ").
                append("         TO_DATE(tokclnttl, 'DD-MON-YYYY:HH24:MI:SS') <= ").
                append("         SYSDATE                                   ").toString();

     // Only rows meeting all four conditions are deleted. A row with readers above zero stays
     // however old its tokclnttl is. A row invalidated by CompactTabTokens whose tokclnttl is
     // still in the future survives this pass and can be deleted by a later one.
     jsqldel1 = JEMSql.Prepare(JEMsess, sqltxtdel1, JEMSql.SQLDEL);

     // The first placeholder takes the required state and the second the required status, in the
     // order of the where clause.
     jsqldel1.Stmt.setString(1, "TOKST_UNMATCHED");
     jsqldel1.Stmt.setString(2, "TOKSTATUS_INVALID");

     jsqldel1.Execute(true);

     jsqldel1.close();
   }
   catch (SQLException sqlexc)
   {
      JEMSys.TraceExc(sqlexc, this, JEMSys.TraceLvl5, "GarbageCollectTokens: sql exc");
      if (jsqldel1 != null) jsqldel1.close();
   }
   catch (JEMException JEMexc)
   {
      JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "GarbageCollectTokens: JEM exc");
      if (jsqldel1 != null) jsqldel1.close();
   }
   catch (Exception exc)
   {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "GarbageCollectTokens: exc");
      if (jsqldel1 != null) jsqldel1.close();
   }
   JEMSys.Trace(this, JEMSys.TraceLvl5, "GarbageCollectTokens:end");
}

void GarbageCollectInteractions()
{
JEMSql    jsqlsel1 = null;
JEMSql    jsqldel1 = null;

String    sqltxtsel1 = null;
String    sqltxtdel1 = null;
String    iid = null;
String    aid = null;
int       i = 0;

   JEMSys.Trace(this, JEMSys.TraceLvl5, "GarbageCollectInteractions:begin");
   try
   {
     // delete interactions for which no process of the interaction
     // exists any more, together with their tokens
     sqltxtsel1 = new StringBuffer().
		append("select                                    iid, aid                                from                                  ").
		append(JEMsess.nameOf("TabPRS")).
		append("  ixn                                   ").
                append("  where                                 ").
		append("   ixn.prspeid = ?          AND         ").
                append("   not exists                           ").
                append("   (select  prspeid                     ").
		append("      from                              ").
		append(JEMsess.nameOf("TabPRS")).
                append("      prs                               ").
                append("      where                             ").
		append("        INSTR(ixn.iid, prs.iid) != 0    ").
		append("                                 AND    ").
                append("        prs.prspeid != ?           )    ").
                append("  for update nowait                     ").toString();

     jsqlsel1 = JEMSql.Prepare(JEMsess, sqltxtsel1, JEMSql.SQLSEL);
     // Iterator mode is set before Execute so the rows are read one at a time with RsetNext. The
     // deletes for each row run in the same session between fetches.
     jsqlsel1.setIteratorMode(true);

     // Both placeholders take the same literal: the first picks the rows to delete, and the second
     // excludes those same rows from the subquery that looks for remaining processes.
     jsqlsel1.Stmt.setString(1, "JEMIXNPRSPEID");
     jsqlsel1.Stmt.setString(2, "JEMIXNPRSPEID");

     jsqlsel1.Execute(false);
     i = 0;

     while (jsqlsel1.RsetNext())
     {
       iid = jsqlsel1.Rset.getString(1);
       aid = jsqlsel1.Rset.getString(2);

       JEMSys.Trace(this, JEMSys.TraceLvl5, "GarbageCollectInteractions:inside while:"+(new Integer(i).toString())+
				            "|Iid="+iid+
					    "|Aid="+aid);

       // The chosen row is removed through JEMPProcess.InternalDelDisk with its iid and aid, the
       // same call GarbageCollectProcesses uses.
       JEMPProcess.InternalDelDisk(JEMsess, iid, aid);

       // Tokens are matched on iid alone here, so every TabTOK row with that iid is deleted,
       // whatever its aid, state, status or readers count.
       sqltxtdel1 = new StringBuffer().
		append("delete                                     from                                   ").
		append(JEMsess.nameOf("TabTOK")).
		append("  where  iid  = ?                        ").toString();

       // A fresh delete statement is prepared and closed for each chosen row, so at most one is
       // open at a time besides the select.
       jsqldel1 = JEMSql.Prepare(JEMsess, sqltxtdel1, JEMSql.SQLDEL);

       jsqldel1.Stmt.setString(1, iid);
       jsqldel1.Execute(false);
       jsqldel1.close();
       i++;
     }
     jsqlsel1.close();
   }
   catch (SQLException sqlexc)
   {
      JEMSys.TraceExc(sqlexc,this, JEMSys.TraceLvl5, "GarbageCollectInteractions: sql exc");
      if (jsqlsel1 != null) jsqlsel1.close();
      if (jsqldel1 != null) jsqldel1.close();
   }
   catch (JEMException JEMexc)
   {
      JEMSys.TraceExc(JEMexc,this, JEMSys.TraceLvl5, "GarbageCollectInteractions: JEM exc");
      if (jsqlsel1 != null) jsqlsel1.close();
      if (jsqldel1 != null) jsqldel1.close();
   }
   catch (Exception exc)
   {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "GarbageCollectInteractions: exc");
      if (jsqlsel1 != null) jsqlsel1.close();
      if (jsqldel1 != null) jsqldel1.close();
   }
   JEMSys.Trace(this, JEMSys.TraceLvl5, "GarbageCollectInteractions:end");
}

void GarbageCollectProcesses()
{
JEMSql    jsqlsel1 = null;
JEMSql    jsqldel1 = null;
JEMSql    jsqldel2 = null;

String    sqltxtsel1 = null;
String    sqltxtdel1 = null;
String    sqltxtdel2 = null;
String    iid = null;
String    aid = null;
String    tokrxncmpltag = null;
int       i = 0;

   JEMSys.Trace(this, JEMSys.TraceLvl5, "GarbageCollectProcesses:begin");
   try
   {
     // delete processes that have no reactions left, together with their tokens
     sqltxtsel1 = new StringBuffer().
                append("select                                    iid, aid                                from                                  ").
                append(JEMsess.nameOf("TabPRS")).
                append("  prs                                   ").
                append("  where                                 ").
                append("   prs.prspeid != ?         AND         ").
                append("   not exists                           ").
                append("   (select  rxnpeid                     ").
                append("      from                              ").
                append(JEMsess.nameOf("TabRXN")).
                append("      rxn                               ").
                append("      where                             ").
                append("        prs.iid     = rxn.iid    AND    ").
                append("        prs.aid     = rxn.aid    AND    ").
                append("        prs.prspeid = rxn.prspeid  )    ").
                append("  for update nowait                     ").toString();

     jsqlsel1 = JEMSql.Prepare(JEMsess, sqltxtsel1, JEMSql.SQLSEL);
     jsqlsel1.setIteratorMode(true);

     // Only one placeholder is bound: the literal excluded from the outer select. The subquery
     // correlates on columns and takes no parameter.
     jsqlsel1.Stmt.setString(1, "JEMIXNPRSPEID");
     jsqlsel1.Execute(false);
     i=0;

     while (jsqlsel1.RsetNext())
     {
       iid = jsqlsel1.Rset.getString(1);
       aid = jsqlsel1.Rset.getString(2);

       JEMSys.Trace(this, JEMSys.TraceLvl5, "GarbageCollectProcesses:inside while:"+(new Integer(i).toString())+
                                            "|Iid="+iid+
                                            "|Aid="+aid);

       // Deletes the process row itself. The two token deletes that follow each use their own
       // statement, prepared and closed within this iteration.
       JEMPProcess.InternalDelDisk(JEMsess, iid, aid);

       // Unlike the interaction step, this delete requires both iid and aid to match, so tokens
       // belonging to other processes of the same iid stay.
       sqltxtdel1 = new StringBuffer().
                append("delete                                     from                                   ").
                append(JEMsess.nameOf("TabTOK")).
                append("  where  iid  = ?     AND                ").
                append("         aid  = ?                        ").toString();

       jsqldel1 = JEMSql.Prepare(JEMsess, sqltxtdel1, JEMSql.SQLDEL);

       jsqldel1.Stmt.setString(1, iid);
       jsqldel1.Stmt.setString(2, aid);
       jsqldel1.Execute(false);
       jsqldel1.close();

       // now delete the reaction completion tokens of this process by tag
       tokrxncmpltag = new StringBuffer().
                append("JEMSYNRXNCMPL$$").
                append(iid).
                append("$").
                append(aid).toString();

       // INSTR finds the text anywhere inside tag, and iid and aid are not tested, so any TabTOK
       // row whose tag contains the built text is deleted.
       sqltxtdel2 = new StringBuffer().
                append("delete                               from                             ").
                append(JEMsess.nameOf("TabTOK")).
                append("  where                            ").
                append("  INSTR(tag, ?) != 0       ").toString();

       jsqldel2 = JEMSql.Prepare(JEMsess, sqltxtdel2, JEMSql.SQLDEL);
       jsqldel2.Stmt.setString(1, tokrxncmpltag);
       jsqldel2.Execute(false);
       jsqldel2.close();

       i++;
     }
     jsqlsel1.close();
   }
   catch (SQLException sqlexc)
   {
      JEMSys.TraceExc(sqlexc, this, JEMSys.TraceLvl5, "GarbageCollectProcesses: sql exc");
      if (jsqlsel1 != null) jsqlsel1.close();
      if (jsqldel1 != null) jsqldel1.close();
      if (jsqldel2 != null) jsqldel2.close();
   }
   catch (JEMException JEMexc)
   {
      JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "GarbageCollectProcesses: JEM exc");
      if (jsqlsel1 != null) jsqlsel1.close();
      if (jsqldel1 != null) jsqldel1.close();
      if (jsqldel2 != null) jsqldel2.close();
   }
   catch (Exception exc)
   {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "GarbageCollectProcesses: exc");
      if (jsqlsel1 != null) jsqlsel1.close();
      if (jsqldel1 != null) jsqldel1.close();
      if (jsqldel2 != null) jsqldel2.close();
   }
   JEMSys.Trace(this, JEMSys.TraceLvl5, "GarbageCollectProcesses:end");
}

void GarbageCollectRxns()
{
JEMSql    jsqlsel = null;
String    sqltxtsel = null;

String    iid = null;
String    aid = null;
String    rid = null;
BigDecimal recursid = null;
int       i = 0;

   JEMSys.Trace(this, JEMSys.TraceLvl5, "GarbageCollectRxns:begin");
   try
   {
     // delete expired reactions that are not matched
     sqltxtsel = new StringBuffer().
                append("select                                                      iid, aid,                                                 rid, recursid                                             from                                                    ").
                append(JEMsess.nameOf("TabRXN")).
                append("  where  TO_DATE(rxnttl, 'DD-MON-YYYY:HH24:MI:SS') <=     ").
                append("         SYSDATE                            AND           ").
                append("         state != ?                                       ").
                append("  for update nowait                                       ").toString();

     jsqlsel = JEMSql.Prepare(JEMsess, sqltxtsel, JEMSql.SQLSEL);

     jsqlsel.Stmt.setString(1, "RXNST_MATCHED");

     jsqlsel.setIteratorMode(true);
     jsqlsel.Execute(false);
     i=0;

     while (jsqlsel.RsetNext())
     {
       iid = jsqlsel.Rset.getString(1);
       aid = jsqlsel.Rset.getString(2);
       rid = jsqlsel.Rset.getString(3);
       // recursid is a NUMBER read as BigDecimal. It is passed on unchanged as part of the full
       // reaction key.
       recursid = jsqlsel.Rset.getBigDecimal(4);

       JEMSys.Trace(this, JEMSys.TraceLvl5, "GarbageCollectRxns:inside while:"+(new Integer(i).toString())+
                                            "|Iid="+iid+
                                            "|Aid="+aid+
                                            "|Rid="+rid+
                                            "|Recursid="+recursid.toString());

       // Each reaction is deleted through JEMSReaction.InternalDelDisk with the four key columns
       // of the selected row, one call per row while the cursor stays open.
       JEMSReaction.InternalDelDisk(JEMsess, iid, aid, rid, recursid, true);
       i++;
     }
     jsqlsel.close();
   }
   catch (SQLException sqlexc)
   {
      JEMSys.TraceExc(sqlexc, this, JEMSys.TraceLvl5, "GarbageCollectRxns: sql exc");
      if (jsqlsel != null) jsqlsel.close();
   }
   catch (JEMException JEMexc)
   {
      JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "GarbageCollectRxns: JEM exc");
      if (jsqlsel != null) jsqlsel.close();
   }
   catch (Exception exc)
   {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "GarbageCollectRxns: exc");
      if (jsqlsel != null) jsqlsel.close();
   }
   JEMSys.Trace(this, JEMSys.TraceLvl5, "GarbageCollectRxns:end");
}

// Deletes the unmatched data tokens without readers of interaction iid, aid.
void ForceCleanDataTokens(String tokiid, String tokaid) throws JEMException
{
JEMSql    jsqlsel1 = null;
JEMSql    jsqldel1 = null;

String    sqltxtsel1 = null;
String    sqltxtdel1 = null;
ROWID     tuprowid = null;
int       i = 0;

   JEMSys.Trace(this, JEMSys.TraceLvl5, "ForceCleanDataTokens:begin");
   try
   {
     // No status or ttl condition applies here, unlike GarbageCollectTokens: every unmatched row
     // of the iid/aid pair with readers 0 is taken, valid or invalid. Example: three such rows
     // with readers 0, 0 and 2 leave the third in place. Rows are chosen by ROWID with for update
     // nowait, then deleted one by one by that ROWID.
     sqltxtsel1 = new StringBuffer().
                append("select   ROWID                        from                              ").
                append(JEMsess.nameOf("TabTOK")).
                append("  where  readers = 0         AND    ").
                append("         state   = ?         AND    ").
                append("         iid     = ?         AND    ").
                append("         aid     = ?                ").
                append("  for update nowait                 ").toString();

     jsqlsel1 = JEMSql.Prepare(JEMsess, sqltxtsel1, JEMSql.SQLSEL);

     jsqlsel1.Stmt.setString(1, "TOKST_UNMATCHED");
     jsqlsel1.Stmt.setString(2, tokiid);
     jsqlsel1.Stmt.setString(3, tokaid);
     jsqlsel1.setIteratorMode(true);

     jsqlsel1.Execute(true);
     i=0;

     while (jsqlsel1.RsetNext())
     {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "ForceCleanDataTokens: delete do loop:"+(Integer.toString(i)));

      tuprowid = jsqlsel1.Rset.getROWID(1);

      sqltxtdel1 = new StringBuffer().
                append("delete                               from                             ").
                append(JEMsess.nameOf("TabTOK")).
                append("  where  ROWID = ?                 ").toString();

      // A new delete statement is prepared for each locked row and closed right after it runs.
      jsqldel1 = JEMSql.Prepare(JEMsess, sqltxtdel1, JEMSql.SQLDEL);
      jsqldel1.Stmt.setROWID(1, tuprowid);
      jsqldel1.Execute(true);
      jsqldel1.close();
      i++;
     }
     jsqlsel1.close();
   }
   catch (SQLException sqlexc)
   {
      // Unlike the collection steps, a failure reaches the caller as JEMEXC_OPFAILED with an empty
      // message and the original exception as its cause. Rows already deleted stay deleted in the
      // caller's transaction.
      JEMSys.TraceExc(sqlexc, this, JEMSys.TraceLvl5, "ForceCleanDataTokens: sql exc");
      if (jsqlsel1 != null) jsqlsel1.close();
      if (jsqldel1 != null) jsqldel1.close();
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", sqlexc);
   }
   catch (JEMException JEMexc)
   {
      JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "ForceCleanDataTokens: JEM exc");
      if (jsqlsel1 != null) jsqlsel1.close();
      if (jsqldel1 != null) jsqldel1.close();
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", JEMexc);
   }
   catch (Exception exc)
   {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "ForceCleanDataTokens: exc");
      if (jsqlsel1 != null) jsqlsel1.close();
      if (jsqldel1 != null) jsqldel1.close();
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
   }
   JEMSys.Trace(this, JEMSys.TraceLvl5, "ForceCleanDataTokens:end");
}

/**
 * Reads the scn column of TabDFB. Only the row the select is positioned on after Execute is read.
 * With upd_flag the select ends in for update, which under Oracle semantics keeps that row locked
 * by the caller's transaction until it ends.
 */
BigDecimal getCurrScn(boolean upd_flag) throws JEMException
{
BigDecimal curscn = null;
String    updstr = "  ";
JEMSql    jsqlsel = null;

   try
   {
      if (upd_flag)
        updstr = "  for update";

      String sqltxt = new StringBuffer().
                append("select  scn          from             ").
                append(JEMsess.nameOf("TabDFB")).
                append(updstr).toString();

      jsqlsel = JEMSql.Prepare(JEMsess, sqltxt, JEMSql.SQLSEL);

      jsqlsel.Execute(true);
      if (!jsqlsel.Succ)
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "DATABUS_NOTFOUND");

      curscn = jsqlsel.Rset.getBigDecimal(1);
      // compareTo ignores scale where BigDecimal.equals would not, so a stored value numerically
      // equal to JEM_INITSCN is caught whatever its scale. Callers get 1 instead of that initial
      // value.
      if (curscn.compareTo(JEMSys.JEM_INITSCN) == 0)
        curscn = new BigDecimal("1");

      // The statement is closed here on success. Each failure path closes it in its own catch
      // before rethrowing.
      jsqlsel.close();
      return(curscn);
   } 
   catch (SQLException sqlexc)
   {
      JEMSys.TraceExc(sqlexc, this, JEMSys.TraceLvl5, "getCurrScn: sql exc");
      if (jsqlsel != null) jsqlsel.close();
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "NEWSCN_ERROR", sqlexc); 
   }
   catch (JEMException JEMexc)
   {
      JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "getCurrScn: JEM exc");
      if (jsqlsel != null) jsqlsel.close();
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "NEWSCN_ERROR", JEMexc); 
   }
   catch (Exception exc)
   {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "getCurrScn: exc");
      if (jsqlsel != null) jsqlsel.close();
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "NEWSCN_ERROR", exc); 
   }
}

/**
 * Adds one to scn in every TabDFB row, then reads the result back through getCurrScn. The row lock
 * taken by the update lasts until the transaction ends, so another session cannot change scn
 * between the two statements, and the value read is this session's own. Example: a stored 41
 * becomes 42, and 42 is returned.
 */
BigDecimal getNewScn() throws JEMException
{
JEMSql    jsqlupd = null;
BigDecimal newscn = null;

   JEMSys.Trace(this, JEMSys.TraceLvl5, "getNewScn: -----TRY-X-SNC----");
   try
   {
       String sqltxtupd = new StringBuffer().
               append("update              ").
               append(JEMsess.nameOf("TabDFB")).
               append("  set  scn = scn + 1").toString();

     jsqlupd = JEMSql.Prepare(JEMsess, sqltxtupd, JEMSql.SQLUPD);

     jsqlupd.Execute(true);
     jsqlupd.close();

     // No for update is needed on this read, because the update above already holds the row lock.
     newscn = getCurrScn(false);
   }
   catch (SQLException sqlexc)
   {
      // A failure inside getCurrScn arrives already wrapped as NEWSCN_ERROR and is wrapped once
      // more here. The end trace below runs only when no exception was thrown.
      JEMSys.TraceExc(sqlexc, this, JEMSys.TraceLvl5, "getNewScn: sql exc");
      if (jsqlupd != null) jsqlupd.close();
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "NEWSCN_ERROR", sqlexc); 
   }
   catch (JEMException JEMexc)
   {
      JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "getNewScn: JEM exc");
      if (jsqlupd != null) jsqlupd.close();
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "NEWSCN_ERROR", JEMexc); 
   }
   catch (Exception exc)
   {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "getNewScn: exc");
      if (jsqlupd != null) jsqlupd.close();
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "NEWSCN_ERROR", exc); 
   }
   JEMSys.Trace(this, JEMSys.TraceLvl5, "getNewScn: -----TRY-X-SNC-got-");
   return(newscn);
}

// This is used for trace/debug only
void PrintMatchedRxns(String trctxt,
                      String tokiid, String tokaid, String toktag,
                      BigDecimal tokvid, String tokop, String toktype,
                      String tokreason, long tokflags,
                      String matiid, String mataid, String matrid,
                      BigDecimal matrecursid, int matpri, String mattag, long matflags)
{
   // Traces the token side, then the match tuple side, of one joined row. The Vid line is written
   // only when tokvid is non-null, as it is on an outer-joined row that has no token.
   JEMSys.Trace(this, JEMSys.TraceLvl5, "PrintMatchedRxns: Polytoken:"+trctxt+
                                                        "\n  Op       ="+tokop+
                                                        "\n  Type     ="+toktype+
                                                        "\n  Reason   ="+tokreason+
                                                        "\n  MatchIid ="+tokiid+
                                                        "\n  MatchAid ="+tokaid+
                                                        "\n  Tag      ="+toktag+
                                                        "\n  Flags    ="+Long.toString(tokflags));
   if (tokvid != null)
     JEMSys.Trace(this, JEMSys.TraceLvl5, "Polytoken: Vid="+tokvid.toString());

   JEMSys.Trace(this, JEMSys.TraceLvl5, "PrintMatchedRxns: MatchTup:"+trctxt+
                                                        "\n  RxnActivIid ="+matiid+
                                                        "\n  RxnActivAid ="+mataid+
                                                        "\n  Rid         ="+matrid+
                                                        "\n  RecursId    ="+matrecursid.toString()+
                                                        "\n  RxnPri      ="+(new Integer(matpri).toString())+
                                                        "\n  Tag         ="+mattag+
                                                        "\n  Flags       ="+Long.toString(matflags));
}

// This is used for trace/debug only
void PrintMatchedRxns(String trctxt,
                              String tokiid, String tokaid, String toktag,
                              BigDecimal tokvid, String matiid, String mataid,
                              String matrid, BigDecimal matrecursid, String mattag)
{
   // Shorter form, used for rows read while skipping ahead in InternalMatchRxns. It leaves out op,
   // type, reason, flags and priority.
   JEMSys.Trace(this, JEMSys.TraceLvl5, "PrintMatchedRxns: Polytoken:"+trctxt+
                                                        "\n  MatchIid ="+tokiid+
                                                        "\n  MatchAid ="+tokaid+
                                                        "\n  Tag      ="+toktag);
   if (tokvid != null)
     JEMSys.Trace(this, JEMSys.TraceLvl5, "Polytoken: Vid="+tokvid.toString());

   JEMSys.Trace(this, JEMSys.TraceLvl5, "PrintMatchedRxns: MatchTup:"+trctxt+
                                                        "\n  RxnActivIid ="+matiid+
                                                        "\n  RxnActivAid ="+mataid+
                                                        "\n  Rid         ="+matrid+
                                                        "\n  RecursId    ="+matrecursid.toString()+
                                                        "\n  Tag         ="+mattag);
}

// Joins the valid tokens with the unmatched match tuples and marks the match
// tuples that are satisfied by a token as matched; each match tuple gets its
// own savepoint so that a failed match can be rolled back.
void InternalMatchRxns(String[] iidarr, String[] aidarr, int scparrsize, long vidtype)
{
String    joincndstr1   = "";               // scope condition for multi-dtup
String    joincndstr3   = "";               // data dependency join condition 
int       scpcnt = 0;                       // number of iid/aid pairs bound in joincndstr1
      
JEMSql    jsqlsel = null;               // used to grab undotoken body
JEMSql    jsqlsel1 = null;              // used to do the smart join
JEMSql    jsqlselupd = null;
JEMSql    jsqlselupd2 = null;
JEMSql    jsqlupd1 = null;
JEMSql    jsqlupd2 = null;
JEMSql    jsqlupd3 = null;
JEMSql    jsqlupd4 = null;

// Holds the deflated bytes of the undo token. The one-element array lets JEMObj.Deflate hand back
// the byte length, which is stored in undoentrylen.
byte[]    dat_new_tokundoentry = null;
int[]     len_new_tokundoentry = new int[1];

String    sqltxtsel = null;
String    sqltxtsel1 = null;
String    sqltxtselupd = null;
String    sqltxtselupd2 = null;
String    sqltxtupd1 = null;
String    sqltxtupd2 = null;
String    sqltxtupd3 = null;
String    sqltxtupd4 = null;

BigDecimal res_toktokseq = null;
String    res_tokconsumer = null;
String    res_tokiid = null;
String    res_tokaid = null;
String    res_toktag = null;
String    res_tokpolycnd_str = null;
String    res_tokop = null;
String    res_toktype = null;
String    res_tokreason = null;
JEMUndoToken res_tokundoentry = null;
JEMPolySelector res_tokpolycnd = null;
String    res_matiid = null;
String    res_mataid = null;
String    res_matrid = null;
String    res_matpolycnd_str = null;
JEMPolySelector res_matpolycnd = null;
String    res_mattag = null;
ROWID     res_tokrowid = null;
ROWID     res_matrowid = null;

// cur_tupidctx names the block of rows being processed by its iid, aid, rid and recursid.
// skip_tupidctx is set to it when any check on the block fails; that makes the rest of the block's
// rows be passed over and triggers the savepoint rollback.
JEMTupIdCtx cur_tupidctx = null;
JEMTupIdCtx skip_tupidctx = null; 
int       i = 0;
int       j = 0;
// Starts as Rset_NEXT so the first pass of the loop fetches a row. After that it is set only at
// the end of each block.
int       next_op = JEMSql.Rset_NEXT;
String    cursvptid = null;
String    inisvptid = null;
String    inisvptidsuffix = null;    // N_ or L_
// Each new block adds one before the savepoint is named, so the first block gets number 2, the
// next 3, and so on.
BigDecimal cursvptnum = new BigDecimal("1");

JEMUndoToken new_tokundoentry = null;

   JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns:begin");
   try
   {
     // The scope condition is added only when both arrays are non-null and scparrsize is at least
     // 1. Otherwise every unmatched tuple is considered, whatever its scope. Both arrays must hold
     // at least scparrsize entries.
     if ((iidarr != null)           &&
         (aidarr != null)           &&
         (scparrsize >= 1))
     {
       StringBuffer scpbuf = new StringBuffer();

       // Example with scparrsize 2: the text becomes "(" + pair one + " OR " + pair two + ") AND".
       // Each pair requires mat.scpiid to contain $iid$ and mat.scpaid to contain $aid$, which
       // takes four placeholders in all.
       for (j=0; j<scparrsize; j++)
       {
         if (j==0)
           scpbuf.append("  (");
         else
           scpbuf.append("  OR  ");

         String scpiid = new StringBuffer().
                         append("  (INSTR(mat.scpiid, '$' || ? || '$') != 0   AND  ").toString();
         scpbuf.append(scpiid);

         String scpaid = new StringBuffer().
                         append("INSTR(mat.scpaid, '$' || ? || '$') != 0)").toString();
         scpbuf.append(scpaid);

         // make sure every pair exists before it is bound
         String chkiid = iidarr[j];
         String chkaid = aidarr[j];
       }
       scpbuf.append("  )  AND  ");
       joincndstr1 = scpbuf.toString();
       // scpcnt is the number of pairs bound. It decides where each later placeholder falls, and
       // stays 0 when no scope condition was built.
       scpcnt = scparrsize;
     }

     if (vidtype == JEMTuple.TUPFLAG_VIDLATEST)
     {
        // Only token versions whose nextvid is 0 are joined, and only tuples of vidtype
        // TUPVIDTYPE_VIDLATEST are read. Putting (+) on the token column keeps this test inside
        // the outer join, so a tuple with no such token still yields a row with null token
        // columns.
        joincndstr3 = "  tok.nextvid (+) = 0          AND    "+
                      "mat.vidtype  = 'TUPVIDTYPE_VIDLATEST'  AND  ";
        inisvptidsuffix = "L"+"_";
     }
     else if (vidtype == JEMTuple.TUPFLAG_VIDNEXT)
     {
        // Only token versions with a vid above the tuple's vid are joined. Example: a tuple at vid
        // 3 can join versions 4 and 5, but not 3.
        joincndstr3 = "  tok.vid     (+) > mat.vid    AND    "+
                      "mat.vidtype  = 'TUPVIDTYPE_VIDNEXT'  AND  ";
        inisvptidsuffix = "N"+"_";
     }

     // Every token column carries (+), so each unmatched tuple appears at least once, with null
     // token columns when no token qualifies. Tokens whose reason is TOKRS_SSACHECK are left out.
     // The order keeps all rows of one reaction together: by priority, then date, then tuple
     // index, with token versions in rising vid. The getters below use column positions: tok.ROWID
     // is 22, mat.tag 26 and mat.ROWID 41.
     sqltxtsel1 = new StringBuffer().
                  append("select                                               tok.tokseq,                                        ").
                  append("tok.readers,                                       tok.consumer,                                      ").
                  append("tok.status,                                        tok.iid,                                           ").
                  append("tok.aid,                                           tok.tag,                                           ").
                  append("tok.vid,                                           tok.polycnd,                                       ").
                  append("tok.polycndlen,                                    tok.objinst,                                       ").
                  append("tok.textinst,                                      tok.undoentry,                                     ").
                  append("tok.undoentrylen,                                  tok.state,                                         ").
                  append("tok.op,                                            tok.reason,                                        ").
                  append("tok.type,                                          tok.flags,                                         ").
                  append("tok.tokttl,                                        tok.toktime,                                       ").
                  append("tok.ROWID,                                         mat.matindx,                                       ").
                  append("mat.tokiid,                                        mat.tokaid,                                        ").
                  append("mat.tag,                                           mat.vid,                                           ").
                  append("mat.polycnd,                                       mat.polycndlen,                                    ").
                  append("mat.iid,                                           mat.aid,                                           ").
                  append("mat.rid,                                           mat.recursid,                                      ").
                  append("mat.objclassname,                                  mat.state,                                         ").
                  append("mat.type,                                          mat.flags,                                         ").
                  append("mat.rxnpri,                                        mat.rxndate,                                       ").
                  append("mat.tokseq,                                        mat.ROWID                                         ").
                  append("from                                              ").
                  append(JEMsess.nameOf("TabRTL")).
                  append("               mat,                                ").
                  append(JEMsess.nameOf("TabTOK")).
                  append("               tok                                 ").
                  append(" where                                             ").
                  append(joincndstr1).
                  append("        tok.iid        (+) = mat.tokiid    AND     ").
                  append("        tok.aid        (+) = mat.tokaid    AND     ").
                  append("        tok.tag        (+) = mat.tag       AND     ").
                  append("        tok.status     (+) = ?             AND     ").
                  append("        tok.reason     (+) != ?            AND     ").
                  append(joincndstr3).
                  append("        mat.state          = ?                     ").
                  append(" order by  mat.rxnpri desc, mat.rxndate asc,       ").
                  append("           mat.rid asc, mat.recursid asc,          ").
                  append("           mat.matindx  asc,                       ").
                  append("           tok.vid asc                             ").toString();

     jsqlsel1 = JEMSql.Prepare(JEMsess, sqltxtsel1, JEMSql.SQLSEL);

     // the scope pairs come first in the statement
     for (j=0; j<scpcnt; j++)
     {
       // Scope values take the first 2*scpcnt positions, iid then aid for each pair. Example with
       // two pairs: positions 1 to 4.
       jsqlsel1.Stmt.setString(2*j+1, iidarr[j]);
       jsqlsel1.Stmt.setString(2*j+2, aidarr[j]);
     }
     // Continuing that example, the token status goes to position 5, the excluded reason to 6 and
     // the tuple state to 7. Without a scope condition they go to 1, 2 and 3.
     jsqlsel1.Stmt.setString(2*scpcnt+1, "TOKSTATUS_VALID");
     jsqlsel1.Stmt.setString(2*scpcnt+2, "TOKRS_SSACHECK");
     jsqlsel1.Stmt.setString(2*scpcnt+3, "TUPST_UNMATCHED");
     jsqlsel1.setIteratorMode(true);
     jsqlsel1.Execute(true);

     JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns:before while1");

     // next_op: Rset_NEXT = fetch next row, Rset_CURR = reuse current row, Rset_END = end of rows
     for (i=0; ; i++)
     {
       JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns:~~~~~~~~~inside for:"+(new Integer(i).toString()));

       if (next_op == JEMSql.Rset_NEXT)
       {
         JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-1.1; Rset_NEXT");
         // With no row at all, the loop ends before any savepoint is set, and the select is closed
         // after the loop.
         if (!(jsqlsel1.RsetNext()))
         {
          JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-1;RsetNext==false; break forloop");
          break;
         }
       }
       else
         JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-1.2; Rset_CURR");

       // The savepoint prefix is fixed on the first row, for example MRL_ for TUPFLAG_VIDLATEST.
       // Every savepoint name in this call starts with it.
       if (i == 0)
         inisvptid = "MR"+inisvptidsuffix;             // MRN_ or MRL_

       // Reset before any row is read, so the continue below fetches a fresh row instead of
       // reusing the current one.
       next_op = JEMSql.Rset_NEXT;

       res_toktokseq = jsqlsel1.Rset.getBigDecimal(1);
       res_tokconsumer = jsqlsel1.Rset.getString(3);
       res_tokiid = jsqlsel1.Rset.getString(5);
       res_tokaid = jsqlsel1.Rset.getString(6);
       res_toktag = jsqlsel1.Rset.getString(7);
       BigDecimal res_tokvid = jsqlsel1.Rset.getBigDecimal(8);
       // polycnd is stored as a CLOB together with a separate length column. It is inflated to a
       // String and parsed into a selector for the match test below.
       res_tokpolycnd_str = (String) JEMObj.InflateCLob(jsqlsel1.Rset.getCLOB(9), jsqlsel1.Rset.getInt(10), "java.lang.String");
       res_tokpolycnd = JEMPolySelector.fromStringToPolySelector(res_tokpolycnd_str);
       res_tokundoentry = (JEMUndoToken) JEMObj.InflateBLob(jsqlsel1.Rset.getBLOB(13), jsqlsel1.Rset.getInt(14));
       res_tokop = jsqlsel1.Rset.getString(16);
       res_tokreason = jsqlsel1.Rset.getString(17);
       res_toktype = jsqlsel1.Rset.getString(18);
       long res_tokflags = jsqlsel1.Rset.getLong(19);
       res_tokrowid = jsqlsel1.Rset.getROWID(22);

       res_mattag = jsqlsel1.Rset.getString(26);
       res_matpolycnd_str = (String) JEMObj.InflateCLob(jsqlsel1.Rset.getCLOB(28), jsqlsel1.Rset.getInt(29), "java.lang.String");
       res_matpolycnd = JEMPolySelector.fromStringToPolySelector(res_matpolycnd_str);
       res_matiid = jsqlsel1.Rset.getString(30);
       res_mataid = jsqlsel1.Rset.getString(31);
       res_matrid = jsqlsel1.Rset.getString(32);
       BigDecimal res_matrecursid = jsqlsel1.Rset.getBigDecimal(33);
       long res_matflags = jsqlsel1.Rset.getLong(37);
       int res_matpri = jsqlsel1.Rset.getInt(38);
       res_matrowid = jsqlsel1.Rset.getROWID(41);

       // Built from the consumer value read now, before any update below changes it. Its deflated
       // bytes are what gets written into the token's undoentry BLOB if this row takes the token.
       new_tokundoentry = new JEMUndoToken(res_tokconsumer);

       PrintMatchedRxns("MatchRxns-1.2", res_tokiid, res_tokaid, res_toktag, res_tokvid,
                        res_tokop, res_toktype, res_tokreason, res_tokflags,
                        res_matiid, res_mataid, res_matrid,
                        res_matrecursid, res_matpri, res_mattag, res_matflags);

       // Rows of a block that already failed are passed over. next_op is already Rset_NEXT, so the
       // next pass fetches a new row.
       if ((skip_tupidctx != null) &&
           skip_tupidctx.IsEq(res_matiid, res_mataid, res_matrid, res_matrecursid))
       {
         JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-2;skip remain mattups; cont forloop");
         continue;
       }
       JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-2.1");

       // A change in iid, aid, rid or recursid starts a new block: the skip mark is cleared and a
       // new savepoint is set before anything is changed.
       if ((cur_tupidctx == null) ||         // first time through loop
           !cur_tupidctx.IsEq(res_matiid, res_mataid, res_matrid, res_matrecursid))
       {
         JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-3; New match block; reset skipctx, curtupctx");
         skip_tupidctx = null;
         cur_tupidctx = new JEMTupIdCtx(res_matiid, res_mataid, res_matrid, res_matrecursid);

         // start a new savepoint for each new match tuple
         cursvptnum = cursvptnum.add(new BigDecimal("1"));
         // Example: the first block of a TUPFLAG_VIDLATEST run gets savepoint MRL_$2, and the
         // second gets MRL_$3.
         cursvptid = inisvptid+"$"+cursvptnum.toString();
         JEMSSys.JEMtxn.TxnSetSavepoint(JEMsess, cursvptid);
       }

       JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-3.1; begin of fake loop; Chk#1");
       // Every path through this loop ends in break. A failing check sets skip_tupidctx first;
       // success leaves it null.
       for (; true; )   // fake loop; for cleanup code only
       {
         // A MATCHABSENCE tuple is satisfied only when no token joined. A joined token fails the
         // block.
         if (JEMSys.Bit(res_matflags, JEMTuple.TUPFLAG_MATCHABSENCE) &&
             (res_tokrowid != null))
         {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-4;MATCHABSENCE & tok");
            skip_tupidctx = cur_tupidctx;
            break;
         }
         JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-4.1; Chk#2");

         // A tuple without MATCHABSENCE needs a joined token, so a row with null token columns
         // fails the block.
         if (!JEMSys.Bit(res_matflags, JEMTuple.TUPFLAG_MATCHABSENCE) &&
             (res_tokrowid == null))
         {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-5;!MATCHABSENCE & !tok; break process_skip");
            skip_tupidctx = cur_tupidctx;
            break;
         }
         JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-7.1; Chk#3");

         // Checked only when a token joined. MatchPolySelector decides whether the token's
         // selector and the tuple's selector fit each other.
         if ((res_tokrowid != null) &&
             !JEMPolySelector.MatchPolySelector(res_tokpolycnd, res_matpolycnd))
         {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-8;MatchPolySelector==false; break process_skip");
            skip_tupidctx = cur_tupidctx;
            break;
         }
         JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-8.1; Chk#4");

         // Bit 1 (MATCHEXCLUSIVE) takes the token for this tuple alone by moving it from
         // TOKST_UNMATCHED to TOKST_MATCHEDX. Bit 2 (MATCHONCE) lets exactly one reader in.
         // Otherwise the token is shared and readers is only counted up.
         // A MATCHABSENCE tuple has no joined token, so no token row is taken or counted.
         if (res_tokrowid != null)
         if (JEMSys.Bit(res_matflags, JEMTuple.TUPFLAG_MATCHEXCLUSIVE))
         {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-9;Chk MATCHEXCLUSIVE");

            // Deflated before the lock is taken. The length goes into undoentrylen with the state
            // change, and the bytes go into the BLOB afterwards.
            dat_new_tokundoentry = JEMObj.Deflate(new_tokundoentry, len_new_tokundoentry);

            // Locks the token row by ROWID only while it is still TOKST_UNMATCHED. Nowait makes a
            // row locked elsewhere fail at once instead of waiting. No row found fails the block.
            sqltxtselupd = new StringBuffer().
                      append("select  state                        from                             ").
                      append(JEMsess.nameOf("TabTOK")).
                      append("  where  ROWID = ?          AND    ").
                      append("         state = ?                 ").
                      append("  for update nowait                ").toString();

            jsqlselupd = JEMSql.Prepare(JEMsess, sqltxtselupd, JEMSql.SQLSEL);

            jsqlselupd.Stmt.setROWID(1, res_tokrowid);
            jsqlselupd.Stmt.setString(2, "TOKST_UNMATCHED");
  
            jsqlselupd.Execute(false);
            if (!jsqlselupd.Succ)
            {
                 JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-10a; MATCHEXCLUSIVE:!succ; break process_skip");
                 skip_tupidctx = cur_tupidctx;
                 break;
            }

            // The update repeats the state condition. Ret 0 means no row changed, and that fails
            // the block just like a failed lock.
            sqltxtupd1 = new StringBuffer().
                      append("update                             ").
                      append(JEMsess.nameOf("TabTOK")).
                      append("  set  state     = ?,              ").
                      append("       undoentrylen = ?            ").
                      append("  where  ROWID = ?          AND    ").
                      append("         state = ?                 ").toString();

            jsqlupd1 = JEMSql.Prepare(JEMsess, sqltxtupd1, JEMSql.SQLUPD);

            jsqlupd1.Stmt.setString(1, "TOKST_MATCHEDX");
            jsqlupd1.Stmt.setInt(2, len_new_tokundoentry[0]);
            jsqlupd1.Stmt.setROWID(3, res_tokrowid);
            jsqlupd1.Stmt.setString(4, "TOKST_UNMATCHED");
  
            jsqlupd1.Execute(false);
            if (jsqlupd1.Ret == 0)
            {
                 JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-10b; MATCHEXCLUSIVE:!succ; break process_skip");
                 skip_tupidctx = cur_tupidctx;
                 break;
            }

            JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-10.1; MATCHEXCLUSIVE:succ");

            sqltxtsel = new StringBuffer().
                     append("select                     undoentry                from                   ").
                     append(JEMsess.nameOf("TabTOK")).
                     append("  where  tokseq = ?      ").toString();

            // The BLOB locator is fetched by tokseq, and the undo bytes are written into it. If no
            // locator comes back, nothing is written.
            jsqlsel = JEMSqlUtil.getBlobLocator(JEMsess, sqltxtsel, res_toktokseq);
            if ((jsqlsel != null) &&
                jsqlsel.Succ)
            {
              BLOB blob1 = jsqlsel.Rset.getBLOB(1);
              JEMObj.DeflateBLob(dat_new_tokundoentry, blob1);
            }
            if (jsqlsel != null) jsqlsel.close();
         } 
         else
         {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-11.1;!MATCHEXCLUSIVE");

            if (JEMSys.Bit(res_matflags, JEMTuple.TUPFLAG_MATCHONCE))
            {
               JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-11.2;Chk MATCHONCE");

               dat_new_tokundoentry = JEMObj.Deflate(new_tokundoentry, len_new_tokundoentry);

               // One conditional update both checks and takes the token. It succeeds only while
               // readers is 0 and consumer is TOK_UNCONSUMED1, then sets readers to 1 and consumer
               // to TOK_CONSUMED1. Example: a second MATCHONCE tuple on the same token finds
               // consumer changed, gets Ret 0 and fails its block.
               sqltxtupd2 = new StringBuffer().
                        append("update                                ").
                        append(JEMsess.nameOf("TabTOK")).
                        append("  set  readers   = readers + 1,       ").
                        append("       undoentrylen = ?,              ").
                        append("       consumer  = ?                  ").
                        append("  where  ROWID    =  ?           AND  ").
                        append("         readers  =  0           AND  ").
                        append("         consumer =  ?                ").toString();

              jsqlupd2 = JEMSql.Prepare(JEMsess, sqltxtupd2, JEMSql.SQLUPD);

              jsqlupd2.Stmt.setInt(1, len_new_tokundoentry[0]);
              jsqlupd2.Stmt.setString(2, "TOK_CONSUMED1");
              jsqlupd2.Stmt.setROWID(3, res_tokrowid);
              jsqlupd2.Stmt.setString(4, "TOK_UNCONSUMED1");
  
              jsqlupd2.Execute(false);
              if (jsqlupd2.Ret == 0)
              {
                 JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-11.3;MATCHONCE;fail; break process_skip");
                 skip_tupidctx = cur_tupidctx;
                 break;
              }

              JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-11.4;MATCHONCE;succ");

              sqltxtsel = new StringBuffer().
                     append("select                     undoentry                from                   ").
                     append(JEMsess.nameOf("TabTOK")).
                     append("  where  tokseq = ?      ").toString();

              jsqlsel = JEMSqlUtil.getBlobLocator(JEMsess, sqltxtsel, res_toktokseq);
              if ((jsqlsel != null) &&
                   jsqlsel.Succ)
              {
                BLOB blob1 = jsqlsel.Rset.getBLOB(1);
                JEMObj.DeflateBLob(dat_new_tokundoentry, blob1);
              }
              if (jsqlsel != null) jsqlsel.close();
            }
            else
            {
               JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-12.1;!MATCHONCE");

               dat_new_tokundoentry = JEMObj.Deflate(new_tokundoentry, len_new_tokundoentry);

               // A shared reader needs consumer to still be TOK_UNCONSUMED1, so it cannot join a
               // token that a MATCHONCE reader has taken. Example: a shared read moves readers
               // from 0 to 1. A later MATCHONCE update then fails, because it requires readers to
               // be 0.
               sqltxtselupd2 = new StringBuffer().
                         append("select  readers                      from                             ").
                         append(JEMsess.nameOf("TabTOK")).
                         append("  where  ROWID     = ?      AND    ").
                         append("         consumer  = ?             ").
                         append("  for update nowait                ").toString();

               jsqlselupd2 = JEMSql.Prepare(JEMsess, sqltxtselupd2, JEMSql.SQLSEL);

               jsqlselupd2.Stmt.setROWID(1, res_tokrowid);
               jsqlselupd2.Stmt.setString(2, "TOK_UNCONSUMED1");
  
               jsqlselupd2.Execute(false);
               if (!jsqlselupd2.Succ)
               {
                 JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-12.2a;!MATCHONCE;fail; break process_skip");
                 skip_tupidctx = cur_tupidctx;
                 break;
               }

               // Adds a reader without changing consumer, so any number of shared readers can
               // count up on the same token.
               sqltxtupd4 = new StringBuffer().
                           append("update                             ").
                           append(JEMsess.nameOf("TabTOK")).
                           append("  set  readers   = readers + 1,    ").
                           append("       undoentrylen = ?            ").
                           append("  where  ROWID     = ?      AND    ").
                           append("         consumer  = ?             ").toString();

              jsqlupd4 = JEMSql.Prepare(JEMsess, sqltxtupd4, JEMSql.SQLUPD);

              jsqlupd4.Stmt.setInt(1, len_new_tokundoentry[0]);
              jsqlupd4.Stmt.setROWID(2, res_tokrowid);
              jsqlupd4.Stmt.setString(3, "TOK_UNCONSUMED1");

              jsqlupd4.Execute(false);
              if (jsqlupd4.Ret == 0)
              {
                  JEMSys.Trace(this, JEMSys.TraceLvl5,
                                     "MatchRxns-12.2b;!MATCHONCE;fail; break process_skip");
                  skip_tupidctx = cur_tupidctx;
                  break;
              }

              JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-12.3;!MATCHONCE;succ");

              sqltxtsel = new StringBuffer().
                     append("select                     undoentry                from                   ").
                     append(JEMsess.nameOf("TabTOK")).
                     append("  where  tokseq = ?      ").toString();

              jsqlsel = JEMSqlUtil.getBlobLocator(JEMsess, sqltxtsel, res_toktokseq);
              if ((jsqlsel != null) &&
                   jsqlsel.Succ)
              {
                BLOB blob1 = jsqlsel.Rset.getBLOB(1);
                JEMObj.DeflateBLob(dat_new_tokundoentry, blob1);
              }
              if (jsqlsel != null) jsqlsel.close();
            }
         }
         JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-14; !!!!!!YES FOUND TOK!!!!!!");

         // mark the match tuple as matched by this token
         sqltxtupd3 = new StringBuffer().
                     append("update                             ").
                     append(JEMsess.nameOf("TabRTL")).
                     append("  set  state  = ?,                 ").
                     append("       tokseq = ?                  ").
                     append("  where  ROWID = ?            AND  ").
                     append("         state = ?                 ").toString();

         jsqlupd3 = JEMSql.Prepare(JEMsess, sqltxtupd3, JEMSql.SQLUPD);

         jsqlupd3.Stmt.setString(1, "TUPST_MATCHED");
         jsqlupd3.Stmt.setBigDecimal(2, res_toktokseq);
         jsqlupd3.Stmt.setROWID(3, res_matrowid);
         jsqlupd3.Stmt.setString(4, "TUPST_UNMATCHED");
  
         jsqlupd3.Execute(false);

         // Success leaves the loop with skip_tupidctx null, so the changes made since the
         // savepoint are kept.
         break;
       }
       JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-15; end of fake loop");

       // skip the following rows of the same token and match tuple
       while (true)
       {
         // Advances past further rows of the block just processed. It stops on the first row whose
         // token (iid, aid, tag) or rid/recursid differs, and that row is reused as the next
         // current row (next_op Rset_CURR). A null token rowid on either side always counts as
         // different.
         JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-16; inside while loop");
         
         if (!jsqlsel1.RsetNext())
         {
              JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-17;Rset=false");
              next_op = JEMSql.Rset_END;
              break;
         }
         String nst_tokiid = jsqlsel1.Rset.getString(5);
         String nst_tokaid = jsqlsel1.Rset.getString(6);
         String nst_toktag = jsqlsel1.Rset.getString(7);
         BigDecimal nst_tokvid = jsqlsel1.Rset.getBigDecimal(8);
         // The row just fetched is compared with the block just processed. If it starts something
         // new, it is kept as the current row for the next pass.
         ROWID nst_tokrowid = jsqlsel1.Rset.getROWID(22);
         String nst_mattag = jsqlsel1.Rset.getString(26);
         String nst_matiid = jsqlsel1.Rset.getString(30);
         String nst_mataid = jsqlsel1.Rset.getString(31);
         String nst_matrid = jsqlsel1.Rset.getString(32);
         BigDecimal nst_matrecursid = jsqlsel1.Rset.getBigDecimal(33);

         PrintMatchedRxns("MatchRxns-18.1: NestedRow", nst_tokiid, nst_tokaid, nst_toktag, nst_tokvid,
                           nst_matiid, nst_mataid, nst_matrid, nst_matrecursid, nst_mattag);

         // Example for TUPFLAG_VIDNEXT, a tuple at vid 3 with tokens at vid 4 and 5: if vid 4
         // matched, the vid 5 row has the same token key and reaction, so it is skipped here.
         boolean difftok_flag = false;
         boolean diffmat_flag = false;

         // The rowid tests come first, so equals is not reached on the null token columns of a row
         // without a token.
         if ((nst_tokrowid == null)     ||
             (res_tokrowid == null)     ||
             (!res_tokiid.equals(nst_tokiid))  ||
             (!res_tokaid.equals(nst_tokaid))  ||
             (!res_toktag.equals(nst_toktag)))
                 difftok_flag = true;    
 
         // Only rid and recursid are compared on the tuple side. The tuple's iid and aid are not
         // part of this test.
         if ((!res_matrid.equals(nst_matrid)) ||
              (res_matrecursid.compareTo(nst_matrecursid) != 0))
                 diffmat_flag = true;

         if (difftok_flag || diffmat_flag)
         {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-18.2; difftok || diffmat;break while CURR");
            next_op = JEMSql.Rset_CURR;
            break;
         }
         JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-18.3; !difftok && !diffmat");

         // Same token key and same reaction after a failed block: the skip mark is cleared and
         // this row is processed next, so the next token version gets a try. Example: vid 4 fails
         // its selector, and vid 5 is tried in the same block. Because the mark is cleared, the
         // rollback below does not run for this block.
         if (skip_tupidctx != null)
         {
           JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-18.3.1;skipctx!=null;break while CURR;!skipctx");
           skip_tupidctx = null;
           next_op = JEMSql.Rset_CURR;
           break;
         }
         else
           JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-18.3.2;!skipctx");
       }

       // close the statements of this match block
       if (jsqlselupd != null) jsqlselupd.close();
       // The statements of this block are closed here and prepared again in the next block that
       // needs them.
       if (jsqlselupd2 != null) jsqlselupd2.close();
       if (jsqlupd1 != null) jsqlupd1.close();
       if (jsqlupd2 != null) jsqlupd2.close();
       if (jsqlupd3 != null) jsqlupd3.close();
       if (jsqlupd4 != null) jsqlupd4.close();

       // Rolling back to the block's savepoint undoes every change since it was set, including
       // tuples of the same reaction already matched earlier in this block. Example: the tuple at
       // matindx 1 was matched, then matindx 2 fails, and tuple 1 returns to TUPST_UNMATCHED.
       if (skip_tupidctx != null)
       {
         JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-19.1; skipctx!=null");
         // undo the partial match of the current match tuple
         JEMSSys.JEMtxn.TxnRollbackToSavepoint(JEMsess, cursvptid);
       }
       else
         JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-19.2; skipctx==null");

       // next_op Rset_END means the result set is exhausted. Rset_CURR means the row already
       // fetched is processed next without another fetch.
       if (next_op == JEMSql.Rset_END)
       {
         JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-20.1; next_op==END; break forloop");
         break;
       }
       else
         JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns-20.2; next_op!=END; loop while");
     }
     if (jsqlsel1 != null) jsqlsel1.close();
   }
   catch (SQLException sqlexc)
   {
      // Failures are traced and swallowed, and the catch paths roll back to no savepoint. Changes
      // already made, including those of a half-processed block, stay in the caller's transaction.
      JEMSys.TraceExc(sqlexc, this, JEMSys.TraceLvl5, "MatchRxns: sql exc");
      if (jsqlselupd != null) jsqlselupd.close();
      if (jsqlselupd2 != null) jsqlselupd2.close();
      if (jsqlsel != null) jsqlsel.close();
      if (jsqlsel1 != null) jsqlsel1.close();
      if (jsqlupd1 != null) jsqlupd1.close();
      if (jsqlupd2 != null) jsqlupd2.close();
      if (jsqlupd3 != null) jsqlupd3.close();
      if (jsqlupd4 != null) jsqlupd4.close();
   }
   catch (JEMException JEMexc)
   {
      JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "MatchRxns: JEM exc");
      if (jsqlselupd != null) jsqlselupd.close();
      if (jsqlselupd2 != null) jsqlselupd2.close();
      if (jsqlsel != null) jsqlsel.close();
      if (jsqlsel1 != null) jsqlsel1.close();
      if (jsqlupd1 != null) jsqlupd1.close();
      if (jsqlupd2 != null) jsqlupd2.close();
      if (jsqlupd3 != null) jsqlupd3.close();
      if (jsqlupd4 != null) jsqlupd4.close();
   }
   catch (Exception exc)
   {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "MatchRxns: exc");
      if (jsqlselupd != null) jsqlselupd.close();
      if (jsqlselupd2 != null) jsqlselupd2.close();
      if (jsqlsel != null) jsqlsel.close();
      if (jsqlsel1 != null) jsqlsel1.close();
      if (jsqlupd1 != null) jsqlupd1.close();
      if (jsqlupd2 != null) jsqlupd2.close();
      if (jsqlupd3 != null) jsqlupd3.close();
      if (jsqlupd4 != null) jsqlupd4.close();
   }
   JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns:end");
}

/**
 * Promotes every unmatched reaction whose tuples are all TUPST_MATCHED and produces a schedule
 * token for each one it promotes. Without shortsched_flag, each token is enqueued at once. With
 * it, the tokens are collected; two or more are enqueued here and null is returned, while a single
 * one is returned in the list without being enqueued. Failures are traced and swallowed.
 */
LinkedList PostMatchedProcesses(boolean shortsched_flag)
{
JEMSql    jsqlsel1 = null;
JEMSql    jsqlsel2 = null;
JEMSql    jsqlupd = null;
String    sqltxtsel1 = null;
String    sqltxtsel2 = null;
String    sqltxtupd = null;

String    res_iid = null;
String    res_aid = null;
String    res_rid = null;
BigDecimal res_recursid = null;
BLOB      res_handle = null;
String    res_prspeid = null;
String    res_rxnpeid = null;
String    res_grpid = null;
BigDecimal res_vid = null;
BLOB      res_mattupsprops = null;
String    res_state = null;
String    res_status = null;
String    res_type = null;
long      res_retrycnt = 0;

String    res_rxnttl = null;
String    res_schemausrid = null;
String    res_schemamsgid = null;
ROWID     res_rxnrowid = null;

boolean   grprxnfound_flag = false;
boolean   upd_flag = false;
LinkedList schedlst = null;

   JEMsess.getDfbus();

int       ii = 0;

   JEMSys.Trace(this, JEMSys.TraceLvl5, "PostMatchedProcesses:begin");
   try
   {
     // A reaction qualifies when totmattups equals the number of its TabRTL rows in TUPST_MATCHED.
     // Example: totmattups 3 with 3 matched tuples qualifies; with 2 it does not. Higher priority
     // comes first, which decides which reaction of a group wins.
     sqltxtsel1 = new StringBuffer().
                append("select                                                  iid, aid,                                             ").
                append("rid, recursid,                                        handle, handlelen,                                          ").
                append("prspeid, rxnpeid,                                     grpid,                                                ").
                append("vid,                                                  totmattups,                                           ").
                append("mattupsprops, mattupspropslen,                        retrycnt,                                             ").
                append("state, status,                                        type, flags,                                          ").
                append("rxnpri,                                               rxndate,                                              ").
                append("rxnttl,                                               schemausrid, schemamsgid,                             ").
                append("ROWID                                                 from                                                ").
                append(JEMsess.nameOf("TabRXN")).
                append("               rxn                                    ").
                append("  where  rxn.state      = ?    AND                    ").
                append("         rxn.totmattups =                             ").
                append("    (select  COUNT(*)                                 ").
                append("       from                                           ").
                append(JEMsess.nameOf("TabRTL")).
                append("               mat                                    ").
                append("       where  mat.iid      = rxn.iid             AND  ").
                append("              mat.aid      = rxn.aid             AND  ").
                append("              mat.rid      = rxn.rid             AND  ").
                append("              mat.recursid = rxn.recursid        AND  ").
                append("              mat.state    = ?              )         ").
                append("  order by  rxn.rxnpri desc, rxn.rxndate asc,         ").
                append("            rxn.rid asc, rxn.recursid asc             ").toString();

     jsqlsel1 = JEMSql.Prepare(JEMsess, sqltxtsel1, JEMSql.SQLSEL);

     jsqlsel1.Stmt.setString(1, "RXNST_UNMATCHED");
     jsqlsel1.Stmt.setString(2, "TUPST_MATCHED");

     jsqlsel1.setIteratorMode(true);
     jsqlsel1.Execute(true);

     JEMSys.Trace(this, JEMSys.TraceLvl5, "PostMatchedProcesses:before while");
     ii=0;
     while (jsqlsel1.RsetNext())
     {
       JEMSys.Trace(this, JEMSys.TraceLvl5, "PostMatchedProcesses:inside while:"+(new Integer(ii).toString()));

       res_iid = jsqlsel1.Rset.getString(1);
       res_aid = jsqlsel1.Rset.getString(2);
       res_rid = jsqlsel1.Rset.getString(3);
       res_recursid = jsqlsel1.Rset.getBigDecimal(4);
       res_handle = jsqlsel1.Rset.getBLOB(5);
       int res_handlelen = jsqlsel1.Rset.getInt(6);
       res_prspeid = jsqlsel1.Rset.getString(7);
       res_rxnpeid = jsqlsel1.Rset.getString(8);
       res_grpid = jsqlsel1.Rset.getString(9);
       res_vid = jsqlsel1.Rset.getBigDecimal(10);
       int res_totmattups = jsqlsel1.Rset.getInt(11);
       res_mattupsprops = jsqlsel1.Rset.getBLOB(12);
       int res_mattupspropslen = jsqlsel1.Rset.getInt(13);
       res_retrycnt = jsqlsel1.Rset.getInt(14);
       res_state = jsqlsel1.Rset.getString(15);
       res_status = jsqlsel1.Rset.getString(16);
       res_type = jsqlsel1.Rset.getString(17);
       long res_flags = jsqlsel1.Rset.getLong(18);
       int res_rxnpri = jsqlsel1.Rset.getInt(19);
       long res_rxndate = jsqlsel1.Rset.getLong(20);
       res_rxnttl = jsqlsel1.Rset.getString(21);
       res_schemausrid = jsqlsel1.Rset.getString(22);
       res_schemamsgid = jsqlsel1.Rset.getString(23);
       res_rxnrowid = jsqlsel1.Rset.getROWID(24);

       // a grouped reaction is neither updated nor scheduled when another
       // reaction of the same group has already left state UNMATCHED
       if (res_grpid != null)
       {
              JEMSys.Trace(this, JEMSys.TraceLvl5, "PostMatchedProcesses:res_grpid="+res_grpid);
               // look for other rxns with same grpid that are no longer unmatched
               sqltxtsel2 = new StringBuffer().
                         append("select                                     iid                                      from                                   ").
                         append(JEMsess.nameOf("TabRXN")).
                         append("   where  iid      = ?              AND  ").
                         append("          aid      = ?              AND  ").
                         append("          rid      like '%'         AND  ").
                         append("          recursid = ?              AND  ").
                         append("          grpid    = ?              AND  ").
                         append("          state    != ?                  ").toString();

              // rid like '%' accepts any non-null rid, so the search covers every rid with the
              // same iid, aid and recursid. The reaction being handled is still RXNST_UNMATCHED,
              // so its own row is excluded by the state test.
              jsqlsel2 = JEMSql.Prepare(JEMsess, sqltxtsel2, JEMSql.SQLSEL);

              jsqlsel2.Stmt.setString(1, res_iid);
              jsqlsel2.Stmt.setString(2, res_aid);
              jsqlsel2.Stmt.setBigDecimal(3, res_recursid);
              jsqlsel2.Stmt.setString(4, res_grpid);
              jsqlsel2.Stmt.setString(5, "RXNST_UNMATCHED");

              // Example: two complete reactions share one grpid. The first in priority order is
              // set to RXNST_MATCHED. When the second is handled, this query finds the first, so
              // the second is neither updated nor scheduled.
              jsqlsel2.Execute(true);
              if (jsqlsel2.Succ)
              {
                JEMSys.Trace(this, JEMSys.TraceLvl5, "PostMatchedProcesses:res_grpid && matched rxn fnd;skip rxn update");
                grprxnfound_flag = true;
              }
              else
              {
                JEMSys.Trace(this, JEMSys.TraceLvl5, "PostMatchedProcesses:res_grpid && !matched rxn fnd");
                grprxnfound_flag = false;
              }
       }
       else
       {
         JEMSys.Trace(this, JEMSys.TraceLvl5, "PostMatchedProcesses:res_grpid == null");
         grprxnfound_flag = false;
       }

       upd_flag = false;
       // update rxn only if no other rxn of its group was found
       if (!grprxnfound_flag)
       {
             JEMSys.Trace(this, JEMSys.TraceLvl5, "PostMatchedProcesses: grprxnfound_flag == false; upd rxn");
		
             // The update repeats the RXNST_UNMATCHED condition, so a row changed since the select
             // is not promoted twice.
             sqltxtupd = new StringBuffer().
                       append("update                          ").
                       append(JEMsess.nameOf("TabRXN")).
                       append("  set  state = ?                ").
                       append("  where  state = ?    AND       ").
                       append("         rowid = ?              ").toString();

             jsqlupd = JEMSql.Prepare(JEMsess, sqltxtupd, JEMSql.SQLUPD);

             jsqlupd.Stmt.setString(1, "RXNST_MATCHED");
             jsqlupd.Stmt.setString(2, "RXNST_UNMATCHED");
             jsqlupd.Stmt.setROWID(3, res_rxnrowid);

             jsqlupd.Execute(false);
             upd_flag = jsqlupd.Succ;
       }
       if (jsqlsel2 != null) jsqlsel2.close();
       if (jsqlupd != null) jsqlupd.close();

       // When the update did not succeed, nothing is scheduled for this reaction and the loop
       // moves on.
       if (!upd_flag)
       {
             JEMSys.Trace(this, JEMSys.TraceLvl5, "PostMatchedProcesses: upd(TabRXN) failed; !SendSched");
             continue;
       }
       // update done; is it grouped processing?
       if (grprxnfound_flag)
       {
              JEMSys.Trace(this, JEMSys.TraceLvl5, "PostMatchedProcesses: grprxnfound == true; !SendSched");
              continue;
       }

       // destschema is built from the reaction's stored schemausrid, and its user id becomes the
       // token's sched user id. The token's own schema user id comes from the session.
       JEMTokenHolder schedpolytokhld = createSchedPolyToken(res_iid, res_aid, res_rid, res_recursid, res_rxnpeid, new JEMSchema(res_schemausrid, null));

       if (!shortsched_flag)
       {
             JEMSys.Trace(this, JEMSys.TraceLvl5, "PostMatchedProcesses: !shortsched_flag; ENQ SCHEDTOK");
             SendSchedPolyToken(schedpolytokhld);
       }
       else
       {
             JEMSys.Trace(this, JEMSys.TraceLvl5, "PostMatchedProcesses: shortsched_flag");
             // create new element and add
             if (schedlst == null)
                schedlst = new LinkedList();

             schedlst.add(schedpolytokhld);
       }
       ii++;
     }
     // A list with exactly one holder skips this block and is returned to the caller unsent.
     // Example: three collected holders are all enqueued here and null is returned; one holder is
     // returned in the list.
     if (shortsched_flag &&
         (schedlst != null) && (schedlst.size() > 1))
     {
       JEMSys.Trace(this, JEMSys.TraceLvl5, "ProcessPolyToken:shortsched_flag && schedProcess > 1; ENQ SCHEDTOK");
       // process list of sched tuples
       int jj = 0;
       ListIterator liter = schedlst.listIterator(0);
       while (liter.hasNext())
       {
             JEMSys.Trace(this, JEMSys.TraceLvl5, "PostMatchedProcesses:inside for:"+(new Integer(jj).toString()));
			
             JEMTokenHolder schedpolytokhld = (JEMTokenHolder) liter.next();
             SendSchedPolyToken(schedpolytokhld);
             jj++;
       }
       schedlst = null;
     }
     if (jsqlsel1 != null) jsqlsel1.close();
   }
   catch (SQLException sqlexc)
   {
      // After a failure, whatever schedlst holds at that moment is returned. Holders collected so
      // far are not enqueued.
      JEMSys.TraceExc(sqlexc, this, JEMSys.TraceLvl5, "PostMatchedProcesses: sql exc");
      if (jsqlsel1 != null) jsqlsel1.close();
      if (jsqlsel2 != null) jsqlsel2.close();
      if (jsqlupd != null) jsqlupd.close();
   }
   catch (JEMException JEMexc)
   {
      JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "PostMatchedProcesses: JEM exc");
      if (jsqlsel1 != null) jsqlsel1.close();
      if (jsqlsel2 != null) jsqlsel2.close();
      if (jsqlupd != null) jsqlupd.close();
   }
   catch (Exception exc)
   {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "PostMatchedProcesses: exc");
      if (jsqlsel1 != null) jsqlsel1.close();
      if (jsqlsel2 != null) jsqlsel2.close();
      if (jsqlupd != null) jsqlupd.close();
   }
   JEMSys.Trace(this, JEMSys.TraceLvl5, "PostMatchedProcesses:end");
   // Null when shortsched_flag is false, when nothing qualified, or when the collected list was
   // enqueued above.
   return(schedlst);
}

/**
 * Enqueues one TOKOP_REMATCH system token carrying the session's GC cycle, to the queue
 * JEMsess.nameOf returns for "MQ". Failures are traced and swallowed, so the caller gets no sign
 * that nothing was sent.
 */
void SendRematchPolyToken()
{
String    schedqname = null;
JEMDfbus  dfbus = JEMsess.getDfbus();
JEMTokenProperty tokprop = null;

   JEMSys.Trace(this, JEMSys.TraceLvl5, "SendRematchPolyToken: begin");
   try
   {
      schedqname = JEMsess.nameOf("MQ");

      JEMPolyToken polytoken = new JEMPolyToken(JEMsess.getGCcycle(),
                                                "TOKOP_REMATCH",
                                                "TOKTYPE_SYS",
                                                "TOKRS_NORMAL",
                                                null, null, null, null, null, 
                                                null, null, null, null, null,
                                                null, null, null, 0L);
      polytoken.setSchemaUserId(JEMsess.getSchema().getUserId());
 
      // The propagation context is created if the token has none, so the epoch can always be
      // stamped from the session's JEMDfbus.
      JEMPropagationCtx propctx = polytoken.getPropCtx();
      if (propctx == null)
      {
        propctx = new JEMPropagationCtx();
        polytoken.setPropCtx(propctx);
      }
      propctx.setEpoch(dfbus.getEpoch());

      tokprop = polytoken.getTokProperty();
      // The sched user is JEMSys.JEM_SRVUSER, not a reaction's schema user as in
      // createSchedPolyToken.
      tokprop.setSchedUserId(JEMSys.JEM_SRVUSER);

      polytoken.Print("EnqPolyToken");

      // Sent from the home handle with destination op JEMDESTOP_MATCH. The payload is the token's
      // wire form, not the object itself.
      dfbus.DfbusEnq(dfbus.getHomeHandle(),
                             "JEMDESTOP_MATCH",
                             schedqname, tokprop,
                             JEMPolyToken.extractWirePayload(polytoken));
   }
   catch (Exception exc)
   {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "SendRematchPolyToken: exc");
   }
   JEMSys.Trace(this, JEMSys.TraceLvl5, "SendRematchPolyToken: end");
}

// Builds the sched token for a matched reaction; returns null on failure.
JEMTokenHolder createSchedPolyToken(String iid, String aid, String rid,
                                    BigDecimal recursid, String rxnpeid,
                                    JEMSchema destschema)
{
JEMDfbus  idfbus = JEMsess.getDfbus();
JEMTokenProperty tokprop = null;
String    schedtype = null;
String    corrid = null;
JEMTokenHolder schedpolytokhld = null;

   JEMSys.Trace(this, JEMSys.TraceLvl5, "createSchedPolyToken: begin");
   try
   {
      schedtype = "TOKTYPE_SCHEDFUNC";

      // The first argument is 0L here, where SendRematchPolyToken passes the session's GC cycle.
      // Iid and aid name the reaction's process.
      JEMPolyToken polytoken = new JEMPolyToken(0L,
                                                "TOKOP_SCHED",
                                                schedtype,
                                                "TOKRS_NORMAL",
                                                iid,
                                                aid,
                                                null, null, null, null,
                                                null, null, null, null,
                                                null, null, null, 0L);
      polytoken.setSchemaUserId(JEMsess.getSchema().getUserId());

      // set metadata;
      polytoken.setRid(rid);
      polytoken.setRecursId(recursid);
      polytoken.setReactionPeid(rxnpeid);

      JEMPropagationCtx propctx = polytoken.getPropCtx();
      if (propctx == null)
      {
        propctx = new JEMPropagationCtx();
        polytoken.setPropCtx(propctx);
      }
      propctx.setEpoch(idfbus.getEpoch());

      tokprop = polytoken.getTokProperty();
      // corrid is never assigned in this method, so the correlation id set here is null.
      tokprop.setCorrId(corrid);
      tokprop.setSchedUserId(destschema.getUserId());

      polytoken.Print("createSchedPolyToken");

      // A failure anywhere before this line leaves the holder null, and that null is what is
      // returned.
      schedpolytokhld = new JEMTokenHolder(polytoken, 0);
   }
   catch (Exception exc)
   {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "createSchedPolyToken: exc");
   }
   JEMSys.Trace(this, JEMSys.TraceLvl5, "createSchedPolyToken: end");
   return(schedpolytokhld);
}

/**
 * Enqueues the holder's poly token, from the home handle with destination op JEMDESTOP_SCHED, to
 * the queue JEMsess.nameOf returns for "SQ". A null holder makes getPolyToken throw inside the
 * try, so nothing is sent and the failure is only traced.
 */
void SendSchedPolyToken(JEMTokenHolder schedpolytokhld)
{
String    schedqname = null;
JEMDfbus  idfbus = JEMsess.getDfbus();

   JEMSys.Trace(this, JEMSys.TraceLvl5, "SendSchedPolyToken: begin");
   try
   {
      schedqname = JEMsess.nameOf("SQ");

      JEMPolyToken schedpolytok = schedpolytokhld.getPolyToken();

      schedpolytok.Print("SendSchedPolyToken");

      // The token property travels with the wire payload, carrying the sched user id set when the
      // token was created.
      idfbus.DfbusEnq(idfbus.getHomeHandle(),
                             "JEMDESTOP_SCHED",
                             schedqname,
                             schedpolytok.getTokProperty(),
                             JEMPolyToken.extractWirePayload(schedpolytok));
   }
   catch (Exception exc)
   {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "SendSchedPolyToken: exc");
   }
   JEMSys.Trace(this, JEMSys.TraceLvl5, "SendSchedPolyToken: end");
}
}

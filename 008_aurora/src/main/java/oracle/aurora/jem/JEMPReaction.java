/*
 * Holds one row of the reaction table in public fields and provides static helpers that write,
 * read, update and delete that row, plus related rows in the reaction tuple link table and the
 * token table. StoreToDisk inserts a row with empty BLOBs, then reads the BLOB locators back by
 * the new sequence number and writes the byte arrays into them, so the insert must come before the
 * BLOB writes. LoadFromDisk and FindAll map result columns by position into the constructor, so
 * the column order in each select must match the getter indexes. Error handling differs by method:
 * InternalDelDisk and FindAll trace and return normally, StoreToDisk signals failure through its
 * returned state string, and the other helpers wrap failures in a JEMException. Every statement is
 * obtained from JEMSql.Prepare or JEMSqlUtil, and each method closes its own statements before
 * returning or in its catch blocks.
 */
package oracle.aurora.jem;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Vector;

import oracle.sql.BLOB;

// JEM Persistent Reaction Object
//
class JEMPReaction
{
  // publics
  public   String             Iid;           // instance id
  /**
   * Together with Iid, Rid and RecursId this forms the four-column key that every select, update
   * and delete below uses to address a single reaction row.
   */
  public   String             Aid;           // application id
  public   String             Rid;           // reaction id
  /**
   * Several recursions of one reaction can coexist under the same iid, aid and rid;
   * InternalDelDisk can remove all of them at once by matching recursid >= 0.
   */
  public   BigDecimal         RecursId;      // reaction recursion id
  /**
   * BLOB locator read from the handle column; objects built by StoreToDisk leave it null and keep
   * only Handle_len.
   */
  public   BLOB               Handle;        // handle BLOB locator
  /**
   * The length stored in handlelen is the value the caller passed to StoreToDisk; nothing here
   * derives it from the BLOB contents.
   */
  public   int                Handle_len;    // handle blob length
  /**
   * In objects built by FindAll this holds only the text before the first "$" of the queried peid,
   * not the full stored column value.
   */
  public   String             PrsPeid;       // process peid
  public   String             RxnPeid;       // reaction peid
  public   String             Grpid;         // group id
  public   BigDecimal         Vid;           // version id
  public   String             State;         // state
  public   String             Status;        // status
  public   String             Type;          // type
  public   long               Flags;         // flags
  /**
   * Always null after construction; no method in this class assigns it.
   */
  public   JEMTag             RetryCntTag;   // retry count tag
  /**
   * Starts at 0 for a freshly stored reaction and is rewritten only through Update's retrycnt
   * argument.
   */
  public   long               RetryCnt;      // retry count
  public   int                Rxnpri;        // rxn priority
  /**
   * StoreToDisk fills this from JEMSession.getJulianDate() at insert time.
   */
  public   long               Rxndate;       // rxn date
  /**
   * Kept as text; CheckReactionTtl parses the stored column with the DD-MON-YYYY:HH24:MI:SS
   * format, so the value must use that form for the expiry check to work.
   */
  public   String             Rxnttl;        // rxn time to live deadline
  public   String             Descr;         // description
  /**
   * Locator of the auxctx column; null in objects built by StoreToDisk, with only AuxCtx_len set.
   */
  public   BLOB               AuxCtx;        // auxiliary context
  public   int                AuxCtx_len;    // aux ctx length
  /**
   * LoadFromDisk and FindAll rebuild this from the schemausrid and schemamsgid columns;
   * StoreToDisk splits it into those two columns.
   */
  public   JEMSchema          Schema;        // userid/msgid of the rxn schema
  /**
   * Like the other BLOB fields, its content is written through JEMObj.DeflateBLob in StoreToDisk;
   * only the locator is held here.
   */
  public   BLOB               Funpolytup;    // funpolytup blob
  public   int                Funpolytup_len;// funpolytup blob length
  /**
   * Read from the mattupsprops column; paired with Mattupsprops_len the same way the other BLOBs
   * pair with their length fields.
   */
  public   BLOB               Mattupsprops;  // matched tuple properties blob
  public   int                Mattupsprops_len;  // mattupsprops blob length
  /**
   * The only tolerance field with a default: a null argument becomes JEMReaction.RXNDEF_TOKTTLDIFF
   * in the constructor.
   */
  public   BigDecimal         Tokttldiff;    // token ttl tolerance
  public   BigDecimal         Tokttlcalldiff;// token call time diff
  public   BigDecimal         Tokttldatdiff; // token dat time diff
  public   BigDecimal         Tokclnttldiff; // token clean ttl diff
  /**
   * May be null; unlike Tokttldiff it receives no default here.
   */
  public   BigDecimal         Rxnttldiff;    // rxn ttl tolerance


  // constructor
  //
  JEMPReaction(    String        iid,
                   String        aid,
                   String        rid,
                   BigDecimal    recursid,
                   BLOB          handle,
                   int           handle_len,
                   String        prspeid,
                   String        rxnpeid,
                   String        grpid,
                   BigDecimal    vid,
                   BLOB          funpolytup,
                   int           funpolytup_len,
                   BLOB          mattupleprops,
                   int           mattupleprops_len,
                   long          retrycnt,
                   String        state,
                   String        status,
                   String        type,
                   int           rxnpri,
                   long          flags,
                   long          rxndate,
                   String        rxnttl,
                   String        descr,
                   JEMSchema     schema,
                   BLOB          auxctx,
                   int           auxctx_len,
                   BigDecimal    tokttldiff,
                   BigDecimal    tokttlcalldiff,
                   BigDecimal    tokttldatdiff,
                   BigDecimal    tokclnttldiff,
                   BigDecimal    rxnttldiff
             ) throws JEMException
  {
     // Arguments are copied straight into the fields with no validation, so null keys or null BLOB
     // locators are accepted as given.
     Iid         = iid;
     Aid         = aid;
     Rid         = rid;
     RecursId    = recursid;
     Handle      = handle;
     Handle_len  = handle_len;
     PrsPeid     = prspeid;
     RxnPeid     = rxnpeid;
     Grpid       = grpid;
     Vid         = vid;
     State       = state;
     Status      = status;
     Type        = type;
     Rxnpri      = rxnpri;
     Funpolytup  = funpolytup;
     Funpolytup_len = funpolytup_len;
     // The retry count tag is never taken from a parameter; callers that need it must set it after
     // construction.
     RetryCntTag = null;
     // The retry count is a long, while LoadFromDisk and FindAll read it with getInt and widen it.
     RetryCnt    = retrycnt;
     Rxndate     = rxndate;
     Mattupsprops = mattupleprops;
     Mattupsprops_len = mattupleprops_len;
     Flags       = flags;
     Rxnttl      = rxnttl;
     Descr       = descr;
     Schema      = schema;
     AuxCtx     = auxctx;
     AuxCtx_len = auxctx_len;
     // A null tokttldiff, for example from a NULL column in LoadFromDisk, is replaced with the
     // JEMReaction default, so Tokttldiff is non-null after construction whenever that default is
     // non-null.
     if (tokttldiff == null)
        Tokttldiff  = JEMReaction.RXNDEF_TOKTTLDIFF;
     else
        Tokttldiff  = tokttldiff;
     // The remaining tolerance values are taken as given and can stay null.
     Tokttlcalldiff = tokttlcalldiff;
     Tokttldatdiff  = tokttldatdiff;
     Tokclnttldiff  = tokclnttldiff;
     Rxnttldiff     = rxnttldiff;

     // Trace at level 5 with this object as the context; the constructor has no other side effect.
     JEMSys.Trace(this, JEMSys.TraceLvl5, "JEMPReaction(): end");
  } // JEMPreaction(...)

  // delete reaction records from disk.
  // rxn table and rxn tuple link table.
  //
  static void InternalDelDisk( JEMSession jemsess,      // jemsession
                        String     iid,          // iid
                        String     aid,          // aid
                        String     rid,          // rid
                        BigDecimal recursid,     // recursid
                        boolean    allrxnrecurs_flag  // allrxnrecurs
                     )
  {
     // Both statement handles start as null so the catch blocks can close only those that were
     // actually prepared.
     JEMSql    jsqldel = null;
     JEMSql    jsqldel2 = null;
     String    sqltxtdel = null;
     String    sqltxtdel2 = null;

     // Static method, so null is passed as the trace context object.
     JEMSys.Trace(null, JEMSys.TraceLvl5, "DelDisk: begin");

     // Both delete statements are prepared and bound first, then executed in sequence at the end
     // of the try.
     try
     {
        // With the flag set, recursid is ignored and the predicate recursid >= 0 removes every
        // recursion of the reaction; for example recursions 0, 1 and 2 of rid "R" are all deleted
        // in one statement per table.
        if (allrxnrecurs_flag == true)
          {
            // prepare statement to delete rxn rows
            //
            sqltxtdel = new StringBuffer(
                         "delete from                               "
            ).append(   jemsess.nameOf("TabRXN")
            ).append(   "  where iid      = ?               AND    "
            ).append(   "        aid      = ?               AND    "
            ).append(   "        rid      = ?               AND    "
            ).append(   "        recursid >= 0                     "
            ).toString();
            // The first statement targets the reaction table resolved through the session's name
            // for TabRXN.
            jsqldel = JEMSql.Prepare(jemsess, sqltxtdel, JEMSql.SQLDEL);
            // Bind positions 1 to 3 follow the where clause order iid, aid, rid; no fourth bind
            // exists in this branch because recursid is a literal comparison.
            jsqldel.Stmt.setString(1, iid);
            jsqldel.Stmt.setString(2, aid);
            jsqldel.Stmt.setString(3, rid);

            // prepare statement to delete rxn tuple link table rows
            //
            sqltxtdel2 = new StringBuffer(
                         "delete from                                "
            ).append(   jemsess.nameOf("TabRTL")
            ).append(   "  where  iid      = ?               AND    "
            ).append(   "         aid      = ?               AND    "
            ).append(   "         rid      = ?               AND    "
            ).append(   "         recursid >= 0                     "
            ).toString();
            // The second statement applies the same predicate to the reaction tuple link table, so
            // both tables lose the same set of recursions.
            jsqldel2 = JEMSql.Prepare(jemsess, sqltxtdel2, JEMSql.SQLDEL);
            jsqldel2.Stmt.setString(1, iid);
            jsqldel2.Stmt.setString(2, aid);
            jsqldel2.Stmt.setString(3, rid);
          }
        else   // only one Rxn recursion
          {
            // prepare statement to delete rxn rows
            //
            sqltxtdel = new StringBuffer(
                         "delete from                               "
            ).append(   jemsess.nameOf("TabRXN")
            ).append(   "  where iid      = ?               AND    "
            ).append(   "        aid      = ?               AND    "
            ).append(   "        rid      = ?               AND    "
            ).append(   "        recursid = ?                      "
            ).toString();
            // In the single-recursion branch recursid is bound as the fourth parameter, so only
            // the row with that exact recursion value is removed from each table.
            jsqldel = JEMSql.Prepare(jemsess, sqltxtdel, JEMSql.SQLDEL);
            jsqldel.Stmt.setString(1, iid);
            jsqldel.Stmt.setString(2, aid);
            jsqldel.Stmt.setString(3, rid);
            // A null recursid here gives recursid = NULL in the predicate, which matches no rows
            // in SQL.
            jsqldel.Stmt.setBigDecimal(4, recursid);

            // prepare statement to delete rxn tuple link table rows
            //
            sqltxtdel2 = new StringBuffer(
                         "delete from                                "
            ).append(   jemsess.nameOf("TabRTL")
            ).append(   "  where  iid      = ?               AND    "
            ).append(   "         aid      = ?               AND    "
            ).append(   "         rid      = ?               AND    "
            ).append(   "         recursid = ?                      "
            ).toString();
            // Same key and recursion as the first statement, keeping the link table consistent
            // with the reaction table.
            jsqldel2 = JEMSql.Prepare(jemsess, sqltxtdel2, JEMSql.SQLDEL);
            jsqldel2.Stmt.setString(1, iid);
            jsqldel2.Stmt.setString(2, aid);
            jsqldel2.Stmt.setString(3, rid);
            jsqldel2.Stmt.setBigDecimal(4, recursid);
          }

        // delete rxn and rxn tuple link table rows
        //
        jsqldel.Execute(true);
        // Each statement is closed immediately after it runs, and the reaction rows are deleted
        // before the link rows.
        jsqldel.close();
        // The link table delete runs only if the reaction table delete did not throw; a failure in
        // the first leaves the link rows in place.
        jsqldel2.Execute(true);
        jsqldel2.close();
     }

     catch(SQLException sqlexc)
     {
       // SQL errors are traced and not rethrown, so the method returns normally and the caller
       // cannot tell from its result whether rows were removed.
       JEMSys.TraceExc(sqlexc, null, JEMSys.TraceLvl5, "DelDisk: sql exc");

       // Closes whichever statements were prepared before the failure.
       if (jsqldel != null)
         jsqldel.close();
       if (jsqldel2 != null)
         jsqldel2.close();
     }
     catch(JEMException JEMexc)
     {
       // JEM exceptions from Prepare or Execute are handled the same way: traced, statements
       // closed, no rethrow.
       JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "DelDisk: JEM exc");

       if (jsqldel != null)
         jsqldel.close();
       if (jsqldel2 != null)
         jsqldel2.close();
     }
     catch(Exception exc)
     {
        // Any other exception, such as a null session, is also absorbed after tracing and closing.
        JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "DelDisk: exc");

        if (jsqldel != null)
          jsqldel.close();
        if (jsqldel2 != null)
          jsqldel2.close();
     }
     // Reached on success and after any handled exception alike.
     JEMSys.Trace(null, JEMSys.TraceLvl5, "DelDisk: end");

  } // DelDisk(...)


  // update reaction in disk
  //
  static void Update( JEMSession jemsess,     // jemsession
                      BigDecimal  vid,        // vid
                      long        retrycnt,   // retrycnt
                      String      state,      // jem state
                      String      status,     // jem status
                      long        flags,      // jem flags
                      String      rxnend,     // rxnend
                      String      iid,        // iid
                      String      aid,        // aid
                      String      rid,        // rid
                      BigDecimal  recursid    // recursid
                    ) throws JEMException
  {
     // Single statement handle; null lets the catch blocks skip closing when Prepare itself
     // failed.
     JEMSql    jsqlupd = null;

     // The trace line includes all four key values for the row being updated.
     JEMSys.Trace(null, JEMSys.TraceLvl5,
                        "JEMPReaction::Update: begin: "+
                        "iid="+iid+
                        "|aid="+aid+
                        "|rid="+rid+
                        "|recursid="+recursid.toString()
                 );

     // Prepare, bind, execute and close all happen inside the try so any failure is converted into
     // a JEMException below.
     try
     {
        // Overwrites six columns of one reaction recursion selected by the full key; other
        // columns, including the BLOBs, are left as stored.
        String sqltxtupd = new StringBuffer(
                          "update                                "
        ).append(       jemsess.nameOf("TabRXN")
        ).append(    "  set  vid      = ?,                  "
        ).append(    "       retrycnt = ?,                  "
        ).append(    "       state    = ?,                  "
        ).append(    "       status   = ?,                  "
        ).append(    "       flags    = ?,                  "
        ).append(    "       rxnend   = ?                   "
        ).append(    "  where iid      = ?          AND     "
        ).append(    "        aid      = ?          AND     "
        ).append(    "        rid      = ?          AND     "
        ).append(    "        recursid = ?                  "
        ).toString();
        // Prepared as an update statement type for JEMSql.
        jsqlupd = JEMSql.Prepare(jemsess, sqltxtupd, JEMSql.SQLUPD);
        // Bind positions 1 to 6 are the set list in order, positions 7 to 10 are the where clause,
        // so the parameter order here must match the SQL text exactly.
        jsqlupd.Stmt.setBigDecimal(1, vid);
        jsqlupd.Stmt.setLong(2, retrycnt);
        jsqlupd.Stmt.setString(3, state);
        jsqlupd.Stmt.setString(4, status);
        jsqlupd.Stmt.setLong(5, flags);
        // rxnend is bound as a string, whereas StoreToDisk inserts it as a null date; the column
        // receives whatever text the caller supplies.
        jsqlupd.Stmt.setString(6, rxnend);
        jsqlupd.Stmt.setString(7, iid);
        jsqlupd.Stmt.setString(8, aid);
        jsqlupd.Stmt.setString(9, rid);
        // A null recursid makes the where clause match nothing, and no error is raised for
        // updating zero rows.
        jsqlupd.Stmt.setBigDecimal(10, recursid);
        // The result of Execute is not checked, so an update that matches no row completes
        // silently.
        jsqlupd.Execute(true);
        // Closed only on success here; the catch blocks close on failure.
        jsqlupd.close();
     }

     catch(SQLException sqlexc)
     {
       // SQL errors become a JEMException with code JEMEXC_OPFAILED and the message key
       // RXN_UPDATE_ERROR, keeping the SQLException as the cause.
       JEMSys.TraceExc(sqlexc, null, JEMSys.TraceLvl5, "Update: sql exc");

       if (jsqlupd != null)
         jsqlupd.close();
       // Rethrowing means the caller learns of the failure, unlike InternalDelDisk which swallows
       // it.
       throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_UPDATE_ERROR", sqlexc);
     }
     catch(Exception exc)
     {
        // Any other exception is wrapped with the same code and message key.
        JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "Update: exc");

        if (jsqlupd != null)
          jsqlupd.close();
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_UPDATE_ERROR", exc);
     }

     // Only reached when the update ran without an exception.
     JEMSys.Trace(null, JEMSys.TraceLvl5, "Update: end");

  } // Update(...)


  // store reaction to disk
  //
  static String  StoreToDisk( JEMSession  jemsess,           // jemsession
                        String            iid,               // iid
                        String            aid,               // aid
                        String            rid,               // rid
                        BigDecimal        recursid,          // recursid
                        String            prspeid,           // prs peid list ($:$...$)
                        String            rxnpeid,           // rxnpeid
                        int               handle_len,        // handle blob length
                        byte[]            handle_dat,        // handle dat
                        String            grpid,             // group id
                        int               rxnpri,            // reaction priority
                        int               funpolytup_len,    // funpolytup length
                        byte[]            funpolytup_dat,    // polytup dat
                        long              rxnflags,          // reaction flags
                        String            rxntype,           // reaction type
                        String            rxnttl,            // reaction ttl
                        String            descr,             // description
                        String            rxnstate,          // reaction state
                        String            rxnstatus,         // reaction status
                        JEMSchema         schema,            // schemausrid
                        int               auxctx_len,        // auxctx length
                        byte[]            auxctx_dat,        // auxctx dat
                        String            tupstate,          // for tuple level
                        int               totmattups,        // for tuple level
                        int               mattupsprops_len,  // mattupsprops length
                        byte[]            mattupsprops_dat,  // mattupsprops dat
                        BigDecimal        tokttldiff,        // token ttl tolerance
                        BigDecimal        tokttlcalldiff,    // token call time  diff
                        BigDecimal        tokttldatdiff,     // token dat time diff
                        BigDecimal        tokclnttldiff,     // token clean ttl diff
                        BigDecimal        rxnttldiff,        // rxnsttl tolerance
                        JEMPReaction[]    refrxn             // jem Rxn object for returning
                   ) throws JEMException
  {
     // Fetched from the session at the start of the try.
     JEMDfbus    dfbus = null;
     String      rxnstart = null;
     // The version id stored in the new row and in the returned object is always JEMSys.JEM_NOSCN,
     // not a caller-supplied value.
     BigDecimal  vid = JEMSys.JEM_NOSCN;

     // Both handles start null so each catch block can close only what was created before the
     // failure.
     JEMSql      jsqlins = null;
     JEMSql      jsqlsel = null;

     JEMSys.Trace(null, JEMSys.TraceLvl5, "JEMPReaction::StoreToDisk:begin");

     // On any exception the method does not throw; it returns "RXNST_FAILED" instead of the
     // caller's state.
     try
     {
        // get date
        dfbus   = jemsess.getDfbus();
        // rxndate is a numeric Julian date used both for the rxndate column and the returned
        // object; rxnstart is a session-formatted date-time string stored in rxnstart.
        long rxndate = JEMSession.getJulianDate();
        rxnstart = JEMSession.getDateTime(jemsess);

        // The next value of the reaction sequence becomes the row's rxnseq; the same value is used
        // afterward to find this exact row when reading back the BLOB locators.
        BigDecimal nextseq = JEMSqlUtil.getSqlSequence(jemsess, jemsess.nameOf("SeqRXN"), "NEXTVAL");

        // The four BLOB columns are inserted as empty_blob() so they get writable locators; only
        // the other 33 columns take bind parameters.
        String sqltxtins = new StringBuffer(
                    "insert into          "
        ).append(   jemsess.nameOf("TabRXN")
        ).append(   " (rxnseq,            "
        ).append(   " iid,                "
        ).append(   " aid,                "
        ).append(   " rid,                "
        ).append(   " recursid,           "
        ).append(   " handle,                "
        ).append(   " handlelen,             "
        ).append(   " prspeid,            "
        ).append(   " rxnpeid,            "
        ).append(   " grpid,              "
        ).append(   " vid,                "
        ).append(   " funpolytup,         "
        ).append(   " funpolytuplen,      "
        ).append(   " totmattups,         "
        ).append(   " mattupsprops,       "
        ).append(   " mattupspropslen,    "
        ).append(   " retrycnt,           "
        ).append(   " state,              "
        ).append(   " status,             "
        ).append(   " type,               "
        ).append(   " flags,              "
        ).append(   " rxnpri,             "
        ).append(   " rxnttl,             "
        ).append(   " descr,              "
        ).append(   " rxndate,            "
        ).append(   " rxnstart,           "
        ).append(   " rxnend,             "
        ).append(   " schemausrid,        "
        ).append(   " schemamsgid,        "
        ).append(   " auxctx,             "
        ).append(   " auxctxlen,          "
        ).append(   " epoch,              "
        ).append(   " tokttldiff,         "
        ).append(   " tokttlcalldiff,     "
        ).append(   " tokttldatdiff,     "
        ).append(   " tokclnttldiff,      "
        ).append(   " rxnttldiff)         "
        ).append(   " values              "
        ).append(   "(?,                  "    // nextseq
        ).append(   " ?,                  "    // iid
        ).append(   " ?,                  "    // aid
        ).append(   " ?,                  "    // rid
        ).append(   " ?,                  "    // recursid
        ).append(   " empty_blob(),       "    // handle
        ).append(   " ?,                  "    // handlelen
        ).append(   " ?,                  "    // prspeid
        ).append(   " ?,                  "    // rxnpeid
        ).append(   " ?,                  "    // grpid
        ).append(   " ?,                  "    // vid
        ).append(   " empty_blob(),       "    // funpolytup
        ).append(   " ?,                  "    // funpolytuplen
        ).append(   " ?,                  "    // totmattups
        ).append(   " empty_blob(),       "    // mattupsprops
        ).append(   " ?,                  "    // mattupspropslen
        ).append(   " ?,                  "    // retrycnt
        ).append(   " ?,                  "    // state
        ).append(   " ?,                  "    // status
        ).append(   " ?,                  "    // type
        ).append(   " ?,                  "    // flags
        ).append(   " ?,                  "    // rxnpri
        ).append(   " ?,                  "    // rxnttl
        ).append(   " ?,                  "    // descr
        ).append(   " ?,                  "    // rxndate
        ).append(   " ?,                  "    // rxnstart
        ).append(   " ?,                  "    // rxnend
        ).append(   " ?,                  "    // schemausrid
        ).append(   " ?,                  "    // schemamsgid
        ).append(   " empty_blob(),       "    // auxctx
        ).append(   " ?,                  "    // auxctxlen
        ).append(   " ?,                  "    // epoch
        ).append(   " ?,                  "    // tokttldiff
        ).append(   " ?,                  "    // tokttlcalldiff
        ).append(   " ?,                  "    // tokttldatdiff
        ).append(   " ?,                  "    // tokclnttldiff
        ).append(   " ?)                  "    // rxnttldiff
       ).toString();

        // prepare insert statement
        //
        jsqlins = JEMSql.Prepare(jemsess, sqltxtins, JEMSql.SQLINS);

        // insert latest state of rxn to table
        //
        jsqlins.Stmt.setBigDecimal(1,  nextseq);
        // Bind indexes skip the empty_blob() columns, so they do not match column positions: for
        // example handlelen is bind 6 although it is the seventh column listed, and funpolytuplen
        // is bind 11.
        jsqlins.Stmt.setString(2,  iid);
        jsqlins.Stmt.setString(3,  aid);
        jsqlins.Stmt.setString(4,  rid);
        jsqlins.Stmt.setBigDecimal(5,  recursid);
        jsqlins.Stmt.setInt(6,  handle_len);
        jsqlins.Stmt.setString(7,  prspeid);
        jsqlins.Stmt.setString(8,  rxnpeid);
        jsqlins.Stmt.setString(9,  grpid);
        // Always the JEM_NOSCN value set at the top of the method.
        jsqlins.Stmt.setBigDecimal(10, vid);
        jsqlins.Stmt.setInt(11, funpolytup_len);
        // totmattups is stored in the row but is not kept in the JEMPReaction object.
        jsqlins.Stmt.setInt(12, totmattups);
        jsqlins.Stmt.setInt(13, mattupsprops_len);
        // New rows always start with a retry count of 0, matching the 0 passed to the constructor
        // for refrxn.
        jsqlins.Stmt.setInt(14, 0);        // retry count
        jsqlins.Stmt.setString(15, rxnstate);
        jsqlins.Stmt.setString(16, rxnstatus);
        jsqlins.Stmt.setString(17, rxntype);
        // Reaction flags are bound as a long.
        jsqlins.Stmt.setLong(18, rxnflags);
        jsqlins.Stmt.setInt(19,  rxnpri);
        jsqlins.Stmt.setString(20, rxnttl);
        jsqlins.Stmt.setString(21, descr);
        // Bound as a long Julian number, the same value later placed in refrxn.
        jsqlins.Stmt.setLong(22, rxndate);
        jsqlins.Stmt.setString(23, rxnstart);
        // rxnend is left null on insert; it is set later through Update.
        jsqlins.Stmt.setDate(24, null);             // rxnend
        // schema must not be null; a null schema throws here and the catch blocks turn it into an
        // "RXNST_FAILED" result.
        jsqlins.Stmt.setString(25, schema.getUserId());
        jsqlins.Stmt.setString(26, schema.getMsgId());
        jsqlins.Stmt.setInt(27, auxctx_len);
        // The session's epoch is written with the row but is not part of the in-memory object.
        jsqlins.Stmt.setLong(28, jemsess.getEpoch());
        // Tolerances are stored exactly as given, so a null tokttldiff is written as NULL even
        // though the constructor substitutes a default in the returned object.
        jsqlins.Stmt.setBigDecimal(29, tokttldiff);
        jsqlins.Stmt.setBigDecimal(30, tokttlcalldiff);
        jsqlins.Stmt.setBigDecimal(31, tokttldatdiff);
        jsqlins.Stmt.setBigDecimal(32, tokclnttldiff);
        jsqlins.Stmt.setBigDecimal(33, rxnttldiff);
        // The insert runs before any BLOB data is written, because the locators exist only once
        // the row exists.
        jsqlins.Execute(true);
        // A zero Ret from the insert is treated as no row stored: the method returns early without
        // reading locators, and refrxn is left unchanged.
        if (jsqlins.Ret == 0)
        {
           // Failure is reported through the return value, not an exception.
           JEMSys.Trace(null, JEMSys.TraceLvl5, "StoreToDisk:ins failed; RXNST_FAILED");

           // Only the insert statement exists at this point, so only it needs closing.
           jsqlins.close();
           // Returns the literal failure state string.
           return("RXNST_FAILED");
        }

        // READ BACK BLOB LOCATOR
        //
        String sqltxtsel = new StringBuffer(
                    "select                     handle,                     funpolytup,              mattupsprops,            auxctx                   from                   "
        ).append(   jemsess.nameOf("TabRXN")
        ).append(   "  where  rxnseq = ?      "
        ).toString();

        // declare and prepare blob locator stmt
        //
        jsqlsel = JEMSqlUtil.getBlobLocator(jemsess, sqltxtsel, nextseq);

        // If the locator query finds no row, the BLOB contents are silently not written and the
        // method still returns the caller's rxnstate.
        if (jsqlsel != null &&
            jsqlsel.Succ)
        {
          // Column order here follows the select list: handle, funpolytup, mattupsprops, auxctx.
          BLOB dbhandle_l = jsqlsel.Rset.getBLOB(1);
          BLOB dbfunpolytup_l = jsqlsel.Rset.getBLOB(2);
          BLOB dbmattupsprops_l = jsqlsel.Rset.getBLOB(3);
          // Each locator belongs to the freshly inserted row, identified by nextseq.
          BLOB dbauxctx_l      = jsqlsel.Rset.getBLOB(4);

          // update blob fields
          //
          JEMObj.DeflateBLob(handle_dat, dbhandle_l);
          // Each byte array is written into its matching locator by JEMObj.DeflateBLob, in the
          // same order as the select columns.
          JEMObj.DeflateBLob(funpolytup_dat, dbfunpolytup_l);
          // The matched tuple properties BLOB is written the same way.
          JEMObj.DeflateBLob(mattupsprops_dat, dbmattupsprops_l);
          // The auxiliary context BLOB is written last.
          JEMObj.DeflateBLob(auxctx_dat, dbauxctx_l);
        }

        // Both statements are closed after the BLOB writes, so the locators are used while the
        // select is still open.
        jsqlins.close();
        // getBlobLocator can return null, which is why this close is guarded.
        if (jsqlsel != null)
          jsqlsel.close();

        // place reaction into refrxn, for those that need it
        //
        if (refrxn != null)
          {
            // refrxn works as a one-element output array; slot 0 receives an object whose four
            // BLOB locators are null, so a caller needing BLOB contents must load the row again
            // with LoadFromDisk.
            refrxn[0] = new JEMPReaction(
                                 iid,
                                 aid,
                                 rid,
                                 recursid,
                                 null,
                                 handle_len,
                                 prspeid,
                                 rxnpeid,
                                 grpid,
                                 vid,
                                 null,
                                 funpolytup_len,
                                 null,
                                 mattupsprops_len,
                                 0,
                                 rxnstate,
                                 rxnstatus,
                                 rxntype,
                                 rxnpri,
                                 rxnflags,
                                 rxndate,
                                 rxnttl,
                                 descr,
                                 schema,
                                 null,
                                 auxctx_len,
                                 tokttldiff,
                                 tokttlcalldiff,
                                 tokttldatdiff,
                                 tokclnttldiff,
                                 rxnttldiff
                                );
          }
     }

   catch(JEMException JEMexc)
   {
      // A JEM failure at any step yields the "RXNST_FAILED" return and a null refrxn[0]; a row
      // already inserted before the failure is not removed here.
      JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "StoreToDisk; JEM exc");

      // Closes whatever statements were created before the failure.
      if (jsqlins != null)
        jsqlins.close();
      if (jsqlsel != null)
        jsqlsel.close();
      // Overwriting the parameter changes what is returned at the end of the method.
      rxnstate = "RXNST_FAILED";
      // Clears the output slot so a caller cannot pick up a partially built object.
      if (refrxn != null)
         refrxn[0] = null;
   }

   catch(SQLException sqlexc)
   {
      // SQL errors are handled identically to JEM errors.
      JEMSys.TraceExc(sqlexc, null, JEMSys.TraceLvl5, "StoreToDisk; sql exc");

      if (jsqlins != null)
        jsqlins.close();
      if (jsqlsel != null)
        jsqlsel.close();
      // Same failure state as the other catch blocks.
      rxnstate = "RXNST_FAILED";
      if (refrxn != null)
        refrxn[0] = null;
    }

    catch(Exception exc)
    {
      // Catches everything else, including a null schema argument.
      JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "StoreToDisk; exc");

      if (jsqlins != null)
        jsqlins.close();
      if (jsqlsel != null)
        jsqlsel.close();
      // Every failure path reports the same state string.
      rxnstate = "RXNST_FAILED";
      if (refrxn != null)
        refrxn[0] = null;
    }

    // Reached on success and after every handled failure.
    JEMSys.Trace(null, JEMSys.TraceLvl5, "StoreToDisk:end");

    // Returns the caller's rxnstate on success, or "RXNST_FAILED" after an exception.
    return(rxnstate);
} // StoreToDisk(...)


  // load reaction from disk
  //
  static JEMPReaction LoadFromDisk( JEMSession jemsess,       // jemsession
                             String     iid,           // instance id
                             String     aid,           // app id
                             String     rid,           // rxn id
                             BigDecimal recursid,      // rxn recursion id
                             int        mode,          // selection mode: 2 selects for update
                             boolean    initflag,      // init flag
                             boolean    fullrxnload_flag // read full reaction
                   ) throws JEMException
  {
     // Stays null until a row is found; it is returned only on success.
     JEMPReaction  JEMPrxn = null;
     BLOB    handle = null;
     String  prspeid = null;
     int     handle_len;
     String  rxnpeid = null;
     String  grpid = null;
     BigDecimal vid = null;
     BLOB funpolytup = null;
     BLOB mattupsprops = null;
     String  state;
     String  status;
     String  type = null;
     long  flags;
     long retrycnt;
     int rxnpri;
     long rxndate;
     String rxnttl = null;
     String descr = null;
     String  schemausrid = null;
     String  schemamsgid = null;
     BLOB   auxctx = null;
     String  sqltxtsel = null;
     JEMSql      jsqlsel = null;

   // Key values are traced before the rid check below.
   JEMSys.Trace(null, JEMSys.TraceLvl5, "JEMPReaction::LoadFromDisk: begin: "+
                                        "iid="+iid+
                                        "|aid="+aid+
                                        "|rid="+rid+
                                        "|recursid="+recursid.toString()
               );
   // rid is null, exit
   if (rid == null)
   {
      // A null rid is treated as no reaction and returns null without touching the database.
      JEMSys.Trace(null, JEMSys.TraceLvl5, "LoadFromDisk: rid == null; return  null");
      // Callers must handle a null result both here and for a missing row.
      return null;
   }

   // Any failure from here on becomes a JEMException with message key RXN_READ_ERROR.
   try
   {
       // read rxn object from RXN table
       //
       if (mode == 2)
       {
         // Mode 2 appends "for update", which locks the selected row until the surrounding
         // transaction ends; any other mode value performs a plain select.
         JEMSys.Trace(null, JEMSys.TraceLvl5, "LoadFromDisk:SQLSELUPD");

         sqltxtsel = new StringBuffer(
                 "select                                           handle, handlelen,                             prspeid, rxnpeid,                        grpid,                                   vid,                                     funpolytup, funpolytuplen,               totmattups,                              mattupsprops, mattupspropslen,           retrycnt,                                state, status,                           type, flags,                             rxnpri,                                  rxndate,                                 rxnttl, descr,                           schemausrid, schemamsgid,                auxctx, auxctxlen,                       tokttldiff,                              tokttlcalldiff,                          tokttldatdiff,                          tokclnttldiff,                           rxnttldiff,                              ROWID                             from                                    "
           ).append(   jemsess.nameOf("TabRXN")
           ).append(   " where  iid      = :iid      AND         "
           ).append(   "        aid      = :aid      AND         "
           ).append(   "        rid      = :rid      AND         "
           ).append(   "        recursid = :recursid             "
           ).append(   " for update"
          ).toString();
       }
       else
       {
         // All modes other than 2 take this branch.
         JEMSys.Trace(null, JEMSys.TraceLvl5, "LoadFromDisk:SQLSEL");

         sqltxtsel = new StringBuffer(
                 "select                                           handle, handlelen,                             prspeid, rxnpeid,                        grpid,                                   vid,                                     funpolytup, funpolytuplen,               totmattups,                              mattupsprops, mattupspropslen,           retrycnt,                                state, status,                           type, flags,                             rxnpri,                                  rxndate,                                 rxnttl, descr,                           schemausrid, schemamsgid,                auxctx, auxctxlen,                       tokttldiff,                              tokttlcalldiff,                          tokttldatdiff,                          tokclnttldiff,                           rxnttldiff,                              ROWID                             from                                    "
           ).append(   jemsess.nameOf("TabRXN")
           ).append(   " where  iid      = ?         AND         "
           ).append(   "        aid      = ?         AND         "
           ).append(   "        rid      = ?         AND         "
           ).append(   "        recursid = ?                     "
          ).toString();
       }

        // Both branches are prepared the same way, and the four key values are bound by position
        // in the order iid, aid, rid, recursid.
        jsqlsel = JEMSql.Prepare(jemsess, sqltxtsel, JEMSql.SQLSEL);
        jsqlsel.Stmt.setString(1, iid);
        jsqlsel.Stmt.setString(2, aid);
        jsqlsel.Stmt.setString(3, rid);
        // recursid is required to identify a single recursion.
        jsqlsel.Stmt.setBigDecimal(4, recursid);

        // After Execute, Succ tells whether a row is available in Rset.
        jsqlsel.Execute(true);

        // if not found in the disk
        //
        if( ! jsqlsel.Succ)
        {
           // A missing row is not an error: the statement is closed and null is returned, so
           // callers can tell not-found (null) apart from failure (exception).
           JEMSys.Trace(null, JEMSys.TraceLvl5, "LoadFromDisk:Rxn !found in disk");
           jsqlsel.close();

           return(null);
        }

        // if found in the disk, populate the parameters
        //
        handle = jsqlsel.Rset.getBLOB(1);
        // Getter indexes follow the select list, which starts with handle; adding or reordering
        // columns in the SQL text requires changing every index below.
        handle_len = jsqlsel.Rset.getInt(2);
        prspeid = jsqlsel.Rset.getString(3);
        rxnpeid = jsqlsel.Rset.getString(4);
        grpid = jsqlsel.Rset.getString(5);
        // The stored version id is read back unchanged.
        vid = jsqlsel.Rset.getBigDecimal(6);
        funpolytup = jsqlsel.Rset.getBLOB(7);
        int funpolytup_len = jsqlsel.Rset.getInt(8);
        jsqlsel.Rset.getInt(9);    // totmattups
        mattupsprops = jsqlsel.Rset.getBLOB(10);
        int mattupsprops_len = jsqlsel.Rset.getInt(11);
       // Read as an int and widened to the long parameter of the constructor.
       retrycnt = jsqlsel.Rset.getInt(12);
        state = jsqlsel.Rset.getString(13);
        status = jsqlsel.Rset.getString(14);
        type = jsqlsel.Rset.getString(15);
        flags = jsqlsel.Rset.getLong(16);
        rxnpri = jsqlsel.Rset.getInt(17);
        rxndate = jsqlsel.Rset.getLong(18);
        rxnttl = jsqlsel.Rset.getString(19);
        descr = jsqlsel.Rset.getString(20);
        // The two schema columns are combined into a JEMSchema when the object is built.
        schemausrid = jsqlsel.Rset.getString(21);
        schemamsgid = jsqlsel.Rset.getString(22);
        // The auxctx locator is kept in the object; its contents are not read here.
        auxctx  = jsqlsel.Rset.getBLOB(23);
        int auxctx_len = jsqlsel.Rset.getInt(24);
        // A NULL value in this column is replaced with the JEMReaction default by the constructor.
        BigDecimal tokttldiff = jsqlsel.Rset.getBigDecimal(25);
        BigDecimal tokttlcalldiff = jsqlsel.Rset.getBigDecimal(26);
        BigDecimal tokttldatdiff = jsqlsel.Rset.getBigDecimal(27);
        BigDecimal tokclnttldiff = jsqlsel.Rset.getBigDecimal(28);
        // Column 29 is the last one read; the ROWID that follows it in the select list is not
        // read.
        BigDecimal rxnttldiff = jsqlsel.Rset.getBigDecimal(29);

        // create PReaction object; return it
        //
        JEMPrxn = new JEMPReaction(
                       iid,
                       aid,
                       rid,
                       recursid,
                       handle,
                       handle_len,
                       prspeid,
                       rxnpeid,
                       grpid,
                       vid,
                       funpolytup,
                       funpolytup_len,
                       mattupsprops,
                       mattupsprops_len,
                       retrycnt,
                       state,
                       status,
                       type,
                       rxnpri,
                       flags,
                       rxndate,
                       rxnttl,
                       descr,
                       new JEMSchema(
                                      schemausrid,
                                      schemamsgid
                                    ),
                       auxctx,
                       auxctx_len,
                       tokttldiff,
                       tokttlcalldiff,
                       tokttldatdiff,
                       tokclnttldiff,
                       rxnttldiff
               );

        // The statement is closed only after all columns are copied out, because the locators and
        // values come from its result set.
        jsqlsel.close();

        // The returned object carries live BLOB locators rather than byte arrays.
        return(JEMPrxn);
     }
   catch(JEMException JEMexc)
     {
       // A JEM failure is rethrown as a new JEMException with code JEMEXC_OPFAILED and key
       // RXN_READ_ERROR, without the original exception attached.
       JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "LoadFromDisk; JEM exc");

       if (jsqlsel != null)
         jsqlsel.close();
       // The caller sees the same code for JEM, SQL and other failures.
       throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_READ_ERROR");
     }


    catch(SQLException sqlexc)
    {
       // SQL errors are wrapped with the SQLException kept as the cause.
       JEMSys.TraceExc(sqlexc, null, JEMSys.TraceLvl5, "LoadFromDisk; sql exc");

       if (jsqlsel != null)
         jsqlsel.close();
       // Rethrown so callers never receive a partly built object.
       throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_READ_ERROR", sqlexc);
    }

    catch(Exception exc)
    {
       // Any other exception is wrapped the same way, with the cause kept.
       JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "LoadFromDisk; exc");

       if (jsqlsel != null)
         jsqlsel.close();
       // There is no fall-through return; every path either returns or throws.
       throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_READ_ERROR", exc);
    }
  }


  // Find all prepared reactions on a given process
  // return  vector of reaction objects
  //
  static Vector FindAll( JEMSession jemsess,       // jemsession
                         String     iid,           // instance id
                         String     aid,           // app id
                         String     prspeid        // process peid
                       ) throws JEMException
  {
     // Reused for each row inside the loop; each iteration builds a new object.
     JEMPReaction  JEMPrxn = null;
     String  rid = null;
     BigDecimal  recursid = null;
     BLOB    handle = null;
     int     handle_len;
     String  newprspeid = null;
     String  rxnpeid = null;
     String  grpid = null;
     BigDecimal vid = null;
     BLOB funpolytup = null;
     BLOB mattupsprops = null;
     String  state;
     String  status;
     String  type = null;
     long  flags;
     long       retrycnt;
     int rxnpri;
     long rxndate;
     String rxnttl = null;
     String descr = null;
     String  schemausrid = null;
     String  schemamsgid = null;
     BLOB auxctx = null;

     String  sqltxtsel = null;
     JEMSql      jsqlsel = null;
     // Created at the start of the try, so the method returns null only if that creation itself
     // fails.
     Vector  JEMPrxnvec = null;

   JEMSys.Trace(null,
                JEMSys.TraceLvl5,
                "JEMPReaction::FindAll: begin: "+
                                        "iid="+iid+
                                        "|aid="+aid+
                                        "|prspeid="+prspeid
               );

   // Failures inside the loop stop the scan but do not propagate.
   try
   {
        // Read rxn object from RXN table
        //
        JEMPrxnvec = new Vector(100);

        // Selects every reaction of the given process whose status is one of two values bound
        // below; rid and recursid come first because the key is not fully known in advance.
        sqltxtsel = new StringBuffer(
                     "select                                            rid, recursid,                            handle, handlelen,                              rxnpeid,                                  grpid,                                    vid,                                      funpolytup, funpolytuplen,                totmattups,                               mattupsprops, mattupspropslen,            retrycnt,                                 state, status,                            type, flags,                              rxnpri,                                   rxndate,                                  rxnttl, descr,                            schemausrid, schemamsgid,                 auxctx, auxctxlen,                        tokttldiff,                               tokttlcalldiff,                           tokttldatdiff,                           tokclnttldiff,                            rxnttldiff,                               ROWID                              from                                     "
          ).append(   jemsess.nameOf("TabRXN")
          ).append(   " where  iid      = ?         AND          "
          ).append(   "        aid      = ?         AND          "
          ).append(   "        prspeid  = ?         AND          "
          ).append(   "        (status   = ?  OR                 "
          ).append(   "         status   = ?)                    "
          ).toString();

        // Prepared as a plain select with no row locking.
        jsqlsel = JEMSql.Prepare(jemsess, sqltxtsel, JEMSql.SQLSEL);
        jsqlsel.Stmt.setString(1, iid);
        jsqlsel.Stmt.setString(2, aid);
        jsqlsel.Stmt.setString(3, prspeid);
        // Only rows with status RXNSTATUS_AUTOREG or RXNSTATUS_AUTOREGDATA are returned.
        jsqlsel.Stmt.setString(4, "RXNSTATUS_AUTOREG");
        jsqlsel.Stmt.setString(5, "RXNSTATUS_AUTOREGDATA");
        // Iterator mode is set before Execute so that RsetNext can walk every row instead of
        // reading just one.
        jsqlsel.setIteratorMode(true);

        // Executes once; rows are then pulled one at a time by RsetNext.
        jsqlsel.Execute(true);

        // Counts rows only for the trace message.
        int ii = 0;
        // Ends when RsetNext reports no further row; with no matching rows the loop body never
        // runs and an empty vector is returned.
        while (jsqlsel.RsetNext())
        {
           // One trace line per row, numbered from 0.
           JEMSys.Trace(null,
                        JEMSys.TraceLvl5,
                        "FindAll:inside while:"+(new Integer(ii)).toString()
                       );

           // if  found in the disk, populate the parameters
           //
           rid = jsqlsel.Rset.getString(1);
           // Indexes here run one higher than in LoadFromDisk for the same columns, since rid and
           // recursid lead the select list and prspeid is not selected.
           recursid =  jsqlsel.Rset.getBigDecimal(2);
           handle = jsqlsel.Rset.getBLOB(3);
           handle_len = jsqlsel.Rset.getInt(4);
           rxnpeid = jsqlsel.Rset.getString(5);
           grpid = jsqlsel.Rset.getString(6);
           vid = jsqlsel.Rset.getBigDecimal(7);
           funpolytup = jsqlsel.Rset.getBLOB(8);
           int funpolytup_len = jsqlsel.Rset.getInt(9);
           jsqlsel.Rset.getInt(10);    // totmattups
           mattupsprops = jsqlsel.Rset.getBLOB(11);
           int mattupsprops_len = jsqlsel.Rset.getInt(12);
           // Read as an int and widened to long, as in LoadFromDisk.
           retrycnt = jsqlsel.Rset.getInt(13);
           state = jsqlsel.Rset.getString(14);
           status = jsqlsel.Rset.getString(15);
           type = jsqlsel.Rset.getString(16);
           flags = jsqlsel.Rset.getLong(17);
           rxnpri = jsqlsel.Rset.getInt(18);
           rxndate = jsqlsel.Rset.getLong(19);
           rxnttl = jsqlsel.Rset.getString(20);
           descr = jsqlsel.Rset.getString(21);
           // Schema columns are read as strings and combined when the object is built.
           schemausrid = jsqlsel.Rset.getString(22);
           schemamsgid = jsqlsel.Rset.getString(23);
           auxctx = jsqlsel.Rset.getBLOB(24);
           int auxctx_len = jsqlsel.Rset.getInt(25);
           BigDecimal tokttldiff = jsqlsel.Rset.getBigDecimal(26);
           BigDecimal tokttlcalldiff = jsqlsel.Rset.getBigDecimal(27);
           BigDecimal tokttldatdiff = jsqlsel.Rset.getBigDecimal(28);
           BigDecimal tokclnttldiff = jsqlsel.Rset.getBigDecimal(29);
           // Column 30 is the last read; the ROWID after it is not read.
           BigDecimal rxnttldiff = jsqlsel.Rset.getBigDecimal(30);

           // strip instance id from prspeid
           //
           int prstxtindx = prspeid.indexOf("$");
           // Keeps the text before the first "$" of the prspeid argument, e.g. "P1$X" becomes
           // "P1", and the same result is used for every row; an argument with no "$" makes
           // substring throw, which ends the scan in the catch blocks below.
           newprspeid = prspeid.substring(0, prstxtindx);

           // create PReaction object; add it to the vector
           //
           JEMPrxn = new JEMPReaction(
                          iid,
                          aid,
                          rid,
                          recursid,
                          handle,
                          handle_len,
                          newprspeid,
                          rxnpeid,
                          grpid,
                          vid,
                          funpolytup,
                          funpolytup_len,
                          mattupsprops,
                          mattupsprops_len,
                          retrycnt,
                          state,
                          status,
                          type,
                          rxnpri,
                          flags,
                          rxndate,
                          rxnttl,
                          descr,
                          new JEMSchema(
                                         schemausrid,
                                         schemamsgid
                                       ),
                          auxctx,
                          auxctx_len,
                          tokttldiff,
                          tokttlcalldiff,
                          tokttldatdiff,
                          tokclnttldiff,
                          rxnttldiff
                  );

           // Rows are added in the order the query returns them; no order by clause is given.
           JEMPrxnvec.addElement(JEMPrxn);
           ii++;
        }
       // Closed after the loop has consumed all rows.
       jsqlsel.close();

     }
    catch(JEMException JEMexc)
   {
     // The JEM exception is traced and not rethrown, and the vector built so far, which may be
     // empty or partly filled, is returned.
     JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "FindAll; JEM exc; ret  null");

     // Only the select needs closing, since it is the only statement here.
     if (jsqlsel != null)
       jsqlsel.close();
   }


    catch(SQLException sqlexc)
    {
       // SQL errors are handled the same way: no rethrow, partial results returned.
       JEMSys.TraceExc(sqlexc, null, JEMSys.TraceLvl5, "FindAll; sql exc; ret  null");

       if (jsqlsel != null)
         jsqlsel.close();
    }

    catch(Exception exc)
    {
       // Any other exception, including the substring failure on an argument without "$", is also
       // absorbed.
       JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "FindAll; exc; ret  null");

       if (jsqlsel != null)
         jsqlsel.close();
   }

   // Reached on every path through the method.
   JEMSys.Trace(null, JEMSys.TraceLvl5, "FindAll:end");

   // Returns a non-null vector in practice, possibly with fewer rows than match if an error
   // stopped the loop.
   return(JEMPrxnvec);
  } // FindAll(..)


  // Un-match tuples that are matched with a specific reaction inside
  // update call.
  //
  void UnmatchInMatchedTuples(JEMSession jemsess,      // jemsession
                              String     Iid,          // iid
                              String     Aid,          // aid
                              String     Rid,          // rid
                              BigDecimal RecursId      // recursid
                             ) throws JEMException
  {
     // The parameters Iid, Aid, Rid and RecursId have the same names as the fields and shadow
     // them, so this update is keyed by the arguments, not by this object's state.
     JEMSql       jsqlupd1 = null;

     String       iid = null;
     String       aid = null;

     // Traced with this object as context, since this is an instance method.
     JEMSys.Trace(this, JEMSys.TraceLvl5, "UnmatchInMatchedTuples:begin");

     // The update is prepared, bound and run inside the try so failures can be wrapped.
     try
     {
        // Only link rows of this reaction recursion still in TUPST_MATCHED are changed to
        // TUPST_UNMATCHED with tokseq cleared; rows in any other state are untouched, so a second
        // call matches nothing.
        String sqltxtupd1 = new StringBuffer(
                    "update                                 "
        ).append(   jemsess.nameOf("TabRTL")
        ).append(   "  set state  = ?,                      "
        ).append(   "      tokseq = ?                       "
        ).append(   "  where iid      = ?            AND    "
        ).append(   "        aid      = ?            AND    "
        ).append(   "        rid      = ?            AND    "
        ).append(   "        recursid = ?            AND    "
        ).append(   "        state    = ?                   "
        ).toString();

        // Prepared as an update.
        jsqlupd1 = JEMSql.Prepare(jemsess, sqltxtupd1, JEMSql.SQLUPD);
        jsqlupd1.Stmt.setString(1, "TUPST_UNMATCHED");
        // The cast selects the BigDecimal overload so the token sequence column is set to NULL.
        jsqlupd1.Stmt.setBigDecimal(2, (BigDecimal)null);
        jsqlupd1.Stmt.setString(3, Iid);
        jsqlupd1.Stmt.setString(4, Aid);
        jsqlupd1.Stmt.setString(5, Rid);
        // A null RecursId makes the where clause match no rows.
        jsqlupd1.Stmt.setBigDecimal(6, RecursId);
        // The state filter is bound last, matching the final placeholder.
        jsqlupd1.Stmt.setString(7, "TUPST_MATCHED");
        // The number of rows changed is not checked.
        jsqlupd1.Execute(true);

        // jsqlupd1 is always non-null here because Prepare succeeded, so the guard always passes.
        if (jsqlupd1 != null)
          jsqlupd1.close();
     }

    catch(SQLException sqlexc)
    {
       // SQL failures are traced and rethrown as JEMEXC_OPFAILED with key RXN_UPDATE_ERROR.
       JEMSys.TraceExc(sqlexc, this, JEMSys.TraceLvl5, "UnmatchInMatchedTuples: sql exc");

       if (jsqlupd1 != null)
         jsqlupd1.close();
       // The SQLException is attached as the cause.
       throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_UPDATE_ERROR", sqlexc);
    }

    catch(Exception exc)
    {
       // Any other exception is wrapped the same way.
       JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "UnmatchInMatchedTuples: exc");

       if (jsqlupd1 != null)
         jsqlupd1.close();
       throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_UPDATE_ERROR", exc);
    }

    // Only reached when the update ran without an exception.
    JEMSys.Trace(this, JEMSys.TraceLvl5, "UnmatchInMatchedTuples:end");
 }



  // rollback the matched tokens
  //
  static void RollbackInMatchedTokens( JEMSession jemsess,        // jem session
                           BigDecimal tokseq,         // token seq
                           String     old_consumer,   // old consumer name(will be reassigned)
                           long       flags           // flags
                             ) throws JEMException
 {
        // One handle per branch; only the one for the branch taken is ever prepared.
        JEMSql    jsqlupd1 = null;
        JEMSql    jsqlupd2 = null;

        // Static method, so no trace context object.
        JEMSys.Trace(null, JEMSys.TraceLvl5, "RollbackInMatchedTokens:begin");

        // Exactly one of the two updates runs, chosen by the flags.
        try
        {
           // The exclusive match bit in flags selects between undoing an exclusive match and
           // undoing a shared read.
           if (JEMSys.Bit(flags, JEMTuple.TUPFLAG_MATCHEXCLUSIVE))    // exclusive match mode
           {
             // Trace marks the exclusive branch.
             JEMSys.Trace(null, JEMSys.TraceLvl5, "RollbackInMatchedTokens:-X");

             // Rollback for full access
             //
             String sqltxtupd1 = new StringBuffer(
                         "update                               "
             ).append(   jemsess.nameOf("TabTOK")
             ).append(   "  set  state     = ?,                "
             ).append(   "       consumer  = ?,                "
             ).append(   "       undoentry = null              "
             ).append(   "  where  tokseq = ?             AND  "
             ).append(   "         state  = ?                  "
             ).toString();

             // In the exclusive case the token goes back to TOKST_UNMATCHED, its consumer is
             // restored to old_consumer and undoentry is cleared, but only while it is still
             // TOKST_MATCHEDX.
             jsqlupd1 = JEMSql.Prepare(jemsess, sqltxtupd1, JEMSql.SQLUPD);
             jsqlupd1.Stmt.setString(1, "TOKST_UNMATCHED");
             // Restores the consumer name recorded before the match.
             jsqlupd1.Stmt.setString(2, old_consumer);
             jsqlupd1.Stmt.setBigDecimal(3, tokseq);
             // If the token is not in TOKST_MATCHEDX, no row changes and no error is raised.
             jsqlupd1.Stmt.setString(4, "TOKST_MATCHEDX");
             jsqlupd1.Execute(true);

             // Closed as soon as the update has run.
             jsqlupd1.close();
           }
          else
           {
             String sqltxtupd2 = null;

             // Trace marks the shared read branch.
             JEMSys.Trace(null, JEMSys.TraceLvl5, "RollbackInMatchedTokens:-R");

             // Rollback for read access
             //
             sqltxtupd2 = new StringBuffer(
                        "update                             "
             ).append(  jemsess.nameOf("TabTOK")
             ).append(  "  set  readers = readers - 1,      "
             ).append(  "       consumer = ?,               "
             ).append(  "       undoentry = null            "
             ).append(  "  where  tokseq = ?                "
             ).toString();

             // In the shared case readers is decremented, the consumer restored and undoentry
             // cleared with no state check, so each call lowers the count: readers 3 becomes 2,
             // and a repeated call would make it 1.
             jsqlupd2 = JEMSql.Prepare(jemsess, sqltxtupd2, JEMSql.SQLUPD);
             // Bind 1 is the consumer, bind 2 the token sequence, matching the SQL order.
             jsqlupd2.Stmt.setString(1, old_consumer);
             jsqlupd2.Stmt.setBigDecimal(2, tokseq);
             // Affects whichever token row has this tokseq.
             jsqlupd2.Execute(true);

             // Closed immediately after the update.
             jsqlupd2.close();
           }
        }  // try

        catch(SQLException sqlexc)
        {
          // Failures are rethrown as JEMEXC_OPFAILED with key RXN_END_ERROR, with both statement
          // handles closed if set.
          JEMSys.TraceExc(sqlexc, null, JEMSys.TraceLvl5, "RollbackInMatchedTokens: sql exc");
          if (jsqlupd1 != null)
           jsqlupd1.close();
          if (jsqlupd2 != null)
           jsqlupd2.close();
          // The SQLException is kept as the cause.
          throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_END_ERROR", sqlexc);
       }
       catch(Exception exc)
       {
          // Any other exception follows the same path.
          JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "RollbackInMatchedTokens: exc");
          if (jsqlupd1 != null)
           jsqlupd1.close();
          if (jsqlupd2 != null)
           jsqlupd2.close();
          // Wrapped with the same code and key.
          throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_END_ERROR", exc);
       }
       // Only reached when the update ran without an exception.
       JEMSys.Trace(null, JEMSys.TraceLvl5, "RollbackInMatchedTokens:end");
 } // RollbackInMatchedTokens(...)



  // commit the matched token after the reaction.
  //
  static void CommitInMatchedTokens( JEMSession   jemsess,      // jem session
                         BigDecimal tokseq,         // token seq
                         long       flags           // token flags
                       ) throws JEMException
 {
        // As in RollbackInMatchedTokens, only the handle of the branch taken gets prepared.
        JEMSql  jsqlupd1 = null;
        JEMSql  jsqlupd2 = null;

        // Static method, so no trace context object.
        JEMSys.Trace(null, JEMSys.TraceLvl5, "CommitInMatchedTokens:begin");

        // The structure mirrors RollbackInMatchedTokens, but the consumer column is left as it is.
        try
        {
           // The exclusive match bit in the flags chooses the branch.
           if (JEMSys.Bit(flags, JEMTuple.TUPFLAG_MATCHEXCLUSIVE))    // exclusive match mode
           {
             // Trace marks the exclusive branch.
             JEMSys.Trace(null, JEMSys.TraceLvl5, "CommitInMatchedTokens:-X");

             String sqltxtupd1 = new StringBuffer(
                         "update                                 "
             ).append(   jemsess.nameOf("TabTOK")
             ).append(   "  set  state = ?,                      "
             ).append(   "       undoentry = null                "
             ).append(   "  where  tokseq = ?               AND  "
             ).append(   "         state  = ?                    "
             ).toString();

             // In the exclusive case the token is released to TOKST_UNMATCHED and its undoentry
             // cleared, only while it is still TOKST_MATCHEDX; unlike the rollback, the consumer
             // keeps the value set during the match.
             jsqlupd1 = JEMSql.Prepare(jemsess, sqltxtupd1, JEMSql.SQLUPD);
             // Same target state as the exclusive rollback; the two differ only in the consumer
             // column.
             jsqlupd1.Stmt.setString(1, "TOKST_UNMATCHED");
             jsqlupd1.Stmt.setBigDecimal(2, tokseq);
             // A token not in TOKST_MATCHEDX is left unchanged without error.
             jsqlupd1.Stmt.setString(3, "TOKST_MATCHEDX");
             jsqlupd1.Execute(true);

             // Closed as soon as the update has run.
             jsqlupd1.close();
          }
          else
          {
             // Trace marks the shared read branch.
             JEMSys.Trace(null, JEMSys.TraceLvl5, "CommitInMatchedTokens:-R");

             String sqltxtupd2 = new StringBuffer(
                           "update                               "
             ).append(     jemsess.nameOf("TabTOK")
             ).append(     "  set  readers = readers - 1,        "
             ).append(     "       undoentry = null              "
             ).append(     "  where  tokseq = ?                  "
             ).toString();

             // In the shared case readers is decremented and undoentry cleared with no state
             // filter, so each call removes one reader, e.g. 1 becomes 0.
             jsqlupd2 = JEMSql.Prepare(jemsess, sqltxtupd2, JEMSql.SQLUPD);
             // The only bind is the token sequence.
             jsqlupd2.Stmt.setBigDecimal(1, tokseq);
             jsqlupd2.Execute(true);

             // Closed immediately after the update.
             jsqlupd2.close();
          }
       }

    catch(SQLException sqlexc)
    {
       // Failures become JEMEXC_OPFAILED with key RXN_END_ERROR, after closing any prepared
       // statement.
       JEMSys.TraceExc(sqlexc, null, JEMSys.TraceLvl5, "CommitInMatchedTokens: sql exc");
       if (jsqlupd1 != null)
        jsqlupd1.close();
       if (jsqlupd2 != null)
        jsqlupd2.close();
       // The SQLException is kept as the cause.
       throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_END_ERROR", sqlexc);
   }

   catch(Exception exc)
   {
      // Any other exception is wrapped the same way.
      JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "CommitInMatchedTokens: exc");
      if (jsqlupd1 != null)
       jsqlupd1.close();
      if (jsqlupd2 != null)
       jsqlupd2.close();
      // The same code and key as in the SQL case.
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_END_ERROR", exc);
   }

   // Only reached when the update ran without an exception.
   JEMSys.Trace(null, JEMSys.TraceLvl5, "CommitInMatchedTokens:end");
  } // CommitInMatchedTokens(...)



  // check reaction ttl
  //
  static void  CheckReactionTtl(JEMSession jemsess,     // jemsession
                        String    iid,         // instance id
                        String    aid,         // application id
                        String    rid,         // reaction id
                        BigDecimal recursid    // reaction recursion id
                   ) throws JEMException
  {
    // Taken from nowhere in this method; it remains null.
    JEMDfbus  dfbus = null;
    JEMSql    jsqlsel = null;
    String    sqltxtsel = null;

    // Static method, so no trace context object.
    JEMSys.Trace(null, JEMSys.TraceLvl5, "CheckReactionTtl: begin");

    // Expiry is reported by throwing, so a normal return means the reaction is still usable.
    try
    {
      // A row comes back only when this reaction's rxnttl, read as a date in the format
      // DD-MON-YYYY:HH24:MI:SS, is <= SYSDATE, so rxnttl must be stored in that same text form.
      sqltxtsel = new StringBuffer(
                  "select                                                iid, aid,                                           rid, recursid                                       from                                              "
             ).append(  jemsess.nameOf("TabRXN")
             ).append(  "  where  TO_DATE(rxnttl, 'DD-MON-YYYY:HH24:MI:SS') <= "
             ).append(  "         SYSDATE                       AND              "
             ).append(  "         iid      =  ?           AND                    "
             ).append(  "         aid      =  ?           AND                    "
             ).append(  "         rid      =  ?           AND                    "
             ).append(  "         recursid =  ?                                  "
       ).toString();
       // Prepared as a plain select.
       jsqlsel = JEMSql.Prepare(jemsess, sqltxtsel, JEMSql.SQLSEL);
       jsqlsel.Stmt.setString(1, iid);
       jsqlsel.Stmt.setString(2, aid);
       jsqlsel.Stmt.setString(3, rid);
       // The four binds identify one reaction recursion, following the where clause order.
       jsqlsel.Stmt.setBigDecimal(4, recursid);
       // After Execute, Succ tells whether the expiry query returned a row.
       jsqlsel.Execute(true);

       // A returned row means the deadline is at or before the database time, so the reaction is
       // treated as expired and JEMEXC_RXN_MATCH_FAILED is thrown.
       if (jsqlsel.Succ)      // rxn ttl expired
       {
         jsqlsel.close();
         // The statement is closed before throwing, so the caller has nothing to clean up.
         throw new JEMException(JEMException.JEMEXC_RXN_MATCH_FAILED, "RXN_MATCH_ERROR");
       }
       else                  // rxn ttl not expired
       {
          // No row also results when rxnttl is NULL, because the comparison with NULL is not true,
          // and when no such reaction exists; both cases are treated as not expired.
          jsqlsel.close();
       }
     }
   catch(SQLException sqlexc)
   {
      // SQL errors, such as an rxnttl text that does not fit the date format, are rethrown with
      // the same match-failed code as a real expiry.
      JEMSys.TraceExc(sqlexc, null, JEMSys.TraceLvl5, "CheckReactionTtl; sql exc");
      if (jsqlsel != null)
        jsqlsel.close();
      // The SQLException is kept as the cause, which is what tells a format error apart from an
      // expiry.
      throw new JEMException(JEMException.JEMEXC_RXN_MATCH_FAILED, "RXN_MATCH_ERROR", sqlexc);
    }
    catch(Exception exc)
    {
       // Any other exception is reported with the same code and key.
       JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "CheckReactionTtl; exc");
       if (jsqlsel != null)
       jsqlsel.close();
       throw new JEMException(JEMException.JEMEXC_RXN_MATCH_FAILED, "RXN_MATCH_ERROR", exc);
   }

   // Only reached when the reaction was found not expired.
   JEMSys.Trace(null, JEMSys.TraceLvl5, "CheckReactionTtl: end");
 } // CheckReactionTtl(...)
}

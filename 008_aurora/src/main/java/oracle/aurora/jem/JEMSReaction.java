package oracle.aurora.jem;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Session-side reaction. Disk rows are read and written through JEMPReaction, and the handle,
 * tuples, selector and aux context are kept on disk as deflated blobs.
 */
public class JEMSReaction extends JEMReaction
{
  /**
   * Invariant Part of Reaction: Itemspace
   */
  String Iid;
  String Aid;

  String Rid;
  BigDecimal RecursId;

  /**
   * Invariant Part of Reaction
   */
  JEMHandle Handle;
  String PrsPeid;
  String RxnPeid;
  String Grpid;

  /**
   * Variant Part of Reaction
   */
  BigDecimal Vid;
  String State;
  String Status;
  String Type;
  long Flags;

  /**
   * Invariant Part of Reaction
   */
  JEMTag Cmpltag; 

  /**
   * Variant Part of Reaction
   */
  long RetryCnt; 

  /**
   * Invariant Part of Reaction
   */
  int Rxnpri;
  long Rxndate;

  /**
   * Invariant Part
   */
  String Rxnttl;
  JEMAuxCtx AuxCtx; 

  String Descr;
  BigDecimal Tokttldiff;
  BigDecimal Tokttlcalldiff;
  BigDecimal Tokttldatdiff;
  BigDecimal Tokclnttldiff;

  BigDecimal Rxnttldiff;

  JEMSchema Schema; 

  JEMPolySelector PolyTupleProps;
  /**
   * Function tuple to be matched with reaction
   */
  JEMPolyTuple Funpolytup;
  /**
   * Input tuple bound to function tuple upon completion of reaction
   */
  JEMRefObject InpolytupRef;

  // Handles
  JEMSession JEMsess; 
  JEMSProcess JEMprs; 

  String MatchSvptId;
  LinkedList DeferLst; 
  LinkedList SsaLst; 
  LinkedList ImmedLst; 
  boolean Serialize_flag; 

  // Replicated reaction
  boolean Replicated_flag;
  BigDecimal RegrxnSvptnum;

  // In-memory state and flags of the reaction
  String StateInMem; 
  long FlagsInMem;

  // Continuations
  JEMContin DynamContarr[];
  int ReturnIndx;

  // ==========================================
  // Constructor: Session caused reaction creation
  // ==========================================
  JEMSReaction(String iid, String aid, String rid, BigDecimal recursid,
      JEMHandle handle, String prspeid, String rxnpeid, String grpid,
      BigDecimal vid, JEMPolyTuple funpolytup, JEMPolySelector polytupleprops, long retrycnt,
      String state, String status, String type, int rxnpri,
      long flags, long rxndate, String rxnttl, String descr,
      boolean initflag) throws JEMException
  {
    // The session is fetched before any field is set but stored only near the end. JEMprs stays
    // null until Init runs.
    JEMSession jemsess = JEMSession.getSessCtx();

    Iid = iid;
    Aid = aid;
    Rid = rid;
    RecursId = recursid;

    Handle = handle;
    PrsPeid = prspeid;
    RxnPeid = rxnpeid;
    Grpid = grpid;

    Vid = vid;
    State = state;
    Status = status;
    Type = type;
    Rxnpri = rxnpri;
    Funpolytup = funpolytup;
    InpolytupRef = new JEMRefObject(null);

    RetryCnt = retrycnt;
    // Only Tokttldiff gets a default. The other TTL diffs stay null until a setter runs.
    Tokttldiff = RXNDEF_TOKTTLDIFF;

    Rxndate = rxndate;
    MatchSvptId = null;
    DeferLst = new LinkedList();
    SsaLst = new LinkedList();
    ImmedLst = new LinkedList();
    Serialize_flag = false;

    Replicated_flag = false;
    RegrxnSvptnum = new BigDecimal("0");

    PolyTupleProps = polytupleprops;
    AuxCtx = null;
    Schema = null;
    Flags = flags;
    Rxnttl = rxnttl;
    Descr = descr;

    // sort of like dirty bits for cleanup of rxn from reaction pool
    StateInMem = "RXNSTMEM_INIT";
    FlagsInMem = 0;

    DynamContarr = null;
    ReturnIndx = 0;

    // Runs after every field above is assigned.
    setSerializeFlag();

    setKeepExceptionsOnRollback(true);
    setReturnFromOriginator(true);

    JEMsess = jemsess;
    JEMprs = null;

    // Init binds this reaction to the session's process and sets the session's reaction pointer
    // and rid. StoreToDisk, Find and FindAll pass false, so their reactions leave JEMprs null and
    // the session untouched.
    if (initflag)
      Init();

    JEMSys.Trace(this, JEMSys.TraceLvl5, "JEMSReaction(): end");
  }

  // ================================================
  // Init: reaction creation caused by function tuple
  // Statement: throws JEMException
  // ================================================
  void Init() throws JEMException
  {
    JEMSys.Trace(this, JEMSys.TraceLvl5, "Init: begin");

    // Set various handles
    JEMprs = (JEMSProcess) JEMsess.getProcess();
    JEMprs.setJEMReaction(this);

    JEMsess.setRxnPtr(this);
    JEMsess.setRid(Rid, RecursId);

    JEMSys.Trace(this, JEMSys.TraceLvl5, "Init: end");
    return;
  }

  // ============
  // Reinitialize
  // ============
  JEMSReaction Reinit(BigDecimal vid, long retrycnt, String state, String status,
      String type, long flags)
  {
    JEMSys.Trace(this, JEMSys.TraceLvl5, "Reinit; begin");

    Vid = vid;
    State = state;
    Status = status;
    Type = type;
    RetryCnt = retrycnt;
    // Flags are merged with the stored flags rather than replaced. The other variant fields are
    // overwritten, and the invariant part is left as it was.
    Flags = MergeFlags(Flags, flags);

    JEMSys.Trace(this, JEMSys.TraceLvl5, "Reinit; end");
    return this;
  }

  // ==============================
  // DelMem: Delete Memory Resident
  // ==============================
  void DelMem()
  {
    JEMSys.Trace(this, JEMSys.TraceLvl5, "DelMem: begin");

    // elements that are no longer needed
    // or are garbage-collected
    Rid = null;
    RecursId = null;
    Funpolytup = null;
    InpolytupRef = null;
    Vid = null;
    DeferLst = null;
    SsaLst = null;
    ImmedLst = null;

    // Clear handles
    if (JEMprs != null)
    {
      JEMprs.setJEMReaction(null);
      JEMprs = null;
    }
    if (JEMsess != null)
    {
      JEMsess.setRxnPtr(null);
      JEMsess.setRid(null, null);
      JEMsess = null;
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "DelMem: end");
    return;
  }

  // ============================================
  // DelDisk: Delete Disk Resident
  // ==============================================
  void DelDisk(boolean allrxnrecurs_flag)
  {
    // Uses this reaction's session and keys as they stand when called.
    InternalDelDisk(JEMsess, Iid, Aid, Rid, RecursId, allrxnrecurs_flag);
  }

  static void InternalDelDisk(JEMSession jemsess,
      String iid, String aid, String rid, BigDecimal recursid,
      boolean allrxnrecurs_flag)
  {
    JEMSys.Trace(null, JEMSys.TraceLvl5, "InternalDelDisk: begin");

    JEMPReaction.InternalDelDisk(jemsess, iid, aid, rid, recursid, allrxnrecurs_flag);

    JEMSys.Trace(null, JEMSys.TraceLvl5, "InternalDelDisk: end");
    return;
  }

  // ==================================
  // Clean: Delete Memory & Disk State
  // ==================================
  void Clean()
  {
    JEMSys.Trace(this, JEMSys.TraceLvl5, "Clean: begin");
    DelMem();
    // true asks for rows of all recursions of the reaction to be deleted.
    DelDisk(true);
    JEMSys.Trace(this, JEMSys.TraceLvl5, "Clean: end");
    return;
  }

  // ==========================
  // Update: Update State
  // Statement: throws JEMException
  // ==========================
  void Update(String rxnend) throws JEMException
  {
    JEMSys.Trace(this, JEMSys.TraceLvl5, "Update: begin");

    String iid = getIid();
    String aid = getAid();
    JEMPReaction.Update(JEMsess, Vid, RetryCnt, State, Status, Flags,
        rxnend, iid, aid, Rid, RecursId);

    JEMSys.Trace(this, JEMSys.TraceLvl5, "Update: end");
    return;
  }

  // ==========================================================
  // StoreToDisk: Store reaction and its input poly tup to disk
  // Statement: throws JEMException
  // ==========================================================
  static String StoreToDisk(String iid, String aid, String rid, BigDecimal recursid,
      String prspeid, String rxnpeid,
      JEMHandle handle, String grpid, int rxnpri,
      JEMPolyTuple funpolytup, JEMPolyTuple inpolytup,
      long rxnflags, String rxntype, String rxnttl, String descr, 
      String inrxnstate, String rxnstatus,
                         JEMSchema schema, JEMAuxCtx auxctx,
      BigDecimal tokttldiff, BigDecimal tokttlcalldiff, 
      BigDecimal tokttldatdiff, BigDecimal tokclnttldiff, 
      BigDecimal rxnttldiff, 
      JEMSReaction refrxn[]) throws JEMException
  {
    JEMSession jemsess = null;
    JEMDfbus dfbus = null;
    JEMPolySelector mattupsprops = null;
    
    byte[] handle_dat = null;
    int handle_len[] = new int[1];

    byte[] funpolytup_dat = null;
    int funpolytup_len[] = new int[1];

    byte[] mattupsprops_dat = null;
    int mattupsprops_len[] = new int[1];

    byte[] auxctx_dat = null;
    int auxctx_len[] = new int[1];

    BigDecimal vid = JEMSys.JEM_NOSCN;

    String rxnstate = null;
    String tupstate = null;
    JEMPReaction refPrxn[] = new JEMPReaction[1];

    JEMSys.Trace(null, JEMSys.TraceLvl5, "JEMSReaction::StoreToDisk:begin");

    try
    {
      jemsess = JEMSession.getSessCtx();
      dfbus = jemsess.getDfbus();
      
      // If no input poly tup, so tup state is always matched
      int totmattups;

      // Without an input tuple nothing remains to match, so the tuple is matched, zero tuples are
      // counted and no selector is deflated.
      if (inpolytup == null)
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "StoreToDisk: inpolytup == null");
        rxnstate = inrxnstate;
        tupstate = "TUPST_MATCHED";
        totmattups = 0;
        mattupsprops = null;
      }
      else
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "StoreToDisk: inpolytup != null");
        inpolytup.Print("StoreToDisk");
        
        // State & tup state computation
        rxnstate = inrxnstate;
        // Tuple state follows the requested reaction state: MATCHED or COMPLETED gives
        // TUPST_MATCHED, anything else gives TUPST_UNMATCHED. A null inrxnstate throws here and
        // ends as RXNST_FAILED.
        if (rxnstate.equals("RXNST_MATCHED") ||
            rxnstate.equals("RXNST_COMPLETED"))
          tupstate = "TUPST_MATCHED";
        else
          tupstate = "TUPST_UNMATCHED";
        // With an input tuple present, funpolytup must be non-null. Its size becomes the count of
        // tuples to match.
        totmattups = funpolytup.getSize();
        mattupsprops = funpolytup.getCompoundPolySelector();
      }

      // Deflate poly tups and handle and auxctx
      handle_dat = JEMObj.Deflate((Object) handle, handle_len);
      funpolytup_dat = JEMObj.Deflate((Object) funpolytup, funpolytup_len);
      mattupsprops_dat = JEMObj.Deflate((Object) mattupsprops, mattupsprops_len);
      auxctx_dat = JEMObj.Deflate((Object) auxctx, auxctx_len);

      // The state returned by the persistence layer replaces the requested state. From here on it,
      // not inrxnstate, decides the outcome.
      rxnstate = JEMPReaction.StoreToDisk(jemsess, iid, aid, 
          rid, recursid, prspeid, rxnpeid,
          handle_len[0], handle_dat,
          grpid, rxnpri,
          funpolytup_len[0], funpolytup_dat,
          rxnflags, rxntype, rxnttl, descr, rxnstate, rxnstatus, 
                                          schema,
          auxctx_len[0], auxctx_dat,
          tupstate, totmattups, 
          mattupsprops_len[0], mattupsprops_dat,
          tokttldiff, tokttlcalldiff, tokttldatdiff, tokclnttldiff,
          rxnttldiff, 
          refPrxn);

      // ----------------
      // Store poly tup
      // ----------------
      if (rxnstate.equals("RXNST_FAILED"))
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "StoreToDisk:ins failed; RXNST_FAILED");
        return "RXNST_FAILED";
      }
      else
      {
        // The input tuple is stored with the reaction date assigned on disk, not a local one.
        InPolyTupleStoreToDisk(iid, aid, rid, recursid, handle, inpolytup,
            rxnstatus, rxntype, rxnpri, rxnttl, refPrxn[0].Rxndate, tupstate);
        if (refrxn != null)
        {
          // The returned reaction carries the Vid and Rxndate assigned on disk, a retry count of 0
          // and the function tuple's selector. initflag false keeps it from binding to the
          // session.
          refrxn[0] = new JEMSReaction(iid, aid, rid, recursid,
              handle, prspeid, rxnpeid, grpid, refPrxn[0].Vid, funpolytup, 
              mattupsprops, (long) 0, rxnstate,
            rxnstatus, rxntype, rxnpri, rxnflags, refPrxn[0].Rxndate, rxnttl, 
            descr, false);
          refrxn[0].setSchema(schema);
          refrxn[0].setAuxCtx(auxctx);
        }
      } // end process refPrxn[0]
    }
    catch (JEMException JEMexc)
    {
      JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "StoreToDisk; JEM exc");
      rxnstate = "RXNST_FAILED";
      if (refrxn != null)
        refrxn[0] = null;
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "StoreToDisk; exc");
      rxnstate = "RXNST_FAILED";
      if (refrxn != null)
        refrxn[0] = null;
    }

    JEMSys.Trace(null, JEMSys.TraceLvl5,
        "StoreToDisk:end");
    return rxnstate;
  }

  // ============
  // LoadFromDisk
  // ============
  static JEMSReaction LoadFromDisk(String iid, String aid, String usrrid,
      BigDecimal recursid, int mode, boolean initflag, boolean fullrxnload_flag)
      throws JEMException
  {
    JEMSession jemsess = null;
    JEMSReaction loadrxn = null;

    JEMHandle handle = null;

    BigDecimal vid = null;
    JEMPolyTuple funpolytup = null;
    JEMPolySelector mattupsprops = null;
    String rxnttl = null;
    String descr = null;

    String schemauserid = null;
    String schemamsgid = null;

    JEMAuxCtx auxctx = null;

    // recursid must be non-null: toString() runs before the rid check and outside the try, so a
    // null recursid throws NullPointerException instead of returning null.
    JEMSys.Trace(null, JEMSys.TraceLvl5,
        "JEMSReaction::LoadFromDisk: begin: iid=" + 
        iid + "|aid=" + aid + "|rid=" + usrrid +
        "|recursid=" + recursid.toString());

    // A null rid returns null without reading the disk.
    if (usrrid == null)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "LoadFromDisk: rid == null; return  null");
      return null;
    }

    try
    {
      jemsess = JEMSession.getSessCtx();

      // Retrieve rxn resident on disk in JEMPReaction;
      // null if no row exists for rid & recurs id
      JEMPReaction JEMPrxn = JEMPReaction.LoadFromDisk(jemsess, iid, aid,
          usrrid, recursid, mode, initflag, fullrxnload_flag);

      if (JEMPrxn == null) // Row for rid & recurs id not in disk
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "LoadFromDisk: Rxn !found in disk");
        return null;
      }

      // Without a full load, the handle, function tuple, selector and aux context stay null in a
      // newly built reaction.
      if (fullrxnload_flag == true)
      {
        // Inflate handle, funpolytup, mattupsprops and auxctx
        handle = (JEMHandle) JEMObj.InflateBLob(JEMPrxn.Handle, JEMPrxn.Handle_len);
        funpolytup = (JEMPolyTuple) JEMObj.InflateBLob(JEMPrxn.Funpolytup, JEMPrxn.Funpolytup_len);
        mattupsprops= (JEMPolySelector) JEMObj.InflateBLob(JEMPrxn.Mattupsprops, JEMPrxn.Mattupsprops_len);
        auxctx= (JEMAuxCtx) JEMObj.InflateBLob(JEMPrxn.AuxCtx, JEMPrxn.AuxCtx_len);
      }

      // A pooled reaction is the session's current reaction and may be a recursive one. It is
      // reused only when initflag is set, and then only its variant part is refreshed, so Iid,
      // Rid, RecursId, Handle and Funpolytup keep the pooled values.
      loadrxn = (JEMSReaction) jemsess.getRxnPtr();  // may be recursive rxn
      if (initflag && (loadrxn != null))  // if use pooled rxn
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "LoadFromDisk; Reinit");
        loadrxn.Reinit(JEMPrxn.Vid, JEMPrxn.RetryCnt, JEMPrxn.State, JEMPrxn.Status, 
            JEMPrxn.Type, JEMPrxn.Flags);
      }
      else  // no pooled rxn, use new rxn; and init handles
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "LoadFromDisk; Init");
        loadrxn = new JEMSReaction(JEMPrxn.Iid, JEMPrxn.Aid, JEMPrxn.Rid, JEMPrxn.RecursId, handle,
            JEMPrxn.PrsPeid, JEMPrxn.RxnPeid, JEMPrxn.Grpid, JEMPrxn.Vid, funpolytup, mattupsprops,
            (long)JEMPrxn.RetryCnt,
            JEMPrxn.State, JEMPrxn.Status,
            JEMPrxn.Type, JEMPrxn.Rxnpri, JEMPrxn.Flags, JEMPrxn.Rxndate, JEMPrxn.Rxnttl,
            JEMPrxn.Descr, 
                                  initflag);
        loadrxn.setSchema(JEMPrxn.Schema);
        loadrxn.setAuxCtx(auxctx);

        // Tokttldiff is overwritten only when the row has a value, so the constructor default
        // survives a null. The other diffs are copied even when null.
        loadrxn.setCompletionTagTxt(loadrxn.getTemplateCompletionTagTxt());
        if (JEMPrxn.Tokttldiff != null)
          loadrxn.setTokttlDiff(JEMPrxn.Tokttldiff);
        loadrxn.setTokttlcallDiff(JEMPrxn.Tokttlcalldiff);
        loadrxn.setTokttldatDiff(JEMPrxn.Tokttldatdiff);
        loadrxn.setTokclnttlDiff(JEMPrxn.Tokclnttldiff);
        loadrxn.setRxnttlDiff(JEMPrxn.Rxnttldiff);
      }
    }
    catch (JEMException JEMexc)
    {
      JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "LoadFromDisk; JEM exc");
      throw new JEMException(2, "RXN_READ_ERROR", JEMexc);
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "LoadFromDisk; exc");
      throw new JEMException(2, "RXN_READ_ERROR", exc);
    }
    // loadrxn is non-null here because every path that finds no reaction has already returned.
    loadrxn.Print("LoadFromDisk: end");
    return loadrxn;
  }

  // =====================/
  // Find reaction from DB
  // =====================/
  static JEMSReaction Find(String iid, String aid, String usrrid, BigDecimal recursid, boolean fullrxnload_flag)
      throws JEMException
  {
    JEMSession jemsess = null;
    JEMSReaction loadrxn = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5, "JEMSReaction::Find:begin");

    try
    {
      jemsess = JEMSession.getSessCtx();

      // Mode 1 with initflag false never reuses the pooled reaction and never rebinds the session
      // to the loaded one.
      loadrxn = LoadFromDisk(iid, aid, usrrid, recursid, 1, false, fullrxnload_flag);
      if (loadrxn == null) //if row not found 
        return null;

      // Is reaction completed or matched ?
      if (loadrxn.getState().equals("RXNST_COMPLETED") ||
          loadrxn.getState().equals("RXNST_MATCHED"))
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "Find: loadrxn && (RXNST_MATCHED|RXNST_COMPLETED); ok");
        loadrxn.CopyOutEnv();
        loadrxn.CopyOutData();
      }
      else if (loadrxn.getState().equals("RXNST_UNMATCHED"))
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "Find: loadrxn && (RXNST_UNMATCHED); ret null");
        return null;
      }
      else
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "Find: loadrxn && (RXNST_*); ret null");
        return null;
      }
    }
    catch (JEMException jemexc)
    {
      JEMSys.TraceExc(jemexc, null, JEMSys.TraceLvl5, "Find: jemexc");
      throw jemexc;
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "Find; exc");
      throw new JEMException(2, "RXN_READ_ERROR", exc);
    }

    JEMSys.Trace(null, JEMSys.TraceLvl5, "Find:end");
    return loadrxn; // for agent to consume reaction
  }

  // ==========
  // FindAll from disk
  // ==========
  /**
   * static routine to find a vector of completed rxns of a process
   */
  static Vector FindAll(String iid, String aid, String prspeid, Vector loadrxnvec)
      throws JEMException
  {
    JEMSession jemsess = null;
    JEMSReaction loadrxn = null;

    JEMHandle handle = null;

    JEMPolyTuple funpolytup = null;
    JEMPolySelector mattupsprops = null;

    JEMAuxCtx auxctx = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5,
        "JEMSReaction::FindAll: begin: iid=" + 
        iid + "|aid=" + aid + "|prspeid=" + prspeid);

    try
    {
      jemsess = JEMSession.getSessCtx();

      // Create vector to return both new & existing rxns
      if (loadrxnvec == null) // if not provided by caller
        loadrxnvec = new Vector(100);

      Vector JEMPrxnvec = JEMPReaction.FindAll(jemsess, iid, aid, prspeid);

      for (int ii = 0; ii < JEMPrxnvec.size(); ii++)
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5,
            "FindAll: inside while:" + (new Integer(ii)).toString());

        JEMPReaction JEMPrxn = (JEMPReaction) JEMPrxnvec.elementAt(ii);

        // Retrieve handle, poly tup and auxctx
        handle =
            (JEMHandle) JEMObj.InflateBLob(JEMPrxn.Handle, JEMPrxn.Handle_len);
        funpolytup =
            (JEMPolyTuple) JEMObj.InflateBLob(JEMPrxn.Funpolytup, JEMPrxn.Funpolytup_len);
        mattupsprops =
            (JEMPolySelector) JEMObj.InflateBLob(JEMPrxn.Mattupsprops, JEMPrxn.Mattupsprops_len);
        auxctx =
            (JEMAuxCtx) JEMObj.InflateBLob(JEMPrxn.AuxCtx, JEMPrxn.AuxCtx_len);

        // Create JEMSReaction from the disk row
        loadrxn =
            new JEMSReaction(JEMPrxn.Iid, JEMPrxn.Aid, JEMPrxn.Rid, JEMPrxn.RecursId,
            handle, JEMPrxn.PrsPeid, JEMPrxn.RxnPeid, JEMPrxn.Grpid, JEMPrxn.Vid,
            funpolytup, mattupsprops, (long) JEMPrxn.RetryCnt, JEMPrxn.State,
            JEMPrxn.Status, JEMPrxn.Type, JEMPrxn.Rxnpri, JEMPrxn.Flags,
            JEMPrxn.Rxndate, JEMPrxn.Rxnttl, JEMPrxn.Descr, false);
        loadrxn.setSchema(JEMPrxn.Schema);
        loadrxn.setAuxCtx(auxctx);

        // Only completed reactions are collected. A copy-out failure drops just that reaction and
        // the loop goes on.
        if (loadrxn.getState().equals("RXNST_COMPLETED"))
        {
          JEMSys.Trace(null, JEMSys.TraceLvl5, "FindAll: loadrxn && RXNST_COMPLETED");
          try
          {
            loadrxn.CopyOutEnv();
            loadrxn.CopyOutData();
            loadrxnvec.addElement(loadrxn);
          }
          catch (JEMException JEMexc)
          {
            JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "FindAll: JEMexc; eatit");
          }
          catch (Exception exc)
          {
            JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "FindAll: exc; eatit");
          }
        }
        else if (loadrxn.getState().equals("RXNST_MATCHED") ||
            loadrxn.getState().equals("RXNST_UNMATCHED"))
        {
          JEMSys.Trace(null, JEMSys.TraceLvl5, "FindAll: loadrxn && (RXNST_MATCHED | RXNST_UNMATCHED); cont");
        }
        else
        {
          JEMSys.Trace(null, JEMSys.TraceLvl5, "FindAll: loadrxn && (RXNST_*); continue");
        }
      } // end for JEMPReaction.FindAll()
    }
    catch (JEMException JEMexc2)
    {
      JEMSys.TraceExc(JEMexc2, null, JEMSys.TraceLvl5, "FindAll; JEM exc2; eatit");
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "FindAll; exc; eatit");
    }

    JEMSys.Trace(null, JEMSys.TraceLvl5, "FindAll:end");
    return loadrxnvec;
  }

}

/*
 * Holds one reaction's identity (Iid, Aid, Rid, RecursId), its persistent state, status and flag
 * bits, its input polytuple and three token lists, and moves it through load, execution and end.
 * Static methods persist reactions through JEMPReaction: StoreToDisk deflates the handle, function
 * polytuple, selector and aux context and writes the input tuples through InPolyTupleStoreToDisk,
 * while LoadFromDisk, Find, FindAll and Activate inflate them again. During execution the public
 * calls (call, returnData, throwException, storeData, registerReaction, registerReactionTimer)
 * validate polytuples, record them on SsaLst and queue tokens on DeferLst or ImmedLst. commit and
 * rollback then run continuations, write the deferred tokens, update the reaction and process
 * rows, evaluate matches over the touched scopes and commit the transaction. An instance shares
 * its session and process with JEMSession and JEMSProcess; Init links them and DelMem unlinks
 * them.
 */
package oracle.aurora.jem;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.Vector;
import java.util.ListIterator;
import com.evermind.server.ejb.deployment.BeanDescriptor;
import com.evermind.server.ejb.deployment.XMLJEMDeploymentConfig;
import com.evermind.server.jem.JEMApplication;

/**
 * Names such as RXNDEF_TOKTTLDIFF, RXNSTORE_DATA, RXNSTORE_EXC, RXNSTOREMODE_DISK and
 * RXNSTOREMODE_ENQ are not declared in this class and come from its supertypes; the store-mode
 * pair decides whether a deferred token is written to disk or queued when ApplyDeferPolyToken
 * runs.
 */
public class JEMSReaction extends JEMReaction
{
  /**
   * Invariant Part of Reaction: Itemspace
   */
  String Iid;
  /**
   * Iid and Aid, with Rid and RecursId, form the key that Update, DelDisk, CopyOutEnv,
   * UnmatchInMatchedTuples, CheckReactionTtl and IsEq pass to the disk layer; DelMem clears Rid
   * and RecursId but keeps Iid and Aid.
   */
  String Aid;

  /**
   * Row id of the reaction; InternalRegisterReaction substitutes the reaction peid when the caller
   * passes null, and a replica keeps the same Rid while RecursId advances.
   */
  String Rid;
  /**
   * Recursion counter of the reaction; calcNextRecursId adds 1, so replicating a reaction whose
   * RecursId is 1 registers the copy under 2 with the same Rid.
   */
  BigDecimal RecursId;

  /**
   * Invariant Part of Reaction
   */
  JEMHandle Handle;
  /**
   * Process peid; it is half of the template registration id prspeid$rxnpeid built in
   * BuildReactionTemplate and is passed to tag fix-ups such as FixCallRetTags.
   */
  String PrsPeid;
  String RxnPeid;
  /**
   * Group id; InternalRegisterReaction fills it from dfbus.NewId() when null, and
   * TryRegisterOrRxns overwrites it with JEMRXN$ORGRPID for every OR combination.
   */
  String Grpid;

  /**
   * Variant Part of Reaction
   */
  BigDecimal Vid;
  /**
   * State string tested throughout: the shown code uses RXNST_UNMATCHED, RXNST_MATCHED,
   * RXNST_COMPLETED and RXNST_FAILED, and Find, FindAll and Activate branch on it.
   */
  String State;
  String Status;
  /**
   * Reaction type; InPolyTupleStoreToDisk compares it with RXNTYPE_MATCH to decide token ownership
   * for auto-registered data.
   */
  String Type;
  /**
   * Reaction flag word. PrintRxnFlags names bits 1 ROOT, 8 IGNOREINPRM, 16 REPLICATE, 32
   * MATDIRECT, 64 DEL, 128 IXNTERM, 256 PRSTERM, 512 SKIPEXCONROLLBACK, 1024 AUTOREGROOTPRE, 2048
   * AUTOREGPOST, 4096 SERIALIZE, 8192 FORCE, 16384 REGDATA and 32768 CALLASCREATE; bit 2 is set by
   * setThrowIntraProcessExceptions and bit 4 by getOldReactionInstance.
   */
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
  /**
   * Creation date taken from the row that StoreToDisk inserts; the same value is written into each
   * input tuple row.
   */
  long Rxndate;

  /**
   * Invariant Part
   */
  String Rxnttl;
  /**
   * Named slots in the aux context supply the completion tag, the registered continuations and the
   * Gra* continuations; slot 0 of a template's aux context holds the data flags as a Long in
   * InternalAutoRegisterRxns.
   */
  JEMAuxCtx AuxCtx; 

  String Descr;
  /**
   * Token TTL difference; it starts at RXNDEF_TOKTTLDIFF, setTokttlDiff rejects negative values,
   * and ApplyDeferPolyToken copies it onto each TOKOP_STORE token before writing it.
   */
  BigDecimal Tokttldiff;
  /**
   * This and the next two TTL differences are loaded from the row in LoadFromDisk and otherwise
   * only read by their getters and Print.
   */
  BigDecimal Tokttlcalldiff;
  BigDecimal Tokttldatdiff;
  BigDecimal Tokclnttldiff;

  /**
   * Reaction TTL difference loaded from the row in LoadFromDisk.
   */
  BigDecimal Rxnttldiff;

  /**
   * Schema of the reaction; TryRegisterRxn copies its user id onto registration tokens, and a
   * template's schema user id replaces the token's.
   */
  JEMSchema Schema; 

  /**
   * Selector properties the input tuples must satisfy; CheckReactionProps compares them with
   * properties built from the loaded input polytuple.
   */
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
  /**
   * Owning process; Init sets it from the session and DelMem clears it. Many methods (returnData,
   * throwException, commit) dereference it without a check, so they rely on Init having run.
   */
  JEMSProcess JEMprs; 

  /**
   * Savepoint name set by EstablishSavepoint; rollback returns to it, and a null value makes
   * rollback fall back to a full transaction rollback.
   */
  String MatchSvptId;
  /**
   * JEMTokenHolder entries added by AddDeferPolyToken; ApplyDeferPolyToken writes them at commit
   * or rollback, and CleanDeferPolyToken empties the list afterwards.
   */
  LinkedList DeferLst; 
  /**
   * JEMSsa entries recorded by AddChkSsaLst; each new polytuple is checked for duplicates against
   * them, and CleanSsaLst empties the list when the reaction ends.
   */
  LinkedList SsaLst; 
  /**
   * Registration tokens that TryRegisterRxn has already written to disk; they only feed
   * BuildEvalLst so their scopes are evaluated at commit or rollback.
   */
  LinkedList ImmedLst; 
  /**
   * When true, InternalCommitRxn and InternalRollbackRxn take a fresh SCN from the bus; the
   * constructor clears it and then calls setSerializeFlag, and no shown code sets it back to
   * false.
   */
  boolean Serialize_flag; 

  // Replicated reaction
  boolean Replicated_flag;
  /**
   * Counter for RegrxnSvptNumInc, starting at 0 so the first call returns "1".
   */
  BigDecimal RegrxnSvptnum;

  // In-memory state and flags of the reaction
  String StateInMem; 
  /**
   * In-memory flag word: bit 1 is set by setSendImmed and bit 2 by setReturnFromOriginator;
   * returnData, throwException and ApplyContinuation require bit 2 before answering the origin.
   */
  long FlagsInMem;

  // Continuations
  JEMContin DynamContarr[];
  /**
   * Return tuple index used when ApplyContinuation builds a default continuation; it falls back to
   * 0 when it points past the return polytuple.
   */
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
    // Reads the current session context before any field is set; it becomes JEMsess below. All
    // arguments are stored as given, the three token lists start empty, and Tokttldiff takes the
    // class default instead of a passed value.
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
    // A holder instead of a plain field: CopyOutEnv deep-copies the loaded input polytuple into
    // it, and getInPolyTuple returns whatever it holds, so it reads null until then.
    InpolytupRef = new JEMRefObject(null);

    RetryCnt = retrycnt;
    Tokttldiff = RXNDEF_TOKTTLDIFF;

    Rxndate = rxndate;
    MatchSvptId = null;
    DeferLst = new LinkedList();
    SsaLst = new LinkedList();
    ImmedLst = new LinkedList();
    Serialize_flag = false;

    Replicated_flag = false;
    // Savepoint numbering for registered reactions restarts at 0 for every new object.
    RegrxnSvptnum = new BigDecimal("0");

    PolyTupleProps = polytupleprops;
    AuxCtx = null;
    Schema = null;
    Flags = flags;
    Rxnttl = rxnttl;
    Descr = descr;

    // sort of like dirty bits for cleanup of rxn from reaction pool
    StateInMem = "RXNSTMEM_INIT";
    // No in-memory flag bits are set yet; setReturnFromOriginator below sets bit 2.
    FlagsInMem = 0;

    DynamContarr = null;
    ReturnIndx = 0;

    // Because this runs after Serialize_flag was cleared, every constructed reaction ends up
    // serialized, and commit and rollback therefore ask the bus for a new SCN.
    setSerializeFlag();

    // Adds Flags bit 512 (SKIPEXCONROLLBACK) on top of the flags passed in, because Flags was
    // already assigned; CleanDeferPolyToken(false) then keeps exception tokens during a rollback.
    setKeepExceptionsOnRollback(true);
    // Sets FlagsInMem bit 2 so that by default this reaction may return data or exceptions to the
    // origin.
    setReturnFromOriginator(true);

    JEMsess = jemsess;
    JEMprs = null;

    // Only with initflag does the reaction link itself to the session and its process;
    // StoreToDisk, Find and FindAll pass false, so their objects keep JEMprs null.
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
    // Links this reaction and the session's process in both directions and records Rid and
    // RecursId in the session; getReaction and TryRegisterRxn later reach this object through the
    // session. The cast fails with ClassCastException if the session's process is not a
    // JEMSProcess.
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
    // Reuses a pooled object: only the variant part (Vid, retry count, state, status, type) is
    // replaced, while handles, lists and the input polytuple holder stay as they were. Returns
    // this so LoadFromDisk can treat it like a new object.
    JEMSys.Trace(this, JEMSys.TraceLvl5, "Reinit; begin");

    Vid = vid;
    State = state;
    Status = status;
    Type = type;
    RetryCnt = retrycnt;
    // Flags are OR-merged instead of overwritten so bits set in memory survive a reload; for
    // example 512 in memory and 2048 from disk give 2560.
    Flags = MergeFlags(Flags, flags);

    JEMSys.Trace(this, JEMSys.TraceLvl5, "Reinit; end");
    return this;
  }

  // ==============================
  // DelMem: Delete Memory Resident
  // ==============================
  void DelMem()
  {
    // Releases the variable data and, when present, breaks the links made by Init so the session
    // and process no longer point at this reaction. Iid and Aid stay set, and afterwards the list
    // getters return null, so no token or SSA method may run on this object again.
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
    // Passes this reaction's key and session to the static form; allrxnrecurs_flag is handed on
    // unchanged to JEMPReaction.
    InternalDelDisk(JEMsess, Iid, Aid, Rid, RecursId, allrxnrecurs_flag);
  }

  static void InternalDelDisk(JEMSession jemsess,
      String iid, String aid, String rid, BigDecimal recursid,
      boolean allrxnrecurs_flag)
  {
    // Static so callers without an in-memory reaction can delete a row by key alone.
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
    // Disk must go first: DelDisk reads Rid and RecursId, which DelMem sets to null, so swapping
    // the two calls would delete with a null key.
    JEMSys.Trace(this, JEMSys.TraceLvl5, "Clean: begin");
    DelDisk(true);
    DelMem();
    JEMSys.Trace(this, JEMSys.TraceLvl5, "Clean: end");
    return;
  }

  // ==========================
  // Update: Update State
  // Statement: throws JEMException
  // ==========================
  void Update(String rxnend) throws JEMException
  {
    // Writes the variant part (Vid, retry count, state, status, flags) to the row keyed by Iid,
    // Aid, Rid and RecursId. rxnend is the end time; ProcessRollback passes null when the reaction
    // stays matched or unmatched.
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
    // Inserts a new reaction row and its input tuple rows and, when refrxn is given, builds the
    // matching in-memory object in refrxn[0]. Returns the state actually stored; any exception is
    // traced, turned into RXNST_FAILED and sets refrxn[0] to null, so callers must check the
    // result instead of catching.
    JEMSession jemsess = null;
    JEMDfbus dfbus = null;
    JEMPolySelector mattupsprops = null;
    
    byte[] handle_dat = null;
    // One-element arrays serve as out parameters: JEMObj.Deflate writes each blob's length into
    // slot 0, which is then passed beside the blob.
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

      // With no input polytuple there is nothing to match, so the tuple state is TUPST_MATCHED and
      // the match count 0. Otherwise the else branch reads funpolytup, so a non-null inpolytup
      // requires a non-null funpolytup.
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
        // Tuple state follows the requested reaction state: RXNST_MATCHED or RXNST_COMPLETED store
        // the tuples as matched, any other state as unmatched.
        if (rxnstate.equals("RXNST_MATCHED") ||
            rxnstate.equals("RXNST_COMPLETED"))
          tupstate = "TUPST_MATCHED";
        else
          tupstate = "TUPST_UNMATCHED";
        totmattups = funpolytup.getSize();
        mattupsprops = funpolytup.getCompoundPolySelector();
      }

      // Deflate poly tups and handle and auxctx
      handle_dat = JEMObj.Deflate((Object) handle, handle_len);
      funpolytup_dat = JEMObj.Deflate((Object) funpolytup, funpolytup_len);
      mattupsprops_dat = JEMObj.Deflate((Object) mattupsprops, mattupsprops_len);
      auxctx_dat = JEMObj.Deflate((Object) auxctx, auxctx_len);

      // JEMPReaction returns the state it stored and fills refPrxn[0] with the new row;
      // RXNST_FAILED signals an insert failure, in which case refrxn is left untouched.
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
        // Input tuple rows reuse the reaction row's Rxndate so both kinds of row carry the same
        // creation date.
        InPolyTupleStoreToDisk(iid, aid, rid, recursid, handle, inpolytup,
            rxnstatus, rxntype, rxnpri, rxnttl, refPrxn[0].Rxndate, tupstate);
        if (refrxn != null)
        {
          // The in-memory copy starts with retry count 0, the row's Vid and initflag false, so it
          // is not linked to the session or its process.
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

    // recursid must be non-null: it is printed here before any check, so a null value fails with
    // NullPointerException, which the catch below does not cover because it lies outside the try.
    JEMSys.Trace(null, JEMSys.TraceLvl5,
        "JEMSReaction::LoadFromDisk: begin: iid=" + 
        iid + "|aid=" + aid + "|rid=" + usrrid +
        "|recursid=" + recursid.toString());

    // A null rid returns null without touching the disk.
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

      // A missing row is not an error here; Activate and getOldReactionInstance turn this null
      // into their own exceptions, and Find simply passes it on.
      if (JEMPrxn == null) // Row for rid & recurs id not in disk
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "LoadFromDisk: Rxn !found in disk");
        return null;
      }

      // Without a full load the handle, function polytuple, selector and aux context stay null and
      // only the scalar columns reach the object.
      if (fullrxnload_flag == true)
      {
        // Inflate handle, funpolytup, mattupsprops and auxctx
        handle = (JEMHandle) JEMObj.InflateBLob(JEMPrxn.Handle, JEMPrxn.Handle_len);
        funpolytup = (JEMPolyTuple) JEMObj.InflateBLob(JEMPrxn.Funpolytup, JEMPrxn.Funpolytup_len);
        mattupsprops= (JEMPolySelector) JEMObj.InflateBLob(JEMPrxn.Mattupsprops, JEMPrxn.Mattupsprops_len);
        auxctx= (JEMAuxCtx) JEMObj.InflateBLob(JEMPrxn.AuxCtx, JEMPrxn.AuxCtx_len);
      }

      // The session's current reaction is reused only when initflag is set, so a pooled or
      // recursive reaction keeps its lists and handles and only its variant part is refreshed by
      // Reinit.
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
        // A new object receives initflag unchanged, so with initflag true its constructor runs
        // Init and links it to the session.
        loadrxn = new JEMSReaction(JEMPrxn.Iid, JEMPrxn.Aid, JEMPrxn.Rid, JEMPrxn.RecursId, handle,
            JEMPrxn.PrsPeid, JEMPrxn.RxnPeid, JEMPrxn.Grpid, JEMPrxn.Vid, funpolytup, mattupsprops,
            JEMPrxn.RetryCnt,
            JEMPrxn.State, JEMPrxn.Status,
            JEMPrxn.Type, JEMPrxn.Rxnpri, JEMPrxn.Flags, JEMPrxn.Rxndate, JEMPrxn.Rxnttl,
            JEMPrxn.Descr, 
                                  initflag);
        loadrxn.setSchema(JEMPrxn.Schema);
        loadrxn.setAuxCtx(auxctx);

        // The completion tag comes from the aux context slot
        // registerReactionTemplate::ReactionCompletionTag; without it Cmpltag becomes null and
        // SignalCompletionToDependents does nothing for this reaction.
        loadrxn.setCompletionTagTxt(loadrxn.getTemplateCompletionTagTxt());
        // Tokttldiff keeps the class default when the row has none; a negative stored value makes
        // setTokttlDiff throw, which the catch below reports as RXN_READ_ERROR.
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
      // Both catches wrap the cause as JEMEXC_OPFAILED with RXN_READ_ERROR, so a caller cannot
      // tell an inflate failure from a database failure by the code alone.
      JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "LoadFromDisk; JEM exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_READ_ERROR", JEMexc);
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "LoadFromDisk; exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_READ_ERROR", exc);
    }
    // loadrxn is non-null here because every path that leaves it null has already returned.
    loadrxn.Print("LoadFromDisk: end");
    return loadrxn;
  }

  // =====================/
  // Find reaction from DB
  // =====================/
  static JEMSReaction Find(String iid, String aid, String usrrid, BigDecimal recursid, boolean fullrxnload_flag)
      throws JEMException
  {
    // Loads without linking to the session and returns the reaction only when it is matched or
    // completed, after copying its input tuples and their data into memory; a missing row, an
    // unmatched reaction or any other state yields null.
    JEMSession jemsess = null;
    JEMSReaction loadrxn = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5, "JEMSReaction::Find:begin");

    try
    {
      jemsess = JEMSession.getSessCtx();

      // Mode 1 with initflag false: the loaded object is never taken from or linked to the
      // session.
      loadrxn = LoadFromDisk(iid, aid, usrrid, recursid, 1, false, fullrxnload_flag);
      if (loadrxn == null) //if row not found 
        return null;

      // Is reaction completed or matched ?
      if (loadrxn.getState().equals("RXNST_COMPLETED") ||
          loadrxn.getState().equals("RXNST_MATCHED"))
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "Find: loadrxn && (RXNST_MATCHED|RXNST_COMPLETED); ok");
        // CopyOutEnv has to run first: it fills the input polytuple that CopyOutData then walks to
        // attach the stored data values.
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
      // JEMExceptions pass through unchanged; other exceptions become RXN_READ_ERROR.
      throw jemexc;
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "Find; exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_READ_ERROR", exc);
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
    // Appends the completed reactions of process prspeid to loadrxnvec and returns it; handing in
    // an existing vector lets repeated calls accumulate, which InternalAutoRegisterRxns relies on.
    // Failures are traced and swallowed: one bad reaction is skipped, and an error in the query
    // returns what was collected so far.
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

      // Each returned row is a JEMPReaction whose blob columns are inflated below.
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
            funpolytup, mattupsprops, JEMPrxn.RetryCnt, JEMPrxn.State,
            JEMPrxn.Status, JEMPrxn.Type, JEMPrxn.Rxnpri, JEMPrxn.Flags,
            JEMPrxn.Rxndate, JEMPrxn.Rxnttl, JEMPrxn.Descr, false);
        // Schema and aux context are set after construction because the constructor does not take
        // them.
        loadrxn.setSchema(JEMPrxn.Schema);
        loadrxn.setAuxCtx(auxctx);

        // Only completed reactions are copied out and kept; matched, unmatched and any other state
        // are dropped with a trace.
        if (loadrxn.getState().equals("RXNST_COMPLETED"))
        {
          JEMSys.Trace(null, JEMSys.TraceLvl5, "FindAll: loadrxn && RXNST_COMPLETED");
          // A failure copying one reaction drops only that reaction; the loop continues with the
          // next row.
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

  
  // method:  BuildReactionTemplate
  //
  // purpose:  Loads the reaction template registered for the given
  //           process peid and reaction peid.
  //           We look first for the Handle contract ids.  Next we
  //           look for JEMREGIID$.
  //           
  static JEMSReaction BuildReactionTemplate(JEMHandle templhandle,
                                            String templprspeid,
                                            String templrxnpeid)
    throws JEMException
  {
    JEMSReaction loadrxn = null;
    String      templiid = null;
    String      templaid = null;
    JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildReactionTemplate: begin");
    // Without a handle, a process peid and a reaction peid, or when the handle has no
    // implementation id, no search is made and null is returned.
    if(templhandle == null ||
       templprspeid == null || templprspeid.equals("") ||
       templrxnpeid == null || templrxnpeid.equals("")) {
      JEMSys.Trace(null, JEMSys.TraceLvl5, 
                   "BuildReactionTemplate: !handle || !prspeid || !rxnpeid; ret null");
      return loadrxn;
    }
    if(templhandle.getImplId() == null) {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildReactionTemplate: !implid; ret null");
      return loadrxn;
    }
    try {
      templaid = templhandle.getImplId();
      // Templates are stored under the id prspeid$rxnpeid; for example process peid P and reaction
      // peid R search rid P$R with the first recursion id.
      String regrid = new StringBuffer().append(templprspeid).append("$").append(templrxnpeid).toString();
      BigDecimal recursid = JEMSession.calcFirstRecursId();
      // Contracts are tried in index order from 0 and the first contract id with a matched or
      // completed template wins; contracts with a null id are skipped.
      if(templhandle.getUsePolyContract() != null) {
        JEMPolyContract usepolyContract = templhandle.getUsePolyContract();
        int kk;
        for(kk=0;kk<usepolyContract.getSize();kk++) {
          JEMSys.Trace(null, JEMSys.TraceLvl5, 
                       new StringBuffer().append("BuildReactionTemplate:Find(Handle.ContractId); inside for:").
                         append(new Integer(kk).toString()).toString());

          JEMContract JEMContract1 = usepolyContract.getCurrContract(kk);
          templiid = JEMContract1.getContractId();
          if(templiid != null) {
             // A full load is asked for so the template's handle, function polytuple and aux
             // context are inflated for the merge in TryRegisterRxn.
             loadrxn = Find(templiid,templaid,regrid,recursid,true);
             if(loadrxn != null)
               break;
          }
        }
      }
      if(loadrxn == null) {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildReactionTemplate: try Find(REGIID)");
        // The JEMREGIID$ row is searched only when no contract produced a template, with the same
        // aid and registration id.
        loadrxn = Find("JEMREGIID$",templaid,regrid,recursid,true);
      }
    }
    catch(JEMException jemexc) {
      JEMSys.TraceExc(jemexc, null, JEMSys.TraceLvl5, "BuildReactionTemplate: jemexc");
      throw jemexc;
    }
    catch(Exception exc) {
      JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "BuildReactionTemplate: exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_READ_ERROR", exc);
    }
    JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildReactionTemplate: end");
    return loadrxn;
  }

  // method:  InternalStoreData
  //
  // purpose:  A polytoken is built and returned for the caller to add to the
  //           token tree.
  JEMPolyToken InternalStoreData(String ctxtype,
                                 JEMPolyTuple datpolytup,
                                 String descr,
                                 long delay,
                                 int store,
                                 long flags)
    throws JEMException
  {
    JEMDfbus        dfbus = null;
    JEMPolyToken      polytoken = null;
    String          refiid = null;
    String          refaid = null;
    String[]        refctxid = new String[2];
    
    JEMSys.Trace(this, JEMSys.TraceLvl5, "InternalStoreData: begin");
    try {
      // Validation comes before any bus call, so a null or mixed-type polytuple fails without
      // creating an execution context.
      dfbus = JEMsess.getDfbus();
      
      // 1.  verify caller supplied args  
      if(datpolytup == null) {
        JEMSys.Trace(this, JEMSys.TraceLvl2, "InternalStoreData: ERROR: datpolytup is null");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARGS");
      }
      //  only one tuple type per poly is supported.
      if( datpolytup.HasMixTypeTags()) {
        JEMSys.Trace(this, JEMSys.TraceLvl2, "InternalStoreData: ERROR: HasMixTypeTags");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }
      // An UNKNOWN context type is derived from the data polytuple; SignalCompletionToDependents
      // passes OBJ and throwException passes PRS, and those are used as given.
      if(ctxtype.equals("JEMPORTHANDLETYPE_UNKNOWN")) {
        ctxtype = datpolytup.BuildExecCtxType();
      }

      
      //  2.  Get the exec context ids from the bus.
      dfbus.CreateExecCtxId(ctxtype,Iid,Aid,Handle,refctxid);
      // The bus hands the context ids back through refctxid: slot 0 is the iid and slot 1 the aid
      // the token will be addressed to. ConvertTags is then called on datpolytup itself with the
      // process peid, those ids and the handle.
      refiid = refctxid[0];
      refaid = refctxid[1];
      // The SSA entry is recorded before the token is built, so a duplicate or invalid polytuple
      // stops the store with an exception and no token exists.
      datpolytup.ConvertTags(JEMprs.getProcessPeid(),refiid,refaid,Handle);
      
      //  add data to local copy of ssa's data list.
      AddChkSsaLst(refiid,refaid,datpolytup,"TUPTYPE_STORE"); 
  
      String reason,op;
      // Only RXNSTORE_DATA gives a normal store token. Any other value gives an exception token.
      if(store == RXNSTORE_DATA) {
        reason = "TOKRS_NORMAL";
        op = "TOKOP_STORE";
      }
      else {
        reason = "TOKRS_EXC";
        op = "TOKOP_EXC";
      }
      // create the token.
      polytoken = new JEMPolyToken(delay,
                                   op,
                                   "TOKTYPE_DATA",
                                   reason,
                                   refiid,
                                   refaid,
                                   null,
                                   null,
                                   Handle,
                                   null,
                                   null,
                                   null,
                                   null,
                                   null,
                                   datpolytup,
                                   null,
                                   null,
                                   flags);
      // The token is only built here; callers choose how it is deferred, storeData and
      // SignalCompletionToDependents with RXNSTOREMODE_DISK.
      polytoken.setDescription(descr);
    }
    catch(JEMException jemexc) {
      JEMSys.TraceExc(jemexc, 
                             this, 
                             JEMSys.TraceLvl5, 
                             "InternalStoreData: jemexc");
      throw jemexc;
    }
    catch(Exception exc) {
      JEMSys.TraceExc(exc, 
                             this, 
                             JEMSys.TraceLvl5, 
                             "InternalStoreData: exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_UPDATE_ERROR", exc);
    }
    JEMSys.Trace(this, JEMSys.TraceLvl5, "InternalStoreData: end");
    return polytoken;
  }


  // method:  SignalCompletionToDependents
  //
  // purpose:  We use this routine to signal to the dependents that this
  //           reaction committed/rolledback i.e. the reaction is no longer
  //           active.
  //           dependent reactions are those waiting on completion-tag delivery
  //           for this reaction.
  void SignalCompletionToDependents(boolean iscommit_flag)
  {
    JEMPolyTuple polytup = null;
    String rxncmpltagtxt = null;
    // Does nothing when the reaction has no completion tag. On commit a STORE tuple carrying a
    // DESCR_COMMIT context is stored under the tag; on rollback an exception tuple with a
    // DESCR_ROLLBACK context and a selector naming RXNROLLBACK. Failures are traced and not
    // rethrown, so the signal cannot abort commit or rollback.
    JEMSys.Trace(this, JEMSys.TraceLvl5, "SignalCompletionToDependents: begin");

    JEMTag cmpltag = getCompletionTag();
    if(cmpltag == null) {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "SignalCompletionToDependents: !cmpltag; ret");
      return;
    }
    int store;
    try {
      if(iscommit_flag) {
        // commit
        JEMCompletionCtx cmplctx = new JEMCompletionCtx("TUPTYPE_RXN",
                                                "DESCR_COMMIT");
        // Index 0 and no selector: dependents waiting on the completion tag match it by tag alone.
        JEMTuple cmpltup = new JEMTuple("TUPTYPE_STORE",
                                   0,
                                   cmpltag,
                                   null,
                                   cmplctx);
        polytup = new JEMPolyTuple("TUPTYPE_STORE");
        polytup.AddTuple(cmpltup);
        // RXNSTORE_DATA makes InternalStoreData build a TOKOP_STORE token with reason
        // TOKRS_NORMAL.
        store = RXNSTORE_DATA;
      }
      else {
        // rollback
        JEMCompletionCtx cmplctx = new JEMCompletionCtx("TUPTYPE_RXN",
                                                "DESCR_ROLLBACK");
        // The selector names the exception as RXNROLLBACK so dependents can tell a rolled-back
        // reaction from a committed one.
        JEMSelector cnd = new JEMSelector("JEMSELECTORNAME_EXCEPTION$",
                                        "RXNROLLBACK");
        JEMPolySelector polycnd = new JEMPolySelector();
        polycnd.AddSelector(cnd);
        JEMTuple exctup = new JEMTuple("TUPTYPE_EXC",
                                 0,
                                 cmpltag,
                                 polycnd,
                                 cmplctx);
        polytup = new JEMPolyTuple("TUPTYPE_EXC");
        polytup.AddTuple(exctup);
        // RXNSTORE_EXC makes InternalStoreData build TOKOP_EXC / TOKRS_EXC.
        store = RXNSTORE_EXC;
      }
      // The OBJ context type is passed so InternalStoreData does not derive one from the tuple;
      // delay and flags are 0.
      JEMPolyToken polytoken = InternalStoreData("JEMPORTHANDLETYPE_OBJ",
                                                 polytup,
                                                 null,
                                                 0,
                                                 store,
                                                 0);
      // Deferred with RXNSTOREMODE_DISK, as store data is. Timers use RXNSTOREMODE_ENQ.
      AddDeferPolyToken(polytoken,RXNSTOREMODE_DISK);
    }
    catch(Exception exc) {
      JEMSys.TraceExc(exc, 
                             this, 
                             JEMSys.TraceLvl5, 
                             "SignalCompletionToDependents: exc");
    }
    JEMSys.Trace(this, JEMSys.TraceLvl5, "SignalCompletionToDependents: end");
    return;
  }
  
  // method:  TryAutoRegisterPreRxns
  //
  // purpose: check a autoreg pre root rxn.
  static void TryAutoRegisterPreRxns(BigDecimal newscn,
                                     JEMRefAutoReg refautoreg)
  {
    // Proceeds only when the holder names a process and a reaction whose flags carry 1024
    // (AUTOREGROOTPRE) or 2048 (AUTOREGPOST); it then runs the pre pass with usrflags 1024 even
    // when only 2048 is set. Failures are traced and swallowed.
    if(refautoreg != null)
      refautoreg.Print("TryAutoRegisterPreRxns");
    if((refautoreg == null) ||
       refautoreg.getProcess() == null ||
       refautoreg.getReaction() == null ||
       !(JEMSys.Bit(refautoreg.getReaction().getFlags(), 1024L) ||
         JEMSys.Bit(refautoreg.getReaction().getFlags(), 2048L))) {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "TryAutoRegisterPreRxns; !autoreg of ||rxns");
      return;
    }
    JEMSys.Trace(null, JEMSys.TraceLvl5, "TryAutoRegisterPreRxns; autoreg of ||rxns");
    try { 
      InternalAutoRegisterRxns(refautoreg.getProcess(),
                               refautoreg.getReaction(),
                               newscn,
                               1024L);
    }
    catch(JEMException JEMexc)
    {
      JEMSys.TraceExc(JEMexc, 
                             null, 
                             JEMSys.TraceLvl5, 
                             "TryAutoRegisterRxns: JEM exc; eatit");
    }
    catch(Exception exc)
    {
      JEMSys.TraceExc(exc, 
                             null, 
                             JEMSys.TraceLvl5, 
                             "TryAutoRegisterRxns: exc; eatit");
    }
    JEMSys.Trace(null, JEMSys.TraceLvl5, "TryAutoRegisterPreRxns; end");
    return;
  }
  
  // method:  AutoRegisterRxns
  //
  // purpose:  register all rxns that are set autoreg root.
  void AutoRegisterRxns(BigDecimal newscn, long usrflags)
    throws JEMException
  {
    // Instance form using this reaction and its process; commit calls it with 18432 (2048
    // AUTOREGPOST plus 16384 REGDATA) and InternalCommitRxn with 2048 alone, which splits data
    // templates from reaction templates.
    InternalAutoRegisterRxns(JEMprs,this,newscn,usrflags);
  }
  
  // method:  InternalAutoRegisterRxns
  //
  // purpose:  register all rxns that are set autoreg root.
  //           return true if one or more templates were found.
  //           flag bits: 1024 autoreg root pre, 2048 autoreg root post,
  //           4096 serialize, 16384 register post data.
  static boolean InternalAutoRegisterRxns(JEMSProcess stoprs,
                                          JEMSReaction storxn,
                                          BigDecimal newscn,
                                          long usrflags)
    throws JEMException
  {
    // Finds auto-registration templates for storxn and registers each one that fits usrflags.
    // Returns true as soon as the template vector has an entry, even if every entry is then
    // skipped, and false when stoprs or storxn is null or nothing was found.
    Vector fndrxnvec = null;
    String iid=null;
    String aid=null;
    String templiid = null;
    String templaid = null;
    JEMHandle handle = null;
    String templprspeid = null;
    String prspeid = null;
    String rxnpeid = null;
    long rxnflags = 0;
    long autorxnflags = 0;
    boolean regany_flag = false;

    JEMSys.Trace(null, JEMSys.TraceLvl5, "JEMSReaction::InternalAutoRegisterRxns: begin");
    if(stoprs == null || storxn == null) {
      JEMSys.Trace(null,JEMSys.TraceLvl5,"InternalAutoRegisterRxns: !stoprs || !storxn; ret false");
      return regany_flag;
    }
    try {
      iid = storxn.getIid();
      aid = storxn.getAid();
      prspeid = storxn.getProcessPeid();
      rxnpeid = storxn.getReactionPeid();
      handle = storxn.getJEMHandle();
      rxnflags = storxn.getFlags();
      
      templaid = handle.getImplId();
      // Templates are searched under a synthetic process id; for example process peid P and
      // reaction peid R give JEMAutoPeid$P$R, matched with the handle's implementation id as aid.
      templprspeid = new StringBuffer().append("JEMAutoPeid$").append(prspeid).append("$").append(rxnpeid).toString();
      
      //for an autoreg root pre, register timers for the function tuples
      //that have a timeout.
      if(JEMSys.Bit(usrflags, 1024L)) {
        // For each function tuple with a timeout a timer is registered and applied at once; the
        // timer flags carry token bit 2048, which ConvertFromPolyTokenFlags turns into FORCE 8192,
        // so an SSA violation does not fail the timer.
        if(storxn.getFunPolyTuple() != null) {
          JEMSys.Trace(null,JEMSys.TraceLvl5,"InternalAutoRegisterRxns: AUTOREGROOTPRE");
          try {
            long[] timerflags = new long[1];
            JEMSys.Bicall(timerflags);
            JEMSys.Bis(timerflags, 2048L);
            JEMPolyTuple funpolytuple = storxn.getFunPolyTuple();
            for(int jj=0;jj<funpolytuple.getSize();jj++)
            {
              JEMSys.Trace(null,JEMSys.TraceLvl5,new StringBuffer().
                                  append("InternalAutoRegisterRxns:for:").append(new Integer(jj).toString()).toString());
              JEMTuple funtup = funpolytuple.getCurrTuple(jj);
              // A timeout of 0 means no timer for that tuple.
              if(funtup != null && funtup.getTimeout() == 0)
                continue;
              // The timer tag is derived from the tuple index and process peid, and the tuple
              // timeout becomes the timer delay.
              storxn.registerReactionTimer(JEMTag.getInTimerTagByIndx(funtup.getIndx(),prspeid).toString(),
                                           null,
                                           funtup.getTimeout(),
                                           timerflags[0]);
              try {
                // ApplyDeferPolyToken writes the whole DeferLst with no SCN, not only this timer;
                // a failure is traced and the next tuple still gets its timer.
                storxn.ApplyDeferPolyToken(null);
              }
              catch(JEMException JEMexc)
              {
                JEMSys.TraceExc(JEMexc, 
                                       null, 
                                       JEMSys.TraceLvl5, 
                                       "InternalAutoRegisterRxns: JEM exc-1");
              }
              catch(Exception exc)
              {
                JEMSys.TraceExc(exc, 
                                       null, 
                                       JEMSys.TraceLvl5, 
                                       "InternalAutoRegisterRxns: exc-1");
              }
            }
          }
          catch(JEMException JEMexc)
          {
            JEMSys.TraceExc(JEMexc, 
                                   null, 
                                   JEMSys.TraceLvl5, 
                                   "InternalAutoRegisterRxns: JEM exc-2; eatit");
          }
          catch(Exception exc)
          {
            JEMSys.TraceExc(exc, 
                                   null, 
                                   JEMSys.TraceLvl5, 
                                   "InternalAutoRegisterRxns: exc-2; eatit");
          }
        }
      }
      
      // find root templates.
      if(handle.getUsePolyContract() != null) {
        JEMPolyContract usepolyContract = handle.getUsePolyContract();
        int k;
        // Contracts are scanned from the last index down to 0, each FindAll appending to the same
        // vector, and the JEMREGIID$ templates are appended last.
        for(k=usepolyContract.getSize()-1;k>=0;k--) {
          JEMSys.Trace(null, JEMSys.TraceLvl5,
                       new StringBuffer().
                         append("InternalAutoRegisterRxns:FindAll(Handle.ContractId); inside for:").
                         append(new Integer(k).toString()).toString());
          JEMContract JEMContract1 = usepolyContract.getCurrContract(k);
          templiid = JEMContract1.getContractId();
          //match against implementationid to ensure proper instance.
          fndrxnvec = FindAll(templiid,templaid,templprspeid,fndrxnvec);
        }
      }
      JEMSys.Trace(null, JEMSys.TraceLvl5,"InternalAutoRegisterRxns:FindAll(BUS_REGIID):");
      //match against implementationid to ensure proper instance.
      fndrxnvec = FindAll("JEMREGIID$",templaid,templprspeid,fndrxnvec);

      // FindAll creates a vector when given null, so this guard only covers a null returned by it;
      // an empty vector skips the loop and returns false.
      if(fndrxnvec == null) {
        JEMSys.Trace(null,JEMSys.TraceLvl5,"InternalAutoRegisterRxns: fndrxnvec==null; ret null");
        return regany_flag;
      }
      int ii;
      for(ii=0;ii<fndrxnvec.size();ii++) {
        JEMSReaction autorxn = null;
        regany_flag = true;
        JEMSys.Trace(null, JEMSys.TraceLvl5,
                     new StringBuffer().append("InternalAutoRegisterRxns:inside while-----:").
                       append(new Integer(ii).toString()).toString());
        try {
          autorxn = (JEMSReaction) fndrxnvec.elementAt(ii);
          autorxnflags = autorxn.getFlags();
        }
        catch(ArrayIndexOutOfBoundsException exc) {
          break;
        }
        // 1. skip serialized templates when the current rxn is not serialized.
        PrintRxnFlags("JEMSReaction::InternalAutoRegisterRxns; usrflags",usrflags);
        PrintRxnFlags("JEMSReaction::InternalAutoRegisterRxns; rxnflags",rxnflags);
        PrintRxnFlags("JEMSReaction::InternalAutoRegisterRxns; autorxnflags",autorxnflags);
        // Example: a current reaction with flags 0 skips a template flagged 4096, while a current
        // reaction with 4096 accepts templates with or without it.
        if(!JEMSys.Bit(rxnflags,4096L) &&
           JEMSys.Bit(autorxnflags,4096L)) {
          JEMSys.Trace(null, JEMSys.TraceLvl2,
                       "InternalAutoRegisterRxns: current rxn flags is has not the SERIALIZE flag set; skipping registering this rxn");
          autorxn.Print("");
          continue;
        }

        // 2. the caller's flags must agree with the template's flags.
        if((JEMSys.Bit(usrflags, 1024L) &&
             !JEMSys.Bit(autorxnflags, 1024L)) ||
            (JEMSys.Bit(usrflags, 2048L) &&
             !JEMSys.Bit(autorxnflags, 2048L)) ||
            (JEMSys.Bit(autorxnflags, 2048L) &&
             JEMSys.Bit(autorxnflags, 16384L) &&
             !JEMSys.Bit(usrflags, 16384L))) {
          // Example: usrflags 2048 against a template of 18432 is skipped here because the
          // template has REGDATA and the caller does not.
          JEMSys.Trace(null, JEMSys.TraceLvl5, "InternalAutoRegisterRxns: AUTOREG flags mismatch2; cont");
          continue;
        }

        // Three outcomes: a template with 1024, or with 2048 and REGDATA on neither side, is
        // registered as a reaction; a template with 2048 and 16384, when usrflags also has 16384,
        // has its tuples stored as data; anything else is a no-op. Commit's 18432 pass therefore
        // only stores data, and the 2048 pass only registers reactions.
        if(JEMSys.Bit(autorxnflags, 1024L) ||
           (JEMSys.Bit(autorxnflags, 2048L) &&
           !JEMSys.Bit(autorxnflags, 16384L) &&
           !JEMSys.Bit(usrflags, 16384L))) {
          try {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "InternalAutoRegisterRxns: AUTOREGROOTPRE|(AUTOREGPOST&!REGDATA)");
            // The template's input tuples are retyped to TUPTYPE_MATCH; the new reaction uses the
            // template's Rid and peid but the current reaction's recursion id, starts from the
            // template's flags, and is registered with histvis false and postrxn true.
            if(autorxn.getInPolyTuple() != null)
              autorxn.getInPolyTuple().setType("TUPTYPE_MATCH");
            InternalRegisterReaction(stoprs,
                                     storxn,
                                     iid,
                                     aid,
                                     handle,
                                     autorxn.getRid(),
                                     storxn.getRecursId(),
                                     prspeid,
                                     autorxn.getReactionPeid(),
                                     autorxn.getGrpid(),
                                     autorxn.getPriority(),
                                     autorxn.getReactionTtl(),
                                     autorxn.getDescription(),
                                     autorxn.getInPolyTuple(),
                                     autorxn.getSchema(),
                                     autorxn.getAuxCtx(),
                                     autorxnflags, // start with the flags of the template
                                     false,
                                     true,
                                     newscn);
          }
          catch(JEMException JEMexc)
          {
            JEMSys.TraceExc(JEMexc, 
                                   null, 
                                   JEMSys.TraceLvl5, 
                                   "InternalAutoRegisterRxns: JEM exc-3; eatit");
          }
          catch(Exception exc)
          {
            JEMSys.TraceExc(exc, 
                                   null, 
                                   JEMSys.TraceLvl5, 
                                   "InternalAutoRegisterRxns: exc-3; eatit");
          }
        } else if(JEMSys.Bit(autorxnflags, 2048L) &&
                  JEMSys.Bit(autorxnflags, 16384L) &&
                  JEMSys.Bit(usrflags, 16384L)) {
            try {
              JEMSys.Trace(null, JEMSys.TraceLvl5, "InternalAutoRegisterRxns: AUTOREGPOST&REGDATA");
              JEMAuxCtx rxnauxctx = autorxn.getAuxCtx();
              rxnauxctx.Print("InternalAutoRegisterRxns::");
              // Slot 0 of the template's aux context must hold the data flags as a Long; another
              // type raises ClassCastException, which the catch below traces and skips.
              long dataflags = ((Long) rxnauxctx.getValueByIndx(0)).longValue();
              AutoRegisterData(stoprs,
                               storxn,
                               usrflags,
                               autorxn.getInPolyTuple(),
                               dataflags);
            }
            catch(JEMException JEMexc)
            {
              JEMSys.TraceExc(JEMexc, 
                                     null, 
                                     JEMSys.TraceLvl5, 
                                     "InternalAutoRegisterRxns: JEM exc-4; eatit");
            }
            catch(Exception exc)
            {
              JEMSys.TraceExc(exc, 
                                     null, 
                                     JEMSys.TraceLvl5, 
                                     "InternalAutoRegisterRxns: exc-4; eatit");
            }
        } else {
          JEMSys.Trace(null, JEMSys.TraceLvl5, "InternalAutoRegisterRxns: NOOP");
        }
      }
    }
    catch(JEMException jemexc) {
      JEMSys.TraceExc(jemexc, 
                             null, 
                             JEMSys.TraceLvl5, 
                             "InternalAutoRegisterRxns: jemexc");
      throw jemexc;
    }
    catch(Exception exc) {
      JEMSys.TraceExc(exc, 
                             null, 
                             JEMSys.TraceLvl5, 
                             "InternalAutoRegisterRxns: exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_REGISTER_ERROR", exc);
    }
    JEMSys.Trace(null, JEMSys.TraceLvl5, "InternalAutoRegisterRxns: end");
    return regany_flag;
  }

  // method:  AutoRegisterData
  //
  // purpose:  add any POST non-rxn data found in the root reaction template
  //           autoreg pass.
  static void AutoRegisterData(JEMSProcess stoprs,
                               JEMSReaction storxn,
                               long usrflags,
                               JEMPolyTuple polytup,
                               long dataflags)
     throws JEMException
  {
    // Turns each tuple of a template polytuple into a deferred token: TIMER polytuples become
    // timer exception tokens queued in ENQ mode, STORE polytuples become store tokens in DISK mode
    // with the tuple timeout as delay. Per-tuple failures are traced and skipped.
    JEMPolyToken polytoken = null;    
    String polytype;
    
    JEMSys.Trace(null, JEMSys.TraceLvl5, "AutoRegisterData: begin");
    try {
      if(polytup == null) {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "AutoRegisterData: !polytup; ret");
        return;
      }
      
      // The type is read once from the polytuple, so every tuple takes the same branch; an unknown
      // type ends the loop after the first tuple without storing anything.
      polytype = polytup.getType();
      polytup.Print("AutoRegisterData:: InPolyTuple");
      for(int jj=0;jj<polytup.getSize();jj++)
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5,
                     new StringBuffer().append("AutoRegisterData:for:").append(new Integer(jj).toString()).toString());
        JEMTuple tup = polytup.getCurrTuple(jj);
  
        if(polytype.equals("TUPTYPE_TIMER")) {
          JEMSys.Trace(null, JEMSys.TraceLvl5, "AutoRegisterData: _TIMER data");
          try {
            polytoken = InternalRegisterReactionTimer(storxn,
                                                      tup,
                                                      dataflags);
            // Timer tokens are deferred with RXNSTOREMODE_ENQ.
            storxn.AddDeferPolyToken(polytoken,RXNSTOREMODE_ENQ);
          }
          catch(JEMException jemexc) {
            JEMSys.TraceExc(jemexc, null, JEMSys.TraceLvl5, "AutoRegisterRxns: jem exc-1");
          }
          catch(Exception exc) {
            JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "AutoRegisterRxns: exc-1");
          }
        } else if(polytype.equals("TUPTYPE_STORE")) {
          JEMSys.Trace(null, JEMSys.TraceLvl5, "AutoRegisterData: _STORE data");
          try {
            JEMPolyTuple datpolytup=null;
            // Each STORE tuple gets its own one-tuple polytuple so a failure of one tuple does not
            // affect the others.
            datpolytup = new JEMPolyTuple("TUPTYPE_STORE");
            datpolytup.AddTuple(tup);
            polytoken = storxn.InternalStoreData("JEMPORTHANDLETYPE_UNKNOWN",
                                                 datpolytup,
                                                 null,
                                                 tup.getTimeout(),
                                                 RXNSTORE_DATA,
                                                 dataflags);
            storxn.AddDeferPolyToken(polytoken,RXNSTOREMODE_DISK);
          }
          catch(JEMException jemexc) {
            JEMSys.TraceExc(jemexc, null, JEMSys.TraceLvl5, "AutoRegisterRxns: jem exc-2");
          }
          catch(Exception exc) {
            JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "AutoRegisterRxns: exc-2");
          }
        } else {
          JEMSys.Trace(null, JEMSys.TraceLvl5, "AutoRegisterData: Unknown tup type");
          break;
        }
      }
    }
    catch(Exception exc) {
      JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "AutoRegisterRxns: exc");
      // Only a failure outside the per-tuple catches, such as a null tuple, reaches here; it is
      // rethrown as RXN_REGISTER_ERROR without the cause.
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_REGISTER_ERROR");
    }
    JEMSys.Trace(null, JEMSys.TraceLvl5, "AutoRegisterData: end");
  }

  /**
   * Delivers retobjinst, a return value or a Throwable, through the reaction's continuations as
   * part of commit or rollback. Dynamic continuations win over registered ones; with neither, a
   * one-element default is built toward the return target. Continuations whose port type is MATCH,
   * RET, EXC or SND go to SendContinuation, others are skipped, and any exception is traced and
   * swallowed.
   */
  void ApplyContinuation(Object retobjinst)
      throws JEMException
  {
    JEMSession jemsess = null;
    JEMDfbus dfbus = null;
    JEMContin[] contarr = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5, "ApplyContinuation: begin");
    try
    {
      jemsess = JEMSession.getSessCtx();
      dfbus = jemsess.getDfbus();
      // A null result means nothing to deliver.
      if (retobjinst == null)
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5,
                     "ApplyContinuation: !retobjinst; ret");
        return;
      }
      String retiid = JEMprs.getRetIid();
      String retaid = JEMprs.getRetAid();
      JEMHandle rethandle = JEMprs.getRetJEMHandle();
      JEMPolyTuple retpolytup = JEMprs.getRetPolyTuple();
      Class retclass = retobjinst.getClass();
      JEMSys.Trace(null, JEMSys.TraceLvl5,
                   "ApplyContinuation: retobjinst-ClassName=" +
                   retclass.getName() +
                   "|iid=" + Iid + "|aid=" + Aid +
                   "|retiid=" + retiid + "|retaid=" + retaid);
      if (Handle != null)
        Handle.Print("|handle");
      if (rethandle != null)
        rethandle.Print("|rethandle");
      contarr = getRxnContinuation();
      if (contarr == null)
      {
        // With no continuation and no return polytuple, delivery goes ahead only when both ids are
        // the origin values; any other target ends here.
        if (retpolytup == null &&
            (!retiid.equals("JEMORIGINIID") ||
             !retaid.equals("JEMORIGINAID")))
        {
          JEMSys.Trace(null, JEMSys.TraceLvl5,
                       "ApplyContinuation: (!RetPolyTuple & !ORIGIN) | isExc; ret");
          return;
        }
        // A return to the origin, where either id matches, also needs FlagsInMem bit 2 from
        // setReturnFromOriginator, which the constructor sets by default.
        if ((retiid.equals("JEMORIGINIID") ||
             retaid.equals("JEMORIGINAID")) &&
            !JEMSys.Bit(getFlagsInMem(), 2L))
        {
          JEMSys.Trace(null, JEMSys.TraceLvl5,
                       "ApplyContinuation: ORIGIN) & !RXNFLAGMEM_RETORIG; ret");
          return;
        }
        // no stored continuation: build a default return or exception one
        contarr = new JEMContin[1];
        // A Throwable builds an EXC check tuple whose selector carries the exception's class name;
        // any other object builds a RET check tuple typed by the object's class.
        if (retobjinst instanceof Throwable)
        {
          JEMPolyTuple chkpolytup = new JEMPolyTuple("TUPTYPE_EXC");
          Throwable invocationexc = (Throwable)retobjinst;
          Class condexccl = invocationexc.getClass();
          JEMSelector cnd =
              new JEMSelector("JEMSELECTORNAME_EXCEPTION$",
                              condexccl.getName());
          JEMPolySelector polycnd = new JEMPolySelector();
          polycnd.AddSelector(cnd);
          // Without a return polytuple the check tuple uses ReturnIndx and no tag, and a missing
          // return handle falls back to this reaction's own handle.
          if (retpolytup == null)
          {
            JEMTuple chktup =
                new JEMTuple("TUPTYPE_EXC", ReturnIndx, null, polycnd,
                             condexccl, 0L, 0L);
            chkpolytup.AddTuple(chktup);
            if (rethandle == null)
              rethandle = Handle;
          }
          else
          {
            int retIndx = ReturnIndx;
            // ReturnIndx past the last return tuple falls back to 0; for example ReturnIndx 3 with
            // two return tuples uses tuple 0, and the exception tuple reuses that tuple's tag.
            if (retIndx > retpolytup.getSize() - 1)
              retIndx = 0;
            JEMTuple chktup = retpolytup.getCurrTuple(retIndx);
            JEMTuple exctup =
                new JEMTuple("TUPTYPE_EXC", retIndx,
                             chktup.getTag().toString(), polycnd,
                             condexccl, 0L, 0L);
            chkpolytup.AddTuple(exctup);
          }
          JEMPortHandle contjee =
              jemsess.createThrowExceptionPortHandleInternal(Iid, Aid,
                                                             Handle,
                                                             PrsPeid,
                                                             retiid,
                                                             retaid,
                                                             rethandle,
                                                             null,
                                                             chkpolytup);
          contarr[0] = new JEMContin();
          contarr[0].createContin(contjee, null, 0L);
        }
        else
        {
          JEMPolyTuple chkpolytup = new JEMPolyTuple("TUPTYPE_RET");
          if (retpolytup == null)
          {
            JEMTuple chktup =
                new JEMTuple("TUPTYPE_RET", ReturnIndx, null, null,
                             retclass, 0L, 0L);
            chkpolytup.AddTuple(chktup);
            if (rethandle == null)
              rethandle = Handle;
          }
          else
          {
            // Same clamp as the exception branch; the matching return tuple itself becomes the
            // check tuple.
            int retIndx = ReturnIndx;
            if (retIndx > retpolytup.getSize() - 1)
              retIndx = 0;
            JEMTuple chktup = retpolytup.getCurrTuple(retIndx);
            chkpolytup.AddTuple(chktup);
          }
          JEMPortHandle contjee =
              jemsess.createReturnPortHandleInternal(Iid, Aid, Handle,
                                                     PrsPeid, retiid,
                                                     retaid, rethandle,
                                                     null, chkpolytup);
          contarr[0] = new JEMContin();
          contarr[0].createContin(contjee, null, 0L);
        }
      }
      for (int ii = 0; ii < contarr.length; ii++)
      {
        JEMContin cont = contarr[ii];
        if (cont != null)
        {
          cont.Print("ApplyContinuation: cont-" + ii);
          JEMPortHandle contjee = cont.getContJee();
          // Continuations with any other port type are skipped with a trace.
          if (!contjee.getCtxType().equals("JEMPORTHANDLETYPE_MATCH") &&
              !contjee.getCtxType().equals("JEMPORTHANDLETYPE_RET") &&
              !contjee.getCtxType().equals("JEMPORTHANDLETYPE_EXC") &&
              !contjee.getCtxType().equals("JEMPORTHANDLETYPE_SND"))
          {
            JEMSys.Trace(null, JEMSys.TraceLvl5,
                         "ApplyContinuation: port handle Invalid; cont");
          }
          else
            SendContinuation(cont, retobjinst);
        }
      }
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5,
                      "ApplyContinuation: exc");
    }
    JEMSys.Trace(null, JEMSys.TraceLvl5, "ApplyContinuation: end");
  }

  /**
   * Sends retobjinst according to the port type: MATCH issues a call, RET goes through returnData,
   * EXC through throwException, SND is declared and sent. Index, tag and timeout come from the
   * first check tuple when there is one, otherwise 0, null and 0; any exception is traced and
   * swallowed.
   */
  void SendContinuation(JEMContin cont, Object retobjinst)
      throws JEMException
  {
    JEMDfbus dfbus = null;
    JEMPortHandle contjee = null;
    int indx = 0;
    JEMTag tag = null;
    long timeout = 0L;

    JEMSys.Trace(null, JEMSys.TraceLvl5, "SendContinuation: begin");
    try
    {
      dfbus = JEMsess.getDfbus();
      contjee = cont.getContJee();
      JEMHandle callhandle = contjee.getJEMHandle();
      JEMPolyTuple chkpolytup = contjee.getChkPolyTuple();
      JEMTuple chktup = null;
      if (chkpolytup != null)
      {
        chktup = chkpolytup.getCurrTuple(0);
        if (chktup != null)
          chktup.Print("SendContinuation: chktup");
      }
      // Call and send targets get a completed handle: a missing primary key is copied from this
      // reaction's handle and this handle's contracts are added.
      if (contjee.getCtxType().equals("JEMPORTHANDLETYPE_MATCH") ||
          contjee.getCtxType().equals("JEMPORTHANDLETYPE_SND"))
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5,
                     "SendContinuation: _CALL | _SND");
        if (callhandle.IsPrimaryKeyNull())
          callhandle.setPrimaryKey(Handle.getPrimaryKey());
        try
        {
          callhandle.addUsePolyContract(Handle.getUsePolyContract());
        }
        catch (JEMException jemexc)
        {
          // an already present contract is fine
          String exctxt = jemexc.getTxt();
          if (!exctxt.equals("OBJ_DUP"))
            throw jemexc;
        }
        // The placeholder iid JEMCURRIID- stands for this reaction's Iid; the aid is then fixed
        // for the target handle and process peid.
        if (contjee.getIid().equals("JEMCURRIID-"))
          contjee.setIid(Iid);
        String newaid =
            JEMDfbus.fixAid(contjee.getAid(), callhandle,
                            contjee.getProcessPeid());
        contjee.setAid(newaid);
      }
      long[] fixtokflags = new long[1];
      fixtokflags[0] = contjee.getFlags();
      // The call's input tuple carries retobjinst at the check tuple's index with its selector and
      // flags; the check tuple's tag is read but the call tuple is built without one, and the
      // timeout is passed to callInternal.
      if (contjee.getCtxType().equals("JEMPORTHANDLETYPE_MATCH"))
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "SendContinuation: _CALL");
        if (chktup != null)
        {
          indx = chktup.getIndx();
          tag = chktup.getTag();
          timeout = chktup.getTimeout();
        }
        JEMPolyTuple inpolytup = new JEMPolyTuple("TUPTYPE_CALL");
        JEMTuple tup =
            new JEMTuple("TUPTYPE_CALL", indx, null, null, retobjinst,
                         0L, 0L);
        if (chktup != null)
        {
          tup.setPolySelector(chktup.getPolySelector());
          tup.setFlags("TUPTYPE_CALL", chktup.getFlags());
        }
        inpolytup.AddTuple(tup);
        inpolytup.Print("SendContinuation: _SND; inpolytup");
        JEMsess.callInternal(contjee, null, null, null, inpolytup, null,
                             null, timeout, fixtokflags[0]);
      }
      else if (contjee.getCtxType().equals("JEMPORTHANDLETYPE_RET"))
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "SendContinuation: _RET");
        if (chktup != null)
        {
          indx = chktup.getIndx();
          tag = chktup.getTag();
          timeout = chktup.getTimeout();
        }
        JEMTuple tup = null;
        // The return tuple keeps the check tuple's tag, and returnData is called with no send
        // port, no delay and the port's flags.
        tup = new JEMTuple("TUPTYPE_RET", indx, tag, null, retobjinst);
        if (chktup != null)
        {
          tup.setPolySelector(chktup.getPolySelector());
          tup.setFlags("TUPTYPE_RET", chktup.getFlags());
        }
        tup.Print("SendContinuation: _RET; rettup");
        returnData(tup, null, null, null, 0L, fixtokflags[0]);
      }
      else if (contjee.getCtxType().equals("JEMPORTHANDLETYPE_EXC"))
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "SendContinuation: _EXC");
        if (chktup != null)
        {
          indx = chktup.getIndx();
          tag = chktup.getTag();
          timeout = chktup.getTimeout();
        }
        JEMTuple tup = null;
        // Exceptions go through throwException with the check tuple's tag, so its tag and target
        // checks apply to them too.
        tup = new JEMTuple("TUPTYPE_EXC", indx, tag, null, retobjinst);
        if (chktup != null)
        {
          tup.setPolySelector(chktup.getPolySelector());
          tup.setFlags("TUPTYPE_EXC", chktup.getFlags());
        }
        tup.Print("SendContinuation: _EXC; rettup");
        throwException(tup, null, null, null, 0L, fixtokflags[0]);
      }
      else if (contjee.getCtxType().equals("JEMPORTHANDLETYPE_SND"))
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "SendContinuation: _SND");
        // SND overrides the port's iid and aid with this reaction's own before declaring the tuple
        // in SsaLst and sending it with the check tuple's timeout as delay.
        contjee.setIid(Iid);
        contjee.setAid(Aid);
        if (chktup != null)
        {
          indx = chktup.getIndx();
          tag = chktup.getTag();
          timeout = chktup.getTimeout();
        }
        JEMTuple tup =
            new JEMTuple("TUPTYPE_SND", indx, tag, null, retobjinst);
        if (chktup != null)
        {
          tup.setPolySelector(chktup.getPolySelector());
          tup.setFlags("TUPTYPE_SND", chktup.getFlags());
        }
        tup.Print("SendContinuation: _SND; sndtup");
        declareData(contjee.getIid(), contjee.getAid(), tup, 0L);
        JEMsess.sendDataInternal(contjee, tup, null, timeout,
                                 fixtokflags[0]);
      }
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5,
                      "SendContinuation: exc; eatit");
    }
    JEMSys.Trace(null, JEMSys.TraceLvl5, "SendContinuation: end");
  }

  /**
   * Ends a reaction successfully. The order is fixed: data part of post auto-registration,
   * completion signal, continuations, optional replication and termination flags, then
   * InternalCommitRxn, which writes the tokens and rows and commits the transaction; the
   * continuations therefore run inside the transaction being committed.
   */
  void commit(Object retobjinst)
      throws JEMException
  {
    JEMSDfbus sdfbus = (JEMSDfbus)JEMsess.getSDfbus();
    BigDecimal newscn = JEMSys.JEM_NOSCN;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "commit:begin");
    Print("commit");
    // Commits only when the in-memory state allows it and the transaction is not marked for
    // rollback; otherwise the reaction is rolled back without discarding.
    if (!StateInMem.equals("RXNSTMEM_RBONLY") &&
        JEMSSys.JEMtxn.TxnGetStatus() != javax.transaction.Status.STATUS_MARKED_ROLLBACK)
    {
      // RBONLYDISCARD is handled inside the commit branch: the reaction is rolled back and
      // recorded as discarded instead of committed.
      if (StateInMem.equals("RXNSTMEM_RBONLYDISCARD"))
      {
        rollback(retobjinst, true);
        return;
      }
      // AUTOREGPOST stores template data here with 18432 (2048 plus REGDATA 16384); the reaction
      // templates follow in InternalCommitRxn with 2048 alone.
      if (JEMSys.Bit(getFlags(), 2048L))
        AutoRegisterRxns(null, 18432L);
      SignalCompletionToDependents(true);
      ApplyContinuation(retobjinst);
      // REPLICATE (16) re-registers this reaction under the next recursion id unless that already
      // happened; the reaction flags are converted to token flags, for example 16 becomes token
      // bit 32, which replicate converts back.
      if (JEMSys.Bit(Flags, 16L) && !getReplicatedFlag())
      {
        long polytokflags = ConvertToPolyTokenFlags(getFlags());
        replicate(0, null, null, null, polytokflags);
      }
      // IXNTERM (128) and PRSTERM (256) set the same bits on the owning process's flags, which
      // InternalCommitRxn writes with JEMSProcess.Update.
      if (JEMSys.Bit(Flags, 128L))
        forceInteractionTermination();
      if (JEMSys.Bit(Flags, 256L))
        forceProcessTermination();
      InternalCommitRxn(newscn);
      JEMSys.Trace(this, JEMSys.TraceLvl5, "commit:end");
      return;
    }
    // Reached when the in-memory state is RBONLY or the transaction is marked rollback-only; the
    // reaction is rolled back for another attempt instead of discarded.
    rollback(retobjinst, false);
  }

  void InternalCommitRxn(BigDecimal newscn)
      throws JEMException
  {
    JEMsess.getDfbus();
    JEMSDfbus sdfbus = (JEMSDfbus)JEMsess.getSDfbus();
    JEMSProcess loadprs = null;
    String iid = null;
    String aid = null;
    boolean succ_flag = false;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "InternalCommitRxn:begin");
    try
    {
      iid = getIid();
      aid = getAid();
      // Serialized reactions write their tokens at a fresh SCN from the bus; otherwise the newscn
      // handed in, JEM_NOSCN from commit, is used.
      if (getSerializeFlag())
        newscn = sdfbus.getNewScn();
      // The interaction row must exist and must not carry bit 128, the bit
      // forceInteractionTermination sets; otherwise the commit fails with RXN_END_ERROR before
      // anything is written.
      JEMSProcess loadixn =
          JEMSProcess.LoadFromDisk(JEMSession.getIxnIid(iid),
                                   JEMSession.getIxnAid(iid), 2, false,
                                   false);
      if (loadixn == null || JEMSys.Bit(loadixn.getFlags(), 128L))
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5,
                     "InternalCommitRxn: loadixn & IXNTERM; throw exc");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_END_ERROR");
      }
      loadprs = JEMSProcess.LoadFromDisk(iid, aid, 2, true, false);
      String rxnend = JEMSession.getDateTime(JEMsess);
      // Order: matched input tokens are committed, deferred tokens written at newscn, tokens
      // garbage collected and post templates registered before the state changes, so registration
      // sees the reaction as still running.
      CommitInMatchedTokens();
      ApplyDeferPolyToken(newscn);
      sdfbus.GarbageCollectTokens();
      if (JEMSys.Bit(getFlags(), 2048L))
        AutoRegisterRxns(newscn, 2048L);
      // The reaction and process rows are updated with the same end time taken above.
      setState("RXNST_COMPLETED");
      setStatus("RXNSTATUS_COMMITED");
      Update(rxnend);
      JEMSProcess.Update(iid, aid, JEMprs.getFlags(), rxnend);
      // Matching is re-evaluated over the scopes of the input, deferred and immediate tokens
      // before the lists are cleaned, because BuildEvalLst reads those lists.
      LinkedList evallst = BuildEvalLst();
      EvalMatches(evallst, false);
      CleanSsaLst();
      CleanDeferPolyToken(true);
      JEMprs.CleanDisk(iid, aid);
      // On a failed transaction commit RXN_END_ERROR is thrown and the process memory stays in
      // place; CleanMem runs only after success.
      succ_flag = JEMSSys.JEMtxn.TxnCommit();
      if (!succ_flag)
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_END_ERROR");
      JEMprs.CleanMem();
    }
    catch (JEMException JEMexc)
    {
      JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5,
                      "InternalCommitRxn: JEM exc");
      throw JEMexc;
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5,
                      "InternalCommitRxn: exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_END_ERROR", exc);
    }
    JEMSys.Trace(this, JEMSys.TraceLvl5, "InternalCommitRxn:end");
  }

  void rollback(Object retobjinst, boolean discard_flag)
      throws JEMException
  {
    // Two outcomes: a full transaction rollback that returns without updating the reaction (no
    // savepoint, transaction marked rollback-only, or savepoint rollback failing), or a rollback
    // to the match savepoint followed by retry counting, continuations and InternalRollbackRxn.
    JEMDfbus dfbus = JEMsess.getDfbus();

    JEMSys.Trace(this, JEMSys.TraceLvl5,
                 "rollback:begin; discardrxn=" + discard_flag);
    Print("rollback");
    try
    {
      // without a savepoint or with a failed transaction, roll back fully
      if (getMatchSvpt() == null || JEMSSys.JEMtxn.TxnGetStatus() == javax.transaction.Status.STATUS_MARKED_ROLLBACK)
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5,
                     "InternalRollbackRxn:TxnRollbackToSavepoint failed; RB & ret");
        JEMSSys.JEMtxn.TxnRollback();
        return;
      }
      boolean succ_flag =
          JEMSSys.JEMtxn.TxnRollbackToSavepoint(JEMsess, getMatchSvpt());
      if (!succ_flag)
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5,
                     "InternalRollbackRxn:TxnRollbackToSavepoint failed; RB & ret");
        succ_flag = JEMSSys.JEMtxn.TxnRollback();
        return;
      }
      // Each savepoint rollback counts one retry; when the count reaches the bus maximum, say 3 of
      // 3, dependents receive the rollback signal and ProcessRollback completes the reaction with
      // RXNSTATUS_RXNMAXRETRY.
      setRetryCnt(getRetryCnt() + 1L);
      if (getRetryCnt() == dfbus.getMaxRxnRetry())
        SignalCompletionToDependents(false);
      // Continuations run before the final state is written, with the same result object that
      // commit would have delivered.
      ApplyContinuation(retobjinst);
      InternalRollbackRxn(discard_flag);
    }
    catch (JEMException JEMexc)
    {
      JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "rollback: JEM exc");
      throw JEMexc;
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "rollback: exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_END_ERROR", exc);
    }
    JEMSys.Trace(this, JEMSys.TraceLvl5, "rollback:end");
  }

  void InternalRollbackRxn(boolean discard_flag)
      throws JEMException
  {
    JEMsess.getDfbus();
    JEMSDfbus sdfbus = (JEMSDfbus)JEMsess.getSDfbus();
    JEMSProcess loadprs = null;
    JEMSReaction loadrxn = null;
    String iid = null;
    String aid = null;
    String rid = null;
    BigDecimal newscn = JEMSys.JEM_NOSCN;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "InternalRollbackRxn:begin");
    try
    {
      // Chooses the final state: a discard completes the reaction with RXNSTATUS_RXNDISCARDED,
      // otherwise it returns to RXNST_UNMATCHED with RXNSTATUS_NULL for another match; the
      // maximum-retry rule in ProcessRollback can still override either.
      iid = getIid();
      aid = getAid();
      rid = getRid();
      getRecursId();
      // Same SCN rule as InternalCommitRxn: serialized reactions take a fresh SCN for the rollback
      // writes.
      if (getSerializeFlag())
        newscn = sdfbus.getNewScn();
      JEMSProcess.LoadFromDisk(JEMSession.getIxnIid(iid),
                               JEMSession.getIxnAid(iid), 2, false,
                               false);
      loadprs = JEMSProcess.LoadFromDisk(iid, aid, 2, true, false);
      if (discard_flag)
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5,
                     "InternalRollbackRxn: discard rxn");
        ProcessRollback(newscn, "RXNST_COMPLETED",
                        "RXNSTATUS_RXNDISCARDED");
      }
      else
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5,
                     "InternalRollbackRxn: !discard rxn");
        ProcessRollback(newscn, "RXNST_UNMATCHED", "RXNSTATUS_NULL");
      }
    }
    catch (JEMException JEMexc)
    {
      JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5,
                      "InternalRollbackRxn: JEM exc");
      throw JEMexc;
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5,
                      "InternalRollbackRxn: exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_END_ERROR", exc);
    }
    JEMSys.Trace(this, JEMSys.TraceLvl5, "InternalRollbackRxn:end");
  }


  // -------------------------------------------------------------------------                     


  void ProcessRollback(		  
                       BigDecimal newscn,
                       String state,
                       String status
                       ) 
                       throws JEMException             
  {
    // Undoes the reaction's in-memory work and records the outcome in one transaction: SSA entries
    // and most deferred tokens are dropped, matched input tokens are released, the remaining
    // deferred tokens are written, state and Vid are stored and matching is re-evaluated before
    // the commit.
    JEMDfbus dfbus = JEMsess.getDfbus();  
    JEMSDfbus sdfbus = (JEMSDfbus)JEMsess.getSDfbus();       
    boolean succ_flag;  
    succ_flag = false;
    
    JEMSys.Trace(this, JEMSys.TraceLvl5, "ProcessRollback:begin ;|state="+state
                 +"|status="+status
                 );

    String iid = null;
    String aid = null;

    try
    {
      iid = this.getIid();
      aid = this.getAid(); 

    
      // UNDO  
      this.CleanSsaLst();
      // With cleanall_flag false, CleanDeferPolyToken compares each token's reason with TOKRS_EXC
      // and skips those tokens when Flags has bit 512, which the constructor sets, so exception
      // tokens from the failed run can still be written below.
      this.CleanDeferPolyToken(false);

      if (this.getRetryCnt() == dfbus.getMaxRxnRetry())
      {
          JEMSys.Trace(this, JEMSys.TraceLvl5, "ProcessRollback: Max RxnRetry reached");
          // Reaching the retry maximum overrides the caller's choice: the reaction is completed as
          // RXNSTATUS_RXNMAXRETRY whatever state was requested.
          state = "RXNST_COMPLETED";
          status = "RXNSTATUS_RXNMAXRETRY";
      }
      this.RollbackInMatchedTokens();

      // failures while applying deferred tokens are only traced
      try
      {
          this.ApplyDeferPolyToken(newscn);
      }
      catch (JEMException JEMexc)
      {
          JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, 
                          "ProcessRollback: JEM exc-2");
      }
      catch (Exception exc)
      {
          JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, 
                          "ProcessRollback: exc-2");
      }
      // Once the kept tokens are written, CleanDeferPolyToken(true) drops everything left on the
      // list.
      sdfbus.GarbageCollectTokens();
      this.CleanDeferPolyToken(true);

      // Vid becomes newscn, which stays JEM_NOSCN unless the reaction is serialized.
      this.setVid(newscn);
      this.setState(state);
      this.setStatus(status);

      // A completed reaction gets an end time; matched and unmatched ones are updated with a null
      // end time, and unmatched first runs UnmatchInMatchedTuples.
      if (state.equals("RXNST_COMPLETED"))
      {
          JEMSys.Trace(this, JEMSys.TraceLvl5, "ProcessRollback: RXNST_COMPLETED") ;
          String rxnend = JEMSession.getDateTime(JEMsess);
          this.Update(rxnend);	    
      }
      else if (state.equals("RXNST_MATCHED"))
      {
          JEMSys.Trace(this, JEMSys.TraceLvl5, "ProcessRollback: RXNST_MATCHED") ;                                
          this.Update(null);
      }
      else if (state.equals("RXNST_UNMATCHED"))
      {
          JEMSys.Trace(this, JEMSys.TraceLvl5, "ProcessRollback: RXNST_UNMATCHED") ;  
          this.UnmatchInMatchedTuples();
          this.Update(null);
      }

      // Process flags are written with a null end time because the process itself has not ended.
      JEMSProcess.Update(iid, aid, JEMprs.getFlags(), null);

      // Evalmatches     
      LinkedList evallst = this.BuildEvalLst();
      this.EvalMatches(evallst, false);

      JEMprs.CleanDisk(iid, aid);  
      // As in InternalCommitRxn, a failed commit throws RXN_END_ERROR and leaves the process
      // memory in place.
      succ_flag = JEMSSys.JEMtxn.TxnCommit();
      if (!succ_flag)
      {
          throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_END_ERROR");
      }
      JEMprs.CleanMem();

    } // try


    catch (JEMException JEMexc2)
    {
        JEMSys.TraceExc(JEMexc2, this, JEMSys.TraceLvl5, 
                        "ProcessRollback: JEM exc2");
        throw JEMexc2;
    }
    catch (Exception exc2)
    {
        JEMSys.TraceExc(exc2, this, JEMSys.TraceLvl5, 
                        "ProcessRollback: exc2");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, 
                               "RXN_END_ERROR",
                               exc2);
    }
    
    JEMSys.Trace(this, JEMSys.TraceLvl5, "ProcessRollback:end");

    return;
  }



 // -------------------------------------------------------------------------                     


  static JEMReactionHandle InternalRegisterReaction(
                                                    JEMSProcess stoprs, // in 
                                                    JEMSReaction storxn, // in
                                                    String iid, 
                                                    String aid, 
                                                    JEMHandle handle,
                                                    String rid,
                                                    BigDecimal recursid,
                                                    String prspeid,
                                                    String rxnpeid,
                                                    String grpid,
                                                    int rxnpri, 
                                                    String rxnttl,
                                                    String descr,
                                                    JEMPolyTuple joinpolytupPAR,
                                                    JEMSchema schema,
                                                    JEMAuxCtx auxctx, 
                                                    long rxnflags,
                                                    boolean histvis_flag,
                                                    boolean postrxn_flag,
                                                    BigDecimal newscn
                                                    )
    throws JEMException
    
  {
    // Validates and normalizes a registration and hands it to TryRegisterRxn, or to
    // TryRegisterOrRxns when the join polytuple has OR alternatives. Defaults are a grpid from
    // dfbus.NewId, rid equal to rxnpeid and the first recursion id; only the plain case returns a
    // reaction handle, the OR case returns null.
    JEMSession jemsess = null;
    JEMDfbus dfbus = null;
    JEMSReaction dummy_rxn = null;

    JEMReactionHandle rxnhdl = null;
    JEMPolyTuple joinpolytup = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5, 
                 "InternalRegisterReaction:begin"
                 );
    
    if (rxnpeid == null)
    {
        JEMSys.Trace(null, JEMSys.TraceLvl2, 
                     "InternalRegisterReaction: ERROR: !rxnpeid");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, 
                               "NULL_ARGS");
    }

    try
    {
      jemsess = JEMSession.getSessCtx();
      dfbus = jemsess.getDfbus();

      // Validation and later changes work on DeepCopy's result; the join tuples must all be MATCH,
      // valid, without data values and without duplicate tags.
      joinpolytup = JEMPolyTuple.DeepCopy(joinpolytupPAR);

      if (joinpolytup != null)
      {
          if ( (! joinpolytup.HasAllTypes("TUPTYPE_MATCH"))
               || (joinpolytup.IsInvalid())
               || (! joinpolytup.HasAllNullDataValue()) 
               || (joinpolytup.HasDupTags()) )
          {
            JEMSys.Trace(null, JEMSys.TraceLvl2, 
                         "InternalRegisterReaction: ERROR: invalid  joinpolytup");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, 
                                   "INVALID_ARGS");
          }
      } // joinpolytup != null


      
      if (grpid == null)
      {
        grpid = dfbus.NewId();
      } // grpid == null


      if (rid == null)
      {
          rid = rxnpeid;
      }
      if (recursid == null)
      {
          recursid = JEMSession.calcFirstRecursId();
      }



      // A registration that would reuse this reaction's own key is refused, since it would address
      // the running reaction itself.
      if ( (storxn != null) && (storxn.IsEq(iid, aid, rid, recursid)))
      {
        // refuse to register the current reaction again
        JEMSys.Trace(null, JEMSys.TraceLvl2, 
                     "InternalRegisterReaction: ERROR: new rxn == curr rxn");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, 
                               "INVALID_ARGS");
      }


        JEMRegisterReaction regrxn = new JEMRegisterReaction(
                        stoprs,
                        storxn,
                        iid,
                        aid,
                        handle,
                        rid, 
                        recursid,
                        prspeid,  
                        rxnpeid, 
                        grpid, 
                        rxnpri, 
                        rxnttl, 
                        descr, 
                        joinpolytup, 
                        schema, 
                        auxctx,
                        rxnflags, // flags 
                        histvis_flag);
        // Postrxn and Newscn are set after construction; TryRegisterRxn reads both.
        regrxn.Postrxn_flag = postrxn_flag;
        regrxn.Newscn = newscn;

      if (! regrxn.HasOrTuples())
      {
      
        JEMSReaction.TryRegisterRxn(regrxn);
        
        // RET : regrxnhdl        
        rxnhdl = new JEMReactionHandle(iid, aid, rid, recursid);

      } // !HasOR

      else // HasOr
      {
        JEMSReaction.TryRegisterOrRxns(regrxn);
      } // HasOr


    } // end try
    catch (JEMException JEMexc)
    {
       JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, 
                       "InternalRegisterReaction: JEM exc");
       throw JEMexc;
    }
    catch (Exception exc)
    {
        JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, 
                        "InternalRegisterReaction: exc");
         throw new JEMException(JEMException.JEMEXC_OPFAILED, 
                                "RXN_REGISTER_ERROR",
                                exc);
    }

    JEMSys.Trace(null, JEMSys.TraceLvl5,  
                 "InternalRegisterReaction:end");

    return rxnhdl;

  }

  // ------------------------------------------------------------------------ 
  static void TryRegisterOrRxns(
                              JEMRegisterReaction regrxn
                                )

    throws JEMException
  {
    // Enumerates every combination that takes one tuple from each OR vector of the join polytuple
    // and registers each as its own reaction in group JEMRXN$ORGRPID. The loop starts the
    // recursion at vector 0 once for each j below getSize(); a j past the end of vector 0 returns
    // MAXJ and registers nothing.
    int j;
    Object thiz = null;

    JEMSys.Trace(thiz, JEMSys.TraceLvl5,      
                 "TryRegisterOrRxns: begin "
                 );

    regrxn.Grpid = "JEMRXN$ORGRPID"; 


    JEMPolyTuple orpolytup = new JEMPolyTuple("TUPTYPE_MATCH");

    for (j = 0; j < regrxn.Joinpolytup.getSize(); j++)
    {
        JEMSys.Trace(thiz, JEMSys.TraceLvl5,      
                     "TryRegisterOrRxns:inside while:"
                     + new Integer(j).toString()
                     );

        TryRegisterOrRxnsBody(
                              regrxn,
                              orpolytup, 
                              0, //i
                              j); 

    } // while

    JEMSys.Trace(thiz, JEMSys.TraceLvl5,      
                 "TryRegisterOrRxns: end"
               );

  }

  // ------------------------------------------------------------------------ 

  // Return codes (JEMRegisterReaction): MAXI = past the last vector, MAXJ = past
  // the last tuple of vector i, INCJ = go on with the next tuple, NOOP = nothing
  // more to do.
  static int TryRegisterOrRxnsBody(
                                   JEMRegisterReaction regrxn,
                                   JEMPolyTuple orpolytup,
                                   int i,
                                   int j
                                   )

    throws JEMException
  {
    // Recursive step for vector i and choice j: adds tuple j of vector i to orpolytup and then
    // walks the choices of vector i+1. Example with vectors [a,b] and [c]: j=0 adds a, the next
    // level adds c and finds no further vector, so a+c is registered; j=1 registers b+c the same
    // way.
    JEMTuple jointup = null;
    Object thiz = null;

    JEMSys.Trace(thiz, JEMSys.TraceLvl5, 
                 "TryRegisterOrRxnsBody: begin"
                 + "; |i="+new Integer(i).toString()
                 + "|j="+new Integer(j).toString()
                 );


    try
    {

      // Past the last vector: tells the caller that its orpolytup now holds a complete
      // combination.
      if(i >= regrxn.Joinpolytup.getSize())
        {
          JEMSys.Trace(thiz, JEMSys.TraceLvl5, "TryRegisterOrRxnsBody: ret  MAXI");
          return JEMRegisterReaction.MAXI;
        }

      Vector fndvec = regrxn.Joinpolytup.getCurrVec(i);
      // Past the last tuple of this vector: tells the caller it has run out of choices at this
      // level.
      if(j >= fndvec.size()) 
        {
          JEMSys.Trace(thiz, JEMSys.TraceLvl5,"TryRegisterOrRxnsBody: ret  MAXJ");
          return JEMRegisterReaction.MAXJ;
        }

      jointup = (JEMTuple)fndvec.elementAt(j); 


      // orpolytup is shared by all levels and works as a stack; every return path below removes
      // jointup again except the NOOP pass-through.
      orpolytup.AddTuple(jointup);

        int ipar = i + 1;
        int jpar = 0;
      while(true) 
      {
          JEMSys.Trace(thiz, JEMSys.TraceLvl5, 
                       "TryRegisterOrRxnsBody: inside while; begin");

        int ret = TryRegisterOrRxnsBody(
                                         regrxn,
                                         orpolytup, 
                                         ipar,  //i++ 
                                         jpar);
            
            if(ret == JEMRegisterReaction.MAXI) //end of i
            {
                JEMSys.Trace(thiz, JEMSys.TraceLvl5, 
                             "TryRegisterOrRxnsBody: MAXI; ret  INCJ"
                             + "|i="+new Integer(i).toString()
                             + "|j="+new Integer(j).toString()
                             + "\n\n"
                             );
                
                
                JEMSys.Trace(thiz, JEMSys.TraceLvl5,  
                             "TryRegisterOrRxnsBody:"
                             + "\n\n\n--------");
        
                orpolytup.Print("\n\n\n[++++++]");
                JEMSys.Trace(thiz, JEMSys.TraceLvl5,  
                             "TryRegisterOrRxnsBody:"
                             + "\n\n\n--------");
            
              // The child found no further vector, so orpolytup is complete: it is registered,
              // this level's tuple is removed, and INCJ makes the parent try its next choice.
              TryRegisterSingleOrRxn(regrxn, orpolytup);
              orpolytup.RemTup(jointup);
              return JEMRegisterReaction.INCJ;
            }
            else if(ret == JEMRegisterReaction.MAXJ) //end of j
            {
                JEMSys.Trace(thiz, JEMSys.TraceLvl5, 
                             "TryRegisterOrRxnsBody: MAXJ; ret  NOOP/INCJ"
                             + "|i="+new Integer(i).toString()
                             + "|j="+new Integer(j).toString()
                             );
            
                orpolytup.RemTup(jointup);
                // NOOP can start only at level 0, and only after that level has popped its
                // tuple. Deeper levels turn MAXJ into INCJ, so their parent moves on.
                if(i == 0) 
            {
                       return JEMRegisterReaction.NOOP;  
          }
            return JEMRegisterReaction.INCJ;  
              }
            else if(ret == JEMRegisterReaction.INCJ) //next tuple
            {
               JEMSys.Trace(thiz, JEMSys.TraceLvl5, 
                            "TryRegisterOrRxnsBody: INCJ"
                            +"|i="+new Integer(i).toString()
                            +"|j="+new Integer(j).toString()
                            );
            // ipar stays i + 1 while jpar advances, so the next pass tries the next tuple of the
            // following vector.
            ipar = i + 1;  
            jpar = jpar + 1;
          }
          else if(ret == JEMRegisterReaction.NOOP) //nothing more to do
          {
             JEMSys.Trace(thiz, JEMSys.TraceLvl5, 
                          "TryRegisterOrRxnsBody: NOOP; ret  NOOP"
                          +"|i="+new Integer(i).toString()
                          +"|j="+new Integer(j).toString()
                          );
          // Only level 0 starts a NOOP, so this passes it back up without touching orpolytup.
          return JEMRegisterReaction.NOOP;
          }
      JEMSys.Trace(thiz, JEMSys.TraceLvl5, 
                 "TryRegisterOrRxnsBody: inside while; end");

      } //while-true

    }  //try 
    catch (JEMException JEMexc)
    {
        JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, 
                        "TryRegisterOrRxnsBody: JEM exc");
      throw JEMexc;
    }
    catch (Exception exc)
    {
        JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, 
                        "TryRegisterOrRxnsBody: exc");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, 
                               "RXN_REGISTER_ERROR",
                               exc);
    }
  }

  // ------------------------------------------------------------------------ 


  static void TryRegisterSingleOrRxn(
                                     JEMRegisterReaction regrxn,
                                     JEMPolyTuple orpolytup
                                     )

    throws JEMException
  {
    JEMSession jemsess = null;
    JEMDfbus dfbus = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5,
                 "TryRegisterSingleOrRxn:\n\n\n--------");
    orpolytup.Print("\n\n\n[++++++]");
    JEMSys.Trace(null, JEMSys.TraceLvl5,
                 "TryRegisterSingleOrRxn:\n\n\n--------");

    try
    {
      // Each combination gets a new registration object with regrxn.Newrecursid as recursion id;
      // Postrxn_flag and Newscn of the original registration are not passed to it.
      jemsess = JEMSession.getSessCtx();
      dfbus = jemsess.getDfbus();

      // Each combination is registered under the registration's Rxnpeid as rid, with orpolytup as
      // its join tuple and the registration's schema, with the aux context left null.
      String rid = regrxn.Rxnpeid;
      JEMRegisterReaction newregrxn = new JEMRegisterReaction(
                                               regrxn.Stoprs,
                                               regrxn.Storxn,
                                               regrxn.Iid,
                                               regrxn.Aid,
                                               regrxn.Handle,
                                               rid,
                                               regrxn.Newrecursid,
                                               regrxn.Prspeid,
                                               regrxn.Rxnpeid,
                                               regrxn.Grpid,
                                               regrxn.Rxnpri,
                                               regrxn.Rxnttl,
                                               regrxn.Description,
                                               orpolytup,
                                               regrxn.Schema,
                                               null,
                                               regrxn.Flags,
                                               regrxn.Histvis_flag);


      JEMSReaction.TryRegisterRxn(newregrxn);

    }

     catch (JEMException JEMexc)
     {
        JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, 
                        "TryRegisterSingleOrRxn: JEM exc");
        throw JEMexc;
     }
     catch (Exception exc)
     {
         JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, 
                         "TryRegisterSingleOrRxn: exc");
         throw new JEMException(JEMException.JEMEXC_OPFAILED, 
                                "RXN_REGISTER_ERROR",
                                exc);
     }

     JEMSys.Trace(null, JEMSys.TraceLvl5, 
                  "TryRegisterSingleOrRxn: end");
     return;
  }



  // ------------------------------------------------------------------------ 


  static void TryRegisterRxn(
                            JEMRegisterReaction regrxn
                            )
    throws JEMException
  {
    // Builds the match action token for a registration, merges a stored template into it when one
    // exists, writes the token to disk at Newscn and records it on a reaction's ImmedLst for match
    // evaluation. Every failure is rethrown as RXN_REGISTER_ERROR.
    JEMSession jemsess = null;
    JEMDfbus dfbus = null;
    JEMSReaction templrxn = null;
    JEMSReaction currxn = null;

    JEMPolyTuple funpolytup = null;
    JEMSPolyToken rxnspolytoken = null;
    JEMPolyToken rxnpolytoken = null;
    long polytokflags = 0;

    JEMSys.Trace(null, JEMSys.TraceLvl5, 
                 "TryRegisterRxn:begin"
                 );

    try
    {
        jemsess = JEMSession.getSessCtx();
        // The session's current reaction; the non-post branch dereferences it without a check, so
        // a non-post registration needs one.
        currxn = (JEMSReaction)jemsess.getRxnPtr();


        // MERGE new rxn and template 

        templrxn = BuildReactionTemplate(regrxn.Handle, 
                                         regrxn.Prspeid, 
                                         regrxn.Rxnpeid);

        // ---+++---

        polytokflags = ConvertToPolyTokenFlags(regrxn.Flags);

        // Post registrations add token bit 2048, which ConvertFromPolyTokenFlags maps to reaction
        // FORCE 8192.
        if (regrxn.Postrxn_flag)
        {
            long fixtokflags[] = new long[1];
            fixtokflags[0] = polytokflags;
            JEMSys.Bis(fixtokflags, 2048L);
            polytokflags = fixtokflags[0];
        }
        
        // The function polytuple is derived from the join tuples and the process peid; it stays
        // null when there are no join tuples.
        if (regrxn.Joinpolytup != null)
        {
            funpolytup = regrxn.Joinpolytup.BuildFunPolyTuple(regrxn.Prspeid);
        }

        // The token comes from the origin ids JEMORIGINIID and JEMORIGINAID, carries the
        // registration's process and reaction peids, and starts from the converted registration
        // flags.
        rxnpolytoken = new JEMPolyToken(
                                      0L,
                                      "TOKOP_MATCH",
                                      "TOKTYPE_ACTION",
                                      "TOKRS_IXNNORMAL", 
                                      regrxn.Iid,
                                      regrxn.Aid,
                                      "JEMORIGINIID",
                                      "JEMORIGINAID",
                                      regrxn.Handle,
                                      null,
                                      regrxn.Prspeid,
                                      regrxn.Rxnpeid,
                                      null,
                                      funpolytup,
                                      null,
                                      null,
                                      null,
                                      polytokflags);



        
        // ---+++---

        rxnpolytoken.setReactionGrpid(regrxn.Grpid);
        rxnpolytoken.setReactionPriority(regrxn.Rxnpri);
        rxnpolytoken.setReactionTtl(regrxn.Rxnttl);
        rxnpolytoken.setDescription(regrxn.Description);
        rxnpolytoken.setRid(regrxn.Rid);
        rxnpolytoken.setRecursId(regrxn.Newrecursid);

        rxnpolytoken.setAuxCtx(regrxn.AuxCtx);

        // When the token has no schema user id it takes the registration's, so regrxn.Schema must
        // be non-null in that case.
        if (rxnpolytoken.getSchemaUserId() == null)
            rxnpolytoken.setSchemaUserId(regrxn.Schema.getUserId());

        // SEE IF THERE IS A TEMPLATE
        if (templrxn != null)
        {
          // With a template, its input polytuple replaces the function polytuple and flags are
          // merged: token flags are converted to reaction flags, OR-merged with the template's,
          // and ORed back into the token word. Example: AUTOREGPOST 2048 with a SERIALIZE 4096
          // template gives 6144, added as token bits 128 and 256.
          JEMSys.Trace(null, JEMSys.TraceLvl5, 
               "TryRegisterRxn: templrxn");

          funpolytup = templrxn.getInPolyTuple();  

          if ( ( funpolytup != null ) && 
               ( funpolytup.IsInvalid() ) )
          {
            JEMSys.Trace(null, JEMSys.TraceLvl5, 
                         "TryRegisterRxn: Invalid FunpoluTup");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, 
                                 "RXN_REGISTER_ERROR");
          }
          
          //
          // MERGE
          //                                                         
          long newpolytokflags[] = new long[1];
          newpolytokflags[0] = rxnpolytoken.getFlags();
          long rxnflags = ConvertFromPolyTokenFlags(newpolytokflags[0]);
          long mergedrxnflags = MergeFlags(rxnflags, templrxn.getFlags());
          
          ConvertToPolyTokenFlags(newpolytokflags, mergedrxnflags);
          rxnpolytoken.setFlags(newpolytokflags[0]);
          
          // The template TTL is used only when the registration gave none; within this branch the
          // aux context and the schema user id are taken from the template unconditionally.
          if (templrxn.getReactionTtl() != null &&
              rxnpolytoken.getReactionTtl() == null)
          {
              rxnpolytoken.setReactionTtl(templrxn.getReactionTtl());
          }
          
          rxnpolytoken.setAuxCtx(templrxn.getAuxCtx());

          rxnpolytoken.getSchema().setUserId(templrxn.getSchema().getUserId());

          rxnpolytoken.setFunPolyTuple(funpolytup);

        } // Template
        


        // Both branches write the token the same way; they differ in whose ImmedLst records it: a
        // post registration falls back to regrxn.Storxn when the session has no current reaction
        // and records it nowhere if neither exists.
        if (! regrxn.Postrxn_flag)
        {
            JEMSys.Trace(null, JEMSys.TraceLvl5,
                         "TryRegisterRxn: !POSTRXN");
            rxnspolytoken = new JEMSPolyToken(rxnpolytoken);
            rxnspolytoken.Print("TryRegisterRxn"); 

            rxnspolytoken.StoreToDisk(regrxn.Newscn, false);
            // The last argument requests serialization only for registrations that are not
            // history-visible; registerReactionNoWait passes histvis true and so leaves
            // Serialize_flag as it is.
            currxn.AddImmedPolyToken(rxnspolytoken, RXNSTOREMODE_DISK, 
                                     ! regrxn.Histvis_flag);
        }
        else // postrxn
        {
            JEMSys.Trace(null, JEMSys.TraceLvl5,
                         "TryRegisterRxn: POSTRXN");
            rxnspolytoken = new JEMSPolyToken(rxnpolytoken);
            rxnspolytoken.Print("TryRegisterRxn"); 

            rxnspolytoken.StoreToDisk(regrxn.Newscn, false);
            if (currxn != null)
                currxn.AddImmedPolyToken(rxnspolytoken, RXNSTOREMODE_DISK, 
                                     ! regrxn.Histvis_flag);
            else if (regrxn.Storxn != null)
                regrxn.Storxn.AddImmedPolyToken(rxnspolytoken, RXNSTOREMODE_DISK, 
                                     ! regrxn.Histvis_flag);


        }

    } // try
    catch (JEMException JEMexc)
     {
        JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, 
                        "TryRegisterRxn: JEM exc");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, 
                               "RXN_REGISTER_ERROR",
                               JEMexc);
     }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, 
                      "TryRegisterRxn: exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, 
                             "RXN_REGISTER_ERROR",
                             exc);
    }

    return;
  }


 // END INTERNAL ###################################################################              

  // ------------------------------------------------------------------------- 

  static JEMSReaction Activate(
                                String iid, 
                                String aid, 
                                String usrrid, 
                                BigDecimal recursid) 

    throws JEMException
  {

    // Loads a reaction for execution with initflag and a full load: it must exist and be matched,
    // in which case its input tuples and data are copied in and a savepoint is set. Completed,
    // unmatched and failed reactions are refused, and any other state is returned as loaded
    // without copy-out or savepoint.
    JEMSession jemsess = null;
    JEMDfbus dfbus = null;
    JEMSReaction loadrxn = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5, "JEMSReaction::Activate:begin"
                 );
    
    try
    {
        jemsess = JEMSession.getSessCtx();
        dfbus = jemsess.getDfbus();

        loadrxn = JEMSReaction.LoadFromDisk(iid, aid, usrrid,
                                              recursid,
                                              2, 
                                              true, true);  

        if (loadrxn == null)
        {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "Activate:!loadrxn");
            throw new JEMException(JEMException.JEMEXC_RXN_MATCH_FAILED,
                                   "RXN_MATCH_ERROR");
        }
        
        if (loadrxn.getState().equals("RXNST_MATCHED"))
        {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "Activate:loadrxn && RXNST_MATCHED");
            loadrxn.CopyOutEnv();
            loadrxn.CopyOutData();

            // Establish savepoint
            JEMSReaction.EstablishSavepoint(jemsess, loadrxn);
        }
        else if ( (loadrxn.getState().equals("RXNST_COMPLETED")) ||
                  (loadrxn.getState().equals("RXNST_UNMATCHED")) ||
                  (loadrxn.getState().equals("RXNST_FAILED")) )
        {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "Activate:loadrxn&&(_COMPLETED|_UNMATCHED|_FAILED)");
            // The exception thrown here is caught by the JEMException handler below and rewrapped
            // again.
            throw new JEMException(JEMException.JEMEXC_RXN_MATCH_FAILED,
                                   "RXN_MATCH_ERROR");
        }
        
    }
    catch (JEMException JEMexc)
    {
       JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, 
                        "Activate: JEMexc");
       
       // Every JEMException, including the ones thrown above, is rewrapped with
       // JEMEXC_RXN_MATCH_FAILED. Other exceptions, such as a null state, get code 2.
       throw new JEMException(JEMException.JEMEXC_RXN_MATCH_FAILED,
                              "RXN_MATCH_ERROR",
                              JEMexc);
    }
    catch (Exception exc)
    {
        JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, 
                        "Activate: exc");
        throw new JEMException(JEMException.JEMEXC_OPFAILED,
                               "RXN_MATCH_ERROR",
                               exc);
    }
    
    JEMSys.Trace(null, JEMSys.TraceLvl5, "Activate:end");

    return loadrxn;	
  }



  // ------------------------------------------------------------------------- 


  static void EstablishSavepoint(JEMSession jemsess, JEMSReaction loadrxn)
      throws JEMException
  {
      // Takes the session's next savepoint number as the name, sets it on the transaction and
      // records it on the reaction; work done after this call is what a savepoint rollback undoes.
      JEMSys.Trace(null, JEMSys.TraceLvl5, 
                   "EstablishSavepoint:begin");
      
      String rxnsvptid = jemsess.SessSvptNumInc();
      JEMSSys.JEMtxn.TxnSetSavepoint(jemsess, rxnsvptid);
      loadrxn.setMatchSvpt(rxnsvptid);

      JEMSys.Trace(null, JEMSys.TraceLvl5, 
                   "EstablishSavepoint:end");

      return;
  } 
  
 /**********************************************************************************
  * Check reaction TTL. Any exception is thrown up.                                *
  * @exception JEMException  see description above                                 *
  **********************************************************************************/
  void UnmatchInMatchedTuples()
       throws JEMException
  {

    // Called by ProcessRollback before the unmatched update; the body runs the TTL check on the
    // reaction row, and an exception from it propagates and aborts that rollback.
    JEMSys.Trace(this,JEMSys.TraceLvl5,"UnmatchInMatchedTuples:begin"); 

    JEMPReaction.CheckReactionTtl(JEMsess, Iid, Aid, Rid, RecursId);
    JEMSys.Trace(this,JEMSys.TraceLvl5,"UnmatchInMatchedTuples:end"); 
     return;

  }

  /*******************************************************************************
   * Copy JEMPolyTuple from JEMPRtl table and copy to Reaction's PolyTuple       *
   * @exception JEMException 2/OPFAILED see description above                     *
   *******************************************************************************/
   void CopyOutEnv()
        throws JEMException
  {
    // Rebuilds the input polytuple from the stored tuple rows: each row's selector text is
    // inflated and parsed, its object class loaded by name when present, and a tuple built with
    // index, tag, Vid, timeout, flags and token sequence. The polytuple type comes from the first
    // row; with no rows inpolytup stays null.
    String               iid         = null;
    String               aid         = null;
    String               tag         = null;
    JEMPolyTuple         inpolytup   = null;
    JEMTuple             intup       = null;
    String               indx        = null;
    JEMPolySelector      polycnd     = null;
    String               objclassname= null;
    String               tuptype     = null;

    
    JEMSys.Trace(this,JEMSys.TraceLvl5,"CopyOutEnv:begin");

     try
      {
       iid = getIid();
       aid = getAid();

       Vector JEMrtlvec = JEMPRtl.CopyOutEnv(JEMsess, iid, aid, Rid, RecursId);

        for(int ii=0; ii < JEMrtlvec.size(); ii++)
        {
           JEMSys.Trace(this,JEMSys.TraceLvl5,"CopyOutEnv:inside while:" +
                         (new Integer(ii)).toString());

          JEMPRtl jemprtl = (JEMPRtl)(JEMrtlvec.elementAt(ii));

          String polycnd_str = (String)JEMObj.InflateCLob(jemprtl.Polycnd,
                                      jemprtl.Polycnd_len, "java.lang.String");

          polycnd = JEMPolySelector.fromStringToPolySelector(polycnd_str);
          
          Class cl;
          if (jemprtl.Objclassname != null) 
            cl= JEMSys.classforName(jemprtl.Objclassname);
          else
            cl=null;
          intup = new JEMTuple(jemprtl.Tuptype,
                              JEMTag.getIndxNum(jemprtl.Indx),
                              jemprtl.Tagtxt,
                              polycnd,
                              null,
                              cl,
                              jemprtl.Vid,
                              jemprtl.Timeout,
                              jemprtl.Flags);
          intup.setObjClassName(jemprtl.Objclassname);
          intup.setTokSeq(jemprtl.Tokseq);
          if (inpolytup == null) inpolytup = new JEMPolyTuple(jemprtl.Tuptype);
          inpolytup.AddTuple(intup);
        }

       // DeepCopy fills the holder behind getInPolyTupleRef, which is how getInPolyTuple sees the
       // result; CopyOutData must follow to load the data values.
       JEMPolyTuple.DeepCopy(getInPolyTupleRef(), inpolytup);
      }
     catch(JEMException JEMexc)
      {
       JEMSys.TraceExc(JEMexc,this,JEMSys.TraceLvl5,"CopyOutEnv: JEM exc");
       throw new JEMException(JEMException.JEMEXC_OPFAILED,"RXN_READ_ERROR",JEMexc);
      }
     catch(ClassNotFoundException cnfe)
      {
       // An unknown class name fails the whole load with RXN_READ_ERROR instead of skipping the
       // row.
       JEMSys.TraceExc(cnfe,this,JEMSys.TraceLvl5,"CopyOutEnv:ClassNotFoundException; throw(OPFAILED)");
       throw new JEMException(JEMException.JEMEXC_OPFAILED,"RXN_READ_ERROR",cnfe);
      }
     catch(Exception exc)
      {
       JEMSys.TraceExc(exc,this,JEMSys.TraceLvl5,"CopyOutEnv: exc");
       throw new JEMException(JEMException.JEMEXC_OPFAILED,"RXN_READ_ERROR",exc);
      }

     JEMSys.Trace(this,JEMSys.TraceLvl5,"CopyOutEnv:end");
     return;

  }

 /****************************************************************************
  * Load tuple data (data blobs holding tuple data) to memory                 *
  *per tuple loop{                                                           * 
  *  load token (or its alias token) from disk                               *
  *  inflate undo entry, result selector and object instance into tuple      *
  *}                                                                         *
  * @exception JEMException  see description above                            *
  ****************************************************************************/
   void CopyOutData()
        throws JEMException
  {
     JEMPolyTuple  inpolytup = null;
     JEMTuple      intup     = null;

     BigDecimal    ld_tokseq = null;
     BigDecimal    alias_tokseq = null;
     JEMPToken     ld_tok    = null;
 
     JEMSys.Trace(this, JEMSys.TraceLvl5, "CopyOutData:begin");

     inpolytup = getInPolyTuple();
     if (inpolytup == null)
        {
          JEMSys.Trace(this, JEMSys.TraceLvl5, "CopyOutData: !inpolytup; ret");
          return;
        }
     try{
           for (int ii=0; ii<inpolytup.getSize(); ii++)
           {
              JEMSys.Trace(this, JEMSys.TraceLvl5, "CopyOutData:for:" +
                                 (new Integer(ii)).toString());
              intup = inpolytup.getCurrTuple(ii) ; 
              // Tuples without a token sequence have no stored data and are skipped; for the
              // others a missing token, or a missing alias token, fails with DATNOTFND.
              ld_tokseq = intup.getTokSeq();
              if (ld_tokseq == null)
                 {
                   JEMSys.Trace(this, JEMSys.TraceLvl5, "CopyOutData: tokseq==null; cont");
                   continue;
                 }

              ld_tok = JEMPToken.LoadFromDisk(ld_tokseq);
              if (ld_tok == null)
                 {
                    JEMSys.Trace(this, JEMSys.TraceLvl5, "CopyOutData: ld_tok==null");
                    throw new JEMException(JEMException.JEMEXC_OPFAILED, "DATNOTFND");
                 }
             
              /* if the token has an alias, copy data from the alias token */
              alias_tokseq = ld_tok.getAliasTokSeq();
              // One alias hop is followed: the alias token's own alias is not read.
              if (alias_tokseq != null)
                  {
                    JEMSys.Trace(this, JEMSys.TraceLvl5, "CopyOutData: alias_tokseq != null");
                    ld_tok = JEMPToken.LoadFromDisk(alias_tokseq);
                    if (ld_tok == null)
                      {
                        JEMSys.Trace(this, JEMSys.TraceLvl5, "CopyOutData: alias_tok==null"); 
                        throw new JEMException(JEMException.JEMEXC_OPFAILED, "DATNOTFND");
                      }
                  }
              
              intup.setUndoEntry((JEMUndoToken)JEMObj.InflateBLob(ld_tok.getUndoToken(),
                             ld_tok.getUndoTokenLen()));
              // The tuple's Vid is replaced by the loaded token's Vid under the MATCH tuple type.
              intup.setVid("TUPTYPE_MATCH", ld_tok.getVid());
              String respolycnd_str = (String)JEMObj.InflateCLob(ld_tok.getPolySelector(),
                                          ld_tok.getPolySelectorLen(),
                                          "java.lang.String");
              JEMPolySelector respolycnd = JEMPolySelector.fromStringToPolySelector(respolycnd_str);
              intup.setResultPolySelector(respolycnd);
              // The object blob is tried first; when it inflates to null the text column is
              // inflated with the tuple's object class name instead.
              Object objinst = JEMObj.InflateBLob(ld_tok.getObjInst(), ld_tok.getObjInstLen());
              if (objinst == null)
                     objinst = JEMObj.InflateCLob(ld_tok.getTextInst(), 
                                                  ld_tok.getTextInstLen(), intup.getObjClassName());
              intup.setObjInst(objinst);
           }

           inpolytup.Print("CopyOutData");
          }
     catch(JEMException jemexc)
      {
       JEMSys.TraceExc(jemexc,this,JEMSys.TraceLvl5,"CopyOutData: jemexc");
       throw jemexc;
      }
     catch(Exception exc)
      {
       JEMSys.TraceExc(exc,this,JEMSys.TraceLvl5,"CopyOutData: exc");
       throw new JEMException(JEMException.JEMEXC_OPFAILED,"RXN_READ_ERROR",exc);
      }

     JEMSys.Trace(this,JEMSys.TraceLvl5,"CopyOutData:end");
     return;

  }

 /***********************************************************************
  *      serialize inpolytup members to DB record (persist)             * 
  ***********************************************************************/
   static void InPolyTupleStoreToDisk(String         iid,
                            String         aid,
                            String         rid,
                            BigDecimal      recursid,
                            JEMHandle      handle,
                            JEMPolyTuple   inpolytup,
                            String         rxnstatus,
                            String         rxntype,
                            int            rxnpri,
                            String         rxnttl,
                            long           rxndate,
                            String         intupstate)
          throws JEMException
   {

      // Writes one row per tagged input tuple, choosing the token owner iid and aid from the tag
      // type and the tuple state from the requested state. All rows share the scope strings built
      // once from every tuple's tag.
      JEMSession     jemsess    = null;
      JEMDfbus       dfbus      = null;
      JEMPolySelector inpolycnd = null;
      JEMTuple       intup      = null;
      JEMTag         intag      = null;
      String         indx       = null;
      String         tokiid     = null;
      String         tokaid     = null;
      String         vidtypestr = null;
      String         scptxt     = null;
      Object         inobjinst  = null;
      String         inobjclassname = null; 

      String         scpiid     = null;
      String         scpaid     = null;
    
      char[]   polycnd_dat = null;
      int[]          polycnd_len  = new int[1];

      JEMSys.Trace(null,JEMSys.TraceLvl5,"JEMSReaction::InPolyTupleStoreToDisk:begin");

      if (inpolytup == null)
       {
        JEMSys.Trace(null,JEMSys.TraceLvl5,"InPolyTupleStoreToDisk:begin; !inpolytup");
        return;
       }

      try
       {
        jemsess = JEMSession.getSessCtx();
        dfbus   = jemsess.getDfbus();

        /* calculate current scope Iid, Aid */
        StringBuffer scpiidbuf = new StringBuffer();
        StringBuffer scpaidbuf = new StringBuffer();
        // The scope strings stay null when both buffers come back empty, for instance when every
        // tuple has an error tag.
        JEMSReaction.BuildRxnScopeLoop(iid, aid, handle, inpolytup, scpiidbuf, scpaidbuf);
          
        /* record root scope Iid, Aid */
        if (scpiidbuf.length() == 0 || scpaidbuf.length() == 0)
        {; }
        else
        {
           scpiid = scpiidbuf.toString();
           scpaid = scpaidbuf.toString();
        }

        for (int ii=0; ii<inpolytup.getSize(); ii++)
        {
           String vidtyp = inpolytup.getType();
           intup     = inpolytup.getCurrTuple(ii);
           intag     = intup.getTag();
	   // Untagged tuples are skipped without writing a row.
	   if (intag == null)
	     {
	       JEMSys.Trace(null,JEMSys.TraceLvl5,"InPolyTupleStoreToDisk:intag==null");
	       continue;
	     }
           indx      = intup.getIndxStr();
           inpolycnd = intup.getPolySelector();
           long flags = intup.getFlags();
           BigDecimal vid = intup.getVid();
	   inobjinst = intup.getObjInst();
           inobjclassname =intup.getObjClassName(); 
           long timeout= intup.getTimeout();
           int intagtype = intag.getType();                     


          /* Choose the token owner (iid, aid) by reaction type/status and tag type. */
	   if (rxntype.equals("RXNTYPE_MATCH")  && rxnstatus.equals("RXNSTATUS_AUTOREGDATA"))
                 {
                    // Auto-registered data of a match reaction is owned by the reaction itself,
                    // whatever its tag type.
                    tokiid = iid;
                    tokaid = aid;
                 }
           else if (intagtype == JEMTag.TAGTYPE_GLB)
                {
                  JEMSys.Trace(null, JEMSys.TraceLvl5, "InPolyTupleStoreToDisk: _GLB");
                  tokiid = dfbus.getSysGlbIid();
                  tokaid = dfbus.getSysGlbAid();
                }
           else if (intagtype == JEMTag.TAGTYPE_IXN)
                {
                  JEMSys.Trace(null, JEMSys.TraceLvl5, "InPolyTupleStoreToDisk: _IXN");
                  tokiid = iid;
                  tokaid = dfbus.getSysIxnAid();
                }
           else if (intagtype == JEMTag.TAGTYPE_OBJ ||
                    intagtype == JEMTag.TAGTYPE_OBJDAT )
                {
                  JEMSys.Trace(null,JEMSys.TraceLvl5,"InPolyTupleStoreToDisk: _OBJ|_OBJDAT");
                  // Object tags are owned by the handle's ids, with the null-key placeholder
                  // JEMHANDLE$PK$NULLPK replaced by the reaction's own iid or aid.
                  tokiid = handle.getHandleIid();
                  if (tokiid.equals("JEMHANDLE$PK$NULLPK"))
                    tokiid = iid;
                  tokaid = handle.getHandleAid();
                  if (tokaid.equals("JEMHANDLE$PK$NULLPK"))
                    tokaid = aid;
                }
           else
                {
                  // Every other tag type, including TAGTYPE_CONST, is owned by the reaction itself.
                  JEMSys.Trace(null,JEMSys.TraceLvl5,"InPolyTupleStoreToDisk: _PRS");
                  tokiid = iid;
                  tokaid = aid;
                }
       

           String tupstate = null;
           // A tuple is stored as matched when the reaction says so, or when it has a TAGTYPE_CONST
           // tag and already carries an object instance.
           if (intupstate.equals("TUPST_MATCHED") || (inobjinst != null && intagtype == JEMTag.TAGTYPE_CONST))
              tupstate = "TUPST_MATCHED";
           else
              tupstate = "TUPST_UNMATCHED";

           // Tuple bit 32 stores TUPVIDTYPE_VIDLATEST, otherwise bit 64 stores TUPVIDTYPE_VIDNEXT,
           // otherwise no vid type; with both bits set, 32 wins.
           if (JEMSys.Bit(flags, 32L))
              vidtypestr = "TUPVIDTYPE_VIDLATEST";
           else if (JEMSys.Bit(flags, 64L))
              vidtypestr = "TUPVIDTYPE_VIDNEXT";
           else
              vidtypestr = null;

           /* advance the SeqRTL sequence */
           JEMSqlUtil.getSqlSequence(jemsess, jemsess.nameOf("SeqRTL"),"NEXTVAL");

           // The length is reset to 0 each pass so a tuple without a selector writes a zero
           // length.
           polycnd_len[0] = 0;
           if (inpolycnd != null)
              polycnd_dat = inpolycnd.toCharArray(polycnd_len);

           JEMPRtl.InTupleStoreToDisk(jemsess,
                                      indx,
                                      tokiid,
                                      tokaid,
                                      intag,
                                      vid,
                                      vidtypestr,
                                      polycnd_len[0],
                                      polycnd_dat,
                                      iid,
                                      aid,
                                      rid,
                                      recursid,
                                      inobjclassname,
                                      tupstate,
                                      vidtyp,
                                      flags,
                                      rxnpri,
                                      timeout, 
                                      rxnttl,
                                      rxndate,
                                      scpiid, scpaid
                                     );

        } /* inpolytup for loop */
       }

      catch(JEMException jemexc)
       {
        JEMSys.TraceExc(jemexc,null,JEMSys.TraceLvl5,"InPolyTupleStoreToDisk; exc");
        throw jemexc;
       }

      catch(Exception exc)
       {
        JEMSys.TraceExc(exc,null,JEMSys.TraceLvl5,"InPolyTupleStoreToDisk: exc");
        throw new JEMException(JEMException.JEMEXC_OPFAILED,"RXN_UPDATE_ERROR",exc);
       }

      JEMSys.Trace(null,JEMSys.TraceLvl5,"InPolyTupleStoreToDisk:end");
      return;

  } /*InPolyTupleStoreToDisk*/


 /**********************************************************************************
  *     Build the list of JEM tuples to evaluate (matches):                        *
  *     in-polytuple, then toListDeferPolyToken and toListImmedPolyToken           *
  **********************************************************************************/
   LinkedList BuildEvalLst( )
        throws JEMException
    {
      JEMPolyTuple      inpolytup  = null;
      LinkedList        lst        = null;

      JEMSys.Trace(this,JEMSys.TraceLvl5,"BuildEvalLst:begin");

      try{
          // Input tuples come first, then deferred and then immediate tokens; this order becomes
          // the scope order in BuildEvalScopeArr, and tokens kept in RXNSTOREMODE_ENQ add nothing.
          lst = new LinkedList();

          inpolytup = getInPolyTuple();
          if (inpolytup != null)
            {
              lst = inpolytup.toList(lst);
            }

          lst = toListDeferPolyToken(lst);
          lst = toListImmedPolyToken(lst);
       }

      catch(JEMException jemexc)
       {
        JEMSys.TraceExc(jemexc,this,JEMSys.TraceLvl5,"BuildEvalLst: jemexc");
        throw jemexc;
       }

      catch(Exception exc)
       {
        JEMSys.TraceExc(exc,this,JEMSys.TraceLvl5,"BuildEvalLst: exc");
        throw new JEMException(JEMException.JEMEXC_OPFAILED,"RXN_READ_ERROR",exc);
       }

      JEMSys.Trace(this,JEMSys.TraceLvl5,"BuildEvalLst:end");
      return lst;

  } /*BuildEvalLst*/

/**********************************************************************************
  *    Sched Eval                                                                  *
  **********************************************************************************/
   LinkedList EvalMatches( LinkedList evallst, boolean shortsched_flag)
          throws JEMException 
   {
       // Sizes the scope arrays at list size plus one so there is room for this reaction's own iid
       // and aid, which BuildEvalScopeArr appends when missing; for 3 tuples the arrays hold 4.
       // Any error is traced and null returned, so commit and rollback continue.
       LinkedList schedlst = null;

        JEMSys.Trace(null,JEMSys.TraceLvl5,"EvalMatches:begin");
        
        try{
            JEMSession jemsess = JEMSession.getSessCtx();
            JEMSDfbus sdfbus = (JEMSDfbus)jemsess.getSDfbus();

            int lstsize = evallst.size() + 1/*self*/;
            String[] scpiidarr = new String[lstsize];
            String[] scpaidarr = new String[lstsize];
            int scparrsize = JEMSReaction.BuildEvalScopeArr(Iid, Aid, Handle, 
                                                         evallst, scpiidarr, scpaidarr);

            schedlst = sdfbus.EvalMatches(scpiidarr, scpaidarr, scparrsize, true, shortsched_flag);
       }
      catch(Exception exc)
       {
        JEMSys.TraceExc(exc,null,JEMSys.TraceLvl5,"EvalMatches: exc");
       }

        JEMSys.Trace(null,JEMSys.TraceLvl5,"EvalMatches:end");
        
        return schedlst;

   }  /* EvalMatches */

/**********************************************************************************
  *    Build scope lstiids, lstaids                                                *
  **********************************************************************************/
   static int BuildEvalScopeArr(String iid, String aid, JEMHandle handle,
                               LinkedList evallst, String[] scpiidarr, String[] scpaidarr)
          throws JEMException
   {
        // Fills the arrays with one iid/aid pair per new scope in evallst and returns how many
        // were filled. A tuple adds a pair when BuildRxnMatchId finds its iid or its aid missing
        // from the running full buffers, so each tuple adds at most one entry.
        JEMTuple lsttup = null;
        ListIterator liter = null;
        
        boolean found_flag = false;

        JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildEvalScopeArr:begin");

        int scparrsize;
        try{
            StringBuffer fullscpiidbuf = new StringBuffer();
            StringBuffer fullscpaidbuf = new StringBuffer();

            int ii = 0;
            scparrsize = 0;
            liter = evallst.listIterator(0);
            while (liter.hasNext())
            {
               JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildEvalScopeArr:inside for:" +
                            "|ii=" + (new Integer(ii)).toString() +
                            "|scparrsize=" + (new Integer(scparrsize)).toString());

               lsttup = (JEMTuple)liter.next();

               StringBuffer scpiidbuf = new StringBuffer();
               StringBuffer scpaidbuf = new StringBuffer();

               JEMSReaction.BuildRxnMatchId(iid, aid, handle, lsttup, 
                                                                   scpiidbuf, scpaidbuf,
                                            fullscpiidbuf, fullscpaidbuf);

               /* If current tuple has no scpiid, scpaid, just loop. */
               if (scpiidbuf.length() == 0 || scpaidbuf.length() == 0)
                  ;
               else
               {
                 scpiidarr[scparrsize] = scpiidbuf.toString();
                 scpaidarr[scparrsize] = scpaidbuf.toString();
                 scparrsize++;
               }

               ii++;
            }

            /* Add self prs (Iid, Aid) if not already in the scope arr */
            int kk = 0;
            for (kk = 0; kk<scparrsize; kk++)
            {
               if (scpiidarr[kk].equals(iid) && scpaidarr[kk].equals(aid))
                   found_flag = true; 
               JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildEvalScopeArr: " +
                             "built scope arr; inside for loop; " +
                             "kk=" + (new Integer(kk)).toString() +
                             "|scpiidarr=" + scpiidarr[kk] +
                             "|scpaidarr=" + scpaidarr[kk] );
            }

            // The loop left kk equal to scparrsize, so self goes into the next free slot, which
            // the extra slot from EvalMatches guarantees.
            if ( !found_flag)
            {
              scpiidarr[kk] = iid;
              scpaidarr[kk] = aid;
              scparrsize++;
              JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildEvalScopeArr: " +
                            "add self prs (Iid, Aid); " +
                             "kk=" + (new Integer(kk)).toString() +
                             "|scpiidarr=" + scpiidarr[kk] +
                             "|scpaidarr=" + scpaidarr[kk] );
            }

       }
      catch(JEMException jemexc)
       {
        JEMSys.TraceExc(jemexc,null,JEMSys.TraceLvl5,"BuildEvalScopeArr: jemexc");
        throw jemexc;
       }
      catch(Exception exc)
       {
        JEMSys.TraceExc(exc,null,JEMSys.TraceLvl5,"BuildEvalScopeArr exc");
        throw new JEMException(JEMException.JEMEXC_OPFAILED,"RXN_READ_ERROR",exc);
       }

        
        JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildEvalScopeArr:end");
        return scparrsize;

   } /* BuildEvalScopeArr */

/* Loop for each inpolytup list to build scope list.*/
static void BuildRxnScopeLoop(String   iid, String   aid, JEMHandle handle,                                         
                              JEMPolyTuple inpolytup,
                              StringBuffer scpiidbuf, StringBuffer scpaidbuf)
        throws JEMException
{

   // Runs BuildRxnScope for every non-null tuple so both buffers accumulate each distinct scope
   // once; inpolytup must be non-null.
   JEMTuple intup = null;
   JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildRxnScopeLoop: begin");

   try{
         for (int i = 0; i < inpolytup.getSize(); i++)
         {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildRxnScopeLoop: for:" +
                                                 (new Integer(i)).toString() );
            intup = inpolytup.getCurrTuple(i);
            if (intup !=null)
                BuildRxnScope(iid, aid, handle, intup, scpiidbuf, scpaidbuf );
         }
      }
   catch(JEMException JEMexc)
      {
        JEMSys.TraceExc(JEMexc,null,JEMSys.TraceLvl5,"BuildRxnScopeLoop; JEM exc");
        throw new JEMException(JEMException.JEMEXC_OPFAILED,"RXN_READ_ERROR",JEMexc);
      }
   catch(Exception exc)
      {
        JEMSys.TraceExc(exc,null,JEMSys.TraceLvl5,"BuildRxnScopeLoop: exc");
        throw new JEMException(JEMException.JEMEXC_OPFAILED,"RXN_READ_ERROR",exc);
      }

     JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildRxnScopeLoop: end");
     return;

  } /* BuildRxnScopeLoop */

   static void BuildRxnScope(String iid, String aid, JEMHandle handle, JEMTuple intup, StringBuffer scpiidbuf, StringBuffer scpaidbuf)
      throws JEMException
   {
      JEMSession jemsess = null;
      JEMDfbus dfbus = null;
      JEMTag intag = null;
      String scpiid = null;
      String scpaid = null;
      String scpiidbufstr = null;
      String scpaidbufstr = null;
      int iidindx;
      int aidindx;
      int i;

      JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildRxnScope: begin");

      try
      {
         jemsess = JEMSession.getSessCtx();

         dfbus = jemsess.getDfbus();

         intag = intup.getTag();

         i = intag.getType();

         // A TAGTYPE_ERR tag returns at once and leaves both buffers untouched. TAGTYPE_OBJ and
         // TAGTYPE_OBJDAT share the handle's scope, and any other type falls into the last branch.
         if( i == JEMTag.TAGTYPE_ERR )
         {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildRxnScope: _ERR");

            return;
         }

         else if( i == JEMTag.TAGTYPE_GLB )
         {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildRxnScope: _GLB");

            scpiid = "SCPIIDGLB$" + dfbus.getSysGlbIid() + "$";
            scpaid = "SCPAIDGLB$" + dfbus.getSysGlbAid() + "$";
         }
         else if( i == JEMTag.TAGTYPE_IXN )
         {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildRxnScope: _IXN");

            scpiid = "SCPIIDIXN$" + iid + "$";
            scpaid = "SCPAIDIXN$" + dfbus.getSysIxnAid() + "$";
         }
         else if( i == JEMTag.TAGTYPE_OBJ || i == JEMTag.TAGTYPE_OBJDAT )
         {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildRxnScope: _OBJ|_OBJDAT");

            scpiid = "SCPIIDOBJ$" + handle.getHandleIid() + "$";
            scpaid = "SCPAIDOBJ$" + handle.getHandleAid() + "$";
         }
         else
         {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildRxnScope: _PRS");

            scpiid = "SCPIIDPRS$" + iid + "$";
            scpaid = "SCPAIDPRS$" + aid + "$";
         }

         scpiidbufstr = scpiidbuf.toString();

         scpaidbufstr = scpaidbuf.toString();

         // Each entry ends with $, so SCPIIDPRS$I1$ is not found inside SCPIIDPRS$I12$.
         iidindx = scpiidbufstr.indexOf(scpiid, 0);

         if( iidindx == -1 )
         {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildRxnScope: scpiidbuf.append(scpiid)");

            scpiidbuf.append(scpiid);
         }

         aidindx = scpaidbufstr.indexOf(scpaid, 0);

         if( aidindx == -1 )
         {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildRxnScope: scpaidbuf.append(scpaid)");

            scpaidbuf.append(scpaid);
         }
      }
      catch (JEMException JEMexc)
      {
         JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "BuildRxnScope; JEM exc");

         throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_READ_ERROR", JEMexc);
      }
      catch (Exception exc)
      {
         JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "BuildRxnScope: exc");

         throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_READ_ERROR", exc);
      }

      scpiidbufstr = scpiidbuf.toString();
      scpaidbufstr = scpaidbuf.toString();

      JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildRxnScope: end; |scpiidbufstr=" + scpiidbufstr + "|scpaidbufstr=" + scpaidbufstr );
   }

   static void BuildRxnMatchId(String iid, String aid, JEMHandle handle, JEMTuple intup, StringBuffer scpiidbuf, StringBuffer scpaidbuf, StringBuffer fullscpiidbuf, StringBuffer fullscpaidbuf)
      throws JEMException
   {
      JEMSession jemsess = null;
      JEMDfbus dfbus = null;
      JEMTag intag = null;
      String scpiid = null;
      String scpaid = null;
      String fullscpiidbufstr = null;
      String fullscpaidbufstr = null;
      String scpiidbufstr = null;
      String scpaidbufstr = null;
      String scpiidall = null;
      String scpaidall = null;
      int iidindx;
      int aidindx;
      int i;

      JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildRxnMatchId: begin");

      try
      {
         jemsess = JEMSession.getSessCtx();

         dfbus = jemsess.getDfbus();

         intag = intup.getTag();

         i = intag.getType();

         // A TAGTYPE_ERR tag adds nothing to any of the four buffers. The other branches pick the
         // same id sources as BuildRxnScope.
         if( i == JEMTag.TAGTYPE_ERR )
         {
            return;
         }
         else if( i == JEMTag.TAGTYPE_GLB )
         {
            scpiid = dfbus.getSysGlbIid();
            scpaid = dfbus.getSysGlbAid();
         }
         else if( i == JEMTag.TAGTYPE_IXN )
         {
            scpiid = iid;
            scpaid = dfbus.getSysIxnAid();
         }
         else if( i == JEMTag.TAGTYPE_OBJ || i == JEMTag.TAGTYPE_OBJDAT )
         {
            scpiid = handle.getHandleIid();
            scpaid = handle.getHandleAid();
         }
         else
         {
            scpiid = iid;
            scpaid = aid;
         }

         fullscpiidbufstr = fullscpiidbuf.toString();
         fullscpaidbufstr = fullscpaidbuf.toString();

         iidindx = fullscpiidbufstr.indexOf(scpiid, 0);

         aidindx = fullscpaidbufstr.indexOf(scpaid, 0);

         // If either id is new, both bare ids go to the per-tuple buffers, but each full buffer is
         // extended only with its own new id.
         if( iidindx == -1 || aidindx == -1 )
         {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildRxnMatchId: .append(scpiid, scpaid)");

            scpiidall = "SCPIID$" + scpiid + "$";
            scpaidall = "SCPAID$" + scpaid + "$";

            if( iidindx == -1 )
            {
               fullscpiidbuf.append(scpiidall);
            }
            if(  aidindx == -1 )
            {
               fullscpaidbuf.append(scpaidall);
            }

            scpiidbuf.append(scpiid);
            scpaidbuf.append(scpaid);
         }
      }
      catch (JEMException JEMexc)
      {
         JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "BuildRxnMatchId; JEM exc");

         throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_READ_ERROR", JEMexc);
      }
      catch (Exception exc)
      {
         JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "BuildRxnMatchId; exc");

         throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_READ_ERROR", exc);
      }

      fullscpiidbufstr = fullscpiidbuf.toString();
      fullscpaidbufstr = fullscpaidbuf.toString();

      scpiidbufstr = scpiidbuf.toString();
      scpaidbufstr = scpaidbuf.toString();

      JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildRxnMatchId: end;  fullscpiidbufstr=" + fullscpiidbufstr + "|fullscpaidbufstr=" + fullscpaidbufstr + "|scpiidbufstr=" + scpiidbufstr + "|scpaidbufstr=" + scpaidbufstr);
   }


   /**
    * Immediate tokens were already stored by TryRegisterRxn; ApplyDeferPolyToken does not read
    * this list, and setserial_flag decides whether a DISK entry marks the reaction serialized.
    */
   void AddImmedPolyToken(JEMPolyToken polytoken, int stormode, boolean setserial_flag)
      throws JEMException
   {
      AddPolyToken(getImmedLst(), polytoken, stormode, setserial_flag);
   }

   /**
    * Deferred DISK tokens request serialization unconditionally.
    */
   void AddDeferPolyToken(JEMPolyToken polytoken, int stormode)
      throws JEMException
   {
      AddPolyToken(getDeferLst(), polytoken, stormode, true);
   }

   /**
    * Wraps the token with its store mode in a JEMTokenHolder appended at the end, so tokens are
    * later applied in the order they were added.
    */
   void AddPolyToken(LinkedList addlst, JEMPolyToken polytoken, int stormode, boolean setserial_flag)
      throws JEMException
   {
      JEMTokenHolder tokcb = null;

      JEMSys.Trace(this, JEMSys.TraceLvl5, "AddPolyToken:begin");

      try
      {
         tokcb = new JEMTokenHolder(polytoken, stormode);

	 addlst.add(tokcb);

         // disk-stored tokens mark the reaction for serialization
         if( stormode == RXNSTOREMODE_DISK && setserial_flag )
         {
            setSerializeFlag();
         }
      }
      catch (Exception exc)
      {
         JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "AddPolyToken: exc");

         throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_UPDATE_ERROR", exc);
      }

      JEMSys.Trace(this, JEMSys.TraceLvl5, "AddPolyToken:end");

      return;
   }

   void ApplyDeferPolyToken(BigDecimal newscn)
      throws JEMException
   {
      // Writes every deferred token in list order with its recorded store mode; TOKOP_STORE tokens
      // first take the reaction's current Tokttldiff. The list itself is left intact for
      // CleanDeferPolyToken, and a failure stops at that token and propagates.
      JEMDfbus dfbus = JEMsess.getDfbus();
      JEMPolyToken polytoken = null;
      JEMTokenHolder tokcb = null;
      LinkedList lst = null;
      ListIterator liter = null;
      int ii;

      JEMSys.Trace(this, JEMSys.TraceLvl5, "ApplyDeferPolyToken:begin");

      try
      {
         lst = getDeferLst();

         liter = lst.listIterator(0);

         ii = 0;

         while( liter.hasNext() )
         {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "ApplyDeferPolyToken:inside for:" + (new Integer(ii)).toString());

            tokcb = (JEMTokenHolder)(liter.next());

            // Null holders and holders without a token are skipped instead of failing the whole
            // apply.
            if( tokcb == null )
            {
               JEMSys.Trace(this, JEMSys.TraceLvl5, "ApplyDeferPolyToken:inside for: ERR; !tokcb");

               ii++;

               continue;
            }

            polytoken = tokcb.getPolyToken();

            if( polytoken == null )
            {
               JEMSys.Trace(this, JEMSys.TraceLvl5, "ApplyDeferPolyToken:inside for: ERR; !polytok");

               ii++;

               continue;
            }

            polytoken.Print("ApplyDeferPolyToken");

            if( polytoken.getOp().equals("TOKOP_STORE") )
            {
               polytoken.setTokttlDiff(getTokttlDiff());
            }

            StorePolyToken(polytoken, newscn, tokcb.getStorMode());

            ii++;
         }
      }
      catch (JEMException JEMexc)
      {
         JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "ApplyDeferPolyToken: JEM exc");

         throw JEMexc;
      }
      catch (Exception exc)
      {
         JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "ApplyDeferPolyToken; exc");

         throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_UPDATE_ERROR", exc);
      }

      JEMSys.Trace(this, JEMSys.TraceLvl5, "ApplyDeferPolyToken:end");

      return;
   }

   LinkedList toListImmedPolyToken(LinkedList inlst)
      throws JEMException
   {
      return toListPolyToken(getImmedLst(), inlst);
   }

   LinkedList toListDeferPolyToken(LinkedList inlst)
      throws JEMException
   {
      return toListPolyToken(getDeferLst(), inlst);
   }

   LinkedList toListPolyToken(LinkedList searchlst, LinkedList inlst)
      throws JEMException
   {
      // Appends the tuples of each non-ENQ token in searchlst to inlst and returns the same list;
      // null holders and holders without a token are skipped.
      JEMDfbus dfbus = JEMsess.getDfbus();
      JEMPolyToken polytoken = null;
      JEMTokenHolder tokcb = null;
      ListIterator liter = null;
      int i = 0;

      JEMSys.Trace(this, JEMSys.TraceLvl5, "toListPolyToken:begin");

      try
      {
         liter = searchlst.listIterator(0);

         i = 0;

	 while( liter.hasNext() )
	 {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "toListPolyToken:inside while:" + (new Integer(i)).toString());

            tokcb = (JEMTokenHolder)(liter.next());

            if( tokcb == null )
            {
               JEMSys.Trace(this, JEMSys.TraceLvl5, "toListPolyToken:inside while: !tokcb; cont");

               i++;

               continue;
            }

            polytoken = tokcb.getPolyToken();

            if( polytoken == null )
            {
               JEMSys.Trace(this, JEMSys.TraceLvl5, "toListPolyToken:inside while: !polytok; cont");

               i++;

               continue;
            }

            polytoken.Print("toListPolyToken: defer polytoken");

            polytoken.getOp();

            polytoken.getReason();

            // Tokens held in RXNSTOREMODE_ENQ are left out of the returned list; only the other
            // modes contribute through toList.
            if( tokcb.getStorMode() == RXNSTOREMODE_ENQ )
            {
               JEMSys.Trace(this, JEMSys.TraceLvl5, "toListPolyToken:inside while: RXNSTOREMODE_ENQ; cont");

               i++;

               continue;
            }

            inlst = polytoken.toList(inlst);

            i++;
         }
      }
      catch (Exception exc)
      {
         JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "toListPolyToken: JEM exc");

         throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_UPDATE_ERROR", exc);
      }

      JEMSys.Trace(this, JEMSys.TraceLvl5, "toListPolyToken:end");

      return inlst;
   }

   void StorePolyToken(JEMPolyToken polytoken, BigDecimal newscn, int stormode)
      throws JEMException
   {
      // Both modes first prepare and track the token and set its tracking direction to
      // DIRECTION_SND; in DISK mode the local variable is then reassigned to a JEMSPolyToken built
      // from it, and that object is written at newscn.
      Object objsdfbus = JEMsess.getSDfbus();
      JEMSDfbus sdfbus = (JEMSDfbus)objsdfbus;
      JEMDfbus dfbus = JEMsess.getDfbus();
      JEMTrk trkinfo = null;

      try
      {
         // RXNSTOREMODE_DISK writes the token to disk at newscn. RXNSTOREMODE_ENQ writes only the
         // tracking info and puts the token on the queue. Any other mode does nothing.
         if( stormode == RXNSTOREMODE_DISK )
         {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "StorePolyToken: begin; RXNSTOREMODE_DISK");

            dfbus.EnqPolyTokenPrepare(polytoken);

            sdfbus.TrackPolyToken(polytoken);

            trkinfo = (JEMTrk)polytoken.getTrk();

            if( trkinfo != null )
            {
	       trkinfo.setDirection("DIRECTION_SND");
            }

            polytoken = new JEMSPolyToken(polytoken);

            polytoken.Print("JEMSReaction::StorePolyToken");

            polytoken.StoreToDisk(newscn, false);
         }
         else if( stormode == RXNSTOREMODE_ENQ )
         {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "StorePolyToken: begin; RXNSTOREMODE_ENQ");

            dfbus.EnqPolyTokenPrepare(polytoken);

            sdfbus.TrackPolyToken(polytoken);

            trkinfo = (JEMTrk)polytoken.getTrk();

            if( trkinfo != null )
            {
               trkinfo.setDirection("DIRECTION_SND");

               // In ENQ mode only the tracking record is written to disk, and only when one
               // exists; the token itself goes on the queue.
               trkinfo.StoreToDisk(null);
            }
            else
            {
               JEMSys.Trace(this, JEMSys.TraceLvl5, "StorePolyToken: !trkinfo; skip Trkinfo.StoreToDisk");
            }

            dfbus.EnqPolyToken(polytoken);
         }
      }
      catch (JEMException JEMexc)
      {
         JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "StorePolyToken: JEM exc");

         throw JEMexc;
      }
      catch (Exception exc)
      {
         JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "StorePolyToken; exc");

         throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_UPDATE_ERROR", exc);
      }

      JEMSys.Trace(this, JEMSys.TraceLvl5, "StorePolyToken:end");

      return;
   }


   void CleanDeferPolyToken(boolean cleanall_flag)
   {
      // Calls Clean on each deferred token and removes it; with cleanall_flag false, tokens whose
      // reason compares equal to TOKRS_EXC are skipped while Flags has bit 512. Null holders or
      // tokens are skipped and stay in the list, and errors are only traced.
      LinkedList lst = null;
      ListIterator liter = null;
      JEMPolyToken polytoken = null;
      JEMTokenHolder tokcb = null;
      int i = 0;

      JEMSys.Trace(this, JEMSys.TraceLvl5, "CleanDeferPolyToken:begin");

      try
      {
         lst = getDeferLst();

         liter = lst.listIterator(0);

         while( liter.hasNext() )
         {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "CleanDeferPolyToken:inside while:" + (new Integer(i)).toString());

            tokcb = (JEMTokenHolder)liter.next();

            if( tokcb == null )
            {
               JEMSys.Trace(this, JEMSys.TraceLvl5, "CleanDeferPolyToken:inside while: ERROR; tokcb == null");

               continue;
            }

            polytoken = tokcb.getPolyToken();

            if( polytoken == null )
            {
               JEMSys.Trace(this, JEMSys.TraceLvl5, "CleanDeferPolyToken:inside while: ERROR; polytok == null");

               continue;
            }

            polytoken.Print("CleanDeferPolyToken");

	    if( !cleanall_flag && polytoken.getReason() == "TOKRS_EXC")
	    {
	      if( JEMSys.Bit(Flags, 512L) )
              {
                 JEMSys.Trace(this, JEMSys.TraceLvl5, "CleanDeferPolyToken: skip clean");

                 continue;
              }
	    }

            polytoken.Clean();

            // The slot is cleared before removal, so the list drops its reference to the holder.
            liter.set(null);

            liter.remove();

            i++;
         }
      }
      catch (Exception exc)
      {
         JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "CleanDeferPolyToken: exc");
      }

      JEMSys.Trace(this, JEMSys.TraceLvl5, "CleanDeferPolyToken:end");

      return;
   }


   JEMSsa AddChkSsaLst(String iid, String aid, JEMPolyTuple polytup, String type)
      throws JEMException
   {
      // Records a polytuple on SsaLst after two checks: it must not duplicate an entry already
      // there, and the new JEMSsa must accept it. A null polytuple returns null and records
      // nothing; callers turn a failure into INVALID_OP unless token bit 2048 (FORCE after
      // conversion) is set.
      LinkedList lst = null;
      JEMSsa ssacb = null;

      JEMSys.Trace(this, JEMSys.TraceLvl5, "AddChkSsaLst:begin");

      if( polytup == null )
      {
         JEMSys.Trace(this, JEMSys.TraceLvl5, "AddChkSsaLst:polytup == null");

         return null;
      }

      try
      {
         CheckDupSsaLstPolyTuple(polytup);

         ssacb = new JEMSsa(iid, aid, polytup, type, this);

         ssacb.CheckValidSsaPolyTuple();

         lst = getSsaLst();

	 lst.add(ssacb);
      }
      catch (JEMException JEMexc)
      {
         JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "AddChkSsaLst; jemexc");

         throw JEMexc;
      }
      catch (Exception exc)
      {
         JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "AddChkSsaLst; exc");

         throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_UPDATE_ERROR", exc);
      }

      JEMSys.Trace(this, JEMSys.TraceLvl5, "AddChkSsaLst:end");

      return ssacb;
   }

   void CleanSsaLst()
   {
      // Empties SsaLst; commit and rollback call it after match evaluation so the next run starts
      // with no SSA entries.
      LinkedList lst = null;
      ListIterator liter = null;
      JEMSsa ssacb = null;

      JEMSys.Trace(this, JEMSys.TraceLvl5, "CleanSsaLst:begin");

      try
      {
         lst = getSsaLst();

         liter = lst.listIterator(0);

         while( liter.hasNext() )
         {
            ssacb = (JEMSsa)liter.next();

            liter.set(null);

            liter.remove();
         }
      }
      catch ( Exception exc)
      {
         JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "CleanSsaLst:end");
      }

      JEMSys.Trace(this, JEMSys.TraceLvl5, "CleanSsaLst:end");

      return;
   }

   boolean CheckTupleIsExclusive(JEMTuple tup)
   {
      // True when some input tuple has flag bit 1 and a tag equal to tup's; false without an input
      // polytuple or when any exception occurs.
      JEMPolyTuple inpolytup = null;
      JEMTuple intup = null;
      boolean suc_flag;
      int ii;

      JEMSys.Trace(this, JEMSys.TraceLvl5, "CheckTupleIsExclusive:begin");

      suc_flag = false;

      try
      {
         inpolytup = getInPolyTuple();

         if( inpolytup == null )
         {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "CheckTupleIsExclusive: !inpolytup; ret  false");

            return suc_flag;
         }

         for( ii=0; ii<inpolytup.getSize(); ii++ )
         {
            intup = inpolytup.getCurrTuple(ii);

            if( JEMSys.Bit(intup.getFlags(), 1L) && intup.getTag().IsEq(tup.getTag()) )
            {
               suc_flag = true;

               break;
            }
         }
      }
      catch (Exception exc)
      {
         JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "CheckTupleIsExclusive: exc");
      }

      JEMSys.Trace(this, JEMSys.TraceLvl5, "CheckTupleIsExclusive:end");

      return suc_flag;
   }

   void CheckDupSsaLstPolyTuple(JEMPolyTuple polytup)
      throws JEMException
   {
      // Throws RXN_UPDATE_ERROR when a recorded polytuple reports a duplicate of polytup. On that
      // failure the entry the iterator returned last, the one that matched, is removed from SsaLst
      // before the exception is rethrown.
      JEMPolyTuple ssapolytup = null;
      LinkedList lst = null;
      ListIterator liter = null;
      JEMSsa ssacb = null;

      JEMSys.Trace(this, JEMSys.TraceLvl5, "CheckDupSsaLstPolyTuple:begin");

      try
      {
         lst = getSsaLst();

         liter = lst.listIterator(0);

         while( liter.hasNext() )
         {
            ssacb = (JEMSsa)liter.next();

	    ssapolytup = ssacb.getPolyTuple();

            if( ssapolytup != null )
            {
               if( ssapolytup.CheckDup(polytup) )
               {
                  throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_UPDATE_ERROR");
	       }
            }
	 }
      }
      catch ( JEMException JEMexc)
      {
         JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "CheckDupSsaLstPolyTuple: jemexc");

         liter.set(null);

         liter.remove();

         throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_UPDATE_ERROR", JEMexc);
      }
      catch ( Exception exc)
      {
         JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "CheckDupSsaLstPolyTuple: exc");

         liter.set(null);

         liter.remove();

         throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_UPDATE_ERROR", exc);
      }

      JEMSys.Trace(this, JEMSys.TraceLvl5, "CheckDupSsaLstPolyTuple:end");

      return;
   }

  boolean HasReturnedData()
  {
    // True as soon as a deferred token is a return or exception; a null holder or token raises an
    // exception that is traced and yields false.
    JEMPolyTuple ssapolytup = null;
    LinkedList lst = null;
    ListIterator liter = null;
    JEMTokenHolder tokcb = null;
    JEMPolyToken lstpolytoken = null;
    int i = 0;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasReturnedData:begin");

    try {

      lst = getDeferLst();
      liter = lst.listIterator(0);

      while (liter.hasNext())
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "HasReturnedData:inside while:" + (new Integer(i)).toString());

        tokcb = (JEMTokenHolder)liter.next();
        lstpolytoken = tokcb.getPolyToken();

        String op = lstpolytoken.getOp();
        if (op.equals("TOKOP_RET") ||
            op.equals("TOKOP_EXC")
           )
        {
          JEMSys.Trace(this, JEMSys.TraceLvl5, "HasReturnedData:true");
          return true;
        }
      }
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "HasReturnedData: exc");
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasReturnedData:end;false");
    return false;
  }

  void RollbackInMatchedTokens() throws JEMException
  {
    // For each input tuple, passes its token sequence and flags to JEMPReaction together with the
    // consumer recorded in the tuple's undo entry, or TOK_UNCONSUMED1 when the tuple has none; a
    // failure ends the loop with RXN_END_ERROR.
    JEMPolyTuple inpolytup = null;
    JEMTuple intup = null;
    JEMUndoToken undoentry = null;
    String old_consumer = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "RollbackInMatchedTokens:begin");

    try {
      inpolytup = getInPolyTuple();
      if (inpolytup == null)
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "RollbackInMatchedTokens: !inpolytup; ret");
        return;
      }

      for (int ii=0; ii < inpolytup.getSize(); ii++)
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "RollbackInMatchedTokens:inside for:"+(new Integer(ii).toString()));
        intup = inpolytup.getCurrTuple(ii);
	BigDecimal tokseq = intup.getTokSeq();
	undoentry = (JEMUndoToken)intup.getUndoEntry();
	if (undoentry != null)
	  old_consumer = undoentry.getConsumer();
	else
	  old_consumer = "TOK_UNCONSUMED1";
	JEMPReaction.RollbackInMatchedTokens(JEMsess, tokseq, old_consumer, intup.getFlags());
      }
    }
    catch (JEMException jemexc)
    {
      JEMSys.TraceExc(jemexc, this, JEMSys.TraceLvl5, "RollbackInMatchedTokens: jemexc");
      throw jemexc;
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "RollbackInMatchedTokens: exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_END_ERROR", exc);
    }
    JEMSys.Trace(this, JEMSys.TraceLvl5, "RollbackInMatchedTokens:end");
  }

 
  void CommitInMatchedTokens() throws JEMException
  {
    // Passes each input tuple's token sequence and flags to JEMPReaction so the consumed tokens
    // are finalized in the committing transaction.
    JEMPolyTuple inpolytup = null;
    JEMTuple intup = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "CommitInMatchedTokens:begin");

    try {
      inpolytup = getInPolyTuple();
      if (inpolytup == null)
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "CommitInMatchedTokens: !inpolytup; ret");
        return;
      }
      for (int ii=0; ii < inpolytup.getSize(); ii++)
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "CommitInMatchedTokens:inside for:"+(new Integer(ii).toString()));
        intup = inpolytup.getCurrTuple(ii);
	BigDecimal tokseq = intup.getTokSeq();
	JEMPReaction.CommitInMatchedTokens(JEMsess, tokseq, intup.getFlags());
      }
    }
    catch (JEMException jemexc)
    {
      JEMSys.TraceExc(jemexc, this, JEMSys.TraceLvl5, "CommitInMatchedTokens: jemexc");
      throw jemexc;
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "CommitInMatchedTokens: exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_END_ERROR", exc);
    }
    JEMSys.Trace(this, JEMSys.TraceLvl5, "CommitInMatchedTokens:end");
  }

  static JEMPolyToken InternalRegisterReactionTimer(
	  JEMSReaction thisrxn,
	  JEMTuple intup,
	  long rxnflags)
  throws JEMException
  {
    // Builds, but does not queue, a timer token: an exception token delayed by the tuple's
    // timeout, carrying a JEMEXC_TIMEOUT exception whose object is the timer data, tagged with the
    // timer tag and selectable by that exception's class. The tuple must be non-null with a
    // non-zero timeout and form a valid TIMER polytuple.
    JEMPolyTuple inpolytup = null;
    JEMPolyToken polytoken = null;
    String iid = null;
    String aid = null;
    JEMHandle handle = null;
    JEMPolyTuple excpolytup = null;
    JEMTuple exctup = null;
    JEMPolySelector polycnd = null;
    JEMSelector cnd = null;
    JEMSsa ssacb = null;
    JEMTag tag = null;
    Object objinst = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5, "InternalRegisterReactionTimer:begin");

    try {
      if (intup == null)
      {
        JEMSys.Trace(null, JEMSys.TraceLvl2, "InternalRegisterReactionTimer: ERROR: intup is null");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARGS");
      }

      long timeout = intup.getTimeout();
      if (timeout == 0)
      {
        JEMSys.Trace(null, JEMSys.TraceLvl2, "InternalRegisterReactionTimer: ERROR: timeout is 0");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }

      tag = intup.getTag();
      objinst = intup.getObjInst();

      inpolytup = new JEMPolyTuple("TUPTYPE_TIMER");
      inpolytup.AddTuple(intup);

	    // check for validity of the input polytuple
	    if (inpolytup != null)
	    {
		if (!inpolytup.HasAllTypes("TUPTYPE_TIMER") ||
		    inpolytup.IsInvalid() ||
		    inpolytup.HasAnyConstTags() ||
		    inpolytup.HasDupTags() ||
		    inpolytup.HasAnyNonSerializableData())
		{
	        	JEMSys.Trace(null, JEMSys.TraceLvl2, "InternalRegisterReactionTimer: ERROR: invalid inpolytup");
	        	throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
		}
	    }

      iid = thisrxn.getIid();
      aid = thisrxn.getAid();

      handle = thisrxn.getJEMHandle();

      // build an exception polytuple carrying the timer tuple's tag and objinst
      //
      JEMException newexc = new JEMException(JEMException.JEMEXC_TIMEOUT, "DATTOKTIMEOUT");
      newexc.setObjInst(objinst);
      polycnd = new JEMPolySelector();
      cnd = new JEMSelector("JEMSELECTORNAME_EXCEPTION$", newexc.getClass().getName());
      polycnd.AddSelector(cnd);

      // The exception tuple uses index 0 and the timer's tag, so whoever waits on that tag
      // receives the timeout exception.
      exctup = new JEMTuple("TUPTYPE_EXC", 0, tag, polycnd, newexc);
      excpolytup = new JEMPolyTuple("TUPTYPE_EXC");
      excpolytup.AddTuple(exctup);

      try {
        ssacb = new JEMSsa(iid, aid, excpolytup, "TUPTYPE_EXC", thisrxn);
        ssacb.CheckValidSsaPolyTuple();
      }
      catch (JEMException JEMexc)
      {
        JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "InternalRegisterReactionTimer: SSAVIOL exc");
        // without the force flag an SSA violation is reported
        // as an invalid op
        //
        if (!JEMSys.Bit(rxnflags, 8192L))
          throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_OP");
      }
      
      // Reason TOKRS_EXC and op TOKOP_EXC address the token to this reaction's own iid and aid
      // with no return ids and no flags.
      polytoken = new JEMPolyToken(
        timeout,                      /* relative timelimit */
        "TOKOP_EXC",                  /* the op being executed */
        "TOKTYPE_DATA",               /* toktype */
        "TOKRS_EXC",                  /* tokrs: returning exc */
        iid,                          /* the interest id */
        aid,                          /* the activity id */
        null,
        null,
        handle,                       /* the jemhandle of the caller */
        null,
        null,
        null,
        null,
	null,
        excpolytup,                   /* the polytuple to register */
        null,
        null,
        0L
        );
    }
    catch (JEMException jemexc)
    {
      JEMSys.TraceExc(jemexc, null, JEMSys.TraceLvl5, "InternalRegisterReactionTimer: jemexc");
      throw jemexc;
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "InternalRegisterReactionTimer: exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_REGISTER_ERROR", exc);
    }

    JEMSys.Trace(null, JEMSys.TraceLvl5, "InternalRegisterReactionTimer:end");
    return polytoken;
  }

  /**
   * A reaction without a TTL has nothing to check. On expiry, any JEMException from the row check,
   * the retry count is set to the bus maximum so a later ProcessRollback completes the reaction
   * with RXNSTATUS_RXNMAXRETRY, and JEMEXC_RXN_MATCH_FAILED is thrown.
   */
  void CheckReactionTtl() throws JEMException
  {
    JEMSession jemsess = null;
    JEMDfbus dfbus = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "CheckReactionTtl: begin");

    if (Rxnttl == null)
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "CheckReactionTtl: Rxnttl == null; ret");
      return;
    }

    try {
      jemsess = JEMSession.getSessCtx();
      dfbus = jemsess.getDfbus();

      JEMPReaction.CheckReactionTtl(jemsess, Iid, Aid, Rid, RecursId);
    }
    catch (JEMException jemexc1)
    {
      Print("CheckReactionTtl: Rxn Expired; clean it");
      setRetryCnt(dfbus.getMaxRxnRetry());
      throw new JEMException(JEMException.JEMEXC_RXN_MATCH_FAILED, "RXN_READ_ERROR");
    }
    JEMSys.Trace(this, JEMSys.TraceLvl5, "CheckReactionTtl: end");
  }

  boolean CheckReactionProps() throws JEMException
  {
    // Compares selector properties built from the input tuples with the template's PolyTupleProps;
    // any exception counts as no match and returns false.
    JEMPolyTuple rxninpolytup = null;
    JEMPolySelector rxndataprops = null;
    JEMPolySelector rxntemplprops = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "CheckReactionProps: begin");

    try {

      rxninpolytup = getInPolyTuple();

      if (rxninpolytup != null)
        rxndataprops = rxninpolytup.BuildPolyTupleProps();

      rxntemplprops = getPolyTupleProps();

      if (!JEMPolySelector.MatchPolySelector(rxndataprops, rxntemplprops))
        return false;
    }
    catch (Exception exc)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "Find; exc; ret  false");
      return false;
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "CheckReactionProps: end; ret true");
    return true;
  }

  String RegrxnSvptNumInc()
  {
	// Example: the first call turns 0 into 1 and returns "1".
	RegrxnSvptnum = RegrxnSvptnum.add(new BigDecimal("1"));
	return RegrxnSvptnum.toString();
  }

  /**
   * Bitwise OR of the two words over bits 1 to 32768; equal inputs are returned at once. Example:
   * 2048 and 4096 give 6144, while a bit above 32768 survives only when both words are equal.
   */
  static long MergeFlags(long memflags, long diskflags)
  {
    long[] newflagsarr = new long[1];

    JEMSys.Trace(null, JEMSys.TraceLvl5, "MergeFlags: begin; |origmemRxnFlags="+(new Long(memflags).toString())+
      "|origdiskRxnFlags="+(new Long(diskflags).toString()));

    if (memflags == diskflags)
      return diskflags;

    newflagsarr[0] = 0L;
    if (JEMSys.Bit(diskflags, 1L) ||
        JEMSys.Bit(memflags, 1L))
        JEMSys.Bis(newflagsarr, 1L);

    if (JEMSys.Bit(diskflags, 2L) ||
        JEMSys.Bit(memflags, 2L))
        JEMSys.Bis(newflagsarr, 2L);

    if (JEMSys.Bit(diskflags, 4L) ||
        JEMSys.Bit(memflags, 4L))
        JEMSys.Bis(newflagsarr, 4L);

    if (JEMSys.Bit(diskflags, 8L) ||
        JEMSys.Bit(memflags, 8L))
        JEMSys.Bis(newflagsarr, 8L);

    if (JEMSys.Bit(diskflags, 16L) ||
        JEMSys.Bit(memflags, 16L))
        JEMSys.Bis(newflagsarr, 16L);

    if (JEMSys.Bit(diskflags, 32L) ||
        JEMSys.Bit(memflags, 32L))
        JEMSys.Bis(newflagsarr, 32L);

    if (JEMSys.Bit(diskflags, 64L) ||
        JEMSys.Bit(memflags, 64L))
        JEMSys.Bis(newflagsarr, 64L);

    if (JEMSys.Bit(diskflags, 128L) ||
        JEMSys.Bit(memflags, 128L))
        JEMSys.Bis(newflagsarr, 128L);

    if (JEMSys.Bit(diskflags, 256L) ||
        JEMSys.Bit(memflags, 256L))
        JEMSys.Bis(newflagsarr, 256L);

    if (JEMSys.Bit(diskflags, 512L) ||
        JEMSys.Bit(memflags, 512L))
        JEMSys.Bis(newflagsarr, 512L);

    if (JEMSys.Bit(diskflags, 1024L) ||
        JEMSys.Bit(memflags, 1024L))
        JEMSys.Bis(newflagsarr, 1024L);

    if (JEMSys.Bit(diskflags, 2048L) ||
        JEMSys.Bit(memflags, 2048L))
        JEMSys.Bis(newflagsarr, 2048L);

    if (JEMSys.Bit(diskflags, 4096L) ||
        JEMSys.Bit(memflags, 4096L))
        JEMSys.Bis(newflagsarr, 4096L);

    if (JEMSys.Bit(diskflags, 8192L) ||
        JEMSys.Bit(memflags, 8192L))
        JEMSys.Bis(newflagsarr, 8192L);

    if (JEMSys.Bit(diskflags, 16384L) ||
        JEMSys.Bit(memflags, 16384L))
        JEMSys.Bis(newflagsarr, 16384L);

    if (JEMSys.Bit(diskflags, 32768L) ||
        JEMSys.Bit(memflags, 32768L))
        JEMSys.Bis(newflagsarr, 32768L);

    JEMSys.Trace(null, JEMSys.TraceLvl5, "MergeFlags: end; mergedRxnFlags="+(new Long(newflagsarr[0]).toString()));

    return newflagsarr[0];
  }

  static long ConvertFromPolyTokenFlags(long tokflags)
  {
    long[] rxnflags = new long[1];

    JEMSys.Trace(null, JEMSys.TraceLvl5, "JEMSReaction::ConvertFromPolyTokenFlags: begin");

    // Starts from Bicall's result and then maps token bits to reaction bits one by one, for
    // example token 2048 to 8192 (FORCE), token 128 to 2048 (AUTOREGPOST) and token 2 to 8
    // (IGNOREINPRM); unmapped token bits such as 131072 are dropped.
    JEMSys.Bicall(rxnflags);

    if (JEMSys.Bit(tokflags, 1L))
      JEMSys.Bis(rxnflags, 1L);

    if (JEMSys.Bit(tokflags, 2L))
      JEMSys.Bis(rxnflags, 8L);

    if (JEMSys.Bit(tokflags, 8L))
      JEMSys.Bis(rxnflags, 128L);

    if (JEMSys.Bit(tokflags, 16L))
      JEMSys.Bis(rxnflags, 256L);

    if (JEMSys.Bit(tokflags, 32L))
      JEMSys.Bis(rxnflags, 16L);

    if (JEMSys.Bit(tokflags, 64L))
      JEMSys.Bis(rxnflags, 1024L);

    if (JEMSys.Bit(tokflags, 128L))
      JEMSys.Bis(rxnflags, 2048L);

    if (JEMSys.Bit(tokflags, 256L))
      JEMSys.Bis(rxnflags, 4096L);


    if (JEMSys.Bit(tokflags, 4L))
      JEMSys.Bis(rxnflags, 32L);

    if (JEMSys.Bit(tokflags, 512L))
      JEMSys.Bis(rxnflags, 64L);

    if (JEMSys.Bit(tokflags, 1024L))
      JEMSys.Bis(rxnflags, 512L);

    if (JEMSys.Bit(tokflags, 2048L))
      JEMSys.Bis(rxnflags, 8192L);

    if (JEMSys.Bit(tokflags, 4096L))
      JEMSys.Bis(rxnflags, 16384L);

    if (JEMSys.Bit(tokflags, 16384L))
      JEMSys.Bis(rxnflags, 32768L);

    PrintRxnFlags("ConvertFromPolyTokenFlags: convertedRxnFlags", rxnflags[0]);
    JEMSys.Trace(null, JEMSys.TraceLvl5, "ConvertFromPolyTokenFlags: end");

    return rxnflags[0];
  }

  static long ConvertToPolyTokenFlags(long rxnflags)
  {
	long[] tokflags = new long[1];

	// Starts from Bicall's result and applies the inverse mapping; for example reaction 16
	// (REPLICATE) gives token 32.
	JEMSys.Bicall(tokflags);
	ConvertToPolyTokenFlags(tokflags, rxnflags);

	JEMSys.Trace(null, JEMSys.TraceLvl5, "ConvertToPolyTokenFlags: end; tokflags="+Long.toString(tokflags[0]));

	return tokflags[0];
  }

  static void ConvertToPolyTokenFlags(long[] tokflags, long rxnflags)
  {
    // ORs into the existing word instead of replacing it, so TryRegisterRxn keeps bits already set
    // on the token; reaction bits 2 and 4 have no token counterpart and are dropped.
    JEMSys.Trace(null, JEMSys.TraceLvl5, "JEMSReaction::ConvertToPolyTokenFlags: begin");

    if (JEMSys.Bit(rxnflags, 1L))
      JEMSys.Bis(tokflags, 1L);

    if (JEMSys.Bit(rxnflags, 8L))
      JEMSys.Bis(tokflags, 2L);

    if (JEMSys.Bit(rxnflags, 128L))
      JEMSys.Bis(tokflags, 8L);

    if (JEMSys.Bit(rxnflags, 256L))
      JEMSys.Bis(tokflags, 16L);

    if (JEMSys.Bit(rxnflags, 16L))
      JEMSys.Bis(tokflags, 32L);

    if (JEMSys.Bit(rxnflags, 1024L))
      JEMSys.Bis(tokflags, 64L);

    if (JEMSys.Bit(rxnflags, 2048L))
      JEMSys.Bis(tokflags, 128L);

    if (JEMSys.Bit(rxnflags, 4096L))
      JEMSys.Bis(tokflags, 256L);


    if (JEMSys.Bit(rxnflags, 32L))
      JEMSys.Bis(tokflags, 4L);

    if (JEMSys.Bit(rxnflags, 64L))
      JEMSys.Bis(tokflags, 512L);

    if (JEMSys.Bit(rxnflags, 512L))
      JEMSys.Bis(tokflags, 1024L);

    if (JEMSys.Bit(rxnflags, 8192L))
      JEMSys.Bis(tokflags, 2048L);

    if (JEMSys.Bit(rxnflags, 16384L))
      JEMSys.Bis(tokflags, 4096L);

    if (JEMSys.Bit(rxnflags, 32768L))
       JEMSys.Bis(tokflags, 16384L);

    JEMSession.PrintPolytokFlags("ConvertToPolyTokenFlags2: convertedPolyTokFlags", tokflags[0]);

    JEMSys.Trace(null, JEMSys.TraceLvl5, "ConvertToPolyTokenFlags2: end; tokflags="+Long.toString(tokflags[0]));
  }

   static void PrintRxnFlags(String trctxt, long rxnflags)
   {
	// Trace only; bits 2 and 4 are not printed.
	StringBuffer printbuf = new StringBuffer();

    	if (JEMSys.Bit(rxnflags, 1L))
		printbuf.append("|ROOT");

    	if (JEMSys.Bit(rxnflags, 8L))
		printbuf.append("|IGNOREINPRM");

    	if (JEMSys.Bit(rxnflags, 128L))
		printbuf.append("|IXNTERM");

    	if (JEMSys.Bit(rxnflags, 256L))
		printbuf.append("|PRSTERM");

    	if (JEMSys.Bit(rxnflags, 16L))
		printbuf.append("|REPLICATE");

    	if (JEMSys.Bit(rxnflags, 1024L))
		printbuf.append("|AUTOREGROOTPRE");

    	if (JEMSys.Bit(rxnflags, 2048L))
		printbuf.append("|AUTOREGPOST");

    	if (JEMSys.Bit(rxnflags, 4096L))
		printbuf.append("|SERIALIZE");

    	if (JEMSys.Bit(rxnflags, 32L))
		printbuf.append("|MATDIRECT");

    	if (JEMSys.Bit(rxnflags, 64L))
		printbuf.append("|DEL");

    	if (JEMSys.Bit(rxnflags, 512L))
		printbuf.append("|SKIPEXCONROLLBACK");

    	if (JEMSys.Bit(rxnflags, 8192L))
		printbuf.append("|FORCE");

    	if (JEMSys.Bit(rxnflags, 16384L))
     		printbuf.append("|REGDATA");

    	if (JEMSys.Bit(rxnflags, 32768L))
		printbuf.append("|CALLASCREATE");

        JEMSys.Trace(null, JEMSys.TraceLvl5, "JEMSReaction::PrintRxnFlags: "+trctxt+"; printRxnFlags="+printbuf.toString());
   }


  // declareData - declares the tuple without an explicit interest id
  // or activity id.
  //
  public void declareData(JEMTuple decltupPAR, long polytokflags)
    throws JEMException
  {
	// Null ids make the full form fall back to this reaction's Iid and Aid.
	declareData(null, null, decltupPAR, polytokflags);
  }

  /**
   * Validates a call request, defers a TOKOP_CALL action token in ENQ mode and returns an emit
   * token describing it; the token is handed on only when the deferred list is applied during
   * commit.
   */
  public JEMEmitToken call( String iid, String aid, JEMHandle handle,
			       String prspeid, JEMPolyTuple funpolytupPAR,
			       JEMPolyTuple inpolytupPAR, 
			       JEMPolyTuple retpolytupPAR, BigDecimal regrxnttl, 
			       String descr,
			       long delay, long polytokflags) throws
				 JEMException {
    JEMDfbus dfbus = null;
    JEMPolyTuple funpolytup = null;
    JEMPolyTuple inpolytup = null;
    JEMPolyTuple retpolytup = null;
    JEMPolyTuple cmplpolytup = null;
    String retiid = null;
    String retaid = null;
    JEMHandle rethandle = null;
    JEMTuple cmpltup = null;
    JEMEmitToken request = null;
    JEMSys.Trace( this, JEMSys.TraceLvl5, "call: begin" );
    try {
      dfbus = JEMsess.getDfbus();
      // Validation and tag fix-ups below work on DeepCopy's results.
      funpolytup = JEMPolyTuple.DeepCopy( funpolytupPAR );
      inpolytup = JEMPolyTuple.DeepCopy( inpolytupPAR );
      retpolytup = JEMPolyTuple.DeepCopy( retpolytupPAR );
      JEMSession.ValidateSessFlags( "JEMSReaction.call", polytokflags );
      long[] newpolytokflags = new long[1];
      // A function polytuple needs input tuples and must have at least as many; for example 2
      // function tuples with 3 input tuples are rejected.
      if( funpolytup != null && !(inpolytup != null) ) {
	JEMSys.Trace( this, JEMSys.TraceLvl2,
				"call: ERROR: funpolytup && !inpolytup" );
	throw new JEMException(
        JEMException.JEMEXC_OPFAILED, "INVALID_ARGS" );
      }
      if( funpolytup != null && inpolytup != null &&
	  !(funpolytup.getSize() >= inpolytup.getSize()) ) {
	JEMSys.Trace( this, JEMSys.TraceLvl2,
				"call: ERROR: invalid fun polytup-2" );
	throw new JEMException(
        JEMException.JEMEXC_OPFAILED, "INVALID_ARGS" );
      }
      if( funpolytup != null ) {
	funpolytup.FixCallInTags( dfbus, prspeid, true );
      }
      if( inpolytup != null ) {
	inpolytup.FixCallInTags( dfbus, prspeid, true );
      }
      // Without a function polytuple one is derived from the input tuples for the process peid.
      if( !(funpolytup != null) && inpolytup != null ) {
	funpolytup = inpolytup.BuildFunPolyTuple( prspeid );
      }
      if( !(funpolytup == null) ) {
	if( !funpolytup.HasAllTypes( "TUPTYPE_FUNSIGN" ) ||
	    !funpolytup.IsInvalid() == false ||
            funpolytup.HasAnyConstTags() ||
            funpolytup.HasDupTags() || funpolytup.HasAnyObjTags() ||
            funpolytup.HasAnyGlbTags() || funpolytup.HasAnyIxnTags() ||
	    funpolytup.HasAnyNullIndx() || !funpolytup.HasAllNullDataValue() ){
	  JEMSys.Trace( this, JEMSys.TraceLvl2,
				  "call: ERROR: invalid fun polytup-2");
	  throw new JEMException(
          JEMException.JEMEXC_OPFAILED, "INVALID_ARGS" );
	}
      }
      if( iid != null && dfbus.IidIsInvalid( iid ) ) {
	JEMSys.Trace( this, JEMSys.TraceLvl2,
				"call: ERROR: invalid iid" );
	throw new JEMException(
        JEMException.JEMEXC_OPFAILED, "INVALID_ARGS" );
      }
      if( aid != null && JEMDfbus.AidIsInvalid( aid ) ) {
	JEMSys.Trace( this, JEMSys.TraceLvl2,
				"call: ERROR: invalid aid" );
	throw new JEMException(
        JEMException.JEMEXC_OPFAILED, "INVALID_ARGS" );
      }
      if( handle == null || prspeid == null || prspeid.equals( "" ) ) {
	JEMSys.Trace( this, JEMSys.TraceLvl2,
				"call: ERROR: handle is null or prspeid is null");
	throw new JEMException(
        JEMException.JEMEXC_OPFAILED, "INVALID_ARGS" );
      }
      // A handle with no primary key borrows the process handle's key, except for queue and topic
      // handles.
      if( handle.IsPrimaryKeyNull() &&
	  !(handle.getType() == JEMHandle.JEMHANDLETYPE_QUE) &&
	  !(handle.getType() == JEMHandle.JEMHANDLETYPE_TPC) ) {
	JEMSys.Trace( this, JEMSys.TraceLvl2,
				"callMain: !handle primary key; fixPK" );
	handle.setPrimaryKey( JEMprs.getJEMHandle().getPrimaryKey() );
      }
      // A missing iid takes the process's iid; a missing aid gets a fresh one from the bus. The
      // aid is then fixed for the handle and process peid.
      if( iid == null ) {
	iid = JEMprs.getIid();
      } else {
	if( !(JEMSys.Bit( polytokflags, 131072L )) ) {
	  newpolytokflags[0] = polytokflags;
	  polytokflags = newpolytokflags[0];
	}
      }
      if( aid == null ) {
	aid = dfbus.NewAid();
      } else {
	if( !(JEMSys.Bit( polytokflags, 262144L )) ) {
	  newpolytokflags[0] = polytokflags;
	  polytokflags = newpolytokflags[0];
	}
      }
      aid = JEMDfbus.fixAid( aid, handle, prspeid );
      // Return routing is set only when return tuples are expected, and it points back at this
      // process.
      if( retpolytup == null ) {
	retiid = null;
	retaid = null;
	rethandle = null;
      } else {
	retiid = JEMprs.getIid();
	retaid = JEMprs.getAid();
	rethandle = JEMprs.getJEMHandle();
      }
      if( inpolytup != null ) {
	if( !inpolytup.HasAllTypes( "TUPTYPE_CALL" ) ||
	    !inpolytup.IsInvalid() == false ||
            inpolytup.HasAnyConstTags() || inpolytup.HasDupTags() ||
	    inpolytup.HasAnyGlbTags() || inpolytup.HasAnyIxnTags() ||
	    inpolytup.HasAnyObjTags() ||
            inpolytup.HasAnyNonSerializableData() ) {
	  JEMSys.Trace( this, JEMSys.TraceLvl2,
				  "call: ERROR: invalid in polytup" );
	  throw new JEMException(
          JEMException.JEMEXC_OPFAILED, "INVALID_ARGS" );
	}
      }
      if( retpolytup != null ) {
	retpolytup.FixCallRetTags( iid, aid, prspeid );
	if( !(retpolytup == null) ) {
	  if( !retpolytup.HasAllTypes( "TUPTYPE_RET" ) ||
	      !retpolytup.IsInvalid() == false ||
              retpolytup.HasAnyConstTags() || retpolytup.HasDupTags() ||
	      retpolytup.HasAnyGlbTags() || retpolytup.HasAnyIxnTags() ||
              retpolytup.HasAnyObjTags() ) {
	    JEMSys.Trace( this, JEMSys.TraceLvl2,
				"call: ERROR: invalid ret tup" );
	    throw new JEMException(
            JEMException.JEMEXC_OPFAILED, "INVALID_ARGS" );
	  }
	}
      }
      try {
	if( retpolytup != null ) {
	  // Expected return tuples are recorded on SsaLst under this reaction's ids; a violation is
	  // tolerated only with token bit 2048 (FORCE after conversion).
	  AddChkSsaLst( Iid, Aid, retpolytup, "TUPTYPE_CALL" );
	}
      } catch( JEMException JEMexc ) {
	JEMSys.TraceExc( JEMexc, this, JEMSys.TraceLvl5,
			      "Call: rettag SSAVIOL exc" );
	if( !(JEMSys.Bit( polytokflags, 2048L ))) {
	  throw new JEMException(
          JEMException.JEMEXC_OPFAILED, "INVALID_OP" );
	}
      }
      JEMPolyToken polytoken = new JEMPolyToken( delay,
						 "TOKOP_CALL",
						 "TOKTYPE_ACTION",
						 "TOKRS_NORMAL",
						 iid, aid,
						 retiid, retaid,
						 handle, rethandle,
						 prspeid, prspeid,
						 null,
						 funpolytup, inpolytup,
						 retpolytup, null,
						 polytokflags );
      // The registration TTL is converted by CalcTtl before being set on the token.
      polytoken.setReactionTtl( JEMSession.CalcTtl( regrxnttl ) );
      polytoken.setDescription( descr );
      AddDeferPolyToken( polytoken, RXNSTOREMODE_ENQ );
      JEMPortHandle request_jee = new JEMPortHandle(
				  "JEMPORTHANDLETYPE_MATCH",
				  iid, aid, handle, prspeid, null,
				  null, null );
      request = new JEMEmitToken( "JEMEMITTOKENTYPE_REACTION_CALL",
				  request_jee,
				  funpolytup, inpolytup,
				  retpolytup, cmplpolytup, polytoken );
    } catch( JEMException jemexc ) {
      JEMSys.TraceExc( jemexc, this, JEMSys.TraceLvl5,
			    "call: jemexc" );
      throw jemexc;
    } catch( Exception exc ) {
      JEMSys.TraceExc( exc, this, JEMSys.TraceLvl5,
			    "call: exc" );
      throw new JEMException( JEMException.JEMEXC_OPFAILED,
	"RXN_ERROR",
	exc );
    }
    JEMSys.Trace( this, JEMSys.TraceLvl5, "call: end" );
    return request;
  }

  /**
   * Records a RET, EXC or SND tuple on SsaLst under the given ids or this reaction's, after the
   * same tag checks for each type; no token is created. A violation fails with INVALID_OP unless
   * token bit 2048 is set.
   */
  public void declareData( String decliid, String declaid,
			   JEMTuple decltupPAR,
			   long polytokflags ) throws JEMException {
    JEMDfbus dfbus = null;
    String decltuptype = null;
    String iid = null;
    String aid = null;
    JEMPolyTuple declpolytup = null;
    JEMTuple decltup = null;
    JEMSys.Trace( this, JEMSys.TraceLvl5, "declareData:begin" );
    try {
      dfbus = JEMsess.getDfbus();
      if( decltupPAR == null ) {
	JEMSys.Trace( this, JEMSys.TraceLvl2,
                            "declareData: ERROR: !decltup" );
	throw new JEMException(
        JEMException.JEMEXC_OPFAILED, "NULL_ARGS" );
      }
      decltup = JEMTuple.DeepCopy( decltupPAR );
      if( decliid != null && dfbus.IidIsInvalid( decliid ) ) {
	JEMSys.Trace( this, JEMSys.TraceLvl2,
                            "declareData: ERROR: invalid decliid" );
	throw new JEMException(
        JEMException.JEMEXC_OPFAILED, "INVALID_ARGS" );
      }
      if( declaid != null && JEMDfbus.AidIsInvalid( declaid ) ) {
	JEMSys.Trace( this, JEMSys.TraceLvl2,
                            "declareData: ERROR: invalid declaid" );
	throw new JEMException(
        JEMException.JEMEXC_OPFAILED, "INVALID_ARGS" );
      }
      decltuptype = decltup.getType();
      decltup.getFlags();
      if( !decltuptype.equals( "TUPTYPE_RET" ) &&
	  !decltuptype.equals( "TUPTYPE_EXC" ) &&
	  !decltuptype.equals( "TUPTYPE_SND" ) ) {
	JEMSys.Trace( this, JEMSys.TraceLvl2,
                            "declareData: ERROR: decltuptype != {TUPTYPE_RET|_EXC|_SND}" );
	throw new JEMException(
        JEMException.JEMEXC_OPFAILED, "INVALID_ARGS" );
      }
      JEMSession.ValidateSessFlags( "JEMSReaction.declareData",
				    polytokflags );
      declpolytup = new JEMPolyTuple( decltuptype );
      declpolytup.AddTuple( decltup );
      // The tuple is read back from the polytuple so later steps work on the object the polytuple
      // holds.
      decltup = declpolytup.getCurrTuple( 0 );
      if( declpolytup.HasAllTypes( "TUPTYPE_RET" ) &&
	  ( declpolytup.IsInvalid() || declpolytup.HasAnyConstTags() ||
	    declpolytup.HasDupTags() || declpolytup.HasAnyGlbTags() ||
	    declpolytup.HasAnyIxnTags() || declpolytup.HasAnyObjTags() ||
	    false ) ) {
	JEMSys.Trace( this, JEMSys.TraceLvl2,
                            "declareData: ERROR: invalid declpolytup" );
	throw new JEMException(
        JEMException.JEMEXC_OPFAILED, "INVALID_ARGS" );
      }
      if( declpolytup.HasAllTypes( "TUPTYPE_EXC" ) &&
	  ( declpolytup.IsInvalid() || declpolytup.HasAnyConstTags() ||
	    declpolytup.HasDupTags() || declpolytup.HasAnyGlbTags() ||
	    declpolytup.HasAnyIxnTags() || declpolytup.HasAnyObjTags() ||
	    false ) ) {
	JEMSys.Trace( this, JEMSys.TraceLvl2,
                            "declareData: ERROR: invalid declpolytup-2" );
	throw new JEMException(
        JEMException.JEMEXC_OPFAILED, "INVALID_ARGS" );
      }
      if( declpolytup.HasAllTypes( "TUPTYPE_SND" ) &&
	  ( declpolytup.IsInvalid() || declpolytup.HasAnyConstTags() ||
	    declpolytup.HasDupTags() || declpolytup.HasAnyGlbTags() ||
	    declpolytup.HasAnyIxnTags() || declpolytup.HasAnyObjTags() ||
	    false ) ) {
	JEMSys.Trace( this, JEMSys.TraceLvl2,
                            "declareData: ERROR: invalid declpolytup3" );
	throw new JEMException(
        JEMException.JEMEXC_OPFAILED, "INVALID_ARGS" );
      }
      if( decliid == null ) {
	decliid = Iid;
      }
      if( declaid == null ) {
	declaid = Aid;
      }
      try {
	AddChkSsaLst( decliid, declaid, declpolytup, 
		      decltuptype );
      } catch( JEMException JEMexc ) {
	JEMSys.TraceExc( JEMexc, this, JEMSys.TraceLvl5,
                              "declareData: rettag SSAVIOL exc" );
	if( !JEMSys.Bit(polytokflags, 2048L) ) {
	  throw new JEMException(
          JEMException.JEMEXC_OPFAILED, "INVALID_OP" );
	}
      }
    } catch( JEMException jemexc ) {
      JEMSys.TraceExc( jemexc, this, JEMSys.TraceLvl5, "declareData: jemexc" );
      throw jemexc;
    } catch( Exception exc ) {
      JEMSys.TraceExc( exc, this, JEMSys.TraceLvl5, "declareData: exc" );
      throw new JEMException( JEMException.JEMEXC_OPFAILED,
	"RXN_UPDATE_ERROR",
	exc );
    }
    JEMSys.Trace( this, JEMSys.TraceLvl5, "declareData:end" );
  }

  /**
   * Builds function, input and return polytuples from class and object arrays and delegates to the
   * polytuple form without iid or aid.
   */
  public JEMEmitToken call( JEMHandle handle, String prspeid,
			    Class[] inclasstypes, Object[] inobjs,
			    Class[] retclasstypes, BigDecimal regrxnttl, String descr,
			    long delay, long polytokflags ) throws
			      JEMException {
    JEMEmitToken request = null;
    JEMSys.Trace( this, JEMSys.TraceLvl5, "call-V1: begin" );
    try {
      JEMPolyTuple funpolytupPAR = JEMPolyTuple.newFunPolyTuple( inclasstypes );
      JEMPolyTuple inpolytupPAR = JEMPolyTuple.newInPolyTuple( null, inobjs );
      JEMPolyTuple retpolytupPAR = JEMPolyTuple.newRetPolyTuple( retclasstypes );
      request = call( handle, prspeid,
                      funpolytupPAR,
                      inpolytupPAR,
                      retpolytupPAR, regrxnttl, descr, delay, polytokflags );
    } catch( Exception exc ) {
      JEMSys.TraceExc( exc, this, JEMSys.TraceLvl5, "call-V1: exc" );
      throw new JEMException( JEMException.JEMEXC_OPFAILED,
	"RXN_ERROR",
	exc );
    }
    JEMSys.Trace( this, JEMSys.TraceLvl5, "call-V1: end" );
    return request;
  }

  /**
   * Delegates with null iid and aid, so the main form uses the process's iid and a new aid; every
   * exception, including a JEMException from the main form, is rewrapped as RXN_ERROR.
   */
  public JEMEmitToken call( JEMHandle handle, String prspeid,
			    JEMPolyTuple funpolytupPAR,
			    JEMPolyTuple inpolytupPAR, 
			    JEMPolyTuple retpolytupPAR, BigDecimal regrxnttl,
			    String descr,
			    long delay, long polytokflags ) throws JEMException {
    JEMEmitToken request = null;
    JEMSys.Trace( this, JEMSys.TraceLvl5, "call-V2: begin" );
    try {
      request = call( null, null, handle,
                      prspeid, funpolytupPAR,
                      inpolytupPAR, retpolytupPAR,
                      regrxnttl,
                      descr,
                      delay, polytokflags );
    } catch( Exception exc ) {
      JEMSys.TraceExc( exc, this, JEMSys.TraceLvl5, "call-V2: exc" );
      throw new JEMException( JEMException.JEMEXC_OPFAILED,
	"RXN_ERROR",
	exc );
    }
    JEMSys.Trace( this, JEMSys.TraceLvl5, "call-V2: begin" );
    return request;
  }

  public JEMEmitToken call( String iid, String aid,
			    JEMHandle handle, String prspeid,
			    Class[] inclasstypes, int[] inindxs,
			    Object[] inobjs,
			    Class[] retclasstypes, BigDecimal regrxnttl,
			    String descr,
			    long delay, long polytokflags ) throws JEMException {
    JEMEmitToken request = null;
    JEMSys.Trace( this, JEMSys.TraceLvl5, "call-V3: begin" );
    try {
      // Like the first array form but with explicit input indexes and target ids.
      JEMPolyTuple funpolytupPAR = JEMPolyTuple.newFunPolyTuple( inclasstypes );
      JEMPolyTuple inpolytupPAR = JEMPolyTuple.newInPolyTuple( inindxs, inobjs );
      JEMPolyTuple retpolytupPAR = JEMPolyTuple.newRetPolyTuple( retclasstypes );
      request = call( iid, aid, handle,
                      prspeid,
                      funpolytupPAR,
                      inpolytupPAR,
                      retpolytupPAR, regrxnttl, descr,
                      delay, polytokflags );
    } catch( Exception exc ) {
      JEMSys.TraceExc( exc, this, JEMSys.TraceLvl5, "call-V3: exc" );
      throw new JEMException( JEMException.JEMEXC_OPFAILED,
	"RXN_ERROR",
	exc );
    }
    JEMSys.Trace( this, JEMSys.TraceLvl5, "call-V3: end" );
    return request;
  }

  /**
   * Builds a RET port aimed at the process's return target from a check polytuple of valid RET
   * tuples without data; the tags are fixed for this reaction's ids and process peid.
   * SendContinuation later sends through such a port with returnData.
   */
  public JEMPortHandle createReturnPortHandle( JEMPolyTuple chkpolytuplePAR ) throws
				   JEMException {
    String iid = null;
    String aid = null;
    JEMHandle handle = null;
    JEMPolyTuple chkpolytuple = null;
    JEMPortHandle jee = null;
    JEMSys.Trace( this, JEMSys.TraceLvl5, "createReturnPortHandle: begin" );
    try {
      chkpolytuple = JEMPolyTuple.DeepCopy( chkpolytuplePAR );
      if( chkpolytuple == null ) {
	JEMSys.Trace( this, JEMSys.TraceLvl2,
                            "createReturnPortHandle: ERROR: !chkpolytuple" );
	throw new JEMException(
        JEMException.JEMEXC_OPFAILED, "NULL_ARGS" );
      }
      if( !chkpolytuple.HasAllTypes( "TUPTYPE_RET" ) || chkpolytuple.IsInvalid() ||
	  chkpolytuple.HasAnyConstTags() || chkpolytuple.HasDupTags() ||
	  chkpolytuple.HasAnyGlbTags() || chkpolytuple.HasAnyIxnTags() ||
	  chkpolytuple.HasAnyObjTags() || !chkpolytuple.HasAllNullDataValue() ) {
	JEMSys.Trace( this, JEMSys.TraceLvl2,
                            "createReturnPortHandle: ERROR: invalid ret polytup" );
	throw new JEMException(
        JEMException.JEMEXC_OPFAILED, "INVALID_ARGS" );
      }
      iid = JEMprs.getRetIid();
      aid = JEMprs.getRetAid();
      handle = JEMprs.getRetJEMHandle();
      chkpolytuple.FixCallRetTags( Iid, Aid, getProcessPeid() );
      jee = new JEMPortHandle( "JEMPORTHANDLETYPE_RET",
	iid, aid, handle, null, null, null, chkpolytuple );
    } catch( JEMException jemexc ) {
      JEMSys.TraceExc( jemexc, this, JEMSys.TraceLvl5, "createReturnPortHandle: jemexc" );
      throw jemexc;
    } catch( Exception exc ) {
      JEMSys.TraceExc( exc, this, JEMSys.TraceLvl5, "createReturnPortHandle: exc" );
      throw new JEMException( JEMException.JEMEXC_OPFAILED,
	"RXN_ERROR",
	exc );
    }
    JEMSys.Trace( this, JEMSys.TraceLvl5, "createReturnPortHandle: end" );
    return jee;
  }



  /**
   * Returns one tuple to the process's return target by deferring a TOKOP_RET token in ENQ mode.
   * The tuple must match by tag a return tuple the process expects, unless the target is the
   * origin pair, and an origin target also needs FlagsInMem bit 2.
   */
  public JEMEmitToken
  //============================
  returnData(
    JEMTuple rettupPAR,
    JEMPortHandle sndjee,
    JEMTuple sndtupPAR,
    String descr,
    long delay,
    long polytokflags
  ) throws JEMException
  //============================
  {
    JEMDfbus dfbus = null;
    String iid = null;
    String aid = null;
    String retiid = null;
    String retaid = null;
    JEMHandle handle = null;
    JEMHandle rethandle = null;
    JEMPolyTuple retpolytup = null;
    JEMPolyTuple sndpolytup = null;
    JEMTuple rettup = null;
    JEMTuple sndtup = null;
    JEMPolyTuple signretpolytup = null;
    JEMTuple prsrettup = null;
    JEMTag prsrettag = null;
    JEMTag localrettag = null;
    String localrettagtxt = null;
    JEMPolyToken polytoken = null;
    JEMEmitToken request = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "returnData:begin");

    try
    {
      dfbus = JEMsess.getDfbus();
      iid = JEMprs.getIid();
      aid = JEMprs.getAid();
      retiid = JEMprs.getRetIid();
      retaid = JEMprs.getRetAid();
      handle = JEMprs.getJEMHandle();
      rethandle = JEMprs.getRetJEMHandle();
      signretpolytup = JEMprs.getRetPolyTuple();

      if (rettupPAR == null)
      {
        JEMSys.Trace(this, JEMSys.TraceLvl2, "returnData: ERROR: !rettup");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARGS");
      }
      rettup = JEMTuple.DeepCopy(rettupPAR);
      sndtup = JEMTuple.DeepCopy(sndtupPAR);

      prsrettup = this.JEMprs.getRetTupleByTag(rettup.getTag());
      // Example: with no expected tuple for the tag, retiid JEMORIGINIID and retaid anything other
      // than JEMORIGINAID, the return is rejected.
      if ((prsrettup == null) && ((retiid == null) || (retaid == null) || (!retiid.equals("JEMORIGINIID")) || (!retaid.equals("JEMORIGINAID"))))
      {
        JEMSys.Trace(this, JEMSys.TraceLvl2, "returnData: ERROR: process cannot return this data token");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }

      if ((retiid != null) && (retaid != null) && ((retiid.equals("JEMORIGINIID")) || (retaid.equals("JEMORIGINAID"))))
      {
        if (!JEMSys.Bit(getFlagsInMem(), 2L))
        {
          JEMSys.Trace(this, JEMSys.TraceLvl2, "returnData: ERROR: process cannot return data");
          throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
        }
      }

      JEMSession.ValidateSessFlags("JEMSReaction.returnData", polytokflags);
      if (sndjee != null)
      {
        if (!sndjee.getCtxType().equals("JEMPORTHANDLETYPE_SND"))
        {
          JEMSys.Trace(this, JEMSys.TraceLvl2, "returnData: ERROR: invalid sndjee");
          throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
        }
      }

      // create new tup using the ret tup tag from prs, but with new contents
      // from rettup

      if (prsrettup != null)
      {
        prsrettag = prsrettup.getTag();
      }

      // Without an expected tuple prsrettag is still null, so the tag is cleared here and then
      // assigned by FixCallRetTags from this reaction's ids.
      rettup.setTag(prsrettag);
      retpolytup = new JEMPolyTuple("TUPTYPE_RET");
      retpolytup.AddTuple(rettup);

      if (prsrettup == null)
      {
        retpolytup.FixCallRetTags(Iid, Aid, PrsPeid);
      }

      rettup = retpolytup.getCurrTuple(0);
      prsrettag = rettup.getTag();

      if (
        retpolytup != null && (
        !retpolytup.HasAllTypes("TUPTYPE_RET") ||
        retpolytup.IsInvalid() ||
        retpolytup.HasAnyConstTags() ||
        retpolytup.HasDupTags() ||
		retpolytup.HasAnyGlbTags() ||
        retpolytup.HasAnyIxnTags() ||
        retpolytup.HasAnyObjTags() ||
        retpolytup.HasAnyNonSerializableData())
      )
      {
        JEMSys.Trace(this, JEMSys.TraceLvl2, "returnData: ERROR: invalid ret tup");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }

      if (sndjee != null && sndtup != null)
      {
        sndpolytup = new JEMPolyTuple("TUPTYPE_SND");
        sndpolytup.AddTuple(sndtup);
        if (
          !sndpolytup.HasAllTypes("TUPTYPE_SND") ||
          sndpolytup.IsInvalid() ||
          sndpolytup.HasAnyConstTags() ||
          sndpolytup.HasDupTags() ||
		  sndpolytup.HasAnyGlbTags() ||
          sndpolytup.HasAnyIxnTags() ||
          sndpolytup.HasAnyObjTags() ||
          sndpolytup.HasAnyNonSerializableData()
        )
        {
          JEMSys.Trace(this, JEMSys.TraceLvl2, "returnData: ERROR: invalid snd polytup");
          throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
        }
        JEMPolyTuple chksndpolytup = sndjee.getChkPolyTuple();
        // A POLYCMP_NEQ result from comparing against the port's check polytuple rejects the send
        // tuple.
        if (JEMPolyTuple.CmpByTag(chksndpolytup, sndpolytup, JEMPolyTuple.POLYCMP_PARTIAL) == JEMPolyTuple.POLYCMP_NEQ)
        {
          JEMSys.Trace(this, JEMSys.TraceLvl2, "returnData: ERROR: invalid snd tag");
          throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
        }
      }

      // check retpolytup under a local callee-return tag

      try
      {
        // Example: tag T is checked as JEMCALLEERET$$T on SsaLst, then T is restored for the
        // token.
        localrettagtxt = "JEMCALLEERET$$" + prsrettag.toString();
        localrettag = new JEMTag(localrettagtxt);
        rettup.setTag(localrettag);
        AddChkSsaLst(Iid, Aid, retpolytup, "TUPTYPE_RET");
      }
      catch (JEMException JEMexc)
      {
        JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "returnData: rettag SSAVIOL exc");
        if (!JEMSys.Bit(polytokflags, 2048L))
          throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_OP");
      }
      // put origin tag back for retpolytup
      rettup.setTag(prsrettag);

      // convert retpolytup into return token

      polytoken = new JEMPolyToken(
        delay, 
        "TOKOP_RET", 
        "TOKTYPE_DATA", 
        "TOKRS_NORMAL", 
        retiid, 
        retaid, 
        null, 
        null, 
        rethandle, 
        null, 
        null, 
        null, 
        null, 
        null, 
        retpolytup, 
        null, 
        null, 
        polytokflags
      );

      polytoken.setDescription(descr);
      if (sndjee != null)
      {
        polytoken.setChkSndPolyTuple(sndjee.getChkPolyTuple());
        polytoken.setSndHandle(sndjee.getJEMHandle());
        polytoken.setSndIid(sndjee.getIid());
        polytoken.setSndAid(sndjee.getAid());
        polytoken.setSndPolyTuple(sndpolytup);
      }

      // A return to the origin is readdressed as a foreign response built from the process handle.
      if (retiid != null && retaid != null && retiid.equals("JEMORIGINIID") && retaid.equals("JEMORIGINAID"))
      {
        fixForeignResponse(this.Handle, getProcessHandle(), polytoken);
      }

      // Deferred in ENQ mode, so the return is queued when ApplyDeferPolyToken runs during commit.
      AddDeferPolyToken(polytoken, RXNSTOREMODE_ENQ);

      JEMPortHandle request_jee = new JEMPortHandle(
        "JEMPORTHANDLETYPE_RET",
        retiid,
        retaid,
        rethandle,
		null,
		null,
        null,
		null
      );
      request = new JEMEmitToken(
        "JEMEMITTOKENTYPE_REACTION_RET",
        request_jee,
        null,
        retpolytup,
        null,
        null,
        polytoken
      );
    }
    catch (JEMException jemexc)
    {
      JEMSys.TraceExc(jemexc, this, JEMSys.TraceLvl5, "returnData: jemexc");

      throw jemexc;
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "returnData: exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_ERROR", exc);
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "returnData: end");

    return request;
  }



  /**
   * Like returnData but for exception tuples. With Flags bit 2, set by
   * setThrowIntraProcessExceptions, the exception stays inside the process: its own tag must be
   * valid and it is stored as data. Otherwise it must match an expected return tag, or go to the
   * origin, and is deferred as a TOKOP_EXC token.
   */
  public JEMEmitToken
  //============================
  throwException(
    JEMTuple inexctupPAR,
    JEMPortHandle sndjee,
    JEMTuple sndtupPAR,
    String descr,
    long delay,
    long polytokflags
  ) throws JEMException
  //============================
  {
    String iid = null;
    String aid = null;
    String retiid = null;
    String retaid = null;
    JEMHandle rethandle = null;
    JEMPolyTuple retpolytup = null;
    JEMPolyTuple sndpolytup = null;
    JEMTuple inexctup = null;
    JEMTuple sndtup = null;
    JEMTuple prsrettup = null;
    JEMPolyTuple excpolytup = null;
    JEMTag prsrettag = null;
    JEMTag localrettag = null;
    String localrettagtxt = null;
    JEMEmitToken request = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "throwException: begin");

    try
    {
      iid = JEMprs.getIid();
      aid = JEMprs.getAid();
      retiid = JEMprs.getRetIid();
      retaid = JEMprs.getRetAid();
      rethandle = JEMprs.getRetJEMHandle();
      retpolytup = JEMprs.getRetPolyTuple();

      if (inexctupPAR == null)
      {
        JEMSys.Trace(this, JEMSys.TraceLvl2, "throwException: ERROR: !exctup");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARGS");
      }
      inexctup = JEMTuple.DeepCopy(inexctupPAR);
      sndtup = JEMTuple.DeepCopy(sndtupPAR);

      JEMTag inexctag = inexctup.getTag();
      if (JEMSys.Bit(this.Flags, 2L))
      {
        if (inexctag == null || inexctag.IsInvalid())
        {
          JEMSys.Trace(this, JEMSys.TraceLvl2, "throwException: ERROR: invalid exctup");
          throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
        }
      }

      prsrettup = this.JEMprs.getRetTupleByTag(inexctag);
      // Bit 2 lifts the expected-tag requirement, because intra-process exceptions keep their own
      // tag.
      if ((prsrettup == null) && !JEMSys.Bit(this.Flags, 2L) && ((retiid == null) || (retaid == null) || (!retiid.equals("JEMORIGINIID")) || (!retaid.equals("JEMORIGINAID"))))
      {
        JEMSys.Trace(this, JEMSys.TraceLvl2, "throwException: ERROR: process cannot return this data token");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }

      if ((retiid != null) && (retaid != null) && ((retiid.equals("JEMORIGINIID")) || (retaid.equals("JEMORIGINAID"))))
      {
        if (!JEMSys.Bit(getFlagsInMem(), 2L))
        {
          JEMSys.Trace(this, JEMSys.TraceLvl2, "throwException: ERROR: process cannot return data");
          throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
        }
      }

      JEMSession.ValidateSessFlags("JEMSReaction.throwException", polytokflags);
      if (sndjee != null)
      {
        if (!sndjee.getCtxType().equals("JEMPORTHANDLETYPE_SND"))
        {
          JEMSys.Trace(this, JEMSys.TraceLvl2, "throwException: ERROR: invalid sndjee");
          throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
        }
      }

      // create new tup using the ret tup tag from prs, but with new contents
      // from exctup

      if (JEMSys.Bit(this.Flags, 2L))
      {
        prsrettag = inexctup.getTag();
      }
      else
      {
        if (prsrettup != null) prsrettag = prsrettup.getTag();
      }

      inexctup.setTag(prsrettag);
      excpolytup = new JEMPolyTuple("TUPTYPE_EXC");
      excpolytup.AddTuple(inexctup);

      if (prsrettup == null)
      {
        excpolytup.FixCallRetTags(Iid, Aid, PrsPeid);
      }

      inexctup = excpolytup.getCurrTuple(0);
      prsrettag = inexctup.getTag();

      // Besides the usual tag checks, an exception polytuple must carry at least one exception
      // selector.
      if (
        excpolytup != null && (
        !excpolytup.HasAllTypes("TUPTYPE_EXC") ||
        excpolytup.IsInvalid() ||
        excpolytup.HasAnyConstTags() ||
        excpolytup.HasDupTags() ||
        excpolytup.HasAnyGlbTags() ||
        excpolytup.HasAnyIxnTags() ||
        excpolytup.HasAnyObjTags() ||
        !excpolytup.HasAnyExcSelector() ||
        excpolytup.HasAnyNonSerializableData())
      )
      {
        JEMSys.Trace(this, JEMSys.TraceLvl2, "throwException: ERROR: invalid exc polytup");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }

      if (sndjee != null && sndtup != null)
      {
        sndpolytup = new JEMPolyTuple("TUPTYPE_SND");
        sndpolytup.AddTuple(sndtup);
        if (
          !sndpolytup.HasAllTypes("TUPTYPE_SND") ||
          sndpolytup.IsInvalid() ||
          sndpolytup.HasAnyConstTags() ||
          sndpolytup.HasDupTags() ||
          sndpolytup.HasAnyGlbTags() ||
          sndpolytup.HasAnyIxnTags() ||
          sndpolytup.HasAnyObjTags() ||
          sndpolytup.HasAnyNonSerializableData()
          )
        {
          JEMSys.Trace(this, JEMSys.TraceLvl2, "throwException: ERROR: invalid snd polytup");
          throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
        }
        JEMPolyTuple chksndpolytup = sndjee.getChkPolyTuple();
        if (JEMPolyTuple.CmpByTag(chksndpolytup, sndpolytup, JEMPolyTuple.POLYCMP_PARTIAL) == JEMPolyTuple.POLYCMP_NEQ)
        {
          JEMSys.Trace(this, JEMSys.TraceLvl2, "throwException: ERROR: invalid snd tag");
          throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
        }
      }

      if (!JEMSys.Bit(this.Flags, 2L))
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "throwException: INTERPRS");

        // check excpolytup under a local callee-return tag

        try
        {
          localrettagtxt = "JEMCALLEERET$$" + prsrettag.toString();
          localrettag = new JEMTag(localrettagtxt);
          inexctup.setTag(localrettag);
          AddChkSsaLst(Iid, Aid, excpolytup, "TUPTYPE_EXC");
        }
        catch (JEMException JEMexc)
        {
          JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "throwException: rettag SSAVIOL exc");
          if (!JEMSys.Bit(polytokflags, 2048L))
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_OP");
        }
        // put origin tag back for excpolytup
        inexctup.setTag(prsrettag);

        // convert excpolytup into exception token
        
        JEMPolyToken polytoken = new JEMPolyToken(
          delay,
          "TOKOP_EXC",
          "TOKTYPE_DATA",
          "TOKRS_EXC",
          retiid,
          retaid,
          null,
          null,
          rethandle,
          null,
          null,
          null,
          null,
          null,
          excpolytup,
          null,
          null,
          polytokflags
        );

        polytoken.setDescription(descr);
        if (sndjee != null)
        {
          polytoken.setChkSndPolyTuple(sndjee.getChkPolyTuple());
          polytoken.setSndHandle(sndjee.getJEMHandle());
          polytoken.setSndIid(sndjee.getIid());
          polytoken.setSndAid(sndjee.getAid());
          polytoken.setSndPolyTuple(sndpolytup);

        }

        if (retiid != null && retaid != null && retiid.equals("JEMORIGINIID") && retaid.equals("JEMORIGINAID"))
        {
          fixForeignResponse(this.Handle, getProcessHandle(), polytoken);
        }

        AddDeferPolyToken(polytoken, RXNSTOREMODE_ENQ);

        JEMPortHandle request_jee = new JEMPortHandle(
          "JEMPORTHANDLETYPE_RET",
          retiid,
          retaid,
          rethandle,
		  null,
		  null,
          null,
		  null
        );
        request = new JEMEmitToken(
          "JEMEMITTOKENTYPE_REACTION_EXC",
          request_jee,
          null,
          excpolytup,
          null,
          null,
          polytoken
        );
      }
      else
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "throwException: INTRAPRS");

        // The exception polytuple is retyped so it is stored as data instead of being returned to
        // a caller. It is deferred with RXNSTOREMODE_DISK, like storeData, not RXNSTOREMODE_ENQ
        // like return tokens.
        excpolytup.setType("TUPTYPE_STORE");
        JEMPolyToken polytoken = InternalStoreData(
          "JEMPORTHANDLETYPE_PRS",
          excpolytup,
          descr,
          delay,
          RXNSTORE_EXC,
          polytokflags
        );
        AddDeferPolyToken(polytoken, RXNSTOREMODE_DISK);
      }
    }
    catch (JEMException jemexc)
    {
      JEMSys.TraceExc(jemexc, this, JEMSys.TraceLvl5, "throwException: jemexc");

      throw jemexc;
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "throwException: exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_ERROR", exc);
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "throwException: end");

    return request;
  }



  /**
   * Delegates to the session without validation or SSA bookkeeping here.
   */
  public JEMEmitToken
  //============================
  sendData(
    JEMPortHandle sndjee,
    JEMTuple sndtupPAR,
    String descr,
    long delay,
    long polytokflags
  ) throws JEMException
  //============================
  {
    return this.JEMsess.sendDataInternal(sndjee, sndtupPAR, descr, delay, polytokflags);
  }



  /**
   * Readdresses a token meant for the origin: the target becomes a new handle on the home instance
   * for the process's application group, this reaction's handle becomes the return handle, and the
   * process ids become the return ids. Token properties route it to the session's FQ destination
   * with the process key as correlation id and the first input tuple's tag as return tag.
   */
  static void
  //============================
  fixForeignResponse
  //============================
  (
    JEMHandle curhandle,
    JEMProcessHandle prshdl,
    JEMPolyToken polytoken
  ) throws JEMException
  //============================
  {
    JEMSession jemsess = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5, "fixForeignResponse: begin");

    try
    {
      jemsess = JEMSession.getSessCtx();

      JEMHandle newhandle = new JEMHandle(jemsess.getHomeInstid(), prshdl.getAppGroupName(), 0L);

      polytoken.setHandle(newhandle);
      polytoken.setRetHandle(curhandle);
      polytoken.setProcessPeid(prshdl.getProcessPeid());
      polytoken.setReactionPeid(prshdl.getReactionPeid());
      polytoken.setRid(prshdl.getRid());

      polytoken.setRetIid(prshdl.getIid());
      polytoken.setRetAid(prshdl.getAid());

      JEMTokenProperty tokprop = polytoken.getTokProperty();

      tokprop.setDestName(jemsess.nameOf("FQ"));
      tokprop.setDestOp("JEMDESTOP_FOREIGN");
      String corrid = prshdl.getKey();
      tokprop.setCorrId(corrid);
      tokprop.setIxnOriginatorUserId(prshdl.getIxnOriginatorUserId());

      JEMTag rettag = polytoken.getInPolyTuple().getCurrTuple(0).getTag();
      tokprop.setRetTagTxt(rettag.toString());

    }
    catch (JEMException jemexc)
    {
      JEMSys.TraceExc(jemexc, null, JEMSys.TraceLvl5, "fixForeignResponse: jemexc");

      throw jemexc;
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "fixForeignResponse: exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_ERROR", exc);
    }

    JEMSys.Trace(null, JEMSys.TraceLvl5, "fixForeignResponse: end");

  }





  /**
   * Stores one data tuple as a deferred DISK token written at commit; the tuple must be a valid
   * STORE tuple without constant tags, duplicate tags or non-serializable data.
   */
  public void
  //============================
  storeData(
    JEMTuple dattupPAR,
    String descr,
    long delay,
    long polytokflags
  ) throws JEMException
  //============================
  {
    JEMPolyTuple datpolytup = null;
    JEMTuple dattup = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "storeData: begin");

    try
    {
      dattup = JEMTuple.DeepCopy(dattupPAR);
      if (dattup == null)
      {
        JEMSys.Trace(this, JEMSys.TraceLvl2, "storeData: ERROR: !dat tup");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARGS");
      }

      datpolytup = new JEMPolyTuple("TUPTYPE_STORE");
      datpolytup.AddTuple(dattup);

      JEMSession.ValidateSessFlags("JEMSReaction.storeData", polytokflags);

      if (
        !datpolytup.HasAllTypes("TUPTYPE_STORE") ||
        datpolytup.IsInvalid() ||
        datpolytup.HasAnyConstTags() ||
        datpolytup.HasDupTags() ||
        datpolytup.HasAnyNonSerializableData()
      )
      {
        JEMSys.Trace(this, JEMSys.TraceLvl2, "storeData: ERROR: invalid out polytup");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }

      // The context type is UNKNOWN with RXNSTORE_DATA here. The exception path uses PRS with
      // RXNSTORE_EXC.
      JEMPolyToken polytoken = InternalStoreData(
        "JEMPORTHANDLETYPE_UNKNOWN",
        datpolytup,
        descr,
        delay,
        RXNSTORE_DATA,
        polytokflags
      );
      AddDeferPolyToken(polytoken, RXNSTOREMODE_DISK);

    }
    catch (JEMException jemexc)
    {
      JEMSys.TraceExc(jemexc, this, JEMSys.TraceLvl5, "storeData: jemexc");

      throw jemexc;
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "storeData: exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_ERROR", exc);
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "storeData: end");

  }



  public void
  //============================
  forceInteractionTermination()
  //============================
  {
    // Sets bit 128 on the owning process's flags; InternalCommitRxn and ProcessRollback write
    // these flags with JEMSProcess.Update.
    long prsflags[] = new long[1];

    JEMSys.Trace(this, JEMSys.TraceLvl5, "forceInteractionTermination:");
    prsflags[0] = JEMprs.getFlags();
    JEMSys.Bis(prsflags, 128L);
    JEMprs.setFlags(prsflags[0]);
  }

  public void
  //============================
  forceProcessTermination()
  //============================
  {
    // Sets bit 256 on the owning process's flags, written with the process row like bit 128.
    long prsflags[] = new long[1];

    JEMSys.Trace(this, JEMSys.TraceLvl5, "forceProcessTermination:");
    prsflags[0] = JEMprs.getFlags();
    JEMSys.Bis(prsflags, 256L);
    JEMprs.setFlags(prsflags[0]);
  }


  void
  ForceCleanSelfObjectTokens() throws JEMException
  {
    // Asks the bus to clean the data tokens owned by this reaction's handle ids.
    JEMSDfbus sdfbus = (JEMSDfbus) JEMsess.getSDfbus();

    String iid = Handle.getHandleIid();
    String aid = Handle.getHandleAid();

    sdfbus.ForceCleanDataTokens(iid, aid);
  }
  
  
  void
  //============================
  setSendImmed(boolean immed_flag)
  //============================
  {
    // Sets or clears FlagsInMem bit 1.
    long rxnflagsinmem[] = new long[1];

    JEMSys.Trace(this, JEMSys.TraceLvl5, "setSendImmed:begin");

    rxnflagsinmem[0] = this.getFlagsInMem();

    if (immed_flag)
      JEMSys.Bis(rxnflagsinmem, 1L);
    else
      JEMSys.Bic(rxnflagsinmem, 1L);

    this.setFlagsInMem(rxnflagsinmem[0]);
    
    JEMSys.Trace(this, JEMSys.TraceLvl5, "setSendImmed:end");  
  }

    /**
     * Bit 2 lets returnData, throwException and ApplyContinuation answer the origin.
     */
    public void setReturnFromOriginator(boolean retorig_flag) {
        long[] rxnflagsinmem = new long[1];
        JEMSys.Trace(this, JEMSys.TraceLvl5, "setReturnFromOriginator:begin");

        rxnflagsinmem[0] = getFlagsInMem();
        if (retorig_flag) JEMSys.Bis(rxnflagsinmem, 2L);
        else JEMSys.Bic(rxnflagsinmem, 2L);
        setFlagsInMem(rxnflagsinmem[0]);

        JEMSys.Trace(this, JEMSys.TraceLvl5, "setReturnFromOriginator:end");
    }

    public void setReturnIndex(int indx) {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "setReturnIndex:begin");

        // ApplyContinuation uses this index for default continuations and falls back to 0 when it
        // is past the return polytuple.
        ReturnIndx = indx;

        JEMSys.Trace(this, JEMSys.TraceLvl5, "setReturnIndex:end");
    }

    public void setRollbackOnly(boolean discard_flag) {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "setRollbackOnly:begin");

        // commit reads this: RBONLY rolls back for retry, RBONLYDISCARD rolls back and records the
        // reaction as discarded.
        if (discard_flag) StateInMem = "RXNSTMEM_RBONLYDISCARD";
        else StateInMem = "RXNSTMEM_RBONLY";

        JEMSys.Trace(this, JEMSys.TraceLvl5, "setRollbackOnly:end");
    }

    public void setKeepExceptionsOnRollback(boolean keep_flag) {
        long[] rxnflags = new long[1];
        JEMSys.Trace(this, JEMSys.TraceLvl5, "setKeepExceptionsOnRollback:begin");

        rxnflags[0] = getFlags();
        // Bit 512 is what CleanDeferPolyToken(false) checks before keeping exception tokens.
        if (keep_flag) JEMSys.Bis(rxnflags, 512L);
        else JEMSys.Bic(rxnflags, 512L);
        setFlags(rxnflags[0]);

        JEMSys.Trace(this, JEMSys.TraceLvl5, "setKeepExceptionsOnRollback:end");
    }

    public void setThrowIntraProcessExceptions(boolean intraprs_flag) {
        long[] rxnflags = new long[1];
        JEMSys.Trace(this, JEMSys.TraceLvl5, "setThrowExceptions:begin");

        rxnflags[0] = getFlags();
        // Bit 2 switches throwException to the intra-process path.
        if (intraprs_flag) JEMSys.Bis(rxnflags, 2L);
        else JEMSys.Bic(rxnflags, 2L);
        setFlags(rxnflags[0]);

        JEMSys.Trace(this, JEMSys.TraceLvl5, "setThrowExceptions:end");
    }

    public JEMDataToken retrieveActiveData(String usrtagtxt) throws JEMException {
        // Looks up active data in this reaction's own scope.
        return retrieveActiveData(Iid, Aid, Handle, PrsPeid, usrtagtxt);
    }

    public JEMDataToken retrieveActiveData(String datiid, String dataid, JEMHandle dathandle,
   String datprspeid, String usrtagtxt) throws JEMException {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "retrieveActiveData: begin; |iid=" + datiid + "|aid=" + dataid + "|tag=" + usrtagtxt);
        // A null tag returns null; otherwise the session searches with its bus name and schema
        // user id.
        if (usrtagtxt == null) {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "retrieveActiveData: ERROR: usrtagtxt is null");
            return null;
        }

        return JEMsess.retrieveActiveDataMain(JEMsess.getDfbusname(), JEMsess.getSchema().getUserId(),
        datiid, dataid, dathandle, datprspeid, usrtagtxt);
    }

    /**
     * Registers a copy of this reaction under the next recursion id with cleared data values; root
     * reactions (bit 1) are refused, and a reaction can be replicated once. A null input polytuple
     * takes this reaction's, and priority 0 or a null description take this reaction's values.
     */
    void replicate(int rxnpri, BigDecimal rxnttl, String descr, JEMPolyTuple inpolytupPAR, long polytokflags)
     throws JEMException {
        JEMPolyTuple inpolytup = null;
        String iid = null, aid = null;

        JEMSys.Trace(this, JEMSys.TraceLvl5, "replicate: begin");

        try {
            if (inpolytupPAR == null) inpolytupPAR = getInPolyTuple();
            inpolytup = JEMPolyTuple.DeepCopy(inpolytupPAR);
            if (inpolytup != null) inpolytup.setAllNullDataValue();

            JEMSession.ValidateSessFlags("JEMSReaction.replicate", polytokflags);
            long rxnflags = ConvertFromPolyTokenFlags(polytokflags);

            if (JEMSys.Bit(getFlags(), 1L)) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, "replicate: ERROR: root rxn cannot be replicated");
                throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_OP");
            }

            // A reaction can be replicated only once. A second call fails with JEMEXC_INVCTX.
            if (getReplicatedFlag()) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, "replicate: ERROR: root rxn cannot be replicated");
                throw new JEMException(JEMException.JEMEXC_INVCTX, "INVALID_OP");
            }

            if (inpolytup != null && (!inpolytup.HasAllTypes("TUPTYPE_MATCH") || inpolytup.IsInvalid() ||
             !inpolytup.HasAllNullDataValue()     // no data values may be filled in yet
             || inpolytup.HasAnyNullIndx()
             || inpolytup.HasDupTags())) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, "replicate: ERROR: invalid rxn in polytup");
                throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
            }

            if (rxnpri == 0) rxnpri = getPriority();
            BigDecimal newrecursid = calcNextRecursId();
            if (descr == null) descr = getDescription();
            // TryRegisterRxn is called directly, so InternalRegisterReaction's defaults for grpid
            // and rid are not applied; the group stays null and Rid stays this reaction's.
            JEMRegisterReaction regrxn = new JEMRegisterReaction(null, null, Iid, Aid, Handle, Rid, newrecursid, PrsPeid, RxnPeid, null, rxnpri, JEMSession.CalcTtl(rxnttl), descr, inpolytup, Schema, null, rxnflags, true);
            TryRegisterRxn(regrxn);

            setReplicatedFlag(true);
        } catch (JEMException JEMexc) {
            JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "Replicate: JEM exc");
            throw JEMexc;
        } catch(Exception exc) {
            JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "Replicate: exc");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_ERROR", exc);
        }
        JEMSys.Trace(this, JEMSys.TraceLvl5, "replicate: end");
    }

    /**
     * Loads another recursion of this reaction's Rid under the process's ids without linking it to
     * the session, and sets bit 4 on the loaded object's flags in memory only.
     */
    JEMSReaction getOldReactionInstance(BigDecimal recursid) throws JEMException {
        JEMSReaction loadrxn = null;
        String iid = null;
        String aid = null;
        long[] rxnflags = new long[1];

        JEMSys.Trace(this, JEMSys.TraceLvl5, "getOldReactionInstance: begin");
        try {
            iid = JEMprs.getIid();
            aid = JEMprs.getAid();

            loadrxn = LoadFromDisk(iid, aid, Rid, recursid, 1, false, true);

            // A missing record fails with JEMEXC_RXN_NOTFOUND.
            if (loadrxn == null) {
                throw new JEMException(JEMException.JEMEXC_RXN_NOTFOUND, "RXN_READ_ERROR");
            }

            rxnflags[0] = loadrxn.getFlags();
            JEMSys.Bis(rxnflags, 4L);
            loadrxn.setFlags(rxnflags[0]);
        } catch (JEMException jemexc) {
            JEMSys.TraceExc(jemexc, this, JEMSys.TraceLvl5, "getOldReactionInstance: jemexc");
            throw jemexc;
        } catch (Exception exc) {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "getOldReactionInstance: exc");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_READ_ERROR", exc);
        }

        JEMSys.Trace(this, JEMSys.TraceLvl5, "getOldReactionInstance: end");
        return loadrxn;
    }

    // V1 JEM API
    public JEMReactionHandle registerReaction(String rxnpeid, Class[] inclasstypes, String[] intags,
            int rxnpri, BigDecimal rxnttl, String descr, long polytokflags) throws JEMException {
        // Builds match tuples from classes and tags and registers under a fresh rid from
        // dfbus.NewId with no group.
        JEMSession jemsess = null;
        JEMDfbus dfbus = null;
        JEMPolyTuple joinpolytup;
        JEMReactionHandle rxnhdl = null;
        String rid;

        JEMSys.Trace(this, JEMSys.TraceLvl5, "registerReaction-V1: begin");
        try {
            jemsess = JEMSession.getSessCtx();
            dfbus = jemsess.getDfbus();

            joinpolytup = JEMPolyTuple.newMatchPolyTuple(inclasstypes, intags);
            rid = dfbus.NewId();
            rxnhdl = registerReaction(rxnpeid, rid, null, rxnpri, rxnttl, descr, joinpolytup, polytokflags);
        } catch (JEMException JEMexc) {
            JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "registerReaction-V1: JEM exc");
            throw JEMexc;
        } catch(Exception exc) {
            JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "registerReaction-V1: exc");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, exc.getMessage(), exc);
        }

        JEMSys.Trace(this, JEMSys.TraceLvl5, "registerReaction-V1: end");
        return rxnhdl;
    }

    /**
     * A null array is accepted; a null element or any emit type other than the three reaction
     * types rejects the whole array.
     */
    boolean checkValidEmitTokens(JEMEmitToken[] inemittokens) {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "checkValidEmitTokens: begin");

        if (inemittokens == null) return true;

        for (int ii = 0; ii < inemittokens.length ; ii++) {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "checkValidEmitTokens: for:" + (new Integer(ii)).toString());
            JEMEmitToken inemittoken = inemittokens[ii];
            if (inemittoken == null) return false;
            String emittype = inemittoken.getEmitType();

            // only reaction emit types are accepted
            if (!emittype.equals("JEMEMITTOKENTYPE_REACTION_CALL")
             && !emittype.equals("JEMEMITTOKENTYPE_REACTION_RET")
             && !emittype.equals("JEMEMITTOKENTYPE_REACTION_EXC"))
                return false;
        }

        JEMSys.Trace(null, JEMSys.TraceLvl5, "checkValidEmitTokens:end; ret true");
        return true;
    }

    // V2 JEM API
    public JEMReactionHandle registerReaction(String rxnpeid, Class[] inclasstypes, JEMEmitToken[] inemittokens,
            int rxnpri, BigDecimal rxnttl, String descr, long polytokflags) throws JEMException {
        // Same as the tag form but the match tuples are built from earlier emit tokens, which must
        // all be reaction emit tokens.
        JEMSession jemsess = null;
        JEMDfbus dfbus = null;
        JEMPolyTuple joinpolytup;
        JEMReactionHandle rxnhdl = null;
        String rid;

        JEMSys.Trace(this, JEMSys.TraceLvl5, "registerReaction-V2: begin");
        try {
            jemsess = JEMSession.getSessCtx();
            dfbus = jemsess.getDfbus();
            if (!checkValidEmitTokens(inemittokens)) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, "registerReaction: ERROR: invalid in emit tokens");
                throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
            }
            joinpolytup = JEMPolyTuple.newMatchPolyTuple(inclasstypes, inemittokens);
            rid = dfbus.NewId();
            rxnhdl = registerReaction(rxnpeid, rid, null, rxnpri, rxnttl, descr, joinpolytup, polytokflags);
        } catch (JEMException JEMexc) {
            JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "registerReaction-V2: JEM exc");
            throw JEMexc;
        } catch(Exception exc) {
            JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "registerReaction-V2: exc");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, exc.getMessage(), exc);
        }

        JEMSys.Trace(this, JEMSys.TraceLvl5, "registerReaction-V2: end");
        return rxnhdl;
    }

    public JEMReactionHandle registerReaction(String rxnpeid, String rid, Class[] inclasstypes, String[] intags,
            int rxnpri, BigDecimal rxnttl, String descr, long polytokflags) throws JEMException {
        // Caller-supplied rid instead of a fresh one.
        JEMSession jemsess = null;
        JEMDfbus dfbus = null;
        JEMPolyTuple joinpolytup;
        JEMReactionHandle rxnhdl = null;

        JEMSys.Trace(this, JEMSys.TraceLvl5, "registerReaction-V3: begin");
        try {
            jemsess = JEMSession.getSessCtx();
            dfbus = jemsess.getDfbus();

            joinpolytup = JEMPolyTuple.newMatchPolyTuple(inclasstypes, intags);
            rxnhdl = registerReaction(rxnpeid, rid, null, rxnpri, rxnttl, descr, joinpolytup, polytokflags);
        } catch (JEMException JEMexc) {
            JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "registerReaction-V3: JEM exc");
            throw JEMexc;
        } catch (Exception exc) {
            JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "registerReaction-V3: exc");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, exc.getMessage(), exc);
        }
        JEMSys.Trace(this, JEMSys.TraceLvl5, "registerReaction-V3: end");
        return rxnhdl;
    }

    /**
     * Validates the match polytuple, checks for an EJB method named rxnpeid when a deployment
     * descriptor is found, and registers through InternalRegisterReaction with histvis and postrxn
     * false. With token bit 2 the parameter type array stays null, so the lookup is for a method
     * without parameters.
     */
    public JEMReactionHandle registerReaction(String rxnpeid, String rid, String grpid, int rxnpri,
            BigDecimal rxnttl, String descr, JEMPolyTuple inpolytupPAR, long polytokflags) throws JEMException {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "registerReaction: begin");
        if (inpolytupPAR != null && (!inpolytupPAR.HasAllTypes("TUPTYPE_MATCH") || inpolytupPAR.IsInvalid() ||
           !inpolytupPAR.HasAllNullDataValue() // no data values may be filled in yet
           || inpolytupPAR.HasAnyNullIndx()
           || inpolytupPAR.HasDupTags())) {
            JEMSys.Trace(this, JEMSys.TraceLvl2, "registerReaction: ERROR: invalid in polytup");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
        }

        // when a deployment descriptor is found, the bean class must have a method rxnpeid
        // taking the parameter types built from the polytuple
        XMLJEMDeploymentConfig jemDeplConfig = findJEMDeploymentDescriptor();
        if (jemDeplConfig != null) {
            try {
                Class[] typeparamarr = null;
                if (inpolytupPAR != null && !JEMSys.Bit(polytokflags, 2L)) {
                    typeparamarr = inpolytupPAR.BuildMethodInparTypes();
                }
                BeanDescriptor descriptor = jemDeplConfig.getBeanDescriptor();
                descriptor.getEJBClass().getMethod(rxnpeid, typeparamarr);
            } catch (NoSuchMethodException e) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, "registerReaction: ERROR: rxnpeid with specified input parameters does not exist in this ejb");
                throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
            }
        }

        JEMSession.ValidateSessFlags("JEMSReaction.registerReaction", polytokflags);
        long rxnflags = ConvertFromPolyTokenFlags(polytokflags);
        return InternalRegisterReaction(getJEMSprs(), this, Iid, Aid, Handle, rid, null, PrsPeid, rxnpeid, grpid, rxnpri, JEMSession.CalcTtl(rxnttl), descr, inpolytupPAR, Schema, null, rxnflags, false, false, null);
    }

    /**
     * Same checks without the descriptor lookup; registers with histvis true, so TryRegisterRxn
     * does not request serialization for it.
     */
    JEMReactionHandle registerReactionNoWait(String rxnpeid, String rid, String grpid, int rxnpri,
            BigDecimal rxnttl, String descr, JEMPolyTuple inpolytupPAR, long polytokflags) throws JEMException {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "registerReactionNoWait: begin");
        if (inpolytupPAR != null && (!inpolytupPAR.HasAllTypes("TUPTYPE_MATCH") || inpolytupPAR.IsInvalid() ||
           !inpolytupPAR.HasAllNullDataValue() // no data values may be filled in yet
           || inpolytupPAR.HasAnyNullIndx()
           || inpolytupPAR.HasDupTags())) {
            JEMSys.Trace(this, JEMSys.TraceLvl2, "registerReactionNoWait: ERROR: invalid in polytup");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
        }

        JEMSession.ValidateSessFlags("JEMSReaction.registerReactionNoWait", polytokflags);
        long rxnflags = ConvertFromPolyTokenFlags(polytokflags);
        return InternalRegisterReaction(getJEMSprs(), this, Iid, Aid, Handle, rid, null, PrsPeid, rxnpeid, grpid, rxnpri, JEMSession.CalcTtl(rxnttl), descr, inpolytupPAR, Schema, null, rxnflags, true, false, null);
    }

    /**
     * Wraps tag, object and delay in a TIMER tuple at index 0; the delay becomes the tuple timeout
     * that InternalRegisterReactionTimer uses as the token delay.
     */
    public void registerReactionTimer(String timertagtxt, Object timerobj, long delay, long polytokflags) throws JEMException {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "registerReactionTimer-V1: begin");

        JEMTuple tmrtup = new JEMTuple("TUPTYPE_TIMER", 0, timertagtxt, null, timerobj, delay, 0L);
        registerReactionTimer(tmrtup, polytokflags);

        JEMSys.Trace(this, JEMSys.TraceLvl5, "registerReactionTimer-V1: end");
    }

    /**
     * The flags are converted so bit 2048 becomes FORCE, which lets InternalRegisterReactionTimer
     * ignore an SSA violation.
     */
    public void registerReactionTimer(JEMTuple intupPAR, long polytokflags) throws JEMException {
        JEMPolyToken polytoken;
        JEMTuple intup = null;
        JEMSys.Trace(this, JEMSys.TraceLvl5, "registerReactionTimer: begin");
        try {
            intup = JEMTuple.DeepCopy(intupPAR);
            JEMSession.ValidateSessFlags("JEMSReaction.registerReactionTimer", polytokflags);
            long rxnflags = ConvertFromPolyTokenFlags(polytokflags);
            polytoken = InternalRegisterReactionTimer(this, intup, rxnflags);
            // The timer token is deferred with RXNSTOREMODE_ENQ and not emitted here.
            AddDeferPolyToken(polytoken, RXNSTOREMODE_ENQ);
        } catch (JEMException jemexc) {
            JEMSys.TraceExc(jemexc, this, JEMSys.TraceLvl5, "registerReactionTimer: jemexc");
            throw jemexc;
        } catch (Exception exc) {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "registerReactionTimer: exc");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_REGISTER_ERROR", exc);
        }

        JEMSys.Trace(this, JEMSys.TraceLvl5, "registerReactionTimer: end");
    }

    // looks up the deployment descriptor of the ejb named by this reaction's handle
    XMLJEMDeploymentConfig findJEMDeploymentDescriptor() {
        XMLJEMDeploymentConfig jemDeplConfig = null;

        JEMSys.Trace(this, JEMSys.TraceLvl5, "findJEMDeploymentDescriptor:begin");
        // Only EJB handles are looked up; another handle type returns null.
        JEMApplication jemapplication = (JEMApplication)JEMSys.getConfigJEMApplication();
        try {
            Handle.Print("findJEMDeploymentDescriptor: this.Handle");
            // Only EJB handles are looked up. Any other type, or any exception (including a null
            // Handle), gives null.
            if (Handle.getType() == JEMHandle.JEMHANDLETYPE_EJB) {
                jemDeplConfig = (XMLJEMDeploymentConfig)jemapplication.findJEMDeploymentDescriptor(Handle.getEjbJARName(), Handle.getObjectName(), null);
                if (jemDeplConfig != null)
                    return jemDeplConfig;
            }
        } catch (Exception exc) {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "findJEMDeploymentDescriptor: exc; ret false");
        }

        JEMSys.Trace(this, JEMSys.TraceLvl5, "findJEMDeploymentDescriptor:end; jemDeplConfig Not found; ret null");
        return jemDeplConfig;
    }

    /**
     * RecursId must be non-null; for example 1 gives 2.
     */
    public BigDecimal calcNextRecursId() {
        BigDecimal nextrecursid = RecursId.add(new BigDecimal("1"));
        return nextrecursid;
    }

    /**
     * Sets or clears AUTOREGPOST 2048 on Flags; enabling it with histvis_flag also sets
     * Serialize_flag.
     */
    public void setDefaultAutoPostReg(boolean autoreg_flag, boolean histvis_flag) {
        long[] defltflagsarr = new long[1];
        if (autoreg_flag) {
            defltflagsarr[0] = Flags;
            JEMSys.Bis(defltflagsarr, 2048L);
            Flags = defltflagsarr[0];

            if (histvis_flag)
                setSerializeFlag();
        } else {
            defltflagsarr[0] = Flags;
            JEMSys.Bic(defltflagsarr, 2048L);
            Flags = defltflagsarr[0];
        }
    }

    /**
     * Dynamic continuations win; otherwise the registered ones from the aux context are used,
     * which may be null.
     */
    public JEMContin[] getRxnContinuation() {
        JEMContin[] contarr = null;
        if (DynamContarr != null) {
            contarr = DynamContarr;
        } else {
            contarr = getRegisteredContinuation();
        }

        return contarr;
    }

    /**
     * Reads the aux context slot registerReactionTemplate::ApplyContinuation; -1 means absent, and
     * any error, such as a value of another type, gives null.
     */
    public JEMContin[] getRegisteredContinuation() {
        int callindx;
        JEMContin[] contarr = null;
        JEMSys.Trace(this, JEMSys.TraceLvl5, "getRegisteredContinuation: begin");
        try {
            if (AuxCtx != null) {
                AuxCtx.Print("getRegisteredContinuation::");
                callindx = AuxCtx.getIndxByName("registerReactionTemplate::ApplyContinuation");
                if (callindx != -1) {
                    contarr = (JEMContin[])AuxCtx.getValueByIndx(callindx);
                }
            }
        } catch (Exception exc) {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "getRegisteredContinuation: exc");
        }

        JEMSys.Trace(this, JEMSys.TraceLvl5, "getRegisteredContinuation: end");
        return contarr;
    }

  /**
   * Any exception, such as a null JEMprs on a reaction built without Init, is traced and gives
   * null.
   */
  public JEMProcessHandle getProcessHandle()
  {
    JEMProcessHandle prshdl = null;

    JEMSys.Trace(this,JEMSys.TraceLvl5,"getProcessHandle: begin");
    try {
         prshdl = new JEMProcessHandle(Iid,Aid,PrsPeid,RxnPeid,Rid,Handle.getAppGroupName(),JEMprs.getIxnOriginatorUserId());
       } catch (Exception exc) {
           JEMSys.TraceExc(exc,this,JEMSys.TraceLvl5,"getProcessHandle: exc");
         }
    JEMSys.Trace(this,JEMSys.TraceLvl5,"getProcessHandle: end");
    return prshdl;
  }

  /**
   * Any exception while building the handle is traced and gives null.
   */
  public JEMReactionHandle getReactionHandle()
  {
    JEMReactionHandle rxnhdl = null;

    JEMSys.Trace(this,JEMSys.TraceLvl5,"getReactionHandle: begin");
    try {
         rxnhdl = new JEMReactionHandle(Iid,Aid,Rid,RecursId);
       } catch (Exception exc) {
           JEMSys.TraceExc(exc,this,JEMSys.TraceLvl5,"getReactionHandle: exc");
         }
    JEMSys.Trace(this,JEMSys.TraceLvl5,"getReactionHandle: end");
    return rxnhdl;
  }

  /**
   * Compares through JEMReactionHandle; any exception makes the result false.
   */
  boolean IsEq(String iid,String aid,String rid,BigDecimal recursid)
  {
    boolean eq_flag = false;

    try {
         JEMReactionHandle thisrxnhdl = new JEMReactionHandle(Iid,Aid,Rid,RecursId);
         JEMReactionHandle usrrxnhdl  = new JEMReactionHandle(iid,aid,rid,recursid);

         JEMSys.Trace(this,JEMSys.TraceLvl5,"IsEq: thisrxnhdl="+thisrxnhdl.toString()+"|usrrxnhdl="+usrrxnhdl.toString());
         eq_flag = thisrxnhdl.IsEq(usrrxnhdl);
       } catch (JEMException JEMexc) {
            JEMSys.TraceExc(JEMexc,this,JEMSys.TraceLvl5,"IsEq; JEM exc");
         } catch (Exception exc) {
              JEMSys.TraceExc(exc,this,JEMSys.TraceLvl5,"IsEq; exc");
            }

    return eq_flag;
  }

  /**
   * Returns the session's current reaction; a missing session or reaction ends in a JEMException
   * with code 2.
   */
  public static Object getReaction() throws JEMException
  {
    Object fndrxn = null;

    try {
         JEMSession bus_sessctx = JEMSession.getSessCtx();

         if (bus_sessctx != null) {
             fndrxn = bus_sessctx.getRxnPtrField();
           }
       } catch (JEMException JEMexc) {
           JEMSys.TraceExc(JEMexc,null,JEMSys.TraceLvl5,"getReaction: JEM exc");
         } catch (Exception exc) {
             JEMSys.TraceExc(exc,null,JEMSys.TraceLvl5,"getReaction: exc");
           }

    if (fndrxn == null) {
        throw new JEMException(2);
      }

    return fndrxn;
  }

  void setJEMSession(JEMSession jemsess)
  {
    JEMsess = jemsess;
  }

  public JEMSession getJEMSession()
  {
    return JEMsess;
  }

  void setJEMprs(JEMSProcess jemprs)
  {
    JEMprs = jemprs;
  }

  /**
   * Public view of the same process object that getJEMSprs returns as its server type.
   */
  public JEMProcess getJEMprs()
  {
    return JEMprs;
  }

  JEMSProcess getJEMSprs()
  {
    return JEMprs;
  }

  public String getIid()
  {
    return Iid;
  }

  public String getAid()
  {
    return Aid;
  }

  public String getRid()
  {
    return Rid;
  }

  public JEMHandle getJEMHandle()
  {
    return Handle;
  }

  public String getProcessPeid()
  {
    return PrsPeid;
  }

  public String getReactionPeid()
  {
    return RxnPeid;
  }

  void setRxnPeid(String rxnpeid)
  {
    RxnPeid = rxnpeid;
  }

  public BigDecimal getRecursId()
  {
    return RecursId;
  }

  void setGrpid(String grpid)
  {
    Grpid = grpid;
  }

  public String getGrpid()
  {
    return Grpid;
  }

  BigDecimal getVid()
  {
    return Vid;
  }

  void setVid(BigDecimal vid)
  {
    Vid = vid;
  }

  public String getState()
  {
    return State;
  }

  void setState(String state)
  {
    State = state;
  }

  public String getStatus()
  {
    return Status;
  }

  void setStatus(String status)
  {
    Status = status;
  }

  public int getPriority()
  {
    return Rxnpri;
  }

  void setPriority(int rxnpri)
  {
    Rxnpri = rxnpri;
  }

  public String getType()
  {
    return Type;
  }

  long getFlagsInMem()
  {
    return FlagsInMem;
  }

  void setFlagsInMem(long flagsinmem)
  {
    FlagsInMem = flagsinmem;
  }

  public long getFlags()
  {
    return Flags;
  }

  /**
   * The new bits replace the current Flags.
   */
  public void setFlags(long flags)
  {
    Flags = flags;
  }

  void setRetryCnt(long retrycnt)
  {
    RetryCnt = retrycnt;
  }

  public long getRetryCnt()
  {
    return RetryCnt;
  }

  public String getDescription()
  {
    return Descr;
  }

  boolean getSerializeFlag()
  {
    return Serialize_flag;
  }

  /**
   * Once set there is no clearing method in this class.
   */
  void setSerializeFlag()
  {
    JEMSys.Trace(this,JEMSys.TraceLvl5,"setSerializeFlag: begin/end");
    Serialize_flag = true;
  }

  boolean getReplicatedFlag()
  {
    return Replicated_flag;
  }

  void setReplicatedFlag(boolean replicated_flag)
  {
    Replicated_flag = replicated_flag;
  }

  public JEMTag getCompletionTag()
  {
    return Cmpltag;
  }

  /**
   * A null text clears the completion tag, which turns SignalCompletionToDependents into a no-op.
   */
  public void setCompletionTagTxt(String cmpltagtxt)
  {
    String rxncmpltagtxt;

    JEMSys.Trace(this,JEMSys.TraceLvl5,"setCompletionTagTxt: cmpl="+cmpltagtxt);
    if (cmpltagtxt == null) {
        Cmpltag = null;
        return;
      }
    rxncmpltagtxt = cmpltagtxt;
    Cmpltag       = JEMTag.Create(rxncmpltagtxt);
  }

  String getReactionTtl()
  {
    return Rxnttl;
  }

  JEMPolySelector getPolyTupleProps()
  {
    return PolyTupleProps;
  }

  String getTemplateCompletionTagTxt()
  {
    JEMTag cmpltag = getTemplateCompletionTag();

    if (cmpltag != null) {
        return cmpltag.toString();
      }

    return null;
  }

  /**
   * Reads the aux context slot registerReactionTemplate::ReactionCompletionTag; -1 means absent.
   */
  JEMTag getTemplateCompletionTag()
  {
    int indx;
    JEMTag cmpltag = null;

    if (AuxCtx != null) {
        indx = AuxCtx.getIndxByName("registerReactionTemplate::ReactionCompletionTag");
        if (indx != -1) {
            cmpltag = (JEMTag) AuxCtx.getValueByIndx(indx);
          }
      }

    return cmpltag;
  }

  /**
   * This and the next three getters read registerReactionTemplate::Gra* slots of the aux context;
   * a missing name gives null and a value of another type raises ClassCastException.
   */
  JEMContin[] getGraCallContin()
  {
    int callindx;
    JEMContin[] gracallcontin = null;

    if (AuxCtx != null) {
        callindx = AuxCtx.getIndxByName("registerReactionTemplate::GraCallContin");
        if (callindx != -1) {
            gracallcontin = (JEMContin[]) AuxCtx.getValueByIndx(callindx);
          }
      }

    return gracallcontin;
  }

  JEMContin[] getGraMatchContin()
  {
    int matindx;
    JEMContin[] gramatcontin = null;

    if (AuxCtx != null) {
        matindx = AuxCtx.getIndxByName("registerReactionTemplate::GraMatchContin");
        if (matindx != -1) {
            gramatcontin = (JEMContin[]) AuxCtx.getValueByIndx(matindx);
          }
      }

    return gramatcontin;
  }

  JEMContin getGraRetContin()
  {
    int retindx;
    JEMContin graretcontin = null;

    if (AuxCtx != null) {
        retindx = AuxCtx.getIndxByName("registerReactionTemplate::GraReturnContin");
        if (retindx != -1) {
            graretcontin = (JEMContin) AuxCtx.getValueByIndx(retindx);
          }
      }

    return graretcontin;
  }

  JEMContin[] getGraStoContin()
  {
    int stoindx;
    JEMContin[] grastocontin = null;

    if (AuxCtx != null) {
        stoindx = AuxCtx.getIndxByName("registerReactionTemplate::GraStoreContin");
        if (stoindx != -1) {
            grastocontin = (JEMContin[]) AuxCtx.getValueByIndx(stoindx);
          }
      }

    return grastocontin;
  }

  /**
   * Returns a copy with data values cleared, as replicate also does, or null without input tuples.
   */
  public JEMPolyTuple getMatchPolyTuple()
  {
    JEMPolyTuple inpolytup;
    JEMPolyTuple inpolytupPAR = getInPolyTuple();

    if (inpolytupPAR == null) {
        return null;
      }

    inpolytup = JEMPolyTuple.DeepCopy(inpolytupPAR);
    inpolytup.setAllNullDataValue();

    return inpolytup;
  }

  public JEMPolyTuple getFunPolyTuple()
  {
    return Funpolytup;
  }

  /**
   * Raises NullPointerException after DelMem, which sets InpolytupRef to null.
   */
  public JEMPolyTuple getInPolyTuple()
  {
    return (JEMPolyTuple) (InpolytupRef.getObject());
  }

  JEMRefObject getInPolyTupleRef()
  {
    return InpolytupRef;
  }

  public JEMTuple getInTupleByIndx(int indx)
  {
    JEMTuple intup = null;
    JEMPolyTuple inpolytup = getInPolyTuple();

    if (inpolytup != null) {
        intup = inpolytup.getTupleByIndx(indx);
      }

    return intup;
  }

  public JEMTuple getInTupleByTag(String usrtagtxt)
  {
    JEMTuple intup = null;
    JEMPolyTuple inpolytup = getInPolyTuple();

    if (inpolytup != null) {
        intup = inpolytup.getTupleByTag(JEMTag.Create(usrtagtxt));
      }

    return intup;
  }

  public JEMTuple getInTupleByTag(JEMTag usrtag)
  {
    JEMTuple intup = null;
    JEMPolyTuple inpolytup = getInPolyTuple();

    if (inpolytup != null) {
        intup = inpolytup.getTupleByTag(usrtag);
      }

    return intup;
  }

  /**
   * Returns the name unchanged.
   */
  public static String getSynReactionCompletionTagTxt(String rxncmplname)
  {
    String rxncmpltagtxt = null;

    rxncmpltagtxt = rxncmplname;
    return rxncmpltagtxt;
  }

  String getMatchSvpt()
  {
    return MatchSvptId;
  }

  void setMatchSvpt(String matchSvptId)
  {
    MatchSvptId = matchSvptId;
  }

  JEMSchema getSchema()
  {
    return Schema;
  }

  void setSchema(JEMSchema schema)
  {
    Schema = schema;
  }

  LinkedList getDeferLst()
  {
    return DeferLst;
  }

  LinkedList getSsaLst()
  {
    return SsaLst;
  }

  LinkedList getImmedLst()
  {
    return ImmedLst;
  }

  public BigDecimal getReactionTokenTtl()
  {
    return getTokttlDiff();
  }

  public void setReactionTokenTtl(BigDecimal tokttldiff) throws JEMException
  {
    setTokttlDiff(tokttldiff);
  }

  JEMAuxCtx getAuxCtx()
  {
    return AuxCtx;
  }

  void setAuxCtx(JEMAuxCtx auxctx)
  {
    AuxCtx = auxctx;
  }

  public JEMContin[] getDynamicContArr()
  {
    return DynamContarr;
  }

  public void setDynamicContArr(JEMContin[] dynamcontarr)
  {
    DynamContarr = dynamcontarr;
  }

  public BigDecimal getTokttlDiff()
  {
    return Tokttldiff;
  }

  /**
   * Negative values are rejected with INVALID_ARGS; zero is accepted, and a null argument raises
   * NullPointerException.
   */
  void setTokttlDiff(BigDecimal tokttldiff) throws JEMException
  {
    if (tokttldiff.compareTo(new BigDecimal("0")) == -1) {
        JEMSys.Trace(this,JEMSys.TraceLvl2,"setTokttlDiff: ERROR: InvalidTag len");
        throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
      }
    Tokttldiff = tokttldiff;
  }

  public BigDecimal getTokttlcallDiff()
  {
    return Tokttlcalldiff;
  }

  void setTokttlcallDiff(BigDecimal tokttlcalldiff)
  {
    Tokttlcalldiff = tokttlcalldiff;
  }

  public BigDecimal getTokttldatDiff()
  {
    return Tokttldatdiff;
  }

  void setTokttldatDiff(BigDecimal tokttldatdiff)
  {
    Tokttldatdiff = tokttldatdiff;
  }

  public BigDecimal getTokclnttlDiff()
  {
    return Tokclnttldiff;
  }

  void setTokclnttlDiff(BigDecimal tokclnttldiff)
  {
    Tokclnttldiff = tokclnttldiff;
  }

  public BigDecimal getRxnttlDiff()
  {
    return Rxnttldiff;
  }

  void setRxnttlDiff(BigDecimal rxnttldiff)
  {
    Rxnttldiff = rxnttldiff;
  }

  /**
   * Trace only; optional values are printed when non-null, followed by the flag names and the
   * schema and aux context.
   */
  void Print(String trctxt)
  {
    JEMSys.Trace(this,JEMSys.TraceLvl5,"Print:"+trctxt
                 +"\n  Iid      ="+Iid
                 +"\n  Aid      ="+Aid
                 +"\n  Rid      ="+Rid
                 +"\n  PrsPeid  ="+PrsPeid
                 +"\n  RxnPeid  ="+RxnPeid
                 +"\n  State    ="+State
                 +"\n  Status   ="+Status
                 +"\n  Type     ="+Type
                 +"\n  Grpid    ="+Grpid
                 +"\n  RxnPri   ="+new Integer(Rxnpri).toString()
                 +"\n  RxnDate  ="+Long.toString(Rxndate)
                 +"\n  Descr    ="+Descr
                 +"\n  Flags    ="+Long.toString(Flags)
                 +"\n  FlagsInMem="+Long.toString(FlagsInMem));
                 if (RecursId != null) {
                     JEMSys.Trace(this,JEMSys.TraceLvl5,"\n  RecursId ="+RecursId.toString());
                   }
                 if (Vid != null) {
                     JEMSys.Trace(this,JEMSys.TraceLvl5,"\n Vid  ="+Vid.toString());
                   }
    PrintRxnFlags(trctxt,Flags);
    if (Tokttldiff != null) {
        JEMSys.Trace(this,JEMSys.TraceLvl5,"\n  Tokttldiff="+Tokttldiff.toString());
      }
    if (Tokttlcalldiff != null) {
        JEMSys.Trace(this,JEMSys.TraceLvl5,"\n  Tokttlcalldiff="+Tokttlcalldiff.toString());
      }
    if (Tokttldatdiff != null) {
        JEMSys.Trace(this,JEMSys.TraceLvl5,"\n  Tokttldatdiff="+Tokttldatdiff.toString());
      }
    if (Tokclnttldiff != null) {
        JEMSys.Trace(this,JEMSys.TraceLvl5,"\n  Tokclnttldiff="+Tokclnttldiff.toString());
      }
    if (Rxnttldiff != null) {
        JEMSys.Trace(this,JEMSys.TraceLvl5,"\n  Rxnttldiff="+Rxnttldiff.toString());
      }
    JEMSys.Trace(this,JEMSys.TraceLvl5,"\n  Rxnttl="+Rxnttl);
    if (Schema != null) {
        Schema.Print(trctxt);
      }
    if (AuxCtx != null) {
        AuxCtx.Print(trctxt);
      }
  }
}

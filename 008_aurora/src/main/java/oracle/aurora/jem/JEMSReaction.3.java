package oracle.aurora.jem;

import java.math.BigDecimal;
import java.util.LinkedList;

/**
 * A reaction whose end runs inside the JEMSSys.JEMtxn transaction and forwards its result through
 * continuations.
 */
public class JEMSReaction extends JEMReaction
{
  String Iid;
  String Aid;
  JEMHandle Handle;
  String PrsPeid;
  long Flags;
  JEMSession JEMsess;
  JEMSProcess JEMprs;
  String StateInMem;

  /**
   * Index into the return tuples; clamped to 0 when out of range.
   */
  int ReturnIndx;

  /**
   * Sends the result of this reaction along its continuations, or along one default continuation
   * when none is stored. A null result sends nothing. Exceptions are traced and never reach the
   * caller.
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
        // Without a stored continuation or return tuples, a default is built only when both return
        // ids are the origin ids.
        if (retpolytup == null &&
            (!retiid.equals("JEMORIGINIID") ||
             !retaid.equals("JEMORIGINAID")))
        {
          JEMSys.Trace(null, JEMSys.TraceLvl5,
                       "ApplyContinuation: (!RetPolyTuple & !ORIGIN) | isExc; ret");
          return;
        }
        // A return to the origin also needs bit 2 of the in-memory flags (RETORIG in the trace).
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
        // A Throwable result is routed as an exception continuation, anything else as a plain
        // return.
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
          if (retpolytup == null)
          {
            JEMTuple chktup =
                new JEMTuple("TUPTYPE_EXC", ReturnIndx, null, polycnd,
                             condexccl, 0L, 0L);
            chkpolytup.AddTuple(chktup);
            // With no return handle stored, the result goes back through this reaction's own
            // handle.
            if (rethandle == null)
              rethandle = Handle;
          }
          else
          {
            int retIndx = ReturnIndx;
            // An index past the end of the return tuples falls back to the first one; e.g. size 2
            // and ReturnIndx 3 gives 0.
            if (retIndx > retpolytup.getSize() - 1)
              retIndx = 0;
            JEMTuple chktup = retpolytup.getCurrTuple(retIndx);
            // The exception tuple keeps the index and tag of the chosen return tuple but selects
            // on the exception's class name.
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
          // Only these four context types are forwarded; any other is traced and skipped, and null
          // entries are ignored.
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
   * Builds a tuple of the continuation's type from the result and hands it on. Any exception is
   * traced and dropped.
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
      if (contjee.getCtxType().equals("JEMPORTHANDLETYPE_MATCH") ||
          contjee.getCtxType().equals("JEMPORTHANDLETYPE_SND"))
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5,
                     "SendContinuation: _CALL | _SND");
        // A call or send without its own primary key inherits the one from this reaction's handle.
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
        // "JEMCURRIID-" stands for the current interaction and is resolved to this reaction's Iid.
        if (contjee.getIid().equals("JEMCURRIID-"))
          contjee.setIid(Iid);
        String newaid =
            JEMDfbus.fixAid(contjee.getAid(), callhandle,
                            contjee.getProcessPeid());
        contjee.setAid(newaid);
      }
      long[] fixtokflags = new long[1];
      fixtokflags[0] = contjee.getFlags();
      if (contjee.getCtxType().equals("JEMPORTHANDLETYPE_MATCH"))
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "SendContinuation: _CALL");
        // Without a check tuple the index, tag and timeout stay 0, null and 0.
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
        // For a send, iid and aid are always replaced by this reaction's own ids, overriding what
        // the block above set.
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
        // Data is declared under this reaction's ids before it is sent.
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
   * Ends the reaction: commits it, or rolls it back when the state or transaction forbids commit.
   * RXNSTMEM_RBONLYDISCARD rolls back and discards.
   */
  void commit(Object retobjinst)
      throws JEMException
  {
    JEMSDfbus sdfbus = (JEMSDfbus)JEMsess.getSDfbus();
    // Stays JEM_NOSCN unless InternalCommitRxn finds the serialize flag set.
    BigDecimal newscn = JEMSys.JEM_NOSCN;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "commit:begin");
    Print("commit");
    // Commits only when the in-memory state allows it and the transaction status is not 1;
    // otherwise the reaction is rolled back without discarding.
    if (!StateInMem.equals("RXNSTMEM_RBONLY") &&
        JEMSSys.JEMtxn.TxnGetStatus() != 1)
    {
      if (StateInMem.equals("RXNSTMEM_RBONLYDISCARD"))
      {
        rollback(retobjinst, true);
        return;
      }
      // 18432 is 2048 | 16384, so this first registration keeps bit 2048 and adds bit 16384;
      // InternalCommitRxn registers again with 2048 alone and the new SCN.
      if (JEMSys.Bit(getFlags(), 2048L))
        AutoRegisterRxns(null, 18432L);
      SignalCompletionToDependents(true);
      // Dependents are signalled and continuations sent before InternalCommitRxn, so both happen
      // inside the transaction that TxnCommit later ends.
      ApplyContinuation(retobjinst);
      // Bit 16 replicates the reaction only once: a reaction already marked replicated is not sent
      // again.
      if (JEMSys.Bit(Flags, 16L) && !getReplicatedFlag())
      {
        long polytokflags = ConvertToPolyTokenFlags(getFlags());
        replicate(0, null, null, null, polytokflags);
      }
      if (JEMSys.Bit(Flags, 128L))
        forceInteractionTermination();
      if (JEMSys.Bit(Flags, 256L))
        forceProcessTermination();
      InternalCommitRxn(newscn);
      JEMSys.Trace(this, JEMSys.TraceLvl5, "commit:end");
      return;
    }
    rollback(retobjinst, false);
  }

  /**
   * Writes the completed reaction and its tokens, then commits the transaction. JEMExceptions pass
   * through unchanged; any other exception becomes RXN_END_ERROR with code 2.
   */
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
      if (getSerializeFlag())
        newscn = sdfbus.getNewScn();
      JEMSProcess loadixn =
          JEMSProcess.LoadFromDisk(JEMSession.getIxnIid(iid),
                                   JEMSession.getIxnAid(iid), 2, false,
                                   false);
      // Checked before any state change, so a missing or terminated interaction (flag bit 128)
      // aborts with RXN_END_ERROR and nothing is written.
      if (loadixn == null || JEMSys.Bit(loadixn.getFlags(), 128L))
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5,
                     "InternalCommitRxn: loadixn & IXNTERM; throw exc");
        throw new JEMException(2, "RXN_END_ERROR");
      }
      loadprs = JEMSProcess.LoadFromDisk(iid, aid, 2, true, false);
      // One timestamp is taken so the reaction and its process record the same end time.
      String rxnend = JEMSession.getDateTime(JEMsess);
      CommitInMatchedTokens();
      ApplyDeferPolyToken(newscn);
      sdfbus.GarbageCollectTokens();
      if (JEMSys.Bit(getFlags(), 2048L))
        AutoRegisterRxns(newscn, 2048L);
      setState("RXNST_COMPLETED");
      setStatus("RXNSTATUS_COMMITED");
      Update(rxnend);
      JEMSProcess.Update(iid, aid, JEMprs.getFlags(), rxnend);
      LinkedList evallst = BuildEvalLst();
      EvalMatches(evallst, false);
      CleanSsaLst();
      CleanDeferPolyToken(true);
      JEMprs.CleanDisk(iid, aid);
      // The in-memory process is cleared only after TxnCommit succeeds; a failed commit throws
      // first and leaves it in place.
      succ_flag = JEMSSys.JEMtxn.TxnCommit();
      if (!succ_flag)
        throw new JEMException(2, "RXN_END_ERROR");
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
      throw new JEMException(2, "RXN_END_ERROR", exc);
    }
    JEMSys.Trace(this, JEMSys.TraceLvl5, "InternalCommitRxn:end");
  }

  /**
   * Rolls back to the match savepoint and counts a retry, or rolls back fully when there is no
   * savepoint or it cannot be used.
   */
  void rollback(Object retobjinst, boolean discard_flag)
      throws JEMException
  {
    JEMDfbus dfbus = JEMsess.getDfbus();

    JEMSys.Trace(this, JEMSys.TraceLvl5,
                 "rollback:begin; discardrxn=" + discard_flag);
    Print("rollback");
    try
    {
      // without a savepoint or with a failed transaction, roll back fully
      if (getMatchSvpt() == null || JEMSSys.JEMtxn.TxnGetStatus() == 1)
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
        // The result of the full rollback is not checked; the method returns either way.
        succ_flag = JEMSSys.JEMtxn.TxnRollback();
        return;
      }
      setRetryCnt(getRetryCnt() + 1L);
      // Uses == rather than >=, so dependents get the failure signal only on the retry that
      // reaches the maximum, not on later ones.
      if (getRetryCnt() == dfbus.getMaxRxnRetry())
        SignalCompletionToDependents(false);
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
      throw new JEMException(2, "RXN_END_ERROR", exc);
    }
    JEMSys.Trace(this, JEMSys.TraceLvl5, "rollback:end");
  }

  /**
   * A discarded reaction is marked completed; otherwise it returns to unmatched with a null status
   * so it can match again.
   */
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
      iid = getIid();
      aid = getAid();
      rid = getRid();
      getRecursId();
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
      throw new JEMException(2, "RXN_END_ERROR", exc);
    }
    JEMSys.Trace(this, JEMSys.TraceLvl5, "InternalRollbackRxn:end");
  }
};

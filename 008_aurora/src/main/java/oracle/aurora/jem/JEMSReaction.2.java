package oracle.aurora.jem;

import java.math.BigDecimal;
import java.util.Vector;

/**
 * A reaction bound to an instance id pair (Iid, Aid), a handle, a session and a process.
 * InternalStoreData reads all five, so they must be set before data is stored through this object.
 */
public class JEMSReaction extends JEMReaction
{
  String  Iid;
  String  Aid;
  
  JEMHandle  Handle;
  JEMSession JEMsess;
  JEMSProcess JEMprs;
  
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
    if(templhandle == null ||
       templprspeid == null || templprspeid.equals("") ||
       templrxnpeid == null || templrxnpeid.equals("")) {
      JEMSys.Trace(null, JEMSys.TraceLvl5, 
                   "BuildReactionTemplate: !handle || !prspeid || !rxnpeid; ret null");
      // Missing arguments give null, not an exception. Callers must test for null.
      return loadrxn;
    }
    if(templhandle.getImplId() == null) {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildReactionTemplate: !implid; ret null");
      return loadrxn;
    }
    try {
      templaid = templhandle.getImplId();
      // Registry key of process and reaction peid. Example: "P" and "R" give "P$R".
      String regrid = new StringBuffer().append(templprspeid).append("$").append(templrxnpeid).toString();
      // Computed once, so every Find uses the same recursion id.
      BigDecimal recursid = JEMSession.calcFirstRecursId();
      if(templhandle.getUsePolyContract() != null) {
        JEMPolyContract usepolyContract = templhandle.getUsePolyContract();
        int kk;
        // Contracts are tried in ascending order and the first hit wins. Earlier contracts take
        // precedence over later ones and over JEMREGIID$.
        for(kk=0;kk<usepolyContract.getSize();kk++) {
          JEMSys.Trace(null, JEMSys.TraceLvl5, 
                       new StringBuffer().append("BuildReactionTemplate:Find(Handle.ContractId); inside for:").
                         append(new Integer(kk).toString()).toString());

          JEMContract JEMContract1 = usepolyContract.getCurrContract(kk);
          templiid = JEMContract1.getContractId();
          // A contract with no id is skipped.
          if(templiid != null) {
             loadrxn = Find(templiid,templaid,regrid,recursid,true);
             if(loadrxn != null)
               break;
          }
        }
      }
      // Reached when no contract matched or the handle has no poly contract.
      if(loadrxn == null) {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "BuildReactionTemplate: try Find(REGIID)");
        loadrxn = Find("JEMREGIID$",templaid,regrid,recursid,true);
      }
    }
    catch(JEMException jemexc) {
      JEMSys.TraceExc(jemexc, null, JEMSys.TraceLvl5, "BuildReactionTemplate: jemexc");
      throw jemexc;
    }
    catch(Exception exc) {
      JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "BuildReactionTemplate: exc");
      throw new JEMException(2, "RXN_READ_ERROR", exc);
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
      // The session must already be set. The bus is fetched before the arguments are checked.
      dfbus = JEMsess.getDfbus();
      
      // 1.  verify caller supplied args  
      if(datpolytup == null) {
        JEMSys.Trace(this, JEMSys.TraceLvl2, "InternalStoreData: ERROR: datpolytup is null");
        throw new JEMException(2, "NULL_ARGS");
      }
      //  only one tuple type per poly is supported.
      if( datpolytup.HasMixTypeTags()) {
        JEMSys.Trace(this, JEMSys.TraceLvl2, "InternalStoreData: ERROR: HasMixTypeTags");
        throw new JEMException(2, "INVALID_ARGS");
      }
      // ctxtype must be non-null. The UNKNOWN value is replaced by the type built from the tuple.
      if(ctxtype.equals("JEMPORTHANDLETYPE_UNKNOWN")) {
        ctxtype = datpolytup.BuildExecCtxType();
      }

      
      //  2.  Get the exec context ids from the bus.
      dfbus.CreateExecCtxId(ctxtype,Iid,Aid,Handle,refctxid);
      // CreateExecCtxId fills the two slots: [0] becomes the reference iid and [1] the aid.
      refiid = refctxid[0];
      refaid = refctxid[1];
      // Tags are converted before the tuple goes into the ssa list and the token. Both must see
      // the converted tags.
      datpolytup.ConvertTags(JEMprs.getProcessPeid(),refiid,refaid,Handle);
      
      //  add data to local copy of ssa's data list.
      AddChkSsaLst(refiid,refaid,datpolytup,"TUPTYPE_STORE"); 
  
      String reason,op;
      // Only store == 1 gives a normal store token. Any other value gives an exception token.
      if(store == 1) {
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
      // descr may be null, as the completion signal passes.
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
      throw new JEMException(2, "RXN_UPDATE_ERROR", exc);
    }
    JEMSys.Trace(this, JEMSys.TraceLvl5, "InternalStoreData: end");
    // The token is not queued here. Every caller shown passes it to AddDeferPolyToken.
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
    JEMSys.Trace(this, JEMSys.TraceLvl5, "SignalCompletionToDependents: begin");

    // No completion tag means there is nothing to signal.
    JEMTag cmpltag = getCompletionTag();
    if(cmpltag == null) {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "SignalCompletionToDependents: !cmpltag; ret");
      return;
    }
    int store;
    try {
      // Commit stores a plain tuple on the completion tag. Rollback sends an exception tuple with
      // selector RXNROLLBACK, so dependents can tell the two outcomes apart.
      if(iscommit_flag) {
        // commit
        JEMCompletionCtx cmplctx = new JEMCompletionCtx("TUPTYPE_RXN",
                                                "DESCR_COMMIT");
        JEMTuple cmpltup = new JEMTuple("TUPTYPE_STORE",
                                   0,
                                   cmpltag,
                                   null,
                                   cmplctx);
        polytup = new JEMPolyTuple("TUPTYPE_STORE");
        polytup.AddTuple(cmpltup);
        store = 1;
      }
      else {
        // rollback
        JEMCompletionCtx cmplctx = new JEMCompletionCtx("TUPTYPE_RXN",
                                                "DESCR_ROLLBACK");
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
        // 2 makes InternalStoreData build TOKOP_EXC / TOKRS_EXC.
        store = 2;
      }
      // The port handle type is given explicitly, so no type is derived from the tuple.
      JEMPolyToken polytoken = InternalStoreData("JEMPORTHANDLETYPE_OBJ",
                                                 polytup,
                                                 null,
                                                 0,
                                                 store,
                                                 0);
      // Deferred with mode 1, as store data is. Timers use 2.
      AddDeferPolyToken(polytoken,1);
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
    // Printing is guarded separately because it runs before the null checks.
    if(refautoreg != null)
      refautoreg.Print("TryAutoRegisterPreRxns");
    // Proceeds only when the reaction has bit 1024 or 2048. The call below always passes 1024, so
    // only templates with 1024 pass the flag check, and fun-tuple timers are registered.
    if((refautoreg == null) ||
       refautoreg.getProcess() == null ||
       refautoreg.getReaction() == null ||
       !(JEMSys.Bit(refautoreg.getReaction().getFlags(), 1024L) ||
         JEMSys.Bit(refautoreg.getReaction().getFlags(), 2048L))) {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "TryAutoRegisterPreRxns; !autoreg of ||rxns");
      return;
    }
    JEMSys.Trace(null, JEMSys.TraceLvl5, "TryAutoRegisterPreRxns; autoreg of ||rxns");
    // Registration errors are traced and dropped.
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
    // A null JEMprs makes this a silent no-op.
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
    // A missing process or reaction returns false rather than throwing.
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
      // Templates are keyed by the current process and reaction peid. Example: prspeid "P",
      // rxnpeid "R" gives "JEMAutoPeid$P$R".
      templprspeid = new StringBuffer().append("JEMAutoPeid$").append(prspeid).append("$").append(rxnpeid).toString();
      
      //for an autoreg root pre, register timers for the function tuples
      //that have a timeout.
      if(JEMSys.Bit(usrflags, 1024L)) {
        if(storxn.getFunPolyTuple() != null) {
          JEMSys.Trace(null,JEMSys.TraceLvl5,"InternalAutoRegisterRxns: AUTOREGROOTPRE");
          try {
            // The timer flags are reset by Bicall and then get bit 2048. Every timer below gets
            // that same value.
            long[] timerflags = new long[1];
            JEMSys.Bicall(timerflags);
            JEMSys.Bis(timerflags, 2048L);
            JEMPolyTuple funpolytuple = storxn.getFunPolyTuple();
            for(int jj=0;jj<funpolytuple.getSize();jj++)
            {
              JEMSys.Trace(null,JEMSys.TraceLvl5,new StringBuffer().
                                  append("InternalAutoRegisterRxns:for:").append(new Integer(jj).toString()).toString());
              JEMTuple funtup = funpolytuple.getCurrTuple(jj);
              // A tuple with timeout 0 gets no timer.
              if(funtup != null && funtup.getTimeout() == 0)
                continue;
              storxn.registerReactionTimer(JEMTag.getInTimerTagByIndx(funtup.getIndx(),prspeid).toString(),
                                           null,
                                           funtup.getTimeout(),
                                           timerflags[0]);
              try {
                // Each timer is applied right after it is registered. A failure is traced and the
                // loop goes on to the next tuple.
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
        // Contracts are walked from last to first, and JEMREGIID$ is searched after them. The same
        // vector is threaded through every FindAll, so it holds the hits of all searches in that
        // order.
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

      // A null vector means no search found anything, and false is returned.
      if(fndrxnvec == null) {
        JEMSys.Trace(null,JEMSys.TraceLvl5,"InternalAutoRegisterRxns: fndrxnvec==null; ret null");
        return regany_flag;
      }
      int ii;
      for(ii=0;ii<fndrxnvec.size();ii++) {
        JEMSReaction autorxn = null;
        // Set as soon as any template is found, even if every one is skipped below. The result
        // means "found", not "registered".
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
        // A template with the serialize bit 4096 is registered only when the current reaction also
        // has 4096. A non-serialized template is never skipped here.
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
          JEMSys.Trace(null, JEMSys.TraceLvl5, "InternalAutoRegisterRxns: AUTOREG flags mismatch2; cont");
          continue;
        }

        // Bit 1024, or 2048 without 16384 on either side, registers a reaction. 2048 plus 16384 on
        // both sides registers data. Example: template 2048 only, caller 2048|16384 matches
        // neither branch and falls to NOOP.
        if(JEMSys.Bit(autorxnflags, 1024L) ||
           (JEMSys.Bit(autorxnflags, 2048L) &&
           !JEMSys.Bit(autorxnflags, 16384L) &&
           !JEMSys.Bit(usrflags, 16384L))) {
          try {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "InternalAutoRegisterRxns: AUTOREGROOTPRE|(AUTOREGPOST&!REGDATA)");
            // The input tuple is retyped to TUPTYPE_MATCH before it is registered.
            if(autorxn.getInPolyTuple() != null)
              autorxn.getInPolyTuple().setType("TUPTYPE_MATCH");
            // Instance ids, handle, recursion id and process peid come from the current reaction.
            // Rid, reaction peid, group, priority, ttl, schema and aux ctx come from the template.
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
              // Slot 0 of the template aux ctx must hold a Long with the data flags. Anything else
              // throws here, and the failure is only traced under exc-4.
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
      throw new JEMException(2, "RXN_REGISTER_ERROR", exc);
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
    JEMPolyToken polytoken = null;    
    String polytype;
    
    JEMSys.Trace(null, JEMSys.TraceLvl5, "AutoRegisterData: begin");
    try {
      // A null tuple is a no-op.
      if(polytup == null) {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "AutoRegisterData: !polytup; ret");
        return;
      }
      
      // The type is read once, and every tuple is handled by the poly's type.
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
            // Timer tokens are deferred with mode 2.
            storxn.AddDeferPolyToken(polytoken,2);
          }
          catch(JEMException jemexc) {
            // A failing tuple is traced and skipped, and later tuples are still processed.
            JEMSys.TraceExc(jemexc, null, JEMSys.TraceLvl5, "AutoRegisterRxns: jem exc-1");
          }
          catch(Exception exc) {
            JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "AutoRegisterRxns: exc-1");
          }
        } else if(polytype.equals("TUPTYPE_STORE")) {
          JEMSys.Trace(null, JEMSys.TraceLvl5, "AutoRegisterData: _STORE data");
          try {
            JEMPolyTuple datpolytup=null;
            // Each store tuple gets its own single-tuple poly and hence its own token and context
            // ids. The tuple timeout becomes the token delay.
            datpolytup = new JEMPolyTuple("TUPTYPE_STORE");
            datpolytup.AddTuple(tup);
            polytoken = storxn.InternalStoreData("JEMPORTHANDLETYPE_UNKNOWN",
                                                 datpolytup,
                                                 null,
                                                 tup.getTimeout(),
                                                 1,
                                                 dataflags);
            storxn.AddDeferPolyToken(polytoken,1);
          }
          catch(JEMException jemexc) {
            JEMSys.TraceExc(jemexc, null, JEMSys.TraceLvl5, "AutoRegisterRxns: jem exc-2");
          }
          catch(Exception exc) {
            JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "AutoRegisterRxns: exc-2");
          }
        } else {
          JEMSys.Trace(null, JEMSys.TraceLvl5, "AutoRegisterData: Unknown tup type");
          // An unknown type stops at the first tuple, since all tuples share the type.
          break;
        }
      }
    }
    catch(Exception exc) {
      JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "AutoRegisterRxns: exc");
      throw new JEMException(2, "RXN_REGISTER_ERROR");
    }
    JEMSys.Trace(null, JEMSys.TraceLvl5, "AutoRegisterData: end");
  }
}

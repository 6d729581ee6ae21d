package oracle.aurora.jem;

import com.evermind.server.ejb.deployment.BeanDescriptor;
import com.evermind.server.ejb.deployment.XMLJEMDeploymentConfig;
import com.evermind.server.jem.JEMApplication;

import java.math.BigDecimal;

/**
 * Server-side reaction: keeps the ids, handle, flags and session of one registered reaction, and
 * registers new reactions, timers and replicas on its behalf.
 */
public class JEMSReaction extends JEMReaction {
    String Iid;
    String Aid;
    String Rid;
    BigDecimal RecursId;
    JEMHandle Handle;
    String PrsPeid;
    String RxnPeid;
    long Flags;
    JEMAuxCtx AuxCtx;
    JEMSchema Schema;
    JEMSession JEMsess;
    JEMSProcess JEMprs;
    String StateInMem;
    int ReturnIndx;
    JEMContin[] DynamContarr;

    public void setReturnFromOriginator(boolean retorig_flag) {
        // Bis and Bic change the value through a one-element array, so the flags are copied in,
        // changed and written back.
        long[] rxnflagsinmem = new long[1];
        JEMSys.Trace(this, JEMSys.TraceLvl5, "setReturnFromOriginator:begin");

        // This uses the in-memory flag word, not getFlags(). Mask 2 here is a different bit from
        // mask 2 in setThrowIntraProcessExceptions.
        rxnflagsinmem[0] = getFlagsInMem();
        if (retorig_flag) JEMSys.Bis(rxnflagsinmem, 2L);
        else JEMSys.Bic(rxnflagsinmem, 2L);
        setFlagsInMem(rxnflagsinmem[0]);

        JEMSys.Trace(this, JEMSys.TraceLvl5, "setReturnFromOriginator:end");
    }

    public void setReturnIndex(int indx) {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "setReturnIndex:begin");

        // Stored as given, with no range check.
        ReturnIndx = indx;

        JEMSys.Trace(this, JEMSys.TraceLvl5, "setReturnIndex:end");
    }

    public void setRollbackOnly(boolean discard_flag) {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "setRollbackOnly:begin");

        // Both rollback states replace whatever state was held in memory before.
        if (discard_flag) StateInMem = "RXNSTMEM_RBONLYDISCARD";
        else StateInMem = "RXNSTMEM_RBONLY";

        JEMSys.Trace(this, JEMSys.TraceLvl5, "setRollbackOnly:end");
    }

    public void setKeepExceptionsOnRollback(boolean keep_flag) {
        long[] rxnflags = new long[1];
        JEMSys.Trace(this, JEMSys.TraceLvl5, "setKeepExceptionsOnRollback:begin");

        rxnflags[0] = getFlags();
        if (keep_flag) JEMSys.Bis(rxnflags, 512L);
        else JEMSys.Bic(rxnflags, 512L);
        setFlags(rxnflags[0]);

        JEMSys.Trace(this, JEMSys.TraceLvl5, "setKeepExceptionsOnRollback:end");
    }

    public void setThrowIntraProcessExceptions(boolean intraprs_flag) {
        long[] rxnflags = new long[1];
        JEMSys.Trace(this, JEMSys.TraceLvl5, "setThrowExceptions:begin");

        rxnflags[0] = getFlags();
        if (intraprs_flag) JEMSys.Bis(rxnflags, 2L);
        else JEMSys.Bic(rxnflags, 2L);
        setFlags(rxnflags[0]);

        JEMSys.Trace(this, JEMSys.TraceLvl5, "setThrowExceptions:end");
    }

    public JEMDataToken retrieveActiveData(String usrtagtxt) throws JEMException {
        // Reads data for this reaction's own instance, activity, handle and process peid.
        return retrieveActiveData(Iid, Aid, Handle, PrsPeid, usrtagtxt);
    }

    public JEMDataToken retrieveActiveData(String datiid, String dataid, JEMHandle dathandle,
   String datprspeid, String usrtagtxt) throws JEMException {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "retrieveActiveData: begin; |iid=" + datiid + "|aid=" + dataid + "|tag=" + usrtagtxt);
        // A null tag returns null instead of throwing, so callers must check the result.
        if (usrtagtxt == null) {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "retrieveActiveData: ERROR: usrtagtxt is null");
            return null;
        }

        return JEMsess.retrieveActiveDataMain(JEMsess.getDfbusname(), JEMsess.getSchema().getUserId(),
        datiid, dataid, dathandle, datprspeid, usrtagtxt);
    }

    void replicate(int rxnpri, BigDecimal rxnttl, String descr, JEMPolyTuple inpolytupPAR, long polytokflags)
     throws JEMException {
        JEMPolyTuple inpolytup = null;
        String iid = null, aid = null;

        JEMSys.Trace(this, JEMSys.TraceLvl5, "replicate: begin");

        try {
            // With no tuple given, the replica copies this reaction's own input tuple.
            if (inpolytupPAR == null) inpolytupPAR = getInPolyTuple();
            inpolytup = JEMPolyTuple.DeepCopy(inpolytupPAR);
            // Data values are cleared on the DeepCopy result, and the checks below run on that
            // tuple.
            if (inpolytup != null) inpolytup.setAllNullDataValue();

            JEMSession.ValidateSessFlags("JEMSReaction.replicate", polytokflags);
            long rxnflags = ConvertFromPolyTokenFlags(polytokflags);

            // Bit 1 of the flags marks the root reaction, which cannot be replicated.
            if (JEMSys.Bit(getFlags(), 1L)) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, "replicate: ERROR: root rxn cannot be replicated");
                throw new JEMException(2, "INVALID_OP");
            }

            // A reaction can be replicated only once. A second call fails with code 3.
            if (getReplicatedFlag()) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, "replicate: ERROR: root rxn cannot be replicated");
                throw new JEMException(3, "INVALID_OP");
            }

            // These are the same tuple rules that registerReaction applies: only match tuples,
            // every data value empty, no null index and no repeated tag.
            if (inpolytup != null && (!inpolytup.HasAllTypes("TUPTYPE_MATCH") || inpolytup.IsInvalid() ||
             !inpolytup.HasAllNullDataValue()     // no data values may be filled in yet
             || inpolytup.HasAnyNullIndx()
             || inpolytup.HasDupTags())) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, "replicate: ERROR: invalid rxn in polytup");
                throw new JEMException(2, "INVALID_ARGS");
            }

            // A priority of 0 means the replica keeps this reaction's priority.
            if (rxnpri == 0) rxnpri = getPriority();
            BigDecimal newrecursid = calcNextRecursId();
            if (descr == null) descr = getDescription();
            // The replica reuses Iid, Aid, Handle, Rid and both peids. Only the recursion id,
            // priority, ttl, description, tuple and flags can differ.
            JEMRegisterReaction regrxn = new JEMRegisterReaction(null, null, Iid, Aid, Handle, Rid, newrecursid, PrsPeid, RxnPeid, null, rxnpri, JEMSession.CalcTtl(rxnttl), descr, inpolytup, Schema, null, rxnflags, true);
            TryRegisterRxn(regrxn);

            // This is set only after TryRegisterRxn returns. If registration throws, the reaction
            // can still be replicated.
            setReplicatedFlag(true);
        } catch (JEMException JEMexc) {
            JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "Replicate: JEM exc");
            throw JEMexc;
        } catch(Exception exc) {
            JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "Replicate: exc");
            throw new JEMException(2, "RXN_ERROR", exc);
        }
        JEMSys.Trace(this, JEMSys.TraceLvl5, "replicate: end");
    }

    /**
     * Loads an earlier recursion of this reaction from disk and marks the loaded copy with flag
     * bit 4.
     */
    JEMSReaction getOldReactionInstance(BigDecimal recursid) throws JEMException {
        JEMSReaction loadrxn = null;
        String iid = null;
        String aid = null;
        long[] rxnflags = new long[1];

        JEMSys.Trace(this, JEMSys.TraceLvl5, "getOldReactionInstance: begin");
        try {
            // Instance and activity ids come from the owning process, not from this reaction's Iid
            // and Aid.
            iid = JEMprs.getIid();
            aid = JEMprs.getAid();

            loadrxn = LoadFromDisk(iid, aid, Rid, recursid, 1, false, true);

            // A missing record fails with code 13.
            if (loadrxn == null) {
                throw new JEMException(13, "RXN_READ_ERROR");
            }

            rxnflags[0] = loadrxn.getFlags();
            JEMSys.Bis(rxnflags, 4L);
            loadrxn.setFlags(rxnflags[0]);
        } catch (JEMException jemexc) {
            JEMSys.TraceExc(jemexc, this, JEMSys.TraceLvl5, "getOldReactionInstance: jemexc");
            throw jemexc;
        } catch (Exception exc) {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "getOldReactionInstance: exc");
            throw new JEMException(2, "RXN_READ_ERROR", exc);
        }

        JEMSys.Trace(this, JEMSys.TraceLvl5, "getOldReactionInstance: end");
        return loadrxn;
    }

    // V1 JEM API
    public JEMReactionHandle registerReaction(String rxnpeid, Class[] inclasstypes, String[] intags,
            int rxnpri, BigDecimal rxnttl, String descr, long polytokflags) throws JEMException {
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
            // V1 creates a fresh rid on every call. V3 uses the rid the caller passes.
            rid = dfbus.NewId();
            rxnhdl = registerReaction(rxnpeid, rid, null, rxnpri, rxnttl, descr, joinpolytup, polytokflags);
        } catch (JEMException JEMexc) {
            JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "registerReaction-V1: JEM exc");
            throw JEMexc;
        } catch(Exception exc) {
            JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "registerReaction-V1: exc");
            throw new JEMException(2, exc.getMessage(), exc);
        }

        JEMSys.Trace(this, JEMSys.TraceLvl5, "registerReaction-V1: end");
        return rxnhdl;
    }

    /**
     * A null array counts as valid, meaning there are no tokens. A null element or any emit type
     * other than the three reaction types is rejected.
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
        JEMSession jemsess = null;
        JEMDfbus dfbus = null;
        JEMPolyTuple joinpolytup;
        JEMReactionHandle rxnhdl = null;
        String rid;

        JEMSys.Trace(this, JEMSys.TraceLvl5, "registerReaction-V2: begin");
        try {
            jemsess = JEMSession.getSessCtx();
            dfbus = jemsess.getDfbus();
            // Tokens are checked before the tuple is built, so bad tokens fail with INVALID_ARGS.
            if (!checkValidEmitTokens(inemittokens)) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, "registerReaction: ERROR: invalid in emit tokens");
                throw new JEMException(2, "INVALID_ARGS");
            }
            joinpolytup = JEMPolyTuple.newMatchPolyTuple(inclasstypes, inemittokens);
            rid = dfbus.NewId();
            rxnhdl = registerReaction(rxnpeid, rid, null, rxnpri, rxnttl, descr, joinpolytup, polytokflags);
        } catch (JEMException JEMexc) {
            JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "registerReaction-V2: JEM exc");
            throw JEMexc;
        } catch(Exception exc) {
            JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "registerReaction-V2: exc");
            throw new JEMException(2, exc.getMessage(), exc);
        }

        JEMSys.Trace(this, JEMSys.TraceLvl5, "registerReaction-V2: end");
        return rxnhdl;
    }

    public JEMReactionHandle registerReaction(String rxnpeid, String rid, Class[] inclasstypes, String[] intags,
            int rxnpri, BigDecimal rxnttl, String descr, long polytokflags) throws JEMException {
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
            throw new JEMException(2, exc.getMessage(), exc);
        }
        JEMSys.Trace(this, JEMSys.TraceLvl5, "registerReaction-V3: end");
        return rxnhdl;
    }

    public JEMReactionHandle registerReaction(String rxnpeid, String rid, String grpid, int rxnpri,
            BigDecimal rxnttl, String descr, JEMPolyTuple inpolytupPAR, long polytokflags) throws JEMException {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "registerReaction: begin");
        // Unlike replicate, the caller's tuple is not cleared first, so its data values must
        // already be empty.
        if (inpolytupPAR != null && (!inpolytupPAR.HasAllTypes("TUPTYPE_MATCH") || inpolytupPAR.IsInvalid() ||
           !inpolytupPAR.HasAllNullDataValue() // no data values may be filled in yet
           || inpolytupPAR.HasAnyNullIndx()
           || inpolytupPAR.HasDupTags())) {
            JEMSys.Trace(this, JEMSys.TraceLvl2, "registerReaction: ERROR: invalid in polytup");
            throw new JEMException(2, "INVALID_ARGS");
        }

        // when a deployment descriptor is found, the bean class must have a method rxnpeid
        // taking the parameter types built from the polytuple
        XMLJEMDeploymentConfig jemDeplConfig = findJEMDeploymentDescriptor();
        // With no deployment descriptor, the method check is skipped and registration goes ahead.
        if (jemDeplConfig != null) {
            try {
                Class[] typeparamarr = null;
                // When bit 2 of polytokflags is set, the types stay null, and getMethod then looks
                // for a public method with no parameters.
                if (inpolytupPAR != null && !JEMSys.Bit(polytokflags, 2L)) {
                    typeparamarr = inpolytupPAR.BuildMethodInparTypes();
                }
                BeanDescriptor descriptor = jemDeplConfig.getBeanDescriptor();
                // getMethod finds only public methods, inherited ones included. Only
                // NoSuchMethodException is mapped to INVALID_ARGS.
                descriptor.getEJBClass().getMethod(rxnpeid, typeparamarr);
            } catch (NoSuchMethodException e) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, "registerReaction: ERROR: rxnpeid with specified input parameters does not exist in this ejb");
                throw new JEMException(2, "INVALID_ARGS");
            }
        }

        JEMSession.ValidateSessFlags("JEMSReaction.registerReaction", polytokflags);
        long rxnflags = ConvertFromPolyTokenFlags(polytokflags);
        // Flags are validated before they are converted, so invalid flags fail before anything is
        // registered.
        return InternalRegisterReaction(getJEMSprs(), this, Iid, Aid, Handle, rid, null, PrsPeid, rxnpeid, grpid, rxnpri, JEMSession.CalcTtl(rxnttl), descr, inpolytupPAR, Schema, null, rxnflags, false, false, null);
    }

    JEMReactionHandle registerReactionNoWait(String rxnpeid, String rid, String grpid, int rxnpri,
            BigDecimal rxnttl, String descr, JEMPolyTuple inpolytupPAR, long polytokflags) throws JEMException {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "registerReactionNoWait: begin");
        if (inpolytupPAR != null && (!inpolytupPAR.HasAllTypes("TUPTYPE_MATCH") || inpolytupPAR.IsInvalid() ||
           !inpolytupPAR.HasAllNullDataValue() // no data values may be filled in yet
           || inpolytupPAR.HasAnyNullIndx()
           || inpolytupPAR.HasDupTags())) {
            JEMSys.Trace(this, JEMSys.TraceLvl2, "registerReactionNoWait: ERROR: invalid in polytup");
            throw new JEMException(2, "INVALID_ARGS");
        }

        JEMSession.ValidateSessFlags("JEMSReaction.registerReactionNoWait", polytokflags);
        long rxnflags = ConvertFromPolyTokenFlags(polytokflags);
        // This does not check the deployment descriptor. It passes true where registerReaction
        // passes false.
        return InternalRegisterReaction(getJEMSprs(), this, Iid, Aid, Handle, rid, null, PrsPeid, rxnpeid, grpid, rxnpri, JEMSession.CalcTtl(rxnttl), descr, inpolytupPAR, Schema, null, rxnflags, true, false, null);
    }

    public void registerReactionTimer(String timertagtxt, Object timerobj, long delay, long polytokflags) throws JEMException {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "registerReactionTimer-V1: begin");

        // Builds a TUPTYPE_TIMER tuple that carries the tag, the object and the delay.
        JEMTuple tmrtup = new JEMTuple("TUPTYPE_TIMER", 0, timertagtxt, null, timerobj, delay, 0L);
        registerReactionTimer(tmrtup, polytokflags);

        JEMSys.Trace(this, JEMSys.TraceLvl5, "registerReactionTimer-V1: end");
    }

    public void registerReactionTimer(JEMTuple intupPAR, long polytokflags) throws JEMException {
        JEMPolyToken polytoken;
        JEMTuple intup = null;
        JEMSys.Trace(this, JEMSys.TraceLvl5, "registerReactionTimer: begin");
        try {
            // The DeepCopy result, not intupPAR, is the tuple that gets registered.
            intup = JEMTuple.DeepCopy(intupPAR);
            JEMSession.ValidateSessFlags("JEMSReaction.registerReactionTimer", polytokflags);
            long rxnflags = ConvertFromPolyTokenFlags(polytokflags);
            polytoken = InternalRegisterReactionTimer(this, intup, rxnflags);
            // The timer token is deferred with argument 2 and not emitted here.
            AddDeferPolyToken(polytoken, 2);
        } catch (JEMException jemexc) {
            JEMSys.TraceExc(jemexc, this, JEMSys.TraceLvl5, "registerReactionTimer: jemexc");
            throw jemexc;
        } catch (Exception exc) {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "registerReactionTimer: exc");
            throw new JEMException(2, "RXN_REGISTER_ERROR", exc);
        }

        JEMSys.Trace(this, JEMSys.TraceLvl5, "registerReactionTimer: end");
    }

    // looks up the deployment descriptor of the ejb named by this reaction's handle
    XMLJEMDeploymentConfig findJEMDeploymentDescriptor() {
        XMLJEMDeploymentConfig jemDeplConfig = null;

        JEMSys.Trace(this, JEMSys.TraceLvl5, "findJEMDeploymentDescriptor:begin");
        JEMApplication jemapplication = (JEMApplication)JEMSys.getConfigJEMApplication();
        try {
            Handle.Print("findJEMDeploymentDescriptor: this.Handle");
            // Only handles of type 3 are looked up. Any other type, or any exception (including a
            // null Handle), gives null.
            if (Handle.getType() == 3) {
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

    public BigDecimal calcNextRecursId() {
        // The next recursion id is one more than the current one, e.g. RecursId 4 gives 5.
        BigDecimal nextrecursid = RecursId.add(new BigDecimal("1"));
        return nextrecursid;
    }

    public void setDefaultAutoPostReg(boolean autoreg_flag, boolean histvis_flag) {
        long[] defltflagsarr = new long[1];
        if (autoreg_flag) {
            // This changes the Flags field directly, not through setFlags.
            defltflagsarr[0] = Flags;
            JEMSys.Bis(defltflagsarr, 2048L);
            Flags = defltflagsarr[0];

            // histvis_flag is used only when enabling. Disabling does not undo the serialize flag.
            if (histvis_flag)
                setSerializeFlag();
        } else {
            defltflagsarr[0] = Flags;
            JEMSys.Bic(defltflagsarr, 2048L);
            Flags = defltflagsarr[0];
        }
    }

    public JEMContin[] getRxnContinuation() {
        JEMContin[] contarr = null;
        // A dynamic continuation array, when set, takes precedence over the registered one.
        if (DynamContarr != null) {
            contarr = DynamContarr;
        } else {
            contarr = getRegisteredContinuation();
        }

        return contarr;
    }

    public JEMContin[] getRegisteredContinuation() {
        int callindx;
        JEMContin[] contarr = null;
        JEMSys.Trace(this, JEMSys.TraceLvl5, "getRegisteredContinuation: begin");
        try {
            if (AuxCtx != null) {
                AuxCtx.Print("getRegisteredContinuation::");
                // The index is -1 when no continuation was registered under this name.
                callindx = AuxCtx.getIndxByName("registerReactionTemplate::ApplyContinuation");
                if (callindx != -1) {
                    contarr = (JEMContin[])AuxCtx.getValueByIndx(callindx);
                }
            }
        } catch (Exception exc) {
            // Any failure, including a value of the wrong type, is traced and returns null.
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "getRegisteredContinuation: exc");
        }

        JEMSys.Trace(this, JEMSys.TraceLvl5, "getRegisteredContinuation: end");
        return contarr;
    }
}

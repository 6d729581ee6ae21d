package oracle.aurora.jem;

import java.math.BigDecimal;

/**
 * Session-level entry points for queuing call tokens. Each public call checks user authorization
 * before setting the session context, and every exit from the try block unsets it again. Any
 * exception other than JEMException is wrapped as JEMException code 2.
 */
public class JEMSession {
    JEMDfbus Dfbus;
    JEMTokenProperty EnqDestInfo;

    public JEMEmitToken call(JEMPortHandle jee, JEMPortHandle retjee, JEMPolyTuple excretpolytupPAR, JEMPolyTuple funpolytupPAR, JEMPolyTuple inpolytupPAR, BigDecimal regrxnttl, String descr, long delay, long polytokflags) throws JEMException {
        JEMPolyTuple funpolytup = null;
        JEMPolyTuple inpolytup = null;
        JEMEmitToken request = null;
        JEMSys.Trace(this, JEMSys.TraceLvl5, "call-V1: begin");
        // This is outside the try, so an authorization failure propagates before the session
        // context is set and needs no unset.
        checkUserAuthorization();
        try {
            setSessCtx();
            ValidateSessFlags("JEMSession.call", polytokflags);
            // Only a MATCH-type port handle is accepted, such as the one held in an emit token
            // returned by an earlier call.
            if (jee == null || !jee.getCtxType().equals("JEMPORTHANDLETYPE_MATCH")) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, "call-V1: ERROR: invalid jee");
                throw new JEMException(2, "INVALID_ARGS");
            }
            funpolytup = JEMPolyTuple.DeepCopy(funpolytupPAR);
            inpolytup = JEMPolyTuple.DeepCopy(inpolytupPAR);
            String iid = jee.getIid();
            String aid = jee.getAid();
            JEMHandle handle = jee.getJEMHandle();
            String prspeid = jee.getProcessPeid();
            request = callMain(iid, aid, handle, retjee, excretpolytupPAR, prspeid, funpolytup, inpolytup, regrxnttl, descr, delay, polytokflags);
            unsetSessCtx();
            return request;
        } catch (JEMException JEMexc) {
            JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "call-V1: JEM exc");
            unsetSessCtx();
            throw JEMexc;
        } catch (Exception exc) {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "call-V1: exc");
            unsetSessCtx();
            throw new JEMException(2, "", exc);
        }
    }

    /**
     * Same as call(JEMPortHandle, ...) but without the user authorization check.
     */
    JEMEmitToken callInternal(JEMPortHandle jee, JEMPortHandle retjee, JEMPolyTuple excretpolytupPAR, JEMPolyTuple funpolytupPAR, JEMPolyTuple inpolytupPAR, BigDecimal regrxnttl, String descr, long delay, long polytokflags) throws JEMException {
        JEMPolyTuple funpolytup = null;
        JEMPolyTuple inpolytup = null;
        JEMEmitToken request = null;
        JEMSys.Trace(this, JEMSys.TraceLvl5, "callInternal: begin");
        try {
            setSessCtx();
            ValidateSessFlags("JEMSession.callInternal", polytokflags);
            if (jee == null || !jee.getCtxType().equals("JEMPORTHANDLETYPE_MATCH")) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, "callInternal: ERROR: invalid jee");
                throw new JEMException(2, "INVALID_ARGS");
            }
            funpolytup = JEMPolyTuple.DeepCopy(funpolytupPAR);
            inpolytup = JEMPolyTuple.DeepCopy(inpolytupPAR);
            String iid = jee.getIid();
            String aid = jee.getAid();
            JEMHandle handle = jee.getJEMHandle();
            String prspeid = jee.getProcessPeid();
            request = callMain(iid, aid, handle, retjee, excretpolytupPAR, prspeid, funpolytup, inpolytup, regrxnttl, descr, delay, polytokflags);
            unsetSessCtx();
            return request;
        } catch (JEMException JEMexc) {
            JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "callInternal: JEM exc");
            unsetSessCtx();
            throw JEMexc;
        } catch (Exception exc) {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "callInternal: exc");
            unsetSessCtx();
            throw new JEMException(2, "", exc);
        }
    }

    /**
     * No return port or expected-return tuple is passed, so the token returns to the origin
     * placeholders.
     */
    public JEMEmitToken call(String iid, String aid, JEMHandle handle, String prspeid, JEMPolyTuple funpolytupPAR, JEMPolyTuple inpolytupPAR, BigDecimal regrxnttl, String descr, long delay, long polytokflags) throws JEMException {
        JEMEmitToken request = null;
        JEMSys.Trace(this, JEMSys.TraceLvl5, "call-V2: begin");
        checkUserAuthorization();
        try {
            setSessCtx();
            request = callMain(iid, aid, handle, null, null, prspeid, funpolytupPAR, inpolytupPAR, regrxnttl, descr, delay, polytokflags);
            unsetSessCtx();
            return request;
        } catch (JEMException JEMexc) {
            JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "call-V2: JEM exc");
            unsetSessCtx();
            throw JEMexc;
        } catch (Exception exc) {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "call-V2: exc");
            unsetSessCtx();
            throw new JEMException(2, "", exc);
        }
    }

    /**
     * With no iid or aid given, callMain generates fresh ones.
     */
    public JEMEmitToken call(JEMHandle handle, String prspeid, JEMPolyTuple funpolytupPAR, JEMPolyTuple inpolytupPAR, BigDecimal regrxnttl, String descr, long delay, long polytokflags) throws JEMException {
        JEMEmitToken request = null;
        JEMSys.Trace(this, JEMSys.TraceLvl5, "call-V3: begin");
        checkUserAuthorization();
        try {
            setSessCtx();
            request = callMain(null, null, handle, null, null, prspeid, funpolytupPAR, inpolytupPAR, regrxnttl, descr, delay, polytokflags);
            unsetSessCtx();
            return request;
        } catch (JEMException JEMexc) {
            JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "call-V3: JEM exc");
            unsetSessCtx();
            throw JEMexc;
        } catch (Exception exc) {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "call-V3: exc");
            unsetSessCtx();
            throw new JEMException(2, "", exc);
        }
    }

    /**
     * Builds the signature from inclasstypes and the arguments from inobjs with no explicit
     * indexes. No reaction TTL is passed.
     */
    public JEMEmitToken call(JEMHandle handle, String prspeid, Class[] inclasstypes, Object[] inobjs, String descr, long delay, long polytokflags) throws JEMException {
        JEMEmitToken request = null;
        JEMSys.Trace(this, JEMSys.TraceLvl5, "call-V4: begin");
        checkUserAuthorization();
        try {
            setSessCtx();
            JEMPolyTuple funpolytupPAR = JEMPolyTuple.newFunPolyTuple(inclasstypes);
            JEMPolyTuple inpolytupPAR = JEMPolyTuple.newInPolyTuple(null, inobjs);
            request = callMain(null, null, handle, null, null, prspeid, funpolytupPAR, inpolytupPAR, null, descr, delay, polytokflags);
            unsetSessCtx();
            return request;
        } catch (JEMException JEMexc) {
            JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "call-V4: JEM exc");
            unsetSessCtx();
            throw JEMexc;
        } catch (Exception exc) {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "call-V4: exc");
            unsetSessCtx();
            throw new JEMException(2, "", exc);
        }
    }

    public JEMEmitToken call(String iid, String aid, JEMHandle handle, String prspeid, Class[] inclasstypes, Object[] inobjs, String descr, long delay, long polytokflags) throws JEMException {
        JEMEmitToken request = null;
        JEMSys.Trace(this, JEMSys.TraceLvl5, "call-V5: begin");
        checkUserAuthorization();
        try {
            setSessCtx();
            JEMPolyTuple funpolytupPAR = JEMPolyTuple.newFunPolyTuple(inclasstypes);
            JEMPolyTuple inpolytupPAR = JEMPolyTuple.newInPolyTuple(null, inobjs);
            request = callMain(iid, aid, handle, null, null, prspeid, funpolytupPAR, inpolytupPAR, null, descr, delay, polytokflags);
            unsetSessCtx();
            return request;
        } catch (JEMException JEMexc) {
            JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "call-V5: JEM exc");
            unsetSessCtx();
            throw JEMexc;
        } catch (Exception exc) {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "call-V5: exc");
            unsetSessCtx();
            throw new JEMException(2, "", exc);
        }
    }

    /**
     * Like the overload above, but inindxs gives explicit indexes for inobjs.
     */
    public JEMEmitToken call(String iid, String aid, JEMHandle handle, String prspeid, Class[] inclasstypes, int[] inindxs, Object[] inobjs, String descr, long delay, long polytokflags) throws JEMException {
        JEMEmitToken request = null;
        JEMSys.Trace(this, JEMSys.TraceLvl5, "call-V6: begin");
        checkUserAuthorization();
        try {
            setSessCtx();
            JEMPolyTuple funpolytupPAR = JEMPolyTuple.newFunPolyTuple(inclasstypes);
            JEMPolyTuple inpolytupPAR = JEMPolyTuple.newInPolyTuple(inindxs, inobjs);
            request = callMain(iid, aid, handle, null, null, prspeid, funpolytupPAR, inpolytupPAR, null, descr, delay, polytokflags);
            unsetSessCtx();
            return request;
        } catch (JEMException JEMexc) {
            JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "call-V6: JEM exc");
            unsetSessCtx();
            throw JEMexc;
        } catch (Exception exc) {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "call-V6: exc");
            unsetSessCtx();
            throw new JEMException(2, "", exc);
        }
    }

    public JEMEmitToken call(String iid, String aid, JEMHandle handle, JEMPortHandle retjee, JEMPolyTuple excretpolytupPAR, String prspeid, JEMPolyTuple funpolytupPAR, JEMPolyTuple inpolytupPAR, BigDecimal regrxnttl, String descr, long delay, long polytokflags) throws JEMException {
        JEMEmitToken request = null;
        JEMSys.Trace(this, JEMSys.TraceLvl5, "call-V7: begin");
        checkUserAuthorization();
        try {
            setSessCtx();
            request = callMain(iid, aid, handle, retjee, excretpolytupPAR, prspeid, funpolytupPAR, inpolytupPAR, regrxnttl, descr, delay, polytokflags);
            unsetSessCtx();
            return request;
        } catch (JEMException JEMexc) {
            JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "call-V7: JEM exc");
            unsetSessCtx();
            throw JEMexc;
        } catch (Exception exc) {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "call-V7: exc");
            unsetSessCtx();
            throw new JEMException(2, "", exc);
        }
    }

    // Validates the call arguments, queues a call token and returns the emit token describing it.
    JEMEmitToken callMain(String iid, String aid, JEMHandle handle, JEMPortHandle retjee, JEMPolyTuple excretpolytupPAR, String prspeid, JEMPolyTuple funpolytupPAR, JEMPolyTuple inpolytupPAR, BigDecimal regrxnttl, String descr, long delay, long polytokflags) throws JEMException {
        JEMPolyTuple funpolytup = null;
        JEMPolyTuple inpolytup = null;
        JEMPolyTuple excretpolytup = null;
        JEMPolyTuple chkretpolytup = null;
        JEMTuple rettup = null;
        JEMEmitToken request = null;
        long[] handleflags = new long[1];
        String retiid = "JEMORIGINIID";
        String retaid = "JEMORIGINAID";
        JEMHandle rethandle = null;
        JEMSys.Trace(this, JEMSys.TraceLvl5, "callMain: begin");
        try {
            funpolytup = JEMPolyTuple.DeepCopy(funpolytupPAR);
            inpolytup = JEMPolyTuple.DeepCopy(inpolytupPAR);
            excretpolytup = JEMPolyTuple.DeepCopy(excretpolytupPAR);
            ValidateSessFlags("JEMSession.callMain", polytokflags);
            long[] newpolytokflags = new long[1];
            // A signature without arguments is rejected, and the signature may not be shorter than
            // the argument tuple; for example, 2 signature entries against 3 arguments fail.
            if (funpolytup != null && inpolytup == null) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, "callMain: ERROR: invalid funpolytup != null && inpolytup == null");
                throw new JEMException(2, "INVALID_ARGS");
            }
            if (funpolytup != null && inpolytup != null && funpolytup.getSize() < inpolytup.getSize()) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, "callMain: ERROR: funpolytup and inpolytup defer in size");
                throw new JEMException(2, "INVALID_ARGS");
            }
            if (funpolytup != null) {
                // Tags are fixed before the signature is derived and before the checks below, so
                // both see the fixed tags.
                funpolytup.FixCallInTags(Dfbus, prspeid, true);
            }
            if (inpolytup != null) {
                inpolytup.FixCallInTags(Dfbus, prspeid, true);
            }
            // With only an argument tuple given, the signature is derived from it. With neither
            // tuple given, the token carries no tuples.
            if (funpolytup == null && inpolytup != null) {
                funpolytup = inpolytup.BuildFunPolyTuple(prspeid);
            }
            // The signature carries types only. Every data value must be null and every index set,
            // and no const, duplicate, object, global or ixn tag is allowed.
            if (funpolytup != null && (!funpolytup.HasAllTypes("TUPTYPE_FUNSIGN") || funpolytup.IsInvalid() || funpolytup.HasAnyConstTags() || funpolytup.HasDupTags() || funpolytup.HasAnyObjTags() || funpolytup.HasAnyGlbTags() || funpolytup.HasAnyIxnTags() || funpolytup.HasAnyNullIndx() || !funpolytup.HasAllNullDataValue())) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, "callMain: ERROR: invalid fun polytup");
                throw new JEMException(2, "INVALID_ARGS");
            }
            // Null ids skip these checks and are generated below.
            if (iid != null && Dfbus.IidIsInvalid(iid)) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, "callMain: ERROR: invalid iid");
                throw new JEMException(2, "INVALID_ARGS");
            }
            if (aid != null && JEMDfbus.AidIsInvalid(aid)) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, "callMain: ERROR: invalid aid");
                throw new JEMException(2, "INVALID_ARGS");
            }
            // Only handle types 3, 4 and 5 pass, and prspeid must be non-empty.
            if (prspeid == null || prspeid.equals("") || handle == null || (handle.getType() != 3 && handle.getType() != 4 && handle.getType() != 5)) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, "callMain: ERROR: prspeid is null or handle is null or handle is not of EJB type");
                throw new JEMException(2, "INVALID_ARGS");
            }
            // A null primary key is filled with a fresh id, which is set on the caller's handle
            // object itself. Types 4 and 5 keep a null key, and type 3 with EJB type 2 is rejected
            // instead.
            if (handle.IsPrimaryKeyNull() && handle.getType() != 4 && handle.getType() != 5) {
                JEMSys.Trace(this, JEMSys.TraceLvl5, "callMain: !handle primary key; fixPK");
                if (handle.getType() == 3 && handle.getEJBType() == 2 && handle.IsPrimaryKeyNull()) {
                    JEMSys.Trace(this, JEMSys.TraceLvl2, "JEMHandle: ERROR: ejbtype ENTITY and primary key is null");
                    throw new JEMException(2, "INVALID_ARGS");
                }
                String newpkstr = Dfbus.NewId();
                handle.setPrimaryKey(newpkstr);
            }
            if (inpolytup != null && (!inpolytup.HasAllTypes("TUPTYPE_CALL") || inpolytup.IsInvalid() || inpolytup.HasAnyConstTags() || inpolytup.HasDupTags() || inpolytup.HasAnyObjTags() || inpolytup.HasAnyGlbTags() || inpolytup.HasAnyIxnTags() || inpolytup.HasAnyNonSerializableData())) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, "callMain: ERROR: invalid in polytup");
                throw new JEMException(2, "INVALID_ARGS");
            }
            // The expected-return tuple is checked only when a return port is also given. A tag
            // comparison result of 2 against the port's check tuple is rejected.
            if (retjee != null && excretpolytup != null) {
                if (excretpolytup != null && (!excretpolytup.HasAllTypes("TUPTYPE_RET") || excretpolytup.IsInvalid() || excretpolytup.HasAnyConstTags() || excretpolytup.HasAnyGlbTags() || excretpolytup.HasAnyIxnTags() || excretpolytup.HasAnyObjTags() || excretpolytup.HasAnyNonSerializableData())) {
                    JEMSys.Trace(this, JEMSys.TraceLvl2, "callMain: ERROR: invalid excret tup");
                    throw new JEMException(2, "INVALID_ARGS");
                }
                chkretpolytup = retjee.getChkPolyTuple();
                if (JEMPolyTuple.CmpByTag(chkretpolytup, excretpolytup, 4) == 2) {
                    JEMSys.Trace(this, JEMSys.TraceLvl2, "callMain: ERROR: invalid return tag");
                    throw new JEMException(2, "INVALID_ARGS");
                }
            }
            // Null ids are generated here, after validation, so only ids supplied by the caller
            // are checked.
            if (iid == null) {
                iid = Dfbus.NewId();
            } else if (!JEMSys.Bit(polytokflags, 131072L)) {
                newpolytokflags[0] = polytokflags;
                polytokflags = newpolytokflags[0];
            }
            if (aid == null) {
                aid = Dfbus.NewId();
            } else if (!JEMSys.Bit(polytokflags, 262144L)) {
                newpolytokflags[0] = polytokflags;
                polytokflags = newpolytokflags[0];
            }
            // This runs after generation, so generated aids are adjusted too.
            aid = JEMDfbus.fixAid(aid, handle, prspeid);
            if (JEMSys.Bit(polytokflags, 4L)) {
                if (handle.getType() != 2) {
                    JEMSys.Trace(this, JEMSys.TraceLvl2, "callMain: ERROR: invalid handle");
                    throw new JEMException(2, "INVALID_ARGS");
                }
                handleflags[0] = handle.getFlags();
                JEMSys.Bis(handleflags, 1L);
                handle.setFlags(handleflags[0]);
            }
            // Without a RET-type return port, the token returns to the JEMORIGINIID and
            // JEMORIGINAID placeholders with no return handle. In that case chkretpolytup keeps
            // any value read during the excret check above.
            if (retjee != null && retjee.getCtxType().equals("JEMPORTHANDLETYPE_RET")) {
                retiid = retjee.getIid();
                retaid = retjee.getAid();
                rethandle = retjee.getJEMHandle();
                chkretpolytup = retjee.getChkPolyTuple();
            }
            JEMPolyToken polytoken = new JEMPolyToken(delay, "TOKOP_CALL", "TOKTYPE_ACTION", "TOKRS_IXNNORMAL", iid, aid, retiid, retaid, handle, rethandle, prspeid, prspeid, null, funpolytup, inpolytup, chkretpolytup, null, polytokflags);
            polytoken.setDescription(descr);
            polytoken.setReactionTtl(CalcTtl(regrxnttl));
            polytoken.setIxnOriginatorUserId(getSchema().getUserId());
            // This is set whenever a return port is given, even if the excret tuple is null or the
            // port is not of RET type.
            if (retjee != null) {
                polytoken.setExcRetPolyTuple(excretpolytup);
            }
            // The enqueue destination must be on the token before it is queued.
            JEMDfbus.fixEnqDest(polytoken, EnqDestInfo);
            Dfbus.EnqPolyTokenDefer(polytoken, polytokflags);
            // The returned port handle is of MATCH type and holds the final iid and aid, which is
            // the type call(JEMPortHandle, ...) accepts as jee.
            JEMPortHandle request_jee = new JEMPortHandle("JEMPORTHANDLETYPE_MATCH", iid, aid, handle, prspeid, null, null, null);
            request = new JEMEmitToken("JEMEMITTOKENTYPE_SESSION_CALL", request_jee, funpolytup, inpolytup, null, null, polytoken);
        } catch (JEMException JEMexc) {
            JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "callMain: JEM exc");
            throw JEMexc;
        } catch (Exception exc) {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "callMain: exc");
            throw new JEMException(2, "", exc);
        }
        // Reached only when no exception was thrown.
        JEMSys.Trace(this, JEMSys.TraceLvl5, "callMain: end");
        return request;
    }

}

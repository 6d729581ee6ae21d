package oracle.aurora.jem;

/*
 * Session routines that return data or throw an exception through a session,
 * with their argument validation and tracing.
 */
public class JEMSession {

    /**
     * Dfbus is called on the instance to check iids and to queue every token built here, so it
     * must be set before any of these methods runs.
     */
    JEMDfbus Dfbus;
    /**
     * EnqDestInfo goes to JEMDfbus.fixEnqDest for every token before the token is queued.
     */
    JEMTokenProperty EnqDestInfo;

    // **
    // ** Tuple handling section
    // **

    public JEMEmitToken returnData
        (
        JEMPortHandle jee,
        JEMTuple rettupPAR,
        JEMPortHandle sndjee,
        JEMPolyTuple sndpolytupPAR,
        String descr,
        long delay,
        long polytokflags
        ) throws JEMException
        {
        // Version 1 takes a return-type port handle, hands its parts to returnDataMain and returns
        // the emit token for the queued return. Every failure reaches the caller as a
        // JEMException.
        JEMTuple rettup = null;
        JEMPolyTuple sndpolytup = null;
        JEMEmitToken request = null;
        String retiid;
        String retaid;
        JEMHandle rethandle;
        JEMPolyTuple chkpolytup;
        final String orig = "returnData-V1";

        JEMSys.Trace(this, JEMSys.TraceLvl5, orig + ": begin");
        // Authorization runs before the try and before setSessCtx. A refusal therefore leaves this
        // method without being traced or wrapped here, and there is no session context yet to
        // unset.
        checkUserAuthorization();
        try {
            setSessCtx();

            // *
            // * Check some formal parameters in the signature version 1, JEMPortHandle style
            // *
            ValidateSessFlags("JEMSession.returnData", polytokflags);
            // Only a handle of context type JEMPORTHANDLETYPE_RET is accepted. The null test comes
            // first so that getCtxType is never called on null.
            if ((jee == null) 
                || !jee.getCtxType().equals("JEMPORTHANDLETYPE_RET"))
                {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid jee");
                throw new JEMException(2,"INVALID_ARGS");
                }
            // A send port is optional, but when one is given it must be of send type.
            if ((sndjee != null) 
                && !sndjee.getCtxType().equals("JEMPORTHANDLETYPE_SND"))
                {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid sndjee");
                throw new JEMException(2,"INVALID_ARGS");
                }
            rettup = JEMTuple.DeepCopy(rettupPAR);
            sndpolytup = JEMPolyTuple.DeepCopy(sndpolytupPAR);
            // **
            // ** collect args from the return port handle
            // **
            retiid = jee.getIid();
            retaid = jee.getAid();
            rethandle = jee.getJEMHandle();
            chkpolytup = jee.getChkPolyTuple();
            request = returnDataMain(retiid, retaid, rethandle, chkpolytup,
                         rettup, sndjee, sndpolytup, descr, delay, 
                         polytokflags);
            // Session context is cleared here on success and again in both catch blocks, so it is
            // unset whenever an Exception leaves the try.
            unsetSessCtx();
            } // end-try
        catch (JEMException JEMexc) 
            { 
            // A JEMException is rethrown unchanged so its code and message reach the caller. Any
            // other Exception is wrapped below with code 2.
            JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, orig + ": JEM exc");
            unsetSessCtx();
            throw(JEMexc); 
            }
        catch (Exception exc) 
            {   
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, orig + ": exc");
            unsetSessCtx();
            throw(new JEMException(2, "", exc)); 
            }
        // The end trace is written only on success.
        JEMSys.Trace(this, JEMSys.TraceLvl5, orig + ": end");
        return(request);
        } // end method returnData

    // **
    // * Version 2 of returnData, taking the parts of the return port
    // * directly instead of a JEMPortHandle. returnDataMain does all the work.
    // **

    JEMEmitToken returnData
        (
        String retiid,
        String retaid,
        JEMHandle rethandle,
        JEMPolyTuple chkpolytup,
        JEMTuple rettupPAR,
        JEMPortHandle sndjee,
        JEMPolyTuple sndpolytupPAR,
        String descr,
        long delay,
        long polytokflags
        ) throws JEMException
        {
        // Version 2 receives the return port's parts separately, so no port-handle type check is
        // made here. returnDataMain validates each part.
        JEMEmitToken request = null;
        final String orig = "returnData-V2";

        JEMSys.Trace(this, JEMSys.TraceLvl5, orig + ": begin");
        checkUserAuthorization();
        try {
            setSessCtx();
            request = returnDataMain(retiid, retaid, rethandle, chkpolytup,
                            rettupPAR, sndjee, sndpolytupPAR, descr, delay, 
                            polytokflags);
            unsetSessCtx();
            } // end-try
        catch (JEMException JEMexc) 
            { 
            JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, orig + ": JEM exc");
            unsetSessCtx();
            throw(JEMexc); 
            }
        catch (Exception exc) 
            {   
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, orig + ": exc");
            unsetSessCtx();
            throw(new JEMException(2, "", exc)); 
            }
        return(request);
        } // end method returnData-V2

    // ******
    // * returnDataMain method does the real work of returning data
    // * to a session.
    // ******

    JEMEmitToken returnDataMain
        (
        String retiid,
        String retaid,
        JEMHandle rethandle,
        JEMPolyTuple chkpolytup,
        JEMTuple rettupPAR,
        JEMPortHandle sndjee,
        JEMPolyTuple sndpolytupPAR,
        String descr,
        long delay,
        long polytokflags
        ) throws JEMException
        {
        // Validates all arguments, builds a return data token, queues it for deferred delivery and
        // returns an emit token describing it. Every check comes before the token is built, so an
        // invalid argument throws with nothing queued. This method neither sets nor unsets session
        // context; its callers do.
        JEMPolyTuple retpolytup = null;
        JEMPolyTuple sndpolytup = null;
        JEMTuple rettup = null;
        JEMPolyToken polytoken;
        JEMEmitToken request = null;
        final String orig = "returnDataMain";

        JEMSys.Trace(this, JEMSys.TraceLvl5, orig + ": begin");
        try {

            // **
            // ** First, validate arguments
            // **
            rettup = JEMTuple.DeepCopy(rettupPAR);
            sndpolytup = JEMPolyTuple.DeepCopy(sndpolytupPAR);
            ValidateSessFlags("JEMSession.returnDataMain", polytokflags);
            // A null return tuple is rejected.
            if (rettup == null) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid ret tup");
                throw new JEMException(2,"INVALID_ARGS");
                }
            // *
            // * Sanity-check iid and aid ...
            // *
            if (   (retiid == null) 
                || Dfbus.IidIsInvalid(retiid) 
               ) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid retiid");
                throw new JEMException(2,"INVALID_ARGS");
                }

            // Null is tested first in the iid and aid conditions, so the validators are never
            // handed null. The iid goes through the Dfbus instance and the aid through the static
            // JEMDfbus method.
            if (   (retaid == null) 
                || JEMDfbus.AidIsInvalid(retaid)
                ) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid retaid");
                throw new JEMException(2,"INVALID_ARGS");
                }

            // This null test must come before IsPrimaryKeyNull and getType, which are both called
            // on the handle.
            if (rethandle == null) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: rethandle == null");
                throw new JEMException(2,"INVALID_ARGS");
                }
            if (rethandle.IsPrimaryKeyNull()) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid handle primary key");
                throw new JEMException(2,"INVALID_ARGS");
                }
            // Only handles of type 3 are accepted. The trace reports any other type as not of EJB
            // type.
            if (rethandle.getType() != 3) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid handle type not of EJB type");
                throw new JEMException(2,"INVALID_ARGS");
                }
            // This repeats the version 1 check because version 2 callers arrive here without it.
            if ((sndjee != null) 
                && !sndjee.getCtxType().equals("JEMPORTHANDLETYPE_SND"))
                {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid sndjee");
                throw new JEMException(2,"INVALID_ARGS");
                }

            // The return tuple is wrapped in a new TUPTYPE_RET polytuple. The checks below and the
            // queued token both use this wrapper.
            retpolytup = new JEMPolyTuple("TUPTYPE_RET");
            retpolytup.AddTuple(rettup);

            // Return data must be valid, hold only TUPTYPE_RET tuples and be serializable. It must
            // also carry no const, duplicate, glb, ixn or obj tags.
            if (   (retpolytup != null)
                && (   !retpolytup.HasAllTypes("TUPTYPE_RET")
                    || retpolytup.IsInvalid()
                    || retpolytup.HasAnyConstTags()
                    || retpolytup.HasDupTags()
                    || retpolytup.HasAnyGlbTags()
                    || retpolytup.HasAnyIxnTags()
                    || retpolytup.HasAnyObjTags()
                    || retpolytup.HasAnyNonSerializableData()
                   )
               ) 
                {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid ret tup");
                throw new JEMException(2,"INVALID_ARGS");
                }

            // * Tag check against the check polytuple
            if (chkpolytup == null) {
                // if unspecified return data goes back at return tagging level
                chkpolytup = retpolytup;
                }
            // If the port gave no check polytuple, chkpolytup was set to retpolytup just above, so
            // the return data is compared with itself. A CmpByTag result of 2 in mode 4 rejects
            // the return.
            if (JEMPolyTuple.CmpByTag(chkpolytup, retpolytup,
                                       4) == 2) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid return tag");
                throw new JEMException(2,"INVALID_ARGS");
                } 

            // Send data is validated only when both the send port and the send tuple are given.
            // Its checks are looser than the return's: duplicate, glb, ixn and obj tags are not
            // rejected.
            if ((sndjee != null) && (sndpolytup != null)) {
                if (   !sndpolytup.HasAllTypes("TUPTYPE_SND")
                    || sndpolytup.IsInvalid()
                    || sndpolytup.HasAnyConstTags()
                    || sndpolytup.HasAnyNonSerializableData()
                   )
                    {
                    JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid snd polytup");
                    throw new JEMException(2,"INVALID_ARGS");
                    }

                // tag check against the send port's check polytuple

                JEMPolyTuple chksndpolytup = sndjee.getChkPolyTuple();
                // Send data must also pass the tag comparison against the send port's own check
                // polytuple, by the same rule as the return data.
                if (JEMPolyTuple.CmpByTag(chksndpolytup, sndpolytup,
                       4) == 2) {
                    JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid snd tag");
                    throw new JEMException(2,"INVALID_ARGS");
                    }                
                } // end sndpolytup validation

            // **
            // ** End argument validation
            // **
            polytoken = new JEMPolyToken
                (delay, "TOKOP_RET", "TOKTYPE_DATA",
                 "TOKRS_NORMAL", retiid, retaid, null, null,
                 rethandle, null, null, null, null, null,
                 retpolytup, null, null, polytokflags);
            // The token carries op TOKOP_RET, reason TOKRS_NORMAL and the delay as given.
            polytoken.setDescription(descr);

            // **
            // ** If sndport, record its send info in the token
            // **
            if (sndjee != null) {
                // A send tuple passed without a send port is never recorded in the token. A send
                // port passed without a send tuple still records its handle, ids and check
                // polytuple.
                polytoken.setChkSndPolyTuple(sndjee.getChkPolyTuple());
                polytoken.setSndHandle(sndjee.getJEMHandle());
                polytoken.setSndIid(sndjee.getIid());
                polytoken.setSndAid(sndjee.getAid());
                polytoken.setSndPolyTuple(sndpolytup);
                } // end sndport odds and ends

            // **
            // * Queue the token for deferred delivery
            // ** 
            JEMDfbus.fixEnqDest(polytoken, EnqDestInfo);
            // The destination is fixed and the send info is set before queueing, so the queued
            // token carries both. Once this call returns the token is queued, so an exception
            // raised while building the emit token below reaches the caller after the token was
            // queued.
            Dfbus.EnqPolyTokenDefer(polytoken, polytokflags);

            // **
            // * Put token info in request, return to caller
            // **
            JEMPortHandle request_jee = new JEMPortHandle
                ("JEMPORTHANDLETYPE_RET", retiid, retaid, rethandle,
                                    null, null, null, null);
            // request_jee holds only the return iid, aid and handle, with no check polytuple. The
            // emit token pairs it with the return polytuple and the queued token.
            request = new JEMEmitToken
                ("JEMEMITTOKENTYPE_SESSION_RET", request_jee, null, retpolytup,            
                 null, null, polytoken);
            }
        catch (JEMException JEMexc) 
            { 
            // Session context is left alone here because the calling version unsets it.
            JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, orig + ": JEM exc");
            throw(JEMexc); 
            }
        catch (Exception exc) 
            {   
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, orig + ": exc"); 
            throw(new JEMException(2, "", exc)); 
            }
        JEMSys.Trace(this, JEMSys.TraceLvl5, orig + ":end");
        return(request);
        } // end-method returnDataMain
    
    // **
    // ** Exception handling section
    // **

    public JEMEmitToken throwException
        (
        JEMPortHandle jee,
        JEMTuple exctupPAR,
        JEMPortHandle sndjee,
        JEMPolyTuple sndpolytupPAR,
        String descr,
        long delay,
        long polytokflags
        ) throws JEMException
        {
        // This is the exception counterpart of returnData version 1. Only handles of context type
        // JEMPORTHANDLETYPE_EXC are accepted, and the data is sent as an exception token.
        JEMTuple exctup = null;
        JEMEmitToken request = null;
        String retiid;
        String retaid;
        JEMHandle rethandle;
        JEMPolyTuple chkpolytup;
        final String orig = "throwException";

        JEMSys.Trace(this, JEMSys.TraceLvl5, orig + ": begin");
        // As in returnData, authorization comes before the try, so a refusal leaves nothing to
        // unset.
        checkUserAuthorization();
        try {
            setSessCtx();

            // *
            // * Check some formal parameters in the signature version 1, JEMPortHandle style
            // *
            ValidateSessFlags("JEMSession.throwException", polytokflags);
            if ((jee == null) 
                || !jee.getCtxType().equals("JEMPORTHANDLETYPE_EXC"))
                {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid jee");
                throw new JEMException(2,"INVALID_ARGS");
                }
            if ((sndjee != null) 
                && !sndjee.getCtxType().equals("JEMPORTHANDLETYPE_SND"))
                {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid sndjee");
                throw new JEMException(2,"INVALID_ARGS");
                }
            // * main makes the deep copies and does the remaining checks
            // **
            // ** collect args from the exception port handle
            // **
            retiid = jee.getIid();
            retaid = jee.getAid();
            rethandle = jee.getJEMHandle();
            chkpolytup = jee.getChkPolyTuple();
            request = throwExceptionMain(retiid, retaid, rethandle, chkpolytup,
                          exctupPAR, sndjee, sndpolytupPAR, descr, delay, 
                          polytokflags);
            unsetSessCtx();
            } // end-try
        catch (JEMException JEMexc) 
            { 
            JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, orig + ": JEM exc");
            unsetSessCtx();
            throw(JEMexc); 
            }
        catch (Exception exc) 
            {   
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, orig + ": exc");
            unsetSessCtx();
            throw(new JEMException(2, "", exc)); 
            }
        JEMSys.Trace(this, JEMSys.TraceLvl5, orig + ": end");
        return(request);
        } // end method throwException
        
    JEMEmitToken throwException
        (
        String retiid,
        String retaid,
        JEMHandle rethandle,
        JEMPolyTuple chkpolytup,
        JEMTuple exctupPAR,
        JEMPortHandle sndjee,
        JEMPolyTuple sndpolytupPAR,
        String descr,
        long delay,
        long polytokflags
        ) throws JEMException
        {
        // This is the exception counterpart of returnData version 2. The parts are validated only
        // in throwExceptionMain.
        JEMEmitToken request = null;
        final String orig = "throwException-V2";

        JEMSys.Trace(this, JEMSys.TraceLvl5, orig + ": begin");
        checkUserAuthorization();
        try {
            setSessCtx();
            request = throwExceptionMain(retiid, retaid, rethandle, chkpolytup,
                        exctupPAR, sndjee, sndpolytupPAR, descr, delay, 
                        polytokflags);
            unsetSessCtx();
            } // end-try
        catch (JEMException JEMexc) 
            { 
            JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, orig + ": JEM exc");
            unsetSessCtx();
            throw(JEMexc); 
            }
        catch (Exception exc) 
            {   
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, orig + ": exc");
            unsetSessCtx();
            throw(new JEMException(2, "", exc)); 
            }
        return(request);
        } // end method throwException-V2

    JEMEmitToken throwExceptionMain
        (
        String retiid,
        String retaid,
        JEMHandle rethandle,
        JEMPolyTuple chkpolytup,
        JEMTuple exctupPAR,
        JEMPortHandle sndjee,
        JEMPolyTuple sndpolytupPAR,
        String descr,
        long delay,
        long polytokflags
        ) throws JEMException
        {
        // This follows the same flow as returnDataMain for exception data. The token uses
        // TOKOP_EXC and TOKRS_EXC, and the emit token type is JEMEMITTOKENTYPE_SESSION_EXC. All
        // validation comes before anything is queued.
        JEMPolyTuple excpolytup = null;
        JEMPolyTuple sndpolytup = null;
        JEMTuple exctup = null;
        JEMPolyToken polytoken;
        JEMEmitToken request = null;
        final String orig = "throwExceptionMain";

        JEMSys.Trace(this, JEMSys.TraceLvl5, orig + ": begin");
        try {

            // **
            // ** First, validate arguments
            // **
            if (exctupPAR == null) {
                // Unlike returnDataMain, the null test here runs before the copy is made.
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid ret tup");
                throw new JEMException(2,"INVALID_ARGS");
                }
            exctup = JEMTuple.DeepCopy(exctupPAR);
            sndpolytup = JEMPolyTuple.DeepCopy(sndpolytupPAR);
            ValidateSessFlags("JEMSession.throwExceptionMain", polytokflags);

            // *
            // * Sanity-check iid and aid ...
            // *
            if (   (retiid == null) 
                || Dfbus.IidIsInvalid(retiid) 
               ) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid retiid");
                throw new JEMException(2,"INVALID_ARGS");
                }

            if (   (retaid == null) 
                || JEMDfbus.AidIsInvalid(retaid)
                ) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid retaid");
                throw new JEMException(2,"INVALID_ARGS");
                }

            if (rethandle == null) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: handle == null");
                throw new JEMException(2,"INVALID_ARGS");
                }
            if (rethandle.IsPrimaryKeyNull()) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid handle primary key");
                throw new JEMException(2,"INVALID_ARGS");
                }
            if (rethandle.getType() != 3) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: handle type not of EJB type");
                throw new JEMException(2,"INVALID_ARGS");
                }
            if ((sndjee != null) 
                && !sndjee.getCtxType().equals("JEMPORTHANDLETYPE_SND"))
                {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid sndjee");
                throw new JEMException(2,"INVALID_ARGS");
                }

            excpolytup = new JEMPolyTuple("TUPTYPE_EXC");
            excpolytup.AddTuple(exctup);

            // On top of the return-data rules, exception data must carry an exception selector.
            if (   (excpolytup != null)
                && (   !excpolytup.HasAllTypes("TUPTYPE_EXC")
                    || excpolytup.IsInvalid()
                    || excpolytup.HasAnyConstTags()
                    || excpolytup.HasDupTags()
                    || excpolytup.HasAnyGlbTags()
                    || excpolytup.HasAnyIxnTags()
                    || excpolytup.HasAnyObjTags()
                    || !excpolytup.HasAnyExcSelector()
                    || excpolytup.HasAnyNonSerializableData()
                   )
               ) 
                {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid exc polytup");
                throw new JEMException(2,"INVALID_ARGS");
                } 

            if (chkpolytup == null) {
                // if unspecified the exc token passes on at tag level of polytuple
                chkpolytup = excpolytup;
                }
            // With no check polytuple from the port, the exception data is compared with itself,
            // so only the mode-4 comparison rule can reject it.
            if (JEMPolyTuple.CmpByTag(chkpolytup, excpolytup,
                                       4) == 2) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid exc tag");
                throw new JEMException(2,"INVALID_ARGS");
                } 

            // Send data is validated only when both the send port and the send tuple are given,
            // with the same looser rules as in returnDataMain.
            if ((sndjee != null) && (sndpolytup != null)) {
                if (   !sndpolytup.HasAllTypes("TUPTYPE_SND")
                    || sndpolytup.IsInvalid()
                    || sndpolytup.HasAnyConstTags()
                    || sndpolytup.HasAnyNonSerializableData()
                   )
                    {
                    JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid snd polytup");
                    throw new JEMException(2,"INVALID_ARGS");
                    }

                // tag check against the send port's check polytuple

                JEMPolyTuple chksndpolytup = sndjee.getChkPolyTuple();
                if (JEMPolyTuple.CmpByTag(chksndpolytup, sndpolytup,
                       4) == 2) {
                    JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid snd tag");
                    throw new JEMException(2,"INVALID_ARGS");
                    }                
                } // end sndpolytup validation

            // **
            // ** End argument validation
            // **
            polytoken = new JEMPolyToken
                (delay, "TOKOP_EXC", "TOKTYPE_DATA",
                 "TOKRS_EXC", retiid, retaid, null, null,
                 rethandle, null, null, null, null, null,
                 excpolytup, null, null, polytokflags);
            polytoken.setDescription(descr);

            // **
            // ** If sndport, record its send info in the token
            // **
            if (sndjee != null) {
                polytoken.setChkSndPolyTuple(sndjee.getChkPolyTuple());
                polytoken.setSndHandle(sndjee.getJEMHandle());
                polytoken.setSndIid(sndjee.getIid());
                polytoken.setSndAid(sndjee.getAid());
                polytoken.setSndPolyTuple(sndpolytup);
                } // end sndport odds and ends

            // **
            // * Queue the token for deferred delivery
            // **
            JEMDfbus.fixEnqDest(polytoken, EnqDestInfo);
            // As in returnDataMain, the destination and send info are set before queueing, and
            // after this call the token stays queued even if building the emit token fails.
            Dfbus.EnqPolyTokenDefer(polytoken, polytokflags);

            // **
            // * Put token info in request, return to caller
            // **
            JEMPortHandle request_jee = new JEMPortHandle
                ("JEMPORTHANDLETYPE_EXC", retiid, retaid, rethandle,
                          null, null, null, null);
            request = new JEMEmitToken
                ("JEMEMITTOKENTYPE_SESSION_EXC", request_jee, null, excpolytup,
                         null, null, polytoken);
            }
        catch (JEMException JEMexc) 
            { 
            JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, orig + ": JEM exc");
            throw(JEMexc); 
            }
        catch (Exception exc) 
            {   
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, orig + ": exc");
            throw(new JEMException(2, "", exc)); 
            }
        JEMSys.Trace(this, JEMSys.TraceLvl5, orig + ": end");
        return(request);
        } // end-method throwExceptionMain

}

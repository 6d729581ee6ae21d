/*
 * Keeps the in-memory state of one running process (its ids, return target, handles, tuple sets,
 * call index, state and flag bits) and moves it to and from disk records through JEMPProcess.
 * StoreToDisk, IxnStoreToDisk and CreateProcess build process state from a JEMPolyToken,
 * converting token flag bits to process flag bits on the way. LoadFromDisk either rebuilds a
 * process from a stored record or refreshes the one the session already holds. A process attaches
 * itself to the current JEMSession through Init, which is how getProcess and LoadFromDisk find it
 * again, and DelMem detaches it. MatchSignatures decides whether an incoming request fits this
 * process, and the tag and tuple getters read inputs through the root reaction and results through
 * Retpolytup.
 */
package oracle.aurora.jem;

public class JEMSProcess extends JEMProcess
{

    /**
     * Instance and activity ids that key this process's disk record; Init copies them into the
     * session and DelMem clears both copies.
     */
    String Iid;
    String Aid;
    /**
     * Ids of the return target; MatchSignatures requires them to equal the request's return ids
     * whenever either side carries a return tuple set.
     */
    String RetIid;
    String RetAid;
    /**
     * Call handle and return handle; LoadFromDisk fills them only on a full load, so they stay
     * null otherwise.
     */
    JEMHandle Handle;
    JEMHandle RetHandle;
    /**
     * Process peid; StoreToDisk takes it from the token, while IxnStoreToDisk stores a fixed text
     * instead.
     */
    String PrsPeid;
    JEMTag Cmpltag;
    /**
     * Next call index to hand out; IncCallIndx advances only this copy, and UpdateCallIndx writes
     * it to disk.
     */
    long CallIndx;
    /**
     * Process state number; new processes start at 1, and Reinit replaces it with the value from
     * disk.
     */
    int State;
    /**
     * Process flag bits, named in PrintPrsFlags, whose layout differs from the token flags.
     * ConvertFromPolyTokenFlags and ConvertToPolyTokenFlags translate between the two layouts, and
     * Reinit and setFlags merge into this field rather than replace it.
     */
    long Flags;
    /**
     * Function tuple set; MatchSignatures compares it by tag with the request's, but input tuples
     * are not read from here.
     */
    JEMPolyTuple Funpolytup;
    JEMPolyTuple Retpolytup;
    /**
     * Exception-return tuple set; the constructor always leaves it null, so callers that have one
     * pass it through setExcRetPolyTuple afterwards.
     */
    JEMPolyTuple ExcRetpolytup;
    /**
     * Start date text, taken from JEMSession.getDateTime when a process or record is first built.
     */
    String Prsstart;
    String IxnOriginatorUserId;
    /**
     * Session captured at construction; Init, DelMem, DelDisk, CleanDisk, UpdateCallIndx and
     * createCallPortHandle all work through it.
     */
    JEMSession JEMsess;
    /**
     * Root reaction, the only source getInPolyTuple reads input tuples from.
     */
    JEMSReaction RootRxn;
    /**
     * Current reaction; CleanMem frees it before DelMem drops this reference.
     */
    JEMSReaction JEMrxn;

    /**
     * Copies every argument into its field and binds the process to the session that is current at
     * construction. With initflag set it also calls Init, registering this process as the
     * session's current one; CreateProcess passes false, so a process built there is not
     * registered.
     */
    JEMSProcess(String iid, String aid, String retiid, String retaid,
                String ixnoriginatoruserid, JEMHandle handle, JEMHandle rethandle, String prspeid,
                JEMTag cmpltag, long callindx, int state, long flags,
                JEMPolyTuple funpolytup, JEMPolyTuple retpolytup,
                String prsstart, boolean initflag)
        throws JEMException
    {
        JEMSession jemsess = JEMSession.getSessCtx();

        Iid = iid;
        Aid = aid;
        RetIid = retiid;
        RetAid = retaid;
        IxnOriginatorUserId = ixnoriginatoruserid;
        Handle = handle;
        RetHandle = rethandle;
        PrsPeid = prspeid;
        Cmpltag = cmpltag;
        CallIndx = callindx;
        State = state;
        Flags = flags;
        Prsstart = prsstart;

        Funpolytup = funpolytup;
        Retpolytup = retpolytup;
        // ExcRetpolytup and both reaction links start empty and are filled later through
        // setExcRetPolyTuple, setRootReaction and setJEMReaction.
        ExcRetpolytup = null;

        JEMsess = jemsess;
        JEMrxn = null;
        RootRxn = null;

        // Init must run after the fields are set, because it copies Iid and Aid into the session.
        if (initflag)
            Init();

        JEMSys.Trace(this, JEMSys.TraceLvl5, "JEMSProcess(): end");
    }

    /**
     * Makes this process the session's current process and publishes its ids there. getProcess and
     * the reuse branch of LoadFromDisk read the pointer set here, and DelMem undoes all three
     * settings.
     */
    void Init() throws JEMException
    {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "Init: begin");
        JEMsess.setProcessPtr(this);
        JEMsess.setIid(Iid);
        JEMsess.setAid(Aid);
        JEMSys.Trace(this, JEMSys.TraceLvl5, "Init: end");
    }

    /**
     * Refreshes a process already attached to the session with newly loaded disk values, keeping
     * its ids, handles and tuple sets as they are. The call index and state are replaced outright,
     * but flags are merged, so low bits set only in memory survive. Returns this.
     */
    JEMSProcess Reinit(long callindx, int state, long flags)
    {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "Reinit; begin");

        CallIndx = callindx;
        State = state;
        Flags = MergeFlags(Flags, flags);

        JEMSys.Trace(this, JEMSys.TraceLvl5, "Reinit; end");

        return this;
    }

    /**
     * Traces the scalar fields at trace level 5, then has each handle and tuple set that is not
     * null print itself, with the trace text extended by a label naming the field.
     */
    void Print(String trctxt)
    {
        JEMSys.Trace(this, JEMSys.TraceLvl5,
                     "Print:" + trctxt +
                     "\n  Iid      =" + Iid +
                     "\n  Aid      =" + Aid +
                     "\n  RetIid   =" + RetIid +
                     "\n  RetAid   =" + RetAid + 
                     "\n  IxnOriginatorUserId =" + IxnOriginatorUserId +
                     "\n  PrsPeid  =" + PrsPeid +
                     "\n  Cmpltag  =" + Cmpltag +
                     "\n  CallIndx =" + CallIndx +
                     "\n  State    =" + State +
                     "\n  Flags    =" + Long.toString(Flags));

        if (Handle != null)
            Handle.Print(trctxt + "; Handle|");

        if (RetHandle != null)
            RetHandle.Print(trctxt + "; RetHandle|");

        if (Funpolytup != null)
            Funpolytup.Print(trctxt + "; Funpolytup|");

        if (Retpolytup != null)
            Retpolytup.Print(trctxt + "; Retpolytup|");

        if (ExcRetpolytup != null)
            ExcRetpolytup.Print(trctxt + "; ExcRetpolytup|");

    }

    /**
     * Drops this process's references. If the process is still attached to a session, it also
     * clears the session's process pointer and ids before letting go of the session. Funpolytup,
     * RootRxn and the numeric fields are left as they are.
     */
    void DelMem()
    {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "DelMem: begin");

        Iid = null;
        Aid = null;
        Handle = null;
        RetIid = null;
        RetAid = null;
        RetHandle = null;
        PrsPeid = null;
        Cmpltag = null;
        Retpolytup = null;
        ExcRetpolytup = null;
        JEMrxn = null;

        Prsstart = null;

        // Detaching happens only once; a second call finds JEMsess null and skips this block.
        if (JEMsess != null)
        {
            JEMsess.setProcessPtr(null);
            JEMsess.setIid(null);
            JEMsess.setAid(null);
            JEMsess = null;
        }

        JEMSys.Trace(this, JEMSys.TraceLvl5, "DelMem: end");
    }

    /**
     * Deletes the stored records for the session and ids held now, so it must run before DelMem,
     * which sets the session and both ids to null.
     */
    void DelDisk()
    {
        JEMPProcess.InternalDelDisk(JEMsess, Iid, Aid);
    }

    /**
     * Frees the current reaction's memory first and then this process's own.
     */
    void CleanMem()
    {
        JEMSReaction loadrxn = null;

        JEMSys.Trace(this, JEMSys.TraceLvl5, "CleanMem: begin");

        // The reaction must be fetched before DelMem runs, because DelMem nulls JEMrxn and the
        // reaction would then be unreachable here.
        loadrxn = (JEMSReaction) this.getJEMReaction();

        if (loadrxn != null)
            loadrxn.DelMem();
        DelMem();

        JEMSys.Trace(this, JEMSys.TraceLvl5, "CleanMem: end");
    }

    /**
     * Removes disk records for the ids passed in, not the fields, and chooses what to remove by
     * the termination bits in Flags. IXNTERM cleans the whole interaction and wins when both bits
     * are set, PRSTERM cleans only this process, and with neither set nothing is removed. Any
     * exception is traced and swallowed, so callers never see a cleanup failure.
     */
    void CleanDisk(String iid, String aid)
    {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "CleanDisk: begin");

        try
        {
            // 128 = IXNTERM, 256 = PRSTERM
            if (JEMSys.Bit(Flags, 128L))
                JEMPProcess.CleanThisIxn(JEMsess,
                    iid, aid);
            else if (JEMSys.Bit(Flags, 256L))
                JEMPProcess.CleanThisProcess(JEMsess,
                    iid, aid);
            else
                JEMSys.Trace(this, JEMSys.TraceLvl5, "CleanDisk: !(IXNTERM|PRSTERM)");
        } catch (Exception exc)
        {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "CleanDisk: exc");
        }

        JEMSys.Trace(this, JEMSys.TraceLvl5, "CleanDisk: end");
    }

    /**
     * Writes the given flags and the end date prsend to the stored process record for iid and aid.
     * When the flags carry IXNTERM, the interaction record is updated first with the same values;
     * its ids are derived from iid by getIxnIid and getIxnAid.
     */
    static void Update(String iid, String aid, long flags, String prsend)
        throws JEMException
    {
        JEMSession jemsess = JEMSession.getSessCtx();

        JEMSys.Trace(null, JEMSys.TraceLvl5, "JEMSProcess::Update:begin");

        // IXNTERM: also update the interaction record
        if (JEMSys.Bit(flags, 128L))
        {
            JEMPProcess.Update(jemsess,
                               JEMSession.getIxnIid(iid),
                               JEMSession.getIxnAid(iid),
                               flags, prsend);
        }

        JEMPProcess.Update(jemsess,
                           iid, aid, flags, prsend);

        JEMSys.Trace(null, JEMSys.TraceLvl5, "Update: end");
    }
    
    
    /**
     * Returns the current call index as text and then advances the field, so with CallIndx at 4 it
     * returns "4" and leaves 5 behind. Only memory changes; UpdateCallIndx must follow for the new
     * value to reach disk.
     */
    String IncCallIndx() throws JEMException
    {
        String curcallindx = new Long(CallIndx).toString();

        CallIndx++;
        JEMSys.Trace(this, JEMSys.TraceLvl5,
                     "IncCallIndx: curcallindx=" + curcallindx);
                     
        return curcallindx;
    }
    
    /**
     * Persists the in-memory call index under this process's Iid and Aid through the session.
     */
    void UpdateCallIndx() throws JEMException
    {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "UpdateCallIndx:begin");
        
        JEMPProcess.UpdateCallIndx(JEMsess, Iid, Aid, CallIndx);

        JEMSys.Trace(null, JEMSys.TraceLvl5,
                     "UpdateCallIndxNum: end");

    }

    /**
     * Stores a new interaction record for the token's process, with ids derived from the token's
     * iid. The record carries no handles and no tuple sets (every length 0, every data array
     * null), the fixed peid text, call index 0 and state 1. Token flags are converted to process
     * flags first. Returns what JEMPProcess.StoreToDisk reports as a duplicate find.
     */
    static boolean IxnStoreToDisk(JEMPolyToken polytoken)
        throws JEMException
    {
        JEMSession jemsess = null;
        JEMPolyTuple funpolytup = null;
        JEMPolyTuple retpolytup = null;
        byte[] funpolytup_dat = null;
        int[] funpolytup_len = new int[1];
        byte[] retpolytup_dat = null;
        int[] retpolytup_len = new int[1];
        byte[] excretpolytup_dat = null;
        int[] excretpolytup_len = new int[1];
        byte[] handle_dat = null;
        int[] handle_len = new int[1];
        byte[] rethandle_dat = null;
        int[] rethandle_len = new int[1];
        String prsstart = null;
        boolean dupfound_flag = false;

        JEMSys.Trace(null, JEMSys.TraceLvl5, "JEMSProcess::IxnStoreToDisk:begin");

        // A null token stores nothing and returns true, the same result a found duplicate gives.
        if (polytoken == null)
            return true;

        // prepare objects to be stored
        try
        {
            polytoken.Print("IxnStoreToDisk");
            jemsess = JEMSession.getSessCtx();
            // Both interaction ids come from the token's iid; the token's aid is not consulted
            // here.
            String iid = JEMSession.getIxnIid(polytoken.getIid());
            String aid = JEMSession.getIxnAid(polytoken.getIid());
            String retiid = polytoken.getRetIid();
            String retaid = polytoken.getRetAid();
            String ixnoriginatoruserid = polytoken.getIxnOriginatorUserId();
            // A fixed peid text marks the interaction record in place of a token peid.
            String prspeid = "JEMIXNPRSPEID";
            long flags = JEMSProcess.ConvertFromPolyTokenFlags(polytoken.getFlags());
            JEMTag cmpltag = polytoken.getCmplTag();
            funpolytup_len[0] = 0;
            retpolytup_len[0] = 0;
            excretpolytup_len[0] = 0;
            handle_len[0] = 0;
            rethandle_len[0] = 0;
            prsstart = JEMSession.getDateTime(jemsess);

            JEMPProcess jempprs = new JEMPProcess(iid, aid,
                                                  retiid, retaid, ixnoriginatoruserid, null,
                                                  handle_len[0], handle_dat,
                                                  null, rethandle_len[0], rethandle_dat,
                                                  prspeid, cmpltag, 0L, 1,
                                                  flags,
                                                  null, funpolytup_len[0], funpolytup_dat,
                                                  null, retpolytup_len[0], retpolytup_dat,
                                                  prsstart);

            dupfound_flag = jempprs.StoreToDisk(jemsess);
        } catch (JEMException JEMexc)
        {
            // JEMExceptions are rethrown unchanged, while any other failure inside the block is
            // wrapped as JEMEXC_OPFAILED with PRS_UPDATE_ERROR, so it reaches callers as a
            // JEMException.
            JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "IxnStoreToDisk; JEM exc");
            throw JEMexc;
        } catch (Exception exc)
        {
            JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "IxnStoreToDisk:exc");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "PRS_UPDATE_ERROR", exc);
        }

        JEMSys.Trace(null, JEMSys.TraceLvl5, "IxnStoreToDisk:end");

        return dupfound_flag;
    }


    /**
     * Stores a new process record built from the token, serializing handles and tuple sets with
     * JEMObj.Deflate, which returns the bytes and writes their length into the one-element array
     * passed beside it. The call index starts at 0, the state at 1, flags are converted from token
     * to process bits, and the start date is the session's current date time. Returns
     * JEMPProcess.StoreToDisk's duplicate result, or true for a null token without storing
     * anything.
     */
    static boolean StoreToDisk(JEMRequestInfo reqinfo, JEMPolyToken polytoken)
        throws JEMException
    {
        JEMSession jemsess = null;
        JEMPolyTuple funpolytup = null;
        JEMPolyTuple retpolytup = null;
        byte[] funpolytup_dat = null;
        int[] funpolytup_len = new int[1];
        byte[] retpolytup_dat = null;
        int[] retpolytup_len = new int[1];
        byte[] excretpolytup_dat = null;
        int[] excretpolytup_len = new int[1];
        byte[] handle_dat = null;
        int[] handle_len = new int[1];
        byte[] rethandle_dat = null;
        int[] rethandle_len = new int[1];
        String prsstart = null;
        boolean dupfound_flag = false;

        JEMSys.Trace(null, JEMSys.TraceLvl5, "JEMSProcess::StoreToDisk:begin");

        if (polytoken == null)
            return true;

        // prepare objects to be stored
        try
        {
            polytoken.Print("StoreToDisk");
            jemsess = JEMSession.getSessCtx();
            String iid = polytoken.getIid();
            String aid = polytoken.getAid();
            String retiid = polytoken.getRetIid();
            String retaid = polytoken.getRetAid();
            String ixnoriginatoruserid = polytoken.getIxnOriginatorUserId();
            JEMHandle handle = polytoken.getJEMHandle();
            JEMHandle rethandle = polytoken.getRetJEMHandle();
            String prspeid = polytoken.getProcessPeid();
            JEMPolyTuple excretpolytup = polytoken.getExcRetPolyTuple();
            long flags = JEMSProcess.ConvertFromPolyTokenFlags(polytoken.getFlags());
            JEMTag cmpltag = polytoken.getCmplTag();

            // Function and return tuple sets come from the request, not the token. Without a
            // request their lengths are set to 0 and their data stays null, while the
            // exception-return set and both handles are deflated in every case.
            if (reqinfo != null)
            {
                funpolytup = reqinfo.getFunPolyTuple();
                funpolytup_dat = JEMObj.Deflate(funpolytup, funpolytup_len);
                retpolytup = reqinfo.getPtokRetPolyTuple();
                retpolytup_dat = JEMObj.Deflate(retpolytup, retpolytup_len);
            } else
            {
                funpolytup_len[0] = 0;
                retpolytup_len[0] = 0;
            }
            excretpolytup_dat = JEMObj.Deflate(excretpolytup, excretpolytup_len);
            prsstart = JEMSession.getDateTime(jemsess);

            handle_dat = JEMObj.Deflate(handle, handle_len);
            rethandle_dat = JEMObj.Deflate(rethandle, rethandle_len);

            JEMPProcess jempprs = new JEMPProcess(iid, aid,
                                                  retiid, retaid, ixnoriginatoruserid, null,
                                                  handle_len[0], handle_dat,
                                                  null, rethandle_len[0], rethandle_dat,
                                                  prspeid, cmpltag, 0L, 1,
                                                  flags,
                                                  null, funpolytup_len[0], funpolytup_dat,
                                                  null, retpolytup_len[0], retpolytup_dat,
                                                  prsstart);

            dupfound_flag = jempprs.StoreToDisk(jemsess);
        } catch (JEMException JEMexc)
        {
            // Same error mapping as IxnStoreToDisk: JEMException passes through, and anything else
            // becomes JEMEXC_OPFAILED with PRS_UPDATE_ERROR.
            JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "StoreToDisk; JEM exc");
            throw JEMexc;
        } catch (Exception exc)
        {
            JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "StoreToDisk:exc");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "PRS_UPDATE_ERROR", exc);
        }

        JEMSys.Trace(null, JEMSys.TraceLvl5, "StoreToDisk:end");

        return dupfound_flag;
    }

    /**
     * Reads the stored record for iid and aid and returns it as a JEMSProcess, or null when no
     * record is found; mode, initflag and fullprsload_flag are handed on to the disk load. With
     * fullprsload_flag false the handles and the three tuple sets are not inflated and stay null.
     * With initflag set and a process already held by the session, that process is refreshed
     * through Reinit and returned instead of a new one.
     */
    static JEMSProcess LoadFromDisk(String iid, String aid,
                                    int mode, boolean initflag, boolean fullprsload_flag)
        throws JEMException
    {
        JEMSession jemsess = null;
        JEMSProcess loadprs = null;
        String retiid = null;
        String retaid = null;
        JEMHandle handle = null;
        JEMHandle rethandle = null;
        String prspeid = null;
        String ixnoriginatoruserid = null;
        JEMPolyTuple funpolytup = null;
        JEMPolyTuple retpolytup = null;
        JEMPolyTuple excretpolytup = null;
        JEMTag cmpltag = null;
        boolean found_flag = false;

        JEMSys.Trace(null, JEMSys.TraceLvl5,
                     "JEMSProcess::LoadFromDisk:begin:" +
                     "iid=" + iid + "|" +
                     "aid=" + aid + "|");

        try
        {
            long callindx;
            int state;
            long flags;
            String prsstart;

            jemsess = JEMSession.getSessCtx();

            // An empty record object is filled by its own LoadFromDisk, which reports whether a
            // record was found.
            JEMPProcess jempprs = new JEMPProcess();


            found_flag = jempprs.LoadFromDisk(jemsess, iid, aid, mode, initflag, fullprsload_flag);


            if (!found_flag)
            {
                JEMSys.Trace(null, JEMSys.TraceLvl5, "LoadFromDisk:Process !found in disk");
                return null;
            }

            // Ids are taken back from the loaded record, replacing the arguments.
            iid = jempprs.Iid;
            aid = jempprs.Aid;
            retiid = jempprs.RetIid;
            retaid = jempprs.RetAid;
            prspeid = jempprs.PrsPeid;

            // InflateBLob rebuilds each object from the stored bytes and length; a stored object
            // of the wrong type raises ClassCastException at the cast, which the generic catch
            // turns into PRS_READ_ERROR.
            if (fullprsload_flag)
            {
                handle =
                    (JEMHandle) JEMObj.InflateBLob(jempprs.Handle,
                                                   jempprs.Handle_len);
                rethandle =
                    (JEMHandle) JEMObj.InflateBLob(jempprs.RetHandle,
                                                   jempprs.RetHandle_len);

                funpolytup =
                    (JEMPolyTuple) JEMObj.InflateBLob(jempprs.Funpolytup,
                                                      jempprs.Funpolytup_len);
                retpolytup =
                    (JEMPolyTuple) JEMObj.InflateBLob(jempprs.Retpolytup,
                                                      jempprs.Retpolytup_len);
                excretpolytup =
                    (JEMPolyTuple) JEMObj.InflateBLob(jempprs.ExcRetpolytup,
                                                      jempprs.ExcRetpolytup_len);
            }

            cmpltag = jempprs.Cmpltag;
            callindx = jempprs.CallIndx;
            state = jempprs.State;
            flags = jempprs.Flags;
            ixnoriginatoruserid = jempprs.IxnOriginatorUserId;
            prsstart = jempprs.Prsstart;

            // The session's current process is cast to JEMSProcess. On the Reinit path its ids,
            // handles and tuple sets are kept, and only call index, state and merged flags come
            // from disk.
            loadprs = (JEMSProcess) jemsess.getProcessPtr();
            if (initflag && loadprs != null)
            {
                JEMSys.Trace(null, JEMSys.TraceLvl5,
                             "LoadFromDisk; Reinit");
                loadprs.Reinit(callindx, state, flags);
            } else
            {
                JEMSys.Trace(null, JEMSys.TraceLvl5,
                             "LoadFromDisk: Init");
                // The new process registers itself with the session only when initflag is set;
                // otherwise the session's process pointer stays as it was.
                loadprs = new JEMSProcess(iid, aid, retiid, retaid, ixnoriginatoruserid,
                                          handle, rethandle, prspeid,
                                          cmpltag, callindx, state, flags,
                                          funpolytup, retpolytup,
                                          prsstart,
                                          initflag);
                // The exception-return set is not a constructor argument, so it is attached here.
                loadprs.setExcRetPolyTuple(excretpolytup);
            }
        } catch (JEMException JEMexc)
        {
            JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "LoadFromDisk; JEM exc");
            throw JEMexc;
        } catch (Exception exc)
        {
            // Failures other than JEMException are wrapped as JEMEXC_OPFAILED with PRS_READ_ERROR.
            JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "LoadFromDisk:exc");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "PRS_READ_ERROR", exc);
        }

        if (loadprs != null)
            loadprs.Print("LoadFromDisk: end");

        return loadprs;
    }


    /**
     * Builds an in-memory process from the token alone, with call index 0, state 1, converted
     * flags and the current date as start. Nothing is stored on disk, and the process is not
     * registered with the session because initflag is false, so callers that need it current must
     * call Init. Unlike StoreToDisk, the function and return tuple sets come from the token. A
     * null token yields null.
     */
    static JEMSProcess CreateProcess(JEMPolyToken polytoken)
        throws JEMException
    {
        JEMSession jemsess = null;
        JEMSProcess loadprs = null;
        String cmpltagtxt = null;
        String prsstart = null;
                                           
        JEMSys.Trace(null, JEMSys.TraceLvl5, "JEMSProcess::CreateProcess:begin");

        if (polytoken == null)
            return null;

        try
        {
            jemsess = JEMSession.getSessCtx();
            polytoken.Print("CreateProcess");
            String iid = polytoken.getIid();
            String aid = polytoken.getAid();
            String retiid = polytoken.getRetIid();
            String retaid = polytoken.getRetAid();
            String ixnoriginatoruserid = polytoken.getIxnOriginatorUserId();
            JEMHandle handle = polytoken.getJEMHandle();
            JEMHandle rethandle = polytoken.getRetJEMHandle();
            String prspeid = polytoken.getProcessPeid();
            JEMPolyTuple funpolytup = polytoken.getFunPolyTuple();
            JEMPolyTuple retpolytup = polytoken.getRetPolyTuple();
            JEMPolyTuple excretpolytup = polytoken.getExcRetPolyTuple();
            long prsflags = JEMSProcess.ConvertFromPolyTokenFlags(polytoken.getFlags());
            JEMTag cmpltag = polytoken.getCmplTag();
            prsstart = JEMSession.getDateTime(jemsess);

            loadprs = new JEMSProcess(iid, aid, retiid, retaid, ixnoriginatoruserid,
                                      handle, rethandle, prspeid,
                                      cmpltag, 0L, 1,
                                      prsflags,
                                      funpolytup, retpolytup,
                                      prsstart,
                                      false);
            loadprs.setExcRetPolyTuple(excretpolytup);
        } catch (JEMException JEMexc)
        {
            // Error mapping matches StoreToDisk: JEMException rethrown, other failures wrapped
            // with PRS_UPDATE_ERROR.
            JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "CreateProcess; JEM exc");
            throw JEMexc;
        } catch (Exception exc)
        {
            JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "CreateProcess:exc");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "PRS_UPDATE_ERROR", exc);
        }

        JEMSys.Trace(null, JEMSys.TraceLvl5, "CreateProcess:end");

        return loadprs;
    }

    /**
     * Decides whether a request fits this process by running checks in order and returning false
     * at the first one that fails. Each failure traces a numbered tag, false-1 to false-10, naming
     * the check. A request without a function tuple set never matches, and true is returned only
     * after every check passes.
     */
    boolean MatchSignatures(JEMRequestInfo reqinfo)
    {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchSignatures:begin");
        reqinfo.Print("JEMSProcess::MatchSignatures");

        // check for polytup
        if (reqinfo.getFunPolyTuple() == null)
        {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchSignatures:false-1");
            return false;
        }

        // check peid
        if ((PrsPeid != null &&
            reqinfo.getProcessPeid() != null) &&
            !PrsPeid.equals(reqinfo.getProcessPeid()))
        {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchSignatures:false-2");
            return false;
        }

        // check cmpltag
        if ((Cmpltag == null &&
            reqinfo.getCmplTag() != null) ||
            ((Cmpltag != null &&
            reqinfo.getCmplTag() == null)))
        {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchSignatures:false-3");
            return false;
        } else if (Cmpltag != null &&
                     reqinfo.getCmplTag() != null)
        {
            if (!Cmpltag.IsEq(reqinfo.getCmplTag()))
            {
                JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchSignatures:false-4");
                return false;
            }
        }

        // check inpolytup precision
        if (JEMPolyTuple.CmpByTag(Funpolytup,
                                  reqinfo.getFunPolyTuple(), JEMPolyTuple.POLYCMP_NULL | JEMPolyTuple.POLYCMP_ALL) == JEMPolyTuple.POLYCMP_NEQ)
        {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchSignatures:false-5");
            return false;
        }

        // check retpolytup precision and return ids/handle
        if ((Retpolytup != null ||
            reqinfo.getPtokRetPolyTuple() != null)
            && (!RetIid.equals(reqinfo.getRetIid())
             || !RetAid.equals(reqinfo.getRetAid())
             || (RetHandle == null ? reqinfo.getRetJEMHandle() != null
                                   : !RetHandle.IsEq(reqinfo.getRetJEMHandle()))
             || (JEMPolyTuple.CmpByTag(Retpolytup,
                                       reqinfo.getPtokRetPolyTuple(),
                                       JEMPolyTuple.POLYCMP_NULL | JEMPolyTuple.POLYCMP_ALL) == JEMPolyTuple.POLYCMP_NEQ)))
        {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchSignatures:false-6");
            return false;
        }

        // check if signatures match
        if (Handle != null)
        {
            if (!Handle.MatchSignatures(reqinfo.getJEMHandle()))
            {
                JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchSignatures:false-7");
                return false;
            }
        }

        // check if both are parallel/serialize processes
        if (Handle != null && JEMSys.Bit(Handle.getFlags(), 1L))
        {
            if (!JEMSys.Bit(reqinfo.getReactionFlags(), 32L))
            {
                JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchSignatures:false-8");
                return false;
            }
        } else if (JEMSys.Bit(reqinfo.getReactionFlags(), 32L))
        {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchSignatures:false-9");
            return false;
        }

        // check process flags
        if (Flags != reqinfo.getProcessFlags())
        {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchSignatures:false-10");
            return false;
        }

        JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchSignatures:true");

        return true;
    }

    /**
     * Returns true for every exception, including null, without inspecting it.
     */
    boolean CheckExc(JEMException JEMexc)
    {
        return true;
    }

    /**
     * Delegates to the session, passing this process's Iid and Handle with the caller's peid and
     * check tuple set; it needs JEMsess, which DelMem clears.
     */
    public JEMPortHandle createCallPortHandle
        (String prspeid, JEMPolyTuple chkpolytuplePAR)
        throws JEMException
    {
        return JEMsess.createCallPortHandle(Iid, null, Handle,
                                                  prspeid, chkpolytuplePAR);
    }

    /**
     * Input tuples come from the root reaction's input tuple set, so this and the other input
     * getters return null until setRootReaction has been called.
     */
    public JEMTuple getInTupleByIndx(int indx)
    {
        JEMTuple intup = null;
        JEMPolyTuple inpolytup = getInPolyTuple();
        if (inpolytup != null)
            intup = inpolytup.getTupleByIndx(indx);

        return intup;
    }

    public JEMTuple getInTupleByTag(JEMTag usrtag)
    {
        JEMTuple intup = null;
        JEMPolyTuple inpolytup = getInPolyTuple();
        if (inpolytup != null)
            intup = inpolytup.getTupleByTag(usrtag);

        return intup;
    }

    /**
     * Returns the text of the tuple's tag, or null when there is no input tuple set or no tuple at
     * indx.
     */
    public String getInTagTxtByIndx(int indx)
    {
        JEMPolyTuple inpolytup = getInPolyTuple();

        if (inpolytup == null)
            return null;

        JEMTuple intup = inpolytup.getTupleByIndx(indx);

        if (intup == null)
            return null;

        return intup.getTag().toString();
    }


    public JEMTag getInTagByIndx(int indx)
    {
        JEMPolyTuple inpolytup = getInPolyTuple();

        if (inpolytup == null)
            return null;

        JEMTuple intup = inpolytup.getTupleByIndx(indx);

        if (intup == null)
            return null;

        return intup.getTag();
    }

    /**
     * Static: builds the synthetic input tag text from the index alone through JEMTag, with no
     * process involved.
     */
    public static String getSynInTagTxtByIndx(int indx)
    {
        return JEMTag.getSynInTagTxtByIndx(indx);
    }

    /**
     * Result tuples come from Retpolytup on this process, not from a reaction; the getter returns
     * null when that set is absent.
     */
    public JEMTuple getRetTupleByIndx(int indx)
    {
        JEMTuple rettup = null;
        JEMPolyTuple retpolytup = getRetPolyTuple();

        if (retpolytup != null)
            rettup = retpolytup.getTupleByIndx(indx);

        return rettup;
    }

    public JEMTuple getRetTupleByTag(JEMTag usrtag)
    {
        JEMTuple rettup = null;
        JEMPolyTuple retpolytup = getRetPolyTuple();

        if (retpolytup != null)
            rettup = retpolytup.getTupleByTag(usrtag);

        return rettup;
    }

    /**
     * Returns null when there is no return tuple set or no tuple at indx; otherwise it returns the
     * tag's text.
     */
    public String getRetTagTxtByIndx(int indx)
    {
        JEMPolyTuple retpolytup = getRetPolyTuple();

        if (retpolytup == null)
            return null;

        JEMTuple rettup = retpolytup.getTupleByIndx(indx);

        if (rettup == null)
            return null;


        return rettup.getTag().toString();
    }

    public JEMTag getRetTagByIndx(int indx)
    {
        JEMPolyTuple retpolytup = getRetPolyTuple();

        if (retpolytup == null)
            return null;

        JEMTuple rettup = retpolytup.getTupleByIndx(indx);

        if (rettup == null)
            return null;

        return rettup.getTag();
    }

    /**
     * Shorthand for the tag text of the first return tuple, at index 0.
     */
    public String getRetTagTxt()
    {
        return getRetTagTxtByIndx(0);
    }

    /**
     * Returns null when either callee id is missing, without calling JEMTag.
     */
    public static String getSynRetTagTxtByIndx
        (int indx, String calleeaid, String calleeprspeid)
    {
        if (calleeaid == null || calleeprspeid == null)
            return null;
        else
            return JEMTag.getSynRetTagTxtByIndx(indx,
                                                calleeaid, calleeprspeid);
    }

   /**
    * A null parent aid gives null; otherwise JEMTag builds the text.
    */
   static String getSynProcessCmplTagTxt(String parentaid)
    {
        if (parentaid == null)
            return null;

        return JEMTag.getSynProcessCmplTagTxt(parentaid);
    }

    /**
     * Does not depend on this process; the tag comes from JEMTag alone.
     */
    JEMTag getRecoveryTag()
    {
        return JEMTag.getRecoveryTag();        
    }

    public String getIid()
    {
        return Iid;
    }

    public String getAid()
    {
        return Aid;
    }

    public String getRetIid()
    {
        return RetIid;
    }

    public String getRetAid()
    {
        return RetAid;
    }
    
    public JEMHandle getJEMHandle()
    {
        return Handle;
    }

    public JEMHandle getRetJEMHandle()
    {
        return RetHandle;
    }

    public String getProcessPeid()
    {
        return PrsPeid;
    }

    /**
     * Reads the input tuple set from the root reaction, not from Funpolytup; a null root reaction
     * yields null and a trace line.
     */
    public JEMPolyTuple getInPolyTuple()
    {
        JEMSReaction rootrxn = null;

        JEMSys.Trace(this, JEMSys.TraceLvl5, "getInPolyTuple: begin");
        
        rootrxn = (JEMSReaction) this.getRootReaction();

        if (rootrxn == null)
        {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "getInPolyTuple: rootrxn == null");
            return null;
        }

        JEMSys.Trace(this, JEMSys.TraceLvl5, "getInPolyTuple: end");

        return rootrxn.getInPolyTuple();
    }

    public JEMPolyTuple getFunPolyTuple()
    {
        return Funpolytup;
    }

    JEMPolyTuple getRetPolyTuple()
    {
        return Retpolytup;
    }

    /**
     * The only way to set ExcRetpolytup after construction; CreateProcess and LoadFromDisk call it
     * right after the constructor.
     */
    void setExcRetPolyTuple(JEMPolyTuple excretpolytup)
    {
        ExcRetpolytup = excretpolytup;
    }

    JEMPolyTuple getExcRetPolyTuple()
    {
        return ExcRetpolytup;
    }

    String getIxnOriginatorUserId()
    {
        return IxnOriginatorUserId;
    }

    void setIxnOriginatorUserId(String ixnoriginatoruserid)
    {
        IxnOriginatorUserId = ixnoriginatoruserid;
    }

    public JEMTag getCmplTag()
    {
        return Cmpltag;
    }

    long getCallIndx()
    {
        return CallIndx;
    }

    public int getState()
    {
        return State;
    }

    /**
     * Combines two flag words. Equal inputs return diskflags whole. Otherwise the result is the
     * bitwise OR of the two, limited to the sixteen bits 1 through 32768: memflags 129
     * (ROOT|IXNTERM) and diskflags 264 (IGNOREINPRM|PRSTERM) give 393. Any bit above 32768 is
     * dropped, so memflags 65537 with diskflags 1 give 1. Merging never clears one of the sixteen
     * low bits once it is set.
     */
    long MergeFlags(long memflags, long diskflags)
    {
        // JEMSys.Bis takes the word as a one-element array so that it can set bits in it.
        long[] newflagsarr = new long[1];

        JEMSys.Trace(null, JEMSys.TraceLvl5,
                     "MergeFlags: begin; " +
                     "|origmemPrsFlags=" + new Long(memflags).toString() +
                     "|origdiskPrsFlags=" + new Long(diskflags).toString());

        // Shortcut for identical words; this is also the only path that keeps bits above 32768.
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

        JEMSys.Trace(null, JEMSys.TraceLvl5,
                     "MergeFlags: end; " +
                     "mergedPrsFlags=" + new Long(newflagsarr[0]).toString());

        return newflagsarr[0];
    }

    /**
     * Translates token flag bits to process flag bits one rule at a time, and only bit 1 keeps its
     * position. For example, token flags 10 (bits 2 and 8) become process flags 136, IGNOREINPRM
     * plus IXNTERM. Token bits with no rule below, such as 8192, are dropped.
     */
    static long ConvertFromPolyTokenFlags(long tokflags)
    {
        long[] prsflags = new long[1];

        JEMSys.Trace(null, JEMSys.TraceLvl5,
                     "JEMSProcess::ConvertFromPolyTokenFlags: begin");

        JEMSys.Bicall(prsflags);

        if (JEMSys.Bit(tokflags, 1L))
            JEMSys.Bis(prsflags, 1L);

        if (JEMSys.Bit(tokflags, 2L))
            JEMSys.Bis(prsflags, 8L);

        if (JEMSys.Bit(tokflags, 8L))
            JEMSys.Bis(prsflags, 128L);

        if (JEMSys.Bit(tokflags, 16L))
            JEMSys.Bis(prsflags, 256L);

        if (JEMSys.Bit(tokflags, 32L))
            JEMSys.Bis(prsflags, 16L);

        if (JEMSys.Bit(tokflags, 64L))
            JEMSys.Bis(prsflags, 1024L);

        if (JEMSys.Bit(tokflags, 128L))
            JEMSys.Bis(prsflags, 2048L);

        if (JEMSys.Bit(tokflags, 256L))
            JEMSys.Bis(prsflags, 4096L);

        // The rules are independent and only set bits, so their order does not affect the result.
        if (JEMSys.Bit(tokflags, 4L))
            JEMSys.Bis(prsflags, 32L);

        if (JEMSys.Bit(tokflags, 512L))
            JEMSys.Bis(prsflags, 64L);

        if (JEMSys.Bit(tokflags, 1024L))
            JEMSys.Bis(prsflags, 512L);

        if (JEMSys.Bit(tokflags, 2048L))
            JEMSys.Bis(prsflags, 8192L);

        if (JEMSys.Bit(tokflags, 4096L))
            JEMSys.Bis(prsflags, 16384L);

        if (JEMSys.Bit(tokflags, 16384L))
            JEMSys.Bis(prsflags, 32768L);

        JEMSys.Trace(null, JEMSys.TraceLvl5,
                     "ConvertFromPolyTokenFlags: end; " +
                     "prsflags=" + Long.toString(prsflags[0]));

        return prsflags[0];
    }

    /**
     * Inverse of ConvertFromPolyTokenFlags for the fourteen mapped bits: process flags 136 go back
     * to token flags 10. Process bits 2 and 4 have no token counterpart and are dropped, so a
     * round trip keeps only mapped bits.
     */
    static long ConvertToPolyTokenFlags(long prsflags)
    {
        long[] tokflags = new long[1];

        JEMSys.Trace(null, JEMSys.TraceLvl5,
                     "JEMSProcess::ConvertToPolyTokenFlags: begin");

        JEMSys.Bicall(tokflags);

        if (JEMSys.Bit(prsflags, 1L))
            JEMSys.Bis(tokflags, 1L);

        if (JEMSys.Bit(prsflags, 8L))
            JEMSys.Bis(tokflags, 2L);

        if (JEMSys.Bit(prsflags, 128L))
            JEMSys.Bis(tokflags, 8L);

        if (JEMSys.Bit(prsflags, 256L))
            JEMSys.Bis(tokflags, 16L);

        if (JEMSys.Bit(prsflags, 16L))
            JEMSys.Bis(tokflags, 32L);

        if (JEMSys.Bit(prsflags, 1024L))
            JEMSys.Bis(tokflags, 64L);

        if (JEMSys.Bit(prsflags, 2048L))
            JEMSys.Bis(tokflags, 128L);

        if (JEMSys.Bit(prsflags, 4096L))
            JEMSys.Bis(tokflags, 256L);

        if (JEMSys.Bit(prsflags, 32L))
            JEMSys.Bis(tokflags, 4L);

        if (JEMSys.Bit(prsflags, 64L))
            JEMSys.Bis(tokflags, 512L);

        if (JEMSys.Bit(prsflags, 512L))
            JEMSys.Bis(tokflags, 1024L);

        if (JEMSys.Bit(prsflags, 8192L))
            JEMSys.Bis(tokflags, 2048L);

        if (JEMSys.Bit(prsflags, 16384L))
            JEMSys.Bis(tokflags, 4096L);

        if (JEMSys.Bit(prsflags, 32768L))
            JEMSys.Bis(tokflags, 16384L);

        JEMSys.Trace(null, JEMSys.TraceLvl5,
                     "ConvertToPolyTokenFlags: end; " +
                     "tokflags=" + Long.toString(tokflags[0]));

        return tokflags[0];
    }

    /**
     * Traces the names of the set process flag bits, each prefixed by a bar, so 129 prints
     * |ROOT|IXNTERM. Bits 2 and 4 have no name and never appear.
     */
    static void PrintPrsFlags(String trctxt, long prsflags)
    {
        StringBuffer printbuf = new StringBuffer();

        if (JEMSys.Bit(prsflags, 1L))
            printbuf.append("|ROOT");

        if (JEMSys.Bit(prsflags, 8L))
            printbuf.append("|IGNOREINPRM");

        // check if termination of interaction has been requested
        if (JEMSys.Bit(prsflags, 128L))
            printbuf.append("|IXNTERM");

        // check if termination of current tree has been requested
        if (JEMSys.Bit(prsflags, 256L))
            printbuf.append("|PRSTERM");

        // check if process is a replicate
        if (JEMSys.Bit(prsflags, 16L))
            printbuf.append("|REPLICATE");

        if (JEMSys.Bit(prsflags, 1024L))
            printbuf.append("|AUTOREGROOTPRE");

        if (JEMSys.Bit(prsflags, 2048L))
            printbuf.append("|AUTOREGPOST");

        if (JEMSys.Bit(prsflags, 4096L))
            printbuf.append("|SERIALIZE");

        if (JEMSys.Bit(prsflags, 32L))
            printbuf.append("|MATDIRECT");

        // signal deletion request
        if (JEMSys.Bit(prsflags, 64L))
            printbuf.append("|DEL");

        if (JEMSys.Bit(prsflags, 512L))
            printbuf.append("|SKIPEXCONROLLBACK");

        if (JEMSys.Bit(prsflags, 8192L))
            printbuf.append("|FORCE");

        if (JEMSys.Bit(prsflags, 16384L))
            printbuf.append("|REGDATA");

        if (JEMSys.Bit(prsflags, 32768L))
            printbuf.append("|CALLASCREATE");

        JEMSys.Trace(null, JEMSys.TraceLvl5,
                     "JEMSProcess::PrintPrsFlags: " + trctxt +
                     "; printPrsFlags=" + printbuf.toString());
    }

    public long getFlags()
    {
        return Flags;
    }

    /**
     * Merges rather than assigns, so setFlags(0) does not clear Flags; it only drops bits above
     * 32768.
     */
    public void setFlags(long flags)
    {
        Flags = MergeFlags(Flags, flags);
    }

    public String getProcessStartDate()
    {
        return Prsstart;
    }

    /**
     * Returns the session's current process as registered by Init. Exceptions while fetching it
     * are traced and not rethrown. In that case, or when there is no session or no registered
     * process, JEMException(2) is thrown instead.
     */
    public static Object getProcess()
        throws JEMException
    {
        Object fndprs = null;

        try
        {
            JEMSession bus_sessctx = JEMSession.getSessCtx();

            if (bus_sessctx != null)
                fndprs = bus_sessctx.getProcessPtr();
        } catch (JEMException JEMexc)
        {
            JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5,
                            "getProcess: JEM exc");
        } catch (Exception exc)
        {
            JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5,
                            "getProcess: exc");
        }
        if (fndprs == null)
            throw new JEMException(2);

        return fndprs;
    }

    void setJEMSession(JEMSession jemsess)
    {
        JEMsess = jemsess;
    }
    public JEMSession getJEMSession()
    {
        return JEMsess;
    }

    /**
     * A null root reaction is accepted and traced; afterwards getInPolyTuple and the input getters
     * return null.
     */
    void setRootReaction(JEMSReaction rootrxn)
    {
        if (rootrxn == null)
            JEMSys.Trace(this, JEMSys.TraceLvl5,
                             "setRootReaction: rootrxn==null");

        RootRxn = rootrxn;
    }

    public JEMReaction getRootReaction()
    {
        return RootRxn;
    }

    /**
     * CleanMem frees the reaction set here before DelMem clears the link.
     */
    void setJEMReaction(JEMSReaction jemrxn)
    {
        JEMrxn = jemrxn;
    }

    public JEMReaction getJEMReaction()
    {
        return JEMrxn;
    }
}

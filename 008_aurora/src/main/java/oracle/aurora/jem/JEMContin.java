/*
 * Holds a port handle, an optional polytuple and a flag word, all set together at construction.
 * The public constructor rejects a null port handle and hands storage to createContin, which
 * repeats the null check; a JEMException passes through unchanged and any other exception is
 * wrapped in a JEMException. Print traces the flags and then delegates to the handle and, when
 * present, to the polytuple.
 */
package oracle.aurora.jem;

import java.io.Serializable;

/** A JEMContin (short for Continuation) object holds a continuation port
 *  handle, an optional out-checkout polytuple and flags.
 *
 */
public class JEMContin implements Serializable, Cloneable
{
    JEMPortHandle ContJee;
    JEMPolyTuple OutChkPolyTuple;
    long Flags;

    /**
     * Leaves ContJee and OutChkPolyTuple null and Flags zero.
     */
    JEMContin() {};
   
    public JEMContin(JEMPortHandle contjee, JEMPolyTuple outchkpolytuple, long flags) throws JEMException
    {
        JEMSys.Trace(this,JEMSys.TraceLvl5,"JEMContin: begin");
        try {
            if (contjee == null) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, "JEMContin: ERROR: contjee is null");
                throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARG0");
            }
            createContin(contjee, outchkpolytuple, flags);
        } catch (JEMException jemexc) {
            JEMSys.TraceExc(jemexc,this,JEMSys.TraceLvl5,"JEMContin: jemexc");
            throw jemexc;
        } catch (Exception exc) {
            JEMSys.TraceExc(exc,this,JEMSys.TraceLvl5,"JEMContin: exc");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
        }
       
        JEMSys.Trace(this,JEMSys.TraceLvl5,"JEMContin: end");
    }
    
    void createContin(JEMPortHandle contjee, JEMPolyTuple outchkpolytuple, long flags) throws JEMException
    {       
        JEMSys.Trace(this,JEMSys.TraceLvl5,"createContin: begin");

        try {
            if (contjee == null) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, "JEMContin: ERROR: contjee is null");
                throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARG0");
            }
            this.ContJee = contjee;
            // The polytuple may be null; only the port handle is required.
            this.OutChkPolyTuple = outchkpolytuple;
            this.Flags = flags;
        } catch (JEMException jemexc) {
            JEMSys.TraceExc(jemexc,this,JEMSys.TraceLvl5,"createContin: jemexc");
            throw jemexc;
        } catch (Exception exc) {
            JEMSys.TraceExc(exc,this,JEMSys.TraceLvl5,"createContin: exc");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
        }
       
        JEMSys.Trace(this,JEMSys.TraceLvl5,"createContin: end");
    }

    public JEMPortHandle getContJee()
    {
        return this.ContJee;
    }

    public long getFlags()
    {
        return this.Flags;
    }

    /**
     * Replaces the whole flag word; no bits are merged with the old value.
     */
    public void setFlags(long flags)
    {
        this.Flags = flags;
    }

    public JEMPolyTuple getOutChkPolyTuple()
    {
        return this.OutChkPolyTuple;
    }


    void Print(String trctxt)
    {
        JEMSys.Trace(this,JEMSys.TraceLvl5,"Print:"+trctxt + 
                                           "\n  Flags    ="+this.Flags);
        ContJee.Print(trctxt);
        // The polytuple is optional, so it is printed only when set.
        if (this.OutChkPolyTuple != null) {
           this.OutChkPolyTuple.Print(trctxt);
        }
    }


}

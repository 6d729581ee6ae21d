/*
 * Carries a data tuple together with the token attributes that describe it, all fixed by one
 * package-private constructor. Public getters expose most attributes, and Print traces them,
 * adding the version id and delegating to the schema only when those are non-null.
 */
package oracle.aurora.jem;

import java.io.Serializable;
import java.math.BigDecimal;

/** A JEMDataToken holds a tuple together with its token data:
 * ids, state, status, operation, reason, type, flags, time-to-live,
 * time and schema.
 *
 */
public class JEMDataToken implements Serializable, Cloneable
{
    /**
     * Constant status string; nothing in this class compares Status against it.
     */
    static final String TOKSTATUS_VALID = "TOKSTATUS_VALID";

    JEMTuple Datatup;
    String Iid,Aid;
    BigDecimal Vid;
    String Descr;

    String State,Status,Op,Reason,Type;
    long Flags;
    String Tokttl,Toktime;
    JEMSchema Schema;


    /**
     * Every argument is stored as given, with no checks, so any of them may be null; Descr always
     * starts null, and the class has no method that sets it, so getDescription returns null.
     */
    JEMDataToken(JEMTuple datatup, String iid, 
                 String aid,BigDecimal vid,
                 String state,String status,String op,String reason,String type,
                 String tokttl,String toktime,JEMSchema schema,long flags)
    {
        this.Datatup = datatup;
        this.Iid = iid;               
        this.Aid = aid;
        this.Vid = vid;
        this.State = state;
        this.Status = status;
        this.Op = op;
        this.Reason = reason;
        this.Type = type;
        this.Tokttl = tokttl;
        this.Toktime = toktime;
        this.Flags = flags;
        this.Schema=schema;
        this.Descr=null;
    }

    public JEMTuple getDataTuple()
    {
        return Datatup;
    }

    public String getIid()
    {
        return Iid;
    }

    public String getAid()
    {
        return Aid;
    }

    public BigDecimal getVid()
    {
        return Vid;
    }

    public String getState()
    {
        return State;
    }

    public String getReason()
    {
        return Reason;
    }

    public String getType()
    {
        return Type;
    }

    public long getFlags()
    {
        return Flags;
    }

    public String getTokttl()
    {
        return Tokttl;
    }

    public String getTokTime()
    {
        return Toktime;
    }

    public oracle.aurora.jem.JEMSchema getSchema()
    {
        return Schema;
    }


    public String getDescription()
    {
        return Descr;
    }


    public void Print(String trctxt)
    {
         
        JEMSys.Trace(this,JEMSys.TraceLvl5,"Print:"+trctxt + 
                                           "\n  Descr    ="+Descr+
 
                                           "\n  Iid      ="+Iid+ 
                                           "\n  Aid      ="+Aid+
                                           "\n  State    ="+State+
                                           "\n  Status   ="+Status+ 
                                           "\n  Op       ="+Op+ 
                                           "\n  Reason   ="+Reason+ 
                                           "\n  Type     ="+Type+ 
                                           "\n  Flags    ="+Long.toString(Flags) );

        // Vid is traced only under a null check, so a null version id adds no line rather than
        // printing "null".
        if (this.Vid != null) 
            JEMSys.Trace(this,JEMSys.TraceLvl5,"\n Vid  ="+Vid.toString());
        

        // Delegates to the schema's Print with the same context string.
        if (this.Schema != null) {
            this.Schema.Print(trctxt);
        }

    }

}

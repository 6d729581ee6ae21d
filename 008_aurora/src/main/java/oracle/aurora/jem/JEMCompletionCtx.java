package oracle.aurora.jem;

import java.io.Serializable;

/** 
 * A completionctx (short for completion context) pairs a completion type
 * with a description.  Known type values are:
 * <pre>
 *  TUPTYPE_PRS
 *  TUPTYPE_RXN
 *  TUPTYPE_RET
 * </pre>
 */

public class JEMCompletionCtx implements Serializable, Cloneable
{
    /**
     * The constructor stores any type and description without checking them against these
     * constants.
     */
    static final String TYPE_PRS = "TUPTYPE_PRS";
    static final String TYPE_RXN = "TUPTYPE_RXN";
    static final String TYPE_RET = "TUPTYPE_RET";

    static final String DESCR_COMMIT   = "DESCR_COMMIT";
    static final String DESCR_ROLLBACK = "DESCR_ROLLBACK";

    String Type;        // {TUPTYPE_PRS, TUPTYPE_RXN, TUPTYPE_RET} 
    String Description; // e.g., DESCR_COMMIT, DESCR_ROLLBACK

    public JEMCompletionCtx(String type, String description)
    {
        this.Type = type;
        this.Description = description;
    }

    String getType()
    {
        return Type;
    }

    String getDescription()
    {
        return Description;
    }

    /**
     * For example, "Type=TUPTYPE_RET; Description=DESCR_COMMIT".
     */
    public String toString()
    {   
        return ("Type=" + Type + "; " + 
                "Description=" + Description); 
    }

    public void Print(String trctxt)
    {
        JEMSys.Trace(this,JEMSys.TraceLvl5,"Print:" + trctxt +"\n  Type       ="+Type+"\n  Description="+Description);
    }

}

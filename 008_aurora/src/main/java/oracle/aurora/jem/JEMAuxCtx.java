/*
 * Stores a fixed number of name/value slots in two parallel arrays, where slot i pairs NameArr[i]
 * with ValueArr[i]. Callers fill slots by index with the set methods, then read them back by index
 * or turn a name into its slot with a linear search and read the value there. DeepCopy makes a
 * copy whose slot arrays are separate from the source's, so later setters on one do not change the
 * other. An index of Size or more makes a setter throw JEMException but makes a getter return
 * null.
 */
package oracle.aurora.jem;

import java.io.Serializable;

/** 
 * An auxctx (short for auxiliary context) holds a fixed number of
 * name/value pairs, addressed by index or looked up by name.
 */

public class JEMAuxCtx implements Serializable, Cloneable
{
    String[] NameArr; // e.g., {"u", "n"}
    Object[] ValueArr; // e.g., {"user", null}
    /**
     * Slot count fixed at construction; every bounds check compares against it, and the arrays are
     * never resized.
     */
    int Size;  // e.g., 4 (allocated size)

    /**
     * All slots start with a null name and a null value.
     */
    public JEMAuxCtx(int size) 
    {
        this.Size = size;
        this.NameArr = new String[size];
        this.ValueArr = new Object[size];
    }

    /**
     * Object.clone copies fields shallowly, so both arrays are cloned as well to give the copy its
     * own slots; the value objects themselves stay shared between source and copy. Returns null
     * for a null source or if cloning fails.
     */
    static JEMAuxCtx DeepCopy(JEMAuxCtx srcauxctx)
    {
        JEMAuxCtx newauxctx=null;
        JEMSys.Trace(null,JEMSys.TraceLvl5,"DeepCopy:begin");
        try {
            if (srcauxctx != null) {
                newauxctx = (JEMAuxCtx) srcauxctx.clone();
                newauxctx.NameArr = srcauxctx.NameArr.clone();
                newauxctx.ValueArr = srcauxctx.ValueArr.clone();
            } 
        } catch (CloneNotSupportedException clonexc)  {
            JEMSys.TraceExc(clonexc, null, JEMSys.TraceLvl5, "DeepCopy: class !found exc");
        }         
        return newauxctx;
    }

    public void setDataByIndx(int indx, String name, Object value) throws JEMException
    {
        JEMSys.Trace(this,JEMSys.TraceLvl5,"setDataByIndx: indx="+ (new Integer(indx)).toString() + "|name=" + name);
        // An index equal to Size or above is rejected, e.g. with Size 4, index 4 throws
        // INVALID_INDX and leaves both arrays unchanged.
        if (indx < Size) {
            NameArr[indx] = name;
            ValueArr[indx] = value;
        } else {
            JEMSys.Trace(this,JEMSys.TraceLvl2,"setDataByIndx: ERROR: invalid indx");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_INDX");
        }
    }

    public void setValueByIndx(int indx, Object value) throws JEMException
    {
        if (indx < Size) {
            ValueArr[indx] = value;
        } else {
            JEMSys.Trace(this,JEMSys.TraceLvl2,"setValueByIndx: ERROR: invalid indx");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_INDX");
        }
    }

    public void setNameByIndx(int indx, String name) throws JEMException
    {
        if (indx < Size) {
            JEMSys.Trace(this,JEMSys.TraceLvl5,"setValueByIndx: name=" + name);
            NameArr[indx] = name;
        } else {
            JEMSys.Trace(this,JEMSys.TraceLvl2,"setNameByIndx: ERROR: invalid indx");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_INDX");
        }
    }



    public Object getValueByIndx(int indx) 
    {
        Object retVal = null;
        // Unlike the setters, an index of Size or more gives null rather than an exception, so
        // null can mean either an empty slot or an index past the end.
        if (indx < Size) {
            JEMSys.Trace(this,JEMSys.TraceLvl5,"getValueByIndx: indx=" + (new Integer(indx)).toString() + "|name=" + NameArr[indx]);
            retVal = ValueArr[indx];
        } 
        return retVal;
    }

    public Object getValueByName(String name) 
    {
        Object retVal = null;
        int indx = getIndxByName(name);
        if (indx == -1) return retVal;
        retVal = getValueByIndx(indx);
        return retVal;
    }

    /**
     * Returns the first slot whose name equals the argument, so with duplicate names the later
     * slots are never found; empty slots are skipped, and a null name never matches, giving -1.
     */
    public int getIndxByName(String name) 
    {
        JEMSys.Trace(this,JEMSys.TraceLvl5,"getIndxByName: name=" + name);
        int ii;
        int retVal = -1;
        for (ii=0;ii<Size;ii++) {
            if (NameArr[ii] != null && NameArr[ii].equals(name)) {
                retVal = ii;
                break;
            }
        }
        return retVal;
    }

    public String getNameByIndx(int indx)
    {
        String retVal = null;
        if (indx < Size) retVal = NameArr[indx];
        return retVal;
    }

    public int getSize()
    {
        return Size;
    }

    /**
     * Returns the internal array itself, as getValueArr does, so writes through it change this
     * context directly.
     */
    public String[] getNameArr()
    {
        return NameArr;
    }

    public Object[] getValueArr()
    {
        return ValueArr;
    }



    public void Print(String trctxt)
    {
        JEMSys.Trace(this,JEMSys.TraceLvl5,"print: "+trctxt);
        JEMSys.Trace(this,JEMSys.TraceLvl5,"\n  Size="+(new Integer(Size)).toString());
       
        for (int ii=0;ii<Size;ii++) {
            JEMSys.Trace(this,JEMSys.TraceLvl5,"\n  Name="+NameArr[ii]);
            Object obj = ValueArr[ii];
            if (obj != null) {
                String clname;
                Class cl = obj.getClass();
                clname = cl.getName();
                
                // Value type is chosen by exact class name: Long and String values are printed,
                // any other non-null value only has its class logged, and null values are not
                // logged at all.
                if (clname.equals("java.lang.Long")) {
                    JEMSys.Trace(this,JEMSys.TraceLvl5,"\n  Value(Long)="+((Long) obj).toString()); 
                } else if (clname.equals("java.lang.String")) {
                    JEMSys.Trace(this,JEMSys.TraceLvl5,"\n  Value(String)="+((String) obj).toString()); 
                } else {
                    JEMSys.Trace(this,JEMSys.TraceLvl5,"\n  ValueType="+cl.toString()); 
                } 
            } 
        }                  
    }

}

/*
 * Holds everything needed to apply one action call: the schema, the interface and action ids,
 * three polymorphic tuples, the handle the operation goes to, and the handle, ids and completion
 * tag for the return. It also holds the process and reaction peids and their flags. The
 * constructor fills every field, and the getters expose most of them. Print traces the whole
 * structure, including its nested objects.
 */
package oracle.aurora.jem;

import java.io.Serializable;

public class JEMService implements Serializable {

  JEMSchema Schema;
  String Iid;		/* Interface Id */
  String Aid;		/* Action Id */
  JEMPolyTuple Funpolytup;
  JEMPolyTuple Inpolytup;
  JEMPolyTuple Retpolytup;
  JEMHandle Handle;		/* JEMHandle of where the Op gets applied */
  JEMHandle RetHandle;		/* JEMHandle of where the return gets applied */
  String RetIid;		/* Return Interface Id */
  String RetAid;		/* Return Action Id */
  JEMTag Cmpltag;
  String PrsPeid;
  String RxnPeid;

  /* constants */
  String Polytokop;		/* Polymorphic token op string */
  String Polytoktype;	/* Polymorphic token Iid type string */

  /* JEM Flags */
  long PrsFlags;
  long RxnFlags;

  /**
   * Stores each argument as given, without checks, so null values are accepted; later calls must
   * allow for them.
   */
  JEMService(JEMSchema schema, 
             String iid, String aid, 
             JEMPolyTuple funpolytup, 
             JEMPolyTuple inpolytup, JEMPolyTuple retpolytup, 
             JEMHandle handle, JEMHandle rethandle, 
             String retiid, String retaid, 
		JEMTag cmpltag, String prspeid, String rxnpeid, 
		long prsflags, long rxnflags) {
    this.Schema       = schema;
    this.Iid          = iid;
    this.Aid          = aid;
    this.Funpolytup   = funpolytup;
    this.Inpolytup    = inpolytup;
    this.Retpolytup   = retpolytup;
    this.Handle       = handle;
    this.RetHandle    = rethandle;
    this.RetIid       = retiid;
    this.RetAid       = retaid;
    this.Cmpltag      = cmpltag;
    this.PrsPeid      = prspeid;
    this.RxnPeid      = rxnpeid;

    // These two values come from no argument, so every instance built here reports a call token of
    // action type through getPolytokOp and getPolytokType.
    this.Polytokop    = "TOKOP_CALL";
    this.Polytoktype  = "TOKTYPE_ACTION";
    this.PrsFlags     = prsflags;
    this.RxnFlags     = rxnflags;
  }

  public void Print(String trctxt) {

    JEMSys.Trace(this, JEMSys.TraceLvl5,"Print:"+trctxt + 
		"\n  Iid      ="+Iid +
		"\n  Aid      ="+Aid +
		"\n  RetIid   ="+RetIid +
		"\n  RetAid   ="+RetAid +
		"\n  PrsPeid  ="+PrsPeid +
		"\n  RxnPeid  ="+RxnPeid +
		"\n  PrsFlags ="+Long.toString(PrsFlags) + 
		"\n  RxnFlags ="+Long.toString(RxnFlags));
    // After one trace of the scalar fields, each non-null member prints itself with trctxt
    // extended by a label such as "; Handle|", so nested output shows which field it came from;
    // null members are skipped.
    if (Schema != null)
      Schema.Print(trctxt+"; Schema|");
    if (Handle != null)
      Handle.Print(trctxt+"; Handle|");
    if (RetHandle != null)
      RetHandle.Print(trctxt+"; RetHandle|");
    if (Cmpltag != null)
      JEMSys.Trace(this, JEMSys.TraceLvl5,"\n  Cmpltag  ="+Cmpltag.toString());
    if (Funpolytup != null)
      Funpolytup.Print(trctxt+"; Funpolytup");
    if (Inpolytup != null)
      Inpolytup.Print(trctxt+"; Inpolytup");
    if (Retpolytup != null)
      Retpolytup.Print(trctxt+"; Retpolytup");
  }

  public String getUserId() {
    // Schema is not checked for null here as it is in Print, so a service built with a null schema
    // throws NullPointerException.
    return (Schema.getUserId());
  }
  public String getPolytokOp() { return(Polytokop); }
  public String getPolytokType() { return(Polytoktype); }

  public JEMPolyTuple getFunPolyTuple() { return(Funpolytup); }
  public JEMPolyTuple getInPolyTuple() { return(Inpolytup); }

  public String getRetIid() { return(RetIid); }
  public String getRetAid() { return(RetAid); }
  public JEMHandle getJEMHandle() { return(Handle); }
  public JEMHandle getRetJEMHandle() { return(RetHandle); }

  public JEMTag getCmplTag() { return(Cmpltag); }

  public String getProcessPeid() { return(PrsPeid); }
  public String getReactionPeid() { return(RxnPeid); }

  public long getProcessFlags() { return(PrsFlags); }
  public long getReactionFlags() { return(RxnFlags); }
  
}

/*
 * Represents a port handle, built from an interface id, an aid, a JEMHandle, a process peid and a
 * reaction peid, a rid, a check polytuple, a context type and flags, and validates the arguments
 * used to build such handles. The constructor rejects an empty check polytuple, makes the reaction
 * peid default to the process peid, stores a JEMPolyTuple.DeepCopy of the tuple and traces the
 * result. The static check methods each cover one port kind (call, match, return, exception, send,
 * store). Except for the store check, they take the JEMDfbus from the current JEMSession and throw
 * JEMException with INVALID_ARGS or NULL_ARGS on the first failed rule. Equality uses only iid,
 * aid and handle, and byte conversion goes through JEMObj Deflate/Inflate.
 */
package oracle.aurora.jem;

import java.io.Serializable;

/**
 * Generic JEM Port Handle.
 * Reaction and Exception Port Handle with specific constraints. !!!.
 */
public class JEMPortHandle implements Serializable, Cloneable {

   /**
    * Package-private string constants naming the kinds of port handle; each value is spelled
    * exactly like its constant name.
    */
   static final String
	JEMPORTHANDLETYPE_UNKNOWN       = "JEMPORTHANDLETYPE_UNKNOWN",
	JEMPORTHANDLETYPE_GLB           = "JEMPORTHANDLETYPE_GLB",
	JEMPORTHANDLETYPE_IXN           = "JEMPORTHANDLETYPE_IXN",
	JEMPORTHANDLETYPE_OBJ           = "JEMPORTHANDLETYPE_OBJ",
	JEMPORTHANDLETYPE_PRS           = "JEMPORTHANDLETYPE_PRS",
	JEMPORTHANDLETYPE_MATCH         = "JEMPORTHANDLETYPE_MATCH",
	JEMPORTHANDLETYPE_CALL          = "JEMPORTHANDLETYPE_CALL",
	JEMPORTHANDLETYPE_STORE         = "JEMPORTHANDLETYPE_STORE",
	JEMPORTHANDLETYPE_RET           = "JEMPORTHANDLETYPE_RET",
	JEMPORTHANDLETYPE_EXC           = "JEMPORTHANDLETYPE_EXC",
	JEMPORTHANDLETYPE_SND           = "JEMPORTHANDLETYPE_SND"
   ;

   /**
    * Together with Aid and Handle, this is the only state IsEq compares; the other fields never
    * affect equality.
    */
   String		Iid;
   String		Aid;
   JEMHandle		Handle;
   String		PrsPeid;
   /**
    * Never null after construction unless both rxnpeid and prspeid were null, because a null
    * rxnpeid falls back to PrsPeid.
    */
   String		RxnPeid;
   String		Rid;
   /**
    * Holds whatever JEMPolyTuple.DeepCopy returns for the constructor argument, not the caller's
    * reference itself.
    */
   JEMPolyTuple		ChkPolyTuple; 
   String		CtxType;
   /**
    * Not set by the constructor, so it starts at 0 until setFlags is called.
    */
   long			Flags;

   /**
    * Constructor using the input arguments.
    */
   public JEMPortHandle(String ctxtype, String iid, String aid, JEMHandle handle, String prspeid, String rxnpeid, 
			String rid, JEMPolyTuple chkpolytuplePAR) throws JEMException {
 
	JEMSys.Trace(null, JEMSys.TraceLvl5, "JEMPortHandle: begin");

	// Check the polytuplePAR argument
	if(chkpolytuplePAR != null && chkpolytuplePAR.getSize() == 0) {
	    // A null polytuple is accepted; only a non-null tuple of size 0 is rejected, and this
	    // happens before any field is assigned.
	    JEMSys.Trace(null, JEMSys.TraceLvl2, "JEMPortHandle: ERROR: chkpolytuple size is 0");
	    throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
	}


	// Assign values 
	CtxType	 = ctxtype;
	Iid	 = iid;
	Aid	 = aid;
	Handle	 = handle; 		// Object reference
	PrsPeid	 = prspeid; 
	// With rxnpeid null and prspeid "P1", both getProcessPeid and getReactionPeid return the same
	// "P1" string.
	if(rxnpeid == null) {
	    RxnPeid  = prspeid; 	// Reference
        }
	else {
	    RxnPeid  = rxnpeid; 
        }
	Rid	 = rid; 
	ChkPolyTuple = JEMPolyTuple.DeepCopy(chkpolytuplePAR); 

	// Must stay after all assignments, since Print traces every field and the handle and polytuple
	// details.
	Print("JEMPortHandle: end");
   }

   //
   // Utility functions
   //

   /**
    * Check Call Port Handle default parameters, which must correspond to the Called object/reaction and
    * the In Polytuple constraints.
    * Internal use only.
    */
   static void checkCallPortHandle(String iid, String aid, JEMHandle handle, 
				  String prspeid, 
				  JEMPolyTuple chkpolytuple) throws JEMException {
      JEMSession jemsess	= null;
      JEMDfbus dfbus		= null;

      JEMSys.Trace(null, JEMSys.TraceLvl5, "checkCallPortHandle: begin");

      // Iid validation needs the session's JEMDfbus instance, while aid validation uses the static
      // JEMDfbus.AidIsInvalid.
      jemsess = JEMSession.getSessCtx();
      dfbus = jemsess.getDfbus();

      // A null iid or null aid skips validation entirely; only a null handle is rejected outright
      // for call ports.
      if(iid != null && dfbus.IidIsInvalid(iid) == true) {
	  JEMSys.Trace(null, JEMSys.TraceLvl2, "checkCallPortHandle: ERROR: invalid iid");
	  throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }
      if(aid != null && JEMDfbus.AidIsInvalid(aid) == true) {
	  JEMSys.Trace(null, JEMSys.TraceLvl2, "checkCallPortHandle: ERROR: invalid aid");
	  throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }
      if(handle == null) {
	  JEMSys.Trace(null, JEMSys.TraceLvl2, "checkCallPortHandle: ERROR: handle is null");
	  throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARGS");
      }
      // A null polytuple passes; a non-null one must be all TUPTYPE_CALL, valid, free of const,
      // duplicate, object, global and interaction tags, and carry only null data values.
      if(chkpolytuple != null && 
	 (!chkpolytuple.HasAllTypes("TUPTYPE_CALL") || 
	  chkpolytuple.IsInvalid() || chkpolytuple.HasAnyConstTags() || chkpolytuple.HasDupTags() || 
	  chkpolytuple.HasAnyObjTags() || chkpolytuple.HasAnyGlbTags() || chkpolytuple.HasAnyIxnTags() ||
	  !chkpolytuple.HasAllNullDataValue())) {
	  JEMSys.Trace(null, JEMSys.TraceLvl2, "call: ERROR: invalid in polytup");
	  throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }

      JEMSys.Trace(null, JEMSys.TraceLvl5, "checkCallPortHandle: end");

   }

   /**
    * Check Match Port Handle default parameters, which must correspond to the In Polytuple constraints.
    * Internal use only.
    */
   static void checkMatchPortHandle(String prspeid, String rxnpeid, JEMPolyTuple chkpolytuple) throws JEMException {
      JEMSession jemsess	= null;
      JEMDfbus dfbus		= null;

      JEMSys.Trace(null, JEMSys.TraceLvl5, "checkMatchPortHandle: begin");

      jemsess = JEMSession.getSessCtx();
      dfbus = jemsess.getDfbus();

      // The process peid is mandatory for match ports; the trace text names
      // InternalRegisterReaction, the context it reports from.
      if(prspeid == null) {
	  JEMSys.Trace(null, JEMSys.TraceLvl2, "InternalRegisterReaction: ERROR: prspeid is null");
	  throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }
      // Looser than the call rule: constant, object, global and interaction tags are allowed, and
      // only type, validity, null data and duplicate tags are checked.
      if(chkpolytuple != null &&
	 (!chkpolytuple.HasAllTypes("TUPTYPE_MATCH") ||
	  chkpolytuple.IsInvalid() || 
	  !chkpolytuple.HasAllNullDataValue() || chkpolytuple.HasDupTags())
	  ) {
	  JEMSys.Trace(null, JEMSys.TraceLvl2, "InternalRegisterReaction: ERROR: invalid match polytuple");
	  throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }

      JEMSys.Trace(null, JEMSys.TraceLvl5, "checkMatchPortHandle: end");

   }

   /**
    * Check Return Port Handle default parameters, which must correspond to the In Polytuple constraints.
    * Internal use only.
    */
   static void checkReturnPortHandle(String curiid, String curaid, JEMHandle curhandle, String curprspeid, 
				     String retiid, String retaid, JEMHandle rethandle, String retprspeid, 
				     JEMPolyTuple chkpolytuple) throws JEMException {
      JEMSession jemsess	= null;
      JEMDfbus dfbus		= null;

      JEMSys.Trace(null, JEMSys.TraceLvl5, "checkReturnPortHandle: begin");

      jemsess = JEMSession.getSessCtx();
      dfbus = jemsess.getDfbus();

      // Unlike the call check, a return polytuple is mandatory.
      if(chkpolytuple == null) {
	  JEMSys.Trace(null, JEMSys.TraceLvl2, "checkReturnPortHandle: ERROR: chkpolytuple == null");
	  throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }
      // The current iid and aid are required and validated only when the polytuple has an empty
      // tag; otherwise the current identity is not examined at all.
      if(chkpolytuple.HasAnyEmptyTag()) {	// Check it if exists Empty Tags !!!
          if(curiid == null || dfbus.IidIsInvalid(curiid)) {
	      JEMSys.Trace(null, JEMSys.TraceLvl2, "checkReturnPortHandle: ERROR: invalid curiid");
	      throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
          }
          if(curaid == null || JEMDfbus.AidIsInvalid(curaid)) {
	      JEMSys.Trace(null, JEMSys.TraceLvl2, "checkReturnPortHandle: ERROR: invalid curaid");
	      throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
          }
      }
      // The return target always needs a valid non-null iid, aid and handle, whatever tags the
      // polytuple has.
      if(retiid == null || dfbus.IidIsInvalid(retiid)) {
	  JEMSys.Trace(null, JEMSys.TraceLvl2, "checkReturnPortHandle: ERROR: invalid retiid");
	  throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }
      if(retaid == null || JEMDfbus.AidIsInvalid(retaid)) {
	  JEMSys.Trace(null, JEMSys.TraceLvl2, "checkReturnPortHandle: ERROR: invalid retaid");
	  throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }
      if(rethandle == null) {
	  JEMSys.Trace(null, JEMSys.TraceLvl2, "checkReturnPortHandle: ERROR: rethandle is null");
	  throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARGS");
      }

      // Same tag rules as the call check, but every tuple must be of type TUPTYPE_RET.
      if(!chkpolytuple.HasAllTypes("TUPTYPE_RET") ||
	 chkpolytuple.IsInvalid() || 
	 chkpolytuple.HasAnyConstTags() || chkpolytuple.HasDupTags() || 
	 chkpolytuple.HasAnyGlbTags() || chkpolytuple.HasAnyIxnTags() || 
	 chkpolytuple.HasAnyObjTags() || !chkpolytuple.HasAllNullDataValue()
	){
	  JEMSys.Trace(null, JEMSys.TraceLvl2, "checkReturnPortHandle: ERROR: invalid ret polytup");
	  throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }

      JEMSys.Trace(null, JEMSys.TraceLvl5, "checkReturnPortHandle: end");

   }

   /**
    * Check Exception Port Handle default parameters, which must correspond to the In Polytuple constraints.
    * Internal use only.
    */
   static void checkThrowExceptionPortHandle(String curiid, String curaid, JEMHandle curhandle, String curprspeid, 
				     String retiid, String retaid, JEMHandle rethandle, String retprspeid, 
				     JEMPolyTuple chkpolytuple) throws JEMException {
      JEMSession jemsess	= null;
      JEMDfbus dfbus		= null;

      JEMSys.Trace(null, JEMSys.TraceLvl5, "checkThrowExceptionPortHandle: begin");

      jemsess = JEMSession.getSessCtx();
      dfbus = jemsess.getDfbus();

      // Mirrors checkReturnPortHandle step for step; only the required tuple type and the trace
      // texts differ.
      if(chkpolytuple == null) {
	  JEMSys.Trace(null, JEMSys.TraceLvl2, "checkThrowExceptionPortHandle: ERROR: chkpolytuple == null");
	  throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }

      // As in the return check, the current iid and aid matter only when an empty tag is present.
      if(chkpolytuple.HasAnyEmptyTag()) {	// Check it if exists Empty Tags !!!
          if(curiid == null || dfbus.IidIsInvalid(curiid)) {
	      JEMSys.Trace(null, JEMSys.TraceLvl2, "checkThrowExceptionPortHandle: ERROR: invalid curiid");
	      throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
          }
          if(curaid == null || JEMDfbus.AidIsInvalid(curaid)) {
	      JEMSys.Trace(null, JEMSys.TraceLvl2, "checkThrowExceptionPortHandle: ERROR: invalid curaid");
	      throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
          }
      }
      if(retiid == null || dfbus.IidIsInvalid(retiid)) {
	  JEMSys.Trace(null, JEMSys.TraceLvl2, "checkThrowExceptionPortHandle: ERROR: invalid retiid");
	  throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }
      if(retaid == null || JEMDfbus.AidIsInvalid(retaid)) {
	  JEMSys.Trace(null, JEMSys.TraceLvl2, "checkThrowExceptionPortHandle: ERROR: invalid retaid");
	  throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }
      if(rethandle == null) {
	  JEMSys.Trace(null, JEMSys.TraceLvl2, "checkThrowExceptionPortHandle: ERROR: rethandle is null");
	  throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARGS");
      }

      // Every tuple must be TUPTYPE_EXC; constant, duplicate, global, interaction and object tags,
      // and non-null data values, are rejected.
      if(!chkpolytuple.HasAllTypes("TUPTYPE_EXC") ||
	 chkpolytuple.IsInvalid() || 
	 chkpolytuple.HasAnyConstTags() || chkpolytuple.HasDupTags() || 
	 chkpolytuple.HasAnyGlbTags() || chkpolytuple.HasAnyIxnTags() || 
	 chkpolytuple.HasAnyObjTags() || !chkpolytuple.HasAllNullDataValue()
	){
	  JEMSys.Trace(null, JEMSys.TraceLvl2, "checkThrowExceptionPortHandle: ERROR: invalid ret polytup");
	  throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }

      JEMSys.Trace(null, JEMSys.TraceLvl5, "checkThrowExceptionPortHandle: end");

   }

   /**
    * Check Snd Port Handle default parameters, which must correspond to the Receiver object/reaction and
    * the In Polytuple constraints.
    * Internal use only.
    */
   static void checkSndPortHandle(String sndiid, String sndaid, JEMHandle sndhandle, 
				  String curprspeid, 
				  JEMPolyTuple chkpolytuple) throws JEMException {
      JEMSession jemsess	= null;
      JEMDfbus dfbus		= null;

      JEMSys.Trace(null, JEMSys.TraceLvl5, "checkSndPortHandle: begin");

      jemsess = JEMSession.getSessCtx();
      dfbus = jemsess.getDfbus();

      // The polytuple null check must come first, because the handle check below calls
      // chkpolytuple.HasAnyObjTags.
      if(chkpolytuple == null) {
	  JEMSys.Trace(null, JEMSys.TraceLvl2, "checkSndPortHandle: ERROR: chkpolytuple == null");
	  throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }

      // Unlike the call check, send requires a non-null valid iid and aid.
      if(sndiid == null || dfbus.IidIsInvalid(sndiid)) {
	  JEMSys.Trace(null, JEMSys.TraceLvl2, "checkSndPortHandle: ERROR: invalid iid");
	  throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }
      if(sndaid == null || JEMDfbus.AidIsInvalid(sndaid)) {
	  JEMSys.Trace(null, JEMSys.TraceLvl2, "checkSndPortHandle: ERROR: invalid aid");
	  throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }
      // A null primary key is only rejected when the polytuple has object tags
      if(sndhandle == null || 
	  (sndhandle.IsPrimaryKeyNull() && chkpolytuple.HasAnyObjTags()==true)
          ) {
	  // Example: a handle whose primary key is null passes when the polytuple has no object tags,
	  // but fails with NULL_ARGS when any object tag is present.
	  JEMSys.Trace(null, JEMSys.TraceLvl2, "checkSndPortHandle: ERROR: sndhandle is null or invalid");
	  throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARGS");
      }
      // Unlike call, send permits object, global and interaction tags; constant and duplicate tags
      // and non-null data values are still rejected.
      if(!chkpolytuple.HasAllTypes("TUPTYPE_SND") ||
	  chkpolytuple.IsInvalid() ||
	  chkpolytuple.HasAnyConstTags() || chkpolytuple.HasDupTags() ||
	  !chkpolytuple.HasAllNullDataValue()) {
	  JEMSys.Trace(null, JEMSys.TraceLvl2, "checkSndPortHandle: ERROR: invalid chk polytup");
	  throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }

      JEMSys.Trace(null, JEMSys.TraceLvl5, "checkSndPortHandle: end");

   }

   /**
    * Check Store Port Handle default parameters, which must correspond to the In Polytuple constraints.
    * Internal use only.
    */
   static void checkStorePortHandle(JEMPolyTuple chkpolytuple) throws JEMException {

      // Needs no session or Dfbus; only the polytuple is validated.
      JEMSys.Trace(null, JEMSys.TraceLvl5, "checkStorePortHandle: begin");

      if(chkpolytuple == null) {
	  JEMSys.Trace(null, JEMSys.TraceLvl2, "checkStorePortHandle: ERROR: chkpolytuple == null");
	  throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }

      // Same rule set as send, but every tuple must be TUPTYPE_STORE.
      if(!chkpolytuple.HasAllTypes("TUPTYPE_STORE") ||
	 chkpolytuple.IsInvalid() || 
	 chkpolytuple.HasAnyConstTags() || chkpolytuple.HasDupTags() || 
	 !chkpolytuple.HasAllNullDataValue()
	){
	  JEMSys.Trace(null, JEMSys.TraceLvl2, "checkStorePortHandle: ERROR: invalid in polytup");
	  throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }

      JEMSys.Trace(null, JEMSys.TraceLvl5, "checkStorePortHandle: end");

   }

   //
   // Methods
   //

   /**
    * Compare for Equality two JEMPortHandles.
    * Same as IsEq().
    */
   public boolean Cmp(JEMPortHandle jee) {
      // Delegates to the package-private IsEq so callers outside the package can test equality.
      return IsEq(jee);
   }

   /**
    * Compare for Equality two JEMPortHandles.
    * Same as Cmp().
    */
   boolean IsEq(JEMPortHandle jee) {

	JEMSys.Trace(null, JEMSys.TraceLvl5, "IsEq: begin");

	// A null jee throws NullPointerException here, because the getter is called before any null
	// check.
	String    iid    = jee.getIid();
	String    aid    = jee.getAid();
	JEMHandle handle = jee.getJEMHandle();

	// Any null iid, aid or handle on either side yields false, so such a handle is not equal even
	// to itself.
	if(Iid == null || iid == null || Aid == null || aid == null || 
	   Handle == null || handle == null) {
	    return false;
        }

	// Handle comparison is delegated to JEMHandle.IsEq; peids, rid, polytuple, context type and
	// flags are ignored.
	if(Iid.equals(iid) && Aid.equals(aid) && Handle.IsEq(handle))
	  return true;

	// Reached only on a mismatch; the matching path returns before this end trace.
	JEMSys.Trace(null, JEMSys.TraceLvl5, "IsEq: end");

	return false;
    }	

    //
    // Get Methods
    //

    public String getIid() {
	return Iid;
    }

    /**
     * The setters for iid, aid and handle are package-private, while setFlags is public.
     */
    void setIid(String iid) {
	Iid = iid;
    }

    public String getAid() {
	return Aid;
    }

    void setAid(String aid) {
	Aid = aid;
    }

    public JEMHandle getJEMHandle() {
	return Handle;
    }

    void setHandle(JEMHandle handle) {
	Handle = handle;
    }

    public long getFlags() {
	return Flags;
    }

    public void setFlags(long flags) {
	Flags = flags;
    }

    public String getProcessPeid() {
	return PrsPeid;
    }

    /**
     * Equals the process peid when the constructor received a null rxnpeid.
     */
    public String getReactionPeid() {
	return RxnPeid;
    }

    public String getRid() {
	return Rid;
    }

    public JEMPolyTuple getChkPolyTuple() {
	return ChkPolyTuple;
    }

    public String getCtxType() {
	return CtxType;
    }

    //
    // Inflate/Deflate Object
    //

    byte[] toByte() throws JEMException {
	// Serializes the whole handle, including the check polytuple, through JEMObj.Deflate with a
	// null second argument.
	return JEMObj.Deflate(this, null);
    }
	
    public JEMPortHandle toJEMPortHandle(byte[] in) throws JEMException {
	// Does not use this instance; the cast throws ClassCastException if the bytes inflate to
	// another type.
	return (JEMPortHandle)JEMObj.Inflate(in);
    }
	
    void Print(String trctxt) {
	JEMSys.Trace(this, JEMSys.TraceLvl5, 
	        "Print:"+trctxt+
		"\n  Iid      ="+Iid+
		"\n  Aid      ="+Aid+
		"\n  PrsPeid  ="+PrsPeid+
		"\n  RxnPeid  ="+RxnPeid+
		"\n  Rid      ="+Rid+
		"\n  CtxType  ="+CtxType);
        // The handle and polytuple print their own details only when present; null string fields
        // appear as "null" through concatenation above.
        if(Handle != null) {
	  Handle.Print(trctxt);
        }
        if(ChkPolyTuple != null) {
	  ChkPolyTuple.Print(trctxt);
        }
    }

}

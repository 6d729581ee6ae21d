package oracle.aurora.jem;

import java.io.Serializable;

/**
 * Allows the @link oracle.aurora.jem.JEMReaction JEMReactions to send JEMDataTokens by providing 
 * a handle to the interaction and process. 
 *
 * The ProcessHandle contains the ids of the process and interaction
 * plus the appgroupname and the user id of the interaction originator.
 *
 */
public class JEMProcessHandle 
  implements Serializable
{

  String	    Iid;		      // parent absolute interaction id
  String	    Aid;		      // parent absolute application id
  String	    PrsPeid;	      // process peid
  String	    RxnPeid;	      // reaction peid
  String	    Rid;		      // element of the reaction
  String 	    AppGroupName; 	// "External Service" name or appgroupId 
  String		IxnOriginatorUserId; // UserId of Process initiator
		
	
  /**
   * Every argument is stored exactly as passed; none is checked for null, so any field may be
   * null.
   */
  JEMProcessHandle(String iid, String aid, String prspeid, String rxnpeid, String rid, String appgroupname, String ixnoriginatoruserid)
    throws JEMException
  {
    JEMSys.Trace((Object)this,JEMSys.TraceLvl5,("JEMProcessHandle: begin"));
    Iid        = iid;
    Aid        = aid;
    PrsPeid    = prspeid;
    RxnPeid    = rxnpeid;
    Rid        = rid;
    AppGroupName = appgroupname;
    IxnOriginatorUserId = ixnoriginatoruserid;
    // Print runs after all seven fields are set, so the level-5 trace shows the filled-in handle.
    Print(("JEMProcessHandle: end"));
  }

	/**
	 * A null argument gives false instead of throwing. Otherwise equality covers Iid, Aid,
	 * AppGroupName and IxnOriginatorUserId only, so handles that differ just in PrsPeid, RxnPeid
	 * or Rid compare equal.
	 */
	public boolean Cmp(JEMProcessHandle prshdl)
	{
	 boolean isval=false;
	 
	 if (prshdl==null) return(false);
	 isval = IsEq(prshdl);
	 return(isval);
	}

	boolean IsEq(JEMProcessHandle prshdl)
	{
	//Private method to compare two process handles based on their ids,
	//app group name and originator user id.
	//Return true if all of them are the same
	
  String iid;
  String aid;
  String appgroupname;
	String	 ixnoriginatoruserid; 
  JEMSys.Trace((Object)this,JEMSys.TraceLvl5,("IsEq: begin"));
	iid = prshdl.getIid();
	aid = prshdl.getAid();
	appgroupname = prshdl.getAppGroupName();
	ixnoriginatoruserid = prshdl.getIxnOriginatorUserId();
  
	// equals is called on this handle's Iid and Aid, so these two must be non-null here; a null
	// AppGroupName or IxnOriginatorUserId matches only null. On the other handle a null Iid or Aid just compares unequal.
	if (Iid.equals(iid) && Aid.equals(aid) && (AppGroupName == null ? appgroupname == null : AppGroupName.equals(appgroupname)) && (IxnOriginatorUserId == null ? ixnoriginatoruserid == null : IxnOriginatorUserId.equals(ixnoriginatoruserid))){return(true);}   
	JEMSys.Trace((Object)this,JEMSys.TraceLvl5,("IsEq: end"));
	return(false);
}

	/**
	 * The session context and its Dfbus are fetched before the null test, so a session is needed
	 * even when prshdl is null. Only iid and aid decide validity.
	 */
	static boolean IsInvalid(JEMProcessHandle prshdl)
	throws JEMException
	{
	 //Private method to validate if the prshdl has an invalid iid or aid.
	 //Return true if either is invalid
	  
	 JEMSession    jemsess; 
   JEMDfbus      dfbus;
   String        iid = null;
   String        aid = null;
	 
 	 jemsess = JEMSession.getSessCtx();
   dfbus = jemsess.getDfbus();
	 JEMSys.Trace(null,JEMSys.TraceLvl5,("IsInvalid: begin"));
	 if (prshdl == null){
	   JEMSys.Trace(null,JEMSys.TraceLvl5,("IsInvalid: true-1"));
	   return(true);
	 }
 
   iid = prshdl.getIid(); 
   aid = prshdl.getAid();
	 
   // The iid test goes through the session's Dfbus instance; the aid test is static on JEMDfbus.
   if (dfbus.IidIsInvalid(iid) || JEMDfbus.AidIsInvalid(aid) )
   {
	   JEMSys.Trace(null,JEMSys.TraceLvl5,("IsInvalid: true-2"));
     return(true);
   }
	
	 JEMSys.Trace(null,JEMSys.TraceLvl5,("IsInvalid: false"));
   return(false);
	}

 /**
   * Returns the iid (interaction id name).
   *
   * @return The iid.
   *
   */
  public String getIid() {
    return( Iid );
  }

  /**
   * Returns the aid (application id name).
   *
   * @return The aid.
   *
   */
  public String getAid() {
    return( Aid );
  }

  /**
   * Returns the peid (path and elementname) of the process.
   *
   * @return The peid.
   *
   */
  public String getProcessPeid() {
    return( PrsPeid );
  }

  /**
   * Returns the peid (path and elementname) of the reaction.
   *
   * @return The peid.
   *
   */
  public String getReactionPeid() {
    return( RxnPeid );
  }

  /**
   * Returns the rid (reaction id name).
   *
   * @return The rid.
   *
   */
  public String getRid() {
    return( Rid );
  }

  /**
   * Returns the appgroupname , if applicable. 
   *
   * @return The appgroupname.
   *
   */
  public String getAppGroupName() {
    return( AppGroupName );
  }
	
  String getIxnOriginatorUserId() {
    return( IxnOriginatorUserId );
  }
	
	/**
	 * This is the only field that can change after construction, and a change alters the results
	 * of Cmp and toString.
	 */
	void setIxnOriginatorUserId(String ixnoriginatoruserid) {
     IxnOriginatorUserId = ixnoriginatoruserid;
     return;
  }

	/**
	 * The key joins only Iid and Aid with "$", e.g. "I1" and "A1" give "I1$A1". Handles in the
	 * same interaction and application share a key. A null field appears as "null".
	 */
	public String getKey()
	{
  String prshdlkey;
	
	prshdlkey = Iid+"$"+Aid;
	JEMSys.Trace((Object)this,JEMSys.TraceLvl5,(("getKey: end; prshdlkey=")+prshdlkey));
	return(prshdlkey);
	}

	public String toString()
	{
  String prshdltxt;
	
	// Joins the four fields that Cmp compares, e.g. "I1$A1$G1$U1".
	prshdltxt = Iid + "$" + Aid + "$" + AppGroupName + "$" + IxnOriginatorUserId;
	JEMSys.Trace((Object)this,JEMSys.TraceLvl5,(("toString: end; prshdltxt=")+prshdltxt));
	return(prshdltxt);
	}

    /**
    * Prints the process handle for debugging purposes.
    *
    */
  void Print(String trctxt)
  {
 	 JEMSys.Trace((Object)this, JEMSys.TraceLvl5, 
           ((("Print:")+trctxt) + "\n"+
            "  Iid      ="+Iid + "\n"+ 
            "  Aid      ="+Aid + "\n"+
            "  PrsPeid  ="+PrsPeid + "\n"+
            "  RxnPeid  ="+RxnPeid + "\n"+
            "  Rid      ="+Rid + "\n"+
            "  AppGroupName  ="+AppGroupName + "\n"+
            "  IxnOriginatorUserId  ="+IxnOriginatorUserId));

  }

}

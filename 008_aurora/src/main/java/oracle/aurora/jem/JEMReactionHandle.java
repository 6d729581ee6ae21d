package oracle.aurora.jem;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Allows the @link oracle.aurora.jem.JEMReaction JEMReactions to send JEMDataTokens by providing a handle
 * to the interaction, application, reaction and recursid. 
 *
 */
public class JEMReactionHandle 
  implements Serializable
{
  String                Iid;		    // parent interaction id
  String		         	Aid;		    // parent application id
  String		         	Rid;		    // source reaction id name 
  BigDecimal            Recursid;           // source reaction recursion id
	
  /**
   * All four arguments are required. A null throws JEMException code 2 "NULL_ARGS" before any
   * field is set, so no half-built handle exists. iid is checked first, then aid, then rid and
   * recursid together.
   */
  JEMReactionHandle(String iid, String aid, String rid, BigDecimal recursid)
    throws JEMException
  {
    JEMSys.Trace((Object)this,JEMSys.TraceLvl5,("JEMReactionHandle: begin"));
    if (iid == null) {
      JEMSys.Trace((Object)this,JEMSys.TraceLvl2,("JEMReactionHandle: ERROR: iid is null"));
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARGS");
    }
    if (aid == null) {
      JEMSys.Trace((Object)this,JEMSys.TraceLvl2,("JEMReactionHandle: ERROR: aid is null"));
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARGS");
    }
    if (rid == null || recursid == null) {
      JEMSys.Trace((Object)this,JEMSys.TraceLvl2,("JEMReactionHandle: ERROR: rid is null or recursid is null"));
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARGS");
    }
    Iid                = iid;
    Aid                = aid;
    Rid                = rid;
    Recursid           = recursid;
    JEMSys.Trace((Object)this,JEMSys.TraceLvl5,("JEMReactionHandle: end"));

  }

	/**
	 * A null argument gives false instead of throwing.
	 */
	public boolean Cmp(JEMReactionHandle rxnhdl)
	{
	 boolean isval=false;
	 
	 if (rxnhdl==null) return(false);
	 isval = IsEq(rxnhdl);
	 return(isval);
	}

	boolean IsEq(JEMReactionHandle rxnhdl)
	{
	//Private method to compare two reaction handles based on their ids
	//Return true if all ids are the same
	
  String   iid=null;
  String   aid=null;
  String   rid=null;
  BigDecimal recursid=null;

  JEMSys.Trace((Object)this,JEMSys.TraceLvl5,("IsEq: begin"));
	iid       = rxnhdl.getIid();
	aid       = rxnhdl.getAid();
	rid       = rxnhdl.getRid();
	recursid  = rxnhdl.getRecursId();

	// Recursid uses compareTo, not equals, so scale is ignored: 1.0 and 1.00 match here.
	if ( (Iid.equals(iid)) && (Aid.equals(aid)) && 
	      (Rid.equals(rid)) && (Recursid.compareTo(recursid) == 0) )
  {
    return(true);
  }   
  JEMSys.Trace((Object)this,JEMSys.TraceLvl5,("IsEq: end; ret  false"));
	return(false);
  }

	/**
	 * Only iid and aid decide validity. The session and its Dfbus are fetched before the null
	 * test, so a session is needed even for a null handle.
	 */
	static boolean IsInvalid(JEMReactionHandle rxnhdl)
	throws JEMException
	{
	 //Private method to validate if the rxnhdl has an invalid iid or aid.
	 //Return true if either is invalid
	  
	 JEMSession    jemsess; 
   JEMDfbus      dfbus;
   String        iid=null;
   String        aid=null;
   String        rid=null;
   BigDecimal    recursid=null;

 	 jemsess = JEMSession.getSessCtx();
   dfbus = jemsess.getDfbus();
	 JEMSys.Trace((Object)null,JEMSys.TraceLvl5,("IsInvalid: begin"));
	 if (rxnhdl == null){
	   JEMSys.Trace((Object)null,JEMSys.TraceLvl5,("IsInvalid: true-1"));
	   return(true);
	 }
 
   iid       = rxnhdl.getIid(); 
   aid       = rxnhdl.getAid();
   rid       = rxnhdl.getRid();
   recursid  = rxnhdl.getRecursId();
	 
   if (dfbus.IidIsInvalid(iid) || JEMDfbus.AidIsInvalid(aid) )
   {
	   JEMSys.Trace((Object)null,JEMSys.TraceLvl5,("IsInvalid: true-2"));
     return(true);
   }
	
	 JEMSys.Trace((Object)null,JEMSys.TraceLvl5,("IsInvalid: false"));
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
   * Returns the rid (reaction id name).
   *
   * @return The rid.
   *
   */
  public String getRid() {
    return( Rid );
  }

  /**
   * Returns the recursion id.
   *
   * @return The recursion id.
   *
   */
  public BigDecimal getRecursId() {
   return( Recursid );
  }

	public String getKey()
	{
  String rxnhdlkey;
	
	// Key example: "I1$A1$R1$3". toString of the BigDecimal keeps scale, so 1.0 and 1.00 give
	// different keys even though Cmp treats them as equal.
	rxnhdlkey = Iid+"$"+Aid+"$"+Rid+"$"+ Recursid.toString();
	JEMSys.Trace((Object)this,JEMSys.TraceLvl5,(("getKey: end; rxnhdlkey=")+rxnhdlkey));
	return(rxnhdlkey);
	}

	public String toString()
	{
  String rxnhdltxt;
	
	rxnhdltxt = Iid+"$"+Aid+"$"+Rid+"$"+ Recursid.toString();
	JEMSys.Trace((Object)this,JEMSys.TraceLvl5,(("toString: end; rxnhdltxt=")+ rxnhdltxt));
	return(rxnhdltxt);
	}
}

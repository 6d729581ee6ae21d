/*
 * Carries the delivery settings attached to a token: the destination queue schema and table,
 * delay, priority, time-to-live, correlation id, routing and payload labels, and an auxiliary
 * context. Each constructor fills the same defaults and differs only in which of delay, priority
 * and ttl the caller supplies. The remaining values are changed afterwards through the setters.
 * The object is Serializable and Cloneable, so it can travel with the token it describes.
 */
package oracle.aurora.jem;

import java.io.Serializable;

public class JEMTokenProperty
  implements Serializable, Cloneable
{
  String Dfbusname;			//df bus name
  String       DestTschema;
  String DestQtname;
  String  DestOp;
  String       DestName;
  String Tpubname;
  String  PayloadType;		//payload type
  long Delay;
  String MsgId;
  int Priority;
  long Ttl;
  String Corrid;
  String IxnOriginatorUserId;
  String SchedUserId;
  String        RetTagTxt;
  JEMAuxCtx AuxCtx;

  /**
   * Defaults are no delay, priority 1, ttl 0, payload type JEMPAYLOAD_POLYTOKEN, and the queue
   * table schema set to JEMSys.JEM_SRVUSER.
   */
  public JEMTokenProperty(String dfbusname)
  {
	this.Dfbusname = dfbusname;
	this.DestTschema = JEMSys.JEM_SRVUSER; 
	// Reads the Dfbusname field, so it must stay after the assignment above; the table name comes
	// from JEMSession.snameOf given the bus name and the tag "QT".
	this.DestQtname = JEMSession.snameOf(Dfbusname, "QT");
    this.Delay  = 0L;
    this.Priority  = 1;
	this.Ttl = 0l;
	this.Corrid = null;
	this.DestName = null;
    this.DestOp = null;
	this.Tpubname = null;
    this.PayloadType = "JEMPAYLOAD_POLYTOKEN";
	this.RetTagTxt = null;
	this.IxnOriginatorUserId = null;
	this.SchedUserId = null;
  }

  /**
   * Same defaults as the one-argument constructor, except that the delay comes from the caller.
   */
  public JEMTokenProperty(String dfbusname, long delay)
  {
	this.Dfbusname = dfbusname;
	this.DestTschema = JEMSys.JEM_SRVUSER;
	this.DestQtname = JEMSession.snameOf(Dfbusname, "QT");
    this.Delay  = delay;
    this.Priority  = 1;
	this.Ttl = 0l;
	this.Corrid = null;
	this.DestName = null;
    this.DestOp = null;
	this.Tpubname = null;
    this.PayloadType = "JEMPAYLOAD_POLYTOKEN";
	this.IxnOriginatorUserId = null;
	this.SchedUserId = null;
  }

  /**
   * Unlike the other two constructors, this takes priority and ttl from the caller instead of
   * fixing them at 1 and 0.
   */
  public JEMTokenProperty(String dfbusname, long delay, int priority, 
				          long ttl)
  {
	this.Dfbusname = dfbusname;
	this.DestTschema = JEMSys.JEM_SRVUSER;
	this.DestQtname = JEMSession.snameOf(Dfbusname, "QT");
    this.Delay  = delay;
    this.Priority  = priority;
	this.Ttl = ttl;
	this.Corrid = null;
	this.DestName = null;
    this.DestOp = null;
	this.Tpubname = null;
    this.PayloadType = "JEMPAYLOAD_POLYTOKEN";
	this.IxnOriginatorUserId = null;
	this.SchedUserId = null;
  }

  public long getDelay()
  {
    return this.Delay;
  }

  /**
   * No constructor assigns MsgId, so this returns null until setMsgId has been called.
   */
  String getMsgId()
  {
	return this.MsgId;
  }

  void setMsgId(String msgid)
  {
    this.MsgId = msgid;
  }

  public int getPriority()
  {
	return this.Priority;	
  }

  public long getTtl()
  {
	return this.Ttl;
  }
  public String getCorrId()
  {
	return this.Corrid;
  }
  public void setCorrId(String corrid)
  {
	Corrid = corrid;
  }
  String getIxnOriginatorUserId()
  {
	return this.IxnOriginatorUserId;
  }
  void setIxnOriginatorUserId(String ixnoriginatoruserid)
  {
	IxnOriginatorUserId = ixnoriginatoruserid;
  }
  String getRetTagTxt()
  {
	return this.RetTagTxt;
  }
  void setRetTagTxt(String rettagtxt)
  {
	this.RetTagTxt = rettagtxt;
  }
  public String getDestName()
  {
	return this.DestName;
  }
  public void setDestName(String destname)
  {
	this.DestName = destname;
  }
  public String getDestOp()
  {
	return this.DestOp;
  }
  public void setDestOp(String destop)
  {
	this.DestOp = destop;
  }
  public String getTpcPubName()
  {
	return this.Tpubname;
  }
  public void setTpcPubName(String tpubname)
  {
	this.Tpubname = tpubname;
  }
  public String getPayloadType()
  {
	return this.PayloadType;
  }
  public void setPayloadType(String payloadtype)
  {
	this.PayloadType = payloadtype;
  }
  public String getDestTschema()
  {
	return this.DestTschema;
  }
  public void setDestTschema(String desttschema)
  {
	this.DestTschema = desttschema;
  }
  public String getDestQtname()
  {
	return this.DestQtname;
  }
  public void setDestQtname(String destqtname)
  {
	this.DestQtname = destqtname;
  }
  String getSchedUserId()
  {
	return this.SchedUserId;
  }
  void setSchedUserId(String scheduserid)
  {
	this.SchedUserId = scheduserid;
  }

  public JEMAuxCtx getAuxCtx()
  {
	return this.AuxCtx;
  }
  /**
   * No constructor sets AuxCtx, so it stays null until this is called.
   */
  public void setAuxCtx(JEMAuxCtx auxctx)
  {
	this.AuxCtx = auxctx;
  }
}

/*
 * Defines a serializable token that carries an operation, instance and attribute ids, handles,
 * process and reaction peids, flag bits, TTL differences and several poly tuples.
 * JEMPolyToken_Init fills every field from its arguments and the current JEMSession, creating
 * TokProperty from the dfbus name and delay and taking the message id from the caller or from the
 * dfbus. setMsgId and setIxnOriginatorUserId write through to TokProperty, and setMsgId also to
 * Schema, so both must exist before either is called. extractWirePayload strips TokProperty and
 * Trkinfo from the same instance before it is sent, and toList flattens the function or input
 * tuple depending on Op.
 */
package oracle.aurora.jem;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.LinkedList;

class JEMPolyToken implements Serializable {

/**
 * Leaves every field at its Java default, so TokProperty and Schema are null until
 * JEMPolyToken_Init runs; setMsgId, setIxnOriginatorUserId, the schema user id accessors and
 * toList all dereference fields that stay null here.
 */
JEMPolyToken() {}

/**
 * Passes a null message id to JEMPolyToken_Init, so each token built this way gets a fresh id from
 * the session's dfbus.
 */
JEMPolyToken(long del                      , String op              , String type             , String reason          ,
             String iid                    , String aid             , String retiid           , String retaid          ,
             JEMHandle handle              , JEMHandle rethandle    , String prspeid          , String rxnpeid         ,
             JEMTag cmpltag                ,
             JEMPolyTuple funpolytup       ,
             JEMPolyTuple inpolytup        , JEMPolyTuple retpolytup ,
             JEMAuxCtx aux                 , long flags)
throws JEMException {
  JEMPolyToken_Init(null, del, op, type, reason, iid, aid, retiid, retaid, handle, rethandle, prspeid, rxnpeid, cmpltag, funpolytup, inpolytup, retpolytup, aux, flags);
}

/**
 * Resets every field, not only those named by arguments, so a reused token loses its send ids,
 * Rid, reaction group, TTL string and the send, check-send and exception tuples; Tokttlcalldiff,
 * Tokttldatdiff and Rxnttldiff are not reset and keep any earlier value.
 */
void JEMPolyToken_Init(String jem_msgid, long del,
                       String op              , String type             , String reason          ,
                       String iid             , String aid              ,
                       String retiid          , String retaid           ,
                       JEMHandle handle       , JEMHandle rethandle     ,
                       String prspeid         , String rxnpeid          ,
                       JEMTag cmpltag         ,
                       JEMPolyTuple funpolytup,
                       JEMPolyTuple inpolytup , JEMPolyTuple retpolytup  ,
                       JEMAuxCtx aux          , long flags)
throws JEMException {
  // JEMSys.Bis takes an array, so Flags is copied into this one-element array and read back from
  // it after the call.
  long[] flags_p = new long[1];
  // DeepCopy hands its result back through a JEMRefObject holder rather than a return value; the
  // token stores whatever object the holder ends up with.
  JEMRefObject funpolytup_ref = new JEMRefObject(null);
  JEMRefObject inpolytup_ref = new JEMRefObject(null);
  JEMRefObject retpolytup_ref = new JEMRefObject(null);

  // The session comes from JEMSession.getSessCtx, so this method depends on a session context
  // being available to the calling code; its dfbus supplies both the TokProperty name and new
  // message ids.
  JEMSession jem_sess = JEMSession.getSessCtx();
  JEMDfbus jem_dfbus = jem_sess.getDfbus();

  // Created before setMsgId at the end of setup, because setMsgId writes the id into TokProperty
  // as well.
  TokProperty = new JEMTokenProperty(jem_sess.getDfbusname(), del);

  Propctx                 = null;
  Descr                   = null;
  Delay                   = del;
  Op                      = op;
  Type                    = type;
  Reason                  = reason;
  Iid                     = iid;
  Aid                     = aid;
  RetIid                  = retiid;
  RetAid                  = retaid;
  Handle                  = handle;
  RetHandle               = rethandle;

  SndIid                  = null;
  SndAid                  = null;
  SndHandle               = null;

  PrsPeid                 = prspeid;
  RxnPeid				  = rxnpeid;
  RxnGrpid				  = null;
  // Every new token starts at the default reaction priority until setReactionPriority changes it.
  Rxnpri				  = JEMReaction.RXN_PRIDEFAULT;
  Rxnttl				  = null;
  Rid                     = null;
  // Starts at zero rather than null because Print calls RecursId.toString() without a null check.
  RecursId				  = new BigDecimal("0");
  Cmpltag                 = cmpltag;
  AuxCtx                  = aux;
  Flags				      = flags;
  Tokttldiff              = null;
  Tokclnttldiff           = null;

  IxnOriginatorUserId = null;
  // Must be created before setMsgId runs, since setMsgId also stamps the id into the schema.
  Schema = new JEMSchema();

  // A caller-supplied id is kept as is; only a null id makes the dfbus generate one.
  if (jem_msgid == null) {
    jem_msgid = jem_dfbus.NewId();
  }
  setMsgId(jem_msgid);

  Trkinfo                 = null;

  // process and reaction peid are the same: set flag bit 1
  if (prspeid != null && rxnpeid != null && prspeid.equals(rxnpeid)) {
    // Reached only when both peids are non-null and equal strings; otherwise Flags stays exactly
    // as passed in.
    flags_p[0] = Flags;
    JEMSys.Bis(flags_p, 1L);
    Flags = flags_p[0];
  }

  // Each of the three tuples passes through the same holder path that the public tuple setters
  // use.
  JEMPolyTuple.DeepCopy(funpolytup_ref, funpolytup);
  Funpolytup = (JEMPolyTuple)funpolytup_ref.getObject();
  JEMPolyTuple.DeepCopy(inpolytup_ref, inpolytup);
  Inpolytup = (JEMPolyTuple)inpolytup_ref.getObject();
  JEMPolyTuple.DeepCopy(retpolytup_ref, retpolytup);
  Retpolytup = (JEMPolyTuple)retpolytup_ref.getObject();

  // The send, check-send and exception tuples are never taken from arguments; only their setters
  // fill them.
  Sndpolytup = null;
  ChkSndpolytup = null;
  ExcRetpolytup = null;

}

/**
 * Mutates and returns the very token passed in, so the caller's object also loses TokProperty and
 * Trkinfo; after this, setMsgId or setIxnOriginatorUserId on it would dereference a null
 * TokProperty.
 */
static Object extractWirePayload(JEMPolyToken polytoken)
{
  JEMSys.Trace(null, JEMSys.TraceLvl5, "extractWirePayload:begin");
  // drop local-only state before the token is sent
  polytoken.setTokProperty(null);
  polytoken.setTrk(null);

  JEMSys.Trace(null, JEMSys.TraceLvl5, "extractWirePayload:end");
  return polytoken;
}

/**
 * Only writes begin and end trace lines; no field is changed.
 */
void Clean() {
  JEMSys.Trace(this, JEMSys.TraceLvl5, "Clean:begin");
  JEMSys.Trace(this, JEMSys.TraceLvl5, "Clean:end");
}

/**
 * Scalar fields go out in one trace call, then each nested object is printed only when non-null,
 * each with trctxt plus a label as its prefix; RecursId is printed unconditionally and must not be
 * null.
 */
void Print(String trctxt) {
  JEMSys.Trace(this, JEMSys.TraceLvl5, 
      "Print:"+trctxt+
	  "\n  Descr     ="    +Descr+
      "\n  Op        ="    +Op+
      "\n  Type      ="    +Type+
      "\n  Reason    ="    +Reason+
      "\n  Iid       ="    +Iid+
      "\n  Aid       ="    +Aid+
      "\n  RetIid    ="    +RetIid+
      "\n  RetAid    ="    +RetAid+
      "\n  PrsPeid   ="    +PrsPeid+
      "\n  RxnPeid   ="    +RxnPeid+
      "\n  Flags     ="    +Long.toString(Flags)+
      "\n  Rid       ="    +Rid+
      "\n  RecursId  ="    +RecursId.toString()+      
      "\n  IxnOriginatorUserId="    +IxnOriginatorUserId+
      "\n  MsgId     ="    +MsgId
      );

  if (Tokttldiff != null) {
    JEMSys.Trace(this, JEMSys.TraceLvl5, 
      "\n  Tokttldiff="+Tokttldiff.toString());
  }

  if (Tokclnttldiff != null) {
    JEMSys.Trace(this, JEMSys.TraceLvl5, 
      "\n  Tokclnttldiff="+Tokclnttldiff.toString());
  }

  if (Handle != null) {
    Handle.Print(trctxt+"; Handle|");
  }

  if (RetHandle != null) {
    RetHandle.Print(trctxt+"; RetHandle|");
  }

  if (Cmpltag != null) {
    JEMSys.Trace(this, JEMSys.TraceLvl5, 
        "\n  Cmpltag  ="    + Cmpltag.toString());
  }

  if (Schema != null) {
    Schema.Print(trctxt);
  }

  if (AuxCtx != null) {
    AuxCtx.Print(trctxt);
  }

  if (Funpolytup != null) {
    Funpolytup.Print(trctxt+"; Funpolytup");
  }

  if (Inpolytup != null) {
    Inpolytup.Print(trctxt+"; Inpolytup");
  }

  if (Retpolytup != null) {
    Retpolytup.Print(trctxt+"; Retpolytup");
  }

  if (Sndpolytup != null) {
     Sndpolytup.Print(trctxt+"; Sndpolytup");
  }

  if (ChkSndpolytup != null) {
    ChkSndpolytup.Print(trctxt+"; ChkSndpolytup");
  }

  if (ExcRetpolytup != null) {
    ExcRetpolytup.Print(trctxt+"; ExcRetpolytup");
  }
}

/**
 * Op must be non-null. For Op "TOKOP_MATCH" the function tuple is flattened, for any other Op the
 * input tuple; if the chosen tuple is null, lst comes back unchanged even when the other tuple is
 * set.
 */
LinkedList toList(LinkedList lst)
{
  JEMPolyTuple polytup = null;

  JEMSys.Trace(this, JEMSys.TraceLvl5, "toList: begin");

  if (Op.equals("TOKOP_MATCH")) {
    polytup = getFunPolyTuple();
  } else {
    polytup = getInPolyTuple();
  }
  if (polytup != null) {
    lst = polytup.toList(lst);
  }

  JEMSys.Trace(this, JEMSys.TraceLvl5, "toList: end");
  return lst;
}

//
// *******************************************************
// GETTER/SETTER METHODS
// *******************************************************
//

JEMPropagationCtx getPropCtx() 
{
  return Propctx;
}

void setPropCtx(JEMPropagationCtx propctx) 
{
  Propctx = propctx;
}

JEMTokenProperty getTokProperty()
{
  return TokProperty;
}

void setTokProperty(JEMTokenProperty tokproperty)
{
  TokProperty = tokproperty;
}

String getDescription()
{
  return Descr;
}

void setDescription(String descr)
{
  Descr = descr;
}


String getOp()
{
  return Op;
}

void setOp(String op)
{
  Op = op;
}

String getType()
{
  return Type;
}

void setType(String type)
{
  Type = type;
}

String getReason()
{
  return Reason;
}

void setReason(String reason)
{
  Reason = reason;
}

String getIid()
{
  return Iid;
}

void setIid(String iid)
{
  Iid = iid;
}

String getAid()
{
  return Aid;
}

void setAid(String aid)
{
  Aid = aid;
}

String getRetIid()
{
  return RetIid;
}

void setRetIid(String retiid)
{
  RetIid = retiid;
}

String getRetAid()
{
  return RetAid;
}

void setRetAid(String retaid)
{
  RetAid = retaid;
}

String getSndIid()
{
  return SndIid;
}

void setSndIid(String sndiid)
{
  SndIid = sndiid;
}

String getSndAid()
{
  return SndAid;
}

void setSndAid(String sndaid)
{
  SndAid = sndaid;
}

JEMHandle getJEMHandle()
{
  return Handle;
}

void setHandle(JEMHandle handle)
{
  Handle = handle;
}

JEMHandle getRetJEMHandle()
{
  return RetHandle;
}

void setSndHandle(JEMHandle sndhandle)
{
  SndHandle = sndhandle;
}

JEMHandle getSndHandle()
{
  return SndHandle;
}

void setRetHandle(JEMHandle rethandle)
{
  RetHandle = rethandle;
}

String getProcessPeid()
{
  return PrsPeid;
}

void setProcessPeid(String prspeid)
{
  PrsPeid = prspeid;
}

JEMTag getCmplTag()
{
  return Cmpltag;
}

void setCmplTag(JEMTag cmpltag)
{
  Cmpltag = cmpltag;
}

long getFlags()
{
  return Flags;
}

void setFlags(long flags)
{
  Flags = flags;
}

String getRid()
{
  return Rid;
}

void setRid(String rid)
{
  Rid = rid;
}

String getReactionPeid()
{
  return RxnPeid;
}

void setReactionPeid(String rxnpeid)
{
  RxnPeid = rxnpeid;
}

String getReactionGrpid()
{
  return RxnGrpid;
}

void setReactionGrpid(String grpid)
{
  RxnGrpid = grpid;
}

int getReactionPriority()
{
  return Rxnpri;
}

void setReactionPriority(int rxnpri)
{
  Rxnpri = rxnpri;
}

String getReactionTtl()
{
  return Rxnttl;
}

void setReactionTtl(String rxnttl)
{
  Rxnttl = rxnttl;
}

BigDecimal getRecursId()
{
  return RecursId;
}

void setRecursId(BigDecimal recursid)
{
  RecursId = recursid;
}

public BigDecimal getTokttlDiff()
{
  return Tokttldiff;
}

void setTokttlDiff(BigDecimal tokttldiff)
throws JEMException
{
  Tokttldiff = tokttldiff;
}

public BigDecimal getTokttlcallDiff()
{
  return Tokttlcalldiff;
}

void setTokttlcallDiff(BigDecimal tokttlcalldiff)
{
  Tokttlcalldiff = tokttlcalldiff;
}

public BigDecimal getTokttldatDiff()
{
  return Tokttldatdiff;
}

void setTokttldatDiff(BigDecimal tokttldatdiff)
{
  Tokttldatdiff = tokttldatdiff;
}

public BigDecimal getTokclnttlDiff()
{
  return Tokclnttldiff;
}

void setTokclnttlDiff(BigDecimal tokclnttldiff)
{
  Tokclnttldiff = tokclnttldiff;
}

public BigDecimal getRxnttlDiff()
{
  return Rxnttldiff;
}

void setRxnttlDiff(BigDecimal rxnttldiff)
{
  Rxnttldiff = rxnttldiff;
}

JEMPolyTuple getFunPolyTuple()
{
  return Funpolytup;
}

/**
 * Uses the same holder-based DeepCopy path as JEMPolyToken_Init, so the token keeps the holder's
 * result rather than the argument reference.
 */
void setFunPolyTuple(JEMPolyTuple funpolytup)
{
  JEMRefObject funpolytup_ref = new JEMRefObject(null);
  JEMPolyTuple.DeepCopy(funpolytup_ref, funpolytup);
  Funpolytup = (JEMPolyTuple)funpolytup_ref.getObject();
}

JEMPolyTuple getInPolyTuple()
{
  return Inpolytup;
}

void setInPolyTuple(JEMPolyTuple inpolytup)
{
  JEMRefObject inpolytup_ref = new JEMRefObject(null);
  JEMPolyTuple.DeepCopy(inpolytup_ref, inpolytup);
  Inpolytup = (JEMPolyTuple)inpolytup_ref.getObject();
}

JEMPolyTuple getRetPolyTuple()
{
  return Retpolytup;
}

void setRetPolyTuple(JEMPolyTuple retpolytup)
{
  JEMRefObject retpolytup_ref = new JEMRefObject(null);
  JEMPolyTuple.DeepCopy(retpolytup_ref, retpolytup);
  Retpolytup = (JEMPolyTuple)retpolytup_ref.getObject();
}

JEMPolyTuple getSndPolyTuple()
{
  return Sndpolytup;
}

JEMPolyTuple getChkSndPolyTuple()
{
  return ChkSndpolytup;
}


JEMPolyTuple getExcRetPolyTuple()
{
  return ExcRetpolytup;
}

/**
 * The send, check-send and exception setters below all repeat the holder-based DeepCopy pattern.
 */
void setSndPolyTuple(JEMPolyTuple sndpolytup)
{
  JEMRefObject sndpolytup_ref = new JEMRefObject(null);
  JEMPolyTuple.DeepCopy(sndpolytup_ref, sndpolytup);
  Sndpolytup = (JEMPolyTuple)sndpolytup_ref.getObject();
}

void setChkSndPolyTuple(JEMPolyTuple chksndpolytup)
{
  JEMRefObject chksndpolytup_ref = new JEMRefObject(null);
  JEMPolyTuple.DeepCopy(chksndpolytup_ref, chksndpolytup);
  ChkSndpolytup = (JEMPolyTuple)chksndpolytup_ref.getObject();
}

void setExcRetPolyTuple(JEMPolyTuple excretpolytup)
{
  JEMRefObject excretpolytup_ref = new JEMRefObject(null);
  JEMPolyTuple.DeepCopy(excretpolytup_ref, excretpolytup);
  ExcRetpolytup = (JEMPolyTuple)excretpolytup_ref.getObject();
}

Object getTrk()
{
  return Trkinfo;
}

void setTrk(Object trkinfo)
{
  Trkinfo = trkinfo;
}

String getIxnOriginatorUserId()
{
  return IxnOriginatorUserId;
}

/**
 * Keeps the field and TokProperty in step; TokProperty must be non-null, so this cannot follow
 * extractWirePayload or the no-argument constructor alone.
 */
void setIxnOriginatorUserId(String ixnoriginatoruserid)
{
  JEMSys.Trace(this, JEMSys.TraceLvl5,"setIxnOriginatorUserId: ixnoriginatoruserid="+ixnoriginatoruserid);
  IxnOriginatorUserId = ixnoriginatoruserid;
  TokProperty.setIxnOriginatorUserId(ixnoriginatoruserid);
}

String getMsgId()
{
  return MsgId;
}

/**
 * The id is stored in three places (field, TokProperty, Schema); changing it any other way leaves
 * them out of step.
 */
void setMsgId(String msgid)
{
  JEMSys.Trace(this, JEMSys.TraceLvl5,"setMsgId="+msgid);
  MsgId = msgid;
  TokProperty.setMsgId(msgid);
  Schema.setMsgId(msgid);
}

JEMAuxCtx getAuxCtx()
{
  return AuxCtx;
}

void setAuxCtx(JEMAuxCtx auxctx)
{
  AuxCtx = auxctx;
}

JEMSchema getSchema()
{
  return Schema;
}

/**
 * Both schema user id accessors delegate to Schema, which JEMPolyToken_Init always creates.
 */
String getSchemaUserId()
{
  return Schema.getUserId();
}

void setSchemaUserId(String userid)
{
  Schema.setUserId(userid);
}

/**
 * Delay has no setter; it is fixed in JEMPolyToken_Init and copied into TokProperty when that is
 * created.
 */
long getDelay()
{
  return Delay;
}

//
// *******************************************************
// UNSUPPORTED METHODS
// *******************************************************
//

Object StoreToDisk(BigDecimal newscn, boolean refautoreg_flag)
throws JEMException {
  // Only traces a not-supported marker and returns null; neither argument is read.
  JEMSys.Trace(this, JEMSys.TraceLvl5, "***NOTSUPPORTED***");
  return null;
}

boolean checkFastUpdateMatchTuple(String flpolytuptype)
{
  // Always answers false without looking at the tuple type argument.
  JEMSys.Trace(this, JEMSys.TraceLvl5, "***NOTSUPPORTED***");
  return false;
}

boolean checkFuncTemplate()
throws JEMException
{
  // Always answers false after the trace; nothing here throws the declared exception.
  JEMSys.Trace(this, JEMSys.TraceLvl5, "***NOTSUPPORTED***");
  return false;
}

//
// *******************************************************
// DATA MEMBERS
// *******************************************************
//

  JEMPropagationCtx Propctx;
  String Descr;
  long Delay;
  String Op;
  String Type;
  String Reason;
  /**
   * Instance and attribute ids; RetIid and RetAid hold the return pair and SndIid and SndAid the
   * send pair.
   */
  String Iid;			      /* instance id */
  String Aid;                         /* attribute id */
  String RetIid;
  String RetAid;
  JEMHandle Handle;
  JEMHandle RetHandle;
  JEMTag Cmpltag;
  /**
   * Bit 1 is set by JEMPolyToken_Init whenever the process and reaction peids are equal non-null
   * strings.
   */
  long Flags;
  String Rid;
  String PrsPeid;
  String RxnPeid;
  String RxnGrpid;
  int Rxnpri;
  String Rxnttl;
  /**
   * Zero after JEMPolyToken_Init; Print needs it non-null.
   */
  BigDecimal RecursId;

  JEMPolyTuple Funpolytup; 
  JEMPolyTuple Inpolytup;
  JEMPolyTuple Retpolytup;

  String IxnOriginatorUserId; 

  /**
   * Mirrored into TokProperty and Schema by setMsgId.
   */
  String MsgId;
  String SndIid;
  String SndAid;
  JEMHandle SndHandle;

  JEMPolyTuple Sndpolytup;            
  JEMPolyTuple ChkSndpolytup;               
  JEMPolyTuple ExcRetpolytup;

  JEMSchema Schema;
  JEMAuxCtx AuxCtx;
  /**
   * JEMPolyToken_Init nulls this field and Tokclnttldiff; Print traces each only when non-null.
   */
  BigDecimal Tokttldiff;
  BigDecimal Tokttlcalldiff;
  BigDecimal Tokttldatdiff;
  BigDecimal Tokclnttldiff;
  BigDecimal Rxnttldiff;
  /**
   * Built in JEMPolyToken_Init and removed by extractWirePayload, so it is null on any token that
   * has passed through that method.
   */
  JEMTokenProperty TokProperty;

  /**
   * Opaque tracking object, cleared both by JEMPolyToken_Init and by extractWirePayload.
   */
  Object Trkinfo;
}

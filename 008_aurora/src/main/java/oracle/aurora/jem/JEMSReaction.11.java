package oracle.aurora.jem;

import java.math.BigDecimal;
import java.util.LinkedList;

/**
 * Server-side reaction state: identity fields (Iid, Aid, Rid, RecursId), template settings copied
 * from the reaction template, and the in-memory lists built while the reaction runs.
 */
public class JEMSReaction extends JEMReaction
{
  String Iid;						// instance id
  String Aid;						// activity id
  String Rid;						// reaction id
  BigDecimal RecursId;
  JEMHandle Handle;					// handle
  String PrsPeid;					// long term identity id of process
  String RxnPeid;					// long term identity id of reaction
  String Grpid;						// group id
  BigDecimal Vid;					// version id
  String State;
  String Status;
  String Type;
  long Flags;
  JEMTag Cmpltag;
  long RetryCnt;					// retry scheduled count
  int Rxnpri;
  long Rxndate;
  String Rxnttl;					// reaction ttl template
  JEMAuxCtx AuxCtx;
  String Descr;					// comment/description
  // --------------------------------------------------------------------------------
  // template reaction fields
  // --------------------------------------------------------------------------------
  BigDecimal Tokttldiff;				// token ttl diff value
  BigDecimal Tokttlcalldiff;
  BigDecimal Tokttldatdiff;
  BigDecimal Tokclnttldiff;
  BigDecimal Rxnttldiff;
  JEMSchema Schema;					// schema object
  JEMPolySelector PolyTupleProps;			// polytuple props
  JEMPolyTuple Funpolytup;				// polytuple of functions
  JEMRefObject InpolytupRef;				// polytuple of data
  // --------------------------------------------------------------------------------

  JEMSession JEMsess;
  JEMSProcess JEMprs;
  String MatchSvptId;					// match svpt session id
  LinkedList DeferLst;					// generated deferred fmsg list
  LinkedList SsaLst;					// generated self-ssa list
  LinkedList ImmedLst;
  boolean Serialize_flag;
  boolean Replicated_flag;
  long FlagsInMem;
  JEMContin[] DynamContarr;				// null, or dynamic contins {mat,call,store,ret}

  /**
   * Returns null instead of throwing when the handle cannot be built, for example when Handle or
   * JEMprs is null. Callers must check for null.
   */
  public JEMProcessHandle getProcessHandle()
  {
    JEMProcessHandle prshdl = null;

    JEMSys.Trace(this,JEMSys.TraceLvl5,"getProcessHandle: begin");
    try {
         prshdl = new JEMProcessHandle(Iid,Aid,PrsPeid,RxnPeid,Rid,Handle.getAppGroupName(),JEMprs.getIxnOriginatorUserId());
       } catch (Exception exc) {
           JEMSys.TraceExc(exc,this,JEMSys.TraceLvl5,"getProcessHandle: exc");
         }
    JEMSys.Trace(this,JEMSys.TraceLvl5,"getProcessHandle: end");
    return prshdl;
  }

  /**
   * Same contract as getProcessHandle: a constructor failure is traced and null is returned.
   */
  public JEMReactionHandle getReactionHandle()
  {
    JEMReactionHandle rxnhdl = null;

    JEMSys.Trace(this,JEMSys.TraceLvl5,"getReactionHandle: begin");
    try {
         rxnhdl = new JEMReactionHandle(Iid,Aid,Rid,RecursId);
       } catch (Exception exc) {
           JEMSys.TraceExc(exc,this,JEMSys.TraceLvl5,"getReactionHandle: exc");
         }
    JEMSys.Trace(this,JEMSys.TraceLvl5,"getReactionHandle: end");
    return rxnhdl;
  }

  /**
   * Builds a handle for each side so equality follows JEMReactionHandle.IsEq. Any exception counts
   * as "not equal" rather than propagating.
   */
  boolean IsEq(String iid,String aid,String rid,BigDecimal recursid)
  {
    boolean eq_flag = false;

    try {
         JEMReactionHandle thisrxnhdl = new JEMReactionHandle(Iid,Aid,Rid,RecursId);
         JEMReactionHandle usrrxnhdl  = new JEMReactionHandle(iid,aid,rid,recursid);

         JEMSys.Trace(this,JEMSys.TraceLvl5,"IsEq: thisrxnhdl="+thisrxnhdl.toString()+"|usrrxnhdl="+usrrxnhdl.toString());
         eq_flag = thisrxnhdl.IsEq(usrrxnhdl);
       } catch (JEMException JEMexc) {
            JEMSys.TraceExc(JEMexc,this,JEMSys.TraceLvl5,"IsEq; JEM exc");
         } catch (Exception exc) {
              JEMSys.TraceExc(exc,this,JEMSys.TraceLvl5,"IsEq; exc");
            }

    return eq_flag;
  }

  /**
   * Reads the reaction pointer of the current session context. Any lookup failure is only traced,
   * so callers always see the same JEMException(2).
   */
  public static Object getReaction() throws JEMException
  {
    Object fndrxn = null;

    try {
         JEMSession bus_sessctx = JEMSession.getSessCtx();

         if (bus_sessctx != null) {
             fndrxn = bus_sessctx.getRxnPtrField();
           }
       } catch (JEMException JEMexc) {
           JEMSys.TraceExc(JEMexc,null,JEMSys.TraceLvl5,"getReaction: JEM exc");
         } catch (Exception exc) {
             JEMSys.TraceExc(exc,null,JEMSys.TraceLvl5,"getReaction: exc");
           }

    // Single throw point covering three cases: no session context, an empty reaction pointer, and
    // a failed lookup.
    if (fndrxn == null) {
        throw new JEMException(2);
      }

    return fndrxn;
  }

  void setJEMSession(JEMSession jemsess)
  {
    JEMsess = jemsess;
  }

  public JEMSession getJEMSession()
  {
    return JEMsess;
  }

  void setJEMprs(JEMSProcess jemprs)
  {
    JEMprs = jemprs;
  }

  /**
   * Returns the same object as getJEMSprs, but typed as JEMProcess for public callers.
   */
  public JEMProcess getJEMprs()
  {
    return JEMprs;
  }

  JEMSProcess getJEMSprs()
  {
    return JEMprs;
  }

  public String getIid()
  {
    return Iid;
  }

  public String getAid()
  {
    return Aid;
  }

  public String getRid()
  {
    return Rid;
  }

  public JEMHandle getJEMHandle()
  {
    return Handle;
  }

  public String getProcessPeid()
  {
    return PrsPeid;
  }

  public String getReactionPeid()
  {
    return RxnPeid;
  }

  void setRxnPeid(String rxnpeid)
  {
    RxnPeid = rxnpeid;
  }

  public BigDecimal getRecursId()
  {
    return RecursId;
  }

  void setGrpid(String grpid)
  {
    Grpid = grpid;
  }

  public String getGrpid()
  {
    return Grpid;
  }

  BigDecimal getVid()
  {
    return Vid;
  }

  void setVid(BigDecimal vid)
  {
    Vid = vid;
  }

  public String getState()
  {
    return State;
  }

  void setState(String state)
  {
    State = state;
  }

  public String getStatus()
  {
    return Status;
  }

  void setStatus(String status)
  {
    Status = status;
  }

  public int getPriority()
  {
    return Rxnpri;
  }

  void setPriority(int rxnpri)
  {
    Rxnpri = rxnpri;
  }

  public String getType()
  {
    return Type;
  }

  long getFlagsInMem()
  {
    return FlagsInMem;
  }

  void setFlagsInMem(long flagsinmem)
  {
    FlagsInMem = flagsinmem;
  }

  public long getFlags()
  {
    return Flags;
  }

  /**
   * The new bits go through MergeFlags with the current Flags instead of being assigned directly.
   */
  public void setFlags(long flags)
  {
    Flags = MergeFlags(Flags,flags);
  }

  void setRetryCnt(long retrycnt)
  {
    RetryCnt = retrycnt;
  }

  public long getRetryCnt()
  {
    return RetryCnt;
  }

  public String getDescription()
  {
    return Descr;
  }

  boolean getSerializeFlag()
  {
    return Serialize_flag;
  }

  /**
   * In the shown code this flag is only ever set to true. Nothing here resets it.
   */
  void setSerializeFlag()
  {
    JEMSys.Trace(this,JEMSys.TraceLvl5,"setSerializeFlag: begin/end");
    Serialize_flag = true;
  }

  boolean getReplicatedFlag()
  {
    return Replicated_flag;
  }

  void setReplicatedFlag(boolean replicated_flag)
  {
    Replicated_flag = replicated_flag;
  }

  public JEMTag getCompletionTag()
  {
    return Cmpltag;
  }

  /**
   * A null text clears the completion tag. Otherwise the text is turned into a tag by
   * JEMTag.Create.
   */
  public void setCompletionTagTxt(String cmpltagtxt)
  {
    String rxncmpltagtxt;

    JEMSys.Trace(this,JEMSys.TraceLvl5,"setCompletionTagTxt: cmpl="+cmpltagtxt);
    if (cmpltagtxt == null) {
        Cmpltag = null;
        return;
      }
    rxncmpltagtxt = cmpltagtxt;
    Cmpltag       = JEMTag.Create(rxncmpltagtxt);
  }

  String getReactionTtl()
  {
    return Rxnttl;
  }

  JEMPolySelector getPolyTupleProps()
  {
    return PolyTupleProps;
  }

  String getTemplateCompletionTagTxt()
  {
    JEMTag cmpltag = getTemplateCompletionTag();

    if (cmpltag != null) {
        return cmpltag.toString();
      }

    return null;
  }

  /**
   * Template values live in AuxCtx under "registerReactionTemplate::" names, and -1 means the name
   * is absent. The result is null when either AuxCtx or the entry is missing. The stored value
   * must be a JEMTag, or the cast throws ClassCastException.
   */
  JEMTag getTemplateCompletionTag()
  {
    int indx;
    JEMTag cmpltag = null;

    if (AuxCtx != null) {
        indx = AuxCtx.getIndxByName("registerReactionTemplate::ReactionCompletionTag");
        if (indx != -1) {
            cmpltag = (JEMTag) AuxCtx.getValueByIndx(indx);
          }
      }

    return cmpltag;
  }

  /**
   * Same lookup as getTemplateCompletionTag. This entry must hold a JEMContin array.
   */
  JEMContin[] getGraCallContin()
  {
    int callindx;
    JEMContin[] gracallcontin = null;

    if (AuxCtx != null) {
        callindx = AuxCtx.getIndxByName("registerReactionTemplate::GraCallContin");
        if (callindx != -1) {
            gracallcontin = (JEMContin[]) AuxCtx.getValueByIndx(callindx);
          }
      }

    return gracallcontin;
  }

  /**
   * Same lookup. The match entry must hold a JEMContin array.
   */
  JEMContin[] getGraMatchContin()
  {
    int matindx;
    JEMContin[] gramatcontin = null;

    if (AuxCtx != null) {
        matindx = AuxCtx.getIndxByName("registerReactionTemplate::GraMatchContin");
        if (matindx != -1) {
            gramatcontin = (JEMContin[]) AuxCtx.getValueByIndx(matindx);
          }
      }

    return gramatcontin;
  }

  /**
   * Same lookup. Unlike the other continuation entries, the return entry holds a single JEMContin,
   * not an array.
   */
  JEMContin getGraRetContin()
  {
    int retindx;
    JEMContin graretcontin = null;

    if (AuxCtx != null) {
        retindx = AuxCtx.getIndxByName("registerReactionTemplate::GraReturnContin");
        if (retindx != -1) {
            graretcontin = (JEMContin) AuxCtx.getValueByIndx(retindx);
          }
      }

    return graretcontin;
  }

  /**
   * Same lookup. The store entry must hold a JEMContin array.
   */
  JEMContin[] getGraStoContin()
  {
    int stoindx;
    JEMContin[] grastocontin = null;

    if (AuxCtx != null) {
        stoindx = AuxCtx.getIndxByName("registerReactionTemplate::GraStoreContin");
        if (stoindx != -1) {
            grastocontin = (JEMContin[]) AuxCtx.getValueByIndx(stoindx);
          }
      }

    return grastocontin;
  }

  /**
   * Deep-copies the input polytuple before clearing its data values, so the stored input tuples
   * keep their data. Returns null when there is no input polytuple.
   */
  public JEMPolyTuple getMatchPolyTuple()
  {
    JEMPolyTuple inpolytup;
    JEMPolyTuple inpolytupPAR = getInPolyTuple();

    if (inpolytupPAR == null) {
        return null;
      }

    inpolytup = JEMPolyTuple.DeepCopy(inpolytupPAR);
    // Applied to the copy only: the result keeps the tuple structure with every data value set to
    // null, for use as a match pattern.
    inpolytup.setAllNullDataValue();

    return inpolytup;
  }

  public JEMPolyTuple getFunPolyTuple()
  {
    return Funpolytup;
  }

  /**
   * Unwraps the shared reference, so callers see whatever object InpolytupRef currently points to.
   */
  public JEMPolyTuple getInPolyTuple()
  {
    return (JEMPolyTuple) (InpolytupRef.getObject());
  }

  JEMRefObject getInPolyTupleRef()
  {
    return InpolytupRef;
  }

  public JEMTuple getInTupleByIndx(int indx)
  {
    JEMTuple intup = null;
    JEMPolyTuple inpolytup = getInPolyTuple();

    if (inpolytup != null) {
        intup = inpolytup.getTupleByIndx(indx);
      }

    return intup;
  }

  public JEMTuple getInTupleByTag(String usrtagtxt)
  {
    JEMTuple intup = null;
    JEMPolyTuple inpolytup = getInPolyTuple();

    if (inpolytup != null) {
        intup = inpolytup.getTupleByTag(JEMTag.Create(usrtagtxt));
      }

    return intup;
  }

  public JEMTuple getInTupleByTag(JEMTag usrtag)
  {
    JEMTuple intup = null;
    JEMPolyTuple inpolytup = getInPolyTuple();

    if (inpolytup != null) {
        intup = inpolytup.getTupleByTag(usrtag);
      }

    return intup;
  }

  /**
   * The completion tag text is the completion name unchanged.
   */
  public static String getSynReactionCompletionTagTxt(String rxncmplname)
  {
    String rxncmpltagtxt = null;

    rxncmpltagtxt = rxncmplname;
    return rxncmpltagtxt;
  }

  String getMatchSvpt()
  {
    return MatchSvptId;
  }

  void setMatchSvpt(String matchSvptId)
  {
    MatchSvptId = matchSvptId;
  }

  JEMSchema getSchema()
  {
    return Schema;
  }

  void setSchema(JEMSchema schema)
  {
    Schema = schema;
  }

  LinkedList getDeferLst()
  {
    return DeferLst;
  }

  LinkedList getSsaLst()
  {
    return SsaLst;
  }

  LinkedList getImmedLst()
  {
    return ImmedLst;
  }

  /**
   * Public alias for the token TTL diff. The setter applies the same rule that negative values are
   * refused.
   */
  public BigDecimal getReactionTokenTtl()
  {
    return getTokttlDiff();
  }

  public void setReactionTokenTtl(BigDecimal tokttldiff) throws JEMException
  {
    setTokttlDiff(tokttldiff);
  }

  JEMAuxCtx getAuxCtx()
  {
    return AuxCtx;
  }

  void setAuxCtx(JEMAuxCtx auxctx)
  {
    AuxCtx = auxctx;
  }

  public JEMContin[] getDynamicContArr()
  {
    return DynamContarr;
  }

  public void setDynamicContArr(JEMContin[] dynamcontarr)
  {
    DynamContarr = dynamcontarr;
  }

  public BigDecimal getTokttlDiff()
  {
    return Tokttldiff;
  }

  /**
   * Only negative values are refused. For example, -1 throws JEMException(2,"INVALID_ARGS"), while
   * 0 and larger values are stored.
   */
  void setTokttlDiff(BigDecimal tokttldiff) throws JEMException
  {
    // BigDecimal.compareTo returns exactly -1, 0 or 1, so testing for -1 means "less than zero".
    if (tokttldiff.compareTo(new BigDecimal("0")) == -1) {
        JEMSys.Trace(this,JEMSys.TraceLvl2,"setTokttlDiff: ERROR: InvalidTag len");
        throw new JEMException(2,"INVALID_ARGS");
      }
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

  /**
   * Fields that may be null (RecursId, Vid, the TTL diffs) are traced only when present. Schema
   * and AuxCtx print themselves using the same context text.
   */
  void Print(String trctxt)
  {
    JEMSys.Trace(this,JEMSys.TraceLvl5,"Print:"+trctxt
                 +"\n  Iid      ="+Iid
                 +"\n  Aid      ="+Aid
                 +"\n  Rid      ="+Rid
                 +"\n  PrsPeid  ="+PrsPeid
                 +"\n  RxnPeid  ="+RxnPeid
                 +"\n  State    ="+State
                 +"\n  Status   ="+Status
                 +"\n  Type     ="+Type
                 +"\n  Grpid    ="+Grpid
                 +"\n  RxnPri   ="+new Integer(Rxnpri).toString()
                 +"\n  RxnDate  ="+Long.toString(Rxndate)
                 +"\n  Descr    ="+Descr
                 +"\n  Flags    ="+Long.toString(Flags)
                 +"\n  FlagsInMem="+Long.toString(FlagsInMem));
                 if (RecursId != null) {
                     JEMSys.Trace(this,JEMSys.TraceLvl5,"\n  RecursId ="+RecursId.toString());
                   }
                 if (Vid != null) {
                     JEMSys.Trace(this,JEMSys.TraceLvl5,"\n Vid  ="+Vid.toString());
                   }
    PrintRxnFlags(trctxt,Flags);
    if (Tokttldiff != null) {
        JEMSys.Trace(this,JEMSys.TraceLvl5,"\n  Tokttldiff="+Tokttldiff.toString());
      }
    if (Tokttlcalldiff != null) {
        JEMSys.Trace(this,JEMSys.TraceLvl5,"\n  Tokttlcalldiff="+Tokttlcalldiff.toString());
      }
    if (Tokttldatdiff != null) {
        JEMSys.Trace(this,JEMSys.TraceLvl5,"\n  Tokttldatdiff="+Tokttldatdiff.toString());
      }
    if (Tokclnttldiff != null) {
        JEMSys.Trace(this,JEMSys.TraceLvl5,"\n  Tokclnttldiff="+Tokclnttldiff.toString());
      }
    if (Rxnttldiff != null) {
        JEMSys.Trace(this,JEMSys.TraceLvl5,"\n  Rxnttldiff="+Rxnttldiff.toString());
      }
    JEMSys.Trace(this,JEMSys.TraceLvl5,"\n  Rxnttl="+Rxnttl);
    if (Schema != null) {
        Schema.Print(trctxt);
      }
    if (AuxCtx != null) {
        AuxCtx.Print(trctxt);
      }
  }

}

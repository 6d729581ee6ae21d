package oracle.aurora.jem;

import java.math.BigDecimal;
import java.util.Stack;

public class JEMSession
{

  JEMConfigSys        ConfigSys;
  Object              SDfbus;
  String              Dfbusname;
  JEMDfbusMetaData DfbusmetadataAny;
  JEMDfbus          Dfbus;
  JEMConnection       JEMconn;
  String              SessId;
  /**
   * Holds JEMSchema entries only, since every read casts to JEMSchema. The top entry is the
   * current schema.
   */
  Stack               SchemaStack; 
                        
  Object              JEMprs;
  Object              JEMrxn;
  String              Iid;
  String              Aid;
  String              Rid;
  BigDecimal          RecursId;
  BigDecimal          Tokttldiff;
  BigDecimal          Tokclnttldiff;
  JEMTokenProperty    EnqDestInfo;

  public JEMSchema getSchema()
  {
    // peek throws EmptyStackException on an empty stack. Every caller of getSchema therefore needs
    // at least one schema pushed first.
    JEMSchema curschema = (JEMSchema)SchemaStack.peek();
    curschema.Print("getSchema");
    return curschema;
  }

  void setSchema(JEMSchema schema)
  {
    // A null schema is ignored with only a trace. Otherwise this pushes onto the stack and does
    // not replace the top.
    if (schema==null) {
      JEMSys.Trace(this,JEMSys.TraceLvl5,"setSchema: !schema; ret");
      return;
    }
    schema.Print("setSchema");
    SchemaStack.push(schema);
  }

  JEMSchema pushSchema(JEMSchema pushschema)
  {
    if (pushschema==null) {
      JEMSys.Trace(this,JEMSys.TraceLvl5,"pushSchema: !schema; ret");
      return null;
    }
    // The current schema is read before pushing, so an empty stack throws here and nothing is
    // pushed.
    JEMSchema curschema=getSchema();
    curschema.Print("pushSchema::curSchema");
    pushschema.Print("pushSchema::newSchema");
    SchemaStack.push(pushschema);
    return pushschema;
  }

  JEMSchema pushSchema(String userid) throws JEMException
  {
    if (userid==null) {
      JEMSys.Trace(this,JEMSys.TraceLvl5,"pushSchema-2: !userid; ret");
      return null;
    }
    JEMSchema curschema=getSchema();
    // The new schema is built from the user id alone, with null as the second argument.
    JEMSchema pushschema  =new JEMSchema(userid,null);
    curschema.Print("pushSchema-2::curSchema");
    pushschema.Print("pushSchema-2::newSchema");
    SchemaStack.push(pushschema);
    return pushschema;
  }

  JEMSchema popSchema() throws JEMException
  {
    // An empty stack throws EmptyStackException here, not JEMException.
    JEMSchema popschema=(JEMSchema)SchemaStack.pop();
    popschema.Print("popSchema");
    return popschema;
  }

  public Object getReaction()throws JEMException
  {
    Object fndrxn=getRxnPtr();
    if (fndrxn==null) throw new JEMException(2);
    return fndrxn;
  }

  Object getRxnPtr(){
    JEMSession bus_sessctx;
    Object     fndrxn=null;

    // Any exception from the lookup is traced and swallowed, so callers see only a null result.
    // getReaction turns that null into JEMException(2).
    try {
      bus_sessctx = getSessCtx();
      if (bus_sessctx!=null) {
        fndrxn=bus_sessctx.getRxnPtrField();
      }

    } catch (JEMException JEMexc) {
      JEMSys.TraceExc(JEMexc,this,JEMSys.TraceLvl5,"getRxnPtr: JEM exc");
    } catch (Exception exc) {
      JEMSys.TraceExc(exc,this,JEMSys.TraceLvl5,"getRxnPtr: exc");
    }
    return fndrxn;
  }

  void setRxnPtr(Object jemrxn){
    JEMSession bus_sessctx;

    JEMSys.Trace(null,JEMSys.TraceLvl5,"setRxnPtr: begin");
    try {
      bus_sessctx = getSessCtx();
      // When no session context is found, the value is silently not stored.
      if (bus_sessctx!=null) {
        bus_sessctx.setRxnPtrField(jemrxn);
      }

    } catch (JEMException JEMexc) {
      JEMSys.TraceExc(JEMexc,this,JEMSys.TraceLvl5,"setRxnPtr: JEM exc");
    } catch (Exception exc) {
      JEMSys.TraceExc(exc,this,JEMSys.TraceLvl5,"setRxnPtr: exc");
    }
  }

  void setRxnPtrField(Object jemrxn) {

    JEMrxn=jemrxn;
  }

  Object getRxnPtrField() {
    return JEMrxn;
  }

  /**
   * The public path checks authorization first. getJEMConnectionInternal skips that check.
   */
  public JEMConnection getJEMConnection() throws JEMException
  {
    checkUserAuthorization();
    return getJEMConnectionInternal();
  }

  JEMConnection getJEMConnectionInternal() throws JEMException
  {
    return JEMconn;
  }

  /**
   * Returns the user of the current top schema, so this throws on an empty stack.
   */
  public String getUserId() { return getSchema().getUserId(); }

  public String getHomeInstid() { return Dfbus.getHomeInstid(); }

  JEMDfbus getDfbus() { return Dfbus; }

  Object getSDfbus() { return SDfbus; }
  void   setSDfbus(Object sdfbus) { SDfbus = sdfbus; }
                        
  public Object getProcess() throws JEMException
  {
    if (JEMprs==null) throw new JEMException(2);
    return JEMprs;
  }

  Object getProcessPtr()  { return JEMprs; }

  void   setProcessPtr(Object jemprs)  { JEMprs = jemprs; }

  void   setIid(String iid) { Iid = iid; }

  String getIid() { return Iid; }

  void   setAid(String aid) { Aid = aid; }

  String getAid() { return Aid; }

  String getRid() { return Rid; }

  BigDecimal  getRecursId() { return RecursId; }

  /**
   * The request id and its recursion id are always set together.
   */
  void   setRid(String rid, BigDecimal recursid) { Rid                           = rid;
                                                   RecursId                      = recursid;
                                                 }
  public void        setEnqDestInfo(JEMTokenProperty enqdestinfo) {EnqDestInfo=enqdestinfo;}
  public String        NewId() throws JEMException { return Dfbus.NewId(); }

  JEMDfbusMetaData getDfbusmetadata() { return DfbusmetadataAny; }

  public String  getDefaultAid(String defaid, JEMHandle handle, String prspeid) throws JEMException 
                                    { return JEMDfbus.fixAid(defaid,handle,prspeid); }
  public String  getDefaultAid(JEMHandle handle, String prspeid) throws JEMException 
                                    { return JEMDfbus.fixAid("JEMDEFAID-",handle,prspeid); }
  /**
   * For example, iid "7" gives "JEMDEFIXNIID-7". A null iid gives "JEMDEFIXNIID-null" by string
   * concatenation.
   */
  static String  getIxnIid(String iid) { return "JEMDEFIXNIID-"+iid; }
  static String  getIxnAid(String iid) { return "JEMDEFIXNAID-"+iid; }
  public String        getInstId() { return Dfbus.getInstId(); }
  public String        getVersion() { return Dfbus.getVersion(); }
  public long          getMaxRxnRetry() { return Dfbus.getMaxRxnRetry(); }
  public BigDecimal    getTokttlDiff() { return Tokttldiff; }
  public void          setTokttlDiff(BigDecimal tokttldiff) { Tokttldiff = tokttldiff; }
  public BigDecimal    getTokclnttlDiff() { return Dfbus.getTokclnttlDiff(); }
  public void          setTokclnttlDiff(BigDecimal tokclnttldiff) { Tokclnttldiff = tokclnttldiff; }
  public BigDecimal    getTokttlcallDiff() { return Dfbus.getTokttlcallDiff(); }
  public BigDecimal    getTokttldatDiff() { return Dfbus.getTokttldatDiff(); }
  public BigDecimal    getRxnttlDiff() { return Dfbus.getRxnttlDiff(); }
  public long          getGCcycle() { return Dfbus.getGCcycle(); }
  public long          getEpoch() { return Dfbus.getEpoch(); }
  long          getEpochNext() { return Dfbus.getEpochNext(); }
  String        getState() { return Dfbus.getState(); }
  String        getCreateDate() { return Dfbus.getCreateDate(); }

  void Print(String trctxt)
  {
      JEMSys.Trace(this,JEMSys.TraceLvl5,"Print:"+trctxt+"\n"
                   +"  Dfbusname ="+Dfbusname+"\n"
                   +"  SessId    ="+SessId   +"\n"
                   +"  Iid       ="+Iid      +"\n"
                   +"  Aid       ="+Aid      +"\n"
                   +"  Rid       ="+Rid);
      if (RecursId!=null) JEMSys.Trace(this,JEMSys.TraceLvl5,"\n"
                   +"  RecursId ="+RecursId.toString());
    // The stack must be non-empty here as well. peek throws rather than returning null, so the
    // null test only guards a null element.
    if (getSchema()!=null) getSchema().Print(trctxt);
  }

  static void PrintPolytokFlags(String trctxt, long polytokflags)
  {
    StringBuffer printbuf=new StringBuffer();

    // Bits are tested in table order, not bit order, and each set bit appends "|NAME". A value of
    // 0 or only unnamed bits traces an empty list.
    if (JEMSys.Bit(polytokflags,1L))        printbuf.append("|RXNROOT");
    if (JEMSys.Bit(polytokflags,2L))        printbuf.append("|RXNIGNOREINPRM");
    if (JEMSys.Bit(polytokflags,8L))        printbuf.append("|RXNIXNTERM");
    if (JEMSys.Bit(polytokflags,16L))       printbuf.append("|RXNPRSTERM");
    if (JEMSys.Bit(polytokflags,32L))       printbuf.append("|RXNREPLICATE");  
    if (JEMSys.Bit(polytokflags,64L))       printbuf.append("|RXNAUTOREGROOTPRE");
    if (JEMSys.Bit(polytokflags,128L))      printbuf.append("|RXNAUTOREGPOST");
    if (JEMSys.Bit(polytokflags,256L))      printbuf.append("|RXNSERIALIZE");
    if (JEMSys.Bit(polytokflags,4L))        printbuf.append("|RXNMATDIRECT");
    if (JEMSys.Bit(polytokflags,512L))      printbuf.append("|RXNDEL");
    if (JEMSys.Bit(polytokflags,1024L))
                                            printbuf.append("|RXNSKIPEXCONROLLBACK");
    if (JEMSys.Bit(polytokflags,2048L))     printbuf.append("|RXNFORCE");
    if (JEMSys.Bit(polytokflags,4096L))     printbuf.append("|RXNREGDATA");
    if (JEMSys.Bit(polytokflags,65536L))    printbuf.append("|CALLCHKIXNCTX");
    if (JEMSys.Bit(polytokflags,8192L))     printbuf.append("|CALLCHKPRSCTX");
    if (JEMSys.Bit(polytokflags,16384L))    printbuf.append("|RXNCALLASCREATE");
    if (JEMSys.Bit(polytokflags,32768L))    printbuf.append("|IXNORIGINATOR");
    JEMSys.Trace(null,JEMSys.TraceLvl5,"JEMSess::PrintPolytokFlags: "
                                           +trctxt
                                           +"; printPolytokFlags="
                                           +printbuf.toString());
  }

  static void PrintRxnFlags(String trctxt, long rxnflags)
  {
    StringBuffer printbuf=new StringBuffer();

    if (JEMSys.Bit(rxnflags,1L))              printbuf.append("|ROOT"); 
    if (JEMSys.Bit(rxnflags,8L))              printbuf.append("|IGNOREINPRM");
    if (JEMSys.Bit(rxnflags,128L))            printbuf.append("|IXNTERM");
    if (JEMSys.Bit(rxnflags,256L))            printbuf.append("|PRSTERM");
    if (JEMSys.Bit(rxnflags,16L))             printbuf.append("|REPLICATE"); 
    if (JEMSys.Bit(rxnflags,1024L))           printbuf.append("|AUTOREGROOTPRE");
    if (JEMSys.Bit(rxnflags,2048L))           printbuf.append("|AUTOREGPOST");
    if (JEMSys.Bit(rxnflags,4096L))           printbuf.append("|SERIALIZE");
    if (JEMSys.Bit(rxnflags,32L))             printbuf.append("|MATDIRECT");
    if (JEMSys.Bit(rxnflags,64L))             printbuf.append("|DEL");
    if (JEMSys.Bit(rxnflags,512L))            printbuf.append("|SKIPEXCONROLLBACK");
    if (JEMSys.Bit(rxnflags,8192L))           printbuf.append("|FORCE"); 
    if (JEMSys.Bit(rxnflags,16384L))          printbuf.append("|REGDATA"); 
    if (JEMSys.Bit(rxnflags,32768L))          printbuf.append("|CALLASCREATE"); 
    JEMSys.Trace(null,JEMSys.TraceLvl5,"JEMSReaction::PrintRxnFlags: "
                                           +trctxt
                                           +"; printRxnFlags="
                                           +printbuf.toString());
  }

  static void ValidateSessFlags(String op, long polytokflags) throws JEMException
  {
    JEMSys.Trace(null,JEMSys.TraceLvl5,"ValidateSessFlags: begin");
    PrintPolytokFlags("Validate: begin",polytokflags);
    JEMSys.Trace(null,JEMSys.TraceLvl5,"ValidateSessFlags: end");
  }

  public String   getDfbusname() { return Dfbusname; }

  JEMConfigSys   getConfigSys() { return ConfigSys; }

  /**
   * Returns a new zero with scale 0 on each call.
   */
  public static BigDecimal calcFirstRecursId() { BigDecimal firstrecursid = new BigDecimal("0"); 
                                                 return firstrecursid;
                                               }

  /**
   * Appends the upper-cased bus name unless schemaname, as given, already contains it in upper
   * case. For example, bus "q1" with "hr" gives "HRQ1", and "HRQ1" stays "HRQ1". A null schemaname
   * throws NullPointerException.
   */
  String  nameOf(String schemaname) {
    if (Dfbusname!=null && schemaname.indexOf(Dfbusname.toUpperCase(),0) == -1)
      return schemaname.toUpperCase() + Dfbusname.toUpperCase();
    else
      return schemaname.toUpperCase();
  }

  /**
   * Same rule as nameOf, but with the bus name passed in. Keep the two in step.
   */
  static String  snameOf(String dfbusname, String schemaname) {
    if (dfbusname!=null && schemaname.indexOf(dfbusname.toUpperCase(),0) == -1)
      return schemaname.toUpperCase() + dfbusname.toUpperCase();
    else
      return schemaname.toUpperCase();
  }

  /**
   * The mapping from reaction flags to poly token flags is not one to one by value. For example,
   * reaction bits 1|8|32768 = 32777 become token bits 1|2|16384 = 16387. Reaction bits 2 and 4
   * have no token counterpart and are dropped.
   */
  static long ConvertToPolyTokenFlags(long rxnflags)
  {
    // A one-element array is used so that the overload below can set bits in place through Bis.
    long[] tokflags = new long[1];
    JEMSys.Bicall(tokflags);

    ConvertToPolyTokenFlags(tokflags,rxnflags);
    JEMSys.Trace(null,JEMSys.TraceLvl5,"ConvertToPolyTokenFlags: end; tokflags="+Long.toString(tokflags[0]));
    return tokflags[0];
  }

  // maps reaction flag bits onto the corresponding poly token flag bits
  static void ConvertToPolyTokenFlags(long[]tokflags,long rxnflags)
  {
    JEMSys.Trace(null,JEMSys.TraceLvl5,"JEMSession::ConvertToPolyTokenFlags2: begin");

    if (JEMSys.Bit(rxnflags,1L))
      JEMSys.Bis(tokflags,1L);
    if (JEMSys.Bit(rxnflags,8L))
      JEMSys.Bis(tokflags,2L);
    if (JEMSys.Bit(rxnflags,128L))
      JEMSys.Bis(tokflags,8L);
    if (JEMSys.Bit(rxnflags,256L))
      JEMSys.Bis(tokflags,16L);
    if (JEMSys.Bit(rxnflags,16L))
      JEMSys.Bis(tokflags,32L);
    if (JEMSys.Bit(rxnflags,1024L))
      JEMSys.Bis(tokflags,64L);
    if (JEMSys.Bit(rxnflags,2048L))
      JEMSys.Bis(tokflags,128L);
    if (JEMSys.Bit(rxnflags,4096L))
      JEMSys.Bis(tokflags,256L);
    if (JEMSys.Bit(rxnflags,32L))
      JEMSys.Bis(tokflags,4L);
    if (JEMSys.Bit(rxnflags,64L))
      JEMSys.Bis(tokflags,512L);
    if (JEMSys.Bit(rxnflags,512L))
      JEMSys.Bis(tokflags,1024L);
    if (JEMSys.Bit(rxnflags,8192L))
      JEMSys.Bis(tokflags,2048L);
    if (JEMSys.Bit(rxnflags,16384L))
      JEMSys.Bis(tokflags,4096L);
    if (JEMSys.Bit(rxnflags,32768L))
      JEMSys.Bis(tokflags,16384L);
   PrintPolytokFlags("ConvertToPolyTokenFlags2: convertedPolyTokFlags",tokflags[0]);
   JEMSys.Trace(null,JEMSys.TraceLvl5,"ConvertToPolyTokenFlags2: end; tokflags="+Long.toString(tokflags[0]));
  }

  // maps poly token flag bits back onto the corresponding reaction flag bits
  static long ConvertFromPolyTokenFlags(long tokflags)
  {
    long[] rxnflags = new long[1];
    JEMSys.Trace(null,JEMSys.TraceLvl5,"JEMSession::ConvertFromPolyTokenFlags: begin");
    
    JEMSys.Bicall(rxnflags);

    if (JEMSys.Bit(tokflags,1L))
      JEMSys.Bis(rxnflags,1L);
    if (JEMSys.Bit(tokflags,2L))
      JEMSys.Bis(rxnflags,8L);
    if (JEMSys.Bit(tokflags,8L))
      JEMSys.Bis(rxnflags,128L);
    if (JEMSys.Bit(tokflags,16L))
      JEMSys.Bis(rxnflags,256L);
    if (JEMSys.Bit(tokflags,32L))
      JEMSys.Bis(rxnflags,16L); 
    if (JEMSys.Bit(tokflags,64L))
      JEMSys.Bis(rxnflags,1024L);
    if (JEMSys.Bit(tokflags,128L))
      JEMSys.Bis(rxnflags,2048L);
    if (JEMSys.Bit(tokflags,256L))
      JEMSys.Bis(rxnflags,4096L);
    if (JEMSys.Bit(tokflags,4L))
      JEMSys.Bis(rxnflags,32L);
    if (JEMSys.Bit(tokflags,512L))
      JEMSys.Bis(rxnflags,64L);
    if (JEMSys.Bit(tokflags,1024L))
      JEMSys.Bis(rxnflags,512L);
    if (JEMSys.Bit(tokflags,2048L))
      JEMSys.Bis(rxnflags,8192L);
    if (JEMSys.Bit(tokflags,4096L))
      JEMSys.Bis(rxnflags,16384L);
    if (JEMSys.Bit(tokflags,16384L))
      JEMSys.Bis(rxnflags,32768L); 
    PrintRxnFlags("ConvertFromPolyTokenFlags: convertedRxnFlags",rxnflags[0]);
    JEMSys.Trace(null,JEMSys.TraceLvl5,"ConvertFromPolyTokenFlags: end");
    return rxnflags[0];
  }

  boolean findUser(String username) throws JEMException
  {
    JEMSchema curschema;
    
    JEMSys.Trace(this,JEMSys.TraceLvl5,"findUser: username="+username);

    // Scans from bottom to top and returns true on the first schema whose user id matches exactly
    // (case-sensitive).
    for(int ii=0;ii<SchemaStack.size();ii++) {
      JEMSys.Trace(null,JEMSys.TraceLvl5,"findUser: inside while:"+(new Integer(ii)).toString());
      curschema=(JEMSchema)SchemaStack.elementAt(ii);
      if (curschema.getUserId().equals(username)){
        return true;
      }
    }
    JEMSys.Trace(this,JEMSys.TraceLvl5,"findUser: end; user !found");
    return false;
  }

  boolean findTopUser(String username) throws JEMException
  {
    JEMSchema curschema;

    JEMSys.Trace(this,JEMSys.TraceLvl5,"findTopUser: username="+username);

    // Looks only at the top of the stack, so an empty stack throws here.
    curschema=getSchema();
    if (curschema.getUserId().equals(username)){
        return true;
    }
    JEMSys.Trace(this,JEMSys.TraceLvl5,"findTopUser: end; user !found");
    return false;
  }

  /**
   * Rejects the call only when the service user is somewhere on the schema stack but not on top
   * and the connection itself is opened as the service user. A null connection always passes.
   */
  void checkUserAuthorization() throws JEMException
  {
    JEMSys.Trace(this,JEMSys.TraceLvl5,"checkUserAuthorization: begin");
    if (findUser(JEMSys.JEM_SRVUSER)){
      if ((!findTopUser(JEMSys.JEM_SRVUSER))&&(JEMconn!=null)&&(JEMconn.getUserName().equals(JEMSys.JEM_SRVUSER))){
            JEMSys.Trace(this,JEMSys.TraceLvl2,"ERROR: operation not allowd in this session by this user");
            throw new JEMException(2,"INVALID_ARGS"); 
      }
    }
   
    JEMSys.Trace(this,JEMSys.TraceLvl5,"checkUserAuthorization: end; ok");
  }

}

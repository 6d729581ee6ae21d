/*
 * Carries one request to activate a method on a user object, from the token's poly tuples through
 * to a reflective call. The constructor stores the token tuples, handles, ids and tag. setJEMprs,
 * setPolytokType and setPolyTokenFlags fill in the process, token type and flags that later steps
 * read. BuildFunPolyTuple and BuildInPolyTuple turn the token tuples into new tuples with
 * converted tags and an input flag, and MatchTypes compares function and input tuples by index and
 * class. ActivateObj swaps the thread's user for a run-as user, loads the target object, chooses
 * and finds the method, invokes it and puts the previous user back.
 */
package oracle.aurora.jem;

import com.evermind.security.User;
import com.evermind.server.ThreadState;
import com.evermind.server.jem.JEMApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class JEMRequestInfo
{
  JEMSession     JEMsess;
  JEMSchema      Schema;
  /**
   * Process this request runs in. It is null after construction until setJEMprs is called, and
   * both Build methods dereference it when regfunctempl_flag is false.
   */
  JEMSProcess    JEMprs;
  String         Iid;
  String         Aid;
  /**
   * Tuples as received in the token: function, input and return. When the function or input one is
   * null, the matching Build method leaves its result null.
   */
  JEMPolyTuple   PtokFunpolytup;
  JEMPolyTuple   PtokInpolytup;
  JEMPolyTuple   PtokRetpolytup;
  JEMHandle      Handle;
  JEMHandle      RetHandle;
  String         RetIid;
  String         RetAid;
  JEMTag         Cmpltag;
  String         PrsPeid;
  String         RxnPeid;
  /**
   * Outputs of BuildFunPolyTuple and BuildInPolyTuple. They stay null until those methods run, and
   * they are returned by getFunPolyTuple and getInPolyTuple.
   */
  JEMPolyTuple   BuiltFunpolytup;
  JEMPolyTuple   BuiltInpolytup;
  /**
   * Token operation and type. The constructor defaults them to TOKOP_CALL and TOKTYPE_ACTION, and
   * BuildInPolyTuple reads the type to choose the tuple type of its output.
   */
  String         Polytokop;
  String         Polytoktype;
  /**
   * Raw token flags, zero until setPolyTokenFlags. getProcessFlags and getReactionFlags convert
   * them on every call, and the reaction form decides method naming and lookup.
   */
  long           PolyTokFlags;

  JEMRequestInfo(JEMSession jemsess, JEMSchema schema, 
                 String iid, String aid, 
                 JEMPolyTuple ptokfunpolytup, JEMPolyTuple ptokinpolytup, JEMPolyTuple ptokretpolytup, 
                 JEMHandle handle, JEMHandle rethandle, 
                 String retiid, String retaid,  
                 JEMTag cmpltag, String prspeid, String rxnpeid)
  { 
    JEMsess         = jemsess;
    Schema          = schema;
    JEMprs          = null;
    Iid             = iid;
    Aid             = aid;
    PtokFunpolytup  = ptokfunpolytup;
    PtokInpolytup   = ptokinpolytup;
    PtokRetpolytup  = ptokretpolytup;
    Handle          = handle;
    RetHandle       = rethandle;
    RetIid          = retiid;
    RetAid          = retaid;
    Cmpltag         = cmpltag;
    PrsPeid         = prspeid;
    RxnPeid         = rxnpeid;
    BuiltFunpolytup = null;
    BuiltInpolytup  = null;
    Polytokop       = "TOKOP_CALL";
    Polytoktype     = "TOKTYPE_ACTION"; 
    PolyTokFlags    = 0L;
  }

  /**
   * Writes the ids and flags at trace level 5, then delegates to each non-null schema and handle.
   * The given text is used as a prefix so that nested output can be told apart.
   */
  void Print(String trctxt)
  {     
    JEMSys.Trace(this, JEMSys.TraceLvl5, 
                 "Print:"+trctxt+
                 "\n  Iid      ="+Iid+  
                 "\n  Aid      ="+Aid+     
                 "\n  RetIid   ="+RetIid+  
                 "\n  RetAid   ="+RetAid+  
                 "\n  PrsPeid  ="+PrsPeid+  
                 "\n  RxnPeid  ="+RxnPeid+
                 "\n  Flags    ="+Long.toString(PolyTokFlags));

    if (Schema != null)
      Schema.Print(trctxt+"; Schema|");
    if (Handle != null)
      Handle.Print(trctxt+"; Handle|");
    if (RetHandle != null)
      RetHandle.Print(trctxt+"; RetHandle|");

    if (Cmpltag != null)
      JEMSys.Trace(this, JEMSys.TraceLvl5, 
                   "\n  Cmpltag  ="+Cmpltag.toString());
  }

  /**
   * Builds BuiltFunpolytup from PtokFunpolytup one tuple at a time. Each output tuple keeps the
   * selector, object, class, vid and timeout of its source, while its tag, flags and tuple type
   * may change. When regfunctempl_flag is false, JEMprs must already be set.
   */
  void BuildFunPolyTuple(boolean regfunctempl_flag)
    throws oracle.aurora.jem.JEMException  
  {                 
    JEMPolyTuple  funpolytup=null;
    JEMTag        newfuntag=null;
    JEMTuple      newfuntup=null;
    JEMTuple      ptokfuntup=null;
    String        polytuptype=null;
    long[]        flags=new long[1];

    JEMSys.Trace(this, JEMSys.TraceLvl5, "BuildFunPolyTuple:begin");

    if (PtokFunpolytup == null)
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, 
                   "BuildFunPolyTuple:PtokFunpolytup == null; ret");
      // A missing function tuple is not an error. The result is simply cleared, and MatchTypes
      // also treats this case as a match.
      BuiltFunpolytup = null;      
      return;
    }
    try
    {     
      PtokFunpolytup.Print ("BuildFunPolyTuple: before built");  
      // For a non-template call every output tuple is a MATCH tuple. A template registration keeps
      // the type of the source poly tuple.
      if (regfunctempl_flag == false)
         polytuptype = "TUPTYPE_MATCH";
      else
         polytuptype = PtokFunpolytup.getType();
      JEMSys.Trace(this, JEMSys.TraceLvl5, 
                   "BuildFunPolyTuple:polytuptype="
                   +polytuptype);

      for (int i=0; i < PtokFunpolytup.getSize(); i++)
      {
        // Index string of the source tuple; it is turned into the output tuple's index by
        // JEMTag.getIndxNum.
        ptokfuntup = PtokFunpolytup.getCurrTuple(i);
        String indx = ptokfuntup.getIndxStr();

        //convert:  user <==> $peid.attrid, cparm <==> cparm, 
        //          obj <==> object.attrid
        if (regfunctempl_flag == false) 
          //convert tag:  user <==> $peid.attrid, cparm <==> cparm, 
          //              obj <==> object.attrid
          newfuntag = JEMTag.ConvertTag(ptokfuntup.getTag(), JEMprs.getProcessPeid(), 
                                        Iid, Aid, Handle);
        else
          newfuntag = ptokfuntup.getTag();

        // flags is a one-element array so that JEMSys.Bis and JEMSys.Bic can change the value in
        // place. Bit 32 is set only when neither bit 32 nor bit 64 is already set. For example, 0
        // becomes 32, while 64 is left as it is.
        flags[0] = ptokfuntup.getFlags();
        //flag      INPUT attr on

        if (JEMSys.Bit(flags[0], 32L) == false
           && JEMSys.Bit(flags[0], 64L) == false)
          JEMSys.Bis(flags, 32L);
        // Only function tuples clear bit 256. For example, flags 320 (64 plus 256) come out as 64
        // here, but stay 320 in BuildInPolyTuple.
        JEMSys.Bic(flags, 256L);        

        //create new tuple
        newfuntup = new JEMTuple(polytuptype,       //TUPTYPE_MATCH | TUPTYPE_PARSE | TUPTYPE_ACTION        
                                 JEMTag.getIndxNum(indx), //non zero tup index
                                 newfuntag,         //tag
                                 ptokfuntup.getPolySelector(),
                                 ptokfuntup.getObjInst(),
                                 ptokfuntup.getObjClass(),
                                 ptokfuntup.getVid(),
                                 ptokfuntup.getTimeout(), 
                                 flags[0]);        
        // The output poly tuple is created on the first added tuple and then gets every later one.
        // It is not reset on entry.
        if (BuiltFunpolytup == null)
          BuiltFunpolytup = new JEMPolyTuple(polytuptype);
        BuiltFunpolytup.AddTuple(newfuntup);
      }

      //print poly
      if (BuiltFunpolytup == null)
        BuiltFunpolytup = new JEMPolyTuple(polytuptype);
      // When the source held no tuples, an empty poly tuple of the chosen type has just been
      // created. So after a successful call BuiltFunpolytup is never null.
      BuiltFunpolytup.Print ("BuildFunPolyTuple: after built");
    }
    catch (JEMException JEMexc)
    {
      JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "BuildFunPolyTuple:JEM exc");
      // A JEMException is rethrown unchanged. Any other exception, including a
      // NullPointerException from an unset JEMprs, becomes JEMEXC_OPFAILED with RXN_READ_ERROR.
      throw JEMexc;
    }
    catch (java.lang.Exception exc)
    {        
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "BuildFunPolyTuple: exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_READ_ERROR", exc);
    }
    JEMSys.Trace(this, JEMSys.TraceLvl5, "BuildFunPolyTuple:end");
  }

  /**
   * Builds BuiltInpolytup from PtokInpolytup in the same way as BuildFunPolyTuple. It differs in
   * three ways: the tuple type also depends on Polytoktype, bit 256 is kept, and each tuple's
   * class can come from the function tuple that shares its index.
   */
  void BuildInPolyTuple(boolean regfunctempl_flag)
    throws JEMException
  {       
    JEMPolyTuple  inpolytup=null;
    JEMTag        newintag=null;
    JEMTuple      newintup=null;            
    JEMTuple      ptokintup=null;
    String        polytuptype=null;
    long[]        flags=new long[1];

    JEMSys.Trace(this, JEMSys.TraceLvl5, "BuildInPolyTuple:begin");

    if (PtokInpolytup == null)
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, 
                   "BuildInPolyTuple:PtokInpolytup == null; ret");
      BuiltInpolytup = null;      
      return;
    }
    try
    {
      PtokInpolytup.Print ("BuildInPolyTuple: before built");
      
      // For a non-template call, a tuple type of MATCH is forced only when Polytoktype is still
      // TOKTYPE_ACTION. Any other token type keeps the input poly tuple's own type.
      if (regfunctempl_flag == false)
      {
        //match 4 reg fun, parse+action 4 reg reaction
        if (Polytoktype.equals("TOKTYPE_ACTION"))
          polytuptype = "TUPTYPE_MATCH";
        else
          polytuptype = PtokInpolytup.getType();
      }
      else
        polytuptype = PtokInpolytup.getType();
      JEMSys.Trace(this, JEMSys.TraceLvl5, "BuildInPolyTuple:polytuptype="+polytuptype);

      for (int i=0; i < PtokInpolytup.getSize(); i++)
      {
        ptokintup = PtokInpolytup.getCurrTuple(i);
        String indx = ptokintup.getIndxStr();

        //get class from corresp, fun tup
        Class ptokintupclazz = null;
        JEMTuple ptokfuntup; 
        // Takes the class of the function tuple found by this input tuple's getIndx(). When the
        // input tuple carries its own class, that class is used instead.
        if (PtokFunpolytup != null)
        {
          ptokfuntup = PtokFunpolytup.getCurrTuple(ptokintup.getIndx());
          if (ptokfuntup != null)
            ptokintupclazz = ptokfuntup.getObjClass();
        }

        //convert:  user <==> $peid.attrid, cparm <==> cparm, 
        //          obj <==> object.attrid
        if (regfunctempl_flag == false) 
          //convert tag:  user <==> $peid.attrid, cparm <==> cparm, 
          //              obj <==> object.attrid
          newintag = JEMTag.ConvertTag(ptokintup.getTag(), JEMprs.getProcessPeid(), 
                                       Iid, Aid, Handle);
        else
          newintag = ptokintup.getTag(); 

        // Same rule as for function tuples: bit 32 is added only when neither 32 nor 64 is set.
        flags[0] = ptokintup.getFlags();
        //flag      INPUT attr on

        //set input flag only if flag is empty
        if ((JEMSys.Bit(flags[0], 32L) == false
            && JEMSys.Bit(flags[0], 64L) == false))        
          JEMSys.Bis(flags, 32L);        

        //if indexed data hold object, set classname from obj inst
        if (ptokintup.getObjClass() != null)
          ptokintupclazz = ptokintup.getObjClass();

        //create new tuple
        newintup = new JEMTuple(polytuptype,       //TUPTYPE_MATCH | TUPTYPE_PARSE | TUPTYPE_ACTION        
                                JEMTag.getIndxNum(indx), //non zero tup index
                                newintag,         //tag
                                ptokintup.getPolySelector(),
                                ptokintup.getObjInst(),
                                ptokintupclazz,
                                ptokintup.getVid(),
                                ptokintup.getTimeout(), 
                                flags[0]);
        // As in BuildFunPolyTuple, the output is created on first use, and an empty one is made
        // after the loop if none was created.
        if (BuiltInpolytup == null)
          BuiltInpolytup = new JEMPolyTuple(polytuptype);
        BuiltInpolytup.AddTuple(newintup);
      }

      //print poly
      if (BuiltInpolytup == null)
        BuiltInpolytup = new JEMPolyTuple(polytuptype);
      BuiltInpolytup.Print ("BuildInPolyTuple: after built");
    }
    catch (JEMException JEMexc)
    {
      JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "BuildInPolyTuple:JEM exc");
      throw JEMexc;
    }
    catch (java.lang.Exception exc)
    {        
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "BuildInPolyTuple:JEM exc");
      // Non-JEM failures are wrapped as JEMEXC_OPFAILED with RXN_READ_ERROR, the same code
      // BuildFunPolyTuple uses.
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "RXN_READ_ERROR", exc);
    }
    JEMSys.Trace(this, JEMSys.TraceLvl5, "BuildInPolyTuple:end");
  }

  /**
   * Succeeds at once when there is no function tuple. Fails with MATCHTYPES when
   * CmpByIndxClassName in mode POLYCMP_NULL | POLYCMP_ALL reports POLYCMP_NEQ.
   */
  void MatchTypes() throws JEMException
  {
    JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchTypes:begin");
    //void is assign to any type
    if (PtokFunpolytup == null)   
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchTypes:return ok");      
      return;
    }

    // POLYCMP_NULL and POLYCMP_ALL are passed together to the comparison, and only a POLYCMP_NEQ
    // result is treated as a failure.
    if (JEMPolyTuple.CmpByIndxClassName(PtokFunpolytup, PtokInpolytup, 
                                        JEMPolyTuple.POLYCMP_NULL | JEMPolyTuple.POLYCMP_ALL) 
        == JEMPolyTuple.POLYCMP_NEQ) 
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, 
                   "MatchTypes: throw exc; diff funpolytup + inpolytup"); 
      throw new JEMException(JEMException.JEMEXC_ACTIVATIONFAILED, "MATCHTYPES");
    }    

    JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchTypes:end");
  }

  /**
   * Finds the Method on the loaded object's class. argsarrref is a one-slot holder, so this method
   * can clear the caller's argument array when it falls back to a method with no parameters. Every
   * failure leaves as JEMEXC_ACTIVATIONFAILED.
   */
  Method FindMethod(Class typeparamarr[], Object argsarrref[][], Object usrojbinst)
    throws JEMException
  {
    Method      usrmethod=null;
    JEMsess.getDfbus();    
    JEMSDfbus   sdfbus=(JEMSDfbus)JEMsess.getSDfbus();  
    Class       usrclass=null;
    String      usrclassname=null;
    String      usrmethodname=null;

    boolean     inparam_flag=false;
       
    JEMSys.Trace(this, JEMSys.TraceLvl5, "FindMethod:begin");
    try
    {
      // The name chosen here is the same one ActivateObj used to load the object and map the
      // run-as user.
      usrmethodname = getInvocationMethodName();

      //get user's class obj
      usrclass = usrojbinst.getClass();
      JEMSys.Trace(this, JEMSys.TraceLvl5,
                   "FindMethod: call function:"+
                   usrclass.getName()+"."+usrmethodname+"|");

      //throw err if cant find class
      if (usrclass == null)
      {
        sdfbus.logOC4JLog ("Class "+usrclass.getName()+"is not found");
        throw new JEMException(JEMException.JEMEXC_ACTIVATIONFAILED, "CLASSNOTFND");
      }       
      //find userfun
      try
      {
        // The method with parameters is tried only when there are arguments and reaction flag bit
        // 8 is clear. Otherwise the method with no parameters is looked up.
        if (
            argsarrref[0] != null 
            && 
            (argsarrref[0] == null 
             || JEMSys.Bit(getReactionFlags(), 8L) == false)
           )
        {
          //method(inparams)
          JEMSys.Trace(this, JEMSys.TraceLvl5, "FindMethod: try1: method(inparams)");
          usrmethod = locateMethod(usrclass, usrmethodname,  typeparamarr);
        }
        else //empty out inparms
        {
          //method()
          JEMSys.Trace(this, JEMSys.TraceLvl5, "FindMethod: try0: method()");
          // A null parameter-type array asks reflection for the method with no parameters. The
          // arguments are then cleared so that invoke is called without any.
          usrmethod = usrclass.getMethod(usrmethodname, null);
          argsarrref[0] = null;
        }
      }
      catch (NoSuchMethodException nsme)
      {
        JEMSys.TraceExc(nsme, this, JEMSys.TraceLvl5, 
                        "FindMethod: NoSuchMethodException exc; method()");
        //throw exc
        sdfbus.logOC4JLog ("Method "+usrmethodname+"in class "+usrclass.getName()+"not found");
        // A method that was not found either by exact types or by the single Object fallback in
        // locateMethod ends here as METHODNOTFND.
        throw new JEMException(JEMException.JEMEXC_ACTIVATIONFAILED, "METHODNOTFND");
      }       
      catch (SecurityException secexc)
      {
        JEMSys.TraceExc(secexc, this, JEMSys.TraceLvl5, 
                        "FindMethod: security exc; method()");
        //throw exc
        sdfbus.logOC4JLog ("Security exception in Method "+usrmethodname+"in class "+usrclass.getName());
        // A SecurityException is reported with the same METHODNOTFND code as a missing method,
        // though the log line names it separately.
        throw new JEMException(JEMException.JEMEXC_ACTIVATIONFAILED, "METHODNOTFND");
      }
    }
    catch (JEMException JEMexc)
    {      
      JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "FindMethod:JEM exc");
      throw JEMexc;
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "FindMethod:exc");
      // Any other exception is wrapped as ACTIVATIONFAILED with RXN_READ_ERROR and keeps the
      // cause.
      throw new JEMException(JEMException.JEMEXC_ACTIVATIONFAILED, "RXN_READ_ERROR", exc);
    }
    JEMSys.Trace(this, JEMSys.TraceLvl5, "FindMethod:end");
    return usrmethod;
  }

  //activate java obj method(inparms)
  Object ActivateObj(JEMService srvc) throws JEMException
  {    
    JEMsess.getDfbus();        
    JEMSDfbus sdfbus=(JEMSDfbus)JEMsess.getSDfbus();  
    Method    usrmethod=null;
    Object    usrobjinst=null;
    Object    retobjinst=null;
    Class     retclazz;
    String    usrmethodname=null;
    Throwable invocationexc;
    // One-slot holder for the argument array, so that FindMethod can set it to null. The later
    // invoke reads argsarrref[0] after the lookup.
    Object    argsarrref[][]=new Object[1][];
     
    //push oc4j user
    User      oldUser = null;
                  
    JEMSys.Trace(this, JEMSys.TraceLvl5, "ActivateObj:begin");

    try
    {
      Class     typeparamarr[]=null;
      argsarrref[0]=null;

      //get param types of inparms of polytup of method
      if (PtokInpolytup != null)  
      {
        // Parameter types and argument values both come from the input token tuple. With no input
        // tuple both stay null, which leads to the method with no parameters.
        typeparamarr=PtokInpolytup.BuildMethodInparTypes();
        argsarrref[0]=PtokInpolytup.BuildMethodArgs();
      }              

      //push ojc4j user based on roles mapping
      usrmethodname = getInvocationMethodName();
      // The run-as identity is the schema's user id, so Schema must be non-null here.
      String actualPusherUserId = getSpecifiedIdentity();

      oldUser = pushOC4JUser(Handle.getEjbJARName(), 
                             Handle.getObjectName(), 
                             usrmethodname, 
                             actualPusherUserId);

      // A null from pushOC4JUser covers every case where no switch happened: no identity, no
      // current user, no application or no mapped user. All of these fail as FUNINVILLROLE, and
      // the pop in the catch then does nothing.
      if (oldUser == null)
      {
        //throw exc user not found
        JEMSys.Trace(this, JEMSys.TraceLvl5, 
                     "ActivateObj: cannot pushOC4JUser; throw exc");
        sdfbus.logOC4JLog ("User to switch to "+actualPusherUserId+
                           " not found for "+Handle.getPrintString());

        throw new JEMException(JEMException.JEMEXC_ACTIVATIONFAILED, "FUNINVILLROLE");
      }

      //load user obj inst class
      usrobjinst = sdfbus.DatLoad(this, srvc, usrmethodname);
      if (usrobjinst == null)
          throw new JEMException(JEMException.JEMEXC_ACTIVATIONFAILED, "OBJNOTFND");

      try
      {
        //find userfun
        usrmethod = FindMethod(typeparamarr, argsarrref, usrobjinst);

        //invoke userfun
        retobjinst=usrmethod.invoke(usrobjinst, argsarrref[0]);

        //throw no data return code if method return exists but it does not return anything
        //control gets here only if there was no exception in method execution
        retclazz=usrmethod.getReturnType();
        // A null result from a method that is not void is not an error. It is returned as a
        // JEMException with code JEMEXC_NODATA, and the caller must check for it.
        if (retobjinst == null 
            && retclazz.isAssignableFrom(Void.TYPE) == false)
        {
          JEMSys.Trace(this, JEMSys.TraceLvl5, 
                       "ActivateObj: !retobjinst && invokedMethod.retType.Class != Void.Type");
          try
          {
            retobjinst = new JEMException (JEMException.JEMEXC_NODATA, "NODATA");
          }
          catch (Throwable threxc)
          {
            JEMSys.TraceExc(threxc, this, JEMSys.TraceLvl5, "ActivateObj: ");
          }
        }    

        //pop oc4j user
        popOC4JUser(oldUser);
      }   
      catch (IllegalAccessException exc1)
      {        
        JEMSys.TraceExc(exc1, this, JEMSys.TraceLvl5, 
                        "ActivateObj: IllegalAccessException");
        //throw JEM exc
        sdfbus.logOC4JLog ("IllegalAccessException in invoking method "+"Method "+
                           usrmethodname+"in "+Handle.getPrintString());
        throw new JEMException(JEMException.JEMEXC_ACTIVATIONFAILED, "FUNINVILLACC", exc1);
      }
      catch (IllegalArgumentException exc2)
      {
        JEMSys.TraceExc(exc2, this, JEMSys.TraceLvl5, 
                        "ActivateObj: IllegalArgumentException");
        //throw JEM exc
        sdfbus.logOC4JLog ("IllegalArgumentException in invoking method "+"Method "+
                           usrmethodname+"in "+Handle.getPrintString());
        throw new JEMException(JEMException.JEMEXC_ACTIVATIONFAILED, "FUNINVILLARG", exc2);
      }
      catch (InvocationTargetException ite)
      {        
        // The message of the exception thrown by the user method only goes to the log. The
        // JEMException that is thrown wraps the InvocationTargetException itself.
        String excstr="";
        invocationexc = ite.getTargetException();

        //if method exc is present, get and store
        if (invocationexc != null)
          excstr = invocationexc.getMessage();  
        //JEM exc
        JEMSys.TraceExc(ite, this, JEMSys.TraceLvl5, 
                        "\n\nActivateObj:InvocationTargetException");            
        sdfbus.logOC4JLog ("InvocationTargetException: "+excstr+
                           " in invoking method "+"Method "+
                           usrmethodname+"in "+Handle.getPrintString());
        //add invoca exc to JEMExc
        JEMException JEMexc = new JEMException(JEMException.JEMEXC_ACTIVATIONFAILED, 
                                               "FUNINVTARG", ite);

        //throw  
        throw JEMexc;
      }
      catch (java.lang.NullPointerException exc4)
      {
        JEMSys.TraceExc(exc4, this, JEMSys.TraceLvl5, 
                        "ActivateObj: NullPointerException");
        //throw JEM exc
        sdfbus.logOC4JLog ("NullPointerException in invoking method "+"Method "+
                           usrmethodname+"in "+Handle.getPrintString());
        throw new JEMException(JEMException.JEMEXC_ACTIVATIONFAILED, "NULLPOINTER");
      }
      catch (java.lang.ExceptionInInitializerError exc5)
      {
        JEMSys.TraceExc(exc5, this, JEMSys.TraceLvl5, 
                        "ActivateObj: ExceptionInInitializerError");
        //throw JEM exc
        sdfbus.logOC4JLog ("ExceptionInInitializerError in invoking method "+"Method "+
                           usrmethodname+"in "+Handle.getPrintString());
        throw new JEMException(JEMException.JEMEXC_ACTIVATIONFAILED, "ININITIALIZER");
      }
    }
    catch (JEMException JEMexc)
    {
      // Also reached by the FUNINVILLROLE and OBJNOTFND throws above. popOC4JUser accepts a null
      // user, so restoring here covers both the switched and the unswitched case.
      JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "ActivateObj:JEM exc");
      //pop oc4j user in failure ...
      popOC4JUser(oldUser);
      // Every failure leaves this method as JEMEXC_ACTIVATIONFAILED. Other codes are rewrapped with
      // their message only, which drops the original cause.
      if (JEMexc.getErr() != JEMException.JEMEXC_ACTIVATIONFAILED)
        throw new JEMException(JEMException.JEMEXC_ACTIVATIONFAILED, JEMexc.getMessage());
      else
        throw JEMexc;
    }
    JEMSys.Trace(this, JEMSys.TraceLvl5, "ActivateObj:end");
    return retobjinst;   
  }   

  /**
   * Replaces the current thread's user with the run-as user mapped for this JAR, object and
   * identity. It returns the previous user for popOC4JUser. A null return means the thread state
   * was left unchanged.
   */
  User pushOC4JUser(String ejbJARName, String ejbName, String methodName,
                    String actualPusherUserId)
  {
    JEMSys.Trace(this, JEMSys.TraceLvl5, 
                 "pushOC4JUser: begin; |ejbJARName="+ejbJARName+
                 "|ejbName="+ejbName+"|methodName="+methodName+
                 "|actualPusherUserId="+actualPusherUserId);

    //if no proxy user name specified, do nothing
    if (actualPusherUserId == null)
      return null;

    //get current user      
    //get orion Thread state that has user prop too
    ThreadState state = com.evermind.server.ThreadState.getCurrentState();
    //get user
    User oldUser = state.user;
    // With no current user there would be nothing to restore later, so no switch is made.
    if (oldUser == null)
      return null;

    //get java application obj
    JEMApplication jemapplication = 
          (JEMApplication)JEMSys.getConfigJEMApplication();
    if (jemapplication == null)
      return null;

    //get orion global app mapping
    User newUser = jemapplication.findRunAsUser(ejbJARName, ejbName, 
                                                null, 
                                                actualPusherUserId, false);
    // findRunAsUser is passed null for the third argument and false for the last. A null result
    // leaves the thread's user unchanged.
    if (newUser == null)
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "pushOC4JUser: User Not Found; end");
      return null;  
    }
    else
    {
      //replace the current Thread state's user with new user
      state.user = newUser;     
      JEMSys.Trace(this, JEMSys.TraceLvl5, "pushOC4JUser: newUser set; end");
    }

    return oldUser;
  }

  /**
   * Restores the user saved by pushOC4JUser on the current thread. It must run on the same thread
   * as the push, because the state is looked up per thread.
   */
  void popOC4JUser(User oldUser)
  {
    JEMSys.Trace(this, JEMSys.TraceLvl5, "popOC4JUser: begin");
    if (oldUser == null)
      return;
   
    //get orion Thread state that has user prop too
    ThreadState state = com.evermind.server.ThreadState.getCurrentState();
    //set orign user
    state.user = oldUser;   
    JEMSys.Trace(this, JEMSys.TraceLvl5, "popOC4JUser: oldUser set; end");
  }

  /**
   * Looks up the method by its exact parameter types first. If that fails, it looks for a method
   * of that name with one Object parameter, and if that is also missing the NoSuchMethodException
   * goes to the caller.
   */
  static Method locateMethod(Class usrclass, String usrmethodname, Class[] typeparamarr) 
    throws java.lang.NoSuchMethodException,
           java.lang.SecurityException,
           oracle.aurora.jem.JEMException
  {
    Method usrmethod = null;

    try
    {
      //method(inparams)
      usrmethod = usrclass.getMethod(usrmethodname, typeparamarr);
      JEMSys.Trace(null, JEMSys.TraceLvl5, 
                   "locateMethod: FOUND method(exact match)");
      return usrmethod;
    }
    catch (NoSuchMethodException nsme)
    {
      Class objtypeparamarr[] = new Class[1];
      JEMSys.TraceExc(nsme, null, JEMSys.TraceLvl5,
                      "locateMethod: NoSuchMethodException exc; method()");

      try  
      {
        //method(Object obj)        
        objtypeparamarr[0] = JEMSys.classforName("java.lang.Object");
      }
      catch (ClassNotFoundException cnfe)
      {
        JEMSys.TraceExc(cnfe, null, JEMSys.TraceLvl5, 
                        "locateMethod:class !found exc");
        //throw exc
        throw new JEMException(JEMException.JEMEXC_ACTIVATIONFAILED, "CLASSNOTFND");
      }  
      //find userfun(java.lang.Object obj)
      usrmethod=usrclass.getMethod(usrmethodname, objtypeparamarr);
      JEMSys.Trace(null, JEMSys.TraceLvl5, 
                   "locateMethod: FOUND method(Object  obj)");
      return  usrmethod;
    }
  }

  /**
   * Picks the name of the method to call. Reaction flag bit 32768 forces "create". Otherwise a
   * name found in the handle's poly contract is used, with RxnPeid as the fallback.
   */
  String getInvocationMethodName()  
  {
    //method name selection algorithm based on flag, property, rxnpeid
    String  usrmethodname = null;

    //if reaction flag 32768 is set, use method create
    if (JEMSys.Bit(getReactionFlags(), 32768L) == true)
      usrmethodname = "create";

    //else, user rxnpeid as java method name 
    else
    {
      //override algorithm to get user method name from contract
      if (Handle != null && Handle.getUsePolyContract() != null)
      {
        // The query key joins the JAR, object and reaction peid. For example, JAR "a", object "B"
        // and RxnPeid "onEvent" give "reactionMethodName#a.B.onEvent".
        String querystr = 
               "reactionMethodName#"+
               Handle.getEjbJARName()+"."+Handle.getObjectName()+
               "."+RxnPeid;

        JEMPolyContract usepolyContract = Handle.getUsePolyContract();
        String reactionMethodName = usepolyContract.queryContractDocument(querystr);

        if (reactionMethodName != null)
          usrmethodname = reactionMethodName;
      }
      // Used when there is no contract or the contract has no entry for the key.
      if (usrmethodname == null)
        usrmethodname = RxnPeid;
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, 
            "getInvocationMethodName: usrmethodname="+usrmethodname);
    return usrmethodname;                   
  }

  String getSpecifiedIdentity()
  {
    return Schema.getUserId();
  }

  void setJEMprs(JEMSProcess jemprs)
  {
    JEMprs = jemprs;
  }

  JEMSProcess getJEMprs()
  {
    return JEMprs;
  }

  void setPolytokOp(String polytokop)
  {
    Polytokop = polytokop;
  }

  String getPolytokOp()
  {
    return Polytokop;
  }

  void setPolytokType(String polytoktype)
  {
    Polytoktype = polytoktype;
  }

  String getPolytokType()
  {
    return Polytoktype;
  }

  JEMPolyTuple getPtokFunPolyTuple()
  {
    return PtokFunpolytup;
  }

  JEMPolyTuple getPtokInPolyTuple()
  {
    return PtokInpolytup;
  }

  JEMPolyTuple getPtokRetPolyTuple()
  {
    return PtokRetpolytup;
  }

  public JEMPolyTuple getFunPolyTuple()
  {
    return BuiltFunpolytup;
  }

  public JEMPolyTuple getInPolyTuple()
  {
    return BuiltInpolytup;
  }

  public String getRetIid()
  {
    return RetIid;
  }

  public String getRetAid()
  {
    return RetAid;
  }

  public JEMHandle getJEMHandle()
  {
    return Handle;
  }

  public JEMHandle getRetJEMHandle()
  {
    return RetHandle;
  }

  public JEMTag getCmplTag()
  {
    return Cmpltag;
  }

  public String getProcessPeid()
  {
    return PrsPeid;
  }

  public String getReactionPeid()
  {
    return RxnPeid;
  }

  long getProcessFlags()
  {
    // Computed on every call from PolyTokFlags, so it follows the latest setPolyTokenFlags.
    return JEMSProcess.ConvertFromPolyTokenFlags(PolyTokFlags);
  }

  long getReactionFlags()
  {
    // Reaction-level form of the token flags. FindMethod tests bit 8 of it and
    // getInvocationMethodName tests bit 32768.
    return JEMSReaction.ConvertFromPolyTokenFlags(PolyTokFlags);
  }

  void setPolyTokenFlags(long flags)
  {
    PolyTokFlags = flags;
  }

}

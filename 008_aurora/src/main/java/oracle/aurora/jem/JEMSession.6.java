package oracle.aurora.jem;

/**
 * Each public entry point checks authorization and then pairs setSessCtx with unsetSessCtx on both
 * the normal path and every exception path. sendDataMain and setProcessTimer leave the session
 * context to their callers.
 */
public class JEMSession
{
  JEMDfbus Dfbus;
  JEMTokenProperty EnqDestInfo;

  /**
   * Publishes a data object into the Data Fabric.
   * @param sndjee  The JEMPortHandle (jee).
   * @param sndtupPAR  The initial data object to be published.
   * @param descr     A text description of the token.
   * @param delay    Time delay for the publication of the token.
   * @param polytokflags  The token flags.
   */
  public JEMEmitToken sendData(JEMPortHandle sndjee, JEMTuple sndtupPAR, String descr, long delay, long polytokflags)
                               throws JEMException
  {
    // Local values;
    JEMTuple  sndtup;
    JEMEmitToken request = null;
    // Initialize
    sndtup = null;
    // Do it...
    JEMSys.Trace(this, JEMSys.TraceLvl5, "sendData: begin");
    checkUserAuthorization();
    try{
      setSessCtx();
      ValidateSessFlags("JEMSession.sendData", polytokflags);
      // Only SND port handles can publish. A null context type raises a NullPointerException,
      // which the generic catch wraps.
      if(sndjee == null || !sndjee.getCtxType().equals("JEMPORTHANDLETYPE_SND"))
      {
        JEMSys.Trace(this, JEMSys.TraceLvl2, "sendData: ERROR: invalid jee");
        throw new JEMException(2, "INVALID_ARGS");
      }
      sndtup = JEMTuple.DeepCopy(sndtupPAR);

      String retiid = sndjee.getIid();
      String retaid = sndjee.getAid();
      JEMHandle rethandle = sndjee.getJEMHandle();
      JEMPolyTuple chkpolytup = sndjee.getChkPolyTuple();
      // This overload runs checkUserAuthorization and setSessCtx/unsetSessCtx again, so on this
      // path both run twice and the inner unsetSessCtx runs before the outer one.
      request = sendData(retiid, retaid, rethandle, chkpolytup, sndtup, descr, delay, polytokflags);
      unsetSessCtx();
    }catch(JEMException JEMexc){
      JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "sendData: JEM exc");
      unsetSessCtx();
      throw JEMexc;
    }catch(Exception exc){
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "sendData: exc");
      unsetSessCtx();
      // Any failure that is not a JEMException reaches the caller as a JEMException with code 2,
      // an empty message and the original exception as its cause.
      throw new JEMException(2, "", exc);
    }
    JEMSys.Trace(this, JEMSys.TraceLvl5, "sendData: end");
    return request;
  }

  /*
   * Publishes a data object into the Data Fabric.
   */
  JEMEmitToken sendData
  (String sndiid, String sndaid, JEMHandle sndhandle, JEMPolyTuple chkpolytup, JEMTuple sndtupPAR, String descr, long delay, long polytokflags)
  throws JEMException
  {
    // Local values
    JEMEmitToken request = null;
    JEMSys.Trace(null, JEMSys.TraceLvl5, "sendData:begin");
    checkUserAuthorization();
    try{
      setSessCtx();
      request = sendDataMain(sndiid, sndaid, sndhandle, chkpolytup, sndtupPAR, descr, delay, polytokflags);
      unsetSessCtx();
      return request;
    }catch(JEMException JEMexc){
      JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "sendData: JEM exc");
      unsetSessCtx();
      throw JEMexc;
    }catch(Exception exc){
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "sendData: exc");
      unsetSessCtx();
      throw new JEMException(2, "", exc);
    }
  }

  /**
   * Publishes a data object into the Data Fabric.
   * @param sndjee  The JEMPortHandle (jee) port handle.
   * @param sndtupPAR  The initial data object to be published.
   * @param descr  A text description of the data object.
   * @param delay   The time delay for publication of the data object.
   * @param polytokflags The token flags.
   */
  JEMEmitToken sendDataInternal(JEMPortHandle sndjee, JEMTuple sndtupPAR, String descr, long delay, long polytokflags)
                                throws JEMException
  {
    // Local values;
    JEMTuple  sndtup;
    JEMEmitToken request = null;
    // Initialize
    sndtup = null;
    // Do it...
    JEMSys.Trace(this, JEMSys.TraceLvl5, "sendDataInternal: begin");
    // This is the same as sendData(JEMPortHandle, ...) except that it does not call
    // checkUserAuthorization.
    try{
      setSessCtx();
      ValidateSessFlags("JEMSession.sendDataInternal", polytokflags);
      if(sndjee == null || !sndjee.getCtxType().equals("JEMPORTHANDLETYPE_SND"))
      {
        JEMSys.Trace(this, JEMSys.TraceLvl2, "sendDataInternal: ERROR: invalid jee");
        throw new JEMException(2, "INVALID_ARGS");
      }
      sndtup = JEMTuple.DeepCopy(sndtupPAR);

      String retiid = sndjee.getIid();
      String retaid = sndjee.getAid();
      JEMHandle rethandle = sndjee.getJEMHandle();
      JEMPolyTuple chkpolytup = sndjee.getChkPolyTuple();
      request = sendDataMain(retiid, retaid, rethandle, chkpolytup, sndtup, descr, delay, polytokflags);
      unsetSessCtx();
    }catch(JEMException JEMexc){
      JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "sendDataInternal: JEM exc");
      unsetSessCtx();
      throw JEMexc;
    }catch(Exception exc){
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "sendDataInternal: exc");
      unsetSessCtx();
      throw new JEMException(2, "", exc);
    }
    JEMSys.Trace(this, JEMSys.TraceLvl5, "sendDataInternal: end");
    return request;
  }

  /**
   * Publishes a data object into the Data Fabric.
   * @param sndiid  The application instance id.
   * @param sndaid  The application id.
   * @param sndhandle  The data object handle.
   * @param chkpolytup    A polytuple the sent tags are checked against.
   * @param sndtupPAR   The data object to be published.
   * @param descr  A text description of the data object.
   * @param delay   The time delay for publication of the data object.
   * @param polytokflags The token flags.
   */
  JEMEmitToken sendDataInternal
  (String sndiid, String sndaid, JEMHandle sndhandle, JEMPolyTuple chkpolytup, JEMTuple sndtupPAR, String descr, long delay, long polytokflags)
  throws JEMException
  {
    // Local values
    JEMEmitToken request = null;
    JEMSys.Trace(null, JEMSys.TraceLvl5, "sendData:begin");
    try{
      setSessCtx();
      request = sendDataMain(sndiid, sndaid, sndhandle, chkpolytup, sndtupPAR, descr, delay, polytokflags);
      unsetSessCtx();
      return request;
    }catch(JEMException JEMexc){
      JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "sendData: JEM exc");
      unsetSessCtx();
      throw JEMexc;
    }catch(Exception exc){
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "sendData: exc");
      unsetSessCtx();
      throw new JEMException(2, "", exc);
    }
  }

  // sendDataMain
  JEMEmitToken sendDataMain
  (String sndiid, String sndaid, JEMHandle sndhandle, JEMPolyTuple chkpolytup, JEMTuple sndtupPAR, String descr, long delay, long polytokflags)
  throws JEMException
  {
    // Local values;
    JEMPolyTuple sndpolytup;
    JEMTuple sndtup;
    JEMPolyToken polytoken;
    JEMEmitToken request;
    //
    // Initialize
    sndpolytup = null;
    sndtup = null;
    polytoken = null;
    request = null;
    // Do it...
    JEMSys.Trace(null, JEMSys.TraceLvl5, "sendDataMain:begin");
    try{
      // Verify and process sndtup parameter...
      sndtup = JEMTuple.DeepCopy(sndtupPAR);
      if(sndtup == null)
      {
        // null sndtup parameter is invalid...
        JEMSys.Trace(null, JEMSys.TraceLvl5, "sendDataMain: !sndtupPAR; ret");
        throw new JEMException(2, "NULL_ARGS");
      }
      // The null tests come first, so IidIsInvalid and AidIsInvalid never receive null.
      if(sndiid == null || Dfbus.IidIsInvalid(sndiid))
      {
        // sndiid is invalid...
        JEMSys.Trace(null, JEMSys.TraceLvl2, "sendDataMain: ERROR: invalid iid");
        throw new JEMException(2, "INVALID_ARGS");
      }
      if(sndaid == null || JEMDfbus.AidIsInvalid(sndaid))
      {
        // sndaid is invalid...
        JEMSys.Trace(null, JEMSys.TraceLvl2, "sendDataMain: ERROR: invalid aid");
        throw new JEMException(2, "INVALID_ARGS");
      }
      // Process parameters... (512 is the TOKSTREAM tuple flag)
      long sndtupflags = sndtup.getFlags();
      // Tuples carrying the TOKSTREAM flag are refused here, before the session flags are checked.
      if(JEMSys.Bit(sndtupflags, 512L))
      {
        JEMSys.Trace(this, JEMSys.TraceLvl2, "ERROR: TOKSTREAM flag is not allowed");
        throw new JEMException(2, "INVALID_ARGS");
      }

      ValidateSessFlags("JEMSession.sendDataMain", polytokflags);

      // Prepare to enqueue the token
      sndpolytup = new JEMPolyTuple("TUPTYPE_SND");
      sndpolytup.AddTuple(sndtup);
      // Validate sndpolytup...
      if(!sndpolytup.HasAllTypes("TUPTYPE_SND") || sndpolytup.IsInvalid() || sndpolytup.HasAnyConstTags() || sndpolytup.HasDupTags() || sndpolytup.HasAnyNonSerializableData())
      {
        // sndpolytup is invalid...
        JEMSys.Trace(this, JEMSys.TraceLvl2, "sendDataMain: ERROR: invalid snd polytup");
        throw new JEMException(2, "INVALID_ARGS");
      }
      // Validate sndhandle...
      if(sndhandle == null || sndhandle.getType() != 6 || (sndhandle.IsPrimaryKeyNull() && sndpolytup.HasAnyObjTags()))
      {
        // sndhandle is invalid...
        JEMSys.Trace(null, JEMSys.TraceLvl2, "sendDataMain: ERROR: sndhandle is null or invalid");
        // The NULL_ARGS code is used here even when the handle is non-null but of the wrong type.
        throw new JEMException(2, "NULL_ARGS");
      }
      // Validate optional chkpolytup against sndpolytup ... if chkpolytup is null, use sndpolytup itself
      if(chkpolytup == null){
        // With no check polytuple given, the tag comparison below compares sndpolytup with itself.
        chkpolytup = sndpolytup;
      }
      // Only a CmpByTag result of 2 rejects the send; any other result lets it through.
      if(JEMPolyTuple.CmpByTag(chkpolytup, sndpolytup, 4) == 2)
      {
        // chkpolytup isn't valid...
        JEMSys.Trace(this, JEMSys.TraceLvl2, "sendDataMain: ERROR: invalid snd tag");
        throw new JEMException(2, "INVALID_ARGS");
      }
      // Now start building the token...
      polytoken = new JEMPolyToken(
        delay,
        "TOKOP_SND",
        "TOKTYPE_DATA",
        "TOKRS_NORMAL",
        sndiid,
        sndaid,
        null,
        null,
        sndhandle,
        null,
        null,
        null,
        null,
        null,
        sndpolytup,
        null,
        null,
        polytokflags);
      // Set polytoken description
      polytoken.setDescription(descr);  // set description
      // The destination is fixed from EnqDestInfo after the description is set and before the
      // enqueue, so the queued token already carries it.
      JEMDfbus.fixEnqDest(polytoken, EnqDestInfo);
      // The emit token is built only after the enqueue returns, so a failed enqueue returns no
      // token.
      Dfbus.EnqPolyTokenDefer(polytoken, polytokflags);
      // The returned handle carries only iid, aid and handle, with no check polytuple or peids,
      // even when the caller's port handle had them.
      JEMPortHandle request_jee = new JEMPortHandle("JEMPORTHANDLETYPE_SND",sndiid,sndaid,sndhandle,null,null,null,null);
      request = new JEMEmitToken("JEMEMITTOKENTYPE_SESSION_SEND", request_jee,null,sndpolytup,null,null,polytoken);
    }
    // ...post-processing...
    catch(JEMException jemexc)
    {
      // No session context is unset here; the callers do that.
      JEMSys.TraceExc(jemexc, null, JEMSys.TraceLvl5, "sendDataMain: jemexc");
      throw jemexc;
    }
    catch(Exception exc)
    {
      JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "sendDataMain: exc");
      throw new JEMException(2, "", exc);
    }
    JEMSys.Trace(null, JEMSys.TraceLvl5, "sendDataMain:end");
    return request;
  }

  /**
   * Creates and implicitly starts a timer.
   * @param jee  The port handle.
   * @param funpolytupPAR   The optional signature of a function or of one or more methods.
   * @param inpolytupPAR    The optional calling arguments for the above function.
   * @param timeout   Time elapsed before the timer expires; must not be zero.
   * @param descr    An optional text description.
   * @param polytokflags The token flags.
   */
  public JEMEmitToken setTimer
  (JEMPortHandle jee, JEMPolyTuple funpolytupPAR, JEMPolyTuple inpolytupPAR, long timeout, String descr, long polytokflags)
  throws JEMException
  {
    // Local values;
    JEMPolyTuple funpolytup, inpolytup;
    String      iid, aid;
    JEMHandle handle;
    String prspeid;
    JEMPolyTuple chkpolytuple;
    JEMEmitToken request = null;
    // Initialize
    funpolytup = null;
    inpolytup = null;
    iid = null;
    aid = null;
    handle = null;
    prspeid = null;
    chkpolytuple = null;
    // Do it...
    JEMSys.Trace(this, JEMSys.TraceLvl5, "setTimer: begin");
    checkUserAuthorization();
    try
    {
      setSessCtx();
      // parametre checking...
      // JEMPortHandle...
      if(jee == null)
      {
        // jee is invalid...
        JEMSys.Trace(this, JEMSys.TraceLvl2, "setTimer: ERROR: jee == null");
        throw new JEMException(2, "NULL_ARGS");
      }
      // Timers need a MATCH port handle.
      if(!jee.getCtxType().equals("JEMPORTHANDLETYPE_MATCH"))
      {
        // jee is invalid...
        JEMSys.Trace(this, JEMSys.TraceLvl2, "setTimer: ERROR: invalid jee; Type must be CALL");
        throw new JEMException(2, "INVALID_ARGS");
      }
      // Only zero is rejected; nothing here checks the sign of the timeout.
      if (timeout == 0)
      {
        JEMSys.Trace(this, JEMSys.TraceLvl2, "setTimer: ERROR: invalid timeout value");
        throw new JEMException(2, "INVALID_ARGS");
      }
      // verify and process input parameters...
      funpolytup = JEMPolyTuple.DeepCopy(funpolytupPAR);
      inpolytup = JEMPolyTuple.DeepCopy(inpolytupPAR);
      iid = jee.getIid();
      aid = jee.getAid();
      handle = jee.getJEMHandle();
      prspeid = jee.getProcessPeid();
      // The check polytuple is used only for the exactly-one test below and is not passed on.
      chkpolytuple = jee.getChkPolyTuple();
      // flags
      ValidateSessFlags("JEMSession.setTimer", polytokflags);
      // exactly one of prspeid and chkpolytuple must be set
      if ((prspeid != null && chkpolytuple != null) || (prspeid == null && chkpolytuple == null))
      {
        JEMSys.Trace(this, JEMSys.TraceLvl2, "setTimer: ERROR: invalid(prspeid, chkpolytuple)");
        throw new JEMException(2, "INVALID_ARGS");
      }
      // Timer call...
      if (jee.getCtxType().equals("JEMPORTHANDLETYPE_MATCH"))
        request = setProcessTimer(jee, funpolytup, inpolytup, timeout, descr, polytokflags);
      unsetSessCtx();
    }
    catch(JEMException JEMexc)
    {
      JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "setTimer: JEM exc");
      unsetSessCtx();
      throw JEMexc;
    }
    catch(Exception exc)
    {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "setTimer: exc");
      unsetSessCtx();
      throw new JEMException(2, "", exc);
    }
    // Return
    JEMSys.Trace(this, JEMSys.TraceLvl5, "setTimer: end");
    return request;
  }

  // setProcessTimer
  JEMEmitToken setProcessTimer(JEMPortHandle jee, JEMPolyTuple funpolytupPAR, JEMPolyTuple inpolytupPAR, long timeout, String descr, long polytokflags) throws JEMException
  {
    // Local values;
    JEMPolyTuple  funpolytup, inpolytup;
    String iid, aid;
    JEMHandle handle;
    String prspeid;
    JEMPolyToken  polytoken;
    JEMEmitToken request;
    // Initialize
    funpolytup = null;
    inpolytup = null;
    iid = null;
    aid = null;
    handle = null;
    prspeid = null;
    polytoken = null;
    request = null;
    // Do it...
    JEMSys.Trace(this, JEMSys.TraceLvl5, "setProcessTimer: begin");
    try
    {
      // process parameters...
      funpolytup = JEMPolyTuple.DeepCopy(funpolytupPAR);
      inpolytup = JEMPolyTuple.DeepCopy(inpolytupPAR);
      iid = jee.getIid();
      aid = jee.getAid();
      handle = jee.getJEMHandle();
      prspeid = jee.getProcessPeid();
      // flags
      ValidateSessFlags("JEMSession.setProcessTimer", polytokflags);
      // validate arguments...
      // JEMHandle handle...
      if(handle.IsPrimaryKeyNull())
      {
        // handle is invalid...
        JEMSys.Trace(this, JEMSys.TraceLvl2, "setProcessTimer: ERROR: invalid handle primary key");
        throw new JEMException(2, "INVALID_ARGS");
      }
      // queue handle types (4 and 5) are not allowed
      if(handle.getType() == 4 || handle.getType() == 5)
      {
        // handle is invalid...
        JEMSys.Trace(this, JEMSys.TraceLvl2, "setProcessTimer: ERROR: invalid handle type, QUE");
        throw new JEMException(2, "INVALID_ARGS");
      }
      // JEMPolyTuple funpolytup and inpolytup...
      if(funpolytup != null && inpolytup == null)
      {
        // funpolytup requires inpolytup
        JEMSys.Trace(this, JEMSys.TraceLvl2, "setProcessTimer: ERROR: fun polytup != null && inpolytup == null");
        throw new JEMException(2, "INVALID_ARGS");
      }
      // Fix the call-in tags of the polytuples
      if(funpolytup != null)
        funpolytup.FixCallInTags(Dfbus, prspeid, true);
      if(inpolytup != null)
        inpolytup.FixCallInTags(Dfbus, prspeid, true);
      // Build funpolytup from inpolytup when none is given
      if(funpolytup == null && inpolytup != null)
      {
        funpolytup = inpolytup.BuildFunPolyTuple(null);
      }
      // Final V/V funpolytup ...
      if(funpolytup != null)
      {
        // 'funpolytup' is not null; validate...
        if(!funpolytup.HasAllTypes("TUPTYPE_FUNSIGN") || funpolytup.IsInvalid() || funpolytup.HasAnyConstTags()
          || funpolytup.HasDupTags() || funpolytup.HasAnyObjTags() || funpolytup.HasAnyGlbTags() || funpolytup.HasAnyIxnTags()
          || funpolytup.HasAnyNullIndx() || !funpolytup.HasAllNullDataValue())
        {
          // 'funpolytup' is invalid...
          JEMSys.Trace(this, JEMSys.TraceLvl2, "setProcessTimer: ERROR: invalid fun polytup");
          throw new JEMException(2, "INVALID_ARGS");
        }
      }
      // Final V/V inpolytup ...
      if(inpolytup != null)
      {
        // 'inpolytup' is not null; validate...
        if(inpolytup.IsInvalid() || inpolytup.HasAnyConstTags() || inpolytup.HasDupTags() || inpolytup.HasAnyNonSerializableData()
          || !inpolytup.HasAllTypes("TUPTYPE_CALL") || inpolytup.HasAnyGlbTags() || inpolytup.HasAnyIxnTags() || inpolytup.HasAnyObjTags())
        {
          // 'inpolytup' is invalid...
          JEMSys.Trace(this, JEMSys.TraceLvl2, "setProcessTimer: ERROR: invalid in polytup");
          throw new JEMException(2, "INVALID_ARGS");
        }
      }
      // Create token
      polytoken = new JEMPolyToken(
        timeout,
        "TOKOP_CALL",
        "TOKTYPE_ACTION",
        "TOKRS_NORMAL",
        iid,
        aid,
        null,
        null,
        handle,
        null,
        prspeid,
        prspeid,
        null,
        funpolytup,
        inpolytup,
        null,
        null,
        polytokflags);
      // Set polytoken description
      polytoken.setDescription(descr); // Set description
      // Enqueue to data fabric
      Dfbus.EnqPolyTokenDefer(polytoken, polytokflags);
      JEMPortHandle request_jee = new JEMPortHandle("JEMPORTHANDLETYPE_MATCH",iid,aid,handle,null,null,null,null);
      // The returned token holds funpolytup as used, including one built from inpolytup.
      request = new JEMEmitToken("JEMEMITTOKENTYPE_SESSION_TIMER", request_jee, funpolytup, inpolytup, null, null, polytoken);
    }
    catch(JEMException JEMexc)
    {
      JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "SendProcessTimer: JEM exc");
      throw JEMexc;
    }
    catch(Exception exc)
    {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "SendProcessTimer: exc");
      throw new JEMException(2, "", exc);
    }
    // Return
    JEMSys.Trace(this, JEMSys.TraceLvl5, "setProcessTimer: end");
    return request;
  }

  /**
   * Retrieves active data for the current user.
   * @param datiid   The application instance id.
   * @param dataid  The application id.
   * @param dathandle  The data handle.
   * @param datprspeid The process peid.
   * @param usrtagtxt  The user tag text; must not be null.
   */
  public JEMDataToken retrieveActiveData
  (String datiid, String dataid, JEMHandle dathandle, String datprspeid, String usrtagtxt)
  throws JEMException
  {
    // Local values;
    JEMTuple        rettup;
    rettup = null;        // initialize
    // Do it...
    JEMSys.Trace(this, JEMSys.TraceLvl5, "retrieveActiveData: begin; |iid=" + datiid + "|aid=" + dataid + "|tag=" + usrtagtxt);
    // The null tag is rejected before authorization is checked.
    if(usrtagtxt == null)
    {
      // usrtagtxt is invalid...
      JEMSys.Trace(this, JEMSys.TraceLvl5, "retrieveActiveData: ERROR: usrtagtxt is null");
      throw new JEMException(2, "NULL_ARGS");
    }
    checkUserAuthorization();
    // The other arguments are passed on unchecked. Unlike the send and timer methods, this method
    // sets no session context.
    return retrieveActiveDataMain(getDfbusname(), getSchema().getUserId(), datiid, dataid, dathandle, datprspeid, usrtagtxt);
  }
}

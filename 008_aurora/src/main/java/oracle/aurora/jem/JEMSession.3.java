package oracle.aurora.jem;

import javax.jms.BytesMessage;
import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * Each operation sets the session context, works through Dfbus, and unsets the context before
 * rethrowing. Errors reach callers as JEMException.
 */
public class JEMSession 
{

/**
 * Supplies the home handle, destination lookup and new ids for this session's operations.
 */
JEMDfbus Dfbus;

/*
 * Waits for a reaction-response; returns null if none is received.
 */

JEMEmitToken receiveReactionResponseMain(String iid, String aid, JEMHandle handle, String prspeid, int indx, String appgroupname, long recvwait)
       throws JEMException
{ JEMEmitToken request = null;
  JEMProcessHandle prshdl = null;
  JEMTag rettag = null;

  JEMSys.Trace(this, JEMSys.TraceLvl5, 
        "receiveReactionResponseMain:begin");

  // Authorization is checked before the try block, so its failure is not wrapped and the session
  // context is never set.
  checkUserAuthorization();

  try {
       setSessCtx();

       String ixnoriginatoruserid = getSchema().getUserId();

       if (iid != null && aid != null && handle != null) {
          aid = JEMDfbus.fixAid(aid, handle, prspeid);
          prshdl = new JEMProcessHandle(iid, aid, prspeid, null, null, 
                                        appgroupname, ixnoriginatoruserid);
           // A return-tag filter is built only when a process peid is given. Without one, any
           // response for the user and correlation id can match.
           if (prspeid != null)   
               rettag = JEMTag.getRetTagByIndx(indx, iid, aid, prspeid);
       }

       String destname = nameOf("FQ");

       // The home handle is deep-copied so that setting the application group below does not
       // change the handle held by Dfbus.
       JEMHandle homehandle = JEMHandle.DeepCopy(Dfbus.getHomeHandle());
       homehandle.setAppGroupName(appgroupname);
       JEMTpc dest = (JEMTpc)Dfbus.FindDest(homehandle, destname);

       // A destination is created only when none is registered under the FQ name for this
       // application group.
       if (dest == null) {
            dest = new JEMTpc(this, null, null, 
                              JEMSys.JEM_SRVUSER,
                              nameOf("QT"), destname, null,
                              "SYS.AQ$_JMS_BYTES_MESSAGE",
                              "AQQueueProperty.NORMAL_QUEUE", 
                              "JEMDESTOP_FOREIGN", 
                              "JEMTPCDIR_PUBRCV");
              // this JEMTpc contains connection info for fq.
              dest.setTpcPubSubName(appgroupname);
       }

       if (prshdl != null) {
         String corrid = prshdl.getKey();

         // The correlation-id selector is set first and the filters are added after it, so the
         // response must belong to this process handle and to this user.
         dest.setMsgSelector(JEMTpc.getCorrIdSelector(corrid));
       }

       // Matches only where the user id sits between two '|' characters. For example, SCOTT
       // matches "|ADMIN|SCOTT|" but not "|SCOTTY|".
       String filter = "JEM_IxnOriginatorUserId like '%|" + 
                        ixnoriginatoruserid + "|%'";
       dest.addFilterToMsgSelector(filter);

       if (rettag != null) {
          String filterRetTagTxt = "JEM_RetTagTxt = '" + 
                                    rettag.toString() + "'";
          dest.addFilterToMsgSelector(filterRetTagTxt);
       }

       // The timeout must be set before the connection is initialised and started. It bounds how
       // long Receive waits.
       dest.setTimeout(recvwait);
       dest.InitTpc();
       dest.StartTpcConnection(true);
       dest.CreateDurableSubscriber();

            Message rcvmsg = dest.Receive(null);

            // A timed-out receive yields null, and the method then returns null rather than
            // throwing.
            if (rcvmsg == null)
                 return(null);

            byte []msgdata = JEMTpc.getMsgData((BytesMessage)rcvmsg);
            // The payload is expected to inflate to a JEMPolyToken. Any other type fails the cast,
            // and that failure is rethrown as JEMException code 2.
            JEMPolyToken matchpolytoken = (JEMPolyToken)JEMObj.Inflate(msgdata);
            matchpolytoken.Print("receiveReactionResponseMain: received response");
            JEMPolyTuple matchpolytup = matchpolytoken.getInPolyTuple();

            // The RET port handle is built from the return fields carried in the received token,
            // with no check tuple.
            JEMPortHandle request_jee =
                  new JEMPortHandle("JEMPORTHANDLETYPE_RET", 
                                    matchpolytoken.getRetIid(), 
                                    matchpolytoken.getRetAid(), 
                                    matchpolytoken.getRetJEMHandle(), 
                                    matchpolytoken.getProcessPeid(),
                                    matchpolytoken.getReactionPeid(), 
                                    matchpolytoken.getRid(),
                                    null);   // no chk tup
            request = 
               new JEMEmitToken("JEMEMITTOKENTYPE_SESSION_RECV",
                                 request_jee, null, matchpolytup, 
                                 null,null, matchpolytoken);

        unsetSessCtx();
  } catch (JEMException JEMexc) {
        JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "receiveReactionResponseMain: JEM exc");
        unsetSessCtx();
        throw JEMexc;
  } catch (Exception exc) {
        JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "receiveReactionResponseMain: exc");
        unsetSessCtx();
        // Non-JEM exceptions are wrapped as JEMException code 2 with the cause kept. JEMExceptions
        // are rethrown unchanged. The session context is unset on both paths.
        throw new JEMException(2, "", exc);
  }

  JEMSys.Trace(this, JEMSys.TraceLvl5, 
      "receiveReactionResponseMain:end");
    
  return(request);
}

/*
 * This call is non-blocking.
 */

public void setListenerForReactionResponse(String appgroupname, JEMSessionListener jemsesslis)
  throws JEMException
{
   // An application group that is null or empty is rejected before any session context is set.
   if (appgroupname == null || appgroupname.equals("")) {
        JEMSys.Trace(this, JEMSys.TraceLvl2, 
                    "setListenerForReactionResponse: ERROR: " + 
                    "some input param is null"); 
        throw new JEMException(2, "NULL_ARGS");
   }

   setListenerForReactionResponseMain(null, null, null, null, 
                   appgroupname, jemsesslis);
}

public void setListenerForReactionResponse(String iid, String aid, JEMHandle handle, 
                        String prspeid, JEMSessionListener jemsesslis)
       throws JEMException
{

  // A default aid is accepted only together with a process peid.
  if (iid == null || aid == null || handle == null ||
      JEMDfbus.AidIsInvalid(aid) ||
      (JEMDfbus.isDefaultAid(aid) && prspeid == null)) {
         JEMSys.Trace(this, JEMSys.TraceLvl2, 
                    "setListenerForReactionResponse: ERROR: " + 
                    "some input param is invalid"); 
         throw new JEMException(2, "INVALID_ARGS");
   }

   // The application group is taken from the handle's publisher name.
   setListenerForReactionResponseMain(iid, aid, handle, prspeid,
                     handle.getTpcPubName(), jemsesslis);
}

public void setListenerForReactionResponseMain(String iid, String aid, JEMHandle handle, 
                        String prspeid, String appgroupname, 
                        JEMSessionListener jemsesslis)
       throws JEMException
{
  JEMTuple matchtup = null;
  JEMProcessHandle prshdl = null;

  JEMSys.Trace(this, JEMSys.TraceLvl5, 
      "setListenerForReactionResponseMain:begin");

  if (jemsesslis == null) {
     JEMSys.Trace(this, JEMSys.TraceLvl2, 
            "setMessageListenerMain: ERROR: jemsesslis is null");
     throw new JEMException(2, "NULL_ARGS");
  }

  // Listeners that are not JEMSessionListener instances are rejected with INVALID_ARGS.
  if (!JEMObj.IsClass(jemsesslis, 
                      "oracle.aurora.jem.JEMSessionListener")) {
    JEMSys.Trace(this, JEMSys.TraceLvl5, 
             "setMessageListenerMain: msglis not implement javax.jms.MessageListener");
    throw new JEMException(2, "INVALID_ARGS");
  }

  checkUserAuthorization();

  try {

        setSessCtx();

        String ixnoriginatoruserid = getSchema().getUserId();

        // Unlike the blocking receive, a correlation selector is built only when prspeid is also
        // given. Otherwise the listener gets every response for this user in the application
        // group.
        if (iid != null && aid != null && handle != null && prspeid != null) {
           aid = JEMDfbus.fixAid(aid, handle, prspeid);
           prshdl = new JEMProcessHandle(iid, aid, prspeid, prspeid,
                                         null, 
                                         appgroupname, ixnoriginatoruserid);
        }

        String destname = nameOf("FQ");

        JEMHandle homehandle = JEMHandle.DeepCopy(Dfbus.getHomeHandle());
        homehandle.setAppGroupName(appgroupname);
        JEMTpc dest = (JEMTpc)Dfbus.FindDest(homehandle, destname);

        if (dest == null) {
              dest = new JEMTpc(this, null, null, 
                                JEMSys.JEM_SRVUSER,
                                nameOf("QT"), destname, null, 
                                "SYS.AQ$_JMS_BYTES_MESSAGE", 
                                "AQQueueProperty.NORMAL_QUEUE", 
                                "JEMDESTOP_FOREIGN", 
                                "JEMTPCDIR_PUBRCV");

              // this JEMTpc contains connection info for fq.

              dest.setTpcPubSubName(appgroupname);
          }

          if (prshdl != null) {
            String corrid = prshdl.getKey();

            dest.setMsgSelector(JEMTpc.getCorrIdSelector(corrid));
          }

          String filter = "JEM_IxnOriginatorUserId like '%|" + 
                          ixnoriginatoruserid + "|%'";
          dest.addFilterToMsgSelector(filter);

          dest.InitTpc();
          dest.StartTpcConnection(true);
          dest.CreateDurableSubscriber();

          // Set listener on JEMTpc -- used as JEMSession receiver

          MessageListener msglis = 
             new JEMInternalSessionListener(dest, jemsesslis);

          // The listener is attached only after the durable subscriber exists. The call returns
          // without waiting for a message.
          dest.setMessageListener(msglis);

          unsetSessCtx();
   } catch (JEMException JEMexc) {
         JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, 
                         "setListenerForReactionResponseMain: JEM exc");
         unsetSessCtx();
         throw JEMexc;
   } catch (Exception exc) {
         JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, 
                         "setListenerForReactionResponseMain: exc");
         unsetSessCtx();
         throw new JEMException(2, "", exc);
   }

   JEMSys.Trace(this, JEMSys.TraceLvl5, 
        "setListenerForReactionResponseMain:end");
}

/*
 * JEMSession APIs in support of legs
 */

public JEMPortHandle createCallPortHandle(String iid, String aid, 
   JEMHandle handle, String prspeid, JEMPolyTuple chkpolytuplePAR) 
     throws JEMException
{ 
  JEMPolyTuple chkpolytuple = null;
  JEMPortHandle jee = null;
  
  JEMSys.Trace(this, JEMSys.TraceLvl5, 
      "createCallPortHandle: begin");

  try {
   setSessCtx();

   // The caller's tuple is deep-copied, so checking and tag fixing never change the caller's
   // object.
   chkpolytuple = JEMPolyTuple.DeepCopy(chkpolytuplePAR);
   JEMPortHandle.checkCallPortHandle(iid, aid, handle, prspeid, chkpolytuple);

   // Missing iid and aid are generated after the check, so the check must accept nulls here.
   if (iid == null)
        iid = Dfbus.NewIid();

   if (aid == null)
        aid = Dfbus.NewAid();

   // fixAid runs after generation, so a freshly generated aid is adjusted too.
   aid = JEMDfbus.fixAid(aid, handle, prspeid);

   jee = new JEMPortHandle("JEMPORTHANDLETYPE_MATCH", iid, aid, 
                            handle, prspeid, null, null, chkpolytuple);

   unsetSessCtx();
  } catch (JEMException JEMexc) {
   JEMSys.Trace(this, JEMSys.TraceLvl5, 
         "createCallPortHandle: JEM exc");
   unsetSessCtx();
   throw JEMexc;
  } catch (Exception exc) {
   JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, 
                   "createCallPortHandle: exc");
   unsetSessCtx();
   throw new JEMException(2, "", exc);
  }

  JEMSys.Trace(this, JEMSys.TraceLvl5, 
      "createCallPortHandle: end");

  return(jee);
}

public JEMPortHandle createMatchPortHandle(String prspeid, 
     String rxnpeid, JEMPolyTuple chkpolytuplePAR) 
      throws JEMException
{
  JEMPolyTuple chkpolytuple = null;
  JEMPortHandle jee = null;

  JEMSys.Trace(this, JEMSys.TraceLvl5, 
      "createMatchPortHandle: begin");
  try {
   setSessCtx();

   chkpolytuple = JEMPolyTuple.DeepCopy(chkpolytuplePAR);
   JEMPortHandle.checkMatchPortHandle(prspeid, rxnpeid, chkpolytuple);

   jee = new JEMPortHandle("JEMPORTHANDLETYPE_CALL", null, null, null, 
                            prspeid, rxnpeid, null, chkpolytuple);

   unsetSessCtx();
  } catch (JEMException JEMexc) {
   JEMSys.Trace(this, JEMSys.TraceLvl5, 
         "createMatchPortHandle: JEM exc");
   unsetSessCtx();
   throw JEMexc;
  } catch (Exception exc) {
   JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, 
                   "createMatchPortHandle: exc");
   unsetSessCtx();
   throw new JEMException(2, "", exc);
  }

  JEMSys.Trace(this, JEMSys.TraceLvl5, 
      "createMatchPortHandle: end");

  return(jee);
}

/**
 * Unlike the public wrappers, this does not set or unset the session context. Callers must already
 * hold it.
 */
JEMPortHandle createReturnPortHandleInternal(String chandleid, String curaid, 
                                             JEMHandle curhandle, String curprspeid,
                                             String retiid, String retaid, 
                                             JEMHandle rethandle, String retprspeid,
                                             JEMPolyTuple chkpolytuplePAR) 
      throws JEMException
{
  JEMPolyTuple chkpolytuple = null;
  JEMPortHandle jee = null;

  JEMSys.Trace(this, JEMSys.TraceLvl5, 
      "createReturnPortHandleInternal: begin");
  try {
   chkpolytuple = JEMPolyTuple.DeepCopy(chkpolytuplePAR);
   JEMPortHandle.checkReturnPortHandle(chandleid,curaid, curhandle, curprspeid, 
                                       retiid,retaid, rethandle, retprspeid, chkpolytuple);

   curaid = JEMDfbus.fixAid(curaid, curhandle, curprspeid);
   retaid = JEMDfbus.fixAid(retaid, rethandle, retprspeid);

   // The tags use the aid after fixAid, so this step must follow the adjustment above.
   chkpolytuple.FixCallRetTags(chandleid, curaid, curprspeid);

   // Only the return-side ids go into the handle. The current-side ids only shape the tuple's
   // tags.
   jee = new JEMPortHandle("JEMPORTHANDLETYPE_RET", retiid, retaid, 
                            rethandle, null, null, null, chkpolytuple);
  } catch (JEMException JEMexc) {
   JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, 
         "createReturnPortHandleInternal: JEM exc");
   throw JEMexc;
  } catch (Exception exc) {
   JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, 
                   "createReturnPortHandleInternal: exc");
   throw new JEMException(2, "", exc);
  }

  JEMSys.Trace(this, JEMSys.TraceLvl5, 
      "createReturnPortHandleInternal: end");

  return(jee);
}

/*
 *  Returned port handle is PROCESS-qualified
 *
 *  Uses current session in context. 
 */

public JEMPortHandle createReturnPortHandle(String chandleid, String curaid, 
                                            JEMHandle curhandle, String curprspeid,
                                            String retiid, String retaid, 
                                            JEMHandle rethandle, String retprspeid,
                                            JEMPolyTuple chkpolytuplePAR) 
      throws JEMException
{
  JEMPortHandle jee = null;
    
  JEMSys.Trace(this, JEMSys.TraceLvl5, 
      "createReturnPortHandle: begin");
  try {
   // The session context wraps the internal call and is unset again before any exception is
   // rethrown.
   setSessCtx();

   jee = createReturnPortHandleInternal(chandleid, curaid, curhandle, curprspeid,
                                        retiid,retaid, rethandle, retprspeid, chkpolytuplePAR);

   unsetSessCtx();
  } catch (JEMException JEMexc) {
   JEMSys.Trace(this, JEMSys.TraceLvl5, 
         "createReturnPortHandle: JEM exc");
   unsetSessCtx();
   throw JEMexc;
  } catch (Exception exc) {
   JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, 
                   "createReturnPortHandle: exc");
   unsetSessCtx();
   throw new JEMException(2, "", exc);
  }

  JEMSys.Trace(this, JEMSys.TraceLvl5, 
      "createReturnPortHandle: end");

  return(jee);
}

/**
 * Mirrors createReturnPortHandleInternal but yields an EXC port handle. It likewise leaves the
 * session context to the caller.
 */
JEMPortHandle createThrowExceptionPortHandleInternal(String chandleid, String curaid, 
                                                     JEMHandle curhandle, String curprspeid,
                                                     String retiid, String retaid, 
                                                     JEMHandle rethandle, String retprspeid,
                                                     JEMPolyTuple chkpolytuplePAR) 
      throws JEMException
{
  JEMPolyTuple chkpolytuple = null;
  JEMPortHandle jee = null;

  JEMSys.Trace(this, JEMSys.TraceLvl5, 
      "createThrowExceptionPortHandleInternal: begin");
  try {
   chkpolytuple = JEMPolyTuple.DeepCopy(chkpolytuplePAR);
   JEMPortHandle.checkThrowExceptionPortHandle(chandleid,curaid, curhandle, curprspeid, 
                                                retiid,retaid, rethandle, retprspeid, chkpolytuple);

   // Both aids are adjusted before the tags are fixed, as in the return variant.
   curaid = JEMDfbus.fixAid(curaid, curhandle, curprspeid);
   retaid = JEMDfbus.fixAid(retaid, rethandle, retprspeid);

   chkpolytuple.FixCallRetTags(chandleid, curaid, curprspeid);

   jee = new JEMPortHandle("JEMPORTHANDLETYPE_EXC", retiid, retaid, 
                            rethandle, null, null, null, chkpolytuple);
  } catch (JEMException JEMexc) {
   JEMSys.Trace(this, JEMSys.TraceLvl5, 
         "createThrowExceptionPortHandleInternal: JEM exc");
   throw JEMexc;
  } catch (Exception exc) {
   JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, 
                   "createThrowExceptionPortHandleInternal: exc");
   throw new JEMException(2, "", exc);
  }

  JEMSys.Trace(this, JEMSys.TraceLvl5, 
      "createThrowExceptionPortHandleInternal: end");

  return(jee);
}

/*
 *  Returned port handle is PROCESS-qualified
 *
 *  Uses current session in context. 
 */

public JEMPortHandle createThrowExceptionPortHandle(String chandleid, String curaid, 
                                                    JEMHandle curhandle, String curprspeid,
                                                    String retiid, String retaid, 
                                                    JEMHandle rethandle, String retprspeid,
                                                    JEMPolyTuple chkpolytuplePAR) 
      throws JEMException
{
  JEMPortHandle jee = null;
    
  JEMSys.Trace(this, JEMSys.TraceLvl5, 
      "createThrowExceptionPortHandle: begin");
  try {
   setSessCtx();

   jee = createThrowExceptionPortHandleInternal(chandleid, curaid, curhandle, curprspeid,
                                                retiid,retaid, rethandle, retprspeid, chkpolytuplePAR);

   unsetSessCtx();
  } catch (JEMException JEMexc) {
   JEMSys.Trace(this, JEMSys.TraceLvl5, 
         "createThrowExceptionPortHandle: JEM exc");
   unsetSessCtx();
   throw JEMexc;
  } catch (Exception exc) {
   JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, 
                   "createThrowExceptionPortHandle: exc");
   unsetSessCtx();
   throw new JEMException(2, "", exc);
  }

  JEMSys.Trace(this, JEMSys.TraceLvl5, 
      "createThrowExceptionPortHandle: end");

  return(jee);
}

/*
 *  Returned port handle is PROCESS-qualified
 *
 *  Uses current session in context. 
 */

public JEMPortHandle createSndPortHandle(String sndiid, String sndaid, 
                   JEMHandle sndhandle, String curprspeid, JEMPolyTuple chkpolytuplePAR) 
      throws JEMException
{
  JEMPolyTuple chkpolytuple = null;
  JEMPortHandle jee = null;
    
  JEMSys.Trace(this, JEMSys.TraceLvl5, 
      "createSndPortHandle: begin");
  try {
   setSessCtx();

   chkpolytuple = JEMPolyTuple.DeepCopy(chkpolytuplePAR);

   JEMPortHandle.checkSndPortHandle(sndiid,sndaid, sndhandle, curprspeid, chkpolytuple);

   // The send aid is adjusted against the send handle and the current process peid.
   sndaid = JEMDfbus.fixAid(sndaid, sndhandle, curprspeid);

   jee = new JEMPortHandle("JEMPORTHANDLETYPE_SND", sndiid, sndaid, 
                           sndhandle, null, null, null, chkpolytuple);

   unsetSessCtx();
  } catch (JEMException JEMexc) {
   JEMSys.Trace(this, JEMSys.TraceLvl5, 
         "createSndPortHandle: JEM exc");
   unsetSessCtx();
   throw JEMexc;
  } catch (Exception exc) {
   JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, 
                   "createSndPortHandle: exc");
   unsetSessCtx();
   throw new JEMException(2, "", exc);
  }

  JEMSys.Trace(this, JEMSys.TraceLvl5, 
      "createSndPortHandle: end");

  return(jee);
}

/**
 * All ids are null. The handle carries only the checked copy of the tuple.
 */
JEMPortHandle createStorePortHandle(JEMPolyTuple chkpolytuplePAR) 
      throws JEMException
{  
  JEMPolyTuple chkpolytuple = null;
  JEMPortHandle jee = null;
    
  JEMSys.Trace(this, JEMSys.TraceLvl5, 
      "createStorePortHandle: begin");
  try {
   setSessCtx();

   chkpolytuple = JEMPolyTuple.DeepCopy(chkpolytuplePAR);

   JEMPortHandle.checkStorePortHandle(chkpolytuple);

   jee = new JEMPortHandle("JEMPORTHANDLETYPE_MATCH", null, null, 
                            null, null, null, null, chkpolytuple);

   unsetSessCtx();
  } catch (JEMException JEMexc) {
   JEMSys.Trace(this, JEMSys.TraceLvl5, 
         "createStorePortHandle: JEM exc");
   unsetSessCtx();
   throw JEMexc;
  } catch (Exception exc) {
   JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, 
                   "createStorePortHandle: exc");
   unsetSessCtx();
   throw new JEMException(2, "", exc);
  }

  JEMSys.Trace(this, JEMSys.TraceLvl5, 
      "createStorePortHandle: end");

  return(jee);
}
}

/*
 * Consumes messages from a JEM system topic through a durable subscriber, turning each into a poly
 * token that the session's SDfbus processes according to the topic operation string Top. Wait runs
 * the cycle: begin a transaction on the shared JEMSSys.JEMtxn, create the subscriber and start the
 * topic connection on the first pass, receive, push a schema for the sending user, dispatch
 * through HandleMsg, and pop the schema. Match handling also reads the AQ delivery attempt count,
 * so a redelivered token is processed with its flag set to true. Commit and rollback are issued by
 * the handlers or, when no message arrives, by Wait.
 */
package oracle.aurora.jem;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;

import oracle.jdbc.OracleConnection;
import oracle.jms.AQjmsMessage;

// This public class implements a JEM application level topic. Applications 
// can use JEMTpc  to perform publish, send and receive operations using
// different destination types. The destination name is a topic.
// Receive operations retrieve messages in a blocking manner. The receive and
// publish operations only work on JMS message types.

public class JEMSTpc
         extends JEMTpc
{
  // JEMSTpc
  // Constructor to support JEMDESTOP_MATCH, JEMDESTOP_NTF, JEMDESTOP_SCHED
  // and JEMDESTOP_EXCHANDLE on topics
  //
  // Exceptions
  // JEMException
  public JEMSTpc(      JEMSession     jemsess, 
                       String         tdblink, 
                       String         ttschema, 
                       String         ttname, 
                       String         tname,
                       String         texcname,
                       String         tpayloadtype,
                       String         ttype, 
                       String         top, 
                       String         tdir)

	throws JEMException
  {
    super( jemsess,
           tdblink,
           ttschema,
           ttname,
           tname,
           texcname,
           tpayloadtype,
           ttype,
           top,
           tdir);
  }
  
  // JEMSTpc
  // Constructor to support JEMDESTOP_MATCH, JEMDESTOP_NTF, JEMDESTOP_SCHED
  // and JEMDESTOP_EXCHANDLE on topics
  //
  // Exceptions
  //JEMException
  public JEMSTpc(      JEMSession    jemsess, 
                       String        key,
                       String        tdblink, 
                       String        ttschema, 
                       String        ttname, 
                       String        tname,
                       String        texcname,
                       String        tpayloadtype,
                       String        ttype, 
                       String        top, 
                       String        tdir)
	throws JEMException
  {
    // Same as the other constructor, with key passed to JEMTpc as the second argument.
    super( jemsess,
           key,
           tdblink,
           ttschema,
           ttname,
           tname,
           texcname,
           tpayloadtype,
           ttype,
           top,
           tdir);
  }
  
  // Wait
  // Loops waiting for incoming messages while Waitloop_flag is set.
  //
  // Exceptions
  // JEMException
  public boolean Wait() throws JEMException
  {
    Message   rcvmsg = null;
    boolean   ret_flag  = false;
    // init_flag makes subscriber creation and connection start happen once per Wait call, on the
    // first pass, after that pass's transaction has begun.
    boolean   init_flag = false;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "Wait: begin");

    // Without a session there is nowhere to push schemas or fetch the SDfbus, so Wait returns
    // false before any transaction is begun.
    if (  JEMsess == null) 
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "Wait: sess is null; ret");
      return false;
    }

    try
    {
      do
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "Wait: LOOP");

	// Each pass opens its own transaction on the shared JEMtxn; the message handler, or the
	// rollback below when nothing is received, ends it.
	JEMSSys.JEMtxn.TxnBegin();
	
        if (init_flag == false)
        {
          CreateDurableSubscriber();
          StartTpcConnection(true);
          init_flag=true;
        }

        // A null result from Receive ends the loop.
        rcvmsg = Receive(null);
        if (rcvmsg == null)
        {
          JEMSys.Trace(this, JEMSys.TraceLvl5, "Wait: !rcvmsg; exit");
    
          oracle.jdbc.OracleConnection oraconn = JEMconn.getConnection();
          // The rollback is skipped once the session's Oracle connection is closed; otherwise this
          // pass's transaction is undone and Wait returns false.
          if (!oraconn.isClosed())
          {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "Wait: rollback");
	    JEMSSys.JEMtxn.TxnRollback();
           }
      
          ret_flag = false;
          break;
        }
        // The pushed schema carries the user from the JEM_SchedUserId property, so HandleMsg runs
        // under that user until switchToJEMSYS pops it.
        switchToUser(rcvmsg);

        // ret_flag keeps only the result of the last handled message; when Waitloop_flag is false
        // the loop runs once and returns that result.
        ret_flag = HandleMsg(rcvmsg);

	switchToJEMSYS();

        JEMSys.Trace(this, JEMSys.TraceLvl5, "Wait: endLOOP");
      } while(Waitloop_flag);
    }
    catch (JEMException jemexc)
    {
      JEMSys.TraceExc(jemexc, this, JEMSys.TraceLvl5, "Wait: jemexc");  
      // JEMExceptions are rethrown as they are; every other exception is wrapped as
      // JEMEXC_OPFAILED with an empty message.
      throw jemexc;
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "Wait: exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
    }
  
    JEMSys.Trace(this, JEMSys.TraceLvl5, "Wait: end");
    return ret_flag;
  }

  // switchToUser
  // Switches to the appropriate schema. 
  void switchToUser(Message rcvmsg)
       throws JEMException
  {
  
    if (rcvmsg == null) return;    
 
    try
    {
      // getStringProperty yields null when the property is absent, and that null user name is
      // still pushed as a schema.
      String usrname = rcvmsg.getStringProperty("JEM_SchedUserId");
      JEMSys.Trace(this, JEMSys.TraceLvl5,
            "switchToUser: SWITCHing to user="+usrname);

      JEMSchema schema = new  JEMSchema(usrname, null);
      JEMsess.pushSchema(schema);

    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "switchToUser: exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
    }
  }

  // switchToJEMSYS
  // Switches back to the JEMSYS schema.
  JEMSchema switchToJEMSYS() throws JEMException
  {
    JEMSchema    popschema = null;
    
    try
    {
      // Returns whatever popSchema removes from the session; Wait ignores the returned schema.
      popschema = JEMsess.popSchema();

     return popschema;
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "switchToUser: exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
    }
  }


  // HandleMsg
  // Handles an incoming message from its respective system queue 
  // according to the destination process operation:
  //   JEMDESTOP_MATCH, 
  //   JEMDESTOP_SCHED, 
  //   JEMDESTOP_NTF or 
  //   JEMDESTOP_EXCHANDLE.

  boolean HandleMsg(Message rcvmsg)
       throws JEMException
  {

    boolean ret =false;
    // Top is compared by exact string; an unrecognised value is only traced and the message is
    // reported as not handled by returning false.
    if (Top.equals("JEMDESTOP_MATCH"))
    {
      ret=HandleMatch(rcvmsg);
    }
    else if (Top.equals("JEMDESTOP_SCHED"))
    {
      ret=HandleSched(rcvmsg);
    }
    else if (Top.equals("JEMDESTOP_EXCHANDLE"))
    {
      ret=HandleExc(rcvmsg);    
    }
    else if (Top.equals("JEMDESTOP_NTF"))
    {
      ret=HandleNtf(rcvmsg);
    }
    else
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "HandleMsg: ***Unknow Top");
    } 
    return ret;
  }

  //Not yet implemented
  boolean HandleNtf(Message rcvmsg) throws JEMException
  {
    JEMsess.getDfbus();
    boolean  ret = true;
    JEMSys.Trace(this, JEMSys.TraceLvl5, "HandleNtf:begin---------------");

    // A commit failure is traced and reported as false instead of thrown.
    try
    {
      // always commit ntf message
      JEMSSys.JEMtxn.TxnCommit();
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "HandleNtf:jms exc2");
      ret = false;
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "HandleNtf:end---------------");
    return ret;
  }
 

  // HandleMatch
  // Processes a matched poly token; a redelivered message forces garbage
  // collection.
  boolean HandleMatch(Message rcvmsg)
       throws JEMException
  {
    JEMSDfbus          sdfbus = (JEMSDfbus) JEMsess.getSDfbus();
    // ret starts true so that only an exception while building or processing the token leads to
    // rollback below.
    boolean            ret = true;
    
    JEMSys.Trace(this, JEMSys.TraceLvl5, "HandleMatch:begin");
    
    try
    {
      JEMPolyToken        matchpolytok = null;
      
      JEMPropagationCtx   propctx;
      int                 currretrydeqcnt;

      try
      {
	matchpolytok = buildReceivePolyToken(rcvmsg);
	if (matchpolytok == null)
	{
	  // A message with no payload or no token returns false before the commit or rollback below is
	  // reached.
	  return false;
	}
	
	propctx         = matchpolytok.getPropCtx();
	propctx.getEpoch();
	
	// getAttempts is read from the AQ JMS message, so this cast requires messages delivered
	// through Oracle AQ; a failed cast is caught below and leads to rollback.
	currretrydeqcnt = ((AQjmsMessage)rcvmsg).getAttempts();
	
	JEMSys.Trace(this, JEMSys.TraceLvl5,  "HandleMatch: RcvMsg.DeqRetryCnt=" + new Integer(currretrydeqcnt).toString());
	
	// Example: a first delivery reporting 1 attempt is processed with false; the same message
	// received again reports 2 and is processed with true, the path the trace labels GC.
	if (currretrydeqcnt > 1)
	{
	  JEMSys.Trace(this, JEMSys.TraceLvl5, "HandleMatch: maxAQRetryCount reached; GC now");
	  sdfbus.ProcessPolyToken(matchpolytok, true);
	}
	else
	{
	  sdfbus.ProcessPolyToken(matchpolytok, false);
	}
      }
      catch (JEMException JEMexc)
      {
	JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "HandleMatch: JEM exc");  
	ret = false;
      }
      catch (Exception exc)
      {
	JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "HandleMatch: exc");
	ret = false;
      }
      
      // Process memory is cleaned after both success and failure, before the transaction is ended.
      JEMSProcess  JEMprs = (JEMSProcess) JEMsess.getProcessPtr();
      if (JEMprs != null)
      {
	JEMprs.CleanMem();
      }
      
      if (ret)
      {
	JEMSSys.JEMtxn.TxnCommit();
      }
      else
      {
	JEMSSys.JEMtxn.TxnRollback();
      }
    }
    catch (Exception exc)
    {
      // A failure to commit or roll back is traced but not rethrown, so the returned result still
      // reflects only the processing step.
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "HandleMatch:Re exc");
    }
    
    JEMSys.Trace(this, JEMSys.TraceLvl5, "HandleMatch:end");
    return ret;
  }

  /**
   * Starts a process for a schedule token through the SDfbus; this method issues no commit itself,
   * and its result stays false on every path, including a successful start.
   */
  boolean HandleSched(Message rcvmsg)
       throws JEMException
  {
  
    JEMSDfbus sdfbus = (JEMSDfbus) JEMsess.getSDfbus();
    boolean   forcerxnclean_flag = false;
    boolean   ret = false;
    
    JEMSys.Trace(this, JEMSys.TraceLvl5, "HandleSched:begin---------------");
    
    try
    {
      JEMPolyToken        schedpolytok = null;
      
      // build JEM TOK  
      schedpolytok = buildReceivePolyToken(rcvmsg);
      if (schedpolytok == null)
      {
	return false;
      }
      
      // Only tokens whose operation is TOKOP_SCHED start a process; any other operation is traced
      // and ignored.
      if (schedpolytok.getOp().equals("TOKOP_SCHED"))
      {
	schedpolytok.Print("HandleSched");
	
	sdfbus.StartProcess(schedpolytok, forcerxnclean_flag, false, null, null);
      }
      else
      { 
	JEMSys.Trace(this, JEMSys.TraceLvl5, "!SchedPolyToken || UnknownTOKType");
      }
      
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "HandleSched:exc");
      // A failure of this rollback is not caught here, so it reaches Wait, which rethrows a
      // JEMException as is and wraps anything else.
      JEMSSys.JEMtxn.TxnRollback();
    }
      
    JEMSys.Trace(this, JEMSys.TraceLvl5, "HandleSched:end---------------");
    return ret;
  }


  //Not yet implemented
  boolean HandleExc(Message rcvmsg)
       throws JEMException
  {
    // T.B.D.
    boolean ret = false;

    return ret;
  }

  // buildReceivePolyToken
  // Builds the poly token carried by a received message.
  
  JEMPolyToken buildReceivePolyToken(Message rcvmsg)
       throws JEMException
  {
    JEMPolyToken matchpolytok = null;
    JEMPolyToken rcvpolytok = null;
    byte[]       msgdata = null;
    
    try
    {
      // The cast requires a BytesMessage; any other message type fails here and is rewrapped by
      // the generic catch below.
      msgdata = JEMTpc.getMsgData((BytesMessage)rcvmsg);
      if (  msgdata == null)
      {
        return null;
      }
  
      // The payload bytes are turned back into a JEMPolyToken; a null result means there is no
      // token and the caller treats it as nothing to process.
      rcvpolytok    = (JEMPolyToken) JEMObj.Inflate(msgdata);
      if (rcvpolytok == null)
      {
	return null;
      }
      
      // The received token is wrapped in a JEMSPolyToken, and that wrapper is what the handlers
      // pass to the SDfbus.
      matchpolytok    = new JEMSPolyToken(rcvpolytok);
      
      String jmsmsgid = rcvmsg.getJMSMessageID();
      JEMSys.Trace(this, JEMSys.TraceLvl5, "buildReceivePolyToken: JMSMsgId=" + jmsmsgid);  
      
      matchpolytok.Print("buildReceivePolyToken");
    }
    catch (JEMException JEMexc)
    {
      JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "buildReceivePolyToken: JEM exc");  
      // Every failure, whatever its type, reaches the caller as JEMEXC_OPFAILED with the original
      // exception as cause.
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", JEMexc);
    }
    catch (JMSException jmsexc)
    {
      JEMSys.TraceExc(jmsexc, this, JEMSys.TraceLvl5, "buildReceivePolyToken: jms exc");  
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", jmsexc);
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "buildReceivePolyToken: exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
    }
    
    return matchpolytok;
  }
  
}

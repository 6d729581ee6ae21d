/*
 * Consumes messages from a JEM system queue in a loop, turning each one into a poly token and
 * handing it to the session's SDfbus according to the queue's operation string Qop. Wait drives
 * the cycle: it begins a transaction on the shared JEMSSys.JEMtxn, creates the receiver on the
 * first pass, receives a message, pushes a schema for the sending user onto the session,
 * dispatches through HandleMsg, and pops the schema again. Commit and rollback are issued inside
 * the handlers, or by Wait itself when no message arrives.
 */
package oracle.aurora.jem;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;

import oracle.jdbc.OracleConnection;

// This public class implements a JEM application level queue. Applications 
// can use JEMQue  to perform publish, send and receive operations using
// different destination types. Receive operations retrieve messages in a blocking
// manner. A receive operation can include a message selector which allows a
// client to skip messages.
//
//
public class JEMSQue
       extends JEMQue
{
  // JEMSQue
  // Constructor to support 
  //   JEMDESTOP_MATCH, JEMDESTOP_NTF and JEMDESTOP_EXCHANDLE on queues
  //
  // Exceptions
  // JEMException 
  public JEMSQue(JEMSession      jemsess, 
                 String          qdblink, 
                 String          qtschema, 
                 String          qtname, 
                 String          qname,
                 String          qexcname, 
                 String          qpayloadtype, 
                 String          qtype, 
                 String          qop, 
                 String          qdir)


         throws JEMException
  {
    super( jemsess, 
           qdblink, 
           qtschema, 
           qtname, 
                 qname, 
                 qexcname,
                 qpayloadtype,
                 qtype, 
                 qop,
                 qdir);
  }
  // JEMSQue
  // Constructor to support 
  //   JEMDESTOP_MATCH, JEMDESTOP_NTF and JEMDESTOP_EXCHANDLE on queues
  //
  // Exceptions
  // JEMException 
  public JEMSQue(  JEMSession      jemsess, 
                   String          key, 
                   String          qdblink, 
                   String          qtschema, 
                   String          qtname, 
                   String          qname,
                   String          qexcname, 
                   String          qpayloadtype, 
                   String          qtype, 
                   String          qop, 
                   String          qdir)
         throws JEMException
  {
    // Same as the other constructor, with key passed to JEMQue as the second argument.
    super( jemsess,
           key, 
           qdblink, 
           qtschema, 
           qtname, 
                 qname, 
                 qexcname,
                 qpayloadtype,
                 qtype, 
                 qop,
                 qdir);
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
    // init_flag makes receiver creation and connection start happen once per Wait call, on the
    // first pass, after that pass's transaction has begun.
    boolean   init_flag = false;


    JEMSys.Trace(this, JEMSys.TraceLvl5, "Wait:begin");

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

	// Each pass opens its own transaction on the shared JEMtxn; the handler for the message, or
	// the rollback below when nothing is received, ends it.
	JEMSSys.JEMtxn.TxnBegin();
	
        if (init_flag == false)
        {
          CreateReceiver();
          StartQueConnection(false);
          init_flag=true;
        }
        // A null result from Receive ends the loop.
        rcvmsg = Receive(null);
        if (rcvmsg == null)
        {
          JEMSys.Trace(this, JEMSys.TraceLvl5, "Wait: !rcvmsg; exit");

          // The rollback is skipped once the session's Oracle connection is closed; otherwise the
          // transaction begun at the top of this pass is undone and Wait returns false.
          oracle.jdbc.OracleConnection oraconn = JEMconn.getConnection();
          if (!oraconn.isClosed())
          {
            JEMSys.Trace(this, JEMSys.TraceLvl5, "Wait: rollback");
	    JEMSSys.JEMtxn.TxnRollback();
           } 
      
          ret_flag = false;
          break;
        }
      
        // The pushed schema carries the user named in the message's JEM_SchedUserId property, so
        // HandleMsg runs under that user; switchToJEMSYS pops it after the handler returns.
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
      // Undoes the push made by switchToUser for the same message.
      JEMsess.popSchema();
     return popschema;
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "switchToJEMSYS: exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
    }
  }

  // HandleMsg
  // This method handles an incoming message from its respective system queue
  // according to the destination process operation:
  //   JEMDESTOP_MATCH, 
  //   JEMDESTOP_SCHED, 
  //   JEMDESTOP_NTF or 
  //   JEMDESTOP_EXCHANDLE.
  boolean HandleMsg(Message rcvmsg)
       throws JEMException
  {

    // Qop is compared by exact string; an unrecognised value is only traced and the message is
    // reported as not handled by returning false.
    boolean ret=false;

    if (Qop.equals("JEMDESTOP_MATCH"))
    {
      ret=HandleMatch(rcvmsg);
    }
    else if (Qop.equals("JEMDESTOP_SCHED"))
    {
      ret=HandleSched(rcvmsg);
    }
    else if (Qop.equals("JEMDESTOP_EXCHANDLE"))
    {
      ret=HandleExc(rcvmsg);    
    }
    else if (Qop.equals("JEMDESTOP_NTF"))
    {
      ret=HandleNtf(rcvmsg);
    }
    else
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "HandleMsg: ***Unknow Qop");
    } 
    return ret;
  }

  // Not Yet Implemented
  boolean HandleNtf(Message rcvmsg)
       throws JEMException
  {
    JEMsess.getDfbus();
    boolean  ret = true;
    JEMSys.Trace(this, JEMSys.TraceLvl5, "HandleNtf:begin---------------");

    try
    {
      // Commits the transaction begun by Wait without inspecting the message; a commit failure is
      // traced and reported as false instead of thrown.
      JEMSSys.JEMtxn.TxnCommit();
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "HandleNtf: exc");
      ret = false;
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "HandleNtf:end---------------");
    return ret;
  }

  /**
   * Processes one match token and then ends the transaction begun by Wait: commit when building
   * and processing succeeded, rollback when either threw.
   */
  boolean HandleMatch(Message rcvmsg)
       throws JEMException
  {
    JEMSDfbus          sdfbus = (JEMSDfbus) JEMsess.getSDfbus();
    boolean            ret = true;
    
    JEMSys.Trace(this, JEMSys.TraceLvl5, "HandleMatch:begin");
    
    try
    {
      JEMPolyToken        matchpolytok = null;
      
      JEMPropagationCtx   propctx;
      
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
	// Every match on a queue is processed with the second argument false; the topic version passes
	// true for a redelivered message.
	sdfbus.ProcessPolyToken(matchpolytok, false);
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
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "HandleSched: exc");
      // On failure the transaction is rolled back; only a failure of that rollback is raised to
      // Wait, wrapped as JEMEXC_OPFAILED.
      try
      {
        JEMSSys.JEMtxn.TxnRollback();
      }
      catch (Exception rbexc)
      {
        JEMSys.TraceExc(rbexc, this, JEMSys.TraceLvl5, "HandleSched: rollback exc");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "", rbexc);
      }
    }
      
    JEMSys.Trace(this, JEMSys.TraceLvl5, "HandleSched:end---------------");
    return ret;
  }

  // Not Yet Implemented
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
      msgdata = JEMQue.getMsgData((BytesMessage)rcvmsg);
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

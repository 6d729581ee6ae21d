package oracle.aurora.jem;

import javax.jms.BytesMessage;
import javax.jms.Message;
import javax.jms.MessageListener;

/**
*
* Message listener that inflates a received match token, wraps it in a
* JEMEmitToken and passes it to the session listener.
*/
class JEMInternalSessionListener implements MessageListener
{
  JEMTpc Topic;
  JEMSessionListener Jemmsglis;
  
  JEMInternalSessionListener(JEMTpc topic, JEMSessionListener jemmsglis)
  {
    Topic = topic;
    Jemmsglis = jemmsglis;
  }

  public void onMessage(Message rcvmsg)
  {
    JEMEmitToken request = null;
    JEMSys.Trace(this, JEMSys.TraceLvl5, "onMessage: begin");
    //
    try
    {
      //
      // Get, inflate match token
      //
      byte[] msgdata = JEMTpc.getMsgData((BytesMessage)rcvmsg); 
      JEMPolyToken matchpolytoken = (JEMPolyToken)JEMObj.Inflate(msgdata);
      JEMPolyTuple matchpolytup = matchpolytoken.getInPolyTuple();
      //
      // Build JEMEmitToken as user sub message listener
      //
      JEMPortHandle  request_jee = new JEMPortHandle("JEMPORTHANDLETYPE_RET",
              matchpolytoken.getIid(),
              matchpolytoken.getAid(),
              matchpolytoken.getJEMHandle(),
              null,null,null,null);
      request = new JEMEmitToken("JEMEMITTOKENTYPE_SESSION_RET",
                                            request_jee,
                                            null,
                                            matchpolytup,
                                            null,
                                            null,
                                            matchpolytoken);
      //
      // call internal sub
      //
      Jemmsglis.onReceive(request);
    }
    catch (Exception exc) 
    { 
      JEMSys.TraceExc(exc,this,JEMSys.TraceLvl5, "onMessage: exc");
    }
    JEMSys.Trace(this, JEMSys.TraceLvl5, "onMessage: begin");
  }
}

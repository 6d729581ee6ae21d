/*
 * Wraps one AQ queue behind the JMS queue API and sends and receives byte payloads through it. The
 * constructors check their arguments, map names through the session and derive the exception queue
 * name. JEMQueInit then resets every field and, when a session is given, opens a queue connection
 * on that session's JDBC connection. Create or InitQue open a transacted client-acknowledge
 * session and resolve the queue table and queue. CreateReceiver must follow before Receive or
 * setMessageListener, while Enq builds its sender on first use. close relies on LockInit and
 * Destroyed_flag so that only one caller shuts down the session and then the connection.
 */
package oracle.aurora.jem;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;

import oracle.AQ.AQException;
import oracle.AQ.AQQueueTable;
import oracle.AQ.AQQueueTableProperty;
import oracle.jms.AQjmsBytesMessage;
import oracle.jms.AQjmsConnection;
import oracle.jms.AQjmsDestination;
import oracle.jms.AQjmsDestinationProperty;
import oracle.jms.AQjmsProducer;
import oracle.jms.AQjmsQueueConnectionFactory;
import oracle.jms.AQjmsQueueReceiver;
import oracle.jms.AQjmsSession;

public class JEMQue
{

/* STATIC */


public static final String JEMQUE_TXT          = "QUE$";
public static final String JEMQUE_JNDICTXNAME  = "";

/**
 * Within this class a direction value is only stored in Qdir and written out by Print.
 */
public static final String JEMQUEDIR_SND     = "JEMQUEDIR_SND";
public static final String JEMQUEDIR_RCV     = "JEMQUEDIR_RCV";
public static final String JEMQUEDIR_SNDRCV  = "JEMQUEDIR_SNDRCV";


/* Fields */

Object    LockInit;
/**
 * Guarded by LockInit; close turns it true once and never resets it, so the objects are closed at
 * most once.
 */
boolean   Destroyed_flag;

JEMSession JEMsess;
JEMConnection JEMconn;
/**
 * Built in JEMQueInit as QUE$ plus either the caller's key or schema_table_queue. For example,
 * with no key and names S, T, Q the key is QUE$S_T_Q.
 */
String   Key;
QueueConnectionFactory Qcfact;
QueueConnection Qconn;
QueueSession Qsess;
Queue         Queue;
QueueSender   Qsender;
QueueReceiver Qrecv;
AQjmsDestinationProperty   Destprop;
AQQueueTableProperty       Qtprop;
AQQueueTable               Qtable;

String Qdblink;
String Qsessname;
String Qtschema;
String Qtname;
String Qname;
String Qexcname;

String Qpayloadtype;

String Qtstorageclause;
String Qtsortorder;
boolean Qtmulticonsumer;
String  Qtcomment;

String  Qstype;
/**
 * setType sets 0 for the normal queue string and 1 for the exception queue string. Any other
 * string leaves the current value, which is 0 on a new object. Create turns values outside -1..1
 * into 0.
 */
int     Qtype;
String  Qdir;
String  Qop;

int     Qmaxretries;
double  Qretryinterval;
double  Qretentiontime;
String  Qcomment;

String  Msgselector;
/**
 * Held in milliseconds. 0 means block with no limit and -1 means do not wait; see setTimeout and
 * Receive.
 */
long     Timeout;
/**
 * Becomes true only after CreateReceiver has built Qrecv, which makes later calls return without
 * building another receiver.
 */
boolean  Recv_flag;
boolean  Waitloop_flag;

/* Methods */


/* Constructors/Destructor */

public JEMQue(JEMSession jemsess,String qdblink,String qtschema,String qtname,String qname,String qexcname,String qpayloadtype,String qtype,String qop,String qdir)  throws JEMException 
{
 JEMSys.Trace(this,JEMSys.TraceLvl5,"JEMQue: begin-1");
 // Only qdblink and qexcname may be null, and jemsess may be null too. Every other name is needed
 // for the key, for setType and for the queue lookups.
 if (qtschema==null || qtname==null || qname==null || qpayloadtype==null || qtype==null || qop==null || qdir==null)
  {
   JEMSys.Trace(this,JEMSys.TraceLvl2,"JEMQue: ERROR: params are null");
   throw new JEMException(JEMException.JEMEXC_OPFAILED,"NULL_ARGS");
  }

 /* map names through the session */
 if (jemsess!=null)  qtname=jemsess.nameOf(qtname);
 // Mapping happens after the null check, so nameOf is never handed a null name.
 if (jemsess!=null)  qname=jemsess.nameOf(qname);

 // For the exception-handling op the queue name is replaced by the exception queue of the already
 // mapped table name. For example, qtname T gives JEMUSER.AQ$_T_E.
 if (qop.equals("JEMDESTOP_EXCHANDLE"))  qname="JEMUSER.AQ$_"+qtname+"_E";
 // A missing exception queue name defaults to that same derived name, so after construction
 // Qexcname is never null.
 if (qexcname==null)  qexcname="JEMUSER.AQ$_"+qtname+"_E";

 // A null key makes JEMQueInit derive Key from schema, table and queue name.
 JEMQueInit(jemsess,null,qdblink,qtschema,qtname,qname,qexcname,qpayloadtype,qtype,qop,qdir);

 JEMSys.Trace(this,JEMSys.TraceLvl5,"JEMQue: end-1");
}


/**
 * Works like the first constructor, but the caller's key takes the place of the derived
 * schema_table_queue part of Key.
 */
public JEMQue(JEMSession jemsess,String key,String qdblink,String qtschema,String qtname,String qname,String qexcname,String qpayloadtype,String qtype,String qop,String qdir)  throws JEMException 
{
 JEMSys.Trace(this,JEMSys.TraceLvl5,"JEMQue: begin-2");
 if (qtschema==null || qtname==null || qname==null || qpayloadtype==null || qtype==null || qop==null || qdir==null)
  {
   JEMSys.Trace(this,JEMSys.TraceLvl2,"JEMQue: ERROR: params are null");
   throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
  }

 /* map names through the session */
 if (jemsess!=null)  qtname=jemsess.nameOf(qtname);
 if (jemsess!=null)  qname=jemsess.nameOf(qname);

 if (qop.equals("JEMDESTOP_EXCHANDLE"))  qname="JEMUSER.AQ$_"+qtname+"_E";
 if (qexcname==null)  qexcname="JEMUSER.AQ$_"+qtname+"_E";

 JEMQueInit(jemsess,key,qdblink,qtschema,qtname,qname,qexcname,qpayloadtype,qtype,qop,qdir);

 JEMSys.Trace(this,JEMSys.TraceLvl5,"JEMQue: end-2");
}


/**
 * Must be called with non-null qtype, since setType calls equals on it.
 */
void JEMQueInit(JEMSession jemsess,String key,String qdblink,String qtschema,String qtname,String qname,String qexcname,String qpayloadtype,String qtype,String qop,String qdir)  throws JEMException 
{
 JEMSys.Trace(this,JEMSys.TraceLvl5,"JEMQueInit: begin");

 Destroyed_flag=false;
 LockInit=new Object();

 JEMsess=jemsess;
 // Without a session, JEMconn is left unset here and no queue connection is opened at the end of
 // this method.
 if (JEMsess!=null)  JEMconn=JEMsess.getJEMConnectionInternal();
 if (key!=null)  Key=JEMQUE_TXT+key;
 else Key=JEMQUE_TXT+qtschema+"_"+qtname+"_"+qname;

 Qcfact=null;
 Qconn=null;
 Qsess=null;
 Queue=null;

 Qsender=null;
 Qrecv=null;

 Destprop=null;
 Qtprop=null;
 Qtable=null;

 Qdblink=qdblink;
 Qtschema=qtschema;
 Qtname=qtname;
 Qname=qname;
 Qexcname=qexcname;

 Qpayloadtype=qpayloadtype;

 // Sets both the raw string Qstype and the numeric Qtype used by Create.
 setType(qtype);
 Qop=qop;
 Qdir=qdir;

 Qtstorageclause=null;
 Qtsortorder=null;
 Qtmulticonsumer=false;
 Qtcomment=null;

 Qmaxretries=0;
 Qretryinterval=0;
 Qretentiontime=0;
 Qcomment=null;

 Qsessname=null;          
 Msgselector=null;          

 Destprop=null;               
 Timeout=0L;         
 Recv_flag=false;         
 Waitloop_flag=true;

 // Only the connection is opened here. The session, table and queue come later from Create, Drop
 // or InitQue.
 if (JEMsess!=null)
  {
   InitQueConnection();
  }
 JEMSys.Trace(this,JEMSys.TraceLvl5,"JEMQueInit: end");
}


/**
 * Creates the queue table, or fetches the existing one if creating it fails. It then sets
 * destination properties, creates the queue, starts the connection and commits. AQ and JMS errors
 * are only traced, so the method returns normally either way.
 */
void Create() throws JEMException 
{
 JEMSys.Trace(this,JEMSys.TraceLvl5,"Create: begin");

 try
 {
  // The session is transacted, which is why the create steps only take effect at the commit below.
  if (Qsess==null)  Qsess=Qconn.createQueueSession(true,Session.CLIENT_ACKNOWLEDGE);

  Qtprop=new AQQueueTableProperty(Qpayloadtype);
  if (Qtstorageclause!=null)  Qtprop.setStorageClause(Qtstorageclause);
  if (Qtsortorder!=null)  Qtprop.setSortOrder(Qtsortorder);
  if (Qtmulticonsumer==true)  Qtprop.setMultiConsumer(true); 
  if (Qtcomment!=null)  Qtprop.setComment(Qtcomment);

  try
  {
   Qtable=((AQjmsSession)Qsess).createQueueTable(Qtschema,Qtname,Qtprop);
  }
  catch(JMSException jmsexc)
  {
   JEMSys.TraceExc(jmsexc,this,JEMSys.TraceLvl5,"Create:jms exc; cont");

   //if error here, use existing, assume it exists
   Qtable=((AQjmsSession)Qsess).getQueueTable(Qtschema,Qtname);
  }

  Destprop=new AQjmsDestinationProperty();
  // Only -1, 0 and 1 are passed on as they are. For example, a Qtype of 5 is sent as 0.
  if (Qtype==0 || Qtype==1 || Qtype==-1)
   Destprop.setQueueType(Qtype);
  else
   Destprop.setQueueType(0);

  // Non-positive values are skipped, which leaves the destination defaults in place. JEMQueInit
  // sets all three to 0.
  if (Qmaxretries>0)  Destprop.setMaxRetries(Qmaxretries);       
  if (Qretryinterval>0)   Destprop.setRetryInterval(Qretryinterval);   
  if (Qretentiontime>0)    Destprop.setRetentionTime(Qretentiontime);    
  if (Qcomment!=null)      Destprop.setComment(Qcomment);

  Queue=((AQjmsSession)Qsess).createQueue(Qtable,Qname,Destprop);

  // The connection is started before the commit, so the new queue can deliver once the create is
  // committed.
  StartQueConnection(true);

  Qsess.commit();         // commit create ops;
 }
 catch(AQException aqexc)
 {
  JEMSys.TraceExc(aqexc,this,JEMSys.TraceLvl5,"Create: aqexc");
 }
 catch(JMSException jmsexc2)
 {
  JEMSys.TraceExc(jmsexc2,this,JEMSys.TraceLvl5,"Create: JEMexc2");
 }

 JEMSys.Trace(this,JEMSys.TraceLvl5,"Create: end");
}


/**
 * Reuses or opens a session, looks up the table and queue, stops the queue and drops it. A JMS
 * error at the lookup or drop stage is traced and not rethrown.
 */
void Drop() throws JEMException 
{
 JEMSys.Trace(this,JEMSys.TraceLvl5,"Drop: begin");


 try
 {
  if (Qsess==null)  Qsess=Qconn.createQueueSession(true,Session.CLIENT_ACKNOWLEDGE);
 }
 catch(JMSException jmsexc)
 {
  JEMSys.TraceExc(jmsexc,this,JEMSys.TraceLvl5,"Drop:jms exc");

  //if error here, use existing
  Qsess=(QueueSession)((AQjmsConnection)Qconn).getCurrentJmsSession();
 }


 try
 {
  // Qtable is refreshed here, but the drop itself only uses the queue looked up on the next line.
  Qtable=((AQjmsSession)Qsess).getQueueTable(Qtschema,Qtname);

  Queue=((AQjmsSession)Qsess).getQueue(Qtschema,Qname);

  ((AQjmsDestination)Queue).stop(Qsess,true,true,true);  /* disable enq/deq before drop */
  ((AQjmsDestination)Queue).drop(Qsess);
 }
 catch(JMSException jmsexc2)
 {
  JEMSys.TraceExc(jmsexc2,this,JEMSys.TraceLvl5,"Drop: JEMexc2");
 }

 JEMSys.Trace(this,JEMSys.TraceLvl5,"Drop: end");
}


public void close()  throws JEMException 
{
 boolean todestroy_flag=false;

 JEMSys.Trace(this,JEMSys.TraceLvl5,"close: begin; Qname="+Qname);

 try
  {
   synchronized (LockInit)  // only the first caller closes
    {  
     if (Destroyed_flag==false) { Destroyed_flag=true; todestroy_flag=true; }
    }

   // The session is closed before the connection. If closing the session fails, the connection is
   // still closed and the session error is rethrown, which ends up wrapped in JEMException below.
   // Destroyed_flag is already true by then, so a second close does nothing.
   if (todestroy_flag==true && Qsess!=null)
    {
     JEMSys.Trace(this,JEMSys.TraceLvl5,"close: Qsess.closing");
     try { Qsess.close(); }
     catch(JMSException sessexc) { if (Qconn!=null) Qconn.close(); throw sessexc; }
    }
   if (todestroy_flag==true && Qconn!=null)
    {
     JEMSys.Trace(this,JEMSys.TraceLvl5,"close: Qconn.closing");
     Qconn.close();
    }
  }
 catch(JMSException jmsexc)
  {
   JEMSys.TraceExc(jmsexc,this,JEMSys.TraceLvl5,"close:jms exc");
   throw new JEMException(JEMException.JEMEXC_OPFAILED,"",jmsexc);
  }

 JEMSys.Trace(this,JEMSys.TraceLvl5,"close: end");
}


/**
 * Forwards to the JEMConnection's cancel. Any exception it raises is traced and swallowed, so
 * cancel never throws from that call.
 */
public void cancel()  throws JEMException 
{
 JEMSys.Trace(this,JEMSys.TraceLvl5,"cancel: begin; Qname="+Qname);
 try
  {
   if (JEMconn!=null) { JEMconn.cancel(); }          
  }
 catch(Exception exc)
  {
   JEMSys.TraceExc(exc,this,JEMSys.TraceLvl5,"cancel: exc");
  }
 JEMSys.Trace(this,JEMSys.TraceLvl5,"cancel: end; Qname="+Qname);
}


public void InitQueConnection()    throws JEMException 
{
 JEMSys.Trace(this,JEMSys.TraceLvl5,"InitQueConnection: begin; Qname="+Qname);

 // Needs the JEMConnection taken from the session in JEMQueInit.
 if (JEMconn==null)
  {
   JEMSys.Trace(this,JEMSys.TraceLvl2,"InitQueConnection: ERROR: connection is null");
   throw new JEMException(JEMException.JEMEXC_OPFAILED,"NULL_ARGS");
  }

 try
  {
   // queue connection is built directly on the JDBC connection, no factory
   Qcfact=null;
   // The queue connection shares the JDBC connection of JEMconn, so JMS work runs on that database
   // connection.
   Qconn=AQjmsQueueConnectionFactory.createQueueConnection(JEMconn.getConnection());
  }
 catch(JMSException jmsexc)
  {
   JEMSys.TraceExc(jmsexc,this,JEMSys.TraceLvl5,"InitQueConnection:jms exc");
   throw new JEMException(JEMException.JEMEXC_OPFAILED,"",jmsexc);
  }

 JEMSys.Trace(this,JEMSys.TraceLvl5,"InitQueConnection:end");
}


public void InitQue() throws JEMException 
{
 JEMSys.Trace(this,JEMSys.TraceLvl5,"InitQue:begin;Qname="+Qname);

 try
  {
   // A new transacted session is opened only when Qsess is null; an existing one is reused.
   // InitQueConnection must have set Qconn first.
   if (Qsess==null)  Qsess=Qconn.createQueueSession(true,Session.CLIENT_ACKNOWLEDGE);
   // The close-check interval is applied only when the system setting is positive.
   if (JEMSys.JMSCloseCheckInterval>0)  ((AQjmsSession)Qsess).setCloseCheckInterval(JEMSys.JMSCloseCheckInterval);
   Qtable=((AQjmsSession)Qsess).getQueueTable(Qtschema,Qtname);
   Queue=((AQjmsSession)Qsess).getQueue(Qtschema,Qname);
  }
 catch(JMSException jmsexc2)
  {
   JEMSys.TraceExc(jmsexc2,this,JEMSys.TraceLvl5,"InitQue: JEMexc2");
   throw new JEMException(JEMException.JEMEXC_OPFAILED,"",jmsexc2);
  }

 JEMSys.Trace(this,JEMSys.TraceLvl5,"InitQue:end");
}


/**
 * Starts message delivery on Qconn. A failure is traced only, and the method declares no checked
 * exception.
 */
public void StartQueConnection(boolean deststart_flag)
{
 JEMSys.Trace(this,JEMSys.TraceLvl5,"StartQueConnection:begin; Qname="+Qname);

 try
  {
   Qconn.start();
  }

 catch(JMSException jmsexc)
  {
   JEMSys.TraceExc(jmsexc,this,JEMSys.TraceLvl5,"StartQueConnection:jms exc");
  }
}


public void CreateReceiver()   throws JEMException
{
 // Recv_flag is set only once the receiver is built, so later calls return at once only after a
 // call that succeeded.
 if (Recv_flag==true) { JEMSys.Trace(this,JEMSys.TraceLvl5,"CreateReceiver: Qrecv != null; ret"); return; }

 // Queue must already be resolved by Create or InitQue.
 if (Queue==null)   throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_OP");

 try
  {
   // An empty selector string is handled the same as no selector.
   if (Msgselector != null && Msgselector.equals("")==false)
    {
     JEMSys.Trace(this,JEMSys.TraceLvl5,"CreateReceiver:msgselector="+Msgselector);
     Qrecv=Qsess.createReceiver(Queue,Msgselector);
     ((AQjmsQueueReceiver)Qrecv).setNavigationMode(1);
    }
   else
    {
     JEMSys.Trace(this,JEMSys.TraceLvl5,"CreateReceiver:!msgselector");
     Qrecv=Qsess.createReceiver(Queue);
     ((AQjmsQueueReceiver)Qrecv).setNavigationMode(1);
    }
   Recv_flag=true;
  }
 catch(JMSException jmsexc)
  {
   JEMSys.TraceExc(jmsexc,this,JEMSys.TraceLvl5,"CreateReceiver: jms exc");
   throw new JEMException(JEMException.JEMEXC_OPFAILED,"",jmsexc);
  }
}


/**
 * A null message gives null. Any failure is rethrown as JEMException with no cause attached.
 */
public static byte[] getMsgData(BytesMessage inrcvmsg) throws JEMException
{
 byte[] msgdata=null;

 try
 {
  if (inrcvmsg!=null)
   msgdata=((AQjmsBytesMessage)inrcvmsg).getBytesData();
 }
 catch(Exception exc)
 {
  JEMSys.TraceExc(exc,null,JEMSys.TraceLvl5,"getMsgData: exc");
  throw new JEMException(JEMException.JEMEXC_OPFAILED,"");
 }
 return msgdata;
}


/**
 * Picks the receive call from Timeout when no message is passed in. A non-null argument only
 * chooses the no-wait path, and its content is not read. Qrecv comes from CreateReceiver.
 */
public Message Receive(Message inrcvmsg) throws JEMException
{
 Message rcvmsg=null;

 JEMSys.Trace(this,JEMSys.TraceLvl5,"Receive:begin; Qname="+Qname);


 try
 {
  if (inrcvmsg==null)     
   {
    // With setTimeout(5), Timeout is 5000, so the final branch waits up to 5000 ms.
    if (Timeout==0)    
     {
      JEMSys.Trace(this,JEMSys.TraceLvl5,"Receive:Block in Qrecv.receive():<<<<<<<");

      rcvmsg=Qrecv.receive();
     }
    else if (Timeout==-1L) /* call no wait version */
     {
      JEMSys.Trace(this,JEMSys.TraceLvl5,"Receive:Block in Qrecv.receiveNoWait()");

      rcvmsg=Qrecv.receiveNoWait();
     }
    else       
     {
      JEMSys.Trace(this,JEMSys.TraceLvl5,"Receive:Block in Qrecv.receive(Timeout):<<<<<<<");

      rcvmsg=Qrecv.receive(Timeout);
     }
   } 
  else
   {
    JEMSys.Trace(this,JEMSys.TraceLvl5,"Receive:Block in Qrecv.receiveNoWait(MSGID):<<<<<<<");
    rcvmsg=Qrecv.receiveNoWait();
   }

  // This trace is written even when the receive call returns null because no message arrived.
  JEMSys.Trace(this,JEMSys.TraceLvl5,"\n\nReceive:>>>>>>> MSG Received in QUEUE: "+Qname+"\n\n");
 }
 catch(JMSException jmsexc)
 {
  // A JMS error also returns null, so callers see the same result as when no message is available.
  JEMSys.TraceExc(jmsexc,this,JEMSys.TraceLvl5,"Receive:jms exc");
  rcvmsg=null;
 }

 return rcvmsg;
}


public void setMessageListener(MessageListener msglis) throws JEMException
{
 JEMSys.Trace(this,JEMSys.TraceLvl5,"setMessageListener:begin; Qname="+Qname);

 // The argument must pass JEMObj's MessageListener class check, and the receiver must already
 // exist.
 if (JEMObj.IsClass(msglis,"javax.jms.MessageListener")==false)
  {
   JEMSys.Trace(this,JEMSys.TraceLvl5,"setMessageListener: msglis not implement javax.jms.MessageListener");
   throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
  }

 try
 {
  Qrecv.setMessageListener(msglis);
 }
 catch(JMSException jmsexc)
 {
  JEMSys.TraceExc(jmsexc,this,JEMSys.TraceLvl5,"setMessageListener: jms exc");
  throw new JEMException(JEMException.JEMEXC_OPFAILED,"",jmsexc);
 }
 JEMSys.Trace(this,JEMSys.TraceLvl5,"setMessageListener:end");
}


/**
 * Builds a persistent bytes message, copies token properties onto it as JMS properties and sends
 * it. With no token properties the priority is 1 and the time-to-live is 0.
 */
public void Enq(JEMTokenProperty tokprop,byte[] msgdata) throws JEMException
{
 BytesMessage sndmsg=null; 
 int priority=1;
 long ttl=0L;

 JEMSys.Trace(this,JEMSys.TraceLvl5,"Enq: begin");
 Print("Enq");
 // A null payload returns without building or sending anything.
 if (msgdata==null)
 {
  JEMSys.Trace(this,JEMSys.TraceLvl5,"Enq: !msgdata; ret");
  return;
 }

 try
 {
  // The sender is created once on first use and reused for later sends on the same session.
  if (Qsender==null) 
   {
    JEMSys.Trace(this,JEMSys.TraceLvl5,"Enq: !Qsender");
    Qsender=Qsess.createSender(Queue);
   }

  sndmsg=Qsess.createBytesMessage();

  if (tokprop!=null)
  {
   // The delay property is set only for positive delays.
   if (tokprop.getDelay()>0)
    {
     JEMSys.Trace(this,JEMSys.TraceLvl5,"Enq: delay="+new Long(tokprop.getDelay()).toString());
     sndmsg.setLongProperty("JMS_OracleDelay",tokprop.getDelay()); /* set prop for delay */
    }

   if (tokprop.getMsgId()!=null)
    {
     JEMSys.Trace(this,JEMSys.TraceLvl5,"Enq: JEM_MessageId="+tokprop.getMsgId());
     sndmsg.setStringProperty("JEM_MessageId",tokprop.getMsgId());
    }

   if (tokprop.getCorrId()!=null)
    {
     JEMSys.Trace(this,JEMSys.TraceLvl5,"Enq: JMSCorrelationID="+tokprop.getCorrId());
     sndmsg.setJMSCorrelationID(tokprop.getCorrId());
    }

   if (tokprop.getIxnOriginatorUserId()!=null)
    {
     JEMSys.Trace(this,JEMSys.TraceLvl5,"Enq: IxnOriginatorUserId="+tokprop.getIxnOriginatorUserId());
     sndmsg.setStringProperty("JEM_IxnOriginatorUserId",tokprop.getIxnOriginatorUserId());
    }

   if (tokprop.getSchedUserId()!=null)
    {
     JEMSys.Trace(this,JEMSys.TraceLvl5,"Enq: SchedUserId="+tokprop.getSchedUserId());
     sndmsg.setStringProperty("JEM_SchedUserId",tokprop.getSchedUserId());
    }

   /* add string entries of the application context as JMS msg properties */
   if (tokprop.getAuxCtx()!=null)  
    {
     JEMAuxCtx auxctx=tokprop.getAuxCtx();
     auxctx.Print("Enq");
     // Only entries whose name is non-null and whose value is a non-null String become properties.
     // All other entries are skipped.
     for (int ii=0; ii<auxctx.getSize(); ii++)
      {
       String name=auxctx.getNameByIndx(ii);
       Object value=auxctx.getValueByIndx(ii);
       if (name!=null && value!=null && value instanceof String)  sndmsg.setStringProperty(name,(String)value);
      }
    }

   priority=tokprop.getPriority();
   ttl=tokprop.getTtl();
  }
  // After either constructor Qexcname is set, so every message carries the exception queue name.
  if (Qexcname!=null) sndmsg.setStringProperty("JMS_OracleExcpQ",Qexcname);

  sndmsg.writeBytes(msgdata);
  JEMSys.Trace(this,JEMSys.TraceLvl5,"Enq:--->Sending Sndmsg");
  ((AQjmsProducer)Qsender).send(Queue,sndmsg,DeliveryMode.PERSISTENT,priority,ttl);
 }
 catch(JMSException jmsexc)
 {
  JEMSys.TraceExc(jmsexc,this,JEMSys.TraceLvl5,"Enq: jms exc");
  throw new JEMException(JEMException.JEMEXC_OPFAILED,"",jmsexc);
 }

 JEMSys.Trace(this,JEMSys.TraceLvl5,"Enq: end");
}


Object Deq(JEMTokenProperty tokprop)
{
 return null;
}


/* Misc Methods SET/GET */

public String toString()
{
 // The three names are joined with no separator. For example, S, T, Q gives STQ.
 String quename=Qtschema+Qtname+Qname;
 JEMSys.Trace(this,JEMSys.TraceLvl5,"toString: quename="+quename);
 return quename;
}


public String getQueSchema() {return Qtschema;}
public String getQueTablename() {return Qtname;}
public String getQueName() {return Qname;}



public String getMsgSelector() { return Msgselector; }
public void setMsgSelector(String msgselector) { Msgselector=msgselector; }


/**
 * For example, a'b becomes JMSMessageID = 'a''b'. A null id becomes the literal text null inside
 * the quotes, through string concatenation.
 */
static public String getMsgIdSelector(String msgid)
{
 /* quotes inside the selector literal are doubled */
 String safeid=(msgid==null) ? null : msgid.replace("'","''");
 String msgidselector="JMSMessageID = '"+safeid+"'";         
 return msgidselector;
}


/**
 * Builds the same pattern as getMsgIdSelector, but on JMSCorrelationID. For example, x gives
 * JMSCorrelationID = 'x'.
 */
static public String getCorrIdSelector(String corrid)
{
 /* quotes inside the selector literal are doubled */
 String safeid=(corrid==null) ? null : corrid.replace("'","''");
 String corridselector="JMSCorrelationID = '"+safeid+"'";
 return corridselector;
}


/**
 * ANDs the new filter onto any existing selector. For example, A then B gives " (A)  AND  (B) ".
 * It must run before CreateReceiver, since the receiver is built once with the selector current at
 * that time.
 */
void addFilterToMsgSelector(String selector)
{
 if (Msgselector!=null)   Msgselector=" ("+Msgselector+") "+" AND "+" ("+selector+") ";
 else Msgselector=selector;

 JEMSys.Trace(this,JEMSys.TraceLvl5,"addFilterToMsgSelector: Msgselector="+Msgselector);
}


public long getTimeout() { return Timeout; }
/**
 * Callers pass seconds and the value is stored in milliseconds, so setTimeout(5) stores 5000;
 * setTimeout(-1) stores -1.
 * Receive reads a stored 0 as "block with no limit" and a stored -1 as "do not wait".
 */
public void setTimeout(long timeout) { Timeout=(timeout==-1L) ? -1L : timeout*1000L; }


/* Secondary Methods / Trace */

public JEMSession getJEMSession() { return JEMsess; }
public JEMConnection getJEMConnection() { return JEMconn; }


/**
 * Qstype always keeps the raw string, while Qtype changes only on the two recognised values.
 */
void setType(String qtype)
{
 Qstype=qtype;
 if (qtype.equals("AQQueueProperty.NORMAL_QUEUE"))             Qtype=0;
 else if (qtype.equals("AQQueueProperty.EXCEPTION_QUEUE"))     Qtype=1;
}


/**
 * Writes the queue's names, type, op, direction and selector to the trace at level 5, prefixed by
 * the caller's text.
 */
public void Print(String trctxt)
{
 JEMSys.Trace(this,JEMSys.TraceLvl5,

  "Print:"+trctxt+"\n"+
  "  tschema="+Qtschema+"\n"+
  "  tname="+Qtname+"\n"+
  "  name="+Qname+"\n"+
  "  excname="+Qexcname+"\n"+
  "  payloadtype="+Qpayloadtype+"\n"+
  "  type="+Qtype+"\n"+  
  "  op="+Qop+"\n"+ 
  "  dir="+Qdir+"\n"+ 

  "  msgselector ="+Msgselector);
}


}

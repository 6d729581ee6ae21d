/*
 * Wraps one AQ-backed JMS topic for the JEM layer. The constructors normalize names and hand off
 * to JEMTpcInit, which stores the settings and, when a session is given, opens a topic connection
 * over that session's JEM connection. Create builds or finds the queue table, creates the topic,
 * attaches a consumer and commits. InitTpc instead opens a session, looks up an existing table and
 * topic, and builds the publisher agent list. Tdir decides whether CreateDurableSubscriber,
 * Receive and setMessageListener work through Tsub, Trecv or a remote subscriber. Enq publishes
 * persistent bytes messages, and close releases the session and connection once.
 */
package oracle.aurora.jem;

import java.sql.SQLException;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import oracle.AQ.AQException;
import oracle.AQ.AQQueueTable;
import oracle.AQ.AQQueueTableProperty;
import oracle.jms.AQjmsAgent;
import oracle.jms.AQjmsBytesMessage;
import oracle.jms.AQjmsConnection;
import oracle.jms.AQjmsDestination;
import oracle.jms.AQjmsDestinationProperty;
import oracle.jms.AQjmsSession;
import oracle.jms.AQjmsTopicConnectionFactory;
import oracle.jms.AQjmsTopicPublisher;
import oracle.jms.AQjmsTopicReceiver;
import oracle.jms.AQjmsTopicSubscriber;
import oracle.jms.TopicReceiver;

/** Handle topic: creation, enqueueing/dequeueing, etc.
* See javax.jms interfaces
*/
public class JEMTpc
{
  // JEM specific constants
  final static String JEMTPC_ANY_APPGROUPNAME = "JEMSUB";   // anyapp.group name in JEMTPCSUB
  /**
   * Prefix put in front of every Key that JEMTpcInit builds, both for a caller-supplied key and
   * for one derived from schema, table and topic names.
   */
  public final static String JEMTPC_TXT = "TPC$";
  public final static String JEMTPC_JNDICTXNAME = "";
  /**
   * Direction values compared against Tdir. Each PUB-prefixed variant takes the same branch as its
   * plain counterpart in CreateDurableSubscriber, Receive and setMessageListener.
   */
  public final static String JEMTPCDIR_PUB = "JEMTPCDIR_PUB";     // publish
  public final static String JEMTPCDIR_RCV = "JEMTPCDIR_RCV";
  public final static String JEMTPCDIR_SUB = "JEMTPCDIR_SUB";
  public final static String JEMTPCDIR_REMSUB = "JEMTPCDIR_REMSUB";
  public final static String JEMTPCDIR_PUBRCV = "JEMTPCDIR_PUBRCV";
  public final static String JEMTPCDIR_PUBSUB = "JEMTPCDIR_PUBSUB";
  public final static String JEMTPCDIR_PUBREMSUB = "JEMTPCDIR_PUBREMSUB";

  /**
   * Monitor created per instance in JEMTpcInit. close synchronizes on it to flip Destroyed_flag,
   * so only the first close call does the closing work.
   */
  Object                      LockInit;
  boolean                     Destroyed_flag;

  JEMSession                  JEMsess;
  JEMConnection               JEMconn;
  String                      Key;
  /**
   * Reset to null in JEMTpcInit and InitTpcConnection. The connection comes from the static
   * factory method instead, so this field stays null.
   */
  TopicConnectionFactory      Tcfact;
  /**
   * Opened by InitTpcConnection. Create, Drop and InitTpc all create their sessions from it, so
   * they need it to be non-null.
   */
  TopicConnection             Tconn;
  /**
   * Transacted session using client acknowledgement. Create commits it once the table, topic and
   * consumer are set up.
   */
  TopicSession                Tsess;
  Topic                       Topic;
  TopicPublisher              Tpub;          // for AQ's Enq/Send
  TopicSubscriber             Tsub;
  TopicReceiver               Trecv;          // for AQ's Deq/Recv
  /**
   * Filled by setPubAgtArr, which CreateRemoteMatch calls from InitTpc, and passed to publish in
   * Enq as the recipient list. It stays null until that happens.
   */
  AQjmsAgent[]                TPubAgtArr;     // recipients for Enq/Send
  /**
   * Set by setRecvAgtArr. CreateDurableSubscriber reads only element 0, when it creates a remote
   * subscriber.
   */
  AQjmsAgent[]                TRecvAgtArr;     // remote subscriber agents
  AQjmsDestinationProperty    Destprop;
  AQQueueTableProperty        Ttprop;      // queue table property
  AQQueueTable                Ttable;      // queue table
  /**
   * Also read by SchedulePropagation, which skips scheduling when this is null, and by
   * CreateAgentAddr, which then returns a null address.
   */
  String                      Tdblink;     // can be null: if null then this dest is in the local db else the remote dest
  String                      Tsessname;
  String                      Ttschema;
  String                      Ttname;
  String                      Tname;
  String                      Texcname;    // excqueue name attached to this queue
  String                      Tpayloadtype;
  String                      Tpubname;   // publisher or dispatcher name
  String                      Tsubname;   // subscriber or destination agent name
  String                      Trecvname;
  String                      Ttstorageclause;
  String                      Ttsortorder;
  boolean                     Ttmulticonsumer;
  String                      Ttcomment;
  String                      Tstype;
  /**
   * Numeric queue type set by setType: 0 for the normal string, 1 for the exception string. Create
   * passes 0, 1 or -1 through and maps any other value to 0.
   */
  int                         Ttype;
  String                      Tdir;
  String                      Top;
  int                         Tmaxretries;
  double                      Tretryinterval;
  double                      Tretentiontime;
  String                      Tcomment;
  String                      Msgselector;
  /**
   * Receive wait in milliseconds. 0 blocks until a message arrives, -1 means no wait, and any
   * other value is the wait limit passed to receive.
   */
  long                        Timeout;
  /**
   * Set on the first CreateDurableSubscriber call, before the Topic check, so every later call
   * returns at once, including after a first call that threw.
   */
  boolean                     Recv_flag;
  boolean                     Waitloop_flag;

/**
* Constructor
*
* In:
*   jemsess
*   tdblink
*   ttschema
*   ttname
*   tname        - name of tpc
*   texcname     - name of exc tpc
*   tpayloadtype - payload type
*   ttype
*   top
*   tdir
* Returns:
*   void
*/
public JEMTpc(JEMSession jemsess, String tdblink, String ttschema, String ttname,
              String tname, String texcname, String tpayloadtype, String ttype,
              String top, String tdir)
  throws JEMException
{
  JEMSys.Trace(this, JEMSys.TraceLvl5, "JEMTpc: begin-1");

  // Every argument except jemsess, tdblink and texcname is required. A null among them raises
  // INVALID_ARGS before any field is set.
  if (ttschema == null || ttname == null || tname == null ||
      tpayloadtype == null || ttype == null ||
      top == null || tdir == null)
  {
    JEMSys.Trace(this, JEMSys.TraceLvl2, "JEMTpc: ERROR: params are null");
    throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
  }
  // Names go through the session's nameOf only when a session exists. Without a session they are
  // kept as given, and JEMTpcInit opens no connection.
  if (jemsess != null) ttname = jemsess.nameOf(ttname);
  if (jemsess != null) tname = jemsess.nameOf(tname);
  // For the exception-handle op, the topic name is replaced by the derived exception name built
  // from the already-mapped table name, e.g. table T1 gives JEMUSER.AQ$_T1_E.
  if (top.equals("JEMDESTOP_EXCHANDLE"))
    tname = "JEMUSER.AQ$_" + ttname + "_E";

  // A missing exception topic name gets the same derived form, so Texcname is always non-null
  // after construction.
  if (texcname == null)
    texcname = "JEMUSER.AQ$_" + ttname + "_E";

  String key = JEMTPC_TXT + ttschema + "_" + ttname + "_" + tname;
  // A null key makes JEMTpcInit derive Key from the names, e.g. schema S, table T1 and topic Q1
  // give TPC$S_T1_Q1.
  JEMTpcInit(jemsess, null, tdblink, ttschema, ttname, tname, texcname, tpayloadtype,
             ttype, top, tdir);

  JEMSys.Trace(this, JEMSys.TraceLvl5, "JEMTpc: end-1");
}

/**
* Constructor
*
* In:
*   jemsess
*   key
*   tdblink
*   ttschema
*   ttname
*   tname        - name of tpc
*   texcname     - name of exc tpc
*   tpayloadtype - payload type
*   ttype
*   top
*   tdir
* Returns:
*   void
*/
public JEMTpc(JEMSession jemsess, String key, String tdblink, String ttschema,
              String ttname, String tname, String texcname, String tpayloadtype,
              String ttype, String top, String tdir)
  throws JEMException
{
  JEMSys.Trace(this, JEMSys.TraceLvl5, "JEMTpc: begin-2");

  if (ttschema == null || ttname == null || tname == null ||
      tpayloadtype == null || ttype == null ||
      top == null || tdir == null)
  {
    JEMSys.Trace(this, JEMSys.TraceLvl2, "JEMTpc: ERROR: params are null");
    throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
  }

  // Same name mapping and exception-name defaults as the other constructor, applied before the key
  // is used.
  if (jemsess != null) ttname = jemsess.nameOf(ttname);
  if (jemsess != null) tname = jemsess.nameOf(tname);
  if (top.equals("JEMDESTOP_EXCHANDLE"))
    tname = "JEMUSER.AQ$_" + ttname + "_E";

  if (texcname == null)
    texcname = "JEMUSER.AQ$_" + ttname + "_E";

  // The caller's key is used instead of the derived one, and JEMTpcInit still adds the prefix,
  // e.g. key K becomes TPC$K.
  JEMTpcInit(jemsess, key, tdblink, ttschema, ttname, tname, texcname, tpayloadtype,
             ttype, top, tdir);

  JEMSys.Trace(this, JEMSys.TraceLvl5, "JEMTpc: end-2");
}

/**
* Initializes topic (connects jem-managed jms topic connections)
*
* In:
*   jemsess
*   key
*   tdblink
*   ttschema
*   ttname
*   tname        - name of tpc
*   texcname     - name of exc tpc
*   tpayloadtype - payload type
*   ttype
*   top
*   tdir
* Returns:
*   void
*/
void JEMTpcInit(JEMSession jemsess, String key, String tdblink, String ttschema,
             String ttname, String tname, String texcname, String tpayloadtype,
             String ttype, String top, String tdir)
  throws JEMException
{
  JEMSys.Trace(this, JEMSys.TraceLvl5, "JEMTpcInit: begin");

  LockInit = new Object();
  JEMsess = jemsess;
  // JEMconn is only set when a session is present. InitTpcConnection throws NULL_ARGS without it.
  if (JEMsess != null) JEMconn = JEMsess.getJEMConnectionInternal();
  if (key != null) Key = JEMTPC_TXT + key;
  else Key = JEMTPC_TXT + ttschema + "_" + ttname + "_" + tname;
  Tcfact = null;
  Tconn = null;
  Tsess = null;
  Topic = null;
  Tpub = null;
  Tsub = null;
  Trecv = null;
  Destprop = null;
  Ttprop = null;
  Ttable = null;
  TPubAgtArr = null;
  TRecvAgtArr = null;
  Destroyed_flag = false;
  Tdblink = tdblink;
  Ttschema = ttschema;
  Ttname = ttname;
  Tname = tname;
  Texcname = texcname;
  Tpayloadtype = tpayloadtype;
  // For the notification op the publisher, subscriber and receiver names are left unassigned here.
  // They stay null until a setter runs, so CreateDurableSubscriber's no-selector path throws
  // NULL_ARGS and CreateRemoteMatch skips building agents.
  if (!top.equals("JEMDESTOP_NTF"))
  {
    Tsubname = JEMTPC_ANY_APPGROUPNAME;     // any app and application group
    Trecvname = JEMTPC_ANY_APPGROUPNAME;
    Tpubname = JEMTPC_ANY_APPGROUPNAME;
  }
  // Converts the type string to the numeric Ttype that Create passes to the destination property.
  setType(ttype);
  Top = top;
  Tdir = tdir;
  Ttstorageclause = null;
  Ttsortorder = null;
  // Defaults to true, so Create marks the queue table property as multi-consumer unless this field
  // is changed first.
  Ttmulticonsumer = true;
  Ttcomment = null;
  Tmaxretries = 0;
  Tretryinterval = 0.0;
  Tretentiontime = 0.0;
  Tcomment = null;
  Tsessname = null;
  Msgselector = null;
  Destprop = null;
  Timeout = 0;
  Recv_flag = false;
  Waitloop_flag = true;

  // Opens only the topic connection, after all fields are set. No session exists yet; Create or
  // InitTpc opens one.
  if (JEMsess != null) InitTpcConnection();

  JEMSys.Trace(this, JEMSys.TraceLvl5, "JEMTpcInit: end");
}

/** Create a topic
* throws JEMException
*/
void Create()
  throws JEMException
{
  JEMSys.Trace(this, JEMSys.TraceLvl5, "Create: begin");
  try
  {
    // Reuses a session opened earlier on this object; otherwise opens a transacted,
    // client-acknowledge one.
    if (Tsess == null)
      Tsess = Tconn.createTopicSession(true, Session.CLIENT_ACKNOWLEDGE);
    // The close-check interval is applied only when configured positive, both here and in InitTpc.
    if (JEMSys.JMSCloseCheckInterval > 0)
      ((AQjmsSession)Tsess).setCloseCheckInterval(JEMSys.JMSCloseCheckInterval);
    // The table property always carries the payload type. The storage clause, sort order and
    // comment are added only when set, and multi-consumer only when the flag is true.
    Ttprop = new AQQueueTableProperty(Tpayloadtype);
    if (Ttstorageclause != null) Ttprop.setStorageClause(Ttstorageclause);
    if (Ttsortorder != null) Ttprop.setSortOrder(Ttsortorder);
    if (Ttmulticonsumer) Ttprop.setMultiConsumer(true);
    if (Ttcomment != null) Ttprop.setComment(Ttcomment);

    // If creating the table throws, the table is taken to exist already and is looked up by schema
    // and name. A failing lookup falls through to the outer catch.
    try
    {
      Ttable = ((AQjmsSession)Tsess).createQueueTable(Ttschema, Ttname, Ttprop);
    }
    catch (JMSException jmsexc)
    {
      JEMSys.TraceExc(jmsexc, null, JEMSys.TraceLvl5, "Create:jms exc");
      Ttable = ((AQjmsSession)Tsess).getQueueTable(Ttschema, Ttname);
    }

    Destprop = new AQjmsDestinationProperty();
    // Only 0, 1 and -1 pass through as the queue type; any other Ttype is sent as 0.
    if (Ttype == 0 || Ttype == 1 || Ttype == -1)
    {
      Destprop.setQueueType(Ttype);
    }
    else
    {
      Destprop.setQueueType(0);  // default
    }
    // Retries, retry interval and retention time are set only when positive, so the destination
    // keeps its defaults for zero values.
    if (Tmaxretries > 0)
      Destprop.setMaxRetries(Tmaxretries);
    if (Tretryinterval > 0.0)
      Destprop.setRetryInterval(Tretryinterval);
    if (Tretentiontime > 0.0)
      Destprop.setRetentionTime(Tretentiontime);
    if (Tcomment == null)
      Destprop.setComment(Tcomment);

    // The topic is created inside the table just obtained, so Ttable must be non-null here.
    Topic = ((AQjmsSession)Tsess).createTopic(Ttable, Tname, Destprop);

    // The consumer matching Tdir is attached before the connection starts and the session commits.
    CreateDurableSubscriber();

    StartTpcConnection(true);

    Tsess.commit();
  }
  catch (AQException aqexc)
  {
    JEMSys.TraceExc(aqexc, this, JEMSys.TraceLvl5, "Create: aqexc");
  }
  catch (JMSException jmsexc2)
  {
    JEMSys.TraceExc(jmsexc2, this, JEMSys.TraceLvl5, "Create:jms exc2");
  }
  JEMSys.Trace(this, JEMSys.TraceLvl5, "Create: end");
}

/** Drop a topic
* throws JEMException
*/
void Drop()
  throws JEMException
{
  JEMSys.Trace(this, JEMSys.TraceLvl5, "Drop: begin");
  try
  {
    // If opening a session fails, the connection's current JMS session is used instead.
    if (Tsess == null)
      Tsess = Tconn.createTopicSession(true, Session.CLIENT_ACKNOWLEDGE);
  }
  catch (JMSException jmsexc)
  {
    JEMSys.TraceExc(jmsexc, this, JEMSys.TraceLvl5, "Drop:jms exc");
    Tsess = (TopicSession)((AQjmsConnection)Tconn).getCurrentJmsSession();
  }
  try
  {
    // The table and topic are looked up by schema and names, then the topic is stopped and dropped
    // in that order. Failures are only traced.
    Ttable = ((AQjmsSession)Tsess).getQueueTable(Ttschema, Ttname);
    Topic = ((AQjmsSession)Tsess).getTopic(Ttschema, Tname);
    ((AQjmsDestination)Topic).stop(Tsess, true, true, true);
    ((AQjmsDestination)Topic).drop(Tsess);
  }
  catch (JMSException jmsexc2)
  {
    JEMSys.TraceExc(jmsexc2, this, JEMSys.TraceLvl5, "Create:jms exc2");
  }
  JEMSys.Trace(this, JEMSys.TraceLvl5, "Drop: end");
}

/** Closes this topic and free related resources.
*/
public void close()
  throws JEMException
{
  // Records whether this call won the right to close, so that the closing itself happens outside
  // the lock.
  boolean todestroy_flag = false;
  JEMSys.Trace(this, JEMSys.TraceLvl5, "close: begin; Tname="+Tname);
  try
  {
    synchronized(LockInit)
    {
      // Only the first caller sees the flag false. Later calls, including concurrent ones, skip
      // both close steps.
      if (!Destroyed_flag)
      {
        Destroyed_flag = true;
        todestroy_flag = true;
      }
    }
    // The session is closed before the connection that created it.
    if (todestroy_flag && Tsess != null)
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "close: Tsess.closing");
      Tsess.close();
    }
    if (todestroy_flag && Tconn != null)
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "close: Tconn.closing");
      Tconn.close();
    }
  }
  catch (JMSException jmsexc)
  {
    JEMSys.TraceExc(jmsexc, null, JEMSys.TraceLvl5, "close:jms exc");
    throw new JEMException(JEMException.JEMEXC_OPFAILED, "TPC_CLOSE_ERROR", jmsexc);
  }
  JEMSys.Trace(this, JEMSys.TraceLvl5, "close: end");
}

/** Cancel this tpc operation
* throws JEMException
*/
public void cancel()
  throws JEMException
{
  JEMSys.Trace(this, JEMSys.TraceLvl5, "cancel: begin; Tname="+Tname);
  try
  {
    // Delegates to the JEM connection. Any exception, including an unchecked one, is traced and
    // not rethrown.
    if (JEMconn != null) JEMconn.cancel();
  }
  catch (Exception exc)
  {
    JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "cancel: exc");
  }
  JEMSys.Trace(this, JEMSys.TraceLvl5, "cancel: end; Tname="+Tname);
}

/** Opens a jms topic connection over the jem connection
*/
public void InitTpcConnection()
  throws JEMException
{
  JEMSys.Trace(this, JEMSys.TraceLvl5, "InitTpcConnection: begin; Tname="+Tname);

  // Requires JEMconn, which exists only when the object was built with a session.
  if (JEMconn == null)
  {
    JEMSys.Trace(this, JEMSys.TraceLvl2, "InitTpcConnection: ERROR: connection is null");
    throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARGS");
  }
  try
  {
    Tcfact = null;
    // Wraps the connection returned by JEMconn.getConnection() in a topic connection. Delivery
    // does not start until StartTpcConnection.
    Tconn = AQjmsTopicConnectionFactory.createTopicConnection(JEMconn.getConnection());
  }
  catch (JMSException jmsexc)
  {
    JEMSys.TraceExc(jmsexc, this, JEMSys.TraceLvl5, "InitTpcConnection:jms exc");
    throw new JEMException(JEMException.JEMEXC_OPFAILED, "TPCCONN_OPEN_ERROR", jmsexc);
  }
  JEMSys.Trace(this, JEMSys.TraceLvl5, "InitTpcConnection:end");
}

/** Initializes topic
*
* throws JEMException
*
* Opens a session, looks up the queue table and the topic and
* sets up the publisher agents.
*/
public void InitTpc()
  throws JEMException
{
  JEMSys.Trace(this, JEMSys.TraceLvl5, "InitTpc:begin;|Tname="+Tname+
               "|Ttschema="+Ttschema+"|Ttname="+Ttname);
  try
  {
    // Always opens a new session and replaces any Tsess set earlier.
    Tsess = Tconn.createTopicSession(true, Session.CLIENT_ACKNOWLEDGE);
    if (JEMSys.JMSCloseCheckInterval > 0)
      ((AQjmsSession)Tsess).setCloseCheckInterval(JEMSys.JMSCloseCheckInterval);

    // Table and topic are looked up, not created. A JMS failure in either lookup surfaces as
    // TPC_OPEN_ERROR.
    Ttable = ((AQjmsSession)Tsess).getQueueTable(Ttschema, Ttname);   // resides in the rdbms
    Topic = ((AQjmsSession)Tsess).getTopic(Ttschema, Tname);          // resides in the rdbms

    // Builds TPubAgtArr for Enq. No consumer is attached and the connection is not started here;
    // CreateDurableSubscriber and StartTpcConnection do that.
    CreateRemoteMatch();
  }
  catch (JMSException jmsexc2)
  {
    JEMSys.TraceExc(jmsexc2, this, JEMSys.TraceLvl5, "InitTpc:jms exc2");
    throw new JEMException(JEMException.JEMEXC_OPFAILED, "TPC_OPEN_ERROR", jmsexc2);
  }
  Print("InitTpc: tpc initialized");
  JEMSys.Trace(this, JEMSys.TraceLvl5, "InitTpc:end");
}

/** Starts ticket msgs delivery (jem-managed jms connections)
* +params:
*   deststart_flag - unused
*/
public void StartTpcConnection(boolean deststart_flag)
{
  JEMSys.Trace(this, JEMSys.TraceLvl5, "StartTpcConnection:begin; Tname="+Tname);

  try
  {
    // The flag parameter is ignored. A failure to start is only traced, so the caller is not told.
    Tconn.start();
  }
  catch (JMSException jmsexc)
  {
    JEMSys.TraceExc(jmsexc, this, JEMSys.TraceLvl5, "StartTpcConnection:jms exc");
  }
}

/** Creates a durable subscriber, a remote subscriber or a receiver,
* depending on the topic direction
* throws JEMException
*/
public void CreateDurableSubscriber()
  throws JEMException
{
  JEMSys.Trace(this, JEMSys.TraceLvl5, "CreateDurableSubscriber: begin");
  // Runs at most once per object. Any later call returns immediately without checking whether a
  // consumer exists.
  if (Recv_flag)
  {
    JEMSys.Trace(this, JEMSys.TraceLvl5, "CreateDurableSubscriber: Trecv != null; ret");
    return;
  }
  Recv_flag = true;
  // Needs the Topic set by Create or InitTpc.
  if (Topic == null)
    throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_OP");
  try
  {
    // An empty selector is treated as no selector. The remote-subscriber branch in this path uses
    // TRecvAgtArr[0], so setRecvAgtArr must have been called first.
    if (Msgselector != null && !Msgselector.equals(""))
    {
      // Subscriber directions set Tsub and receiver directions set Trecv, each with navigation
      // mode 1. Any other Tdir is only traced.
      if (Tdir.equals(JEMTPCDIR_SUB) || Tdir.equals(JEMTPCDIR_PUBSUB))
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "CreateDurableSubscriber:|Msgselector="+
                     Msgselector+"|Tsubname="+Tsubname);
          Tsub = ((AQjmsSession)Tsess).forceCreateOldSubscriber(Topic, Tsubname, Msgselector, null);
          ((AQjmsTopicSubscriber)Tsub).setNavigationMode(1);
      }
      else if (Tdir.equals(JEMTPCDIR_REMSUB) || Tdir.equals(JEMTPCDIR_PUBREMSUB))
      {
        ((AQjmsSession)Tsess).createRemoteSubscriber(Topic, TRecvAgtArr[0], Msgselector);
      }
      else if (Tdir.equals(JEMTPCDIR_RCV) || Tdir.equals(JEMTPCDIR_PUBRCV))
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "CreateDurableSubscriber:|Msgselector="+
                     Msgselector+"|Trecvname="+Trecvname);
        Trecv = ((AQjmsSession)Tsess).createTopicReceiver(Topic, Trecvname, Msgselector);
        ((AQjmsTopicReceiver)Trecv).setNavigationMode(1);
      }
      else
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "CreateDurableSubscriber: uknown type2");
      }
    }
    else
    {
      // Without a selector, subscriber and receiver need a non-null name or NULL_ARGS is thrown.
      // The remote directions create nothing and only trace.
      if (Tdir.equals(JEMTPCDIR_SUB) || Tdir.equals(JEMTPCDIR_PUBSUB))
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "CreateDurableSubscriber:!msgselector; Tsubname="+Tsubname);
        if (Tsubname == null) throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARGS");
        Tsub = ((AQjmsSession)Tsess).forceCreateOldSubscriber(Topic, Tsubname);
        ((AQjmsTopicSubscriber)Tsub).setNavigationMode(1);
      }
      else if (Tdir.equals(JEMTPCDIR_REMSUB) || Tdir.equals(JEMTPCDIR_PUBREMSUB))
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "CreateDurableSubscriber: error; nomsgselector");
      }
      else if (Tdir.equals(JEMTPCDIR_RCV) || Tdir.equals(JEMTPCDIR_PUBRCV))
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "CreateDurableSubscriber:!msgselector; Trecvname="+Trecvname);
        if (Trecvname == null) throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARGS");
        // The receiver is created with a null selector, so it sees every message addressed to
        // Trecvname.
        Trecv = ((AQjmsSession)Tsess).createTopicReceiver(Topic, Trecvname, null);
        ((AQjmsTopicReceiver)Trecv).setNavigationMode(1);
      }
      else
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "CreateDurableSubscriber: uknown type1");
      }
    }
  }
  catch (JMSException jmsexc)
  {
    // JMS failures from any branch become TPCSUB_OPEN_ERROR with the cause attached.
    JEMSys.TraceExc(jmsexc, this, JEMSys.TraceLvl5, "CreateDurableSubscriber:jms exc");
    throw new JEMException(JEMException.JEMEXC_OPFAILED, "TPCSUB_OPEN_ERROR", jmsexc);
  }
  JEMSys.Trace(this, JEMSys.TraceLvl5, "CreateDurableSubscriber: end");
}

/** Retrieve message data from rcved message
*
* In:
*  inrcvmsg - input msg (optional)
* Return
*   msgdata
*/
public static byte[] getMsgData(BytesMessage inrcvmsg)
  throws JEMException
{
  byte[] msgdata = null;

  try
  {
    // A null message returns null rather than throwing.
    if (inrcvmsg != null)
    {
      // The cast requires an AQ bytes message. Any exception here, including a failed cast,
      // becomes TPCSUB_DEQ_ERROR without the cause.
      msgdata = ((AQjmsBytesMessage)inrcvmsg).getBytesData();
    }
  }
  catch (Exception exc)
  {
    JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "getMsgData: exc");
    throw new JEMException(JEMException.JEMEXC_OPFAILED, "TPCSUB_DEQ_ERROR");
  }

  return msgdata;
}

/** Receives a ticket
* in:
*  inrcvmsg    - if not null, receive without waiting
* return
*   rcvmsg
* throws JEMException
*/
public Message Receive(Message inrcvmsg)
  throws JEMException
{
  Message rcvmsg = null;

  JEMSys.Trace(this, JEMSys.TraceLvl5, "Receive:begin; Tname="+Tname);
  try
  {
    // Tdir chooses Tsub or Trecv. Any other direction calls nothing and returns null.
    if (Tdir.equals(JEMTPCDIR_SUB) || Tdir.equals(JEMTPCDIR_PUBSUB))
    {
      // Only the presence of inrcvmsg matters, not its contents: a non-null argument always forces
      // receiveNoWait.
      if (inrcvmsg == null)
      {
        // Timeout 0 blocks, -1 returns immediately, and other values wait in milliseconds, e.g.
        // setTimeout(5) stores 5000 and waits up to five seconds.
        if (Timeout == 0)
        {
          JEMSys.Trace(this, JEMSys.TraceLvl5, "Receive:SUB|PUBSUB; Block in Tsub.receive():<<<<<<<");
          rcvmsg = Tsub.receive();
        }
        else if (Timeout == -1L)
        {
          JEMSys.Trace(this, JEMSys.TraceLvl5, "Receive:SUB|PUBSUB; Block in Tsub.receiveNoWait():<<<<<<<");
          rcvmsg = Tsub.receiveNoWait();
        }
        else
        {
          JEMSys.Trace(this, JEMSys.TraceLvl5, "Receive:SUB|PUBSUB; Block in Tsub.receive(Timeout):<<<<<<<");
          rcvmsg = Tsub.receive(Timeout);
        }
      }
      else
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "Receive:SUB|PUBSUB; Block in Tsub.receiveNoWait(MSGID):<<<<<<<");
        rcvmsg = Tsub.receiveNoWait();
      }
    }
    else if (Tdir.equals(JEMTPCDIR_RCV) || Tdir.equals(JEMTPCDIR_PUBRCV))
    {
      if (inrcvmsg == null)
      {
        if (Timeout == 0)
        {
          JEMSys.Trace(this, JEMSys.TraceLvl5, "Receive:SUB|PUBRCV; Block in Trecv.receive():<<<<<<<");
          rcvmsg = Trecv.receive();
        }
        else if (Timeout == -1L)
        {
          JEMSys.Trace(this, JEMSys.TraceLvl5, "Receive:SUB|PUBRCV; Block in Trecv.receiveNoWait():<<<<<<<");
          rcvmsg = Trecv.receiveNoWait();
        }
        else
        {
          JEMSys.Trace(this, JEMSys.TraceLvl5, "Receive:SUB|PUBRCV; Block in Trecv.receive(Timeout):<<<<<<<");
          rcvmsg = Trecv.receive(Timeout);
        }
      }
      else
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "Receive:SUB|PUBRCV; Block in Trecv.receiveNoWait(MSGID):<<<<<<<");
        rcvmsg = Trecv.receiveNoWait();
      }
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "\n\nReceive:>>>>>>> MSG Received in TOPIC: "+
                 Tname+"\n\n");

  }                                 // end try
  catch (JMSException jmsexc)
  {
    // JMS errors return null, the same result as a timeout or empty topic, so callers cannot tell
    // the cases apart.
    JEMSys.TraceExc(jmsexc, this, JEMSys.TraceLvl5, "Receive: jms exc");
    rcvmsg = null;
  }

  return rcvmsg;
}

/** Sets a MessageListener for a topic
*
* in:
*   msglis - MessageListener to be set
* Return
*   void
* throws JEMException
*/
public void setMessageListener(MessageListener msglis)
  throws JEMException
{

  JEMSys.Trace(this, JEMSys.TraceLvl5, "setMessageListener:begin; Tname="+Tname);
  // A listener that fails the JEMObj type check is rejected with INVALID_ARGS before any consumer
  // is touched.
  if (!JEMObj.IsClass(msglis, "javax.jms.MessageListener"))
  {
    JEMSys.Trace(this, JEMSys.TraceLvl5, "setMessageListener: msglis not implement javax.jms.MessageListener");
    throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
  }

  try
  {
    // Only subscriber and receiver directions get the listener; other directions return without
    // error. The matching consumer must already exist.
    if (Tdir.equals(JEMTPCDIR_SUB) || Tdir.equals(JEMTPCDIR_PUBSUB))
    {
      Tsub.setMessageListener(msglis);
    }
    else if (Tdir.equals(JEMTPCDIR_RCV) || Tdir.equals(JEMTPCDIR_PUBRCV))
    {
      Trecv.setMessageListener(msglis);
    }
  }
  catch (JMSException jmsexc)
  {
    JEMSys.TraceExc(jmsexc, this, JEMSys.TraceLvl5, "setMessageListener: jms exc");
    throw new JEMException(JEMException.JEMEXC_OPFAILED, "TPCSUB_OPEN_ERROR", jmsexc);
  }

  JEMSys.Trace(this, JEMSys.TraceLvl5, "setMessageListener:end");
}

/** Enq ticket
*
* In:
*  tokprop - ticket properties (can be null)
*  msgdata - msg data
* Return
*   void
*/
public void Enq(JEMTokenProperty tokprop, byte[] msgdata)
  throws JEMException
{
  BytesMessage sndmsg = null;
  // These defaults (priority 1, time-to-live 0) apply when tokprop is null.
  int priority = 1;
  long ttl = 0;

  JEMSys.Trace(this, JEMSys.TraceLvl5, "Enq: begin");
  Print("Enq");
  // Null data is a silent no-op: no publisher is created and nothing is sent.
  if (msgdata == null)
  {
    JEMSys.Trace(this, JEMSys.TraceLvl5, "Enq: !msgdata; ret");
    return;
  }

  try
  {
    // The publisher is created on first use and reused for later calls on this object.
    if (Tpub == null)
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "Enq: !Qsender");
      Tpub = Tsess.createPublisher(Topic);
    }

    sndmsg = Tsess.createBytesMessage();

    if (tokprop != null)
    {
      // A delay is set only when positive, so zero or negative values send the message for
      // immediate delivery.
      if (tokprop.getDelay() > 0)
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "Enq: delay="+(new Long(tokprop.getDelay())).toString());
        sndmsg.setLongProperty("JMS_OracleDelay", tokprop.getDelay());
      }

      if (tokprop.getMsgId() != null)
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "Enq: JEM_MessageId="+tokprop.getMsgId());
        sndmsg.setStringProperty("JEM_MessageId", tokprop.getMsgId());
      }

      if (tokprop.getRetTagTxt() != null)
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "Enq: JEM_RetTagTxt="+tokprop.getRetTagTxt());
        sndmsg.setStringProperty("JEM_RetTagTxt", tokprop.getRetTagTxt());
      }

      if (tokprop.getCorrId() != null)
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "Enq: JMSCorrelationID="+tokprop.getCorrId());
        sndmsg.setJMSCorrelationID(tokprop.getCorrId());
      }

      if (tokprop.getIxnOriginatorUserId() != null)
      {
	    JEMSys.Trace(this, JEMSys.TraceLvl5, "Enq: IxnOriginatorUserId="+tokprop.getIxnOriginatorUserId());
	    String propIxnOriginatorUserId = tokprop.getIxnOriginatorUserId();
	    sndmsg.setStringProperty("JEM_IxnOriginatorUserId", 
			propIxnOriginatorUserId);
      }

      if (tokprop.getSchedUserId() != null)
      {
	    JEMSys.Trace(this, JEMSys.TraceLvl5, "Enq: SchedUserId="+tokprop.getSchedUserId());
	    sndmsg.setStringProperty("JEM_SchedUserId", 
			tokprop.getSchedUserId());
      }

      if (tokprop.getAuxCtx() != null)
      {
        int ii;
        JEMAuxCtx auxctx = tokprop.getAuxCtx();
        auxctx.Print("Enq");
        // Each aux-context entry with a non-null name and a String value becomes a string
        // property. Entries with other value types are skipped.
        for (ii = 0; ii < auxctx.getSize(); ii++)
        {
          String name = auxctx.getNameByIndx(ii);
          Object value = auxctx.getValueByIndx(ii);
          if (name != null && value != null && (value instanceof String))
          {
            sndmsg.setStringProperty(name, (String)value);
          }
        }
      }
      // Priority and time-to-live come from tokprop and replace the defaults.
      priority = tokprop.getPriority();
      ttl = tokprop.getTtl();
    }
    // Every message names the exception topic. The constructors always supply one, so this is set
    // unless Texcname is changed later.
    if (Texcname != null)
      sndmsg.setStringProperty("JMS_OracleExcpQ", Texcname);

    // The payload is written after all properties are set, and the message is then published
    // persistently to the TPubAgtArr recipients.
    sndmsg.writeBytes(msgdata);

    JEMSys.Trace(this, JEMSys.TraceLvl5, "Enq:--->Sending Sndmsg");

    // delivery mode 2: persistent
    ((AQjmsTopicPublisher)Tpub).publish(Topic, sndmsg, TPubAgtArr,
                                        DeliveryMode.PERSISTENT, priority, ttl);
  }
  catch (JMSException jmsexc)
  {
    JEMSys.TraceExc(jmsexc, this, JEMSys.TraceLvl5, "Enq: jms exc");
    throw new JEMException(JEMException.JEMEXC_OPFAILED, "TPCSUB_ENQ_ERROR", jmsexc);
  }

  JEMSys.Trace(this, JEMSys.TraceLvl5, "Enq: end");
}

/** Schedules jms propagation
*
*/
void SchedulePropagation()
  throws JEMException
{
  // JEMsess is dereferenced before the try, so this needs a session; without one it fails before
  // any check.
  JEMDfbus dfbus = (JEMsess).getDfbus();

  JEMSys.Trace(this, JEMSys.TraceLvl5, "SchedulePropagation: begin");
  try
  {
    // A local topic (null link) needs no propagation.
    if (Tdblink == null)
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "SchedulePropagation: end1; skip scheduling propagation");
      return;
    }
    // When the dfbus already holds a schedule for this link, no second schedule is created.
    JEMTpc sched_tpc = (JEMTpc)dfbus.FindSchedule(Tdblink);
    if (sched_tpc != null)
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "SchedulePropagation: end2; skip scheduling propagation");
      return;
    }

    ((AQjmsDestination)Topic).schedulePropagation(Tsess, Tdblink,
                              null, null, null, new Double(0.0));
  }
  catch (JMSException jmsexc)
  {
    // JMS errors are traced and not rethrown.
    JEMSys.Trace(this, JEMSys.TraceLvl5, "SchedulePropagation: jms exc: "+jmsexc.toString());
  }

  JEMSys.Trace(this, JEMSys.TraceLvl5, "SchedulePropagation: end");
}

/**
* Creates AQjmsAgent address for remote clients
*
* In:
*   void
* Returns:
*   returns jms agent addr
*/
String CreateAgentAddr()
{
  String addr = null;

  JEMSys.Trace(this, JEMSys.TraceLvl5, "CreateAgentAddr: begin");
  // The address is null both for a local topic and for a link equal to the session's home instance
  // id.
  if (Tdblink == null)
  {
    addr = null;
  }
  else if ((JEMsess).getHomeInstid().equals(Tdblink))
  {
    addr = null;
  }
  else
  {
    // A remote address is schema.topic@link, e.g. S, Q1 and link DB2 give S.Q1@DB2.
    addr = getTpcSchema() + "." + getTpcName() + "@" + Tdblink;
  }
  JEMSys.Trace(this, JEMSys.TraceLvl5, "CreateAgentAddr: end; addr="+addr);

  return addr;
}

/**
* Creates a remote match
*
* In:
*   void
* Returns:
*   void
*/
void CreateRemoteMatch()
  throws JEMException
{
  JEMSys.Trace(this, JEMSys.TraceLvl5, "CreateRemoteMatch: begin; Tpubname="+Tpubname);
 String[] namearr;
  String[] addrarr;
  namearr = new String[1];
  addrarr = new String[1];

  // Builds a one-agent recipient list from the publisher name and the address from
  // CreateAgentAddr.
  namearr[0] = Tpubname;
  addrarr[0] = CreateAgentAddr();

  // When the publisher name is null the agent list is not built, and TPubAgtArr keeps its previous
  // value.
  if (namearr[0] != null) setPubAgtArr(namearr, addrarr);

  JEMSys.Trace(this, JEMSys.TraceLvl5, "CreateRemoteMatch: end");
}

/**
* Sets remote publisher list
*/
void setPubAgtArr(String[] namearr, String[] addrarr)
  throws JEMException
{
  // Names and addresses are paired by index, so addrarr needs at least as many entries as namearr;
  // a null address is passed through as is.
  int len = namearr.length;

  JEMSys.Trace(this, JEMSys.TraceLvl5, "setPubAgtArr: begin");
  if (namearr.length == 0 || namearr.length != namearr.length)
  {
    throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
  }
  try
  {
    // A new array replaces any earlier list, and only takes effect for later publish calls.
    TPubAgtArr = new AQjmsAgent[len];
    for (int i = 0; i < len; i++)
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "setPubAgtArr: i="+(new Integer(i)).toString()+
                   "|name="+namearr[i]+"|addr="+addrarr[i]);
      TPubAgtArr[i] = new AQjmsAgent(namearr[i], addrarr[i]);
    }
  }
  catch (SQLException sqlexc)
  {
    // An SQLException from building an agent becomes TPCSUB_ENQ_ERROR with the cause attached.
    JEMSys.TraceExc(sqlexc, this, JEMSys.TraceLvl5, "setPubAgtArr: sql exc");
    throw new JEMException(JEMException.JEMEXC_OPFAILED, "TPCSUB_ENQ_ERROR", sqlexc);
  }
  JEMSys.Trace(this, JEMSys.TraceLvl5, "setPubAgtArr: end");
}

/**
* Sets remote subscriber list
*/
void setRecvAgtArr(String[] namearr, String[] addrarr)
  throws JEMException
{
  int len = namearr.length;

  JEMSys.Trace(this, JEMSys.TraceLvl5, "setRecvAgtArr: begin");
  if (namearr.length == 0 || namearr.length != namearr.length)
  {
    throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
  }
  try
  {
    // Replaces the whole remote subscriber list; CreateDurableSubscriber reads only the first
    // entry.
    TRecvAgtArr = new AQjmsAgent[len];
    for (int i = 0; i < len; i++)
    {
      TRecvAgtArr[i] = new AQjmsAgent(namearr[i], addrarr[i]);
    }
  }
  catch (SQLException sqlexc)
  {
    JEMSys.TraceExc(sqlexc, this, JEMSys.TraceLvl5, "setRecvAgtArr: sql exc");
    throw new JEMException(JEMException.JEMEXC_OPFAILED, "TPCSUB_ENQ_ERROR", sqlexc);
  }
  JEMSys.Trace(this, JEMSys.TraceLvl5, "setRecvAgtArr: end");
}

/**
* Returns topic name
* (schema, table name and topic name concatenated)
* +params: void
* -params: void
* return:  full name
*/
public String toString()
{
  // Concatenates with no separators, e.g. S, T1 and Q1 give ST1Q1, unlike Key, which uses
  // underscores and the prefix.
  String tpcname = Ttschema + Ttname + Tname;

  JEMSys.Trace(this, JEMSys.TraceLvl5,  "toString: tpcname="+tpcname);
  return tpcname;
}

/**
* Sets jms topic subscriber name
*
* In:
*   tsubname
* Return:
*/
void setTpcSubName(String tsubname)
{
  JEMSys.Trace(this, JEMSys.TraceLvl5,  "setTpcSubName: tsubname="+tsubname);
  // Takes effect only if called before CreateDurableSubscriber, which reads this name once.
  Tsubname = tsubname;
}

/**
* Sets jms recv name
*
* In:
*   trecvname
* Return:
*/
public void setTpcRecvName(String trecvname)
{
  // Read only when CreateDurableSubscriber builds the receiver, so it must be set before that
  // call.
  Trecvname = trecvname;
}

/**
* Sets jms topic publisher name
*
* In:
*   tpubname
* Return:
*/
void setTpcPubName(String tpubname)
{
  // CreateRemoteMatch reads this during InitTpc, so it must be set before InitTpc to affect the
  // recipient list.
  Tpubname = tpubname;
}

/**
* Returns topic publisher name
*
* In:
* Return:
*   tpubname
*/
public String getTpcPubName()
{
  return Tpubname;
}

/**
* Sets jms topic publisher, subscriber and receiver to same name
*
* In:
*   tpubsubname
* Return:
*/
public void setTpcPubSubName(String tpubsubname)
{
  // Sets all three names at once, which also fills the names that the notification op leaves null.
  Tpubname = tpubsubname;
  Tsubname = tpubsubname;
  Trecvname = tpubsubname;
}

/**
* Returns schema
*
* In:
* Return:
*   schema
*/
public String getTpcSchema()
{
  return Ttschema;
}

/**
* Returns table name
*
* In:
* Return:
*   table name
*/
public String getTpcTablename()
{
  return Ttname;
}

/**
* Returns tpc name
*
* In:
* Return:
*   name
*/
public String getTpcName()
{
  return Tname;
}

/**
* Returns db link string
*
* In:
* Return:
*   db link str
*/
public String getTdblink()
{
  return Tdblink;
}

/**
* Returns MsgSelector
*
* In:
* Return:
*   msgselector
*/
public String getMsgSelector()
{
  return Msgselector;
}

/**
* Sets MsgSelector
*
* In:
*   msgselector  - setting msgselector
* Return:
*   void
*/
public void setMsgSelector(String msgselector)
{
  // Replaces the whole selector, unlike addFilterToMsgSelector; it has effect only before
  // CreateDurableSubscriber.
  Msgselector = msgselector;
}

/**
* Builds a message id selector
*
* In:
*   msgid  -- msgid
* Return:
*   msgidselector
*/
public static String getMsgIdSelector(String msgid)
{
  // quotes are doubled to keep the value inside the string literal
  String msgidselector = "JMSMessageID = '" + (msgid == null ? null : msgid.replace("'", "''")) + "'";
  // For example ab'c gives JMSMessageID = 'ab''c'. A null id is concatenated as the text null
  // inside the quotes.
  return msgidselector;
}

/**
* Builds a correlation id selector
*
* In:
*   corrid  -- corrid
* Return:
*   corridselector
*/
public static String getCorrIdSelector(String corrid)
{
  // quotes are doubled to keep the value inside the string literal
  String corridselector = "JMSCorrelationID = '" + (corrid == null ? null : corrid.replace("'", "''")) + "'";
  // Same form as the message-id selector, e.g. x gives JMSCorrelationID = 'x'.
  return corridselector;
}

/**
* Adds filter id to the existing msgselector
*
* In:
*   selector  - selection filter
* Return:
*   void
*/
void addFilterToMsgSelector(String selector)
{
  if (Msgselector != null)
  {
    // Both parts are wrapped in parentheses and joined with AND, e.g. A then B gives " (A)  AND
    // (B) ". The result applies only to a consumer created afterwards.
    Msgselector = " ("+Msgselector+") " + " AND " + " ("+selector+") ";
  }
  else
  {
    Msgselector = selector;
  }
  JEMSys.Trace(this, JEMSys.TraceLvl5, "addFilterToMsgSelector: Msgselector="+Msgselector);
}

/**
* get receive timeout
* +params: void
* -params: void
* return:  timeout in milliseconds
*/
public long getTimeout()
{
  // The value is already in milliseconds, or -1 for no-wait, as stored by setTimeout.
  return Timeout;
}

/**
* Sets receive timeout
* +params:
*   timeout - time to wait in seconds (0 - block indefinitely)
* -params: void
* return:  VOID
*/
public void setTimeout(long timeout)
{
  // Input is in seconds and stored in milliseconds, e.g. 5 becomes 5000; 0 keeps the blocking
  // receive and -1 is kept as is for the no-wait receive.
  Timeout = (timeout == -1L) ? -1L : timeout * 1000;   // milliseconds
}

/**
* Returns jem session
*/
public JEMSession getJEMSession()
{
  return JEMsess;
}

/**
* Returns jem connection
*/
public JEMConnection getJEMConnection()
{
  return JEMconn;
}

/**
* sets tpc type (normal or exception)
*
* In:
*   ttype        - queue type
*/
void setType(String ttype)
{
  Tstype = ttype;
  // Matching is by exact string. Any other string keeps Tstype but leaves Ttype as it was.
  if (ttype.equals("AQQueueProperty.NORMAL_QUEUE"))
  {
    Ttype = 0;
  }
  else if (ttype.equals("AQQueueProperty.EXCEPTION_QUEUE"))
  {
    Ttype = 1;
  }
}

/**
* prints out tpc and jms topic params
* +params:
*   trctxt - trace context
*/
public void Print(String trctxt)
{
  // Logs every name, the type, op, direction and selector at trace level 5.
  JEMSys.Trace(this, JEMSys.TraceLvl5,
               "Print:"+trctxt+
               "\n  tschema="+Ttschema+
               "\n  tname="+Ttname+
               "\n  name="+Tname+
               "\n  excname="+Texcname+
               "\n  Tdblink="+Tdblink+
               "\n  payloadtype="+Tpayloadtype+
               "\n  type="+Ttype+
               "\n  op="+Top+
               "\n  dir="+Tdir+
               "\n  tsubname="+Tsubname+
               "\n  trecvname="+Trecvname+
               "\n  tpubname="+Tpubname+
               "\n  msgselector ="+Msgselector);
}
}

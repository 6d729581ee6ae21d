/*
 * Runs the server side of a token bus. It sets up one listener (an exception-queue consumer, a
 * match topic or a schedule topic) on its own connection and session. It then handles each
 * received poly token: authorize it, check that its data tags are declared, store it under a
 * savepoint, and match it against reactions. Matched processes are activated either through an EJB
 * home looked up by JNDI name and cached, or by sending a serialized service object to a queue or
 * topic. Failures become exception data tokens sent back to the caller process. The expected call
 * order is constructor, TpcServiceInit (which calls Init), TpcServiceLoop, then destroy and
 * delSDatabus.
 */
package oracle.aurora.jem;

import com.evermind.security.User;
import com.evermind.server.jem.JEMApplication;
import com.evermind.server.jem.JEMSecurityIdentity;
import com.evermind.server.jem.JEMServerExtension;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.naming.InitialContext;

class JEMSDfbus {
    static final String BUS_REGIID = "JEMREGIID$";
    static final int JEMCONSUMERETRYCNT = 4;

    /**
     * Configuration passed to the constructor; later supplies the data source name, the
     * application group name and the server extension used for logging.
     */
    JEMConfigSys ConfigSys;
    /**
     * Session set by Init and cleared by delSDatabus. Nearly every processing method reads the
     * current process and reaction pointers from it, so those methods need Init to have run first.
     */
    JEMSession JEMsess;
    /**
     * Created in Init over the session. Matching, posting, SCN allocation, garbage collection and
     * token cleaning all delegate to it, so those calls fail until Init has run.
     */
    JEMPDfbus Pdfbus;
    /**
     * Set only on the exception-queue path of TpcServiceInit. When non-null, TpcServiceLoop waits
     * on it in preference to SrvTpc.
     */
    JEMSQue SrvQue;
    /**
     * Set on the match and schedule topic paths of TpcServiceInit. It is waited on only when
     * SrvQue is null.
     */
    JEMSTpc SrvTpc;

    String JEMServerName;

    // EjbHome Table
    HashMap EjbHometable;

    /**
     * The transaction helper must be set up against the configuration here, before any TxnBegin or
     * savepoint call made later by TpcServiceInit or token processing. A failure is traced and
     * rethrown unchanged.
     */
    JEMSDfbus(JEMConfigSys configsys) throws JEMException {
	try {
	    ConfigSys = configsys;
	    // Initialize EjbHome Table
	    EjbHometable = new HashMap (100);
	    JEMSSys.JEMtxn.setupJEMutxn(ConfigSys);
	    JEMSSys.JEMtxn.setupJEMds(ConfigSys);
	} catch (JEMException jemexc) {
	    JEMSys.TraceExc(jemexc, null, JEMSys.TraceLvl5, "InitSystem: exc");
	    throw jemexc;
	}
    }

    /**
     * Wires this bus to its session, listener queue or topic, and server name, then creates the
     * Pdfbus helper. It also registers itself with the session, so that session.getSDfbus returns
     * this object, as ProcessPolyToken relies on. Any failure is wrapped as JEMEXC_OPFAILED with
     * text DATABUS_ATTERR.
     */
    void Init(JEMSession sess, JEMSQue sq, JEMSTpc st, String jemServerName) throws JEMException {
	JEMSys.Trace(null, JEMSys.TraceLvl5, "JEMSDfbus::Init: begin");
	try {
	    JEMServerName = jemServerName;
	    JEMsess = sess;
	    SrvQue = sq;
	    SrvTpc = st;
	    Pdfbus = new JEMPDfbus(JEMsess);
	    JEMsess.setSDfbus(this);
	} catch (Exception exc) {
	    JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "JEMSDfbus::Init: exc");
	    throw new JEMException(JEMException.JEMEXC_OPFAILED, "DATABUS_ATTERR", exc);
	}
	JEMSys.Trace(null, JEMSys.TraceLvl5, "JEMSDfbus::Init: end");
    }

    /**
     * Tears down the session side: first the session's internal connection, then the session
     * itself. Each close has its own try, so a failed connection close still lets the session
     * close.
     */
    void delSDatabus() {
	JEMSys.Trace(null, JEMSys.TraceLvl5, "JEMSDfbus::delSDatabus: begin");
	try {
	    if (JEMsess != null) {
		JEMConnection jemconn = JEMsess.getJEMConnectionInternal();
		if (jemconn != null) {
		    jemconn.close();
		}
	    }
	} catch (Exception exc) {
	    JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "delSDatabus: exc-closing jemconn");
	}
	try {
	    if (JEMsess != null) {
		JEMsess.close();
	    }
	} catch (Exception exc) {
	    JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "delSDatabus: exc; closing jemsess");
	}
	// The session's back-reference is cleared before the fields are nulled, so the session no
	// longer points at this bus. SrvQue and SrvTpc are left for destroy to release.
	if (JEMsess != null) { 
	    JEMsess.setSDfbus(null); 
	}
	JEMsess = null;
	Pdfbus = null;
	JEMSys.Trace(null, JEMSys.TraceLvl5, "JEMSDfbus::delSDatabus: end");
    }

    /**
     * Stops the listener destinations. Both cancels are issued before either close, and each step
     * has its own try, so one failure never skips the remaining steps. Nothing is rethrown despite
     * the throws clause.
     */
    void destroy() throws JEMException {
	JEMSys.Trace(this, JEMSys.TraceLvl5, "destroy: begin");
	try {
	    if (SrvQue != null) { SrvQue.cancel(); }
	} catch (Exception exc) {
	    JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "destroy: exc; cancel que");
	}
	try {
	    if (SrvTpc != null) { SrvTpc.cancel(); }
	} catch (Exception exc) {
	    JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "destroy: exc; cancel tpc");
	}
	try {
	    if (SrvQue != null) { SrvQue.close(); }
	} catch (Exception exc) {
	    JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "destroy: exc; closing que");
	}
	try {
	    if (SrvTpc != null) { SrvTpc.close(); }
	} catch (Exception exc) {
	    JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "destroy: exc; closing tpc");
	}
	JEMSys.Trace(null, JEMSys.TraceLvl5, "destroy: end");
    }

    /**
     * Builds one listener from the arguments. args[1] picks the kind, args[2] is the server name
     * and args[3] the server number, so the array needs at least four entries; args[0] is not
     * read. Kinds other than excque, matchtpc and schedtpc create nothing. On any failure the
     * outer catch unsets the session context, closes the new connection and session, and rethrows
     * the original exception.
     */
    void TpcServiceInit(String[] args) throws JEMException, Exception {
	JEMConnection jemconn = null;
	JEMSession jemsess = null;
	String whatdest = args[1];
	String jemServerName = args[2];
	String jemServerNumberStr = args[3];
	JEMSys.Trace(this, JEMSys.TraceLvl5, "TpcServiceInit: begin");
	try {
	    if (whatdest.equals("excque")) {
		// Create queue consumer listening to here
		jemconn = new JEMSConnection(ConfigSys.ConfigSrvDsName);
		jemsess = new JEMSession(jemconn, ConfigSys);
		// The exception queue name is the fixed prefix, then the session's name for QT, then the
		// suffix _E. It consumes text messages in receive direction.
		String excqname = 
		    new StringBuffer().append("JEMUSER.AQ$_")
		    .append(jemsess.nameOf("QT")).append("_E").toString();

		JEMSQue excque = 
		    new JEMSQue(jemsess, null, JEMSys.JEM_SRVUSER, "QT", excqname, 
				null, "SYS.AQ$_JMS_TEXT_MESSAGE", "AQQueueProperty.EXCEPTION_QUEUE",
				"JEMDESTOP_EXCHANDLE", "JEMQUEDIR_RCV");
		excque.InitQue();

		// Init must come before setSessCtx, because it is Init that assigns JEMsess.
		Init(jemsess, excque, null, jemServerName);
		JEMsess.setSessCtx();
	    } else if (whatdest.equals("matchtpc")) {
		// Create Topic object for publishing to it
		JEMSTpc matchtpc = null;
		try {
		    // The match topic is set up inside a transaction, so recovery runs in the same unit of
		    // work as the setup.
		    JEMSSys.JEMtxn.TxnBegin();

		    jemconn = new JEMSConnection(ConfigSys.ConfigSrvDsName);
		    jemsess = new JEMSession(jemconn, ConfigSys);

		    String matchtname = "MQ";
		    matchtpc = 
			new JEMSTpc(jemsess, null, JEMSys.JEM_SRVUSER, "QT", matchtname, 
				    null, "SYS.AQ$_JMS_BYTES_MESSAGE", 
				    "AQQueueProperty.NORMAL_QUEUE", "JEMDESTOP_MATCH",
				    "JEMTPCDIR_PUBSUB");
		    // Subscribes under the configured application group name. The topic is then added to
		    // the session bus's destination list so later lookups find it.
		    matchtpc.setTpcPubSubName(ConfigSys.ConfigAppgroupname);
		    matchtpc.InitTpc();

		    Init(jemsess, null, matchtpc, jemServerName);
		    jemsess.getDfbus().getDstLst().add(matchtpc);
		    JEMsess.setSessCtx();

		    // A missing or unparsable server number counts as 0. Only server number 0 runs
		    // RecoverSystem and commits; for example "0", "" or "x" all recover, and "2" does not.
		    int jemServerNumberInt = 0;
		    try {
			jemServerNumberInt = Integer.parseInt(jemServerNumberStr);
		    } catch (Exception exc) { }
		    if (jemServerNumberInt == 0) {
			RecoverSystem();
			JEMSSys.JEMtxn.TxnCommit();
		    }
		} catch (Exception exc) {
		    // Inner failures roll back the transaction and are wrapped as JEMEXC_OPFAILED keeping
		    // the message. The outer catch then also performs connection and session cleanup.
		    JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "TpcServiceInit: exc");
		    JEMSSys.JEMtxn.TxnRollback();
		    throw new JEMException(JEMException.JEMEXC_OPFAILED, exc.getMessage(), exc);
		}
		((JEMServerExtension)ConfigSys.getConfigJEMServerExtension())
		    .logOC4JLog (
				 new StringBuffer().append(JEMServerName).
				 append(" ready").toString());
		((JEMServerExtension)ConfigSys.getConfigJEMServerExtension()).decrementJEMServerListenerThreadCount();
	    } else if (whatdest.equals("schedtpc")) {
		// Create Topic object for publishing to it
		JEMSTpc schedtpc = null;

		// Same setup as the match topic, but on topic SQ with the schedule operation. No recovery
		// step and no server-number check are done here.
		JEMSSys.JEMtxn.TxnBegin();

		jemconn = new JEMSConnection(ConfigSys.ConfigSrvDsName);
		jemsess = new JEMSession(jemconn, ConfigSys);
		
		String schedtname = "SQ";
		schedtpc = 
		    new JEMSTpc(jemsess, null, JEMSys.JEM_SRVUSER, "QT", schedtname,
		    null, "SYS.AQ$_JMS_BYTES_MESSAGE", "AQQueueProperty.NORMAL_QUEUE",
		    "JEMDESTOP_SCHED", "JEMTPCDIR_PUBSUB");
		schedtpc.setTpcPubSubName(ConfigSys.ConfigAppgroupname);
		schedtpc.InitTpc();

		Init(jemsess, null, schedtpc, jemServerName);
		jemsess.getDfbus().getDstLst().add(schedtpc);
		JEMsess.setSessCtx();
		((JEMServerExtension)ConfigSys.getConfigJEMServerExtension())
		    .logOC4JLog (
				 new StringBuffer().append(JEMServerName).
				 append(" ready").toString());
		((JEMServerExtension)ConfigSys.getConfigJEMServerExtension()).decrementJEMServerListenerThreadCount();
	    }
	} catch (Exception exc) {
	    JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "TpcServiceInit: exc");
	    if (JEMsess != null) {
		JEMsess.unsetSessCtx();
	    }
	    try {
		if (jemconn != null) {
		    jemconn.close();
		}
	    } catch (Exception exc2) {
		JEMSys.TraceExc(exc2, this, JEMSys.TraceLvl5, "TpcServiceInit: exc; closing jemconn");
	    }
	    try {
		if (jemsess != null) {
		    jemsess.close();
		}
	    } catch (Exception exc2) {
		JEMSys.TraceExc(exc2, this, JEMSys.TraceLvl5, "TpcServiceInit: exc; closing jemsess");
	    }
	    throw exc;
	}

	JEMSys.Trace(this, JEMSys.TraceLvl5, "TpcServiceInit: end");
    }

    /**
     * Blocks in Wait on the active listener until it returns, then unsets the session context. On
     * failure the context is unset too and the exception rethrown. The finally block prints the
     * server name followed by "destroyed" to standard output on both normal and failing exits.
     */
    void TpcServiceLoop() throws JEMException, Exception {
	JEMSys.Trace(this, JEMSys.TraceLvl5, "TpcServiceLoop: begin");
	try {
	    if (SrvQue != null) {
		SrvQue.Wait();
	    } else if (SrvTpc != null) {
		SrvTpc.Wait();
	    }

	    if (JEMsess != null) {
		JEMsess.unsetSessCtx();
	    }
	} catch (Exception exc) {
	    JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "TpcServiceLoop: exc");
	    if (JEMsess != null) {
		JEMsess.unsetSessCtx();
	    }
	    throw exc;
	} finally {
	    System.out.println(new StringBuffer().append(JEMServerName).
			       append(" destroyed").toString());
	}

	JEMSys.Trace(this, JEMSys.TraceLvl5, "TpcServiceLoop: end");
    }

    /**
     * Starts recovery by sending a rematch token. A failure is traced and the whole transaction
     * rolled back, but nothing is rethrown, so TpcServiceInit still goes on to call TxnCommit
     * afterwards.
     */
    void RecoverSystem() throws JEMException {
	JEMSys.Trace(this, JEMSys.TraceLvl5, "RecoverSystem: begin");

	try {
	    Pdfbus.SendRematchPolyToken();
	} catch (Exception exc) {
	    JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "RecoverSystem: exc");
	    JEMSSys.JEMtxn.TxnRollback();
	}

	JEMSys.Trace(this, JEMSys.TraceLvl5, "RecoverSystem: end");
    }

    /**
     * Dispatches one received token by its operation after two gates: tokens failing authorization
     * are logged and dropped, and undeclared data tokens are ignored. Each accepted branch sets a
     * savepoint named DfBus__ProcessPolyToken before storing. Only JEMException is caught. It is
     * logged, rolled back to that savepoint if one was set, and reported back to the sender where
     * possible; the method then returns normally. Other exception types propagate unchanged.
     */
    void ProcessPolyToken(JEMPolyToken polytoken, boolean forcerxnclean_flag) throws JEMException {
	// The bus registered with the session by Init; it is used to attach tracking info to the
	// token.
	JEMSDfbus sdfbus = (JEMSDfbus)JEMsess.getSDfbus();
	JEMsess.getDfbus();

	String polytokiid = polytoken.getIid(); 
	String polytokaid = polytoken.getAid(); 
	String polytokop = polytoken.getOp(); 
	String polytoktype = polytoken.getType(); 
	String polytokreason = polytoken.getReason();
	polytoken.getFlags(); 

	BigDecimal newscn = null;
	String svptid = null;
	boolean succsvpt_flag = false;
	boolean regfunctempl_flag = false;
	boolean serialize_flag = false;
 
	JEMSys.Trace(this, JEMSys.TraceLvl5, "ProcessPolyToken:begin ");
	polytoken.Print("ProcessPolyToken");
	try {
	    svptid = "DfBus__ProcessPolyToken";

	    if (polytokreason.equals("TOKRS_REGFUNCTEMPL")) { 
		regfunctempl_flag = true; 
	    } else if (polytokreason.equals("TOKRS_AUTOREG")) { 
		regfunctempl_flag = true; 
	    } else if (polytokreason.equals("TOKRS_AUTOREGDATA")) { 
		regfunctempl_flag = true; 
	    }

	    // Check user credentials on each received token
	    if (! isPolytokenAuthorized(polytoken)) {
		JEMSys.TraceLog("JEM Error: Incoming data token authorization failed. Discarding data token");
		return;
	    }

	    // Check based on data token information, if the message is relevant 
	    if (! isTokenDeclared(polytoken)) {
		JEMSys.Trace(this, JEMSys.TraceLvl5, "ProcessPolyToken: isTokenDeclared failed; ignore polytoken");
		return;
	    }

	    if (polytokop.equals("TOKOP_CALL")) {
		LinkedList schedlst = null;
		boolean shortsched_flag = true;
		JEMSys.Trace(this, JEMSys.TraceLvl5, "ProcessPolyToken:TYPE_CALL");

		// A token that needs its function template serialized gets a fresh SCN and full
		// scheduling. Otherwise it is short-put with JEM_NOSCN and short scheduling is requested.
		serialize_flag = polytoken.checkFuncTemplate();

		// serialize or shortput polytoken
		if (serialize_flag) {
		    newscn = getNewScn(); // serialize
		    shortsched_flag = false;
		} else {
		    newscn = JEMSys.JEM_NOSCN; // short-put
		}
		// The savepoint outcome is remembered so that the catch block rolls back to it only when
		// it really exists.
		succsvpt_flag = JEMSSys.JEMtxn.TxnSetSavepoint(JEMsess, svptid);

		// Track that this token was received
		JEMTrk trkinfo = (JEMTrk)polytoken.getTrk();
		// Tracking info is created only when the token arrives without any; either way it is
		// marked as received.
		if (trkinfo == null) {
		    sdfbus.TrackPolyToken(polytoken);
		    trkinfo = (JEMTrk)polytoken.getTrk();
		}
		trkinfo.setDirection("DIRECTION_RCV");

		// shortput if registered and not serialize; store else
		JEMRefAutoReg refautoreg = (JEMRefAutoReg)polytoken.StoreToDisk(newscn, true);
		boolean eval_flag = false;
		if (refautoreg != null) { 
		    JEMSReaction storxn = refautoreg.getReaction();
		    if (storxn != null) {
			JEMSys.Trace(this, JEMSys.TraceLvl5, "ProcessPolyToken: refautoreg && storxn; eval_flag=TRUE");
			eval_flag = true;
			LinkedList evallst = storxn.BuildEvalLst();
			schedlst = storxn.EvalMatches(evallst, shortsched_flag);
		    }
		}
		if (!eval_flag) {
		    JEMSys.Trace(this, JEMSys.TraceLvl5, "ProcessPolyToken: !eval_flag");
		    String[] iidarr = new String[1]; String[] aidarr = new String[1];
		    iidarr[0] = polytokiid; aidarr[0] = polytokaid;
		    schedlst = EvalMatches(iidarr, aidarr, 1, true, shortsched_flag);
		}

		// Immed schedule
		if (schedlst != null && schedlst.size() == 1) {
		    JEMSys.Trace(this, JEMSys.TraceLvl5, "ProcessPolyToken: immedStartProces");
		    ListIterator liter = schedlst.listIterator(0);
		    JEMTokenHolder schedpolytokhld = (JEMTokenHolder)liter.next();
		    JEMPolyToken schedpolytok = schedpolytokhld.getPolyToken();
		    JEMSProcess shortschedprs = null; JEMSReaction shortschedrxn = null;
		    if (refautoreg != null) {
			shortschedprs = refautoreg.getProcess(); 
			shortschedrxn = refautoreg.getReaction();
		    }
		    StartProcess(schedpolytok, forcerxnclean_flag, 
				 shortsched_flag, shortschedprs, shortschedrxn);
		}
	    } else if (polytokop.equals("TOKOP_MATCH")) {
		JEMSys.Trace(this, JEMSys.TraceLvl5, "ProcessPolyToken:TYPE_MATCH");
		newscn = getNewScn();
		succsvpt_flag = JEMSSys.JEMtxn.TxnSetSavepoint(JEMsess, svptid);

		// Track that this token was received
		JEMTrk trkinfo = (JEMTrk)polytoken.getTrk();
		if (trkinfo == null) {
		    sdfbus.TrackPolyToken(polytoken);
		    trkinfo = (JEMTrk)polytoken.getTrk();
		}
		trkinfo.setDirection("DIRECTION_RCV");

		// Match tokens are only stored under a fresh SCN. No matching or scheduling follows here.
		polytoken.StoreToDisk(newscn, true);
	    } 
	    else if (polytokop.equals("TOKOP_STORE") || 
		     polytokop.equals("TOKOP_RET") ||
		     polytokop.equals("TOKOP_EXC") || 
		     polytokop.equals("TOKOP_SND") ) 
	    {
		JEMSys.Trace(this, JEMSys.TraceLvl5, "ProcessPolyToken:!Call");
		// Store, return, exception and send tokens are accepted only with reason TOKRS_NORMAL or
		// TOKRS_EXC. Any other reason throws TOK_PROCESS_ERROR and takes the rollback path.
		if (polytokreason.equals("TOKRS_NORMAL") ||
		    polytokreason.equals("TOKRS_EXC")) 
		{
		    newscn = getNewScn();
		    succsvpt_flag = JEMSSys.JEMtxn.TxnSetSavepoint(JEMsess, svptid);
		    
		    // Track that this token was received
		    JEMTrk trkinfo = (JEMTrk)polytoken.getTrk();
		    if (trkinfo == null) {
			sdfbus.TrackPolyToken(polytoken);
			trkinfo = (JEMTrk)polytoken.getTrk();
		    }
		    trkinfo.setDirection("DIRECTION_RCV");
			
		    // Stored with the second argument false, unlike call and match tokens. Matching then
		    // runs with short scheduling off, and the returned schedule list is not used.
		    polytoken.StoreToDisk(newscn, false);
		    String[] iidarr = new String[1]; String[] aidarr = new String[1];
		    iidarr[0] = polytokiid; aidarr[0] = polytokaid;
		    EvalMatches(iidarr, aidarr, 1, true, false);
		} else {
		    JEMSys.Trace(this, JEMSys.TraceLvl5, "ProcessPolyToken:ERROR1");
		    throw new JEMException(JEMException.JEMEXC_OPFAILED, "TOK_PROCESS_ERROR");
		}
	    }
	    else if (polytokop.equals("TOKOP_REMATCH")) {
		JEMSys.Trace(this, JEMSys.TraceLvl5, "ProcessPolyToken:REMATCH");
		newscn = getNewScn();
		succsvpt_flag = JEMSSys.JEMtxn.TxnSetSavepoint(JEMsess, svptid);

		// Force a rematch
		GarbageCollect();
		Pdfbus.SendRematchPolyToken();
	    } else {
		JEMSys.Trace(this, JEMSys.TraceLvl5, "ProcessPolyToken: unknown token received");
		throw new JEMException(JEMException.JEMEXC_OPFAILED, "TOK_PROCESS_ERROR");
	    }
	} catch (JEMException JEMexc) {
	    JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "ProcessPolyToken: JEM exc");
	    sdfbus.logOC4JLog (
			       new StringBuffer().append(
	  							 "Error in Processing received data token: ").
			       append(JEMexc.getMessage()).toString());
				
	    if (succsvpt_flag) {
		JEMSSys.JEMtxn.TxnRollbackToSavepoint(JEMsess, svptid);
	    }
	    // For a failed action call, the error goes back to the caller. If the token carries an
	    // exception-return tuple, it is routed through that tuple. Otherwise the process is loaded
	    // and a system exception token is built for it. Errors raised while reporting are only
	    // traced.
	    if (polytoktype.equals("TOKTYPE_ACTION") && polytokop.equals("TOKOP_CALL")) {
		JEMSys.Trace(this, JEMSys.TraceLvl5, "ProcessPolyToken:TYPE_CALL & OP_CALL; try(throw ret exc)");
		try {
		    if (polytoken.getExcRetPolyTuple() != null) {
			JEMSys.Trace(this, JEMSys.TraceLvl5, "ProcessPolyToken: returnData ExcRetPolyTup");
			ExternalThrowSystemException(polytoken.getRetPolyTuple(), polytoken.getExcRetPolyTuple(), 
						     polytoken.getRetJEMHandle(), polytoken.getRetIid(), 
						     polytoken.getRetAid(), JEMexc, false); 
		    } else {
			JEMSys.Trace(this, JEMSys.TraceLvl5, "ProcessPolyToken: ThrowSystemException");
			JEMSProcess JEMprs = JEMSProcess.LoadFromDisk(polytokiid, polytokaid, 1, false, true);
			if (JEMprs != null) {
			    ThrowSystemException(JEMprs.getIid(), JEMprs.getAid(), JEMprs.getJEMHandle(), 
						 JEMprs.getProcessPeid(), JEMprs.getProcessPeid(), null,
						 JEMprs.getRetPolyTuple(), JEMprs.getRetJEMHandle(), 
						 JEMprs.getRetIid(), JEMprs.getRetAid(), 
						 JEMprs.getIxnOriginatorUserId(), JEMexc);
			}
		    }
		} catch (JEMException JEMexc2) {
		    JEMSys.TraceExc(JEMexc2, this, JEMSys.TraceLvl5, "ProcessPolyToken:JEMexc2");
		}
	    }
	    else if (polytoktype.equals("TOKTYPE_DATA") && (polytokop.equals("TOKOP_RET") || polytokop.equals("TOKOP_SND")) ) {
		JEMSys.Trace(this, JEMSys.TraceLvl5, "ProcessPolyToken:TYPE_DATA & OP_RET|OP_SND; try(throw snd exc)");
		try {
		    if (polytoken.getSndPolyTuple() != null) {
			JEMSys.Trace(this, JEMSys.TraceLvl5, "ProcessPolyToken: sendData SndPolyTup");
			ExternalThrowSystemException(polytoken.getChkSndPolyTuple(), polytoken.getSndPolyTuple(), 
						     polytoken.getSndHandle(), polytoken.getSndIid(), polytoken.getSndAid(), 
						     JEMexc, true);
		    }
		} catch (JEMException JEMexc2) {
		    JEMSys.TraceExc(JEMexc2, this, JEMSys.TraceLvl5, "ProcessPolyToken:JEMexc3");
		}
	    }
	}

	JEMSys.Trace(this, JEMSys.TraceLvl5, "ProcessPolyToken: end");
    }

    /**
     * Optionally matches reactions for the first array_size iid/aid pairs, then posts the matched
     * processes and returns their schedule list. Any exception is traced and swallowed, so the
     * result is null whenever posting did not complete.
     */
    LinkedList EvalMatches(String[] iid, String[] aid, int array_size, 
			    boolean match_flag, boolean shortsched_flag) 
    {
	LinkedList schedlst = null;

	JEMSys.Trace(this, JEMSys.TraceLvl5, "EvalMatches:begin");

	try {
	    if (match_flag) {
		MatchRxns(iid, aid, array_size); 
	    }
	    schedlst = Pdfbus.PostMatchedProcesses(shortsched_flag);
	} catch (Exception exc) {
	    JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "EvalMatches: exc");
	}

	JEMSys.Trace(this, JEMSys.TraceLvl5, "EvalMatches:end");

	return schedlst;
    }

    /**
     * Delegates to Pdfbus with the constant 32L passed through unchanged.
     */
    void MatchRxns(String[] iidarr, String[] aidarr, int size) {
	JEMSys.Trace(this, JEMSys.TraceLvl5, "\n\nMatchRxns:VIDLATEST-----------[");
	Pdfbus.InternalMatchRxns(iidarr, aidarr, size, 32L);
	JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchRxns:VIDLATEST-----------]");
    }

    /**
     * Wraps ActivateProcess in its own savepoint. If the savepoint cannot be set, it returns at
     * once without activating or cleaning memory. Exceptions that escape ActivateProcess, such as
     * an OPFAILED rethrown for short scheduling, roll back the entire transaction rather than the
     * savepoint. After that, memory of whatever process the session now points at is freed.
     */
    void StartProcess(JEMPolyToken polytoken, boolean forcerxnclean_flag, 
		      boolean shortsched_flag, JEMSProcess shortschedprs,
		      JEMSReaction shortschedrxn) 
    {
	JEMSProcess JEMprs = null;

	String svptid = "DfBus__StartProcess";
	boolean succ_flag = false;

	JEMSys.Trace(this, JEMSys.TraceLvl5, "StartProcess: begin");

	try {
	    succ_flag = JEMSSys.JEMtxn.TxnSetSavepoint(JEMsess, svptid);
	    if (! succ_flag) {
		JEMSys.Trace(this, JEMSys.TraceLvl5, "StartProcess: TxnSetSavepoint failed; ret");
		return;
	    }

	    ActivateProcess(polytoken, forcerxnclean_flag, shortsched_flag, shortschedprs, shortschedrxn);
	} catch (Exception exc) {
	    JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "StartProcess: exc");
	    JEMSSys.JEMtxn.TxnRollback();
	}

	JEMprs = (JEMSProcess)JEMsess.getProcessPtr();
	if (JEMprs != null) {
	    JEMprs.CleanMem();
	}

	JEMSys.Trace(this, JEMSys.TraceLvl5, "StartProcess: end");
    }

    /**
     * Loads or reuses the process, activates the reaction named by the token's iid, aid, rid and
     * recursion id, finds its root reaction, checks it and executes it. The reaction the session
     * holds afterwards is committed with the result. Failures are settled here by rolling back
     * that reaction. Only an OPFAILED error under short scheduling that is not a duplicate or
     * missing reaction is rethrown.
     */
    void ActivateProcess(JEMPolyToken polytoken, boolean forcerxnclean_flag,
			 boolean shortsched_flag, JEMSProcess shortschedprs,
			 JEMSReaction shortschedrxn) 
	throws JEMException 
    {
	 JEMsess.getDfbus();

	 JEMSProcess JEMprs = null;
	 JEMSReaction JEMrxn = null, rootrxn = null;

	 String rxnttl = null;

	 Object retobjinst = null;

	 JEMSys.Trace(this, JEMSys.TraceLvl5, "ActivateProcess: begin");

	 try {
	    if (shortschedprs == null) {
		// The interaction is looked up by ids derived from the token's iid through the session's
		// helper functions.
		JEMSProcess JEMixn = JEMSProcess.LoadFromDisk(JEMSession.getIxnIid(polytoken.getIid()),
							      JEMSession.getIxnAid(polytoken.getIid()), 
							      1, false, false);
		// An interaction that is missing, or has flag bit 128 set, counts as not existing. The
		// same applies to a process with flag bit 256. Both raise JEMEXC_PRS_MATCH_FAILED, which
		// rolls back and discards the reaction.
		if (JEMixn == null || 
		   (JEMixn != null && JEMSys.Bit(JEMixn.getFlags(), 128L))) 
		{
		    JEMSys.Trace(this, JEMSys.TraceLvl5, "Activate: !JEMixn");
		    logOC4JLog(new StringBuffer().append("Interaction with \n Iid= ").
			       append(polytoken.getIid()).append(" does not exist").toString());

		    throw new JEMException(JEMException.JEMEXC_PRS_MATCH_FAILED, "PRS_MATCH_ERROR");
		}

		JEMprs = JEMSProcess.LoadFromDisk(polytoken.getIid(), polytoken.getAid(), 
						      1, true, true);
		if (JEMprs == null || 
		    (JEMprs != null && JEMSys.Bit(JEMprs.getFlags(), 256L))) 
		{
		    JEMSys.Trace(this, JEMSys.TraceLvl5, "Activate: !JEMprs");
		    logOC4JLog(new StringBuffer().append("Process with \n Iid= ").
			       append(polytoken.getIid()).append("\n Aid= ").
			       append(polytoken.getAid()).append("\n Name= ").
			       append(polytoken.getProcessPeid()).append(" does not exist").toString());

		    throw new JEMException(JEMException.JEMEXC_PRS_MATCH_FAILED, "PRS_MATCH_ERROR");
		}
	    } else {
		// Under short scheduling the process supplied by the caller is reinitialised instead of
		// being read from disk.
		JEMprs = shortschedprs;
		JEMprs.Init();
	    }

	    JEMrxn = JEMSReaction.Activate(polytoken.getIid(), polytoken.getAid(), 
					   polytoken.getRid(), polytoken.getRecursId());
	    // A reaction whose process peid equals its own reaction peid is the root. Otherwise the
	    // root is found under the first recursion id; failure to find it is
	    // JEMEXC_RXN_MATCH_FAILED.
	    try {
		if (JEMrxn.getProcessPeid().equals(JEMrxn.getReactionPeid())) {
		    rootrxn = JEMrxn;
		} else {
		    rootrxn = JEMSReaction.Find(polytoken.getIid(), polytoken.getAid(), 
						JEMprs.getProcessPeid(), JEMSession.calcFirstRecursId(), true);
		}
	    } catch (JEMException JEMexc) {
		JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "ActivateProcess: JEM exc-2; tried to findRootRxn");
		throw new JEMException(JEMException.JEMEXC_RXN_MATCH_FAILED, "RXN_MATCH_ERROR");
	    }
	    // The root is set before the checks below can throw, so a later CleanMem can release the
	    // whole reaction tree.
	    JEMprs.setRootReaction(rootrxn); // set roots, so we can clean-mem

	    // check prs & rxn props
	    if (forcerxnclean_flag) {
		JEMSys.Trace(this, JEMSys.TraceLvl5, "ActivateProcess: forcerxnclean; throw exc");
		throw new JEMException(JEMException.JEMEXC_RXN_MATCH_FAILED, "RXN_MATCH_ERROR");
	    }
	    JEMrxn.CheckReactionTtl();
	    if (! JEMrxn.CheckReactionProps()) {
		JEMSys.Trace(this, JEMSys.TraceLvl5, "ActivateProcess: CheckReactionProps==false; throw exc");
		throw new JEMException(JEMException.JEMEXC_RXN_MATCH_FAILED, "RXN_MATCH_ERROR");
	    }

	    // execute process; call data; commit
	    retobjinst = ExecuteProcess(polytoken);
	    // The commit targets the session's current reaction pointer after execution, not the local
	    // reaction activated above.
	    JEMrxn = (JEMSReaction)JEMsess.getRxnPtr();
	    if (JEMrxn != null) {
		JEMrxn.commit(retobjinst);
	    }
	} catch (JEMException JEMexc) {
	    JEMSys.Trace(this, JEMSys.TraceLvl5, "ActivateProcess: caught JEMexc");
	    // ACTIVATIONFAILED rolls back with the user's target exception, so the reaction can report
	    // it.
	    if (JEMexc.getErr() == JEMException.JEMEXC_ACTIVATIONFAILED) {
		JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "ActivateProcess: ACTIVATIONFAILED");
		JEMrxn = (JEMSReaction)JEMsess.getRxnPtr();
		if (JEMrxn != null) {
		    retobjinst = getInvocationTargerException(JEMexc);
		    JEMrxn.rollback(retobjinst, true);
		}
	    } else if (JEMexc.getErr() == JEMException.JEMEXC_PRS_MATCH_FAILED || 
		       JEMexc.getErr() == JEMException.JEMEXC_RXN_MATCH_FAILED)
	    {
		JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "ActivateProcess: PRS|RXN_MATCH_FAILED");
		JEMrxn = (JEMSReaction)JEMsess.getRxnPtr();
		if (JEMrxn != null) {
		    JEMrxn.rollback(null, true);
		}
	    } else if (JEMexc.getErr() == JEMException.JEMEXC_OPFAILED) {
		JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "ActivateProcess: OPFAILED");
		boolean discardrxn_flag = false;

		// Duplicate and missing reactions (RXNDUP, RXNNOTFND) are rolled back and discarded. Other
		// operation failures are kept for retry; under short scheduling they are instead thrown on
		// to StartProcess.
		String exctxt = JEMexc.getTxt();
		if (exctxt.equals("RXNDUP") || exctxt.equals("RXNNOTFND")) {
		    discardrxn_flag = true;
		}
			
		if (! discardrxn_flag && shortsched_flag) {
		    throw JEMexc;
		}
		JEMrxn = (JEMSReaction)JEMsess.getRxnPtr();
		if (JEMrxn != null) {
		    JEMrxn.rollback(null, discardrxn_flag);
		}
	    } else {
		JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "ActivateProcess: Unhandled exception");
		JEMrxn = (JEMSReaction)JEMsess.getRxnPtr();
		if (JEMrxn != null) {
		    JEMrxn.rollback(null, true);
		}
	    }
	} catch (Exception exc) {
	    JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "ActivateProcess: general exc; rethrow");
	    JEMrxn = (JEMSReaction)JEMsess.getRxnPtr();
	    if (JEMrxn != null) {
		JEMrxn.rollback(null, true);
	    }
	}

	JEMSys.Trace(this, JEMSys.TraceLvl5, "ActivateProcess: end");
    }

    /**
     * Builds the request from the session's current process and reaction and matches its types. It
     * then either delivers a serialized service to a queue or topic, or activates the target
     * object and returns what activation produced. The request takes the function and input tuples
     * from the reaction, while the service takes them from the process.
     */
    Object ExecuteProcess(JEMPolyToken polytoken) throws Exception {
	JEMSProcess JEMprs = null;
	JEMSReaction JEMrxn = null;
	JEMRequestInfo reqinfo = null;

	String rid = null;
	String rxnpeid = null;
	Object retobjinst = null;

	JEMSys.Trace(this, JEMSys.TraceLvl5, "ExecuteProcess: begin");
	try {
	    JEMprs = (JEMSProcess)JEMsess.getProcess();
	    JEMrxn = (JEMSReaction)JEMsess.getReaction();
	    reqinfo =  new JEMRequestInfo(JEMsess, polytoken.getSchema(), JEMprs.getIid(), 
					  JEMprs.getAid(), JEMrxn.getFunPolyTuple(), JEMrxn.getInPolyTuple(), 
					  JEMprs.getRetPolyTuple(), JEMprs.getJEMHandle(), 
					  JEMprs.getRetJEMHandle(), JEMprs.getRetIid(), JEMprs.getRetAid(),
					  JEMprs.getCmplTag(), JEMrxn.getProcessPeid(), JEMrxn.getReactionPeid());
	    reqinfo.setPolyTokenFlags(JEMSReaction.ConvertToPolyTokenFlags(JEMrxn.getFlags()));
	    reqinfo.Print("ExecuteProcess");
	    reqinfo.MatchTypes();
			
	    JEMService srvc = new JEMService(polytoken.getSchema(), JEMprs.getIid(), JEMprs.getAid(), 
					     JEMprs.getFunPolyTuple(), JEMprs.getInPolyTuple(), 
					     JEMprs.getRetPolyTuple(), JEMprs.getJEMHandle(), 
					     JEMprs.getRetJEMHandle(), JEMprs.getRetIid(), JEMprs.getRetAid(),
					     JEMprs.getCmplTag(), JEMprs.getProcessPeid(), 
					     JEMrxn.getReactionPeid(), JEMprs.getFlags(), JEMrxn.getFlags());
	    JEMHandle rxnhandle = JEMrxn.getJEMHandle();
	    // Queue and topic handles are delivered to their queue or topic, and null is returned. All
	    // other types activate the object directly.
	    if (rxnhandle.getType() == JEMHandle.JEMHANDLETYPE_QUE || rxnhandle.getType() == JEMHandle.JEMHANDLETYPE_TPC) {
		NotifyQueTpc(polytoken, reqinfo, srvc);
	    } else {
		retobjinst = reqinfo.ActivateObj(srvc);
	    }
	} catch (JEMException JEMexc) {
	    JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "ExecuteProcess: JEM exc-0");
	    // A failed activation is first reported back to the caller. If that report itself fails,
	    // the error becomes JEMEXC_RXN_MATCH_FAILED so the reaction is discarded. Otherwise the
	    // original ACTIVATIONFAILED is rethrown, letting ActivateProcess roll back with the user's
	    // exception.
	    if (JEMexc.getErr() == JEMException.JEMEXC_ACTIVATIONFAILED) {
		JEMSys.Trace(this, JEMSys.TraceLvl5, "ExecuteProcess: ACTIVATIONFAILED");

		try {
		    if (JEMprs.getExcRetPolyTuple() != null) {
			ExternalThrowSystemException(JEMprs.getRetPolyTuple(), JEMprs.getExcRetPolyTuple(), 
						     JEMprs.getRetJEMHandle(), JEMprs.getRetIid(), 
						     JEMprs.getRetAid(), JEMexc, false);
		    } else {
			ThrowSystemException(JEMprs.getIid(), JEMprs.getAid(), JEMprs.getJEMHandle(), 
					     JEMprs.getProcessPeid(), JEMrxn.getReactionPeid(), JEMrxn.getRid(), 
					     JEMprs.getRetPolyTuple(), JEMprs.getRetJEMHandle(), 
					     JEMprs.getRetIid(), JEMprs.getRetAid(),
					     JEMprs.getIxnOriginatorUserId(), JEMexc);
 		    }
		} catch (JEMException JEMexc2) {
		    JEMSys.TraceExc(JEMexc2, this, JEMSys.TraceLvl5, "ExecuteProcess: JEM exc-1; throw(RXNMATCHFAILED)");
		    throw new JEMException(JEMException.JEMEXC_RXN_MATCH_FAILED, "RXN_MATCH_ERROR");
		}

		throw JEMexc;
	    } else if (JEMexc.getErr() != JEMException.JEMEXC_OPFAILED) {
		JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "ExecuteProcess: Err != OPFAILED; throw(OPFAILED)");
		throw new JEMException(JEMException.JEMEXC_OPFAILED, JEMexc.getTxt(), JEMexc.getLnkExc());
	    } else {
		JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "ExecuteProcess: Err == OPFAILED; throw(OPFAILED)");
		throw JEMexc;
	    }
	} catch (Exception exc) {
	    JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "ExecuteProcess: general exc; rethrow");
	    throw exc;
	}

	JEMSys.Trace(this, JEMSys.TraceLvl5, "ExecuteProcess: end");

	return retobjinst;
    }

    /**
     * Only EJB handles produce an object. Any other handle type is traced and yields null.
     */
    Object DatLoad(JEMRequestInfo reqinfo, JEMService srvc, String usrmethodname) throws JEMException {
	Object retobjinst = null; 
	JEMSys.Trace(this, JEMSys.TraceLvl5, "DatLoad:begin");

	JEMHandle handle = reqinfo.getJEMHandle();
	if (handle.getType() == JEMHandle.JEMHANDLETYPE_EJB) { 
	    JEMSys.Trace(this, JEMSys.TraceLvl5, "DatLoad: _EJB");
	    retobjinst = DatNewEjbInstance(reqinfo, srvc, usrmethodname);
	} else { 
	    JEMSys.Trace(this, JEMSys.TraceLvl5, "DatLoad: invalid JEMHandle type");
	}

	JEMSys.Trace(this, JEMSys.TraceLvl5, "DatLoad:end");

	return retobjinst;
    }

    /**
     * Returns the object a user method should run on. The home itself is returned for create
     * calls, or when reaction flag bit 32768 is set. Session beans get a new instance from the
     * home's no-argument create. Other beans are found by primary key. A null primary key returns
     * null before the home is even looked up. Every reflection or runtime failure is logged with
     * the handle and rethrown as JEMEXC_OPFAILED carrying only the message.
     */
    Object DatNewEjbInstance(JEMRequestInfo reqinfo, JEMService srvc, String usrmethodname) throws JEMException {
	Object retobjinst = null;
	JEMHandle handle = null;

	JEMSys.Trace(this, JEMSys.TraceLvl5, "DatNewEjbInstance: begin");
	try { 
	    handle = reqinfo.getJEMHandle();
	    handle.Print("DatNewEjbInstance");

	    handle.getObjectName();
	    handle.getImplId();
	    handle.getHomeInterfaceName();
	    handle.getRemoteInterfaceName();
	    Object primarykey = handle.getPrimaryKey();
	    int ejbtype = handle.getEJBType();

	    long rxnflags = srvc.getReactionFlags();

	    if (primarykey == null) {
		JEMSys.Trace(this, JEMSys.TraceLvl5, "DatNewEjbInstance: pk==null; ret null");
		return null;
	    }
	    Object homObj = getNewEjbHome(reqinfo);
	    if (usrmethodname.equals("create") || JEMSys.Bit(rxnflags, 32768L)) { 
		JEMSys.Trace(this, JEMSys.TraceLvl5, "DatNewEjbInstance: use EJBHome");
		retobjinst = homObj;
		return retobjinst;
	    }
	    else if (ejbtype == JEMHandle.JEMHANDLEEJBTYPE_SESSION) { 
		JEMSys.Trace(this, JEMSys.TraceLvl5, "DatNewEjbInstance: _SESSION EJB");
		Class homclass = homObj.getClass(); 
		Method hommethod = homclass.getMethod("create");
		retobjinst = hommethod.invoke(homObj);
	    } else {
		JEMSys.Trace(this, JEMSys.TraceLvl5, "DatNewEjbInstance: _ENTITY EJB");
		// Class.getMethod needs an exact parameter-type match, so findByPrimaryKey is found only
		// when it is declared with the key's runtime class. A finder declared with a supertype
		// raises NoSuchMethodException.
		Class paramarr[] = new Class[1];
		paramarr[0] = primarykey.getClass();
		Class homclass = homObj.getClass(); 
		Method hommethod = homclass.getMethod("findByPrimaryKey", paramarr);

		Object argsarr[] = new Object[1];
		argsarr[0] = primarykey;
		retobjinst = hommethod.invoke(homObj, argsarr);
	    }

	    JEMObj.PrintClassName(retobjinst, "DatNewEjbInstance");
	} catch (java.lang.IllegalAccessException exc1) {
	    JEMSys.TraceExc(exc1, this, JEMSys.TraceLvl5, "DatNewEjbInstance: IllegalAccessException");
	    logOC4JLog(new StringBuffer().append("IllegalAccessException in Instanciating EJB ").append(handle.getPrintString()).toString());			
	    throw new JEMException(JEMException.JEMEXC_OPFAILED, exc1.getMessage());
	} catch (java.lang.IllegalArgumentException exc2) {
	    JEMSys.TraceExc(exc2, this, JEMSys.TraceLvl5, "DatNewEjbInstance: IllegalArgumentException");
	    logOC4JLog(new StringBuffer().append("IllegalArgumentException in Instanciating EJB ").append(handle.getPrintString()).toString());
	    throw new JEMException(JEMException.JEMEXC_OPFAILED, exc2.getMessage());
	} catch (java.lang.reflect.InvocationTargetException ite) {
	    String excstr = "";
	    JEMSys.TraceExc(ite, this, JEMSys.TraceLvl5, "DatNewEjbInstance: InvocationTargetException");
	    // The message of the bean's own exception is used. When there is no target exception, the
	    // message stays an empty string.
	    Throwable invocationexc = ite.getTargetException();
	    if (invocationexc != null) {
		excstr = invocationexc.getMessage();
	    }
	    logOC4JLog(new StringBuffer().append("InvocationTargetException: ").append(excstr).append(" in Instanciating EJB ").append(handle.getPrintString()).toString());
	    throw new JEMException(JEMException.JEMEXC_OPFAILED, excstr);
	} catch (java.lang.NullPointerException exc4) {
	    JEMSys.TraceExc(exc4, this, JEMSys.TraceLvl5, "DatNewEjbInstance: NullPointerException");
	    logOC4JLog(new StringBuffer().append("NullPointerException in Instanciating EJB ").append(handle.getPrintString()).toString());
	    throw new JEMException(JEMException.JEMEXC_OPFAILED, exc4.getMessage());
	} catch (java.lang.ExceptionInInitializerError exc5) {
	    JEMSys.TraceExc(exc5, this, JEMSys.TraceLvl5, "DatNewEjbInstance: ExceptionInInitializerError");
	    logOC4JLog(new StringBuffer().append("ExceptionInInitializerError in Instanciating EJB ").append(handle.getPrintString()).toString());
	    throw new JEMException(JEMException.JEMEXC_OPFAILED, exc5.getMessage());
	} catch (java.lang.SecurityException exc6) {
	    JEMSys.TraceExc(exc6, this, JEMSys.TraceLvl5, "DatNewEjbInstance: SecurityException");
	    logOC4JLog(new StringBuffer().append("SecurityException in Instanciating EJB ").append(handle.getPrintString()).toString());
	    throw new JEMException(JEMException.JEMEXC_OPFAILED, exc6.getMessage());
	} catch (java.lang.NoSuchMethodException nsme) {
	    JEMSys.TraceExc(nsme, this, JEMSys.TraceLvl5, "DatNewEjbInstance: NoSuchMethodException");
	    logOC4JLog(new StringBuffer().append("NoSuchMethodException in Instanciating EJB ").append(handle.getPrintString()).toString());
	    throw new JEMException(JEMException.JEMEXC_OPFAILED, nsme.getMessage());
	} catch (Exception exc) {
	    JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "DatNewEjbInstance: Exception");
	    logOC4JLog(new StringBuffer().append("Exception in Instanciating EJB ").append(handle.getPrintString()).toString());
	    throw new JEMException(JEMException.JEMEXC_OPFAILED, exc.getMessage());
	}

	JEMSys.Trace(this, JEMSys.TraceLvl5, "DatNewEjbInstance: end");

	return retobjinst;
    }

    /**
     * Returns the EJB home bound under the handle's object name. The first call for a name
     * performs a JNDI lookup with an empty environment and caches the result. Later calls reuse
     * the cached home. A failed lookup caches nothing and is rethrown as JEMEXC_OPFAILED with its
     * message.
     */
    Object getNewEjbHome(JEMRequestInfo reqinfo) throws JEMException {
	Object homObj = null;
	JEMSys.Trace(this, JEMSys.TraceLvl5, "getNewEjbHome: begin");
	try {
	    JEMHandle handle = reqinfo.getJEMHandle();
	    String objectname = handle.getObjectName();
	    handle.getEjbJARName();
	    handle.getImplId();
	    handle.getHomeInterfaceName();
	    handle.getRemoteInterfaceName();
	    handle.getEJBType();
	    String lookupname = objectname;

	    //look up EjbHome Table
	    homObj = EjbHometable.get(lookupname);
	    if (homObj == null) {
		Hashtable env = new Hashtable();
		InitialContext ic = new InitialContext(env);
		homObj = ic.lookup(lookupname);
		//save EjbHome to EjbHometable
		EjbHometable.put(lookupname, homObj);
	    }
	} catch (Exception exc) {
	    JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "getNewEjbHome: Exception");
	    throw new JEMException(JEMException.JEMEXC_OPFAILED, exc.getMessage());
	}
	JEMSys.Trace(this, JEMSys.TraceLvl5, "getNewEjbHome: end");
	return homObj;
    }

    /**
     * Finds the destination registered for the handle's id, creating it when absent. It then
     * serializes the service object and enqueues it with the token's property. New queues start
     * their connection with false and new topics with true plus the handle's publisher name. Both
     * are added to the session bus's destination list so the next call finds them.
     */
    void NotifyQueTpc(JEMPolyToken polytoken, JEMRequestInfo reqinfo, JEMService srvc) throws Exception {
	JEMDfbus dfbus = JEMsess.getDfbus();
	JEMSProcess JEMprs = null;
	JEMSReaction JEMrxn = null;

	JEMTokenProperty tokprop = null;
	JEMHandle handle = null;
	byte[] sermsgdata = null;

	JEMSys.Trace(this, JEMSys.TraceLvl5, "NotifyQueTpc: begin");

	try {
	    JEMprs = (JEMSProcess)JEMsess.getProcess();
	    JEMrxn = (JEMSReaction)JEMsess.getReaction();

	    tokprop = polytoken.getTokProperty();
	    handle = JEMprs.getJEMHandle();
	    String findname = handle.handleToId();
	    Object JEMdest = dfbus.FindDest(handle, findname);
	    // Destination kind JMSDESTKIND_QUE goes to a queue; every other kind goes to a topic. A
	    // missing destination is created, started and added to the destination list before the
	    // enqueue.
	    if (handle.getQueDestKind() == JEMDest.JMSDESTKIND_QUE) {
		JEMQue JEMque = (JEMQue)JEMdest;
		if (JEMque == null) {
		    JEMSys.Trace(this, JEMSys.TraceLvl5, "NotifyQueTpc: QUE; !found que");
		    JEMque = new JEMQue (JEMsess, null, handle.getQueSchemaName(), 
					 handle.getQueTableName(), handle.getQueName(), 
					 handle.getExcQueName(), "SYS.AQ$_JMS_BYTES_MESSAGE", 
					 "AQQueueProperty.NORMAL_QUEUE", "JEMDESTOP_NTF",
					 "JEMQUEDIR_SNDRCV");
		    JEMque.InitQue();
		    JEMque.StartQueConnection(false);
		    JEMsess.getDfbus().getDstLst().add(JEMque);
		} else {
		    JEMSys.Trace(this, JEMSys.TraceLvl5, "NotifyQueEnq: QUE; found que");
		}
		int[] msgdata_len = new int[1];
		// Deflate serializes the service to bytes and writes their length into the one-element
		// array.
		sermsgdata = JEMObj.Deflate(srvc, msgdata_len);
		JEMque.Enq(tokprop, sermsgdata);
	    } else {
		JEMTpc JEMtpc = (JEMTpc)JEMdest;
		if (JEMtpc == null) {
		    JEMSys.Trace(this, JEMSys.TraceLvl5, "NotifyQueTpc: TPC; !found tpc");
		    JEMtpc = new JEMTpc (JEMsess, null, handle.getQueSchemaName(), 
					 handle.getQueTableName(), handle.getQueName(), 
					 handle.getExcQueName(), "SYS.AQ$_JMS_BYTES_MESSAGE", 
					 "AQQueueProperty.NORMAL_QUEUE", "JEMDESTOP_NTF",
					 "JEMTPCDIR_PUBSUB");
		    JEMtpc.setTpcPubName(handle.getTpcPubName());
		    JEMtpc.InitTpc();
		    JEMtpc.StartTpcConnection(true);
		    JEMsess.getDfbus().getDstLst().add(JEMtpc);
		} else {
		    JEMSys.Trace(this, JEMSys.TraceLvl5, "NotifyQueTpc: TPC; found tpc");
		}
		int[] msgdata_len = new int[1];
		sermsgdata = JEMObj.Deflate(srvc, msgdata_len);
		JEMtpc.Enq(tokprop, sermsgdata);
	    }
	} catch (JEMException JEMexc) {
	    JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "NotifyQueTpc: JEMexc");
	    throw JEMexc;
	} catch (Exception exc) {
	    JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "NotifyQueTpc: exc");
	    throw exc;
	}

	JEMSys.Trace(this, JEMSys.TraceLvl5, "NotifyQueTpc: end");
    }

    /**
     * Decides whether a received token may be processed. Scheduling, rematch, quit and match
     * operations pass without any check. For an EJB handle, an approved pusher also has the
     * originator user id derived from its security identity written onto the token. That side
     * effect happens only when an identity is found.
     */
    boolean isPolytokenAuthorized(JEMPolyToken polytoken) {
	boolean auth_flag = false;

	JEMSys.Trace(this, JEMSys.TraceLvl5, "isPolytokenAuthorized:begin");
		
	if (polytoken.getOp().equals("TOKOP_SCHED") || 
	    polytoken.getOp().equals("TOKOP_REMATCH") ||
	    polytoken.getOp().equals("TOKOP_QUIT") || 
	    polytoken.getOp().equals("TOKOP_MATCH"))
	    {
		JEMSys.Trace(this, JEMSys.TraceLvl5, "isPolytokenAuthorized: OP_SCHED|REMATCH|QUIT|MATCH; ret true");
		return true;
	    }
			
	JEMApplication jemapplication = (JEMApplication)JEMSys.getConfigJEMApplication();
	try {
	    String actualPusherUserId = polytoken.getSchemaUserId();
	    JEMHandle handle = polytoken.getJEMHandle();
	    handle.Print("isPolytokenAuthorized: actualPusherUserId=" + actualPusherUserId);
	    // Self, queue, topic and bus handles are always accepted. An EJB handle needs a run-as user
	    // for the pusher. Any other type, or any exception, rejects the token.
	    if (handle.getType() == JEMHandle.JEMHANDLETYPE_SELF) { 
		auth_flag = true;
	    } else
		if ( handle.getType() == JEMHandle.JEMHANDLETYPE_EJB ) {
		    // The run-as user is looked up by the handle's EJB jar name and object name for the
		    // pushing user. A null result means the pusher is not allowed and the token is
		    // rejected.
		    User authUser = jemapplication.findRunAsUser(handle.getEjbJARName(), handle.getObjectName(), 
								 null, actualPusherUserId, true);
		    if ( authUser != null ) {
			auth_flag  = true;
			JEMSecurityIdentity jemSecurityIdentity = 
			    (JEMSecurityIdentity)jemapplication.
				     findJEMSecurityIdentity(handle.getEjbJARName(), handle.getObjectName(), 
							     null, actualPusherUserId, false);
			if (jemSecurityIdentity != null) {
			    String ixnoriginatoruserid = 
				jemSecurityIdentity.convertPushedByIdentitiesToIxnOriginatorUserId();
			    polytoken.setIxnOriginatorUserId(ixnoriginatoruserid);
			}
		    } else {
			JEMSys.Trace(this, JEMSys.TraceLvl5, "pushOC4JUser: Pusher User Not Authorized; ret false");
			logOC4JLog(new StringBuffer().append("Polytoken for ").
				   append(handle.getPrintString()).append("is not authorized for user ").
				   append(actualPusherUserId).append(", so discard it").toString());
		    }
		} else if ( handle.getType() == JEMHandle.JEMHANDLETYPE_QUE || 
			   handle.getType() == JEMHandle.JEMHANDLETYPE_TPC ) {
		    auth_flag = true;
		} else if ( handle.getType() == JEMHandle.JEMHANDLETYPE_BUS ) {
		    auth_flag = true;
		}
	} catch (Exception exc) {
	    JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "isPolytokenAuthorized: exc; ret false");
	}

	JEMSys.Trace(this, JEMSys.TraceLvl5, "isPolytokenAuthorized:end; ret "+new Boolean(auth_flag).toString());

	return auth_flag;
    }

    /**
     * Only data tokens with operation RET, EXC or SND are checked. Every other token counts as
     * declared. Each tuple of the input polytuple must have a stored token under the same iid, aid
     * and tag at JEM_INITSCN. A null input polytuple has nothing to check and passes. Any
     * exception also rejects the token.
     */
    boolean isTokenDeclared(JEMPolyToken polytoken) {
	boolean isdecl_flag = true;

	String polytokiid = polytoken.getIid(); 
	String polytokaid = polytoken.getAid(); 
	String polytokop = polytoken.getOp(); 
	String polytoktype = polytoken.getType(); 
	polytoken.getReason();

	JEMSys.Trace(this, JEMSys.TraceLvl5, "isTokenDeclared:begin");

	try {
	    if ( polytoktype.equals("TOKTYPE_DATA") && 
		 ( polytokop.equals("TOKOP_RET") ||
		   polytokop.equals("TOKOP_EXC") ||
		   polytokop.equals("TOKOP_SND") ) ) 
	    {
		JEMSys.Trace(this, JEMSys.TraceLvl5, 
			     "isTokenDeclared:TYPEDATA & op="+polytokop);
		JEMPolyTuple flpolytup = polytoken.getInPolyTuple();
		for (int ii = 0; flpolytup != null && ii < flpolytup.getSize(); ii++) {
		    JEMSys.Trace(this, JEMSys.TraceLvl5, "isTokenDeclared:for:"+Integer.toString(ii));

		    JEMTuple fltup = flpolytup.getCurrTuple(ii);
		    JEMTag tag = fltup.getTag();
		    BigDecimal vid =  JEMSys.JEM_INITSCN;
		    JEMPToken fnd_tok = 
			JEMPToken.LoadFromDisk(polytokiid, polytokaid, tag.toString(), vid);
		    // The first undeclared tag stops the loop. For example, with three tuples where the
		    // second tag has no stored token, the third is never examined.
		    if (fnd_tok == null) {
			isdecl_flag = false;
			JEMSys.Trace(this, JEMSys.TraceLvl5, "isTokenDeclared:end; ret false");
			String handlestr = "";
			if (polytoken.getJEMHandle() != null) {
			    handlestr = new StringBuffer().append("for ").
				append(polytoken.getJEMHandle().getPrintString()).toString();
			}
			logOC4JLog(new StringBuffer().append("Polytoken ").append(handlestr).
				   append(" is not declared, so discard it").toString());
			return isdecl_flag;
		    }
		}
	    }
	} catch (Exception exc) {
	    JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "isTokenDeclared: exc; ret false");
	    return false;
	}

	JEMSys.Trace(this, JEMSys.TraceLvl5, "isTokenDeclared:end; ret "+new Boolean(isdecl_flag).toString());

	return isdecl_flag;
    }

    /**
     * Reports an exception through the caller's exception-return tuples instead of building a new
     * token. Both tuple sets are deep-copied first, so the send or return works on copies rather
     * than the caller's objects. Nothing is sent when no tuple has a matching selector. Any
     * JEMException from the send or return becomes JEMEXC_OPFAILED with empty text.
     */
    void ExternalThrowSystemException(JEMPolyTuple retpolytupPAR, JEMPolyTuple excretpolytupPAR,
				      JEMHandle rethandle, 
				      String retiid, String retaid, JEMException JEMexc, boolean postsnd_flag) 
	throws JEMException 
    {
	JEMSys.Trace(this, JEMSys.TraceLvl5, "ExternalThrowSystemException: begin");

	JEMPolyTuple retpolytup = null, excretpolytup = null;
	JEMPolySelector polytokcnd;
	JEMSelector fndcnd = null;
	String fndcndname = null;
	int indx = 0;

	retpolytup = JEMPolyTuple.DeepCopy(retpolytupPAR);
	excretpolytup = JEMPolyTuple.DeepCopy(excretpolytupPAR);

	try {
	    // When the current reaction has a continuation, it returns without sending anything.
	    JEMSReaction JEMrxn = (JEMSReaction)JEMsess.getRxnPtr();
	    if (JEMrxn != null && JEMrxn.getRxnContinuation() != null) {
		JEMSys.Trace(this, JEMSys.TraceLvl5, "ExternalThrowSystemException: has Rxn Cont; return");
		// if exists, do not send an exception 
		// the continuation will handle the event
		return;
	    }

	    int excerr = JEMexc.getErr();
	    String exctxt = JEMexc.getTxt();
	    JEMSys.Trace(this, JEMSys.TraceLvl5, 
			 "ExternalThrowSystemException: in JEMexc|excerr="+new Integer(excerr).toString()+"|exctxt="+exctxt);

	    // The selector name depends on the error. ACTIVATIONFAILED maps to activation failure.
	    // OPFAILED with DUPDATA, UNIQCONSTRVIOL or SSAVIOL maps to duplicate data. Any other
	    // OPFAILED maps to operation failure. Every other code leaves the name null, so only the
	    // generic selector is tried.
	    if (excerr == JEMException.JEMEXC_ACTIVATIONFAILED) { 
		fndcndname =  "JEMSELECTORNAME_EXCEPTIONACTIVFAIL$"; 
	    } else
		if (excerr == JEMException.JEMEXC_OPFAILED &&
		    exctxt != null && (exctxt.equals("DUPDATA") ||
				       exctxt.equals("UNIQCONSTRVIOL") ||
				       exctxt.equals("SSAVIOL")) ) { 
		    fndcndname =  "JEMSELECTORNAME_EXCEPTIONDUPDATA$"; 
		} else
		    if (excerr == JEMException.JEMEXC_OPFAILED) { 
			fndcndname =  "JEMSELECTORNAME_EXCEPTIONOPERFAIL$"; 
		    }
		
	    // Picks the first tuple whose selector set has either the error-specific selector or the
	    // generic exception selector. For example, with OPFAILED text DUPDATA: tuple 0 has no
	    // selector and is skipped; tuple 1 lacks the duplicate-data selector but has the generic
	    // one, so the loop breaks with indx 1. If no tuple qualifies, indx ends at the size and
	    // fndcnd stays null.
	    for (indx = 0; indx < excretpolytup.getSize(); indx++) {
		JEMTuple excrettup = excretpolytup.getCurrTuple(indx);
		polytokcnd = excrettup.getPolySelector();
		if (polytokcnd == null) { continue; }

		if (fndcndname != null) {
		    fndcnd = polytokcnd.LookupSelector(fndcndname);
		}
		if (fndcnd == null) {
		    // Lookup generic condition
		    fndcnd = polytokcnd.LookupSelector("JEMSELECTORNAME_EXCEPTION$");
		    if (fndcnd == null) { continue; }
		}
		break;
	    }

	    if (fndcnd != null) {
		// Call paths return the exception data to the caller, while send paths (postsnd_flag true)
		// send it instead.
		if (!postsnd_flag) {
			
		    JEMsess.returnDataMain(retiid, retaid, rethandle,
					   retpolytup, excretpolytup.getCurrTuple(indx), 
					   null, null, null, 0L, 0L);
		} else {
		    JEMsess.sendDataMain(retiid, retaid, rethandle,
					 retpolytup, excretpolytup.getCurrTuple(indx),
					 null, 0L, 0L);
		}
	    }
	} catch (JEMException localJEMexc) {
	    JEMSys.TraceExc(localJEMexc, this, JEMSys.TraceLvl5, "ExternalThrowSystemException: JEM exc");
	    throw new JEMException(JEMException.JEMEXC_OPFAILED, "");
	}

	JEMSys.Trace(this, JEMSys.TraceLvl5, "ExternalThrowSystemException: end");
    }

    /**
     * Builds an exception data token addressed to retiid/retaid and enqueues it through
     * SEnqPolyTokenDefer. It returns silently when the error wraps a user exception or when the
     * current reaction has a continuation. Any JEMException while building or enqueuing becomes
     * JEMEXC_OPFAILED with text PRS_RET_ERROR.
     */
    void ThrowSystemException(String iid, String aid, JEMHandle handle, String prspeid, 
			      String rxnpeid, String rid,
			      JEMPolyTuple retpolytupPAR, JEMHandle rethandle, 
			      String retiid, String retaid, String ixnoriginatoruserid,
			      JEMException JEMexc) throws JEMException {
	JEMsess.getDfbus();

	JEMSProcess JEMprs = null;
	JEMSReaction JEMrxn = null;
	JEMPolyTuple retpolytup = null, excpolytup = null;
	JEMTuple rettup = null, exctup = null;
	JEMTag rettag = null;
	JEMPolySelector polycnd = null;
	JEMSelector cnd = null;
	JEMPolyToken polytoken = null;
	boolean rethrowExc_flag = false;

	JEMSys.Trace(this, JEMSys.TraceLvl5, "ThrowSystemException: begin");

	retpolytup =  JEMPolyTuple.DeepCopy(retpolytupPAR);

	// A linked InvocationTargetException means user code threw, so no system exception is produced
	// here.
	if (getInvocationTargerException(JEMexc) != null) {
	    JEMSys.Trace(this, JEMSys.TraceLvl5, "ThrowSystemException: has userExc; return");
	    return;
	}

	JEMrxn = (JEMSReaction)JEMsess.getRxnPtr();
	if (JEMrxn != null && JEMrxn.getRxnContinuation() != null) {
	    // if exists, do not send an exception 
	    // the continuation will handle the event
	    JEMSys.Trace(this, JEMSys.TraceLvl5, "ThrowSystemException: has Rxn Cont; return");
	    return;
	}

	// check if system exception should be thrown
	if (!canSendInterProcessException(retpolytup,JEMexc) && 
	    (retiid == null || retaid == null ||
	     !retiid.equals("JEMORIGINIID") || !retaid.equals("JEMORIGINAID")) )
	    {
		JEMSys.Trace(this, JEMSys.TraceLvl5, "ThrowSystemException: no ret-info; return");
		// if not exists, throw cant return exception
		logOC4JLog(new StringBuffer().append("Process with \n Iid= ").append(iid).append("\n Aid= ").append(aid).append("\n Name= ").append(prspeid).append(" is not defined to return data").toString());
		throw new JEMException(JEMException.JEMEXC_OPFAILED, "PRS_RET_ERROR");
	    }

	try {
	    // Identifies the failing process for fixForeignResponse when the reply goes to the origin
	    // markers.
	    JEMProcessHandle prshdl =
		new JEMProcessHandle(iid, aid, prspeid, rxnpeid, rid, handle.getAppGroupName(), ixnoriginatoruserid);

	    // All three branches build a single TUPTYPE_EXC tuple at index 0. Its tag comes from the
	    // first return tuple, or from JEMTag.getRetTagByIndx(0, ...) when there is no return
	    // tuple. The branches differ only in the exception object carried: the JEMException for
	    // QUEMSGUNDELIVERABLE and other codes, the target throwable for ACTIVATIONFAILED.
	    if (JEMexc.getErr() == JEMException.JEMEXC_QUEMSGUNDELIVERABLE) {
		// if exception, post exception to trigger continuation at caller
		JEMSys.Trace(this, JEMSys.TraceLvl5, "ThrowSystemException: JEMEXC_QUEMSGUNDELIVERABLE");
		cnd = new JEMSelector("JEMSELECTORNAME_EXCEPTION$", JEMexc.getClass().getName());
		polycnd = new JEMPolySelector();
		polycnd.AddSelector(cnd);
				
		if (retpolytup != null) {
		    rettup = retpolytup.getCurrTuple(0);
		    rettag = rettup.getTag();
		    exctup = new JEMTuple("TUPTYPE_EXC", 0, rettag, polycnd, JEMexc);
		} else {
		    rettag = JEMTag.getRetTagByIndx(0, iid, aid, prspeid);
		    exctup = new JEMTuple("TUPTYPE_EXC", 0, rettag, polycnd, JEMexc);
		}
		excpolytup = new JEMPolyTuple("TUPTYPE_EXC");
		excpolytup.AddTuple(exctup);
		polytoken = new JEMPolyToken (0L, "TOKOP_EXC",
					      "TOKTYPE_DATA",
					      "TOKRS_EXC", retiid, retaid, 
					      null, null, rethandle, null, null, null, null, null, 
					      excpolytup, null, null, 0L);
		if (retiid.equals("JEMORIGINIID") && 
		    retaid.equals("JEMORIGINAID")) 
		{
		    JEMSReaction.fixForeignResponse(handle,prshdl,polytoken);
		}
		SEnqPolyTokenDefer(polytoken, 0L);
	    } else if (JEMexc.getErr() == JEMException.JEMEXC_ACTIVATIONFAILED) {
		JEMSys.Trace(this, JEMSys.TraceLvl5, "ThrowSystemException: JEMEXC_ACTIVATIONFAILED");
		// A reaction that has already returned data cannot also return an exception, so this
		// raises PRS_RET_ERROR.
		if (JEMrxn != null && JEMrxn.HasReturnedData()) {
		    JEMSys.Trace(this, JEMSys.TraceLvl5, "ThrowSystemException: HasReturnedData; return");
		    throw new JEMException(JEMException.JEMEXC_OPFAILED, "PRS_RET_ERROR");
		}

		// The selector is named after the class of the underlying throwable, and that throwable is
		// what the tuple carries.
		Throwable invocationexc = getTargerException(JEMexc);
		String condexcname = invocationexc.getClass().getName();
		Object condexc = invocationexc;

		cnd = new JEMSelector("JEMSELECTORNAME_EXCEPTION$", condexcname);
		polycnd = new JEMPolySelector();
		polycnd.AddSelector(cnd);
				
		if (retpolytup != null) {
		    rettup = retpolytup.getCurrTuple(0);
		    rettag = rettup.getTag();
		    exctup = new JEMTuple("TUPTYPE_EXC", 0, rettag, polycnd, condexc);
		} else {
		    rettag = JEMTag.getRetTagByIndx(0, iid, aid, prspeid);
		    exctup = new JEMTuple("TUPTYPE_EXC", 0, rettag, polycnd, condexc);
		}
		excpolytup = new JEMPolyTuple("TUPTYPE_EXC");
		excpolytup.AddTuple(exctup);
		polytoken = new JEMPolyToken (0L, "TOKOP_EXC",
					      "TOKTYPE_DATA",
					      "TOKRS_EXC", retiid, retaid, 
					      null, null, rethandle, null, null, null, null, null, 
					      excpolytup, null, null, 0L);

		if (retiid.equals("JEMORIGINIID") && 
		    retaid.equals("JEMORIGINAID")) 
		{
		    JEMSReaction.fixForeignResponse(handle,prshdl,polytoken);
		}
		SEnqPolyTokenDefer(polytoken, 0L);
	    } else {
		JEMSys.Trace(this, JEMSys.TraceLvl5, 
			     "ThrowSystemException: exception="+JEMexc.getClass().getName());
		cnd = new JEMSelector("JEMSELECTORNAME_EXCEPTION$", JEMexc.getClass().getName());
		polycnd = new JEMPolySelector();
		polycnd.AddSelector(cnd);
		
		if (retpolytup != null) {
		    rettup = retpolytup.getCurrTuple(0);
		    rettag = rettup.getTag();
		    exctup = new JEMTuple("TUPTYPE_EXC", 0, rettag, polycnd, JEMexc);
		} else {
		    rettag = JEMTag.getRetTagByIndx(0, iid, aid, prspeid);
		    exctup = new JEMTuple("TUPTYPE_EXC", 0, rettag, polycnd, JEMexc);
		}
		excpolytup = new JEMPolyTuple("TUPTYPE_EXC");
		excpolytup.AddTuple(exctup);
		polytoken = new JEMPolyToken (0L, "TOKOP_EXC",
					      "TOKTYPE_DATA",
					      "TOKRS_EXC", retiid, retaid, 
					      null, null, rethandle, null, null, null, null, null, 
					      excpolytup, null, null, 0L);
		if (retiid.equals("JEMORIGINIID") && 
		    retaid.equals("JEMORIGINAID")) 
		{
		    JEMSReaction.fixForeignResponse(handle,prshdl,polytoken);
		}
		SEnqPolyTokenDefer(polytoken, 0L);
	    }
	} catch (JEMException localJEMexc) {
	    JEMSys.TraceExc(localJEMexc, this, JEMSys.TraceLvl5, "ThrowSystemException: JEM exc");
	    throw new JEMException(JEMException.JEMEXC_OPFAILED, "PRS_RET_ERROR");
	}

	// The flag is reset here and not read again in this method.
	rethrowExc_flag = false;
	JEMSys.Trace(this, JEMSys.TraceLvl5, "ThrowSystemException: end");
    }


    /**
     * Returns the most specific throwable behind a JEMException. A linked
     * InvocationTargetException gives its target. Any other linked object is cast to Throwable.
     * With no linked object, the JEMException itself is returned. A linked object that is not a
     * Throwable fails the cast, which is caught, so the result is null.
     */
    Throwable getTargerException(JEMException JEMexc) {
	Throwable invocationexc = null;
	JEMSys.Trace(this, JEMSys.TraceLvl5, "getTargerException: begin");
	try {
	    Object lnkexc = JEMexc.getLnkExc();
	    if ( lnkexc != null && 
		 lnkexc instanceof InvocationTargetException) 
		{
		    InvocationTargetException ite = (InvocationTargetException)lnkexc;
		    invocationexc = ite.getTargetException(); 
		} else if (lnkexc != null) { 
		    invocationexc = (Throwable) lnkexc; 
		} else { 
		    invocationexc = JEMexc; 
		}
	} catch (Exception exc) {
	    JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "getTargerException: exc");
	}
	JEMSys.TraceExc(invocationexc, this, JEMSys.TraceLvl5, "getTargerException: end");
	return invocationexc;
    }

    /**
     * Returns the target of a linked InvocationTargetException. A null argument, no link, or a
     * link of any other kind yields null, which ThrowSystemException reads as no user exception.
     */
    Throwable getInvocationTargerException(JEMException JEMexc) {
	Throwable invocationexc = null;
	JEMSys.Trace(this, JEMSys.TraceLvl5, "getInvocationTargerException: begin");
	if (JEMexc == null) { return invocationexc; }
	try {
	    Object lnkexc = JEMexc.getLnkExc();
	    if ( lnkexc != null && 
		 lnkexc instanceof InvocationTargetException) 
		{
		    InvocationTargetException ite = (InvocationTargetException)lnkexc;
		    invocationexc = ite.getTargetException(); 
		}
	} catch (Exception exc) {
	    JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "getInvocationTargerException: exc");
	}
	JEMSys.TraceExc(invocationexc, this, JEMSys.TraceLvl5, "getInvocationTargerException: end");
	return invocationexc;
    }

    // Decides whether a system exception may be sent to the caller process
    boolean canSendInterProcessException(JEMPolyTuple retpolytup, JEMException JEMexc) {
	// MSGMAXRETRY may always be sent. Otherwise a return tuple must exist and be valid.
	if (JEMexc.getErr() == JEMException.JEMEXC_MSGMAXRETRY) { 
	    JEMSys.Trace(this, JEMSys.TraceLvl5, "canSendInterProcessException-1: true");
	    return true; 
	} else if (retpolytup != null && !retpolytup.IsInvalid()) {
	    JEMSys.Trace(this, JEMSys.TraceLvl5, "canSendInterProcessException-2: true");
	    return true; 
	} else {	
	    JEMSys.Trace(this, JEMSys.TraceLvl5, "canSendInterProcessException: false");
	    return false;
	}
    }
	
    /**
     * Attaches tracking info to a token. Source ids come from the current reaction when there is
     * one. Otherwise they are the bus's global system iid and aid, with JEMEmptyPeid$ as rid and
     * JEM_NOSCN as recursion id. Any failure, such as a token with no handle, becomes
     * JEMEXC_OPFAILED with text TOK_TRACK_ERROR.
     */
    void TrackPolyToken(JEMPolyToken polytoken) throws JEMException {
	JEMDfbus dfbus = JEMsess.getDfbus();
	JEMTrk trkinfo = null;
	String trkinstid = null;
	String polytokop = null;
	String polytokreason = null;
	String descr = null;
	String toiid = null, toaid = null, tohandle = null, toprspeid = null, torxnpeid = null;

	JEMSys.Trace(this, JEMSys.TraceLvl5, "TrackPolyToken: begin");

	try {
	    JEMSReaction JEMrxn = (JEMSReaction)JEMsess.getRxnPtr();  
	    trkinstid = JEMsess.getHomeInstid();

	    polytokop = polytoken.getOp();
	    polytokreason = polytoken.getReason();
	    polytoken.getInPolyTuple();
	    polytoken.getRetPolyTuple();
	    polytoken.getSndPolyTuple();
	    polytoken.getChkSndPolyTuple();
	    polytoken.getExcRetPolyTuple();
	    JEMSchema schema = polytoken.getSchema();

	    // Call tokens record the target's iid, aid, handle id and both peids. Return, send and
	    // exception tokens record only iid, aid and handle id. Other operations leave all target
	    // fields null.
	    if (polytokop.equals("TOKOP_CALL")) {
		toiid = polytoken.getIid();
		toaid = polytoken.getAid();
		tohandle = polytoken.getJEMHandle().handleToId();
		toprspeid = polytoken.getProcessPeid();
		torxnpeid = polytoken.getReactionPeid();
	    } else if (polytokop.equals("TOKOP_RET")) {
		toiid = polytoken.getIid();
		toaid = polytoken.getAid();
		tohandle = polytoken.getJEMHandle().handleToId();
	    } else if (polytokop.equals("TOKOP_SND")) {
		toiid = polytoken.getIid();
		toaid = polytoken.getAid();
		tohandle = polytoken.getJEMHandle().handleToId();
	    } else if (polytokop.equals("TOKOP_EXC")) {
		toiid = polytoken.getIid();
		toaid = polytoken.getAid();
		tohandle = polytoken.getJEMHandle().handleToId();
	    }
			
	    if (JEMrxn != null) {
		JEMSys.Trace(this, JEMSys.TraceLvl5, "TrackPolyToken: rxn");
		trkinfo = new JEMTrk(schema, 
				     trkinstid, 
				     JEMrxn.getIid(), 
				     JEMrxn.getAid(), 
				     JEMrxn.getJEMHandle().handleToId(), JEMrxn.getRid(), 
				     JEMrxn.getRecursId(), polytokop, polytokreason, 
				     toiid, toaid, tohandle, toprspeid, torxnpeid, descr);	
	    } else {
		JEMSys.Trace(this, JEMSys.TraceLvl5, "TrackPolyToken: !rxn");
		trkinfo = new JEMTrk(schema,
				     trkinstid, 
				     dfbus.getSysGlbIid(), dfbus.getSysGlbAid(), 
				     null, "JEMEmptyPeid$", JEMSys.JEM_NOSCN,
				     polytokop, polytokreason, 
				     toiid, toaid, tohandle, toprspeid, torxnpeid, descr);	
	    }
	    polytoken.setTrk(trkinfo);			
	} catch (Exception exc) {
	    JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "TrackPolyToken: exc");
	    throw new JEMException(JEMException.JEMEXC_OPFAILED, "TOK_TRACK_ERROR");
	}

	JEMSys.Trace(this, JEMSys.TraceLvl5, "TrackPolyToken: end");
    }

    /**
     * Sends a token now or defers it. Without a current reaction, or when the reaction's in-memory
     * flags have bit 1 set, the token is prepared and enqueued at once. Otherwise it is attached
     * to the reaction in enqueue mode and sent only after that reaction commits. The flags
     * argument is not read.
     */
    void SEnqPolyTokenDefer(JEMPolyToken polytoken, long flags) throws JEMException 
    {
	JEMDfbus dfbus = JEMsess.getDfbus();

	JEMSys.Trace(this, JEMSys.TraceLvl5, "SEnqPolyTokenDefer: begin");

	JEMSReaction JEMrxn = (JEMSReaction)JEMsess.getRxnPtr();
	if (JEMrxn == null) {
	    JEMSys.Trace(this, JEMSys.TraceLvl5, "SEnqPolyTokenDefer: !JEMrxn; RXNSTOREMODE_ENQ-1");
	    dfbus.EnqPolyTokenPrepare(polytoken);
	    dfbus.EnqPolyToken(polytoken);
	}
	// if JEMrxnflags_inmem = RXNSTOREMODE_DISK then use ENQ mode
	else if (JEMSys.Bit(JEMrxn.getFlagsInMem(), 1L)) {
	    JEMSys.Trace(this, JEMSys.TraceLvl5, "SEnqPolyTokenDefer: RXNSTOREMODE_DISK");
	    dfbus.EnqPolyTokenPrepare(polytoken);
	    dfbus.EnqPolyToken(polytoken);
	}
	// else queue it for post-commit action
	else {
	    JEMSys.Trace(this, JEMSys.TraceLvl5, "SEnqPolyTokenDefer: RXNSTOREMODE_ENQ-2");			
	    JEMrxn.AddDeferPolyToken (polytoken, JEMReaction.RXNSTOREMODE_ENQ);
	}

	JEMSys.Trace(this, JEMSys.TraceLvl5, "SEnqPolyTokenDefer: end");		
    }

    /**
     * Delegates collection to Pdfbus. ProcessPolyToken calls it before sending a rematch token.
     */
    void GarbageCollect() {
	JEMSys.Trace(this, JEMSys.TraceLvl5, "GarbageCollect:begin");
		
	Pdfbus.GarbageCollect();

	JEMSys.Trace(this, JEMSys.TraceLvl5, "GarbageCollect:end");
    }

    /**
     * Delegates token-only collection to Pdfbus.
     */
    void GarbageCollectTokens() {
	JEMSys.Trace(this, JEMSys.TraceLvl5, "GarbageCollectTokens:begin");
		
	Pdfbus.GarbageCollectTokens();

	JEMSys.Trace(this, JEMSys.TraceLvl5, "GarbageCollectTokens:end");
    }

    /**
     * Builds the global execution context id into a two-element array. Pdfbus then cleans data
     * tokens by its two parts, in the same positions in which ForceCleanDataTokens passes iid and
     * aid.
     */
    void ForceCleanGlobalDataTokens() throws JEMException {
	String[] refctxid = new String[2];

	JEMSys.Trace(this, JEMSys.TraceLvl5, "ForceCleanGlobalDataTokens:begin");
		
	JEMsess.getDfbus().CreateExecCtxId("JEMPORTHANDLETYPE_GLB", null,
					   null, null, refctxid);
	Pdfbus.ForceCleanDataTokens(refctxid[0], refctxid[1]);

	JEMSys.Trace(this, JEMSys.TraceLvl5, "ForceCleanGlobalDataTokens:end");
    }

    /**
     * Like the global clean, but for one object's context. A null handle, or one that is not local
     * to this session, raises JEMEXC_OPFAILED with INVALID_ARGS before anything is cleaned.
     */
    void ForceCleanObjectDataTokens(JEMHandle handle) throws JEMException {
	String[] refctxid = new String[2];

	JEMSys.Trace(this, JEMSys.TraceLvl5, "ForceCleanObjectDataTokens:begin");

	if (handle == null || !handle.IsLocal(JEMsess)) { 
	    throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS"); 
	}
		
	JEMsess.getDfbus().CreateExecCtxId("JEMPORTHANDLETYPE_OBJ", null,
					   null, handle, refctxid);
	Pdfbus.ForceCleanDataTokens(refctxid[0], refctxid[1]);

	JEMSys.Trace(this, JEMSys.TraceLvl5, "ForceCleanObjectDataTokens:end");
    }

    /**
     * Cleans data tokens for an explicit iid and aid through Pdfbus.
     */
    void ForceCleanDataTokens(String iid, String aid) throws JEMException {
	JEMSys.Trace(this, JEMSys.TraceLvl5, "ForceCleanDataTokens:begin");
		
	Pdfbus.ForceCleanDataTokens(iid, aid);

	JEMSys.Trace(this, JEMSys.TraceLvl5, "ForceCleanDataTokens:end");
    }

    /**
     * Creates a schedule token holder for the given reaction coordinates through Pdfbus and sends
     * it at once.
     */
    void SendSchedPolyToken(String iid, String aid, String rid, 
			    BigDecimal recursid, String rxnpeid, JEMSchema schema) 
    {
	JEMSys.Trace(this, JEMSys.TraceLvl5, "SendSchedPolyToken:begin");
		
	JEMTokenHolder schedpolytokhld =
	    Pdfbus.createSchedPolyToken(iid, aid, rid, 
					recursid, rxnpeid, schema);
	Pdfbus.SendSchedPolyToken(schedpolytokhld);

	JEMSys.Trace(this, JEMSys.TraceLvl5, "SendSchedPolyToken:end");
    }

    /**
     * Returns the current SCN from Pdfbus; upd_flag is passed through unchanged.
     */
    BigDecimal getCurrScn(boolean upd_flag) throws JEMException {
	return Pdfbus.getCurrScn(upd_flag);
    }

    /**
     * Allocates a fresh SCN through Pdfbus. ProcessPolyToken uses it to order stored serialized,
     * match and data tokens.
     */
    BigDecimal getNewScn() throws JEMException {
	return Pdfbus.getNewScn();
    }

    JEMConfigSys getConfigSys() {
	return ConfigSys;
    }

    /**
     * Writes to the server extension's log. It depends on the configuration's extension being a
     * JEMServerExtension, otherwise the cast fails.
     */
    void logOC4JLog(String message) {
	((JEMServerExtension)ConfigSys.getConfigJEMServerExtension()).logOC4JLog(message);
    }

    /**
     * Same as the one-argument form, but also passes a throwable to the server extension's log.
     */
    void logOC4JLog(String message, Throwable t) {
	((JEMServerExtension)ConfigSys.getConfigJEMServerExtension()).logOC4JLog(message,t);
    }

}

/*
 * Takes a copy of a JEMPolyToken, checks it against stored interaction, process and reaction
 * state, and persists it as reaction rows plus one data token per tuple. StoreToDisk is the entry
 * point. It classifies the token by type and op, builds a JEMRequestInfo, and rejects tokens whose
 * interaction or process context is missing or terminated. It then calls CallRxnStoreToDisk for
 * action tokens, optionally triggers auto-registration, and ends with InPolyTupleStoreToDisk.
 * checkFuncTemplate merges a stored reaction template into the token's flags, defaults and fun
 * polytuple and reports whether the call must be serialized. TTL diffs resolve token first, then
 * template, then session default, and most steps read the shared context from
 * JEMSession.getSessCtx().
 */
package oracle.aurora.jem;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Adds persistence and template-merge logic on top of JEMPolyToken; this class declares no fields,
 * and its getters and setters read and write the inherited token fields directly.
 */
class JEMSPolyToken extends JEMPolyToken implements Serializable
{


//
// ctors
//

JEMSPolyToken(JEMPolyToken polytoken) throws JEMException
{	


	// Copy constructor: the core fields go through JEMPolyToken_Init in the order that method
	// expects, then each remaining field is copied with its own setter; a field left out of either
	// step is lost when a token is converted.
	JEMPolyToken_Init(
		polytoken.getMsgId(),
		polytoken.getDelay(),
		polytoken.getOp(),
		polytoken.getType(),
		polytoken.getReason(),
		polytoken.getIid(),
		polytoken.getAid(),
		polytoken.getRetIid(),
		polytoken.getRetAid(),
		polytoken.getJEMHandle(),
		polytoken.getRetJEMHandle(),
		polytoken.getProcessPeid(),
		polytoken.getReactionPeid(),
		polytoken.getCmplTag(),
		polytoken.getFunPolyTuple(),
		polytoken.getInPolyTuple(),
		polytoken.getRetPolyTuple(),
		polytoken.getAuxCtx(),
		polytoken.getFlags()
		);

	// The snd, check-snd and exception-return tuple setters below deep-copy their argument, so
	// those tuples are not shared with the source token; setIxnOriginatorUserId also writes the
	// value into the token property object.
	setDescription(polytoken.getDescription());
	setPropCtx(polytoken.getPropCtx());
	setIxnOriginatorUserId(polytoken.getIxnOriginatorUserId());
	setRid(polytoken.getRid());
	setReactionGrpid(polytoken.getReactionGrpid());
	setReactionPriority(polytoken.getReactionPriority());
	setReactionTtl(polytoken.getReactionTtl());
	setRecursId(polytoken.getRecursId());
	setTokttlDiff(polytoken.getTokttlDiff());
	setTokttlcallDiff(polytoken.getTokttlcallDiff());
	setTokttldatDiff(polytoken.getTokttldatDiff());
	setTokclnttlDiff(polytoken.getTokclnttlDiff());
	setRxnttlDiff(polytoken.getRxnttlDiff());
	setSndIid(polytoken.getSndIid());
	setSndAid(polytoken.getSndAid());
	setSndHandle(polytoken.getSndHandle());
	setSndPolyTuple(polytoken.getSndPolyTuple());
	setChkSndPolyTuple(polytoken.getChkSndPolyTuple());
	setExcRetPolyTuple(polytoken.getExcRetPolyTuple());
	setTrk(polytoken.getTrk());
	setSchema(polytoken.getSchema());
}

/**
 * Builds a token from explicit values; the message id is passed as null and stays unset until
 * setMsgId is called.
 */
JEMSPolyToken(
	long delay,
	String op,
	String type,
	String reason,
	String iid,
	String aid,
	String retiid,
	String retaid,
	JEMHandle handle,
	JEMHandle rethandle,
	String prspeid,
	String rxnpeid,
	JEMTag cmpltag,
	JEMPolyTuple funpolytup,
	JEMPolyTuple inpolytup,
	JEMPolyTuple retpolytup,
	JEMAuxCtx auxctx,
	long flags
	) throws JEMException
{
	JEMPolyToken_Init(
		null,
		delay,
		op,
		type,
		reason,
		iid,
		aid,
		retiid,
		retaid,
		handle,
		rethandle,
		prspeid,
		rxnpeid,
		cmpltag,
		funpolytup,
		inpolytup,
		retpolytup,
		auxctx,
		flags
		);
}

/**
 * Releases nothing; it only emits begin and end trace lines.
 */
void Clean()
{
	JEMSys.Trace(this,JEMSys.TraceLvl5,
	"Clean:begin");
	JEMSys.Trace(this,JEMSys.TraceLvl5,
	"Clean:end");
}

/**
 * Resolves the client TTL diff: the token's own value wins, otherwise the session default is
 * taken, and the result is written back so later reads see it. Exceptions are only traced, so the
 * caller can get null, for example when neither the token nor the session holds a value.
 */
BigDecimal FixTokclnttlDiff() throws JEMException
{
	JEMSession jemsess=null;
	JEMDfbus dfbus=null;
	BigDecimal tokclnttldiff=null;
	
	JEMSys.Trace(this,JEMSys.TraceLvl5,
	"FixTokttlDiff:begin");
	
	try {
	
		jemsess=JEMSession.getSessCtx();
		dfbus=jemsess.getDfbus();
	
		tokclnttldiff=getTokclnttlDiff();
		if (tokclnttldiff==null) {
			tokclnttldiff=jemsess.getTokclnttlDiff();
		}
		setTokclnttlDiff(tokclnttldiff);
	
	} catch (Exception exc) {

		JEMSys.TraceExc(exc,this,JEMSys.TraceLvl5,
		"FixTokclnttlDiff: exc");
	}

	return tokclnttldiff;
}

/**
 * Picks the diff that becomes the effective Tokttldiff from the op: CALL uses the call diff, RET,
 * EXC and SND use the data diff, any other op keeps its plain diff. Each falls back to the
 * session's matching default. Exceptions are traced and swallowed rather than thrown.
 */
BigDecimal FixTokttlDiff() throws JEMException
{
	JEMSession jemsess=null;
	JEMDfbus dfbus=null;
	BigDecimal tokttldiff=null;
	boolean regfunctempl_flag=false;

	JEMSys.Trace(this,JEMSys.TraceLvl5,
	"FixTokttlDiff:begin");
	
	try {
	
		jemsess=JEMSession.getSessCtx();
		dfbus=jemsess.getDfbus();
	
		String polytokop=getOp();
		String polytokreason=getReason();

		// Example: op "TOKOP_RET" with no data diff on the token takes jemsess.getTokttldatDiff()
		// and stores it as Tokttldiff.
		if (polytokop.equals("TOKOP_CALL")) {

			tokttldiff=getTokttlcallDiff();
			if (tokttldiff==null) {
				tokttldiff=jemsess.getTokttlcallDiff();
			}
			setTokttlDiff(tokttldiff);
		
		} else if (polytokop.equals("TOKOP_MATCH")) {

			// For the three registration reasons a MATCH leaves Tokttldiff untouched, possibly
			// null; any other MATCH is treated like a CALL.
			if ((polytokreason.equals("TOKRS_REGFUNCTEMPL")) ||
			    (polytokreason.equals("TOKRS_AUTOREG")) ||
			    (polytokreason.equals("TOKRS_AUTOREGDATA"))) {
				regfunctempl_flag=true;
			}

			if (!regfunctempl_flag) {
				tokttldiff=getTokttlcallDiff();
				if (tokttldiff==null) {
					tokttldiff=jemsess.getTokttlcallDiff();
				}
				setTokttlDiff(tokttldiff);
			}

		} else if ((polytokop.equals("TOKOP_RET")) ||
		           (polytokop.equals("TOKOP_EXC")) ||
		           (polytokop.equals("TOKOP_SND"))) {

			tokttldiff=getTokttldatDiff();
			if (tokttldiff==null) {
				tokttldiff=jemsess.getTokttldatDiff();
			}
			setTokttlDiff(tokttldiff);

		} else {

			tokttldiff=getTokttlDiff();
			if (tokttldiff==null) {
				tokttldiff=jemsess.getTokttlDiff();
			}
			setTokttlDiff(tokttldiff);
		}

		// Rereading the field makes every branch, including the registration case that set
		// nothing, return the stored value.
		tokttldiff=getTokttlDiff();

	} catch (Exception exc) {

		JEMSys.TraceExc(exc,this,JEMSys.TraceLvl5,
		"FixTokttlDiff: exc");
	}

	return tokttldiff;
}

/**
 * Asks the contract on this token's handle, if there is one, to run its "queryContractProperty"
 * document query; the template argument is not read. Exceptions are traced and dropped, so a
 * failing query does not stop checkFuncTemplate.
 */
void incorporateContract(JEMSReaction templrxn)
  throws JEMException
{
	final String _pn="incorporateContract";
	JEMSession jemsess=null;
	JEMDfbus dfbus=null;

	JEMSys.Trace(this,JEMSys.TraceLvl5,
		     _pn+": begin");

	try {
	
		jemsess=JEMSession.getSessCtx();
		dfbus=jemsess.getDfbus();

		JEMHandle thishandle=getJEMHandle();
		
		if (thishandle!=null) {
			if (thishandle.getUsePolyContract()!=null) {
				JEMPolyContract usepolyContract=thishandle
					.getUsePolyContract();
				usepolyContract
					.queryContractDocument("queryContractProperty");
			}
		}

	} catch (Exception exc) {

		JEMSys.TraceExc(exc,
				this,
				JEMSys.TraceLvl5,
				_pn+": exc");
	}

	JEMSys.Trace(this,
		     JEMSys.TraceLvl5,
		     _pn+": end");
}

/**
 * Only ACTION CALL tokens are merged; the template is looked up by handle, process peid and
 * reaction peid, and with no template the token is left unchanged. Missing values (group id,
 * priority 0, reaction TTL, description, TTL diffs) are filled from the template, while aux
 * context, schema user id and fun polytuple are overwritten. JEMException passes through; any
 * other exception becomes RXN_MATCHTEMPLATE_ERROR.
 */
boolean checkFuncTemplate() throws JEMException
{
	final String _pn="checkFuncTemplate";
	JEMSession jemsess=null;
	JEMDfbus dfbus=null;
	JEMSReaction templrxn=null;
	JEMPolyTuple funpolytup=null;
	// One-element array so JEMSReaction.ConvertToPolyTokenFlags can hand the converted flags back
	// to this method.
	long[] polytokflags=new long[1];
	long rxnflags=0;
	String polytokop=null;
	String polytoktype=null;	
	
	boolean serialize_flag=false;

	JEMSys.Trace(this,JEMSys.TraceLvl5,
	_pn+": begin");
	
	try {

		jemsess=JEMSession.getSessCtx();
		dfbus=jemsess.getDfbus();
	
		polytokop=getOp();
		polytoktype=getType();
		polytokflags[0]=getFlags();

		// rxnflags holds the token's own flags in reaction form before any merge; the serialize
		// test below reads this unmerged value and checks the template's flags separately.
		rxnflags=JEMSReaction.ConvertFromPolyTokenFlags(polytokflags[0]);

		if ((polytoktype.equals("TOKTYPE_ACTION")) &&
		    (polytokop.equals("TOKOP_CALL"))) {
		
			JEMSys.Trace(this,JEMSys.TraceLvl5,
			_pn+":TYPE_CALL & TOKOP_CALL");
			
			templrxn=JEMSReaction.BuildReactionTemplate(
				getJEMHandle(),getProcessPeid(),getReactionPeid()
				);

			if (templrxn!=null) {
			
				JEMSys.Trace(this,JEMSys.TraceLvl5,
				_pn+": templrxn found");

				funpolytup=templrxn.getInPolyTuple();
				if (funpolytup!=null) {
					// A template whose in polytuple is marked invalid aborts the match with
					// RXN_MATCHTEMPLATE_ERROR before anything on the token has changed.
					if (funpolytup.IsInvalid()) {
						JEMSys.Trace(this,JEMSys.TraceLvl5,
						_pn+": Invalid FunpoluTup");
						throw new JEMException(JEMException.JEMEXC_OPFAILED,
								       "RXN_MATCHTEMPLATE_ERROR");
					}
				}

				// Token and template flags are merged in reaction form, converted back through
				// polytokflags[0], and the result replaces the token's flags.
				long mergedrxnflags=JEMSReaction.MergeFlags(
					rxnflags,
					templrxn.getFlags()
					);
					
				JEMSReaction.
					ConvertToPolyTokenFlags(
						polytokflags,mergedrxnflags);
				setFlags(polytokflags[0]);

				if ((templrxn.getGrpid()!=null) &&
				    (getReactionGrpid()==null) ) {
				    	setReactionGrpid(templrxn.getGrpid());
				}

				// Priority 0 counts as unset on both sides, so a template priority only replaces a
				// token priority of 0.
				if ((templrxn.getPriority()!=0) &&
				    (getReactionPriority()==0) ) {
				    	setReactionPriority(templrxn.getPriority());
				}

				if ((templrxn.getReactionTtl()!=null) &&
				    (getReactionTtl()==null) ) {
				    	setReactionTtl(templrxn.getReactionTtl());
				}

				if ((templrxn.getDescription()!=null) &&
				    (getDescription()==null) ) {
					setDescription(templrxn.getDescription());
				}

				// Unlike the fill-ins above, these three are always taken from the template;
				// setFunPolyTuple stores a deep copy of the template's in polytuple as this
				// token's fun polytuple.
				setAuxCtx(templrxn.getAuxCtx());

				getSchema().
					setUserId(templrxn.getSchema().getUserId());
				setFunPolyTuple(funpolytup);
				
				JEMHandle thishandle=getJEMHandle();
				
				// The handle object is changed in place, so every holder of the same handle object
				// sees the new interface names.
				if (templrxn.getJEMHandle().getHomeInterfaceName()!=null) {
					thishandle.setHomeInterfaceName(
						templrxn.getJEMHandle().getHomeInterfaceName());
				}
				
				if (templrxn.getJEMHandle().getRemoteInterfaceName()!=null) {
					thishandle.setRemoteInterfaceName(
						templrxn.getJEMHandle().getRemoteInterfaceName());
				}
				
				// A template TTL diff fills in only when the token has none, so a diff already set
				// on the token always wins.
				if ((templrxn.getTokttlDiff()!=null) &&
				    (getTokttlDiff()==null)) {
					setTokttlDiff(templrxn.getTokttlDiff());
				}

				if ((templrxn.getTokttlcallDiff()!=null) &&
				    (getTokttlcallDiff()==null)) {
					setTokttlcallDiff(templrxn.getTokttlcallDiff());
				}

				if ((templrxn.getTokttldatDiff()!=null) &&
				    (getTokttldatDiff()==null)) {
					setTokttldatDiff(templrxn.getTokttldatDiff());
				}

				if ((templrxn.getTokclnttlDiff()!=null) &&
				    (getTokclnttlDiff()==null)) {
					setTokclnttlDiff(templrxn.getTokclnttlDiff());
				}

				if ((templrxn.getRxnttlDiff()!=null) &&
				    (getRxnttlDiff()==null)) {
					setRxnttlDiff(templrxn.getRxnttlDiff());
				}

				incorporateContract(templrxn);

			} else {
				JEMSys.Trace(this,JEMSys.TraceLvl5,
				_pn+": !templrxn");
			}

		} else {

			JEMSys.Trace(this,JEMSys.TraceLvl5,
			_pn+": !(TYPE_CALL & TOKOP_CALL)");
		}

		// serialize if flagged on token or template, or if the funpoly lacks in-arg tags
		funpolytup=getFunPolyTuple();

		if (JEMSys.Bit(rxnflags,4096L)	||
		    ((templrxn!=null) && JEMSys.Bit(templrxn.getFlags(),4096L))	||
		    ((funpolytup!=null) && !funpolytup.HasAllInArgTags()))  {

			JEMSys.Trace(this,JEMSys.TraceLvl5,
			_pn+": must serialize");
			serialize_flag=true;
		}
		
	} catch (JEMException JEMexc) {

		// JEMException is rethrown so its specific error code survives; other exceptions are
		// wrapped with the cause attached.
		JEMSys.TraceExc(JEMexc,this,JEMSys.TraceLvl5,
		_pn+":JEM exc");
		throw JEMexc;
	
	} catch (Exception exc) {

		JEMSys.TraceExc(exc,this,JEMSys.TraceLvl5,
		_pn+":exc");
			throw new JEMException(JEMException.JEMEXC_OPFAILED,
		    			       "RXN_MATCHTEMPLATE_ERROR",exc);
	}

	JEMSys.Trace(this,JEMSys.TraceLvl5,
	_pn+":end");

	return serialize_flag;
}

/**
 * Returns the JEMRefAutoReg from CallRxnStoreToDisk, or null when that step did not run, as for
 * DATA tokens. Steps run in a fixed order: classify, build request info and process object, reject
 * tokens with missing or terminated context, store process and reaction, optionally auto-register
 * pending reactions for newscn, then write the data tokens. Any failure ends the sequence with a
 * JEMException.
 */
Object StoreToDisk(BigDecimal newscn, boolean refautoreg_flag) throws JEMException
{
	final String _pn="StoreToDisk";
	JEMSession jemsess=null;
	JEMDfbus dfbus=null;
	JEMSDfbus sdfbus=null;
	JEMSProcess JEMixn=null;
	JEMSProcess JEMprs=null;
	JEMRequestInfo reqinfo=null;
	JEMRefAutoReg refautoreg=null;

	String polytokop=null;
	String polytoktype=null;
	String polytokreason=null;
	String polytokiid=null;
	String polytokaid=null;
	String polytokprspeid=null;
	String polytokrxnpeid=null;
	JEMHandle polytokhandle=null;	
	JEMPolyTuple flpolytup=null;

	boolean glb_jee_flag=false;
	boolean obj_jee_flag=false;
	boolean ixn_jee_flag=false;
	boolean callchkixnctx_flag=false;
	boolean callchkprsctx_flag=false;
	boolean regfunctempl_flag=false;
	boolean ixnstart_flag=true;

	JEMSys.Trace(this,JEMSys.TraceLvl5,_pn+":begin");
	Print(_pn);
	
	try {

		jemsess=JEMSession.getSessCtx();
		dfbus=jemsess.getDfbus();
		sdfbus=(JEMSDfbus) jemsess.getSDfbus();

		polytokop=getOp();
		polytoktype=getType();
		polytokreason=getReason();
		polytokiid=getIid();
		polytokaid=getAid();
		polytokprspeid=getProcessPeid();
		polytokrxnpeid=getReactionPeid();
		polytokhandle=getJEMHandle();
	
		// ACTION CALL tokens request context checks only when their flags carry bit 65536
		// (interaction) or 8192 (process); DATA tokens always request both; MATCH tokens only note
		// whether the reason is a registration.
		if (polytoktype.equals("TOKTYPE_ACTION")) {

			JEMSys.Trace(this,JEMSys.TraceLvl5,_pn+":TYPE_CALL");

			if (polytokop.equals("TOKOP_CALL")) {

				if (JEMSys.Bit(getFlags(),65536L)) {

					JEMSys.Trace(this,JEMSys.TraceLvl5,
							     _pn+":TYPE_CALL & check for ixnctx existense");
					callchkixnctx_flag=true;
				}

				if (JEMSys.Bit(getFlags(),8192L)) {

					JEMSys.Trace(this,JEMSys.TraceLvl5,
					_pn+":TYPE_CALL & check for prsctx existense");
					callchkprsctx_flag=true;
				}

			} else if (polytokop.equals("TOKOP_MATCH")) {

				if (checkRegisterFunctionTemplate(polytokreason)) {
					regfunctempl_flag=true;
				}
			}

		} else if (polytoktype.equals("TOKTYPE_DATA")) {

			JEMSys.Trace(this,JEMSys.TraceLvl5,
			_pn+":TYPE_DATA; check for prsctx existense");				
			callchkixnctx_flag=true;
			callchkprsctx_flag=true;

		} else {

			JEMSys.Trace(this,JEMSys.TraceLvl5,
			_pn+": "+
			"Unknown polytoktype="+polytoktype);
		}


// init req. data object
		reqinfo=new JEMRequestInfo(
			jemsess,
			getSchema(),
			getIid(),
			getAid(),
			getFunPolyTuple(),
			getInPolyTuple(),
			getRetPolyTuple(),
			getJEMHandle(),
			getRetJEMHandle(),
			getRetIid(),
			getRetAid(),
			getCmplTag(),
			getProcessPeid(),
			getReactionPeid()
			);

		// The fun and in polytuples are built only after op, type, flags and a new process object
		// are set on the request info; the registration flag is passed to both builds.
		reqinfo.setPolytokOp(polytokop);
		reqinfo.setPolytokType(polytoktype);
		reqinfo.setPolyTokenFlags(getFlags());

		reqinfo.setJEMprs(
			JEMSProcess.CreateProcess(this)
			);

		reqinfo.Print(_pn);

		reqinfo.BuildFunPolyTuple(regfunctempl_flag);
		reqinfo.BuildInPolyTuple(regfunctempl_flag);

		// ACTION CALL and MATCH tokens take their data tuples from the built request info and DATA
		// tokens from their own in polytuple. Other types and ACTION ops leave flpolytup null, and
		// InPolyTupleStoreToDisk then stores nothing.
		if (polytoktype.equals("TOKTYPE_ACTION")) {

			JEMSys.Trace(this,JEMSys.TraceLvl5,
			_pn+":TYPE_CALL; init call data");				
			
			if (polytokop.equals("TOKOP_CALL")) {
				flpolytup=reqinfo.getInPolyTuple();
			} else if (polytokop.equals("TOKOP_MATCH")) {
				flpolytup=reqinfo.getInPolyTuple();
			}
		} else if (polytoktype.equals("TOKTYPE_DATA")) {

			JEMSys.Trace(this,JEMSys.TraceLvl5,
			_pn+":TYPE_DATA; init data");

			flpolytup=getInPolyTuple();

		} else {

			JEMSys.Trace(this,JEMSys.TraceLvl5,
			_pn+": "+
			"Unknown polytoktype="+polytoktype);
		}

// TYPE_CALL&TOKOP_CALL check for sysiid|aid

 		if ((polytoktype.equals("TOKTYPE_ACTION")) &&
		    (polytokop.equals("TOKOP_CALL"))) {

			// An ACTION CALL aimed at a system global iid, or at a global, interaction or object
			// system aid, is refused with PRS_MATCH_ERROR before any lookup or write.
			if ((dfbus.IsSysGlbIid(polytokiid)) ||
			    (dfbus.IsSysGlbAid(polytokaid)) ||
			    (dfbus.IsSysIxnAid(polytokaid)) ||				
			    (dfbus.IsSysObjAid(polytokaid))) {
				sdfbus.logOC4JLog("Call operation has invalid in tokens, so discard it ");
				throw new JEMException(JEMException.JEMEXC_PRS_MATCH_FAILED,"PRS_MATCH_ERROR");			
			}

		}

		// DATA tokens addressed to a system aid skip both context lookups below.
		if (polytoktype.equals("TOKTYPE_DATA")) {

			if (dfbus.IsSysGlbAid(polytokaid)) {
				glb_jee_flag=true;
			}

			if (dfbus.IsSysIxnAid(polytokaid)) {
				ixn_jee_flag=true;
			}

			if (dfbus.IsSysObjAid(polytokaid)) {
				obj_jee_flag=true;
			}
		}

		if (!glb_jee_flag && !ixn_jee_flag && !obj_jee_flag) {

			JEMSys.Trace(this,JEMSys.TraceLvl5,_pn+":!glb && !ixn && !obj; Find Ixn");
			// The interaction is looked up by the iid and aid JEMSession derives from the token
			// iid. It must exist when the check was requested, and a found one must not carry bit
			// 128 (traced as IXNTERM); either failure discards the token with PRS_MATCH_ERROR.
			JEMixn=JEMSProcess.LoadFromDisk(
				JEMSession.getIxnIid(polytokiid),
				JEMSession.getIxnAid(polytokiid),
				1,
				false,
				false);

			if ((JEMixn==null && callchkixnctx_flag) || ((JEMixn!=null) &&
			    (JEMSys.Bit(JEMixn.getFlags(),128L)))) {

				JEMSys.Trace(this,JEMSys.TraceLvl5,_pn+":JEMixn & IXNTERM; throw exc");
				sdfbus.logOC4JLog("Interaction with \n Iid= "+polytokiid+
				                  " not found, so discard data token");
				throw new JEMException(JEMException.JEMEXC_PRS_MATCH_FAILED,"PRS_MATCH_ERROR");
			}

			// A found interaction clears ixnstart_flag, so CallRxnStoreToDisk does not store the
			// interaction again.
			if (JEMixn!=null) {
				ixnstart_flag=false;
			}

			
			if (callchkprsctx_flag) {		

				JEMSys.Trace(this,JEMSys.TraceLvl5,_pn+":!glb && !ixn && !obj; Find Prs");
	
				// The process is loaded only when a process check was requested; a missing process
				// or one with bit 256 rejects the token. JEMprs is assigned only here, so below it
				// is non-null only when this check ran and passed.
				JEMprs=JEMSProcess.LoadFromDisk(
					polytokiid,
					polytokaid,
					1,
					false,
					false);

				if ((JEMprs==null) || ((JEMprs!=null) &&
				    (JEMSys.Bit(JEMprs.getFlags(),256L)))) {

					JEMSys.Trace(this,JEMSys.TraceLvl5,_pn+":JEMprs & PRSTERM; throw exc");
					sdfbus.logOC4JLog("Process with \n Iid= "+polytokiid+
				                          "\n Aid= "+polytokaid+
				                          "\n Name= "+polytokprspeid+
				                          " not found, so discard data token");
					throw new JEMException(JEMException.JEMEXC_PRS_MATCH_FAILED,"PRS_MATCH_ERROR");				
				}
			}

		}

		// With a process found, only ACTION CALL and MATCH tokens store a reaction; DATA tokens
		// store nothing here and only their tuples later.
		if (JEMprs!=null) {

			if (polytoktype.equals("TOKTYPE_ACTION")) {		

				JEMSys.Trace(this,JEMSys.TraceLvl5,_pn+":JEMprs|TYPECALL");

				if (polytokop.equals("TOKOP_CALL") ||
				    polytokop.equals("TOKOP_MATCH")) {

					JEMSys.Trace(this,JEMSys.TraceLvl5,
					_pn+":JEMprs|TYPECALL|(OPCALL|OPMATCH)");
					refautoreg=CallRxnStoreToDisk(
						polytokop,
						polytoktype,
						polytokreason,
						polytokiid,
						polytokaid,
						polytokprspeid,
						polytokrxnpeid,
						polytokhandle,
						reqinfo,ixnstart_flag
						);
				}

			} else if (polytoktype.equals("TOKTYPE_DATA")) {

				JEMSys.Trace(this,JEMSys.TraceLvl5,_pn+":JEMprs|TYPEDATA; do nothing");										

			}

		} else {

			if (polytoktype.equals("TOKTYPE_ACTION")) {
	
				JEMSys.Trace(this,JEMSys.TraceLvl5,
				_pn+":!JEMprs|TYPECALL");
	
				// ACTION tokens reach this branch only when no process check was requested,
				// because a requested check with no process throws above. Any ACTION op, not just
				// CALL and MATCH, goes to CallRxnStoreToDisk here.
				if (!callchkprsctx_flag) {
	
					refautoreg=CallRxnStoreToDisk(
						polytokop,
						polytoktype,
						polytokreason,
						polytokiid,
						polytokaid,
						polytokprspeid,
						polytokrxnpeid,
						polytokhandle,
						reqinfo,
						ixnstart_flag);
				}
			}
			else if (polytoktype.equals("TOKTYPE_DATA")) {

				JEMSys.Trace(this,JEMSys.TraceLvl5,
				_pn+":!JEMprs|DATA");				

			}
		}

		// Auto-registration gets the refautoreg from the reaction step, which is null when that
		// step did not run.
		if (refautoreg_flag) {

			JEMSys.Trace(this,JEMSys.TraceLvl5,_pn+": refautoreg_flag");

			JEMSReaction.TryAutoRegisterPreRxns(
				newscn,
				refautoreg
				);
		} else JEMSys.Trace(this,JEMSys.TraceLvl5,_pn+": !refautoreg_flag");

		// Data tokens are written last, so the process held in refautoreg can supply call indexes
		// for untagged tuples.
		InPolyTupleStoreToDisk(
			polytokop,
			polytoktype,
			polytokreason,
			polytokiid,
			polytokaid,
			polytokprspeid,
			polytokrxnpeid,
			polytokhandle,
			refautoreg,
			reqinfo,
			flpolytup,
			newscn
			);

	} catch (JEMException JEMexc) {

		JEMSys.TraceExc(JEMexc,this,JEMSys.TraceLvl5,_pn+":JEM exc");
		throw JEMexc;
	
	} catch (Exception exc) {

		JEMSys.TraceExc(exc,this,JEMSys.TraceLvl5,_pn+":exc");
		throw new JEMException(JEMException.JEMEXC_OPFAILED,"TOK_UPDATE_ERROR",exc);
	}

	JEMSys.Trace(this,JEMSys.TraceLvl5,_pn+":end");
	
	return refautoreg;
}

/**
 * Writes one JEMPToken per tuple of flpolytup with state UNMATCHED and type DATA, stamped with
 * newscn. Before the loop, FixTokttlDiff and FixTokclnttlDiff settle the TTL diffs used for every
 * stored token. Tuples with the null index get a fresh call index from the process, and that index
 * is saved once after the loop. JEMException passes through; other exceptions become
 * TOK_UPDATE_ERROR.
 */
void InPolyTupleStoreToDisk(
	String polytokop,
	String polytoktype,
	String polytokreason,
	String polytokiid,
	String polytokaid,
	String polytokprspeid,
	String polytokrxnpeid,
	JEMHandle polytokhandle,
	JEMRefAutoReg refautoreg,
	JEMRequestInfo reqinfo,
	JEMPolyTuple flpolytup,
	BigDecimal newscn
	) throws JEMException
{
	final String _pn="InPolyTupleStoreToDisk";
	JEMSession jemsess=null;
	JEMDfbus dfbus=null;
	JEMSProcess JEMprs=null;

	long[] tokflags=new long[1];
	long[] auxtokflags=new long[1];
	JEMPToken new_tok=null;
	String flpolytuptype=null;
	JEMTuple fltup=null;
	JEMPolySelector fltuppolycnd=null;
	Object fltupobjinst=null;
	BigDecimal fltupvid=null;
	JEMTag fltuptag=null;
	String fltupindx=null;
	BigDecimal tokttldiff=null;
	BigDecimal tokclnttldiff=null;	
	
	boolean hasupdcallindx_flag=false;
	boolean matupdcall_flag=false;
	boolean matupddata_flag=false;

	JEMAuxCtx auxctx=null;

	JEMSys.Trace(this,JEMSys.TraceLvl5,
	_pn+":begin");

	try {
	
		jemsess=JEMSession.getSessCtx();
		dfbus=jemsess.getDfbus();

		if (flpolytup==null) {
			JEMSys.Trace(this,JEMSys.TraceLvl5,
			_pn+": flpolytup==null; ret");
			return;
		}

		// The process comes only from refautoreg and stays null when no reaction step ran.
		if ((refautoreg!=null)) {
			JEMprs=refautoreg.getProcess();
		}

		flpolytuptype=flpolytup.getType();

		tokttldiff=
			FixTokttlDiff();
		tokclnttldiff=
			FixTokclnttlDiff();		
	
		// matupdcall_flag marks a CALL whose newscn equals JEMSys.JEM_NOSCN; compareTo ignores
		// scale, so 1.0 and 1.00 count as equal. That flag is only passed on to UpdateMatchTups.
		// matupddata_flag selects the fast match-update path for auto-registered store tuples.
		if (polytoktype.equals("TOKTYPE_ACTION")) {

			if (polytokop.equals("TOKOP_CALL")) {

				if (newscn.compareTo(JEMSys.JEM_NOSCN)==0) {
					matupdcall_flag=true;
				}
					
			} else if (polytokop.equals("TOKOP_MATCH")) {

				matupddata_flag=checkFastUpdateMatchTuple(flpolytuptype);
			}
		}
			
		for (int ii=0; (flpolytup!=null) && (ii < flpolytup.getSize());ii++) {

			JEMSys.Trace(this,JEMSys.TraceLvl5,
			_pn+": fix JEMToken; for:"+Integer.toString(ii));

			fltup=flpolytup.getCurrTuple(ii);

			fltuptag=fltup.getTag();
			fltupindx=fltup.getIndxStr();
			fltupvid=fltup.getVid();
			fltupobjinst=fltup.getObjInst();
			long fltupflags=fltup.getFlags();
			fltuppolycnd=fltup.getPolySelector();

			fltup.Print(_pn);

			// Example: index "JEMINDXNULL$", with IncCallIndx giving "3" and process peid "P",
			// yields tag "JEMPRSINARG$$3$P" and index "3" for the stored token and the match
			// update.
			if (fltupindx.equals("JEMINDXNULL$")) {

				hasupdcallindx_flag=true;
				fltupindx=JEMprs.IncCallIndx();

				String newtagtxt="JEMPRSINARG$$"+
					fltupindx+
					"$"+
					JEMprs.getProcessPeid();

				fltuptag=JEMTag.Create(newtagtxt);
			}

			// tokflags goes through JEMSys.Bicall and auxctx is cleared at the start of each
			// tuple, so flag bits and aux data are decided per tuple.
			JEMSys.Bicall(tokflags);
			auxctx=null;

			// Tuple bit 256 is recorded one of two ways. On the fast match-update path, value 1
			// goes into a separate flag word stored in a one-entry aux context under
			// "registerAutoData::DataFlags". Otherwise it is applied to the token's own flags and
			// no aux context is stored.
			if (JEMSys.Bit(fltupflags,256L)) {

				if (matupddata_flag) {

					JEMSys.Bicall(auxtokflags);
					JEMSys.Bis(auxtokflags,1L);					
				
					auxctx=new JEMAuxCtx(1);
					auxctx.setDataByIndx(0,
				        	"registerAutoData::DataFlags",
					        new Long(auxtokflags[0]));

				} else {

					auxctx=null;
					JEMSys.Bis(tokflags,1L);
				}

			}

// add newscn value to tok polycnd

			if (fltuppolycnd==null) {
				fltuppolycnd=new JEMPolySelector();
			}

			// Each tuple's selector, created empty if the tuple had none, gets a token-vid
			// selector holding newscn as text via AddReplaceSelector; for example, newscn 42 gives
			// the value "42".
			JEMSelector tokvid_syscnd=new JEMSelector(
			"JEMSELECTORNAME_TOKENVID$",
			newscn.toString()
			);

			fltuppolycnd.AddReplaceSelector(tokvid_syscnd);
						
// convert all to dat polycnd and objinst and log undo data
			char[] polycnd_dat=null;
			// Lengths travel in one-element arrays so toCharArray and Deflate can return them;
			// each stays 0 when its data kind is not used.
			byte[] objinst_dat=null;
			char[] textinst_dat=null;
			int[] polycnd_len=new int[1];
			int[] objinst_len=new int[1];
			int[] textinst_len=new int[1];
			int[] tokundoentry_len=new int[1];
			int[] auxctx_len=new int[1];					
			polycnd_len[0]=0;
			objinst_len[0]=0;
			textinst_len[0]=0;

// referenced tok info when the data is a JEMDataTokenHandle
			JEMRefTokenInfo reftokeninfo=null;
					
			// There are three data kinds. A JEMDataTokenHandle reuses the selector data of the
			// token it refers to and stores no value, so the vid selector added above is not
			// written for it. A String is stored as text, and any other object as the bytes from
			// JEMObj.Deflate.
			if (JEMObj.IsClass(fltupobjinst,
			    "oracle.aurora.jem.JEMDataTokenHandle")) {

				JEMSys.Trace(this,JEMSys.TraceLvl5,
				_pn+": TOKDATA isa JEMDataTokenHandle");
						
				reftokeninfo=
				JEMPToken.lookupTokenSequence(
				(JEMDataTokenHandle)fltupobjinst);

				// A handle whose referenced token cannot be found stops the whole store with
				// DATNOTFND; tokens written in earlier iterations are not removed here.
				if (reftokeninfo==null) {
					JEMSys.Trace(this,JEMSys.TraceLvl5,
					_pn+": refed TOK !found; DISCARD TOK");
					throw new JEMException(
					JEMException.JEMEXC_OPFAILED,
					"DATNOTFND");
				}

				polycnd_dat=reftokeninfo.Polycnd;

				if (polycnd_dat!=null) {
					polycnd_len[0]=polycnd_dat.length;
				}
				
			} else if (JEMObj.IsClass(fltupobjinst,
			    "java.lang.String")) {

				JEMSys.Trace(this,JEMSys.TraceLvl5,
				_pn+": TOKDATA isa java.lang.String");
			
				if (fltuppolycnd!=null) {
					polycnd_dat=
						fltuppolycnd.toCharArray(polycnd_len);
				}
				
				String fltuptextinst=(String)fltupobjinst;
				textinst_len[0]=fltuptextinst.length();	
				textinst_dat=fltuptextinst.toCharArray();

			} else {

				JEMSys.Trace(this,JEMSys.TraceLvl5,
				_pn+": TOKDATA isa Object");

				if (fltuppolycnd!=null) {
					polycnd_dat=
						fltuppolycnd.toCharArray(polycnd_len);
				}

				objinst_dat=JEMObj.Deflate(fltupobjinst,objinst_len);
			}

			// The undo entry is deflated from null and the aux context may be null; both byte
			// results and their lengths are still passed on.
			byte[] tokundoentry_dat=JEMObj.Deflate(null,tokundoentry_len);
			byte[] auxctx_dat=JEMObj.Deflate(auxctx,auxctx_len);			

			// The token is created with lengths only and null data; the data arrays go separately
			// to StoreToDisk below, and TTLs come from JEMSession.CalcTtl on the diffs settled
			// before the loop.
			new_tok=new JEMPToken(
				polytokiid,
				polytokaid,
				newscn,
				fltuptag.toString(),
				null,
				polycnd_len[0],
				null,
				objinst_len[0],
				null,
				textinst_len[0],
				"TOKST_UNMATCHED",
				"TOKSTATUS_VALID",
				polytokop,
				polytokreason,
				"TOKTYPE_DATA",
				JEMSession.CalcTtl(tokttldiff),
				JEMSession.CalcTtl(tokclnttldiff),
				null,
				getSchema(),
				tokflags[0]);

			new_tok.setTrk((JEMTrk)getTrk());
			new_tok.setAuxCtxLen(auxctx_len[0]);
			new_tok.setDescription(getDescription());

			// A handle-based tuple's token records the referenced token's sequence as its alias.
			if (reftokeninfo!=null) {
				new_tok.setAliasTokSeq(reftokeninfo.Tokseq);
			}

			new_tok.StoreToDisk(
				polycnd_dat,
				objinst_dat,
				tokundoentry_dat,
				textinst_dat,
				auxctx_dat,
				this,
				flpolytuptype);
				
			// Only on the fast path is the stored token's sequence pushed into the match tuples
			// right away.
			if (matupddata_flag) {

				UpdateMatchTups(
					new_tok.getTokSeq(),
					polytokiid,
					polytokaid,
					fltuptag.toString(),
					fltupindx,
					matupdcall_flag,
					matupddata_flag
					);
			}
		}

		// The incremented call index is saved once, after all tuples, and only when at least one
		// tuple needed one.
		if ((JEMprs!=null) &&
		    (hasupdcallindx_flag)) {

			JEMprs.UpdateCallIndx();
		}

	} catch (JEMException JEMexc) {
	
		JEMSys.TraceExc(JEMexc,this,JEMSys.TraceLvl5,
		_pn+": jem exc; rethrow");
		throw JEMexc;
	
	} catch (Exception exc) {

		JEMSys.TraceExc(exc,this,JEMSys.TraceLvl5,
		_pn+":exc");
				
		throw new JEMException(JEMException.JEMEXC_OPFAILED,
		"TOK_UPDATE_ERROR",
		exc);
	}
					
	JEMSys.Trace(this,JEMSys.TraceLvl5,
	_pn+":end");
}


/**
 * Stores the process and reaction for an ACTION token and returns a JEMRefAutoReg wrapping the
 * loaded process and, when stored, the reaction. The three registration reasons skip the process
 * step, so their wrapped process is null. A duplicate process on a CALL only has its signature
 * checked. Otherwise the id, type, state and status come from op and reason, and an existing
 * reaction is deleted or rejected by flags.
 */
JEMRefAutoReg CallRxnStoreToDisk(
	String polytokop,
	String polytoktype,
	String polytokreason,
	String polytokiid,
	String polytokaid,
	String polytokprspeid,
	String polytokrxnpeid,
	JEMHandle polytokhandle,
	JEMRequestInfo reqinfo,
	boolean ixnstart_flag
	) throws JEMException
{
	final String _pn="CallRxnStoreToDisk";	
	JEMSession jemsess=null;
	JEMDfbus dfbus=null;
	JEMSDfbus sdfbus=null;
	JEMSProcess JEMprs=null;
	JEMSReaction JEMrxn=null;
	JEMRefAutoReg refautoreg=null;

	String rid=null;
	String rxntype=null;
	String rxnstate="RXNST_UNMATCHED";
	String rxnstatus="RXNSTATUS_NULL";
	String rxnttl=null;

	boolean regfunctempl_flag=false;	
	boolean autoreg_flag=false;
	boolean insrxn_flag=true;
	boolean dupixnfound_flag=false;	
	boolean dupprsfound_flag=false;

	JEMSys.Trace(this,JEMSys.TraceLvl5,
	_pn+":begin");

	try {
	
		jemsess=JEMSession.getSessCtx();
		dfbus=jemsess.getDfbus();
		sdfbus=(JEMSDfbus) jemsess.getSDfbus();
		
		if (polytokop.equals("TOKOP_MATCH")) {

			if (checkRegisterFunctionTemplate(polytokreason)) {
				regfunctempl_flag=true;
			}
		}

		// Order matters: the interaction is stored first, only when StoreToDisk found none, then
		// the process, then the process is reloaded with 2 for CALL and 1 otherwise. The store
		// calls report whether a duplicate already existed.
		if (!regfunctempl_flag) {
			
			if (ixnstart_flag) {
				dupixnfound_flag=JEMSProcess.IxnStoreToDisk(this);
			}
				
			dupprsfound_flag=JEMSProcess.StoreToDisk(reqinfo,this);
				
			if (polytokop.equals("TOKOP_CALL")) {
				JEMprs=JEMSProcess.LoadFromDisk(
					polytokiid,
					polytokaid,
					2,
					false,
					true);
			} else {
				JEMprs=JEMSProcess.LoadFromDisk(
					polytokiid,
					polytokaid,
					1,
					false,
					true);	
			}
		}

		refautoreg=new JEMRefAutoReg(JEMprs);

		if (dupprsfound_flag &&
		    polytokop.equals("TOKOP_CALL")) {

			JEMSys.Trace(this,JEMSys.TraceLvl5,
			_pn+": dupprs & OP_CALL");

			// A CALL hitting an existing process must match its signature or is refused with
			// PRS_MATCH_ERROR; on a match nothing else is stored and the result wraps only the
			// process.
			if (!JEMprs.MatchSignatures(reqinfo)) {

				sdfbus.logOC4JLog("Process with \n Iid= "+polytokiid+
						  "\n Aid= "+polytokaid+
						  "\n Name= "+polytokprspeid+
						  " already exists but signatures differ, "+
					          "so ignore the call");
				throw new JEMException(JEMException.JEMEXC_PRS_MATCH_FAILED,"PRS_MATCH_ERROR");
			}

		} else if (
			((dupprsfound_flag) && (polytokop.equals("TOKOP_MATCH")))
			|| (!dupprsfound_flag)) {

			// Covers a new process of any op, or an existing process for MATCH.
			JEMSys.Trace(this,JEMSys.TraceLvl5,_pn+": !dupprs | (dupprs & OP_MATCH)");

			if (polytokop.equals("TOKOP_CALL")) {

				JEMSys.Trace(this,JEMSys.TraceLvl5,_pn+": OP_CALL");

				// Example: a CALL with reaction peid "R" uses "R" as reaction id; a
				// function-template registration with process peid "P" uses "P$R";
				// auto-registrations and plain matches take the token's Rid.
				rid=polytokrxnpeid;
				rxntype="RXNTYPE_CALL";
				rxnstate="RXNST_UNMATCHED";
				rxnstatus="RXNSTATUS_NULL";
				rxnttl=getReactionTtl();

			} else if (polytokop.equals("TOKOP_MATCH")) {

				JEMSys.Trace(this,JEMSys.TraceLvl5,_pn+": OP_MATCH");

				if (polytokreason.equals("TOKRS_REGFUNCTEMPL")) {

					JEMSys.Trace(this,JEMSys.TraceLvl5,
					_pn+": RS_REGFUNCTEMPL");
				
					rid=polytokprspeid+
					"$"+
					polytokrxnpeid;

					rxntype="RXNTYPE_MATCH";
					rxnstate="RXNST_COMPLETED";
					rxnstatus="RXNSTATUS_FUNCTEMPL";
					rxnttl=getReactionTtl();
				
				} else if (polytokreason.equals("TOKRS_AUTOREG")) {

					JEMSys.Trace(this,JEMSys.TraceLvl5,
					_pn+": RS_AUTOREG");

					rid=getRid();
					rxntype="RXNTYPE_MATCH";
					rxnstate="RXNST_COMPLETED";
					rxnstatus="RXNSTATUS_AUTOREG";
					rxnttl=getReactionTtl();					

				} else if (polytokreason.equals("TOKRS_AUTOREGDATA")) {

					JEMSys.Trace(this,JEMSys.TraceLvl5,
					_pn+": RS_AUTOREGDATA");

					rid=getRid();
					rxntype="RXNTYPE_MATCH";
					rxnstate="RXNST_COMPLETED";
					rxnstatus="RXNSTATUS_AUTOREGDATA";
					rxnttl=getReactionTtl();

				} else {

					JEMSys.Trace(this,JEMSys.TraceLvl5,
					_pn+": !REGFUNCTEMPL && !AUTOREG");

					rid=getRid();
					rxntype="RXNTYPE_MATCH";
					rxnstate="RXNST_UNMATCHED";
					rxnstatus="RXNSTATUS_NULL";
					rxnttl=getReactionTtl();

					// A plain MATCH is stored under the loaded process's peid rather than the
					// token's own value.
					polytokprspeid=JEMprs.getProcessPeid();
				}
			}

			// A token without a recursion id uses JEMSession.calcFirstRecursId(); the same value
			// serves the lookup, the insert and the scheduled token.
			BigDecimal newrecursid=getRecursId();
			if (newrecursid==null) {
				newrecursid=JEMSession.calcFirstRecursId();
			}

			JEMrxn=JEMSReaction.LoadFromDisk(
				polytokiid,
				polytokaid,
				rid,
				newrecursid,
				1,
				false,
				false);

			if (JEMrxn!=null) {

				JEMrxn.Print(_pn+": Rxn loaded");

				// An existing reaction is deleted for a registration or when the token has bit
				// 2048 or 512 (traced as RXNFORCE and RXNDEL); bit 512 means delete only, so
				// nothing is inserted. Without these, a duplicate fails with RXNDUP.
				if ((regfunctempl_flag) ||
					((JEMSys.Bit(getFlags(),2048L)) ||
					(JEMSys.Bit(getFlags(),512L)))) {

					JEMSys.Trace(this,JEMSys.TraceLvl5,
					_pn+": regrxn && (regfunctempl_flag | RXNFORCE | RXNDEL)");
					JEMrxn.DelDisk(false);

					if (JEMSys.Bit(getFlags(),512L)) {

						JEMSys.Trace(this,JEMSys.TraceLvl5,
						_pn+": RXNDEL -> insrxn_flag = false)");
						insrxn_flag=false;
					}

				} else {

					JEMSys.Trace(this,JEMSys.TraceLvl5,
					_pn+": rxn && !regfunctempl_flag; Rxn already exists; insert Rxn operation failed");

					sdfbus.logOC4JLog("Reaction already exists");
					throw new JEMException(JEMException.JEMEXC_OPFAILED,"RXNDUP");
				}
			} else {

				JEMSys.Trace(this,JEMSys.TraceLvl5, _pn+": !Rxn");

				// Bit 512 on a reaction that does not exist fails with RXNNOTFND rather than doing
				// nothing.
				if (JEMSys.Bit(getFlags(),512L)) {

					JEMSys.Trace(this,JEMSys.TraceLvl5,
					_pn+": Cannot delete a rxn that does not exist");
					sdfbus.logOC4JLog("Cannot delete a Reaction that "+
				                  	  "does not exist");
					throw new JEMException(JEMException.JEMEXC_OPFAILED,"RXNNOTFND");	
				}
			}
			
			if (insrxn_flag) {

				// refrxn is an out parameter through which JEMSReaction.StoreToDisk hands back the
				// stored reaction, while its return value is the resulting state.
				JEMSReaction[] refrxn=new JEMSReaction[1];

				long rxnflags=JEMSReaction.ConvertFromPolyTokenFlags(getFlags());

				// A null reaction TTL falls back to one computed from the session's reaction TTL
				// diff.
				if (rxnttl==null) {
				
					rxnttl=JEMSession.CalcTtl(jemsess.getRxnttlDiff());
				}

				rxnstate=JEMSReaction.StoreToDisk(
					polytokiid,
					polytokaid,
					rid,
					newrecursid,
					polytokprspeid,
					polytokrxnpeid,
					polytokhandle,
					getReactionGrpid(),
					getReactionPriority(),
					reqinfo.getFunPolyTuple(),
					reqinfo.getFunPolyTuple(),
					rxnflags,
					rxntype,
					rxnttl,
					getDescription(),
					rxnstate,
					rxnstatus,
					getSchema(),
					getAuxCtx(),
					getTokttlDiff(),
					getTokttlcallDiff(),
					getTokttldatDiff(),
					getTokclnttlDiff(),					
					getRxnttlDiff(),
					refrxn);

				JEMSReaction storxn=refrxn[0];

				// A reaction already MATCHED on insert gets a poly token scheduled at once, except
				// for registrations; FAILED aborts with RXN_UPDATE_ERROR; other states wait.
				if (rxnstate.equals("RXNST_MATCHED")) {

					JEMSys.Trace(this,JEMSys.TraceLvl5,
					_pn+":!dupprs|dupprs&OPMATCH;RXNST_MATCHED");

					if (!regfunctempl_flag) {

						sdfbus.SendSchedPolyToken(
							polytokiid,
							polytokaid,
							polytokrxnpeid,
							newrecursid,
							polytokrxnpeid,
							getSchema()
							);
					} else JEMSys.Trace(this,JEMSys.TraceLvl5,
							    _pn+":!dupprs|dupprs&OPMATCH;RXNST_MATCHED; regfunctempl_flag == false");
											
				} else if (rxnstate.equals("RXNST_FAILED")) {

					JEMSys.Trace(this,JEMSys.TraceLvl5,
					_pn+":!dupprs|dupprs&OPMATCH;RXNST_FAILED");

					throw new JEMException(JEMException.JEMEXC_OPFAILED,"RXN_UPDATE_ERROR");

				} else {

					JEMSys.Trace(this,JEMSys.TraceLvl5,
					_pn+":!dupprs|dupprs&OPMATCH;!RXNST_MATCHED");	
				}

				// Only non-registration reactions go into refautoreg and get this token added as
				// an immediate poly token; a null storxn adds nothing.
				if (!regfunctempl_flag) {

					refautoreg.setReaction(storxn);
				
					if (storxn!=null) {

					// only allow cond rxn if it was stored
						storxn.AddImmedPolyToken(
							this,
							JEMReaction.RXNSTOREMODE_DISK,
							true
							);
					}
				}
				if (storxn!=null) {
					storxn.Print(_pn+": Rxn stored");
				}
			}

		} else JEMSys.Trace(this,JEMSys.TraceLvl5,_pn+": else...");
		
	} catch (JEMException JEMexc) {

		JEMSys.TraceExc(JEMexc,this,JEMSys.TraceLvl5,
		_pn+":JEM exc");
		throw JEMexc;
	
	} catch (Exception exc) {

		JEMSys.TraceExc(exc,this,JEMSys.TraceLvl5,_pn+":exc");
			throw new JEMException(JEMException.JEMEXC_OPFAILED,"TOK_UPDATE_ERROR",exc);
	}

	JEMSys.Trace(this,JEMSys.TraceLvl5,
	_pn+":end");

	return refautoreg;
}

/**
 * True only for an ACTION MATCH token with reason TOKRS_AUTOREGDATA and tuple type TUPTYPE_STORE.
 * TOKRS_REGFUNCTEMPL and TOKRS_AUTOREG give false here, unlike in checkRegisterFunctionTemplate.
 */
boolean checkFastUpdateMatchTuple(String flpolytuptype)
{
	final String _pn="checkFastUpdateMatchTuple";
	boolean matupddata_flag=false;
	boolean regfunctempl_flag=false;

	JEMSys.Trace(this,JEMSys.TraceLvl5, _pn+": begin");

	if (getType().equals("TOKTYPE_ACTION")) {

		if (getOp().equals("TOKOP_MATCH") &&
		    getReason().equals("TOKRS_AUTOREGDATA")) {

			regfunctempl_flag=true;
		}
		
		if ((regfunctempl_flag) &&
		   ((flpolytuptype!=null) && (flpolytuptype.equals("TUPTYPE_STORE")))) {

			matupddata_flag=true;
		}
	}

	JEMSys.Trace(this,JEMSys.TraceLvl5,
	_pn+": end; matupddata_flag="+(new Boolean(matupddata_flag)).toString());
	return matupddata_flag;
}

/**
 * Treats all three registration reasons alike; a null reason returns false instead of failing.
 */
boolean checkRegisterFunctionTemplate(String polytokreason)
{

	boolean regfunctempl_flag=false;

	if (polytokreason==null) { 

		return regfunctempl_flag;
	}

	if (polytokreason.equals("TOKRS_REGFUNCTEMPL")) {

		regfunctempl_flag=true;
	
	} else if (polytokreason.equals("TOKRS_AUTOREG")) {


		regfunctempl_flag=true;

	} else if (polytokreason.equals("TOKRS_AUTOREGDATA")) {


		regfunctempl_flag=true;
	}

	return regfunctempl_flag;
}

/**
 * Forwards to JEMPRtl.UpdateMatchTups with the current session, so a session context must be
 * available when this runs.
 */
void UpdateMatchTups(
	BigDecimal tokseq,
	String tokiid,
	String tokaid,
	String toktag,
	String fltupindx,
	boolean matupdcall_flag,
	boolean matupddata_flag
	) throws JEMException
{
	JEMSession jemsess=JEMSession.getSessCtx();
	
	JEMPRtl.UpdateMatchTups(
		jemsess,
		tokseq,
		tokiid,
		tokaid,
		toktag,
		fltupindx,
		matupdcall_flag,
		matupddata_flag);
}

/**
 * Traces the scalar fields in one line, then traces or prints each optional part only when it is
 * non-null.
 */
void Print(String trctxt)
{
	JEMSys.Trace(this,JEMSys.TraceLvl5,"Print:"+trctxt+
	"\n"+
	"  Descr     ="+Descr+"\n"+
	"  JEMMsgId  ="+MsgId+"\n"+
	"  Op        ="+Op+"\n"+
	"  Type      ="+Type+"\n"+
	"  Reason    ="+Reason+"\n"+
	"  Iid       ="+Iid+"\n"+
	"  Aid       ="+Aid+"\n"+
	"  RetIid    ="+RetIid+"\n"+
	"  RetAid    ="+RetAid+"\n"+
	"  PrsPeid   ="+PrsPeid+"\n"+
	"  RxnPeid   ="+RxnPeid+"\n"+
	"  Flags     ="+Long.toString(Flags)+"\n"+	
	"  Rid       ="+Rid+"\n"+
	"  RecursId  ="+RecursId);

	if (Tokttldiff!=null) {
		JEMSys.Trace(this,JEMSys.TraceLvl5,"\n"+
		             "  Tokttldiff="+Tokttldiff.toString());
	}

	if (Tokclnttldiff!=null) {
		JEMSys.Trace(this,JEMSys.TraceLvl5,"\n"+
		             "  Tokclnttldiff="+Tokclnttldiff.toString());
	}

	if (Handle!=null) {
		Handle.Print(trctxt+"; Handle|");
	}
	if (RetHandle!=null) {
		RetHandle.Print(trctxt+"; RetHandle|");
	}
	if (Cmpltag!=null) {
		JEMSys.Trace(this,JEMSys.TraceLvl5,"\n"+
		"  Cmpltag  ="+Cmpltag.toString());
	}

	if (Schema!=null) {
		Schema.Print(trctxt);
	}

	if (AuxCtx!=null) {
		AuxCtx.Print(trctxt);
	}

	if (Funpolytup!=null) {
		Funpolytup.Print(trctxt+"; Funpolytup");
	}
	if (Inpolytup!=null) {
		Inpolytup.Print(trctxt+"; Inpolytup");
	}
	if (Retpolytup!=null) {
		Retpolytup.Print(trctxt+"; Retpolytup");
	}
	if (Sndpolytup!=null) {
		Sndpolytup.Print(trctxt+"; Sndpolytup");
	}
	if (ChkSndpolytup!=null) {
		ChkSndpolytup.Print(trctxt+"; ChkSndpolytup");
	}
	if (ExcRetpolytup!=null) {
		ExcRetpolytup.Print(trctxt+"; ExcRetpolytup");
	}
	// Tracking info is held as Object and cast to JEMTrk here, as InPolyTupleStoreToDisk also
	// does.
	if (Trkinfo!=null) {
		((JEMTrk)Trkinfo).Print(trctxt);
	}
}

//
// getters / setters.
//

JEMPropagationCtx getPropCtx()
{
	return Propctx;
}

void setPropCtx(JEMPropagationCtx propctx)
{
	Propctx=propctx;
}

/**
 * Returns the property object itself, the same one setMsgId and setIxnOriginatorUserId update.
 */
JEMTokenProperty getTokProperty()
{
	return TokProperty;
}

String getDescription()
{
	return Descr;
}

void setDescription(String descr)
{
	Descr=descr;
}

String getOp()
{
	return Op;
}

void setOp(String op)
{
	Op=op;
}

String getType()
{
	return Type;
}

void setType(String type)
{
	Type=type;
}

String getReason()
{
	return Reason;
}

void setReason(String reason)
{
	Reason=reason;
}

String getIid()
{
	return Iid;
}

void setIid(String iid)
{
	Iid=iid;
}

String getAid()
{
	return Aid;
}

void setAid(String aid)
{
	Aid=aid;
}

String getRetIid()
{
	return RetIid;
}

void setRetIid(String retiid)
{
	RetIid=retiid;
}

String getRetAid()
{
	return RetAid;
}

void setRetAid(String retaid)
{
	RetAid=retaid;
}

String getSndIid()
{
	return SndIid;
}

void setSndIid(String sndiid)
{
	SndIid=sndiid;
}

String getSndAid()
{
	return SndAid;
}

void setSndAid(String sndaid)
{
	SndAid=sndaid;
}

JEMHandle getJEMHandle()
{
	return Handle;
}

void setHandle(JEMHandle handle)
{
	Handle=handle;
}

JEMHandle getRetJEMHandle()
{
	return RetHandle;
}

void setSndHandle(JEMHandle sndhandle)
{
	SndHandle=sndhandle;
}

JEMHandle getSndHandle()
{
	return SndHandle;
}

void setRetHandle(JEMHandle rethandle)
{
	RetHandle=rethandle;
}

String getProcessPeid()
{
	return PrsPeid;
}

void setProcessPeid(String prspeid)
{
	PrsPeid=prspeid;
}

JEMTag getCmplTag()
{
	return Cmpltag;
}

void setCmplTag(JEMTag cmpltag)
{
	Cmpltag=cmpltag;
}

/**
 * Token flag bits read in this class are 65536 and 8192 for context checks and 2048 and 512 for
 * reaction replace and delete; bit 4096 is read only after conversion to reaction flags.
 */
long getFlags()
{
	return Flags;
}

void setFlags(long flags)
{
	Flags=flags;
}

String getRid()
{
	return Rid;
}

void setRid(String rid)
{
	Rid=rid;
}

String getReactionPeid()
{
	return RxnPeid;
}

void setReactionPeid(String rxnpeid)
{
	RxnPeid=rxnpeid;
}

String getReactionGrpid()
{
	return RxnGrpid;
}

void setReactionGrpid(String grpid)
{
	RxnGrpid=grpid;
}

int getReactionPriority()
{
	return Rxnpri;
}

void setReactionPriority(int rxnpri)
{
	Rxnpri=rxnpri;
}

/**
 * The reaction TTL is a String, unlike the BigDecimal diffs; CallRxnStoreToDisk computes one from
 * a diff when this is null.
 */
String getReactionTtl()
{
	return Rxnttl;
}

void setReactionTtl(String rxnttl)
{
	Rxnttl=rxnttl;
}

BigDecimal getRecursId()
{
	return RecursId;
}

void setRecursId(BigDecimal recursid)
{
	RecursId=recursid;
}

/**
 * The five diff values below are what JEMSession.CalcTtl turns into the TTLs stored on tokens and
 * reactions.
 */
public BigDecimal getTokttlDiff()
{
	return Tokttldiff;
}

void setTokttlDiff(BigDecimal tokttldiff)
	throws JEMException
{
	Tokttldiff=tokttldiff;
}

public BigDecimal getTokttlcallDiff()
{
	return Tokttlcalldiff;
}

void setTokttlcallDiff(BigDecimal tokttlcalldiff)
{
	Tokttlcalldiff=tokttlcalldiff;
}

public BigDecimal getTokttldatDiff()
{
	return Tokttldatdiff;
}

void setTokttldatDiff(BigDecimal tokttldatdiff)
{
	Tokttldatdiff=tokttldatdiff;
}

public BigDecimal getTokclnttlDiff()
{
	return Tokclnttldiff;
}

void setTokclnttlDiff(BigDecimal tokclnttldiff)
{
	Tokclnttldiff=tokclnttldiff;
}

public BigDecimal getRxnttlDiff()
{
	return Rxnttldiff;
}

void setRxnttlDiff(BigDecimal rxnttldiff)
{
	Rxnttldiff=rxnttldiff;
}

JEMPolyTuple getFunPolyTuple()
{
	return Funpolytup;
}

/**
 * Stores a deep copy made by JEMPolyTuple.DeepCopy through a holder, so later changes to the
 * argument do not reach this token; the other polytuple setters do the same, while getters return
 * the stored tuple itself.
 */
void setFunPolyTuple(JEMPolyTuple funpolytup)
{
	JEMRefObject funpolytupref=new JEMRefObject(null);
	JEMPolyTuple.DeepCopy(funpolytupref,funpolytup);
				
	Funpolytup=(JEMPolyTuple)funpolytupref.getObject();
}

JEMPolyTuple getInPolyTuple()
{
	return Inpolytup;
}

void setInPolyTuple(JEMPolyTuple inpolytup)
{
	JEMRefObject inpolytupref=new JEMRefObject(null);
	JEMPolyTuple.DeepCopy(inpolytupref,inpolytup);
					
	Inpolytup=(JEMPolyTuple)inpolytupref.getObject();
}

JEMPolyTuple getRetPolyTuple()
{
	return Retpolytup;
}

void setRetPolyTuple(JEMPolyTuple retpolytup)
{
	JEMRefObject retpolytupref=new JEMRefObject(null);
	JEMPolyTuple.DeepCopy(retpolytupref,retpolytup);
					
	Retpolytup=(JEMPolyTuple)retpolytupref.getObject();
}

JEMPolyTuple getSndPolyTuple()
{
	return Sndpolytup;
}

JEMPolyTuple getChkSndPolyTuple()
{
	return ChkSndpolytup;
}

JEMPolyTuple getExcRetPolyTuple()
{
	return ExcRetpolytup;
}


void setSndPolyTuple(JEMPolyTuple sndpolytup)
{
	JEMRefObject sndpolytupref=new JEMRefObject(null);
	JEMPolyTuple.DeepCopy(sndpolytupref,sndpolytup);
					
	Sndpolytup=(JEMPolyTuple)sndpolytupref.getObject();
}

void setChkSndPolyTuple(JEMPolyTuple chksndpolytup)
{
	JEMRefObject chksndpolytupref=new JEMRefObject(null);
	JEMPolyTuple.DeepCopy(chksndpolytupref,chksndpolytup);
					
	ChkSndpolytup=(JEMPolyTuple)chksndpolytupref.getObject();
}

void setExcRetPolyTuple(JEMPolyTuple excretpolytup)
{
	JEMRefObject excretpolytupref=new JEMRefObject(null);
	JEMPolyTuple.DeepCopy(excretpolytupref,excretpolytup);
					
	ExcRetpolytup=(JEMPolyTuple)excretpolytupref.getObject();
}


Object getTrk()
{
	return Trkinfo;
}

/**
 * Kept as a plain Object; callers cast it to JEMTrk.
 */
void setTrk(Object trkinfo)
{
	Trkinfo=trkinfo;
}

String getIxnOriginatorUserId()
{
        return IxnOriginatorUserId;
}

/**
 * Besides the field, the value goes into the token property object, which must already exist.
 */
void setIxnOriginatorUserId(String ixnoriginatoruserid)
{

	JEMSys.Trace(this,JEMSys.TraceLvl5,"setIxnOriginatorUserId: ixnoriginatoruserid="+
		     ixnoriginatoruserid);

	IxnOriginatorUserId=ixnoriginatoruserid;
	TokProperty.setIxnOriginatorUserId(ixnoriginatoruserid);
}

String getMsgId()
{
	return MsgId;
}

/**
 * The id is written to the field, the token property object and the schema, so TokProperty and
 * Schema must both be non-null when this is called.
 */
void setMsgId(String msgid)
{
	JEMSys.Trace(this,JEMSys.TraceLvl5,"setMsgId="+msgid);

	MsgId=msgid;
	TokProperty.setMsgId(msgid);
	Schema.setMsgId(msgid);
}

JEMAuxCtx getAuxCtx()
{
	return AuxCtx;
}

void setAuxCtx(JEMAuxCtx auxctx)
{
	AuxCtx=auxctx;
}

JEMSchema getSchema()
{
	return Schema;
}

void setSchema(JEMSchema schema)
{
	Schema=schema;
}

long getDelay()
{
	return Delay;
}




} // class

package oracle.aurora.jem;

import java.math.BigDecimal;
import java.util.Stack;

/**
 * Binds one connection to one databus, found when the session is built, and holds the session's
 * ids, schema stack and savepoint counter.
 */
public class JEMSession {

  final static String JEMORIGINIID = "JEMORIGINIID";
  final static String JEMORIGINAID = "JEMORIGINAID";
  final static String JEMORIGINPRSPEID = "JEMORIGINPRSPEID";
  final static String JEMORIGINRXNPEID = "JEMORIGINRXNPEID";
  final static String JEMIXNPRSPEID = "JEMIXNPRSPEID"; // generic ixn prs peid
  public final static String CURRENTIID = "JEMCURRIID-";
  // same as CURRENTIID but capable of being qualified in SQL
  final static String FXCURRENTIID = "JEMFXCURRIID";
  public final static String DEFAULTAID = "JEMDEFAID-";
  // same as DEFAULTAID but capable of being qualified in SQL
  final static String FXDEFAULTAID = "JEMFXDEFAID";
  final static String DEFAULTIXNIID = "JEMDEFIXNIID-";
  final static String DEFAULTIXNAID = "JEMDEFIXNAID-";
  // default selector related
  public final static String JEMSELECTORNAME_TOKENTIME = "JEMSELECTORNAME_TOKENTIME$";
  public final static String JEMSELECTORNAME_TOKENVID = "JEMSELECTORNAME_TOKENVID$";
  public final static String JEMSELECTORNAME_EXCEPTION = "JEMSELECTORNAME_EXCEPTION$";
  public final static String JEMSELECTORNAME_EXCEPTIONACTIVFAIL = "JEMSELECTORNAME_EXCEPTIONACTIVFAIL$";
  public final static String JEMSELECTORNAME_EXCEPTIONDUPDATA = "JEMSELECTORNAME_EXCEPTIONDUPDATA$";
  public final static String JEMSELECTORNAME_EXCEPTIONOPERFAIL = "JEMSELECTORNAME_EXCEPTIONOPERFAIL$";
  public final static String JEMSELECTORVALUE_ANY = "JEMSELECTORVALUE_ANY$";
  // predefined peids
  final static String AUTOPEID = "JEMAutoPeid$"; // automatically generate unique peid
  final static String AUTODATAPEID = "JEMAutoDataPeid$";
  final static String NULLPEID = "JEMNullPeid$"; // tuple is self-managed
  final static String EMPTYPEID = "JEMEmptyPeid$"; // tuple is managed/owned, but w/o mediation
  /**
   * This is static but not final, so every session shares the same object and an assignment would
   * affect all of them.
   */
  static BigDecimal JEM_NOSCN = new BigDecimal("0");
  final static String BUS_QTNAME = "QT";
  // reaction flags
  final static long JEMFLAG_RXNROOT = (long) 1;
  public final static long JEMFLAG_RXNIGNOREINPRM = (long) 2;
  final static long JEMFLAG_RXNMATDIRECT = (long) 4;
  final static long JEMFLAG_RXNIXNTERM = (long) 8;
  public final static long JEMFLAG_RXNPRSTERM = (long) 16;
  final static long JEMFLAG_RXNREPLICATE = (long) 32;
  public final static long JEMFLAG_RXNAUTOREGROOTPRE = (long) 64;
  public final static long JEMFLAG_RXNAUTOREGPOST = (long) 128;
  public final static long JEMFLAG_RXNSERIALIZE = (long) 256;
  public final static long JEMFLAG_RXNDEL = (long) 512;
  final static long JEMFLAG_RXNSKIPEXCONROLLBACK = (long) 1024;
  public final static long JEMFLAG_RXNFORCE = (long) 2048;
  public final static long JEMFLAG_RXNREGDATA = (long) 4096;
  public final static long JEMFLAG_CALLCHKPRSCTX = (long) 8192;
  public final static long JEMFLAG_RXNCALLASCREATE = (long) 16384;
  public final static long JEMFLAG_IXNORIGINATOR = (long) 32768;
  public final static long JEMFLAG_CALLCHKIXNCTX = (long) 65536;
  public final static long JEMFLAG_CALLSTARTIXNCTX = (long) 131072;
  public final static long JEMFLAG_CALLSTARTPRSCTX = (long) 262144;
  // session rxn flags
  final static long SESSRXNFLAG_ROOT = (long) 1;
  final static long SESSRXNFLAG_EXCTHROWINTRAPRS = (long) 2;
  final static long SESSRXNFLAG_INFO = (long) 4;
  final static long SESSRXNFLAG_IGNOREINPRM = (long) 8;
  final static long SESSRXNFLAG_REPLICATE = (long) 16;
  final static long SESSRXNFLAG_MATDIRECT = (long) 32;
  final static long SESSRXNFLAG_DEL = (long) 64;
  final static long SESSRXNFLAG_IXNTERM = (long) 128;
  final static long SESSRXNFLAG_PRSTERM = (long) 256;
  final static long SESSRXNFLAG_SKIPEXCONROLLBACK = ( long )512;
  final static long SESSRXNFLAG_AUTOREGROOTPRE = (long) 1024;
  final static long SESSRXNFLAG_AUTOREGPOST = (long) 2048;
  final static long SESSRXNFLAG_SERIALIZE = (long) 4096;
  final static long SESSRXNFLAG_FORCE = (long) 8192;
  final static long SESSRXNFLAG_REGDATA = (long) 16384;
  final static long SESSRXNFLAG_CALLASCREATE = (long) 32768;
  final static int SESSRXN_PRIDEFAULT = 1;
  JEMConfigSys ConfigSys;
  Object SDfbus;
  String Dfbusname;
  JEMDfbusMetaData DfbusmetadataAny;
  JEMDfbus Dfbus;
  JEMConnection JEMconn;
  String SessId;
  Stack SchemaStack;
  Object JEMprs;
  Object JEMrxn;
  String Iid;
  String Aid;
  String Rid;
  BigDecimal RecursId;
  BigDecimal Tokttldiff;
  BigDecimal Tokclnttldiff;
  BigDecimal SessSvptnum;
  JEMTokenProperty EnqDestInfo;

  
  public JEMSession( JEMConnection jemconn )throws JEMException {
    Init( jemconn, null, null, null );
  }

  /**
   * select a specific DFBUS, via select property, i.e. default instanceid % and name
   * 
   * @param jemconn
   * @param dfbusname
   * @throws JEMException
   */
  public JEMSession( JEMConnection jemconn, String dfbusname )
  throws JEMException {
    Init( jemconn, null, dfbusname, null );
  }

  JEMSession( JEMConnection jemconn, JEMConfigSys configsys)
  throws JEMException {
    // configsys must not be null here, because its bus name is read before Init runs.
    Init( jemconn, null, configsys.ConfigDfbusname, configsys );
  }

  /**
   * Initialises JEMSession and looks up its DFBUS by instanceid and name; a null
   * instanceid matches any instance.
   * 
   * @param jemconn - JEMConnection
   * @param instid - DFBUS owner identity
   * @param dfbusname - DFBUS name
   * @param configsys - configuration; may be null
   * 
   * @throws JEMException
   */
  void Init(
    JEMConnection jemconn,
    String instid, String dfbusname, JEMConfigSys configsys
  )throws JEMException {
    boolean succ_flag = false;
    JEMSys.Trace( this, JEMSys.TraceLvl5, "JEMSession::Init: begin" );
    // This check is outside the try, so a null connection fails with INVALID_ARGS rather than
    // DATABUS_NOTFOUND.
    if( jemconn == null ) {
      JEMSys.Trace( this, JEMSys.TraceLvl2, "!conn" );
      throw new JEMException( 2, "INVALID_ARGS" );
    }
    try {
      JEMSchema schema;
      ConfigSys = configsys;
      Dfbusname = dfbusname;
      JEMconn = jemconn;
      JEMprs = null;
      Iid = null;
      Aid = null;
      JEMrxn = null;
      Rid = null;
      RecursId = null;
      // The counter starts at 0, so the first SessSvptNumInc after Init returns "1".
      SessSvptnum = new BigDecimal("0");
      // The stack is created before the first setSchema call below.
      SchemaStack = new Stack();
      schema = new JEMSchema( getJEMConnectionInternal().getUserName(), null );
      setSchema( schema );
      // attempt a datbus lookup using wildcards
      if( instid == null ) {
        instid = "%";
      }
      else {
        instid = instid.toUpperCase();
      }
      DfbusmetadataAny = JEMDfbusMetaData.getMetaData( getJEMConnectionInternal().getConnection(), instid, Dfbusname );
      // check if datbus exists
      if( DfbusmetadataAny == null ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "ERROR: Databus does not exist in the SID" );
        throw new JEMException( 2, "INVALID_ARGS" );
      }
      else {
        // The id comes from the metadata found, so a wildcard lookup passes a concrete instance id
        // to JEMDfbus.
        instid = DfbusmetadataAny.getInstId();
        Tokttldiff = DfbusmetadataAny.getTokttlDiff();
        Dfbus = new JEMDfbus( this, instid, DfbusmetadataAny );
        SDfbus = null;
      }
      Print( "JEMSession::Init: done" ); 
    }
    catch( JEMException JEMexc ) {
      JEMSys.TraceExc( JEMexc, this, JEMSys.TraceLvl5, "JEMSess: JEM exc" );
      Dfbus = null;
      throw new JEMException( 2, "DATABUS_NOTFOUND" );
    }      
    catch( Exception exc ) {
      JEMSys.TraceExc( exc, this, JEMSys.TraceLvl5, "JEMSess: exc" );
      Dfbus = null;
      throw new JEMException( 2, "DATABUS_NOTFOUND", exc );
    }
    JEMSys.Trace( this, JEMSys.TraceLvl5, "JEMSession::Init: end" );
  }

  /**
   * Closes JEMSession and deletes its databus.
   */
  public void close()
  throws JEMException {
    JEMSys.Trace( this, JEMSys.TraceLvl5, "close: begin" );
    try {
      // delete the default databus, if exist
      if ( Dfbus != null ) {
        // Dfbus is cleared after the delete, so a second close does not delete again. If the
        // delete throws, Dfbus and the ids keep their values and the error is wrapped with code 2.
        Dfbus.delDatabus();
        Dfbus = null;
      }
      JEMprs = null;
      Iid = null;
      Aid = null;
      JEMrxn = null;
      Rid = null;
      RecursId = null;
    }
    catch ( Exception exc ) {
      JEMSys.TraceExc( exc, this, JEMSys.TraceLvl5, "close: exc" );
      throw new JEMException( 2,"",exc );
    }
    JEMSys.Trace( this, JEMSys.TraceLvl5, "close: end" );
  }

  /**
   * Deletes the default databus, if exist.
   */
  void delDatabus()
    throws JEMException
  {
    JEMSys.Trace( this, JEMSys.TraceLvl5, "delDatabus: begin" );
    // Unlike close, this leaves Dfbus set, so a later close deletes the bus again.
    if( Dfbus != null ) {
      Dfbus.delDatabus();
    }
    JEMSys.Trace( this, JEMSys.TraceLvl5, "delDatabus: end" );
  }

  /* session internal ---------------------------------------------------------------- */

  public static boolean inServer(){
  // Server-side execution is recognised only by this system property being present.
  if (System.getProperty("oracle.server.version") != null)  {
    return true;
  }
  else {
    return false;
  }
  }

  
  /**
   * Increment svpt-num.
   */
  BigDecimal SessSvptNumIncBase()
  {
    // Both increment methods advance the same counter, so each call returns a new number. After
    // two calls the counter reads 2.
    SessSvptnum = SessSvptnum.add( new BigDecimal("1") );
    return SessSvptnum;
  }

  /**
   * Increment svpt-num.
   */
  String SessSvptNumInc()
  {
    SessSvptnum = SessSvptnum.add( new BigDecimal("1") );
    return SessSvptnum.toString();
  }

  /**
   * Set properties; currently has no effect.
   */
  void setProperties( int deq_retry_cnt )
  {
  }


  /* exportable register interface ---------------------------------------------------- */

  /**
   * ---- unscoped register -----------------------------------------------------
   * <p>Registers a reaction on a local data destination.</p>
   *
   * @param regiid          Instance id to register with; if null a new one is
   *                        generated.
   * @param regaid          Aid to register with; if null a new one is generated.
   * @param regrid          Root data destination id.
   * @param reghandle       Data destination handle; cannot be null and must be
   *                        local to the databus.
   * @param regprspeid      Process peid; used to build the aid.
   * @param regrxnpeid      Reaction peid; cannot be null.
   * @param reggrpid        Reaction group identity; if null a new one is
   *                        generated.
   * @param regrxnpri       Reaction priority.
   * @param regrxnttl       Reaction ttl; may be null.
   * @param reginpolytupPAR Input polytup being registered; cannot be null.
   * @param rxndelay        Reaction delay.
   * @param descr           Reaction description.
   * @param polytokflags    Token flags.
   * @return                Reaction handle.
   * @throws JEMException   Incorrect arguments or internal error.
   */
  JEMReactionHandle registerReaction(
    String regiid, String regaid, String regrid, JEMHandle reghandle,
    String regprspeid, String regrxnpeid, String reggrpid, int regrxnpri,
    BigDecimal regrxnttl, JEMPolyTuple reginpolytupPAR, long rxndelay,
    String descr, long polytokflags
  )throws JEMException {
    JEMPolyTuple regfunpolytup = null;
    JEMPolyTuple reginpolytup = null;
    JEMReactionHandle rxnhdl = null;
    JEMSys.Trace( this, JEMSys.TraceLvl5, "registerReaction:begin" );
    // The authorization check runs before setSessCtx, so a refusal here needs no unsetSessCtx.
    checkUserAuthorization();
    try {
      setSessCtx();
      // The caller's tuple is copied first, and every check and the later build work on the copy,
      // so the argument is never changed by this call.
      reginpolytup = JEMPolyTuple.DeepCopy( reginpolytupPAR );
      ValidateSessFlags( "JEMSession.registerReaction", polytokflags );
      // check  arguments
      long rxnflags = ConvertFromPolyTokenFlags( polytokflags );
      if( reginpolytup == null ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReaction: ERROR: reginpolytup == null" );
        throw new JEMException( 2, "NULL_ARGS" );
      }
      if( reghandle == null || regrxnpeid == null ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReaction: ERROR: handle == null or rxnpeid == null" );
        throw new JEMException( 2, "NULL_ARGS" );
      }
      if( reghandle.IsPrimaryKeyNull() ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReaction: ERROR: !handle primary key; fixPK" );
        throw new JEMException( 2, "INVALID_ARGS" );
      }
      // resource is invalid
      if( reghandle.getType() == 4 ||
          reghandle.getType() == 5 ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReaction: ERROR: invalid handle type, QUE" );
        throw new JEMException( 2, "INVALID_ARGS" );
      }
      // resource is not local to databus
      if( reghandle.IsLocal( this ) == false ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReaction: ERROR:  == null" );
        throw new JEMException( 4, "invalid handle; handle must reference a local dfbus queue" );
      }
      // validate ids
      if( regiid != null && Dfbus.IidIsInvalid( regiid ) ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReaction: ERROR: invalid regiid" );
        throw new JEMException( 2, "INVALID_ARGS" );
      }
      if( regaid != null && Dfbus.AidIsInvalid( regaid ) ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReaction: ERROR: invalid regaid" );
        throw new JEMException( 2, "INVALID_ARGS" );
      }
      // check arguments
      if( reginpolytup.HasAllTypes( "TUPTYPE_MATCH" ) == false ||
          reginpolytup.IsInvalid() == true || reginpolytup.HasAnyNullIndx() != false ||
          reginpolytup.HasAllNullDataValue() == false || reginpolytup.HasDupTags() == true
      ){
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReaction: ERROR: invalid in polytup" );
        throw new JEMException( 2, "INVALID_ARGS" );
      }
      // Unscoped registration refuses both auto-register flags.
      if( JEMSys.Bit( polytokflags, JEMFLAG_RXNAUTOREGROOTPRE ) == true ||
          JEMSys.Bit( polytokflags, JEMFLAG_RXNAUTOREGPOST ) == true
      ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReaction: ERROR: invalid rxnflags" );
        throw new JEMException( 2, "INVALID_ARGS" );
      }
      // set tuple iid, aid
      if( regiid == null ) {
        regiid = Dfbus.NewId();
      }
      if( regaid == null ) {
        regaid = Dfbus.NewId();
      }
      // fixAid runs on caller-supplied aids too, so the aid stored can differ from the one
      // validated above. regprspeid reaches the registration only through this call.
      regaid = JEMDfbus.fixAid( regaid, reghandle, regprspeid ); // get valid regaid
      if( reggrpid == null ) {
        reggrpid = Dfbus.NewId();
      }
      // disallow exclusive tuple offered as part of input model
      if( JEMSys.Bit( rxnflags, JEMFLAG_RXNREGDATA ) == false &&
          reginpolytup.HasAnyExclusiveTuple() == true
      ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReaction: ERROR: invalid in polytup" );
        throw new JEMException( 2, "INVALID_ARGS" );
      }
      // build funpolytup
      regfunpolytup = reginpolytup.BuildFunPolyTuple( null );
      // register
      rxnhdl =
        InternalRegisterReaction( "registerReaction", regiid, regaid, regrid, reghandle, regrxnpeid,
          regrxnpeid, reggrpid, regrxnpri, regrxnttl, descr, regfunpolytup, null, "TOKRS_IXNNORMAL", null, rxndelay, polytokflags );
      // Every path after setSessCtx must call unsetSessCtx. With no finally block, any new exit
      // path needs its own call.
      unsetSessCtx();
    }
    catch( JEMException JEMexc ) {
      JEMSys.TraceExc( JEMexc, this, JEMSys.TraceLvl5, "registerReaction: JEM exc" );
      unsetSessCtx();
      // A JEMException is rethrown unchanged so its code reaches the caller. Any other exception
      // is wrapped with code 2.
      throw JEMexc;
    }
    catch( Exception exc ) {
      JEMSys.TraceExc( exc, this, JEMSys.TraceLvl5, "registerReaction: exc" );
      unsetSessCtx();
      throw new JEMException( 2, "", exc );
    }
    JEMSys.Trace( this, JEMSys.TraceLvl5, "registerReaction:end" );
    return rxnhdl;
  }
  

  /**
   * ---- register function template ---------------------------------------------------
   * <p>Registers a function specification.
   *
   * @param templhandle        JEMHandle; cannot be null and must be local to the databus.
   * @param templprspeid       Template reaction's prspeid; may not be null.
   * @param templrxnpeid       Template reaction's rxnpeid; may not be null.
   * @param templfunpolytupPAR Function signature; may be null only if contarr is null.
   * @param tempcmpltagtxt     Template reaction's tag comparison text.
   * @param gracallcontin      Invoke imodel JEM_CONTRACT entries.
   * @param gramatcontin       Match imodel select JEM_CONTRACT entries.
   * @param graretcontin       Return imodel publish JEM_CONTRACT entry.
   * @param grastocontin       Store imodel JEM_CONTRACT entries.
   * @param contarr            Already build itmodel JEM_CONTRACT entries; may be null.
   * @param reggrpid           Contract group identity.
   * @param regrxnpri          Contract priority.
   * @param regrxnttl          Contract ttl.
   * @param descr              Contract description.
   * @param polytokflags       Token flags.
   * @throws JEMException  Incorrect arguments or internal error.
   */
  public void registerReactionTemplate(
    JEMHandle templhandle, String templprspeid, String templrxnpeid,
    JEMPolyTuple templfunpolytupPAR,
    String tempcmpltagtxt,
    JEMContin gracallcontin[], JEMContin gramatcontin[], JEMContin graretcontin, JEMContin grastocontin[], JEMContin contarr[],
    String reggrpid, int regrxnpri, BigDecimal regrxnttl, String descr, long polytokflags
  )throws JEMException {
    JEMPolyTuple templfunpolytup = null;
    String templiid = null;
    String templaid = null;
    JEMAuxCtx auxctx = null;
    JEMSys.Trace( this, JEMSys.TraceLvl5, "registerReactionTemplate:begin" );
    // The authorization check runs before setSessCtx, so a refusal needs no unsetSessCtx.
    checkUserAuthorization();
    try {
      setSessCtx();
      templfunpolytup = JEMPolyTuple.DeepCopy( templfunpolytupPAR );
      // check  arguments
      if( templhandle == null ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReactionTemplate: ERROR: handle == null" );
        throw new JEMException( 2, "NULL_ARGS" );
      }
      // resource is invalid
      if( templhandle.getType() == 4 ||
          templhandle.getType() == 5 ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReactionTemplate: ERROR: invalid handle type, QUE" );
        throw new JEMException( 2, "INVALID_ARGS" );
      }
      // resource is not local to databus
      if( templhandle.IsLocal( this ) == false ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReactionTemplate: ERROR: invalid handle; handle must reference a local dfbus queue" );
        throw new JEMException( 2, "INVALID_ARGS" );
      }
      // validate implementid
      if( templhandle.getImplId() == null ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReactionTemplate: ERROR: invalid handle; implid is null" );
        throw new JEMException( 2, "NULL_ARGS" );
      }
      // validate prspeid, rxnpeid
      if( templprspeid == null ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReactionTemplate: ERROR: templprspeid is null" );
        throw new JEMException( 2, "NULL_ARGS" );
      }
      if( templrxnpeid == null ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReactionTemplate: ERROR: templrxnpeid is null" );
        throw new JEMException( 2, "NULL_ARGS" );
      }
      // originator: prefix the peids
      if( JEMSys.Bit( polytokflags, JEMFLAG_IXNORIGINATOR ) == true ) {
        templprspeid = JEMORIGINPRSPEID + templprspeid;
        templrxnpeid = JEMORIGINRXNPEID + templrxnpeid;
      }
      // Prebuilt contract entries need a function signature. Without contarr the signature may be
      // null, and the signature checks below are then skipped.
      if( contarr != null && templfunpolytup == null ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReactionTemplate: ERROR: contarr != null && templfunpolytup == null" );
        throw new JEMException( 2, "INVALID_ARGS" );
      }
      // A signature may hold only FUNSIGN tuples with distinct, non-constant tags and set indexes,
      // and no data values at all.
      if( templfunpolytup != null &&
          ( templfunpolytup.HasAllTypes( "TUPTYPE_FUNSIGN" ) == false ||
            templfunpolytup.IsInvalid() == true || templfunpolytup.HasAnyConstTags() == true ||
            templfunpolytup.HasAnyNullIndx() == true || templfunpolytup.HasDupTags() == true ||
            templfunpolytup.HasAllNullDataValue() == false )
      ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReactionTemplate: ERROR: invalid fun polytup" );
        throw new JEMException( 2, "INVALID_ARGS" );
      }
      // verify prs flags; basic
      ValidateSessFlags( "JEMSession.registerReactionTemplate", polytokflags );
      // check flags
      long rxnflags = ConvertFromPolyTokenFlags( polytokflags );
      if( templfunpolytup != null ) {
        if( JEMSys.Bit( rxnflags, JEMFLAG_RXNREGDATA ) == false &&
            templfunpolytup.HasAnyExclusiveTuple() == true
        ) {
          JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReactionTemplate: ERROR: invalid fun polytup" );
          throw new JEMException( 2, "INVALID_ARGS" );
        }
        // fix call contin tags if local presentation process.
        if( templprspeid.equals( templrxnpeid ) == true ) {
          templfunpolytup.FixCallInTags( Dfbus, templprspeid, false );
        }
      }
      // extract templiid, templaid from handle
      if( templhandle.getUsePolyContract() != null ) {
        JEMContract JEMContract =
          templhandle.getUsePolyContract().getCurrContract( 0 );
        templiid = JEMContract.getContractId();
      }
      if( templiid == null ) {
        templiid = "JEMREGIID$";
      }
      // The aid is the handle's implementation id, checked non-null above. Unlike
      // registerReaction, it is not passed through fixAid.
      templaid = templhandle.getImplId();
      // build auxiliary context
      auxctx = createAuxCtx(
        tempcmpltagtxt, gracallcontin, gramatcontin, graretcontin, grastocontin, contarr
      );
      // register
      InternalRegisterReaction(
        "registerReactionTemplate", templiid, templaid, null, templhandle, templprspeid,
        templrxnpeid, reggrpid, regrxnpri, regrxnttl, descr, templfunpolytup, null, "TOKRS_REGFUNCTEMPL", auxctx, 0, polytokflags
      );
      unsetSessCtx();
    }
    catch( JEMException JEMexc ) {
      JEMSys.TraceExc( JEMexc, this, JEMSys.TraceLvl5, "registerReactionTemplate: JEM exc" );
      unsetSessCtx();
      throw JEMexc;
    }
    catch( Exception exc ) {
      JEMSys.TraceExc( exc, this, JEMSys.TraceLvl5, "registerReactionTemplate: exc" );
      unsetSessCtx();
      throw new JEMException( 2, "", exc );
    }
    JEMSys.Trace( this, JEMSys.TraceLvl5, "registerReactionTemplate:end" );
  }

}

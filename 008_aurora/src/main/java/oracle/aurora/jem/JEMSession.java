/*
 * Binds a JEMConnection to a databus found through JEMDfbusMetaData and turns session calls
 * (reaction registration, call, return, exception, send, timer) into JEMPolyToken objects queued
 * with JEMDfbus.EnqPolyTokenDefer, answering each with a reaction handle or an emit token that
 * describes what was queued. Responses come back through a JEMTpc topic destination, either by a
 * blocking receive or by a listener, and active data is read through a stored database function.
 * Most public entry points run checkUserAuthorization, push this session on a per-UID context
 * stack, delegate to a Main method and pop the context on success and failure alike. Init must run
 * first, since it pushes the schema that getSchema, the context key and the originator ids read.
 */
package oracle.aurora.jem;

import java.math.BigDecimal;
import java.util.Stack;
import javax.jms.BytesMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Types;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

public class JEMSession {

  /**
   * JEMORIGINIID and JEMORIGINAID hold the same text that callMain and InternalRegisterReaction
   * use as the return iid and aid when no return port is given. The two peid prefixes are
   * prepended to template peids in registerReactionTemplate when JEMFLAG_IXNORIGINATOR is set, so
   * a process peid "P1" becomes "JEMORIGINPRSPEIDP1" and a reaction peid "P1" becomes
   * "JEMORIGINRXNPEIDP1".
   */
  final static String JEMORIGINIID = "JEMORIGINIID";
  final static String JEMORIGINAID = "JEMORIGINAID";
  final static String JEMORIGINPRSPEID = "JEMORIGINPRSPEID";
  final static String JEMORIGINRXNPEID = "JEMORIGINRXNPEID";
  final static String JEMIXNPRSPEID = "JEMIXNPRSPEID"; // generic ixn prs peid
  public final static String CURRENTIID = "JEMCURRIID-";
  // same as CURRENTIID but capable of being qualified in SQL
  final static String FXCURRENTIID = "JEMFXCURRIID";
  /**
   * getDefaultAid(handle, prspeid) passes this same text to JEMDfbus.fixAid. The receive and
   * listener entry points refuse an aid that JEMDfbus.isDefaultAid recognises unless a prspeid
   * comes with it.
   */
  public final static String DEFAULTAID = "JEMDEFAID-";
  // same as DEFAULTAID but capable of being qualified in SQL
  final static String FXDEFAULTAID = "JEMFXDEFAID";
  /**
   * getIxnIid and getIxnAid build their ids by prefixing these texts, so an iid of "7" gives
   * "JEMDEFIXNIID-7" and "JEMDEFIXNAID-7".
   */
  final static String DEFAULTIXNIID = "JEMDEFIXNIID-";
  final static String DEFAULTIXNAID = "JEMDEFIXNAID-";
  // default selector related
  public final static String JEMSELECTORNAME_TOKENTIME = "JEMSELECTORNAME_TOKENTIME$";
  public final static String JEMSELECTORNAME_TOKENVID = "JEMSELECTORNAME_TOKENVID$";
  public final static String JEMSELECTORNAME_EXCEPTION = "JEMSELECTORNAME_EXCEPTION$";
  public final static String JEMSELECTORNAME_EXCEPTIONACTIVFAIL = "JEMSELECTORNAME_EXCEPTIONACTIVFAIL$";
  public final static String JEMSELECTORNAME_EXCEPTIONDUPDATA = "JEMSELECTORNAME_EXCEPTIONDUPDATA$";
  public final static String JEMSELECTORNAME_EXCEPTIONOPERFAIL = "JEMSELECTORNAME_EXCEPTIONOPERFAIL$";
  /**
   * CmpObject treats a String equal to this value on either side as a match under any operator,
   * before any ordering test runs.
   */
  public final static String JEMSELECTORVALUE_ANY = "JEMSELECTORVALUE_ANY$";
  // predefined peids
  final static String AUTOPEID = "JEMAutoPeid$"; // automatically generate unique peid
  /**
   * registerAutoData uses this prefix in the same pattern for its default rid, giving
   * "JEMAutoDataPeid$P1$R1" for P1 and R1 when the caller passes no rid.
   */
  final static String AUTODATAPEID = "JEMAutoDataPeid$";
  final static String NULLPEID = "JEMNullPeid$"; // tuple is self-managed
  final static String EMPTYPEID = "JEMEmptyPeid$"; // tuple is managed/owned, but w/o mediation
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
  /**
   * Same value as the fixed priority 1 that registerAutoData passes for each auto data
   * registration.
   */
  final static int SESSRXN_PRIDEFAULT = 1;
  /**
   * Configuration handed in through the package constructor; the two public constructors leave it
   * null.
   */
  JEMConfigSys ConfigSys;
  /**
   * Opaque object kept for other code through getSDfbus and setSDfbus; Init clears it after
   * building Dfbus.
   */
  Object SDfbus;
  String Dfbusname;
  /**
   * Metadata returned by the lookup in Init; its instance id and TTL difference seed Dfbus and
   * Tokttldiff, and getDfbusmetadata hands it out.
   */
  JEMDfbusMetaData DfbusmetadataAny;
  /**
   * Databus that all token traffic goes through. It is null after a failed Init or after close,
   * and most methods call it without a null check, so a closed session cannot queue tokens.
   */
  JEMDfbus Dfbus;
  JEMConnection JEMconn;
  String SessId;
  /**
   * Stack of JEMSchema whose top is the acting user. Init pushes the connection user's schema;
   * getSchema, the context stack entry name, the originator user ids and checkUserAuthorization
   * all read from it.
   */
  Stack SchemaStack;
  /**
   * Process and reaction pointers, together with the ids below, form per-session state that close
   * resets to null; getProcess and getReaction refuse to return them while null.
   */
  Object JEMprs;
  Object JEMrxn;
  String Iid;
  String Aid;
  /**
   * Rid and RecursId are written together by setRid and cleared together by Init and close.
   */
  String Rid;
  BigDecimal RecursId;
  /**
   * TTL difference for this session, copied from the databus metadata in Init and replaceable with
   * setTokttlDiff.
   */
  BigDecimal Tokttldiff;
  BigDecimal Tokclnttldiff;
  /**
   * Savepoint counter set to 0 in Init; both increment methods add one before returning, so the
   * first number handed out is 1.
   */
  BigDecimal SessSvptnum;
  /**
   * Destination info passed to JEMDfbus.fixEnqDest before each call, return, exception and send
   * token is queued; it stays null until setEnqDestInfo is called.
   */
  JEMTokenProperty EnqDestInfo;

  
  /**
   * Passes no databus name and no instance id, so Init searches with the "%" instance wildcard and
   * a null name.
   */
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
    // The instance id stays null, so any instance owning a databus of this name matches the
    // lookup.
    Init( jemconn, null, dfbusname, null );
  }

  JEMSession( JEMConnection jemconn, JEMConfigSys configsys)
  throws JEMException {
    // configsys is dereferenced here for its databus name, so a null configsys fails with a
    // NullPointerException before Init runs.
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
    // Checked outside the try, so this INVALID_ARGS reaches the caller as it is instead of being
    // turned into DATABUS_NOTFOUND by the catches below.
    if( jemconn == null ) {
      JEMSys.Trace( this, JEMSys.TraceLvl2, "!conn" );
      throw new JEMException( JEMException.JEMEXC_OPFAILED, "INVALID_ARGS" );
    }
    try {
      JEMSchema schema;
      // Every per-session field is reset before the lookup, so a session whose lookup fails is
      // left with cleared pointers and Dfbus set to null.
      ConfigSys = configsys;
      Dfbusname = dfbusname;
      JEMconn = jemconn;
      JEMprs = null;
      Iid = null;
      Aid = null;
      JEMrxn = null;
      Rid = null;
      RecursId = null;
      // A fresh zero, so the first savepoint number after Init is 1.
      SessSvptnum = new BigDecimal("0");
      // The schema stack must exist and hold the connection user's schema before anything calls
      // getSchema, which peeks at the top and would throw on an empty java.util.Stack.
      SchemaStack = new Stack();
      // Reads JEMconn, assigned a few lines above; placing this before that assignment would read
      // a null connection.
      schema = new JEMSchema( getJEMConnectionInternal().getUserName(), null );
      setSchema( schema );
      // attempt a datbus lookup using wildcards
      if( instid == null ) {
        // A null instance id becomes the SQL wildcard "%" so any instance matches; a given id is
        // upper-cased instead, so "inst1" is searched as "INST1".
        instid = "%";
      }
      else {
        instid = instid.toUpperCase();
      }
      DfbusmetadataAny = JEMDfbusMetaData.getMetaData( getJEMConnectionInternal().getConnection(), instid, Dfbusname );
      // check if datbus exists
      if( DfbusmetadataAny == null ) {
        // This INVALID_ARGS is caught by the JEMException handler below and replaced, so callers
        // see DATABUS_NOTFOUND for a missing databus.
        JEMSys.Trace( this, JEMSys.TraceLvl2, "ERROR: Databus does not exist in the SID" );
        throw new JEMException( JEMException.JEMEXC_OPFAILED, "INVALID_ARGS" );
      }
      else {
        // Replaces a "%" pattern with the concrete instance id the lookup found, so JEMDfbus is
        // built for the real instance and not for the wildcard.
        instid = DfbusmetadataAny.getInstId();
        Tokttldiff = DfbusmetadataAny.getTokttlDiff();
        Dfbus = new JEMDfbus( this, instid, DfbusmetadataAny );
        SDfbus = null;
      }
      Print( "JEMSession::Init: done" ); 
    }
    catch( JEMException JEMexc ) {
      // Every failure inside the try, including a missing databus, ends here or in the next
      // handler with Dfbus null and DATABUS_NOTFOUND; this branch drops the caught JEMException,
      // while the generic branch keeps its cause.
      JEMSys.TraceExc( JEMexc, this, JEMSys.TraceLvl5, "JEMSess: JEM exc" );
      Dfbus = null;
      throw new JEMException( JEMException.JEMEXC_OPFAILED, "DATABUS_NOTFOUND" );
    }      
    catch( Exception exc ) {
      JEMSys.TraceExc( exc, this, JEMSys.TraceLvl5, "JEMSess: exc" );
      Dfbus = null;
      throw new JEMException( JEMException.JEMEXC_OPFAILED, "DATABUS_NOTFOUND", exc );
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
        // Deletes the databus through Dfbus and then nulls it, so a second close skips the delete.
        // If delDatabus throws, the pointers below are not cleared and the error is rewrapped with
        // an empty message.
        Dfbus.delDatabus();
        Dfbus = null;
      }
      // Only process, reaction and id state is cleared here; the schema stack and the connection
      // stay as they were.
      JEMprs = null;
      Iid = null;
      Aid = null;
      JEMrxn = null;
      Rid = null;
      RecursId = null;
    }
    catch ( Exception exc ) {
      JEMSys.TraceExc( exc, this, JEMSys.TraceLvl5, "close: exc" );
      throw new JEMException( JEMException.JEMEXC_OPFAILED,"",exc );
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
    // Unlike close, this leaves Dfbus set after deleting and passes any JEMException from the
    // delete straight to the caller.
    if( Dfbus != null ) {
      Dfbus.delDatabus();
    }
    JEMSys.Trace( this, JEMSys.TraceLvl5, "delDatabus: end" );
  }

  /* session internal ---------------------------------------------------------------- */

  public static boolean inServer(){
  // True only when the JVM has the oracle.server.version system property set, whatever its value.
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
    // BigDecimal is immutable, so each call stores a new object and a value returned earlier keeps
    // its number: starting from 0, successive calls return 1, then 2.
    SessSvptnum = SessSvptnum.add( new BigDecimal("1") );
    return SessSvptnum;
  }

  /**
   * Increment svpt-num.
   */
  String SessSvptNumInc()
  {
    // Same counter as SessSvptNumIncBase, returned as text; mixing the two methods shares one
    // sequence, so calls of Base then this one yield 1 and then "2".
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
    // Runs before the context push, so a refusal here leaves the per-UID context stack untouched
    // and needs no unsetSessCtx.
    checkUserAuthorization();
    try {
      setSessCtx();
      // Works on a private copy, so the validation and BuildFunPolyTuple below never touch the
      // caller's tuple.
      reginpolytup = JEMPolyTuple.DeepCopy( reginpolytupPAR );
      ValidateSessFlags( "JEMSession.registerReaction", polytokflags );
      // check  arguments
      long rxnflags = ConvertFromPolyTokenFlags( polytokflags );
      if( reginpolytup == null ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReaction: ERROR: reginpolytup == null" );
        throw new JEMException( JEMException.JEMEXC_OPFAILED, "NULL_ARGS" );
      }
      if( reghandle == null || regrxnpeid == null ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReaction: ERROR: handle == null or rxnpeid == null" );
        throw new JEMException( JEMException.JEMEXC_OPFAILED, "NULL_ARGS" );
      }
      // A primary key is required on this path; callMain, by contrast, fills a missing key with a
      // new id.
      if( reghandle.IsPrimaryKeyNull() ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReaction: ERROR: !handle primary key; fixPK" );
        throw new JEMException( JEMException.JEMEXC_OPFAILED, "INVALID_ARGS" );
      }
      // resource is invalid
      if( reghandle.getType() == JEMHandle.JEMHANDLETYPE_QUE ||
          reghandle.getType() == JEMHandle.JEMHANDLETYPE_TPC ) {
        // Queue and topic handles end here: reactions are registered only on other handle types.
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReaction: ERROR: invalid handle type, QUE" );
        throw new JEMException( JEMException.JEMEXC_OPFAILED, "INVALID_ARGS" );
      }
      // resource is not local to databus
      if( reghandle.IsLocal( this ) == false ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReaction: ERROR:  == null" );
        // The only check in this method that reports JEMEXC_INVDATA with a message instead of
        // OPFAILED with INVALID_ARGS.
        throw new JEMException( JEMException.JEMEXC_INVDATA, "invalid handle; handle must reference a local dfbus queue" );
      }
      // validate ids
      if( regiid != null && Dfbus.IidIsInvalid( regiid ) ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReaction: ERROR: invalid regiid" );
        throw new JEMException( JEMException.JEMEXC_OPFAILED, "INVALID_ARGS" );
      }
      // Each id is validated only when given; null ids are generated with Dfbus.NewId further
      // down.
      if( regaid != null && Dfbus.AidIsInvalid( regaid ) ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReaction: ERROR: invalid regaid" );
        throw new JEMException( JEMException.JEMEXC_OPFAILED, "INVALID_ARGS" );
      }
      // check arguments
      if( reginpolytup.HasAllTypes( "TUPTYPE_MATCH" ) == false ||
          reginpolytup.IsInvalid() == true || reginpolytup.HasAnyNullIndx() != false ||
          reginpolytup.HasAllNullDataValue() == false || reginpolytup.HasDupTags() == true
      ){
        // Reached when the input is not a pure match pattern; it must consist of TUPTYPE_MATCH
        // tuples only, be valid, have every index set, every data value null and no tag repeated.
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReaction: ERROR: invalid in polytup" );
        throw new JEMException( JEMException.JEMEXC_OPFAILED, "INVALID_ARGS" );
      }
      // Auto registration flags are refused here; registerAutoReaction and registerAutoData are
      // the paths that accept them.
      if( JEMSys.Bit( polytokflags, JEMFLAG_RXNAUTOREGROOTPRE ) == true ||
          JEMSys.Bit( polytokflags, JEMFLAG_RXNAUTOREGPOST ) == true
      ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReaction: ERROR: invalid rxnflags" );
        throw new JEMException( JEMException.JEMEXC_OPFAILED, "INVALID_ARGS" );
      }
      // set tuple iid, aid
      if( regiid == null ) {
        // Missing iid, aid and group id each get a separate new id from the databus.
        regiid = Dfbus.NewId();
      }
      if( regaid == null ) {
        regaid = Dfbus.NewId();
      }
      // Runs after generation, so even a generated aid goes through fixAid with the handle and
      // regprspeid; regprspeid is used only here and never reaches the token.
      regaid = JEMDfbus.fixAid( regaid, reghandle, regprspeid ); // get valid regaid
      if( reggrpid == null ) {
        reggrpid = Dfbus.NewId();
      }
      // disallow exclusive tuple offered as part of input model
      if( JEMSys.Bit( rxnflags, JEMFLAG_RXNREGDATA ) == false &&
          reginpolytup.HasAnyExclusiveTuple() == true
      ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReaction: ERROR: invalid in polytup" );
        throw new JEMException( JEMException.JEMEXC_OPFAILED, "INVALID_ARGS" );
      }
      // build funpolytup
      regfunpolytup = reginpolytup.BuildFunPolyTuple( null );
      // register
      rxnhdl =
        InternalRegisterReaction( "registerReaction", regiid, regaid, regrid, reghandle, regrxnpeid,
          regrxnpeid, reggrpid, regrxnpri, regrxnttl, descr, regfunpolytup, null, "TOKRS_IXNNORMAL", null, rxndelay, polytokflags );
      // By here the signature has been derived from the input with a null prspeid and registered
      // with regrxnpeid in both peid slots, reason TOKRS_IXNNORMAL and no input polytuple. This
      // pop matches the push above, and each catch below pops as well before rethrowing, so the
      // context stack stays balanced on failure.
      unsetSessCtx();
    }
    catch( JEMException JEMexc ) {
      JEMSys.TraceExc( JEMexc, this, JEMSys.TraceLvl5, "registerReaction: JEM exc" );
      unsetSessCtx();
      throw JEMexc;
    }
    catch( Exception exc ) {
      JEMSys.TraceExc( exc, this, JEMSys.TraceLvl5, "registerReaction: exc" );
      unsetSessCtx();
      throw new JEMException( JEMException.JEMEXC_OPFAILED, "", exc );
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
    checkUserAuthorization();
    try {
      setSessCtx();
      // Copied before validation; a null signature is allowed as long as contarr is null too.
      templfunpolytup = JEMPolyTuple.DeepCopy( templfunpolytupPAR );
      // check  arguments
      if( templhandle == null ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReactionTemplate: ERROR: handle == null" );
        throw new JEMException( JEMException.JEMEXC_OPFAILED, "NULL_ARGS" );
      }
      // resource is invalid
      if( templhandle.getType() == JEMHandle.JEMHANDLETYPE_QUE ||
          templhandle.getType() == JEMHandle.JEMHANDLETYPE_TPC ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReactionTemplate: ERROR: invalid handle type, QUE" );
        throw new JEMException( JEMException.JEMEXC_OPFAILED, "INVALID_ARGS" );
      }
      // resource is not local to databus
      if( templhandle.IsLocal( this ) == false ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReactionTemplate: ERROR: invalid handle; handle must reference a local dfbus queue" );
        throw new JEMException( JEMException.JEMEXC_OPFAILED, "INVALID_ARGS" );
      }
      // validate implementid
      if( templhandle.getImplId() == null ) {
        // Refused because the handle's implementation id becomes the template aid further down.
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReactionTemplate: ERROR: invalid handle; implid is null" );
        throw new JEMException( JEMException.JEMEXC_OPFAILED, "NULL_ARGS" );
      }
      // validate prspeid, rxnpeid
      if( templprspeid == null ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReactionTemplate: ERROR: templprspeid is null" );
        throw new JEMException( JEMException.JEMEXC_OPFAILED, "NULL_ARGS" );
      }
      if( templrxnpeid == null ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReactionTemplate: ERROR: templrxnpeid is null" );
        throw new JEMException( JEMException.JEMEXC_OPFAILED, "NULL_ARGS" );
      }
      // originator: prefix the peids
      if( JEMSys.Bit( polytokflags, JEMFLAG_IXNORIGINATOR ) == true ) {
        // The prefixing runs after the null checks and before the equality test below. Since the
        // two prefixes differ, equal peids stop being equal: P1 and P1 become JEMORIGINPRSPEIDP1
        // and JEMORIGINRXNPEIDP1, so with this flag the FixCallInTags step below is skipped.
        templprspeid = JEMORIGINPRSPEID + templprspeid;
        templrxnpeid = JEMORIGINRXNPEID + templrxnpeid;
      }
      // Already built contract entries need a signature to accompany them.
      if( contarr != null && templfunpolytup == null ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReactionTemplate: ERROR: contarr != null && templfunpolytup == null" );
        throw new JEMException( JEMException.JEMEXC_OPFAILED, "INVALID_ARGS" );
      }
      // A given signature must consist of TUPTYPE_FUNSIGN tuples only, be valid, and have no
      // constant tags, no null index, no repeated tags and every data value null.
      if( templfunpolytup != null &&
          ( templfunpolytup.HasAllTypes( "TUPTYPE_FUNSIGN" ) == false ||
            templfunpolytup.IsInvalid() == true || templfunpolytup.HasAnyConstTags() == true ||
            templfunpolytup.HasAnyNullIndx() == true || templfunpolytup.HasDupTags() == true ||
            templfunpolytup.HasAllNullDataValue() == false )
      ) {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReactionTemplate: ERROR: invalid fun polytup" );
        throw new JEMException( JEMException.JEMEXC_OPFAILED, "INVALID_ARGS" );
      }
      // verify prs flags; basic
      ValidateSessFlags( "JEMSession.registerReactionTemplate", polytokflags );
      // check flags
      long rxnflags = ConvertFromPolyTokenFlags( polytokflags );
      // The exclusive tuple test and the tag rewrite only apply when a signature exists; a null
      // signature is registered as null.
      if( templfunpolytup != null ) {
        if( JEMSys.Bit( rxnflags, JEMFLAG_RXNREGDATA ) == false &&
            templfunpolytup.HasAnyExclusiveTuple() == true
        ) {
          JEMSys.Trace( this, JEMSys.TraceLvl2, "registerReactionTemplate: ERROR: invalid fun polytup" );
          throw new JEMException( JEMException.JEMEXC_OPFAILED, "INVALID_ARGS" );
        }
        // fix call contin tags if local presentation process.
        if( templprspeid.equals( templrxnpeid ) == true ) {
          // Equal peids mark a local presentation process; the call-in tags are rewritten with
          // false as the last argument, where callMain and setProcessTimer pass true.
          templfunpolytup.FixCallInTags( Dfbus, templprspeid, false );
        }
      }
      // extract templiid, templaid from handle
      if( templhandle.getUsePolyContract() != null ) {
        // The template iid is the id of contract 0 of the handle's poly contract; without a poly
        // contract, or when that id is null, the text "JEMREGIID$" is used.
        JEMContract JEMContract =
          templhandle.getUsePolyContract().getCurrContract( 0 );
        templiid = JEMContract.getContractId();
      }
      if( templiid == null ) {
        templiid = "JEMREGIID$";
      }
      // The handle's implementation id serves as the template aid without passing through fixAid.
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
      // The template was registered with a null rid, so InternalRegisterReaction used templrxnpeid
      // as rid, with delay 0 and reason TOKRS_REGFUNCTEMPL; the reaction handle it returned was
      // discarded, so this method returns nothing.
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
      throw new JEMException( JEMException.JEMEXC_OPFAILED, "", exc );
    }
    JEMSys.Trace( this, JEMSys.TraceLvl5, "registerReactionTemplate:end" );
  }



   public void registerAutoReaction(String regrid,
                                    JEMHandle templhandle,
                                    String templprspeid,
                                    String templrxnpeid,
                                    String tempcmpltagtxt,
                                    JEMContin[] gracallcontin,
                                    JEMContin[] gramatcontin,
                                    JEMContin graretcontin,
                                    JEMContin[] grastocontin,
                                    JEMContin[] contarr,
                                    String templgrpid,
                                    int templrxnpri,
                                    BigDecimal templregrxnttl,
                                    String descr,
                                    JEMPolyTuple templinpolytupPAR,
                                    String instlrxnpeid,
                                    long polytokflags)
      throws JEMException
   {
      /////////////////////////////////////////////////////////
      // Variable Declarations
      /////////////////////////////////////////////////////////
      JEMPolyTuple templfunpolytup = null;
      JEMPolyTuple templinpolytup = null;
      String templiid = null;
      String templaid = null;
      String newprspeid = null;
      JEMAuxCtx auxctx = null;


      JEMSys.Trace(this, JEMSys.TraceLvl5, "registerAutoReaction:begin");

      // Authorization runs before the push, as in the other register methods.
      this.checkUserAuthorization();
      try {
         setSessCtx();
         templinpolytup = JEMPolyTuple.DeepCopy(templinpolytupPAR);

         /////////////////////////////////////////////////////////
         // Verify Input Params
         /////////////////////////////////////////////////////////

         // Handle must exist and must not be a queue handle
         if (templhandle == null) {
            JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoReaction: ERROR: handle == null");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
         }

         // Queue and topic handles are refused; the handle must also be local to this databus and
         // carry an implementation id.
         if ((templhandle.getType() == JEMHandle.JEMHANDLETYPE_QUE) ||
             (templhandle.getType() == JEMHandle.JEMHANDLETYPE_TPC)) {
            JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoReaction: ERROR: invalid handle type, QUE");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
         }
         
         // User can only register a root pre auto reaction for a local subscribe
         if (!(templhandle.IsLocal(this))) {
            JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoReaction: ERROR: invalid handle; handle must reference a local dfbus queue");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
         }

         if (templhandle.getImplId() == null) {
            JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoReaction: ERROR: invalid handle; implid is null");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARGS");
         }

         // templprspeid, templrxnpeid and instlrxnpeid cannot equal null
         if ((templprspeid == null) || (templrxnpeid == null) || (instlrxnpeid == null)) {
            // All three peids are required; instlrxnpeid names the reaction being installed,
            // distinct from the template's own reaction peid.
            JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoReaction: ERROR: templprspeid is null or templrxnpeid is null or instlrxnpeid is null");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
         }

         // with AUTOREGROOTPRE, prspeid must equal rxnpeid
         if ((JEMSys.Bit(polytokflags, 64L)) &&
             (!(templprspeid.equals(templrxnpeid)))) {
            // 64L is JEMFLAG_RXNAUTOREGROOTPRE; with it set, the process and reaction peids must
            // be equal, as P1 and P1.
            JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoReaction: ERROR: AUTOREGROOTPRE and prspeid != rxnpeid");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
         }

         // The installed reaction peid must differ from the template's, so a template R1 with
         // instlrxnpeid R1 is refused.
         if (templrxnpeid.equals(instlrxnpeid)) {
            JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoReaction: ERROR: templrxnpeid == instlrxnpeid");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
         }

         // Input poly must be Valid, and it can only have matchtype tuples
         if (templinpolytup != null) {
            // The input pattern is optional; when given it must meet the same match-pattern rules
            // as in registerReaction.
            if ((!(templinpolytup.HasAllTypes("TUPTYPE_MATCH"))) ||
                (templinpolytup.IsInvalid()) ||
                (templinpolytup.HasAnyNullIndx()) ||
                (!(templinpolytup.HasAllNullDataValue())) ||
                (templinpolytup.HasDupTags())) {
               JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoReaction: ERROR: invalid in polytup");
               throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
            }
         }

         ValidateSessFlags("JEMSession.registerAutoReaction", polytokflags);

         // Convert from polytoken flags format to rxn flags
         long rxnflags = 0;
         rxnflags = ConvertFromPolyTokenFlags(polytokflags);

         // Unlike registerReaction, the signature is derived with templprspeid; with no input
         // pattern the signature stays null and is registered as null.
         if (templinpolytup != null) {
            if ((!(JEMSys.Bit(rxnflags, 4096L))) &&
                    (templinpolytup.HasAnyExclusiveTuple())) {
               JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoReaction: ERROR: invalid fun polytup");
               throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
            }
            else {
               // Build fun polytup
               templfunpolytup = templinpolytup.BuildFunPolyTuple(templprspeid);
            }
         }

         
         ////////////////////////////////////////////////////////
         // build auto fields
         ////////////////////////////////////////////////////////

         // determine contract id from JEMContract (this can be null)
         if (templhandle.getUsePolyContract() != null) {
            // Takes the id of contract 0 of the handle's poly contract; without one, or when that
            // id is null, the text "JEMREGIID$" is used.
            JEMContract JEMContract = templhandle.getUsePolyContract().getCurrContract(0);
            templiid = JEMContract.getContractId();
         }
            
         // if no contract id was found, then use default
         if (templiid == null) {
            templiid = "JEMREGIID$";
         }

         // determine implementation id from JEMHandle
         templaid = templhandle.getImplId();

         // build prspe id
         newprspeid = "JEMAutoPeid$" + templprspeid + "$" + templrxnpeid;

         // The rid defaults to the auto process peid, e.g. "JEMAutoPeid$P1$R1" for P1 and R1.
         if (regrid == null) {
            regrid = newprspeid;
         }

         if (instlrxnpeid == null) {
            instlrxnpeid = "JEMNullPeid$";
         }

         ////////////////////////////////////////////////////////
         // Continuation
         ////////////////////////////////////////////////////////

         auxctx = createAuxCtx(tempcmpltagtxt,
                               gracallcontin,
                               gramatcontin,
                               graretcontin,
                               grastocontin,
                               contarr);

         ////////////////////////////////////////////////////////
         // Install reaction
         ////////////////////////////////////////////////////////
         
          InternalRegisterReaction("registerAutoReaction",
                                   templiid,
                                   templaid,
                                   regrid,
                                   templhandle,
                                   newprspeid,
                                   instlrxnpeid,
                                   templgrpid,
                                   templrxnpri,
                                   templregrxnttl,
                                   descr,
                                   templfunpolytup,
                                   null, // no inpolytup for root pre
                                   "TOKRS_AUTOREG",
                                   auxctx,
                                   0L, // no tokdelay for root pre
                                   polytokflags);

         // The reaction went in with the auto peid in the process slot, instlrxnpeid in the
         // reaction slot, reason TOKRS_AUTOREG, no input polytuple, no delay and the caller's
         // flags unchanged.
         unsetSessCtx();
      }
      catch (JEMException JEMexc) {
         JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "registerAutoReaction: JEM exc");
         unsetSessCtx();
         throw JEMexc;
      }
      catch (Exception exc) {
         JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "registerAutoReaction: exc");
         unsetSessCtx();
         throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
      }

      JEMSys.Trace(this, JEMSys.TraceLvl5, "registerAutoReaction:end");
      return;
   } 


   // queue handles are rejected
   public void registerAutoData(String regrid,
                                JEMHandle templhandle,
                                String templprspeid,
                                String templrxnpeid,
                                JEMPolyTuple templinpolytupPAR,
                                long dataflags,
                                long polytokflags)
      throws JEMException
   {
      /////////////////////////////////////////////////////////
      // Variable Declarations
      /////////////////////////////////////////////////////////
      JEMPolyTuple templfunpolytup = null;
      JEMPolyTuple templinpolytup = null;
      JEMPolyTuple reginpolytup = null;
      String templiid = null;
      String templaid = null;
      String newprspeid = null;
      String inpolytype = null;
      

      JEMSys.Trace(this, JEMSys.TraceLvl5, "registerAutoData:begin");

      this.checkUserAuthorization();
      try {
         setSessCtx();
         // A required input; its type chooses between the timer and store branches below.
         templinpolytup = JEMPolyTuple.DeepCopy(templinpolytupPAR);

         /////////////////////////////////////////////////////////
         // Verify Input Params
         /////////////////////////////////////////////////////////

         // inpolytup cannot be null
         if (templinpolytup == null) {
            // Registration needs an input tuple, so a null one is refused before its type is read.
            JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoData: ERROR: templinpolytup == null");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
         }

         // get tuple type
         inpolytype = templinpolytup.getType();

         // rxnpeid can pass null
         if (templrxnpeid == null) {
            // A null rxnpeid takes the prspeid, so only a null prspeid fails the check below; P1
            // with no rxnpeid gives the peid "JEMAutoPeid$P1$P1".
            templrxnpeid = templprspeid;
         }
      
         // Handle must exist and must not be a queue handle
         if (templhandle == null) {
            JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoData: ERROR: handle == null");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
         }

         // Queue and topic handles are refused; the handle must also be local and carry an
         // implementation id.
         if ((templhandle.getType() == JEMHandle.JEMHANDLETYPE_QUE) ||
             (templhandle.getType() == JEMHandle.JEMHANDLETYPE_TPC)) {
            JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoData: ERROR: invalid handle type, QUE");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
         }

         // handle must reference a local dfbus queue
         if (!(templhandle.IsLocal(this))) {
            JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoData: ERROR: invalid handle; handle must reference a local dfbus queue");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
         }

         if (templhandle.getImplId() == null) {
            JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoData: ERROR: invalid handle; implid is null");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARGS");
         }

         // templprspeid and templrxnpeid cannot equal null
         if ((templprspeid == null) || (templrxnpeid == null)) {
            JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoData: ERROR: templprspeid == null || templrxnpeid == null");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
         }

         // Timer input gets the strictest checks: no constant, duplicate, object, global or
         // interaction tags and only serializable data. The tuple itself serves as the signature,
         // and no input polytuple is registered.
         if (inpolytype.equals("TUPTYPE_TIMER")) {
            // validate input tuple
            if ((templinpolytup.IsInvalid()) ||
                (templinpolytup.HasAnyConstTags()) ||
                (templinpolytup.HasDupTags()) ||
                (templinpolytup.HasAnyObjTags()) || 
                (templinpolytup.HasAnyGlbTags()) ||
                (templinpolytup.HasAnyIxnTags()) ||
                (templinpolytup.HasAnyNonSerializableData())) {
               JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoData: ERROR: invalid in TIMER polytup");
               throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
            }
            // fun polytup for timer
            templfunpolytup = templinpolytup;

            // reg input polytup, for timer this is always null
            reginpolytup = null;
         }
         else {
            // Store input skips the object, global and interaction tag checks, and the same tuple
            // object is passed both as signature and as input polytuple.
            if (inpolytype.equals("TUPTYPE_STORE")) {
               // validate input tuple
               if ((templinpolytup.IsInvalid()) ||
                   (templinpolytup.HasAnyConstTags()) ||
                   (templinpolytup.HasDupTags()) ||
                   (templinpolytup.HasAnyNonSerializableData())) {
                  JEMSys.Trace(this,JEMSys.TraceLvl2,"registerAutoData: ERROR: invalid in STORE polytup");
                  throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
               }
               templfunpolytup = templinpolytup;

               reginpolytup = templinpolytup;
            }
            else {
               // Any other tuple type is refused; this trace passes no owner object.
               JEMSys.Trace(null,JEMSys.TraceLvl5,"registerAutoData: Unknown tup type");
               throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
            }
         }

         ////////////////////////////////////////////////////////
         // build auto fields
         ////////////////////////////////////////////////////////

         // determine contract id from JEMContract (this can be null)
         if (templhandle.getUsePolyContract() != null) {
            // Same contract lookup as in registerAutoReaction, with "JEMREGIID$" as the fallback
            // iid.
            JEMContract JEMContract = templhandle.getUsePolyContract().getCurrContract(0);
            templiid = JEMContract.getContractId();
         }
            
         // if no contract id was found, then use default
         if (templiid == null) {
            templiid = "JEMREGIID$";
         }

         // determine implementation id from JEMHandle
         templaid = templhandle.getImplId();

         // build prspe id
         newprspeid = "JEMAutoPeid$" + templprspeid + "$" + templrxnpeid;

         // Default rid for P1 and R1 is "JEMAutoDataPeid$P1$R1", distinct from the "JEMAutoPeid$"
         // process peid built above.
         if (regrid == null) {
            regrid = "JEMAutoDataPeid$" + templprspeid + "$" + templrxnpeid;
         }

         // The flags go through the reaction layout and back: 1024 there is
         // SESSRXNFLAG_AUTOREGROOTPRE, and 18432 is SESSRXNFLAG_REGDATA plus
         // SESSRXNFLAG_AUTOREGPOST. For polytokflags 64, reaction bit 1024 is cleared, 16384 and
         // 2048 are set, and converting back gives 4096 | 128. Token bits without a mapping, such
         // as 32768, are not carried through the round trip.
         long[] newrxnflags = new long[1];
         newrxnflags[0] = ConvertFromPolyTokenFlags(polytokflags);
         
         // turn off flag bit
         JEMSys.Bic(newrxnflags, 1024L);

         // unconditionally turn on two flag bits
         JEMSys.Bis(newrxnflags, 18432L);

         polytokflags = ConvertToPolyTokenFlags(newrxnflags[0]);
         
         ////////////////////////////////////////////////////////
         // Aux Ctx - store options for auto data flags
         ////////////////////////////////////////////////////////
         JEMAuxCtx auxctx = new JEMAuxCtx(1);
         auxctx.setDataByIndx(0, 
                              "registerAutoData::DataFlags",
                              new Long(dataflags));

         ////////////////////////////////////////////////////////
         // Install reaction
         ////////////////////////////////////////////////////////
         
         InternalRegisterReaction("registerAutoData",
                                 templiid,
                                 templaid,
                                 regrid,
                                 templhandle,
                                 newprspeid,
                                 templrxnpeid,
                                 null, // no group id
                                 1, // fixed rxn priority
                                 null, // no rxnttl
                                 null, // no description
                                 templfunpolytup,
                                 reginpolytup,
                                 "TOKRS_AUTOREGDATA",
                                 auxctx,
                                 0L, // no tokdelay
                                 polytokflags);

         // The registration used no group, TTL or description, priority 1, no delay and reason
         // TOKRS_AUTOREGDATA, and carried the rewritten flags rather than the caller's.
         unsetSessCtx();
      }
      catch (JEMException JEMexc) {
         JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "registerAutoData: JEM exc");
         unsetSessCtx();
         throw JEMexc;
      }
      catch (Exception exc) {
         JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "registerAutoData: exc");
         unsetSessCtx();
         throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
      }

      JEMSys.Trace(this, JEMSys.TraceLvl5, "registerAutoData:end");
      return;
   } 


   JEMAuxCtx createAuxCtx(String tempcmpltagtxt,
                          JEMContin[] gracallcontin,
                          JEMContin[] gramatcontin,
                          JEMContin graretcontin,
                          JEMContin[] grastocontin,
                          JEMContin[] contarr)
      throws JEMException
   {
      JEMAuxCtx auxctx;
      JEMTag cmpltag;


      // The slot layout is fixed: 0 contract array, 1 completion tag, 2 call, 3 match, 4 return
      // and 5 store continuations. A null argument leaves its slot unset, and the slot names carry
      // the registerReactionTemplate prefix for auto reactions too.
      auxctx = new JEMAuxCtx(6);

      // Continuation:
      if (contarr != null) {
         auxctx.setDataByIndx(0,  
                                "registerReactionTemplate::ApplyContinuation",
                                contarr);
      }

      // reaction complete tag:
      if (tempcmpltagtxt != null) {
         // The completion tag is stored as a JEMTag created from the text, not as the text itself.
         cmpltag = JEMTag.Create(tempcmpltagtxt);
         auxctx.setDataByIndx(1,
                                "registerReactionTemplate::ReactionCompletionTag",
                                cmpltag);
      }

      // graph continuation:
      if (gracallcontin != null) {
         auxctx.setDataByIndx(2,
                                "registerReactionTemplate::GraCallContin",
                                gracallcontin);
      }
      if (gramatcontin != null) {
         auxctx.setDataByIndx(3, 
                                "registerReactionTemplate::GraMatchContin",
                                gramatcontin);
      }
      if (graretcontin != null) {
         auxctx.setDataByIndx(4,
                                "registerReactionTemplate::GraReturnContin",
                                graretcontin);
      }
      if (grastocontin != null) {
         auxctx.setDataByIndx(5,
                                "registerReactionTemplate::GraStoreContin",
                                grastocontin);
      }
      return(auxctx);
   }


   /////////////////////////////////////////////////////////////////////////////
   // The following method registers reactions, regardless of implementation.
   /////////////////////////////////////////////////////////////////////////////
   JEMReactionHandle InternalRegisterReaction(String opname,
                                              String regiid,
                                              String regaid,
                                              String regrid,
                                              JEMHandle reghandle,
                                              String regprspeid,
                                              String regrxnpeid,
                                              String reggrpid,
                                              int regrxnpri,
                                              BigDecimal regrxnttl,
                                              String descr,
                                              JEMPolyTuple regfunpolytupPAR,
                                              JEMPolyTuple reginpolytupPAR,
                                              String reason,
                                              JEMAuxCtx auxctx,
                                              long rxndelay,
                                              long polytokflags)
      throws JEMException
   {

      /////////////////////////////////////////////////////////
      // Variable Declarations
      /////////////////////////////////////////////////////////
      JEMPolyTuple regfunpolytup = null;
      JEMPolyTuple reginpolytup = null;
      String svptid = null;
      JEMPolyToken polytoken;
      JEMReactionHandle rxnhdl = null;



      JEMSys.Trace(this, JEMSys.TraceLvl5, "InternalRegisterReaction:begin");
      try {

         // Input checks are done by the calling user API

         // PRIVATIZE TUPLES
         regfunpolytup = JEMPolyTuple.DeepCopy(regfunpolytupPAR);
         // Takes its own copies even though callers already copied, so the token never shares
         // tuple objects with caller data.
         reginpolytup = JEMPolyTuple.DeepCopy(reginpolytupPAR);

         // Without a rid, the reaction peid serves as rid; registerReactionTemplate relies on
         // this.
         if (regrid == null) {
            regrid = regrxnpeid;
         }

         ////////////////////////////////////////////
         // Reaction is registered with the first recursion id
         ////////////////////////////////////////////

         polytoken = new JEMPolyToken(rxndelay,
                                      "TOKOP_MATCH", // match type of token for register
                                      "TOKTYPE_ACTION",
                                      reason,
                                      regiid, // iid
                                      regaid, // aid
                                      "JEMORIGINIID",
                                      "JEMORIGINAID",
                                      reghandle,
                                      null,
                                      regprspeid,
                                      regrxnpeid,
                                      null,
                                      regfunpolytup,
                                      reginpolytup,
                                      null,
                                      auxctx,
                                      polytokflags); // use incoming flags
                                      
         // Registration tokens are MATCH operations of type ACTION; the origin texts fill the
         // return iid and aid slots, no return handle is set, and the signature and optional input
         // polytuple ride on the token.
         polytoken.setReactionGrpid(reggrpid);
         polytoken.setReactionPriority(regrxnpri);
         // CalcTtl turns a TTL in seconds into a database date text; a null TTL stays null.
         polytoken.setReactionTtl(CalcTtl(regrxnttl));
         polytoken.setRid(regrid);
         // The originator is the user on top of the schema stack at registration time.
         polytoken.setIxnOriginatorUserId(getSchema().getUserId());
         polytoken.setDescription(descr);

         // Queued with the caller's flags; the reaction handle is built only afterwards, so a
         // failing enqueue returns no handle.
         Dfbus.EnqPolyTokenDefer(polytoken, polytokflags);

         ////////////////////////////////////////////
         // Construct REACTION Handle
         ////////////////////////////////////////////

         rxnhdl = new JEMReactionHandle(regiid,
                                        regaid,
                                        regrid,
                                        calcFirstRecursId());
      }
      catch (JEMException JEMexc) {
         JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "InternalRegisterReaction: JEM exc");
         throw JEMexc;
      }
      catch (Exception exc) {
         JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "InternalRegisterReaction: exc");
         throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
      }
      JEMSys.Trace(this, JEMSys.TraceLvl5, "InternalRegisterReaction:end");
      // The handle carries the iid, aid, rid and the first recursion id, which calcFirstRecursId
      // gives as 0.
      return(rxnhdl);
   }


   public JEMEmitToken receiveReactionResponse(String appgroupname,
                                               long recvwait)
      throws JEMException
   {
      JEMEmitToken rtnemittoken;
      

      // check NULL args
      if ((appgroupname == null) ||
          (appgroupname.equals(""))) {
         // An empty group name is refused like a null one; this overload receives any response for
         // the group without a correlation selector.
         JEMSys.Trace(this,JEMSys.TraceLvl2,"receiveReactionResponse: ERROR: some input param is null");
         throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARGS");
      }

      rtnemittoken = receiveReactionResponseMain(null,
                                                 null,
                                                 null,
                                                 null,
                                                 0,
                                                 appgroupname,
                                                 recvwait);

      return(rtnemittoken);
   }


   public JEMEmitToken receiveReactionResponse(JEMHandle handle,
                                               long recvwait)
      throws JEMException
   {
      JEMEmitToken rtnemittoken;


      // check NULL args
      if (handle == null) {
         // The handle's topic publish name serves as the group name; no iid or aid is passed, so
         // no correlation selector is set.
         JEMSys.Trace(this,JEMSys.TraceLvl2,"receiveReactionResponse: ERROR: some input param is null");
         throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARGS");
      }

      rtnemittoken = receiveReactionResponseMain(null,
                                                 null,
                                                 null,
                                                 null,
                                                 0,
                                                 handle.getTpcPubName(),
                                                 recvwait);

      return(rtnemittoken);
   }


   public JEMEmitToken receiveReactionResponse(String iid,
                                               String aid,
                                               JEMHandle handle,
                                               String prspeid,
                                               long recvwait)
      throws JEMException
   {
      JEMEmitToken rtnemittoken;


      // check NULL args
      if ((iid == null) ||
          (aid == null) ||
          (handle == null) ||
          (JEMDfbus.AidIsInvalid(aid)) ||
          ((JEMDfbus.isDefaultAid(aid)) && (prspeid == null))) {
         // iid, aid and handle are required and the aid must be valid; an aid recognised by
         // JEMDfbus.isDefaultAid is accepted only with a prspeid. Index 0 is passed for the return
         // tag.
         JEMSys.Trace(this,JEMSys.TraceLvl2,"receiveReactionResponse: ERROR: some input param is invalid");
         throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }

      rtnemittoken = receiveReactionResponseMain(iid,
                                                 aid,
                                                 handle,
                                                 prspeid,
                                                 0,
                                                 handle.getTpcPubName(),
                                                 recvwait);

      return(rtnemittoken);
   }


   public JEMEmitToken receiveReactionResponse(String iid,
                                               String aid,
                                               JEMHandle handle,
                                               String prspeid,
                                               int indx,
                                               long recvwait)
      throws JEMException
   {
      JEMEmitToken rtnemittoken;


      // check NULL args
      if ((iid == null) ||
          (aid == null) ||
          (handle == null) ||
          (JEMDfbus.AidIsInvalid(aid)) ||
          ((JEMDfbus.isDefaultAid(aid)) && (prspeid == null))) {
         // Same checks as the overload above; indx picks which return tag the receive filters on.
         JEMSys.Trace(this,JEMSys.TraceLvl2,"receiveReactionResponse: ERROR: some input param is invalid");
         throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }

      rtnemittoken = receiveReactionResponseMain(iid,
                                                 aid,
                                                 handle,
                                                 prspeid,
                                                 indx,
                                                 handle.getTpcPubName(),
                                                 recvwait);

      return(rtnemittoken);
   }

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

  checkUserAuthorization();

  try {
       setSessCtx();

       String ixnoriginatoruserid = getSchema().getUserId();

       // With all three ids present, the aid goes through fixAid and a JEMProcessHandle is built
       // whose key becomes the correlation selector; a return-tag filter is added only when
       // prspeid is also given.
       if (iid != null && aid != null && handle != null) {
          aid = JEMDfbus.fixAid(aid, handle, prspeid);
          prshdl = new JEMProcessHandle(iid, aid, prspeid, null, null, 
                                        appgroupname, ixnoriginatoruserid);
           if (prspeid != null)   
               rettag = JEMTag.getRetTagByIndx(indx, iid, aid, prspeid);
       }

       // For a databus named bus1, nameOf("FQ") gives "FQBUS1".
       String destname = nameOf("FQ");

       // Copies the home handle so that setting the group name does not change the handle held by
       // Dfbus.
       JEMHandle homehandle = JEMHandle.DeepCopy(Dfbus.getHomeHandle());
       homehandle.setAppGroupName(appgroupname);
       JEMTpc dest = (JEMTpc)Dfbus.FindDest(homehandle, destname);

       // When the databus has no such destination, a JEMTpc for JMS bytes messages is built here
       // on the table named by nameOf("QT"), in foreign, publish-and-receive mode, with the group
       // as its subscriber name.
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

       // Restricts delivery to tokens whose originator list holds the current user between pipes:
       // for user U1 the filter is JEM_IxnOriginatorUserId like '%|U1|%', which matches "|U0|U1|"
       // but not "|U10|".
       String filter = "JEM_IxnOriginatorUserId like '%|" + 
                        ixnoriginatoruserid + "|%'";
       dest.addFilterToMsgSelector(filter);

       if (rettag != null) {
          // Adds an exact match on the text of the chosen return tag.
          String filterRetTagTxt = "JEM_RetTagTxt = '" + 
                                    rettag.toString() + "'";
          dest.addFilterToMsgSelector(filterRetTagTxt);
       }

       // The timeout, init, connection start and durable subscriber are set up in this order
       // before Receive is called.
       dest.setTimeout(recvwait);
       dest.InitTpc();
       dest.StartTpcConnection(true);
       dest.CreateDurableSubscriber();

            Message rcvmsg = dest.Receive(null);

            // When no message arrives, null is returned after popping the context pushed above.
            if (rcvmsg == null) {
                 unsetSessCtx();
                 return(null);
            }

            // The message is cast to BytesMessage and its payload inflated back into a
            // JEMPolyToken; a message of another type ends as a wrapped OPFAILED through the
            // generic catch.
            byte []msgdata = JEMTpc.getMsgData((BytesMessage)rcvmsg);
            JEMPolyToken matchpolytoken = (JEMPolyToken)JEMObj.Inflate(msgdata);
            matchpolytoken.Print("receiveReactionResponseMain: received response");
            JEMPolyTuple matchpolytup = matchpolytoken.getInPolyTuple();

            // The reply's port handle is of type RET, built from the return ids, return handle,
            // peids and rid carried in the received token, with no check tuple.
            JEMPortHandle request_jee =
                  new JEMPortHandle("JEMPORTHANDLETYPE_RET", 
                                    matchpolytoken.getRetIid(), 
                                    matchpolytoken.getRetAid(), 
                                    matchpolytoken.getRetJEMHandle(), 
                                    matchpolytoken.getProcessPeid(),
                                    matchpolytoken.getReactionPeid(), 
                                    matchpolytoken.getRid(),
                                    null);   // no chk tup
            // The emit token wraps the received input polytuple together with the whole token.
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
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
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
   // Group-only form: no correlation selector is set, only the originator filter.
   if (appgroupname == null || appgroupname.equals("")) {
        JEMSys.Trace(this, JEMSys.TraceLvl2, 
                    "setListenerForReactionResponse: ERROR: " + 
                    "some input param is null"); 
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARGS");
   }

   setListenerForReactionResponseMain(null, null, null, null, 
                   appgroupname, jemsesslis);
}

public void setListenerForReactionResponse(String iid, String aid, JEMHandle handle, 
                        String prspeid, JEMSessionListener jemsesslis)
       throws JEMException
{

  // Same id checks as receiveReactionResponse; the handle's topic publish name becomes the group.
  if (iid == null || aid == null || handle == null ||
      JEMDfbus.AidIsInvalid(aid) ||
      (JEMDfbus.isDefaultAid(aid) && prspeid == null)) {
         JEMSys.Trace(this, JEMSys.TraceLvl2, 
                    "setListenerForReactionResponse: ERROR: " + 
                    "some input param is invalid"); 
         throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
   }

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

  // The listener is checked before authorization and before any context push, so a refusal here
  // needs no pop.
  if (jemsesslis == null) {
     JEMSys.Trace(this, JEMSys.TraceLvl2, 
            "setMessageListenerMain: ERROR: jemsesslis is null");
     throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARGS");
  }

  if (!JEMObj.IsClass(jemsesslis, 
                      "oracle.aurora.jem.JEMSessionListener")) {
    JEMSys.Trace(this, JEMSys.TraceLvl5, 
             "setMessageListenerMain: msglis not implement javax.jms.MessageListener");
    throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
  }

  checkUserAuthorization();

  try {

        setSessCtx();

        String ixnoriginatoruserid = getSchema().getUserId();

        // Unlike the receive path, a process handle is built only when prspeid is also present,
        // and prspeid fills two of its slots.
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

          // No timeout is set here. After init, start and subscriber creation, a
          // JEMInternalSessionListener wrapping dest and the session listener is attached to dest,
          // and the method returns without waiting for a message.
          dest.InitTpc();
          dest.StartTpcConnection(true);
          dest.CreateDurableSubscriber();

          // Set listener on JEMTpc -- used as JEMSession receiver

          MessageListener msglis = 
             new JEMInternalSessionListener(dest, jemsesslis);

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
         throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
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

   chkpolytuple = JEMPolyTuple.DeepCopy(chkpolytuplePAR);
   // Argument checks run before ids are generated; null ids come from NewIid and NewAid, not the
   // NewId used elsewhere.
   JEMPortHandle.checkCallPortHandle(iid, aid, handle, prspeid, chkpolytuple);

   if (iid == null)
        iid = Dfbus.NewIid();

   if (aid == null)
        aid = Dfbus.NewAid();

   // The aid, given or generated, goes through fixAid with the handle and prspeid.
   aid = JEMDfbus.fixAid(aid, handle, prspeid);

   // The port type is MATCH, which is the type that call(JEMPortHandle, ...) and setTimer require.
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
   throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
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

   // The port is of type CALL and holds only the two peids and the check tuple, with no ids or
   // handle.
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
   throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
  }

  JEMSys.Trace(this, JEMSys.TraceLvl5, 
      "createMatchPortHandle: end");

  return(jee);
}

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
   // Runs without its own context push; createReturnPortHandle supplies it.
   chkpolytuple = JEMPolyTuple.DeepCopy(chkpolytuplePAR);
   JEMPortHandle.checkReturnPortHandle(chandleid,curaid, curhandle, curprspeid, 
                                       retiid,retaid, rethandle, retprspeid, chkpolytuple);

   // Both aids go through fixAid first; the current aid and prspeid are then written with
   // chandleid into the check tuple's call-return tags.
   curaid = JEMDfbus.fixAid(curaid, curhandle, curprspeid);
   retaid = JEMDfbus.fixAid(retaid, rethandle, retprspeid);

   chkpolytuple.FixCallRetTags(chandleid, curaid, curprspeid);

   // The port is of type RET, holding the return ids, return handle and the adjusted check tuple;
   // returnData and callMain's retjee accept this type.
   jee = new JEMPortHandle("JEMPORTHANDLETYPE_RET", retiid, retaid, 
                            rethandle, null, null, null, chkpolytuple);
  } catch (JEMException JEMexc) {
   JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, 
         "createReturnPortHandleInternal: JEM exc");
   throw JEMexc;
  } catch (Exception exc) {
   JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, 
                   "createReturnPortHandleInternal: exc");
   throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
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
   // Wraps the internal builder in a context push and pop.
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
   throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
  }

  JEMSys.Trace(this, JEMSys.TraceLvl5, 
      "createReturnPortHandle: end");

  return(jee);
}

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
   // Same steps as createReturnPortHandleInternal, but the checks come from
   // checkThrowExceptionPortHandle.
   JEMPortHandle.checkThrowExceptionPortHandle(chandleid,curaid, curhandle, curprspeid, 
                                                retiid,retaid, rethandle, retprspeid, chkpolytuple);

   curaid = JEMDfbus.fixAid(curaid, curhandle, curprspeid);
   retaid = JEMDfbus.fixAid(retaid, rethandle, retprspeid);

   chkpolytuple.FixCallRetTags(chandleid, curaid, curprspeid);

   // The port type is EXC, the type throwException requires.
   jee = new JEMPortHandle("JEMPORTHANDLETYPE_EXC", retiid, retaid, 
                            rethandle, null, null, null, chkpolytuple);
  } catch (JEMException JEMexc) {
   JEMSys.Trace(this, JEMSys.TraceLvl5, 
         "createThrowExceptionPortHandleInternal: JEM exc");
   throw JEMexc;
  } catch (Exception exc) {
   JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, 
                   "createThrowExceptionPortHandleInternal: exc");
   throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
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
   // Wraps the internal builder in a context push and pop.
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
   throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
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

   // Checks run on the private copy; only the aid goes through fixAid, and the iid is taken as
   // given.
   JEMPortHandle.checkSndPortHandle(sndiid,sndaid, sndhandle, curprspeid, chkpolytuple);

   sndaid = JEMDfbus.fixAid(sndaid, sndhandle, curprspeid);

   // SND ports are what sendData requires and what returnData and throwException accept as sndjee.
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
   throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
  }

  JEMSys.Trace(this, JEMSys.TraceLvl5, 
      "createSndPortHandle: end");

  return(jee);
}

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

   // A store port has only a check tuple and no ids or handle, yet its type is MATCH like a call
   // port.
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
   throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
  }

  JEMSys.Trace(this, JEMSys.TraceLvl5, 
      "createStorePortHandle: end");

  return(jee);
}

    public JEMEmitToken call(JEMPortHandle jee, JEMPortHandle retjee, JEMPolyTuple excretpolytupPAR, JEMPolyTuple funpolytupPAR, JEMPolyTuple inpolytupPAR, BigDecimal regrxnttl, String descr, long delay, long polytokflags) throws JEMException {
        JEMPolyTuple funpolytup = null;
        JEMPolyTuple inpolytup = null;
        JEMEmitToken request = null;
        JEMSys.Trace(this, JEMSys.TraceLvl5, "call-V1: begin");
        checkUserAuthorization();
        try {
            setSessCtx();
            ValidateSessFlags("JEMSession.call", polytokflags);
            // Only MATCH ports pass, as built by createCallPortHandle; the iid, aid, handle and
            // prspeid for the call are all read from the port.
            if (jee == null || !jee.getCtxType().equals("JEMPORTHANDLETYPE_MATCH")) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, "call-V1: ERROR: invalid jee");
                throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
            }
            // Copied here and again inside callMain.
            funpolytup = JEMPolyTuple.DeepCopy(funpolytupPAR);
            inpolytup = JEMPolyTuple.DeepCopy(inpolytupPAR);
            String iid = jee.getIid();
            String aid = jee.getAid();
            JEMHandle handle = jee.getJEMHandle();
            String prspeid = jee.getProcessPeid();
            request = callMain(iid, aid, handle, retjee, excretpolytupPAR, prspeid, funpolytup, inpolytup, regrxnttl, descr, delay, polytokflags);
            unsetSessCtx();
            return request;
        } catch (JEMException JEMexc) {
            JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "call-V1: JEM exc");
            unsetSessCtx();
            throw JEMexc;
        } catch (Exception exc) {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "call-V1: exc");
            unsetSessCtx();
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
        }
    }

    /**
     * Same as the port-handle call, but without checkUserAuthorization.
     */
    JEMEmitToken callInternal(JEMPortHandle jee, JEMPortHandle retjee, JEMPolyTuple excretpolytupPAR, JEMPolyTuple funpolytupPAR, JEMPolyTuple inpolytupPAR, BigDecimal regrxnttl, String descr, long delay, long polytokflags) throws JEMException {
        JEMPolyTuple funpolytup = null;
        JEMPolyTuple inpolytup = null;
        JEMEmitToken request = null;
        JEMSys.Trace(this, JEMSys.TraceLvl5, "callInternal: begin");
        try {
            setSessCtx();
            ValidateSessFlags("JEMSession.callInternal", polytokflags);
            if (jee == null || !jee.getCtxType().equals("JEMPORTHANDLETYPE_MATCH")) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, "callInternal: ERROR: invalid jee");
                throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
            }
            funpolytup = JEMPolyTuple.DeepCopy(funpolytupPAR);
            inpolytup = JEMPolyTuple.DeepCopy(inpolytupPAR);
            String iid = jee.getIid();
            String aid = jee.getAid();
            JEMHandle handle = jee.getJEMHandle();
            String prspeid = jee.getProcessPeid();
            request = callMain(iid, aid, handle, retjee, excretpolytupPAR, prspeid, funpolytup, inpolytup, regrxnttl, descr, delay, polytokflags);
            unsetSessCtx();
            return request;
        } catch (JEMException JEMexc) {
            JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "callInternal: JEM exc");
            unsetSessCtx();
            throw JEMexc;
        } catch (Exception exc) {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "callInternal: exc");
            unsetSessCtx();
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
        }
    }

    public JEMEmitToken call(String iid, String aid, JEMHandle handle, String prspeid, JEMPolyTuple funpolytupPAR, JEMPolyTuple inpolytupPAR, BigDecimal regrxnttl, String descr, long delay, long polytokflags) throws JEMException {
        JEMEmitToken request = null;
        JEMSys.Trace(this, JEMSys.TraceLvl5, "call-V2: begin");
        checkUserAuthorization();
        try {
            setSessCtx();
            // No return port and no exception return tuple; null ids are generated in callMain.
            request = callMain(iid, aid, handle, null, null, prspeid, funpolytupPAR, inpolytupPAR, regrxnttl, descr, delay, polytokflags);
            unsetSessCtx();
            return request;
        } catch (JEMException JEMexc) {
            JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "call-V2: JEM exc");
            unsetSessCtx();
            throw JEMexc;
        } catch (Exception exc) {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "call-V2: exc");
            unsetSessCtx();
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
        }
    }

    public JEMEmitToken call(JEMHandle handle, String prspeid, JEMPolyTuple funpolytupPAR, JEMPolyTuple inpolytupPAR, BigDecimal regrxnttl, String descr, long delay, long polytokflags) throws JEMException {
        JEMEmitToken request = null;
        JEMSys.Trace(this, JEMSys.TraceLvl5, "call-V3: begin");
        checkUserAuthorization();
        try {
            setSessCtx();
            // Both ids are null, so callMain generates a fresh iid and aid for every call through
            // this form.
            request = callMain(null, null, handle, null, null, prspeid, funpolytupPAR, inpolytupPAR, regrxnttl, descr, delay, polytokflags);
            unsetSessCtx();
            return request;
        } catch (JEMException JEMexc) {
            JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "call-V3: JEM exc");
            unsetSessCtx();
            throw JEMexc;
        } catch (Exception exc) {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "call-V3: exc");
            unsetSessCtx();
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
        }
    }

    public JEMEmitToken call(JEMHandle handle, String prspeid, Class[] inclasstypes, Object[] inobjs, String descr, long delay, long polytokflags) throws JEMException {
        JEMEmitToken request = null;
        JEMSys.Trace(this, JEMSys.TraceLvl5, "call-V4: begin");
        checkUserAuthorization();
        try {
            setSessCtx();
            // The signature is built from the classes and the input from the objects with null
            // indexes; no TTL is passed.
            JEMPolyTuple funpolytupPAR = JEMPolyTuple.newFunPolyTuple(inclasstypes);
            JEMPolyTuple inpolytupPAR = JEMPolyTuple.newInPolyTuple(null, inobjs);
            request = callMain(null, null, handle, null, null, prspeid, funpolytupPAR, inpolytupPAR, null, descr, delay, polytokflags);
            unsetSessCtx();
            return request;
        } catch (JEMException JEMexc) {
            JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "call-V4: JEM exc");
            unsetSessCtx();
            throw JEMexc;
        } catch (Exception exc) {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "call-V4: exc");
            unsetSessCtx();
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
        }
    }

    public JEMEmitToken call(String iid, String aid, JEMHandle handle, String prspeid, Class[] inclasstypes, Object[] inobjs, String descr, long delay, long polytokflags) throws JEMException {
        JEMEmitToken request = null;
        JEMSys.Trace(this, JEMSys.TraceLvl5, "call-V5: begin");
        checkUserAuthorization();
        try {
            setSessCtx();
            JEMPolyTuple funpolytupPAR = JEMPolyTuple.newFunPolyTuple(inclasstypes);
            JEMPolyTuple inpolytupPAR = JEMPolyTuple.newInPolyTuple(null, inobjs);
            request = callMain(iid, aid, handle, null, null, prspeid, funpolytupPAR, inpolytupPAR, null, descr, delay, polytokflags);
            unsetSessCtx();
            return request;
        } catch (JEMException JEMexc) {
            JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "call-V5: JEM exc");
            unsetSessCtx();
            throw JEMexc;
        } catch (Exception exc) {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "call-V5: exc");
            unsetSessCtx();
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
        }
    }

    public JEMEmitToken call(String iid, String aid, JEMHandle handle, String prspeid, Class[] inclasstypes, int[] inindxs, Object[] inobjs, String descr, long delay, long polytokflags) throws JEMException {
        JEMEmitToken request = null;
        JEMSys.Trace(this, JEMSys.TraceLvl5, "call-V6: begin");
        checkUserAuthorization();
        try {
            setSessCtx();
            // Same as the previous form, but with explicit input indexes.
            JEMPolyTuple funpolytupPAR = JEMPolyTuple.newFunPolyTuple(inclasstypes);
            JEMPolyTuple inpolytupPAR = JEMPolyTuple.newInPolyTuple(inindxs, inobjs);
            request = callMain(iid, aid, handle, null, null, prspeid, funpolytupPAR, inpolytupPAR, null, descr, delay, polytokflags);
            unsetSessCtx();
            return request;
        } catch (JEMException JEMexc) {
            JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "call-V6: JEM exc");
            unsetSessCtx();
            throw JEMexc;
        } catch (Exception exc) {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "call-V6: exc");
            unsetSessCtx();
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
        }
    }

    public JEMEmitToken call(String iid, String aid, JEMHandle handle, JEMPortHandle retjee, JEMPolyTuple excretpolytupPAR, String prspeid, JEMPolyTuple funpolytupPAR, JEMPolyTuple inpolytupPAR, BigDecimal regrxnttl, String descr, long delay, long polytokflags) throws JEMException {
        JEMEmitToken request = null;
        JEMSys.Trace(this, JEMSys.TraceLvl5, "call-V7: begin");
        checkUserAuthorization();
        try {
            setSessCtx();
            // The full form; retjee and excretpolytupPAR reach callMain unchanged.
            request = callMain(iid, aid, handle, retjee, excretpolytupPAR, prspeid, funpolytupPAR, inpolytupPAR, regrxnttl, descr, delay, polytokflags);
            unsetSessCtx();
            return request;
        } catch (JEMException JEMexc) {
            JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "call-V7: JEM exc");
            unsetSessCtx();
            throw JEMexc;
        } catch (Exception exc) {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "call-V7: exc");
            unsetSessCtx();
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
        }
    }

    // Validates the call arguments, queues a call token and returns the emit token describing it.
    JEMEmitToken callMain(String iid, String aid, JEMHandle handle, JEMPortHandle retjee, JEMPolyTuple excretpolytupPAR, String prspeid, JEMPolyTuple funpolytupPAR, JEMPolyTuple inpolytupPAR, BigDecimal regrxnttl, String descr, long delay, long polytokflags) throws JEMException {
        JEMPolyTuple funpolytup = null;
        JEMPolyTuple inpolytup = null;
        JEMPolyTuple excretpolytup = null;
        JEMPolyTuple chkretpolytup = null;
        JEMTuple rettup = null;
        JEMEmitToken request = null;
        // A one-element array because JEMSys.Bis updates the flags through the array.
        long[] handleflags = new long[1];
        // Return ids used when no RET port is given; they equal the JEMORIGINIID and JEMORIGINAID
        // texts.
        String retiid = "JEMORIGINIID";
        String retaid = "JEMORIGINAID";
        JEMHandle rethandle = null;
        JEMSys.Trace(this, JEMSys.TraceLvl5, "callMain: begin");
        try {
            funpolytup = JEMPolyTuple.DeepCopy(funpolytupPAR);
            inpolytup = JEMPolyTuple.DeepCopy(inpolytupPAR);
            excretpolytup = JEMPolyTuple.DeepCopy(excretpolytupPAR);
            ValidateSessFlags("JEMSession.callMain", polytokflags);
            long[] newpolytokflags = new long[1];
            // A signature needs arguments, and it may not be shorter than the input: 3 against 2
            // passes, 2 against 3 is refused.
            if (funpolytup != null && inpolytup == null) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, "callMain: ERROR: invalid funpolytup != null && inpolytup == null");
                throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
            }
            if (funpolytup != null && inpolytup != null && funpolytup.getSize() < inpolytup.getSize()) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, "callMain: ERROR: funpolytup and inpolytup defer in size");
                throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
            }
            // Tags are rewritten before the signature is derived from the input, so a derived
            // signature takes on the rewritten tags.
            if (funpolytup != null) {
                funpolytup.FixCallInTags(Dfbus, prspeid, true);
            }
            if (inpolytup != null) {
                inpolytup.FixCallInTags(Dfbus, prspeid, true);
            }
            if (funpolytup == null && inpolytup != null) {
                funpolytup = inpolytup.BuildFunPolyTuple(prspeid);
            }
            // A signature, given or derived, must consist of TUPTYPE_FUNSIGN tuples only, be
            // valid, and have no constant, duplicate, object, global or interaction tags, no null
            // index, and every data value null.
            if (funpolytup != null && (!funpolytup.HasAllTypes("TUPTYPE_FUNSIGN") || funpolytup.IsInvalid() || funpolytup.HasAnyConstTags() || funpolytup.HasDupTags() || funpolytup.HasAnyObjTags() || funpolytup.HasAnyGlbTags() || funpolytup.HasAnyIxnTags() || funpolytup.HasAnyNullIndx() || !funpolytup.HasAllNullDataValue())) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, "callMain: ERROR: invalid fun polytup");
                throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
            }
            // Given ids must be valid; null ids are generated further down.
            if (iid != null && Dfbus.IidIsInvalid(iid)) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, "callMain: ERROR: invalid iid");
                throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
            }
            if (aid != null && JEMDfbus.AidIsInvalid(aid)) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, "callMain: ERROR: invalid aid");
                throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
            }
            // Only EJB, queue and topic handles pass, and prspeid must be non-empty.
            if (prspeid == null || prspeid.equals("") || handle == null || (handle.getType() != JEMHandle.JEMHANDLETYPE_EJB && handle.getType() != JEMHandle.JEMHANDLETYPE_QUE && handle.getType() != JEMHandle.JEMHANDLETYPE_TPC)) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, "callMain: ERROR: prspeid is null or handle is null or handle is not of EJB type");
                throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
            }
            // A null primary key is filled with a fresh id, which is set on the caller's handle
            // object itself. Queue and topic handles keep a null key, and an entity EJB handle is
            // rejected instead.
            if (handle.IsPrimaryKeyNull() && handle.getType() != JEMHandle.JEMHANDLETYPE_QUE && handle.getType() != JEMHandle.JEMHANDLETYPE_TPC) {
                JEMSys.Trace(this, JEMSys.TraceLvl5, "callMain: !handle primary key; fixPK");
                if (handle.getType() == JEMHandle.JEMHANDLETYPE_EJB && handle.getEJBType() == JEMHandle.JEMHANDLEEJBTYPE_ENTITY && handle.IsPrimaryKeyNull()) {
                    JEMSys.Trace(this, JEMSys.TraceLvl2, "JEMHandle: ERROR: ejbtype ENTITY and primary key is null");
                    throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
                }
                String newpkstr = Dfbus.NewId();
                handle.setPrimaryKey(newpkstr);
            }
            // Arguments must consist of TUPTYPE_CALL tuples only, be valid, have no constant,
            // duplicate, object, global or interaction tags, and hold only serializable data.
            if (inpolytup != null && (!inpolytup.HasAllTypes("TUPTYPE_CALL") || inpolytup.IsInvalid() || inpolytup.HasAnyConstTags() || inpolytup.HasDupTags() || inpolytup.HasAnyObjTags() || inpolytup.HasAnyGlbTags() || inpolytup.HasAnyIxnTags() || inpolytup.HasAnyNonSerializableData())) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, "callMain: ERROR: invalid in polytup");
                throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
            }
            // The exception return tuple is checked only when a return port is also given; it must
            // be of RET type, and its tags must not differ from the port's check tuple under
            // partial comparison.
            if (retjee != null && excretpolytup != null) {
                if (excretpolytup != null && (!excretpolytup.HasAllTypes("TUPTYPE_RET") || excretpolytup.IsInvalid() || excretpolytup.HasAnyConstTags() || excretpolytup.HasAnyGlbTags() || excretpolytup.HasAnyIxnTags() || excretpolytup.HasAnyObjTags() || excretpolytup.HasAnyNonSerializableData())) {
                    JEMSys.Trace(this, JEMSys.TraceLvl2, "callMain: ERROR: invalid excret tup");
                    throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
                }
                chkretpolytup = retjee.getChkPolyTuple();
                if (JEMPolyTuple.CmpByTag(chkretpolytup, excretpolytup, JEMPolyTuple.POLYCMP_PARTIAL) == JEMPolyTuple.POLYCMP_NEQ) {
                    JEMSys.Trace(this, JEMSys.TraceLvl2, "callMain: ERROR: invalid return tag");
                    throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
                }
            }
            // Missing ids are generated with Dfbus.NewId.
            if (iid == null) {
                iid = Dfbus.NewId();
            } else if (!JEMSys.Bit(polytokflags, 131072L)) {
                newpolytokflags[0] = polytokflags;
                polytokflags = newpolytokflags[0];
            }
            if (aid == null) {
                aid = Dfbus.NewId();
            } else if (!JEMSys.Bit(polytokflags, 262144L)) {
                newpolytokflags[0] = polytokflags;
                polytokflags = newpolytokflags[0];
            }
            // Runs after generation, against the final handle and prspeid.
            aid = JEMDfbus.fixAid(aid, handle, prspeid);
            // 4L is JEMFLAG_RXNMATDIRECT: only a JAVAOBJ handle passes, and the 1L flag bit is
            // then set on the caller's own handle object.
            if (JEMSys.Bit(polytokflags, 4L)) {
                if (handle.getType() != JEMHandle.JEMHANDLETYPE_JAVAOBJ) {
                    JEMSys.Trace(this, JEMSys.TraceLvl2, "callMain: ERROR: invalid handle");
                    throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
                }
                handleflags[0] = handle.getFlags();
                JEMSys.Bis(handleflags, 1L);
                handle.setFlags(handleflags[0]);
            }
            // A RET port replaces the origin defaults with its ids, handle and check tuple; a port
            // of any other type leaves the defaults in place.
            if (retjee != null && retjee.getCtxType().equals("JEMPORTHANDLETYPE_RET")) {
                retiid = retjee.getIid();
                retaid = retjee.getAid();
                rethandle = retjee.getJEMHandle();
                chkretpolytup = retjee.getChkPolyTuple();
            }
            // A CALL operation of type ACTION with prspeid in both peid slots; the return check
            // tuple is the one taken from retjee above, or null.
            JEMPolyToken polytoken = new JEMPolyToken(delay, "TOKOP_CALL", "TOKTYPE_ACTION", "TOKRS_IXNNORMAL", iid, aid, retiid, retaid, handle, rethandle, prspeid, prspeid, null, funpolytup, inpolytup, chkretpolytup, null, polytokflags);
            polytoken.setDescription(descr);
            polytoken.setReactionTtl(CalcTtl(regrxnttl));
            polytoken.setIxnOriginatorUserId(getSchema().getUserId());
            // The exception return tuple rides on the token only when a return port was given.
            if (retjee != null) {
                polytoken.setExcRetPolyTuple(excretpolytup);
            }
            // Destination info is applied before the deferred enqueue.
            JEMDfbus.fixEnqDest(polytoken, EnqDestInfo);
            Dfbus.EnqPolyTokenDefer(polytoken, polytokflags);
            // The returned port carries the final iid and aid, generated or passed through fixAid,
            // so the caller learns which ids the call used.
            JEMPortHandle request_jee = new JEMPortHandle("JEMPORTHANDLETYPE_MATCH", iid, aid, handle, prspeid, null, null, null);
            request = new JEMEmitToken("JEMEMITTOKENTYPE_SESSION_CALL", request_jee, funpolytup, inpolytup, null, null, polytoken);
        } catch (JEMException JEMexc) {
            JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "callMain: JEM exc");
            throw JEMexc;
        } catch (Exception exc) {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "callMain: exc");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
        }
        JEMSys.Trace(this, JEMSys.TraceLvl5, "callMain: end");
        return request;
    }

    // **
    // ** Tuple handling section
    // **

    public JEMEmitToken returnData
        (
        JEMPortHandle jee,
        JEMTuple rettupPAR,
        JEMPortHandle sndjee,
        JEMPolyTuple sndpolytupPAR,
        String descr,
        long delay,
        long polytokflags
        ) throws JEMException
        {
        JEMTuple rettup = null;
        JEMPolyTuple sndpolytup = null;
        JEMEmitToken request = null;
        String retiid;
        String retaid;
        JEMHandle rethandle;
        JEMPolyTuple chkpolytup;
        final String orig = "returnData-V1";

        JEMSys.Trace(this, JEMSys.TraceLvl5, orig + ": begin");
        checkUserAuthorization();
        try {
            setSessCtx();

            // *
            // * Check some formal parameters in the signature version 1, JEMPortHandle style
            // *
            ValidateSessFlags("JEMSession.returnData", polytokflags);
            // Only RET ports pass, as built by createReturnPortHandle.
            if ((jee == null) 
                || !jee.getCtxType().equals("JEMPORTHANDLETYPE_RET"))
                {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid jee");
                throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
                }
            // A send port is optional, but if present it must be of type SND.
            if ((sndjee != null) 
                && !sndjee.getCtxType().equals("JEMPORTHANDLETYPE_SND"))
                {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid sndjee");
                throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
                }
            rettup = JEMTuple.DeepCopy(rettupPAR);
            sndpolytup = JEMPolyTuple.DeepCopy(sndpolytupPAR);
            // **
            // ** collect args from the return port handle
            // **
            retiid = jee.getIid();
            // The return ids, handle and check tuple all come from the port.
            retaid = jee.getAid();
            rethandle = jee.getJEMHandle();
            chkpolytup = jee.getChkPolyTuple();
            request = returnDataMain(retiid, retaid, rethandle, chkpolytup,
                         rettup, sndjee, sndpolytup, descr, delay, 
                         polytokflags);
            unsetSessCtx();
            } // end-try
        catch (JEMException JEMexc) 
            { 
            JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, orig + ": JEM exc");
            unsetSessCtx();
            throw(JEMexc); 
            }
        catch (Exception exc) 
            {   
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, orig + ": exc");
            unsetSessCtx();
            throw(new JEMException(JEMException.JEMEXC_OPFAILED, "", exc)); 
            }
        JEMSys.Trace(this, JEMSys.TraceLvl5, orig + ": end");
        return(request);
        } // end method returnData

    // **
    // * Version 2 of returnData, taking the parts of the return port
    // * directly instead of a JEMPortHandle. returnDataMain does all the work.
    // **

    JEMEmitToken returnData
        (
        String retiid,
        String retaid,
        JEMHandle rethandle,
        JEMPolyTuple chkpolytup,
        JEMTuple rettupPAR,
        JEMPortHandle sndjee,
        JEMPolyTuple sndpolytupPAR,
        String descr,
        long delay,
        long polytokflags
        ) throws JEMException
        {
        JEMEmitToken request = null;
        final String orig = "returnData-V2";

        JEMSys.Trace(this, JEMSys.TraceLvl5, orig + ": begin");
        checkUserAuthorization();
        try {
            setSessCtx();
            // Package form taking the port's parts directly; the copies and checks happen in
            // returnDataMain.
            request = returnDataMain(retiid, retaid, rethandle, chkpolytup,
                            rettupPAR, sndjee, sndpolytupPAR, descr, delay, 
                            polytokflags);
            unsetSessCtx();
            } // end-try
        catch (JEMException JEMexc) 
            { 
            JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, orig + ": JEM exc");
            unsetSessCtx();
            throw(JEMexc); 
            }
        catch (Exception exc) 
            {   
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, orig + ": exc");
            unsetSessCtx();
            throw(new JEMException(JEMException.JEMEXC_OPFAILED, "", exc)); 
            }
        return(request);
        } // end method returnData-V2

    // ******
    // * returnDataMain method does the real work of returning data
    // * to a session.
    // ******

    JEMEmitToken returnDataMain
        (
        String retiid,
        String retaid,
        JEMHandle rethandle,
        JEMPolyTuple chkpolytup,
        JEMTuple rettupPAR,
        JEMPortHandle sndjee,
        JEMPolyTuple sndpolytupPAR,
        String descr,
        long delay,
        long polytokflags
        ) throws JEMException
        {
        JEMPolyTuple retpolytup = null;
        JEMPolyTuple sndpolytup = null;
        JEMTuple rettup = null;
        JEMPolyToken polytoken;
        JEMEmitToken request = null;
        final String orig = "returnDataMain";

        JEMSys.Trace(this, JEMSys.TraceLvl5, orig + ": begin");
        try {

            // **
            // ** First, validate arguments
            // **
            rettup = JEMTuple.DeepCopy(rettupPAR);
            sndpolytup = JEMPolyTuple.DeepCopy(sndpolytupPAR);
            ValidateSessFlags("JEMSession.returnDataMain", polytokflags);
            // A return tuple is required.
            if (rettup == null) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid ret tup");
                throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
                }
            // *
            // * Sanity-check iid and aid ...
            // *
            if (   (retiid == null) 
                || Dfbus.IidIsInvalid(retiid) 
               ) {
                // Return ids must be present and valid; nothing is generated on this path.
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid retiid");
                throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
                }

            if (   (retaid == null) 
                || JEMDfbus.AidIsInvalid(retaid)
                ) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid retaid");
                throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
                }

            if (rethandle == null) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: rethandle == null");
                throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
                }
            // The return handle must carry a primary key; it is not filled in here.
            if (rethandle.IsPrimaryKeyNull()) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid handle primary key");
                throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
                }
            // Only EJB handles are accepted. The trace reports any other type as not of EJB
            // type.
            if (rethandle.getType() != JEMHandle.JEMHANDLETYPE_EJB) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid handle type not of EJB type");
                throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
                }
            if ((sndjee != null) 
                && !sndjee.getCtxType().equals("JEMPORTHANDLETYPE_SND"))
                {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid sndjee");
                throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
                }

            // The single tuple is wrapped into a TUPTYPE_RET polytuple so that the polytuple
            // checks apply to it.
            retpolytup = new JEMPolyTuple("TUPTYPE_RET");
            retpolytup.AddTuple(rettup);

            // Return data may not carry constant, duplicate, global, interaction or object tags
            // and must be serializable.
            if (   (retpolytup != null)
                && (   !retpolytup.HasAllTypes("TUPTYPE_RET")
                    || retpolytup.IsInvalid()
                    || retpolytup.HasAnyConstTags()
                    || retpolytup.HasDupTags()
                    || retpolytup.HasAnyGlbTags()
                    || retpolytup.HasAnyIxnTags()
                    || retpolytup.HasAnyObjTags()
                    || retpolytup.HasAnyNonSerializableData()
                   )
               ) 
                {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid ret tup");
                throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
                }

            // * Tag check against the check polytuple
            if (chkpolytup == null) {
                // if unspecified return data goes back at return tagging level
                chkpolytup = retpolytup;
                }
            // If the port gave no check polytuple, chkpolytup was set to retpolytup just above, so
            // the return data is compared with itself. A CmpByTag result of POLYCMP_NEQ in mode
            // POLYCMP_PARTIAL rejects the return.
            if (JEMPolyTuple.CmpByTag(chkpolytup, retpolytup,
                                       JEMPolyTuple.POLYCMP_PARTIAL) == JEMPolyTuple.POLYCMP_NEQ) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid return tag");
                throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
                } 

            // Send data is checked only when both a send port and a send tuple are given; a send
            // port without a tuple still has its ids and handle recorded on the token below.
            if ((sndjee != null) && (sndpolytup != null)) {
                if (   !sndpolytup.HasAllTypes("TUPTYPE_SND")
                    || sndpolytup.IsInvalid()
                    || sndpolytup.HasAnyConstTags()
                    || sndpolytup.HasAnyNonSerializableData()
                   )
                    {
                    JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid snd polytup");
                    throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
                    }

                // tag check against the send port's check polytuple

                JEMPolyTuple chksndpolytup = sndjee.getChkPolyTuple();
                if (JEMPolyTuple.CmpByTag(chksndpolytup, sndpolytup,
                       JEMPolyTuple.POLYCMP_PARTIAL) == JEMPolyTuple.POLYCMP_NEQ) {
                    JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid snd tag");
                    throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
                    }                
                } // end sndpolytup validation

            // **
            // ** End argument validation
            // **
            polytoken = new JEMPolyToken
                (delay, "TOKOP_RET", "TOKTYPE_DATA",
                 "TOKRS_NORMAL", retiid, retaid, null, null,
                 rethandle, null, null, null, null, null,
                 retpolytup, null, null, polytokflags);
            // The token is a RET operation of type DATA with reason TOKRS_NORMAL; the return
            // polytuple sits in the input polytuple slot and no peids are set.
            polytoken.setDescription(descr);

            // **
            // ** If sndport, record its send info in the token
            // **
            if (sndjee != null) {
                // The send port's check tuple, handle and ids travel on the token with the send
                // polytuple, which may be null.
                polytoken.setChkSndPolyTuple(sndjee.getChkPolyTuple());
                polytoken.setSndHandle(sndjee.getJEMHandle());
                polytoken.setSndIid(sndjee.getIid());
                polytoken.setSndAid(sndjee.getAid());
                polytoken.setSndPolyTuple(sndpolytup);
                } // end sndport odds and ends

            // **
            // * Queue the token for deferred delivery
            // ** 
            JEMDfbus.fixEnqDest(polytoken, EnqDestInfo);
            Dfbus.EnqPolyTokenDefer(polytoken, polytokflags);

            // **
            // * Put token info in request, return to caller
            // **
            JEMPortHandle request_jee = new JEMPortHandle
                ("JEMPORTHANDLETYPE_RET", retiid, retaid, rethandle,
                                    null, null, null, null);
            // The emit token reports the return port and the wrapped return data along with the
            // queued token.
            request = new JEMEmitToken
                ("JEMEMITTOKENTYPE_SESSION_RET", request_jee, null, retpolytup,            
                 null, null, polytoken);
            }
        catch (JEMException JEMexc) 
            { 
            JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, orig + ": JEM exc");
            throw(JEMexc); 
            }
        catch (Exception exc) 
            {   
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, orig + ": exc"); 
            throw(new JEMException(JEMException.JEMEXC_OPFAILED, "", exc)); 
            }
        JEMSys.Trace(this, JEMSys.TraceLvl5, orig + ":end");
        return(request);
        } // end-method returnDataMain
    
    // **
    // ** Exception handling section
    // **

    public JEMEmitToken throwException
        (
        JEMPortHandle jee,
        JEMTuple exctupPAR,
        JEMPortHandle sndjee,
        JEMPolyTuple sndpolytupPAR,
        String descr,
        long delay,
        long polytokflags
        ) throws JEMException
        {
        JEMTuple exctup = null;
        JEMEmitToken request = null;
        String retiid;
        String retaid;
        JEMHandle rethandle;
        JEMPolyTuple chkpolytup;
        final String orig = "throwException";

        JEMSys.Trace(this, JEMSys.TraceLvl5, orig + ": begin");
        checkUserAuthorization();
        try {
            setSessCtx();

            // *
            // * Check some formal parameters in the signature version 1, JEMPortHandle style
            // *
            ValidateSessFlags("JEMSession.throwException", polytokflags);
            // Only EXC ports pass, as built by createThrowExceptionPortHandle.
            if ((jee == null) 
                || !jee.getCtxType().equals("JEMPORTHANDLETYPE_EXC"))
                {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid jee");
                throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
                }
            if ((sndjee != null) 
                && !sndjee.getCtxType().equals("JEMPORTHANDLETYPE_SND"))
                {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid sndjee");
                throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
                }
            // * main makes the deep copies and does the remaining checks
            // **
            // ** collect args from the exception port handle
            // **
            retiid = jee.getIid();
            retaid = jee.getAid();
            rethandle = jee.getJEMHandle();
            chkpolytup = jee.getChkPolyTuple();
            // The exception ids, handle and check tuple come from the port; throwExceptionMain
            // does the rest.
            request = throwExceptionMain(retiid, retaid, rethandle, chkpolytup,
                          exctupPAR, sndjee, sndpolytupPAR, descr, delay, 
                          polytokflags);
            unsetSessCtx();
            } // end-try
        catch (JEMException JEMexc) 
            { 
            JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, orig + ": JEM exc");
            unsetSessCtx();
            throw(JEMexc); 
            }
        catch (Exception exc) 
            {   
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, orig + ": exc");
            unsetSessCtx();
            throw(new JEMException(JEMException.JEMEXC_OPFAILED, "", exc)); 
            }
        JEMSys.Trace(this, JEMSys.TraceLvl5, orig + ": end");
        return(request);
        } // end method throwException
        
    JEMEmitToken throwException
        (
        String retiid,
        String retaid,
        JEMHandle rethandle,
        JEMPolyTuple chkpolytup,
        JEMTuple exctupPAR,
        JEMPortHandle sndjee,
        JEMPolyTuple sndpolytupPAR,
        String descr,
        long delay,
        long polytokflags
        ) throws JEMException
        {
        JEMEmitToken request = null;
        final String orig = "throwException-V2";

        JEMSys.Trace(this, JEMSys.TraceLvl5, orig + ": begin");
        checkUserAuthorization();
        try {
            setSessCtx();
            // Package form taking the port's parts directly.
            request = throwExceptionMain(retiid, retaid, rethandle, chkpolytup,
                        exctupPAR, sndjee, sndpolytupPAR, descr, delay, 
                        polytokflags);
            unsetSessCtx();
            } // end-try
        catch (JEMException JEMexc) 
            { 
            JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, orig + ": JEM exc");
            unsetSessCtx();
            throw(JEMexc); 
            }
        catch (Exception exc) 
            {   
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, orig + ": exc");
            unsetSessCtx();
            throw(new JEMException(JEMException.JEMEXC_OPFAILED, "", exc)); 
            }
        return(request);
        } // end method throwException-V2

    JEMEmitToken throwExceptionMain
        (
        String retiid,
        String retaid,
        JEMHandle rethandle,
        JEMPolyTuple chkpolytup,
        JEMTuple exctupPAR,
        JEMPortHandle sndjee,
        JEMPolyTuple sndpolytupPAR,
        String descr,
        long delay,
        long polytokflags
        ) throws JEMException
        {
        JEMPolyTuple excpolytup = null;
        JEMPolyTuple sndpolytup = null;
        JEMTuple exctup = null;
        JEMPolyToken polytoken;
        JEMEmitToken request = null;
        final String orig = "throwExceptionMain";

        JEMSys.Trace(this, JEMSys.TraceLvl5, orig + ": begin");
        try {

            // **
            // ** First, validate arguments
            // **
            if (exctupPAR == null) {
                // Checked before copying, whereas returnDataMain copies first and checks the copy.
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid ret tup");
                throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
                }
            exctup = JEMTuple.DeepCopy(exctupPAR);
            sndpolytup = JEMPolyTuple.DeepCopy(sndpolytupPAR);
            ValidateSessFlags("JEMSession.throwExceptionMain", polytokflags);

            // *
            // * Sanity-check iid and aid ...
            // *
            if (   (retiid == null) 
                || Dfbus.IidIsInvalid(retiid) 
               ) {
                // The exception ids must be present and valid, and the handle must be an EJB
                // handle with a primary key, as on the return path.
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid retiid");
                throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
                }

            if (   (retaid == null) 
                || JEMDfbus.AidIsInvalid(retaid)
                ) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid retaid");
                throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
                }

            if (rethandle == null) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: handle == null");
                throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
                }
            if (rethandle.IsPrimaryKeyNull()) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid handle primary key");
                throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
                }
            if (rethandle.getType() != JEMHandle.JEMHANDLETYPE_EJB) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: handle type not of EJB type");
                throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
                }
            if ((sndjee != null) 
                && !sndjee.getCtxType().equals("JEMPORTHANDLETYPE_SND"))
                {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid sndjee");
                throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
                }

            // Wrapped into a TUPTYPE_EXC polytuple, which, unlike return data, must also hold at
            // least one exception selector.
            excpolytup = new JEMPolyTuple("TUPTYPE_EXC");
            excpolytup.AddTuple(exctup);

            if (   (excpolytup != null)
                && (   !excpolytup.HasAllTypes("TUPTYPE_EXC")
                    || excpolytup.IsInvalid()
                    || excpolytup.HasAnyConstTags()
                    || excpolytup.HasDupTags()
                    || excpolytup.HasAnyGlbTags()
                    || excpolytup.HasAnyIxnTags()
                    || excpolytup.HasAnyObjTags()
                    || !excpolytup.HasAnyExcSelector()
                    || excpolytup.HasAnyNonSerializableData()
                   )
               ) 
                {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid exc polytup");
                throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
                } 

            // With no check tuple from the port, the exception data is compared with itself.
            if (chkpolytup == null) {
                // if unspecified the exc token passes on at tag level of polytuple
                chkpolytup = excpolytup;
                }
            // With no check polytuple from the port, the exception data is compared with itself,
            // so only the POLYCMP_PARTIAL comparison rule can reject it.
            if (JEMPolyTuple.CmpByTag(chkpolytup, excpolytup,
                                       JEMPolyTuple.POLYCMP_PARTIAL) == JEMPolyTuple.POLYCMP_NEQ) {
                JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid exc tag");
                throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
                } 

            if ((sndjee != null) && (sndpolytup != null)) {
                if (   !sndpolytup.HasAllTypes("TUPTYPE_SND")
                    || sndpolytup.IsInvalid()
                    || sndpolytup.HasAnyConstTags()
                    || sndpolytup.HasAnyNonSerializableData()
                   )
                    {
                    JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid snd polytup");
                    throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
                    }

                // tag check against the send port's check polytuple

                JEMPolyTuple chksndpolytup = sndjee.getChkPolyTuple();
                if (JEMPolyTuple.CmpByTag(chksndpolytup, sndpolytup,
                       JEMPolyTuple.POLYCMP_PARTIAL) == JEMPolyTuple.POLYCMP_NEQ) {
                    JEMSys.Trace(this, JEMSys.TraceLvl2, orig + ": ERROR: invalid snd tag");
                    throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
                    }                
                } // end sndpolytup validation

            // **
            // ** End argument validation
            // **
            polytoken = new JEMPolyToken
                (delay, "TOKOP_EXC", "TOKTYPE_DATA",
                 "TOKRS_EXC", retiid, retaid, null, null,
                 rethandle, null, null, null, null, null,
                 excpolytup, null, null, polytokflags);
            // The token is an EXC operation of type DATA with reason TOKRS_EXC, laid out otherwise
            // like a return token.
            polytoken.setDescription(descr);

            // **
            // ** If sndport, record its send info in the token
            // **
            if (sndjee != null) {
                polytoken.setChkSndPolyTuple(sndjee.getChkPolyTuple());
                polytoken.setSndHandle(sndjee.getJEMHandle());
                polytoken.setSndIid(sndjee.getIid());
                polytoken.setSndAid(sndjee.getAid());
                polytoken.setSndPolyTuple(sndpolytup);
                } // end sndport odds and ends

            // **
            // * Queue the token for deferred delivery
            // **
            JEMDfbus.fixEnqDest(polytoken, EnqDestInfo);
            // Destination info is applied before the deferred enqueue, as for return tokens.
            Dfbus.EnqPolyTokenDefer(polytoken, polytokflags);

            // **
            // * Put token info in request, return to caller
            // **
            JEMPortHandle request_jee = new JEMPortHandle
                ("JEMPORTHANDLETYPE_EXC", retiid, retaid, rethandle,
                          null, null, null, null);
            request = new JEMEmitToken
                ("JEMEMITTOKENTYPE_SESSION_EXC", request_jee, null, excpolytup,
                         null, null, polytoken);
            }
        catch (JEMException JEMexc) 
            { 
            JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, orig + ": JEM exc");
            throw(JEMexc); 
            }
        catch (Exception exc) 
            {   
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, orig + ": exc");
            throw(new JEMException(JEMException.JEMEXC_OPFAILED, "", exc)); 
            }
        JEMSys.Trace(this, JEMSys.TraceLvl5, orig + ": end");
        return(request);
        } // end-method throwExceptionMain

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
      // Only SND ports pass, as built by createSndPortHandle.
      if(sndjee == null || !sndjee.getCtxType().equals("JEMPORTHANDLETYPE_SND"))
      {
        JEMSys.Trace(this, JEMSys.TraceLvl2, "sendData: ERROR: invalid jee");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }
      sndtup = JEMTuple.DeepCopy(sndtupPAR);

      String retiid = sndjee.getIid();
      String retaid = sndjee.getAid();
      JEMHandle rethandle = sndjee.getJEMHandle();
      JEMPolyTuple chkpolytup = sndjee.getChkPolyTuple();
      // Calls the String form, which runs checkUserAuthorization and setSessCtx a second time on
      // this path.
      request = sendData(retiid, retaid, rethandle, chkpolytup, sndtup, descr, delay, polytokflags);
      unsetSessCtx();
    }catch(JEMException JEMexc){
      JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "sendData: JEM exc");
      unsetSessCtx();
      throw JEMexc;
    }catch(Exception exc){
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "sendData: exc");
      unsetSessCtx();
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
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
      // The String form reaches sendDataMain after its own authorization check and context push.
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
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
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
    // No checkUserAuthorization here, unlike sendData; otherwise the same steps.
    try{
      setSessCtx();
      ValidateSessFlags("JEMSession.sendDataInternal", polytokflags);
      if(sndjee == null || !sndjee.getCtxType().equals("JEMPORTHANDLETYPE_SND"))
      {
        JEMSys.Trace(this, JEMSys.TraceLvl2, "sendDataInternal: ERROR: invalid jee");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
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
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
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
      // Reaches sendDataMain directly, without the authorization check of the public path.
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
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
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
      // A null tuple is refused with NULL_ARGS after copying.
      if(sndtup == null)
      {
        // null sndtup parameter is invalid...
        JEMSys.Trace(null, JEMSys.TraceLvl5, "sendDataMain: !sndtupPAR; ret");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARGS");
      }
      // Send ids must be present and valid; none are generated on this path.
      if(sndiid == null || Dfbus.IidIsInvalid(sndiid))
      {
        // sndiid is invalid...
        JEMSys.Trace(null, JEMSys.TraceLvl2, "sendDataMain: ERROR: invalid iid");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }
      if(sndaid == null || JEMDfbus.AidIsInvalid(sndaid))
      {
        // sndaid is invalid...
        JEMSys.Trace(null, JEMSys.TraceLvl2, "sendDataMain: ERROR: invalid aid");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }
      // Process parameters... (512 is the TOKSTREAM tuple flag)
      long sndtupflags = sndtup.getFlags();
      if(JEMSys.Bit(sndtupflags, 512L))
      {
        JEMSys.Trace(this, JEMSys.TraceLvl2, "ERROR: TOKSTREAM flag is not allowed");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }

      ValidateSessFlags("JEMSession.sendDataMain", polytokflags);

      // Prepare to enqueue the token
      sndpolytup = new JEMPolyTuple("TUPTYPE_SND");
      // Wrapped into a TUPTYPE_SND polytuple, which may not carry constant or duplicate tags and
      // must be serializable.
      sndpolytup.AddTuple(sndtup);
      // Validate sndpolytup...
      if(!sndpolytup.HasAllTypes("TUPTYPE_SND") || sndpolytup.IsInvalid() || sndpolytup.HasAnyConstTags() || sndpolytup.HasDupTags() || sndpolytup.HasAnyNonSerializableData())
      {
        // sndpolytup is invalid...
        JEMSys.Trace(this, JEMSys.TraceLvl2, "sendDataMain: ERROR: invalid snd polytup");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }
      // Validate sndhandle...
      if(sndhandle == null || sndhandle.getType() != JEMHandle.JEMHANDLETYPE_BUS || (sndhandle.IsPrimaryKeyNull() && sndpolytup.HasAnyObjTags()))
      {
        // sndhandle is invalid...
        JEMSys.Trace(null, JEMSys.TraceLvl2, "sendDataMain: ERROR: sndhandle is null or invalid");
        // Only BUS handles pass; a handle without a primary key is accepted unless the data
        // carries object tags. Each failure of this check reports NULL_ARGS, a wrong handle type
        // included.
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARGS");
      }
      // Validate optional chkpolytup against sndpolytup ... if chkpolytup is null, use sndpolytup itself
      if(chkpolytup == null){
        chkpolytup = sndpolytup;
      }
      // Only a CmpByTag result of POLYCMP_NEQ rejects the send; any other result lets it through.
      if(JEMPolyTuple.CmpByTag(chkpolytup, sndpolytup, JEMPolyTuple.POLYCMP_PARTIAL) == JEMPolyTuple.POLYCMP_NEQ)
      {
        // chkpolytup isn't valid...
        JEMSys.Trace(this, JEMSys.TraceLvl2, "sendDataMain: ERROR: invalid snd tag");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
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
      // The token is a SND operation of type DATA with reason TOKRS_NORMAL and the send polytuple
      // in the input slot; destination info is applied before the deferred enqueue.
      JEMDfbus.fixEnqDest(polytoken, EnqDestInfo);
      Dfbus.EnqPolyTokenDefer(polytoken, polytokflags);
      JEMPortHandle request_jee = new JEMPortHandle("JEMPORTHANDLETYPE_SND",sndiid,sndaid,sndhandle,null,null,null,null);
      // The returned port and emit token of type SESSION_SEND echo the ids, handle and wrapped
      // data.
      request = new JEMEmitToken("JEMEMITTOKENTYPE_SESSION_SEND", request_jee,null,sndpolytup,null,null,polytoken);
    }
    // ...post-processing...
    catch(JEMException jemexc)
    {
      JEMSys.TraceExc(jemexc, null, JEMSys.TraceLvl5, "sendDataMain: jemexc");
      throw jemexc;
    }
    catch(Exception exc)
    {
      JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "sendDataMain: exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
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
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARGS");
      }
      // Only MATCH ports pass; the port's iid, aid, handle and prspeid become the timer's target.
      if(!jee.getCtxType().equals("JEMPORTHANDLETYPE_MATCH"))
      {
        // jee is invalid...
        JEMSys.Trace(this, JEMSys.TraceLvl2, "setTimer: ERROR: invalid jee; Type must be CALL");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }
      // Only zero is refused here; the timeout becomes the token delay in setProcessTimer.
      if (timeout == 0)
      {
        JEMSys.Trace(this, JEMSys.TraceLvl2, "setTimer: ERROR: invalid timeout value");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }
      // verify and process input parameters...
      funpolytup = JEMPolyTuple.DeepCopy(funpolytupPAR);
      // Copied here and again in setProcessTimer.
      inpolytup = JEMPolyTuple.DeepCopy(inpolytupPAR);
      iid = jee.getIid();
      aid = jee.getAid();
      handle = jee.getJEMHandle();
      prspeid = jee.getProcessPeid();
      chkpolytuple = jee.getChkPolyTuple();
      // flags
      ValidateSessFlags("JEMSession.setTimer", polytokflags);
      // exactly one of prspeid and chkpolytuple must be set
      if ((prspeid != null && chkpolytuple != null) || (prspeid == null && chkpolytuple == null))
      {
        JEMSys.Trace(this, JEMSys.TraceLvl2, "setTimer: ERROR: invalid(prspeid, chkpolytuple)");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }
      // Timer call...
      if (jee.getCtxType().equals("JEMPORTHANDLETYPE_MATCH"))
        request = setProcessTimer(jee, funpolytup, inpolytup, timeout, descr, polytokflags);
      // The type test before setProcessTimer repeats the MATCH check above, so setProcessTimer
      // runs whenever validation passes.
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
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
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
        // A primary key is required on the timer's target handle.
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }
      // queue handle types (QUE and TPC) are not allowed
      if(handle.getType() == JEMHandle.JEMHANDLETYPE_QUE || handle.getType() == JEMHandle.JEMHANDLETYPE_TPC)
      {
        // handle is invalid...
        JEMSys.Trace(this, JEMSys.TraceLvl2, "setProcessTimer: ERROR: invalid handle type, QUE");
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }
      // JEMPolyTuple funpolytup and inpolytup...
      if(funpolytup != null && inpolytup == null)
      {
        // funpolytup requires inpolytup
        JEMSys.Trace(this, JEMSys.TraceLvl2, "setProcessTimer: ERROR: fun polytup != null && inpolytup == null");
        // A signature needs arguments; only a signature without input is refused here.
        throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
      }
      // Fix the call-in tags of the polytuples
      if(funpolytup != null)
        funpolytup.FixCallInTags(Dfbus, prspeid, true);
      // Tags are rewritten before a signature is derived, as in callMain, but the derived
      // signature here is built with a null prspeid.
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
          // Same signature rules as in callMain.
          throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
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
          // Same argument rules as in callMain.
          throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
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
      // The timeout served as the delay of a CALL token with reason TOKRS_NORMAL, prspeid in both
      // peid slots and no return ids; unlike callMain, no destination info was applied before the
      // enqueue. The returned port keeps only the iid, aid and handle.
      JEMPortHandle request_jee = new JEMPortHandle("JEMPORTHANDLETYPE_MATCH",iid,aid,handle,null,null,null,null);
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
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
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
    // The tag text is checked before authorization; the databus name and the current user's id are
    // then passed down.
    if(usrtagtxt == null)
    {
      // usrtagtxt is invalid...
      JEMSys.Trace(this, JEMSys.TraceLvl5, "retrieveActiveData: ERROR: usrtagtxt is null");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARGS");
    }
    checkUserAuthorization();
    // Authorization runs before this call, and the Main method does its own context push.
    return retrieveActiveDataMain(getDfbusname(), getSchema().getUserId(), datiid, dataid, dathandle, datprspeid, usrtagtxt);
  }

    JEMDataToken retrieveActiveDataMain (String sessName, String userName,
                                        String datiid, String dataid, JEMHandle dathandle,
                                        String datprspeid, String usrtagtxt)
    throws JEMException
    {
        JEMDataToken dattok = null;
        JEMSql jsqlcall = null;
        JEMSys.Trace(this, JEMSys.TraceLvl5,
            "retrieveActiveDataMain: begin"+ 
            "; |iid="+ datiid+ "|aid="+ dataid+ "|tagtxt="+ usrtagtxt);
        if (usrtagtxt == null) {
          JEMSys.Trace(this, JEMSys.TraceLvl5, "retrieveActiveDataMain: ERROR: usrtagtxt is null");
          throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARGS");
        }
        try
        {
            setSessCtx(); 
            // Right after the push, the top context entry is this session, which fixHandleIds
            // receives to resolve the ids and tag text.
            JEMSession jemsess = getSessCtx(); 

            JEMRefHandleIds refhandleids =
                JEMDfbus.fixHandleIds(jemsess, datiid, dataid, dathandle, datprspeid, 
                                usrtagtxt);

            // Calls the stored function JEMJsp$$JEMToken$RetrAData in the JEM_SRVUSER schema:
            // parameter 1 is the status result, 2 to 6 are inputs and 7 to 25 are outputs.
            String sqltxtcall =
                "{? = call  "+ JEMSys.JEM_SRVUSER+
                ".JEMJsp$$JEMToken$RetrAData"+
                "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}";
            jsqlcall= JEMSql.CallPrepare(this, sqltxtcall, JEMSql.SQLCALL);
            // Outputs come in pairs of LOB and length: 7/8 selector text, 9/10 serialized object,
            // 11/12 text object; then 13 to 16 state, operation, reason and type, 17 flags, 18
            // TTL, 19 time, 20/21 schema user and message id, 22 to 24 read but not kept, and 25
            // version id.
            jsqlcall.CallStmt.registerOutParameter(1, Types.NUMERIC);
            jsqlcall.CallStmt.registerOutParameter(7, Types.CLOB);
            jsqlcall.CallStmt.registerOutParameter(8, Types.NUMERIC);
            jsqlcall.CallStmt.registerOutParameter(9, Types.BLOB);
            jsqlcall.CallStmt.registerOutParameter(10, Types.NUMERIC);
            jsqlcall.CallStmt.registerOutParameter(11, Types.CLOB);
            jsqlcall.CallStmt.registerOutParameter(12, Types.NUMERIC);
            jsqlcall.CallStmt.registerOutParameter(13, Types.VARCHAR);
            jsqlcall.CallStmt.registerOutParameter(14, Types.VARCHAR);
            jsqlcall.CallStmt.registerOutParameter(15, Types.VARCHAR);
            jsqlcall.CallStmt.registerOutParameter(16, Types.VARCHAR);
            jsqlcall.CallStmt.registerOutParameter(17, Types.NUMERIC);
            jsqlcall.CallStmt.registerOutParameter(18, Types.VARCHAR);
            jsqlcall.CallStmt.registerOutParameter(19, Types.VARCHAR);
            jsqlcall.CallStmt.registerOutParameter(20, Types.VARCHAR);
            jsqlcall.CallStmt.registerOutParameter(21, Types.VARCHAR);
            jsqlcall.CallStmt.registerOutParameter(22, Types.BLOB);
            jsqlcall.CallStmt.registerOutParameter(23, Types.NUMERIC);
            jsqlcall.CallStmt.registerOutParameter(24, Types.VARCHAR);
            jsqlcall.CallStmt.registerOutParameter(25, Types.NUMERIC);
            // Inputs are the session name, the user, and the resolved iid, aid and tag text.
            jsqlcall.CallStmt.setString(2, sessName);
            jsqlcall.CallStmt.setString(3, userName);
            jsqlcall.CallStmt.setString(4, refhandleids.Datiid);
            jsqlcall.CallStmt.setString(5, refhandleids.Dataid);
            jsqlcall.CallStmt.setString(6, refhandleids.Usrtagtxt);
            jsqlcall.Execute(false);

              // A status of 0 is reported as not found: the statement is closed, the context
              // popped and null returned.
              if (jsqlcall.CallStmt.getInt(1) == 0) {
                JEMSys.Trace(this, JEMSys.TraceLvl5, "retrieveActiveDataMain: Dest "+ "!found; ret null");
                jsqlcall.close();
                unsetSessCtx();
                return null;
              }

            CLOB res_polycnd = jsqlcall.CallStmt.getCLOB(7);
            int res_polycnd_len = jsqlcall.CallStmt.getInt(8);
            BLOB res_objinst = jsqlcall.CallStmt.getBLOB(9);
            int res_objinst_len = jsqlcall.CallStmt.getInt(10);
            CLOB res_textinst = jsqlcall.CallStmt.getCLOB(11);
            int res_textinst_len = jsqlcall.CallStmt.getInt(12);
            String res_state = jsqlcall.CallStmt.getString(13);
            String res_op = jsqlcall.CallStmt.getString(14);
            String res_reason = jsqlcall.CallStmt.getString(15);
            String res_type = jsqlcall.CallStmt.getString(16);
            long res_flags = jsqlcall.CallStmt.getLong(17);
            String res_tokttl = jsqlcall.CallStmt.getString(18);
            String res_toktime = jsqlcall.CallStmt.getString(19);
            String res_schemausrid = jsqlcall.CallStmt.getString(20);
            String res_schemamsgid = jsqlcall.CallStmt.getString(21);
            jsqlcall.CallStmt.getBLOB(22);
            jsqlcall.CallStmt.getInt(23);
            jsqlcall.CallStmt.getString(24);
            BigDecimal res_vid = jsqlcall.CallStmt.getBigDecimal(25);
            jsqlcall.close();

          //----  construct JEMDataToken & returns it
          String polycnd_str = (String)JEMObj.InflateCLob(res_polycnd, res_polycnd_len, "java.lang.String");
          // The selector arrives as text in a CLOB and is parsed back into a JEMPolySelector.
          JEMPolySelector polycnd = JEMPolySelector.fromStringToPolySelector(polycnd_str);
          // The object comes from the BLOB; when that inflates to null, the text CLOB is used
          // instead.
          Object objinst =  JEMObj.InflateBLob(res_objinst, res_objinst_len);
          if (objinst == null) objinst =  JEMObj.InflateCLob(res_textinst, res_textinst_len);
          // The tuple takes the type, the resolved tag text, the selector, the object and the
          // version id, with 0 for its index and the other numeric fields.
          JEMTuple rettup = new JEMTuple(res_type, 0, refhandleids.Usrtagtxt,
                                         polycnd, objinst, null, res_vid, 0L, res_flags);

          JEMSchema res_schema = new JEMSchema(res_schemausrid, res_schemamsgid);
          // The data token status is set to TOKSTATUS_VALID here, not read from the database.
          dattok = new JEMDataToken(rettup, refhandleids.Datiid, refhandleids.Dataid,
                                          res_vid,
                                          res_state, "TOKSTATUS_VALID",
                                          res_op, res_reason,
                                          res_type, res_tokttl, res_toktime,
                                          res_schema, res_flags);
          unsetSessCtx();
        }
        catch (SQLException sqlexc) { 
            // Each failure closes the statement if it was prepared and pops the context before
            // rethrowing; SQL errors are wrapped as OPFAILED.
            JEMSys.TraceExc(sqlexc, this, JEMSys.TraceLvl5, "retrieveActiveDataMain: sql exc");
            if (jsqlcall != null) jsqlcall.close();
            unsetSessCtx();
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "", sqlexc);
        }
        catch (JEMException jemexc) {
            JEMSys.TraceExc(jemexc, this, JEMSys.TraceLvl5, "retrieveActiveDataMain: jem exc");
            if (jsqlcall != null) jsqlcall.close();
            unsetSessCtx();
            throw jemexc;
        }
        catch (Exception exc) {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "retrieveActiveDataMain: exc");
            if (jsqlcall != null) jsqlcall.close();
            unsetSessCtx();
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
        }
            JEMSys.Trace(this, JEMSys.TraceLvl5, "retrieveActiveDataMain: end");

        return dattok;
    }

    void createAppGroupSubscriber (String dbusname, String subname)
    throws JEMException
    {
        JEMSql jsqlcall = null;
        JEMSys.Trace(this, JEMSys.TraceLvl5,
                "createAppGroupSubscriber: begin"+ 
                "; |dbusname="+ dbusname+ "|subname="+ subname);
        // A null subscriber name returns quietly, before any context push.
        if (subname == null) {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "createAppGroupSubscriber: !subname; "+ "ret");
        return;
        }

        try {
            setSessCtx();
            getSessCtx();

            // The procedure name is not schema-qualified, unlike the JEM_SRVUSER-qualified call in
            // retrieveActiveDataMain.
            String sqltxtcall = 
                    "{call  JEMDatabus.createAppGroupSubscriber(?, ?)}";
            jsqlcall= JEMSql.CallPrepare(this, sqltxtcall, JEMSql.SQLCALL);
            jsqlcall.CallStmt.setString(1, dbusname);
            jsqlcall.CallStmt.setString(2, subname);
            jsqlcall.Execute(false);

            jsqlcall.close();
            unsetSessCtx();
        }
        catch (SQLException sqlexc) {
            JEMSys.TraceExc(sqlexc, this, JEMSys.TraceLvl5, "createAppGroupSubscriber: sql exc");
            // As in retrieveActiveDataMain, each failure closes the statement if prepared and pops
            // the context.
            if (jsqlcall != null) jsqlcall.close();
            unsetSessCtx();
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "", sqlexc);
        }
        catch (Exception exc) {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "createAppGroupSubscriber: exc");
            if (jsqlcall != null) jsqlcall.close();
            unsetSessCtx();
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
        }
        JEMSys.Trace(this, JEMSys.TraceLvl5, "createAppGroupSubscriber: end");

    }


//---------------------------------------------------------------------------
//----------------------- Static Manip functions ----------------------
//---------------------------------------------------------------------------

    static long getJulianDate()
    {
        // Returns milliseconds since the Unix epoch from System.currentTimeMillis, not a day
        // number.
        return System.currentTimeMillis();
    }

  // JEMSm wrappers over JEMSql
    static Date getDate(JEMSession jemsess)
    {
      JEMSql jsqlsel = null;
      Date curdate = null;
      try{
          // Reads the database server's SYSDATE, not the JVM clock; when no row is read or
          // anything fails, null is returned.
          String sqltxtsel =
              "select SYSDATE    "+
              "from  dual    ";
          jsqlsel= JEMSql.Prepare(jemsess, sqltxtsel, JEMSql.SQLSEL);
          jsqlsel.Execute(false);
          if (jsqlsel.Succ){
              curdate = jsqlsel.Rset.getDate(1);
          }
          jsqlsel.close();
          return curdate;
      }
      catch (SQLException sqlexc)
        { JEMSys.TraceExc(sqlexc, null, JEMSys.TraceLvl5, "getDate:sql exc");
          if (jsqlsel != null) jsqlsel.close(); return null;
        }
      catch (JEMException JEMexc)
        { JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "getDate:JEM exc");
          if (jsqlsel != null) jsqlsel.close(); return null;
        }
      catch (Exception exc)
        { JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "getDate:exc");
          if (jsqlsel != null) jsqlsel.close(); return null;
        }
    }

    /**
     * Returns the database time as text, or null on any failure and when no row is read.
     */
    static String getDateTime(JEMSession jemsess)
    {
        JEMSql jsqlsel = null;
        String curdatetime = null;

        try {
            // HH24 is the 24-hour hour, so 01:00 and 13:00 format apart, as the TTLs of CalcTtl do.
            String sqltxtsel =
                "select TO_CHAR(SYSDATE, 'DD-MON-YYYY:HH24:MI:SS') "+
                "from  dual    ";
            jsqlsel= JEMSql.Prepare(jemsess, sqltxtsel, JEMSql.SQLSEL);
            jsqlsel.Execute(false);
            if (jsqlsel.Succ){
                curdatetime = jsqlsel.Rset.getString(1);
            }
            jsqlsel.close();
            return curdatetime;
        }
        catch (SQLException sqlexc)
        { JEMSys.TraceExc(sqlexc, null, JEMSys.TraceLvl5, "getDate:sql exc");
          if (jsqlsel != null) jsqlsel.close(); return null;
        }
        catch (JEMException JEMexc)
        { JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "getDate:JEM exc");
          if (jsqlsel != null) jsqlsel.close(); return null;
        }
        catch (Exception exc)
        { JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "getDate:exc");
          if (jsqlsel != null) jsqlsel.close(); return null;
        }
    }

    static String CalcTtl(BigDecimal tokttldiff)
    {
        JEMSql jsqlsel = null;
        String tokttlstr = null;
        // A null difference means no TTL, so the token keeps a null TTL.
        if (tokttldiff == null){ 
            JEMSys.Trace(null, JEMSys.TraceLvl5, "CalcTtl: tokttldiff==null;"+ "return");
            return null;
        }

        JEMSys.Trace(null, JEMSys.TraceLvl5, "CalcTtl: begin; tokttldiff="+ tokttldiff.toString());
        try{
          // Needs a pushed session context to prepare the query; without one, getSessCtx throws,
          // the catch below swallows it, and null is returned.
          JEMSession jemsess = JEMSession.getSessCtx(); 	
          // Adding n/86400 to an Oracle DATE adds n seconds, so a difference of 3600 yields the
          // database time one hour ahead, as text.
          String sqltxtsel =
              "select                                                      "+
              "TO_CHAR(SYSDATE + (? / 86400), 'DD-MON-YYYY:HH24:MI:SS')    "+
              "from  dual";
          jsqlsel= JEMSql.Prepare(jemsess, sqltxtsel, JEMSql.SQLSEL);
          jsqlsel.Stmt.setBigDecimal(1, tokttldiff);
          jsqlsel.Execute(true);
          tokttlstr = jsqlsel.Rset.getString(1);
          JEMSys.Trace(null, JEMSys.TraceLvl5, "CalcTtl: tokttlstr="+ tokttlstr);
          jsqlsel.close();
        }
        catch (SQLException sqlexc)
          { JEMSys.TraceExc(sqlexc, null, JEMSys.TraceLvl5, "CalcTtl: sql exc");
            // Any failure yields null, so a TTL that cannot be computed becomes no TTL without an
            // error reaching the caller.
            if (jsqlsel != null) jsqlsel.close();
            return null;
          }
        catch (JEMException JEMexc)
          { JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "CalcTtl: JEM exc");
            if (jsqlsel != null) jsqlsel.close();
            return null;
          }
        catch (Exception exc)
          { JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "CalcTtl: exc");
            if (jsqlsel != null) jsqlsel.close();
            return null;
          }
        JEMSys.Trace(null, JEMSys.TraceLvl5, "CalcTtl: end");
        return tokttlstr;
    }

    boolean IsPortHandleInvalid (JEMPortHandle jee)
    {
        String iid = null;
        String aid = null;
        JEMSys.Trace(null, JEMSys.TraceLvl5, "IsPortHandleInvalid: begin");
        // A null port is invalid; otherwise the iid is checked through this session's Dfbus and
        // the aid through the static JEMDfbus check.
        if (jee == null){
          JEMSys.Trace(null, JEMSys.TraceLvl5, "IsPortHandleInvalid: true-1");
          return true;
        }
      iid = jee.getIid();
      aid = jee.getAid();
      if ((Dfbus.IidIsInvalid(iid)) ||
          JEMDfbus.AidIsInvalid(aid)){
        JEMSys.Trace(null, JEMSys.TraceLvl5, "IsPortHandleInvalid: true-2");
        return true;
      }
      JEMSys.Trace(null, JEMSys.TraceLvl5, "IsPortHandleInvalid: false");
      return false;
    }

//---------------------------------------------------------------------------
//-------------------------- JEMSys Static functions ------------------------
//---------------------------------------------------------------------------

    static boolean CmpObject(String oper, Object obj1, Object obj2)
    {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "JEMSys::CmpObject: begin");
        // A null operator means equality.
        if (oper == null) oper= "=";
        // Two nulls match only under "="; any other operator, "<>" included, gives false.
        if ((obj1 == null) && (obj2 == null)){
          if (oper.equals("=")){
            JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpObject: obj1==null && obj2==null; "+ "true");
            return true;
          }
          JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpObject: obj1==null && obj2==null; "+ "false");
          return false;
        }
        // Exactly one null never matches, even under "<>".
        if (((obj1 == null) && (obj2 != null)) ||
            ((obj1 != null) && (obj2 == null))){
          JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpObject: obj1==null && obj2!=null OR" +
            " obj1!=null && obj2==null;"+ " false");
          return false;
        }
        try{
          Class cl1 = obj1.getClass();
          Class cl2 = obj2.getClass();
          // Objects of different classes never match; objects of the same class other than String
          // fall through to false below.
          if (!cl1.getName().equals(cl2.getName())) {
            JEMSys.Trace(null, JEMSys.TraceLvl5, "JEMSys::CmpObject: false1");
            return false;        // not the same class
          }
          if (cl1.getName().equals("java.lang.String")) {
            String str1 = (String)obj1;
            String str2 = (String)obj2;
            JEMSys.Trace(null, JEMSys.TraceLvl5, "CmpObject(String):"+ "|oper="+ oper+ "|dat1="+ str1+ 
                "|dat2="+ str2);
            // Either side equal to the JEMSELECTORVALUE_ANY value matches under any operator.
            if (str1.equals("JEMSELECTORVALUE_ANY$") || 
                str2.equals("JEMSELECTORVALUE_ANY$") )  return true;
            boolean cmp_flag = false;
            // The lexicographic compareTo result drives the operator: "abc" against "abd" gives a
            // negative number, so "<", "<=" and "<>" are true and "=" is false. An unknown
            // operator leaves the result false.
            int cmp_num      = str1.compareTo(str2);

            if (oper.equals("=")){
              if (cmp_num == 0) cmp_flag = true;
            }else if (oper.equals("<>")){
                if (cmp_num != 0) cmp_flag = true;  
            }else if (oper.equals(">")){
                if (cmp_num > 0) cmp_flag = true;
            }else if (oper.equals(">=")){
                if (cmp_num >= 0) cmp_flag = true;
            }else if (oper.equals("<")){
                if (cmp_num < 0) cmp_flag = true;
            }else if (oper.equals("<=")){
                if (cmp_num <= 0) cmp_flag = true;
            }
            JEMSys.Trace(null, JEMSys.TraceLvl5, "JEMSys::CmpObject: String; cmp_flag="+ 
                    (new Boolean(cmp_flag)).toString());
            return cmp_flag;
          }
        }
        catch (Exception exc)
          { JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "JEMSys::CmpObject: exc");
          }

        JEMSys.Trace(null, JEMSys.TraceLvl5, "JEMSys::CmpObject: end");
        return false;
    }

//---------------------------------------------------------------------------
//------------------------ JEMSess Sess Id functions ------------------------
//---------------------------------------------------------------------------

  String NewIid()
   throws JEMException
    {
        // Id generation is delegated to the databus.
        return Dfbus.NewIid();
    }
  String NewAid()
   throws JEMException
    {
        return Dfbus.NewAid();
    }
  String NewRefid()
   throws JEMException
    {
        return Dfbus.NewRefid();
    }


// ------------------------- JEMSess Session Context Mgmnt ------------------------

    boolean setSessCtx ()
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "setSessCtx: begin");
      // Each JEMSys UID has its own context stack, kept under that key among JEMSys's global
      // pointers and created on first use.
      try{
          // get correct session stack, based on JEMSys' UID
          String key = JEMSys.getUid();

          JEMPolyNVpair JEMsessstk = (JEMPolyNVpair)JEMSys.getGlbPtr (key);
          if (JEMsessstk == null){
              // Sess stack does not exist, so create it (on JVM w/ this UID)
              JEMsessstk = new JEMPolyNVpair ();
              JEMSys.setGlbPtr (key, JEMsessstk);
          }

          // ask session what its user is, as that will be the name in the stack
          String sessname = getSchema().getUserId();
          // The entry is named by the user on top of this session's schema stack, so unsetSessCtx
          // must see the same top user to remove it.
          JEMNVpair newnvpair = new JEMNVpair (sessname, this);
          JEMsessstk.AddNVpair(newnvpair);
          JEMsessstk.Print("after setSessCtx");
      }
      catch (JEMException JEMexc)
        { JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "setSessCtx: JEM exc");
        }
      catch (Exception exc)
        { JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "setSessCtx: exc");
        }

      JEMSys.Trace(this, JEMSys.TraceLvl5, "setSessCtx: end");
      // Returns true even when the push failed, since the catches above only trace.
      return true;
    }

    void unsetSessCtx ()
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "unsetSessCtx: begin");
      try{
          // get correct session stack, based on JEMSys' UID
          String key = JEMSys.getUid();

          JEMPolyNVpair JEMsessstk = (JEMPolyNVpair)JEMSys.getGlbPtr (key);
          // No stack for this UID means nothing to remove.
          if (JEMsessstk == null) return;
          String sessname = getSchema().getUserId();
          // Removes by user-id name, not by session identity; errors are only traced.
          JEMsessstk.RemoveNVpairByName (sessname);
          JEMsessstk.Print("after unsetSessCtx");
      }
      catch (JEMException JEMexc)
        { JEMSys.TraceExc(JEMexc, this, JEMSys.TraceLvl5, "unsetSessCtx: JEM exc");
        }
      catch (Exception exc)
        { JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "unsetSessCtx: exc");
        }
      JEMSys.Trace(this, JEMSys.TraceLvl5, "unsetSessCtx: end");
    }

    public static JEMSession getSessCtx ()
    throws JEMException
    {
        // A null name selects the top entry.
        return getSessCtx (null);
    }

    static JEMSession getSessCtxInternal ()
    {
        JEMSession jemsess = null;
        String sessname = null;

        // get correct session stack, based on JEMSys' UID
        String key = JEMSys.getUid();
        JEMPolyNVpair JEMsessstk = (JEMPolyNVpair)JEMSys.getGlbPtr (key);
        // Unlike getSessCtx, a missing stack prints an error to standard output and returns null
        // instead of throwing.
        if (JEMsessstk == null){
            System.out.print("\n\n\n***ERROR: getSessCtxInternal: INVCTX***\n\n\n");

            return null;
        }

        // sessname is fixed at null above, so this method reads the top entry.
        if (sessname == null) {
            // just return top of the stack
          JEMNVpair topnvpair  = JEMsessstk.getTopNVpair();
          jemsess = (JEMSession)topnvpair.getValue();
        } else {
          // a session name was given, so get that particular one
          jemsess = (JEMSession)JEMsessstk.getValueByName (sessname);
        }

        if (jemsess != null){
            jemsess.Print("getSessCtxInternal");
        }

        return jemsess;
    }

    /**
     * A null name returns the top entry. Otherwise the session is looked up by name, which may
     * yield null. Throws JEMEXC_INVCTX when this UID has no session stack.
     */
    static JEMSession getSessCtx (String sessname)
    throws JEMException
    {
        JEMSession jemsess = null;

        // get correct session stack, based on JEMSys' UID
        String key = JEMSys.getUid();
        JEMPolyNVpair JEMsessstk = (JEMPolyNVpair)JEMSys.getGlbPtr (key);
        // A missing stack for this UID means no session was ever pushed on it, reported as
        // JEMEXC_INVCTX.
        if (JEMsessstk == null){
            System.out.print("\n\n\n***ERROR: getSessCtx: INVCTX***\n\n\n");
            throw new JEMException(JEMException.JEMEXC_INVCTX,"Must be Attached to a Dfbus before we can use it");
        }

        if (sessname == null) {
            // just return top of the stack
          JEMNVpair topnvpair  = JEMsessstk.getTopNVpair();
          jemsess = (JEMSession)topnvpair.getValue();
        } else {
          // a session name was given, so get that particular one
          jemsess = (JEMSession)JEMsessstk.getValueByName (sessname);
        }

        if (jemsess != null){
            jemsess.Print("getSessCtx");
        }

        return jemsess;
    }

  public JEMSchema getSchema()
  {
    // Peeks without removing; on an empty stack java.util.Stack throws EmptyStackException, so
    // popping the last schema makes every later getSchema call throw.
    JEMSchema curschema = (JEMSchema)SchemaStack.peek();
    curschema.Print("getSchema");
    return curschema;
  }

  void setSchema(JEMSchema schema)
  {
    // A null schema is ignored; otherwise it becomes the acting user for checks, context names and
    // originator ids.
    if (schema==null) {
      JEMSys.Trace(this,JEMSys.TraceLvl5,"setSchema: !schema; ret");
      return;
    }
    schema.Print("setSchema");
    SchemaStack.push(schema);
  }

  JEMSchema pushSchema(JEMSchema pushschema)
  {
    if (pushschema==null) {
      JEMSys.Trace(this,JEMSys.TraceLvl5,"pushSchema: !schema; ret");
      return null;
    }
    // The current schema is read only for tracing; the new one becomes the top and is returned.
    JEMSchema curschema=getSchema();
    curschema.Print("pushSchema::curSchema");
    pushschema.Print("pushSchema::newSchema");
    SchemaStack.push(pushschema);
    return pushschema;
  }

  JEMSchema pushSchema(String userid) throws JEMException
  {
    if (userid==null) {
      JEMSys.Trace(this,JEMSys.TraceLvl5,"pushSchema-2: !userid; ret");
      return null;
    }
    JEMSchema curschema=getSchema();
    // The new schema gets the user id with a null message id.
    JEMSchema pushschema  =new JEMSchema(userid,null);
    curschema.Print("pushSchema-2::curSchema");
    pushschema.Print("pushSchema-2::newSchema");
    SchemaStack.push(pushschema);
    return pushschema;
  }

  JEMSchema popSchema() throws JEMException
  {
    // Popping an empty stack throws EmptyStackException, which is not a JEMException.
    JEMSchema popschema=(JEMSchema)SchemaStack.pop();
    popschema.Print("popSchema");
    return popschema;
  }

  public Object getReaction()throws JEMException
  {
    Object fndrxn=getRxnPtr();
    // Throws a JEMException built with code 2 when no reaction is set on the current context
    // session.
    if (fndrxn==null) throw new JEMException(2);
    return fndrxn;
  }

  Object getRxnPtr(){
    JEMSession bus_sessctx;
    Object     fndrxn=null;

    try {
      // Reads the pointer from the session on top of the UID's context stack, which may be a
      // different session from this one; errors are traced and give null.
      bus_sessctx = getSessCtx();
      if (bus_sessctx!=null) {
        fndrxn=bus_sessctx.getRxnPtrField();
      }

    } catch (JEMException JEMexc) {
      JEMSys.TraceExc(JEMexc,this,JEMSys.TraceLvl5,"getRxnPtr: JEM exc");
    } catch (Exception exc) {
      JEMSys.TraceExc(exc,this,JEMSys.TraceLvl5,"getRxnPtr: exc");
    }
    return fndrxn;
  }

  void setRxnPtr(Object jemrxn){
    JEMSession bus_sessctx;

    JEMSys.Trace(null,JEMSys.TraceLvl5,"setRxnPtr: begin");
    try {
      // Writes to the top-of-stack session, not necessarily this one; with no context stack the
      // value is dropped after tracing.
      bus_sessctx = getSessCtx();
      if (bus_sessctx!=null) {
        bus_sessctx.setRxnPtrField(jemrxn);
      }

    } catch (JEMException JEMexc) {
      JEMSys.TraceExc(JEMexc,this,JEMSys.TraceLvl5,"setRxnPtr: JEM exc");
    } catch (Exception exc) {
      JEMSys.TraceExc(exc,this,JEMSys.TraceLvl5,"setRxnPtr: exc");
    }
  }

  void setRxnPtrField(Object jemrxn) {

    JEMrxn=jemrxn;
  }

  Object getRxnPtrField() {
    return JEMrxn;
  }

  public JEMConnection getJEMConnection() throws JEMException
  {
    // The public getter is guarded by checkUserAuthorization; getJEMConnectionInternal is not.
    checkUserAuthorization();
    return getJEMConnectionInternal();
  }

  JEMConnection getJEMConnectionInternal() throws JEMException
  {
    return JEMconn;
  }

  public String getUserId() { return getSchema().getUserId(); }

  public String getHomeInstid() { return Dfbus.getHomeInstid(); }

  JEMDfbus getDfbus() { return Dfbus; }

  Object getSDfbus() { return SDfbus; }
  void   setSDfbus(Object sdfbus) { SDfbus = sdfbus; }
                        
  public Object getProcess() throws JEMException
  {
    // Throws the same code-2 JEMException as getReaction when no process pointer is set.
    if (JEMprs==null) throw new JEMException(2);
    return JEMprs;
  }

  Object getProcessPtr()  { return JEMprs; }

  void   setProcessPtr(Object jemprs)  { JEMprs = jemprs; }

  void   setIid(String iid) { Iid = iid; }

  String getIid() { return Iid; }

  void   setAid(String aid) { Aid = aid; }

  String getAid() { return Aid; }

  String getRid() { return Rid; }

  BigDecimal  getRecursId() { return RecursId; }

  /**
   * Keeps the rid and its recursion id in step; either may be null.
   */
  void   setRid(String rid, BigDecimal recursid) { Rid                           = rid;
                                                   RecursId                      = recursid;
                                                 }
  /**
   * Replaces the destination info applied to each later call, return, exception and send token.
   */
  public void        setEnqDestInfo(JEMTokenProperty enqdestinfo) {EnqDestInfo=enqdestinfo;}
  public String        NewId() throws JEMException { return Dfbus.NewId(); }

  JEMDfbusMetaData getDfbusmetadata() { return DfbusmetadataAny; }

  public String  getDefaultAid(String defaid, JEMHandle handle, String prspeid) throws JEMException 
                                    { return JEMDfbus.fixAid(defaid,handle,prspeid); }
  /**
   * Passes the "JEMDEFAID-" text, the value of DEFAULTAID, to fixAid.
   */
  public String  getDefaultAid(JEMHandle handle, String prspeid) throws JEMException 
                                    { return JEMDfbus.fixAid("JEMDEFAID-",handle,prspeid); }
  static String  getIxnIid(String iid) { return "JEMDEFIXNIID-"+iid; }
  static String  getIxnAid(String iid) { return "JEMDEFIXNAID-"+iid; }
  public String        getInstId() { return Dfbus.getInstId(); }
  public String        getVersion() { return Dfbus.getVersion(); }
  public long          getMaxRxnRetry() { return Dfbus.getMaxRxnRetry(); }
  /**
   * Returns this session's copy, filled from the metadata in Init, while the other TTL differences
   * here are read from Dfbus.
   */
  public BigDecimal    getTokttlDiff() { return Tokttldiff; }
  public void          setTokttlDiff(BigDecimal tokttldiff) { Tokttldiff = tokttldiff; }
  /**
   * Reads the value from Dfbus; setTokclnttlDiff stores into the Tokclnttldiff field, which this
   * getter does not read.
   */
  public BigDecimal    getTokclnttlDiff() { return Dfbus.getTokclnttlDiff(); }
  public void          setTokclnttlDiff(BigDecimal tokclnttldiff) { Tokclnttldiff = tokclnttldiff; }
  public BigDecimal    getTokttlcallDiff() { return Dfbus.getTokttlcallDiff(); }
  public BigDecimal    getTokttldatDiff() { return Dfbus.getTokttldatDiff(); }
  public BigDecimal    getRxnttlDiff() { return Dfbus.getRxnttlDiff(); }
  public long          getGCcycle() { return Dfbus.getGCcycle(); }
  public long          getEpoch() { return Dfbus.getEpoch(); }
  long          getEpochNext() { return Dfbus.getEpochNext(); }
  String        getState() { return Dfbus.getState(); }
  String        getCreateDate() { return Dfbus.getCreateDate(); }

  void Print(String trctxt)
  {
      // Traces the session ids and the current schema; getSchema is called, so an empty schema
      // stack makes printing throw.
      JEMSys.Trace(this,JEMSys.TraceLvl5,"Print:"+trctxt+"\n"
                   +"  Dfbusname ="+Dfbusname+"\n"
                   +"  SessId    ="+SessId   +"\n"
                   +"  Iid       ="+Iid      +"\n"
                   +"  Aid       ="+Aid      +"\n"
                   +"  Rid       ="+Rid);
      if (RecursId!=null) JEMSys.Trace(this,JEMSys.TraceLvl5,"\n"
                   +"  RecursId ="+RecursId.toString());
    if (getSchema()!=null) getSchema().Print(trctxt);
  }

  static void PrintPolytokFlags(String trctxt, long polytokflags)
  {
    // Appends a name for each set token bit in a fixed order, so 64 | 2048 prints
    // "|RXNAUTOREGROOTPRE|RXNFORCE"; the two CALLSTART bits have no name here.
    StringBuffer printbuf=new StringBuffer();

    if (JEMSys.Bit(polytokflags,1L))        printbuf.append("|RXNROOT");
    if (JEMSys.Bit(polytokflags,2L))        printbuf.append("|RXNIGNOREINPRM");
    if (JEMSys.Bit(polytokflags,8L))        printbuf.append("|RXNIXNTERM");
    if (JEMSys.Bit(polytokflags,16L))       printbuf.append("|RXNPRSTERM");
    if (JEMSys.Bit(polytokflags,32L))       printbuf.append("|RXNREPLICATE");  
    if (JEMSys.Bit(polytokflags,64L))       printbuf.append("|RXNAUTOREGROOTPRE");
    if (JEMSys.Bit(polytokflags,128L))      printbuf.append("|RXNAUTOREGPOST");
    if (JEMSys.Bit(polytokflags,256L))      printbuf.append("|RXNSERIALIZE");
    if (JEMSys.Bit(polytokflags,4L))        printbuf.append("|RXNMATDIRECT");
    if (JEMSys.Bit(polytokflags,512L))      printbuf.append("|RXNDEL");
    if (JEMSys.Bit(polytokflags,1024L))
                                            printbuf.append("|RXNSKIPEXCONROLLBACK");
    if (JEMSys.Bit(polytokflags,2048L))     printbuf.append("|RXNFORCE");
    if (JEMSys.Bit(polytokflags,4096L))     printbuf.append("|RXNREGDATA");
    if (JEMSys.Bit(polytokflags,65536L))    printbuf.append("|CALLCHKIXNCTX");
    if (JEMSys.Bit(polytokflags,8192L))     printbuf.append("|CALLCHKPRSCTX");
    if (JEMSys.Bit(polytokflags,16384L))    printbuf.append("|RXNCALLASCREATE");
    if (JEMSys.Bit(polytokflags,32768L))    printbuf.append("|IXNORIGINATOR");
    JEMSys.Trace(null,JEMSys.TraceLvl5,"JEMSess::PrintPolytokFlags: "
                                           +trctxt
                                           +"; printPolytokFlags="
                                           +printbuf.toString());
  }

  static void PrintRxnFlags(String trctxt, long rxnflags)
  {
    // Same for the reaction layout: 1024 | 8192 prints "|AUTOREGROOTPRE|FORCE", and the
    // EXCTHROWINTRAPRS and INFO bits are not printed.
    StringBuffer printbuf=new StringBuffer();

    if (JEMSys.Bit(rxnflags,1L))              printbuf.append("|ROOT"); 
    if (JEMSys.Bit(rxnflags,8L))              printbuf.append("|IGNOREINPRM");
    if (JEMSys.Bit(rxnflags,128L))            printbuf.append("|IXNTERM");
    if (JEMSys.Bit(rxnflags,256L))            printbuf.append("|PRSTERM");
    if (JEMSys.Bit(rxnflags,16L))             printbuf.append("|REPLICATE"); 
    if (JEMSys.Bit(rxnflags,1024L))           printbuf.append("|AUTOREGROOTPRE");
    if (JEMSys.Bit(rxnflags,2048L))           printbuf.append("|AUTOREGPOST");
    if (JEMSys.Bit(rxnflags,4096L))           printbuf.append("|SERIALIZE");
    if (JEMSys.Bit(rxnflags,32L))             printbuf.append("|MATDIRECT");
    if (JEMSys.Bit(rxnflags,64L))             printbuf.append("|DEL");
    if (JEMSys.Bit(rxnflags,512L))            printbuf.append("|SKIPEXCONROLLBACK");
    if (JEMSys.Bit(rxnflags,8192L))           printbuf.append("|FORCE"); 
    if (JEMSys.Bit(rxnflags,16384L))          printbuf.append("|REGDATA"); 
    if (JEMSys.Bit(rxnflags,32768L))          printbuf.append("|CALLASCREATE"); 
    JEMSys.Trace(null,JEMSys.TraceLvl5,"JEMSReaction::PrintRxnFlags: "
                                           +trctxt
                                           +"; printRxnFlags="
                                           +printbuf.toString());
  }

  static void ValidateSessFlags(String op, long polytokflags) throws JEMException
  {
    // Performs no check: it only traces the flag names, so any flag combination passes and op is
    // not used.
    JEMSys.Trace(null,JEMSys.TraceLvl5,"ValidateSessFlags: begin");
    PrintPolytokFlags("Validate: begin",polytokflags);
    JEMSys.Trace(null,JEMSys.TraceLvl5,"ValidateSessFlags: end");
  }

  public String   getDfbusname() { return Dfbusname; }

  JEMConfigSys   getConfigSys() { return ConfigSys; }

  /**
   * Returns a new BigDecimal of 0 on each call.
   */
  public static BigDecimal calcFirstRecursId() { BigDecimal firstrecursid = new BigDecimal("0"); 
                                                 return firstrecursid;
                                               }

  String  nameOf(String schemaname) {
    // Appends the upper-cased databus name unless the given name already contains it: with databus
    // bus1, "FQ" gives "FQBUS1" and "QTBUS1" stays "QTBUS1". The containment test uses the name as
    // passed, and a null databus name only upper-cases.
    if (Dfbusname!=null && schemaname.indexOf(Dfbusname.toUpperCase(),0) == -1)
      return schemaname.toUpperCase() + Dfbusname.toUpperCase();
    else
      return schemaname.toUpperCase();
  }

  static String  snameOf(String dfbusname, String schemaname) {
    // Static twin of nameOf that takes the databus name as an argument.
    if (dfbusname!=null && schemaname.indexOf(dfbusname.toUpperCase(),0) == -1)
      return schemaname.toUpperCase() + dfbusname.toUpperCase();
    else
      return schemaname.toUpperCase();
  }

  static long ConvertToPolyTokenFlags(long rxnflags)
  {
    // Starts from a one-element array and returns its only entry after mapping, so reaction flags
    // 1024 | 16384 give token flags 64 | 4096.
    long[] tokflags = new long[1];
    JEMSys.Bicall(tokflags);

    ConvertToPolyTokenFlags(tokflags,rxnflags);
    JEMSys.Trace(null,JEMSys.TraceLvl5,"ConvertToPolyTokenFlags: end; tokflags="+Long.toString(tokflags[0]));
    return tokflags[0];
  }

  // maps reaction flag bits onto the corresponding poly token flag bits
  static void ConvertToPolyTokenFlags(long[]tokflags,long rxnflags)
  {
    // Only sets bits in tokflags[0] and never clears them, so bits already there are kept. Most
    // positions shift: reaction 512 becomes token 1024 and reaction 32768 becomes token 16384,
    // while reaction bits 2 and 4 have no mapping.
    JEMSys.Trace(null,JEMSys.TraceLvl5,"JEMSession::ConvertToPolyTokenFlags2: begin");

    if (JEMSys.Bit(rxnflags,1L))
      JEMSys.Bis(tokflags,1L);
    if (JEMSys.Bit(rxnflags,8L))
      JEMSys.Bis(tokflags,2L);
    if (JEMSys.Bit(rxnflags,128L))
      JEMSys.Bis(tokflags,8L);
    if (JEMSys.Bit(rxnflags,256L))
      JEMSys.Bis(tokflags,16L);
    if (JEMSys.Bit(rxnflags,16L))
      JEMSys.Bis(tokflags,32L);
    if (JEMSys.Bit(rxnflags,1024L))
      JEMSys.Bis(tokflags,64L);
    if (JEMSys.Bit(rxnflags,2048L))
      JEMSys.Bis(tokflags,128L);
    if (JEMSys.Bit(rxnflags,4096L))
      JEMSys.Bis(tokflags,256L);
    if (JEMSys.Bit(rxnflags,32L))
      JEMSys.Bis(tokflags,4L);
    if (JEMSys.Bit(rxnflags,64L))
      JEMSys.Bis(tokflags,512L);
    if (JEMSys.Bit(rxnflags,512L))
      JEMSys.Bis(tokflags,1024L);
    if (JEMSys.Bit(rxnflags,8192L))
      JEMSys.Bis(tokflags,2048L);
    if (JEMSys.Bit(rxnflags,16384L))
      JEMSys.Bis(tokflags,4096L);
    if (JEMSys.Bit(rxnflags,32768L))
      JEMSys.Bis(tokflags,16384L);
   PrintPolytokFlags("ConvertToPolyTokenFlags2: convertedPolyTokFlags",tokflags[0]);
   JEMSys.Trace(null,JEMSys.TraceLvl5,"ConvertToPolyTokenFlags2: end; tokflags="+Long.toString(tokflags[0]));
  }

  // maps poly token flag bits back onto the corresponding reaction flag bits
  static long ConvertFromPolyTokenFlags(long tokflags)
  {
    long[] rxnflags = new long[1];
    JEMSys.Trace(null,JEMSys.TraceLvl5,"JEMSession::ConvertFromPolyTokenFlags: begin");
    
    // Reverse mapping starting from a cleared word: token 4 | 1024 gives reaction 32 | 512. Token
    // bits 8192, 32768, 65536, 131072 and 262144 have no case and are dropped.
    JEMSys.Bicall(rxnflags);

    if (JEMSys.Bit(tokflags,1L))
      JEMSys.Bis(rxnflags,1L);
    if (JEMSys.Bit(tokflags,2L))
      JEMSys.Bis(rxnflags,8L);
    if (JEMSys.Bit(tokflags,8L))
      JEMSys.Bis(rxnflags,128L);
    if (JEMSys.Bit(tokflags,16L))
      JEMSys.Bis(rxnflags,256L);
    if (JEMSys.Bit(tokflags,32L))
      JEMSys.Bis(rxnflags,16L); 
    if (JEMSys.Bit(tokflags,64L))
      JEMSys.Bis(rxnflags,1024L);
    if (JEMSys.Bit(tokflags,128L))
      JEMSys.Bis(rxnflags,2048L);
    if (JEMSys.Bit(tokflags,256L))
      JEMSys.Bis(rxnflags,4096L);
    if (JEMSys.Bit(tokflags,4L))
      JEMSys.Bis(rxnflags,32L);
    if (JEMSys.Bit(tokflags,512L))
      JEMSys.Bis(rxnflags,64L);
    if (JEMSys.Bit(tokflags,1024L))
      JEMSys.Bis(rxnflags,512L);
    if (JEMSys.Bit(tokflags,2048L))
      JEMSys.Bis(rxnflags,8192L);
    if (JEMSys.Bit(tokflags,4096L))
      JEMSys.Bis(rxnflags,16384L);
    if (JEMSys.Bit(tokflags,16384L))
      JEMSys.Bis(rxnflags,32768L); 
    PrintRxnFlags("ConvertFromPolyTokenFlags: convertedRxnFlags",rxnflags[0]);
    JEMSys.Trace(null,JEMSys.TraceLvl5,"ConvertFromPolyTokenFlags: end");
    return rxnflags[0];
  }

  boolean findUser(String username) throws JEMException
  {
    JEMSchema curschema;
    
    JEMSys.Trace(this,JEMSys.TraceLvl5,"findUser: username="+username);

    // Scans from the bottom of the stack, index 0 being the schema Init pushed, up to the top,
    // returning true at the first matching user id.
    for(int ii=0;ii<SchemaStack.size();ii++) {
      JEMSys.Trace(null,JEMSys.TraceLvl5,"findUser: inside while:"+(new Integer(ii)).toString());
      curschema=(JEMSchema)SchemaStack.elementAt(ii);
      if (curschema.getUserId().equals(username)){
        return true;
      }
    }
    JEMSys.Trace(this,JEMSys.TraceLvl5,"findUser: end; user !found");
    return false;
  }

  boolean findTopUser(String username) throws JEMException
  {
    JEMSchema curschema;

    JEMSys.Trace(this,JEMSys.TraceLvl5,"findTopUser: username="+username);

    // Compares only the current top schema.
    curschema=getSchema();
    if (curschema.getUserId().equals(username)){
        return true;
    }
    JEMSys.Trace(this,JEMSys.TraceLvl5,"findTopUser: end; user !found");
    return false;
  }

  void checkUserAuthorization() throws JEMException
  {
    JEMSys.Trace(this,JEMSys.TraceLvl5,"checkUserAuthorization: begin");
    // Refuses a call only when JEM_SRVUSER is somewhere on the schema stack but not on top and the
    // connection itself logs in as JEM_SRVUSER: with the stack [JEM_SRVUSER, U1] on such a
    // connection the call fails, while with JEM_SRVUSER on top, or absent, it passes.
    if (findUser(JEMSys.JEM_SRVUSER)){
      if ((!findTopUser(JEMSys.JEM_SRVUSER))&&(JEMconn!=null)&&(JEMconn.getUserName().equals(JEMSys.JEM_SRVUSER))){
            JEMSys.Trace(this,JEMSys.TraceLvl2,"ERROR: operation not allowd in this session by this user");
            throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS"); 
      }
    }
   
    JEMSys.Trace(this,JEMSys.TraceLvl5,"checkUserAuthorization: end; ok");
  }
}

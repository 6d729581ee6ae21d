package oracle.aurora.jem;

import java.math.BigDecimal;

/**
 * Builds call tokens, data declarations and return port handles for the owning session and
 * process. Each public method validates its tuples and ids before acting, and rejects bad input as
 * INVALID_ARGS or NULL_ARGS.
 */
public class JEMSReaction extends JEMReaction {

  //
  // NON-PUBLIC FIELDS
  //

  String Iid = null;
  String Aid = null;
  JEMSession JEMsess = null;
  JEMSProcess JEMprs = null;

  public JEMEmitToken call( String iid, String aid, JEMHandle handle,
			       String prspeid, JEMPolyTuple funpolytupPAR,
			       JEMPolyTuple inpolytupPAR, 
			       JEMPolyTuple retpolytupPAR, BigDecimal regrxnttl, 
			       String descr,
			       long delay, long polytokflags) throws
				 JEMException {
    JEMDfbus dfbus = null;
    JEMPolyTuple funpolytup = null;
    JEMPolyTuple inpolytup = null;
    JEMPolyTuple retpolytup = null;
    JEMPolyTuple cmplpolytup = null;
    String retiid = null;
    String retaid = null;
    JEMHandle rethandle = null;
    JEMTuple cmpltup = null;
    JEMEmitToken request = null;
    JEMSys.Trace( this, JEMSys.TraceLvl5, "call: begin" );
    try {
      dfbus = JEMsess.getDfbus();
      funpolytup = JEMPolyTuple.DeepCopy( funpolytupPAR );
      inpolytup = JEMPolyTuple.DeepCopy( inpolytupPAR );
      retpolytup = JEMPolyTuple.DeepCopy( retpolytupPAR );
      JEMSession.ValidateSessFlags( "JEMSReaction.call", polytokflags );
      long[] newpolytokflags = new long[1];
      // A signature without an input tuple is rejected. An input without a signature is accepted,
      // because one is built from it below.
      if( funpolytup != null && !(inpolytup != null) ) {
	JEMSys.Trace( this, JEMSys.TraceLvl2,
				"call: ERROR: funpolytup && !inpolytup" );
	throw new JEMException(
        2, "INVALID_ARGS" );
      }
      // The signature may be longer than the input but not shorter. For example, a signature of 3
      // with an input of 2 passes, while a signature of 2 with an input of 3 is rejected.
      if( funpolytup != null && inpolytup != null &&
	  !(funpolytup.getSize() >= inpolytup.getSize()) ) {
	JEMSys.Trace( this, JEMSys.TraceLvl2,
				"call: ERROR: invalid fun polytup-2" );
	throw new JEMException(
        2, "INVALID_ARGS" );
      }
      // Tags are fixed before a signature is derived from the input below, so a derived signature
      // starts from the adjusted tags.
      if( funpolytup != null ) {
	funpolytup.FixCallInTags( dfbus, prspeid, true );
      }
      if( inpolytup != null ) {
	inpolytup.FixCallInTags( dfbus, prspeid, true );
      }
      if( !(funpolytup != null) && inpolytup != null ) {
	funpolytup = inpolytup.BuildFunPolyTuple( prspeid );
      }
      if( !(funpolytup == null) ) {
	// The doubled negation is true exactly when IsInvalid() returns true. A signature must also
	// carry only null data values and none of the const, duplicate, obj, global or ixn tags.
	if( !funpolytup.HasAllTypes( "TUPTYPE_FUNSIGN" ) ||
	    !funpolytup.IsInvalid() == false ||
            funpolytup.HasAnyConstTags() ||
            funpolytup.HasDupTags() || funpolytup.HasAnyObjTags() ||
            funpolytup.HasAnyGlbTags() || funpolytup.HasAnyIxnTags() ||
	    funpolytup.HasAnyNullIndx() || !funpolytup.HasAllNullDataValue() ){
	  JEMSys.Trace( this, JEMSys.TraceLvl2,
				  "call: ERROR: invalid fun polytup-2");
	  throw new JEMException(
          2, "INVALID_ARGS" );
	}
      }
      if( iid != null && dfbus.IidIsInvalid( iid ) ) {
	JEMSys.Trace( this, JEMSys.TraceLvl2,
				"call: ERROR: invalid iid" );
	throw new JEMException(
        2, "INVALID_ARGS" );
      }
      if( aid != null && JEMDfbus.AidIsInvalid( aid ) ) {
	JEMSys.Trace( this, JEMSys.TraceLvl2,
				"call: ERROR: invalid aid" );
	throw new JEMException(
        2, "INVALID_ARGS" );
      }
      // These are checked after the tuple checks, so invalid tuples are reported before a missing
      // handle or an empty peid.
      if( handle == null || prspeid == null || prspeid.equals( "" ) ) {
	JEMSys.Trace( this, JEMSys.TraceLvl2,
				"call: ERROR: handle is null or prspeid is null");
	throw new JEMException(
        2, "INVALID_ARGS" );
      }
      // A handle with no primary key borrows the process handle's key, except for handle types 0x4
      // and 0x5.
      if( handle.IsPrimaryKeyNull() &&
	  !(handle.getType() == 0x00000004) &&
	  !(handle.getType() == 0x00000005) ) {
	JEMSys.Trace( this, JEMSys.TraceLvl2,
				"callMain: !handle primary key; fixPK" );
	handle.setPrimaryKey( JEMprs.getJEMHandle().getPrimaryKey() );
      }
      // A null iid takes the process's iid. A supplied one has already been checked against dfbus
      // above.
      if( iid == null ) {
	iid = JEMprs.getIid();
      } else {
	if( !(JEMSys.Bit( polytokflags, 131072L )) ) {
	  newpolytokflags[0] = polytokflags;
	  polytokflags = newpolytokflags[0];
	}
      }
      // A null aid gets a fresh one from dfbus. Either way it is then passed through fixAid with
      // the handle and peid.
      if( aid == null ) {
	aid = dfbus.NewAid();
      } else {
	if( !(JEMSys.Bit( polytokflags, 262144L )) ) {
	  newpolytokflags[0] = polytokflags;
	  polytokflags = newpolytokflags[0];
	}
      }
      aid = JEMDfbus.fixAid( aid, handle, prspeid );
      // A return identity is taken from the process only when a return tuple is given. Otherwise
      // the token carries null return ids and handle.
      if( retpolytup == null ) {
	retiid = null;
	retaid = null;
	rethandle = null;
      } else {
	retiid = JEMprs.getIid();
	retaid = JEMprs.getAid();
	rethandle = JEMprs.getJEMHandle();
      }
      if( inpolytup != null ) {
	if( !inpolytup.HasAllTypes( "TUPTYPE_CALL" ) ||
	    !inpolytup.IsInvalid() == false ||
            inpolytup.HasAnyConstTags() || inpolytup.HasDupTags() ||
	    inpolytup.HasAnyGlbTags() || inpolytup.HasAnyIxnTags() ||
	    inpolytup.HasAnyObjTags() ||
            inpolytup.HasAnyNonSerializableData() ) {
	  JEMSys.Trace( this, JEMSys.TraceLvl2,
				  "call: ERROR: invalid in polytup" );
	  throw new JEMException(
          2, "INVALID_ARGS" );
	}
      }
      if( retpolytup != null ) {
	// Return tags are fixed with the final iid and aid, so this must stay after the defaulting and
	// fixAid steps above.
	retpolytup.FixCallRetTags( iid, aid, prspeid );
	if( !(retpolytup == null) ) {
	  if( !retpolytup.HasAllTypes( "TUPTYPE_RET" ) ||
	      !retpolytup.IsInvalid() == false ||
              retpolytup.HasAnyConstTags() || retpolytup.HasDupTags() ||
	      retpolytup.HasAnyGlbTags() || retpolytup.HasAnyIxnTags() ||
              retpolytup.HasAnyObjTags() ) {
	    JEMSys.Trace( this, JEMSys.TraceLvl2,
				"call: ERROR: invalid ret tup" );
	    throw new JEMException(
            2, "INVALID_ARGS" );
	  }
	}
      }
      // The SSA check uses this reaction's own Iid and Aid, not the call's ids. If flag bit 2048
      // is set, a failure is only traced. Otherwise it is replaced by a new INVALID_OP exception.
      try {
	if( retpolytup != null ) {
	  AddChkSsaLst( Iid, Aid, retpolytup, "TUPTYPE_CALL" );
	}
      } catch( JEMException JEMexc ) {
	JEMSys.TraceExc( JEMexc, this, JEMSys.TraceLvl5,
			      "Call: rettag SSAVIOL exc" );
	if( !(JEMSys.Bit( polytokflags, 2048L ))) {
	  throw new JEMException(
          2, "INVALID_OP" );
	}
      }
      // The same peid is used as both source and target process. The completion tuple is always
      // null here.
      JEMPolyToken polytoken = new JEMPolyToken( delay,
						 "TOKOP_CALL",
						 "TOKTYPE_ACTION",
						 "TOKRS_NORMAL",
						 iid, aid,
						 retiid, retaid,
						 handle, rethandle,
						 prspeid, prspeid,
						 null,
						 funpolytup, inpolytup,
						 retpolytup, null,
						 polytokflags );
      polytoken.setReactionTtl( JEMSession.CalcTtl( regrxnttl ) );
      polytoken.setDescription( descr );
      AddDeferPolyToken( polytoken, 2 );
      JEMPortHandle request_jee = new JEMPortHandle(
				  "JEMPORTHANDLETYPE_MATCH",
				  iid, aid, handle, prspeid, null,
				  null, null );
      request = new JEMEmitToken( "JEMEMITTOKENTYPE_REACTION_CALL",
				  request_jee,
				  funpolytup, inpolytup,
				  retpolytup, cmplpolytup, polytoken );
    } catch( JEMException jemexc ) {
      JEMSys.TraceExc( jemexc, this, JEMSys.TraceLvl5,
			    "call: jemexc" );
      throw jemexc;
    } catch( Exception exc ) {
      JEMSys.TraceExc( exc, this, JEMSys.TraceLvl5,
			    "call: exc" );
      throw new JEMException( 2,
	"RXN_ERROR",
	exc );
    }
    JEMSys.Trace( this, JEMSys.TraceLvl5, "call: end" );
    return request;
  }

  /**
   * Registers a return, exception or send tuple under the given ids. Null ids default to this
   * reaction's own Iid and Aid.
   */
  public void declareData( String decliid, String declaid,
			   JEMTuple decltupPAR,
			   long polytokflags ) throws JEMException {
    JEMDfbus dfbus = null;
    String decltuptype = null;
    String iid = null;
    String aid = null;
    JEMPolyTuple declpolytup = null;
    JEMTuple decltup = null;
    JEMSys.Trace( this, JEMSys.TraceLvl5, "declareData:begin" );
    try {
      dfbus = JEMsess.getDfbus();
      // A null tuple is rejected before copying, so it surfaces as NULL_ARGS rather than
      // INVALID_ARGS.
      if( decltupPAR == null ) {
	JEMSys.Trace( this, JEMSys.TraceLvl2,
                            "declareData: ERROR: !decltup" );
	throw new JEMException(
        2, "NULL_ARGS" );
      }
      decltup = JEMTuple.DeepCopy( decltupPAR );
      if( decliid != null && dfbus.IidIsInvalid( decliid ) ) {
	JEMSys.Trace( this, JEMSys.TraceLvl2,
                            "declareData: ERROR: invalid decliid" );
	throw new JEMException(
        2, "INVALID_ARGS" );
      }
      if( declaid != null && JEMDfbus.AidIsInvalid( declaid ) ) {
	JEMSys.Trace( this, JEMSys.TraceLvl2,
                            "declareData: ERROR: invalid declaid" );
	throw new JEMException(
        2, "INVALID_ARGS" );
      }
      decltuptype = decltup.getType();
      decltup.getFlags();
      // Only RET, EXC and SND tuple types can be declared.
      if( !decltuptype.equals( "TUPTYPE_RET" ) &&
	  !decltuptype.equals( "TUPTYPE_EXC" ) &&
	  !decltuptype.equals( "TUPTYPE_SND" ) ) {
	JEMSys.Trace( this, JEMSys.TraceLvl2,
                            "declareData: ERROR: decltuptype != {TUPTYPE_RET|_EXC|_SND}" );
	throw new JEMException(
        2, "INVALID_ARGS" );
      }
      JEMSession.ValidateSessFlags( "JEMSReaction.declareData",
				    polytokflags );
      declpolytup = new JEMPolyTuple( decltuptype );
      declpolytup.AddTuple( decltup );
      // From here decltup refers to the tuple as held by declpolytup, not the copy made above.
      decltup = declpolytup.getCurrTuple( 0 );
      // Only one of these three checks applies, since the polytuple was built with the single type
      // checked above. All three apply the same rejection rule.
      if( declpolytup.HasAllTypes( "TUPTYPE_RET" ) &&
	  ( declpolytup.IsInvalid() || declpolytup.HasAnyConstTags() ||
	    declpolytup.HasDupTags() || declpolytup.HasAnyGlbTags() ||
	    declpolytup.HasAnyIxnTags() || declpolytup.HasAnyObjTags() ||
	    false ) ) {
	JEMSys.Trace( this, JEMSys.TraceLvl2,
                            "declareData: ERROR: invalid declpolytup" );
	throw new JEMException(
        2, "INVALID_ARGS" );
      }
      if( declpolytup.HasAllTypes( "TUPTYPE_EXC" ) &&
	  ( declpolytup.IsInvalid() || declpolytup.HasAnyConstTags() ||
	    declpolytup.HasDupTags() || declpolytup.HasAnyGlbTags() ||
	    declpolytup.HasAnyIxnTags() || declpolytup.HasAnyObjTags() ||
	    false ) ) {
	JEMSys.Trace( this, JEMSys.TraceLvl2,
                            "declareData: ERROR: invalid declpolytup-2" );
	throw new JEMException(
        2, "INVALID_ARGS" );
      }
      if( declpolytup.HasAllTypes( "TUPTYPE_SND" ) &&
	  ( declpolytup.IsInvalid() || declpolytup.HasAnyConstTags() ||
	    declpolytup.HasDupTags() || declpolytup.HasAnyGlbTags() ||
	    declpolytup.HasAnyIxnTags() || declpolytup.HasAnyObjTags() ||
	    false ) ) {
	JEMSys.Trace( this, JEMSys.TraceLvl2,
                            "declareData: ERROR: invalid declpolytup3" );
	throw new JEMException(
        2, "INVALID_ARGS" );
      }
      if( decliid == null ) {
	decliid = Iid;
      }
      if( declaid == null ) {
	declaid = Aid;
      }
      try {
	AddChkSsaLst( decliid, declaid, declpolytup, 
		      decltuptype );
      } catch( JEMException JEMexc ) {
	JEMSys.TraceExc( JEMexc, this, JEMSys.TraceLvl5,
                              "declareData: rettag SSAVIOL exc" );
	if( !JEMSys.Bit(polytokflags, 2048L) ) {
	  throw new JEMException(
          2, "INVALID_OP" );
	}
      }
    } catch( JEMException jemexc ) {
      JEMSys.TraceExc( jemexc, this, JEMSys.TraceLvl5, "declareData: jemexc" );
      throw jemexc;
    } catch( Exception exc ) {
      JEMSys.TraceExc( exc, this, JEMSys.TraceLvl5, "declareData: exc" );
      throw new JEMException( 2,
	"RXN_UPDATE_ERROR",
	exc );
    }
    JEMSys.Trace( this, JEMSys.TraceLvl5, "declareData:end" );
  }

  /**
   * Builds the three tuples from class and object arrays with no index array, then delegates with
   * null iid and aid. Every failure, including a JEMException, is rethrown as RXN_ERROR.
   */
  public JEMEmitToken call( JEMHandle handle, String prspeid,
			    Class[] inclasstypes, Object[] inobjs,
			    Class[] retclasstypes, BigDecimal regrxnttl, String descr,
			    long delay, long polytokflags ) throws
			      JEMException {
    JEMEmitToken request = null;
    JEMSys.Trace( this, JEMSys.TraceLvl5, "call-V1: begin" );
    try {
      JEMPolyTuple funpolytupPAR = JEMPolyTuple.newFunPolyTuple( inclasstypes );
      JEMPolyTuple inpolytupPAR = JEMPolyTuple.newInPolyTuple( null, inobjs );
      JEMPolyTuple retpolytupPAR = JEMPolyTuple.newRetPolyTuple( retclasstypes );
      request = call( handle, prspeid,
                      funpolytupPAR,
                      inpolytupPAR,
                      retpolytupPAR, regrxnttl, descr, delay, polytokflags );
    } catch( Exception exc ) {
      JEMSys.TraceExc( exc, this, JEMSys.TraceLvl5, "call-V1: exc" );
      throw new JEMException( 2,
	"RXN_ERROR",
	exc );
    }
    JEMSys.Trace( this, JEMSys.TraceLvl5, "call-V1: end" );
    return request;
  }

  /**
   * Passes null iid and aid, so the main call fills them from the process and dfbus.
   */
  public JEMEmitToken call( JEMHandle handle, String prspeid,
			    JEMPolyTuple funpolytupPAR,
			    JEMPolyTuple inpolytupPAR, 
			    JEMPolyTuple retpolytupPAR, BigDecimal regrxnttl,
			    String descr,
			    long delay, long polytokflags ) throws JEMException {
    JEMEmitToken request = null;
    JEMSys.Trace( this, JEMSys.TraceLvl5, "call-V2: begin" );
    try {
      request = call( null, null, handle,
                      prspeid, funpolytupPAR,
                      inpolytupPAR, retpolytupPAR,
                      regrxnttl,
                      descr,
                      delay, polytokflags );
    } catch( Exception exc ) {
      JEMSys.TraceExc( exc, this, JEMSys.TraceLvl5, "call-V2: exc" );
      throw new JEMException( 2,
	"RXN_ERROR",
	exc );
    }
    JEMSys.Trace( this, JEMSys.TraceLvl5, "call-V2: begin" );
    return request;
  }

  /**
   * Like the array-based call above, but with explicit ids and input indexes.
   */
  public JEMEmitToken call( String iid, String aid,
			    JEMHandle handle, String prspeid,
			    Class[] inclasstypes, int[] inindxs,
			    Object[] inobjs,
			    Class[] retclasstypes, BigDecimal regrxnttl,
			    String descr,
			    long delay, long polytokflags ) throws JEMException {
    JEMEmitToken request = null;
    JEMSys.Trace( this, JEMSys.TraceLvl5, "call-V3: begin" );
    try {
      JEMPolyTuple funpolytupPAR = JEMPolyTuple.newFunPolyTuple( inclasstypes );
      JEMPolyTuple inpolytupPAR = JEMPolyTuple.newInPolyTuple( inindxs, inobjs );
      JEMPolyTuple retpolytupPAR = JEMPolyTuple.newRetPolyTuple( retclasstypes );
      request = call( iid, aid, handle,
                      prspeid,
                      funpolytupPAR,
                      inpolytupPAR,
                      retpolytupPAR, regrxnttl, descr,
                      delay, polytokflags );
    } catch( Exception exc ) {
      JEMSys.TraceExc( exc, this, JEMSys.TraceLvl5, "call-V3: exc" );
      throw new JEMException( 2,
	"RXN_ERROR",
	exc );
    }
    JEMSys.Trace( this, JEMSys.TraceLvl5, "call-V3: end" );
    return request;
  }

  /**
   * Builds a return port handle for the process's return ids. The tuple must be of RET type, free
   * of const, duplicate, global, ixn and obj tags, and hold only null data values.
   */
  public JEMPortHandle createReturnPortHandle( JEMPolyTuple chkpolytuplePAR ) throws
				   JEMException {
    String iid = null;
    String aid = null;
    JEMHandle handle = null;
    JEMPolyTuple chkpolytuple = null;
    JEMPortHandle jee = null;
    JEMSys.Trace( this, JEMSys.TraceLvl5, "createReturnPortHandle: begin" );
    try {
      chkpolytuple = JEMPolyTuple.DeepCopy( chkpolytuplePAR );
      // A null copy is rejected as NULL_ARGS.
      if( chkpolytuple == null ) {
	JEMSys.Trace( this, JEMSys.TraceLvl2,
                            "createReturnPortHandle: ERROR: !chkpolytuple" );
	throw new JEMException(
        2, "NULL_ARGS" );
      }
      if( !chkpolytuple.HasAllTypes( "TUPTYPE_RET" ) || chkpolytuple.IsInvalid() ||
	  chkpolytuple.HasAnyConstTags() || chkpolytuple.HasDupTags() ||
	  chkpolytuple.HasAnyGlbTags() || chkpolytuple.HasAnyIxnTags() ||
	  chkpolytuple.HasAnyObjTags() || !chkpolytuple.HasAllNullDataValue() ) {
	JEMSys.Trace( this, JEMSys.TraceLvl2,
                            "createReturnPortHandle: ERROR: invalid ret polytup" );
	throw new JEMException(
        2, "INVALID_ARGS" );
      }
      iid = JEMprs.getRetIid();
      aid = JEMprs.getRetAid();
      handle = JEMprs.getRetJEMHandle();
      // Tags are fixed with this reaction's Iid, Aid and process peid, while the port handle
      // itself carries the process's return ids.
      chkpolytuple.FixCallRetTags( Iid, Aid, getProcessPeid() );
      jee = new JEMPortHandle( "JEMPORTHANDLETYPE_RET",
	iid, aid, handle, null, null, null, chkpolytuple );
    } catch( JEMException jemexc ) {
      JEMSys.TraceExc( jemexc, this, JEMSys.TraceLvl5, "createReturnPortHandle: jemexc" );
      throw jemexc;
    } catch( Exception exc ) {
      JEMSys.TraceExc( exc, this, JEMSys.TraceLvl5, "createReturnPortHandle: exc" );
      throw new JEMException( 2,
	"RXN_ERROR",
	exc );
    }
    JEMSys.Trace( this, JEMSys.TraceLvl5, "createReturnPortHandle: end" );
    return jee;
  }

}

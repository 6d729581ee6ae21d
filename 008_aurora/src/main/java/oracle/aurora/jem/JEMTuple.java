/*
 * Represents one tuple: a typed record that holds a tag, an index string, match and result
 * patterns, an optional carried object with its class name, a version id, bit flags and a timeout.
 * Every constructor ends in TupleInitMain, either directly with a ready tag or through Init, which
 * first builds the tag from text; TupleInitMain fills the fields, rejects a version id that is too
 * low, checks the pattern against the type and derives the class name. Validate is a separate pass
 * that checks field and flag combinations against a given polytype and defaults the version flag;
 * setFlags runs it again after adding flags. DeepCopy, IsEq and IsEqClassName copy or compare
 * tuples, and classes are resolved from the stored names each time they are needed.
 */
package oracle.aurora.jem;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Cloneable is what lets DeepCopy call clone for a field-by-field copy before it replaces the tag
 * and the pattern.
 */
public class JEMTuple implements Serializable,Cloneable
{

  //Valid VId values
  static final BigDecimal TUP_VIDFIFO    = new BigDecimal("0");
  /**
   * Holds the same zero value as TUP_VIDFIFO; setVid writes it for every non-MATCH polytype and
   * for VIDLATEST tuples, and swaps it for TUP_VIDFIRST when VIDUSR is set.
   */
  static final BigDecimal TUP_VIDSSA     = new BigDecimal("0");
  static final BigDecimal TUP_VIDFIRST   = new BigDecimal("1");

  /* internal tuple states */
  static final String TUPST_UNMATCHED  = "TUPST_UNMATCHED";
  static final String TUPST_MATCHED    = "TUPST_MATCHED";

  // tuple types
  public final static String TUPTYPE_UNKNOWN   = "TUPTYPE_UNKNOWN";
  /**
   * Validate compares these with equals, so a caller's polytype string must match the text
   * exactly; the object it points to does not matter.
   */
  public final static String TUPTYPE_MATCH     = "TUPTYPE_MATCH";
  public final static String TUPTYPE_CALL      = "TUPTYPE_CALL";
  public final static String TUPTYPE_STORE     = "TUPTYPE_STORE";
  public final static String TUPTYPE_RET       = "TUPTYPE_RET";
  public final static String TUPTYPE_SND       = "TUPTYPE_SND";
  public final static String TUPTYPE_EXC       = "TUPTYPE_EXC";
  public final static String TUPTYPE_TIMER     = "TUPTYPE_TIMER";
  public final static String TUPTYPE_FUNSIGN   = "TUPTYPE_FUNSIGN";
  public final static String TUPTYPE_DATAINF   = "TUPTYPE_DATAINF";
              
  /* flags */
  public static final long TUPFLAG_MATCHEXCLUSIVE = 0x01;
  /**
   * Each flag is a distinct bit, so flags can be OR-combined into Flags, tested with JEMSys.Bit
   * and added with JEMSys.Bis.
   */
  static final long TUPFLAG_MATCHONCE      = 0x02; 
  static final long TUPFLAG_MATCHNULL      = 0x04;
  static final long TUPFLAG_MATCHABSENCE   = 0x08; 
  public static final long TUPFLAG_HIDDEN         = 0x10;
  /**
   * These three are the version-id flags; when none of them is set, Validate adds VIDLATEST, and
   * setVid reads VIDLATEST and VIDUSR to choose the stored Vid.
   */
  static final long TUPFLAG_VIDLATEST      = 0x20;
  public static final long TUPFLAG_VIDNEXT        = 0x40;
  static final long TUPFLAG_VIDUSR         = 0x80;
  /**
   * Validate allows TOKPURGEALL only for STORE and TOKSTREAM only for SND or TIMER.
   */
  public static final long TUPFLAG_TOKPURGEALL    = 0x100;
  public static final long TUPFLAG_TOKSTREAM      = 0x200;

  /* version ids */
  static final String TUPVIDTYPE_VIDLATEST = "TUPVIDTYPE_VIDLATEST";
  static final String TUPVIDTYPE_VIDNEXT   = "TUPVIDTYPE_VIDNEXT";
  static final String TUPVIDTYPE_VIDUSR    = "TUPVIDTYPE_VIDUSR";


  /* tuple */
  String                   Type;    /* reply | match | call | return */
  /**
   * Decimal text of the index, e.g. 3 becomes "3"; TupleInitMain stores the marker "JEMINDXNULL$"
   * for -1, and Validate rejects that marker except for CALL, MATCH and FUNSIGN.
   */
  String                   Indx;    /* used in indexing (if !null) */
  JEMTag                Tag;     /* invariable; 1st for indexing */
  JEMPolySelector          Polycnd; /* pattern for matching */
  JEMPolySelector          ResPolycnd; /* pattern for adjusting the match result */
  Object                   ObjInst; /* non-null during call and return,no type chck */
  /**
   * Set from an explicit class when one is given, otherwise from the runtime class of ObjInst,
   * otherwise null; PostCreatesetFields overwrites it for TIMER tuples.
   */
  String                   ObjClassName;/* optional obj class name for pattern matching */
  /**
   * Must not be below JEMSession.JEM_NOSCN when non-null, and setVid may rewrite it from the
   * polytype and flags.
   */
  BigDecimal               Vid;
  long                     Flags;
  long                     Timeout;
  String                   Descr;
  JEMPolySelector          ContinPolycnd; /* pattern for continuing the match */

  /**
   * Starts at zero in TupleInitMain and changes only through setTokSeq.
   */
  BigDecimal               TokSeq;
  Object                   UndoEntry;

  //-----------------------------
  // TYPE_MATCH & CALL
  //-----------------------------
  public JEMTuple( String type, int indx, String tagtxt, JEMPolySelector polycnd, int objinstInt, long flags ) 
	throws JEMException
  {
 	// The value is boxed, but the primitive class is passed as well, so ObjClassName becomes "int"
 	// rather than "java.lang.Integer"; the other primitive constructors below do the same with
 	// their own types.
 	Init( type, indx, tagtxt, polycnd, new Integer(objinstInt), int.class,
	      new BigDecimal("0"), 0, flags );
  }

  public JEMTuple( String type, int indx, String tagtxt, JEMPolySelector polycnd, short objinstShort, long flags ) 
	throws JEMException
  {
	Init( type, indx, tagtxt, polycnd, new Short(objinstShort), short.class,
	      new BigDecimal("0"), 0, flags );
  }

  public JEMTuple( String type, int indx, String tagtxt, JEMPolySelector polycnd, long objinstLong, long flags ) 
	throws JEMException
  {
	Init( type, indx, tagtxt, polycnd, new Long(objinstLong), long.class,
	      new BigDecimal("0"), 0, flags );
  }

  public JEMTuple( String type, int indx, String tagtxt, JEMPolySelector polycnd, float objinstFloat, long flags ) 
	throws JEMException
  {
	Init( type, indx, tagtxt, polycnd, new Float(objinstFloat), float.class,
	      new BigDecimal("0"), 0, flags );
  }

  public JEMTuple( String type, int indx, String tagtxt, JEMPolySelector polycnd, double objinstDouble, long flags ) 
	throws JEMException
  {
	Init( type, indx, tagtxt, polycnd, new Double(objinstDouble), double.class,
	      new BigDecimal("0"), 0, flags );
  }

  public JEMTuple( String type, int indx, String tagtxt, JEMPolySelector polycnd, String objinstString, long flags ) 
	throws JEMException
  {
	// No class is passed here, so ObjClassName comes from the runtime class and becomes
	// "java.lang.String".
	Init( type, indx, tagtxt, polycnd, new String(objinstString), null,
	      new BigDecimal("0"), 0, flags );
  }

  public JEMTuple( String type, int indx, String tagtxt, JEMPolySelector polycnd, byte objinstByte, long flags ) 
	throws JEMException
  {
	Init( type, indx, tagtxt, polycnd, new Byte(objinstByte), byte.class,
	      new BigDecimal("0"), 0, flags );
  }

  //-----------------------------
  // TYPE_MATCH & CALL
  //-----------------------------
  public JEMTuple( String type, int indx, String tagtxt, JEMPolySelector polycnd, Class usrclass, 
		   long timeout, long flags ) 
	throws JEMException
  {
    JEMSys.Trace( this, JEMSys.TraceLvl5, "JEMTuple-2:begin" );
    // No object is carried, so the class name comes only from usrclass; a MATCH tuple needs this
    // name to resolve in Validate.
    Init( type, indx, tagtxt, polycnd, null, usrclass,
	  new BigDecimal("0"), timeout, flags );
  }

  //-----------------------------
  // TYPE_MATCH & CALL
  //-----------------------------
  public JEMTuple( String type, int indx, String tagtxt, JEMPolySelector polycnd, Class usrclass, 
		   BigDecimal vid, long timeout, long flags ) 
	throws JEMException
  {
    JEMSys.Trace( this, JEMSys.TraceLvl5, "JEMTuple-3:begin" );
    // A caller-supplied vid is checked in TupleInitMain, and a value below JEMSession.JEM_NOSCN
    // makes this constructor throw.
    Init( type, indx, tagtxt, polycnd, null, usrclass, vid, timeout, flags );
  }

  //-----------------------------
  // TYPE_CALL
  //-----------------------------
  public JEMTuple( String type, int indx, String tagtxt, JEMPolySelector polycnd, Object objinst, 
		   long timeout, long flags ) 
	throws JEMException
  {
    JEMSys.Trace( this, JEMSys.TraceLvl5, "JEMTuple-4:begin" );
    // The class name is taken from the runtime class of objinst; a null objinst leaves
    // ObjClassName null.
    Init( type, indx, tagtxt, polycnd, objinst, null, 
	  new BigDecimal("0"), timeout, flags );
  }

  //-----------------------------
  // TYPE_CALL
  //-----------------------------
  public JEMTuple( String type, int indx, String tagtxt, JEMPolySelector polycnd, Object objinst, 
		   Class usrclass, long timeout, long flags ) 
	throws JEMException
  {
    JEMSys.Trace( this, JEMSys.TraceLvl5, "JEMTuple-5:begin" );
    // When usrclass is non-null it wins over the runtime class of objinst, e.g. an Integer passed
    // with Number.class records "java.lang.Number".
    Init( type, indx, tagtxt, polycnd, objinst, usrclass,
	  new BigDecimal("0"), timeout, flags );
  }


  // ======================================================================

  //-----------------------------
  // C/L Tuple
  //-----------------------------
  JEMTuple( String type, int indx, String tagtxt )
	throws JEMException
  {
    JEMSys.Trace( this, JEMSys.TraceLvl5, "JEMTuple-6:begin" );
    // With no pattern, object or class, ObjClassName ends up null and Flags is zero until setFlags
    // or Validate changes them.
    Init( type, indx, tagtxt, null, null, null, 
	  new BigDecimal("0"), 0, 0 );
  }

  //-----------------------------
  // C/L Tuple
  //-----------------------------
  JEMTuple( String type, int indx, JEMTag usrtag )
	throws JEMException
  {
    JEMSys.Trace( this, JEMSys.TraceLvl5, "JEMTuple-6.2:begin" );
    // The JEMTag variants call TupleInitMain directly and use the given tag as-is, so they skip
    // JEMTag.Create.
    TupleInitMain( type, indx, usrtag, null, null, null, 
	  new BigDecimal("0"), 0, 0 );
  }

  //-----------------------------
  //  C/L Tuple
  //-----------------------------
  JEMTuple( String type, int indx, String tagtxt, JEMPolySelector cnd )
	throws JEMException
  {
    JEMSys.Trace( this, JEMSys.TraceLvl5, "JEMTuple-7:begin" );
    Init( type, indx, tagtxt, cnd, null, null, 
	  new BigDecimal("0"), 0, 0 );
  }

  //-----------------------------
  //  C/L Tuple
  //-----------------------------
  JEMTuple( String type, int indx, JEMTag usrtag, JEMPolySelector cnd )
	throws JEMException
  {
    JEMSys.Trace( this, JEMSys.TraceLvl5, "JEMTuple-7.2:begin" );
    TupleInitMain( type, indx, usrtag, cnd, null, null, 
	  new BigDecimal("0"), 0, 0 );
  }

  //-----------------------------
  // TYPE_SND & TIMER etc
  //-----------------------------
  JEMTuple( String type, int indx, String tagtxt, JEMPolySelector cnd, Object objinst )
	throws JEMException
  {
    JEMSys.Trace( this, JEMSys.TraceLvl5, "JEMTuple-8:begin" );
    Init( type, indx, tagtxt, cnd, objinst, null,
	  new BigDecimal("0"), 0, 0 );
  }

  //-----------------------------
  // TYPE_SND & TIMER etc
  //-----------------------------
  JEMTuple( String type, int indx, JEMTag usrtag, JEMPolySelector cnd, Object objinst )
	throws JEMException
  {
    JEMSys.Trace( this, JEMSys.TraceLvl5, "JEMTuple-8.2:begin" );
    TupleInitMain( type, indx, usrtag, cnd, objinst, null,
	  new BigDecimal("0"), 0, 0 );
  }


  //-----------------------------
  // TYPE_MATCH etc
  //-----------------------------
  JEMTuple( String type, int indx, String tagtxt, JEMPolySelector polycnd, Object objinst, Class usrclass,
	    BigDecimal vid, long timeout, long flags )
	throws JEMException
  {
    JEMSys.Trace( this, JEMSys.TraceLvl5, "JEMTuple-9:begin" );
    Init( type, indx, tagtxt, polycnd, objinst, usrclass, vid, timeout, flags );
  }


  //-----------------------------
  // TYPE_MATCH etc
  //-----------------------------
  JEMTuple( String type, int indx, JEMTag usrtag, JEMPolySelector polycnd, Object objinst, Class usrclass,
	    BigDecimal vid, long timeout, long flags )
	throws JEMException
  {
    JEMSys.Trace( this, JEMSys.TraceLvl5, "JEMTuple-9.2:begin" );
    TupleInitMain( type, indx, usrtag, polycnd, objinst, usrclass, vid, timeout, flags );
  }

  /* General init routine */
  void Init( String type, int indx, String tagtxt, JEMPolySelector polycnd, Object Objinst, 
			 Class objclass, BigDecimal vid, long timeout, long flags )
			 throws JEMException
  {
    JEMSys.Trace( this, JEMSys.TraceLvl5, "Init: begin" );
    // The text is turned into a tag before delegating, so the String-tag and JEMTag families of
    // constructors reach the same initialisation.
    JEMTag usrtag = JEMTag.Create( tagtxt );
    TupleInitMain( type, indx, usrtag, polycnd, Objinst, objclass, vid, timeout, flags );
  }

  /* General init routine */
  void TupleInitMain( String type, int indx, JEMTag usrtag, JEMPolySelector polycnd, Object objinst, 
		      Class usrclass, BigDecimal vid, long timeout, long flags )
	throws JEMException
  {
    JEMSys.Trace( this, JEMSys.TraceLvl5, "TupleInitMain: begin" );
    Type = type;
    // Only -1 maps to the marker; any other value, including -2, is stored as its decimal text.
    if( indx == -1 )
      Indx = "JEMINDXNULL$";
    else
      Indx = (new Integer(indx)).toString();
    Tag = usrtag;
    Polycnd = polycnd;
    Timeout = timeout;
    Flags = flags;

    // The result pattern, description and continuation pattern always start null and are set later
    // only through their setters.
    ResPolycnd = null;
    Descr = null;
    ContinPolycnd = null;

    TokSeq = new BigDecimal("0");
    UndoEntry = null;

    /* validate vid */
    if( (vid != null) && (vid.compareTo(JEMSession.JEM_NOSCN) == -1) )
    {
      // Reached when vid is non-null and compareTo returns -1, that is, strictly below
      // JEMSession.JEM_NOSCN; a null vid is let through. The exception propagates out of the
      // constructor that called this.
      JEMSys.Trace( this, JEMSys.TraceLvl2, "TupleInitMain: ERROR: invalid vid" );
      throw( new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS") );
    }

    if( polycnd != null )
    {
      // The pattern is checked against the tuple's own Type, not against the polytype that
      // Validate receives later; an exception from it ends construction.
      polycnd.Validate( Type );
    }
    Polycnd = polycnd;
    Vid = vid;
    ObjInst = objinst;

    // Example: an Integer with int.class records "int", an Integer with no class records
    // "java.lang.Integer", and no object with no class records null.
    if( ObjInst != null )
    {
      JEMSys.Trace( this, JEMSys.TraceLvl5, "TupleInitMain: ObjInst != null" );
      if( usrclass != null )
      {
	JEMSys.Trace( this, JEMSys.TraceLvl5, "TupleInitMain: usrclass != null" );
	ObjClassName = usrclass.getName();
      }
      else
      {
	Class cl = ObjInst.getClass();
	ObjClassName = cl.getName();
      }
    }
    else
    {
      JEMSys.Trace( this, JEMSys.TraceLvl5, "TupleInitMain: ObjInst == null" );
      if( usrclass != null )
      {
	JEMSys.Trace( this, JEMSys.TraceLvl5, "TupleInitMain: usrclass != null" );
	ObjClassName = usrclass.getName();
      }
      else
	{
	  JEMSys.Trace( this, JEMSys.TraceLvl5, "TupleInitMain: usrclass == null" );
	  ObjClassName = null;
	}
    }
    this.Print("TupleInitMain: end" );
  }


  void Print(String trctxt )
  {
    // Print only emits trace output at TraceLvl5 and changes no field, so callers can invoke it at
    // any point.
    JEMSys.Trace( this, JEMSys.TraceLvl5, "Print:"+trctxt+
		  "\n  Indx        ="+Indx+
		  "\n  ObjClassName="+ObjClassName+
		  "\n  Flags       ="+Long.toString(Flags)+
		  "\n  Timeout     ="+Long.toString(Timeout)
		  );

    if( this.Polycnd != null )
      JEMSys.Trace( this, JEMSys.TraceLvl5, "Print: Polycnd="+this.Polycnd.toString());

    if( this.Vid != null )
      JEMSys.Trace( this, JEMSys.TraceLvl5, "Print: Vid="+Vid.toString() );

    if( this.Tag != null )
      JEMSys.Trace( this, JEMSys.TraceLvl5, "Print: Tag="+this.Tag.toString() );

    if( ObjInst == null )
    {
      JEMSys.Trace( this, JEMSys.TraceLvl5, "Print: ObjInst==null" );
    }
    else
    {
      if( ObjInst instanceof Throwable )
      {
        JEMSys.Trace( this, JEMSys.TraceLvl5, "Print: ObjInst instanceof Throwable; print exc.getMessage()" );
        ((Throwable)ObjInst).getMessage();
      }
    }
    JEMSys.Trace( this, JEMSys.TraceLvl5, "~~~~~~~~~~~~~~~~~~~~\n" );
  }

  //========================================================
  // Validate the tuple
  //========================================================
  void Validate( String polytype )
	throws JEMException
  {
    // A one-element array lets JEMSys.Bis write the updated bits, which are then copied back into
    // Flags.
    long[] flags = new long[1];

    JEMSys.Trace( this, JEMSys.TraceLvl5, "Validate: begin" );

    this.Print("Validate: begin");


    /////////////////////////////////////////////
    /* General checks */
    /////////////////////////////////////////////

    if( JEMObj.IsClass(this.getObjInst(),"oracle.aurora.jem.JEMDataTokenHandle") && !polytype.equals(TUPTYPE_STORE) )
    {
      // An object that is a JEMDataTokenHandle may be carried only by a STORE tuple.
      JEMSys.Trace( this, JEMSys.TraceLvl2, "ERROR: objinst isa  JEMDataTokenHandle && polytype != {STORE}" );
      throw( new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS") );
    }

    if( (this.getObjClass() == null) && (polytype.equals(TUPTYPE_MATCH) || polytype.equals(TUPTYPE_FUNSIGN)) )
    {
      // getObjClass returns null both when no class name is stored and when the name cannot be
      // loaded, so either case fails for MATCH and FUNSIGN.
      JEMSys.Trace( this, JEMSys.TraceLvl2, "ERROR: !objclass && polytype == {MATCH|FUNSIGN}" );
      throw( new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS") );
    }

    if( (Tag != null) && Tag.IsInvalid() )
    {
      // A tag that reports itself invalid is rejected for every polytype.
      JEMSys.Trace( this, JEMSys.TraceLvl2, "ERROR: Tag is invalid" );
      throw( new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS") );
    }

    if( !polytype.equals(TUPTYPE_CALL) && !polytype.equals(TUPTYPE_RET) &&
        !polytype.equals(TUPTYPE_EXC) && !polytype.equals(TUPTYPE_FUNSIGN) && (Tag == null) )
    {
      // A tag may be absent only for CALL, RET, EXC and FUNSIGN.
      JEMSys.Trace( this, JEMSys.TraceLvl2, "ERROR: !tag && polytype != {CALL|RET|EXC|FUNSIGN}" );
      throw( new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS") );
    }

    if( !polytype.equals(TUPTYPE_CALL) && !polytype.equals(TUPTYPE_MATCH) && !polytype.equals(TUPTYPE_FUNSIGN) && 
	Indx.equals("JEMINDXNULL$") )
    {
      // The -1 index marker is accepted only for CALL, MATCH and FUNSIGN.
      JEMSys.Trace( this, JEMSys.TraceLvl2, "ERROR: tup indx == null && polytype != {CALL|MATCH|FUNSIGN}" );
      throw( new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS") );
    }

    if( !polytype.equals(TUPTYPE_STORE) && JEMSys.Bit(Flags,TUPFLAG_TOKPURGEALL) )
    {
      JEMSys.Trace( this, JEMSys.TraceLvl2, "ERROR: TOKPURGEALL && polytype != {STORE}" );
      throw( new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS") );
    }

    if( !polytype.equals(TUPTYPE_SND) && !polytype.equals(TUPTYPE_TIMER) && JEMSys.Bit(Flags,TUPFLAG_TOKSTREAM) )
    {
        JEMSys.Trace( this, JEMSys.TraceLvl2, "ERROR: TOKSTREAM && polytype != {SND|TIMER}" );
	throw( new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS") );
    }

    if( !polytype.equals(TUPTYPE_MATCH) && !polytype.equals(TUPTYPE_DATAINF) && !polytype.equals(TUPTYPE_FUNSIGN) && 
	(JEMSys.Bit(Flags,TUPFLAG_MATCHABSENCE) || JEMSys.Bit(Flags,TUPFLAG_MATCHNULL) ||
	 JEMSys.Bit(Flags,TUPFLAG_MATCHEXCLUSIVE) || JEMSys.Bit(Flags,TUPFLAG_MATCHONCE)) )
    {
      // Any of the four match flags (absence, null, exclusive, once) is allowed only for MATCH,
      // DATAINF and FUNSIGN.
      JEMSys.Trace( this, JEMSys.TraceLvl2, "ERROR: MATCHEXCLUSIVE && polytype != {MATCH|FUNSIGN}" );
      throw( new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS") );
    }

    // default version-id
    if( !JEMSys.Bit(Flags,TUPFLAG_VIDLATEST) && !JEMSys.Bit(Flags,TUPFLAG_VIDNEXT) &&
	!JEMSys.Bit(Flags,TUPFLAG_VIDUSR) )
    {
      // With no version flag set, VIDLATEST is added here, so this call changes Flags. Because
      // this runs before the polytype checks, CALL and STORE tuples without a version flag pass
      // their VIDLATEST checks below.
      JEMSys.Trace( this, JEMSys.TraceLvl5, "Validate-1" );
      flags[0] = Flags;
      JEMSys.Bis( flags, TUPFLAG_VIDLATEST );
      Flags = flags[0];
    }


    ///////////////////////////////////////////
    /* format specific */
    ///////////////////////////////////////////

    /*================*/
    if( polytype.equals(TUPTYPE_MATCH) )
    /*================*/
    {
      JEMSys.Trace( this, JEMSys.TraceLvl5, "Validate: TYPE_MATCH" );

      // For MATCH, MATCHABSENCE cannot be combined with MATCHNULL, MATCHEXCLUSIVE or MATCHONCE.
      if( JEMSys.Bit(Flags,TUPFLAG_MATCHABSENCE) && ( JEMSys.Bit(Flags,TUPFLAG_MATCHNULL)
						      || JEMSys.Bit(Flags,TUPFLAG_MATCHEXCLUSIVE) 
						      || JEMSys.Bit(Flags,TUPFLAG_MATCHONCE)) )
      {
        JEMSys.Trace( this, JEMSys.TraceLvl5, "ERROR: invalid flags-3" );
	throw( new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS") );
      }
      // VIDNEXT needs a stored Vid to work from, so a null Vid is rejected.
      if( JEMSys.Bit(Flags,TUPFLAG_VIDNEXT) && (Vid == null) )
      {
        JEMSys.Trace( this, JEMSys.TraceLvl5, "ERROR: invalid flags-4" );
	throw( new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS") );
      }
      // An exclusive match must use the latest version: VIDNEXT or VIDUSR together with
      // MATCHEXCLUSIVE is rejected.
      if( JEMSys.Bit(Flags,TUPFLAG_MATCHEXCLUSIVE) && (JEMSys.Bit(Flags,TUPFLAG_VIDNEXT) 
						       || JEMSys.Bit(Flags,TUPFLAG_VIDUSR)) )
      {
        JEMSys.Trace( this, JEMSys.TraceLvl5, "ERROR: invalid flags-5" );
	throw( new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS") );
      }
      // MATCHEXCLUSIVE and MATCHONCE are mutually exclusive.
      if( JEMSys.Bit(Flags,TUPFLAG_MATCHEXCLUSIVE) && (JEMSys.Bit(Flags,TUPFLAG_MATCHONCE)) )
      {
        JEMSys.Trace( this, JEMSys.TraceLvl5, "ERROR: invalid flags-6" );
	throw( new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS") );
      }
    }

    /*================*/
    else if( polytype.equals(TUPTYPE_CALL) )
    /*================*/
    {
      JEMSys.Trace( this, JEMSys.TraceLvl5, "Validate: TYPE_CALL" );

      // Since the default step above already added VIDLATEST, this fails only when VIDNEXT or
      // VIDUSR was set without VIDLATEST.
      if( !JEMSys.Bit(Flags,TUPFLAG_VIDLATEST) )
      {
        JEMSys.Trace( this, JEMSys.TraceLvl5, "ERROR: invalid flags-7" );
	throw( new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS") );
      }
    }

    /*================*/
    else if( polytype.equals(TUPTYPE_STORE) )
    /*================*/
    {
      JEMSys.Trace( this, JEMSys.TraceLvl5, "Validate: TYPE_STORE" );
      // STORE follows the same rule as CALL: its version flags must include VIDLATEST.
      if( !JEMSys.Bit(Flags,TUPFLAG_VIDLATEST) )
      {
        JEMSys.Trace( this, JEMSys.TraceLvl5, "ERROR: invalid flags-8" );
	throw( new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS") );
      }
    }

    /*================*/
    else if( polytype.equals(TUPTYPE_RET) )
    /*================*/
    {
      // RET, SND, EXC, TIMER, FUNSIGN and DATAINF add no checks of their own and rely on the
      // general checks above.
      JEMSys.Trace( this, JEMSys.TraceLvl5, "Validate:  TYPE_RET" );
    }

    /*================*/
    else if( polytype.equals(TUPTYPE_SND) )
    /*================*/
    {
      JEMSys.Trace( this, JEMSys.TraceLvl5, "Validate:  TYPE_SND" );
    }


    /*================*/
    else if( polytype.equals(TUPTYPE_EXC) )
    /*================*/
    {
      JEMSys.Trace( this, JEMSys.TraceLvl5, "Validate:  TYPE_EXC" );
         
    }

        
    /*================*/
    else if( polytype.equals(TUPTYPE_TIMER) )
    /*================*/
    {
      JEMSys.Trace( this, JEMSys.TraceLvl5, "Validate:  TYPE_TIMER" );
         

    }
    
    /*================*/
    else if( polytype.equals(TUPTYPE_FUNSIGN) )
    /*================*/
    {
      JEMSys.Trace( this, JEMSys.TraceLvl5, "Validate:  TYPE_FUNSIGN" );

    }
    
    /*================*/
    else if( polytype.equals(TUPTYPE_DATAINF) )
    /*================*/
    {
      JEMSys.Trace( this, JEMSys.TraceLvl5, "Validate:  TYPE_DATAINF" );

    }

    /*================*/
    else
    /*================*/
    {
      // An unrecognised polytype is not rejected; it passes once the general checks do.
      JEMSys.Trace( this, JEMSys.TraceLvl5, "Validate:  TYPE unknown" );
    }

    this.Print("Validate: end");
    JEMSys.Trace( this, JEMSys.TraceLvl5, "Validate: end; type="+polytype );

  }

	
  //========================================================
  //--------------------------------------------------------
  // Create a deep copy of the tuple
  //--------------------------------------------------------
  static JEMTuple DeepCopy( JEMTuple srctup )
  //--------------------------------------------------------
  // Note: the tuple is cloned, then its Tag and PolySelector
  // are replaced by deep copies; other fields stay shallow
  //--------------------------------------------------------
  {
    JEMSys.Trace( null, JEMSys.TraceLvl5, "DeepCopy:begin" );
    JEMTuple newtup = null;
    try
    {
      // A null source skips copying and returns null.
      if( srctup != null )
      {
	// After clone, every field of the copy refers to the same objects as the source, including
	// ObjInst, ResPolycnd, ContinPolycnd and UndoEntry.
	newtup = (JEMTuple)srctup.clone();
	JEMTag srctag = srctup.getTag();
        JEMTag newTag = JEMTag.DeepCopy( srctag );
	newtup.setTag( newTag );
	JEMPolySelector srcpolycnd = srctup.getPolySelector();
	JEMPolySelector newpolycnd = JEMPolySelector.DeepCopy( srcpolycnd );
	// setPolySelector validates the copied pattern against the copy's Type, so it can throw here.
	newtup.setPolySelector( newpolycnd );
	JEMSys.Trace( null, JEMSys.TraceLvl5, "DeepCopy: deepcopyOK" );
      }
    }
    catch( JEMException JEMexc )
    {
      // Each exception is traced and swallowed; if one is raised after clone, the clone is still
      // returned and may still share the source's tag or pattern.
      JEMSys.TraceExc( JEMexc, null, JEMSys.TraceLvl5,"DeepCopy: jem exc" );
    }
    catch( CloneNotSupportedException clonexc )
      {
	JEMSys.TraceExc( clonexc, null, JEMSys.TraceLvl5, "DeepCopy: class !found exc"  );
      }
    catch (Exception exc )
      {
	JEMSys.TraceExc( exc, null, JEMSys.TraceLvl5, "DeepCopy: exc"  );
      }
    return( newtup );
  }

  /* check for EQuality of tuples */
  boolean IsEq( JEMTuple usrtup )
  {
    JEMSys.Trace(this, JEMSys.TraceLvl5, "IsEq: begin" );
    this.Print("this.IsEq");
    usrtup.Print("usrtup.IsEq");

    // Tags are compared first; a tag mismatch returns false before class names are looked at.
    if( !this.getTag().IsEq(usrtup.getTag()) )
    {
      return( false );
    }

    String thisobjclassname = this.getObjClassName();
    String usrobjclassname = usrtup.getObjClassName();
    // Class names decide the rest: both null gives true, exactly one null gives false, and two
    // names go on to IsEqClassName.
    if( ((thisobjclassname == null) && (usrobjclassname == null)) )
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "IsEq: !thisobjclassname && !usrobjclassname; ret  true" );
      return( true );
    }
    if( (thisobjclassname != null && usrobjclassname == null) || 
				(thisobjclassname == null && usrobjclassname != null) )
    {
      return( false );
    }

    // check compatib
    if( !IsEqClassName(usrtup) )
    {
      return( false );
    }
    JEMSys.Trace(this, JEMSys.TraceLvl5, "IsEq: end; ret  true" );
    return( true );
  }

  /* check for EQuality of objclassnames of tuples */
  boolean IsEqClassName( JEMTuple usrtup )
  {

    Class FormatObjClass = null;
    Class UsrObjClass = null;

    this.Print( "this.IsEqClassName" );
    usrtup.Print( "usrtup.IsEqClassName" );

    // check tag
    if( !this.getTag().IsEq(usrtup.getTag()) )
    {
      return( false );
    }

    // grab classnames
    try
    {
      // Both names are loaded with JEMSys.classforName, and if either cannot be loaded the result
      // is false.
      FormatObjClass = JEMSys.classforName( getObjClassName() );
      UsrObjClass = JEMSys.classforName( usrtup.getObjClassName() );
    }
    catch ( ClassNotFoundException cnfe )
    {
      JEMSys.TraceExc( cnfe, this, JEMSys.TraceLvl5, "IsEqClassName:class !found exc");
      return( false );
    }

    // True when this tuple's class is the same as, or a supertype of, the other tuple's class. For
    // example, this "java.lang.Number" and other "java.lang.Integer" gives true, and the reverse
    // gives false, so IsEq is not symmetric.
    if( FormatObjClass.isAssignableFrom(UsrObjClass) )
    {
      return( true );
    }
    else
    {
      return( false );
    }
  }


  /* Convert internal Tag representation --> printable*/
  JEMTag ConvertTag( String prspeid, String iid, String aid, JEMHandle handle )
	throws JEMException
  {
    // Passes this tuple's stored Tag together with the given identifiers and handle to
    // JEMTag.ConvertTag and returns the tag it produces.
    return( JEMTag.ConvertTag(this.Tag,prspeid,iid,aid,handle) );
  }

  /* some fields need to be set in polytypes after creation... */
  void PostCreatesetFields( String polytype )
	throws JEMException
  {
    // Only the TIMER polytype changes anything here; for every other polytype the fields are left
    // as they are.
    JEMSys.Trace( this, JEMSys.TraceLvl5, "PostCreatesetFields: begin" );
    

    // A TIMER tuple always records JEMException as its class name, whatever object it carries. If
    // that class cannot be loaded, the error surfaces as JEMEXC_CLASS_NOTFOUND.
    if( polytype.equals(TUPTYPE_TIMER) )
    {
	// ObjClassName
        try
        {
          Class cl = JEMSys.classforName( "oracle.aurora.jem.JEMException" );
	  this.ObjClassName = cl.getName();
        }
        catch ( ClassNotFoundException cnfe )
        {
	  JEMSys.TraceExc( cnfe, this, JEMSys.TraceLvl5, "PostCreatesetFields: ClassNotFound exc");
	  throw( new JEMException(JEMException.JEMEXC_CLASS_NOTFOUND, "CLASSNOTFND") );
        }
	
    }
    JEMSys.Trace( this, JEMSys.TraceLvl5, "PostCreatesetFields: end" );
  }


  void setVid( String polytype, BigDecimal vid )
  {
    // The steps run in order: a non-MATCH polytype forces zero, VIDLATEST forces zero, and VIDUSR
    // then turns a zero into one. For example, MATCH with vid 5 and VIDUSR keeps 5, while CALL
    // with vid 5 and VIDUSR ends as 1.
    if( !polytype.equals(TUPTYPE_MATCH) )
      vid = TUP_VIDSSA;
    if( JEMSys.Bit(Flags,TUPFLAG_VIDLATEST) )
      vid = TUP_VIDSSA;
    // compareTo ignores scale, so a vid of 0.00 also counts as zero here.
    if( JEMSys.Bit(Flags,TUPFLAG_VIDUSR) && (vid.compareTo(TUP_VIDSSA)==0) )
      vid = TUP_VIDFIRST;
    this.Vid = vid;
  }

  public boolean IsHidden()
  {
    // The result depends only on the TUPFLAG_HIDDEN bit of Flags.
    if( JEMSys.Bit(Flags,TUPFLAG_HIDDEN) )
    {
      JEMSys.Trace( this, JEMSys.TraceLvl5, "IsHidden: true" );
      return( true );
    }
    return( false );
  }

  //*************** GETSETS **********************************************

  public BigDecimal getVid() { 
    return( Vid ); 
  }

  String getIndxStr() { 
    return( Indx ); 
  }

  public int getIndx() { 
    // The stored text, including the -1 marker, is turned back into a number by JEMTag.getIndxNum.
    return( JEMTag.getIndxNum(Indx) ); 
  }

  public void setIndx( int indx ) 
	{ 
    // Unlike TupleInitMain, this has no marker for -1, so -1 is stored as the text "-1".
    Indx = (new Integer(indx)).toString(); 
  }

  public void setType( String type ) 
	{ 
	 // Changing Type does not re-check the current Polycnd; only a later setPolySelector validates
	 // against the new type.
	 Type = type; 
	}

  public String getType() { 
    return( Type ); 
  }

  public JEMTag getTag() { 
    return( Tag ); 
  }

  void setTag( JEMTag tag )
	throws JEMException
  {
    // The tag is not checked here; Validate is where an invalid or missing tag is rejected.
    Tag = tag;
  }

  public JEMPolySelector getPolySelector() { 
    return( Polycnd ); 
  }

  public void setPolySelector( JEMPolySelector polycnd )
	throws JEMException
  { 
    if( polycnd != null )
    {
    // Validation happens before assignment, so when it throws the previous pattern is kept.
    polycnd.Validate( Type );
    }
    Polycnd = polycnd; 
  }

  public JEMPolySelector getResultPolySelector() { 
	return( ResPolycnd ); 
  }


  void setResultPolySelector( JEMPolySelector respolycond )
  {
    // Unlike setPolySelector, the result pattern is stored without validation.
    ResPolycnd = respolycond;
  }

  public JEMPolySelector getContinPolySelector() 
  { 
    return( ContinPolycnd ); 
  }

  void setContinPolySelector( JEMPolySelector continpolycond )
  { 
    ContinPolycnd = continpolycond; 
  }

  void setObjInst( Object objinst )
	throws JEMException
  { 
    this.ObjInst = objinst; 
	//-----------------------------
    if( ObjInst != null )
    {
      JEMSys.Trace( this, JEMSys.TraceLvl5, "setObjInst: ObjInst != null"     );
      // An existing class name is kept if it still resolves; the runtime class replaces it only
      // when getObjClass returns null. A null objinst leaves the name as it was.
      if( getObjClass() == null )
      {
        JEMSys.Trace( this, JEMSys.TraceLvl5, "setObjInst: ObjClass == null; set it"     );
	Class cl = ObjInst.getClass();
	this.ObjClassName = cl.getName();
      }
    }
  }

  public Object getObjInst() { 
    return( ObjInst ); 
  }


  public Class getObjClass()
  {
    Class objclass = null;
    try
    {
      // The class is loaded again on every call; a null name or a ClassNotFoundException both give
      // null.
      if( ObjClassName != null )
        objclass = JEMSys.classforName( ObjClassName );
    }
    catch ( ClassNotFoundException cnfe )
    {
       JEMSys.Trace( this, JEMSys.TraceLvl5, "getObjClass: classnotfound" );
    }
    return( objclass );
  }

  public String getObjClassName() { 
    return( ObjClassName ); 
  }
  
  void setObjClassName( String objclassname ) { 
    // The name is stored unchecked; it is resolved later by getObjClass and IsEqClassName.
    this.ObjClassName = objclassname; 
  }

  public long getFlags() { 
    return( Flags ); 
  }
  

  
  public String getDescription() { 
    return( Descr ); 
  }
  
  public void setDescription( String descr ) { 
    this.Descr = descr; 
  }
  
  
  
  void setFlags( String polytype, long flags )
	throws JEMException
  { 
    long[] tupflags = new long[1];
    tupflags[0] = Flags;
    // The given bits are added to the current ones through JEMSys.Bis, so this call cannot clear a
    // flag that is already set.
    JEMSys.Bis(tupflags,flags);
    Flags = tupflags[0];
    
    // Validation runs after Flags has been updated, so if it throws, the added bits stay in place
    // on the tuple.
    this.Validate( polytype );
  }
    
  
    
  public void setTimeout( long timeout ) { 
    // Any value is accepted; the constructors that take no timeout set it to zero.
    this.Timeout = timeout; 
  }

  public long getTimeout() { 
    return( Timeout ); 
  }


  BigDecimal getTokSeq() { 
    return( TokSeq ); 
  }
  
  void setTokSeq( BigDecimal tokseq ) { 
    this.TokSeq = tokseq; 
  }
  
  Object getUndoEntry() { 
    return( UndoEntry ); 
  }
  
  void setUndoEntry( Object undoentry ) { 
    // Stored as an untyped Object; DeepCopy shares it between the source and the copy.
    this.UndoEntry = undoentry; 
  }
    
  

  /*************** GETSETS END **********************************************/

}

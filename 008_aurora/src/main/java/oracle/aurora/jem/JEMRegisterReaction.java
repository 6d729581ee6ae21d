/*
 * Holds the data for registering one reaction as a plain record of public fields. The constructor
 * copies each argument into its matching field, starts Newscn as null and Postrxn_flag as false,
 * and leaves later changes to whoever holds the object. HasOrTuples is the only logic; it asks the
 * join tuple, if there is one.
 */
package oracle.aurora.jem;

import java.math.BigDecimal;

class JEMRegisterReaction
{
  // registration instruction
  public static final int  MAXI	= 1 ;
  public static final int  MAXJ	= 2 ;
  public static final int  INCI	= 3 ;
  public static final int  INCJ	= 4 ;
  public static final int  NOOP	= 5 ;

// constructors

  JEMRegisterReaction
      ( JEMSProcess stoprs, JEMSReaction storxn, String iid
      , String aid, JEMHandle handle, String rid
      , BigDecimal newrecursid, String prspeid, String rxnpeid
      , String grpid, int rxnpri, String rxnttl
      , String descr, JEMPolyTuple joinpolytup, JEMSchema schema
      , JEMAuxCtx auxctx, long flags, boolean histvis_flag
      )
  { Stoprs	  = stoprs	 ; Storxn	= storxn    ; Iid      = iid       ;
    Aid		  = aid		 ; Handle	= handle    ; Rid      = rid       ;
    Newrecursid   = newrecursid  ; Prspeid	= prspeid   ; Rxnpeid  = rxnpeid   ;
    Grpid	  = grpid	 ; Rxnpri	= rxnpri    ; Rxnttl   = rxnttl    ;
    Description   = descr	 ; Joinpolytup	= joinpolytup
    ; Schema      = schema    ; AuxCtx   = auxctx
    ; Flags	  = flags	 ; Newscn = null	; Histvis_flag	= histvis_flag ;
    Postrxn_flag  = false	 ;
  }

  // Has OR tuples(s)?
  boolean HasOrTuples()
  { if (null == Joinpolytup)
    { JEMSys.Trace ( null, JEMSys.TraceLvl5, "HasOrTuples; !Joinpolytup; ret  false" );
      // With no join tuple there is nothing to hold OR tuples, so the answer is false after a
      // level-5 trace.
      return (false) ;
    }

    // The answer comes entirely from the join tuple's own check.
    return (Joinpolytup.HasOrTuples());
  }

  // attributes

  public JEMSProcess	     Stoprs		;
   public JEMSReaction	     Storxn		;
   public java.lang.String  Iid		;
   public java.lang.String  Aid		;
   public JEMHandle	     Handle		;
   public java.lang.String  Rid		;
   public BigDecimal	     Newrecursid	;
   public java.lang.String  Prspeid		;
   public java.lang.String  Rxnpeid		;
   public java.lang.String  Grpid		;
   public int		     Rxnpri		;
   public java.lang.String  Rxnttl		;
   public java.lang.String  Description;
   public JEMPolyTuple      Joinpolytup	;
   public JEMSchema	     Schema		;
   public JEMAuxCtx	     AuxCtx		;
   public long		     Flags		;
   public BigDecimal	     Newscn		;
   public boolean	     Histvis_flag	;
   /**
    * Always false after construction; only a later assignment can set it.
    */
   public boolean	     Postrxn_flag	;

}

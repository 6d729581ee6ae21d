package oracle.aurora.jem;

import java.math.BigDecimal;

/**
 * JEMReaction implements the interface of the JEMReaction object. 
 * The default implementations do nothing and return null or -1.
 *
 */
public class JEMReaction
{

  /** The reaction default priority. */
  static final int RXN_PRIDEFAULT       = 1;

  /** The reaction token default decrement. */
  static final BigDecimal RXNDEF_TOKTTLDIFF  = new BigDecimal("10");

  /** The reaction input set initial size. */
  static final int RXNINPRS_INIT_SIZE   = 100;

  /** The RTL in reaction initial size. */
  static final int RTLINRXN_INIT_SIZE   = 100;

  /** The original reaction group identifier. */
  static final String    RXNORGRPID            = "JEMRXN$ORGRPID";

  /** The reaction storage mode data. */
  final static int   RXNSTORE_DATA         = 1;

  /** The reaction storage mode exception. */
  final static int   RXNSTORE_EXC          = 2;

  /** The reaction storage mode storage. */
  final static int   RXNSTOREMODE_DISK     = 1;

  /** The reaction storage mode DB enqueue. */
  final static int   RXNSTOREMODE_ENQ      = 2;

  /** The reaction type call. */
  final static String    RXNTYPE_CALL          = "RXNTYPE_CALL";

  /** The reaction type match. */
  final static String    RXNTYPE_MATCH         = "RXNTYPE_MATCH";

  /**  The reaction state unmatched. */
  final static String    RXNST_UNMATCHED       = "RXNST_UNMATCHED";

  /**  The reaction state matched. */
  final static String    RXNST_MATCHED         = "RXNST_MATCHED";

  /**  The reaction state completed. */
  final static String    RXNST_COMPLETED         = "RXNST_COMPLETED";

	/**  The reaction state failed. */
  final static String    RXNST_FAILED         = "RXNST_FAILED";

  /** The reaction in-memory state init. */
  final static String    RXNSTMEM_INIT         = "RXNSTMEM_INIT";

  /** The reaction in-memory state rollback only. */
  final static String    RXNSTMEM_RBONLY       = "RXNSTMEM_RBONLY";

  /** The reaction in-memory state rollback only discard. */
  final static String    RXNSTMEM_RBONLYDISCARD = "RXNSTMEM_RBONLYDISCARD";

  /**  The reaction status process unmatched. */
  final static String    RXNSTATUS_PRSUNMATCHED      = "RXNSTATUS_PRSUNMATCHED";

  /** The status indicating if a reaction was discarded. */
  final static String    RXNSTATUS_RXNDISCARDED      = "RXNSTATUS_RXNDISCARDED";

  /** The status indicating if a reaction was discarded after reaching maximum retry count. */
  final static String    RXNSTATUS_RXNMAXRETRY       = "RXNSTATUS_RXNMAXRETRY";

  /** The status indicating if a reaction is a functional template. */
  final static String    RXNSTATUS_FUNCTEMPL         = "RXNSTATUS_FUNCTEMPL";

  /** The reaction status auto-registered. */
  final static String    RXNSTATUS_AUTOREG           = "RXNSTATUS_AUTOREG";

  /** The reaction status auto-registered due to data. */
  final static String    RXNSTATUS_AUTOREGDATA           = "RXNSTATUS_AUTOREGDATA";

  /**  The reaction status committed. */
  final static String    RXNSTATUS_COMMITED       = "RXNSTATUS_COMMITED";

  /**  The null reaction status. */
  final static String    RXNSTATUS_NULL        = "RXNSTATUS_NULL";

  /**  Indicates if a reaction should be sent immediately. Memory only. */
  final static long      RXNFLAGMEM_SENDIMMED  = 0x00000001;

  /**  Indicates if a return should be sent back to the originator. Memory only. */
  final static long      RXNFLAGMEM_RETORIG    = 0x00000002;

  /**  The flag indicating if the current reaction is the root reaction. */
  final static long       RXNFLAG_ROOT         = 0x00000001;

  /**  The flag indicating if intra-process exceptions should be thrown. */
  final static long       RXNFLAG_EXCTHROWINTRAPRS = 0x00000002;

  /**  The flag indicating if the reaction is an informational reaction. */
  final static long       RXNFLAG_INFO         = 0x00000004;

  /**  The flag indicating if invalid input parameters should be ignored. */
  final static long       RXNFLAG_IGNOREINPRM  = 0x00000008;

  /**  The flag indicating if reaction should be replicated. */
  final static long       RXNFLAG_REPLICATE    = 0x00000010;

  /** The reaction token flag MATDIRECT - directly match original rule. */
  final static long       RXNFLAG_MATDIRECT    = 0x00000020;

  /** The reaction token flag DEL - delegate reaction. */
  final static long       RXNFLAG_DEL          = 0x00000040;

  /** The reaction token flag IXNTERM - interaction termination. */
  final static long       RXNFLAG_IXNTERM      = 0x00000080;

  /** The reaction token flag PRSTERM - process termination. */
  final static long       RXNFLAG_PRSTERM      = 0x00000100;

	/** The reaction token flag SKIPEXCONROLLBACK - skip exceptions on rollback . */
  final static long       RXNFLAG_SKIPEXCONROLLBACK = 0x00000200;

	/** The reaction token flag AUTOREGROOTPRE - auto-register rules as pre auto-registered . */
  final static long       RXNFLAG_AUTOREGROOTPRE = 0x00000400;

	/** The reaction token flag AUTOREGPOST - auto-register rule as post auto-registered. */
  final static long       RXNFLAG_AUTOREGPOST    = 0x00000800;

  /** The reaction token flag SERIALIZE - serialize reaction. */
  final static long       RXNFLAG_SERIALIZE    = 0x00001000;

  /** The reaction token flag FORCE - force the reaction and scheduling. */
  final static long       RXNFLAG_FORCE        = 0x00002000;

  /** The reaction token flag REGDATA - token with registered data. */
  final static long       RXNFLAG_REGDATA       = 0x00004000;
  
  /** The reaction token flag CALLASCREATE. */
  final static long       RXNFLAG_CALLASCREATE   = 0x00008000;

  /**
    * Declares data for the current interaction.
    *  
    * @param    decltupPAR The tuple of data to be declared.
    * @param    polytokflags The polymorphic token flags.
    */
  public void declareData(JEMTuple decltupPAR, long polytokflags ) throws JEMException{
    // polytokflags carries RXNFLAG_* bits combined with OR. The memory-only RXNFLAGMEM_* values
    // reuse 0x1 and 0x2, so they must not share one word with RXNFLAG_ROOT or
    // RXNFLAG_EXCTHROWINTRAPRS.
    return;
  }

  /**
    * Declares data for a given interaction id and application id. 
    * 
    * @param    decliid The data interaction id to be used.
    * @param    declaid The data application id to be used.
    * @param    decltupPAR The tuple of data to be declared.
    * @param    polytokflags The polymorphic token flags.
    */
  public void declareData(String decliid,  String declaid, 
                          JEMTuple decltupPAR, long polytokflags )
      throws JEMException
  {
    // By default nothing is declared, so a later retrieveActiveData call still returns null.
    return;
  }

  /**
    * Calls another process. 
    * 
    * @param handle An interaction or process specific handle to be used.
    * @param prspeid The callee&#146;s process peid.
    * @param inclasstypes Array of the classes of the input variables.
    * @param inobjs Array containing the values of the input variables.
    * @param retclasstypes Array containing the class of the output variable.
    * @param regrxnttl The maximum ttl of the registered reaction. 
    * @param descr A descriptive text. 
    * @param delay The delay in msec after which the callee starts getting processing attention.
    * @param polytokflags The flags used with the call token.
    * 
    * @return   A JEMEmitToken object corresponding to the token.         
    */
  public JEMEmitToken call(JEMHandle handle,
                       String prspeid, 
                       Class[] inclasstypes, 
                       Object[] inobjs, 
                       Class[] retclasstypes,
                       BigDecimal regrxnttl,
                       String descr, 
                       long delay, 
                       long polytokflags) throws JEMException
  {
    // By default no call is made and the token is null. Callers must test the result before using
    // it.
    return(null);
  }



  /**
    * Calls another process using tuples of polymorphic expressions. 
    * 
    * @param handle An interaction or process specific handle to be used.
    * @param prspeid The callee&#146;s process peid.
    * @param funpolytupPAR The function&#146;s polymorphic definition.
    * @param inpolytupPAR Tuple of input polymorphic expressions. 
    * @param retpolytupPAR The output variable's polymorphic definition. 
    * @param regrxnttl  The maximum ttl of the registered reaction. 
    * @param descr A descriptive text. 
    * @param delay The delay in msec after which the callee starts getting processing attention.
    * @param polytokflags The flags used with the call token.
    * 
    * @return   A JEMEmitToken object corresponding to the token.         
    */
  public JEMEmitToken call(JEMHandle handle,
                           String prspeid, 
                           JEMPolyTuple funpolytupPAR,
                           JEMPolyTuple inpolytupPAR, 
                           JEMPolyTuple retpolytupPAR,
                           BigDecimal regrxnttl,
                           String descr, 
                           long delay, 
                           long polytokflags)
      throws JEMException
  {
    // Same as the class-array form: no call, and a null token.
    return( null);
  }

    /**
    * Calls another process within a given interaction id and application id.
    * 
    * @param iid The interaction id.
    * @param aid The application id.
    * @param handle An interaction or process specific handle to be used.
    * @param prspeid The callee&#146;s process peid.
    * @param inclasstypes Array of the classes of the input variables.
    * @param inindxs The indexes of the input variables.
    * @param inobjs Array containing the values of the input variables.
    * @param retclasstypes Array containing the class of the output variable.
    * @param regrxnttl The maximum ttl of the registered reaction. 
    * @param descr A descriptive text. 
    * @param delay The delay in msec after which the callee starts getting processing attention.
    * @param polytokflags The flags used with the call token.
    * 
    * @return   A JEMEmitToken object corresponding to the token.         
    */
  public JEMEmitToken call(String iid, 
                       String aid,
                       JEMHandle handle,
                       String prspeid, 
                       Class[] inclasstypes,
                       int[] inindxs,  
                       Object[] inobjs, 
                       Class[] retclasstypes,
                       BigDecimal regrxnttl,
                       String descr, 
                       long delay, 
                       long polytokflags)
    throws JEMException
  {
    // The iid/aid form is also a stub here. inindxs is neither read nor checked against inobjs.
    return(null);
  }

  /**
    * Calls another process within a given interaction id and application id
    * using tuples of polymorphic expressions.
    * 
    * @param iid The interaction id.
    * @param aid The application id.
    * @param handle An interaction or process specific handle to be used.
    * @param prspeid The callee&#146;s process peid.
    * @param funpolytupPAR The function&#146;s polymorphic definition.
    * @param inpolytupPAR Tuple of input polymorphic expressions. 
    * @param retpolytupPAR The output variable's polymorphic definition. 
    * @param regrxnttl The maximum ttl of the registered reaction. 
    * @param descr A descriptive text. 
    * @param delay The delay in msec after which the callee starts getting processing attention.
    * @param polytokflags The flags used with the call token.
    * 
    * @return   A JEMEmitToken object corresponding to the token.         
    */
  public JEMEmitToken call(String iid, 
                           String aid,
                           JEMHandle handle,
                           String prspeid,
                           JEMPolyTuple funpolytupPAR,
                           JEMPolyTuple inpolytupPAR, 
                           JEMPolyTuple retpolytupPAR,
                           BigDecimal regrxnttl,
                           String descr, 
                           long delay, 
                           long polytokflags)
    throws JEMException
  {
    // No call is made, and null is returned.
    return(null);
  }

  /**
    * Creates a return port handle for the function being currently processed. 
    * 
    * @param chkpolytuplePAR The function&#146;s list of polymorphic expressions.
    * @return The return port handle.
    */
  public JEMPortHandle createReturnPortHandle(JEMPolyTuple chkpolytuplePAR) throws JEMException {
      // No port handle is created. Passing this null to returnData, throwException or sendData
      // also does nothing by default.
      return( null);
  }

  /**
    * Returns data to the reaction having created a return port handle.
    * 
    * @param rettupPAR The tuple of returned data.
    * @param sndjee The JEMPortHandle providing the destination of the emitted token.
    * @param sndtupPAR An optional tuple of data sent along.
    * @param descr A descriptive text. 
    * @param delay The delay in msec.
    * @param polytokflags The flags used with the token.
    * @return   A JEMEmitToken object corresponding to the token.         
    */
  public JEMEmitToken returnData(JEMTuple rettupPAR,
				                         JEMPortHandle sndjee,
			                           JEMTuple sndtupPAR, 
                                 String descr, 
                                 long delay, 
                                 long polytokflags)
     throws JEMException
  {
      // Nothing is sent back, and null is returned.
      return(null);
  }

  /**
    * Returns exception data to the reaction having created a return port handle.
    * 
    * @param inexctupPAR The tuple of the exception.
    * @param sndjee The JEMPortHandle providing the destination of the emitted token.
    * @param sndtupPAR An optional tuple of data sent along.
    * @param descr A descriptive text. 
    * @param delay The delay in msec.
    * @param polytokflags The flags used with the token.
    * 
    * @return   A JEMEmitToken object corresponding to the token.         
    */
  public JEMEmitToken throwException(JEMTuple inexctupPAR,
			                               JEMPortHandle sndjee, 
			                               JEMTuple sndtupPAR, 
                                     String descr, 
                                     long delay, 
                                     long polytokflags)
       throws JEMException
  {
      // No exception token is emitted, and nothing is thrown despite the method name.
      return(null);
  }



  /**
    * Sends data to the destination given by the port handle. 
    * 
    * @param sndjee The JEMPortHandle providing the destination of the emitted token.
    * @param sndtupPAR The tuple of data to be sent.
    * @param descr A descriptive text. 
    * @param delay The delay in msec.
    * @param polytokflags The flags used with the token.
    * 
    * @return   A JEMEmitToken object corresponding to the token.         
    */
  public JEMEmitToken sendData(JEMPortHandle sndjee,  
                               JEMTuple sndtupPAR,
                               String descr, 
                               long delay, 
                               long polytokflags)
    throws JEMException
  {
      // Nothing is sent, and null is returned.
      return(null);
  }

  /**
    * Stores a tuple of data.
    *
    * @param     dattupPAR The tuple of data to be stored.
    * @param     descr A descriptive text.
    * @param     delay The delay in msec.
    * @param     polytokflags The polymorphic token flags.
    */
  public void storeData(JEMTuple dattupPAR,
                        String descr,
                        long delay,
                        long polytokflags)
      throws JEMException
  {
      // Nothing is stored. The delay and descr are ignored.
      return;
  }

	/**  
	* Forces the termination of the interaction. 
	*/
	public void forceInteractionTermination()
	{
	 // Has no throws clause and no effect. The interaction goes on.
	 return;
	}

  /**  
   * Forces the termination of the process. 
	*/
	public void forceProcessTermination()
	{
	 // Has no throws clause and no effect. The process goes on.
	 return;
	}

  /**  
   * Sets the return parameter index for the current reaction.
	 * @param indx The parameter index.
	*/
	public void setReturnIndex(int indx)
	{
	// No bounds check. Any index, including a negative one, is accepted and ignored.
	return;
	}

  /**  
   * Sets the indication if a return shall be sent to the originator.
	 * @param retorig_flag The return-to-originator indication.
	*/
	public void setReturnFromOriginator(boolean retorig_flag)
	{
	 // Ignored by default. No return-to-originator flag is recorded.
	 return;
	}

  /**  Sets the reaction to be rolled back only.
	* @param discard_flag Yes/no indication with respect to discarding the reaction.
	*/
	public void setRollbackOnly(boolean discard_flag)
	{
	 // Ignored by default. The in-memory state is not changed.
	 return;
	}

  /** Defines if thrown exceptions shall be kept on rollback. 
  * @param keep_flag The keep indication.
  */
  public void setKeepExceptionsOnRollback(boolean keep_flag)
  {
   // Ignored. Nothing records whether exceptions are kept.
   return;
  }
  
  /** Defines if intra-process exceptions shall be thrown. 
  * @param intraprs_flag The intra-process exception indication.
  */
  public void setThrowIntraProcessExceptions(boolean intraprs_flag)
  {
   // Ignored. No RXNFLAG_EXCTHROWINTRAPRS bit is set, and getFlags still gives -1.
   return;
  }

  /**
    * Replicates the current reaction.
    * 
    * @param rxnpri The reaction priority to be used.
    * @param rxnttl The reaction ttl.
    * @param descr The reaction descriptive text.
    * @param inpolytupPAR The JEMPolyTuple of input parameter polymorphic expressions. 
    * @param polytokflags Additional polymorphic token flags.
    */
  void replicate(int rxnpri,
                      BigDecimal rxnttl,
                      String descr,
                      JEMPolyTuple inpolytupPAR,
                      long polytokflags) 
       throws JEMException
  {
    // Package-private, unlike most operations here. Nothing is replicated by default.
    return;
  }

  /**
    * Retrieves previously declared data for the current JEMReaction 
    *
    */
  public JEMDataToken retrieveActiveData(String usrtagtxt) 
    throws JEMException
  {
    // Null here means no data was found under usrtagtxt, since nothing is ever declared by
    // default.
    return( null);
  }


  /**
    * Retrieves previously declared data for the given ids. 
    *
    */
  public JEMDataToken retrieveActiveData(String datiid, String dataid, 
                                  JEMHandle dathandle, String datprspeid, 
                                  String usrtagtxt)
    throws JEMException
  {
    // Null for any combination of ids, including null ids.
    return(null);
  }


  /**
    * Registers a runtime reaction with input parameters given by user tags. 
    * @return A JEMReactionHandle object for the registered reaction. 
    */
  public JEMReactionHandle registerReaction(String rxnpeid, 
                                            Class[] inclasstypes, 
                                            String[] intags, 
                                            int rxnpri,
                                            BigDecimal rxnttl,
                                            String descr, 
                                            long polytokflags)
    throws JEMException
   {
      // Null handle. Callers must not use it as a registered reaction.
      return(null);
    }


  /**  
  * Registers a runtime reaction with input parameters given by emit tokens. 
  * @return A JEMReactionHandle object for the registered reaction. 
  */
  public JEMReactionHandle registerReaction(String rxnpeid, 
                                            Class[] inclasstypes, 
                                            JEMEmitToken[] inemittokens, 
                                            int rxnpri,
                                            BigDecimal rxnttl,
                                            String descr, 
                                            long polytokflags)
  throws JEMException
  {
    // Same as the tag form: no registration, and null.
    return(null);
  }


	/**  
	* Registers a runtime reaction with a given rid and input parameters given by user tags. 
	* @return A JEMReactionHandle object for the registered reaction. 
	*/
  public JEMReactionHandle registerReaction(String rxnpeid,
                                            String rid, 
                                            Class[] inclasstypes, 
                                            String[] intags, 
                                            int rxnpri,
                                            BigDecimal rxnttl,
                                            String descr, 
                                            long polytokflags)
  throws JEMException
  {
    // The given rid is not recorded. Null is returned.
    return(null);
  }


  /**
    * Registers a runtime reaction with a tuple of input polymorphic expressions. 
    * @return A JEMReactionHandle object for the registered reaction. 
    */
  public JEMReactionHandle registerReaction(String rxnpeid, 
	                                          String rid, 
	                                          String grpid, 
	                                          int rxnpri,
	                                          BigDecimal rxnttl,
	                                          String descr, 
	                                          JEMPolyTuple inpolytupPAR,
                                  	        long polytokflags)
   throws JEMException
  {
      // grpid and inpolytupPAR are ignored. Null is returned.
      return(null);
  }

	/**  
	* Registers a reaction timer.
  * @param timertagtxt The tag text of the timer registered.  
	* @param timerobj The timer object.
  * @param delay The delay in msec.
	*/
  public void registerReactionTimer(String timertagtxt, 
                                    Object timerobj, 
                                    long delay, 
                                    long polytokflags)
    throws JEMException
  {
	
	// No timer is registered, so it never fires from this class.
	return;

  }


  /**
   * Registers a reaction timer from a tuple.
   */
  public void registerReactionTimer(JEMTuple intupPAR,
                                    long polytokflags)
    throws JEMException
  {

	// The tuple form likewise registers nothing.
	return;

  }

  /**
  * Calculates the next recursive identifier for the current reaction 
  *  
  * @return The next recursion id.
  */
  public BigDecimal calcNextRecursId() 
  {
    // Null by default. The JEMReactionHandle constructor rejects a null recursid with NULL_ARGS,
    // so this result cannot be passed on to it.
    return(null);
  }

  
	/**
	 * Returns the continuations of the reaction.
	 * 
	 *  
	 * @return   An array of JEMContin objects.         
	 */
	public  JEMContin[] getRxnContinuation() {
			// Null, not an empty array, so callers must test for null before iterating.
			return(null);
		}

	/**
	 * Returns the continuations predeclared at registration.
	 * 
	 *  
	 * @return   An array of JEMContin objects.         
	 */
	public JEMContin[] getRegisteredContinuation() {
			// Null, not an empty array.
			return(null);
		}

  /**
   * @return   A JEMProcessHandle object corresponding to the process.         
   */
  public JEMProcessHandle getProcessHandle() {
      // Null here. Cmp on another JEMProcessHandle with this value gives false.
      return(null);
      }
    
    
  /**
   * @return   A JEMReaction object corresponding to the reaction.         
   */
  public static Object getReaction() throws JEMException {
      // The only static accessor, and the only one that does real work: it delegates to
      // JEMSReaction and may throw JEMException. The result is typed Object.
      return JEMSReaction.getReaction();
      }
    
 
    

  /**
   * @return   A JEMReactionHandle object corresponding to the reaction.     
   */
  public JEMReactionHandle getReactionHandle() {
      // Null here, so JEMReactionHandle.Cmp with it gives false.
      return(null);
      }


  /**
    * @return   A JEMSession object corresponding to the session.         
    */
  public JEMSession getJEMSession() {
      return(null);
      }

  /**
    * @return   A JEMProcess object corresponding to the current process.         
    */
  public JEMProcess getJEMprs() {
      return(null);
      }

  /**
    * @return   The iid (interaction id name).
    */
  public String getIid() {
  	// Null by default. The JEMReactionHandle constructor throws NULL_ARGS for a null iid.
  	return(null);
  }

  /**
    * @return   The aid (application id name).
    */
  public String getAid() {
  	// Null by default. The JEMReactionHandle constructor throws NULL_ARGS for a null aid.
  	return(null);
  }

  /**
    * @return   The rid (reaction id name).
    */
  public String getRid() {
  	// Null by default. The JEMReactionHandle constructor throws NULL_ARGS for a null rid.
  	return(null);
  }

  /**
    * Returns the JEMHandle.
    */
  public JEMHandle getJEMHandle() {
		return(null);
	}

  /**
   * Returns the peid (path and elementname) of the process.
   *
   * @return The peid.
   *
   */
  public String getProcessPeid() {
    return( null );
  }

	/**
   * Returns the peid (path and elementname) of the reaction.
   *
   * @return The peid.
   *
   */
  public String getReactionPeid() {
    return( null );
  }

  /**
    * @return  The recursid (numeric identifier).
    */
  public BigDecimal getRecursId() {
  	// Null by default, like calcNextRecursId.
  	return(null);
  }
  /**
    * @return   The group.
    */
  public String getGrpid() {
  	return(null);
  }

  /**
    * @return   The state
    */
  public String getState() {
  	// Null, not one of the RXNST_* values.
  	return(null);
  }

  /**
    * @return   The status
    */
  public String getStatus() {
  	// Null, not RXNSTATUS_NULL. Callers comparing with that constant get false.
  	return(null);
  }

  /**
    * @return   The priority
    */
  public int getPriority() {
		// -1 marks "no value". It is below RXN_PRIDEFAULT, which is 1.
		return( -1 );
  }

  /**
    * @return   The description
    */
  public String getDescription() {
  	return(null);
  }
  /**
    * @return   The type
    */
  public String getType() {
  	return(null);
	}

  /**
    * @return   The flag
    */
  public long getFlags() {
  	// -1 as a long has every bit set, so every mask test passes: -1 & RXNFLAG_ROOT equals 1. Check
  	// for -1 before testing bits.
  	return( -1 );
	}

  /**
	 * Sets the flag
   *
   * @param    flags The flag value
   */
  public void setFlags(long flags) {
    // Ignored. After setFlags(RXNFLAG_ROOT), getFlags still returns -1.
    return;
	}

  /**
    * @return   The retry count
    */
  public long getRetryCnt() {
  	// -1 marks "no count", since a real count is never negative.
  	return( -1 );
	}

	/**
   	* Returns completion tag associated with a rule.
   	*
   	* @return JEMTag object.
   	*
   	*/
	public JEMTag getCompletionTag() {
		return( null );
	}

  /**
   * Sets the completion tag text of a rule.
   *
   */
  public void setCompletionTagTxt(String cmpltagtxt) {
    // Ignored. getCompletionTag stays null.
    return;
  }

/**
   * Returns the match tuple.
   *
   * @return The JEMPolyTuple of match polymorphic expressions.
   *
   */
  public JEMPolyTuple getMatchPolyTuple() {
	return(null);
  }

  /**
    * @return   The JEMPolyTuple of polymorphic expressions for the function. 
    */
  public JEMPolyTuple getFunPolyTuple()  {
	return(null);
  }

  /**
   * @return   The JEMPolyTuple of polymorphic expressions for the input parameters. 
   */
  public JEMPolyTuple getInPolyTuple() {
	return(null);
  }

  /**
   * @return   The input parameter JEMTuple by index. 
   */
  public JEMTuple getInTupleByIndx(int indx) {
	// Any index gives null. There is no bounds check.
	return(null);
  }

  /**
   * @return   The input parameter JEMTuple by tag. 
   */
  public JEMTuple getInTupleByTag(String usrtag) {
	// Any tag, including null, gives null.
	return(null);
  }

  /**
   * @return   The synchronous reaction completion tag.
   */
  public static String getSynReactionCompletionTagTxt(String rxncmplname) {
     // Returns its argument unchanged: "X" gives "X", and null gives null.
     String rxncmpltagtxt = null;    
  	 rxncmpltagtxt =  rxncmplname;
  	 return(rxncmpltagtxt);
  }

	/**
	* Returns the reaction token ttl.
	* @return The reaction ttl
	*/
	public BigDecimal getReactionTokenTtl() {
	 // Null by default, even after setReactionTokenTtl.
	 return(null);
	}

	/**
	* Sets the reaction token ttl.
	* @param tokttldiff The ttl difference of the token.
	*/
	public void setReactionTokenTtl(BigDecimal tokttldiff)
	  throws JEMException
	{
	 // Declares JEMException but never throws here. Callers must still handle it.
	 return;
	}

	/**
	 * Returns the dynamic continuation to be set up for a JEMReaction.
	 * 
	 * @return The continuation information.
	 */
	public JEMContin[] getDynamicContArr() {
		// Null even after setDynamicContArr, because the setter stores nothing.
		return(null);
	}

	/**
	 * Defines the dynamic continuation to be set up for a JEMReaction.
	 * @param dynamcontarr The continuation information.
	 */
	public void setDynamicContArr(JEMContin[] dynamcontarr) {
		return;
	}

	/**
	* Returns the pending timer value to be set for the current reaction.
	* @return The timer value
	*/
	public BigDecimal getTokttlDiff() {
	 // Null by default. The setter does not link to it, so a set followed by a get still gives
	 // null.
	 return(null);
	}

	/**
	* Sets the pending timer value to be set for the current reaction.
	* @param tokttldiff The ttl-base difference
	*/
	void setTokttlDiff(BigDecimal tokttldiff)
	  throws JEMException
	{
	 // Ignored. It still declares JEMException, unlike the other timer-difference setters.
	 return;
	}

	/**
	* Returns the pending call timer value difference to be set for the current reaction.
	* @return The call timer diff value
	*/
	public BigDecimal getTokttlcallDiff() {
	 return(null);
	}

	/**
	* Sets the pending call timer value difference to be set for the current reaction.
	* @param tokttlcalldiff The timer value
	*/
	void setTokttlcallDiff(BigDecimal tokttlcalldiff)
	{
	 // Ignored. getTokttlcallDiff stays null.
	 return;
	}

	/**
	* Returns the pending data inactivity timer value difference to be set for the current reaction.
	* @return The data inactivity timer diff value
	*/
	public BigDecimal getTokttldatDiff() {
	 return(null);
	}

	/**
	* Sets the pending data inactivity timer value difference to be set for the current reaction.
	* @param tokttldatdiff The timer value
	*/
	void setTokttldatDiff(BigDecimal tokttldatdiff)
	{
	 // Ignored. getTokttldatDiff stays null.
	 return;
	}

	/**
	* Returns the pending token cleanup timer value difference to be set for the current reaction.
	* @return The token cleanup diff value
	*/
	public BigDecimal getTokclnttlDiff() {
	 return(null);
	}

	/**
	* Sets the pending token cleanup timer value difference to be set for the current reaction.
	* @param tokclnttldiff The timer value
	*/
	void setTokclnttlDiff(BigDecimal tokclnttldiff)
	{
	 // Ignored. getTokclnttlDiff stays null.
	 return;
	}



	/**
	* Returns the pending reaction expiry timer value difference to be set for the current reaction.
	* @return The reaction expiry diff value
	*/
	public BigDecimal getRxnttlDiff() {
	 return(null);
	}

	/**
	* Sets the pending reaction expiry timer value difference to be set for the current reaction.
	* @param rxnttldiff The timer value
	*/
	void setRxnttlDiff(BigDecimal rxnttldiff)
	{
	 // Ignored. getRxnttlDiff stays null.
	 return;
	}




}

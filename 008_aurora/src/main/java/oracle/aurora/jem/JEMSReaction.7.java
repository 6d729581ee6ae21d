package oracle.aurora.jem;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.ListIterator;

public class JEMSReaction extends JEMReaction
{
	String Iid;
	String Aid;
	String Rid;
	BigDecimal RecursId;
	String Rxnttl;
	JEMSession JEMsess;
	BigDecimal RegrxnSvptnum;

  /**
   * Reports whether the deferred token list already holds a return or an exception. Any failure,
   * such as a null list, is traced and reported as false.
   */
  boolean HasReturnedData()
  {
    JEMPolyTuple ssapolytup = null;
    LinkedList lst = null;
    ListIterator liter = null;
    JEMTokenHolder tokcb = null;
    JEMPolyToken lstpolytoken = null;
    int i = 0;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasReturnedData:begin");

    try {

      lst = getDeferLst();
      liter = lst.listIterator(0);

      while (liter.hasNext())
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "HasReturnedData:inside while:" + (new Integer(i)).toString());

        tokcb = (JEMTokenHolder)liter.next();
        lstpolytoken = tokcb.getPolyToken();

        String op = lstpolytoken.getOp();
        if (op.equals("TOKOP_RET") ||
            op.equals("TOKOP_EXC")
           )
        {
          JEMSys.Trace(this, JEMSys.TraceLvl5, "HasReturnedData:true");
          return true;
        }
      }
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "HasReturnedData: exc");
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "HasReturnedData:end;false");
    return false;
  }

  /**
   * Gives each matched input token back to the consumer recorded in its undo entry. A reaction
   * with no input polytuple has nothing to undo.
   */
  void RollbackInMatchedTokens() throws JEMException
  {
    JEMPolyTuple inpolytup = null;
    JEMTuple intup = null;
    JEMUndoToken undoentry = null;
    String old_consumer = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "RollbackInMatchedTokens:begin");

    try {
      inpolytup = getInPolyTuple();
      if (inpolytup == null)
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "RollbackInMatchedTokens: !inpolytup; ret");
        return;
      }

      for (int ii=0; ii < inpolytup.getSize(); ii++)
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "RollbackInMatchedTokens:inside for:"+(new Integer(ii).toString()));
        intup = inpolytup.getCurrTuple(ii);
	BigDecimal tokseq = intup.getTokSeq();
	undoentry = (JEMUndoToken)intup.getUndoEntry();
	if (undoentry != null)
	  old_consumer = undoentry.getConsumer();
	else
	  old_consumer = "TOK_UNCONSUMED1";
	JEMPReaction.RollbackInMatchedTokens(JEMsess, tokseq, old_consumer, intup.getFlags());
      }
    }
    catch (JEMException jemexc)
    {
      JEMSys.TraceExc(jemexc, this, JEMSys.TraceLvl5, "RollbackInMatchedTokens: jemexc");
      throw jemexc;
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "RollbackInMatchedTokens: exc");
      throw new JEMException(2, "RXN_END_ERROR", exc);
    }
    JEMSys.Trace(this, JEMSys.TraceLvl5, "RollbackInMatchedTokens:end");
  }

 
  /**
   * Makes the consumption of each matched input token final; a reaction with no input polytuple
   * returns without work.
   */
  void CommitInMatchedTokens() throws JEMException
  {
    JEMPolyTuple inpolytup = null;
    JEMTuple intup = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "CommitInMatchedTokens:begin");

    try {
      inpolytup = getInPolyTuple();
      if (inpolytup == null)
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "CommitInMatchedTokens: !inpolytup; ret");
        return;
      }
      for (int ii=0; ii < inpolytup.getSize(); ii++)
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "CommitInMatchedTokens:inside for:"+(new Integer(ii).toString()));
        intup = inpolytup.getCurrTuple(ii);
	BigDecimal tokseq = intup.getTokSeq();
	JEMPReaction.CommitInMatchedTokens(JEMsess, tokseq, intup.getFlags());
      }
    }
    catch (JEMException jemexc)
    {
      JEMSys.TraceExc(jemexc, this, JEMSys.TraceLvl5, "CommitInMatchedTokens: jemexc");
      throw jemexc;
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "CommitInMatchedTokens: exc");
      throw new JEMException(2, "RXN_END_ERROR", exc);
    }
    JEMSys.Trace(this, JEMSys.TraceLvl5, "CommitInMatchedTokens:end");
  }

  /**
   * Builds a TOKOP_EXC polytoken that, after timeout, delivers a DATTOKTIMEOUT exception tuple
   * carrying the timer tuple's tag and objinst. A null tuple or a zero timeout is rejected before
   * anything is built.
   */
  static JEMPolyToken InternalRegisterReactionTimer(
	  JEMSReaction thisrxn,
	  JEMTuple intup,
	  long rxnflags)
  throws JEMException
  {
    JEMPolyTuple inpolytup = null;
    JEMPolyToken polytoken = null;
    String iid = null;
    String aid = null;
    JEMHandle handle = null;
    JEMPolyTuple excpolytup = null;
    JEMTuple exctup = null;
    JEMPolySelector polycnd = null;
    JEMSelector cnd = null;
    JEMSsa ssacb = null;
    JEMTag tag = null;
    Object objinst = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5, "InternalRegisterReactionTimer:begin");

    try {
      if (intup == null)
      {
        JEMSys.Trace(null, JEMSys.TraceLvl2, "InternalRegisterReactionTimer: ERROR: intup is null");
        throw new JEMException(2, "NULL_ARGS");
      }

      long timeout = intup.getTimeout();
      if (timeout == 0)
      {
        JEMSys.Trace(null, JEMSys.TraceLvl2, "InternalRegisterReactionTimer: ERROR: timeout is 0");
        throw new JEMException(2, "INVALID_ARGS");
      }

      tag = intup.getTag();
      objinst = intup.getObjInst();

      inpolytup = new JEMPolyTuple("TUPTYPE_TIMER");
      inpolytup.AddTuple(intup);

	    // check for validity of the input polytuple
	    if (inpolytup != null)
	    {
		// The timer tuple must be a TUPTYPE_TIMER with no constant or duplicate tags and only
		// serializable data.
		if (!inpolytup.HasAllTypes("TUPTYPE_TIMER") ||
		    inpolytup.IsInvalid() ||
		    inpolytup.HasAnyConstTags() ||
		    inpolytup.HasDupTags() ||
		    inpolytup.HasAnyNonSerializableData())
		{
	        	JEMSys.Trace(null, JEMSys.TraceLvl2, "InternalRegisterReactionTimer: ERROR: invalid inpolytup");
	        	throw new JEMException(2, "INVALID_ARGS");
		}
	    }

      iid = thisrxn.getIid();
      aid = thisrxn.getAid();

      handle = thisrxn.getJEMHandle();

      // build an exception polytuple carrying the timer tuple's tag and objinst
      //
      JEMException newexc = new JEMException(5, "DATTOKTIMEOUT");
      newexc.setObjInst(objinst);
      polycnd = new JEMPolySelector();
      cnd = new JEMSelector("JEMSELECTORNAME_EXCEPTION$", newexc.getClass().getName());
      polycnd.AddSelector(cnd);

      exctup = new JEMTuple("TUPTYPE_EXC", 0, tag, polycnd, newexc);
      excpolytup = new JEMPolyTuple("TUPTYPE_EXC");
      excpolytup.AddTuple(exctup);

      // Only JEMException is caught here; any other failure reaches the outer handler and becomes
      // RXN_REGISTER_ERROR.
      try {
        ssacb = new JEMSsa(iid, aid, excpolytup, "TUPTYPE_EXC", thisrxn);
        ssacb.CheckValidSsaPolyTuple();
      }
      catch (JEMException JEMexc)
      {
        JEMSys.TraceExc(JEMexc, null, JEMSys.TraceLvl5, "InternalRegisterReactionTimer: SSAVIOL exc");
        // without the force flag an SSA violation is reported
        // as an invalid op
        //
        if (!JEMSys.Bit(rxnflags, 8192L))
          throw new JEMException(2, "INVALID_OP");
      }
      
      polytoken = new JEMPolyToken(
        timeout,                      /* relative timelimit */
        "TOKOP_EXC",                  /* the op being executed */
        "TOKTYPE_DATA",               /* toktype */
        "TOKRS_EXC",                  /* tokrs: returning exc */
        iid,                          /* the interest id */
        aid,                          /* the activity id */
        null,
        null,
        handle,                       /* the jemhandle of the caller */
        null,
        null,
        null,
        null,
	null,
        excpolytup,                   /* the polytuple to register */
        null,
        null,
        0L
        );
    }
    catch (JEMException jemexc)
    {
      JEMSys.TraceExc(jemexc, null, JEMSys.TraceLvl5, "InternalRegisterReactionTimer: jemexc");
      throw jemexc;
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "InternalRegisterReactionTimer: exc");
      throw new JEMException(2, "RXN_REGISTER_ERROR", exc);
    }

    JEMSys.Trace(null, JEMSys.TraceLvl5, "InternalRegisterReactionTimer:end");
    return polytoken;
  }

  /**
   * A null Rxnttl means the reaction never expires.
   */
  void CheckReactionTtl() throws JEMException
  {
    JEMSession jemsess = null;
    JEMDfbus dfbus = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "CheckReactionTtl: begin");

    if (Rxnttl == null)
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "CheckReactionTtl: Rxnttl == null; ret");
      return;
    }

    try {
      jemsess = JEMSession.getSessCtx();
      // The bus is looked up before the TTL check so the handler can read the retry limit from it.
      dfbus = jemsess.getDfbus();

      JEMPReaction.CheckReactionTtl(jemsess, Iid, Aid, Rid, RecursId);
    }
    catch (JEMException jemexc1)
    {
      Print("CheckReactionTtl: Rxn Expired; clean it");
      setRetryCnt(dfbus.getMaxRxnRetry());
      throw new JEMException(7, "RXN_READ_ERROR");
    }
    JEMSys.Trace(this, JEMSys.TraceLvl5, "CheckReactionTtl: end");
  }

  /**
   * Matches the properties built from the input data against the template properties. With no
   * input polytuple the data side is null, and any exception gives false.
   */
  boolean CheckReactionProps() throws JEMException
  {
    JEMPolyTuple rxninpolytup = null;
    JEMPolySelector rxndataprops = null;
    JEMPolySelector rxntemplprops = null;

    JEMSys.Trace(this, JEMSys.TraceLvl5, "CheckReactionProps: begin");

    try {

      rxninpolytup = getInPolyTuple();

      if (rxninpolytup != null)
        rxndataprops = rxninpolytup.BuildPolyTupleProps();

      rxntemplprops = getPolyTupleProps();

      if (!JEMPolySelector.MatchPolySelector(rxndataprops, rxntemplprops))
        return false;
    }
    catch (Exception exc)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "Find; exc; ret  false");
      return false;
    }

    JEMSys.Trace(this, JEMSys.TraceLvl5, "CheckReactionProps: end; ret true");
    return true;
  }

  /**
   * Increments the registration savepoint number and returns it as text, for example 4 becomes
   * "5". RegrxnSvptnum must be set before the first call.
   */
  String RegrxnSvptNumInc()
  {
	RegrxnSvptnum = RegrxnSvptnum.add(new BigDecimal("1"));
	return RegrxnSvptnum.toString();
  }

  /**
   * Merges in-memory and on-disk reaction flags as a bitwise OR of bits 1 through 32768, for
   * example mem 9 and disk 24 give 25. When the inputs differ, higher bits are not carried over.
   */
  static long MergeFlags(long memflags, long diskflags)
  {
    long[] newflagsarr = new long[1];

    JEMSys.Trace(null, JEMSys.TraceLvl5, "MergeFlags: begin; |origmemRxnFlags="+(new Long(memflags).toString())+
      "|origdiskRxnFlags="+(new Long(diskflags).toString()));

    // Equal inputs are returned unchanged, including any bit above 32768.
    if (memflags == diskflags)
      return diskflags;

    newflagsarr[0] = 0L;
    if (JEMSys.Bit(diskflags, 1L) ||
        JEMSys.Bit(memflags, 1L))
        JEMSys.Bis(newflagsarr, 1L);

    if (JEMSys.Bit(diskflags, 2L) ||
        JEMSys.Bit(memflags, 2L))
        JEMSys.Bis(newflagsarr, 2L);

    if (JEMSys.Bit(diskflags, 4L) ||
        JEMSys.Bit(memflags, 4L))
        JEMSys.Bis(newflagsarr, 4L);

    if (JEMSys.Bit(diskflags, 8L) ||
        JEMSys.Bit(memflags, 8L))
        JEMSys.Bis(newflagsarr, 8L);

    if (JEMSys.Bit(diskflags, 16L) ||
        JEMSys.Bit(memflags, 16L))
        JEMSys.Bis(newflagsarr, 16L);

    if (JEMSys.Bit(diskflags, 32L) ||
        JEMSys.Bit(memflags, 32L))
        JEMSys.Bis(newflagsarr, 32L);

    if (JEMSys.Bit(diskflags, 64L) ||
        JEMSys.Bit(memflags, 64L))
        JEMSys.Bis(newflagsarr, 64L);

    if (JEMSys.Bit(diskflags, 128L) ||
        JEMSys.Bit(memflags, 128L))
        JEMSys.Bis(newflagsarr, 128L);

    if (JEMSys.Bit(diskflags, 256L) ||
        JEMSys.Bit(memflags, 256L))
        JEMSys.Bis(newflagsarr, 256L);

    if (JEMSys.Bit(diskflags, 512L) ||
        JEMSys.Bit(memflags, 512L))
        JEMSys.Bis(newflagsarr, 512L);

    if (JEMSys.Bit(diskflags, 1024L) ||
        JEMSys.Bit(memflags, 1024L))
        JEMSys.Bis(newflagsarr, 1024L);

    if (JEMSys.Bit(diskflags, 2048L) ||
        JEMSys.Bit(memflags, 2048L))
        JEMSys.Bis(newflagsarr, 2048L);

    if (JEMSys.Bit(diskflags, 4096L) ||
        JEMSys.Bit(memflags, 4096L))
        JEMSys.Bis(newflagsarr, 4096L);

    if (JEMSys.Bit(diskflags, 8192L) ||
        JEMSys.Bit(memflags, 8192L))
        JEMSys.Bis(newflagsarr, 8192L);

    if (JEMSys.Bit(diskflags, 16384L) ||
        JEMSys.Bit(memflags, 16384L))
        JEMSys.Bis(newflagsarr, 16384L);

    if (JEMSys.Bit(diskflags, 32768L) ||
        JEMSys.Bit(memflags, 32768L))
        JEMSys.Bis(newflagsarr, 32768L);

    JEMSys.Trace(null, JEMSys.TraceLvl5, "MergeFlags: end; mergedRxnFlags="+(new Long(newflagsarr[0]).toString()));

    return newflagsarr[0];
  }

  /**
   * Translates polytoken flags into reaction flags; token bit 8192 and bits above 16384 have no
   * reaction bit and are dropped.
   */
  static long ConvertFromPolyTokenFlags(long tokflags)
  {
    long[] rxnflags = new long[1];

    JEMSys.Trace(null, JEMSys.TraceLvl5, "JEMSReaction::ConvertFromPolyTokenFlags: begin");

    JEMSys.Bicall(rxnflags);

    if (JEMSys.Bit(tokflags, 1L))
      JEMSys.Bis(rxnflags, 1L);

    // Token bits and reaction bits do not line up one to one, so each token bit is mapped to its
    // own reaction bit, for example token 2|32 = 34 becomes reaction 8|16 = 24.
    if (JEMSys.Bit(tokflags, 2L))
      JEMSys.Bis(rxnflags, 8L);

    if (JEMSys.Bit(tokflags, 8L))
      JEMSys.Bis(rxnflags, 128L);

    if (JEMSys.Bit(tokflags, 16L))
      JEMSys.Bis(rxnflags, 256L);

    if (JEMSys.Bit(tokflags, 32L))
      JEMSys.Bis(rxnflags, 16L);

    if (JEMSys.Bit(tokflags, 64L))
      JEMSys.Bis(rxnflags, 1024L);

    if (JEMSys.Bit(tokflags, 128L))
      JEMSys.Bis(rxnflags, 2048L);

    if (JEMSys.Bit(tokflags, 256L))
      JEMSys.Bis(rxnflags, 4096L);


    if (JEMSys.Bit(tokflags, 4L))
      JEMSys.Bis(rxnflags, 32L);

    if (JEMSys.Bit(tokflags, 512L))
      JEMSys.Bis(rxnflags, 64L);

    if (JEMSys.Bit(tokflags, 1024L))
      JEMSys.Bis(rxnflags, 512L);

    // Token bit 2048 carries the FORCE reaction bit 8192, the bit that lets a timer register
    // despite an SSA violation.
    if (JEMSys.Bit(tokflags, 2048L))
      JEMSys.Bis(rxnflags, 8192L);

    if (JEMSys.Bit(tokflags, 4096L))
      JEMSys.Bis(rxnflags, 16384L);

    if (JEMSys.Bit(tokflags, 16384L))
      JEMSys.Bis(rxnflags, 32768L);

    PrintRxnFlags("ConvertFromPolyTokenFlags: convertedRxnFlags", rxnflags[0]);
    JEMSys.Trace(null, JEMSys.TraceLvl5, "ConvertFromPolyTokenFlags: end");

    return rxnflags[0];
  }

  /**
   * Inverse of ConvertFromPolyTokenFlags; the two tables must stay mirror images or flags change
   * across a round trip.
   */
  static long ConvertToPolyTokenFlags(long rxnflags)
  {
	long[] tokflags = new long[1];

	JEMSys.Bicall(tokflags);
	ConvertToPolyTokenFlags(tokflags, rxnflags);

	JEMSys.Trace(null, JEMSys.TraceLvl5, "ConvertToPolyTokenFlags: end; tokflags="+Long.toString(tokflags[0]));

	return tokflags[0];
  }

  /**
   * ORs the mapped bits into tokflags[0] without clearing it, so callers clear the slot first.
   * Reaction bits 2 and 4 have no token bit and are dropped.
   */
  static void ConvertToPolyTokenFlags(long[] tokflags, long rxnflags)
  {
    JEMSys.Trace(null, JEMSys.TraceLvl5, "JEMSReaction::ConvertToPolyTokenFlags: begin");

    if (JEMSys.Bit(rxnflags, 1L))
      JEMSys.Bis(tokflags, 1L);

    if (JEMSys.Bit(rxnflags, 8L))
      JEMSys.Bis(tokflags, 2L);

    if (JEMSys.Bit(rxnflags, 128L))
      JEMSys.Bis(tokflags, 8L);

    if (JEMSys.Bit(rxnflags, 256L))
      JEMSys.Bis(tokflags, 16L);

    if (JEMSys.Bit(rxnflags, 16L))
      JEMSys.Bis(tokflags, 32L);

    if (JEMSys.Bit(rxnflags, 1024L))
      JEMSys.Bis(tokflags, 64L);

    if (JEMSys.Bit(rxnflags, 2048L))
      JEMSys.Bis(tokflags, 128L);

    if (JEMSys.Bit(rxnflags, 4096L))
      JEMSys.Bis(tokflags, 256L);


    if (JEMSys.Bit(rxnflags, 32L))
      JEMSys.Bis(tokflags, 4L);

    if (JEMSys.Bit(rxnflags, 64L))
      JEMSys.Bis(tokflags, 512L);

    if (JEMSys.Bit(rxnflags, 512L))
      JEMSys.Bis(tokflags, 1024L);

    if (JEMSys.Bit(rxnflags, 8192L))
      JEMSys.Bis(tokflags, 2048L);

    if (JEMSys.Bit(rxnflags, 16384L))
      JEMSys.Bis(tokflags, 4096L);

    if (JEMSys.Bit(rxnflags, 32768L))
       JEMSys.Bis(tokflags, 16384L);

    JEMSession.PrintPolytokFlags("ConvertToPolyTokenFlags2: convertedPolyTokFlags", tokflags[0]);

    JEMSys.Trace(null, JEMSys.TraceLvl5, "ConvertToPolyTokenFlags2: end; tokflags="+Long.toString(tokflags[0]));
  }

   /**
    * Traces the named reaction flags; bits 2 and 4 have no name and are not shown.
    */
   static void PrintRxnFlags(String trctxt, long rxnflags)
   {
	StringBuffer printbuf = new StringBuffer();

    	if (JEMSys.Bit(rxnflags, 1L))
		printbuf.append("|ROOT");

    	if (JEMSys.Bit(rxnflags, 8L))
		printbuf.append("|IGNOREINPRM");

    	if (JEMSys.Bit(rxnflags, 128L))
		printbuf.append("|IXNTERM");

    	if (JEMSys.Bit(rxnflags, 256L))
		printbuf.append("|PRSTERM");

    	if (JEMSys.Bit(rxnflags, 16L))
		printbuf.append("|REPLICATE");

    	if (JEMSys.Bit(rxnflags, 1024L))
		printbuf.append("|AUTOREGROOTPRE");

    	if (JEMSys.Bit(rxnflags, 2048L))
		printbuf.append("|AUTOREGPOST");

    	if (JEMSys.Bit(rxnflags, 4096L))
		printbuf.append("|SERIALIZE");

    	if (JEMSys.Bit(rxnflags, 32L))
		printbuf.append("|MATDIRECT");

    	if (JEMSys.Bit(rxnflags, 64L))
		printbuf.append("|DEL");

    	if (JEMSys.Bit(rxnflags, 512L))
		printbuf.append("|SKIPEXCONROLLBACK");

    	if (JEMSys.Bit(rxnflags, 8192L))
		printbuf.append("|FORCE");

    	if (JEMSys.Bit(rxnflags, 16384L))
     		printbuf.append("|REGDATA");

    	if (JEMSys.Bit(rxnflags, 32768L))
		printbuf.append("|CALLASCREATE");

        JEMSys.Trace(null, JEMSys.TraceLvl5, "JEMSReaction::PrintRxnFlags: "+trctxt+"; printRxnFlags="+printbuf.toString());
   }


  // declareData - declares the tuple without an explicit interest id
  // or activity id.
  //
  public void declareData(JEMTuple decltupPAR, long polytokflags)
    throws JEMException
  {
	// Interest id and activity id are passed as null.
	declareData(null, null, decltupPAR, polytokflags);
  }
}

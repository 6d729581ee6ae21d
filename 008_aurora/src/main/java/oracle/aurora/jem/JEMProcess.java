package oracle.aurora.jem;

/**
 * Executive process (process PEId).
 */
public class JEMProcess {
   // Stub class: the instance methods return default values

   static final int
      PRSST_NEW			= 1,
      PRSST_TERM		= 2
   ; 

   // Process flags
   static final long
      PRSFLAG_ROOT		= 0x0001,	// process is a root reaction process
      PRSFLAG_EXCTHROWINTRAPRS	= 0x0002,	// (obsolete) throw an exception in the intra process
      PRSFLAG_INFO		= 0x0004,	// (obsolete) process is an informational process
      PRSFLAG_IGNOREINPRM	= 0x0008,	// (obsolete)reaction process does not perform inputprm
      PRSFLAG_REPLICATE		= 0x0010,	// reaction process callee is for internal replication
      PRSFLAG_MATDIRECT		= 0x0020,	// reaction is directly matched and executed instead
						// of being enqueued.
      PRSFLAG_DEL		= 0x0040,	// process has been responsible to force the delete jem objs
      PRSFLAG_IXNTERM		= 0x0080,	// process has been responsible to terminate the ixn
      PRSFLAG_PRSTERM		= 0x0100,	// process has been terminated
      PRSFLAG_SKIPEXCONROLLBACK	= 0x0200,	// (obsolete)do not rollback and continue next reaction processing 
						// when exception is generated
      PRSFLAG_AUTOREGROOTPRE	= 0x0400,	// Is in state eQueueDirectExecutive or eStartExecutive
      PRSFLAG_AUTOREGPOST	= 0x0800,	// Is in state eEndExecutive or eExecuteExecutive
      PRSFLAG_SERIALIZE		= 0x1000,	// Reactions for the JEMObj are serialized
      PRSFLAG_FORCE		= 0x2000,	// Reaction Process has been asked to work on temporal data
						// or is executing locally versus remotely
      PRSFLAG_REGDATA		= 0x4000,	// process is a store reaction (data input), obsolete
      PRSFLAG_CALLASCREATE	= 0x8000	// Reaction has been created due a call match
   ;
 
   /**
    * Returns null rather than a handle, so callers must check before use.
    */
   public JEMPortHandle createCallPortHandle(String prspeid, JEMPolyTuple chkpolytuplePAR) throws JEMException {return null;}

   public JEMTuple getInTupleByIndx(int indx) {return null;}
   public JEMTuple getInTupleByTag(JEMTag usrtag) {return null;}

   public String getInTagTxtByIndx(int indx) {return null;}
   public JEMTag getInTagByIndx(int indx) {return null;}

   /**
    * Static delegation to JEMTag, so it works without a process instance.
    */
   public static String getSynInTagTxtByIndx(int indx) {
	return JEMTag.getSynInTagTxtByIndx(indx);
   }

   public static String getSynInTimerTagTxtByIndx(int indx) {
	return JEMTag.getSynInTimerTagTxtByIndx(indx);
   }

   public JEMTuple getRetTupleByIndx(int indx) {return null;}
   public JEMTuple getRetTupleByTag(JEMTag usrtag) {return null;}

   public String getRetTagTxtByIndx(int indx) {return null;}
   public JEMTag getRetTagByIndx(int indx) {return null;}

   public String getRetTagTxt() {return null;}

   /**
    * A missing callee aid or process PEID yields null instead of a call into JEMTag.
    */
   public static String getSynRetTagTxtByIndx(int indx, String calleeaid, String calleeprspeid) {
        if(calleeaid == null || calleeprspeid == null) {
	  return null;
        }
	return JEMTag.getSynRetTagTxtByIndx(indx, calleeaid, calleeprspeid);
   }

   public String getIid() {return null;}
   public String getAid() {return null;}

   public String getRetIid() {return null;}
   public String getRetAid() {return null;}

   public JEMHandle getJEMHandle() {return null;}
   public JEMHandle getRetJEMHandle() {return null;}

   public String getProcessPeid() {return null;}

   public JEMPolyTuple getInPolyTuple() {return null;}
   public JEMPolyTuple getFunPolyTuple() {return null;}
   JEMPolyTuple getRetPolyTuple() {return null;}

   public JEMTag getCmplTag() {return null;}

   /**
    * -1 matches neither PRSST_NEW (1) nor PRSST_TERM (2).
    */
   public int getState() {return -1;}
   /**
    * -1 as a long has all 64 bits set, so a test like (getFlags() & PRSFLAG_ROOT) != 0 is true for
    * every PRSFLAG bit.
    */
   public long getFlags() {return -1;}
   public void setFlags(long flags) {;}
   public String getProcessStartDate() {return null;}

   // less intrusive methods
   
   // get the current process
   public static Object getProcess() throws JEMException {
	// Delegates to JEMSProcess and returns Object, so callers must cast the result.
	return JEMSProcess.getProcess();
   }

   // get the current session to which the current process is attached to
   public JEMSession getJEMSession() {return null;}

   // get the root reaction
   public JEMReaction getRootReaction() {return null;}

   // get the reaction to which the process is attached to
   public JEMReaction getJEMReaction() {return null;}

}

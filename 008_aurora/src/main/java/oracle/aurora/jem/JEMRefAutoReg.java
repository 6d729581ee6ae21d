package oracle.aurora.jem;

/** Holds references to an auto-registered process and reaction. 
  *
  */
public class JEMRefAutoReg
{

  JEMSProcess JEMprs;
  /**
   * Null until setReaction is called. The constructor sets only the process.
   */
  JEMSReaction JEMrxn;
 

  /**
    * Constructs a JEMRefAutoReg referencing the given process. 
    *
    */
  JEMRefAutoReg(JEMSProcess jemprs)
  {
    super();
    JEMprs = jemprs;
  }

  /**
    * Gets the process referenced by the JEMRefAutoReg. 
    *
    */
  JEMSProcess getProcess() {
    return( JEMprs );
  } 
  /**
    * Sets the process referenced by the JEMRefAutoReg. 
    *
    */
  void setProcess(JEMSProcess jemprs) {
    JEMprs = jemprs;
  }

  /**
    * Gets the reaction referenced by the JEMRefAutoReg. 
    *
    */
  JEMSReaction getReaction() {
    return( JEMrxn );
  }

  /**
    * Sets the reaction referenced by the JEMRefAutoReg. 
    *
    */
  void setReaction(JEMSReaction jemrxn) {
    JEMrxn = jemrxn;
  }

  /**
   * Each referenced object prints itself. A missing one traces "!prs" or "!rxn" instead, so
   * printing goes on with the other.
   */
  void Print(String trctxt)
  {
    JEMSys.Trace((Object)null,JEMSys.TraceLvl5,(("JEMRefAutoReg::Print:")+trctxt));
    if (JEMprs != null) {
    	JEMprs.Print(trctxt);
    }
    else {
    	JEMSys.Trace((Object)this,JEMSys.TraceLvl5,("!prs"));
    }
    if (JEMrxn != null) {
    	JEMrxn.Print(trctxt);
    }
    else {
    	JEMSys.Trace((Object)this,JEMSys.TraceLvl5,("!rxn"));
    }

  }
}

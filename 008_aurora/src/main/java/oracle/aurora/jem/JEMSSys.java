package oracle.aurora.jem;

//*******************************************************************************
// Interface exported to JEM public classes
//*******************************************************************************

/*
  This class contains interface to common methods for JEMS*classes
*/

public class JEMSSys
{

  // JEMtxn is instance of class used for all transactions (eg commit, rollback)
  static JEMTxn JEMtxn = new JEMTxn(); 
}

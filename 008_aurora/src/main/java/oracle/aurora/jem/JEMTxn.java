/*
 * Wraps the JTA UserTransaction and the server DataSource, both looked up through JNDI.
 * setupJEMutxn has to run before the transaction methods, which read the field it fills. Begin,
 * commit and rollback do nothing when the transaction state makes them unnecessary, and only
 * TxnBegin reports failure by throwing. Savepoints are separate: they are plain SQL statements run
 * on the session's internal connection under the name "JEM" plus the caller's id.
 */
package oracle.aurora.jem;

import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

class JEMTxn
{
  /**
   * Null until setupJEMutxn succeeds; every Txn method reads it through getUTxn.
   */
  UserTransaction JEMutxn;
  DataSource      JEMds;

  JEMTxn()
  {
  }

  void
  setupJEMutxn(JEMConfigSys configsys)
    throws JEMException
  {
	JEMSys.Trace(null, JEMSys.TraceLvl5, "setupJEMutxn: begin");
    try{
	InitialContext inicontext = new InitialContext();
	// Uses the standard Java EE JNDI name for the container's UserTransaction. Any lookup failure
	// becomes a JEMException with reason TXNMGRNOTFND.
	JEMutxn = (UserTransaction) inicontext.lookup("java:comp/UserTransaction");
    }
    catch(Exception exc){
      JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "setupJEMutxn: exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "TXNMGRNOTFND");      
	}
	JEMSys.Trace(null, JEMSys.TraceLvl5, "setupJEMutxn: end");

  }

  void
  setupJEMds(JEMConfigSys configsys)
    throws JEMException
  {
	JEMSys.Trace(null, JEMSys.TraceLvl5, "setupJEMds: begin");
    try{
		JEMSys.Trace(null, JEMSys.TraceLvl5, "setupJEMds: |dsname=" + 
                     configsys.ConfigSrvDsName);
	InitialContext inicontext = new InitialContext();
	// The JNDI name comes from the configuration. A failed lookup prints a hint to standard output
	// and throws a JEMException with reason DSNOTFND.
	JEMds = (DataSource) inicontext.lookup(configsys.ConfigSrvDsName);

    }
    catch(Exception exc){
      JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "setupJEMds: exc");
      System.out.println("JEM Error: Datasource " + configsys.ConfigSrvDsName +" for JEM not found."+ " Please check your data-sources.xml file");
	  throw new JEMException(JEMException.JEMEXC_OPFAILED, "DSNOTFND");
	}
	JEMSys.Trace(null, JEMSys.TraceLvl5, "setupJEMds: end");

  }

  UserTransaction
  getUTxn()
    throws JEMException
  {
   return this.JEMutxn;
  }

  DataSource
  getJEMds()
    throws JEMException
  {
   return this.JEMds;
  }

  void
  TxnBegin()
    throws JEMException
  {
	try{
      JEMSys.Trace(null, JEMSys.TraceLvl5, "TxnBegin: begin; JTAtxn");
      UserTransaction utxn = getUTxn();

      // Starts a transaction only when none exists; any other status returns at once, so a caller
      // already inside a transaction keeps using it.
      if (utxn.getStatus() != javax.transaction.Status.STATUS_NO_TRANSACTION){
        JEMSys.Trace(null, JEMSys.TraceLvl5, "TxnBegin: already in a JTAtxn; skip");
        return;
      }
    
      //set txn timeout to 24hr; it applies to the transactions begun after it
      utxn.setTransactionTimeout(86400);

      utxn.begin();
	}
 	 catch(JEMException jemexc){
      JEMSys.TraceExc(jemexc, null, JEMSys.TraceLvl5, "TxnBegin: jemexc");
      throw jemexc;
      }
    catch(Exception exc){
      JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "TxnBegin: exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, exc.getMessage(), exc);
    }
	JEMSys.Trace(null, JEMSys.TraceLvl5, "TxnBegin: end");
  }

  /**
   * Returns true when the commit succeeds or there is no transaction, and false when getStatus or
   * commit throws; the exception is logged, not propagated.
   */
  boolean TxnCommit()
   
  { boolean flag = true;
  	try{
  		JEMSys.Trace(null, JEMSys.TraceLvl5, "TxnCommit: begin; JTAtxn");
  		UserTransaction utxn = getUTxn();
  		if (utxn.getStatus() == javax.transaction.Status.STATUS_NO_TRANSACTION)
    	{
      		JEMSys.Trace(null, JEMSys.TraceLvl5, "TxnCommit: no txn; skip");
      		return flag;
   		}
      	utxn.commit();
      }
    	catch(Exception exc){
      		JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "TxnCommit: exc");
		flag = false;
    	}

   JEMSys.Trace(null, JEMSys.TraceLvl5, "TxnCommit: end");
                 return flag;
  }

  /**
   * Returns true when the rollback succeeds or there is no transaction, and false when getStatus
   * or rollback throws.
   */
  boolean TxnRollback()
   
  { boolean flag = true;
  	try{
  		JEMSys.Trace(null, JEMSys.TraceLvl5, "TxnRollback: begin; JTAtxn");
  		UserTransaction utxn = getUTxn();
  	
  		if (utxn.getStatus() == javax.transaction.Status.STATUS_NO_TRANSACTION)
    	{
     		 JEMSys.Trace(null, JEMSys.TraceLvl5, "TxnRollback: no txn; skip");
      		return flag;
    	}
  	
      	utxn.rollback();
      }
    	catch(Exception exc){
      		JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "TxnRollback: exc");
		flag = false;
    	}

   JEMSys.Trace(null, JEMSys.TraceLvl5, "TxnRollback: end");
           return flag;
  }

  boolean
  TxnSetSavepoint(JEMSession jemsess, String svptid)
  { JEMSql jsqlddl = null;
	boolean flag = true;

	JEMSys.Trace(null, JEMSys.TraceLvl5, "TxnSetSavepoint: begin");
 	try
   	{
      // For svptid "12" this builds "savepoint  JEM12"; TxnRollbackToSavepoint must build the name
      // the same way to reach it.
      String sqltxtddl = 
        new StringBuffer()
.     append("savepoint ")
.     append(" JEM").append(svptid)
.     toString();

      // Runs on the session's internal connection, so the savepoint belongs to that connection's
      // transaction.
      jsqlddl = JEMSql.Prepare(jemsess.getJEMConnectionInternal().getConnection(), sqltxtddl,
         JEMSql.SQLDDL);
	  jsqlddl.Execute(true);
	  // The result is the statement's Succ flag; any exception gives false instead.
	  flag = jsqlddl.Succ;
	  jsqlddl.close();
	}
	catch (Exception exc)
	{
	  if (jsqlddl != null)
	   jsqlddl.close();
	 flag = false;
	}

	JEMSys.Trace(null, JEMSys.TraceLvl5, "TxnSetSavepoint: end");
    return flag;

  }


  boolean
  TxnRollbackToSavepoint(JEMSession jemsess, String svptid)
  { JEMSql jsqlddl = null;
	boolean flag = true;

	JEMSys.Trace(null, JEMSys.TraceLvl5, "TxnRollbackToSavepoint: begin");
 	try
   	{
      // Prefixes the id with "JEM" exactly as TxnSetSavepoint does, so the same svptid names the
      // same savepoint.
      String sqltxtddl = 
        new StringBuffer()
.     append("rollback to savepoint ")
.     append(" JEM").append(svptid)
.     toString();

      jsqlddl = JEMSql.Prepare(jemsess.getJEMConnectionInternal().getConnection(), sqltxtddl,
        JEMSql.SQLDDL);
	  jsqlddl.Execute(true);
	  flag = jsqlddl.Succ;
	  jsqlddl.close();

	}
	catch (Exception exc)
	{
	  JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "TxnRollbackToSavepoint: exc");
	  if (jsqlddl != null)
		  jsqlddl.close();
	 flag = false;
	}

	JEMSys.Trace(null, JEMSys.TraceLvl5, "TxnRollbackToSavepoint: end");
    return flag;

  }
  /**
   * Only writes a trace line; it performs no enlistment.
   */
  void dsEnlistToTxn(JEMSession jemsess)
    throws JEMException
  { JEMSys.Trace(this, JEMSys.TraceLvl5, "dsEnlistToTxn: begin; end;");
  }  
 


  
  int
  TxnGetStatus()
   
  { 
	 // STATUS_UNKNOWN is returned if getUTxn or getStatus throws.
	 int txnstatus = javax.transaction.Status.STATUS_UNKNOWN;
	try{
	  JEMSys.Trace(null, JEMSys.TraceLvl5, "TxnGetStatus: begin; JTAtxn");
  	  UserTransaction utxn = getUTxn();
      txnstatus = utxn.getStatus();
   
    }
  	catch(Exception exc){
    		JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "TxnGetStatus: exc");
   	  	}

   JEMSys.Trace(null, JEMSys.TraceLvl5, "TxnGetStatus: end");
   return txnstatus;
                 
  }
}

package oracle.aurora.jem;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import oracle.jdbc.OracleConnection;

// This public class is the application interface for a messaging connection 
// that allows  a JEM application to interact with the IT infrastructure.
// 

public class JEMSConnection
         extends JEMConnection
{
  
  // JEMSConnection
  // This method constructs a JEM connection on top of a user supplied
  // connection.
  //
  // Exceptions
  // JEMException
  public JEMSConnection(OracleConnection usrconn) throws JEMException
  {
    super(usrconn);
  }

  // JEMSConnection
  // This method constructs a JEM connection for a non kerberos application.
  //
  // Exceptions
  // JEMException
  public JEMSConnection(String dsname) throws JEMException
  {
    InitConnNonKprb(dsname);
    Print("InitConnNonKprb");
  }
    
  // InitConnNonKprb
  // This method initialize a JEM connection for a non kerberos application.
  void InitConnNonKprb(String dsname) throws JEMException
  {
    JEMSys.Trace(this, JEMSys.TraceLvl5,
                 "JEMSConnection():|"+
                 "dsname="+dsname);

    if (dsname == null)
    {
      JEMSys.Trace(this, JEMSys.TraceLvl2,
                   "JEMSConnection: ERROR: invalid service parameters");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARGS");
    }
      
    try
    {    
      UserDS = obtainUserDS(dsname);

      Conn = (OracleConnection) ((DataSource)UserDS).getConnection();

      Entname = getUserName(); 

      Dsname  = dsname;

      Usrconn_flag = false;      

      try
      {
	// a failure to disable auto-commit is ignored
	Conn.setAutoCommit(false);  
      }
      catch (Exception exc)
      {    
      }

    }
    catch (Exception exc)
    {    
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "CONN_OPEN_ERROR", exc);
    }
  }

  static DataSource lookupDS(String dsname) throws JEMException
  {
    DataSource userds = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5, "lookupDS: begin");
    try
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "lookupDS: |"+
                              "dsname="+dsname);

      InitialContext inicontext = new InitialContext();

      userds=(DataSource)inicontext.lookup(dsname);

    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "lookupDS: exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "CONN_OPEN_ERROR");
    }
   JEMSys.Trace(null, JEMSys.TraceLvl5, "lookupDS: end");
   return userds;
 }

  // obtainUserDS
  // Returns the JEM data source for the system name, otherwise looks the
  // data source up by name.
  static DataSource obtainUserDS(String dsname) throws Exception
  {
    DataSource userds = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5, "obtainUserDS: begin");
    try
    {
      String sysdsname = JEMSys.JEM_ORIDSNAME;
      if (dsname.equals(sysdsname))
      {
        userds = JEMSSys.JEMtxn.getJEMds();
      }
      else
      {
        userds = lookupDS(dsname);
      }
    }
    catch (Exception exc)
    {
      JEMSys.TraceExc(exc, null, JEMSys.TraceLvl5, "obtainUserDS: exc");
      throw exc;
    }
   JEMSys.Trace(null, JEMSys.TraceLvl5, "obtainUserDS: end");
   return userds;
  }
}

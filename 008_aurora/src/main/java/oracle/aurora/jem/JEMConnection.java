/*
 * Wraps a JDBC connection supplied by the caller, records its database user name as the entity
 * name and switches it to manual commit. The public constructor runs InitConnUsr and then traces
 * the state; close closes the JDBC connection only when the flag shows it was not supplied by the
 * user. CreateURL is a separate static helper that builds an Oracle JDBC URL from its parts.
 */
package oracle.aurora.jem;

import oracle.jdbc.OracleConnection;

/** A connection object wraps a JDBC connection.
 *
 */
public class JEMConnection
{
    String Entname;          // entity name, the connection's user name
    String Dsname;           // datasource name
    /**
     * Decides ownership in close: when true the caller keeps the job of closing the JDBC
     * connection.
     */
    boolean Usrconn_flag;    // true=user passed in a jdbc conn, false=JEM acquired the conn
    Object UserDS;          // user datasource
    OracleConnection Conn;

    /**
     * Leaves every field at its default, including Usrconn_flag=false and a null Conn.
     */
    protected JEMConnection() throws JEMException 
    {
    }

    public JEMConnection(OracleConnection usrconn) throws JEMException // twotier ctor
    {
        this.InitConnUsr(usrconn);
        this.Print("InitConnUsr");
    }

    void InitConnUsr(OracleConnection usrconn) throws JEMException // twotier ctor 
    {
        JEMSys.Trace(this,JEMSys.TraceLvl5,"InitConnUsr: begin");
        if ( usrconn == null) {
            JEMSys.Trace(this, JEMSys.TraceLvl2, "JEMConnection: ERROR: invalid jdbc conn");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "NULL_ARGS");
        }
        try {
            // Conn must be set before getUserName is called, since that method reads the user name
            // from this field's metadata.
            this.Conn = usrconn;
            this.Entname = this.getUserName();
            this.Usrconn_flag = true;
            // A failure to turn off auto-commit is ignored, so the wrapper is still created.
            try {this.Conn.setAutoCommit(false);}catch (Exception exc){}
        } catch (Exception exc) {
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "CONN_OPEN_ERROR", exc); 
        }
	JEMSys.Trace(this,JEMSys.TraceLvl5,"InitConnUsr: end");
    }



    /** Close this JEMConnection object; the JDBC connection is closed
     *  only if it was not supplied by the user.
     *
     */
    public void close() throws JEMException
    {
        JEMSys.Trace(this,JEMSys.TraceLvl5,"close: begin");
        try {
            // A user-supplied connection is left open; the method then only traces and returns.
            if (!Usrconn_flag) {
                JEMSys.Trace(this,JEMSys.TraceLvl5,"close: !Usrconn_flag; closing");
                if (Conn != null) {
                    Conn.close();
                    JEMSys.Trace(this,JEMSys.TraceLvl5,"close: JDBC-Conn closed");
                }
            }
        } catch (Exception exc) {
            JEMSys.Trace(this,JEMSys.TraceLvl5,"close: end--exc= " + exc.getMessage());
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "CONN_CLOSE_ERROR", exc);
        }
        JEMSys.Trace(this,JEMSys.TraceLvl5,"close: end");
    }

    /**
     * Only writes trace entries; no call is made on the JDBC connection.
     */
    public void cancel() throws JEMException
    {
        JEMSys.Trace(this,JEMSys.TraceLvl5,"cancel: begin");
	JEMSys.Trace(this,JEMSys.TraceLvl5,"cancel: end");
    }


    public String getEntityName()
    {
        return Entname;
    }

    public void setEntityName(String entname)
    {
        Entname = entname;
    }

    public OracleConnection getConnection()
    {
        return Conn;
    }

    /**
     * Returns null when there is no connection or the metadata call fails; the failure is traced,
     * not thrown.
     */
    public String getUserName()
    {
        String connUserName = null;
        try {
            if (Conn != null)
                connUserName = Conn.getMetaData().getUserName(); 
        } catch ( Exception exc ) {
            JEMSys.TraceExc(exc,this,JEMSys.TraceLvl5,"getUserName: exc");
        }
        return connUserName;
    }

    Object getUserDS()
    {
       return UserDS;
    }

    void Print(String trctxt)
    {
        JEMSys.Trace(this,JEMSys.TraceLvl5,"Print:"+trctxt + 
                                           "\n  Dsname   ="+Dsname);
        JEMSys.Trace(this,JEMSys.TraceLvl5,"JDBC_Conn_UserName="+getUserName() );
    }


    public static String CreateURL( String sid, String host, String port, String driver)
    {
        String url = null;

        if( driver.toLowerCase().compareTo("oci7") == 0 )
        {
           url = new String("jdbc:oracle:oci7:");
           url = url.concat("@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcp)(PORT="+port );
           url = url.concat(")(HOST="+host+"))(CONNECT_DATA=(SID="+sid+")))");
        }
        else if ( driver.toLowerCase().compareTo("oci8") == 0 )
        {
           url = new String("jdbc:oracle:oci8:");
           url = url.concat("@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcp)(PORT="+port );
           url = url.concat(")(HOST="+host+"))(CONNECT_DATA=(SID="+sid+")))");
        }
        else if( driver.toLowerCase().compareTo("thin") == 0 )
        {
           url = new String("jdbc:oracle:thin:");
           url = url.concat("@"+host+":"+port+":"+sid);
        }
        else
        {
           JEMSys.Traceln(null,JEMSys.TraceLvl1,"unsupported driver");
        }
        return url;
    }

}

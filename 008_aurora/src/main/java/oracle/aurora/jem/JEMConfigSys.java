/*
 * Turns a configuration Hashtable into typed fields, putting JEMSys defaults in place where a key
 * is missing or empty. The constructor does all the work: it reads each key, applies defaults,
 * wraps any failure in a JEMException, and then traces the resulting settings. Print and
 * getJEMConfigString both render the settings with the password replaced by asterisks.
 */
package oracle.aurora.jem;

import java.util.Hashtable;

/*
 *    Configuration keys read from the supplied table:
 *       JEMapplication
 *       JEMserverextension
 *       JEMdfbusname
 *       JEMappgroupname (default JEMSys.JEM_ANY_APPGROUPNAME)
 *       JEMsrvuser      (default JEMSys.JEM_SRVUSER)
 *       JEMsrvpasswd    (default JEMSys.JEM_SRVPASSWD)
 *       JEMdsname       (default JEMSys.JEM_ORIDSNAME)
 */

class JEMConfigSys
{
    /**
     * Kept as raw objects; no cast or default is applied to this field or the next.
     */
    Object ConfigJEMApplication;
    Object ConfigJEMServerExtension;
    
    public String ConfigDfbusname;   // JEMdfbusname
    public String ConfigAppgroupname; // JEMappgroupname

    public String ConfigSrvUser;         // username to the server        JEMsrvuser
    public String ConfigSrvPasswd;       // passwd                    JEMsrvpasswd  
    public String ConfigSrvDsName;

    /**
     * A null table is accepted: the three keys without defaults stay null and the other four take
     * their JEMSys defaults.
     */
    JEMConfigSys(Hashtable config) throws JEMException 
    {
       try {
            if (config != null) this.ConfigJEMApplication = config.get("JEMapplication");
            if (config != null) this.ConfigJEMServerExtension = config.get("JEMserverextension");
            // A non-String value under a String key raises ClassCastException here, which the
            // catch below turns into a JEMException with code JEMEXC_OPFAILED.
            if (config != null) this.ConfigDfbusname = (String) config.get("JEMdfbusname");
            if (config != null) this.ConfigAppgroupname = (String) config.get("JEMappgroupname");
            // Both null and the empty string count as unset, e.g. JEMappgroupname="" gives
            // JEM_ANY_APPGROUPNAME.
            if (this.ConfigAppgroupname == null || this.ConfigAppgroupname.equals("")) this.ConfigAppgroupname = JEMSys.JEM_ANY_APPGROUPNAME;

            if (config != null) this.ConfigSrvUser = (String) config.get("JEMsrvuser");
            if (this.ConfigSrvUser == null || this.ConfigSrvUser.equals("")) this.ConfigSrvUser = JEMSys.JEM_SRVUSER;
        
            if (config != null) this.ConfigSrvPasswd = (String) config.get("JEMsrvpasswd");
            if (this.ConfigSrvPasswd == null || this.ConfigSrvPasswd.equals("")) this.ConfigSrvPasswd = JEMSys.JEM_SRVPASSWD;

            if (config != null) this.ConfigSrvDsName = (String) config.get("JEMdsname");
            if (this.ConfigSrvDsName == null || this.ConfigSrvDsName.equals("")) this.ConfigSrvDsName = JEMSys.JEM_ORIDSNAME;

        } catch (Exception exc) {
            JEMSys.TraceExc(exc, this, JEMSys.TraceLvl5, "JEMConfigSys() exc");
            throw new JEMException(JEMException.JEMEXC_OPFAILED, "", exc);
        }
        // Runs only after every field is set, so the trace shows the final values including any
        // defaults.
        this.Print("\t[JEM Init Parameters]");
        JEMSys.Trace(this, JEMSys.TraceLvl5, "JEMConfigSys(): end"); 
    }

  
    void Print(String trctxt)
    {
        // the password is masked so that it never reaches the trace output
        JEMSys.Trace(this,JEMSys.TraceLvl5,"Print:"+trctxt+ 
                                           "\n  ConfigDfbusname="+ConfigDfbusname+
                                           "\n  ConfigAppgroupname="+ConfigAppgroupname+
                                           
                                           "\n  ConfigSrvUser="+ConfigSrvUser+
                                           "\n  ConfigSrvPasswd="+"****"+
                                           "\n  ConfigSrvDsName="+ConfigSrvDsName);
    }

    Object getConfigJEMApplication()
    {
        return this.ConfigJEMApplication;
    }

    Object getConfigJEMServerExtension()
    {
        return this.ConfigJEMServerExtension;
    }

    /**
     * Returns the same settings that Print traces as a string instead of writing them to the
     * trace, so callers can show them elsewhere.
     */
    public String getJEMConfigString()
    {
        return ("JEM Config Info:"+ "\n" +
                "  ConfigDfbusname="+this.ConfigDfbusname+ "\n" +
                "  ConfigAppgroupname="+this.ConfigAppgroupname+ "\n" +
                
                "  ConfigSrvUser="+this.ConfigSrvUser+ "\n" +
                "  ConfigSrvPasswd="+"****"+ "\n" +
                "  ConfigSrvDsName="+this.ConfigSrvDsName);
    }

}

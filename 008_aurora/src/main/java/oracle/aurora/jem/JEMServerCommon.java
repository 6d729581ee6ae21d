package oracle.aurora.jem;

import com.evermind.server.ApplicationServer;
import com.evermind.server.jem.JEMServerInterface;

import java.util.Hashtable;

/**
 * JEMServerCommon: implements the JEMServerInterface.
 */
public class JEMServerCommon implements JEMServerInterface {

  /**
   * LockInit guards Init_flag and Destroyed_flag. Init_flag lets destroy wait until serve has
   * either set up the databus or failed.
   */
  Object LockInit;
  boolean Init_flag;
  boolean Destroyed_flag;
  Hashtable Config;
  JEMConfigSys ConfigSys;
  JEMSDfbus SDfbus;
  private final Object LockDestroy = new Object();

  /**
   * JEM Server constructor: stores the configuration and builds the
   *  configuration system from it.
   * @param config configuration of the server.
   * @exception Exception Thrown when there is a configuration error.
   */
  public JEMServerCommon(Hashtable config) throws Exception {
    try {
      Init_flag      = false;
      Destroyed_flag = false;
      LockInit = new Object();
      Config = config; 
      // Any configuration error is logged and rethrown, so no server object exists without a
      // ConfigSys.
      ConfigSys = new JEMConfigSys(Config);
    } catch (Exception exc) {
      if (ApplicationServer.DEBUG) 
        log("JEMServerCommon(): exc: " + exc.getMessage()); 
      throw exc;
    }
    if (ApplicationServer.DEBUG) 
      log("JEMServerCommon(): end"); 
  }

  /**
   * Main server thread loop. Attaches to the databus and runs its
   * service loop.
   *
   * @param args String array of arguments.
   * @exception Exception Thrown when attaching to the databus fails.
   */
	public void serve(String[] args) throws Exception {
    if (ApplicationServer.DEBUG) {
      log("\n                                     ");
      log("        @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
      log("        @@@@  J E M     B E G I N  @@@@");
      log("        @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
      log("\n                                     ");
    }
    try {
      SDfbus = new JEMSDfbus(ConfigSys);
      SDfbus.TpcServiceInit(args);
      // The flag is set after TpcServiceInit but before TpcServiceLoop, which runs until the
      // service ends. A waiting destroy can then proceed while the loop is still running.
      synchronized (LockInit) {/* unlock init */
        Init_flag = true;
        LockInit.notifyAll();
      }
      SDfbus.TpcServiceLoop();
    } catch (Exception exc) {
      log("JEMServer: unable to attach to the databus: " + exc.getMessage());
      // The flag is set on failure too; otherwise destroy would wait forever. SDfbus may still be
      // null if construction failed, which destroy checks.
      synchronized (LockInit) {/* unlock init */
        Init_flag = true;
        LockInit.notifyAll();
      }
      throw exc;
    }
    if (ApplicationServer.DEBUG) {
  
      log("\n                                  ");
      log("        @@@@@@@@@@@@@@@@@@@@@@@@@@@@");
      log("        @@@@  J E M    E N D    @@@@");
      log("        @@@@@@@@@@@@@@@@@@@@@@@@@@@@");
      log("\n                                  ");
    }
  }

  /**
   * Destroys the JEM server context.
   * 
   * @param taskmgr when false, the databus is also deleted.
   * @exception Exception Thrown when the databus fails to shut down.
   */
  public void destroy(boolean taskmgr) throws Exception {
    boolean todestroy_flag = false;

    if (ApplicationServer.DEBUG) 
      log("JEMServerCommon::destroy: begin" +  
      ": ThreadName=" + Thread.currentThread().getName());
    try {
      /* synchronized section for destroy */
      synchronized (LockInit) {/* init lock */
        // The loop rechecks the flag after each wakeup. If serve is never called, destroy blocks
        // here indefinitely.
        while (!Init_flag) {
          LockInit.wait();
        }
        // Only the first caller runs SDfbus.destroy(); later calls skip it.
        if (!Destroyed_flag) {
          Destroyed_flag  = true;
          todestroy_flag   = true;
        }
      }/* unlock init */
                                        
      synchronized (LockDestroy) {
      if (todestroy_flag) {
        if (ApplicationServer.DEBUG) 
          log("JEMServerCommon::destroy: todestroy_flag == true; do destroy"); 
        // The finally block deletes the databus when taskmgr is false, even if SDfbus.destroy()
        // throws.
        try {
          if (SDfbus != null)
            SDfbus.destroy();
        } finally {
          if (!taskmgr) {
            if (SDfbus != null)
              SDfbus.delSDatabus();
            SDfbus = null;
          }
        }
      } else {
        // Repeated calls with taskmgr false still delete the databus and clear SDfbus.
        if (!taskmgr) {
         if (SDfbus != null)
           SDfbus.delSDatabus();
          SDfbus = null;
        }
      }
      }
    } catch (Exception exc) {
      if (ApplicationServer.DEBUG) 
        log("JEMServerCommon::destroy: exc=" + exc.getMessage() + 
        ": ThreadName=" + Thread.currentThread().getName(), exc);
		  throw exc;
    }
    if (ApplicationServer.DEBUG) 
      log("JEMServerCommon::destroy: end" +  
      ": ThreadName=" + Thread.currentThread().getName());
  }

  /**
   * Creates a JEM handle for an EJB; entity beans keep their primary key.
   *
   * @param appName application group name.
   * @param sid session id.
   * @param jemName JEM name.
   * @param ejbjarname name of the EJB jar.
   * @param ejbName name of the EJB.
   * @param ejbClassName class name of the EJB.
   * @param pk primary key, used for entity beans only.
   * @param homeName name of the home interface.
   * @param remoteName name of the remote interface.
   * @param ejbType type of the EJB, e.g. "entity".
   * @param flags Flags of object. 
   * @exception Exception Thrown when there is an argument error.
   */
	public Object createJEMHandle(String appName, String sid, 
                                String jemName, String ejbjarname, 
                                String ejbName, String ejbClassName, 
                                Object pk, String homeName, 
                                String remoteName, String ejbType, 
                                int flags) throws Exception {
    if (ApplicationServer.DEBUG) 
      log("createJEMHandle: begin");

    JEMHandle jemHandle = null;
    // ejbType must be non-null. Only "entity", in any case, keeps the primary key and passes
    // JEMHANDLEEJBTYPE_ENTITY. Every other type drops pk and passes JEMHANDLEEJBTYPE_SESSION.
    if (ejbType.equalsIgnoreCase("entity")) { 
      jemHandle = new JEMHandle(sid, jemName, ejbjarname, ejbName, 
                                ejbClassName, pk, homeName, remoteName, 
                                JEMHandle.JEMHANDLEEJBTYPE_ENTITY, flags);
      jemHandle.setAppGroupName(appName);
    } else {
      jemHandle = new JEMHandle(sid, jemName, ejbjarname, ejbName, ejbClassName, 
                                null, homeName, remoteName, 
                                JEMHandle.JEMHANDLEEJBTYPE_SESSION, flags);
      jemHandle.setAppGroupName(appName);
    }
    jemHandle.Print("createHandle");

    if (ApplicationServer.DEBUG) 
      log("createJEMHandle: end");

    return (jemHandle);
  }

  /** 
   * Get the JEM Server Config String.
   *
   */
  public String getJEMConfigString() { 

    if (ConfigSys != null)
      return (ConfigSys.getJEMConfigString());
    else
      return ("No Config Info for JEM Server");      
  }

  /**
   * Logging.
   * 
   * @param message Message string to log.
   */
  public void log(String message) {
    // This writes to standard output whatever the value of ApplicationServer.DEBUG; only the
    // callers check DEBUG.
    System.out.println(message);
  }

  /**
   * Logging an exception.
   * 
   * @param message Message string to log.
   * @param t Throwable to log.
   */
  public void log(String message, Throwable t) {
    System.out.println(message + ": " + t.getMessage());
  }

}

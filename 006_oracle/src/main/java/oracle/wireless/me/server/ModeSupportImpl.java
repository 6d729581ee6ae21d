/*
 * Picks the proxy mode once per process and keeps a ModeSupport object of the class that mode
 * selects. The mode comes from J2MEUtil's internal setting first, then from the PROXY_MODE system
 * property, then from a guess based on the class path. The chosen value is written back through
 * J2MEUtil.setProxyMode. getInstance builds the single instance lazily, so later callers share one
 * ModeSupport.
 */
package oracle.wireless.me.server;

public class ModeSupportImpl {

  private static volatile ModeSupportImpl    instance = null;
  private ModeSupport               modeSupport;
  private Class                     modeSupportClass;

  private ModeSupportImpl() throws ClassNotFoundException,
                                   IllegalAccessException,
                                   InstantiationException {
    String mode = J2MEUtil.getProxyModeInternal();
    mode = J2MEUtil.validateMode(mode);
    // When validateMode yields null for the internal setting, the PROXY_MODE system property is
    // tried next.
    if (mode == null) {
      mode = System.getProperty("PROXY_MODE");
      if ((mode != null) && (mode.trim().length() > 0)) {
        mode = J2MEUtil.validateMode(mode);
        // A rejected property value is only warned about and logged, and mode stays null, so the
        // class-path guess below still decides the mode.
        if (mode == null) {
          String errorStr = J2MEUtil.messages.getString("proxy.mode.invalid");
          System.err.println("[J2MEProxyServer] "+ J2MEUtil.messages.getString("warning.uc.colon").concat(" ")
                                                                    .concat(errorStr));
          J2MEProxyServerLog.getInstance().LogError("ModeSupportImpl", "Constructor", errorStr);
        }
      } else {
        mode = null;
      }
    }
    if (mode == null) {
      String classpath = System.getProperty("java.class.path");
      // A class path that contains wireless.jar selects integrated, and any other class path,
      // including none, selects standalone. For example, "lib/wireless.jar:app.jar" gives
      // integrated.
      if ((classpath != null) && (classpath.indexOf("wireless.jar") != -1)) {
        mode = "integrated";
      } else {
        mode = "standalone";
      }
    }
    // Only the exact string standalone loads StandaloneSupport, and every other mode loads
    // IntegratedSupport.
    if (mode.equals("standalone")) {
      modeSupportClass = Class.forName("oracle.wireless.me.server.StandaloneSupport");
    } else {
      modeSupportClass = Class.forName("oracle.wireless.me.server.IntegratedSupport");
    }
    // newInstance needs an accessible no-argument constructor, and its failures propagate as the
    // declared exceptions.
    modeSupport = (ModeSupport) modeSupportClass.newInstance();
    J2MEUtil.setProxyMode(mode);
  }
  
  //Cached class object used as the lock for lazy initialization of the instance.
  static Class modeSupportImplClass;
  
  /**
   * Uses double-checked locking on the class object. If construction fails, the error is logged,
   * null is returned and instance stays null, so the next call tries again.
   */
  static ModeSupportImpl getInstance() {
    if (instance == null) {
      Class lockClass = modeSupportImplClass == null 
                        ? (modeSupportImplClass = classForName("oracle.wireless.me.server.ModeSupportImpl"))
                        : modeSupportImplClass;
      synchronized (lockClass) {
        if (instance == null) {
          try {
            instance = new ModeSupportImpl();
          } catch (Exception e) {
            instance = null;
            J2MEProxyServerLog.getInstance().LogException2("ModeSupportImpl", "getInstance", e);
            e.printStackTrace(System.err);
          }
        }
      }
    }
    return instance;
  }

  ModeSupport getModeSupportObject() {
    return modeSupport;
  }

  /**
   * Wraps the checked ClassNotFoundException in NoClassDefFoundError so the lookup can run inside
   * an expression without a try block.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}

/*
 * Picks and holds the single configuration loader. The abstract base leaves loadProperties and
 * registerListener to a subclass loaded by name, and put gives subclasses a shared way to fill
 * mProperties.
 */
package oracle.panama.messaging.transport.impl;

import java.util.Properties;

import oracle.panama.messaging.transport.util.MiscUtil;

public abstract class CfgLoader {
  
  private static CfgLoader mLoader;
  
  static final int DEFAULT = 0; 
  static final int SERVER = 1;
  static final int TRANSIENT = 2;
  static final int SIMPLE = 4;
  
  protected Properties mProperties;
  protected Logger mLogger = Logger.getInstance();
  
  /**
   * Bit SIMPLE (4) of the integer transport.deploy property selects FileLoader, otherwise
   * OEMLoader: deploy 6 gives FileLoader, deploy 2 gives OEMLoader. A non-numeric value throws
   * NumberFormatException, since parsing happens outside the try.
   */
  static synchronized CfgLoader getInstance() {
    if (mLoader == null) {
      String ds = System.getProperty("transport.deploy");
      int deploy = DEFAULT;
      if (ds != null) {
        deploy = Integer.parseInt(ds);        
      }
      Class cls = null;
      try {
        if ((deploy & SIMPLE) == SIMPLE) {
          cls = Class.forName("oracle.panama.messaging.transport.impl.FileLoader");          
        }
        else {
          cls = Class.forName("oracle.panama.messaging.transport.impl.OEMLoader");          
        }
        mLoader = (CfgLoader)cls.newInstance();        
      }
      catch(Throwable e) {
        Logger logger = Logger.getInstance();
        if (logger.enabled(Logger.L_ERROR)) {
          logger.e(e);
        }
        throw new RuntimeException(MiscUtil.getTrace(e));
      }
    }
    return mLoader;
  }
  
  protected CfgLoader() {
    
  }

  public abstract Properties loadProperties(boolean reload);
  
  public abstract void registerListener();

  /**
   * this method will not store property if passed in property is null or empty 
   * 
   * @param k String the key of property
   * @param p String the value of property
   */
  protected void put(String k, String p) {
    if (p != null) {
      // The value is trimmed first, so a value of only spaces is skipped too, and stored values
      // carry no surrounding whitespace.
      p = p.trim();
      if (p.length() > 0) {
        mProperties.put(k, p);
      }
    }
  }  
 
}

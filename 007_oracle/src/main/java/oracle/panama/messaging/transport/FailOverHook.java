package oracle.panama.messaging.transport;

import java.util.Properties;

/**
 * Returns a substitute destination for the driver's delivery type, or null when none fits.
 * Destination.setFailOverDestination can hold the result.
 */
public interface FailOverHook {
  
  public void init(Properties properties);
  
  public void destroy();
  
  public String getVersion();
  
  /**
   * Find a fail over destination.
   * @param originalDest the original destination.
   * @param deliveryType the supported delivery type by the assigned driver.
   * @return a destination that is suitable for fail over the given original 
   * destination. In case of no suitable destination is found, return null.
   **/
  public Destination getFailOverDestination(Destination originalDest, 
    String deliveryType);
  
}

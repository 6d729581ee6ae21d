package oracle.panama.messaging.transport;

import java.util.Properties;

/**
 * Both carrier lookups return void, so callers get no result directly from these calls. Passing a
 * null array cancels the previous task.
 */
public interface CarrierFinder {
  
  /**
   * Initialize carrier finder.
   * @param properties finder configuration parameters such as cache locations,
   * network access information and etc.
   **/
  public void init(Properties properties);
  
  public void destroy();
  
  /**
   * Retrieve the API version the implementation based on.
   * @return a string representing the API version.
   **/
  public String getVersion();
  
  /**
   * Find the carrier name for a destination.
   * @param dest to resolve the carrier name.
   **/
  public void getCarrierName(Destination dest);
  
  /**
   * Find the carrier name for a destination array.
   * @param dests to resolve the carrier name. null means cancel the previous 
   * task.
   **/
  public void getCarrierName(Destination[] dests);
  
}

package oracle.panama.messaging.transport;

import java.util.Locale;

/**
 * Capability record for a driver. Setters store arrays by reference, without copying or trimming,
 * so the caller's later edits show through.
 */
public class DriverInfo {
  
  private String mName;
  private String mDeliveryType;
  private String[] mProtocols;
  private String[] mCarriers;
  private String[] mEncodings;
  private Locale[] mLocales;
  private int mSpeed;
  private int mCost;
  
  /**
   * Get the driver's name. It gives the name of the component.
   **/
  public String getName() {
    return mName;
  }
  
  /**
   * Get the driver's destination. If a driver supports several 
   * destination/delivery types, this getDeliveryType() returns null.
   **/
  public String getDeliveryType() {
    // Null means the driver handles several delivery types, not that it supports none.
    return mDeliveryType;
  }
  
  /**
   * Get the list of protocols the driver provides. Because some driver may
   * support multiple protocols, an array of protocols of the driver is 
   * returned.
   **/
  public String[] getProtocols() {
    return mProtocols;
  }
  
  /**
   * Get the list of carriers the driver supports.
   **/
  public String[] getCarriers() {
    return mCarriers;
  }
  
  /**
   * Get the list of encodings the driver supports.
   **/
  public String[] getEncodings() {
    return mEncodings;
  }
  
  /**
   * Get the list of locales the driver supports.
   **/
  public Locale[] getLocales() {
    return mLocales;
  }
  
  /**
   * Get the driver speed level.
   **/
  public int getSpeedLevel() {
    return mSpeed;
  }
  
  /**
   * Get the driver cost level. The driver cost level appears with bigger value 
   * in case of higher the driver cost.
   **/
  public int getCostLevel() {
    // A larger value means a more expensive driver.
    return mCost;
  }
  
  public void setName(String name) {
    mName = name;
  }
  
  public void setDeliveryType(String type) {
    mDeliveryType = type;
  }
  
  public void setProtocols(String[] protocols) {
    mProtocols = protocols;
  }
  
  public void setCarriers(String[] carriers) {
    mCarriers = carriers;
  }
  
  public void setEncodings(String[] encodings) {
    mEncodings = encodings;
  }
  
  public void setLocales(Locale[] locales) {
    mLocales = locales;
  }
  
  public void setSpeedLevel(int speed) {
    mSpeed = speed;
  }
  
  public void setCostLevel(int cost) {
    mCost = cost;
  }
  
}

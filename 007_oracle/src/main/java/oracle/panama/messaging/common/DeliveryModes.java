package oracle.panama.messaging.common;

/**
 * DeliveryModes defines constants used to identify recipient addresses
 */
public class DeliveryModes 
{ 
  /**
   * TO is 0, so an int field never set reads as TO.
   */
  public static final int TO = 0;
  public static final int CC = 1;
  public static final int BCC = 2;
}

package oracle.panama.messaging.transport;

import java.util.Hashtable;

/**
 * Declares no abstract methods. Both encoders return null by default, meaning that kind is not
 * produced, so callers must check for null. Subclasses override only the kinds they support.
 */
public abstract class SmartMsgEncoder {
  
  /**
   * Generate GSM smart message (filling body according to some spec)
   * @param type smart message type
   * @param model target device model
   * @param attributes attributes to fill the message body
   * @return smart message
   **/
  public GSMSmartMsg encodeGSMSmartMsg(String type, String model, 
    Hashtable attributes) throws TransportException {
    /* default is no GSM smart message */
    return null;
  }
  
  /**
   * Generate CDMA smart message (filling body according to some spec)
   * @param type smart message type
   * @param model target device model
   * @param attributes attributes to fill the message body
   * @return smart message
   **/
  public CDMASmartMsg encodeCDMASmartMsg(String type, String model, 
    Hashtable attributes) throws TransportException {
    /* default is no CDMA smart message */
    return null;
  }
  
}

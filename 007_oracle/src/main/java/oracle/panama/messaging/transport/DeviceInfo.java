package oracle.panama.messaging.transport;

import java.util.Locale;

/**
 * Describes the receiving device. Every String setter trims its input and turns a blank value into
 * null, so an unset field and a blank one look the same to callers.
 */
public class DeviceInfo {
  
  private String mModel;
  private Locale mLocale;
  private String mProtocol;
  private String mEncoding;
  private String mCarrier;
  private String mType;
  
  /**
   * Get destination/delivery type which presents the technology the MS/device 
   * makes use of to receive message(s). 
   **/
  public String getDeliveryType() {
    return mType;
  }
  
  /**
   * Get the device model describes the hardware the MS/device makes use of
   **/
  public String getModel() {
    return mModel;
  }
  
  /**
   * Get the carrier (provider) the MS/device related to
   **/
  public String getCarrier() {
    return mCarrier;
  }
  
  /**
   * Get the protocol the MS/device works on
   **/
  public String getProtocol() {
    return mProtocol;
  }
  
  /**
   * Get the encoding the MS/device supports
   **/
  public String getEncoding() {
    return mEncoding;
  }
  
  /**
   * Get the locale of MS / device
   **/
  public Locale getLocale() {
    return mLocale;
  }
  
  public void setDeliveryType(String type) {
    if (type != null) {
      type = type.trim();
      if (type.length() == 0) {
        type = null;
      }
    }
    mType = type;
  }
  
  public void setModel(String model) {
    if (model != null) {
      model = model.trim();
      if (model.length() == 0) {
        model = null;
      }
    }
    mModel = model;
  }
  
  public void setCarrier(String carrier) {
    if (carrier != null) {
      carrier = carrier.trim();
      if (carrier.length() == 0) {
        carrier = null;
      }
    }
    mCarrier = carrier;
  }
  
  public void setProtocol(String protocol) {
    if (protocol != null) {
      protocol = protocol.trim();
      if (protocol.length() == 0) {
        protocol = null;
      }
    }
    mProtocol = protocol;
  }
  
  public void setEncoding(String encoding) {
    if (encoding != null) {
      encoding = encoding.trim();
      if (encoding.length() == 0) {
        encoding = null;
      }
    }
    mEncoding = encoding;
  }
  
  /**
   * Stored as given, unlike the String fields; null is accepted.
   */
  public void setLocale(Locale locale) {
    mLocale = locale;
  }
  
  /**
   * Produces "(type, carrier, protocol)"; unset fields print as "null". Model, encoding and locale
   * are left out, so two different devices can print the same text.
   */
  public String toString() {
    return new StringBuffer().append("(").append(mType).append(", ").
        append(mCarrier).append(", ").append(mProtocol).append(')').
        toString();
  }
  
}

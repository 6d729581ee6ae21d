package oracle.panama.model;

import oracle.panama.xhtml.XRtDevice;

/**
 * The device of one request: the device profile plus attributes added at run time.
 */
public interface RtDevice
  extends DeviceV2, XRtDevice
{
  public DeliveryContextAttribute addDeliveryContextAttribute(String name, boolean value);

  public DeliveryContextAttribute addDeliveryContextAttribute(String name, int value);

  public DeliveryContextAttribute addDeliveryContextAttribute(String name, String value);

  public DeliveryContextAttribute addDeliveryContextAttribute(String name, String[] value);
}

package oracle.panama.messaging.push;

/**
 * The address of a device that receives WAP push messages, e.g. its phone number.
 */
public class WAPPushAddressData extends DeviceAddressData
{
  public final String addressType = "wap push";

  public WAPPushAddressData()
  {
  }

  public WAPPushAddressData(String addr)
  {
    super(addr);
  }

  public String getAddressType()
  {
    return addressType;
  }
}

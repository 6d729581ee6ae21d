/*
 * Turns recipient strings into push address objects. A string of the form transport:address
 * becomes a device address built for that transport, and a string without a colon becomes a user
 * address. buildDeviceAddressData picks the address class by comparing the delivery type name
 * case-insensitively against the known types. It falls back to an email address when the address
 * contains both '@' and '.', and to a phone address otherwise. One shared instance is created when
 * the class loads and is returned by getInstance.
 */
package oracle.panama.messaging.xms;

import oracle.panama.messaging.push.AddressData;
import oracle.panama.messaging.push.DeviceAddressData;
import oracle.panama.messaging.push.EmailAddressData;
import oracle.panama.messaging.push.IMAddressData;
import oracle.panama.messaging.push.PhoneAddressData;
import oracle.panama.messaging.push.UserAddressData;
import oracle.panama.messaging.push.WAPPushAddressData;
import oracle.panama.model.DeliveryType;

public class AddressDataFactory
{
  private static final char ADDRESS_SEPARATOR = ';';
  private static final char ADDRESS_TRANSPORT_SEPARATOR = ':';
  
  /**
   * Names of the delivery types, used for the case-insensitive matching in buildDeviceAddressData
   * and stored as primary transport values.
   */
  static final String SMS = DeliveryType.SMS.getName();
  static final String EMS = DeliveryType.EMS.getName();
  static final String MMS = DeliveryType.MMS.getName();
  static final String IM = DeliveryType.IM.getName();
  static final String EMAIL = DeliveryType.EMAIL.getName();
  static final String FAX = DeliveryType.FAX.getName();
  static final String VOICE = DeliveryType.VOICE.getName();
  static final String WAP_PUSH = DeliveryType.WAP_PUSH.getName();
  
  protected AddressDataFactory()
  {
  }
  
  public AddressData[] createAddressData(String[] addresses)
  {
    // Results keep the order of the input; a null array or a null element throws
    // NullPointerException.
    AddressData[] ret = new AddressData[addresses.length];

    for(int ii = 0; ii < addresses.length; ii++)
    {
      ret[ii] = createAddressData(addresses[ii]);
    }

    return ret;
  }

  public AddressData createAddressData(String address)
  {
    // Only the first colon splits the string, so in "X:a:b" the transport is "X" and the address
    // is "a:b".
    int j = address.indexOf(ADDRESS_TRANSPORT_SEPARATOR);

    if (j != -1)
    {
      String transport = address.substring(0, j);
      String actualAddr;
      {
        actualAddr = address.substring(j+1);
      }
      // A plain string carries no email mode, so null is passed.
      return buildDeviceAddressData(actualAddr, transport, null);
    }

    return new UserAddressData(address);
  }

  public DeviceAddressData buildDeviceAddressData(String deviceAddress, String deliveryType, String emailMode)
  {
    DeviceAddressData ret = null;

    // A null delivery type is not checked and throws NullPointerException at the first comparison.
    if(deviceAddress == null)
    {
      throw new IllegalArgumentException("Address must be non-NULL");
    }
    
    if(deliveryType.equalsIgnoreCase(WAP_PUSH))
    {
    	ret = new WAPPushAddressData(deviceAddress);
    	ret.setPrimaryTransportType(WAP_PUSH);
    }
    else if(deliveryType.equalsIgnoreCase(MMS))
    {
      ret = new PhoneAddressData(deviceAddress);
      ret.setPrimaryTransportType(MMS);
    }
    else if(deliveryType.equalsIgnoreCase(SMS))
    {
      ret = new PhoneAddressData(deviceAddress);
      ret.setPrimaryTransportType(SMS);
    }
    else if(deliveryType.equalsIgnoreCase(EMS))
    {
      ret = new PhoneAddressData(deviceAddress);
      ret.setPrimaryTransportType(EMS);
    }
    else if(deliveryType.equalsIgnoreCase(FAX))
    {
      ret = new PhoneAddressData(deviceAddress);
      ret.setPrimaryTransportType(FAX);
    }
    else if(deliveryType.equalsIgnoreCase(VOICE))
    {
      ret = new PhoneAddressData(deviceAddress);
      ret.setPrimaryTransportType(VOICE);
    }
    else if(deliveryType.equalsIgnoreCase(IM))
    {
      ret = new IMAddressData(deviceAddress);
      ret.setPrimaryTransportType(IM);
    }
    else if(deliveryType.equalsIgnoreCase(DeliveryType.ONE_WAY_PAGER.getName()))
    {
      ret = new PhoneAddressData(deviceAddress);
      ret.setPrimaryTransportType(DeliveryType.ONE_WAY_PAGER.getName());
    }
    else if(deliveryType.equalsIgnoreCase(DeliveryType.TWO_WAY_PAGER.getName()))
    {
      ret = new PhoneAddressData(deviceAddress);
      ret.setPrimaryTransportType(DeliveryType.TWO_WAY_PAGER.getName());
    }
    else if(deliveryType.equalsIgnoreCase(EMAIL) || (deviceAddress.indexOf("@") != -1 && deviceAddress.indexOf(".") != -1))
    {
      ret = new EmailAddressData(deviceAddress, emailMode);
      ret.setPrimaryTransportType(EMAIL);
    }
    else
    {
      // Unknown types get a phone address whose primary transport is the type string as given.
      ret = new PhoneAddressData(deviceAddress);
      ret.setPrimaryTransportType(deliveryType);
    }

    return ret;
  }

  public DeviceAddressData buildDeviceAddressData(String deviceAddress, DeliveryType deliveryType)
  {
    return buildDeviceAddressData(deviceAddress, deliveryType.getName(), null);
  }
  
  public static AddressDataFactory getInstance()
  {
    return instance;
  }
  
  private static AddressDataFactory instance = new AddressDataFactory();
}

/*
 * Static helpers that read one delivery context attribute of a device in the type the caller
 * needs, each falling back to a default instead of failing. getAttributeInt, and
 * getAttributeBoolean for attributes that are not boolean, build on getAttributeString.
 */
package oracle.wireless.sdk.model;

import oracle.panama.model.AttributeQueriable;
import oracle.panama.model.DeliveryContextAttribute;

/**
 * Reads delivery context attributes as typed values: absent attributes give "", 0, false or
 * null; a number that does not parse gives 0.
 */
public class DeviceV2Util
{
  public static String getAttributeString(AttributeQueriable device, String name)
  {
    DeliveryContextAttribute attr = device.getDeliveryContextAttribute(name);
    if (attr == null)
    {
      return "";
    }
    if (attr.isListOfString())
    {
      String[] values = attr.getListOfString();
      // A list attribute read as a string gives its first entry; an empty list gives "".
      return values.length > 0 ? values[0] : "";
    }
    String value = attr.getString();
    return value == null ? "" : value;
  }

  public static int getAttributeInt(AttributeQueriable device, String name)
  {
    String value = getAttributeString(device, name).trim();
    try
    {
      // The text is trimmed first, so " 42 " gives 42 while 4.2 or abc gives 0.
      return value.length() == 0 ? 0 : Integer.parseInt(value);
    }
    catch (NumberFormatException ex)
    {
      return 0;
    }
  }

  public static boolean getAttributeBoolean(AttributeQueriable device, String name)
  {
    DeliveryContextAttribute attr = device.getDeliveryContextAttribute(name);
    if (attr == null)
    {
      return false;
    }
    if (attr.isBoolean())
    {
      return attr.getBoolean();
    }
    // An attribute that is not boolean counts as true only when its text is true in any case; yes
    // gives false.
    return "true".equalsIgnoreCase(getAttributeString(device, name));
  }

  public static String[] getAttributeLov(AttributeQueriable device, String name)
  {
    DeliveryContextAttribute attr = device.getDeliveryContextAttribute(name);
    if (attr == null)
    {
      return null;
    }
    if (attr.isListOfString())
    {
      return attr.getListOfString();
    }
    // A single value is wrapped in a one-element array.
    return new String[] { attr.getString() };
  }
}

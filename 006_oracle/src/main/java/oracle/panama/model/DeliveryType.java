package oracle.panama.model;

/**
 * The channels a message can be delivered on. The names are the transport type names of the
 * messaging packages (oracle.panama.messaging.common.TransportType).
 */
public class DeliveryType
{
  private static DeliveryType first = null;
  private static DeliveryType last = null;

  public static final DeliveryType SMS = new DeliveryType("SMS");
  public static final DeliveryType EMS = new DeliveryType("EMS");
  public static final DeliveryType MMS = new DeliveryType("MMS");
  public static final DeliveryType IM = new DeliveryType("IM");
  public static final DeliveryType EMAIL = new DeliveryType("Email");
  public static final DeliveryType FAX = new DeliveryType("Fax");
  public static final DeliveryType VOICE = new DeliveryType("Voice");
  public static final DeliveryType WAP_PUSH = new DeliveryType("Wap Push");
  public static final DeliveryType ONE_WAY_PAGER = new DeliveryType("One way Pager");
  public static final DeliveryType TWO_WAY_PAGER = new DeliveryType("Two Way Pager");

  private String name;
  private DeliveryType next;

  private DeliveryType(String name)
  {
    this.name = name;
    if (first == null)
    {
      first = this;
    }
    else
    {
      last.next = this;
    }
    last = this;
  }

  public String getName()
  {
    return name;
  }

  public String toString()
  {
    return name;
  }

  /**
   * Looks a delivery type up by name, ignoring case; an unknown name or null gives null.
   */
  public static DeliveryType getDeliveryType(String name)
  {
    for (DeliveryType dt = first; dt != null && name != null; dt = dt.next)
    {
      if (dt.name.equalsIgnoreCase(name))
      {
        return dt;
      }
    }
    return null;
  }
}

package oracle.panama.messaging.push;

/**
 * Holds data used when sending instant messages.
 *
 <p>IMAddressData objects have an address. Set this using the address parameter in the constructors or
 using the setAddress method. The format for the address is {network}|{ID}.
 Valid values for network are yahoo, msn, aim, icq, or jabber.
 *
 * <p>
 * Note: If you do not specify a network, jabber is used.
 */
public class IMAddressData extends DeviceAddressData
{
    /**
     * setNetwork only ever returns one of these exact lower-case values.
     */
    public static final String IM_YAHOO_TYPE = "yahoo";
    public static final String IM_MSN_TYPE = "msn";
    public static final String IM_AIM_TYPE = "aim";
    public static final String IM_ICQ_TYPE = "icq";
    public static final String IM_JABBER_TYPE = "jabber";

    //Field separator
  private static final char FIELD_SEPARATOR = '|';

  /**
   * Returned by getAddressType, which in AddressData always returns null.
   */
  private final String addressType = "IM";

  //Parts of a full IM address, see splitIMAddress
  private static final int IM_ID_PART = 1;
  /**
   * These are the field numbers getID and getNetwork pass to splitIMAddress.
   */
  private static final int IM_NETWORK_PART = 2;

    /**
     * Constructor.
    */
  public IMAddressData()
  {
	super();
  }


  public IMAddressData(String address)
  {
	super(address);
  }

  /**
   * The network is normalised first. For example, ("bob", "MSN") gives "msn|bob". A null idstr is
   * appended as "null", giving "jabber|null", unlike constructIMAddress.
   */
  public IMAddressData(String idstr, String network)
  {
    String fulladdr;
    fulladdr = new StringBuffer().append(setNetwork(network)).
                                  append(IMAddressData.FIELD_SEPARATOR).
                                  append(idstr).toString();    
    setAddress(fulladdr);
  }

    /**
     * return type
     */
  @Override
  public String getAddressType()
  {
      return addressType;
    }

    /** Set network, yahoo, msn, aim, icq, or jabber
     * Default is jabber.
     * Returns validated network
     */
    private static String setNetwork(String network)
  {
      // Null, "" and any unrecognised name all fall back to jabber, and recognised names are
      // matched ignoring case.
      if (network == null || "".equals(network))
      {
        network = IMAddressData.IM_JABBER_TYPE;
      }
      else if (network.equalsIgnoreCase(IMAddressData.IM_YAHOO_TYPE))
      {
        network = IMAddressData.IM_YAHOO_TYPE;
      }
      else if (network.equalsIgnoreCase(IMAddressData.IM_MSN_TYPE))
      {
        network = IMAddressData.IM_MSN_TYPE;
      }
      else if (network.equalsIgnoreCase(IMAddressData.IM_AIM_TYPE))
      {
        network = IMAddressData.IM_AIM_TYPE;
      }
      else if (network.equalsIgnoreCase(IMAddressData.IM_ICQ_TYPE))
      {
        network = IMAddressData.IM_ICQ_TYPE;
      }
      else
      {
        network = IMAddressData.IM_JABBER_TYPE;
      }

      return network;
    }


  /**
   * Returns null for a null id instead of building "network|null", while the network still falls
   * back to jabber.
   */
  public static String constructIMAddress(String idstr, String network)
  {
    String fulladdr = null;

    if (idstr == null)
    {
        return null;
    }
    else
    {
      //Return string should look like e.g. jabber|aGuy
      fulladdr = new StringBuffer().append(setNetwork(network)).
                                      append(IMAddressData.FIELD_SEPARATOR).
                                      append(idstr).toString();
    }

    return fulladdr;

  }
   

  /**
   * Returns network as given as parameter to the constructor or returned
   * from getAddress()
   */
  public static String getNetwork(String fulladdr)
  {
    return splitIMAddress(fulladdr, IM_NETWORK_PART);
  }

  /**
   * Returns ID as given as parameter to the constructor or returned
   * from getAddress()
   */
  public static String getID(String fulladdr)
  {
    return splitIMAddress(fulladdr, IM_ID_PART);
  }

/**
 * Helper function.
 * @param fulladdr address from constructor or getAddress()
 * @param field parts of fulladdr: 1 = id (i.e. everything after the "|"),
 * 2 = network
 */
private static String splitIMAddress(String fulladdr, int field)
  {
    String ret;

    if (fulladdr == null)
    {
        return null;
    }

    // Splits at the first separator only, so the ID may itself contain '|'. For example, "aim|a|b"
    // gives network "aim" and ID "a|b".
    int i = fulladdr.indexOf(IMAddressData.FIELD_SEPARATOR);
    // The network part is not validated here, so "foo|x" yields network "foo".
    if (i < 0)
    { //no separator, use jabber as default network type
      switch (field)
      {
        case IMAddressData.IM_ID_PART:
          ret = fulladdr;
          break;
        case IMAddressData.IM_NETWORK_PART:
          ret = IMAddressData.IM_JABBER_TYPE;
          break; 
        default:
          ret = IMAddressData.IM_JABBER_TYPE;
      }
    }
    else
    {
      switch (field)
      {
        case IMAddressData.IM_ID_PART:
          ret = fulladdr.substring(i+1);
          break;
        case IMAddressData.IM_NETWORK_PART:
          ret = fulladdr.substring(0,i);
          break; 
        default:
          ret = IMAddressData.IM_JABBER_TYPE;
      }

    }

    return ret;
  }

  @Override
  public int hashCode()
  {
     //Get hashCode based on super

     int hashCode = super.hashCode();

    
     hashCode = hashCode + 10;

     return hashCode;
  }

  @Override
  public boolean equals(Object object)
  {
    boolean equal = true;

    if (object == this)
    {
      return true;
    }

    if (object == null)
    {
      return false;
    }

    if (getClass() != object.getClass())
    {
      return false;
    }

    equal = super.equals(object);
    if (!equal)
    {
      return false;
    }

    return true;
  }


}

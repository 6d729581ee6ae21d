package oracle.panama.messaging.push;

import java.io.Serializable;

/**
 * The <code>AddressData</code> object contains all the properties
 * associated with the address. These properties include the address,
 * first name, last name, the primary and failover delivery channels
 * (transport types) for the address, an associated key, the encoding
 * type, and a failover address.
 * <p>
 * Note: When you create a new <code>AddressData</code> object using its
 * constructor, no default values are set.
 * @see DeviceAddressData
 * @see UserAddressData
*/
public class AddressData implements Cloneable, Serializable
{
/** Maximum address length
 */
public final static int MAX_ADDRESS_LENGTH = 80;

/** Maximum transport type length
 */
public final static int MAX_TRANSPORT_TYPE_LENGTH = 32;

/** Maximum key length
 */
public final static int MAX_ASSOCIATED_KEY_LENGTH = 64;
    
/**
 * Maximum first and last name length.
 */
public final static int MAX_NAME_LENGTH = 30;
  
  
  /**
   * No defaults are set here, so the address stays null until setAddress is called. getAddress and
   * toString then return null rather than "".
   */
  protected AddressData()
  {
  }

/** Creates an AddressData object initialized with the specified address.
 * @param address the address to remember
 */
  protected AddressData(String address)
  {
    this();
    setAddress(address);
  }

  /** Creates an AddressData object initialized with the specified address and
  transport.
 * @param address the address to remember
 * @param primaryTransportType the primaryTransportType property. This parameter can be 
 *        null or a zero length string, if no primary transport type is required.
*/
  protected AddressData(String address, String primaryTransportType)
  {
        this();
	setAddress(address);	
        setPrimaryTransportType(primaryTransportType);
    }

/** Sets the address for the AddressData object. A null address is
 * stored as an empty string.
   * @param address any string
 */
    public void setAddress(String address)
    {
      // A null address is stored as "", so after any setAddress call getAddress never returns
      // null.
      this.address = (address != null)? address : "";
    }

/** Gets the address for this AddressData object.
 * @return the address
 */ 
    public String getAddress()
    {
	return address;
    }

/** Allows to make copies of AddressData objects.
 * @return a new AddressData
 */
  public Object clone() throws CloneNotSupportedException
  {
    // Object.clone copies field references only. The clone shares the DeliveryChannel objects, the
    // failover channel array and the failover AddressData with this object, so changing one of
    // those shows up in both.
    return super.clone();
  }

	
/** Sets a failover address for this address.

   * @param addr the failover address.
*/
  public void setFailoverAddress(AddressData addr)
    { 
      failoverAddress = addr; 
    }

  /** Gets the failover address for this address.
   * @return the failover address
 */
  public AddressData getFailoverAddress()
    { return failoverAddress; }


  /**
   * @deprecated Do not use. Always returns null here.
   */
  public String getAddressType()
  { return null; }

   
  /**
   * @deprecated Ignored.
   */
  public void setAddressType(String addressType)
  { return; }
  

  /**
   * Associates an arbitrary string to this object.
   * @param key Any string. 
   */
  public void setAssociatedKey(String key)
  { 
    this.key = key;
  }
  
/**
 * Gets the string associated with this object, as set using
 * <code>setAssociatedKey()</code>
 *
 * @return the last associated key.
 */
  public String getAssociatedKey()
  { 
       return key;
  }   


	/** 
 * Sets the encoding type of this address.
   * @param encoding the encoding type to be used for
   * message sent to this address.
*/
  public void setEncoding(String encoding)
  {
	this.encoding = encoding;    
  }

  /**
  Returns the encoding type for this address.
  @see #setEncoding
 */
  public String getEncoding()
  {
	return encoding;
    }

  /**
   * Returns the raw address, which is null if setAddress was never called.
   */
  public String toString()
    { return address; }


/** Sets the primary transport type for this address.
 *
 * If the primaryTransportType parameter is null or a zero length string,
 * then this method does nothing. Otherwise a new primary delivery channel
 * with the given transport type (timeout and success status code 0)
 * replaces any previously set one.
 *
 * @param primaryTransportType the primaryTransportType property.
 *
 * @see #setFailoverTransportTypes
 */
public void setPrimaryTransportType(String primaryTransportType)
{
  // Null or "" leaves any existing primary channel in place rather than clearing it. Use
  // setPrimaryDeliveryChannel(null) to remove it.
  if (primaryTransportType != null && primaryTransportType.length() > 0)
    this.primaryDeliveryChannel = new DeliveryChannel(primaryTransportType,
                                                      0,0);
}
  
  /** Gets the primary transport type.
 * @return the transport type of the primary delivery channel, or null if
 * no primary delivery channel is set
 *
 * @see #setPrimaryTransportType
 */
	public String getPrimaryTransportType()
  {
    if (primaryDeliveryChannel != null)
      return primaryDeliveryChannel.getTransportType();
    else
      return null;
  }



/**
 * Stores the given channel itself, with no check. Null removes the primary channel, and
 * getPrimaryTransportType then returns null.
 */
public void setPrimaryDeliveryChannel(DeliveryChannel primaryDC)
{
  this.primaryDeliveryChannel = primaryDC;
}
	
public DeliveryChannel getPrimaryDeliveryChannel()
{
  return this.primaryDeliveryChannel;
}


/**
 * The array is kept as passed, not copied, so later writes to the caller's array change this
 * address.
 */
public void setFailoverDeliveryChannels(DeliveryChannel[] failoverDCs)
{
  this.failoverDeliveryChannels = failoverDCs;
}

public DeliveryChannel[] getFailoverDeliveryChannels()
{
  return this.failoverDeliveryChannels;
}




/** Sets the failover transport types for this address.
 * <p>
 * If failoverTransportTypes is null or a zero length String array, no failover
 * delivery channels are set.  If any of its members is null,
 * the failover delivery channel for that failover order is null.
 */
public void setFailoverTransportTypes(String[] failoverTransportTypes)
{
  // Unlike setPrimaryTransportType, a null or empty argument clears any failover channels already
  // set. Non-null "" entries are not filtered and become channels with an empty transport type.
  if (failoverTransportTypes == null || failoverTransportTypes.length == 0)
  {
    this.failoverDeliveryChannels = null;
  }
  else
  {
    // Array index is the failover order. A null entry keeps its slot, so later orders keep their
    // positions.
    this.failoverDeliveryChannels = new DeliveryChannel[failoverTransportTypes.length];
    for (int i=0; i<failoverTransportTypes.length; i++)
    {
      if (failoverTransportTypes[i] != null)
        this.failoverDeliveryChannels[i] = new DeliveryChannel(failoverTransportTypes[i],
                                                            0,0);
      else
        this.failoverDeliveryChannels[i] = null;
    }
  }
}


/** Gets the failover transport types for this address.
 *
 * @return an array containing failover transport types for this address,
 *         or null if None are set.
 *         index 0 in the array will contain the transport type for
 *         failover order 0, etc. Unset entries are "(null)".
 * @see #setFailoverTransportTypes
 */
public String[] getFailoverTransportTypes()
{
  // An empty array is reported as null, the same as when nothing is set.
  if (this.failoverDeliveryChannels == null ||
      this.failoverDeliveryChannels.length == 0)
  {
    return null;
  }

  String[] ftts = new String[this.failoverDeliveryChannels.length];

  for (int i=0; i<this.failoverDeliveryChannels.length; i++)
  {
    if (this.failoverDeliveryChannels[i] != null)
    {
      ftts[i] = this.failoverDeliveryChannels[i].getTransportType();
    }
    else
    {
      // Null slots come back as the literal string "(null)", so the result never holds null. A
      // transport type actually named "(null)" cannot be told apart from an empty slot.
      ftts[i] = "(null)";
    }
  }

  return ftts;

}

/** Sets the first name associated with this AddressData.
 * @param first the first name
 */
public void setFirstName(String first)
{
  firstName = first;
}

/** Gets the first name associated with this AddressData.
 *
 * @return a string containing a first name
 */
public String getFirstName()
{
  return firstName;
}


/** Sets the last name associated with this AddressData.
 * @param last the last name
 */
public void setLastName(String last)
{
  lastName = last;
}

/** Gets the last name associated with this AddressData.
 *
 * @return a string containing a last name
 */
public String getLastName()
{
  return lastName;
}

@Override
public int hashCode()
{
  // Only string lengths are summed. Since equals compares these strings ignoring case and
  // equalsIgnoreCase needs equal lengths, equal objects get equal hashes. StringBuffer appends
  // null as "null": address "a@b" with a null key gives "a@bnull", so 1 + 7 = 8.
  int hashCode = 1;

  //Add hashcode of the address and key
  String addressKey = (new StringBuffer()).append(address).append(key).toString();
  if (addressKey != null && addressKey.length() > 0)
  {
    hashCode += addressKey.length();
  }

  //Add hashcode of encoding
  if (encoding != null && encoding.length() > 0)
  {
    // Weights 10 and 100 keep the parts from overlapping too easily. For example, encoding "UTF-8"
    // adds 10 * 5 = 50.
    hashCode += 10 * encoding.length();
  }

  //Add hashcode of first and last names
  String total = (new StringBuffer()).append(firstName).append(lastName).toString();
  // With both names null this is "nullnull", adding 100 * 8 = 800.
  if (total != null && total.length() > 0)
  {
    hashCode += 100 * total.length();
  }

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

  // Uses getClass rather than instanceof, so an AddressData never equals a subclass instance and
  // equals stays symmetric with the subclasses' equals.
  if (getClass() != object.getClass())
  {
    return false;
  }

  AddressData other = (AddressData)object;

  //Compare address strings (ignore case)
  equal = (this.address == other.address) ||
          (address != null) && address.equalsIgnoreCase(other.address);

  if (equal)
  {
    //Compare keys (ignore case)
    equal = (this.key == other.key) ||
          (key != null) && key.equalsIgnoreCase(other.key);
  }

  if (equal)
  {
    //Compare encodings (ignore case)
    equal = (this.encoding == other.encoding) ||
              (encoding != null) && encoding.equalsIgnoreCase(other.encoding);
  }

  if (equal)
  {
    //Compare firstnames (ignore case)
    equal = (this.firstName == other.firstName) ||
          (firstName != null) && firstName.equalsIgnoreCase(other.firstName);
  }

  if (equal)
  {
    //Compare lastnames (ignore case)
    equal = (this.lastName == other.lastName) ||
            (lastName != null) && lastName.equalsIgnoreCase(other.lastName);
  }

  if (equal)
  {
    //Compare primary delivery channels
    equal = (this.primaryDeliveryChannel == other.primaryDeliveryChannel) ||
            (this.primaryDeliveryChannel != null) &&
            this.primaryDeliveryChannel.equals(other.primaryDeliveryChannel);
  }

  // Failover channels match when both arrays are the same reference, or both are non-null with the
  // same length. Their contents, failoverAddress, failoverOrder and totalFailovers do not take
  // part in equality.
  if (equal)
  {
    //Compare length of failover delivery channels
    equal = (this.failoverDeliveryChannels == other.failoverDeliveryChannels) ||
              (this.failoverDeliveryChannels != null) &&
              (other.failoverDeliveryChannels != null) &&
                (this.failoverDeliveryChannels.length ==
                  other.failoverDeliveryChannels.length);
  }

  return equal;
} //end of equals method


private String address = null;
private String key = null;
  private String encoding = null;
  private String firstName = null;
  private String lastName = null;

  /** Holds the primary DeliveryChannel.
   *  This will be null if a primary delivery channel isn't set.
   */
  private DeliveryChannel primaryDeliveryChannel;

  /** Holds the failover DeliveryChannels.
   * This will be null if no failover delivery channels are set.
   */
  private DeliveryChannel [] failoverDeliveryChannels;

/**
 * This links to another AddressData that is left out of hashCode and equals, so a failover chain
 * that loops back does not cause recursion there.
 */
private AddressData failoverAddress = null;


/**
 * Holds the failover order.
 * @see oracle.panama.messaging.push.UserAddressData
 */
public int failoverOrder = 1;
/**
 * Holds the total number of failover of this failover chain.
 * @see oracle.panama.messaging.push.UserAddressData
 */
public int totalFailovers = 1;

}

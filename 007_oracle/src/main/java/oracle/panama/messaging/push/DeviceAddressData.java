package oracle.panama.messaging.push;

/** A <code>DeviceAddressData</code> object defines a device address,
 * optionally owned by a <code>UserAddressData</code>.
 */
public class DeviceAddressData extends AddressData
{
  //Holds a reference to the original
  //DeviceAddressData object.
  private DeviceAddressData originalDeviceAddressData = null;

  //Holds a UserAddressData owner of this AddressData
  //object.
  private UserAddressData owner = null;

  public void setOriginalDeviceAddressData(DeviceAddressData dad)
  {
    this.originalDeviceAddressData = dad;
  }

  public DeviceAddressData getOriginalDeviceAddressData()
  {
    return this.originalDeviceAddressData;
  }

  public void setOwner(UserAddressData uad)
  {
    this.owner = uad;
  }

  public UserAddressData getOwner()
  {
    return this.owner;
  }

  public DeviceAddressData()
  {
	super();
  }


/** Creates an DeviceAddressData object initialized with the specified address
  
 * @param address the address to remember


*/
  public DeviceAddressData(String address)
  {
    this();
    setAddress(address);
  }


  @Override
  public int hashCode()
  {
     // Adds the owner's hash, or 37 when there is no owner. originalDeviceAddressData is left out
     // of the hash but still checked by equals.
     int hashCode = super.hashCode();

     //Get hashCode based on owner
     int ownerHash = 37;
     if (this.owner != null)
     {
         ownerHash = this.owner.hashCode();
     }

     hashCode = hashCode + ownerHash;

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

    // Compares all AddressData fields. The class check inside repeats the one above.
    equal = super.equals(object);
    if (!equal)
    {
      return false;
    }

    DeviceAddressData dad = (DeviceAddressData)object;

    //Check owner's
    equal = (this.owner == dad.owner) ||
          (this.owner != null) && this.owner.equals(dad.owner);

    if (equal)
    {
      //Next check original device address data's
      equal = (this.originalDeviceAddressData == dad.originalDeviceAddressData) ||
              (this.originalDeviceAddressData != null) &&
                  this.originalDeviceAddressData.equals(dad.originalDeviceAddressData);
    }

    return equal;

  }

}

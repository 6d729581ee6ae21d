package oracle.panama.messaging.push;

/**
 * An extension of the AddressData contains an additional field brand
 * to indicate the name of a particular brand/provider related to
 * a given user address.
 *
 */
public class UserAddressData extends AddressData {

  /**
   * This is fixed per instance and used only in hashCode. equals does not compare it.
   */
  public String addressType = "user";
  public String brand;

  /**
  * Default constructor for this class.
  */
  public UserAddressData() {
    super();
    brand = null;
  }

  /**
  * Constructor for this class.
  * @param address the address
  */
  public UserAddressData(String address) {
    super(address);
    brand = null;
  }

  /**
  * Constructor for this class.
  * @param brand the brand name
  * @param address the address
  */
  public UserAddressData(String brand, String address) {
    super(address);
    // A null brand leaves the field null, the same as the other constructors.
    if (brand != null)
      this.brand = brand;
  }

  /**
  * display the object
  */
  public String toString(){
    // For example, brand "b" with address "a" prints "b~a". An empty or null brand prints only the
    // address.
    if(brand != null && brand.length() !=0)
      return (brand + "~" + getAddress());
    else
      return (getAddress());
  }

  /**
  * returns the brand name
  *  @return a string brand name
  */
  public String getBrand() {
    return brand;
  }

  /**
  * Generates a hash code for this object
  *  @return a hashcode for this object
  */
  public int hashCode() {
    int hash = super.hashCode();

    // A null brand appends as "null". Brand "b" gives "userb" and adds 50; no brand gives
    // "usernull" and adds 80.
    String key = new StringBuffer().append(addressType).append(brand).toString();

    if (key != null && key.length() > 0) {
      hash += key.length() * 10;
    }
    return hash;
  }

  /**
   * Compares this object to the specified object. The result is
   * true if and only if the argument is not null and is an Object of type UserAddressData
   * and has the same brand and everything compared by the superclass AddressData
   * @param other the Object to compare to this object, if there is equality
   */
  public boolean equals(Object other) {
    if (other == this) return true;
    if (other == null) return false;
    // The exact class match means a UserAddressData never equals a plain AddressData. super.equals
    // then checks the base fields.
    if (this.getClass() != other.getClass()) return false;
    if (!super.equals(other)) return false;
    UserAddressData data = (UserAddressData)other;
    return ((brand == data.brand || (brand != null && brand.equals(data.brand))));
  }
}

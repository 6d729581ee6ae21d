/*
 * Holds a phone number split into country code, area code and local number, plus a carrier, as a
 * device address of type "phone". setAddress filters the input down to dialing characters and
 * takes the three parts only when the result has exactly three dash-separated pieces. Otherwise it
 * keeps the digits as one local number. getAddress rebuilds a string from whichever parts are set.
 */
package oracle.panama.messaging.push;

import java.util.StringTokenizer;

public class PhoneAddressData  extends DeviceAddressData
{
  
  private String      country;
  private String      areaCode;
  private String      phone;
  private String      carrier;
  
  /**
   * Returned by getAddressType; every instance reports "phone".
   */
  public final String addressType  = "phone";

  public PhoneAddressData()
  {
  }
  
  public PhoneAddressData(String addr)
  {
    setAddress(addr);
  }
  
  
  public void setCountryCode(String country)
  {
    if(country != null) country = country.trim();
    this.country = country;
  }

  public String getCountryCode()
  {
    return country;
  }
  
  
  
  public void setAreaCode(String area)
  {
    if(area != null) area = area.trim();
    areaCode = area;
  }
  
  public String getAreaCode()
  {
    return areaCode;
  }
  
  public void setLocalPhoneNumber(String local)
  {
    if(local != null) local = local.trim();
    phone = local;
  }
  
  public String getLocalPhoneNumber()
  {
    return phone;
  }

  public String getAddressType()
  {
    return addressType;
  }
  
  /**
   * Replaces the parts by parsing; a null argument leaves every part unchanged.
   */
  public void setAddress(String addr)
  {
    parsePhoneNumber(addr);
  }
  
  /**
   * Adds dashes only when both country and area are present. Example: country "1", area "650" and
   * phone "5551234" give "1-650-5551234", while country "44" with no area gives "44" followed by
   * the number directly.
   */
  public String getAddress()
  {
    if(country != null && country.length() !=0) {
      if(areaCode != null && areaCode.length() !=0)                                                                                                               
        return	country + "-" + areaCode + "-" + phone;
       else
        return country + phone;
    }
     else if(areaCode != null && areaCode.length() !=0)
        return areaCode + phone;
     else
     	return phone;
  }
  
  
  private void parsePhoneNumber(String fullPhoneNumber)
  {
    if(fullPhoneNumber == null) return;
    
    // Keeps only digits and '-', '.', '*' and '#'. Example: "+1 (650) 555-1234" becomes
    // "1650555-1234".
    StringBuffer phoneBuf = new StringBuffer();
    for(int i=0; i<fullPhoneNumber.length(); i++)
    {
      char ch = fullPhoneNumber.charAt(i);
      if((ch >= '0' && ch <='9') || ch == '-' || ch =='.' || ch == '*' || ch == '#')
        phoneBuf.append(ch);
    }
    fullPhoneNumber = phoneBuf.toString();

    // StringTokenizer skips empty tokens, so "1--650-555" yields three tokens, not four.
    StringTokenizer st = new StringTokenizer(fullPhoneNumber,"-");
    
    String watchDog = null;
    String tempPhone = null;
    String tempAreacode = null;
    String tempCountry = null;
    
    int counter = 0;
    // Reads at most four tokens; a fourth one sets watchDog and forces the fallback below.
    while ((st.hasMoreTokens()) && (counter <= 3))
    {
      if(counter == 0){
        tempCountry = st.nextToken();
      }
      else
        if(counter == 1){
          tempAreacode = st.nextToken();
        }
        else
          if(counter == 2)
            tempPhone = st.nextToken();
          else
            if(counter >= 3){
              watchDog = st.nextToken();
            }
      counter++;
    }
    
    // Falls back unless area and local number are both non-empty and no fourth token exists.
    // Example: "1650555-1234" has only two tokens, so phone becomes "16505551234" and country and
    // area become null.
    if(tempPhone == null || tempPhone.length() == 0 || tempAreacode == null || tempAreacode.length() == 0 || tempPhone == null || tempPhone.length() == 0
      || watchDog != null)
    {
      areaCode = null;
      country = null;
      
      phoneBuf = new StringBuffer();
      for(int i=0; i<fullPhoneNumber.length(); i++)
      {
        char ch = fullPhoneNumber.charAt(i);
        // Same filter as above minus '-', so the pieces are joined into one number.
        if((ch >= '0' && ch <='9') || ch =='.' || ch == '*' || ch == '#')
          phoneBuf.append(ch);
      }
      
      phone = phoneBuf.toString();
    }
    else
    {
      country = tempCountry;
      areaCode = tempAreacode;
      phone = tempPhone;
    }        
    
      
  }


    public String getCarrier()
    {
        return carrier;
    }


    public void setCarrier(String carrier)
    {
        this.carrier = carrier;
    }
  
  
    public String toString(){
        return getAddress() + "," + getCarrier();
    }

    public int hashCode() {
        // String concatenation turns null fields into "null". Example: "1", "650", "5551234" and a
        // null carrier give " 16505551234null", length 16, adding 160 to the parent's hash.
        String key = " " + country + areaCode + phone + carrier;
        return super.hashCode() + key.length()*10;
    }
    public boolean equals(Object other) {
        if(other == this)
            return true;
        if(other == null)
            return false;
        // Exact class match, then the parent's equality and the fields kept here, which the hash
        // uses too.
        if(getClass() != other.getClass())
            return false;
        PhoneAddressData data = (PhoneAddressData)other;
        return super.equals(other) && java.util.Objects.equals(country, data.country)
            && java.util.Objects.equals(areaCode, data.areaCode) && java.util.Objects.equals(phone, data.phone)
            && java.util.Objects.equals(carrier, data.carrier);
    }

}

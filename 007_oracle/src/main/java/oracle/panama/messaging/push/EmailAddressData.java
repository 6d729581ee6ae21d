/*
 * Extends the device address with a mail mode that setMode normalises to lower-case "to", "cc",
 * "bcc" or an empty string. The mode joins toString, hashCode and equals, on top of the inherited
 * address, key, name, channel and owner checks.
 */
package oracle.panama.messaging.push;

/**
 * Holds data used when sending email notifications: the email
 * address and the mode ("to", "cc" or "bcc").
 */
public class EmailAddressData extends DeviceAddressData
{
  /**
   * Stays null unless setMode runs; only the two-argument constructor calls it.
   */
  private String mode = null;

   public final String addressType = "email";

    /**
     * Constructor.
    */
  public EmailAddressData()
  {
	super();
  }


  public EmailAddressData(String emailAddress)
  {
	super(emailAddress);
  }

  public EmailAddressData(String emailAddress, String mode)
  {
	super(emailAddress);
	setMode(mode);
  }
   
  @Override
  public String getAddressType()
  { return addressType; }


  public void setMode(String mode)
  {
    if ("bcc".equalsIgnoreCase(mode))
    {
      this.mode = "bcc";
    }
    else if ("cc".equalsIgnoreCase(mode))
    {
      this.mode = "cc";
    }
    else if ("to".equalsIgnoreCase(mode))
    {
      this.mode = "to";
    }
    else
    {
      // Anything unrecognised, including null, becomes "" rather than null; e.g. "BCC " with a
      // trailing space gives "".
      this.mode = "";
    }
  }

  public String getMode()
  {
    return this.mode;
  }
  
  @Override
  public String toString()
    { 
      return new StringBuffer().append(getAddress())
                      .append(",")
                      .append(mode).toString(); 
    }

  @Override
  public int hashCode()
  {
     //Get hashCode based on mode and super
     int hashCode = super.hashCode();

     // A null mode adds 37; otherwise the mode's length is added, so "cc" adds 2 and "" adds 0.
     int modeHash = 37;
     if (this.mode != null)
     {
       modeHash = this.mode.length();
     }

     hashCode = hashCode + modeHash;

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

    // A case-sensitive comparison suffices because setMode stores only lower-case constants or "";
    // null matches only null.
    String otherMode = ((EmailAddressData) object).mode;
    return (mode == null) ? (otherMode == null) : mode.equals(otherMode);
  }

}

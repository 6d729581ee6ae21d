package oracle.panama.messaging.push;

import java.io.Serializable;

/** A <code>DeliveryChannel</code> object defines a transport type with
 * associated timeout and status code.
 * <p>
 * DeliveryChannels can be defined as primary or failover delivery 
 * channels for an address. The AddressData object has methods
 * for setting the primary and failover channels.
 */
public class DeliveryChannel implements Serializable
{
    /**
     * Used to compare two instances for equality.
     */
    @Override
    public boolean equals(Object o)
    {
        // Transport type is compared ignoring case, while timeout and status code must match
        // exactly.
        if(o == this) return true; // same instance
        if(o == null) return false;
        if (getClass() != o.getClass()) return false;

        DeliveryChannel dc = (DeliveryChannel)o;

        //Check transport type (ignore case)
        boolean equal = (transportType == dc.transportType) || 
                        (transportType != null) &&
                         transportType.equalsIgnoreCase(dc.transportType);

        if (equal)
        {
            //Check timeout
            equal = timeout == dc.timeout; 
        }

        if (equal)
        {
            //Check status code           
            equal = successStatusCode == dc.successStatusCode;           
        }

        return equal;
    }

    /**
     * hashCode for this instance based on its properties.
     * - 1
     * - Plus "length" of transportType
     * - Plus timeout
     * - Plus successStatusCode
     */
    @Override
    public int hashCode()
    {
        // Transport type adds only its length, so changing its case never changes the hash,
        // matching equals. For example, "SMS" with timeout 30 and code 200 gives 1 + 3 + 30 + 200
        // = 234. Overflow wraps silently.
        int hashCode = 1;

        //Add to hashcode according to transport type
        if (transportType != null && transportType.length() > 0)
            hashCode += transportType.length();

        //Add timeout and success status code to hashcode
        hashCode = hashCode + timeout + successStatusCode;

        return hashCode;
    }

    /**
     * Class constructor.
     */
    public DeliveryChannel()
    {
    }

    /**
     * Class constructor.
     * @param transportType the transport type associated with the delivery
     * channel.
     */
    public DeliveryChannel(String transportType)
    {
        // Timeout and success status code stay 0.
        this.transportType = transportType;
    }

    /**
     * Class constructor.
     * @param transportType the transport type associated with the delivery
     * channel.
     * @param timeout the timeout associated with the delivery channel. 
     * @param successStatusCode the successStatusCode associated with the 
     *        delivery channel.
     */
    public DeliveryChannel(String transportType, int timeout, int successStatusCode)
    {
        this.transportType = transportType;
        this.timeout = timeout;
        this.successStatusCode = successStatusCode;
    }

    /**
     * Setter for the transportType field.
     * @param transportType the transport type associated with the delivery
     * channel.
     */
    public void setTransportType(String transportType)
    {
        // All fields are mutable and feed equals and hashCode. Changing a channel held in a hashed
        // collection, or inside an AddressData held in one, changes its hash.
        this.transportType = transportType;
    }

    /**
     * Setter for the timeout field.
	 */
    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }


    /**
     * Sets the success status code.
     */
    public void setSuccessStatusCode(int successStatusCode)
    {
        this.successStatusCode = successStatusCode;
    }

    /**
     * Getter for the transportType field. 
     */
    public String getTransportType()
    {
        return transportType;
    }

    /**
     * Getter for the timeout field.
     */
    public int getTimeout()
    {
        return timeout;
    }


    /**
     * Gets the success status code. Returns 0 if none has been set.
     */
    public int getSuccessStatusCode()
    {
        return successStatusCode;
    }

    /**
     * Return a textual representation of the object as a 
     * <code>String</code>.
     */
    public String toString()
    {
        // A null transport type prints as "null". For example, a channel built by
        // setPrimaryTransportType("sms") prints "sms/0/0".
        return  new StringBuffer().append(transportType)
                                  .append("/")
                                  .append(timeout)
                                  .append("/")
                                  .append(successStatusCode).toString();
    }

    /**
     * The transport type. 
     */
    private String transportType;

    /**
     * The primary or failover timeout. Default is 0.
	 */
    private int timeout;

    /**
     * The success status code associated with the transport type. 
     * Default is 0.
     */
    private int successStatusCode;

}

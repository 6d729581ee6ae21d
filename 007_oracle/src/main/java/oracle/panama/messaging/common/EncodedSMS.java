package oracle.panama.messaging.common;

import java.io.Serializable;
import java.util.Vector;

/**
 * store the data for Application Specific Encoding.
 * The fields are accessed directly by
 * EncodedSMSSerializer.
 * Any changes to this class is likely to go with corresponding changes
 * to the Serializer.
 */
public class EncodedSMS implements Serializable
{
	/**
	 * the associated MIME type
	 */
	public static final String MIME = "application/encoded-ems";
	
	/**
	 * vector of EncodedSMSSegments objects
	 */
	Vector mSegments;
	/**
	 * dcs & pid of the message.
	 * default to pid 0 and dcs 0xF5.
	 */
	byte mDcs = -11;
	/**
	 * The mDcs default of -11 is 0xF5 as a signed byte: 245 - 256 = -11.
	 */
	byte mPid = 0;
	
	/**
	 * The serializer creates instances with newInstance, which needs this public no-arg
	 * constructor.
	 */
	public EncodedSMS() { }
	
	/**
	 * API to set the data.
	 *
	 * @param segments vector of EncodedSMSSegment objects
	 */
	public void setSegments(Vector segments) { mSegments = segments; }
	public void setDcs(byte dcs) { mDcs = dcs; }
	public void setPid(byte pid) { mPid = pid; }	
	
	/**
	 * API to get the data.
	 *
	 * @return vector of EncodedSMSSegment objects
	 */
	public Vector getSegments() { return mSegments; }
	public byte getDcs() { return mDcs; }
	public byte getPid() { return mPid; }	

	/** Hash of the segments; 57 when there are none. */    
    public int hashCode()
    { 
		// dcs and pid are left out here, matching equals, which compares only the segments.
		int hash = 57;
		if( mSegments != null )
		{
			hash = mSegments.hashCode();
		}
        return hash;
    }
    
	/** Two objects are equal when their segments are equal. */
    public boolean equals(Object other)
    {
        if( other == this ) return true;
        if( other == null ) return false;
        if( getClass() != other.getClass() ) return false;

        EncodedSMS data = (EncodedSMS)other;
        // Messages that differ only in dcs or pid are equal. Two null segment vectors also compare
        // equal.
        boolean result = ( mSegments == data.mSegments ||
            (mSegments != null && mSegments.equals(data.mSegments)));

        return result;
    }
}

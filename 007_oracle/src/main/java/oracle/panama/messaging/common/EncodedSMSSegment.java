package oracle.panama.messaging.common;

import java.io.Serializable;

/**
 * Header and data are kept by reference, so the setters and getters share the arrays with the
 * caller.
 */
public class EncodedSMSSegment implements Serializable
{
	byte[] mHeader;
	byte[] mData;
	
	/**
	 * The serializer creates instances with newInstance, which needs this public no-arg
	 * constructor.
	 */
	public EncodedSMSSegment() { }
	
	/**
	 * API to set the Segment data.
	 *
	 * @param data the segment data to set
	 */
	public void setData(byte[] data) { mData = data; }
	public void setHeader(byte[] header) { mHeader = header; }
	
	/**
	 * API to get the Segment data.
	 *
	 * @return the segment data
	 */
	public byte[] getData() { return mData; }
	public byte[] getHeader() { return mHeader; }

	/** Sum of the header and data lengths; 43 for each missing array. */    
    public int hashCode()
    {
        // Equal segments have equal lengths, so this agrees with equals. A null header with 10
        // bytes of data gives 43 + 10 = 53.
        int count1 = 43;
        if( mHeader != null )
        {
        	count1 = mHeader.length;
        }
        int count2 = 43;
        if( mData != null )
        {
        	count2 = mData.length;
        }	
        return( count1 + count2 );
    }
    
	/** Compares data and header byte by byte. */
    public boolean equals(Object other)
    {
        if( other == this ) return true;
        if( other == null ) return false;
        if( getClass() != other.getClass() ) return false;

        EncodedSMSSegment data = (EncodedSMSSegment)other;
        boolean result = java.util.Arrays.equals(mData, data.mData)
        	&& java.util.Arrays.equals(mHeader, data.mHeader);

        return result;
    }
}

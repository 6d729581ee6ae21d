package oracle.panama.messaging.common;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * a message part with a subject.
 */
public class Message extends MessagePart
{
	/**
	 * single subject for a message.
	 */
	String mSubject;

	/** API to get the data. */
	public String getSubject() { return (mSubject); }

	/** API to set the data. */
	public void setSubject(String subject) { mSubject = subject; }

	/** Read the subject (preceded by a null flag), then the part data. */
	public void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
	{
		// The flag is true when the subject is null. The order of flag, subject and part data must
		// mirror writeExternal exactly.
		boolean subjectIsNull = in.readBoolean();
		if( !(subjectIsNull) )
		{
			mSubject = in.readUTF();
		}
		
		// The part data follows the subject, so the part's own reader must start right after it.
		super.readExternal( in );
	}

	/** Write the subject (preceded by a null flag), then the part data. */
	public void writeExternal( ObjectOutput out )
		throws IOException
	{
		boolean subjectIsNull = ( mSubject == null );
		out.writeBoolean(subjectIsNull);
		if (!(subjectIsNull) )
		{
			// writeUTF throws UTFDataFormatException when the encoded subject exceeds 65535 bytes.
			out.writeUTF(mSubject);
		}
		
		super.writeExternal( out );
	}
	
  	public String toString()
  	{
  		// A null subject prints as "Subject: null".
  		String result = "Subject: " + mSubject + '\n' + super.toString();
  		return( result );
  	}
  	
  	/** Sum of the part's hash and the subject's hash;
  		a null subject contributes 67. */    
    public int hashCode()
    { 
		int hash = super.hashCode();
		// Agrees with equals, since equal messages have equal parts and equal subjects.
		hash += ( mSubject == null ) ? 67 : mSubject.hashCode();
        return( hash );
    }
    
	/** Equal when the parts are equal and the subjects match. */
    public boolean equals(Object other)
    {
        if( other == this ) return true;
        if( other == null ) return false;
        if( getClass() != other.getClass() ) return false;
		if( !super.equals(other) ) return false;
		    
        Message data = (Message)other;
        boolean result = ( mSubject == data.mSubject || 
        	( mSubject != null && mSubject.equals(data.mSubject)));
       
        return result;
    }
}

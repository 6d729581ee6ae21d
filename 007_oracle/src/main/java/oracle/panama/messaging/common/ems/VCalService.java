package oracle.panama.messaging.common.ems;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;

import oracle.panama.messaging.common.VCalendar;

/**
 *  This interface defines methods for the Calendar structure in SMS structure.
 */
public class VCalService extends EMSService 
{

  /**
   * Allocates a new instance of VCalService.
   *
   */
  public VCalService() 
  {
  }
  /**
   * Sets the calendar object. Its contents are written out in vCalendar
   * text form.
   *
   * @param     VCalendar object.
   * @return    Nothing.
   */

  public void setCal(VCalendar cal) 
  {
		// String.getBytes uses the platform default charset, so the byte count can differ between
		// platforms.
		String calstr = this.getVCalContents(cal);
	  mData = calstr.getBytes();
	  // Every setter keeps mLength equal to the data length; setLength can change it afterwards.
	  mLength = mData.length;
  }

  public void setVCalString(String cal) 
  {
	  mData = cal.getBytes();
	  mLength = mData.length;
  }

  public void setEncodedVCal(byte [] cal) 
  {
	  mData = cal;
	  mLength = mData.length;
  }

  /**
   * Returns total size of this calendar service, it includes total bytes
   * reqired by header information and the calendar contents.
   *
   * @return    the total size.
   */
  public int size()
  {
    return mData.length+HEADER_LENGTH;
  }

  /**
   * Returns calendar contents. 
   *
   * @return    array of bytes. 
   */
  public byte []getData()
  {
    return mData;
  }


  /**
   * Sets the length written into the header.
   *
   * @param     l    length of the calendar data
   */

  public void setLength(int l)
  {
      // Changes only the header value; size() still uses mData.length.
      mLength = l;
  }

  // Returns the header bytes of this calendar service
  public byte[] getBytes()
  {
	  // Nine header bytes; size() adds mData.length to the same HEADER_LENGTH.
	  byte [] bt = new byte[HEADER_LENGTH];
	  bt[0] = 20;  
	  bt[1] = 7;  
	  bt[2] = 0;  
	  bt[3] = (byte) (mLength >> 8);
	  // The length is written as two bytes, high byte first.
	  bt[4] = (byte) mLength;
	  bt[5] = 0;  
	  bt[6] = 10;   
	  bt[7] = 0;  
	  bt[8] = ( byte) mPosition;
      return bt;
  }

  private String getVCalContents(Hashtable attributes) {
		StringBuffer buf= new StringBuffer();

		//Appending calandar specific attributes...

		buf.append("BEGIN:VCALENDAR");
		buf.append("\r\n");
		buf.append((String) attributes.get("VERSION"));
		buf.append("\r\n");

		String event = (String) attributes.get("Event");

		if(event != null)
		{
			// Text already containing CRLF is used as-is. Otherwise each \n-separated line gets a
			// CRLF, and StringTokenizer drops empty tokens, so "A\n\nB" becomes "A\r\nB\r\n".
			if (event.indexOf("\r\n") == -1)
			{
				StringTokenizer token = new StringTokenizer(event, "\n");
				event = "";
				while(token.hasMoreTokens())
					event = event + (String)token.nextElement() + "\r\n";
			}
			buf.append(event);
		}

		String todo = (String) attributes.get("Todo");

		if(todo != null)
		{
			if (todo.indexOf("\r\n") == -1)
			{
				StringTokenizer token = new StringTokenizer(todo, "\n");
				todo = "";
				while(token.hasMoreTokens())
					todo = todo + (String)token.nextElement() + "\r\n";
			}
			buf.append(todo);
		}

		//END:VCALENDAR...
		buf.append("END:VCALENDAR");
		buf.append("\r\n");

		return buf.toString();
	}

  public int hashCode()
  {
    // A zero length hashes to 10; otherwise the hash is the length.
    return mLength  ==  0  ?  10  :  mLength;
  }

  public boolean equals(Object other)
  {
    if( other  ==  this )
      return true;
    if( other  ==  null )
      return false;
    if( getClass()  !=  other.getClass())
      return false;
    else
    {
      VCalService data  =  (VCalService)other;
      boolean result  ;
      result = Arrays.equals(mData, data.mData);
    return result;
    }
  } // end of equals method
  

  byte [] mData;
  private static final int HEADER_LENGTH = 9;
  int mLength;  // length of the calendar data
}

package oracle.panama.messaging.common.ems;

import java.util.Arrays;
import java.util.Hashtable;

import oracle.panama.messaging.common.VCard;

/**
 *  This interface defines methods for the vCard structure in SMS structure.
 */
public class VCardService extends EMSService 
{

  /**
   * Allocates a new instance of VCardService.
   *
   */
  public VCardService() 
  {
  }
  /**
   * Sets the card object. 
   *
   * @param     VCard object.
   * @return    Nothing.
   */

  public void setCard(VCard card) 
  {
	  // A precomputed EncodedVCard entry wins; the text is built from the other entries only when
	  // it is absent.
	  String encard = (String) card.get("EncodedVCard");
	  if(encard == null) //Encode it...
		  encard = this.getVCardContent(card);

	  // Uses the platform default charset; mLength follows the resulting byte count.
	  mData = encard.getBytes();
	  mLength = mData.length;
  }

  public void setVCardString(String card) 
  {
	  mData = card.getBytes();
	  mLength = mData.length;
  }


  public void setEncodedVCard(byte [] card) 
  {
	  mData = card;
	  mLength = mData.length;
  }

  /**
   * Returns total size of this VCardService service, it includes total bytes
   * reqired by header information and the card contents.
   *
   * @return    the total size.
   */
  public int size()
  {
    return mData.length+HEADER_LENGTH;
  }

  /**
   * Returns card contents. 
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
   * @param     l    length of the card data
   */

  public void setLength(int l)
  {
      // Only the header value changes; size() still uses mData.length.
      mLength = l;
  }

  // Returns the header bytes of this card service
  public byte[] getBytes()
  {
	  // Same nine-byte layout as the VCalService header except byte 6.
	  byte [] bt = new byte[HEADER_LENGTH];
	  bt[0] = 20;  
	  bt[1] = 7;  
	  bt[2] = 0;  
	  bt[3] = (byte) (mLength >> 8);
	  // The length is written as two bytes, high byte first.
	  bt[4] = (byte) mLength;
	  bt[5] = 0;  
	  bt[6] = 9;

	  bt[7] = 0;  
	  bt[8] = ( byte) mPosition;
      return bt;
  }

  /**
   * Builds lines in a fixed order: VERSION, FN, N, BDAY, addresses, phones, EMAIL, TITLE, ROLE,
   * ORG, NOTE, URL. Each present value is trimmed and ended with CRLF, and absent keys produce no
   * line.
   */
  private String getVCardContent(Hashtable attributes)
	{
		StringBuffer buff = new StringBuffer();

		buff.append("BEGIN:VCARD");
		buff.append("\r\n");

		String value = (String)attributes.get("VERSION");
		if(value != null)
		{
			value = value.trim() ;
			value += "\r\n";
			buff.append(value);
		}

		value = (String)attributes.get("FN");
		if(value != null)
		{
			value = value.trim() ;
			value += "\r\n";
			buff.append(value);
		}

		value = (String)attributes.get("N");
		if(value != null)
		{
			value = value.trim() ;
			value += "\r\n";
			buff.append(value);
		}

		value = (String)attributes.get("BDAY");
		if(value != null)
		{
			value = value.trim() ;
			value += "\r\n";
			buff.append(value);
		}

		// The count is a string, so "2" reads ADR1 and ADR2, and zero or a negative count reads
		// none. Missing numbered entries are skipped, and a non-numeric count throws
		// NumberFormatException.
		String noOfAdd = (String)attributes.get("NoOfAddressEntry");

		if(noOfAdd != null)
		{
			int noOfAddEntry = Integer.valueOf(noOfAdd).intValue();
			for(int i = 1 ; i <= noOfAddEntry ; i++)
			{
				String key = "ADR" + i;
				value = (String)attributes.get(key);
				if(value != null)
				{
					value = value.trim() ;
					value += "\r\n";
					buff.append(value);
				}
			}
		}

		// Same rules as the address count, reading TEL1 to TELn.
		String tmp = (String)attributes.get("NoOfPhoneEntry");
		if(tmp != null)
		{
			int noOfPhoneEntry = Integer.valueOf(tmp).intValue();
			for(int i = 1 ; i <= noOfPhoneEntry ; i++)
			{
				String key = "TEL" + i;
				value = (String)attributes.get(key);
				if(value != null)
				{
					value = value.trim() ;
					value += "\r\n";
					buff.append(value);
				}
			}
		}

		value = (String)attributes.get("EMAIL");
		if(value != null)
		{
			value = value.trim() ;
			value += "\r\n";
			buff.append(value);
		}

		value = (String)attributes.get("TITLE");
		if(value != null)
		{
			value = value.trim() ;
			value += "\r\n";
			buff.append(value);
		}

		value = (String)attributes.get("ROLE");
		if(value != null)
		{
			value = value.trim() ;
			value += "\r\n";
			buff.append(value);
		}

		value = (String)attributes.get("ORG");
		if(value != null)
		{
			value = value.trim() ;
			value += "\r\n";
			buff.append(value);
		}

		value = (String)attributes.get("NOTE");
		if(value != null)
		{
			value = value.trim() ;
			value += "\r\n";
			buff.append(value);
		}

		value = (String)attributes.get("URL");
		if(value != null)
		{
			value = value.trim() ;
			value += "\r\n";
			buff.append(value);
		}

		buff.append("END:VCARD");
		buff.append("\r\n");

		return buff.toString();

	}

  public int hashCode()
  {
    // A zero length hashes to 10; otherwise the hash is the length itself.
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
      VCardService data  =  (VCardService)other;
      boolean result  ;
      result = Arrays.equals(mData, data.mData);
    return result;
    }
  } // end of equals method
  

  byte [] mData;
  private static final int HEADER_LENGTH = 9;
  int mLength;  // length of the card data
}

package oracle.panama.messaging.common.ems;

import java.util.Arrays;

/**
 *  This interface defines methods for the UserDefinedSound in SMS structure.
 */
public class UserDefinedSound extends EMSService 
{
  /**
   * Sets the sound bytes. You have to convert your sound file into a byte
   * array and then you can pass it to this function. 
   *
   * @param     Array of bytes for the sound. 
   * @return    Nothing.
   */
  public void setSound(byte []sound)
  {
    mSound = sound;
  }


  /**
   * Returns total size of this user deffined sound service, it includes total bytes
   * reqired by header information and the sound contents bytes.
   *
   * @return    the total size.
   */
  public int size()
  {
    // Three header bytes plus the sound data, so a 100-byte sound gives 103. Throws
    // NullPointerException before setSound is called.
    return mSound.length+3;
  }
  /**
   * Returns the sound.
   *
   * @return    sound contents. 
   */
  public byte [] getData()
  {
    return mSound;
  }

  /**
   * Returns encreated array of bytes containing the header information of this
   * user defined sound service to be sent by EMS message.
   *
   * @return    array of encodd bytes
   */
  public byte[] getBytes()
  {
    int len = mSound.length;
    // Only the three header bytes are returned; the sound itself comes from getData.
    byte bt[] = new byte[3];
    bt[0] = 12;
    bt[1] = ( byte) (len + 1);
    bt[2] = ( byte) mPosition;
    return bt;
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
      UserDefinedSound data  =  (UserDefinedSound)other;
      boolean result  ;
      // Equal only when both the header, and so the position, and the sound bytes match.
      result = (  Arrays.equals(  getBytes(),  data.getBytes() ) &&
                  Arrays.equals(  getData(),  data.getData() ));
    return result;
    }
  } // end of equals method

  public int hashCode()
  {
    // A 100-byte sound at position 2 gives 103+2 = 105.
    return size()+mPosition;
  }

  byte[] mSound;
}

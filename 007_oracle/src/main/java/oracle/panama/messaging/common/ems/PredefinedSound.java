package oracle.panama.messaging.common.ems;

import java.util.Arrays;

/**
 *  This interface defines methods for the PreDefinedSound structure in SMS structure.
 */
public class PredefinedSound extends EMSService 
{
  /**
   * Sets the predefined sound id. You can set one of pre-defined sounds
   * using this function.
   * @param     int sound. one of predefined sounds
   * @return    Nothing.
   */

  public void setSound(int sound)
  {
    mSound = sound;
  }
  /**
   * Returns total size of this predefined sound service, it includes total bytes
   * reqired by header information and the sound contents bytes.
   *
   * @return    the total size.
   */
  public int size()
  {
    // Matches the four bytes built by getBytes.
    return 4;
  }

  /**
   * Returns encreated array of bytes containing information of this predefined sound
   * service to be sent by EMS message.
   *
   * @return    array of encodd bytes
   */
  public byte[] getBytes()
  {
    byte bt[] = new byte[4];
    bt[0] = 11;
    bt[1] = 2;
    // Position and sound id are cast to byte; values above 255 wrap, so 260 becomes 4.
    bt[2] = ( byte) mPosition;
    bt[3] = ( byte) mSound;
    return bt;
  }

  /**
   * Equality follows the encoded bytes, so position and sound id decide it.
   */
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
      PredefinedSound data  =  (PredefinedSound)other;
      boolean result  ;
      result = ( getBytes() == data.getBytes() || 
      Arrays.equals(  getBytes(),  data.getBytes() ));
    return result;
    }
  } // end of equals method

  public int hashCode()
  {
    // Position 0 and sound 7 give 4+0+7 = 11.
    return size()+mSound+mPosition;
  }

  int mSound;
}

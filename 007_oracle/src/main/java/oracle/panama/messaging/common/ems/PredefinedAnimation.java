package oracle.panama.messaging.common.ems;

import java.util.Arrays;

/**
 *  This interface defines methods for the PreDefinedAnimation structure in SMS 
 *  structure
 */
public class PredefinedAnimation extends EMSService
{
  /**
   * Allocates a new instance of PredefinedAnimation.
   */
  public PredefinedAnimation() 
  {
  }

  /**
   * Sets the animation id, give an int number available in available predefined
   * animations. 
   *
   * @param     animation    one of available predefined animation.
   * @return    Nothing.
   */
  public void setAnimation(int animation)
  {
    mAnimation = animation;
  }


  /**
   * Returns total size of this predefined animation service, it includes total bytes
   * reqired by header information and the animation contents bytes.
   *
   * @return    the total size.
   */

  public int size()
  {
    // Must equal getBytes().length; this encoding is always four bytes.
    return 4;
  }

  /**
   * Returns encreated array of bytes containing information of this predefined animation
   * service to be sent by EMS message.
   *
   * @return    array of encodd bytes
   */
  public byte[] getBytes()
  {
    byte bt[] = new byte[4];
    bt[0] = 13;
    bt[1] = 2;
    // Casts keep only the low 8 bits; an animation id of 300 is written as 44.
    bt[2] = ( byte) mPosition;
    bt[3] = ( byte) mAnimation;
    return bt;
  }

  /**
   * Two animations are equal when their encoded bytes match, that is same position and animation
   * id.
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
      PredefinedAnimation data  =  (PredefinedAnimation)other;
      boolean result  ;
      result = ( getBytes() == data.getBytes() || 
      Arrays.equals(  getBytes(),  data.getBytes() ));
    return result;
    }
  } // end of equals method

  
  public int hashCode()
  {
    // Position 5 and animation 3 give 4+3+5 = 12.
    return size()+mAnimation+mPosition;
  }

  int mAnimation;
}

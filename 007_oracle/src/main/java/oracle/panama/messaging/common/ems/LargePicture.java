package oracle.panama.messaging.common.ems;

import java.util.Arrays;

/**
 *  A large picture, 32x32 pixels (3GPP TS 23.040 information element 0x10): the position in the text and
 *  128 bytes of black-and-white picture data, one bit per pixel, rows from the top.
 */
public class LargePicture extends EMSService
{
  /**
   * Sets the picture data; it must hold 128 bytes.
   */
  public void setData(byte[] data)
  {
    mData = data;
  }

  public byte[] getData()
  {
    return mData;
  }

  /**
   * Returns total size of this service: the element header, the position and the picture data.
   */
  public int size()
  {
    return 128 + 3;
  }

  /**
   * Returns the encoded element: identifier, length, position and the picture data.
   */
  public byte[] getBytes()
  {
    byte bt[] = new byte[size()];
    bt[0] = 16;
    bt[1] = (byte) (128 + 1);
    bt[2] = (byte) mPosition;
    System.arraycopy(mData, 0, bt, 3, Math.min(mData.length, 128));
    return bt;
  }

  public boolean equals(Object other)
  {
    if( other  ==  this )
      return true;
    if( other  ==  null || getClass()  !=  other.getClass())
      return false;
    LargePicture data = (LargePicture)other;
    return mPosition == data.mPosition && Arrays.equals(mData, data.mData);
  }

  public int hashCode()
  {
    return size() + mPosition + Arrays.hashCode(mData);
  }

  byte[] mData;
}

package oracle.panama.messaging.common.ems;

import java.util.Arrays;

/**
 *  A small picture, 16x16 pixels (3GPP TS 23.040 information element 0x11): the position in the text and
 *  32 bytes of black-and-white picture data, one bit per pixel, rows from the top.
 */
public class SmallPicture extends EMSService
{
  /**
   * Sets the picture data; it must hold 32 bytes.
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
    return 32 + 3;
  }

  /**
   * Returns the encoded element: identifier, length, position and the picture data.
   */
  public byte[] getBytes()
  {
    byte bt[] = new byte[size()];
    bt[0] = 17;
    bt[1] = (byte) (32 + 1);
    bt[2] = (byte) mPosition;
    System.arraycopy(mData, 0, bt, 3, Math.min(mData.length, 32));
    return bt;
  }

  public boolean equals(Object other)
  {
    if( other  ==  this )
      return true;
    if( other  ==  null || getClass()  !=  other.getClass())
      return false;
    SmallPicture data = (SmallPicture)other;
    return mPosition == data.mPosition && Arrays.equals(mData, data.mData);
  }

  public int hashCode()
  {
    return size() + mPosition + Arrays.hashCode(mData);
  }

  byte[] mData;
}

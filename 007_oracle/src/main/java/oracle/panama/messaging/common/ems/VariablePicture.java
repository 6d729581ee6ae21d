package oracle.panama.messaging.common.ems;

import java.util.Arrays;

/**
 *  A picture of variable size (3GPP TS 23.040 information element 0x12): the position in the
 *  text, the width in bytes (8 pixels each), the height in pixels and the black-and-white picture
 *  data, one bit per pixel, rows from the top.
 */
public class VariablePicture extends EMSService
{
  /**
   * Sets the picture: its width in bytes, its height in pixels and width * height bytes of data.
   */
  public void setPicture(int width, int height, byte[] data)
  {
    mWidth = width;
    mHeight = height;
    mData = data;
  }

  public int getWidth()
  {
    return mWidth;
  }

  public int getHeight()
  {
    return mHeight;
  }

  public byte[] getData()
  {
    return mData;
  }

  /**
   * Returns total size of this service: the element header, position, dimensions and data.
   */
  public int size()
  {
    return mData.length + 5;
  }

  /**
   * Returns the encoded element: identifier, length, position, width, height and the data.
   */
  public byte[] getBytes()
  {
    byte bt[] = new byte[size()];
    bt[0] = 18;
    bt[1] = (byte) (mData.length + 3);
    bt[2] = (byte) mPosition;
    bt[3] = (byte) mWidth;
    bt[4] = (byte) mHeight;
    System.arraycopy(mData, 0, bt, 5, mData.length);
    return bt;
  }

  public boolean equals(Object other)
  {
    if( other  ==  this )
      return true;
    if( other  ==  null || getClass()  !=  other.getClass())
      return false;
    return Arrays.equals(getBytes(), ((VariablePicture)other).getBytes());
  }

  public int hashCode()
  {
    return size() + mPosition + mWidth * 31 + mHeight;
  }

  int mWidth;
  int mHeight;
  byte[] mData;
}

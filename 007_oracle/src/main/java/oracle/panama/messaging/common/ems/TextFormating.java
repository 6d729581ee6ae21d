package oracle.panama.messaging.common.ems;

import java.util.Arrays;

/**
 *  This interface defines methods for the Text display style in SMS structure
 */
public class TextFormating extends EMSService 
{
  /**
   * Alignment uses bits 0-1, font size bits 2-3 and each style one of bits 4-7; values from
   * different groups combine with OR.
   */
  public static final byte ALIGNMENT_LEFT = (byte) 0x00; 
  public static final byte ALIGNMENT_CENTER = (byte)0x01; 
  public static final byte ALIGNMENT_RIGHT = (byte)0x02; 
  public static final byte ALIGNMENT_LANGUAGE_DEPENDENT = (byte)0x03; 
  public static final byte FONT_NORMAL = (byte)0x00;
  public static final byte FONT_LARGE = (byte)0x04;
  public static final byte FONT_SMALL = (byte)0x08;
  public static final byte STYLE_BOLD = (byte)0x010;
  public static final byte STYLE_ITALIC = (byte)0x020;
  public static final byte STYLE_UNDERLINED = (byte)0x040;
  /**
   * As a byte this is -128, so a mode with strikethrough set is negative.
   */
  public static final byte STYLE_STRIKETHROUGH = (byte)0x080;

  /**
   * Allocates a new instance of TextFormating. It includes the length of 
   * formated text in bytes and the formating style to be applied on the
   * formated text. 
   */
  public TextFormating() 
  {
    // Default mode is language-dependent alignment, 0x03.
    mMode = ALIGNMENT_LANGUAGE_DEPENDENT;
  }

  /**
   * Sets the length of the formated text.
   * @param len      length of the formated text in number of bytes
   * @return    Nothing.
   */
  public void setLength(int len)
  {
    mLength = len;
  }

  /**
   * Adds formating style bits to the current mode; the first call replaces the default mode.
   * @param     format     style bits to add
   * @return    Nothing.
   */
  public void setFormat(byte format)
  {
    // The first call replaces the default 0x03; later calls only add bits, so FONT_LARGE then
    // STYLE_BOLD give 0x14.
    if (!mFormatSet)
    {
      mMode = format;
      mFormatSet = true;
    }
    else
      mMode |= format;
  }

  /**
   * Returns total size of this text formating service, it includes total bytes
   * reqired by header information.
   *
   * @return    the total size.
   */
  public int size()
  {
    // Matches the five bytes built by getBytes.
    return 5;
  }

  /**
   * Returns the length of the formated text in bytes. 
   *
   * @return    length
   */
  public int getLength()
  {
    return mLength;
  }

  /**
   * Returns encreated array of bytes containing information of this text formating
   * service to be sent by EMS message.
   *
   * @return    array of encodd bytes
   */
  public byte[] getBytes()
  {
    byte bt[] = new byte[5];
    bt[0] = 10;
    bt[1] = 3;
    bt[2] = ( byte) mPosition;
    // A length above 255 wraps; 300 is written as 44.
    bt[3] = ( byte) mLength;
    bt[4] = mMode;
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
      TextFormating data  =  (TextFormating)other;
      boolean result  ;
      result = ( getBytes() == data.getBytes() || 
      Arrays.equals(  getBytes(),  data.getBytes() ));
    return result;
    }
  } // end of equals method

  public int hashCode()
  {
    return size()+mMode+mPosition+mLength;
  }

  int mLength;
  byte mMode;
  private boolean mFormatSet;
}

package oracle.panama.messaging.common.ems;

import java.io.Serializable;

/**
 * One service (information element) of an EMS message, placed at a character position of the
 * message text. Services sort by position.
 */
public abstract class EMSService implements Serializable, Comparable
{
  /**
   * Sets the position in the text where this service applies.
   */
  public void setPosition(int position)
  {
    mPosition = position;
  }

  public int getPosition()
  {
    return mPosition;
  }

  /**
   * Returns total size of this service in bytes.
   */
  public abstract int size();

  /**
   * Returns the encoded bytes of this service.
   */
  public abstract byte[] getBytes();

  public int compareTo(Object other)
  {
    return Integer.compare(mPosition, ((EMSService) other).mPosition);
  }

  int mPosition;
}

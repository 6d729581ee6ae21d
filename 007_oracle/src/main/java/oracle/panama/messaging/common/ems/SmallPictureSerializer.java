/*
 * Hands the superclass SmallPicture and the names of its position and picture-data fields.
 */
package oracle.panama.messaging.common.ems;

/**
 * Serializer for SmallPicture: mPosition, mData.
 */
public class SmallPictureSerializer extends EMSServiceFieldSerializer
{
  public SmallPictureSerializer()
  {
    super(SmallPicture.class, new String[] { "mPosition", "mData" });
  }
}

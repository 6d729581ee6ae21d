/*
 * Hands the superclass LargePicture and the names of its position and picture-data fields.
 */
package oracle.panama.messaging.common.ems;

/**
 * Serializer for LargePicture: mPosition, mData.
 */
public class LargePictureSerializer extends EMSServiceFieldSerializer
{
  public LargePictureSerializer()
  {
    super(LargePicture.class, new String[] { "mPosition", "mData" });
  }
}

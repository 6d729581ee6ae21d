package oracle.panama.messaging.common.ems;

/**
 * Serializer for VariablePicture: mPosition, mWidth, mHeight, mData.
 */
public class VariablePictureSerializer extends EMSServiceFieldSerializer
{
  public VariablePictureSerializer()
  {
    super(VariablePicture.class, new String[] { "mPosition", "mWidth", "mHeight", "mData" });
  }
}

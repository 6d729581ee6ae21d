package oracle.panama.messaging.common.ems;

/**
 * Serializer for VCardService: mPosition, mLength, mData.
 */
public class VCardServiceSerializer extends EMSServiceFieldSerializer
{
  public VCardServiceSerializer()
  {
    super(VCardService.class, new String[] { "mPosition", "mLength", "mData" });
  }
}

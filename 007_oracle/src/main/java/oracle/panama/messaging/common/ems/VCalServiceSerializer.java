package oracle.panama.messaging.common.ems;

/**
 * Serializer for VCalService: mPosition, mLength, mData.
 */
public class VCalServiceSerializer extends EMSServiceFieldSerializer
{
  public VCalServiceSerializer()
  {
    super(VCalService.class, new String[] { "mPosition", "mLength", "mData" });
  }
}

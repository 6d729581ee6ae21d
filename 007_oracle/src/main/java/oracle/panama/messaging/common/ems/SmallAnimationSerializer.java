/*
 * Hands the superclass SmallAnimation and the names of its position and picture-data fields.
 */
package oracle.panama.messaging.common.ems;

/**
 * Serializer for SmallAnimation: mPosition, mData.
 */
public class SmallAnimationSerializer extends EMSServiceFieldSerializer
{
  public SmallAnimationSerializer()
  {
    super(SmallAnimation.class, new String[] { "mPosition", "mData" });
  }
}

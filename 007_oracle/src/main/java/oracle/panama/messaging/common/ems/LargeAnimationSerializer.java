/*
 * Hands the superclass LargeAnimation and its field names as plain strings, so renaming either
 * field needs a change here too.
 */
package oracle.panama.messaging.common.ems;

/**
 * Serializer for LargeAnimation: mPosition, mData.
 */
public class LargeAnimationSerializer extends EMSServiceFieldSerializer
{
  public LargeAnimationSerializer()
  {
    super(LargeAnimation.class, new String[] { "mPosition", "mData" });
  }
}

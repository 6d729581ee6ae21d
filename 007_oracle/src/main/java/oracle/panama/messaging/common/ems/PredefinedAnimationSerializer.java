/*
 * Passes PredefinedAnimation and the names mPosition and mAnimation to the superclass constructor.
 */
package oracle.panama.messaging.common.ems;

/**
 * Serializer for PredefinedAnimation: mPosition, mAnimation.
 */
public class PredefinedAnimationSerializer extends EMSServiceFieldSerializer
{
  public PredefinedAnimationSerializer()
  {
    super(PredefinedAnimation.class, new String[] { "mPosition", "mAnimation" });
  }
}

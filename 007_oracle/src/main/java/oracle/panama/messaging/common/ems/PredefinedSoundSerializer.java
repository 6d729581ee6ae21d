/*
 * Passes PredefinedSound and the names mPosition and mSound to the superclass, and these strings
 * must match its fields.
 */
package oracle.panama.messaging.common.ems;

/**
 * Serializer for PredefinedSound: mPosition, mSound.
 */
public class PredefinedSoundSerializer extends EMSServiceFieldSerializer
{
  public PredefinedSoundSerializer()
  {
    super(PredefinedSound.class, new String[] { "mPosition", "mSound" });
  }
}

/*
 * Passes UserDefinedSound and the names mPosition and mSound to the superclass constructor.
 */
package oracle.panama.messaging.common.ems;

/**
 * Serializer for UserDefinedSound: mPosition, mSound.
 */
public class UserDefinedSoundSerializer extends EMSServiceFieldSerializer
{
  public UserDefinedSoundSerializer()
  {
    super(UserDefinedSound.class, new String[] { "mPosition", "mSound" });
  }
}

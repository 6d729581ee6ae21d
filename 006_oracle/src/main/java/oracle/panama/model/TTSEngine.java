/*
 * Voice engine type marked only by its own type name and id.
 */
package oracle.panama.model;

public abstract interface TTSEngine
  extends VoiceEngine
{
  public static final String TYPENAME = "TTSE";
  public static final int TYPEID = 52;
}

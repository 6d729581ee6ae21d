/*
 * Voice engine type with its own type name and id and a settable class name.
 */
package oracle.panama.model;

public abstract interface ASREngine
  extends VoiceEngine
{
  public static final String TYPENAME = "ASRE";
  public static final int TYPEID = 51;
  
  public abstract String getClassName();
  
  public abstract void setClassName(String className);
}

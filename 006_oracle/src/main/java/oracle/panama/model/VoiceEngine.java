/*
 * Base type for voice engines, with its own type name and id. It holds named properties and metas
 * as separate name-to-string stores, plus a list of supported locales. The single-name accessors
 * and the locale edits declare IllegalArgumentException, and the ASR and TTS subtypes add their
 * own type constants.
 */
package oracle.panama.model;

import java.util.HashMap;
import java.util.Locale;

public abstract interface VoiceEngine
  extends ModelObject
{
  public static final String TYPENAME = "VENG";
  public static final int TYPEID = 50;
  
  public abstract HashMap getProperties();
  
  public abstract String getProperty(String name)
    throws IllegalArgumentException;
  
  public abstract void addProperty(String name, String value)
    throws IllegalArgumentException;
  
  public abstract void removeProperty(String name)
    throws IllegalArgumentException;
  
  public abstract HashMap getMetas();
  
  public abstract String getMeta(String name)
    throws IllegalArgumentException;
  
  public abstract void addMeta(String name, String value)
    throws IllegalArgumentException;
  
  public abstract void removeMeta(String name)
    throws IllegalArgumentException;
  
  /**
   * Locales are added and removed one at a time and read back as an array.
   */
  public abstract Locale[] getSupportedLocales();
  
  public abstract void addSupportedLocale(Locale locale)
    throws IllegalArgumentException;
  
  public abstract void removeSupportedLocale(Locale locale)
    throws IllegalArgumentException;
}

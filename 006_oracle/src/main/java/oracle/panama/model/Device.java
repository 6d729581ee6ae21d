/*
 * Describes a device profile in the model: markup and transformer settings, page templates, screen
 * and media capabilities, user agents, group memberships and free-form named attributes. Several
 * properties come both as text and as a DOM Element. Transformers are looked up by name alone or
 * by name and markup language. getDeviceV2 leads to a companion view, which in turn returns a
 * Device through getDevice.
 */
package oracle.panama.model;

import java.util.HashMap;
import java.util.HashSet;

import oracle.panama.PanamaRuntimeException;

import org.w3c.dom.Element;
import org.w3c.dom.css.CSSStyleSheet;

public abstract interface Device
  extends ModelObject
{
  /**
   * Type name and numeric id, laid out like the matching constants of the voice engine types.
   */
  public static final String TYPENAME = "LDEV";
  public static final int TYPEID = 6;
  
  public abstract String getName();
  
  public abstract void setName(String name);
  
  public abstract void setDescription(String description);
  
  public abstract String getDescription();
  
  /**
   * Login and error pages each have a plain-text form and a DOM Element form, with separate
   * setters.
   */
  public abstract String getTextLoginPage();
  
  public abstract void setTextLoginPage(String textLoginPage);
  
  public abstract Element getXMLLoginPage();
  
  public abstract void setXMLLoginPage(Element xmlLoginPage);
  
  public abstract String getTextErrorPage();
  
  public abstract void setTextErrorPage(String textErrorPage);
  
  public abstract Element getXMLErrorPage();
  
  public abstract void setXMLErrorPage(Element xmlErrorPage);
  
  /**
   * This no-argument getter has no matching setter; setTransformer takes a Transformer, and
   * getTransformer(String) takes a name.
   */
  public abstract Transformer getTransformer();
  
  public abstract String getProlog();
  
  public abstract void setProlog(String prolog);
  
  public abstract boolean isNeedsURLCaching();
  
  public abstract void setNeedsURLCaching(boolean needsURLCaching);
  
  public abstract String getEncoding();
  
  public abstract void setEncoding(String encoding);
  
  public abstract String getMimeType();
  
  public abstract void setMimeType(String mimeType);
  
  /**
   * The content type has only a getter, while mime type and encoding each have a setter.
   */
  public abstract String getContentType();
  
  /**
   * Screen size is held twice, as height and width and as rows and columns, and each value is set
   * on its own.
   */
  public abstract int getScreenHeight();
  
  public abstract void setScreenHeight(int screenHeight);
  
  public abstract int getScreenWidth();
  
  public abstract void setScreenWidth(int screenWidth);
  
  public abstract int getScreenRows();
  
  public abstract void setScreenRows(int screenRows);
  
  public abstract int getScreenCols();
  
  public abstract void setScreenCols(int screenCols);
  
  public abstract int getSoftKeys();
  
  public abstract void setSoftKeys(int softKeys);
  
  public abstract String getManufacturer();
  
  public abstract void setManufacturer(String manufacturer);
  
  public abstract String getModel();
  
  public abstract void setModel(String model);
  
  public abstract DeviceCategory getDeviceCategory();
  
  public abstract void setDeviceCategory(DeviceCategory deviceCategory);
  
  public abstract boolean isImageCapable();
  
  public abstract void setImageCapable(boolean imageCapable);
  
  public abstract boolean isVideoCapable();
  
  public abstract void setVideoCapable(boolean videoCapable);
  
  public abstract VideoMode getVideoMode();
  
  public abstract void setVideoMode(VideoMode videoMode);
  
  public abstract boolean isColorCapable();
  
  public abstract void setColorCapable(boolean colorCapable);
  
  public abstract boolean isVoiceCapable();
  
  public abstract void setVoiceCapable(boolean voiceCapable);
  
  public abstract int getBitsPerPixel();
  
  public abstract void setBitsPerPixel(int bitsPerPixel);
  
  public abstract int getMaxDocSize();
  
  public abstract void setMaxDocSize(int maxDocSize);
  
  public abstract boolean isSupportsAmpersandEntity();
  
  public abstract void setSupportsAmpersandEntity(boolean supportsAmpersandEntity);
  
  public abstract boolean isSupportsRelativeURL();
  
  public abstract void setSupportsRelativeURL(boolean supportsRelativeURL);
  
  public abstract boolean isSupportsCookie();
  
  public abstract void setSupportsCookie(boolean supportsCookie);
  
  /**
   * Takes a DOM Element and returns a String; it is declared to throw any Exception, so callers
   * must handle checked failures.
   */
  public abstract String getParsedErrorPage(Element paramElement)
    throws Exception;
  
  /**
   * Image, video and audio formats are set only as preference lists; the file extension getters
   * have no setters.
   */
  public abstract String[] getImageFormatPreferences();
  
  public abstract String[] getImageFileExtensions();
  
  public abstract void setImageFormatPreferences(String[] formatPreferences);
  
  public abstract String[] getVideoFormatPreferences();
  
  public abstract String[] getVideoFileExtensions();
  
  public abstract void setVideoFormatPreferences(String[] formatPreferences);
  
  public abstract String[] getAudioFormatPreferences();
  
  public abstract String[] getAudioFileExtensions();
  
  public abstract void setAudioFormatPreferences(String[] formatPreferences);
  
  /**
   * User agents can be replaced all at once or edited one at a time through add, remove and
   * modify, where modify takes the old string and the new one.
   */
  public abstract String[] getUserAgents();
  
  public abstract void setUserAgents(String[] userAgents);
  
  public abstract void addUserAgent(String userAgent);
  
  public abstract void removeUserAgent(String userAgent);
  
  public abstract void modifyUserAgent(String oldUserAgent, String newUserAgent);
  
  public abstract Transformer getTransformer(String name);
  
  public abstract void setTransformer(Transformer transformer);
  
  public abstract void removeTransformer(String name);
  
  public abstract String[] getSupportedMobileXmlVersions();
  
  /**
   * The find forms declare PanamaRuntimeException while the get forms declare nothing; the
   * overloads below take a MarkupLanguage as well as the name.
   */
  public abstract Transformer findTransformer(String name)
    throws PanamaRuntimeException;
  
  public abstract Transformer getTransformer(String name, MarkupLanguage markupLanguage);
  
  public abstract void removeTransformer(String name, MarkupLanguage markupLanguage);
  
  public abstract String[] getSupportedLanguageVersions(MarkupLanguage markupLanguage);
  
  public abstract Transformer findTransformer(String name, MarkupLanguage markupLanguage)
    throws PanamaRuntimeException;
  
  public abstract String getMediaType();
  
  public abstract void setMediaType(String mediaType);
  
  /**
   * Media features are typed by accessor: integer, boolean, string, a HashSet, and a length that
   * is read and written together with a unit string.
   */
  public abstract int getMediaFeatureInteger(String name);
  
  public abstract void setMediaFeatureInteger(String name, int value);
  
  public abstract double getMediaFeatureLength(String name, String unit);
  
  public abstract void setMediaFeatureLength(String name, String unit, double value);
  
  public abstract boolean getMediaFeatureBoolean(String name);
  
  public abstract void setMediaFeatureBoolean(String name, boolean value);
  
  public abstract String getMediaFeatureString(String name);
  
  public abstract void setMediaFeatureString(String name, String value);
  
  public abstract HashSet getMediaFeatureSet(String name);
  
  public abstract void setMediaFeatureSet(String name, HashSet value);
  
  public abstract CSSStyleSheet getCSSStyleSheet();
  
  public abstract long getId();
  
  public abstract void delete();
  
  public abstract DeviceV2 getDeviceV2();
  
  /**
   * Group membership is edited one group at a time through add and remove.
   */
  public abstract DeviceGroup[] getDeviceGroups();
  
  public abstract void addDeviceGroup(DeviceGroup group);
  
  public abstract void removeDeviceGroup(DeviceGroup group);
  
  /**
   * Dynamic attributes are name-to-string pairs; getAllDynamicAttributes returns them together as
   * a HashMap.
   */
  public abstract void removeDynamicAttribute(String name);
  
  public abstract String getDynamicAttribute(String name);
  
  public abstract HashMap getAllDynamicAttributes();
  
  public abstract void addDynamicAttribute(String name, String value);
}

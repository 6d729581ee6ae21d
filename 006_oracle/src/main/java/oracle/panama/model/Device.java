package oracle.panama.model;

import java.util.HashMap;
import java.util.HashSet;

import oracle.panama.PanamaRuntimeException;

import org.w3c.dom.Element;
import org.w3c.dom.css.CSSStyleSheet;

/**
 * Device profile with type tag LDEV/6. It holds login and error pages, screen size, capabilities,
 * media format lists, user agents and transformers, each with its own accessor.
 */
public abstract interface Device
  extends ModelObject
{
  public static final String TYPENAME = "LDEV";
  public static final int TYPEID = 6;
  
  public abstract String getName();
  
  public abstract void setName(String paramString);
  
  public abstract void setDescription(String paramString);
  
  public abstract String getDescription();
  
  public abstract String getTextLoginPage();
  
  public abstract void setTextLoginPage(String paramString);
  
  public abstract Element getXMLLoginPage();
  
  public abstract void setXMLLoginPage(Element paramElement);
  
  public abstract String getTextErrorPage();
  
  public abstract void setTextErrorPage(String paramString);
  
  public abstract Element getXMLErrorPage();
  
  public abstract void setXMLErrorPage(Element paramElement);
  
  public abstract Transformer getTransformer();
  
  public abstract String getProlog();
  
  public abstract void setProlog(String paramString);
  
  public abstract boolean isNeedsURLCaching();
  
  public abstract void setNeedsURLCaching(boolean paramBoolean);
  
  public abstract String getEncoding();
  
  public abstract void setEncoding(String paramString);
  
  public abstract String getMimeType();
  
  public abstract void setMimeType(String paramString);
  
  public abstract String getContentType();
  
  public abstract int getScreenHeight();
  
  public abstract void setScreenHeight(int paramInt);
  
  public abstract int getScreenWidth();
  
  public abstract void setScreenWidth(int paramInt);
  
  public abstract int getScreenRows();
  
  public abstract void setScreenRows(int paramInt);
  
  public abstract int getScreenCols();
  
  public abstract void setScreenCols(int paramInt);
  
  public abstract int getSoftKeys();
  
  public abstract void setSoftKeys(int paramInt);
  
  public abstract String getManufacturer();
  
  public abstract void setManufacturer(String paramString);
  
  public abstract String getModel();
  
  public abstract void setModel(String paramString);
  
  public abstract DeviceCategory getDeviceCategory();
  
  public abstract void setDeviceCategory(DeviceCategory paramDeviceCategory);
  
  public abstract boolean isImageCapable();
  
  public abstract void setImageCapable(boolean paramBoolean);
  
  public abstract boolean isVideoCapable();
  
  public abstract void setVideoCapable(boolean paramBoolean);
  
  public abstract VideoMode getVideoMode();
  
  public abstract void setVideoMode(VideoMode paramVideoMode);
  
  public abstract boolean isColorCapable();
  
  public abstract void setColorCapable(boolean paramBoolean);
  
  public abstract boolean isVoiceCapable();
  
  public abstract void setVoiceCapable(boolean paramBoolean);
  
  public abstract int getBitsPerPixel();
  
  public abstract void setBitsPerPixel(int paramInt);
  
  public abstract int getMaxDocSize();
  
  public abstract void setMaxDocSize(int paramInt);
  
  public abstract boolean isSupportsAmpersandEntity();
  
  public abstract void setSupportsAmpersandEntity(boolean paramBoolean);
  
  public abstract boolean isSupportsRelativeURL();
  
  public abstract void setSupportsRelativeURL(boolean paramBoolean);
  
  public abstract boolean isSupportsCookie();
  
  public abstract void setSupportsCookie(boolean paramBoolean);
  
  /**
   * Declares Exception, so callers must handle any checked exception.
   */
  public abstract String getParsedErrorPage(Element paramElement)
    throws Exception;
  
  /**
   * Each format preference list is set as a whole array. The matching file extension lists have no
   * setter here.
   */
  public abstract String[] getImageFormatPreferences();
  
  public abstract String[] getImageFileExtensions();
  
  public abstract void setImageFormatPreferences(String[] paramArrayOfString);
  
  public abstract String[] getVideoFormatPreferences();
  
  public abstract String[] getVideoFileExtensions();
  
  public abstract void setVideoFormatPreferences(String[] paramArrayOfString);
  
  public abstract String[] getAudioFormatPreferences();
  
  public abstract String[] getAudioFileExtensions();
  
  public abstract void setAudioFormatPreferences(String[] paramArrayOfString);
  
  /**
   * User agents can be replaced as a whole or edited one at a time.
   */
  public abstract String[] getUserAgents();
  
  public abstract void setUserAgents(String[] paramArrayOfString);
  
  public abstract void addUserAgent(String paramString);
  
  public abstract void removeUserAgent(String paramString);
  
  public abstract void modifyUserAgent(String paramString1, String paramString2);
  
  public abstract Transformer getTransformer(String paramString);
  
  public abstract void setTransformer(Transformer paramTransformer);
  
  public abstract void removeTransformer(String paramString);
  
  public abstract String[] getSupportedMobileXmlVersions();
  
  /**
   * Both find variants declare PanamaRuntimeException; the get variants declare nothing.
   */
  public abstract Transformer findTransformer(String paramString)
    throws PanamaRuntimeException;
  
  /**
   * Transformers can be looked up by name alone or by name and MarkupLanguage, and removal offers
   * the same two forms.
   */
  public abstract Transformer getTransformer(String paramString, MarkupLanguage paramMarkupLanguage);
  
  public abstract void removeTransformer(String paramString, MarkupLanguage paramMarkupLanguage);
  
  public abstract String[] getSupportedLanguageVersions(MarkupLanguage paramMarkupLanguage);
  
  public abstract Transformer findTransformer(String paramString, MarkupLanguage paramMarkupLanguage)
    throws PanamaRuntimeException;
  
  public abstract String getMediaType();
  
  public abstract void setMediaType(String paramString);
  
  /**
   * Media features are keyed by name and typed as integer, length, boolean, string or set, each
   * with a matching setter. The length accessors take an extra string.
   */
  public abstract int getMediaFeatureInteger(String paramString);
  
  public abstract void setMediaFeatureInteger(String paramString, int paramInt);
  
  public abstract double getMediaFeatureLength(String paramString1, String paramString2);
  
  public abstract void setMediaFeatureLength(String paramString1, String paramString2, double paramDouble);
  
  public abstract boolean getMediaFeatureBoolean(String paramString);
  
  public abstract void setMediaFeatureBoolean(String paramString, boolean paramBoolean);
  
  public abstract String getMediaFeatureString(String paramString);
  
  public abstract void setMediaFeatureString(String paramString1, String paramString2);
  
  public abstract HashSet getMediaFeatureSet(String paramString);
  
  public abstract void setMediaFeatureSet(String paramString, HashSet paramHashSet);
  
  public abstract CSSStyleSheet getCSSStyleSheet();
  
  public abstract long getId();
  
  public abstract void delete();
  
  /**
   * Links to the DeviceV2 view; DeviceV2.getDevice links back.
   */
  public abstract DeviceV2 getDeviceV2();
  
  public abstract DeviceGroup[] getDeviceGroups();
  
  public abstract void addDeviceGroup(DeviceGroup paramDeviceGroup);
  
  public abstract void removeDeviceGroup(DeviceGroup paramDeviceGroup);
  
  /**
   * Dynamic attributes are string name and value pairs; getAllDynamicAttributes returns them as a
   * HashMap.
   */
  public abstract void removeDynamicAttribute(String paramString);
  
  public abstract String getDynamicAttribute(String paramString);
  
  public abstract HashMap getAllDynamicAttributes();
  
  public abstract void addDynamicAttribute(String paramString1, String paramString2);
}

/*
 * Second view of a device that answers attribute queries: typed delivery context attributes,
 * transformer lookup per markup language, voice engines, groups, and named properties, metas and
 * dynamic attributes. getDevice leads back to the Device form, and getRtDevice, getMediaQueriable
 * and getXDevice give further views.
 */
package oracle.panama.model;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import oracle.panama.PanamaRuntimeException;
import oracle.panama.xhtml.XDevice;

import org.w3c.dom.Element;

public abstract interface DeviceV2
  extends AttributeQueriable
{
  public abstract String getName();
  
  /**
   * Delivery context attributes are read by name through one getter per type: boolean, String,
   * int, and a String array from the Lov form.
   */
  public abstract boolean getDeliveryContextAttributeBoolean(String name);
  
  public abstract String getDeliveryContextAttributeString(String name);
  
  public abstract int getDeliveryContextAttributeInt(String name);
  
  public abstract String[] getDeliveryContextAttributeLov(String name);
  
  public abstract RtDevice getRtDevice();
  
  public abstract RtDevice getRtDevice(HttpServletRequest request);
  
  public abstract Device getDevice();
  
  public abstract MediaQueriable getMediaQueriable();
  
  public abstract XDevice getXDevice();
  
  /**
   * Lookups take a language version plus a MarkupLanguage; only findTransformer declares
   * PanamaRuntimeException.
   */
  public abstract Transformer findTransformer(String languageVersion, MarkupLanguage markupLanguage)
    throws PanamaRuntimeException;
  
  public abstract Transformer getTransformer(String languageVersion, MarkupLanguage markupLanguage);
  
  public abstract String[] getUserAgents();
  
  public abstract String[] getSupportedLanguageVersions(MarkupLanguage markupLanguage);
  
  /**
   * This view has only getters for the XML pages and the name; Device holds the setters.
   */
  public abstract Element getXMLErrorPage();
  
  public abstract Element getXMLLoginPage();
  
  public abstract DeviceGroup[] getDeviceGroups();
  
  public abstract void addDeviceGroup(DeviceGroup group);
  
  public abstract void removeDeviceGroup(DeviceGroup group);
  
  /**
   * ASR and TTS engines are kept in separate lists, each added and removed one engine at a time.
   */
  public abstract void addASREngine(ASREngine asrEngine);
  
  public abstract ASREngine[] getASREngines();
  
  public abstract void removeASREngine(ASREngine asrEngine);
  
  public abstract void addTTSEngine(TTSEngine ttsEngine);
  
  public abstract TTSEngine[] getTTSEngines();
  
  public abstract void removeTTSEngine(TTSEngine ttsEngine);
  
  public abstract void removeDynamicAttribute(String name);
  
  public abstract String getDynamicAttribute(String name);
  
  public abstract HashMap getAllDynamicAttributes();
  
  public abstract void addDynamicAttribute(String name, String value);
  
  /**
   * Properties and metas are separate name-to-string stores; each single-name accessor declares
   * IllegalArgumentException, and the whole store is returned as a HashMap.
   */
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
}

package oracle.panama.model;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import oracle.panama.PanamaRuntimeException;
import oracle.panama.xhtml.XDevice;

import org.w3c.dom.Element;

/**
 * Attribute-queried view of a device; getDevice returns the underlying Device.
 */
public abstract interface DeviceV2
  extends AttributeQueriable
{
  public abstract String getName();
  
  /**
   * Typed lookups of delivery context attributes by name; the Lov variant returns a string array.
   */
  public abstract boolean getDeliveryContextAttributeBoolean(String paramString);
  
  public abstract String getDeliveryContextAttributeString(String paramString);
  
  public abstract int getDeliveryContextAttributeInt(String paramString);
  
  public abstract String[] getDeliveryContextAttributeLov(String paramString);
  
  public abstract RtDevice getRtDevice();
  
  public abstract RtDevice getRtDevice(HttpServletRequest paramHttpServletRequest);
  
  public abstract Device getDevice();
  
  public abstract MediaQueriable getMediaQueriable();
  
  public abstract XDevice getXDevice();
  
  /**
   * findTransformer declares PanamaRuntimeException; getTransformer declares nothing.
   */
  public abstract Transformer findTransformer(String paramString, MarkupLanguage paramMarkupLanguage)
    throws PanamaRuntimeException;
  
  public abstract Transformer getTransformer(String paramString, MarkupLanguage paramMarkupLanguage);
  
  public abstract String[] getUserAgents();
  
  public abstract String[] getSupportedLanguageVersions(MarkupLanguage paramMarkupLanguage);
  
  public abstract Element getXMLErrorPage();
  
  public abstract Element getXMLLoginPage();
  
  public abstract DeviceGroup[] getDeviceGroups();
  
  public abstract void addDeviceGroup(DeviceGroup paramDeviceGroup);
  
  public abstract void removeDeviceGroup(DeviceGroup paramDeviceGroup);
  
  /**
   * Holds lists of ASREngine and TTSEngine objects, each with add, get-all and remove.
   */
  public abstract void addASREngine(ASREngine paramASREngine);
  
  public abstract ASREngine[] getASREngines();
  
  public abstract void removeASREngine(ASREngine paramASREngine);
  
  public abstract void addTTSEngine(TTSEngine paramTTSEngine);
  
  public abstract TTSEngine[] getTTSEngines();
  
  public abstract void removeTTSEngine(TTSEngine paramTTSEngine);
  
  public abstract void removeDynamicAttribute(String paramString);
  
  public abstract String getDynamicAttribute(String paramString);
  
  public abstract HashMap getAllDynamicAttributes();
  
  public abstract void addDynamicAttribute(String paramString1, String paramString2);
  
  /**
   * Properties and metas are string name and value maps. The whole-map getters return a HashMap,
   * and the single-name operations declare IllegalArgumentException.
   */
  public abstract HashMap getProperties();
  
  public abstract String getProperty(String paramString)
    throws IllegalArgumentException;
  
  public abstract void addProperty(String paramString1, String paramString2)
    throws IllegalArgumentException;
  
  public abstract void removeProperty(String paramString)
    throws IllegalArgumentException;
  
  public abstract HashMap getMetas();
  
  public abstract String getMeta(String paramString)
    throws IllegalArgumentException;
  
  public abstract void addMeta(String paramString1, String paramString2)
    throws IllegalArgumentException;
  
  public abstract void removeMeta(String paramString)
    throws IllegalArgumentException;
}

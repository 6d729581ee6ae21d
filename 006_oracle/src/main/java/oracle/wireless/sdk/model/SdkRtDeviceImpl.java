/*
 * Presents a runtime device that lays per-request delivery context attributes over a stored
 * SdkDeviceV2 and forwards nearly every other call to it. Attributes added through the add methods
 * are checked against the metadata registry, wrapped in TransientDeliveryContextAttributeImpl and
 * kept in a local map. Lookups read that map first and fall back to the backing device.
 * getRtDevice(request) runs the provisioning driver once per instance, filling the same map from
 * the request. The typed getters pass this instance, not the backing device, to DeviceV2Util.
 */
package oracle.wireless.sdk.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.panama.PanamaRuntimeException;
import oracle.panama.model.ASREngine;
import oracle.panama.model.DeliveryContextAttribute;
import oracle.panama.model.Device;
import oracle.panama.model.DeviceGroup;
import oracle.panama.model.MarkupLanguage;
import oracle.panama.model.MediaQueriable;
import oracle.panama.model.RtDevice;
import oracle.panama.model.TTSEngine;
import oracle.panama.model.Transformer;
import oracle.panama.xhtml.XDeliveryContextAttribute;
import oracle.panama.xhtml.XDevice;
import oracle.panama.xhtml.XRequest;
import oracle.panama.xhtml.XRtDevice;
import oracle.wireless.sdk.SdkRequestWrapper;

import org.w3c.dom.Element;
import org.w3c.dom.css.CSSStyleSheet;

public class SdkRtDeviceImpl implements RtDevice
{
  /**
   * Set only after a successful provisioning run with a non-null request; later calls skip
   * provisioning even if they bring a different request.
   */
  private boolean provisioned = false;

  /**
   * Overrides keyed by attribute name; adding the same name again replaces the earlier entry.
   */
  Map transientAttributes;

  /**
   * Never null after construction; it answers every call this class does not answer from the
   * override map.
   */
  private SdkDeviceV2 backupDevice;

  public SdkRtDeviceImpl(SdkDeviceV2 backupDevice)
  {
    transientAttributes = new HashMap(); //Map ( key -> name, value -> DeliveryContextAttribute )
    // The map is created before this check, but a null device still aborts construction with
    // NullPointerException.
    if(backupDevice == null)
      throw new NullPointerException("Back up device can not be set to null!");

    this.backupDevice = backupDevice;
  }

  public DeliveryContextAttribute addDeliveryContextAttribute(String name, boolean value)
  {
    // Stored as the string form, so true becomes "true"; String.valueOf never yields null, so the
    // single-string null check is not needed here.
    String[] vals = new String[1];

    vals[0] = String.valueOf(value);
    return addDeliveryContextAttribute(name, vals);
  }

  public DeliveryContextAttribute addDeliveryContextAttribute(String name, int value)
  {
    // The int becomes its decimal text, e.g. 42 becomes "42", and then passes through the
    // single-string overload and its null check.
    return addDeliveryContextAttribute(name, String.valueOf(value));
  }

  public DeliveryContextAttribute addDeliveryContextAttribute(String name, String value)
  {
    // Only the single-string path rejects null; the array overload does not check its elements.
    if(value == null)
      throw new NullPointerException("Value parameter can not be null!");

    String[] vals = new String[1];

    vals[0] = value;

    return addDeliveryContextAttribute(name, vals);
  }

  /**
   * Every add overload, including the X variants, ends here. The name must be known to
   * DeliveryContextMetaDataImpl, or IllegalArgumentException is thrown. A null array makes
   * setValues throw NullPointerException before the put, so the map is left unchanged.
   */
  public DeliveryContextAttribute addDeliveryContextAttribute(String name, String[] value)
  {
    if(name == null)
      throw new NullPointerException("Name parameter can not be null!");

    DeliveryContextAttributeMetaData dcamd = DeliveryContextMetaDataImpl
                                              .getInstance()
                                              .lookupAttributeMetaData(name);

    if(dcamd == null)
      throw new IllegalArgumentException("Invalid name: \"" + name + "\", could not find such attribute!");

    // A new object on every call, so a caller still holding the previous attribute of this name
    // keeps its old values.
    DeliveryContextAttribute dca = new TransientDeliveryContextAttributeImpl(dcamd);

    dca.setValues(value);

    transientAttributes.put(name, dca);

    return dca;
  }

  public String getName()
  {
    return backupDevice.getName();
  }

  /**
   * A null name throws. A blank or whitespace-only name returns null without asking the backing
   * device. Other names are looked up untrimmed, so " foo" and "foo" are different keys.
   */
  public DeliveryContextAttribute getDeliveryContextAttribute(String name)
  {
    if(name == null)
      throw new NullPointerException("The name parameter can not be null!");

    if(name.trim().length() == 0)
      return null;

    DeliveryContextAttribute attr = (DeliveryContextAttribute)transientAttributes.get(name);

    return (attr != null)? attr : backupDevice.getDeliveryContextAttribute(name);
  }

  public boolean getDeliveryContextAttributeBoolean(String name)
  {
      // Passing this rather than backupDevice gives the helper the layered view, with any
      // overrides.
      return DeviceV2Util.getAttributeBoolean(this, name);
  }

  public int getDeliveryContextAttributeInt(String name)
  {
        return DeviceV2Util.getAttributeInt(this, name);
  }

  public String getDeliveryContextAttributeString(String name)
  {
        return DeviceV2Util.getAttributeString(this, name);
  }

  public String[] getDeliveryContextAttributeLov(String name)
  {
        return DeviceV2Util.getAttributeLov(this, name);
  }

  public RtDevice getRtDevice()
  {
    return this;
  }

  /**
   * A null request returns this without setting the flag, so a later call with a request still
   * provisions. If provision throws, the flag stays false and the next call tries again.
   */
  public RtDevice getRtDevice(HttpServletRequest request)
  {
    if((request != null) && !provisioned)
    {
      AttributesProvisionDriverImpl.getInstance().provision(new AttributesProvisionContextImpl(request), this);
      provisioned = true;
    }

    return this;
  }

  public Device getDevice()
  {
    // Returns null rather than the backing device; callers that need the stored device use
    // getXDevice or getMediaQueriable.
    return null;
  }
  
  public MediaQueriable getMediaQueriable()
  {
    // The backing device serves as both MediaQueriable and XDevice here.
    return backupDevice;
  }

  public XDevice getXDevice()
  {
      return backupDevice;
  }

  public Transformer findTransformer(String languageVersion, MarkupLanguage markupLanguage) throws PanamaRuntimeException
  {
    return backupDevice.findTransformer(languageVersion, markupLanguage);
  }

  public Transformer getTransformer(String languageVersion, MarkupLanguage markupLanguage)
  {
    return backupDevice.getTransformer(languageVersion, markupLanguage);
  }

  public String[] getUserAgents()
  {
    return backupDevice.getUserAgents();
  }

  public String[] getSupportedLanguageVersions(MarkupLanguage markupLanguage)
  {
    return backupDevice.getSupportedLanguageVersions(markupLanguage);
  }

  public org.w3c.dom.Element getXMLErrorPage()
  {
    return backupDevice.getXMLErrorPage();
  }

  public org.w3c.dom.Element getXMLLoginPage()
  {
    return backupDevice.getXMLLoginPage() ;
  }


    /**
     * These return the DeliveryContextAttribute directly as an XDeliveryContextAttribute, which
     * compiles only because the first type is a subtype of the second.
     */
    public XDeliveryContextAttribute addXDeliveryContextAttribute(String name, String[] vals) {
        return addDeliveryContextAttribute(name, vals);
    }

    public XDeliveryContextAttribute addXDeliveryContextAttribute(String name, String value) {
        return addDeliveryContextAttribute(name, value);
    }

    public XDeliveryContextAttribute addXDeliveryContextAttribute(String name, int value) {
        return addDeliveryContextAttribute(name, value);
    }

    public XDeliveryContextAttribute addXDeliveryContextAttribute(String name, boolean value) {
        return addDeliveryContextAttribute(name, value);
    }

    public XDeliveryContextAttribute getXDeliveryContextAttribute(String name) {
        return getDeliveryContextAttribute(name);
    }

    public CSSStyleSheet getCSSStyleSheet() {
        // Style and media queries go to the backing device through getXDevice, so transient
        // attributes do not affect them.
        return getXDevice().getCSSStyleSheet ();
    }

    public String getDeviceCategoryName() {
        return getXDevice().getDeviceCategoryName();
    }

   public String getMediaType() {
        return getXDevice().getMediaType();
    }

   public boolean isMediaType(String mediaType) {
        return getXDevice().isMediaType (mediaType) ;
    }

    public int  getMediaFeatureInteger(String feature) {
        return getXDevice().getMediaFeatureInteger(feature) ;
    }

    public double getMediaFeatureLength(String feature, String unit) {
        return getXDevice().getMediaFeatureLength(feature, unit) ;
    }

    public boolean getMediaFeatureBoolean(String feature) {
        return getXDevice().getMediaFeatureBoolean(feature);
    }

    public String getMediaFeatureString(String feature) {
        return getXDevice().getMediaFeatureString(feature);
    }

    public HashSet getMediaFeatureSet(String feature) {
        return getXDevice().getMediaFeatureSet(feature);
    }

    public String[] getAudioFormatPreferences() {
        return getXDevice().getAudioFormatPreferences();
    }

    public String[] getImageFormatPreferences() {
        return getXDevice().getImageFormatPreferences () ;
    }
    public String[] getVideoFormatPreferences() {
        return getXDevice().getVideoFormatPreferences () ;
    }

    /**
     * Only an SdkRequestWrapper, which must also be an HttpServletRequest for this call to
     * compile, triggers provisioning. Any other XRequest, or null, yields null rather than this
     * device.
     */
    public XRtDevice getXRtDevice(XRequest request) {
        if (request instanceof SdkRequestWrapper) {
            return getRtDevice((SdkRequestWrapper) request);
        }
        else {
            return null;
        }
    }

  /**
   * Output is the name, then one line per override in HashMap iteration order, which is
   * unspecified, then the backing device's own text.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("name: ").append(getName()).append("\n");
    Iterator it = transientAttributes.values().iterator();
    DeliveryContextAttribute dca = null;
    while(it.hasNext())
    {
      dca = (DeliveryContextAttribute)it.next();
      sb.append(dca.toString()).append("\n");
    }

    sb.append("\t backup device: ").append("\n");
    sb.append(backupDevice.toString());

    return sb.toString();
  }

  /**
   * Always an empty array, whatever the backing device holds, while add and remove below are
   * forwarded to the backing device.
   */
  public DeviceGroup[] getDeviceGroups () {
      return new DeviceGroup[0] ;
  }
  public void addDeviceGroup (DeviceGroup deviceGroup) {
      if (backupDevice != null) backupDevice.addDeviceGroup(deviceGroup);
  }
  public void removeDeviceGroup (DeviceGroup deviceGroup) {
      if (backupDevice != null) backupDevice.removeDeviceGroup(deviceGroup);
  }
  /**
   * Speech engine lists live entirely on the backing device.
   */
  public void addASREngine(ASREngine engine) {
      backupDevice.addASREngine(engine);
  }
  public ASREngine[] getASREngines() {
      return backupDevice.getASREngines () ;
  }
  public void removeASREngine(ASREngine engine) {
      backupDevice.removeASREngine(engine);
  }

  public void addTTSEngine(TTSEngine ttsEngine) {
      backupDevice.addTTSEngine(ttsEngine);
  }
  public TTSEngine[] getTTSEngines() {
      return backupDevice.getTTSEngines () ;
  }
  public void removeTTSEngine(TTSEngine ttsEngine) {
      backupDevice.removeTTSEngine(ttsEngine);
  }
  /**
   * Dynamic attributes are separate from the override map and live only on the backing device; the
   * null guards return null or do nothing.
   */
  public void removeDynamicAttribute(String name) {
      if (backupDevice != null) {
          backupDevice.removeDynamicAttribute(name);
      }
  }
  public String getDynamicAttribute(String name) {
      if (backupDevice != null) {
          return backupDevice.getDynamicAttribute(name);
      }
      return null;
  }

  public java.util.HashMap getAllDynamicAttributes() {
      if (backupDevice != null) {
          return backupDevice.getAllDynamicAttributes();
      }
      return null;
  }

  public void addDynamicAttribute(String name, String value) {
      if (backupDevice != null) {
          backupDevice.addDynamicAttribute(name, value);
      }
  }

  // Properties methods
  public HashMap getProperties() { return backupDevice.getProperties(); }
  /**
   * Property and meta accessors pass straight through, so any exception comes from the backing
   * device.
   */
  public String getProperty(String name) throws IllegalArgumentException { return backupDevice.getProperty(name); }
  public void addProperty(String name, String value) throws IllegalArgumentException { backupDevice.addProperty(name, value); }
  public void removeProperty(String name) throws IllegalArgumentException { backupDevice.removeProperty(name);}

  // Metas methods
  public HashMap getMetas() { return backupDevice.getMetas(); }
  public String getMeta(String name) throws IllegalArgumentException { return backupDevice.getMeta(name); }
  public void addMeta(String name, String value) throws IllegalArgumentException { backupDevice.addMeta(name, value); }
  public void removeMeta(String name) throws IllegalArgumentException { backupDevice.removeMeta(name);}
}

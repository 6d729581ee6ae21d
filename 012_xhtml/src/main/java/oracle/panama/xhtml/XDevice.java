package oracle.panama.xhtml;

import java.util.HashSet;

import org.w3c.dom.css.CSSStyleSheet;

/** 
 * The main interface to get to devices in a programmatic manner from within an AMI application.
 * 
 * Note that methods like <code>getImageFormatPreferences()</code> will return
 * folded preferences. That is "q" values have been factored into the MIME lists such that highest
 * ranking MIME types appear first.
 *
 */
public interface XDevice
{
   /** Return the CSS stylesheet for this device. 
    * @return the CSS stylesheet object
    */
   public CSSStyleSheet getCSSStyleSheet();

   /** Get the device category name of this device. AMI devices are recognized using the device
    * categorization scheme. Thus, each device is assigned to a device category, which is identified
    * by its device category name.
    * @return the device category name of this device
    */
   public String getDeviceCategoryName();
   
   /** Get the media type of the device. This is a string simply identifying the CSS defined media
    * type name. Note that the CSS defined media type names are "<code>screen</code>", "<code>print</code>", etc.
    * @return the media type of the device.
    */
   public String getMediaType();

   /** Verify whether the given media type is the media type of the device. Note that there is no media type
    * subsumption semantics.
    * @see #getMediaType()
    * @param mediaType the media type
    * @return <code>true</code> if the media type is the media type of the device.
    */
   public boolean isMediaType(String mediaType);
   
   /** Get an integer feature value. You must know the mapping of the given feature name to a particular
    * feature of the engine.
    * @param name the feature name
    * @return the value of the feature (a value of <code>-1</code> indicates an error, namely name could not be
    * mapped).
    */
   public int getMediaFeatureInteger(String name);
   
   /** Get a length feature value. 
    * @param name the feature name. The convention for the name is to include name of the feature and the units
    * in one name. That is feature names like
    * "<code>screenWidthPx</code>" and "<code>screenWidthCm</code>" are legal names.
    * @param unit the unit name. Use null for the default unit.
    * @return the value of the feature (a value of <code>-1</code> indicates an error, namely name could not be
    * mapped).
    */
   public double getMediaFeatureLength(String name, String unit);

   /** Get a boolean feature value. You must know the mapping of the given feature name to a particular
    * feature of the engine.
    * @param name the feature name
    * @return the value of the feature (a value of <code>false</code> indicates an error, namely name could not be
    * mapped). 
    */
   public boolean getMediaFeatureBoolean(String name);

   /** Get a string feature value. You must know the mapping of the given feature name to a particular
    * feature of the engine.
    * @param name the feature name
    * @return the value of the feature (a value of <code>null</code> indicates an error, namely name could not be
    * mapped). 
    */
   public String getMediaFeatureString(String name);

   /** Get a list of string feature values. You must know the mapping of the given feature name to a particular
    * feature of the engine.
    * @param name the feature name
    * @return the value of the feature (a value of <code>null</code> indicates an error, namely name could not be
    * mapped). 
    */
   public HashSet getMediaFeatureSet(String name);
   
   /** Get the audio MIME format preferences. This method returns a list of the
    * MIME formats that are preferred by the device. The MIME names are in the order of the
    * descending precedence where q-value ratings are taken into account.
    * 
    * @return the device's MIME type preferences or <code>null</code> if the device has
    *    no preferred MIME formats
    */
   public String[] getAudioFormatPreferences();
   
   /** Get the image MIME format preferences. This method returns a list of the
    * MIME formats that are preferred by the device. The MIME names are in the order of the
    * descending precedence where q-value ratings are taken into account.
    * 
    * @return the device's MIME type preferences or <code>null</code> if the device has
    *    no preferred MIME formats
    */
   public String[] getImageFormatPreferences();

   /** Get the video MIME format preferences. This method returns a list of the
    * MIME formats that are preferred by the device. The MIME names are in the order of the
    * descending precedence where q-value ratings are taken into account.
    * 
    * @return the device's MIME type preferences or <code>null</code> if the device has
    *    no preferred MIME formats
    */
   public String[] getVideoFormatPreferences();

   /** Get a delivery context feature value given the fully qualified name of it
    * @param name the delivery context feature name
    * @return the value of the delivery context feature or <code>null</code> if the delivery context feature name
    *   is unknown.
    */
   public XDeliveryContextAttribute getXDeliveryContextAttribute(String name);

   /** Get a runtime device that encapsulate this device and a modified device characteristics
    * @param request an AMI request object containing the delivery context request model
    * @return the runtime device or null if this device is needed as is
    *
    */
   public XRtDevice getXRtDevice(XRequest request);
}

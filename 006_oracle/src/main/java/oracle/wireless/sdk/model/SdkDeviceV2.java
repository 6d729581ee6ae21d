package oracle.wireless.sdk.model;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import oracle.panama.core.device.MediaQueriableAdapter;
import oracle.panama.model.ASREngine;
import oracle.panama.model.DeliveryContextAttribute;
import oracle.panama.model.Device;
import oracle.panama.model.DeviceGroup;
import oracle.panama.model.DeviceV2;
import oracle.panama.model.MarkupLanguage;
import oracle.panama.model.MediaQueriable;
import oracle.panama.model.RtDevice;
import oracle.panama.model.TTSEngine;
import oracle.panama.model.Transformer;
import oracle.panama.mxml.MDevice;
import oracle.panama.xhtml.Util;
import oracle.panama.xhtml.XDeliveryContextAttribute;
import oracle.panama.xhtml.XDevice;
import oracle.panama.xhtml.XRequest;
import oracle.panama.xhtml.XRtDevice;
import oracle.panama.xhtml.css.CSSUtil;
import oracle.panama.xhtml.mediaquery.MediaMetaData;
import oracle.wireless.sdk.SdkException;
import oracle.wireless.sdk.SdkRequestWrapper;
import oracle.wireless.sdk.SdkTranscoder;
import oracle.wireless.sdk.rt.SdkDeviceIdentification;
import oracle.wireless.sdk.rt.SdkServiceContext;
import oracle.wireless.sdk.rt.SdkSession;
import oracle.wireless.sdk.util.Logger;
import oracle.wireless.sdk.util.XML;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.css.CSSStyleSheet;

/**
 * This class contains information about a specific device, read from an
 * XML device profile.
 * <p>
 *
 * The device profile contains a set of delivery context attributes ("CATR"
 * elements) describing the device, for example its screen width and height,
 * the number of bits per pixel, or whether it can show images. Attributes
 * have names and one or more values.
 * The profile may also list the user agent strings of the device, its
 * login and error pages, its transformers and dynamic attributes.
 * <p>
 *
 * @see oracle.wireless.sdk.rt.SdkSession
 */
public class SdkDeviceV2 implements DeviceV2, XDevice, MDevice, MediaQueriable
{
  /**
   * Shared runtime device for calls that have no request or session.
   */
  private RtDevice emptyRtDevice = null;

  /**
   * Session attribute key under which the per-session RtDevice is cached.
   */
  private final static String RT_DEVICE = "__RT_DEVICE_IMPL__";

  private String name;
  private File xmlFile;
  private Date lastModified;
  private boolean autoreload;
  private String[] userAgents;
  private SdkMediaQueriableAdapterImpl mediaQueriable = null;

  /**
   * Type of each known CATR name, as read by initAll. Values must stay these string literals,
   * since initAll compares them with ==.
   */
  private static HashMap typeMappings = new HashMap();
  private HashMap markupToVersion;

  private boolean initAll;
  private Element loginPage;
  private Element errorPage;
  private Hashtable deliveryContextAttrs = new Hashtable();
  private HashMap dynamicAttrs = new HashMap();

  static
  {
    typeMappings.put( "Accept_Charset",           "STRING_TYPE" );
    typeMappings.put( "Model",                    "STRING_TYPE" );
    typeMappings.put( "Media",                    "STRING_TYPE" );
    typeMappings.put( "NumberOfSoftKeys",         "STRING_TYPE" );
    typeMappings.put( "ImageCapable",             "BOOLEAN_TYPE" );
    typeMappings.put( "TablesCapable",            "BOOLEAN_TYPE" );
    typeMappings.put( "MaxDocSize",               "STRING_TYPE" );
    typeMappings.put( "SupportsAmperSandEntity",  "BOOLEAN_TYPE" );
    typeMappings.put( "BitsPerPixel",             "STRING_TYPE" );
    typeMappings.put( "DeviceWidth",              "STRING_TYPE" );
    typeMappings.put( "DeviceHeight",             "STRING_TYPE" );
    typeMappings.put( "DeviceHeight",             "STRING_TYPE" );
    typeMappings.put( "SupportsRelativeURL",      "BOOLEAN_TYPE" );
    typeMappings.put( "ColorCapable",             "BOOLEAN_TYPE" );
    typeMappings.put( "Vendor",                   "STRING_TYPE" );
    typeMappings.put( "Prolog",                   "STRING_TYPE" );
    typeMappings.put( "DeviceClass",              "STRING_TYPE" );
    typeMappings.put( "VideoCapable",             "BOOLEAN_TYPE" );
    typeMappings.put( "VideoMode",                "STRING_TYPE" );
    typeMappings.put( "SupportsCookie",           "BOOLEAN_TYPE" );
    typeMappings.put( "DefaultMarkupLanguage",    "LIST_OF_STRING_TYPE" );
    typeMappings.put( "AudioContentTypes",        "LIST_OF_STRING_TYPE" );
    typeMappings.put( "VideoContentTypes",        "LIST_OF_STRING_TYPE" );
    typeMappings.put( "ImageContentTypes",        "LIST_OF_STRING_TYPE" );
    typeMappings.put( "GrammarContentTypes",      "LIST_OF_STRING_TYPE" );
    typeMappings.put( "VoiceCallCapable",         "BOOLEAN_TYPE" );
    typeMappings.put( "PagedMedia",               "BOOLEAN_TYPE" );
    typeMappings.put( "MessagingBased",           "BOOLEAN_TYPE" );
  }

  /**
   * Retrieve/read the device information from the specified XML file.
   * 
   * @param xmlFile file which contains the device information
   * @param autoreload a flag to tell this object whether its contents should
   *                      be automatically reloaded from disk when the disk
   *                      version of the XML file has changed.
   * @throws SdkException
   */
  public SdkDeviceV2(File xmlFile, boolean autoreload) throws SdkException
  {
    this.xmlFile = xmlFile;
    this.autoreload = autoreload;
    markupToVersion = new HashMap();

    initPhase1();                  // init required info only
    initAll = false;
    
    // Created after initPhase1 so it wraps a device whose name and encoding are already set.
    // getRtDevice returns this same instance to every caller without a session.
    emptyRtDevice = new SdkRtDeviceImpl(this);

  }

  // initialize only the required fields
  private void initPhase1() throws SdkException
  {
    lastModified = new Date();
    Element element = XML.createElement( xmlFile, null,
                                         Logger.getInstance().getLogWriter());

    name = element.getAttribute( "name" );

    NodeList catrNL = element.getElementsByTagName("CATR");
    
    int catrSize = catrNL.getLength();
    boolean foundEncoding = false;
    Element encodingElt = null;
    
    String encoding;
    
    for (int i=0; i < catrSize; i++) 
    {
      Element catrElt = (Element)catrNL.item(i);
      String catrName = catrElt.getAttribute("name");
      if (catrName.equals("Accept_Charset"))
      {
        foundEncoding = true;
        encodingElt = catrElt;
        break;
      }
    }
    
    if (foundEncoding)
    {
      encoding = getValue(encodingElt);
      DeliveryContextAttributeImpl dcai = 
        new DeliveryContextAttributeImpl("Accept_Charset",encoding);
      deliveryContextAttrs.put("Accept_Charset",dcai);
        
    }
    else
    {
      encoding = "";
    }
    
    Element userAgentsElt = 
      getChildElementByTagName( element, "UserAgents" );

    if ( userAgentsElt != null )
    {
      userAgents = getValueStrings( userAgentsElt, "UserAgent" );
    }
  }

  // returns the first descendant element with the given tag name, or null
  private Element getChildElementByTagName( Element elt, String tagName )
  {
    NodeList nl = elt.getElementsByTagName( tagName );
    Element retElt = null;
    if ( nl.getLength() > 0 )
    {
      retElt = (Element) nl.item(0);
    }
    return retElt;
  }

  private String getValue( Element elt )
  {
    if (elt == null)
    {
      return "";
    }

    Element valueElt = getChildElementByTagName( elt, "Value" );
    if (valueElt == null)
    {
      return "";
    }
    return valueElt.getAttribute( "value" ); 
  }

  /**
   * Collects every descendant Value, not only direct children. Each one's value attribute is
   * taken, or else the text of its first child node. An empty Value element gives "".
   */
  private String[] getValueStrings( Element elt )
  {
    NodeList valueNL = elt.getElementsByTagName( "Value" );
    int size = valueNL.getLength();
    String[] values = new String[size];
    for ( int i = 0; i < size; i++ )
    {
      Element valueElt = (Element) valueNL.item(i);
      String value = "";
      if ( valueElt.hasAttribute( "value" ) )
      {
        value = valueElt.getAttribute( "value" ); // required
      }
      else
      {
        NodeList valueNodeList = valueElt.getChildNodes();
        int valueNodeListLength = valueNodeList.getLength();
        
        if (valueNodeListLength>0)
        {
          value = valueElt.getChildNodes().item( 0 ).getNodeValue();
        }
      }
      values[i] = value;
    }
    return values;
  }

  /**
   * The getValueStrings method: 
   * <p>
   *
   * @param elt an Element instance
   * @param elementTagName an String instance
   * @return an String[] instance
   */
  private String[] getValueStrings( Element elt, String elementTagName )
  {
    NodeList valueNL = elt.getElementsByTagName( elementTagName );
    int size = valueNL.getLength();
    String[] values = new String[size];
    for ( int i = 0; i < size; i++ )
    {
      Element valueElt = (Element) valueNL.item(i);
      String value = valueElt.getAttribute( "value" ); // required 
      values[i] = value;
    }
    return values;
  }

  // read all the properties at once
  // Note if you need any of these, just remember to call initall before access
  
  private void initAll() throws SdkException
  {
    lastModified = new Date();
    Element element = XML.createElement( xmlFile, null,
                                         Logger.getInstance().getLogWriter());

    this.name = element.getAttribute( "name" );

    NodeList list = element.getElementsByTagName("CATR");
    for (int i=0; list!=null && i<list.getLength(); i++) 
    {
      Element elem = (Element) list.item(i);
      String name = elem.getAttribute("name");
      String vals[] = getValueStrings( elem );
      // CATR names missing from typeMappings are kept as a list of all their values. STRING_TYPE
      // keeps only the first value. BOOLEAN_TYPE is true only for the exact text "true", so "TRUE"
      // or "yes" give false.
      String dataType = (String) typeMappings.get(name);
      // A CATR with no Value elements adds nothing, so any entry already stored under that name
      // stays.
      if (vals.length>0)
      {
        DeliveryContextAttributeImpl dcai = null;
        if ( dataType!=null ) 
        {
	  // Comparing with == works only because typeMappings values and these literals are
	  // compile-time constants, which Java interns. A value built at run time would never match,
	  // and its attribute would be dropped.
	  if (dataType == "STRING_TYPE") {
            dcai = new DeliveryContextAttributeImpl(name,vals[0]);
          } 
          else if (dataType == "LIST_OF_STRING_TYPE") 
          {
            dcai = new DeliveryContextAttributeImpl(name,vals);
          }
          else if (dataType == "BOOLEAN_TYPE") 
          {
            boolean value = "true".equals(vals[0]);
            dcai = new DeliveryContextAttributeImpl(name,value);
          }
        }
        else
        {
          dcai = new DeliveryContextAttributeImpl(name,vals); 
        }
        if (dcai!=null)
        {
          deliveryContextAttrs.put(name,dcai);
        }
      }
    }

    loginPage = getChildElementByTagName( element, "LoginPage" );
    errorPage = getChildElementByTagName( element, "ErrorPage" );
    

    Element userAgentsElt =
      getChildElementByTagName( element, "UserAgents" );

    if ( userAgentsElt != null )
    {
      userAgents = getValueStrings( userAgentsElt, "UserAgent" );
    }

    // if this device has transformer mappings, and there is no repository
    // available, just skip this part

    markupToVersion.clear();
    SdkRepository rep = SdkTranscoder.getRepository();

    Element transformersElt =
      getChildElementByTagName( element, "Transformers" );

    if ( transformersElt != null )
    {
      NodeList nl = transformersElt.getElementsByTagName( "Transformer" );
      int len = nl.getLength();
      
      for ( int i=0; i<len; i++ )
      {
        Element elt = (Element) nl.item( i );
        String transformerName = elt.getAttribute( "name" );
        Transformer transformer = null;
        
        // Transformers are mapped only when the repository exists and the name is non-empty. Other
        // entries are skipped without a message.
        if ( transformerName != null &&
             transformerName.length() > 0 &&
             null != rep )
          
        {
          transformer = rep.getTransformer( transformerName );
          if ( transformer != null )
          {
            setTransformer( transformer );
          }
        }
      }
    }
    
    // getAttributeNS gives an empty string, not null, for a missing attribute. Entries without a
    // name or value are therefore stored under "" or with "" as their value.
    NodeList dynAttrsEltList = element.getElementsByTagNameNS("","DynamicAttributes");
    if ( dynAttrsEltList != null &&
         dynAttrsEltList.getLength() > 0)
    {
      Element dynAttrsElt = (Element) dynAttrsEltList.item(0);
      if(null != dynAttrsElt)
      {
        NodeList nl = dynAttrsElt.getElementsByTagName("DynamicAttribute");
        for (int i = 0; i < nl.getLength(); i++)
        {
          Element dynAttrElt = (Element)nl.item(i);

          String name = dynAttrElt.getAttributeNS("","name");
          String value = dynAttrElt.getAttributeNS("","value");
  
          if (name != null && value != null)
          {
            this.addDynamicAttribute(name, value);
          }
        }
      }
    }
    
    initAll = true;
  }

  /**
   * Get the names of the device groups assciated with the device.
   * 
   * @return The device groups associated with this device.
   */
  public DeviceGroup[] getDeviceGroups()
  {
    return new DeviceGroup[0];
  }

  /**
   * Add a device group to the list.
   * 
   * @param group The device group to be added to the list.
   */
  public void addDeviceGroup(DeviceGroup group)
  {
  }

  /**
   * Delete a given device group from the list.
   * 
   * @param group The device group to be removed.
   */
  public void removeDeviceGroup(DeviceGroup group)
  {
  }

  /**
   * Add ASR engine for the associated device.
   * 
   * @param asrEngine Add ASR Engine from the list of engines to be added. 
   */
   public void addASREngine(ASREngine asrEngine)
  {
  }

  /**
   * get ASR engine list for the associated device.
   * 
   * @return an array of ASR engine 
   */
  public ASREngine[] getASREngines()
  {
    return new ASREngine[0];
  }


  /**
   * Delete ASR engine list for the associated device.
   * 
   * @param asrEngine Remove ASR Engine from the list of engines. 
   */
  public void removeASREngine(ASREngine asrEngine)
  {
  }

  /**
   * add TTS engine for the associated device.
   * 
   * @param ttsEngine add TTS Engine to the list of engines. 
   */
  public void addTTSEngine(TTSEngine ttsEngine)
  {
  }

  /**
   * Get the TTS engines for the associated device.
   * 
   * @return an array of TTSEngines 
   */
  public TTSEngine[] getTTSEngines()
  {
    return new TTSEngine[0];
  }
  
  /**
   * Remove TTS engine from the list of TTS engines.
   * 
   * @param ttsEngine remove TTS Engine ttsEngine from the list of engines.
   */
  public void removeTTSEngine(TTSEngine ttsEngine)
  {
  }
 
  /**
   * Remove a dynamic attribute associated with this device.
   *
   * @param name The dynamic attribute to be deleted from the list.
   */
  public void removeDynamicAttribute(String name)
  {
    dynamicAttrs.remove(name);
  }


  /**
   * Get the value of a dynamic attribute from the list.
   *
   * @param name The attribute, whose value is to be retreived.
   * @return The value of the specified parameter.
   */
  public String getDynamicAttribute(String name)
  {
    return (String) dynamicAttrs.get(name);
  }


  /**
   * Get the dynamic attribute set associated with this device.
   * 
   * @return The dynamic attribute set.
   */
  public HashMap getAllDynamicAttributes()
  {
    return dynamicAttrs;
  }


  /**
   * Add a dynamic attribute to the list.
   *
   * @param name The name of the dynamic attribute to be added.
   * @param value The value of the dynamic attribute.
   */
  public void addDynamicAttribute(String name, String value)
  {
    dynamicAttrs.put(name, value);
  }
  
  public HashMap getProperties()
  {
    return new HashMap();
  }

  public String getProperty(String name) throws IllegalArgumentException
  {
    return null;
  }

  public void addProperty(String name, String value) throws IllegalArgumentException
  {
  }

  public void removeProperty(String name) throws IllegalArgumentException
  {
  }

  public HashMap getMetas()
  {
    return new HashMap();
  }

  public String getMeta(String name) throws IllegalArgumentException
  {
    return null;
  }

  public void addMeta(String name, String value) throws IllegalArgumentException
  {
  }

  public void removeMeta(String name) throws IllegalArgumentException
  {
  }

  /**
   * SetTransformer assigns a particular transformer to a particular device.
   * <p>
   *
   * @param transformer an Transformer instance
   */
  private void setTransformer( Transformer transformer )
  {
    MarkupLanguage markupLanguage = transformer.getMarkupLanguage();
    String version = transformer.getMarkupLanguageVersion();

    Logger.getInstance().logDebug (null,"Saving device-to-transformer mapping for device: " +
                                   name + ", maxmlType: " + markupLanguage.getName() +
                                   ", version: " + version + ", transformer: " + transformer.getName());


    if ( markupToVersion.containsKey( markupLanguage ) )
    {
      HashMap versionToXForm =
        (HashMap) markupToVersion.get( markupLanguage );
      if ( versionToXForm.containsKey( version ) )
      {
        Logger.getInstance().logWarning ("There are multiple transformer for device: " +
                                         name + ", maxmlType: " + markupLanguage.getName() +
                                         ", version: " + version);
        Logger.getInstance().logWarning ("Will not save this transformer " + transformer.getName());
        return;
      }
      versionToXForm.put( version, transformer );
    }
    else
    {
      HashMap versionToXForm = new HashMap();
      markupToVersion.put( markupLanguage, versionToXForm );
      versionToXForm.put( version, transformer );
    }
  }

  /**
   * getFileExtensions returns a list of file extensions.
   * The formatPrefs have inside them content types like "audio/basic au".
   * Thus the real file extension starts after the first blank.
   * <p>
   *
   * @param formatPrefs a String[] instance
   * @return an String[] instance
   */
  private String[] getFileExtensions( String[] formatPrefs )
  {
    Vector v = new Vector();
    for ( int i = 0; i < formatPrefs.length; i = i + 1)
    {
      String formatStr = formatPrefs[i];
      int index = formatStr.indexOf(' ');
      if (index>=0)
      {
        String extn = formatStr.substring( index + 1);
        extn = extn.trim();
        if (extn.length()>0) 
        {
          v.add(extn);
        }
      }
    }
    String[] fileExtns = new String[v.size()];
    fileExtns = (String[]) v.toArray(fileExtns);    
    return fileExtns;
  }

  /**
   * Called at the start of most getters. While results are being processed, the full profile is
   * loaded once even with autoreload off. With autoreload on, it re-reads whenever the full load
   * has not run or the file is newer than the last read. Synchronized so two threads cannot
   * re-read the same device at once.
   */
  private synchronized void reload()
  {
    SdkServiceContext sc = SdkTranscoder.lookupServiceContext();
   
    if(sc != null)
    {
      boolean processingResult = sc.isProcessingResult();
      if (processingResult && !initAll)
      {
        try { initAll(); } // some portion of the attributes may be needed during output processing, so load all if not loaded yet
        catch ( SdkException ignore ) { }
      }
    }
    
    if ( !autoreload )
    {
      return;
    }

    // lastModified records when the file was read, not the file's own time stamp. Only a file
    // changed after the last read triggers another load.
    Date fileLastModified = new Date( xmlFile.lastModified() );
    if ((!initAll) || fileLastModified.after( lastModified ))
    {
      try
      {
        initAll();          // reload may need to re-init more fields
        // Runs only after a successful load, so device identification is rebuilt from a complete profile.
        SdkDeviceIdentification.getInstance().reInitialize();
      }
      catch ( SdkException e )
      {
        Logger.getInstance().logError("Could not reload device profile " + xmlFile + ": " + e.getMessage());
      }
    }
  }

  /**
   * Get the prolog string, if any, to be sent to the device.
   * 
   * @return The prolog string for this device.
   */
  public String getProlog()
  {
    reload();
    return DeviceV2Util.getAttributeString( this, "Prolog" );
  }

  /**
   * Get the number of screen columns for the device.
   * 
   * @return The screen columns for this device.
   */
  public int getScreenColumns()
  {
    reload();
    return DeviceV2Util.getAttributeInt( this, "DeviceWidth" );
  }

  /**
   * Get the widh of the screen for the device.
   * 
   * @return The width of the screen for this device.
   */
  public int getScreenWidth()
  {
    reload();
    return DeviceV2Util.getAttributeInt( this, "DeviceWidth" );
  }

  /**
   * Get the number of rows in the screen of the device.
   * 
   * @return The rows on the screen for this device.
   */
  public int getScreenRows()
  {
    reload();
    return DeviceV2Util.getAttributeInt( this, "DeviceHeight" );
  }

  /**
   * Get the height of the screen of the device.
   * 
   * @return The height of the screen for this device.
   */
  public int getScreenHeight()
  {
    reload();
    return DeviceV2Util.getAttributeInt( this, "DeviceHeight" );
  }

  /**
   * Get the mime type of the device
   * 
   * @return The mime type supported by the device.
   */
  public String getMimeType()
  {
    reload();
    return DeviceV2Util.getAttributeString( this,
                                      "DefaultMarkupLanguage" );
  }

  /**
   * Get the encoding supported by the device.
   * 
   * @return The encoding supported by the device.
   */
  public String getEncoding()
  {
    reload();
    return DeviceV2Util.getAttributeString( this,
                                      "Accept_Charset" );
  }

  /**
   * Is the device Voice Capable ?
   * 
   * @return True if the device can handle Voice calls.
   */
  public boolean isVoiceCapable()
  {
    reload();
    return DeviceV2Util.getAttributeBoolean( this,
                                       "VoiceCallCapable" );
  }
  
  /**
   * Tells whether this device supports the ampersand entity
   * (ie &amp;amp;) in URLs.
   * 
   * @return True if the device can handle AmpersandEntity rendering.
   */
  public boolean isSupportsAmpersandEntity()
  {
    reload();
    return DeviceV2Util.getAttributeBoolean( this,
                                       "SupportsAmperSandEntity" );
  }

  /**
   * Device's capability of rendering relative URLS.
   * 
   * @return True if the device can handle relative URL's.
   */
  public boolean isSupportsRelativeURL()
  {
    reload();
    return DeviceV2Util.getAttributeBoolean( this,
                                       "SupportsRelativeURL");
  }

  /**
   * This returns a list of file extensions to represent the file formats
   * that the device can handle for audio.
   * The formatPrefs have inside them content types like "audio/basic au".
   * The extension is the text after the first blank.
   * <p>
   *
   * @return an String[] instance
   */
  public String[] getAudioFileExtensions()
  {
    return getFileExtensions( getAudioFormatPreferences() );
  }

  /**
   * This returns a list of file extensions to represent the file formats
   * that the device can handle for image.
   * The formatPrefs have inside them content types like "image/gif gif".
   * The extension is the text after the first blank.
   * <p>
   *
   * @return an String[] instance
   */
  public String[] getImageFileExtensions()
  {
    return getFileExtensions( getImageFormatPreferences() );
  }

  /**
   * Is the device Image Capable ?
   * 
   * @return True if the device can handle Images.
   */
  public boolean isImageCapable()
  {
    // Image capabilty is indicated either by the
    // ImageCapable deliveryContextAttribute or by the ImageContentTypes
    // that the device supports.
    reload();
    boolean imgCapAttr = DeviceV2Util.getAttributeBoolean( this, "ImageCapable" );
    if (imgCapAttr==false)
    {
      // See if there are image content types
      String[] lov = DeviceV2Util.getAttributeLov( this, "ImageContentTypes");
      if (lov.length==0)
      {
        return false;
      }
      else
      {
        return true;
      }
    }
    else
    {
      return imgCapAttr;
    }
  }

  /**
   * No. of bits per pixels for images supported.
   * 
   * @return No. of bits per pixels for images supported.
   */
  public int getBitsPerPixel()
  {
    reload();
    return DeviceV2Util.getAttributeInt( this,
                                   "BitsPerPixel");
  }

  /**
   * Is the device Color Capable ?
   * 
   * @return True if the device can handle Colors.
   */
  public boolean isColorCapable()
  {
    reload();
    return DeviceV2Util.getAttributeBoolean( this,
                                       "ColorCapable");
  }

  /**
   * Get the name of the device.
   * 
   * @return The name of the device.
   */
  public String getName()
  {
    reload();
    return name;
  }

  /**
   * Get the value of a particular Delivery Context Attribute, whose data type
   * is Boolean.
   * 
   * @param name The named attribute.
   * @return The boolean value of the named attribute.
   */
  public boolean getDeliveryContextAttributeBoolean(String name)
  {
    return DeviceV2Util.getAttributeBoolean( this, name );
  }

  /**
   * Get the value of a particular Delivery Context Attribute, whose data type
   * is String.
   * 
   * @param name The named attribute.
   * @return The string value of the named attribute.
   */
  public String getDeliveryContextAttributeString(String name)
  {
    return DeviceV2Util.getAttributeString( this, name );
  }

  /**
   * Get the value of a particular Delivery Context Attribute, whose data type 
   * is int.
   * 
   * @param name The named attribute.
   * @return The int value of the named attribute.
   */
  public int getDeliveryContextAttributeInt(String name)
  {
    return DeviceV2Util.getAttributeInt( this, name );
  }

  /**
   * Get the value of a particular Delivery Context Attribute, whose data 
   * type is String[].
   * 
   * @param name The named attribute.
   * @return The String[] value of the named attribute.
   */
  public String[] getDeliveryContextAttributeLov(String name)
  { 
    return DeviceV2Util.getAttributeLov(this, name);
  }

  public RtDevice getRtDevice()
  {
    return emptyRtDevice;
  }

  /**
   * Gives one RtDevice per session, created and provisioned from the first request and stored
   * under RT_DEVICE. Without a request, a service context or a session, it returns the shared
   * unprovisioned emptyRtDevice. Synchronized so two requests of one session on this device cannot
   * both create and provision one.
   */
  public synchronized RtDevice getRtDevice(HttpServletRequest request)
  {
    if(request == null)
      return getRtDevice();

    SdkServiceContext sc = SdkTranscoder.lookupServiceContext();
    if(sc == null)
      return getRtDevice();

    SdkSession session = sc.getSdkSession();
    if(session == null)
      return getRtDevice();

    RtDevice rtDevice = (RtDevice)session.getAttribute(RT_DEVICE);

    if(rtDevice == null)
    {
      rtDevice = new SdkRtDeviceImpl(this);
      AttributesProvisionDriverImpl.getInstance().provision(new AttributesProvisionContextImpl(request),
                                                            rtDevice);
      session.setAttribute(RT_DEVICE, rtDevice);
    }

    return rtDevice;
  }

  /**
   * Only SdkRequestWrapper requests get a runtime device. Any other XRequest yields null, not
   * emptyRtDevice.
   */
  public XRtDevice getXRtDevice(XRequest request)
  {
    if(request instanceof SdkRequestWrapper)
      return getRtDevice((SdkRequestWrapper)request);
    else
      return null;
  }

  public Device getDevice()
  {
    return null;
  }

  /**
   * Created on first use and then reused. Synchronized so only one adapter is ever built.
   */
  public synchronized MediaQueriable getMediaQueriable()
  {
    if(null == mediaQueriable)
    {
      mediaQueriable = new SdkMediaQueriableAdapterImpl(this);
    }
    return mediaQueriable;
  }

  public XDevice getXDevice()
  {
    return this;
  }

  /**
   * Get the content type accepted by this device, made of the mime type
   * and the encoding of the device.
   *
   * @return a String instance
   */
  public String getContentType()
  {
    reload();

    // TODO:handle multiple values
    return getMimeType()+"; charset="+getEncoding();
  }

  /**
   * Splits a dotted version into exactly three ints and fills missing parts with 0, so "1.2" gives
   * {1,2,0}. More than three parts throws ArrayIndexOutOfBoundsException, and a non-numeric part
   * throws NumberFormatException.
   */
  private static int[] getVersionInfo(String version)
  {
    int[] versionInfo = new int[3];
    for ( int i = 0; i < 3; i++ )
    {
      versionInfo[i] = 0;
    }
    
    StringTokenizer st = new StringTokenizer( version, "." );
    int i = 0;
    while (st.hasMoreTokens()) 
    {
      versionInfo[i++] = Integer.parseInt(st.nextToken());
    }
    return versionInfo;
  }

  public Transformer findTransformer(String languageVersion,
                                     MarkupLanguage markupLanguage)
  {
    int[] argVersionInfo = getVersionInfo(languageVersion);
    HashMap versionToXForm =
        (HashMap) markupToVersion.get( markupLanguage );

    Set xformSet = versionToXForm.keySet();
    int numOfXForm = xformSet.size();
    int[][] XForms = new int[numOfXForm][];

    Object[] objects = xformSet.toArray();
    for (int i = 0; i < numOfXForm; i++)
    {
      XForms[i] = getVersionInfo((String)objects[i]);
    }

    boolean majorVersionMatch = false;
    boolean minorVersionMatch = false;
    boolean custVersionMatch = false;
    int maxCustNum = -1;
    int maxMinorNum = -1;
    int minCustNum = Integer.MAX_VALUE;
    int minMinorNum = Integer.MAX_VALUE;

    for (int i = 0; i < numOfXForm; i++)
    {
      if (XForms[i][0] == argVersionInfo[0])
      {
        majorVersionMatch = true;
        if (XForms[i][1] == argVersionInfo[1])
        {
          minorVersionMatch = true;
        }
        else if (XForms[i][1] < argVersionInfo[1])
        {
          if (XForms[i][1] > maxMinorNum)
          {
            maxMinorNum = XForms[i][1];
          }
        }
        else if (XForms[i][1] < minMinorNum)
        {
          minMinorNum = XForms[i][1];
        }
      }
    }
    int minorUsed = minorVersionMatch ? argVersionInfo[1]
                  : (minMinorNum != Integer.MAX_VALUE ? minMinorNum : maxMinorNum);
    for (int i = 0; i < numOfXForm; i++)
    {
      if (XForms[i][0] == argVersionInfo[0] && XForms[i][1] == minorUsed)
      {
        if (XForms[i][2] == argVersionInfo[2])
        {
          custVersionMatch = true;
        }
        else if (XForms[i][2] < argVersionInfo[2])
        {
          if (XForms[i][2] > maxCustNum)
          {
            maxCustNum = XForms[i][2];
          }
        }
        else if(XForms[i][2] < minCustNum)
        {
          minCustNum = XForms[i][2];
        }
      }
    }
    if (majorVersionMatch == false)
    {
      Logger.getInstance().logError("Could not find any transformers that match major version " +
                                    argVersionInfo[0] + ", returning null.");
      return null;
    }

    String versionUsed = argVersionInfo[0] + ".";
    if (minorVersionMatch)
    {
      versionUsed = versionUsed + argVersionInfo[1] + ".";
    }
    else if (minMinorNum != Integer.MAX_VALUE)
    {
      versionUsed = versionUsed + minMinorNum + ".";
    }
    else if (maxMinorNum != -1)
    {
      versionUsed = versionUsed + maxMinorNum + ".";
    }
   
    if (custVersionMatch)
    {
      versionUsed = versionUsed + argVersionInfo[2];
    }
    else if (minCustNum != Integer.MAX_VALUE)
    {
      versionUsed = versionUsed + minCustNum;
    }
    else if (maxCustNum != -1)
    {
      versionUsed = versionUsed + maxCustNum;
    }
   
    Logger.getInstance().logDebug("Transformer version used: " + versionUsed);
    Transformer xform = (Transformer)versionToXForm.get( versionUsed );
    // versionUsed always has three parts, so a key registered as "1.3" is only reached here:
    // "1.3.0" is cut to its first three characters, "1.3". The cut assumes one-digit major and
    // minor numbers.
    if (xform == null && versionUsed.endsWith(".0"))
    {
      xform = (Transformer)versionToXForm.get( versionUsed.substring(0,3));
    }
    return xform;
  }

  /**
   * Get the transformer, given the markup language version and the markup language.
   * 
   * @param languageVersion transformer for this language version is returned
   * @param markupLanguage transformer for this language is returned
   * @return the transformer of the specified version and language
   */
  public synchronized Transformer getTransformer( String languageVersion, MarkupLanguage markupLanguage )
  {
    if (!initAll)
    {
      try
      {
        initAll();            // need the mapping info
      }
      catch ( SdkException e)
      {
        // ignore error for now
      }
    }
    Transformer transformer = null;

    HashMap versionToXForm = 
      (HashMap) markupToVersion.get( markupLanguage );
    if ( versionToXForm != null )
    {
      transformer = 
        (Transformer) versionToXForm.get( languageVersion );
      if ( transformer == null )
      {
        transformer = findTransformer(languageVersion, markupLanguage);
      }
    }

    return transformer;
  }

  /**
   * Get the user agent strings listed for this device.
   *
   * @return a String[] instance
   */
  public String[] getUserAgents()
  {
    reload();
    return userAgents;
  }

  /**
   * Get the supported language versions for a given markup language.
   * This implementation always returns an empty array.
   *
   * @param markupLanguage current markupLanguage
   * @return a String[] instance
   */
  public String[] getSupportedLanguageVersions(MarkupLanguage markupLanguage)
  {
    return new String[0];
  }

  /**
   * Get the XML Error page for this device.
   * 
   * @return The XML element representing the erro page for this device.
   */
  public Element getXMLErrorPage()
  { 
    reload();
    return errorPage;
  }

  /**
   * Get the XML Login page for this device.
   *
   * @return The XML element representing the login page for this device.
   */
  public Element getXMLLoginPage()
  {
    reload();
    return loginPage; 
  }

  /**
   * Gets a delivery context attribute.
   * 
   * @param name name of the delivery context attribute
   * @return a delivery context attribute
   */
  public DeliveryContextAttribute getDeliveryContextAttribute(String name)
  {
    reload();
    return (DeliveryContextAttribute)deliveryContextAttrs.get(name);
  }

  /**
   * Get the default stylesheet for this device.
   *
   * @return a CSS StyleSheet
   */
  public CSSStyleSheet getCSSStyleSheet()
  {
    CSSStyleSheet cssStyleSheet = null;
    try
    {
      String stylesheetString =  Util.getFileContentFromClassPath("Style/default.css");
      cssStyleSheet = CSSUtil.createStyleSheet( stylesheetString, "User Agent StyleSheet" );
    }
    catch ( Exception ex)
    { // Tolerate the case with stylesheet missing
      cssStyleSheet = null;
    }
    return cssStyleSheet;
  }

  /**
   * Gets the device category name; for example, Cell Phone, Desktop Browser,
   * etc.
   * 
   * @return The name of the device category.
   */
  public synchronized String getDeviceCategoryName()
  {
    if (!initAll)
    {
      try
      {
        initAll();            // need the device class attribute
      }
      catch ( SdkException e)
      {
        // ignore error for now
      }
    }
    return DeviceV2Util.getAttributeString( this, "DeviceClass" );
  }

  /**
   * getMediaType returns the <A HREF=
   * "http://www.w3.org/TR/CSS21/media.html#media-types">
   * W3C media type</A> of the device.
   * 
   * @return a W3C media type value 
   */
  public String getMediaType()
  {
    reload();
    return DeviceV2Util.getAttributeString(this, "Media");
  }

  /**
   * Tells whether the device has the given media type.
   * @see <A HREF=
   * "http://www.w3.org/TR/CSS21/media.html#media-types">W3C media type</A>
   * 
   * @param mediaType An String instance
   * @return a boolean instance
   */
  public boolean isMediaType(String mediaType)
  {
    // A null mediaType gives false rather than comparing with the device's value.
    return mediaType != null && mediaType.equals(getMediaType());
  }

  /**
   * return a media feature value as integer.
   * @param name name of the media feature
   * @return int
   */
  public int getMediaFeatureInteger(String name) 
  {
    return getMediaQueriable().getMediaFeatureInteger(name);
  }

  /**
   * return a media feature value as double
   * @param name name of the media feature
   * @param unit unit of the return value
   * @return double
   */
  public double getMediaFeatureLength(String name, String unit)
  {
    return getMediaQueriable().getMediaFeatureLength(name, unit);
  }
  
  /**
   * return a media feature value as a boolean
   * @param name name of the media feature
   * @return boolean
   */
  public boolean getMediaFeatureBoolean(String name)
  {
    return getMediaQueriable().getMediaFeatureBoolean(name);
  }

  /**
   * return a media feature value as a String
   * @param name name of the media feature
   * @return String
   */
  public String getMediaFeatureString(String name)
  {
    return getMediaQueriable().getMediaFeatureString(name);
  }

  /**
   * return a media feature value as a String set
   * @param name name of the media feature
   * @return String
   */
  public HashSet getMediaFeatureSet(String name)
  {
    return getMediaQueriable().getMediaFeatureSet(name);
  }
  
  /**
   * getAudioFormatPreferences returns the audio formats preference list for this device,
   * taken from the "AudioContentTypes" attribute.
   * <p>
   * 
   * Each entry is a MIME type optionally followed by an extension, for example
   * "audio/basic au".
   * <p>
   * 
   * @return an String[] instance
   */
  public String[] getAudioFormatPreferences()
  {
    reload();
    return DeviceV2Util.getAttributeLov(this, "AudioContentTypes");
  }

  /**
   * getImageFormatPreferences returns the image formats preference list,
   * taken from the "ImageContentTypes" attribute.
   * <p>
   * 
   * Each entry is a MIME type optionally followed by an extension, for example
   * "image/gif gif".
   * <p>
   *
   * @return an String[] instance
   */
  public String[] getImageFormatPreferences()
  {
    reload();
    return DeviceV2Util.getAttributeLov(this, "ImageContentTypes");
  }

  /**
   * <p>This method returns the video formats preference list the device can support.</p>
   *
   * @return an String[] instance
   */
  public String[] getVideoFormatPreferences()
  {
    reload();
    return DeviceV2Util.getAttributeLov(this, "VideoContentTypes");
  }

  /**
   * The getMaxDocSize method returns the size of the largest
   * content supported by the device.
   * <p>
   *
   * @return an int instance
   */
  public int getMaxDocSize()
  {
    reload();
    return DeviceV2Util.getAttributeInt(this, "MaxDocSize");
  }

  public XDeliveryContextAttribute getXDeliveryContextAttribute(String name)
  {
    reload();
    return (XDeliveryContextAttribute)deliveryContextAttrs.get(name);
  }


  /**
   * This class extends the base class to complete implementation of it's methods to
   * satisfy the functionality needed in Panama.
   */
  public class SdkMediaQueriableAdapterImpl extends MediaQueriableAdapter
  {
    public SdkMediaQueriableAdapterImpl(DeviceV2 peer)
    {
      super(peer);
    }

    public String getMatchingAttributeName(String feature)
      throws IllegalArgumentException
    {
      return MediaMetaData.getInstance().getDeliveryContextAttributeName(feature);
    }

    /**
     * Reads the media type through the device, so the device's reload runs first.
     */
    public String getMediaType()
    {
      SdkDeviceV2 deviceV2 = (SdkDeviceV2)getPeer();
      return deviceV2.getMediaType();
    }
  }
}

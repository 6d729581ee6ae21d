/*
 * Collects the string keys for device and delivery-context attributes as constants in one
 * interface, so other code can refer to a key by a Java name instead of repeating its literal. It
 * holds no methods and no state, and only the string values matter; most constant names are the
 * upper-cased form of their value. Every field is a compile-time constant, so code that references
 * one gets the value copied in when it is compiled. A changed value therefore takes effect
 * elsewhere only after those callers are recompiled.
 */
package oracle.panama.xhtml;

/**
 * Fields in an interface are implicitly public, static and final, so the modifiers on each line
 * add nothing; implementing this interface only brings the names into scope.
 */
public interface DeviceAttr {

   /**
    * Values are case-sensitive Java strings and mostly start with a capital letter, so a key
    * compared with String.equals must match exactly; for example "Vendor" and "vendor" are
    * different strings.
    */
   public final static String VENDOR = "Vendor";
   public final static String MODEL = "Model";
   public final static String DEVICECLASS = "DeviceClass";
   public final static String MEDIA = "Media";
   /**
    * Unlike its neighbours, this value starts with a lower-case letter, "deviceTag", so it cannot
    * be formed by capitalising the constant name.
    */
   public final static String DEVICETAG = "deviceTag";
   /**
    * Width and height come as separate keys in two forms: the DeviceWidth/DeviceHeight pair and
    * the DeviceCharWidth/DeviceCharHeight pair.
    */
   public final static String DEVICEWIDTH = "DeviceWidth";
   public final static String DEVICEHEIGHT = "DeviceHeight";
   public final static String DEVICECHARWIDTH = "DeviceCharWidth";
   public final static String DEVICECHARHEIGHT = "DeviceCharHeight";
   public final static String PIXELPITCH = "PixelPitch";
   public final static String DEFAULTFONTSIZE = "DefaultFontSize";
   public final static String GRID = "Grid";
   /**
    * Keys ending in "Capable" are distinct strings from similarly named ones elsewhere in the
    * list, for example "ImageCapable" here versus "GraphicsCapable" further down.
    */
   public final static String IMAGECAPABLE = "ImageCapable";
   public final static String VIDEOCAPABLE = "VideoCapable";
   public final static String CAMERACAPABLE = "CameraCapable";
   public final static String COLORCAPABLE = "ColorCapable";
   public final static String BROWSERCAPABLE = "BrowserCapable";
   public final static String PAGEDMEDIA = "PagedMedia";
   public final static String BITSPERPIXEL = "BitsPerPixel";
   public final static String MAXDOCSIZE = "MaxDocSize";
   public final static String TEXTINPUTCAPABLE = "TextInputCapable";
   public final static String NUMBEROFSOFTKEYS = "NumberOfSoftKeys";
   public final static String KEYBOARD = "Keyboard";
   public final static String OPERATINGSYSTEM = "OperatingSystem";
   public final static String PROCESSOR = "Processor";
   public final static String BLUETOOTHCAPABLE = "BluetoothCapable";
   public final static String GPSCAPABLE = "GPSCapable";
   public final static String MEMORY = "Memory";
   public final static String EXPANSIONSLOTS = "ExpansionSlots";
   public final static String MARKUPLANGUAGES = "MarkupLanguages";
   public final static String PROLOG = "Prolog";
   /**
    * The value spells "AmperSand" with a capital S in the middle, which the all-upper-case
    * constant name hides, so copy the value, not the name, when writing the key by hand.
    */
   public final static String SUPPORTSAMPERSANDENTITY = "SupportsAmperSandEntity";
   public final static String MANUFACTURERBROWSER = "ManufacturerBrowser";
   public final static String SUPPORTSRELATIVEURL = "SupportsRelativeURL";
   public final static String SUPPORTSCOOKIE = "SupportsCookie";
   public final static String MESSAGINGBASED = "MessagingBased";
   public final static String IMAGETEXTALIGNMENT = "ImageTextAlignment";
   public final static String TABLESCAPABLE = "TablesCapable";
   public final static String ROWSPANCAPABLE = "RowspanCapable";
   public final static String COLSPANCAPABLE = "ColspanCapable";
   public final static String NESTEDTABLESCAPABLE = "NestedTablesCapable";
   public final static String WIDTHCONTROLCAPABLE = "WidthControlCapable";
   public final static String HEIGHTCONTROLCAPABLE = "HeightControlCapable";
   public final static String WIDTHSUPPORTSPERCENTAGE = "WidthSupportsPercentage";
   public final static String AUDIOCONTENT = "AudioContent";
   public final static String EMAILCAPABLE = "EmailCapable";
   public final static String VOICECALLCAPABLE = "VoiceCallCapable";
   public final static String ADDRESSBOOKCAPABLE = "AddressBookCapable";
   public final static String DEFAULTMARKUPLANGUAGE = "DefaultMarkupLanguage";
   public final static String ACCEPT = "Accept";
   /**
    * This value uses an underscore, "Accept_Charset", while MMSACCEPTCHARSET further down has
    * none, "MmsAcceptCharset".
    */
   public final static String ACCEPT_CHARSET = "Accept_Charset";
   public final static String IMAGECONTENTTYPES = "ImageContentTypes";
   public final static String VIDEOCONTENTTYPES = "VideoContentTypes";
   public final static String VIDEOMODE = "VideoMode";
   public final static String AUDIOCONTENTTYPES = "AudioContentTypes";
   public final static String BROWSERCOLORCAPABLE = "BrowserColorCapable";
   public final static String FONTFAMILYCAPABLE = "FontFamilyCapable";
   public final static String FONTSIZECAPABLE = "FontSizeCapable";
   public final static String FONTWEIGHTCAPABLE = "FontWeightCapable";
   public final static String FONTFAMILY = "FontFamily";
   public final static String REVERSEENTITYMAP = "ReverseEntityMap";
   public final static String DELIVERYTYPES = "DeliveryTypes";
   public final static String BANDWIDTH = "Bandwidth";
   /**
    * The value reads "SupportBookmark", without the s that the neighbouring "Supports..." keys
    * carry, matching its constant name.
    */
   public final static String SUPPORTBOOKMARK = "SupportBookmark";
   public final static String SUPPORTSWAPSETTING = "SupportsWapSetting";
   public final static String SUPPORTSMMSSETTING = "SupportsMmsSetting";
   public final static String SUPPORTSSYNCSETTING = "SupportsSyncSetting";
   public final static String SUPPORTSNOKIAEMAILSETTING = "SupportsNokiaEmailSetting";
   public final static String SUPPORTSOTAEMAILSETTING = "SupportsOTAEmailSetting";
   public final static String PAGERMAXSIZE = "PagerMaxSize";
   public final static String NUMERICPAGER = "NumericPager";
   public final static String PAGERSUPPORTSSUBJECT = "PagerSupportsSubject";

   /**
    * Three message-size keys exist with different spellings: "MessageSizeLimit",
    * "EMSMessageSizeLimit" and, further down, "MmsMaxMessageSize".
    */
   public final static String MESSAGESIZELIMIT = "MessageSizeLimit";
   public final static String NOKIASMARTMESSAGINGCAPABLE = "NokiaSmartMessagingCapable";
   public final static String RINGTONECAPABLE = "RingtoneCapable";
   public final static String OPERATORLOGOCAPABLE = "OperatorLogoCapable";
   public final static String VCARDCAPABLE = "VCardCapable";
   public final static String VCALENDARCAPABLE = "VCalendarCapable";
   public final static String GRAPHICSCAPABLE = "GraphicsCapable";
   public final static String URLCAPABLE = "URLCapable";
   public final static String EMSMESSAGESIZELIMIT = "EMSMessageSizeLimit";
   public final static String EMSVCARDCAPABLE = "EMSVCardCapable";
   public final static String EMSVCALENDARCAPABLE = "EMSVCalendarCapable";

   public final static String SUPPORTSMIME = "SupportsMime";
   public final static String SUPPORTSPOP3 = "SupportsPOP3";
   public final static String SUPPORTSIMAP4 = "SupportsIMAP4";
   public final static String SUPPORTSPIMAP = "SupportsPIMAP";
   public final static String MAILTOSUPPORTSSUBJECT = "MailtoSupportsSubject";
   public final static String MAILTOSUPPORTSBODY = "MailtoSupportsBody";
   public final static String SUPPORTSIMPS = "SupportsIMPS";
   public final static String SUPPORTSSMSCHAT = "SupportsSMSChat";
   public final static String IMPROVIDERNAME = "IMProviderName";
   public final static String SMILLAYOUTCAPABLE = "SmilLayoutCapable";
   public final static String MMSMAXMESSAGESIZE = "MmsMaxMessageSize";
   /**
    * The resolution has both a combined key and separate Width and Height keys on the next two
    * lines.
    */
   public final static String MMSMAXIMAGERESOLUTION = "MmsMaxImageResolution";
   public final static String MMSMAXIMAGERESOLUTIONWIDTH = "MmsMaxImageResolutionWidth";
   public final static String MMSMAXIMAGERESOLUTIONHEIGHT = "MmsMaxImageResolutionHeight";
   public final static String MMSACCEPT = "MmsAccept";
   public final static String MMSACCEPTCHARSET = "MmsAcceptCharset";
 


   public final static String MULTIMEDIAAUDIOFORMATS = "MultimediaAudioFormats";
   public final static String MULTIMEDIAIMAGEFORMATS = "MultimediaImageFormats";
   public final static String MULTIMEDIAVIDEOFORMATS = "MultimediaVideoFormats";
   public final static String SYNCMLCAPABLE = "SyncMLCapable";
   /**
    * These four values start lower-case ("syncCalendar" and so on), unlike "SyncMLCapable" just
    * above.
    */
   public final static String SYNCCALENDAR = "syncCalendar";
   public final static String SYNCCONTACTS = "syncContacts";
   public final static String SYNCTASKS = "syncTasks";
   public final static String SYNCNOTES = "syncNotes";
   public final static String TEXTTOSPEECH = "TextToSpeech";
   public final static String SPEECHGRAMMAR = "SpeechGrammar";
   public final static String RECORDSPEECH = "RecordSpeech";
   public final static String CALLCONTROLCAPABLE = "CallControlCapable";
   public final static String GRAMMARCONTENTTYPES = "GrammarContentTypes";
   public final static String RECORDINGENCODINGTYPE = "RecordingEncodingType";
   public final static String SUPPORTSLOCALSTORAGE = "SupportsLocalStorage";

   /**
    * Each value is the prefix "MimeType-" followed by a name whose casing varies ("TexttoVoice"
    * versus "TextToDTMF"), so the exact strings must be kept.
    */
   public final static String MIMETYPE_TEXTTOVOICEGRAMMAR = "MimeType-TexttoVoiceGrammar";
   public final static String MIMETYPE_OGSTOVOICEGRAMMAR = "MimeType-OgsToVoiceGrammar";
   public final static String MIMETYPE_TEXTTODTMFGRAMMAR = "MimeType-TextToDTMFGrammar";
   public final static String MIMETYPE_OGSTODTMFGRAMMAR = "MimeType-OgsToDTMFGrammar";
   
   /**
    * Each value is the prefix "MimeMap-" followed by a MIME type such as "application/srgs+xml",
    * so the slash and plus sign are part of the key text.
    */
   public final static String MIMEMAP_APPLICATION_SRGS_XML=  "MimeMap-application/srgs+xml";
   public final static String MIMEMAP_APPLICATION_X_ABNF = "MimeMap-application/x-abnf";
   public final static String MIMEMAP_APPLICATION_X_GSL="MimeMap-application/x-gsl";
   public final static String MIMEMAP_APPLICATION_X_JSGF="MimeMap-application/x-jsgf";
   public final static String MIMEMAP_APPLICATION_X_DTMF="MimeMap-application/x-dtmf";
   public final static String MIMEMAP_APPLICATION_X_WATSON="MimeMap-application/x-watson";
   public final static String MIMEMAP_APPLICATION_X_SWI="MimeMap-application/x-swi";
   /**
    * The Java and JVM keys close the list; a new key needs a new constant with a new value, since
    * nothing here enumerates the constants.
    */
   public final static String JAVACAPABLE = "JavaCapable";
   public final static String JAVAPLATFORM = "JavaPlatform";
   public final static String JVMVERSION = "JVMVersion";
   public final static String JAVAPROFILE = "JavaProfile";
   public final static String JAVAPROVISIONPROTOCOL = "JavaProvisionProtocol";
   public final static String JAVAMAXDOWNLOADSIZE = "JavaMaxDownloadSize";
   public final static String JVMHEAPSIZE = "JVMHeapSize";

   


}

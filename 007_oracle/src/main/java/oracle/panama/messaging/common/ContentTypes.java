/*
 * Holds the MIME content-type strings that label message payloads. The class has no state or
 * methods, so other code only reads these constants. Several of them repeat, as separate literals,
 * the MIME field of a payload class in this package.
 */
package oracle.panama.messaging.common;

/**
 * ContentTypes defines the MIME content type constants used for messages.
 */
public class ContentTypes
{
	public static final String URL               = "application/oracle.url";
	public static final String MOBILE_XML        = "application/oracle.mobile-xml";
	public static final String MOBILE_XML_URL    = "application/oracle.mobile-xml.url";
	public static final String MOBILE_XML_URL_REMOTE
                                                 = "application/oracle.mobile-xml.url-remote";
	public static final String WAP_SETTINGS      = "application/x-wap-prov.browser-settings";
	public static final String RING_TONE         = "application/ota_ringtone";
  	public static final String GRAPHICS          = "application/ota_graphics";
  	public static final String WAP_PUSH          = "application/wap_push";
  	/**
  	 * Same string as EncodedSMS.MIME; the two are separate literals, so a change to one must be
  	 * made to the other to keep them equal.
  	 */
  	public static final String ENCODED_SMS       = "application/encoded-ems";
  	public static final String EMS               = "application/ems";            // raw EMS data
  	
  	/**
  	 * The three MM1 types share the application/oracle.mms- prefix and differ only in their last
  	 * word.
  	 */
  	public static final String MM1_NOTIFICATION	 = "application/oracle.mms-notification";
  	public static final String MM1_DELIVERY_REPORT 
  								 = "application/oracle.mms-deliveryreport";
  	public static final String MM1_READ_REPORT	 = "application/oracle.mms-readreport";
  	
  	public static final String VCARD             = "text/x-vCard";	
  	/**
  	 * Same string as EmailSetting.MIME, held as its own literal.
  	 */
  	public static final String EMAIL_SETTING     = "text/x-emailsetting";
	public static final String VCALENDAR         = "text/x-vCalendar";
	public static final String SYNC_SETTING      = "application/x-prov.syncset+wbxml";
	/**
	 * Same string as Bookmark.MIME; Bookmark keeps its own copy rather than referring to this
	 * constant.
	 */
	public static final String BOOKMARK          = "application/x-wap-prov.browser-bookmarks";
	
	/**
	 * this content type is used to deliver voice notification data
	 */
	public static final String VOICE_URL         = 
							"application/oracle.voice-notification.url";
}

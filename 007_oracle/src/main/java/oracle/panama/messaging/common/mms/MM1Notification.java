package oracle.panama.messaging.common.mms;

/**
 * The MM1Notification class is used to handle MMS Notification Indications,
 * ie: when an MMS is waiting on the MMSC for you to pick up from a server somewhere. 
 */
public class MM1Notification extends MM1Message
{
	// Simple MIME type for notifications
	public static final String MIME = "application/oracle.mms-notification";

	/**
	 * MM1Notification constructor: sets the message type to "m-notification-ind"
	 * and message class to "personal"
	 */
	public MM1Notification()
	{
		// This message is a m-notification-ind and personal by default
		setMessageType(V_MM1_NOTIFICATION_IND);
		// The class is stored as its numeric code "80", not as the name "Personal".
		setHeader(K_MESSAGE_CLASS, V_MESSAGE_CLASSES_I[V_MESSAGE_CLASS_PERSONAL]);
		setContentType(MIME);
	}
		
	/**
	 * Sets the message class to be attached to the notification.
	 * @param cls the message class to use; can be anything from V_MESSAGE_CLASS_PERSONAL
	 * to V_MESSAGE_CLASS_AUTO or from 80 to 83. Ignored if out of bounds.
	 */	
	public void setMessageClass(int cls)
	{
		// Two ranges are accepted: constant indexes 0-3, which are mapped through the code table,
		// and raw codes 80-83, which are written as they are. Any other value leaves the header as
		// it was.
		if(cls >= 0 && cls <= 3)
			setHeader(K_MESSAGE_CLASS, V_MESSAGE_CLASSES_I[cls]);
		else if(cls >= 80 && cls <= 83)
			setHeader(K_MESSAGE_CLASS, String.valueOf(cls));
	}

	/**
	 * Sets the message class to be attached to the notification.
	 * @param cls the message class to use; can be anything from V_MESSAGE_CLASS_PERSONAL
	 * to V_MESSAGE_CLASS_AUTO or from 80 to 83. Defaults to personal if not matching.
	 */	
	public void setMessageClass(String cls)
	{		
		// Try first to parse it as a number, then match by name
		try
		{
			// A numeric string goes through the int overload, so "1" and "81" both give "81". An
			// out-of-range number such as "5" is ignored, not defaulted.
			int clsInt = Integer.parseInt(cls);
			setMessageClass(clsInt);
		}
		catch(Exception e)
		{
			// parseInt also throws on null, so a null class ends up here and is ignored.
			if(cls != null)
			{
				cls = cls.toLowerCase();
				
				// Matching is by lowercase prefix, so "Advertisement" and "ADVE" both match. Any
				// other name, including an empty string, falls back to personal.
				if(cls.startsWith("auto"))
					setHeader(K_MESSAGE_CLASS, V_MESSAGE_CLASSES_I[V_MESSAGE_CLASS_AUTO]);
				else if(cls.startsWith("adve"))
					setHeader(K_MESSAGE_CLASS, V_MESSAGE_CLASSES_I[V_MESSAGE_CLASS_ADVERTISEMENT]);
				else if(cls.startsWith("info"))
					setHeader(K_MESSAGE_CLASS, V_MESSAGE_CLASSES_I[V_MESSAGE_CLASS_INFORMATIONAL]);
				else
					setHeader(K_MESSAGE_CLASS, V_MESSAGE_CLASSES_I[V_MESSAGE_CLASS_PERSONAL]);
			}
		}
	}
	
	/**
	 * Gives the notification a URI. The receiver will be able to download its content at
	 * the URI you specify.
	 * @param uri the fully qualified URI to use for download
	 */
	public void setContentLocation(String uri)
	{
		setHeader(K_CONTENT_LOCATION, uri);
	}
}

package oracle.panama.messaging.common.mms;

import java.text.SimpleDateFormat;

import oracle.panama.messaging.common.Message;

/**
 * An MMS message sent to the MMSC over MM7; its fields are headers of the message.
 */
abstract public class MM7Message extends Message
{
	// Date and time fields, as MM7 writes them
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");

	// Indexed by the V_MESSAGE_CLASS_* constants of MM1Message
	public static final String[] V_MESSAGE_CLASSES = { "Personal", "Advertisement", "Informational", "Auto" };

	public static final String[] V_CHARGED_PARTIES = { "Sender", "Recipient", "Both", "Neither", "ThirdParty" };
}

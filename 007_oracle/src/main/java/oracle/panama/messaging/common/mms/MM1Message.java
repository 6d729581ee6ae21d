/*
 * Defines the header names, value tables and shared date format for MM1-style MMS messages, built
 * on the generic Message header store. Subclasses choose a message flavor with setMessageType,
 * which turns one of the protected V_MM1_* indexes into the X-Mms-Message-Type text, then set
 * other headers through the inherited setHeader using the K_* names. The integer constants for
 * message class and flavor are positions in the matching string arrays, so each array's order must
 * stay in step with them.
 */
package oracle.panama.messaging.common.mms;

import java.text.SimpleDateFormat;

import oracle.panama.messaging.common.Message;

abstract public class MM1Message extends Message
{
	public static final String K_TRANSACTION_ID = "X-Mms-Transaction-ID";
	public static final String K_MESSAGE_CLASS = "X-Mms-Message-Class";
	public static final String K_DELIVERY_TIME = "X-Mms-Delivery-Time";
	public static final String K_SENDER_VISIBILITY = "X-Mms-Sender-Visibility";
	public static final String K_DELIVERY_REPORT = "X-Mms-Delivery-Report";
	public static final String K_READ_REPLY = "X-Mms-Read-Reply";
	public static final String K_READ_STATUS = "X-Mms-Read-Status";
	public static final String K_RETRIEVE_STATUS = "X-Mms-Retrieve-Status";
	public static final String K_RETRIEVE_TEXT = "X-Mms-Retrieve-Text";
	public static final String K_CONTENT_LOCATION = "X-Mms-Content-Location";
	
	// This function associates the given Transaction ID with this message.
	public void setTransactionId(String tid)
	{
		setHeader(K_TRANSACTION_ID, tid);
	}
		
	public static final String K_REPLY_CHARGING = "X-Mms-Reply-Charging";
	public static final String K_REPLY_CHARGING_ID = "X-Mms-Reply-Charging-ID";
	public static final String K_REPORT_ALLOWED = "X-Mms-Report-Allowed";
	public static final String K_MESSAGE_SIZE = "X-Mms-Message-Size";
	public static final String K_REPLY_CHARGING_DEADLINE = "X-Mms-Reply-Charging-Deadline";
	public static final String K_REPLY_CHARGING_SIZE = "X-Mms-Reply-Charging-Size";
	public static final String K_MESSAGE_ID = "Message-ID";
	public static final String K_PREVIOUSLY_SENT_BY = "X-Mms-Previously-Sent-By";
	public static final String K_PREVIOUSLY_SENT_DATE = "X-Mms-Previously-Sent-Date";
	
	// Constants for the values of MESSAGE_CLASS
	public static final int V_MESSAGE_CLASS_PERSONAL = 0;
	public static final int V_MESSAGE_CLASS_ADVERTISEMENT = 1;
	public static final int V_MESSAGE_CLASS_INFORMATIONAL = 2;
	public static final int V_MESSAGE_CLASS_AUTO = 3;

	// Format for accurate timestamps
	public static final SimpleDateFormat DATE_FORMAT = MM7Message.DATE_FORMAT;
	
	// Constants for various flavors of messages
	protected static final int V_MM1_REQUEST_REQ = 0;
	protected static final int V_MM1_RETRIEVE_CONF = 1;
	protected static final int V_MM1_NOTIFICATION_IND = 2;
	protected static final int V_MM1_READ_REPORT = 3;
	protected static final int V_MM1_DELIVERY_REPORT = 4;
		
	public static final String K_MESSAGE_TYPE = "X-Mms-Message-Type";
	public static final String K_MMS_VERSION = "X-Mms-MMS-Version";
	public static final String K_SUBJECT = "Subject";
	public static final String K_FROM = "From";
	public static final String K_TO = "To";
	public static final String K_CC = "Cc";
	public static final String K_BCC = "Bcc";
	public static final String K_EXPIRY = "X-Mms-Expiry";
	public static final String K_PRIORITY = "X-Mms-Priority";
	public static final String K_DATE = "Date";
	
	/**
	 * Same array object as MM7Message.V_MESSAGE_CLASSES, not a copy, so it holds whatever names
	 * that class lists; MM1Retrieve indexes it with the V_MESSAGE_CLASS_* values.
	 */
	public static final String[] V_MESSAGE_CLASSES_S = MM7Message.V_MESSAGE_CLASSES;
	/**
	 * Wire codes indexed by the V_MESSAGE_CLASS_* constants, for example
	 * V_MESSAGE_CLASS_INFORMATIONAL (2) selects "82".
	 */
	public static final String[] V_MESSAGE_CLASSES_I = { "80", "81", "82", "83" };
	/**
	 * Indexed by the V_MM1_* flavor constants; V_MM1_READ_REPORT (3) yields the single combined
	 * string "m-read-rec-ind/m-read-orig-ind".
	 */
	public static final String[] V_MESSAGE_TYPES = { "m-send-req", "m-retrieve-conf", 
		"m-notification-ind", "m-read-rec-ind/m-read-orig-ind", "m-delivery-ind" };
	public static final String[] V_MODES = { "To", "Cc", "Bcc" };
	public static final String[] V_PRIORITIES = { "High", "High", "Normal", "Low", "Low" };
	public static final String[] V_PRIORITIES_O = { "Low", "Normal", "High" };
	public static final String[] V_READ_REPLY = {"Yes", "No"};
	public static final String[] V_READ_REPORT = {"Yes", "No"};
	public static final String[] V_SENDER_VISIBILITY = {"Hide", "Show"};
	public static final String[] V_REPLY_CHARGING = {"Requested", "Requested text only", 
								  "Accepted", "Accepted text only"};
	public static final String[] V_READ_STATUS = {"Read", "Deleted without being read"};

	protected void setMessageType(int mt)
	{
		// There is no range check here: mt must be 0 to 4, otherwise the array lookup throws
		// ArrayIndexOutOfBoundsException before any header is written.
		setHeader(K_MESSAGE_TYPE, V_MESSAGE_TYPES[mt]);
	}
}

package oracle.panama.messaging.common.mms;

import java.util.Date;

/**
 * The MM1Retrieve class defines an MMS message that can be sent back to
 * the MMSC/MMSE that the message was received from. Think of it like the standard
 * generic Message but with parameters that the MMSC/MMSE expects to be in 
 * the retrieve.conf.
 * 
 * THIS class is NOT used to submit the message to the MMSC.
 */
public class MM1Retrieve extends MM1Message
{
	/**
	 * Creates a retrieve message to be sent back to the MMSC/MMSE and sets its
	 * message type accordingly.
	 */
	public MM1Retrieve()
	{
		setMessageType(V_MM1_RETRIEVE_CONF);
	}
	
	/**
	 * Sets the Message Class for this message; see message class constants for
	 * possible values.
	 */
	public void setMessageClass(int cls)
	{
		// This writes class names from V_MESSAGE_CLASSES_S, not the numeric codes MM1Notification
		// uses. cls is used as an array index with no range check.
		setHeader(K_MESSAGE_CLASS, V_MESSAGE_CLASSES_S[cls]);
	}
	
	/**
	 * Sets the Delivery Time for this message. The message will be retained on the
	 * MMSC until it reaches this time.
	 */
	public void setDeliveryTime(Date edt)
	{
		// This is formatted with the shared DATE_FORMAT, so the text matches MM7 timestamps.
		String ts = DATE_FORMAT.format(edt);
		setHeader(K_DELIVERY_TIME, ts);		
	}
	
	/**
	 * Sets the Sender Visibility field as a boolean (Shown or Hidden)
	 */
	public void setSenderVisibility(boolean sv)
	{
		// These are the two values listed in V_SENDER_VISIBILITY.
		String svs = (sv ? "Show" : "Hide");
		setHeader(K_SENDER_VISIBILITY, svs);		
	}
	
	/**
	 * Sets the Delivery Report field as a boolean. This function determines
	 * whether the message will receive confirmation of delivery when it reaches
	 * its intended recipient(s).
	 */
	public void setDeliveryReport(boolean dr)
	{
		String drs = (dr ? "True" : "False");
		setHeader(K_DELIVERY_REPORT, drs);		
	}

	/**
	 * Sets the Read Reply field as a boolean. This function determines
	 * whether the message will receive confirmation of reading when it reaches
	 * its intended recipient(s).
	 */
	public void setReadReply(boolean rr)
	{
		String rrs = (rr ? "True" : "False");
		setHeader(K_READ_REPLY, rrs);		
	}
			
	/**
	 * Sets the Reply-Charging field as a boolean. This function determines
	 * whether the charge would apply or not when MO MMS sends request MT reply to messge.
	 */
	public void setReplyCharging(boolean rc)
	{
		String rcs = (rc ? "True" : "False");
		setHeader(K_REPLY_CHARGING, rcs);		
	}
			
	/**
	 * Sets the Reply-Charging-Deadline field as a Date.
	 * @param rd
	 */
	public void setReplyChargingDeadline(Date rd){
		// All three overloads write the same header. This one formats the date, the long one
		// writes decimal digits, and the String one stores its argument unchanged.
		String rds = DATE_FORMAT.format(rd);
		setHeader(K_REPLY_CHARGING_DEADLINE, rds);		
    }
	
	/**
	 * Sets the Reply-Charging-Deadline field as a long
	 * @param rd
	 */
	public void setReplyChargingDeadline(long rd){				
		// The number is written as plain decimal text; for example 3600 becomes "3600".
		setHeader(K_REPLY_CHARGING_DEADLINE, Long.toString(rd));		
	}
	
/**
	 * Sets the Reply-Charging-Deadline field as a String
	 * @param rd
	 */
	public void setReplyChargingDeadline(String rd){				
		setHeader(K_REPLY_CHARGING_DEADLINE, rd);		
	}
	
	
	/**
	 * Sets the Reply-Charging-Size field as a long. 
	 * Auto Reply A VALUE THAT INDICATES THE MAXIMUM SIZE IN BYTES OF THE REPLY MESSAGE THAT CAN BE SENT BY THE TERMINAL.
	 * @param rcs
	 */
	public void setReplyChargingSize(long rcs){		
		// The size is in bytes, written as decimal text; for example 2048 becomes "2048".
		setHeader(K_REPLY_CHARGING_SIZE, Long.toString(rcs));		
	}
	
	/**
	 * Sets the Reply-Charging-ID field as a string. It is needed to prevent a possible duplicate charging for the same MMS.
	 * @param rci
	 */
	public void setReplyChargingId(String rci){		
		setHeader(K_REPLY_CHARGING_ID, rci);		
	}

	public void setPreviouslySentBy(String psb){		
		setHeader(K_PREVIOUSLY_SENT_BY, psb);		
	}
	
	public void setPreviouslySentDate(Date psd){
		// This uses the same shared format as the other date headers. The String overload below
		// does no format check.
		String psds = DATE_FORMAT.format(psd);
		setHeader(K_PREVIOUSLY_SENT_DATE, psds);		
	}
	
	public void setPreviouslySentDate(String psd){				
		setHeader(K_PREVIOUSLY_SENT_DATE, psd);		
	}
	
	public void setRetrieveStatus(String rs){				
		setHeader(K_RETRIEVE_STATUS, rs);		
	}
	
	public void setRetrieveText(String rt){				
		setHeader(K_RETRIEVE_TEXT, rt);		
	}
}

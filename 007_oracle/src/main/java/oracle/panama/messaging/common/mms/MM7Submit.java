package oracle.panama.messaging.common.mms;

import java.util.Date;

/**
 * The MM7Submit class is used to submit an MMS message to the MMSC. 
 */
public class MM7Submit extends MM7Message
{
	/**
	 * Sets the Service Code for this message which will be used for billing purposes. 
	 * This is an optional field.
	 */	
	public void setServiceCode(String sc)
	{
		// MM7 headers use plain names such as "ServiceCode", not the X-Mms- keys defined in
		// MM1Message.
		setHeader("ServiceCode", sc);
	}

	/**
	 * Sets the Message Class for this message; see message class constants for
	 * possible values.
	 */
	public void setMessageClass(int cls)
	{
		// cls indexes MM7Message's V_MESSAGE_CLASSES with no range check, so a bad index throws.
		setHeader("MessageClass", V_MESSAGE_CLASSES[cls]);
	}
	
	/**
	 * Sets the Earliest Delivery Time for this message. This is an optional field.
	 */
	public void setEarliestDeliveryTime(Date edt)
	{
		String ts = DATE_FORMAT.format(edt);
		setHeader("EarliestDeliveryTime", ts);		
	}
	
	/**
	 * Sets the Earliest Delivery Time for this message. This is an optional field.
	 */
	public void setEarliestDeliveryTime(String edt)
	{		
		// The text is stored as given. Callers must supply it already in DATE_FORMAT's layout to
		// match the Date overload.
		setHeader("EarliestDeliveryTime", edt);		
	}
	
	/**
	 * Sets the Delivery Report field as a boolean. This function determines
	 * whether the message will receive confirmation of delivery when it reaches
	 * its intended recipient(s).
	 */
	public void setDeliveryReport(boolean dr)
	{
		String drs = (dr ? "True" : "False");
		setHeader("DeliveryReport", drs);		
	}

	/**
	 * Sets the Read Reply field as a boolean. This function determines
	 * whether the message will receive confirmation of reading when it reaches
	 * its intended recipient(s).
	 */
	public void setReadReply(boolean rr)
	{
		String rrs = (rr ? "True" : "False");
		setHeader("ReadReply", rrs);		
	}
		
	
	/**
	 * Sets the Reply-Charging field as a boolean. This function determines
	 * whether the charge would apply or not when MO MMS sends request MT reply to messge.
	 */
	public void setReplyCharging(boolean rc)
	{
		String rcs = (rc ? "True" : "False");
		setHeader("ReplyCharging", rcs);		
	}
		
	/**
	 * Sets the Reply-Deadline field as a Date. This is an optional field.
	 * @param rd
	 */
	public void setReplyDeadline(Date rd){
		String rds = DATE_FORMAT.format(rd);
		setHeader("ReplyDeadline", rds);		
    }
	
	/**
	 * Sets the Reply-Deadline field as a long. This is an optional field.
	 * @param rd
	 */
	public void setReplyDeadline(long rd){				
		// The number is stored as decimal digits, with no conversion to a date.
		setHeader("ReplyDeadline", Long.toString(rd));		
	}
	
/**
	 * Sets the Reply-Deadline field as a String. This is an optional field.
	 * @param rd
	 */
	public void setReplyDeadline(String rd){				
		setHeader("ReplyDeadline", rd);		
	}
	
	
	/**
	 * Sets the Reply-Charging-Size field as a long. 
	 * Auto Reply A VALUE THAT INDICATES THE MAXIMUM SIZE IN BYTES OF THE REPLY MESSAGE THAT CAN BE SENT BY THE TERMINAL.
	 * This is an optional field, MANDATORY if RC=True
	 * @param rcs
	 */
	public void setReplyChargingSize(long rcs){		
		// The doc calls this mandatory when ReplyCharging is True, but nothing here enforces that
		// pairing.
		setHeader("ReplyChargingSize", Long.toString(rcs));		
	}
	
	/** This optional field will be used to indicate whether the VASP delegates adaptations to the MMSC, 
	 * and to allow/disallow the MMS client to perform the adaptations.
	 * @param a
	 */
	public void setAdaptions(boolean a){
    	String as =  (a ? "True" : "False");	
		// The header key is spelled "Adaptions", and code reading it must use that exact text.
		setHeader("Adaptions", as);	
    }
	
	/** This optional field will be used to indicate who will be charged for the message 
	 * and is given as an index into V_CHARGED_PARTIES.
	 */
	public void setChargedParty(int cp){
	   // cp is an index into V_CHARGED_PARTIES; an out-of-range value throws.
	   setHeader("ChargedParty", V_CHARGED_PARTIES[cp]);	
    }
	
	/**This optional boolean field is used to inform that the same MM shall be sent to both i.e. all the recipients.
	 * 
	 * 
	 */
	public void setDistributionIndicator(boolean di){
		String dis = (di ? "True" : "False");
		setHeader("DistributionIndicator", dis);
	}
}

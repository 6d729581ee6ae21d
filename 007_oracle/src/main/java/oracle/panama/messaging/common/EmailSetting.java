package oracle.panama.messaging.common;

import java.util.Hashtable;

/**
 * A Hashtable of mail settings keyed by the M-names below. Setters ignore invalid input and keep
 * any earlier value.
 */
public class EmailSetting extends Hashtable
{
	public static final String MIME = "text/x-emailsetting";
	
	public static final String PHONE_MODEL = "phone-model";
	
	public static final int DEST_PORT = 5503;
	
	public static final int ORG_PORT = 0;

	/**
	 * key names for the Hashtable
	 */
	public static final String MAILIAP 			= "Mname";

	public static final String MAILUSERID 		= "Muid";

	public static final String MAILPASSWORD 	= "Mpwd";

	public static final String MAILINGADDRESSING = "Madr";

	public static final String MAILRECIEVINGHOST = "Mrcv";

	public static final String MAILSENDINGHOST 	= "Msnd";

	public static final String MAILPROTOCOL 	= "Mpro";


	public static final String IMAP = "IM";

	public static final String POP3 = "PO";

	public static final String COLON = ":";
	
	public static final String LINEFEED = "\n";


/** some constants to make sure no illegal data are set */
	private static final int IAPNAMELENGTH = 50;
	/**
	 * Limits apply after trimming. A 52-character name with one leading and one trailing space
	 * trims to 50 and is accepted.
	 */
	private static final int USERNAMELENGTH = 50;
	private static final int PASSWORDLENGTH = 50;
	private static final int EMAILLENGTH = 100;

  
  /**
   * set the phone model (of the destination phone)
   */  
  public void setPhoneModel(String model) 
  { 
    // Hashtable rejects null values, so a null model throws.
    put(PHONE_MODEL, model);
  }
  
	/**
	 * set the mail IAP (Internet Access Provider) name
	 */
	public void setMailIAPName(String iap) 
	{
		// A null, blank or overlong value, or one holding a linefeed, is ignored. It neither
		// replaces nor clears the stored value.
		if (iap != null)
		{
			iap = iap.trim();
			if (!iap.equals("")
				&& iap.indexOf(LINEFEED)==-1 
				&& iap.length() <= IAPNAMELENGTH) 
			{
				put(MAILIAP, iap);
			}
		}
	}

	/**
	 * set the user name
	 */
	public void setUsername(String username) 
	{
		if (username != null)
		{
			username = username.trim();
			if (!username.equals("")
				&& username.indexOf(LINEFEED)==-1 
				&& username.length() <= USERNAMELENGTH) 
			{
				put(MAILUSERID, username);
			}
		}
	}

	/**
	 * set the password
	 */
	public void setPassword(String password) 
	{
		if (password != null)
		{
			password = password.trim();
			if (!password.equals("")
				&& password.indexOf(LINEFEED)==-1 
				&& password.length() <= PASSWORDLENGTH) 
			{
				put(MAILPASSWORD, password);
			}
		}
	}

	/**
	 * set the email address
	 */  
	public void setEmailAdd(String emailAdd) 
	{
		if (emailAdd != null)
		{
			emailAdd = emailAdd.trim();
			if (!emailAdd.equals("")
				&& emailAdd.indexOf(LINEFEED)==-1 
				&& emailAdd.length() <= EMAILLENGTH) 
			{
				put(MAILINGADDRESSING, emailAdd);
			}
		}
	}

	/**
	 * set the receiving host (of the IAP)
	 */
	public void setReceivingHost(String recvHost) 
	{
		// Hosts get no length or linefeed check, only trimming and a non-empty test.
		if (recvHost != null)
		{
			recvHost = recvHost.trim();
			if (!recvHost.equals("")) 
			{
				put(MAILRECIEVINGHOST, recvHost);
			}
		}
	}
  
	/**
	 * set the sending host (of the IAP)
	 */
	public void setSendingHost(String sendHost) 
	{
		if (sendHost != null)
		{
			sendHost = sendHost.trim();
			if (!sendHost.equals("")) 
			{
				put(MAILSENDINGHOST, sendHost);
			}
		}
	}

	/**
	 * set the protocol, go for IMAP or POP3
	 */  
	public void setProtocol(String protocol) 
	{
		// protocol must not be null. Matching ignores case and the stored form is uppercase, so
		// "po" is stored as "PO".
		if (protocol.equalsIgnoreCase(IMAP) || protocol.equalsIgnoreCase(POP3))
		{
			put(MAILPROTOCOL, protocol.toUpperCase());
		}
	}
}

package oracle.panama.messaging.common;

/**
 * <code>TransportType</code> describes all the transport types.
 */
public class TransportType {

	/** SMS channel */
	public static final String SMS = "SMS";

	/** EMAIL channel */
	public static final String EMAIL = "Email";

	/** Voice channel */
	public static final String VOICE = "Voice";

	/** Wap Push channel */
	public static final String WAP_PUSH = "Wap Push";
	
	/** Fax channel */
	public static final String FAX = "Fax";

	/** TWO_WAY_PAGER channel */
	public static final String TWO_WAY_PAGER = "Two Way Pager";

	/** ONE_WAY_PAGER channel */
	public static final String ONE_WAY_PAGER = "One way Pager";

	/** Device Browser channel */
	public static final String DEVICE_BROWSER = "Device Browser";

	/** MMS channel */
    public static final String MMS = "MMS";
    
	/** EMS channel */
    public static final String EMS = "EMS";

	/** IM channel */
	public static final String IM = "IM";
    
	/** a list of all channels */
	public static final String[] ALL = { SMS, EMAIL, VOICE, WAP_PUSH, FAX, ONE_WAY_PAGER, TWO_WAY_PAGER, DEVICE_BROWSER, MMS, EMS, IM };	
}

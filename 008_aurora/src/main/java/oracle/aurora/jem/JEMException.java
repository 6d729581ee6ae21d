/*
 * Single checked exception type for JEM, carrying an int error code, a text key, a message looked
 * up from that key through JEMMessage.MSG, an optional linked exception and an object attached
 * later with setObjInst. The code and text constants below are the values passed in. getMessage
 * returns the looked-up message rather than the superclass detail, while toString and
 * printStackTrace combine every part.
 */
package oracle.aurora.jem;

//--------
/**
 * This JEMException is the exception class for all exceptions thrown by JEM.
 *
 */

// JEMException
public class JEMException extends Exception
{

	/**
	 * Codes run from 1 to 23 with no gaps or repeats; Err is 0 only through the String-only
	 * constructor, which leaves it at its default.
	 */
	public final static int JEMEXC_FATAL = 1;

	public final static int JEMEXC_OPFAILED = 2;
	public final static int JEMEXC_INVCTX = 3;
	public final static int JEMEXC_INVDATA = 4;
	public final static int JEMEXC_TIMEOUT = 5;
	public final static int JEMEXC_PRS_MATCH_FAILED = 6;
	public final static int JEMEXC_RXN_MATCH_FAILED = 7;
	public final static int JEMEXC_RXN_MATCH_OK = 8;
	public final static int JEMEXC_CLASS_NOTFOUND = 9;
	public final static int JEMEXC_METHOD_NOTFOUND = 10;
	public final static int JEMEXC_ACTIVATIONFAILED = 11;
	public final static int JEMEXC_PRS_NOTFOUND = 12;
	public final static int JEMEXC_RXN_NOTFOUND = 13;
	public final static int JEMEXC_RXN_ROLLBACKED = 14;
	public final static int JEMEXC_RXN_COMPLETED = 15;
	public final static int JEMEXC_BADOBJ = 16;

	public final static int JEMEXC_QUEMSGUNDELIVERABLE = 17;
	
	public final static int JEMEXC_MSGMAXRETRY = 18;

	public final static int JEMEXC_SSA_VIOLATION = 19;
	public final static int JEMEXC_SERIALFAILED = 20;
	
	public final static int JEMEXC_SQLEXC = 21;

	public final static int JEMEXC_JMSEXC = 22;	
	public final static int JEMEXC_NODATA = 23;	


// JEM Exceptions Texts



	public final static String JEMEXCTXT_JEMBUSNOTFND = "DATABUS_NOTFOUND";
	/**
	 * Text constants are passed as txt, so each becomes both the superclass detail and the key
	 * handed to JEMMessage.MSG.
	 */
	public final static String JEMEXCTXT_RXNDUP = "RXNDUP";
	public final static String JEMEXCTXT_RXNNOTFND = "RXNNOTFND";
	public final static String JEMEXCTXT_RXNROLLBACK = "RXNROLLBACK";
	public final static String JEMEXCTXT_DUPDATA = "DUPDATA";
	public final static String JEMEXCTXT_SSAVIOL = "SSAVIOL";
	public final static String JEMEXCTXT_UNIQCONSTRVIOL = "UNIQCONSTRVIOL";
	public final static String JEMEXCTXT_MATCHTYPES = "MATCHTYPES";
	public final static String JEMEXCTXT_CLASSNOTFND = "CLASSNOTFND";
	public final static String JEMEXCTXT_METHODNOTFND = "METHODNOTFND";
	public final static String JEMEXCTXT_OBJNOTFND = "OBJNOTFND";
	public final static String JEMEXCTXT_DATNOTFND = "DATNOTFND";
	public final static String JEMEXCTXT_TXNMGRNOTFND = "TXNMGRNOTFND";
	public final static String JEMEXCTXT_DSNOTFND = "DSNOTFND";
	public final static String JEMEXCTXT_FUNINVILLACC = "FUNINVILLACC";
	public final static String JEMEXCTXT_FUNINVILLROLE = "FUNINVILLROLE";
	public final static String JEMEXCTXT_FUNINVILLARG = "FUNINVILLARG";
	public final static String JEMEXCTXT_FUNINVTARG = "FUNINVTARG";
	public final static String JEMEXCTXT_NULLPOINTER = "NULLPOINTER";
	public final static String JEMEXCTXT_ININITIALIZER = "ININITIALIZER";
	public final static String JEMEXCTXT_NONSERIALIZABLE = "NONSERIALIZABLE";
	
	public final static String JEMEXCTXT_NODATA = "NODATA";
	
	public final static String JEMEXCTXT_DATTOKTIMEOUT = "DATTOKTIMEOUT";



	int		Err;
	Exception	LnkExc;
	Object ObjInst;


	String	Txt;
	String  Msg;


//---------------------------------------
	public JEMException(int err)
	{
		// Code-only constructors keep no text, so Txt and Msg are null and getMessage returns
		// null; the code then shows only in the superclass detail and in toString.
		super("JEMErrorCode=" +  new Integer(err).toString());
		LnkExc = null;
		Err = err;
		ObjInst = null;
		Txt = null;
		Msg = null;
	} // JEMException

//---------------------------------------
	public JEMException(String txt)
	{
		// Err, LnkExc and ObjInst stay at their defaults of 0, null and null here; only Txt and
		// Msg are set.
		super(txt);
		Txt = txt;

		Msg = JEMMessage.MSG(txt);
	} //JEMException


//---------------------------------------
	public JEMException(int err, String txt)
	{
		super( txt);
		LnkExc = null;
		Err = err;
		ObjInst = null;
		Txt = txt;
		Msg = JEMMessage.MSG(txt);
	} // JEMException


//---------------------------------------
	public JEMException(int err, String txt, Exception lnkexc)
	{
		super(txt);
		// The linked exception is held in a field rather than passed to super as the cause, so
		// getCause returns null and the standard stack trace leaves it out.
		LnkExc =  lnkexc;
		Err = err;
		ObjInst = null;
		Txt = txt;
		Msg = JEMMessage.MSG(txt);
	} // JEMException


//---------------------------------------
	public JEMException(int err, Exception lnkexc)
	{
		super("JEMErrCode=" +  new Integer(err).toString());
		LnkExc =  lnkexc;
		Err = err;
		ObjInst = null;
		Txt = null;
		Msg = null;
	} // JEMException

//---------------------------------------
	public Exception getLnkExc()
	{
		return LnkExc;
	} // getLnkExc

//---------------------------------------
	public String  getTxt()
	{
		return  Txt;
	} // getTxt

//---------------------------------------
	public int  getErr()
	{
		return Err;
	} // getErr


//---------------------------------------
	public Object getObjInst()
	{
		return ObjInst;
	} // getObjInst

//---------------------------------------
	public void setObjInst(Object objinst)
	{
		ObjInst = objinst;
	} // setObjInst


//---------------------------------------
	public String getMessage()
	{
		// Overrides Throwable's message with the looked-up text, so the detail string given to
		// super is never returned here.
		return Msg;
	} // getMessage


//---------------------------------------
	public void printStackTrace()
	{
		// super.printStackTrace prints this object's toString and stack, and the linked
		// exception's trace follows separately because it is not the cause.
		super.printStackTrace();

		toString();

		if (LnkExc != null)
		{
			LnkExc.printStackTrace();
		}
	} // printStackTrace

//---------------------------------------
	public String toString()
	{
		// Example: Err 2, Txt DATABUS_NOTFOUND, Msg null and no linked exception give
		// JEMExceptionCode-2: DATABUS_NOTFOUND. An empty Txt or Msg adds nothing, and a linked
		// exception appends "; LinkedException-" followed by its toString.
		String txtstr = "";
		String msgstr = "";
		String lnkstr = "";

		String thisstr = "JEMExceptionCode-" + Integer.toString(Err);

		if (Txt != null && !Txt.equals(""))
		{
			txtstr = ": " + Txt;
		}

		if (Msg != null && !Msg.equals(""))
		{
			msgstr = ": " + Msg;
		}

		if (LnkExc != null)
		{
			lnkstr = "; LinkedException-" + LnkExc.toString();
		}

		return thisstr + txtstr + msgstr + lnkstr;
	} // toString



} // JEMException

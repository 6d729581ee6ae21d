/*
 * Provides static helpers shared by the messaging layer. At class load it reads system properties
 * once to set the trace level and a close-check interval. It also offers bit-mask operations on
 * one-element long arrays, a class lookup that handles primitive names, trace output to standard
 * output, a shared string-keyed object table, and accessors that read configuration from the
 * current session. Trace, TraceExc, Traceln and Tracetb compare their requested level with the
 * static TraceLvl, and the first three advance the synchronized TraceLine counter. The config
 * accessors go through JEMSession.getSessCtxInternal and return null when no session is available.
 */
package oracle.aurora.jem;

import java.io.IOException;
import java.io.InvalidClassException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.jms.JMSException;

import oracle.jms.AQjmsOracleDebug;

/*
 *	NOTES:  This file has all the low level JEM subroutines for JavaEnterpriseMessaging in an Aurora Server environment
 */

public class JEMSys {
	static final String   JEM_ANY_APPGROUPNAME   	= new String("JEMSUB");
	static final BigDecimal   JEM_INITSCN   	= new BigDecimal("0");
	static final BigDecimal   JEM_NOSCN   		= new BigDecimal("0");
	static final String   JEM_ORIDSNAME   	= new String("jdbc/nonEmulatedDS");
	static final String JEM_SRVUSER 	= new String("JEMUSER");
	static final String JEM_SRVPASSWD 	= new String("JEMPASSWD");

	public final static int  	TraceLvl0	= 0; /* off */
	public final static int  	TraceLvl1	= 1;
	public final static int  	TraceLvl2	= 2;
	public final static int  	TraceLvl3	= 3;
	public final static int  	TraceLvl4	= 4;
	public final static int  	TraceLvl5	= 5; /* full trace */
		final static int  	TraceLvl6	= 6; /* unused */
	/**
	 * The default is level 0, so tracing stays off unless the property raises it.
	 */
	public final static int  	DefaultTraceLvl	= TraceLvl0;
	/**
	 * Hashtable synchronizes each put, get and remove, so threads can share it; keys are strings
	 * such as the thread names from getUid.
	 */
	static Hashtable Sesstable = new Hashtable();
	/**
	 * Current trace level, set by InitServerConfig and clamped to 0..5; a trace call prints only
	 * when this is at least the call's level.
	 */
	static int TraceLvl;
	/**
	 * Running count of printed trace lines, shown as a prefix by Trace and TraceExc and advanced
	 * only through incrementTraceLine.
	 */
	static long TraceLine = 0;
	static int JMSDest = 2;
	/**
	 * Close-check interval taken from a property; it stays 0 when the property is unset, and
	 * negative values become 0.
	 */
	static int JMSCloseCheckInterval = 0;


	/**
	 * Makes InitServerConfig return at once on later calls; it stays false if initialization threw
	 * before the end.
	 */
	static boolean JEMinited_flag = false;

	static {
		// Runs when the class is first loaded, so TraceLvl is set before any trace call can read
		// it.
		InitServerConfig(); 
	}

	/* server only ! */
	static void InitServerConfig()
	{
		if(JEMinited_flag)
			return;
		try {
			int trclvl  = DefaultTraceLvl;
			String trclvlstr = (String)System.getProperties().get("oracle.aurora.jem.trace");
			if (trclvlstr != null) {
				try {
					// A non-numeric value leaves trclvl at the default 0, because the parse
					// exception is swallowed.
					trclvl = Integer.parseInt(trclvlstr);
				} catch (Exception exc) { }
				// Out-of-range values are clamped, e.g. "9" becomes 5 and "-2" becomes 0.
				if(trclvl < 0 )
					trclvl = TraceLvl0;
				else if(trclvl > TraceLvl5)
					trclvl = TraceLvl5;
			}
			TraceLvl = trclvl;

			// Only the word "true", in any letter case, turns on AQ JMS debugging at level 5; any
			// other value leaves that debug state as it was.
			boolean aqtrc_flag = System.getProperty("oracle.aurora.jem.aq.trace", "false").equalsIgnoreCase("true");
			if(aqtrc_flag) {
				AQjmsOracleDebug.DEBUG = true;
				AQjmsOracleDebug.setTraceLevel(5);
			}

			int jmsCloseCheckInterval = JMSCloseCheckInterval;
			String JMSCloseCheckIntervalstr = (String)System.getProperties().get("oracle.aurora.jem.aq.close.interval");
			if (JMSCloseCheckIntervalstr != null) {
				try {
					// As with the trace level, an unparsable value keeps the earlier value, 0 by
					// default.
					jmsCloseCheckInterval = Integer.parseInt(JMSCloseCheckIntervalstr);
				} catch (Exception exc) { }
				if(jmsCloseCheckInterval < 0 )
					jmsCloseCheckInterval = 0;
			}
			JMSCloseCheckInterval = jmsCloseCheckInterval;

			// Set last, so that an exception above leaves the flag false.
			JEMinited_flag = true;
		} catch(Exception exc) {
			// Failures are printed, not rethrown, so class loading goes on with whichever fields
			// were already assigned.
			System.out.println( "JEMSys::InitServerConfig(): exc=" + exc.getMessage());
		} 
	}

	/**
	 * Returns true when any bit of mask is set in vari; e.g. vari 6 with mask 2 gives true, with
	 * mask 1 false. It traces at level 5 only for a true result.
	 */
	public static boolean Bit(long vari, long mask)
	{
		boolean res = false;
		if((vari & mask) != 0) {
			res = true;
			Trace(null, TraceLvl5, "Bit: var=" + (new Long(vari)).toString() + "|mask=" + (new Long(mask)).toString() + 
				"|res=" + (new Boolean(res)).toString());
		}
		return res;
	}
	
	/**
	 * The flags come as a one-element array so the caller's value is changed in place; only index
	 * 0 is used. Sets the mask bits, e.g. 4 with mask 1 becomes 5.
	 */
	public static void Bis(long vari[], long mask)
	{
		Trace(null, TraceLvl5, "Bis: before; var=" + (new Long(vari[0])).toString() + "|mask=" + (new Long(mask)).toString() );
		vari[0] |= mask;
		Trace(null, TraceLvl5, "Bis: after; var=" + (new Long(vari[0])).toString() + "|mask=" + (new Long(mask)).toString() );
	}
	
	/**
	 * Clears the mask bits in vari[0], e.g. 7 with mask 2 becomes 5.
	 */
	public static void Bic(long vari[], long mask)
	{
		Trace(null, TraceLvl5, "Bic: before; var=" + (new Long(vari[0])).toString() + "|mask=" + (new Long(mask)).toString() );
		vari[0] &= ~mask;
		Trace(null, TraceLvl5, "Bic: after; var=" + (new Long(vari[0])).toString() + "|mask=" + (new Long(mask)).toString() );
	}

	public static void Bicall(long vari[])
	{
		// Clears every flag bit in place, without tracing.
		vari[0] = 0L;
	}


	/**
	 * Maps the eight primitive type names to their Class objects, because Class.forName cannot
	 * resolve those names. Other names are loaded and initialized through the current thread's
	 * context class loader. Null gives null, and an unknown name throws ClassNotFoundException.
	 */
	public static Class classforName(String classname) throws ClassNotFoundException
	{
		Class cl = null;

		if(classname == null)
			return null;

		if(classname.equals("boolean"))
			cl = boolean.class;
		else if(classname.equals("byte"))
			cl = byte.class;
		else if(classname.equals("char"))
			cl = char.class;
		else if(classname.equals("short"))
			cl = short.class;
		else if(classname.equals("int"))
			cl = int.class;
		else if(classname.equals("long"))
			cl = long.class;
		else if(classname.equals("float"))
			cl = float.class;
		else if(classname.equals("double"))
			cl = double.class;
		else
			cl = Class.forName(classname, true, Thread.currentThread().getContextClassLoader());

		return cl;
	}

	/**
	 * The header line is printed only at trace level 2 or higher; below that the method returns at
	 * once. After the header the message is printed for every Throwable type. The stack trace, and
	 * for JMSException the linked exception's trace, is added only when TraceLvl also reaches
	 * trclvl.
	 */
	public static void TraceExc(Object exception, Object thiz, int trclvl, String trctxt)
	{
		String classname = "";
		String printtxt;

		if(TraceLvl >= TraceLvl2) {
			if(thiz != null) {
				Class cl = thiz.getClass();
				classname = cl.getName();
			}
			printtxt = trctxt;
			System.out.println(TraceLine + "-" + "Thr[" + Thread.currentThread().getName() + "]" + "-Exception@" + classname + ":: " + printtxt);

			incrementTraceLine();
		} else {
			return;
		}

		if(exception == null) {
			System.out.println(" Exception=null");
			return;
		} else if(exception instanceof JMSException) {
			JMSException jmsexc = (JMSException)exception;
			if(TraceLvl >= trclvl) {
				System.out.println(" JMSException.getMessage()=" + jmsexc.getMessage());
				jmsexc.printStackTrace();
				if(jmsexc.getLinkedException() != null) {
					System.out.println(" JMSException.getLinkExc().getMessage()=" + jmsexc.getLinkedException().getMessage());
					jmsexc.getLinkedException().printStackTrace();
				}
			} else {
				System.out.println(" JMSException.getMessage()=" + jmsexc.getMessage());
				if(jmsexc.getLinkedException() != null) {
					System.out.println(" JMSException.getLinkExc().getMessage()=" + jmsexc.getLinkedException().getMessage());
				}
			}
        } else if (exception instanceof SQLException) {
          	SQLException sqlexc = (SQLException)exception;
			if(TraceLvl >= trclvl) {
				System.out.println( " SQLException.getMessage()=" + sqlexc.getMessage());
				sqlexc.printStackTrace();
			} else {
				System.out.println( " SQLException.getMessage()=" + sqlexc.getMessage());
			}
        } else if (exception instanceof JEMException) {
          	JEMException JEMexc = (JEMException)exception;
			if(TraceLvl >= trclvl) {
				System.out.println( " JEMException.getMessage()=" + JEMexc.getMessage());
				JEMexc.printStackTrace();
			} else {
				System.out.println( " JEMException.getMessage()=" + JEMexc.getMessage());
			}
        } else if (exception instanceof IOException) {
          	IOException ioexc = (IOException)exception;
			if(TraceLvl >= trclvl) {
				System.out.println( " IOException.getMessage()=" + ioexc.getMessage());
				ioexc.printStackTrace();
			} else {
				System.out.println( " IOException.getMessage()=" + ioexc.getMessage());
			}
        } else if (exception instanceof ClassNotFoundException) {
          	ClassNotFoundException cnfexc = (ClassNotFoundException)exception;
			if(TraceLvl >= trclvl) {
				System.out.println( " ClassNotFoundException.getMessage()=" + cnfexc.getMessage());
				cnfexc.printStackTrace();
			} else {
				System.out.println( " ClassNotFoundException.getMessage()=" + cnfexc.getMessage());
			}
        } else if (exception instanceof InvalidClassException) {
          	InvalidClassException icexc = (InvalidClassException)exception;
			if(TraceLvl >= trclvl) {
				System.out.println( " InvalidClassException.getMessage()=" + icexc.getMessage());
				icexc.printStackTrace();
			} else {
				System.out.println( " InvalidClassException.getMessage()=" + icexc.getMessage());
			}
        } else if(exception instanceof Exception) {
			Exception exc = (Exception)exception;
			if(TraceLvl >= trclvl) {
				System.out.println(" Exception.getMessage()=" + exc.getMessage());
				exc.printStackTrace();
			} else {
				System.out.println(" Exception.getMessage()=" + exc.getMessage());
			}
        } else {
			// Every argument that is not an Exception reaches this cast.
			Throwable exc = (Throwable)exception;
			if(TraceLvl >= trclvl) {
				System.out.println(" Throwable.getMessage()=" + exc.getMessage());
				exc.printStackTrace();
			} else {
				System.out.println(" Throwable.getMessage()=" + exc.getMessage());
			}
        }
		System.out.println("^^^^^^^^^^^^^^^^^^^^^^^^TraceExc():end\n");
	}

//
// TraceLog always prints, regardless of the current trace level
//
	public static void TraceLog(String trctxt) 
	{
		System.out.println( trctxt );
	}
	
	/**
	 * Prints one numbered line when TraceLvl is at least trclvl, e.g. with TraceLvl 3 calls at
	 * levels 0 to 3 print. thiz supplies the class name and may be null, which leaves the name
	 * empty.
	 */
	public static void Trace(Object thiz, int trclvl, String trctxt) 
	{
		String classname = "";
		String printtxt;

		if(TraceLvl >= trclvl) {
			if(thiz != null) {
				Class cl = thiz.getClass();
				classname = cl.getName();
			}
			printtxt = trctxt;
			System.out.println(TraceLine + "-" + "Thr[" + Thread.currentThread().getName() + "]" + "@" + classname + ":: " + printtxt);
			incrementTraceLine();
		}
	}

	/**
	 * Uses the same level filter as Trace but prints no line number and adds a blank line; it
	 * still advances the counter.
	 */
	public static void Traceln(Object thiz, int trclvl, String trctxt) 
	{
		String classname = "";
		String printtxt;

		if(TraceLvl >= trclvl) {
			if(thiz != null) {
				Class cl = thiz.getClass();
				classname = cl.getName();
			}
			printtxt = trctxt;
			System.out.println("Thr[" + Thread.currentThread().getName() + "]" + "@" + classname + ":: " + printtxt + "\n");
			incrementTraceLine();
		}
	}

	/**
	 * Appends a tab-prefixed fragment with no newline and no counter update, to continue a line
	 * begun elsewhere; thiz is not used.
	 */
	public static void Tracetb(Object thiz, int trclvl, String trctxt) 
	{
		String printtxt = trctxt;
		if(TraceLvl >= trclvl) {
			System.out.print("\t" + printtxt);
		}
	}

	/**
	 * Synchronized on the class, so concurrent trace calls don't lose increments of the counter.
	 */
	public synchronized static void incrementTraceLine()
	{
		TraceLine++;
	}

	/**
	 * Uses the current thread's name as the key, so per-thread entries in Sesstable stay apart
	 * only while thread names differ.
	 */
	static String getUid( )
	{
		String key = new String( );
		Thread currentThread = Thread.currentThread( );
		key = currentThread.getName( );
		Trace(null, TraceLvl5, "getUid:key="+key);

		return key;
	}
	
	static Object setGlbPtr( String key, Object obj )
	{
		// Returns the value the key held before, or null if it held none; Hashtable rejects null
		// keys and values with NullPointerException.
		Object prevobj = Sesstable.put( key, obj );
		return prevobj;
	}

	static Object UnsetGlbPtr( String key )
	{
		Object prevobj = Sesstable.remove( key );
		return prevobj;
	}
	
	static Object getGlbPtr( String key )
	{
		Object currobj = Sesstable.get( key );
		return currobj;
	}

// ---------------------------------------------------------------------- 
// access to the current session's config values - util funcs
// ---------------------------------------------------------------------- 
	static String getConfigDfbusname()
	{
		// Each accessor fetches the session for the current context and returns null when there is
		// none, so callers get null rather than a default value.
		JEMSession jemsess;
		jemsess = JEMSession.getSessCtxInternal();

		if(jemsess == null)
			return null;

		// Reads the field directly from the session's configuration object.
		JEMConfigSys conf = jemsess.getConfigSys(); 
		return conf.ConfigDfbusname;
	}

	static String getConfigAppgroupname()
	{
		JEMSession jemsess;
		jemsess = JEMSession.getSessCtxInternal();

		if(jemsess == null)
			return null;

		JEMConfigSys conf = jemsess.getConfigSys(); 
		return conf.ConfigAppgroupname;
	}

	static String getConfigSrvUser()
	{
		JEMSession jemsess;
		jemsess = JEMSession.getSessCtxInternal();

		if(jemsess == null)
			return null;

		JEMConfigSys conf = jemsess.getConfigSys(); 
		return conf.ConfigSrvUser;
	}

	static String getConfigSrvPasswd()
	{
		JEMSession jemsess;
		jemsess = JEMSession.getSessCtxInternal();

		if(jemsess == null)
			return null;

		JEMConfigSys conf = jemsess.getConfigSys(); 
		return conf.ConfigSrvPasswd;
	}


	static String getConfigSrvDsName()
	{
		JEMSession jemsess;
		jemsess = JEMSession.getSessCtxInternal();

		if(jemsess == null)
			return null;

		JEMConfigSys conf = jemsess.getConfigSys(); 
		return conf.ConfigSrvDsName;
	}


	
	static Object getConfigJEMApplication()
	{
		JEMSession jemsess;
		jemsess = JEMSession.getSessCtxInternal();

		if(jemsess == null)
			return null;

		JEMConfigSys conf = jemsess.getConfigSys(); 
		// Unlike the other accessors, this one goes through a method of the configuration object
		// instead of reading a field.
		return conf.getConfigJEMApplication();
	}
	
}

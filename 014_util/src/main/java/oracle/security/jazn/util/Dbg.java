/*
 * Holds debug switches and private helpers that read string flags from system properties or the
 * JAZN configuration inside AccessController.doPrivileged. Any Throwable during a lookup is
 * printed and the value is treated as absent, so a flag is true only for a case-insensitive
 * "true".
 */
package oracle.security.jazn.util;

import java.security.AccessController;
import java.security.PrivilegedAction;

import oracle.security.jazn.JAZNConfig;

final public class Dbg
{
	public static final boolean DEBUG = false;
	/**
	 * Read once when the class loads, from "jazn." plus the Env key, so later changes to the
	 * property are not seen.
	 */
	public static boolean LOG =	Dbg.getBoolSystemProperty("jazn." + Env.DEBUG_LOG_ENABLE);
	public static boolean PERF = Dbg.getBoolSystemProperty("jazn." + Env.PERF_LOG_ENABLE);

	private static String getSystemProperty(final String propKey)
	{
		try
		{
			return (String)java.security.AccessController.doPrivileged(
				new PrivilegedAction() {
					public String run() {
						return System.getProperty(propKey);
					}
				}
			);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			return null;
		}
	}

	private static boolean getBoolSystemProperty(String s)
	{
		String s1 = getSystemProperty(s);
		return s1 != null && "true".equalsIgnoreCase(s1);
	}

	private static String getJAZNProperty(final String f_key)
		{
			try
			{
				return (String)java.security.AccessController.doPrivileged(
					new PrivilegedAction() {
						public String run() {
							return JAZNConfig.getJAZNConfig().getProperty(f_key);
						}
					}
				);
			}
			catch(Throwable t)
			{
				t.printStackTrace();
				return null;
			}
		}

	private static boolean getBoolJAZNProperty(String s)
	{
		String s1 = getJAZNProperty(s);
		return s1 != null && "true".equalsIgnoreCase(s1);
	}

	private static boolean getBoolJAZNAndSystemProperty(String s)
	{
		try
		{
			String s1 = getSystemProperty((new StringBuffer("jazn.")).append(s).toString());
			// The prefixed system property wins, and the configuration is asked with the bare key
			// only when that property is unset.
			if(s1 == null)
				s1 = getJAZNProperty(s);
			return s1 != null && "true".equalsIgnoreCase(s1);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			return false;
		}
	}
}

package oracle.security.jazn.util;

/**
 * Names of the JAZN settings that switch debug output on. Dbg reads them as the system
 * properties "jazn." followed by the name.
 */
public class Env
{
	public static final String DEBUG_LOG_ENABLE = "debug.log.enable";
	public static final String PERF_LOG_ENABLE = "perf.log.enable";
}

// Stand-in for the vendor's oracle.jms.AQjmsOracleDebug: the queueing client's trace switch.
package oracle.jms;

public class AQjmsOracleDebug {
  public static boolean DEBUG;
  static int traceLevel;

  public static void setTraceLevel(int level) { traceLevel = level; }
}

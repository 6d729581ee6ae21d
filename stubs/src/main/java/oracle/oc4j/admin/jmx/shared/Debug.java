// Stand-in for the app server's shared JMX debug switch and log (oracle.oc4j.admin.jmx.shared.Debug):
// debugging is on when the system property "oracle.oc4j.admin.jmx.debug" is "true"; log lines go to System.err.
package oracle.oc4j.admin.jmx.shared;

public class Debug {
    public static boolean isDebug() {
        return Boolean.getBoolean("oracle.oc4j.admin.jmx.debug");
    }

    public static void log(String message) {
        System.err.println("[jmx] " + message);
    }

    public static void log(Throwable t) {
        System.err.println("[jmx] " + t);
        t.printStackTrace();
    }
}

/*
 * Holds a URL's protocol, host, path and port as public mutable fields.
 */
package oracle.panama.messaging.transport.util;

public final class URL {
    public String protocol;
    public String host;
    public String path;
    public int port;
}

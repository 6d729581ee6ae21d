// Stand-in for the vendor's SOAP HTTP(S) transport (oracle.soap.transport.http.OracleSOAPHTTPConnection),
// on Apache SOAP's own HTTP connection; its properties are applied as system properties.
package oracle.soap.transport.http;

import java.util.Properties;

import org.apache.soap.transport.http.SOAPHTTPConnection;

public class OracleSOAPHTTPConnection extends SOAPHTTPConnection {

    /** Connection settings (protocol handler packages, proxy host and port). */
    public void setProperties(Properties props) {
        System.getProperties().putAll(props);
    }
}

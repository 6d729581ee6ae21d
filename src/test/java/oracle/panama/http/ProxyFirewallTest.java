/*
 * Checks that ProxyFirewall.set() leaves the proxy properties unset under the default bundle, and
 * that under another bundle it points HTTP at a loopback proxy and adds Basic proxy credentials.
 * Because set() acts once per JVM, rearm resets its loaded flag and cached credentials by
 * reflection before each call.
 */
package oracle.panama.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class ProxyFirewallTest
{
    /**
     * These are the properties the proxy test can leave behind, including test.proxy.port, which
     * carries the test proxy's port; all of them are cleared afterwards.
     */
    private static final String[] PROPS = {"http.useProxy", "http.proxyHost", "http.proxyPort",
        "http.nonProxyHosts", "proxySet", "proxyHost", "proxyPort", "nonProxyHosts", "test.proxy.port"};

    /** set() runs once per JVM; the test runs it again with another bundle. */
    private static void rearm(boolean loaded) throws Exception
    {
        Field f = ProxyFirewall.class.getDeclaredField("loaded");
        f.setAccessible(true);
        f.set(null, loaded);
        Field auth = ProxyFirewall.class.getDeclaredField("encAuthString");
        auth.setAccessible(true);
        // Clearing the cached credential string makes the next set() build it again from the
        // bundle then in effect.
        auth.set(null, null);
    }

    @Test
    void defaultBundleSetsNoProxy() throws Exception
    {
        rearm(false);
        ProxyFirewall.set();
        assertNull(System.getProperty("http.proxyHost"));
        assertNull(System.getProperty("https.proxyHost"));
        assertNull(System.getProperty("ftp.proxyHost"));
    }

    @Test
    void bundleWithProxySendsRequestsThroughIt() throws Exception
    {
        String[] seen = new String[2];
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", ex -> {
            // A request sent through a proxy carries the absolute URL in its request line, so the
            // whole address with its query is recorded here.
            seen[0] = ex.getRequestURI().toString();
            seen[1] = ex.getRequestHeaders().getFirst("Proxy-Authorization");
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        proxy.start();
        Locale locale = Locale.getDefault();
        try {
            System.setProperty("test.proxy.port", String.valueOf(proxy.getAddress().getPort()));
            // An unknown language makes set() pick a bundle other than the default one.
            Locale.setDefault(new Locale("xx"));
            rearm(false);
            ProxyFirewall.set();
            assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));

            // A host under .invalid cannot resolve, so the read succeeds only if the connection
            // goes through the proxy.
            URLConnection conn = new URL("http://origin.invalid/page?x=1").openConnection();
            ProxyFirewall.setProxyAuthorization(conn);
            try (InputStream in = conn.getInputStream()) {
                in.readAllBytes();
            }
            assertEquals("http://origin.invalid/page?x=1", seen[0]);
            assertEquals("Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes()), seen[1]);
        } finally {
            Locale.setDefault(locale);
            for (String p : PROPS) System.clearProperty(p);
            // Marking the class as loaded keeps later set() calls in this JVM from applying the
            // test bundle again.
            rearm(true);
            proxy.stop(0);
        }
    }
}

package oracle.panama.core.admin;

import java.util.ListResourceBundle;

/**
 * Test variant of the ProxyFirewall bundle (locale "xx"): an HTTP proxy with authentication, on
 * the loopback port the test puts in the system property test.proxy.port.
 */
public class ProxyFirewall_xx extends ListResourceBundle
{
    protected Object[][] getContents()
    {
        return new Object[][] {
            {"http.use.proxy", "true"},
            {"http.proxy.host", "127.0.0.1"},
            {"http.proxy.port", System.getProperty("test.proxy.port")},
            {"http.non.proxy.hosts", "none.invalid"},
            {"authentication.set", "true"},
            {"authentication.username", "user"},
            {"authentication.password", "secret"},
        };
    }
}

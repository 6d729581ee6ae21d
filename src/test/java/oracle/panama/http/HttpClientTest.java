/*
 * Tests both HttpClient implementations against a com.sun.net.httpserver server on the loopback
 * address. The /echo context writes back the method, the decoded parameters or the raw multipart
 * body, the X-Test header and the cookies. /hop/N redirects N times before reaching /echo, and
 * /bin returns 300 fixed bytes. client makes either implementation, so each parameterized test
 * runs twice, once per client.
 */
package oracle.panama.http;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.TreeMap;

import oracle.panama.http.util.HttpFileParameter;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Both HTTP clients against a local server: "jdk" is HttpClientJDKImpl, "lib" the HTTPClient
 * library one that the factory picks when that library is on the class path.
 */
class HttpClientTest
{
    private static HttpServer server;
    private static String base;

    @BeforeAll
    static void startServer() throws IOException
    {
        // Loading HttpClientHTTPImpl points the JVM's URL handlers at the HTTPClient package; the
        // JDK's own http handler is resolved (and kept) first so that the JDK client stays on it.
        new URL("http://localhost/");
        // Loopback only, on a port chosen by the OS.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", HttpClientTest::echo);
        server.createContext("/hop/", ex -> {
            // substring(5) removes "/hop/", so /hop/5 gives n = 5.
            int n = Integer.parseInt(ex.getRequestURI().getPath().substring(5));
            // Each hop lowers n by one, and /hop/1 points to /echo: /hop/5 takes five redirects to
            // reach /echo.
            ex.getResponseHeaders().add("Location", n > 1 ? "/hop/" + (n - 1) : "/echo?via=hop");
            reply(ex, 302, "text/plain", new byte[0]);
        });
        server.createContext("/bin", ex -> {
            byte[] b = new byte[300];
            // The cast wraps the index, so the bytes run 0 to 255 and then 0 to 43.
            for (int i = 0; i < b.length; i++) b[i] = (byte) i;
            reply(ex, 200, "application/octet-stream", b);
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stopServer()
    {
        server.stop(0);
    }

    /** Replies with the method, the decoded parameters (or a multipart body as it came), a test header and the cookies. */
    private static void echo(HttpExchange ex) throws IOException
    {
        // ISO-8859-1 maps every byte to one char, so a multipart body is echoed without decoding
        // errors.
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String charset = ex.getRequestHeaders().getFirst("X-Charset");
        StringBuilder out = new StringBuilder(ex.getRequestMethod()).append('\n');
        if (type != null && type.startsWith("multipart/")) {
            out.append(body);
        } else {
            // A POST takes its parameters from the body, and any other method from the raw URL
            // query.
            String query = "POST".equals(ex.getRequestMethod()) ? body : ex.getRequestURI().getRawQuery();
            TreeMap<String, String> params = new TreeMap<>();
            for (String pair : (query == null ? "" : query).split("&")) {
                // An empty query, or a trailing &, gives empty pieces, which are skipped.
                if (pair.isEmpty()) continue;
                String[] nv = pair.split("=", 2);
                // Decoding uses X-Charset when it is sent and ISO-8859-1 otherwise; repeated names
                // are joined with commas, so multi=a and multi=b become multi=a,b.
                params.merge(URLDecoder.decode(nv[0], charset == null ? "ISO-8859-1" : charset),
                             URLDecoder.decode(nv[1], charset == null ? "ISO-8859-1" : charset), (a, b) -> a + "," + b);
            }
            // The TreeMap sorts the names, which fixes the order in the expected strings.
            out.append(params).append('\n');
        }
        out.append("x-test=").append(ex.getRequestHeaders().getFirst("X-Test")).append('\n');
        out.append("cookie=").append(ex.getRequestHeaders().getFirst("Cookie"));
        // The cookie value names the method, so a later request shows which reply set it: sPOST or
        // sGET.
        ex.getResponseHeaders().add("Set-Cookie", "sid=s" + ex.getRequestMethod() + "; path=/");
        ex.getResponseHeaders().add("X-Reply", "yes");
        reply(ex, 200, "text/plain; charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException
    {
        ex.getResponseHeaders().add("Content-Type", type);
        // For com.sun.net.httpserver, a length of -1 means the response has no body.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /**
     * "jdk" builds HttpClientJDKImpl directly; any other value goes through the factory, which
     * must return the HTTPClient library one.
     */
    private static HttpClient client(String impl, String path, RequestMethod method)
    {
        if ("jdk".equals(impl)) {
            return new HttpClientJDKImpl(base + path, method);
        }
        HttpClient client = HttpClientFactory.getInstance().createHttpClient(base + path, method);
        assertTrue(client instanceof HttpClientHTTPImpl);
        return client;
    }

    @ParameterizedTest
    @ValueSource(strings = {"jdk", "lib"})
    void requestGoesOutAndResponseComesBackWithCookiesAcrossRequests(String impl) throws Exception
    {
        HttpClient first = client(impl, "/echo?q=from+url", RequestMethod.POST);
        first.addParameter("p1", "v1");
        // The server decodes this once and gets back "v2 v3&v4", so the value goes out
        // percent-encoded exactly once.
        first.addEncodedParameter("p2", "v2 v3&v4");
        first.addParameter("multi", new String[] {"a", "b"});
        first.addRequestHeader("X-Test", "hello");
        assertTrue(first.connect());
        assertEquals(200, first.getResponseCode());
        assertEquals("yes", first.getResponseHeader("X-Reply"));
        // The q from the URL shows up among the POST parameters, and no cookie has been sent yet.
        assertEquals("POST\n{multi=a,b, p1=v1, p2=v2 v3&v4, q=from url}\nx-test=hello\ncookie=null",
                     first.getTextData());

        HttpClient second = client(impl, "/echo", RequestMethod.GET);
        // The cookies from the first reply are sent with the second request.
        second.setRequestCookies(first.getResponseCookies());
        second.connect();
        assertEquals("GET\n{}\nx-test=null\ncookie=sid=sPOST", second.getTextData().trim());
        // cookies are kept under the host's name as the resolver gives it
        String host = InetAddress.getByName("127.0.0.1").getHostName();
        // The cookie header text begins with a space, and now holds the cookie from the GET reply.
        assertEquals(" sid=sGET", second.getResponseCookies().getCookieHeader(host, "/", false));
    }

    @ParameterizedTest
    @ValueSource(strings = {"jdk", "lib"})
    void redirectsAreFollowedUpToTheLimit(String impl) throws Exception
    {
        HttpClient client = client(impl, "/hop/5", RequestMethod.GET);
        client.connect();
        assertEquals(200, client.getResponseCode());
        assertEquals("/echo", client.getEffectiveURL().getPath());
        assertTrue(client.getTextData().startsWith("GET\n{via=hop}"));

        HttpClient tooMany = client(impl, "/hop/6", RequestMethod.GET);
        // /hop/6 needs six redirects, one more than the client follows.
        assertThrows(IOException.class, tooMany::connect);
    }

    @ParameterizedTest
    @ValueSource(strings = {"jdk", "lib"})
    void binaryBodyComesBackAsIs(String impl) throws Exception
    {
        HttpClient client = client(impl, "/bin", RequestMethod.GET);
        // connect returns false for this octet-stream body and true for the text/plain one below.
        assertEquals(false, client.connect());
        byte[] expected = new byte[300];
        for (int i = 0; i < expected.length; i++) expected[i] = (byte) i;
        assertArrayEquals(expected, client.getBinaryData());

        HttpClient text = client(impl, "/echo", RequestMethod.GET);
        assertEquals(true, text.connect());
        // A text body can also be read as raw bytes, UTF-8 encoded.
        assertArrayEquals("GET\n{}\nx-test=null\ncookie=null".getBytes(StandardCharsets.UTF_8), text.getBinaryData());
    }

    @Test
    void fileIsUploadedAsMultipartWithItsContentType(@TempDir Path dir) throws Exception
    {
        File file = Files.writeString(dir.resolve("note.txt"), "file body").toFile();
        // Only the library client is used for file uploads here.
        HttpClient client = client("lib", "/echo", RequestMethod.POST);
        client.addParameter("fname", "Jane");
        client.addFileParameter("file1", new HttpFileParameter(file, "text/x-note"));
        client.connect();
        String text = client.getTextData();
        // /echo returns multipart bodies as they came, so each part is checked through its headers
        // and content.
        assertTrue(text.contains("name=\"fname\"\r\n\r\nJane"), text);
        assertTrue(text.contains("name=\"file1\"; filename=\"note.txt\""), text);
        assertTrue(text.contains("Content-Type: text/x-note\r\n\r\nfile body"), text);
    }

    @Test
    void aWalletIsSetForItsClientOnly(@TempDir Path dir) throws Exception
    {
        // An empty PKCS12 store saved as ewallet.p12 in the temp directory serves as a wallet; the
        // directory and password are passed to setOracleSSLCredential.
        KeyStore wallet = KeyStore.getInstance("PKCS12");
        wallet.load(null, null);
        try (OutputStream out = Files.newOutputStream(dir.resolve("ewallet.p12"))) {
            wallet.store(out, "pw".toCharArray());
        }
        AbstractHttpClient first = (AbstractHttpClient) client("jdk", "/echo", RequestMethod.GET);
        AbstractHttpClient second = (AbstractHttpClient) client("jdk", "/echo", RequestMethod.GET);
        first.setOracleSSLCredential(dir.toString(), "pw");
        assertNotNull(first.credential);
        // The credential is kept in each client instance, so setting it on one client leaves the
        // other without one.
        assertNull(second.credential);
    }

    @Test
    void otherFileNamesKeepTheirContentTypes()
    {
        // The library client is built first, and then the JDK's guess for a .png name must still
        // be image/png.
        client("lib", "/echo", RequestMethod.GET);
        assertEquals("image/png", URLConnection.guessContentTypeFromName("logo.png"));
    }

    @Test
    void requestEncodingAppliesToParameterValues() throws Exception
    {
        HttpClient utf8 = client("jdk", "/echo", RequestMethod.GET);
        utf8.setEncoding("UTF-8");
        // X-Charset makes /echo decode with UTF-8, which matches the encoding set on the client.
        utf8.addRequestHeader("X-Charset", "UTF-8");
        utf8.addParameter("n", "Grüße €");
        utf8.connect();
        assertTrue(utf8.getTextData().startsWith("GET\n{n=Grüße €}"), utf8.getTextData());

        HttpClient latin1 = client("jdk", "/echo", RequestMethod.POST);
        // With no encoding set, /echo decodes with ISO-8859-1, so the client's default must send ü
        // and ß as single ISO-8859-1 bytes.
        latin1.addParameter("n", "Grüße");
        latin1.connect();
        assertTrue(latin1.getTextData().startsWith("POST\n{n=Grüße}"), latin1.getTextData());
    }
}

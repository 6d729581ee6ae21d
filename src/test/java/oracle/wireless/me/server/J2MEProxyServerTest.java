/*
 * The ordered tests share one temporary home, one Jetty server and the services registered in it,
 * and each group builds on the state the earlier ones left. Order 1 registers TestWebService and
 * TestWebService2 from the test classes and a jar under NS2; order 2 deploys a SOAP service and
 * registers its WSDL proxy under quotes; order 3 lists services, writes TestWebServiceStub.java
 * and removes StockQuote; order 4 drops and reloads a service through the servlet; orders 5 and 6
 * compile that stub and call through the proxy; order 7 exports the repository. Child processes
 * find the home and the running proxy through the J2ME_SERVER_HOME and PROXY_URL properties that
 * run passes them.
 */
package oracle.wireless.me.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.tools.ToolProvider;

import oracle.wireless.me.core.Service;
import oracle.wireless.me.core.XmlRpcException;

import org.apache.soap.server.DeploymentDescriptor;
import org.apache.soap.server.http.RPCRouterServlet;
import org.apache.soap.server.http.ServerHTTPUtils;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The J2ME proxy server end to end: the command-line tools in their own processes on a server
 * home, the servlet in Jetty on that home, a client stub generated for the sample service and
 * compiled against 017, calling through the servlet.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class J2MEProxyServerTest {

    @TempDir
    static File home;
    static Server server;
    static String url;
    /**
     * Jetty threads add to the list while the test thread clears and reads it, so the list is
     * synchronized.
     */
    static final List<String> pieceHeaders = Collections.synchronizedList(new ArrayList<>());
    static String libUrl;
    static ServletHolder soapRouter;

    @BeforeAll
    static void start() throws Exception {
        // The location of the test classes, used as the library URL when registering
        // TestWebService and TestWebService2.
        libUrl = TestWebService.class.getProtectionDomain().getCodeSource().getLocation().toString();
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        // Port 0 picks a free port; connector.getLocalPort gives the real one after start.
        connector.setPort(0);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/j2me");
        context.setResourceBase(home.getAbsolutePath());
        ServletHolder holder = context.addServlet(J2MEProxyServer.class, "/j2meproxy");
        // A non-negative init order starts the proxy servlet when the server starts, and the SOAP
        // router, with order 2, after it.
        holder.setInitOrder(1);
        // records the piece headers of each POST, to see split requests and replies
        HandlerWrapper recorder = new HandlerWrapper() {
            public void handle(String target, Request base, HttpServletRequest req, HttpServletResponse res) throws java.io.IOException, javax.servlet.ServletException {
                for (String h : new String[] {"x-ora-req-num", "x-ora-ack-res"})
                    if (req.getHeader(h) != null)
                        pieceHeaders.add(h + "=" + req.getHeader(h));
                // After recording, every request goes on to the servlet context unchanged.
                super.handle(target, base, req, res);
            }
        };
        soapRouter = context.addServlet(RPCRouterServlet.class, "/rpcrouter");
        soapRouter.setInitOrder(2);
        // The recorder wraps the whole context, so it sees each request before either servlet.
        recorder.setHandler(context);
        server.setHandler(recorder);
        server.start();
        // The URL can only be built after start, when the port is known.
        url = "http://127.0.0.1:" + connector.getLocalPort() + "/j2me/j2meproxy";
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    /** Runs a main class in its own JVM on the server home; the proxy is told of changes. */
    static String run(int expectedExit, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
            "-cp", System.getProperty("java.class.path"), "-DJ2ME_SERVER_HOME=" + home, "-DPROXY_URL=" + url));
        Collections.addAll(cmd, args);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The exit status is checked against the expected one, with the child's output as the
        // failure message.
        assertEquals(expectedExit, p.waitFor(), out);
        return out;
    }

    static String get(String query) throws Exception {
        try (InputStream in = new URL(url + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    @Order(1)
    void registrationManagerRegistersClassesAndPrintsUsageOnBadArguments() throws Exception {
        String out = run(0, "oracle.wireless.me.server.RegistrationManager", "-mode", "class", "-libUrl", libUrl,
            "oracle.wireless.me.server.TestWebService");
        // A successful registration from the command line prints the command for generating the
        // service's stub.
        assertTrue(out.contains("-generatestub TestWebService"), out);
        RegistrationManager.getInstance().registerClass(libUrl, "oracle.wireless.me.server.TestWebService2");
        String repo = Files.readString(new File(home, "webservice/repository/TestWebService.xml").toPath());
        // The repository file describes each operation with parameters named param0 onward and an
        // output named result.
        assertTrue(repo.contains("<operation name=\"testDate\" >\n  <input name=\"param0\" type=\"Date\" />\n  <output name=\"result\" type=\"Date\" />"), repo);
        // getInstance is left out of TestWebService2's operations
        assertEquals(List.of("bye"), ServiceManagerStandalone.getStandaloneInstance().lookupRegisteredService("TestWebService2").getOperationNames());

        // class mode without -libUrl
        out = run(255, "oracle.wireless.me.server.RegistrationManager", "-mode", "class", "oracle.wireless.me.server.TestWebService");
        assertTrue(out.contains("Usage: java oracle.wireless.me.server.RegistrationManager -mode [class|wsdl]"), out);
        // a namespace with other characters than letters, digits and '_'
        ServiceRegistrationException e = assertThrows(ServiceRegistrationException.class,
            () -> RegistrationManager.getInstance().registerClass(libUrl, "oracle.wireless.me.server.TestWebService", "a-b"));
        // A namespace containing '-' fails with error code -13.
        assertEquals(-13, e.getErrorCode());
    }

    @Test
    @Order(1)
    void jarSentAsStreamIsStoredInTheNamespaceClassFolderOnly() throws Exception {
        java.io.ByteArrayOutputStream jar = new java.io.ByteArrayOutputStream();
        try (java.util.jar.JarOutputStream out = new java.util.jar.JarOutputStream(jar)) {
            out.putNextEntry(new java.util.jar.JarEntry("oracle/wireless/me/server/TestWebService.class"));
            out.write(TestWebService.class.getResourceAsStream("TestWebService.class").readAllBytes());
        }
        RegistrationManager rm = RegistrationManager.getInstance();
        String cls = "oracle.wireless.me.server.TestWebService";
        assertThrows(ServiceRegistrationException.class,
            () -> rm.registerClass(new java.io.ByteArrayInputStream(jar.toByteArray()), "../up", cls, "NS2"));
        // The jar name "../up" is refused, and nothing is written outside the classes folder.
        assertFalse(new File(home, "webservice/classes/up.jar").exists());
        RegisteredService reg = rm.registerClass(new java.io.ByteArrayInputStream(jar.toByteArray()), "tws2", cls, "NS2");
        // The jar is stored as webservice/classes/<namespace>/<name>.jar, and the class path is
        // its file: URL.
        assertEquals("file:" + home + "/webservice/classes/NS2/tws2.jar", reg.getClassPath());
        assertTrue(new File(home, "webservice/classes/NS2/tws2.jar").isFile());
    }

    /** The SOAP service the WSDL describes, deployed in Apache SOAP's RPC router. */
    public static class StockQuoteService {
        public float getQuote(String symbol) {
            // "ORCL" gives 4 + 0.5 = 4.5, which comes back through the proxy as the string "4.5".
            return symbol.length() + 0.5f;
        }

        public int add(int a, int b) {
            return a + b;
        }
    }

    @Test
    @Order(2)
    void wsdlModeGeneratesCompilesAndRegistersTheSoapProxy() throws Exception {
        DeploymentDescriptor dd = new DeploymentDescriptor();
        dd.setID("urn:stock-quote");
        dd.setProviderType(DeploymentDescriptor.PROVIDER_JAVA);
        dd.setProviderClass(StockQuoteService.class.getName());
        dd.setScope(DeploymentDescriptor.SCOPE_APPLICATION);
        dd.setMethods(new String[] {"getQuote", "add"});
        // Deploying through the router's own service manager serves urn:stock-quote at /rpcrouter
        // on the same server.
        ServerHTTPUtils.getServiceManagerFromContext(soapRouter.getServlet().getServletConfig().getServletContext()).deploy(dd);
        String wsdl = new String(getClass().getResourceAsStream("StockQuote.wsdl").readAllBytes(), StandardCharsets.UTF_8)
            .replace("@SOAP_URL@", url.replace("j2meproxy", "rpcrouter"));
        RegistrationManager rm = RegistrationManager.getInstance();
        assertArrayEquals(new String[] {"StockQuote"}, rm.getServiceNames(new StringReader(wsdl)));
        RegisteredService[] regs = rm.registerWSDL(new StringReader(wsdl), "quotes");
        assertEquals("StockQuote", regs[0].getServiceName());
        assertEquals("WSDL", regs[0].getRegisteredWith());
        assertEquals("StockQuoteProxy", regs[0].getClassName());
        assertEquals(List.of("add", "getQuote"), regs[0].getOperationNames().stream().sorted().toList());
        assertEquals("String", regs[0].getOutputType("getQuote"));   // float is registered as String
        assertTrue(new File(home, "webservice/classes/quotes/StockQuoteProxy.class").isFile());
        // The proxy source is compiled into classes/quotes and then removed from the stage folder.
        assertFalse(new File(home, "webservice/stage/quotes/StockQuoteProxy.java").exists());
        assertTrue(rm.hasRegisteredServices(new StringReader(wsdl), "quotes"));

        // J2ME stub -> proxy servlet -> generated SOAP proxy -> SOAP service
        regs[0].generateNamedStub(home.getPath(), "StockQuoteStub");
        Object quotes = stub(new File(home, "StockQuoteStub.java"));
        // 2 + 3 travels stub, proxy servlet, generated SOAP proxy, SOAP service and back as 5.
        assertEquals(5, call(quotes, "add", 2, 3));
        assertEquals("4.5", call(quotes, "getQuote", "ORCL"));
    }

    @Test
    @Order(3)
    void serviceManagerListsGeneratesStubsChecksAndRemoves() throws Exception {
        String out = run(0, "oracle.wireless.me.server.ServiceManagerStandalone");
        // The listing groups services by namespace, with each service name indented below its
        // namespace.
        assertTrue(out.contains("NAMESPACE: DEFAULT") && out.contains("  TestWebService2") && out.contains("NAMESPACE: quotes"), out);
        out = run(0, "oracle.wireless.me.server.ServiceManagerStandalone", "testregservice");
        assertTrue(out.contains("Operation is: testHashtable\n  Input type is: int\n  Input type is: String\n  Input type is: Hashtable\n  Output type is: Hashtable"), out);
        assertTrue(out.contains("Registered with is: CLASS"), out);
        // The namespace-qualified name picks the service; the stub written into the home is
        // compiled by the order 5 and 6 tests.
        out = run(0, "oracle.wireless.me.server.ServiceManagerStandalone", "generatestub", "DEFAULT.TestWebService", home.getPath());
        assertTrue(new File(home, "TestWebServiceStub.java").isFile(), out);

        out = run(0, "oracle.wireless.me.server.ServiceManagerStandalone", "removeservice", "quotes.StockQuote");
        assertTrue(out.contains("Service removed: StockQuote"), out);
        assertFalse(new File(home, "webservice/classes/quotes/StockQuoteProxy.class").exists());
        assertFalse(get("").contains("StockQuote"));   // the running proxy was told
        // Removing it a second time reports that the service is not found, and still exits 0.
        out = run(0, "oracle.wireless.me.server.ServiceManagerStandalone", "removeservice", "quotes.StockQuote");
        assertTrue(out.contains("Service not found."), out);
    }

    @Test
    @Order(4)
    void servletDescribesReloadsAndDropsServices() throws Exception {
        String page = get("");
        assertTrue(page.startsWith("<html>") && page.contains("Registered services:") && page.contains("name=\"TestWebService2\""), page);
        String xml = get("?xml");
        assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<definitions><namespace name=\"DEFAULT\">"), xml);
        // The servlet reports its home, which equals the temporary folder.
        assertEquals(home.getAbsolutePath(), get("?getJ2MEServerHome").trim());

        // A delete event removes the service from the running proxy and from the standalone
        // manager here; a reload event brings it back from the repository.
        assertTrue(get("?refreshEvent=delete&serviceName=TestWebService2&namespace=DEFAULT").contains("Repository refreshed."));
        assertFalse(get("?xml").contains("TestWebService2"));
        assertNull(ServiceManagerStandalone.getStandaloneInstance().lookupRegisteredService("TestWebService2"));
        get("?refreshEvent=reload&serviceName=TestWebService2&namespace=DEFAULT");
        assertTrue(get("?xml").contains("TestWebService2"));
    }

    /** Sends a call without a service name, which the servlet logs as an error. */
    static void postWithoutService() throws Exception {
        java.net.HttpURLConnection con = (java.net.HttpURLConnection) new URL(url).openConnection();
        con.setDoOutput(true);
        con.getOutputStream().write('x');
        // Reading the response code makes the request actually go out.
        con.getResponseCode();
    }

    @Test
    @Order(4)
    void servletTakesALogFolderOnlyInsideTheHome(@TempDir File outside) throws Exception {
        File logs = new File(home, "logs");
        logs.mkdirs();
        try {
            get("?PROXY_LOG_DIR=" + java.net.URLEncoder.encode(outside.getPath(), StandardCharsets.UTF_8));
            postWithoutService();
            assertFalse(new File(outside, J2MEProxyServerLog.LOG_FILE).exists());
            get("?PROXY_LOG_DIR=" + java.net.URLEncoder.encode(logs.getPath(), StandardCharsets.UTF_8));
            postWithoutService();
            assertTrue(new File(logs, J2MEProxyServerLog.LOG_FILE).isFile());
        } finally {
            J2MEUtil.setLogDirectory(null);
        }
    }

    /** Compiles the stub source against 017 and returns an instance on the proxy URL. */
    static Object stub(File source) throws Exception {
        File classes = new File(home, "stubclasses");
        classes.mkdirs();
        java.io.ByteArrayOutputStream messages = new java.io.ByteArrayOutputStream();
        // Compiler diagnostics go to messages and show up if compilation fails; -proc:none turns
        // off annotation processing.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, messages, messages,
            "-proc:none", "-cp", System.getProperty("java.class.path"), "-d", classes.getPath(), source.getPath()), messages.toString());
        // The test's loader as parent makes the stub's Service superclass the same class the test
        // sees, so the stub can be cast to Service.
        Class<?> c = new URLClassLoader(new URL[] {classes.toURI().toURL()}, J2MEProxyServerTest.class.getClassLoader())
            .loadClass(source.getName().replace(".java", ""));
        // Every stub takes the proxy URL in its constructor.
        return c.getConstructor(String.class).newInstance(url);
    }

    /**
     * call uses the first public method with the given name, so overloads are not told apart; the
     * cause of InvocationTargetException is rethrown so that assertThrows sees the service's
     * exception.
     */
    static Object call(Object stub, String method, Object... args) throws Exception {
        for (Method m : stub.getClass().getMethods())
            if (m.getName().equals(method))
                try {
                    return m.invoke(stub, args);
                } catch (InvocationTargetException e) {
                    throw (Exception) e.getCause();
                }
        throw new NoSuchMethodException(method);
    }

    /**
     * A Service naming a service that is not registered; the call fails with error code 2.
     */
    static class UnknownService extends Service {
        UnknownService() {
            super(url, "DEFAULT", "NoSuchService");
        }

        Object hello() throws Exception {
            return invoke("hello", new Vector());
        }
    }

    @Test
    @Order(5)
    void generatedStubCallsTheServiceThroughTheProxy() throws Exception {
        Object ws = stub(new File(home, "TestWebServiceStub.java"));
        assertEquals("Hello Ann", call(ws, "hello", "Ann"));
        // The second identical call gets a different greeting, so the service keeps its state
        // between calls through the proxy.
        assertEquals("Hello again Ann", call(ws, "hello", "Ann"));
        // testVector(7, "ab", v) gives a vector of "ab7" followed by v itself.
        assertEquals(new Vector<>(List.of("ab7", new Vector<>(List.of("x", 1)))), call(ws, "testVector", 7, "ab", new Vector<>(List.of("x", 1))));
        Hashtable<String, Object> h = new Hashtable<>(java.util.Map.of("k", "v"));
        assertEquals(new Hashtable<>(java.util.Map.of("1", "ab7", "2", h)), call(ws, "testHashtable", 7, "ab", h));
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.FEBRUARY, 28, 10, 30, 15);
        c.set(Calendar.MILLISECOND, 0);
        Date d = c.getTime();
        // The result is one day later: 24 × 3600 × 1000 = 86,400,000 ms.
        assertEquals(new Date(d.getTime() + 24 * 3600 * 1000L), call(ws, "testDate", d));
        // Markup characters and non-ASCII text come back unchanged.
        assertArrayEquals(new String[] {"a", "<b&>", "Zo\u00eb \u20ac"}, (String[]) call(ws, "testStringArray", (Object) new String[] {"a", "<b&>", "Zo\u00eb \u20ac"}));
        assertArrayEquals(new int[] {3, -1}, (int[]) call(ws, "testIntArray", (Object) new int[] {3, -1}));
        assertEquals(false, call(ws, "testBoolean", false));
        assertEquals(42, call(ws, "testInteger", 42));
        // A null result arrives as "".
        assertEquals("", call(ws, "hellonull", "Ann"));   // XML-RPC has no null: an empty string

        RegisteredService reg2 = ServiceManagerStandalone.getStandaloneInstance().lookupRegisteredService("TestWebService2");
        reg2.generateNamedStub(home.getPath(), "Bye");
        Object ws2 = stub(new File(home, "Bye.java"));
        // The Bye stub is generated for TestWebService2 straight from the registered service.
        assertEquals("Bye Ann", call(ws2, "bye", "Ann"));
        assertEquals("Bye again Ann", call(ws2, "bye", "Ann"));

        XmlRpcException e = assertThrows(XmlRpcException.class, () -> new UnknownService().hello());
        assertEquals(2, e.getErrorCode());
    }

    @Test
    @Order(6)
    void longRequestsAndRepliesTravelInPieces() throws Exception {
        Service ws = (Service) stub(new File(home, "TestWebServiceStub.java"));
        ws.setMaxRequest(400);      // pieces of 100 bytes
        ws.setMultipleHttp(true);
        Vector<String> v = new Vector<>(Collections.nCopies(20, "a long parameter"));
        pieceHeaders.clear();
        // With several HTTP requests, the request goes out in numbered pieces (x-ora-req-num) and
        // the reply comes back in acknowledged pieces (x-ora-ack-res); 2 appearing in each shows
        // that both directions were split.
        Vector<?> res = (Vector<?>) call(ws, "testVector2", v, true);
        // The 20 parameters come back with 6 more entries, and the last is "Hello world again.".
        assertEquals(26, res.size());
        assertEquals("Hello world again.", res.get(25));
        assertTrue(pieceHeaders.contains("x-ora-req-num=2") && pieceHeaders.contains("x-ora-ack-res=2"), pieceHeaders.toString());

        ws.setMultipleHttp(false);  // one HTTP request and reply, written in pieces
        assertEquals(26, ((Vector<?>) call(ws, "testVector2", v, true)).size());
    }

    @Test
    @Order(6)
    void aReplyInPiecesWithMoreBytesThanCharactersIsRead() throws Exception {
        Service ws = (Service) stub(new File(home, "TestWebServiceStub.java"));
        ws.setMaxRequest(400);
        ws.setMultipleHttp(true);
        // the pieces are cut by bytes; with this name each cut falls between two characters
        String name = "x" + String.join("", Collections.nCopies(150, "\u00e9"));
        // The name is 1 + 150 × 2 = 301 bytes in UTF-8 but 151 characters, so the reply spans
        // several pieces.
        assertTrue(((String) call(ws, "hello", name)).endsWith(name));
    }

    @Test
    @Order(6)
    void aCallSentWithoutContentLengthIsServed() throws Exception {
        java.net.HttpURLConnection con = (java.net.HttpURLConnection) new URL(url).openConnection();
        con.setDoOutput(true);
        con.setChunkedStreamingMode(64);    // chunked: no Content-Length header
        con.setRequestProperty("Content-Type", "text/xml");
        // The proxy finds the service through the x-ora-service header, and the body is XML-RPC
        // encoded with XmlCompressor.
        con.setRequestProperty("x-ora-service", "TestWebService");
        String call = "<?xml version=\"1.0\"?><methodCall><methodName>hello</methodName>"
            + "<params><param><value><string>Ann</string></value></param></params></methodCall>";
        try (java.io.OutputStream out = con.getOutputStream()) {
            out.write(oracle.wireless.me.util.XmlCompressor.getInstance().encodeXml(call).getBytes());
        }
        assertEquals(200, con.getResponseCode());
        String reply = new String(con.getInputStream().readAllBytes());
        // The reply is decoded with the same XmlCompressor before it is checked.
        assertTrue(oracle.wireless.me.util.XmlCompressor.getInstance().decodeXml(reply).contains("Hello Ann"), reply);
    }

    @Test
    @Order(7)
    void migrationExportWritesRepositoryAndClassBinaries() throws Exception {
        File export = new File(home, "export.xml");
        // The export runs in this JVM on the same home.
        J2MEProxyMigrationStandalone.main(new String[] {"export", export.getPath()});
        String xml = Files.readString(export.toPath());
        assertTrue(xml.contains("<JME_REPOSITORY NAMESPACE=\"DEFAULT\" OWNER_NAME=\"\" REGISTERED_WITH=\"CLASS\""), xml);
        assertTrue(xml.contains("BIN_NAME=\"oracle.wireless.me.server.TestWebService.class\" NAMESPACE=\"DEFAULT\">yv66vg"), xml);   // base64 of 0xCAFEBABE
        // Besides the repository rows, the export writes class binaries in JME_REPOSITORY_BIN
        // elements.
        assertTrue(xml.contains("<JME_REPOSITORY_BIN BIN_ID="), xml);
    }
}

/*
 * Starts the JMX console web app in an embedded Jetty server on a free local port and registers a
 * test MBean on the platform MBeanServer. The tests send GET requests to /admin/user, where the
 * command parameter chooses the page, and check substrings of the returned HTML. The pages cover
 * listing and querying names, showing an MBean with its attributes, operations, notifications and
 * statistics, setting an attribute, invoking operations, and the error pages for unknown names and
 * bad patterns. Any MBean a test registers and any attribute it changes is put back in a finally
 * block, because the platform server is shared by the whole JVM.
 */
package oracle.oc4j.admin.jmx.web;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.Attribute;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanServer;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.Statistic;
import javax.management.j2ee.statistics.Stats;

import org.eclipse.jetty.runner.Runner;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The JMX console web app (010_admin/src/main/webapp) in Jetty, over the platform MBeanServer. */
class UserMBeansJMXOC4JServletTest {

    /**
     * The interface must be public and named after the class plus MBean. By standard
     * introspection, the getter getstats exposes an attribute named stats.
     */
    public interface CounterMBean {
        int add(int a, int b);

        Stats getstats();
    }

    /** A JSR-77 style MBean: an operation, a notification and a "stats" attribute. */
    public static class Counter extends NotificationBroadcasterSupport implements CounterMBean {
        public int add(int a, int b) {
            return a + b;
        }

        public Stats getstats() {
            // The statistic returns fixed values, so the pages can be checked for the count 42 and
            // the description text.
            CountStatistic requests = new CountStatistic() {
                public long getCount() { return 42; }
                public String getName() { return "RequestCount"; }
                public String getUnit() { return "COUNT"; }
                public String getDescription() { return "requests served"; }
                public long getStartTime() { return 0; }
                public long getLastSampleTime() { return 1000; }
            };
            return new Stats() {
                public Statistic getStatistic(String name) { return "RequestCount".equals(name) ? requests : null; }
                public String[] getStatisticNames() { return new String[] {"RequestCount"}; }
                public Statistic[] getStatistics() { return new Statistic[] {requests}; }
            };
        }

        /**
         * Overriding getNotificationInfo makes the MBean's info list one notification, whose
         * description and type the SHOWNOTIFICATION page prints.
         */
        public MBeanNotificationInfo[] getNotificationInfo() {
            return new MBeanNotificationInfo[] {
                new MBeanNotificationInfo(new String[] {"test.counter.reset"}, "javax.management.Notification", "counter reset")};
        }
    }

    static final MBeanServer PLATFORM = ManagementFactory.getPlatformMBeanServer();
    /**
     * The j2eeType=JVM key lets the JSR77NAMES query for JVM find this MBean, while platform
     * MBeans without that key stay out of the result.
     */
    static final String COUNTER = "test.web:j2eeType=JVM,name=counter";
    static Server server;
    static String base;

    @BeforeAll
    static void start() throws Exception {
        PLATFORM.registerMBean(new Counter(), new ObjectName(COUNTER));
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port, and getLocalPort reads the real number only
        // after start.
        connector.setPort(0);
        server.addConnector(connector);
        // The path is relative to the working directory, so the tests must run from the directory
        // that contains 010_admin.
        WebAppContext webapp = new WebAppContext("010_admin/src/main/webapp", "/admin");
        // the configurations the README's Runner start line uses, JNDI included
        webapp.setConfigurationClasses(Runner.__plusConfigurationClasses);
        server.setHandler(webapp);
        server.start();
        base = "http://127.0.0.1:" + connector.getLocalPort() + "/admin/user";
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
        // Unregistering frees the name, so another run in the same JVM can register it again
        // without a duplicate-name error.
        PLATFORM.unregisterMBean(new ObjectName(COUNTER));
    }

    /**
     * Builds the query from name and value pairs: even indexes are names, odd ones are values,
     * encoded in UTF-8. The first pair gets a question mark and the rest an ampersand. For
     * example, command and SHOWMBEAN with mbean and java.lang:type=Runtime gives
     * ?command=SHOWMBEAN&mbean=java.lang%3Atype%3DRuntime. Arguments must come in pairs.
     */
    static String get(String... params) throws Exception {
        StringBuilder url = new StringBuilder(base);
        for (int i = 0; i < params.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
                .append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        }
        return open(url.toString());
    }

    static String open(String url) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // Every page, error pages included, is expected to answer 200; any other status fails the
        // test before the body is read.
        assertEquals(200, con.getResponseCode());
        try (InputStream in = con.getInputStream()) {
            // ISO-8859-1 maps each byte to one char, so decoding never fails, and the ASCII markup
            // being matched reads the same.
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    void listsAndQueriesMBeans() throws Exception {
        // With no parameters, the servlet lists the MBeans grouped under one heading per domain.
        String root = get();
        assertTrue(root.contains("name=\"QueryNames\" action=\"user\""));
        assertTrue(root.contains("<h3>\njava.lang\n</h3>"));
        // The link's ampersand appears escaped as &amp; in the HTML.
        assertTrue(root.contains("user?command=SHOWMBEAN&amp;mbean=java.lang:type=Runtime\""));

        String gcs = get("command", "QUERYNAMES", "query", "java.lang:type=GarbageCollector,*");
        assertTrue(gcs.contains(",type=GarbageCollector</a>"));
        assertFalse(gcs.contains("java.lang:type=Runtime"));

        String jvms = get("command", "JSR77NAMES", "jsr77name", "JVM");
        assertTrue(jvms.contains(COUNTER));
        assertFalse(jvms.contains("java.lang:type=Runtime"));
    }

    @Test
    void opensAnMBeanNamedWithAnAtFromItsLink() throws Exception {
        ObjectName task = new ObjectName("test.web:type=Task,name=ops@corp");
        PLATFORM.registerMBean(new Counter(), task);
        try {
            String list = get("command", "QUERYNAMES", "query", "test.web:type=Task,*");
            // Captures the query part of the first SHOWMBEAN link. The test then un-escapes &amp;
            // and requests it as a browser would, so a name containing @ must survive the link's
            // own encoding.
            Matcher link = Pattern.compile("href=\"user(\\?command=SHOWMBEAN[^\"]*)\"").matcher(list);
            assertTrue(link.find(), list);
            String page = open(base + link.group(1).replace("&amp;", "&"));
            assertFalse(page.contains("ERROR: "), page);
            assertTrue(page.contains("test.web:type=Task,name=ops@corp"));
            assertTrue(page.contains("<option value=\"add(int, int)\">"));
        } finally {
            PLATFORM.unregisterMBean(task);
        }
    }

    @Test
    void showsAnMBean() throws Exception {
        String runtime = get("command", "SHOWMBEAN", "mbean", "java.lang:type=Runtime");
        // The class name must follow the closing FONT tag of its label and match the platform
        // server's own answer.
        assertTrue(runtime.contains("</FONT>" + PLATFORM.getMBeanInfo(new ObjectName("java.lang:type=Runtime")).getClassName()));
        assertTrue(runtime.contains("Description : </FONT>Information on the management interface"));
        assertTrue(runtime.contains("<option value=\"VmName\">"));

        String memory = get("command", "SHOWMBEAN", "mbean", "java.lang:type=Memory");
        assertTrue(memory.contains("<option value=\"gc()\">"));
        assertTrue(memory.contains("value=\"SHOWNOTIFICATION\""));
    }

    @Test
    void showsAndSetsAttributes() throws Exception {
        // With getvalue=y the page shows the current value. VmName is read-only, so no form for
        // setting it may appear.
        String vmName = get("command", "SHOWATTRIBUTE", "mbean", "java.lang:type=Runtime", "attribute", "VmName", "getvalue", "y");
        assertTrue(vmName.contains("<pre>  " + System.getProperty("java.vm.name") + "</pre>"));
        assertFalse(vmName.contains("value=\"SETATTRIBUTE\""));

        ObjectName memory = new ObjectName("java.lang:type=Memory");
        boolean verbose = (Boolean) PLATFORM.getAttribute(memory, "Verbose");
        try {
            String set = get("command", "SETATTRIBUTE", "mbean", "java.lang:type=Memory", "attribute", "Verbose",
                "value", String.valueOf(!verbose), "getvalue", "y");
            assertEquals(!verbose, PLATFORM.getAttribute(memory, "Verbose"));
            // The page reports the newly set value, not the one read before.
            assertTrue(set.contains("<pre>  " + !verbose + "</pre>"));
        } finally {
            PLATFORM.setAttribute(memory, new Attribute("Verbose", verbose));
        }
    }

    @Test
    void showsAndInvokesOperations() throws Exception {
        String show = get("command", "SHOWOPERATION", "mbean", COUNTER, "operation", "add(int, int)");
        assertTrue(show.contains("int <input type=\"text\" name=\"param0\""));
        assertTrue(show.contains("value=\"Invoke Method\""));

        // Arguments travel as paramcount plus param0 through param(n-1) as strings, converted to
        // the signature's types; 40 plus 2 gives 42.
        String sum = get("command", "INVOKEOPERATION", "mbean", COUNTER, "operation", "add(int, int)",
            "paramcount", "2", "param0", "40", "param1", "2");
        assertTrue(sum.contains("Operation executed successfully"));
        assertTrue(sum.contains("Result: </FONT>42"));

        String gc = get("command", "INVOKEOPERATION", "mbean", "java.lang:type=Memory", "operation", "gc()", "paramcount", "0");
        assertTrue(gc.contains("Operation executed successfully"));

        // The text forty cannot become an int, so the page shows an ERROR heading while still
        // answering 200.
        String bad = get("command", "INVOKEOPERATION", "mbean", COUNTER, "operation", "add(int, int)",
            "paramcount", "2", "param0", "forty", "param1", "2");
        assertTrue(bad.contains("ERROR: "));
    }

    @Test
    void showsTheImpactOfAnOperation() throws Exception {
        ObjectName reader = new ObjectName("test.web:type=Reader");
        // The StandardMBean subclass forces INFO as the impact of every operation, which the
        // operation page should name as read-like.
        PLATFORM.registerMBean(new javax.management.StandardMBean(new Counter(), CounterMBean.class) {
            protected int getImpact(javax.management.MBeanOperationInfo op) {
                return javax.management.MBeanOperationInfo.INFO;
            }
        }, reader);
        try {
            String show = get("command", "SHOWOPERATION", "mbean", reader.toString(), "operation", "add(int, int)");
            assertTrue(show.contains("Method Impact : </FONT>INFO (read-like operation)\n"), show);
        } finally {
            PLATFORM.unregisterMBean(reader);
        }
    }

    @Test
    void showsNotificationsAndStatistics() throws Exception {
        // The stats attribute makes the MBean page add a statistics section listing RequestCount.
        String mbean = get("command", "SHOWMBEAN", "mbean", COUNTER);
        assertTrue(mbean.contains("MBean Statistics"));
        assertTrue(mbean.contains("<option value=\"RequestCount\">"));

        String notification = get("command", "SHOWNOTIFICATION", "mbean", COUNTER, "notification", "javax.management.Notification");
        assertTrue(notification.contains("Description : </FONT>counter reset"));
        assertTrue(notification.contains("test.counter.reset<BR>"));

        String statistic = get("command", "SHOWSTATISTIC", "mbean", COUNTER, "statistic", "RequestCount");
        assertTrue(statistic.contains("<caption>requests served</caption>"));
        // The count 42 from getCount fills the row labelled Number of occurrence, and the
        // statistic's description becomes the table caption.
        assertTrue(statistic.contains("<td align=\"left\">Number of occurrence</td>\n<td align=\"left\">42</td>"));
    }

    @Test
    void reportsAnUnknownMBean() throws Exception {
        String page = get("command", "SHOWMBEAN", "mbean", "test.web:type=NoSuch");
        assertTrue(page.contains("<H3>ERROR: </H3>"));
        assertTrue(page.contains("MBean no longer registered with MBeanServer: test.web:type=NoSuch"));
        // A pattern containing a space is not a valid ObjectName, so the page reports it as an
        // invalid pattern.
        assertTrue(get("command", "QUERYNAMES", "query", "bad pattern").contains("Invalid pattern: bad pattern"));
    }
}

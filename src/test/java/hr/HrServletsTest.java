package hr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.runner.Runner;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.Test;

/** The hr servlets deployed from 002_hr/src/main/webapp in Jetty, as the README starts them. */
class HrServletsTest {

    /** Jetty's runner, configured from its command line and started without blocking. */
    private static final class Started extends Runner {
        Started(String... args) throws Exception {
            // `configure` builds `_server` from the same arguments the runner's command line
            // takes, so `_server` exists only after this call and must not be touched before it.
            configure(args);
            _server.start();
        }

        String url(String path) {
            // With "--port 0" the port is known only after `start`, so it is read from the first
            // connector, the one the host and port arguments created, each time a URL is built.
            return "http://127.0.0.1:" + ((ServerConnector) _server.getConnectors()[0]).getLocalPort() + path;
        }

        void stop() throws Exception {
            _server.stop();
        }
    }

    @Test
    void servletsLookUpTheFacadeAndAnswerGetWithAnEmptyPage() throws Exception {
        Started jetty = new Started("--host", "127.0.0.1", "--port", "0", "--path", "/hr", "002_hr/src/main/webapp");
        try {
            // The servlets' "client started" lines are checked below against the text
            // `Console.run` returns for this block.
            String out = Console.run(() -> {
                for (String path : new String[] {"dept", "emp", "project"}) {
                    try {
                        HttpURLConnection http = (HttpURLConnection) new URL(jetty.url("/hr/" + path)).openConnection();
                        assertEquals(200, http.getResponseCode());
                        assertTrue(http.getContentType().startsWith("text/html"), http.getContentType());
                        try (InputStream body = http.getInputStream()) {
                            // A first `read` of -1 means the body has no bytes at all.
                            assertEquals(-1, body.read());
                        }
                    } catch (java.io.IOException e) {
                        // The checked exception is rethrown as an `AssertionError` so that it can
                        // leave the lambda and fail the test.
                        throw new AssertionError(e);
                    }
                }
            });
            assertTrue(out.contains("DeptServlet.run(): client started...\n"), out);
            assertTrue(out.contains("EmpServlet.run(): client started...\n"), out);
            assertTrue(out.contains("ProjectServlet.run(): client started...\n"), out);
            // A non-null static field after the GETs shows that each servlet ran its lookup while
            // serving its request.
            assertNotNull(DeptServlet.hrRemote);
            assertNotNull(EmpServlet.hrRemote);
            assertNotNull(ProjectServlet.hrRemote);
        } finally {
            // Stopping in finally releases the port and Jetty's threads even when an assertion
            // above fails.
            jetty.stop();
        }
    }
}

package oracle.aurora.jem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evermind.server.jem.JEMApplication;
import com.evermind.server.jem.JEMHostNaming;
import com.evermind.server.jem.JEMServer;
import java.sql.Connection;
import java.sql.DriverManager;
import javax.naming.Context;
import oracle.jdbc.OracleConnection;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JEMEngineTest {
    static final String URL = "jdbc:oracle:h2:mem:jemtest;DB_CLOSE_DELAY=-1";
    static JEMServer server;
    static String oldFactory;

    /** The bean the reactions activate. */
    public static class Greeter implements java.io.Serializable {
        public String greet(String name) { return "hello " + name; }
    }

    public static class GreeterHome {
        public Greeter create() { return new Greeter(); }
    }

    @BeforeAll
    static void startEngine() throws Exception {
        oldFactory = System.getProperty(Context.INITIAL_CONTEXT_FACTORY);
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, JEMHostNaming.class.getName());
        JEMApplication app = new JEMApplication();
        app.deploy("greeter.jar", "Greeter", Greeter.class, null);
        JEMHostNaming.bind("Greeter", new GreeterHome());
        server = JEMServer.start(URL, "TBUS", app);
    }

    @AfterAll
    static void stopEngine() throws Exception {
        if (server != null) server.stop();
        if (oldFactory == null) System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        else System.setProperty(Context.INITIAL_CONTEXT_FACTORY, oldFactory);
    }

    static JEMSession session(String bus) throws Exception {
        Connection c = DriverManager.getConnection(URL, JEMServer.USER, JEMServer.PASSWORD);
        return new JEMSession(new JEMConnection((OracleConnection) c), bus);
    }

    static JEMHandle greeter(JEMSession s) throws Exception {
        return new JEMHandle("TBUS", "jem", "greeter.jar", "Greeter", Greeter.class.getName(), "pk1",
                             GreeterHome.class.getName(), Greeter.class.getName(), 1, 0);
    }

    @Test
    void registeredReactionAnswersACall() throws Exception {
        JEMSession s = session("TBUS");
        Connection c = s.getJEMConnection().getConnection();
        JEMHandle h = greeter(s);
        JEMPolyTuple sign = new JEMPolyTuple(JEMTuple.TUPTYPE_FUNSIGN);
        sign.AddTuple(new JEMTuple(JEMTuple.TUPTYPE_FUNSIGN, 0, "JEMSYNPRSINARG$$0", null, String.class, 0L, 0L));
        s.registerReactionTemplate(h, "greet", "greet", sign,
                                   null, null, null, null, null, null, "grp", 1, null, "greeting", 0);
        c.commit();
        JEMEmitToken call = s.call(h, "greet", new Class[] {String.class}, new Object[] {"bob"}, "call", 0, 0);
        c.commit();
        JEMEmitToken r = s.receiveReactionResponse(h, 20000);
        assertNotNull(r);
        assertEquals("hello bob", r.getReactionResponseObjectInstance());
    }

    @Test
    void sessionOnMissingBusFails() throws Exception {
        JEMException e = assertThrows(JEMException.class, () -> session("NOBUS"));
        assertTrue(e.toString().contains("DATABUS_NOTFOUND"));
        assertNotNull(session("TBUS"));
    }
}

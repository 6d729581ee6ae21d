/*
 * Runs a JEM engine against an in-memory H2 database reached through a jdbc:oracle:h2 URL, with
 * the `Greeter` bean deployed and its home bound in `JEMHostNaming`. It exercises calls,
 * reactions, listeners, sent and stored data, timers, reaction TTLs, transaction begin and the
 * polytuple and handle helpers. The engine starts once per class. Each engine test opens its own
 * session on bus TBUS, usually registers a reaction template, calls the bean, commits so the
 * engine sees the call, and waits for the response. Bean methods run on engine threads and report
 * through the shared `GREETED` queue, which keeps entries from earlier tests, so tests poll past
 * names they did not send.
 */
package oracle.aurora.jem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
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
    /**
     * DB_CLOSE_DELAY=-1 keeps the H2 in-memory database alive when no connection is open, so the
     * engine and each session's separate connection share the same data.
     */
    static final String URL = "jdbc:oracle:h2:mem:jemtest;DB_CLOSE_DELAY=-1";
    static JEMServer server;
    /**
     * The queue is written from engine threads and read from test threads, hence a thread-safe
     * blocking queue. It is never cleared between tests.
     */
    static final java.util.concurrent.BlockingQueue<String> GREETED = new java.util.concurrent.LinkedBlockingQueue<>();
    /**
     * The JVM-wide factory property is saved here and put back in `stopEngine`.
     */
    static String oldFactory;

    /** The bean the reactions activate. */
    public static class Greeter implements java.io.Serializable {
        public String greet(String name) {
            GREETED.add(name);
            return "hello " + name;
        }

        /**
         * Declares a String data tuple tagged "amount" and registers `onAmount` to run when such a
         * value arrives. It then returns at once, so the caller gets "waiting ..." before any data
         * is sent.
         */
        public String await(String who) throws JEMException {
            ((JEMReaction) JEMReaction.getReaction()).declareData(
                new JEMTuple(JEMTuple.TUPTYPE_SND, 0, "amount", null, String.class, 0L, 0L), 0);
            ((JEMReaction) JEMReaction.getReaction()).registerReaction(
                "onAmount", new Class[] {String.class}, new String[] {"amount"}, 1, null, "amount", 0);
            return "waiting " + who;
        }

        public String onAmount(String amount) {
            // The "amount " prefix lets the polling loops tell this entry apart from the names
            // `greet` records.
            GREETED.add("amount " + amount);
            return amount;
        }

        public String keep(String value) throws JEMException {
            ((JEMReaction) JEMReaction.getReaction()).storeData(
                new JEMTuple(JEMTuple.TUPTYPE_STORE, 0, "amount", null, value, 0L, 0L), "kept", 0, 0);
            return value;
        }

        public String fail(String name) { throw new IllegalStateException("no " + name); }
    }

    public static class GreeterHome {
        /**
         * Each call gives a new bean; an instance of this home is bound under "Greeter" before the
         * engine starts.
         */
        public Greeter create() { return new Greeter(); }
    }

    @BeforeAll
    static void startEngine() throws Exception {
        oldFactory = System.getProperty(Context.INITIAL_CONTEXT_FACTORY);
        // Setting the initial-context factory routes JNDI lookups in this JVM to `JEMHostNaming`,
        // where the home is bound just below.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, JEMHostNaming.class.getName());
        JEMApplication app = new JEMApplication();
        app.deploy("greeter.jar", "Greeter", Greeter.class, null);
        JEMHostNaming.bind("Greeter", new GreeterHome());
        // The application is deployed and the home bound before the engine starts on bus TBUS with
        // that application.
        server = JEMServer.start(URL, "TBUS", app);
    }

    @AfterAll
    static void stopEngine() throws Exception {
        // `server` stays null if `startEngine` failed before `JEMServer.start` returned.
        if (server != null) server.stop();
        // `System.setProperty` throws on a null value, so an unset property is cleared instead.
        if (oldFactory == null) System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        else System.setProperty(Context.INITIAL_CONTEXT_FACTORY, oldFactory);
    }

    static JEMSession session(String bus) throws Exception {
        // Each session gets its own connection; its commits are what make calls and templates
        // visible to the engine.
        Connection c = DriverManager.getConnection(URL, JEMServer.USER, JEMServer.PASSWORD);
        return new JEMSession(new JEMConnection((OracleConnection) c), bus);
    }

    /**
     * The session argument is not used, which is why
     * `contractAddedToACopiedHandleLeavesTheOriginal` can pass null.
     */
    static JEMHandle greeter(JEMSession s) throws Exception {
        return new JEMHandle("TBUS", "jem", "greeter.jar", "Greeter", Greeter.class.getName(), "pk1",
                             GreeterHome.class.getName(), Greeter.class.getName(), 1, 0);
    }

    @Test
    void registeredReactionAnswersACall() throws Exception {
        JEMSession s = session("TBUS");
        Connection c = s.getJEMConnection().getConnection();
        JEMHandle h = greeter(s);
        // The template is registered first, so the call below finds a reaction to run.
        template(s, h, "greet");
        JEMEmitToken call = s.call(h, "greet", new Class[] {String.class}, new Object[] {"bob"}, "call", 0, 0);
        // Without this commit the engine never sees the call, and the receive below waits out its
        // timeout and returns null.
        c.commit();
        JEMPortHandle p = call.getPortHandle();
        JEMEmitToken r = s.receiveReactionResponse(p.getIid(), p.getAid(), h, "greet", 20);
        assertNotNull(r);
        assertEquals("hello bob", r.getReactionResponseObjectInstance());
    }

    /** Registers a template that answers calls of method with one String argument. */
    static void template(JEMSession s, JEMHandle h, String method) throws Exception {
        // A function-signature polytuple with one String argument at index 0 describes a method
        // taking one String.
        JEMPolyTuple sign = new JEMPolyTuple(JEMTuple.TUPTYPE_FUNSIGN);
        sign.AddTuple(new JEMTuple(JEMTuple.TUPTYPE_FUNSIGN, 0, "JEMSYNPRSINARG$$0", null, String.class, 0L, 0L));
        s.registerReactionTemplate(h, method, method, sign, null, null, null, null, null, null, "grp", 1, null, method, 0);
        // The template must be committed before any call is committed, or the engine has nothing
        // to match the call against.
        s.getJEMConnection().getConnection().commit();
    }

    @Test
    void listenerReceivesTheResponse() throws Exception {
        JEMSession s = session("TBUS");
        JEMHandle h = greeter(s);
        template(s, h, "greet");
        // The port handle is created before the call so that the listener can be registered on its
        // iid and aid before any response can arrive.
        JEMPortHandle jee = s.createCallPortHandle(null, null, h, "greet", null);
        java.util.concurrent.BlockingQueue<JEMEmitToken> got = new java.util.concurrent.LinkedBlockingQueue<>();
        // The listener is called from another thread, so responses are handed over through a
        // blocking queue.
        s.setListenerForReactionResponse(jee.getIid(), jee.getAid(), h, "greet", got::add);
        s.call(jee, null, null, JEMPolyTuple.newFunPolyTuple(new Class[] {String.class}),
               JEMPolyTuple.newInPolyTuple(null, new Object[] {"ann"}), null, "call", 0, 0);
        s.getJEMConnection().getConnection().commit();
        // `poll` returns null after 20 seconds, and `assertNotNull` then fails the test instead of
        // letting it hang.
        JEMEmitToken r = got.poll(20, java.util.concurrent.TimeUnit.SECONDS);
        assertNotNull(r);
        assertEquals("hello ann", r.getReactionResponseObjectInstance());
    }

    @Test
    void sentDataFeedsWaitingReaction() throws Exception {
        JEMSession s = session("TBUS");
        JEMHandle h = greeter(s);
        template(s, h, "await");
        JEMEmitToken call = s.call(h, "await", new Class[] {String.class}, new Object[] {"amy"}, "call", 0, 0);
        s.getJEMConnection().getConnection().commit();
        JEMPortHandle p = call.getPortHandle();
        // The first response proves `await` returned before any data was sent.
        assertEquals("waiting amy", s.receiveReactionResponse(p.getIid(), p.getAid(), h, "await", 20)
                                     .getReactionResponseObjectInstance());
        JEMPolyTuple chk = new JEMPolyTuple(JEMTuple.TUPTYPE_SND);
        chk.AddTuple(new JEMTuple(JEMTuple.TUPTYPE_SND, 0, "amount", null, String.class, 0L, 0L));
        // The send port uses the call's own iid and aid, so the data reaches the instance whose
        // reaction waits for "amount", and `chk` declares that one String tuple.
        JEMPortHandle snd = s.createSndPortHandle(p.getIid(), p.getAid(), new JEMHandle("TBUS", "jem", null, 0), "await", chk);
        s.sendData(snd, new JEMTuple(JEMTuple.TUPTYPE_SND, 0, "amount", null, "99", 0L, 0L), "data", 0, 0);
        s.getJEMConnection().getConnection().commit();
        String name;
        // The loop skips names left by other tests and ends on the first "amount" entry, or on
        // null after 20 seconds with nothing new.
        do {
            name = GREETED.poll(20, java.util.concurrent.TimeUnit.SECONDS);
        } while (name != null && !name.startsWith("amount"));
        assertEquals("amount 99", name);
    }

    @Test
    void failingBeanAnswersWithException() throws Exception {
        JEMSession s = session("TBUS");
        JEMHandle h = greeter(s);
        template(s, h, "fail");
        JEMEmitToken call = s.call(h, "fail", new Class[] {String.class}, new Object[] {"x"}, "call", 0, 0);
        s.getJEMConnection().getConnection().commit();
        JEMPortHandle p = call.getPortHandle();
        JEMEmitToken r = s.receiveReactionResponse(p.getIid(), p.getAid(), h, "fail", 20);
        assertNotNull(r);
        // The exception the bean throws comes back as the response object, with its message kept.
        assertTrue(r.getReactionResponseObjectInstance() instanceof IllegalStateException);
        assertEquals("no x", ((Exception) r.getReactionResponseObjectInstance()).getMessage());
    }

    @Test
    void timerFiresCallAfterDelay() throws Exception {
        JEMSession s = session("TBUS");
        JEMHandle h = greeter(s);
        template(s, h, "greet");
        JEMPortHandle jee = s.createCallPortHandle(null, null, h, "greet", null);
        // `t0` is taken before the timer is set, and the check below allows 100 ms less than the
        // 2-second delay to cover clock granularity.
        long t0 = System.currentTimeMillis();
        s.setTimer(jee, JEMPolyTuple.newFunPolyTuple(new Class[] {String.class}),
                   JEMPolyTuple.newInPolyTuple(null, new Object[] {"timer"}), 2, "timer", 0);
        s.getJEMConnection().getConnection().commit();
        String name;
        do {
            // Earlier names such as "bob" or "ann" may still be queued, so they are skipped until
            // "timer" arrives.
            name = GREETED.poll(20, java.util.concurrent.TimeUnit.SECONDS);
        } while (name != null && !name.equals("timer"));
        assertEquals("timer", name);
        assertTrue(System.currentTimeMillis() - t0 >= 1900, "fired before its delay");
    }

    @Test
    void unknownMethodFailsAndIdleProcessTimesOut() throws Exception {
        JEMSession s = session("TBUS");
        JEMHandle h = greeter(s);
        // Greeter has no method "nothing", so the response carries an error whose text contains
        // METHODNOTFND.
        JEMEmitToken call = s.call(h, "nothing", new Class[] {String.class}, new Object[] {"x"}, "call", 0, 0);
        s.getJEMConnection().getConnection().commit();
        JEMPortHandle p = call.getPortHandle();
        JEMEmitToken r = s.receiveReactionResponse(p.getIid(), p.getAid(), h, "nothing", 20);
        assertTrue(r.getReactionResponseObjectInstance().toString().contains("METHODNOTFND"));
        // No call was made on this new port, so the receive must return null after waiting 2.
        JEMPortHandle idle = s.createCallPortHandle(null, null, h, "greet", null);
        assertNull(s.receiveReactionResponse(idle.getIid(), idle.getAid(), h, "greet", 2));
    }

    @Test
    void storedDataIsRetrieved() throws Exception {
        JEMSession s = session("TBUS");
        JEMHandle h = greeter(s);
        template(s, h, "keep");
        JEMEmitToken call = s.call(h, "keep", new Class[] {String.class}, new Object[] {"250"}, "call", 0, 0);
        s.getJEMConnection().getConnection().commit();
        JEMPortHandle p = call.getPortHandle();
        JEMEmitToken r = s.receiveReactionResponse(p.getIid(), p.getAid(), h, "keep", 20);
        assertEquals("250", r.getReactionResponseObjectInstance());
        JEMDataToken d = null;
        // Up to 100 tries 100 ms apart give the engine about 10 seconds to match the store token.
        for (int i = 0; i < 100 && d == null; i++) {
            // the store token is matched after the reaction's response went out
            d = s.retrieveActiveData(p.getIid(), p.getAid(), h, "keep", "amount");
            if (d == null) Thread.sleep(100);
        }
        // The stored String comes back as a `char[]`, so it is turned into a String before the
        // comparison.
        assertEquals("250", String.valueOf((char[]) d.getDataTuple().getObjInst()));
        assertNull(s.retrieveActiveData(p.getIid(), p.getAid(), h, "keep", "other"));
    }

    /** Runs body while the database clock (SYSDATE, read in the JVM's zone) shows the given hour. */
    static void atHour(int hour, org.junit.jupiter.api.function.Executable body) throws Throwable {
        // Sets the JVM default zone to the UTC offset whose local hour equals `hour`, and restores
        // the old zone in finally. The offset `floorMod(hour - utc + 11, 24) - 11` lies in
        // -11..+12. Example: hour 11 at 15 UTC gives floorMod(-4 + 11, 24) - 11 = -4, and 15 - 4 =
        // 11. Hour 15 at 02 UTC gives 24 mod 24 = 0, so -11, and 2 - 11 is -9, which is 15 on a
        // 24-hour clock.
        java.util.TimeZone old = java.util.TimeZone.getDefault();
        int utc = java.time.OffsetDateTime.now(java.time.ZoneOffset.UTC).getHour();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(
            java.time.ZoneOffset.ofHours(Math.floorMod(hour - utc + 11, 24) - 11)));
        try {
            body.execute();
        } finally {
            java.util.TimeZone.setDefault(old);
        }
    }

    /** Stores a reaction whose TTL is ttl and checks it as a match does; throws if it counts as expired. */
    static void checkReactionTtl(JEMSession s, String ttl) throws Exception {
        // The row goes straight into the reaction table so that `CheckReactionTtl` sees exactly
        // the given TTL text. The rollback in finally removes it again, so no other test sees it.
        Connection c = s.getJEMConnection().getConnection();
        try (java.sql.PreparedStatement ps = c.prepareStatement("insert into " + s.nameOf("TabRXN")
                 + " (rxnseq, iid, aid, rid, recursid, rxnttl) values (?, ?, ?, ?, ?, ?)")) {
            ps.setLong(1, -1);
            ps.setString(2, "ttliid");
            ps.setString(3, "ttlaid");
            ps.setString(4, "ttlrid");
            ps.setLong(5, 1);
            ps.setString(6, ttl);
            ps.executeUpdate();
            // `CheckReactionTtl` throws when it treats the reaction as expired, so these tests
            // pass by returning normally.
            JEMPReaction.CheckReactionTtl(s, "ttliid", "ttlaid", "ttlrid", java.math.BigDecimal.ONE);
        } finally {
            c.rollback();
        }
    }

    @Test
    void reactionTtlEndingInTheAfternoonHasNotExpiredInTheMorning() throws Throwable {
        JEMSession s = session("TBUS");
        atHour(11, () -> {
            // The session context is set inside `atHour`, while the shifted zone is in force, and
            // unset in finally before the zone is restored.
            s.setSessCtx();
            try {
                checkReactionTtl(s, JEMSession.CalcTtl(new java.math.BigDecimal(7200)));
            } finally {
                s.unsetSessCtx();
            }
        });
    }

    @Test
    void reactionTtlInALaterMonthHasNotExpired() throws Exception {
        // its text sorts before today's (day 01, and APR first of the months)
        checkReactionTtl(session("TBUS"), "01-APR-2999:00:00:00");
    }

    @Test
    void txnBeginStartsTheTransactionWithTheDayLongTimeout() throws Exception {
        // as JTA does: a transaction keeps the timeout that was set when it began
        int[] timeout = {0}, began = {-1};
        // `began[0]` records the timeout in force when `begin` ran; -1 means no begin yet, and
        // `getStatus` reports no transaction until then.
        JEMTxn txn = new JEMTxn();
        txn.JEMutxn = (javax.transaction.UserTransaction) java.lang.reflect.Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class[] {javax.transaction.UserTransaction.class}, (p, m, a) -> {
                switch (m.getName()) {
                    case "getStatus": return began[0] < 0 ? javax.transaction.Status.STATUS_NO_TRANSACTION
                                                          : javax.transaction.Status.STATUS_ACTIVE;
                    case "setTransactionTimeout": timeout[0] = (Integer) a[0]; return null;
                    case "begin": began[0] = timeout[0]; return null;
                    default: return null;
                }
            });
        txn.TxnBegin();
        // 86400 is 24 × 60 × 60, one day in seconds.
        assertEquals(86400, began[0]);
    }

    @Test
    void contractAddedToACopiedHandleLeavesTheOriginal() throws Exception {
        JEMHandle h = greeter(null);
        JEMPolyContract pc = new JEMPolyContract();
        pc.AddContract(new JEMContract("c1", "1"));
        h.setUsePolyContract(pc);
        // The copy must carry its own contract list: after one more contract is added to the copy,
        // it holds 2 while the original still holds 1.
        JEMHandle copy = JEMHandle.DeepCopy(h);
        JEMPolyContract more = new JEMPolyContract();
        more.AddContract(new JEMContract("c2", "1"));
        copy.addUsePolyContract(more);
        assertEquals(2, copy.getUsePolyContract().getSize());
        assertEquals(1, h.getUsePolyContract().getSize());
    }

    /** A match polytuple of tags a (index 0) and b (index 1) whose group 0 RemTup has emptied. */
    static JEMPolyTuple matchWithEmptiedGroup() throws Exception {
        JEMPolyTuple m = new JEMPolyTuple(JEMTuple.TUPTYPE_MATCH);
        m.AddTuple(new JEMTuple(JEMTuple.TUPTYPE_MATCH, 0, "a", null, String.class, 0L, 0L));
        m.AddTuple(new JEMTuple(JEMTuple.TUPTYPE_MATCH, 1, "b", null, String.class, 0L, 0L));
        assertTrue(m.RemTup(0, 0));
        return m;
    }

    @Test
    void orTupleIsAddedAfterAGroupWasEmptied() throws Exception {
        JEMPolyTuple m = matchWithEmptiedGroup();
        // `getSize` still counts two groups, the emptied group 0 among them, and "c" becomes the
        // second entry of group 1 after "b".
        m.AddOrTuple(new JEMTuple(JEMTuple.TUPTYPE_MATCH, 1, "c", null, String.class, 0L, 0L));
        assertEquals(2, m.getSize());
        assertEquals("c", m.getCurrTuple(1, 1).getTag().toString());
    }

    @Test
    void polyTupleWithAnEmptiedGroupIsCopied() throws Exception {
        JEMPolyTuple m = matchWithEmptiedGroup();
        JEMPolyTuple copy = JEMPolyTuple.DeepCopy(m);
        // The emptied group copies as a null current tuple instead of making the copy fail.
        assertNull(copy.getCurrTuple(0));
        assertEquals("b", copy.getCurrTuple(1).getTag().toString());
        JEMRefObject ref = new JEMRefObject(null);
        // This overload puts the copy into the holder instead of returning it.
        JEMPolyTuple.DeepCopy(ref, m);
        assertEquals("b", ((JEMPolyTuple) ref.getObject()).getCurrTuple(1).getTag().toString());
    }

    @Test
    void callPolyTupleIsSearchedByTag() throws Exception {
        JEMPolyTuple call = new JEMPolyTuple(JEMTuple.TUPTYPE_CALL);
        // The first tuple has no tag, so each tag lookup below has to pass over null tags.
        call.AddTuple(new JEMTuple(JEMTuple.TUPTYPE_CALL, 0, null, null, (Object) "x", 0L, 0L));
        call.AddTuple(new JEMTuple(JEMTuple.TUPTYPE_CALL, 1, "amount", null, (Object) "99", 0L, 0L));
        assertEquals("1", call.getTupleByTag(JEMTag.Create("amount")).getIndxStr());
        assertEquals(1, call.getIndxByTag(JEMTag.Create("amount")));
        // A tag that is not present gives -1 for the index, null for the data and 0 for the flags.
        assertEquals(-1, call.getIndxByTag(JEMTag.Create("other")));
        assertNull(call.getDatByTag(JEMTag.Create("other")));
        assertEquals(0L, call.getFlagsByTag(JEMTag.Create("other")));
    }

    @Test
    void timesStoredInTheAfternoonKeepTheirHour() throws Throwable {
        JEMSession s = session("TBUS");
        Connection c = s.getJEMConnection().getConnection();
        // At 15:00 local time, both the stored `trkdate` and `getDateTime` must show an hour of 13
        // or more.
        atHour(15, () -> {
            s.setSessCtx();
            try (java.sql.PreparedStatement ps = c.prepareStatement(
                     "select trkdate from " + s.nameOf("TabTRK") + " where iid = ?")) {
                assertTrue(new JEMTrk(s.getSchema(), "inst", "trkiid", "trkaid", null, "rid", java.math.BigDecimal.ONE,
                                      "op", "reason", null, null, null, null, null, "afternoon")
                           .StoreToDisk(java.math.BigDecimal.ONE));
                ps.setString(1, "trkiid");
                java.sql.ResultSet r = ps.executeQuery();
                assertTrue(r.next());
                for (String t : new String[] {r.getString(1), JEMSession.getDateTime(s)}) {
                    // DD-MON-YYYY:HH:MI:SS
                    assertTrue(Integer.parseInt(t.substring(12, 14)) >= 13, t);
                }
            } finally {
                s.unsetSessCtx();
                // Rolling back removes the tracking row written by `StoreToDisk`.
                c.rollback();
            }
        });
    }

    @Test
    void sessionOnMissingBusFails() throws Exception {
        // A bus that does not exist fails with DATABUS_NOTFOUND, and a session on TBUS still opens
        // afterwards.
        JEMException e = assertThrows(JEMException.class, () -> session("NOBUS"));
        assertTrue(e.toString().contains("DATABUS_NOTFOUND"));
        assertNotNull(session("TBUS"));
    }
}

/*
 * Lazily builds one shared instance, which every getInstance caller receives, so all callers share
 * its greeting state. Creation uses double-checked locking on a Class object that is loaded by
 * name once and cached.
 */
package oracle.wireless.me.server;

/**
 * Test service obtained through a singleton factory.
 */
public class TestWebService2 {
    private static volatile TestWebService2 instance = null;

    private static final String BYE = "Bye ";

    // Empty until the first call, then "again " so that later calls
    // show whether state is kept between service calls.
    private String again = "";

    private TestWebService2() {
        super();
    }

    public static TestWebService2 getInstance() {
        if (instance == null) {

            // The lock is this class's Class object, loaded on first use and then reused.
            synchronized (testWebService2Class == null
                          ? testWebService2Class =
                            classForName("oracle.wireless.me.server.TestWebService2")
                            :
                            testWebService2Class) {
                // Rechecking under the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null)
                    instance = new TestWebService2();
            }
        }
        return instance;
    }

    /**
     * Synchronized because every caller shares the instance and its field.
     */
    public synchronized String bye(String user) {
        String ret = BYE + again + user;
        if (again == null || again.length() == 0) {
            again = new String("again ");
        }
        return ret;
    }

    /**
     * Wraps the checked exception in an unchecked error so the lookup can sit inside an
     * expression.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    static Class testWebService2Class = null;
}

/*
 * A test service whose methods echo or lightly rework their arguments, so a caller can check how
 * each parameter and return type passes through a service call. The three greeting methods share
 * one instance field that changes on the first call, so a second call on the same instance shows
 * whether it was kept between calls. Every other method is stateless.
 */
package oracle.wireless.me.server;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

public class TestWebService {
    private static final String HELLO = "Hello ";

    // Empty until the first greeting, then "again " so that later calls
    // show whether state is kept between service calls.
    private String again = "";
    
    public TestWebService() {
        super();
    }

    public String hello(String user) {
        String ret = HELLO + again + user;
        // The field is set once. On a fresh instance, hello("Ann") returns "Hello Ann" and every
        // later call returns "Hello again Ann".
        if (again == null || again.length() == 0) {
            again = new String("again ");
        }
        return ret;
    }

    /**
     * Changes the shared greeting state like hello but always returns null.
     */
    public String hellonull(String user) {
        String ret = HELLO + again + user;
        if (again == null || again.length() == 0) {
            again = new String("again ");
        }
        return null;
    }

    public void hellovoid(String user) {
        String ret = HELLO + again + user;
        if (again == null || again.length() == 0) {
            again = new String("again ");
        }

    }

    public void testVoid(int i) {

    }

    /**
     * For id 7 and name "bob" the result is ["bob7", v], with v nested as one element.
     */
    public Vector testVector(int id, String name, Vector v) {
        Vector vector = new Vector();
        vector.addElement(name + id);
        vector.addElement(v);
        return vector;
    }

    public Vector testVector2(Vector v, boolean longResponse) {
        Vector vector = new Vector();
        vector.addElement(new String("Hello world."));
        if (longResponse) {
            // With longResponse the result holds 26 strings, otherwise one.
            for (int i = 0; i < 25; i++) {
                vector.addElement(new String("Hello world again."));
            }
        }
        return vector;
    }

    public Hashtable testHashtable(int id, String name, Hashtable h) {
        Hashtable h3 = new Hashtable();
        // Hashtable rejects null values, so a null h makes this put throw NullPointerException.
        h3.put("1", name + id);
        h3.put("2", h);
        return h3;
    }

    public String[] testStringArray(String[] s) {
        return s;
    }

    public int[] testIntArray(int[] i) {
        return i;
    }

    public boolean testBoolean(boolean b) {
        return b;
    }

    public Integer testInteger(Integer i) {
        return i;
    }

    public Date testDate(Date inDate) {
        Calendar c1 = Calendar.getInstance();
        // GMT has no daylight saving, so adding one calendar day always moves the instant forward
        // by exactly 24 hours.
        c1.setTimeZone(TimeZone.getTimeZone("GMT"));
        c1.setTime(inDate);
        c1.add(Calendar.DATE, 1);
        return c1.getTime();
    }

}

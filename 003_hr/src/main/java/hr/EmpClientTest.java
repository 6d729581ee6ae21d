/*
 * Prints a start message only; the static lookup fields it declares are left null.
 */
package hr;

import javax.naming.Context;

public class EmpClientTest {

	private static Context nctx = null;
	public static final String hrBean = "java:comp/env/ejb/Hr";
	public static HrRemoteHome hrHome = null;
	public static HrRemote hrRemote = null;

    public static void main(String[] args) {
        new EmpClientTest().run ();
    }

    public void run( ) {
		System.out.println("EmpClientTest.main(): client started...");
    }

}

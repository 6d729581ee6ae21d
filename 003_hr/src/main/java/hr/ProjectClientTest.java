/*
 * Console stub that creates an instance and only prints a start message; its static fields copy
 * ProjectClient's, but nothing here reads them.
 */
package hr;

import javax.naming.Context;

public class ProjectClientTest {
    private static Context nctx = null;
    public static final String hrBean = "java:comp/env/ejb/Hr";
    public static HrRemoteHome hrHome = null;
    public static HrRemote hrRemote = null;

    public static void main(String[] args) {
        new ProjectClientTest().run();
    }
    
    public void run(){
        System.out.println("ProjectClientTest.main(): client started...");
    }
}

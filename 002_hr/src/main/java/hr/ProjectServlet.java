/*
 * Acquires a remote HR bean when the container initialises the servlet and serves GET requests
 * with an empty HTML page plus a start message on standard output. setup runs the JNDI lookup,
 * narrows the result to the home interface and creates the remote object; init then throws if
 * either static field is still null.
 */
package hr;

import java.io.IOException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProjectServlet extends HttpServlet {
    private static Context nctx = null;
    public static final String hrBean = "java:comp/env/ejb/Hr";
    public static HrRemoteHome hrHome = null;
    public static HrRemote hrRemote = null;

    ServletOutputStream out;

    public ProjectServlet() {
        super();
    }

    public void init() throws ServletException {
        setup();
        // Because setup only prints its exceptions, this null check is what keeps a servlet
        // without a bean out of service.
        if (hrHome == null || hrRemote == null) {
            throw new ServletException("Setup failed");
        }
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        response.setContentType("text/html");
        ServletOutputStream out = response.getOutputStream();
        
        run();
        out.close();
    }


    public void setup() { 

       try {
          nctx = new InitialContext();
          Object o = nctx.lookup(hrBean);
          hrHome = (HrRemoteHome) 
               PortableRemoteObject.narrow(o, HrRemoteHome.class);
          // The fields are assigned one after the other, so a failing create can leave hrHome set
          // while hrRemote stays null.
          hrRemote = hrHome.create();
       } catch (Exception e) {
          e.printStackTrace();
          System.out.println("Setup failed: " + e.getMessage());
       }
    }

    public void run() {
        System.out.println("ProjectServlet.run(): client started...");
    }
}

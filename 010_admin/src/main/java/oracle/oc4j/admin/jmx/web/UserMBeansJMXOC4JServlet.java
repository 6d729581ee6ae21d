/*
 * Handles each GET or POST by building a new RequestHandler from the request, the response, an
 * MBeanServer and a domain name, and letting it write the page. The server comes from a JNDI
 * lookup and the domain name is fixed; both come from protected methods that a subclass can
 * override.
 */
package oracle.oc4j.admin.jmx.web;

import java.io.IOException;

import javax.management.MBeanServer;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.oc4j.admin.jmx.shared.exceptions.JMXRuntimeException;

public class UserMBeansJMXOC4JServlet extends HttpServlet{
  public void doGet(
    HttpServletRequest request,
    HttpServletResponse response
    ) throws ServletException, IOException {
    // GET is routed to doPost, so links and form submissions are handled identically.
    doPost(request, response);
  }

  public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException{
    // dispatch the requested URL
    RequestHandler reqHandler = new RequestHandler(req, res, getMBeanServer(), getDomainName());
    reqHandler.handleRequest();
  }

  /** return the Mbean Server. This implementation returns the mbean server
   *  looked up in JNDI.
   */
  protected MBeanServer getMBeanServer() {
    // A failed lookup is printed and rethrown unchecked, so the request fails before any
    // RequestHandler is created.
    try {
      return (MBeanServer)new InitialContext().lookup("java:comp/jmx/MBeanServer"); 
    } catch (NamingException e) {
      e.printStackTrace();
      throw new JMXRuntimeException(e);
    }
  }

  protected String getDomainName() {
    // Passed through RequestHandler to the page generator.
    return "USER";
  }
}

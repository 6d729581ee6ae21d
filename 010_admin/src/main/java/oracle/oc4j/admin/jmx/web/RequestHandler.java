/*
 * Serves a browser view of an MBeanServer. The constructor reads the "command" request parameter,
 * and handleRequest runs the matching handle...Command method. Each handler looks names up on the
 * server and feeds the results into one shared Generator in the order header, body sections, back
 * link, trailer. The finished page is written once, after dispatch, from the generator's
 * accumulated content. Lookup, parse and server failures become HandlingException inside the
 * private helpers and appear as an error report in the same page. The set and invoke handlers make
 * their change first and then reuse the matching show handler to draw the result.
 */
package oracle.oc4j.admin.jmx.web;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.JMException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.j2ee.statistics.Statistic;
import javax.management.j2ee.statistics.Stats;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** This class is responsible for parsing the requested URL and
 *  dispatching to the different MBeanServer interface methods.
 */

public class RequestHandler {
  /**
   * The request supplies every parameter the handlers read; the response is used only to set the
   * content type and to obtain the writer.
   */
  private HttpServletRequest req_ = null;
  private HttpServletResponse res_ = null;
  /**
   * Every query, attribute read and write, and invocation goes to this server.
   */
  private MBeanServer mbeanServ_ = null;

  /**
   * Holds the page being built; every handler appends to it, and handleRequest prints its content
   * once at the end.
   */
  private Generator gen_ = null;
  private PrintWriter out_ = null;

  /**
   * The command is chosen in the constructor; domainName_ is only handed to the generator.
   */
  private String cmd_ = null;
  private String domainName_ = null;


  /**
   * The content type is set before getWriter is called, because the servlet container fixes the
   * writer's character encoding when the writer is obtained; in the other order the type's charset
   * would not apply to the output.
   */
  public RequestHandler(HttpServletRequest req,
                        HttpServletResponse res,
                        MBeanServer mbeanServ,
                        String domainName) throws IOException {
    req_ = req;
    res_ = res;
    mbeanServ_ = mbeanServ;
    domainName_ = domainName;

    gen_ = new HtmlGenerator(domainName_);
    res_.setContentType(gen_.getContentType());
    out_ = res.getWriter();

    // get the command parameter
    cmd_ = req_.getParameter("command");
    // A request without a command parameter gets the root page, which lists every MBean.
    if (cmd_ == null) {
      cmd_ = "ROOT";
    }
  }

  /**
   * Each command string is compared separately, and at most one can match because the strings
   * differ. An unknown command runs no handler, so only what the generator already holds is
   * printed. A HandlingException from any handler goes to reportError, and the page is still
   * printed afterwards.
   */
  public void handleRequest() {
    // dispatch to the right command implementation
    try {
// ROOT_COMMAND
      if (cmd_.equals("ROOT")) {
        handleROOTCommand();
      }

// SHOWMBEAN_COMMAND
      if (cmd_.equals("SHOWMBEAN")) {
        handleSHOWMBEANCommand();
      }

// JSR77NAMES_COMMAND
      if (cmd_.equals("JSR77NAMES")) {
        handleJSR77NAMESCommand();
      }

// QUERYNAMES_COMMAND
      if (cmd_.equals("QUERYNAMES")) {
        handleQUERYNAMESCommand();
      }

// SHOWATTRIBUTE_COMMAND
      if (cmd_.equals("SHOWATTRIBUTE")) {
        handleSHOWATTRIBUTECommand();
      }

// SHOWOPERATION_COMMAND
      if (cmd_.equals("SHOWOPERATION")) {
        // Called with no return value and displayResult false, so the operation form is shown
        // without a result area.
        handleSHOWOPERATIONCommand(null, false);
      }

// SHOWNOTIFICATION_COMMAND
      if (cmd_.equals("SHOWNOTIFICATION")) {
        handleSHOWNOTIFICATIONCommand();
      }

// SHOWSTATISTIC_COMMAND
      if (cmd_.equals("SHOWSTATISTIC")) {
        handleSHOWSTATISTICCommand();
      }

// SETATTRIBUTE_COMMAND
      if (cmd_.equals("SETATTRIBUTE")) {
        handleSETATTRIBUTECommand();
      }

// INVOKEOPERATION_COMMAND
      if (cmd_.equals("INVOKEOPERATION")) {
        handleINVOKEOPERATIONCommand();
      }
    } catch (HandlingException e) {
      // The error joins whatever the handler had already added, such as the header, because
      // nothing is cleared first.
      gen_.reportError(e);
    }


    // Now displaying the page
    out_.println(gen_.getContent());
  }

  /**
   * Lists every MBean using the precomputed "*:*" pattern; unlike the other list handlers it
   * declares no HandlingException, because that pattern needs no parsing.
   */
  private void handleROOTCommand() {
    gen_.addHeader();
    gen_.addQueryForm("*:*");

    Set mbeans = getMBeans();
    // Domains are derived from the same result set, so the list and its domain grouping agree.
    Set domains = getDomains(mbeans);
    gen_.addMBeanList(mbeans,domains);
    gen_.addAdminBackLink();
    gen_.addTrailer();
  }

  private void handleJSR77NAMESCommand() throws HandlingException{
    gen_.addHeader();
    String mbeanType = req_.getParameter("jsr77name");
    String query = null;
    // The "All" choice widens the query to every name. Any other value becomes a pattern on the
    // j2eeType key: "J2EEServer" gives "*:j2eeType=J2EEServer,*", where the trailing ",*" allows
    // other keys in the name.
    if ("All".equals(mbeanType)) {
      query = "*:*";
    } else {
      query = new StringBuffer().append("*:j2eeType=")
                                .append(mbeanType)
                                .append(",*").toString();
    }
    // The built query is shown in the form so the user can refine it.
    gen_.addQueryForm(query);
    Set mbeans = getMBeans(query);
    Set domains = getDomains(mbeans);
    gen_.addMBeanList(mbeans,domains);
    gen_.addAdminBackLink();
    gen_.addTrailer();
  }

  /**
   * Builds the MBean detail page. General info comes first, then the attribute, operation and
   * notification sections, each only when its MBeanInfo array is non-null and non-empty. Last
   * comes a stats section, shown only when the MBean has a "stats" attribute.
   */
  private void handleSHOWMBEANCommand() throws HandlingException {
    gen_.addHeader();

    String mbean = req_.getParameter("mbean");

    MBeanInfo mbeanInfo = getMBeanInfo(mbean);
    String className = mbeanInfo.getClassName();
    String desc = mbeanInfo.getDescription();

    gen_.addMBeanGeneralInfo(mbean, className, desc);

    MBeanAttributeInfo[] attribInf = mbeanInfo.getAttributes();
    if (attribInf != null && attribInf.length != 0) {
      gen_.addAttributesInfo(attribInf, mbean);
    }

    MBeanOperationInfo[] operInf = mbeanInfo.getOperations();
    if (operInf != null && operInf.length != 0) {
      gen_.addOperationsInfo(operInf, mbean);
    }

    MBeanNotificationInfo[] notifInf = mbeanInfo.getNotifications();
    if (notifInf != null && notifInf.length != 0) {
      gen_.addNotificationInfo(notifInf, mbean);
    }

    // getStats returns null when the attribute does not exist, which just omits the section; other
    // failures abort the page.
    Stats stats = getStats(mbean);
    if (stats != null) {
      gen_.addStats(stats, mbean);
    }

    // The back link always targets the all-MBeans query, whatever query led here.
    gen_.addQueryPageBackLink("*:*");
    gen_.addTrailer();

  }

  private void handleSHOWATTRIBUTECommand() throws HandlingException {
    gen_.addHeader();

    String mbean = req_.getParameter("mbean");
    String attribute = req_.getParameter("attribute");
    // The value is fetched only when getvalue is "y" in either case; otherwise addAttributeInfo
    // receives null.
    String getval = req_.getParameter("getvalue");

    MBeanInfo mbeanInfo = getMBeanInfo(mbean);

    MBeanAttributeInfo[] attribInf = mbeanInfo.getAttributes();
    MBeanAttributeInfo theAttrib = null;
    // Attribute names match case-insensitively and the first match wins: "heapsize" finds an
    // attribute declared as "HeapSize".
    for (int i=0;i<attribInf.length;i++) {
      if (attribute.equalsIgnoreCase(attribInf[i].getName())) {
        theAttrib = attribInf[i];
        break;
      }
    }
    if (theAttrib == null) {
      throw new HandlingException(new StringBuffer().append(attribute)
                                    .append(" attribute is not defined for mbean: ")
                                    .append(mbean)
                                    .toString());
    }
    Object val = null;
    if ((getval != null) & ("y".equalsIgnoreCase(getval))) {
      val = getAttributeValue(theAttrib, mbean);
    }
    gen_.addAttributeInfo(theAttrib, mbean, val);
    gen_.addMBeanPageBackLink(mbean);
    gen_.addTrailer();
  }

  /**
   * Changes the attribute and then redraws it. No header is added here because
   * handleSHOWATTRIBUTECommand adds one; adding it here too would print it twice. The redraw reads
   * the same request, so the new value is shown only if getvalue is also "y".
   */
  private void handleSETATTRIBUTECommand() throws HandlingException {
    String mbean = req_.getParameter("mbean");
    String attribute = req_.getParameter("attribute");
    String value = req_.getParameter("value");

    MBeanInfo mbeanInfo = getMBeanInfo(mbean);

    MBeanAttributeInfo[] attribInf = mbeanInfo.getAttributes();
    MBeanAttributeInfo theAttrib = null;
    for (int i=0;i<attribInf.length;i++) {
      if (attribute.equalsIgnoreCase(attribInf[i].getName())) {
        theAttrib = attribInf[i];
        break;
      }
    }

    if (theAttrib == null) {
      throw new HandlingException(new StringBuffer().append(attribute)
                                    .append(" attribute is not defined for mbean: ")
                                    .append(mbean)
                                    .toString());
    }

    // The declared name and type from MBeanInfo are used, so a request spelled in a different case
    // still addresses the declared attribute. The type decides how createParam converts the text.
    setAttribute(theAttrib.getName(), mbean, value, theAttrib.getType());
    handleSHOWATTRIBUTECommand();
  }

  /** this method handles both SHOWOPERATION cmomand and
   *  INVOKEOPERATION command
   */
  private void handleSHOWOPERATIONCommand(Object retval,
                                          boolean displayResult)
                                          throws HandlingException {
    // The header is added here for both the show and invoke commands; the invoke handler adds none
    // of its own.
    gen_.addHeader();

    String mbean = req_.getParameter("mbean");
    String operation = req_.getParameter("operation");

    MBeanInfo mbeanInfo = getMBeanInfo(mbean);
    MBeanOperationInfo[] operInf = mbeanInfo.getOperations();
    MBeanOperationInfo theOper = null;
    for (int i=0;i<operInf.length;i++) {
      // Operations are found by comparing the request's operation value, case-insensitively, with
      // the generator's signature string for each operation. Overloads that share a name are
      // therefore told apart by their parameter types, and the request value must use the
      // generator's signature format.
      String sign = gen_.buildMethodSignature(operInf[i]);
      if (operation.equalsIgnoreCase(sign)) {
        theOper = operInf[i];
        break;
      }
    }

    if (theOper == null) {
      throw new HandlingException(new StringBuffer().append(operation)
                                    .append(" method is not defined for mbean: ")
                                    .append(mbean)
                                    .toString());
    }

    // The returned value is shown only on the invoke path; a null result is still displayed,
    // because displayResult, not retval, decides.
    gen_.addOperationInfo(theOper, mbean);
    if (displayResult) {
      gen_.addReturnValue(retval);
    }
    gen_.addMBeanPageBackLink(mbean);
    gen_.addTrailer();
  }

  /**
   * Reads paramcount and then param0 to param{n-1}: paramcount "2" reads param0 and param1. A
   * missing paramcount reaches the Integer constructor as null and is reported the same way as a
   * non-numeric value.
   */
  private void handleINVOKEOPERATIONCommand() throws HandlingException {
    String mbean = req_.getParameter("mbean");
    String operation = req_.getParameter("operation");

    int paramcnt = 0;

    try {
      paramcnt = new Integer(req_.getParameter("paramcount")).intValue();
    } catch (NumberFormatException e) {
      throw new HandlingException(e,
                                  new StringBuffer()
                                    .append("Invalid value for paramcount ")
                                    .append("Servlet parameter")
                                    .append("\nvalue : ")
                                    .append(req_.getParameter("paramcount"))
                                    .toString());
    }

    String[] paramValues = new String[paramcnt];

    for (int i=0; i < paramcnt; i++) {
      paramValues[i] = req_.getParameter(new StringBuffer().append("param")
                                                           .append(i)
                                                           .toString());
    }

    MBeanInfo mbeanInfo = getMBeanInfo(mbean);

    MBeanOperationInfo[] operInf = mbeanInfo.getOperations();

    MBeanOperationInfo theOper = null;
    // Same signature matching as the show path, so the operation is resolved before anything is
    // invoked.
    for (int i=0;i<operInf.length;i++) {
      String sign = gen_.buildMethodSignature(operInf[i]);
      if (operation.equalsIgnoreCase(sign)) {
        theOper = operInf[i];
        break;
      }
    }

    if (theOper == null) {
      throw new HandlingException(new StringBuffer().append(operation)
                                    .append(" method is not defined for mbean: ")
                                    .append(mbean)
                                    .toString());
    }

    // The invocation happens before any page content is added, so a failure here yields only the
    // error report.
    Object retval = invokeOperation(theOper, paramValues, mbean);

    // The show handler resolves the same operation again from the request and adds the header, the
    // operation form and the returned value.
    handleSHOWOPERATIONCommand(retval, true);
  }

  /**
   * Notifications match on MBeanNotificationInfo.getName, the notification's class name,
   * case-insensitively, and the first match wins.
   */
  private void handleSHOWNOTIFICATIONCommand() throws HandlingException {
    gen_.addHeader();

    String mbean = req_.getParameter("mbean");
    String notification = req_.getParameter("notification");

    MBeanInfo mbeanInfo = getMBeanInfo(mbean);
    MBeanNotificationInfo[] notifInf = mbeanInfo.getNotifications();
    MBeanNotificationInfo theNotif = null;
    for (int i=0;i< notifInf.length;i++) {
      if (notification.equalsIgnoreCase(notifInf[i].getName())) {
        theNotif = notifInf[i];
        break;
      }
    }

    if (theNotif == null) {
      throw new HandlingException(new StringBuffer().append(notification)
                                    .append(" notification is not defined for mbean: ")
                                    .append(mbean)
                                    .toString());
    }

    gen_.addNotification(theNotif, mbean);
    gen_.addMBeanPageBackLink(mbean);
    gen_.addTrailer();
  }

  /**
   * Looks the statistic up by name in the MBean's Stats object. An MBean without stats and an
   * unknown statistic name both give the same not-defined error.
   */
  private void handleSHOWSTATISTICCommand() throws HandlingException {
    gen_.addHeader();

    String mbean = req_.getParameter("mbean");
    String statistic = req_.getParameter("statistic");

    Stats stats = getStats(mbean);
    // an mbean without a stats attribute has no statistics
    Statistic stat = (stats == null) ? null : stats.getStatistic(statistic);

    if (stat == null) {
      throw new HandlingException(new StringBuffer().append(statistic)
                                    .append(" statistic is not defined for mbean: ")
                                    .append(mbean)
                                    .toString());
    }

    gen_.addStatistic(stat, mbean);
    gen_.addMBeanPageBackLink(mbean);
    gen_.addTrailer();
  }

  /**
   * Runs a user-typed ObjectName pattern, echoes it in the form and lists the matches; a malformed
   * pattern becomes an error report from getMBeans.
   */
  private void handleQUERYNAMESCommand() throws HandlingException {
    gen_.addHeader();
    String query = req_.getParameter("query");
    gen_.addQueryForm(query);

    Set mbeans = getMBeans(query);
    Set domains = getDomains(mbeans);
    gen_.addMBeanList(mbeans,domains);
    gen_.addAdminBackLink();
    gen_.addTrailer();
  }

  private Set getMBeans() {
    // A null query expression means no filtering beyond the name pattern.
    return mbeanServ_.queryNames(allObjectName_, null);
  }

  /**
   * Parses the text as an ObjectName so wildcard patterns such as "*:type=Foo,*" work; a parse
   * failure is wrapped with the pattern in the message.
   */
  private Set getMBeans(String pattern) throws HandlingException {
    ObjectName objPattern = null;

    try {
      objPattern = new ObjectName(pattern);
    } catch (MalformedObjectNameException e) {
      throw new HandlingException(e, new StringBuffer()
                                       .append("Invalid pattern: ")
                                       .append(pattern).toString());
    }
    return mbeanServ_.queryNames(objPattern, null);
  }

  /**
   * Collects each name's domain into a HashSet, so duplicates collapse: a:type=x, a:type=y and
   * b:k=v give {a, b}. An empty input gives an empty set.
   */
  private Set getDomains(Set objectNames)  {
    HashSet domains = new HashSet();
    Iterator iter = objectNames.iterator();
    while(iter.hasNext()) {
      ObjectName objName = (ObjectName)iter.next();
      domains.add(objName.getDomain());
    }
    return domains;
  }

  /**
   * Shared by the name-based helpers, so a malformed MBean name produces the same message
   * everywhere.
   */
  private ObjectName getObjectName(String mbeanName) throws HandlingException {
    try {
      return new ObjectName(mbeanName);
    } catch (MalformedObjectNameException e) {
      throw new HandlingException(e,
                                  new StringBuffer().append("Invalid MBean Name: ")
                                    .append(mbeanName).toString());
    }
  }

  /**
   * Each checked failure of getMBeanInfo gets its own message. InstanceNotFoundException covers an
   * MBean that was unregistered after the listing page was drawn.
   */
  private MBeanInfo getMBeanInfo(String mbeanName) throws HandlingException {
    ObjectName objName = getObjectName(mbeanName);
    try {
      return mbeanServ_.getMBeanInfo(objName);
    } catch (InstanceNotFoundException e) {
      throw new HandlingException(e, new StringBuffer()
                                       .append("MBean no longer registered with MBeanServer: ")
                                       .append(mbeanName).toString());
    } catch (IntrospectionException e) {
      throw new HandlingException(e, new StringBuffer()
                                       .append("Instrospection error for mbean: ")
                                       .append(mbeanName).toString());
    } catch (ReflectionException e) {
      throw new HandlingException(e, new StringBuffer()
                                       .append("Exception occurred when trying to invoke the getMBeanInfo")
                                       .append(" for the Dynamic MBean: ")
                                       .append(mbeanName).toString());
    }
  }

  /**
   * Reads the "stats" attribute and casts it to Stats; AttributeNotFoundException means the MBean
   * has none, and the method yields null. The narrower catches must stay ahead of JMException,
   * their superclass, or the compiler rejects them as unreachable.
   */
  private Stats getStats(String mbeanName) throws HandlingException {
    ObjectName mbean = getObjectName(mbeanName);

    try {
      return (Stats)mbeanServ_.getAttribute(mbean,"stats");
    } catch (AttributeNotFoundException e) {
      // stats is not defined. Not an error.
      return null;
    } catch (InstanceNotFoundException e) {
      throw new HandlingException(e, new StringBuffer()
                                       .append("MBean no longer registered with MBeanServer: ")
                                       .append(mbeanName).toString());
    } catch (JMException e) {
      e.printStackTrace();
      // that's a non trivial error
      throw new HandlingException(e, "Non-trivial error. Please look at server stack trace.");
    }
  }

  /**
   * Unreadable attributes return null without contacting the server, the same null used when no
   * value was requested.
   */
  private Object getAttributeValue(MBeanAttributeInfo theAttrib, String mbeanName)
                                   throws HandlingException{
    if (!theAttrib.isReadable()) {
      return null;
    }

    ObjectName mbean = getObjectName(mbeanName);

    try {
      return mbeanServ_.getAttribute(mbean, theAttrib.getName());
    } catch (AttributeNotFoundException e) {
      // this should never happen
      return null;
    } catch (InstanceNotFoundException e) {
      throw new HandlingException(e, new StringBuffer()
                                       .append("MBean no longer registered with MBeanServer: ")
                                       .append(mbeanName).toString());
    } catch (JMException e) {
      // Other JMX failures, such as an exception from the getter wrapped by the server, are
      // printed to standard error and reported with a generic message.
      e.printStackTrace();
      // that's a non trivial error
      throw new HandlingException(e, "Non-trivial error. Please look at server stack trace.");
    }
  }

  /**
   * The text is converted by createParam before the Attribute is built, so a conversion error is
   * reported before the server is called.
   */
  private void setAttribute(String name, String mbeanName, String value, String type)
               throws HandlingException{
    ObjectName mbean = getObjectName(mbeanName);

    Object val = createParam(value, type);

    Attribute attrib = new Attribute(name, val);

    try {
      mbeanServ_.setAttribute(mbean, attrib);
    } catch (AttributeNotFoundException e) {
      throw new HandlingException(e, new StringBuffer()
                                       .append("Attribute: ")
                                       .append(name)
                                       .append(" not found for MBean: ")
                                       .append(mbeanName).toString());
    } catch (InstanceNotFoundException e) {
      throw new HandlingException(e, new StringBuffer()
                                       .append("MBean no longer registered with MBeanServer: ")
                                       .append(mbeanName).toString());
    } catch (InvalidAttributeValueException e) {
      throw new HandlingException(e, new StringBuffer()
                                       .append(value)
                                       .append(" is not a valid value for attribute: ")
                                       .append(name)
                                       .append(" of MBean: ")
                                       .append(mbeanName).toString());
    } catch (JMException e) {
      e.printStackTrace();
      // that's a non trivial error
      throw new HandlingException(e, "Non-trivial error. Please look at server stack trace.");
    }
  }

  /**
   * Turns text into a value of the named type, boxed or primitive: ("42", "int") gives Integer 42,
   * while ("abc", "int") becomes a HandlingException. Boolean accepts any text and is true only
   * for "true" in any case. Char keeps just the first character, and an empty string fails. Any
   * other type gets its own message, which passes through the catch unchanged because it is not a
   * caught type.
   */
  private Object createParam(String value, String type) throws HandlingException {
    try {
    if (type.equals("java.lang.String")) {
      return value;
    } else if (type.equals("java.lang.Integer") || type.equals("int")) {
      return new Integer(value);
    } else if (type.equals("java.lang.Long") || type.equals("long")) {
      return new Long(value);
    } else if (type.equals("java.lang.Boolean") || type.equals("boolean")) {
      return new Boolean(value);
    } else if (type.equals("java.lang.Float") || type.equals("float")) {
      return new Float(value);
    } else if (type.equals("java.lang.Byte") || type.equals("byte")) {
      return new Byte(value);
    } else if (type.equals("java.lang.Double") || type.equals("double")) {
      return new Double(value);
    } else if (type.equals("java.lang.Short") || type.equals("short")) {
      return new Short(value);
    } else if (type.equals("java.lang.Character") || type.equals("char")) {
      return new Character(value.charAt(0));
    } else {
      throw new HandlingException(new StringBuffer()
                                    .append(type)
                                    .append(" is not a supported type.")
                                    .toString());
    }
    } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
      throw new HandlingException(e, new StringBuffer()
                                       .append("Invalid value for attribute")
                                       .append("\nvalue : ")
                                       .append(value)
                                       .append("\ntype  : ")
                                       .append(type)
                                       .toString());
    }
  }

  /**
   * Checks the count first so each value pairs with a declared parameter. Each value is then
   * converted by its declared type, and the type names are passed as the signature so the server
   * selects the right overload.
   */
  private Object invokeOperation(MBeanOperationInfo theOper, String[] paramValues,
                                 String mbeanName) throws HandlingException {
    MBeanParameterInfo[] signature = theOper.getSignature();

    // An operation with two parameters invoked with paramcount 1 is refused here, before any value
    // is converted.
    if (paramValues.length != signature.length) {
      throw new HandlingException(new StringBuffer()
                                    .append("Missmatch number of parameters. Method as ")
                                    .append(signature.length)
                                    .append(" while ")
                                    .append(paramValues.length)
                                    .append(" where passed")
                                    .toString());
    }

    Object[] vals = new Object[signature.length];
    String[] sign = new String[signature.length];
    for (int i=0; i < signature.length; i++) {
      sign[i] = signature[i].getType();
      vals[i] = createParam(paramValues[i], sign[i]);
    }
    ObjectName mbean = getObjectName(mbeanName);

    try {
      return  mbeanServ_.invoke(mbean,theOper.getName(), vals, sign);
    } catch (InstanceNotFoundException e) {
      throw new HandlingException(e, new StringBuffer()
                                       .append("MBean no longer registered with MBeanServer: ")
                                       .append(mbeanName).toString());
    } catch (JMException e) {
      // Exceptions thrown by the operation itself arrive wrapped as MBeanException, which is a
      // JMException, and are handled here.
      e.printStackTrace();
      // that's a non trivial error
      throw new HandlingException(e, "Non-trivial error. Please look at server stack trace.");
    }

  }

  // static members
  static private ObjectName allObjectName_ = null;
  static {
    // The pattern is built once in a static block because the ObjectName constructor declares a
    // checked exception. The block must stay after the field declaration; static initializers run
    // in textual order, so an earlier block's value would be reset by the "= null" initializer.
    try {
      allObjectName_ = new ObjectName("*:*");
    } catch (MalformedObjectNameException e) {
      // this should never happen
    }
  }
}

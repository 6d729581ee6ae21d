/*
 * Renders the pages of a browser-based JMX console as HTML by appending fragments to one
 * StringBuffer that every public method shares. A caller adds the header first, then any mix of
 * listing, detail, form and link fragments for MBeans, attributes, operations, notifications and
 * JSR-77 statistics, then the trailer, and finally reads the page with getContent. Forms and links
 * carry a command name plus the MBean name and item name as request parameters, so the next
 * request can pick the matching detail page. Object names, values and queries pass through format
 * to escape HTML special characters. reportError discards everything buffered so far and replaces
 * it with a complete error page.
 */
package oracle.oc4j.admin.jmx.web;

import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.BoundaryStatistic;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.RangeStatistic;
import javax.management.j2ee.statistics.Statistic;
import javax.management.j2ee.statistics.Stats;
import javax.management.j2ee.statistics.TimeStatistic;

/**
 * This class implements content generation for HTML. It transforms JMX data
 * into HTML format, so that it can be displayed by browsers.
 */
public class HtmlGenerator implements Generator
{
    /**
     * A list of supported types for when it comes down to setting an attribute
     */
    private static final String[] setableTypes_ =
    {
        "java.lang.Integer", "java.lang.Boolean", "java.lang.Byte", "java.lang.Character", "java.lang.Double", "java.lang.Float", "java.lang.Long", "java.lang.Short", "java.lang.String", "int", "boolean", "byte", "char", "double", "float", "long", "short"
    };

    /**
     * A list of representation of method impacts
     */
    private static final String[] methodImpact_ =
    {
        "INFO (read-like operation)", "ACTION (write-like operation)", "ACTION_INFO (read/write-like operation)", "UNKNOWN"
    };

    /**
     * A buffered string containing the result of the formatting
    */
    private StringBuffer buf_ = null;

    /**
     * The name of the domain we're working with. This is used in links
     */
    private String domain_ = null;

    /**
     * The constructor builds and initializes the class
     */
    public HtmlGenerator (String domain)
    {
        // The buffer starts empty and keeps growing across calls; only reportError replaces it, so
        // one instance builds one page. The domain string appears verbatim in the page title and,
        // lowercased, as the relative target of every generated link and query form; for example,
        // a domain of "OC4J" gives links starting with "oc4j?command=".
        buf_ = new StringBuffer();
        domain_ = domain;
    }

    /**
     * Returns the supported content type for this implementation.
     *
     * @return the content type produced by this generator, always text/html
     */
    public String getContentType ()
    {
        return "text/html";
    }

    /**
     * Adds a HTML header to the current buffer
     */
    public final void addHeader ()
    {
        // Opens html and head, closes head, then writes the title heading; styling comes from
        // blaf.css, resolved relative to the page URL. This must be called first so that later
        // fragments land after the heading.
        buf_.append ("<!doctype html public \"-//w3c//dtd html 4.0 transitional//en\">\n");
        buf_.append ("<html>\n");
        buf_.append ("<head>\n");
        buf_.append ("<TITLE>JMX Console</TITLE>\n");
        buf_.append ("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">\n");
        buf_.append ("<META content=global name=distribution><LINK href=\"blaf.css\" type=text/css rel=stylesheet>\n");
        buf_.append ("<meta name=\"Author\" content=\"Sample Vendor\">\n");
        buf_.append ("</head>\n");
        buf_.append ("<h1>\n");
        buf_.append (domain_ + " JMX Console\n");
        buf_.append ("</h1>\n");
        buf_.append ("<p><br>\n");
    }

    /**
     * Adds a HTML trailer to the current buffer
     */
    public final void addTrailer ()
    {
        // Closes the document, so it belongs after every other fragment; anything appended later
        // would fall after the closing html tag.
        buf_.append ("<H2></H2>\n");
        buf_.append ("<P><FONT face=Arial size=1>Copyright© 2002 Sample Vendor. All Rights Reserved.&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</FONT>\n");
        buf_.append ("<FONT face=Arial size=-2></FONT><FONT face=Arial size=1><BR></FONT>&nbsp;</P>\n");
        buf_.append ("</body>\n");
        buf_.append ("</html>\n");
    }

    /**
     * Lists every MBean grouped under its domain, each as a link that asks for that MBean's detail
     * page with the SHOWMBEAN command. Both inputs are copied into TreeSets ordered by toString,
     * so domains and names appear alphabetically and entries whose strings are equal collapse into
     * one.
     */
    public void addMBeanList (Set objMbeans, Set objDomains)
    {
        TreeSet mbeans = new TreeSet (new ObjectNameComparator ());
        mbeans.addAll (objMbeans);

        TreeSet domains = new TreeSet (new ObjectNameComparator ());
        domains.addAll (objDomains);

        // Start building a HTML list of Mbeans
        buf_.append ("<ul>\n");

        // logically, we start by domain
        Iterator iterDomains = domains.iterator ();
        // For each domain the whole sorted MBean set is scanned again and filtered by getDomain,
        // so the work grows with domains times MBeans; a domain with no matching MBean still gets
        // its heading and an empty inner list.
        while (iterDomains.hasNext ())
        {
            // domain heading
            buf_.append ("<li>\n");
            buf_.append ("<h3>\n");
            String domain = iterDomains.next ().toString ();
            buf_.append (domain + "\n");
            buf_.append ("</h3>\n");
            buf_.append ("</li>\n");

            // list all mbeans belonging to the current domain
            Iterator iterMbeans = mbeans.iterator ();
            buf_.append ("<ul>\n");
            while (iterMbeans.hasNext ())
            {
                ObjectName obj = (ObjectName)iterMbeans.next ();
                // The domain entry is compared through its toString, so the domain set may hold
                // strings or any objects whose string form equals the ObjectName domain.
                if (domain.equals (obj.getDomain ()))
                {
                    buf_.append ("<li>\n");
                    // The name is escaped with format both in the href and in the link text, and
                    // &amp; is the HTML-encoded separator between the command and mbean
                    // parameters. Example: with domain "OC4J" and name d:type=A, the href is
                    // oc4j?command=SHOWMBEAN&amp;mbean=d:type=A.
                    buf_.append ("<a href=\"" + domain_.toLowerCase ()
                        + "?command=SHOWMBEAN&amp;mbean=" + format (obj.toString ())
                            + "\">");
                    buf_.append (format (obj.toString ()) + "</a>\n");
                    buf_.append ("</li>\n");
                }
            }

            //  end mbeans listing under the current domain
            buf_.append ("</ul>\n");
            buf_.append ("<br><br>\n");
        }

        // end domain listing
        buf_.append ("</ul>\n");

    }

    /**
     * Adds a query panel. This is rendered as buttons / text fields and
     * lets the user apply a new pattern or pick a j2eeType.
     *
     * @param query the pattern shown in the query text field
     */
    public void addQueryForm (String query)
    {
        // The first form posts the QUERYNAMES command with a free-text pattern; the second posts
        // JSR77NAMES with a j2eeType picked from a fixed list whose preselected entry is All.
        buf_.append ("<form method=\"post\" name=\"QueryNames\" action=\"" + domain_.toLowerCase ()
            + "\">\n");
        buf_.append ("<input type=\"hidden\" name=\"command\" value=\"QUERYNAMES\">\n");
        buf_.append ("<FONT color=#996633 size=+1>MBeans for pattern </FONT>");
        // A null query skips format, and string concatenation then writes the four letters null
        // into the value attribute.
        buf_.append ("<input type=\"text\" name=\"query\" size=50 value=\""
            + (query != null ? format (query) : query) + "\">\n");
        buf_.append ("<input type=\"submit\" value=\"Apply pattern\">\n");
        buf_.append ("</form>\n");

        buf_.append ("<form method=\"post\" name=\"JSR77Name\" action=\"" + domain_.toLowerCase ()
            + "\">\n");
        buf_.append ("<input type=\"hidden\" name=\"command\" value=\"JSR77NAMES\">\n");
        buf_.append ("<FONT color=#996633 size=+1>MBeans for j2eeType </FONT>");
        buf_.append ("<select name=\"jsr77name\">\n");
        buf_.append ("<option selected value=\"All\">All</option selected>\n");
        buf_.append ("<option value=\"J2EEDomain\">J2EEDomain\n");
        buf_.append ("<option value=\"J2EEServer\">J2EEServer\n");
        buf_.append ("<option value=\"JVM\">JVM\n");
        buf_.append ("<option value=\"J2EEWebSite\">J2EEWebSite\n");
        buf_.append ("<option value=\"J2EEApplication\">J2EEApplication\n");
        buf_.append ("<option value=\"WebModule\">WebModule\n");
        buf_.append ("<option value=\"EJBModule\">EJBModule\n");
        buf_.append ("<option value=\"ResourceAdapterModule\">ResourceAdapterModule\n");
        buf_.append ("<option value=\"AppClientModule\">AppClientModule\n");
        buf_.append ("<option value=\"Servlet\">Servlet\n");
        buf_.append ("<option value=\"EntityBean\">EntityBean\n");
        buf_.append ("<option value=\"MessageDrivenBean\">MessageDrivenBean\n");
        buf_.append ("<option value=\"StatelessSessionBean\">StatelessSessionBean\n");
        buf_.append ("<option value=\"StatefulSessionBean\">StatefulSessionBean\n");
        buf_.append ("<option value=\"JavaMailResource\">JavaMailResource\n");
        buf_.append ("<option value=\"JNDIResource\">JNDIResource\n");
        buf_.append ("<option value=\"JDBCResource\">JDBCResource\n");
        buf_.append ("<option value=\"JDBCDataSource\">JDBCDataSource\n");
        buf_.append ("<option value=\"JDBCDriver\">JDBCDriver\n");
        buf_.append ("<option value=\"JCAResource\">JCAResource\n");
        buf_.append ("<option value=\"JCAConnectionFactory\">JCAConnectionFactory\n");
        buf_.append ("<option value=\"JCAManagedConnectionFactory\">JCAManagedConnectionFactory\n");
        buf_.append ("<option value=\"JTAResource\">JTAResource\n");
        buf_.append ("<option value=\"RMI_IIOPResource\">RMI_IIOPResource\n");
        buf_.append ("<option value=\"URLResource\">URLResource\n");
        buf_.append ("</select>\n");
        buf_.append ("<input type=\"submit\" value=\"Find\">\n");
        buf_.append ("</form>\n");
    }

    /**
     * This method overrides previous rendered content and reports the exception.
     *
     * @param e the exception object that needs reporting
     */
    public void reportError (HandlingException e)
    {
        // Replacing the buffer drops every fragment added before this call, so the error page
        // stands alone with its own header and trailer. format reads the message's length, so the
        // exception must carry a non-null message.
        buf_ = new StringBuffer ();
        addHeader ();
        buf_.append ("<H3>");
        buf_.append ("ERROR: ");
        buf_.append ("</H3>");
        buf_.append ("<FONT color=#996633>" + format (e.getMessage ()) + "</FONT>");
        addTrailer ();
    }

    /**
     * Writes name, description and class as aligned lines inside PRE; only the name is escaped and
     * checked for null, while the description and class name are written as given.
     */
    public void addMBeanGeneralInfo (String mbean, String className, String desc)
    {
        buf_.append ("<H3>\n");
        buf_.append ("MBean General Info");
        buf_.append ("</H3>\n");
        buf_.append ("<PRE>\n");
        buf_.append ("<FONT color=#996633>Name        : </FONT><B>"
            + (mbean != null ? format (mbean) : mbean) + "</B>\n");
        buf_.append ("<FONT color=#996633>Description : </FONT>" + desc + "\n");
        buf_.append ("<FONT color=#996633>Class       : </FONT>" + className
            + "\n");
        buf_.append ("</PRE>\n");
    }

    /**
     * Renders a drop-down of attribute names with a submit button. The form has no action or
     * method, so by HTML rules the browser sends a GET to the current page URL with attribute,
     * command=SHOWATTRIBUTE and mbean as parameters. addOperationsInfo, addNotificationInfo and
     * addStats follow the same pattern with their own select name and command. Attribute names are
     * inserted without escaping.
     */
    public void addAttributesInfo (MBeanAttributeInfo[] attribInf,
        String mbeanName)
    {
        // rendering as select/form
        buf_.append ("<H3>\n");
        buf_.append ("MBean Attributes");
        buf_.append ("</H3>\n");
        buf_.append ("<form>\n");
        buf_.append ("<select name=\"attribute\">\n");
        for (int i = 0; i < attribInf.length; i++)
        {
            String name = attribInf[i].getName ();
            buf_.append ("<option value=\"" + name + "\">" + name + "\n");
        }
        buf_.append ("</select>\n");
        buf_.append ("<input type=\"hidden\" name=\"command\" value=\"SHOWATTRIBUTE\">\n");
        buf_.append ("<input type=\"hidden\" name=\"mbean\" value=\""
            + format (mbeanName) + "\">\n");
        buf_.append ("<input type=\"submit\" value=\"Get details\">\n");
        buf_.append ("</form>\n");
    }

    /**
     * Each option value is the shortened signature from buildMethodSignature, so the operation
     * parameter sent back is text such as reset(String, int), not the bare name. Overloads with
     * different parameter types therefore get separate entries, unless their shortened type names
     * coincide.
     */
    public void addOperationsInfo (MBeanOperationInfo[] operInf,
        String mbeanName)
    {
        buf_.append ("<H3>\n");
        buf_.append ("MBean Operations");
        buf_.append ("</H3>\n");
        buf_.append ("<form>\n");
        buf_.append ("<select name=\"operation\">\n");
        for (int i = 0; i < operInf.length; i++)
        {
            String signature = buildMethodSignature (operInf[i]);
            buf_.append ("<option value=\"" + signature + "\">" + signature
                + "\n");
        }
        buf_.append ("</select>\n");
        buf_.append ("<input type=\"hidden\" name=\"command\" value=\"SHOWOPERATION\">\n");
        buf_.append ("<input type=\"hidden\" name=\"mbean\" value=\""
            + format (mbeanName) + "\">\n");
        buf_.append ("<input type=\"submit\" value=\"Get details\">\n");
        buf_.append ("</form>\n");
    }

    /**
     * Notification names come from MBeanNotificationInfo.getName, which holds a notification class
     * name; choosing one sends command SHOWNOTIFICATION.
     */
    public void addNotificationInfo (MBeanNotificationInfo[] notifInf,
        String mbeanName)
    {
        buf_.append ("<H3>\n");
        buf_.append ("MBean Notifications");
        buf_.append ("</H3>\n");
        buf_.append ("<form>\n");
        buf_.append ("<select name=\"notification\">\n");
        for (int i = 0; i < notifInf.length; i++)
        {
            String name = notifInf[i].getName ();
            buf_.append ("<option value=\"" + name + "\">" + name + "\n");
        }
        buf_.append ("</select>\n");
        buf_.append ("<input type=\"hidden\" name=\"command\" value=\"SHOWNOTIFICATION\">\n");
        buf_.append ("<input type=\"hidden\" name=\"mbean\" value=\""
            + format (mbeanName) + "\">\n");
        buf_.append ("<input type=\"submit\" value=\"Get details\">\n");
        buf_.append ("</form>\n");
    }

    /**
     * The select lists the names from getStatisticNames in the order returned. Choosing one sends
     * SHOWSTATISTIC with that name as the statistic parameter, the same parameters that the Reload
     * form in addStatistic reproduces.
     */
    public void addStats (Stats stats, String mbeanName)
    {
        buf_.append ("<H3>\n");
        buf_.append ("MBean Statistics");
        buf_.append ("</H3>\n");
        buf_.append ("<form>\n");
        buf_.append ("<select name=\"statistic\">\n");
        String[] names = stats.getStatisticNames ();
        for (int i = 0; i < names.length; i++)
        {
            buf_.append ("<option value=\"" + names[i] + "\">" + names[i]
                + "\n");
        }
        buf_.append ("</select>\n");
        buf_.append ("<input type=\"hidden\" name=\"command\" value=\"SHOWSTATISTIC\">\n");
        buf_.append ("<input type=\"hidden\" name=\"mbean\" value=\""
            + format (mbeanName) + "\">\n");
        buf_.append ("<input type=\"submit\" value=\"Get details\">\n");
        buf_.append ("</form>\n");
    }

    /**
     * Links back to the MBean list for the same pattern, returning the user to the listing they
     * came from; as in addQueryForm, a null query appears as the text null.
     */
    public void addQueryPageBackLink (String query)
    {
        buf_.append ("<a href=\"" + domain_.toLowerCase ()
            + "?command=QUERYNAMES&amp;query=" + (query != null ? format (query) : query) + "\">");
        buf_.append ("Back to JMX main page");
        buf_.append ("</a>\n");
    }

    /**
     * Uses a fixed relative link to index.html rather than the domain-based target used by the
     * other links.
     */
    public void addAdminBackLink ()
    {
        buf_.append ("<a href=\"index.html\">");
        buf_.append ("Back to administration's main page");
        buf_.append ("</a>");
    }

    /**
     * Shows an attribute's metadata, then a Value box with a Get value form, then a Set To form,
     * but the last only for writable attributes whose type is in setableTypes_.
     */
    public void addAttributeInfo (MBeanAttributeInfo theAttrib, String mbean,
        Object value)
    {
        buf_.append ("<H3>\n");
        buf_.append (theAttrib.getName ());
        buf_.append ("</H3>\n");
        buf_.append ("<PRE>\n");
        buf_.append ("<FONT color=#996633>Description : </FONT>"
            + theAttrib.getDescription () + "\n");
        buf_.append ("<FONT color=#996633>MBean       : </FONT>" + format (mbean) + "\n");
        buf_.append ("<FONT color=#996633>Type        : </FONT>"
            + theAttrib.getType () + "\n");

        // The Access line is left out entirely when the attribute is neither readable nor
        // writable.
        if (theAttrib.isReadable () && theAttrib.isWritable ())
            buf_.append ("<FONT color=#996633>Access      : </FONT>Read/Write\n");
        else if (theAttrib.isReadable ())
            buf_.append ("<FONT color=#996633>Access      : </FONT>Read Only\n");
        else if (theAttrib.isWritable ())
            buf_.append ("<FONT color=#996633>Access      : </FONT>Write Only\n");
        buf_.append ("</PRE>\n");

        // Value related part
        buf_.append ("<fieldset>\n");
        buf_.append ("<legend>\n");
        buf_.append ("Value");
        buf_.append ("</legend>\n");
        // In any case, we add the value. Value will be "Not retrieved" if
        // no value is passed
        buf_.append ("<pre>  ");
        if (value != null)
            buf_.append (format (value.toString ()));
        else
            buf_.append ("Not retrieved");
        buf_.append ("</pre>");
        // This form repeats the SHOWATTRIBUTE request of the addAttributesInfo drop-down for this
        // one attribute and adds the parameter getvalue=y.
        buf_.append ("<form>\n");
        buf_.append ("<input type=\"hidden\" name=\"command\" value=\"SHOWATTRIBUTE\">\n");
        buf_.append ("<input type=\"hidden\" name=\"mbean\" value=\""
            + format (mbean) + "\">\n");
        buf_.append ("<input type=\"hidden\" name=\"attribute\" value=\""
            + theAttrib.getName () + "\">\n");
        buf_.append ("<input type=\"hidden\" name=\"getvalue\" value=\"y\">\n");
        buf_.append ("<pre>  ");
        buf_.append ("<input type=\"submit\" value=\"Get value\">\n");
        buf_.append ("</pre>");
        buf_.append ("</form>\n");
        buf_.append ("</fieldset>\n");

        // if the attribute is not writable or its type cannot be set
        // from a text field, ignore remaining code
        if (!theAttrib.isWritable () || !canSetType (theAttrib.getType ()))
            return;

        // Set To part
        buf_.append ("<fieldset>\n");
        // Reached only after the writable and type checks; for example, an attribute of type
        // java.util.Map or an array type gets the Value box but no Set To form.
        buf_.append ("<legend>\n");
        buf_.append ("Set To");
        buf_.append ("</legend>\n");
        buf_.append ("<form>\n");
        // Sends SETATTRIBUTE with the new text in the value field and also carries getvalue=y, as
        // the Get value form does.
        buf_.append ("<input type=\"hidden\" name=\"command\" value=\"SETATTRIBUTE\">\n");
        buf_.append ("<input type=\"hidden\" name=\"mbean\" value=\""
            + format (mbean) + "\">\n");
        buf_.append ("<input type=\"hidden\" name=\"getvalue\" value=\"y\">\n");
        buf_.append ("<input type=\"hidden\" name=\"attribute\" value=\""
            + theAttrib.getName () + "\">\n");
        buf_.append ("<pre>  ");
        buf_.append ("<input type=\"text\" name=\"value\" size=\"20\">\n");
        buf_.append ("</pre>");
        buf_.append ("<pre>  ");
        buf_.append ("<input type=\"submit\" value=\"Set Value\">\n");
        buf_.append ("</pre>");
        buf_.append ("</form>\n");
        buf_.append ("</fieldset>\n");
    }

    /**
     * Builds an operation detail page whose form lets the user type each argument as text and
     * submit INVOKEOPERATION, or explains why the operation cannot be invoked.
     */
    public void addOperationInfo (MBeanOperationInfo theOper, String mbeanName)
    {
        String methodSign = buildMethodSignature (theOper);
        buf_.append ("<H3>\n");
        buf_.append (methodSign);
        buf_.append ("</H3>\n");

        buf_.append ("<PRE>\n");
        buf_.append ("<FONT color=#996633>Description   : </FONT>"
            + theOper.getDescription () + "\n");
        buf_.append ("<FONT color=#996633>MBean         : </FONT>"
            + format (mbeanName) + "\n");
        buf_.append ("<FONT color=#996633>Return Type   : </FONT>"
            + theOper.getReturnType () + "\n");
        // getImpact returns one of MBeanOperationInfo's constants INFO (0), ACTION (1),
        // ACTION_INFO (2) or UNKNOWN (3), which index methodImpact_ in that order.
        buf_.append ("<FONT color=#996633>Method Impact : </FONT>"
            + methodImpact_[theOper.getImpact ()] + "\n");
        buf_.append ("</PRE>\n");

        // begin parameter list
        buf_.append ("<form>\n");
        buf_.append ("<input type=\"hidden\" name=\"command\" value=\"INVOKEOPERATION\">\n");
        buf_.append ("<input type=\"hidden\" name=\"mbean\" value=\""
            + format (mbeanName) + "\">\n");
        // The operation is identified by the shortened signature text, the same string shown in
        // the heading and in the addOperationsInfo drop-down.
        buf_.append ("<input type=\"hidden\" name=\"operation\" value=\""
            + methodSign + "\">\n");

        MBeanParameterInfo[] params = theOper.getSignature ();
        // paramcount, together with the fields param0 to paramN-1, describes the arguments; with
        // zero parameters it is 0, canInvoke stays true and the form holds only the submit button.
        buf_.append ("<input type=\"hidden\" name=\"paramcount\" value=\""
            + params.length + "\">\n");

        //doing a 2-pass algorithm to see if all parameter types
        //can be handled by this admin
        boolean canInvoke = true;
        // The first pass only checks types, so the form either has a text field for every
        // parameter or has none. For example, (int, java.util.List) fails on the second type and
        // yields the cannot-invoke message instead of a single usable field.
        for (int i = 0; i < params.length; i++)
        {
            String type = params[i].getType ();
            canInvoke &= canSetType (type);
        }
        if (canInvoke)
        {
            for (int i = 0; i < params.length; i++)
            {
                String type = params[i].getType ();
                // Fields are named param0, param1 and so on in signature order, each labeled with
                // its full type name.
                buf_.append (type
                    + " <input type=\"text\" name=\"param" + i
                        + "\" size=\"20\">\n");
                buf_.append ("<br>");
            }
            buf_.append ("<br>");
            buf_.append ("<input type=\"submit\" value=\"Invoke Method\">\n");
        }
        else
        {
            buf_.append ("<FONT color=#996633 size=+1>Cannot invoke method. At least " +
                "one of the parameter is of complex type.</FONT>\n");
        }
        buf_.append ("</form>\n");
    }

    /**
     * Links to the given MBean's detail page, using the same SHOWMBEAN link form that addMBeanList
     * produces; format requires the name to be non-null.
     */
    public void addMBeanPageBackLink (String mbean)
    {
        buf_.append ("<a href=\"" + domain_.toLowerCase ()
            + "?command=SHOWMBEAN&amp;mbean=" + format (mbean) + "\">");
        buf_.append ("Back to MBean page");
        buf_.append ("</a>\n");
    }

    /**
     * The success heading is always written; the Result line appears only for a non-null return
     * value, whose toString is escaped.
     */
    public void addReturnValue (Object retval)
    {
        buf_.append ("<H3>\n");
        buf_.append ("Operation executed successfully");
        buf_.append ("</H3>\n");
        if (retval != null)
        {
            buf_.append ("<PRE>\n");
            buf_.append ("<FONT color=#996633>Result: </FONT>"
                + format (retval.toString ()) + "\n");
            buf_.append ("</PRE>\n");
        }
    }

    /**
     * Shows the notification's description and MBean, then each type string from getNotifTypes on
     * its own line; the type strings are written without escaping.
     */
    public void addNotification (MBeanNotificationInfo notifInf, String mbean)
    {
        buf_.append ("<H3>\n");
        buf_.append ("Meta-data for notification: " + notifInf.getName ());
        buf_.append ("</H3>\n");

        buf_.append ("<PRE>\n");
        buf_.append ("<FONT color=#996633>Description : </FONT>"
            + notifInf.getDescription () + "\n");
        buf_.append ("<FONT color=#996633>MBean       : </FONT>"
            + (mbean != null ? format (mbean) : mbean) + "\n");
        buf_.append ("</PRE>\n");

        String[] notifTypes = notifInf.getNotifTypes ();

        buf_.append ("<H3>\n");
        buf_.append ("Supported notification type(s)");
        buf_.append ("</H3>\n");
        for (int i = 0; i < notifTypes.length; i++)
        {
            buf_.append (notifTypes[i] + "<BR>\n");
        }
        buf_.append ("<BR>");
    }

    /**
     * Renders one JSR-77 statistic as a two-column table. Common rows come first, then rows for
     * each statistic interface it implements, then a Reload form that asks for SHOWSTATISTIC for
     * the same MBean and statistic.
     */
    public void addStatistic (Statistic stat, String mbean)
    {
        buf_.append ("<table border=\"3\" cellspacing=\"1\" cellpadding=\"1\">\n");
        buf_.append ("<caption>" + stat.getDescription () + "</caption>\n");

        buf_.append ("<tr>\n");
        buf_.append ("<td align=\"left\">Stat name</td>\n");
        buf_.append ("<td align=\"left\">" + stat.getName () + "</td>\n");
        buf_.append ("</tr>\n");

        buf_.append ("<tr>\n");
        buf_.append ("<td align=\"left\">Unit</td>\n");
        buf_.append ("<td align=\"left\">" + stat.getUnit () + "</td>\n");
        buf_.append ("</tr>\n");

        buf_.append ("<tr>\n");
        buf_.append ("<td align=\"left\">Measurement start time</td>\n");
        // Times are milliseconds wrapped in java.util.Date, whose toString uses the JVM default
        // time zone; a start time of 0 shows the epoch instant.
        buf_.append ("<td align=\"left\">" +
            new Date (stat.getStartTime ()) + "</td>\n");
        buf_.append ("</tr>\n");

        buf_.append ("<tr>\n");
        buf_.append ("<td align=\"left\">Measurement last sampling time</td>\n");
        buf_.append ("<td align=\"left\">" +
            new Date (stat.getLastSampleTime ()) + "</td>\n");
        buf_.append ("</tr>\n");

        //calling the right sub-stat
        if (stat instanceof CountStatistic)
        {
            // The four checks are independent ifs rather than else-if, so an object implementing
            // several interfaces gets every matching group. JSR-77's BoundedRangeStatistic extends
            // both RangeStatistic and BoundaryStatistic, so it gets the range rows followed by the
            // limit rows.
            dealWithCountStatistic ((CountStatistic)stat);
        }
        if (stat instanceof TimeStatistic)
        {
            dealWithTimeStatistic ((TimeStatistic)stat);
        }
        if (stat instanceof RangeStatistic)
        {
            dealWithRangeStatistic ((RangeStatistic)stat);
        }
        if (stat instanceof BoundaryStatistic)
        {
            dealWithBoundaryStatistic ((BoundaryStatistic)stat);
        }

        // The sub-stat rows must be added before this closing tag, because they are bare tr
        // elements with no table of their own.
        buf_.append ("</table>\n");

        buf_.append ("<form>\n");
        buf_.append ("<input type=\"hidden\" name=\"command\" value=\"SHOWSTATISTIC\">\n");
        buf_.append ("<input type=\"hidden\" name=\"mbean\" value=\""+ format (mbean) + "\">\n");
        buf_.append ("<input type=\"hidden\" name=\"statistic\" value=\"" + stat.getName () + "\">\n");
        buf_.append ("<pre>  ");
        buf_.append ("<input type=\"submit\" value=\"Reload\">\n");
        buf_.append ("</pre>");
        buf_.append ("</form>\n");
    }

    /**
     * Adds the single count row for a CountStatistic.
     */
    private void dealWithCountStatistic (CountStatistic stat)
    {
        buf_.append ("<tr>\n");
        buf_.append ("<td align=\"left\">Number of occurrence</td>\n");
        buf_.append ("<td align=\"left\">" + stat.getCount () + "</td>\n");
        buf_.append ("</tr>\n");
    }

    /**
     * Adds high-water, low-water and current rows as bare numbers; the unit appears only in the
     * common Unit row.
     */
    private void dealWithRangeStatistic (RangeStatistic stat)
    {
        buf_.append ("<tr>\n");
        buf_.append ("<td align=\"left\">Highest value held</td>\n");
        buf_.append ("<td align=\"left\">" + stat.getHighWaterMark () + "</td>\n");
        buf_.append ("</tr>\n");

        buf_.append ("<tr>\n");
        buf_.append ("<td align=\"left\">Lowest value held</td>\n");
        buf_.append ("<td align=\"left\">" + stat.getLowWaterMark () +"</td>\n");
        buf_.append ("</tr>\n");

        buf_.append ("<tr>\n");
        buf_.append ("<td align=\"left\">Current value</td>\n");
        buf_.append ("<td align=\"left\">" + stat.getCurrent () + "</td>\n");
        buf_.append ("</tr>\n");
    }

    /**
     * Adds the upper and lower limit rows for a BoundaryStatistic.
     */
    private void dealWithBoundaryStatistic (BoundaryStatistic stat)
    {
        buf_.append ("<tr>\n");
        buf_.append ("<td align=\"left\">Upper limit value</td>\n");
        buf_.append ("<td align=\"left\">" + stat.getUpperBound () + "</td>\n");
        buf_.append ("</tr>\n");

        buf_.append ("<tr>\n");
        buf_.append ("<td align=\"left\">Lower limit value</td>\n");
        buf_.append ("<td align=\"left\">" + stat.getLowerBound () +"</td>\n");
        buf_.append ("</tr>\n");
    }

    /**
     * Adds count, maximum, minimum and total rows, plus an average row only when the count is
     * non-zero.
     */
    private void dealWithTimeStatistic (TimeStatistic stat)
    {
        buf_.append ("<tr>\n");
        buf_.append ("<td align=\"left\">Number of occurrence</td>\n");
        buf_.append ("<td align=\"left\">" + stat.getCount () + "</td>\n");
        buf_.append ("</tr>\n");

        buf_.append ("<tr>\n");
        buf_.append ("<td align=\"left\">Maximum time for occurrence</td>\n");
        buf_.append ("<td align=\"left\">" + stat.getMaxTime () + "</td>\n");
        buf_.append ("</tr>\n");

        buf_.append ("<tr>\n");
        buf_.append ("<td align=\"left\">Minimum time for occurrence</td>\n");
        buf_.append ("<td align=\"left\">" +stat.getMinTime () +"</td>\n");
        buf_.append ("</tr>\n");

        buf_.append ("<tr>\n");
        buf_.append ("<td align=\"left\">Total time for all occurrence(s)</td>\n");
        buf_.append ("<td align=\"left\">" + stat.getTotalTime () + "</td>\n");
        buf_.append ("</tr>\n");

        if (stat.getCount () != 0)
        {
            buf_.append ("<tr>\n");
            buf_.append ("<td align=\"left\">Average time per occurrence</td>\n");
            // The count check guards this line, since long division by zero throws
            // ArithmeticException. The division truncates: a total of 10 over a count of 4 shows
            // 2.
            buf_.append ("<td align=\"left\">" + (stat.getTotalTime () / stat.getCount ()) + "</td>\n");
            buf_.append ("</tr>\n");
        }
    }

    /**
     * Returns the page built so far without clearing it, so a second call returns the same text
     * and further adds extend it.
     */
    public String getContent ()
    {
        return buf_.toString ();
    }

    /**
     * Builds name(type, type, ...) from the operation's signature, with ", " between types.
     * Example: name deploy with types java.lang.String, boolean and java.io.File gives
     * deploy(String, boolean, java.io.File); with no parameters it gives deploy().
     */
    public String buildMethodSignature (MBeanOperationInfo operInf)
    {
        StringBuffer res = new StringBuffer ();
        res.append (operInf.getName ());
        res.append ("(");
        MBeanParameterInfo[] params = operInf.getSignature ();

        for (int i = 0; i < params.length; i++)
        {
            // Only types starting with java.lang. are shortened, and the cut is at the last dot,
            // so java.lang.reflect.Method also becomes Method.
            String tp = params[i].getType ();
            // applying formatting rules for java.lang.* arguments:
            // drop the package name for java.lang types
            if (tp.startsWith("java.lang."))
                tp = tp.substring (tp.lastIndexOf (".") + 1);
            res.append (tp);
            if (i != params.length - 1)
                res.append (", ");
        }
        res.append (")");
        return res.toString ();
    }

    /**
     * Tells whether the type parameter is part of our setable types
     */
    private boolean canSetType (String type)
    {
        // Matches exactly and case-sensitively against setableTypes_. Primitive names such as int
        // and wrapper names such as java.lang.Integer both pass, while array descriptors and every
        // other class name fail.
        for (int i = 0; i < setableTypes_.length; i++)
            if (type.equals (setableTypes_[i]))
                return true;
        return false;
    }

    /**
     * This method formats the given string to make it compliant with
     * HTML rendering
     */
    private String format (String s)
    {
        // Escapes character by character into a new buffer; for example, a<b & "c" becomes a&lt;b
        // &amp; &quot;c&quot;. The input must not be null because its length is read first, which
        // is why several callers test for null before calling.
        StringBuffer res = new StringBuffer ();
        for (int i = 0; i < s.length (); i++)
        {
            char c = s.charAt (i);
            // HTML special characters are replaced by entities
            switch (c)
            {
                case '<':
                    res.append ("&lt;");
                    break;
                case '>':
                    res.append ("&gt;");
                    break;
                case '\u00A9':
                    res.append ("&copy;");
                    break;
                case '"':
                    res.append ("&quot;");
                    break;
                case '&':
                    res.append ("&amp;");
                    break;
                default:
                    res.append (c);
            }
        }
        return res.toString ();
    }

    /**
     * Orders objects by their toString text, which sorts ObjectNames by their string form; two
     * objects with equal strings count as one element in a TreeSet.
     */
    class ObjectNameComparator implements Comparator
    {
        public int compare (Object o1, Object o2)
        {
            return o1.toString ().compareTo (o2.toString ());
        }

        /**
         * Reports any instance of this class as equal, which matches their behavior since the
         * comparator holds no state.
         */
        public boolean equals (Object obj)
        {
            return obj instanceof ObjectNameComparator;
        }
    }
}

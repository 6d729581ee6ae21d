/*
 * Assembles one HTML page of an administration console in a single StringBuffer that every method
 * appends to. A caller is expected to call addHeader, then any mix of form methods,
 * addAdminBackLink or reportSuccess, then addTrailer, and finally read the page with getContent
 * and send it with the type from getContentType. Nothing enforces that order: the methods only
 * append, so the page's layout is exactly the order of calls. Each form carries a hidden "command"
 * field whose value tells the request handler which operation to run, and most drop-down lists are
 * filled from Sets of names passed in. reportError is the exception: it throws away whatever was
 * buffered and writes a complete error page on its own.
 */
package oracle.oc4j.admin.deploy.web;

import java.util.Iterator;
import java.util.Set;

import oracle.oc4j.admin.jmx.web.HandlingException;
import oracle.oc4j.admin.management.shared.SecurityEntity;

public class HtmlGenerator {

  /**
   * Page text under construction, shared by every method. It is replaced only by the constructor
   * and by reportError, and getContent reads it without clearing it, so one instance builds one
   * page.
   */
  private StringBuffer buf_ = null;

  /**
   * Starts with an empty buffer, so the first method called decides how the page begins; normally
   * that is addHeader.
   */
  public HtmlGenerator() {
    buf_ = new StringBuffer();    
  }

  /**
   * Returns the bare MIME type. The character set, iso-8859-1, is declared only in the meta tag
   * that addHeader writes.
   */
  public String getContentType() {
    return "text/html";
  }

  /**
   * Writes the doctype, the head section with title, charset meta tag and stylesheet link, and the
   * page heading. It opens the html element that addTrailer closes, so it belongs at the start.
   * The stylesheet path "blaf.css" is relative and resolves against the URL the page was served
   * from.
   */
  public final void addHeader() {
    buf_.append("<!doctype html public \"-//w3c//dtd html 4.0 transitional//en\">\n");
    buf_.append("<html>\n");
    buf_.append("<head>\n");
    buf_.append("<TITLE>Deployment Console</TITLE>\n");
    buf_.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">\n");
    buf_.append("<META content=global name=distribution><LINK href=\"blaf.css\" type=text/css rel=stylesheet>\n");
    buf_.append("<meta name=\"Author\" content=\"Example Corp.\">\n");
    buf_.append("</head>\n");
    buf_.append("<h1>\n");
    buf_.append("Deployment Console\n");
    buf_.append("</h1>\n");
    buf_.append("<p><br>\n");
  }

  /**
   * Builds the full-application deployment form. Each name in appNames must be a String, or the
   * cast throws ClassCastException. A null Set fails with NullPointerException at iterator().
   * Option order follows each Set's iterator, so an unordered Set gives an unordered list.
   */
  public final void addDeploymentForm(Set appNames, Set webSites) {
    buf_.append("<h3>\n");
    buf_.append("Deploy Application\n");
    buf_.append("</h3>\n");
    // Multipart POST is required because the form uploads a file. The "deploy" action is relative
    // to the current page URL.
    buf_.append("<form action=\"deploy\" enctype=\"multipart/form-data\" method=post>\n");
    buf_.append("<input type=\"hidden\" name=\"command\" value=\"DEPLOY\">\n");
    buf_.append("<FONT color=#996633 size=+1>Application Name </FONT><br>");
    buf_.append("<input type=\"text\" name=\"appname\"><br><br>\n");
    buf_.append("<FONT color=#996633 size=+1>Parent Application </FONT><br>");
    buf_.append("<select name=\"parent\">\n");
    // "default" is always written first and preselected, so it is the parent that gets submitted
    // unless the user picks another.
    buf_.append("<option selected value=\"default\">default</option selected>\n");
    Iterator iter = appNames.iterator();
    while (iter.hasNext()) {
      String name = (String)iter.next();
      // Skips "default" because it was already written as the first option. For example, appNames
      // {default, shop} yields exactly two options: default (selected) and shop.
      if(!name.equals("default")) {
        buf_.append("<option value=\"" + name + "\">" + name + "\n");
      }
    }
    buf_.append("</select><br><br>\n");
    buf_.append("<FONT color=#996633 size=+1>Bind web-module(s) to Web Site</FONT><br>");
    buf_.append("<select name=\"bindto\">\n");
    // "none" is listed first and preselected, so by default no web site binding is requested.
    // Every name in webSites follows, with no filtering.
    buf_.append("<option selected value=\"none\">none</option selected>\n");
    Iterator iterweb = webSites.iterator();
    while (iterweb.hasNext()) {
      String name = (String)iterweb.next();
      buf_.append("<option value=\"" + name + "\">" + name + "\n");
    }
    buf_.append("</select><br><br>\n");
    buf_.append("<FONT color=#996633 size=+1>File </FONT><br>");
    buf_.append("<input type=\"file\" name=\"file\"><br><br>\n");
    buf_.append("<input type=\"submit\" value=\"Deploy\">\n");
    buf_.append("</form>\n");
  }

  /**
   * Builds the resource-adapter deployment form. It takes no data, so its output never varies. It
   * posts multipart to the same "deploy" action as addDeploymentForm, and only the hidden command
   * DEPLOYRAR tells the two apart.
   */
  public final void addRARDeploymentForm() {
    buf_.append("<h3>\n");
    buf_.append("Deploy Resource Adapter Module\n");
    buf_.append("</h3>\n");
    buf_.append("<form action=\"deploy\" enctype=\"multipart/form-data\" method=post>\n");
    buf_.append("<input type=\"hidden\" name=\"command\" value=\"DEPLOYRAR\">\n");
    buf_.append("<FONT color=#996633 size=+1>Resource Adapter deployment name </FONT><br>");
    buf_.append("<input type=\"text\" name=\"appname\" size=\"40\"><br><br>\n");
    buf_.append("<FONT color=#996633 size=+1>Native library path within RAR file </FONT><br>");
    // natlib is free text with no prefilled value. It may be submitted empty.
    buf_.append("<input type=\"text\" name=\"natlib\" size=\"40\"><br><br>\n");
    buf_.append("<FONT color=#996633 size=+1>Grant all runtime permissions</FONT><br>");
    buf_.append("<input type=\"radio\" name=\"perm\" value=\"yes\">Yes<br>\n");
    // The "no" button is checked by default, so the perm field always arrives with a value unless
    // the user changes it.
    buf_.append("<input type=\"radio\" name=\"perm\" value=\"no\" checked>No<br><br>\n");    
    buf_.append("<FONT color=#996633 size=+1>RAR File </FONT><br>");
    buf_.append("<input type=\"file\" name=\"file\"><br><br>\n");
    buf_.append("<input type=\"submit\" value=\"Deploy \">\n");
    buf_.append("</form>\n");
  }

  /**
   * Builds the single-module deployment form. Its parent list follows the same rule as
   * addDeploymentForm: "default" first and preselected, then every other name once.
   */
  public final void addDeploymentOtherForm(Set appNames) {
    buf_.append("<h3>\n");
    buf_.append("Deploy Single J2EE Module\n");
    buf_.append("</h3>\n");
    buf_.append("<form action=\"deploy\" enctype=\"multipart/form-data\" method=post>\n");
    buf_.append("<input type=\"hidden\" name=\"command\" value=\"DEPLOYOTHER\">\n");
    buf_.append("<FONT color=#996633 size=+1>Application Name </FONT><br>");
    buf_.append("<input type=\"text\" name=\"appname\"><br><br>\n");
    buf_.append("<FONT color=#996633 size=+1>Parent Application </FONT><br>");
    buf_.append("<select name=\"parent\">\n");
    buf_.append("<option selected value=\"default\">default</option selected>\n");
    Iterator iter = appNames.iterator();
    while (iter.hasNext()) {
      String name = (String)iter.next();
      // Same filter as in addDeploymentForm, which keeps "default" from appearing twice in the
      // list.
      if(!name.equals("default")) {
        buf_.append("<option value=\"" + name + "\">" + name + "\n");
      }
    }
    buf_.append("</select><br><br>\n");
    buf_.append("<FONT color=#996633 size=+1>Module Type</FONT><br>");
    // The module type reuses the field name "perm", which the RAR form uses for its permission
    // choice. The command value DEPLOYOTHER is what tells the handler how to read it. None of the
    // three buttons is checked, and a radio group with no selection is omitted from the submission
    // entirely.
    buf_.append("<input type=\"radio\" name=\"perm\" value=\"war\">war<br>\n");
    buf_.append("<input type=\"radio\" name=\"perm\" value=\"ejb\">ejb<br>\n");
    buf_.append("<input type=\"radio\" name=\"perm\" value=\"appcl\">application client<br><br>\n");
    buf_.append("<FONT color=#996633 size=+1>File </FONT><br>");
    buf_.append("<input type=\"file\" name=\"file\"><br><br>\n");
    buf_.append("<input type=\"submit\" value=\"Deploy\">\n");
    buf_.append("</form>\n");
  }

  /**
   * Builds the application undeployment form. There is no preselected option, so the browser
   * submits whichever entry comes first in the list.
   */
  public final void addUndeploymentForm(Set appNames) {
    buf_.append("<h3>\n");
    buf_.append("Undeploy Application\n");
    buf_.append("</h3>\n");
    // A form with no action or method is submitted by the browser as a GET to the current page
    // URL. All later forms without an action rely on this too.
    buf_.append("<form>\n");
    buf_.append("<input type=\"hidden\" name=\"command\" value=\"UNDEPLOY\">\n");
    buf_.append("<FONT color=#996633 size=+1>Application </FONT><br>");
    buf_.append("<select name=\"undeployapp\">\n");
    Iterator iter = appNames.iterator();
    while (iter.hasNext()) {
      String name = (String)iter.next();
      // "default" is excluded here and not added back, so it can never be chosen for undeployment.
      // If appNames holds only "default", the list is empty.
      if(!name.equals("default")) {
        buf_.append("<option value=\"" + name + "\">" + name + "\n");
      }
    }
    buf_.append("</select><br><br>\n");
    buf_.append("<input type=\"submit\" value=\"Undeploy\">\n");
    buf_.append("</form>\n");
  }

  /**
   * Builds the adapter undeployment form. It uses the same select name "undeployapp" as
   * addUndeploymentForm, with the command UNDEPLOYRAR telling them apart. Unlike the application
   * list, nothing is filtered out of rarNames.
   */
  public final void addUndeploymentRARForm(Set rarNames) {
    buf_.append("<h3>\n");
    buf_.append("Undeploy Resource Adapter Module\n");
    buf_.append("</h3>\n");
    buf_.append("<form>\n");
    buf_.append("<input type=\"hidden\" name=\"command\" value=\"UNDEPLOYRAR\">\n");
    buf_.append("<FONT color=#996633 size=+1>Resource Adapter Module </FONT><br>");
    buf_.append("<select name=\"undeployapp\">\n");
    Iterator iter = rarNames.iterator();
    while (iter.hasNext()) {
      String name = (String)iter.next();      
      buf_.append("<option value=\"" + name + "\">" + name + "\n");
    }
    buf_.append("</select><br><br>\n");
    buf_.append("<input type=\"submit\" value=\"Undeploy\">\n");
    buf_.append("</form>\n");
  }

  /**
   * Builds the web-module binding form. Its two independent lists come from webSites and
   * webModForApp, so any site can be paired with any module. The root context is free text.
   */
  public final void addBindingForm(Set webSites, Set webModForApp) {
    buf_.append("<h3>\n");
    buf_.append("Bind web-module\n");
    buf_.append("</h3>\n");
    buf_.append("<form>\n");
    buf_.append("<input type=\"hidden\" name=\"command\" value=\"BIND\">\n");    
    buf_.append("<FONT color=#996633 size=+1>Web Site </FONT><br>");
    buf_.append("<select name=\"website\">\n");
    Iterator iter = webSites.iterator();
    while (iter.hasNext()) {
      String name = (String)iter.next();
      buf_.append("<option value=\"" + name + "\">" + name + "\n");
    }
    buf_.append("</select><br><br>\n");
    buf_.append("<FONT color=#996633 size=+1>Web Module</FONT><br>");
    buf_.append("<select name=\"webmodule\">\n");
    Iterator webiter = webModForApp.iterator();
    while (webiter.hasNext()) {
      String webname = (String)webiter.next();
      buf_.append("<option value=\"" + webname + "\">" + webname + "\n");
    }
    buf_.append("</select><br><br>\n");      
    buf_.append("<FONT color=#996633 size=+1>Root Context </FONT><br>");
    buf_.append("<input type=\"text\" name=\"rootctx\"><br><br>\n");
    buf_.append("<input type=\"submit\" value=\"Bind\">\n");
    buf_.append("</form>\n");    
  }

  /**
   * Builds the short data-source form. The application list includes every name, "default" among
   * them, because no filter is applied here. Host, port and SID come prefilled, while username and
   * password start blank.
   */
  public final void addDSForm(Set appNames) {
    buf_.append("<h3>\n");
    buf_.append("Add DataSource (short form)\n");
    buf_.append("</h3>\n");
    buf_.append("<form>\n");
    buf_.append("<input type=\"hidden\" name=\"command\" value=\"ADDDS\">\n");
    buf_.append("<FONT color=#996633 size=+1>DataSource name</FONT><br>");
    buf_.append("<input type=\"text\" name=\"name\"><br><br>\n");
    buf_.append("<FONT color=#996633 size=+1>Application </FONT><br>");
    buf_.append("<select name=\"application\">\n");
    Iterator iter = appNames.iterator();
    while (iter.hasNext()) {
      String name = (String)iter.next();      
      buf_.append("<option value=\"" + name + "\">" + name + "\n");
    }
    buf_.append("</select><br><br>\n");
    buf_.append("<FONT color=#996633 size=+1>Host </FONT>");
    buf_.append("<input type=\"text\" name=\"host\" value=\"localhost\">\n");
    buf_.append("<FONT color=#996633 size=+1>Port </FONT>");
    buf_.append("<input type=\"text\" name=\"port\" value=\"1521\">\n");
    buf_.append("<FONT color=#996633 size=+1>SID </FONT>");
    buf_.append("<input type=\"text\" name=\"sid\" value=\"orcl\">\n");
    buf_.append("<br><br>");
    buf_.append("<FONT color=#996633 size=+1>Username </FONT>");
    buf_.append("<input type=\"text\" name=\"username\">\n");
    buf_.append("<FONT color=#996633 size=+1>Password </FONT>");
    // type "password" only masks typing in the browser. The value is still sent as an ordinary
    // form field.
    buf_.append("<input type=\"password\" name=\"password\">\n");
    buf_.append("<br><br>"); 
    buf_.append("<input type=\"submit\" value=\"Add DataSource\">\n");
    buf_.append("</form>\n");
  }

  /**
   * Builds the long data-source form. Every setting is a free-text field sent as a raw string,
   * including the numeric ones such as min-connections and wait-timeout. Converting and checking
   * these values is up to whatever handles ADDLONGDS.
   */
  public final void addLONGDSForm(Set appNames) {
    buf_.append("<h3>\n");
    buf_.append("Add DataSource (long form)\n");
    buf_.append("</h3>\n");
    buf_.append("<form>\n");
    buf_.append("<input type=\"hidden\" name=\"command\" value=\"ADDLONGDS\">\n");
    buf_.append("<FONT color=#996633 size=+1>DataSource name</FONT><br>");
    // This form names the data-source field "displayName", while the short form uses "name". The
    // two commands expect different parameter names.
    buf_.append("<input type=\"text\" name=\"displayName\"><br><br>\n");
    buf_.append("<FONT color=#996633 size=+1>Application </FONT><br>");
    buf_.append("<select name=\"application\">\n");
    Iterator iter = appNames.iterator();
    while (iter.hasNext()) {
      String name = (String)iter.next();      
      buf_.append("<option value=\"" + name + "\">" + name + "\n");
    }
    buf_.append("</select><br><br>\n");
    buf_.append("<FONT color=#996633 size=+1>connection-driver </FONT>");
    buf_.append("<input type=\"text\" name=\"connectionDriver\" value=\"oracle.jdbc.driver.OracleDriver\" size=\"40\"><br><br>\n");
    buf_.append("<FONT color=#996633 size=+1>url </FONT>");
    buf_.append("<input type=\"text\" name=\"url\" value=\"jdbc:oracle:thin:@localhost:1521:orcl\" size=\"40\"><br><br>\n");
    buf_.append("<FONT color=#996633 size=+1>class </FONT>");
    buf_.append("<input type=\"text\" name=\"className\" value=\"com.evermind.sql.DriverManagerDataSource\" size=\"40\"><br><br>\n");
    buf_.append("<FONT color=#996633 size=+1>Username </FONT>");
    buf_.append("<input type=\"text\" name=\"username\">\n");
    buf_.append("<FONT color=#996633 size=+1>Password </FONT>");
    buf_.append("<input type=\"password\" name=\"password\">\n");
    buf_.append("<br><br>");
    buf_.append("<FONT color=#996633 size=+1>min-connections </FONT>");
    buf_.append("<input type=\"text\" name=\"minConnections\">\n");
    buf_.append("<FONT color=#996633 size=+1>max-connections </FONT>");
    buf_.append("<input type=\"text\" name=\"maxConnections\">\n");
    buf_.append("<FONT color=#996633 size=+1>inactivity-timeout </FONT>");
    buf_.append("<input type=\"text\" name=\"maxInactivityTimeout\">\n");
    buf_.append("<br><br>");
    buf_.append("<FONT color=#996633 size=+1>schema-path </FONT>");
    buf_.append("<input type=\"text\" name=\"schemaPath\" size=\"40\"><br><br>\n");
    buf_.append("<FONT color=#996633 size=+1>connection-retry-interval </FONT>");
    buf_.append("<input type=\"text\" name=\"connectionRetryInterval\">\n");
    buf_.append("<FONT color=#996633 size=+1>max-connection-attemps </FONT>");
    buf_.append("<input type=\"text\" name=\"maxConnectionAttempts\">\n");
    buf_.append("<FONT color=#996633 size=+1>wait-timeout </FONT>");
    buf_.append("<input type=\"text\" name=\"waitTimeout\">\n");
    buf_.append("<br><br>"); 
    buf_.append("<FONT color=#996633 size=+1>Is default DataSource?</FONT><br>");
    buf_.append("<input type=\"radio\" name=\"default\" value=\"true\">Yes<br>\n");
    // "false" is checked by default, so the default flag is always submitted with a value.
    buf_.append("<input type=\"radio\" name=\"default\" value=\"false\" checked>No<br><br>\n");    
    buf_.append("<input type=\"submit\" value=\"Add DataSource\">\n");
    buf_.append("</form>\n");
  }

  /**
   * Builds the mail resource form. Properties are sent as seven numbered pairs, p1name/p1val
   * through p7name/p7val. The first four pairs are prefilled with standard JavaMail property
   * names, and pairs 5 to 7 start blank for extra entries. The location field starts with the
   * prefix "mail/".
   */
  public final void addSHOWMAILForm(Set appNames) {
    buf_.append("<h3>\n");
    buf_.append("Add Java Mail Resource\n");
    buf_.append("</h3>\n");
    buf_.append("<form>\n");
    buf_.append("<input type=\"hidden\" name=\"command\" value=\"ADDMAIL\">\n");    
    buf_.append("<FONT color=#996633 size=+1>location</FONT><br>");
    buf_.append("<input type=\"text\" name=\"location\" value=\"mail/\"><br><br>\n");
    buf_.append("<FONT color=#996633 size=+1>Application </FONT><br>");
    buf_.append("<select name=\"application\">\n");
    Iterator iter = appNames.iterator();
    while (iter.hasNext()) {
      String name = (String)iter.next();      
      buf_.append("<option value=\"" + name + "\">" + name + "\n");
    }
    buf_.append("</select><br><br>\n");
    buf_.append("<FONT color=#996633 size=+1>Properties</FONT><br>");
    buf_.append("<input type=\"text\" name=\"p1name\" value=\"mail.smtp.host\" size=\"30\">\n");
    buf_.append("<input type=\"text\" name=\"p1val\" value=\"localhost\" size=\"30\"><br>\n");
    buf_.append("<input type=\"text\" name=\"p2name\" value=\"mail.smtp.from\" size=\"30\">\n");
    buf_.append("<input type=\"text\" name=\"p2val\" size=\"30\"><br>\n");
    buf_.append("<input type=\"text\" name=\"p3name\" value=\"mail.from\" size=\"30\">\n");
    buf_.append("<input type=\"text\" name=\"p3val\" size=\"30\"><br>\n");
    buf_.append("<input type=\"text\" name=\"p4name\" value=\"mail.transport.protocol\" size=\"30\">\n");
    buf_.append("<input type=\"text\" name=\"p4val\" value=\"smtp\" size=\"30\"><br>\n");
    buf_.append("<input type=\"text\" name=\"p5name\" size=\"30\">\n");
    buf_.append("<input type=\"text\" name=\"p5val\" size=\"30\"><br>\n");
    buf_.append("<input type=\"text\" name=\"p6name\" size=\"30\">\n");
    buf_.append("<input type=\"text\" name=\"p6val\" size=\"30\"><br>\n");
    buf_.append("<input type=\"text\" name=\"p7name\" size=\"30\">\n");
    buf_.append("<input type=\"text\" name=\"p7val\" size=\"30\"><br>\n");
    buf_.append("<input type=\"submit\" value=\"Add JavaMail\">\n");
    buf_.append("</form>\n");
  }

  /**
   * Builds the data-source removal form. Its list takes every name in dsNames.
   */
  public final void addREMOVEDSForm(Set dsNames) {
    buf_.append("<h3>\n");
    buf_.append("Remove DataSource\n");
    buf_.append("</h3>\n");
    buf_.append("<form>\n");
    buf_.append("<input type=\"hidden\" name=\"command\" value=\"REMOVEDS\">\n");    
    buf_.append("<FONT color=#996633 size=+1>DataSource(s) </FONT><br>");
    buf_.append("<select name=\"dsname\">\n");
    Iterator iter = dsNames.iterator();
    while (iter.hasNext()) {
      String name = (String)iter.next();      
      // Only this list passes its names through format, both in the value attribute and in the
      // visible text. For example, a name a"b becomes a&quot;b, so the quote does not end the
      // attribute early. The other lists in this class append names exactly as given.
      buf_.append("<option value=\"" + format(name) + "\">" + format(name) + "\n");
    }
    buf_.append("</select><br><br>\n");
    buf_.append("<input type=\"submit\" value=\"Remove DataSource\">\n");
    buf_.append("</form>\n");
  }

  /**
   * Builds the mail resource removal form. One option is written per name in msNames, with no
   * filtering, under the field name "msname".
   */
  public final void addREMOVEMAILForm(Set msNames) {
    buf_.append("<h3>\n");
    buf_.append("Remove Java Mail\n");
    buf_.append("</h3>\n");
    buf_.append("<form>\n");
    buf_.append("<input type=\"hidden\" name=\"command\" value=\"REMOVEMAIL\">\n");    
    buf_.append("<FONT color=#996633 size=+1>Java Mail Resource(s) </FONT><br>");
    buf_.append("<select name=\"msname\">\n");
    Iterator iter = msNames.iterator();
    while (iter.hasNext()) {
      String name = (String)iter.next();      
      buf_.append("<option value=\"" + name + "\">" + name + "\n");
    }
    buf_.append("</select><br><br>\n");
    buf_.append("<input type=\"submit\" value=\"Remove Java Mail\">\n");
    buf_.append("</form>\n");
  }

  /**
   * Builds the add-user form for a chosen application. The hidden command field sits after the
   * label, but its position inside the form does not affect what is submitted.
   */
  public final void addUserManagementForm(Set appNames) {
    buf_.append("<h3>\n");
    buf_.append("Add User\n");
    buf_.append("</h3>\n");
    buf_.append("<form>\n");
    buf_.append("<FONT color=#996633 size=+1>Application </FONT><br>");
    buf_.append("<input type=\"hidden\" name=\"command\" value=\"ADDUSR\">\n");
    buf_.append("<select name=\"app\">\n");
    Iterator iter = appNames.iterator();
    while (iter.hasNext()) {
      String name = (String)iter.next();      
      buf_.append("<option value=\"" + name + "\">" + name + "\n");
    }
    buf_.append("</select><br><br>\n");
    buf_.append("<FONT color=#996633 size=+1>User name</FONT><br>");
    buf_.append("<input type=\"text\" name=\"name\" size=\"20\"><br><br>\n");
    buf_.append("<FONT color=#996633 size=+1>User password</FONT><br>");
    // The password is a plain text input here, unlike the password input in the data-source forms.
    // It is sent as the field "pwd".
    buf_.append("<input type=\"text\" name=\"pwd\" size=\"20\"><br><br>\n");
    buf_.append("<FONT color=#996633 size=+1>Description</FONT><br>");
    buf_.append("<input type=\"text\" name=\"desc\" size=\"40\"><br><br>\n");
    buf_.append("<input type=\"submit\" value=\"Add User\">\n");
    buf_.append("</form>\n");
  }

  /**
   * Builds the add-group form. It has the same application list and layout as
   * addUserManagementForm but no password field, and sends the command ADDGRP.
   */
  public final void addGroupManagementForm(Set appNames) {
    buf_.append("<h3>\n");
    buf_.append("Add Group\n");
    buf_.append("</h3>\n");
    buf_.append("<form>\n");
    buf_.append("<FONT color=#996633 size=+1>Application </FONT><br>");
    buf_.append("<input type=\"hidden\" name=\"command\" value=\"ADDGRP\">\n");
    buf_.append("<select name=\"app\">\n");
    Iterator iter = appNames.iterator();
    while (iter.hasNext()) {
      String name = (String)iter.next();      
      buf_.append("<option value=\"" + name + "\">" + name + "\n");
    }
    buf_.append("</select><br><br>\n");
    buf_.append("<FONT color=#996633 size=+1>Group name</FONT><br>");
    buf_.append("<input type=\"text\" name=\"name\" size=\"20\"><br><br>\n");
    buf_.append("<FONT color=#996633 size=+1>Description</FONT><br>");
    buf_.append("<input type=\"text\" name=\"desc\" size=\"40\"><br><br>\n");
    buf_.append("<input type=\"submit\" value=\"Add Group\">\n");
    buf_.append("</form>\n");
  }

  /**
   * Lets the user pick an application and submit ADDUGRP, which carries only the "app" field. The
   * companion method addUserToGroupForAppManagementForm takes an application name and returns it
   * in a hidden field under the same name "app".
   */
  public final void addUserToGroupManagementForm(Set appNames) {
    buf_.append("<h3>\n");
    buf_.append("Add User to Group\n");
    buf_.append("</h3>\n");
    buf_.append("<form>\n");
    buf_.append("<FONT color=#996633 size=+1>Application </FONT><br>");
    buf_.append("<input type=\"hidden\" name=\"command\" value=\"ADDUGRP\">\n");
    buf_.append("<select name=\"app\">\n");
    Iterator iter = appNames.iterator();
    while (iter.hasNext()) {
      String name = (String)iter.next();      
      buf_.append("<option value=\"" + name + "\">" + name + "\n");
    }
    buf_.append("</select><br><br>\n");
    buf_.append("<input type=\"submit\" value=\"Retrieve Users and Groups\">\n");
    buf_.append("</form>\n");
  }

  /**
   * Builds the user-to-group form for one application. The users and groups Sets must contain
   * SecurityEntity objects; only getName() is used, for both the option value and the label. Any
   * other element type throws ClassCastException.
   */
  public final void addUserToGroupForAppManagementForm(String application, Set users, Set groups) {
    buf_.append("<h3>\n");
    buf_.append("Add User to Group for Application: "+application+"\n");
    buf_.append("</h3>\n");
    buf_.append("<form>\n");
    buf_.append("<FONT color=#996633 size=+1>User </FONT><br>");
    buf_.append("<input type=\"hidden\" name=\"command\" value=\"ADDUGRPE\">\n");
    // The application has no selector on this form, so it is passed back as a hidden "app" field
    // alongside the user and group choices.
    buf_.append("<input type=\"hidden\" name=\"app\" value=\""+application+"\">\n");
    buf_.append("<select name=\"user\">\n");
    Iterator iter = users.iterator();
    while (iter.hasNext()) {
      SecurityEntity usr = (SecurityEntity)iter.next();      
      String name = usr.getName();
      buf_.append("<option value=\"" + name + "\">" + name + "\n");
    }
    buf_.append("</select><br><br>\n");
    buf_.append("<FONT color=#996633 size=+1>Group </FONT><br>");
    buf_.append("<select name=\"group\">\n");
    // Reuses the iterator variable for the second list. This is safe because the user loop has
    // already run to the end.
    iter = groups.iterator();
    while (iter.hasNext()) {
      SecurityEntity grp = (SecurityEntity)iter.next();      
      String name = grp.getName();
      buf_.append("<option value=\"" + name + "\">" + name + "\n");
    }
    buf_.append("</select><br><br>\n");
    buf_.append("<input type=\"submit\" value=\"Add User to Group\">\n");
    buf_.append("</form>\n");
  }

  /**
   * Builds the application picker for removing a user from a group. It submits RUGRP with the
   * chosen "app", and the matching detail form is removeUserFromGroupForAppManagementForm.
   */
  public final void removeUserFromGroupManagementForm(Set appNames) {
    buf_.append("<h3>\n");
    buf_.append("Remove User from Group\n");
    buf_.append("</h3>\n");
    buf_.append("<form>\n");
    buf_.append("<FONT color=#996633 size=+1>Application </FONT><br>");
    buf_.append("<input type=\"hidden\" name=\"command\" value=\"RUGRP\">\n");
    buf_.append("<select name=\"app\">\n");
    Iterator iter = appNames.iterator();
    while (iter.hasNext()) {
      String name = (String)iter.next();      
      buf_.append("<option value=\"" + name + "\">" + name + "\n");
    }
    buf_.append("</select><br><br>\n");
    buf_.append("<input type=\"submit\" value=\"Retrieve Users and Groups\">\n");
    buf_.append("</form>\n");
  }

  /**
   * Builds the removal counterpart of addUserToGroupForAppManagementForm. It has the same user and
   * group lists built from SecurityEntity names and the same hidden "app" field, but sends the
   * command RUGRPE.
   */
  public final void removeUserFromGroupForAppManagementForm(String application, Set users, Set groups) {
    buf_.append("<h3>\n");
    buf_.append("Remove User from Group for Application: "+application+"\n");
    buf_.append("</h3>\n");
    buf_.append("<form>\n");
    buf_.append("<FONT color=#996633 size=+1>User </FONT><br>");
    buf_.append("<input type=\"hidden\" name=\"command\" value=\"RUGRPE\">\n");
    buf_.append("<input type=\"hidden\" name=\"app\" value=\""+application+"\">\n");
    buf_.append("<select name=\"user\">\n");
    Iterator iter = users.iterator();
    while (iter.hasNext()) {
      SecurityEntity usr = (SecurityEntity)iter.next();      
      String name = usr.getName();
      buf_.append("<option value=\"" + name + "\">" + name + "\n");
    }
    buf_.append("</select><br><br>\n");
    buf_.append("<FONT color=#996633 size=+1>Group </FONT><br>");
    buf_.append("<select name=\"group\">\n");
    iter = groups.iterator();
    while (iter.hasNext()) {
      SecurityEntity grp = (SecurityEntity)iter.next();      
      String name = grp.getName();
      buf_.append("<option value=\"" + name + "\">" + name + "\n");
    }
    buf_.append("</select><br><br>\n");
    buf_.append("<input type=\"submit\" value=\"Remove User from Group\">\n");
    buf_.append("</form>\n");
  }

  /**
   * Builds the application picker for removing a user (command RUSR). Its button asks only for
   * users, and the follow-up form is removeUserForAppManagementForm.
   */
  public final void removeUserManagementForm(Set appNames) {
    buf_.append("<h3>\n");
    buf_.append("Remove User \n");
    buf_.append("</h3>\n");
    buf_.append("<form>\n");
    buf_.append("<FONT color=#996633 size=+1>Application </FONT><br>");
    buf_.append("<input type=\"hidden\" name=\"command\" value=\"RUSR\">\n");
    buf_.append("<select name=\"app\">\n");
    Iterator iter = appNames.iterator();
    while (iter.hasNext()) {
      String name = (String)iter.next();      
      buf_.append("<option value=\"" + name + "\">" + name + "\n");
    }
    buf_.append("</select><br><br>\n");
    buf_.append("<input type=\"submit\" value=\"Retrieve Users\">\n");
    buf_.append("</form>\n");
  }

  /**
   * Lists the users of one application by SecurityEntity name and sends the chosen user with the
   * hidden "app" and command RUSRE.
   */
  public final void removeUserForAppManagementForm(String application, Set users) {
    buf_.append("<h3>\n");
    buf_.append("Remove User for Application: "+application+"\n");
    buf_.append("</h3>\n");
    buf_.append("<form>\n");
    buf_.append("<FONT color=#996633 size=+1>User </FONT><br>");
    buf_.append("<input type=\"hidden\" name=\"command\" value=\"RUSRE\">\n");    
    buf_.append("<input type=\"hidden\" name=\"app\" value=\""+application+"\">\n");
    buf_.append("<select name=\"user\">\n");
    Iterator iter = users.iterator();
    while (iter.hasNext()) {
      SecurityEntity usr = (SecurityEntity)iter.next();      
      String name = usr.getName();
      buf_.append("<option value=\"" + name + "\">" + name + "\n");
    }
    buf_.append("</select><br><br>\n");    
    buf_.append("<input type=\"submit\" value=\"Remove User\">\n");
    buf_.append("</form>\n");
  }

  /**
   * Builds the application picker for removing a group (command RGRP). It has the same list as the
   * other pickers, with every name included.
   */
  public final void removeGroupManagementForm(Set appNames) {
    buf_.append("<h3>\n");
    buf_.append("Remove Group \n");
    buf_.append("</h3>\n");
    buf_.append("<form>\n");
    buf_.append("<FONT color=#996633 size=+1>Application </FONT><br>");
    buf_.append("<input type=\"hidden\" name=\"command\" value=\"RGRP\">\n");
    buf_.append("<select name=\"app\">\n");
    Iterator iter = appNames.iterator();
    while (iter.hasNext()) {
      String name = (String)iter.next();      
      buf_.append("<option value=\"" + name + "\">" + name + "\n");
    }
    buf_.append("</select><br><br>\n");
    buf_.append("<input type=\"submit\" value=\"Retrieve Groups\">\n");
    buf_.append("</form>\n");
  }

  /**
   * Lists the groups of one application by SecurityEntity name and submits the choice as "group"
   * along with the hidden "app" and command RGRPE.
   */
  public final void removeGroupForAppManagementForm(String application, Set groups) {
    buf_.append("<h3>\n");
    buf_.append("Remove Group for Application: "+application+"\n");
    buf_.append("</h3>\n");
    buf_.append("<form>\n");
    buf_.append("<FONT color=#996633 size=+1>Group </FONT><br>");
    buf_.append("<input type=\"hidden\" name=\"command\" value=\"RGRPE\">\n");    
    buf_.append("<input type=\"hidden\" name=\"app\" value=\""+application+"\">\n");
    buf_.append("<select name=\"group\">\n");
    Iterator iter = groups.iterator();
    while (iter.hasNext()) {
      SecurityEntity grp = (SecurityEntity)iter.next();      
      String name = grp.getName();
      buf_.append("<option value=\"" + name + "\">" + name + "\n");
    }
    buf_.append("</select><br><br>\n");    
    buf_.append("<input type=\"submit\" value=\"Remove Group\">\n");
    buf_.append("</form>\n");
  }
    
  /**
   * Writes the footer and closes the body and html elements. It should be the last append before
   * getContent, because anything added afterwards lands after the closing html tag.
   */
  public final void addTrailer() {
    buf_.append("<H2></H2>\n");
    buf_.append("<P><FONT face=Arial size=1>Copyright\u00a9 2002 Example Corporation. All Rights Reserved.&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</FONT>\n");
    buf_.append("<FONT face=Arial size=-2></FONT><FONT face=Arial size=1><BR></FONT>&nbsp;</P>\n");
    buf_.append("</body>\n");
    buf_.append("</html>\n");
  }

  /**
   * Appends a relative link to index.html with no line break before or after it. Where it appears
   * depends entirely on when it is called.
   */
  public void addAdminBackLink() {
    buf_.append("<a href=\"index.html\">");
    buf_.append("Back to administration's main page");
    buf_.append("</a>");
  }

  /**
   * Builds a complete error page in place of the page in progress. The caller should not call
   * addHeader or addTrailer afterwards, or those parts would appear twice.
   */
  public void reportError(HandlingException e) {
    // Replacing the buffer drops any forms already appended, so a half-built page never reaches
    // the client together with the error.
    buf_ = new StringBuffer();
    addHeader();
    buf_.append("<H3>");
    buf_.append("ERROR: ");    
    buf_.append("</H3>");    
    // The message is escaped by format, so markup characters in it display literally. A null
    // message makes format throw NullPointerException when it calls length().
    buf_.append("<FONT color=#996633>"+format(e.getMessage())+"</FONT>");    
    buf_.append("<br><br>");
    buf_.append("<FONT color=#996633>For more info see server stack trace.</FONT>");
    addTrailer();
  }

  /**
   * Appends only a heading, with no header or trailer. The caller must wrap it with addHeader and
   * addTrailer to get a complete page.
   */
  public void reportSuccess() {
    buf_.append("<H3>");    
    buf_.append("Operation carried out successfully");
    buf_.append("</H3>");
  }
  
  /**
   * Returns a snapshot of everything appended so far and leaves the buffer in place. A second call
   * returns the same text plus anything appended in between.
   */
  public String getContent() {
    return buf_.toString();
  }
  
  // Replaces HTML special characters with entities; the copyright sign becomes "&copy;".
  private String format(String s) {
    // Builds a new string one character at a time. For example, "R&D <x>" becomes "R&amp;D
    // &lt;x&gt;". An empty input returns an empty string, a null input throws
    // NullPointerException, and single quotes pass through unchanged.
    StringBuffer res = new StringBuffer();
    for (int i = 0; i < s.length(); ++i) {
      char c = s.charAt(i);
      switch (c) {
      case '<':
        res.append("&lt;");
        break;
      case '>':
        res.append("&gt;");
        break;
      case '&':
        res.append("&amp;");
        break;
      case '"':
        res.append("&quot;");
        break;
      case '\u00A9':
        res.append("&copy;");
        break;
      // Every character without a case is copied unchanged, including non-ASCII letters.
      default:
        res.append(c);
      }
    }
    return res.toString();
  }

}

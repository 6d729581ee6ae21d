/*
 * Starts Jetty on a free loopback port, serving a temporary copy of the web app under /sdk and two
 * small servlets under /remote. It then sends HTTP requests with different User-Agent headers and
 * checks the status, content type and markup of each transcoded reply. start copies the app tree,
 * adds two extra pages and a device profile whose stylesheets terminate, and records base and
 * remoteBase. Every test depends on that shared state, and stop shuts the server down and deletes
 * the copy. fetch is the only HTTP helper; attr and controls pull links and form control names out
 * of a reply so a test can follow one page to the next.
 */
package oracle.wireless.sdk;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.wireless.sdk.util.AppsBrowser;

import org.eclipse.jetty.runner.Runner;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 006's web app in Jetty (a copy, since the filter writes logs/ into it): the sample pages of
 * apps/ through SdkTranscoder as each device of the repository.
 */
class SdkTranscoderTest
{
   /**
    * User-Agent values sent by the tests. The phone profile in the repository matches the
    * SmallPhone/ prefix, and the broken profile is made from it by text replacement.
    */
   static final String PHONE = "SmallPhone/1.0";
   static final String VOICE = "VoiceBrowser/1.0";

   /**
    * Set once by start and read by every test. base and remoteBase end in a slash, so relative
    * paths are appended directly.
    */
   static Server server;
   static Path webapp;
   static String base;
   static String remoteBase;

   /** A remote page counting the visits of a client in a cookie. */
   static class VisitsServlet extends HttpServlet
   {
      protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException
      {
         // Counts this request as a visit, and as one more than the visits cookie when the client
         // sends it. The cookie value must parse as an int, or parseInt throws.
         int visits = 1;
         // getCookies gives null when the request has no cookies, so an empty array stands in for
         // it and the loop runs zero times.
         for (Cookie c : req.getCookies() == null ? new Cookie[0] : req.getCookies())
            if (c.getName().equals("visits")) visits = Integer.parseInt(c.getValue()) + 1;
         Cookie cookie = new Cookie("visits", String.valueOf(visits));
         // The path covers every URL under /remote, so the cookie returns with the next request to
         // visits. The retriever test checks this by expecting Visit 2.
         cookie.setPath("/remote");
         res.addCookie(cookie);
         res.setContentType("text/vnd.oracle.mobilexml");
         // The menu target is the relative link visits, which the retriever test follows back
         // through /sdk.
         res.getWriter().write("<SimpleResult><SimpleText><SimpleTextItem>Visit " + visits + "</SimpleTextItem></SimpleText>"
            + "<SimpleMenu><SimpleMenuItem target=\"visits\">Again</SimpleMenuItem></SimpleMenu></SimpleResult>");
      }
   }

   @BeforeAll
   static void start() throws Exception
   {
      // The copy lives in a fresh temporary directory, which stop deletes after all tests.
      webapp = Files.createTempDirectory("sdk-webapp");
      Path source = Path.of("006_oracle/src/main/webapp");
      try (Stream<Path> files = Files.walk(source))
      {
         // Files.walk lists a directory before its contents, so each directory is created before
         // files are copied into it. The source root relativizes to an empty path and resolves to
         // webapp itself, which already exists.
         for (Path p : (Iterable<Path>) files::iterator)
         {
            Path target = webapp.resolve(source.relativize(p).toString());
            if (Files.isDirectory(p)) Files.createDirectories(target);
            else Files.copy(p, target);
         }
      }
      // A page whose SimpleText element is never closed; the last test expects a 500 for it.
      Files.writeString(webapp.resolve("apps/broken.mxml"), "<SimpleResult><SimpleText></SimpleResult>");
      // A form page with a select1 whose instance value is m and a qty input bound to xsd:integer
      // with an alert, used by the select test.
      Files.writeString(webapp.resolve("apps/size.jsp"), "<%@ page session=\"false\" contentType=\"application/vnd.oracle.xhtml+xforms\" %>"
         + "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:xf=\"http://www.w3.org/2002/xforms/cr\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
         + "<head profile=\"http://xmlns.oracle.com/ias/dtds/xhtml+xforms/0.9.0/\"><title>Size</title><xf:model>"
         + "<xf:instance><order xmlns=\"\"><size>m</size><qty>1</qty></order></xf:instance>"
         + "<xf:bind nodeset=\"qty\" type=\"xsd:integer\"/></xf:model></head><body><xf:group>"
         + "<xf:select1 ref=\"size\"><xf:label>Size</xf:label><xf:item><xf:label>Small</xf:label><xf:value>s</xf:value></xf:item>"
         + "<xf:item><xf:label>Medium</xf:label><xf:value>m</xf:value></xf:item></xf:select1>"
         + "<xf:input ref=\"qty\"><xf:label>Qty</xf:label><xf:alert>Whole number</xf:alert></xf:input></xf:group></body></html>");
      // a device whose transformers fail: BrokenPhone/ gets the phone's profile with stylesheets that stop
      Path repo = webapp.resolve("repository");
      // Four text replacements: the profile name, the SmallPhone/ agent prefix, removing the
      // wildcard UserAgent entry, and switching stylesheet names ending in ToMP to the ToBroken
      // files below. Removing the wildcard leaves the phone profile as the one for unknown agents.
      // String.replace changes nothing when a target is absent, so a changed phone.xml would
      // quietly yield a different profile.
      Files.writeString(repo.resolve("broken.xml"), Files.readString(repo.resolve("phone.xml"))
         .replace("name=\"phone\"", "name=\"broken\"").replace("SmallPhone/", "BrokenPhone/").replace("<UserAgent value=\"*\"/>", "")
         .replace("ToMP\"", "ToBroken\""));
      // Each stylesheet writes a paragraph and then terminates through xsl:message, so output has
      // started before the transform fails.
      for (String xsl : new String[] {"XHTML/0.9.0/XHTMLViewToBroken", "XHTMLMP/1.0/MPViewToBroken", "SimpleResult/1.0.0/SimpleResultToBroken"})
         Files.writeString(repo.resolve("XFORM/" + xsl + ".xsl"), "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
            + "<xsl:template match=\"/\"><p>part</p><xsl:message terminate=\"yes\">stop</xsl:message></xsl:template></xsl:stylesheet>");
      server = new Server();
      ServerConnector connector = new ServerConnector(server);
      connector.setHost("127.0.0.1");
      // Port 0 lets the system pick a free port; the bound port is read back with getLocalPort
      // after start.
      connector.setPort(0);
      server.addConnector(connector);
      WebAppContext context = new WebAppContext(webapp.toString(), "/sdk");
      context.setConfigurationClasses(Runner.__plusConfigurationClasses);
      // No sessions here: the visit count is kept only in the cookie.
      ServletContextHandler remote = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
      remote.setContextPath("/remote");
      remote.addServlet(new ServletHolder(new VisitsServlet()), "/visits");
      remote.addServlet(new ServletHolder(new HttpServlet()
      {
         protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException
         {
            // MP is declared further down but is a static constant, so it is already set when this
            // runs.
            res.setContentType(MP);                  // XHTML Mobile Profile without a DOCTYPE
            res.getWriter().write("<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>P</title></head><body><p>Plain</p></body></html>");
         }
      }), "/plain");
      // Requests are routed by context path, /sdk to the web app and /remote to the servlets.
      server.setHandler(new ContextHandlerCollection(context, remote));
      server.start();
      // Built only after server.start(), because the connector has no real port until then.
      base = "http://127.0.0.1:" + connector.getLocalPort() + "/sdk/";
      remoteBase = "http://127.0.0.1:" + connector.getLocalPort() + "/remote/";
   }

   @AfterAll
   static void stop() throws Exception
   {
      server.stop();
      try (Stream<Path> files = Files.walk(webapp))
      {
         // Reverse order deletes children before their parent directory, since File.delete fails
         // on a non-empty directory. The boolean result is ignored.
         files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
      }
   }

   /** Status, content type and body of a GET (or a POST of form when given) as the user agent. */
   static String[] fetch(String url, String userAgent, String form) throws IOException
   {
      // A url starting with http is used as given; anything else is taken as relative to base.
      HttpURLConnection con = (HttpURLConnection) new URL(url.startsWith("http") ? url : base + url).openConnection();
      con.setRequestProperty("User-Agent", userAgent);
      if (form != null)
      {
         con.setDoOutput(true);
         con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
         // Writing the body makes the connection a POST.
         try (OutputStream out = con.getOutputStream()) { out.write(form.getBytes(StandardCharsets.UTF_8)); }
      }
      // getResponseCode sends the request and reads the status line.
      int status = con.getResponseCode();
      // For status 400 and above getInputStream throws, so the error stream is read instead. It
      // can be null when there is no body, which gives an empty string.
      try (InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream())
      {
         String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
         // Index 0 holds the status, 1 the content type (which can be null) and 2 the body.
         return new String[] {String.valueOf(status), con.getContentType(), body};
      }
   }

   static final String MP = "application/vnd.wap.xhtml+xml";
   static final String PAGES[] = {"apps/hello.mxml", "apps/news.jsp", "apps/order.jsp"};

   /** The first value of the attribute in the markup (&amp; decoded). */
   static String attr(String markup, String element, String attribute)
   {
      // \b stops the element name from matching a longer name, and \s stops the attribute from
      // matching the end of a longer name. For <a class="x" href="p?a=1&amp;b=2"> and a, href, the
      // result is p?a=1&b=2. The element and attribute names are inserted into the pattern without
      // quoting.
      Matcher m = Pattern.compile("<" + element + "\\b[^>]*?\\s" + attribute + "=\"([^\"]*)\"").matcher(markup);
      assertTrue(m.find(), element + "@" + attribute + " in " + markup);
      return m.group(1).replace("&amp;", "&");
   }

   /** The request parameter names of the first n form controls of a page, in page order. */
   static String[] controls(String form, int n)
   {
      // Matches names of the form XF followed by digits in document order; the test fails if fewer
      // than n are found.
      Matcher m = Pattern.compile("name=\"(XF\\d+)\"").matcher(form);
      String[] names = new String[n];
      for (int i = 0; i < n; i++) { assertTrue(m.find(), form); names[i] = m.group(1); }
      return names;
   }

   @Test
   void theSmallScreenBrowserGetsXhtmlMpWithLinksAndImagesRewritten() throws Exception
   {
      for (String page : PAGES)
      {
         String[] r = fetch(page, PHONE, null);
         assertEquals("200", r[0], page);
         assertTrue(r[1].startsWith(MP), page + ": " + r[1]);
         assertTrue(r[2].contains("<!DOCTYPE html PUBLIC \"-//WAPFORUM//DTD XHTML Mobile 1.0//EN\""), page);
         // Links come back absolute, with PAsid and a numeric PAckey in the query and a trailing
         // !.
         assertTrue(attr(r[2], "a", "href").matches("http://127\\.0\\.0\\.1:\\d+/sdk/apps/\\w+\\.\\w+\\?PAsid=\\w+&PAckey=\\d+!"), page);
         String image = attr(r[2], "img", "src");
         // Images are routed through the app's image servlet, with the original URL encoded into
         // the url parameter.
         assertTrue(image.startsWith("/sdk/image?url=http%3A%2F%2F127.0.0.1%3A"), page + ": " + image);
         // src is a path without host, so it is joined to the host and port of base.
         String[] png = fetch("http://" + new URL(base).getAuthority() + image, PHONE, null);
         assertEquals("200", png[0]);
         assertEquals("image/png", png[1]);
      }
   }

   @Test
   void theVoiceBrowserGetsVoiceXml() throws Exception
   {
      for (String page : PAGES)
      {
         String[] r = fetch(page, VOICE, null);
         assertEquals("200", r[0], page);
         assertTrue(r[1].startsWith("application/voicexml+xml"), page + ": " + r[1]);
         assertTrue(r[2].startsWith("<vxml version=\"1.0\">"), page + ": " + r[2]);
      }
      String menu = fetch("apps/hello.mxml", VOICE, null)[2];
      // Menu choices lead on to news.jsp with the session parameter added.
      assertTrue(attr(menu, "choice", "next").contains("/sdk/apps/news.jsp?PAsid="), menu);
      String order = fetch("apps/order.jsp", VOICE, null)[2];
      assertTrue(order.contains("slot=\"name\">"), order);     // the Name and Quantity fields
      assertTrue(order.contains("slot=\"qty\">"), order);
   }

   @Test
   void valuesSubmittedThroughTheFilterUpdateTheFormAndShowTheResultPage() throws Exception
   {
      String form = fetch("apps/order.jsp", PHONE, null)[2];
      String action = attr(form, "form", "action");
      // Control names are generated, so they are read from the page rather than fixed.
      String[] names = controls(form, 3);            // name, quantity, order button
      String name = names[0], qty = names[1], send = names[2];
      assertTrue(form.contains("<p>Total: 5</p>"), form);

      // Posting without the button updates the form instead of submitting it. Total goes from 5 to
      // 15 for quantity 3, so each item counts as 5.
      String updated = fetch(action, PHONE, name + "=Ann&" + qty + "=3")[2];
      assertTrue(updated.contains("value=\"Ann\""), updated);
      assertTrue(updated.contains("<p>Total: 15</p>"), updated);
      assertFalse(updated.contains("/http/"), updated);     // links and images as on the first page

      // Adding the button's name and value submits the order and brings up the result page.
      String[] result = fetch(attr(updated, "form", "action"), PHONE, name + "=Ann&" + qty + "=3&" + send + "=Order");
      assertEquals("200", result[0], result[2]);
      assertTrue(result[1].startsWith(MP), result[1]);
      assertTrue(result[2].contains("Thank you, Ann: 3 items, total 15."), result[2]);
   }

   @Test
   void aPhoneSelectPostsItsItemValuesAndAnInvalidValueShowsTheAlert() throws Exception
   {
      String form = fetch("apps/size.jsp", PHONE, null)[2];
      assertTrue(form.contains("<option value=\"s\">Small</option><option value=\"m\" selected=\"selected\">Medium</option>"), form);
      // The alert text must not show until a value fails its type.
      assertFalse(form.contains("Whole number"), form);
      String[] names = controls(form, 2);            // size, quantity
      // s changes the selection, and abc fails the integer type of qty, so the updated page shows
      // the alert.
      String updated = fetch(attr(form, "form", "action"), PHONE, names[0] + "=s&" + names[1] + "=abc")[2];
      assertTrue(updated.contains("<option value=\"s\" selected=\"selected\">Small</option>"), updated);
      assertTrue(updated.contains("<br/>Whole number</p>"), updated);
   }

   @Test
   void theContentRetrieverTranscodesARemotePageAndKeepsItsCookies() throws Exception
   {
      // The remote URL goes in the query unencoded; it contains no & or =.
      String[] first = fetch("SdkContentRetriever?URL=" + remoteBase + "visits", PHONE, null);
      assertEquals("200", first[0], first[2]);
      assertTrue(first[1].startsWith(MP), first[1]);
      assertTrue(first[2].contains("<p>Visit 1</p>"), first[2]);
      String again = attr(first[2], "a", "href");              // the remote link, back through the retriever
      // The remote relative link is rewritten as a path back to the retriever with session
      // parameters, not as the remote address.
      assertTrue(again.matches("/sdk/SdkContentRetriever\\?PAsid=\\w+&PAckey=\\d+!"), again);
      // The href is a path, so it is resolved against base before fetching.
      String second = fetch(new URL(new URL(base), again).toString(), PHONE, null)[2];
      assertTrue(second.contains("<p>Visit 2</p>"), second);   // the cookie of the first visit went back

      // The /plain reply is XHTML Mobile Profile with no DOCTYPE, and it is expected to pass
      // through with its paragraph intact.
      String[] plain = fetch("SdkContentRetriever?URL=" + remoteBase + "plain", PHONE, null);
      assertEquals("200", plain[0], plain[2]);
      assertTrue(plain[2].contains("<p>Plain</p>"), plain[2]);
   }

   @Test
   void aFailingTransformerGivesAnErrorNotAPartialPage() throws Exception
   {
      // Each sample page, transformed with the terminating stylesheets, must give status 500.
      for (String page : PAGES)
         assertEquals("500", fetch(page, "BrokenPhone/1.0", null)[0], page);
   }

   @Test
   void logViewerAppsBrowserDefaultDeviceAndBackEndErrors() throws Exception
   {
      String[] unknown = fetch("apps/hello.mxml", "SomeOtherBrowser/2.0", null);
      // An agent that matches no profile still gets XHTML Mobile Profile.
      assertTrue(unknown[1].startsWith(MP), unknown[1]);      // the repository's default device

      assertEquals("500", fetch("apps/broken.mxml", PHONE, null)[0]);
      String form = fetch("apps/order.jsp", PHONE, null)[2];
      // A name with non-ASCII letters is posted encoded as UTF-8; the log checked below must
      // contain it decoded.
      fetch(attr(form, "form", "action"), PHONE, controls(form, 1)[0] + "=" + URLEncoder.encode("Łukasz Żak", StandardCharsets.UTF_8));

      String[] log = fetch("LogFileViewer", PHONE, null);
      assertEquals("200", log[0]);
      assertTrue(log[2].contains("Start of serving request"), log[2]);
      assertTrue(log[2].contains("broken.mxml"));
      assertTrue(log[2].contains("value=\"Łukasz Żak\""));

      // The expected list includes broken.mxml and size.jsp, which start writes into apps/.
      // Sorting means the order getApplications returns in does not matter.
      assertEquals(java.util.List.of("broken.mxml", "hello.mxml", "news.jsp", "order.jsp", "size.jsp", "thanks.jsp"),
                   Stream.of(new AppsBrowser().getApplications()).sorted().toList());
      // The context root must list each app as a relative link.
      assertTrue(fetch("", PHONE, null)[2].contains("<a href=\"apps/order.jsp\">order.jsp</a>"));
   }
}

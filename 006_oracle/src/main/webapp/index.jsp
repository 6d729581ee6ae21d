<%@ page contentType="text/html;charset=UTF-8" import="oracle.wireless.sdk.util.AppsBrowser" %><html>
<head><title>Sample applications</title></head>
<body>
<h1>Sample applications</h1>
<p>Each page of apps/ comes back in the markup of the device the User-Agent names
(repository/*.xml): <code>SmallPhone/1.0</code> gets XHTML Mobile Profile,
<code>VoiceBrowser/1.0</code> gets VoiceXML, any other the default device (phone).</p>
<ul>
<% String[] apps = new AppsBrowser().getApplications();
   java.util.Arrays.sort(apps);
   for (int i = 0; i < apps.length; i++) { %>
  <li><a href="apps/<%= apps[i] %>"><%= apps[i] %></a></li>
<% } %>
</ul>
<p><a href="LogFileViewer">Log</a></p>
</body>
</html>

<%@ page session="false" contentType="application/vnd.wap.xhtml+xml;charset=UTF-8" %><%
  // The order instance the XForms page posts (parameter xforms-instance-data): shows its values.
  String data = request.getParameter("xforms-instance-data");
  String name = "", qty = "", total = "";
  if (data != null) {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("<(name|qty|total)>([^<]*)</").matcher(data);
    while (m.find()) {
      if (m.group(1).equals("name")) name = m.group(2);
      else if (m.group(1).equals("qty")) qty = m.group(2);
      else total = m.group(2);
    }
  }
%><?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE html PUBLIC "-//WAPFORUM//DTD XHTML Mobile 1.0//EN" "http://www.wapforum.org/DTD/xhtml-mobile10.dtd">
<html xmlns="http://www.w3.org/1999/xhtml">
  <head><title>Thank you</title></head>
  <body>
    <p>Thank you, <%= name %>: <%= qty %> items, total <%= total %>.</p>
    <p><a href="hello.mxml">Home</a></p>
  </body>
</html>

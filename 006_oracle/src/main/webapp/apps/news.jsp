<%@ page session="false" contentType="application/vnd.wap.xhtml+xml;charset=UTF-8" %><?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE html PUBLIC "-//WAPFORUM//DTD XHTML Mobile 1.0//EN" "http://www.wapforum.org/DTD/xhtml-mobile10.dtd">
<html xmlns="http://www.w3.org/1999/xhtml">
  <head><title>News</title></head>
  <body>
    <h1>News</h1>
    <p><object data="logo.png" type="image/png" width="32" height="32">Logo</object></p>
    <p>The sample applications now run on small screens and by voice.</p>
    <p><a href="hello.mxml">Home</a></p>
  </body>
</html>

<%@ page session="false" contentType="application/vnd.oracle.xhtml+xforms;charset=UTF-8" %><?xml version="1.0" encoding="UTF-8"?>
<html xmlns="http://www.w3.org/1999/xhtml" xmlns:xf="http://www.w3.org/2002/xforms/cr"
      xmlns:ev="http://www.w3.org/2001/xml-events" xmlns:xsd="http://www.w3.org/2001/XMLSchema">
  <head profile="http://xmlns.oracle.com/ias/dtds/xhtml+xforms/0.9.0/">
    <title>Order</title>
    <xf:model id="m">
      <xf:instance id="order"><order xmlns=""><name>guest</name><qty>1</qty><price>5</price><total/></order></xf:instance>
      <xf:bind nodeset="qty" type="xsd:integer" required="true()"/>
      <xf:bind nodeset="total" calculate="../qty * ../price"/>
      <xf:submission id="send" action="thanks.jsp" method="post" replace="all"/>
    </xf:model>
  </head>
  <body>
    <p><object data="logo.png" type="image/png">Logo</object> <a href="hello.mxml">Home</a></p>
    <xf:group>
      <xf:input ref="name" id="name"><xf:label>Name</xf:label></xf:input>
      <xf:input ref="qty" id="qty"><xf:label>Quantity</xf:label></xf:input>
      <xf:output ref="total" id="total"><xf:label>Total</xf:label></xf:output>
      <xf:submit submission="send" id="submit"><xf:label>Order</xf:label></xf:submit>
    </xf:group>
  </body>
</html>

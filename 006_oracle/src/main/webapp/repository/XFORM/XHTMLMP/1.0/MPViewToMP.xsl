<?xml version="1.0" encoding="UTF-8"?>
<!-- Visual views of XHTML Mobile Profile results to XHTML Mobile Profile: as XHTML views. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:include href="../../XHTML/0.9.0/XHTMLViewToMP.xsl"/>
</xsl:stylesheet>

<?xml version="1.0" encoding="UTF-8"?>
<!--
  Default grammar driver (XSLDriver): VoiceXML 1.0, grammars kept as the source gives them
  (all templates from BaseDriver.xsl).
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="BaseDriver.xsl"/>
</xsl:stylesheet>

<?xml version="1.0" encoding="UTF-8"?>
<!--
  Grammar driver of the SpeechGenie gateway (SpeechGenieDriver): VoiceXML 2.0, SRGS XML
  grammars (application/srgs+xml) with their mode; external grammars are written as they are.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="BaseDriver.xsl"/>

  <xsl:template name="VoiceXMLVersion">
    <xsl:value-of select="'2.0'"/>
  </xsl:template>

  <xsl:template name="GeneratedGrammarMIMEType">
    <xsl:param name="mode"/>
    <xsl:value-of select="'application/srgs+xml'"/>
  </xsl:template>
</xsl:stylesheet>

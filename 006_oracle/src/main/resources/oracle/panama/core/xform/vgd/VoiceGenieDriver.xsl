<?xml version="1.0" encoding="UTF-8"?>
<!--
  Grammar driver of the VoiceGenie gateway (VoiceGenieDriver): VoiceXML 1.0, Nuance GSL
  grammars of the type application/x-voicegenie-nuance, also for GSL sources; the root of a
  link or choice grammar fills a dummy slot named after the uid.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="BaseDriver.xsl"/>

  <xsl:template name="TranslatedMIMEType">
    <xsl:param name="mode"/>
    <xsl:param name="type"/>
    <xsl:choose>
      <xsl:when test="$type='application/x-gsl'">
        <xsl:value-of select="'application/x-voicegenie-nuance'"/>
      </xsl:when>
      <xsl:otherwise>
        <xsl:value-of select="$type"/>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template name="GeneratedGrammarMIMEType">
    <xsl:param name="mode"/>
    <xsl:value-of select="'application/x-voicegenie-nuance'"/>
  </xsl:template>

  <xsl:template name="GrammarElementOutput">
    <xsl:value-of select="'false'"/>
  </xsl:template>

  <xsl:template name="TextToGrammar">
    <xsl:param name="text"/>
    <xsl:param name="mode"/>
    <xsl:choose>
      <xsl:when test="$mode='dtmf'">
        <xsl:call-template name="GSLKeys">
          <xsl:with-param name="text" select="$text"/>
        </xsl:call-template>
      </xsl:when>
      <xsl:otherwise>
        <xsl:call-template name="GSLWords">
          <xsl:with-param name="text" select="$text"/>
        </xsl:call-template>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template name="XMLToGrammar">
    <xsl:param name="grammar"/>
    <xsl:param name="name"/>
    <xsl:param name="context"/>
    <xsl:param name="uid"/>
    <xsl:param name="placement"/>
    <xsl:variable name="mode">
      <xsl:choose>
        <xsl:when test="$grammar/@mode='dtmf'">dtmf</xsl:when>
        <xsl:otherwise>voice</xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <xsl:call-template name="GSLOutput">
      <xsl:with-param name="mode" select="$mode"/>
      <xsl:with-param name="type" select="'application/x-voicegenie-nuance'"/>
      <xsl:with-param name="placement" select="$placement"/>
      <xsl:with-param name="gsl">
        <xsl:call-template name="GSL">
          <xsl:with-param name="grammar" select="$grammar"/>
          <xsl:with-param name="uid" select="$uid"/>
          <xsl:with-param name="mode" select="$mode"/>
          <xsl:with-param name="rootTail">
            <xsl:if test="$context='link' or $context='choice'">
              <xsl:value-of select="concat(' { &lt; ', $uid, 'DummySlot &quot;&quot; &gt; } ')"/>
            </xsl:if>
          </xsl:with-param>
        </xsl:call-template>
      </xsl:with-param>
    </xsl:call-template>
  </xsl:template>
</xsl:stylesheet>

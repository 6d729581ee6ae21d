<?xml version="1.0" encoding="UTF-8"?>
<!--
  Grammar driver of the Verascape gateway (VerascapeDriver): VoiceXML 1.0, GSL grammars
  (application/x-gsl), always voice grammars: dtmf keys become the named tokens dtmf-0 ..
  dtmf-9, dtmf-star and dtmf-pound.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="BaseDriver.xsl"/>

  <xsl:template name="GeneratedGrammarMIMEType">
    <xsl:param name="mode"/>
    <xsl:value-of select="'application/x-gsl'"/>
  </xsl:template>

  <xsl:template name="GrammarElementOutput">
    <xsl:value-of select="'false'"/>
  </xsl:template>

  <xsl:template name="TextToGrammar">
    <xsl:param name="text"/>
    <xsl:param name="mode"/>
    <!-- the text of a dtmf source grammar, converted as voice -->
    <xsl:choose>
      <xsl:when test="$mode='dtmf' or ancestor::*[local-name(.)='grammar']/@mode='dtmf'">
        <xsl:call-template name="DTMFTokens">
          <xsl:with-param name="keys" select="translate($text, translate($text, '0123456789*#', ''), '')"/>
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
    <xsl:call-template name="GSLOutput">
      <xsl:with-param name="mode" select="'voice'"/>
      <xsl:with-param name="type" select="'application/x-gsl'"/>
      <xsl:with-param name="placement" select="$placement"/>
      <xsl:with-param name="gsl">
        <xsl:call-template name="GSL">
          <xsl:with-param name="grammar" select="$grammar"/>
          <xsl:with-param name="uid" select="$uid"/>
          <xsl:with-param name="mode" select="'voice'"/>
        </xsl:call-template>
      </xsl:with-param>
    </xsl:call-template>
  </xsl:template>

  <!-- "1#" gives "dtmf-1 dtmf-pound" -->
  <xsl:template name="DTMFTokens">
    <xsl:param name="keys"/>
    <xsl:if test="$keys!=''">
      <xsl:variable name="key" select="substring($keys, 1, 1)"/>
      <xsl:choose>
        <xsl:when test="$key='*'">dtmf-star</xsl:when>
        <xsl:when test="$key='#'">dtmf-pound</xsl:when>
        <xsl:otherwise>
          <xsl:value-of select="concat('dtmf-', $key)"/>
        </xsl:otherwise>
      </xsl:choose>
      <xsl:if test="string-length($keys)&gt;1">
        <xsl:value-of select="' '"/>
        <xsl:call-template name="DTMFTokens">
          <xsl:with-param name="keys" select="substring($keys, 2)"/>
        </xsl:call-template>
      </xsl:if>
    </xsl:if>
  </xsl:template>
</xsl:stylesheet>

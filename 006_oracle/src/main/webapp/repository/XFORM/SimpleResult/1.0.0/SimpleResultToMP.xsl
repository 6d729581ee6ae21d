<?xml version="1.0" encoding="UTF-8"?>
<!-- Mobile XML SimpleResult to XHTML Mobile Profile (targets and image sources come rewritten). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns="http://www.w3.org/1999/xhtml">
  <xsl:output method="xml" omit-xml-declaration="yes" encoding="UTF-8"/>

  <xsl:template match="/SimpleResult | SimpleResult">
    <html>
      <head><title><xsl:value-of select="(.//SimpleTitle)[1]"/></title></head>
      <body><xsl:apply-templates/></body>
    </html>
  </xsl:template>

  <xsl:template match="SimpleContainer | SimpleText"><xsl:apply-templates/></xsl:template>
  <xsl:template match="SimpleText/SimpleTitle"><h1><xsl:apply-templates/></h1></xsl:template>
  <xsl:template match="SimpleMenu/SimpleTitle"><h2><xsl:apply-templates/></h2></xsl:template>
  <xsl:template match="SimpleTextItem"><p><xsl:apply-templates/></p></xsl:template>
  <xsl:template match="SimpleImage"><p><img src="{@src}" alt="{@alt}"/></p></xsl:template>
  <xsl:template match="SimpleHref"><a href="{@target}"><xsl:apply-templates/></a></xsl:template>
  <xsl:template match="SimpleBreak"><br/></xsl:template>

  <xsl:template match="SimpleMenu">
    <xsl:apply-templates select="SimpleTitle"/>
    <ul>
      <xsl:for-each select="SimpleMenuItem">
        <li><a href="{@target}"><xsl:apply-templates/></a></li>
      </xsl:for-each>
    </ul>
  </xsl:template>
</xsl:stylesheet>

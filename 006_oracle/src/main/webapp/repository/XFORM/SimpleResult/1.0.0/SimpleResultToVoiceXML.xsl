<?xml version="1.0" encoding="UTF-8"?>
<!-- Mobile XML SimpleResult to VoiceXML: texts are spoken, a menu becomes a voice menu whose
     choices go to the item targets. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" omit-xml-declaration="yes" encoding="UTF-8"/>

  <xsl:template match="/SimpleResult | SimpleResult">
    <vxml version="1.0">
      <form id="main">
        <block>
          <xsl:for-each select=".//SimpleText/SimpleTitle | .//SimpleTextItem">
            <prompt><xsl:value-of select="normalize-space(.)"/></prompt>
          </xsl:for-each>
          <xsl:if test=".//SimpleMenu"><goto next="#menu1"/></xsl:if>
        </block>
      </form>
      <xsl:for-each select=".//SimpleMenu">
        <menu id="menu{position()}">
          <prompt><xsl:value-of select="normalize-space(SimpleTitle)"/>: <enumerate/></prompt>
          <xsl:for-each select="SimpleMenuItem">
            <choice next="{@target}"><xsl:value-of select="normalize-space(.)"/></choice>
          </xsl:for-each>
        </menu>
      </xsl:for-each>
    </vxml>
  </xsl:template>
</xsl:stylesheet>

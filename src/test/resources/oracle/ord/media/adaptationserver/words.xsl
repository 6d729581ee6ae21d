<?xml version="1.0" encoding="UTF-8"?>
<!-- Test conversion: the items of an SRGS grammar as a word list, headed by the request's lang. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:param name="lang"/>
  <xsl:template match="/">
    <xsl:value-of select="concat($lang, ':')"/>
    <xsl:for-each select="//*[local-name()='item']">
      <xsl:value-of select="concat(' ', normalize-space(text()))"/>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>

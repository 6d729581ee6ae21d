<?xml version="1.0" encoding="UTF-8"?>
<!-- Visual views of XHTML (+XForms) results to XHTML Mobile Profile: the page's XHTML without
     the view annotations, images from their adapted URL, XForms controls as one form that posts
     to the document's URL (extra:iaswhref) with the view's hidden parameters; each control's
     parameter is named by its extra:uid. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:h="http://www.w3.org/1999/xhtml" xmlns:xf="http://www.w3.org/2002/xforms/cr"
    xmlns:extra="urn:oracle:iasw-internal:mxml.1.0" xmlns="http://www.w3.org/1999/xhtml"
    exclude-result-prefixes="h xf extra">
  <xsl:output method="xml" omit-xml-declaration="yes" encoding="UTF-8"/>

  <xsl:template match="/h:html | h:html">
    <html>
      <head><title><xsl:value-of select="h:head/h:title"/></title></head>
      <body>
        <xsl:choose>
          <xsl:when test=".//xf:*[@extra:uid]">
            <form method="post" action="{@extra:iaswhref}">
              <xsl:for-each select="extra:param">
                <input type="hidden" name="{@extra:name}" value="{@extra:value}"/>
              </xsl:for-each>
              <xsl:apply-templates select="h:body/node()"/>
            </form>
          </xsl:when>
          <xsl:otherwise><xsl:apply-templates select="h:body/node()"/></xsl:otherwise>
        </xsl:choose>
      </body>
    </html>
  </xsl:template>

  <!-- XHTML elements: copied without the view's annotations -->
  <xsl:template match="h:*">
    <xsl:element name="{local-name()}">
      <xsl:copy-of select="@*[namespace-uri() = '']"/>
      <xsl:apply-templates/>
    </xsl:element>
  </xsl:template>

  <xsl:template match="h:object[@extra:type = 'image' and @extra:iaswdata]">
    <img src="{@extra:iaswdata}" alt="{normalize-space(.)}"/>
  </xsl:template>
  <xsl:template match="h:object">
    <xsl:apply-templates/>
  </xsl:template>

  <!-- pages, messages and other view annotations: their content only -->
  <xsl:template match="extra:page"><xsl:apply-templates/></xsl:template>
  <xsl:template match="extra:*"/>

  <xsl:template match="xf:label"><xsl:apply-templates/></xsl:template>
  <xsl:template match="xf:hint | xf:help | xf:alert | xf:extension"/>
  <!-- the alert of a control whose value is invalid: a message of the control in the view -->
  <xsl:template match="extra:message"><br/><xsl:apply-templates/></xsl:template>

  <xsl:template match="xf:input | xf:secret | xf:range">
    <p><label><xsl:apply-templates select="xf:label"/><xsl:text> </xsl:text>
      <input name="{@extra:uid}" value="{@extra:value}">
        <xsl:attribute name="type"><xsl:choose>
          <xsl:when test="self::xf:secret">password</xsl:when>
          <xsl:otherwise>text</xsl:otherwise></xsl:choose></xsl:attribute>
      </input></label><xsl:apply-templates select="extra:message"/></p>
  </xsl:template>

  <xsl:template match="xf:textarea">
    <p><label><xsl:apply-templates select="xf:label"/><br/>
      <textarea name="{@extra:uid}" rows="3" cols="16"><xsl:value-of select="@extra:value"/></textarea></label>
      <xsl:apply-templates select="extra:message"/></p>
  </xsl:template>

  <xsl:template match="xf:output">
    <p><xsl:apply-templates select="xf:label"/><xsl:if test="xf:label">: </xsl:if>
      <xsl:value-of select="@extra:value"/></p>
  </xsl:template>

  <xsl:template match="xf:select1 | xf:select">
    <p><label><xsl:apply-templates select="xf:label"/><xsl:text> </xsl:text>
      <select name="{@extra:uid}">
        <xsl:if test="self::xf:select"><xsl:attribute name="multiple">multiple</xsl:attribute></xsl:if>
        <xsl:variable name="value" select="string(@extra:value)"/>
        <xsl:for-each select=".//xf:item">
          <option value="{xf:value}">
            <xsl:if test="string(xf:value) = $value"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
            <xsl:apply-templates select="xf:label"/>
          </option>
        </xsl:for-each>
      </select></label></p>
  </xsl:template>

  <xsl:template match="xf:submit | xf:trigger">
    <p><input type="submit" name="{@extra:uid}" value="{normalize-space(xf:label)}"/></p>
  </xsl:template>

  <!-- groups, switches, repeats: their content -->
  <xsl:template match="xf:*"><xsl:apply-templates/></xsl:template>
</xsl:stylesheet>

<?xml version="1.0" encoding="UTF-8"?>
<!--
  Base of the grammar drivers (oracle.panama.core.xform.vgd.XSLDriver). XSLDriver merges this
  sheet into each driver's sheet; the driver may define again only the named templates
  VoiceXMLVersion, TranslatedMIMEType, GeneratedGrammarMIMEType, TextToGrammar, XMLToGrammar
  and GrammarElementOutput. Input: <input template="..." mode=".." type=".."/> for a query, or
  <input name context uid placement="inline|external"><grammar>..</grammar></input> for a
  conversion. Whitespace-only text is stripped when the sheet is loaded, so spaces are written
  as string literals.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" omit-xml-declaration="yes" indent="no"/>

  <xsl:variable name="upperCase" select="'ABCDEFGHIJKLMNOPQRSTUVWXYZ'"/>
  <xsl:variable name="lowerCase" select="'abcdefghijklmnopqrstuvwxyz'"/>
  <xsl:variable name="spaces" select="'                                                                                                                                                                                                                                                                '"/>

  <xsl:template match="/">
    <xsl:for-each select="input">
      <xsl:choose>
        <xsl:when test="@template='VoiceXMLVersion'">
          <xsl:call-template name="VoiceXMLVersion"/>
        </xsl:when>
        <xsl:when test="@template='TranslatedMIMEType'">
          <xsl:call-template name="TranslatedMIMEType">
            <xsl:with-param name="mode" select="string(@mode)"/>
            <xsl:with-param name="type" select="string(@type)"/>
          </xsl:call-template>
        </xsl:when>
        <xsl:when test="@template='GeneratedGrammarMIMEType'">
          <xsl:call-template name="GeneratedGrammarMIMEType">
            <xsl:with-param name="mode" select="string(@mode)"/>
          </xsl:call-template>
        </xsl:when>
        <xsl:when test="@template='GrammarElementOutput'">
          <xsl:call-template name="GrammarElementOutput"/>
        </xsl:when>
        <xsl:otherwise>
          <xsl:call-template name="XMLToGrammar">
            <xsl:with-param name="grammar" select="*[1]"/>
            <xsl:with-param name="name" select="string(@name)"/>
            <xsl:with-param name="context" select="string(@context)"/>
            <xsl:with-param name="uid" select="string(@uid)"/>
            <xsl:with-param name="placement" select="string(@placement)"/>
          </xsl:call-template>
        </xsl:otherwise>
      </xsl:choose>
    </xsl:for-each>
  </xsl:template>

  <!-- the VoiceXML version the gateway speaks -->
  <xsl:template name="VoiceXMLVersion">
    <xsl:value-of select="'1.0'"/>
  </xsl:template>

  <!-- the gateway's MIME type for a grammar of the given type -->
  <xsl:template name="TranslatedMIMEType">
    <xsl:param name="mode"/>
    <xsl:param name="type"/>
    <xsl:value-of select="$type"/>
  </xsl:template>

  <!-- the MIME type of the grammars this driver generates (none: as given) -->
  <xsl:template name="GeneratedGrammarMIMEType">
    <xsl:param name="mode"/>
  </xsl:template>

  <!-- "false" when an external grammar is written as bare grammar text, without its element -->
  <xsl:template name="GrammarElementOutput">
    <xsl:value-of select="'true'"/>
  </xsl:template>

  <!-- the words (voice) or keys (dtmf) of a piece of grammar text -->
  <xsl:template name="TextToGrammar">
    <xsl:param name="text"/>
    <xsl:param name="mode"/>
    <xsl:value-of select="$text"/>
  </xsl:template>

  <!--
    Default conversion: an external grammar is written as it is; an inline one becomes a
    grammar element (a dtmf element for a dtmf grammar in VoiceXML 1.0) with the type, root and,
    after 1.0, mode of the source and its content.
  -->
  <xsl:template name="XMLToGrammar">
    <xsl:param name="grammar"/>
    <xsl:param name="name"/>
    <xsl:param name="context"/>
    <xsl:param name="uid"/>
    <xsl:param name="placement"/>
    <xsl:variable name="version">
      <xsl:call-template name="VoiceXMLVersion"/>
    </xsl:variable>
    <xsl:choose>
      <xsl:when test="$placement='external'">
        <xsl:copy-of select="$grammar"/>
      </xsl:when>
      <xsl:otherwise>
        <xsl:variable name="element">
          <xsl:choose>
            <xsl:when test="$grammar/@mode='dtmf' and $version='1.0'">dtmf</xsl:when>
            <xsl:otherwise>grammar</xsl:otherwise>
          </xsl:choose>
        </xsl:variable>
        <xsl:element name="{$element}">
          <xsl:if test="$version!='1.0'">
            <xsl:copy-of select="$grammar/@mode"/>
          </xsl:if>
          <xsl:copy-of select="$grammar/@type|$grammar/@root"/>
          <xsl:copy-of select="$grammar/node()"/>
        </xsl:element>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- Helpers of the GSL drivers: SRGS XML rules to GSL text -->

  <!-- Letters lower-cased, every other character a space, runs of spaces joined. -->
  <xsl:template name="GSLWords">
    <xsl:param name="text"/>
    <xsl:variable name="lowered" select="translate($text, $upperCase, $lowerCase)"/>
    <xsl:value-of select="normalize-space(translate($lowered, translate($lowered, $lowerCase, ''), $spaces))"/>
  </xsl:template>

  <!-- Only digits, '*', '#' and spaces are kept. -->
  <xsl:template name="GSLKeys">
    <xsl:param name="text"/>
    <xsl:value-of select="normalize-space(translate($text, translate($text, '0123456789*# ', ''), ''))"/>
  </xsl:template>

  <xsl:template name="GSLCapitalize">
    <xsl:param name="word"/>
    <xsl:value-of select="concat(translate(substring($word, 1, 1), $lowerCase, $upperCase), substring($word, 2))"/>
  </xsl:template>

  <!--
    The GSL of an SRGS grammar: in voice mode a root line ".RootGrammar<uid> ( Root )" and one
    "Name ( ... )" per rule (".Name" when public); in dtmf mode the keys of the first rule.
    The optional rootTail follows the root line.
  -->
  <xsl:template name="GSL">
    <xsl:param name="grammar"/>
    <xsl:param name="uid"/>
    <xsl:param name="mode"/>
    <xsl:param name="rootTail"/>
    <xsl:variable name="root" select="string($grammar/@root)"/>
    <xsl:choose>
      <xsl:when test="$mode='voice'">
        <xsl:if test="$root!=''">
          <xsl:value-of select="concat('.RootGrammar', $uid, ' ( ')"/>
          <xsl:call-template name="GSLCapitalize">
            <xsl:with-param name="word" select="$root"/>
          </xsl:call-template>
          <xsl:value-of select="concat(' ) ', $rootTail)"/>
        </xsl:if>
        <xsl:for-each select="$grammar/*[local-name(.)='rule']">
          <xsl:if test="@scope='public'">.</xsl:if>
          <xsl:call-template name="GSLCapitalize">
            <xsl:with-param name="word" select="string(@id)"/>
          </xsl:call-template>
          <xsl:value-of select="' ( '"/>
          <xsl:call-template name="GSLExpansions">
            <xsl:with-param name="mode" select="$mode"/>
            <xsl:with-param name="root" select="$root"/>
            <xsl:with-param name="rule" select="string(@id)"/>
          </xsl:call-template>
          <xsl:value-of select="' ) '"/>
        </xsl:for-each>
      </xsl:when>
      <xsl:when test="$root!=''">
        <xsl:for-each select="$grammar/*[1][local-name(.)='rule']">
          <xsl:call-template name="GSLExpansions">
            <xsl:with-param name="mode" select="$mode"/>
            <xsl:with-param name="root" select="$root"/>
            <xsl:with-param name="rule" select="string(@id)"/>
          </xsl:call-template>
        </xsl:for-each>
      </xsl:when>
    </xsl:choose>
  </xsl:template>

  <!-- The expansions inside the current element: text, token, ruleref, item, one-of, tag. -->
  <xsl:template name="GSLExpansions">
    <xsl:param name="mode"/>
    <xsl:param name="root"/>
    <xsl:param name="rule"/>
    <xsl:for-each select="text()[normalize-space(.)!='']|*">
      <xsl:variable name="kind" select="local-name(.)"/>
      <xsl:choose>
        <xsl:when test="self::text() or $kind='token'">
          <xsl:if test="$mode='voice'"> ( </xsl:if>
          <xsl:call-template name="TextToGrammar">
            <xsl:with-param name="text" select="string(.)"/>
            <xsl:with-param name="mode" select="$mode"/>
          </xsl:call-template>
          <xsl:if test="$mode='voice'"> ) </xsl:if>
        </xsl:when>
        <xsl:when test="$kind='ruleref'">
          <xsl:if test="$mode='voice' and starts-with(@uri, '#') and not(@special) and not(@alias)">
            <xsl:value-of select="' ( '"/>
            <xsl:call-template name="GSLCapitalize">
              <xsl:with-param name="word" select="substring(@uri, 2)"/>
            </xsl:call-template>
            <xsl:value-of select="concat(':', substring(@uri, 2), ' ) ')"/>
          </xsl:if>
        </xsl:when>
        <xsl:when test="$kind='item'">
          <xsl:call-template name="GSLItem">
            <xsl:with-param name="mode" select="$mode"/>
            <xsl:with-param name="root" select="$root"/>
            <xsl:with-param name="rule" select="$rule"/>
          </xsl:call-template>
        </xsl:when>
        <xsl:when test="$kind='one-of'">
          <!-- alternatives in "[ ]", each dtmf one in "( )" as a voice item is; a single dtmf item bare -->
          <xsl:variable name="alternatives" select="$mode='voice' or count(*[local-name(.)='item'])&gt;1"/>
          <xsl:if test="$alternatives"> [ </xsl:if>
          <xsl:for-each select="*[local-name(.)='item']">
            <xsl:if test="$alternatives and $mode!='voice'"> ( </xsl:if>
            <xsl:call-template name="GSLItem">
              <xsl:with-param name="mode" select="$mode"/>
              <xsl:with-param name="root" select="$root"/>
              <xsl:with-param name="rule" select="$rule"/>
            </xsl:call-template>
            <xsl:if test="$alternatives and $mode!='voice'"> ) </xsl:if>
          </xsl:for-each>
          <xsl:if test="$alternatives"> ] </xsl:if>
        </xsl:when>
        <xsl:when test="$kind='tag' and $mode='voice'">
          <xsl:value-of select="' { '"/>
          <xsl:choose>
            <xsl:when test="$rule=$root">
              <xsl:call-template name="GSLSlots">
                <xsl:with-param name="command" select="string(.)"/>
              </xsl:call-template>
            </xsl:when>
            <xsl:when test="contains(., '=')">
              <xsl:value-of select="'return(['"/>
              <xsl:call-template name="GSLSlots">
                <xsl:with-param name="command" select="string(.)"/>
              </xsl:call-template>
              <xsl:value-of select="'])'"/>
            </xsl:when>
            <xsl:otherwise>
              <xsl:value-of select="concat('return(', ., ')')"/>
            </xsl:otherwise>
          </xsl:choose>
          <xsl:value-of select="' } '"/>
        </xsl:when>
      </xsl:choose>
    </xsl:for-each>
  </xsl:template>

  <!-- An item, repeated as its repeat attribute says: "n", "n-m" or "n-". -->
  <xsl:template name="GSLItem">
    <xsl:param name="mode"/>
    <xsl:param name="root"/>
    <xsl:param name="rule"/>
    <xsl:variable name="repeat" select="string(@repeat)"/>
    <xsl:if test="$mode='voice'"> ( </xsl:if>
    <xsl:choose>
      <xsl:when test="$repeat=''">
        <xsl:call-template name="GSLExpansions">
          <xsl:with-param name="mode" select="$mode"/>
          <xsl:with-param name="root" select="$root"/>
          <xsl:with-param name="rule" select="$rule"/>
        </xsl:call-template>
      </xsl:when>
      <xsl:when test="contains($repeat, '-')">
        <xsl:if test="$mode='voice'">
          <xsl:call-template name="GSLRepeat">
            <xsl:with-param name="mode" select="$mode"/>
            <xsl:with-param name="root" select="$root"/>
            <xsl:with-param name="rule" select="$rule"/>
            <xsl:with-param name="lower" select="number(substring-before($repeat, '-'))"/>
            <xsl:with-param name="upper" select="substring-after($repeat, '-')"/>
          </xsl:call-template>
        </xsl:if>
      </xsl:when>
      <xsl:otherwise>
        <xsl:call-template name="GSLRepeat">
          <xsl:with-param name="mode" select="$mode"/>
          <xsl:with-param name="root" select="$root"/>
          <xsl:with-param name="rule" select="$rule"/>
          <xsl:with-param name="lower" select="number($repeat)"/>
          <xsl:with-param name="upper" select="$repeat"/>
        </xsl:call-template>
      </xsl:otherwise>
    </xsl:choose>
    <xsl:if test="$mode='voice'"> ) </xsl:if>
  </xsl:template>

  <!-- Required copies first, then optional ones: "?" each, "*" or "+" when unbounded. -->
  <xsl:template name="GSLRepeat">
    <xsl:param name="mode"/>
    <xsl:param name="root"/>
    <xsl:param name="rule"/>
    <xsl:param name="lower"/>
    <xsl:param name="upper"/>
    <xsl:variable name="body">
      <xsl:call-template name="GSLExpansions">
        <xsl:with-param name="mode" select="$mode"/>
        <xsl:with-param name="root" select="$root"/>
        <xsl:with-param name="rule" select="$rule"/>
      </xsl:call-template>
    </xsl:variable>
    <xsl:choose>
      <xsl:when test="$lower=0 and $upper=''">
        <xsl:value-of select="concat(' (*( ', $body, ' )) ')"/>
      </xsl:when>
      <xsl:when test="$lower=0 and $upper!='0'">
        <xsl:value-of select="concat(' (?( ', $body, ' )) ')"/>
        <xsl:call-template name="GSLRepeat">
          <xsl:with-param name="mode" select="$mode"/>
          <xsl:with-param name="root" select="$root"/>
          <xsl:with-param name="rule" select="$rule"/>
          <xsl:with-param name="lower" select="0"/>
          <xsl:with-param name="upper" select="string(number($upper) - 1)"/>
        </xsl:call-template>
      </xsl:when>
      <xsl:when test="$lower=1 and $upper=''">
        <xsl:value-of select="concat(' (+( ', $body, ' )) ')"/>
      </xsl:when>
      <xsl:when test="$lower&gt;0">
        <xsl:choose>
          <xsl:when test="$mode='voice'">
            <xsl:value-of select="concat(' ( ', $body, ' ) ')"/>
          </xsl:when>
          <xsl:otherwise>
            <xsl:value-of select="$body"/>
          </xsl:otherwise>
        </xsl:choose>
        <xsl:call-template name="GSLRepeat">
          <xsl:with-param name="mode" select="$mode"/>
          <xsl:with-param name="root" select="$root"/>
          <xsl:with-param name="rule" select="$rule"/>
          <xsl:with-param name="lower" select="$lower - 1"/>
          <xsl:with-param name="upper">
            <xsl:if test="$upper!=''">
              <xsl:value-of select="number($upper) - 1"/>
            </xsl:if>
          </xsl:with-param>
        </xsl:call-template>
      </xsl:when>
    </xsl:choose>
  </xsl:template>

  <!-- "city=boston;state=ma" gives "< city boston > < state ma >"; parts without '=' give nothing. -->
  <xsl:template name="GSLSlots">
    <xsl:param name="command"/>
    <xsl:choose>
      <xsl:when test="contains($command, ';')">
        <xsl:call-template name="GSLSlots">
          <xsl:with-param name="command" select="substring-before($command, ';')"/>
        </xsl:call-template>
        <xsl:value-of select="' '"/>
        <xsl:call-template name="GSLSlots">
          <xsl:with-param name="command" select="substring-after($command, ';')"/>
        </xsl:call-template>
      </xsl:when>
      <xsl:when test="contains($command, '=')">
        <xsl:value-of select="concat('&lt; ', substring-before($command, '='), ' ', substring-after($command, '='), ' &gt;')"/>
      </xsl:when>
    </xsl:choose>
  </xsl:template>

  <!--
    Writes a GSL grammar: inline (or when GrammarElementOutput is not "false") as a grammar
    element, with the type for a voice grammar, or a dtmf element in VoiceXML 1.0; external as
    the bare GSL text.
  -->
  <xsl:template name="GSLOutput">
    <xsl:param name="gsl"/>
    <xsl:param name="mode"/>
    <xsl:param name="type"/>
    <xsl:param name="placement"/>
    <xsl:variable name="elementOutput">
      <xsl:call-template name="GrammarElementOutput"/>
    </xsl:variable>
    <xsl:choose>
      <xsl:when test="$placement='external' and $elementOutput='false'">
        <xsl:value-of select="$gsl" disable-output-escaping="yes"/>
      </xsl:when>
      <xsl:when test="$mode='dtmf'">
        <dtmf><xsl:value-of select="$gsl"/></dtmf>
      </xsl:when>
      <xsl:otherwise>
        <grammar type="{$type}"><xsl:value-of select="$gsl"/></grammar>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>

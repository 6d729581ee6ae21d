/*
 * Registry mapping CSS property names to the value factories that parse them, filled in the
 * constructor through a shared CSSPropertiesFactory and consulted by name through get.
 * Unregistered names are not rejected: get builds a ContentValueFactory for each on first request
 * and stores it, so the table grows as new names are asked for. Several side-specific properties
 * share one factory method that takes the property name. One factory receives this map while the
 * map is still being filled.
 */
package oracle.panama.xhtml.css;

import java.util.HashMap;

import org.apache.batik.css.value.DefaultSystemColorResolver;
import org.apache.batik.css.value.ValueFactory;
import org.apache.batik.css.value.ValueFactoryMap;
import org.w3c.css.sac.Parser;

public class ValueFactoryMapImpl implements ValueFactoryMap, ValueConstants {

  // Instance of Parser
  private Parser parser;
  /**
   * Obtained once when the class loads and shared by every map instance; each constructor call
   * asks it for its factories again.
   */
  private static CSSPropertiesFactory cssPropFactory = CSSPropertiesFactoryImpl.getInstance();

  // Table of ValueFactory, one for each CSS property
  private HashMap valueFactories = new HashMap();

  /**
   * The parser is kept because get needs it to build fallback factories long after construction.
   */
  public ValueFactoryMapImpl(Parser parser) {
    this.parser = parser;

    // The instance is not stored; the statement runs only for the effects of its constructor.
    new DefaultSystemColorResolver();

    // Each name is registered once here; a second put with the same name would silently replace
    // the first factory.
    put("color",
        cssPropFactory.createColorValueFactory(parser));

    put("font-family",
        cssPropFactory.createFontFamilyValueFactory(parser));

    put("font-style",
        cssPropFactory.createFontStyleValueFactory(parser));

    put("font-variant",
        cssPropFactory.createFontVariantValueFactory(parser));

    put("font-weight",
        cssPropFactory.createFontWeightFactory(parser));

    put("font-size",
        cssPropFactory.createFontSizeValueFactory(parser));

    put("display",
        cssPropFactory.createDisplayValueFactory(parser));

    put("float",
        cssPropFactory.createFloatValueFactory(parser));

    put("clear",
        cssPropFactory.createClearValueFactory(parser));

    put("height",
        cssPropFactory.createHeightValueFactory(parser));

    put("width",
        cssPropFactory.createWidthValueFactory(parser));

    put("background-color",
        cssPropFactory.createBackGroundColorValueFactory(parser));

    put("volume",
        cssPropFactory.createVolumeValueFactory(parser));

    put("speak",
        cssPropFactory.createSpeakValueFactory(parser));

    put("speak-numeral",
        cssPropFactory.createSpeakNumeralValueFactory(parser));

    put("speak-header",
        cssPropFactory.createSpeakHeaderValueFactory(parser));

    put("pause-after",
        cssPropFactory.createPauseAfterValueFactory(parser));

    put("pause-before",
        cssPropFactory.createPauseBeforeValueFactory(parser));

    put("speech-rate",
        cssPropFactory.createSpeechRateValueFactory(parser));

    put("pitch",
        cssPropFactory.createPitchValueFactory(parser));

    put("pitch-range",
        cssPropFactory.createPitchRangeValueFactory(parser));

    put("stress",
        cssPropFactory.createStressValueFactory(parser));

    put("voice-family",
        cssPropFactory.createVoiceFamilyValueFactory(parser));

    put("background-attachment",
        cssPropFactory.createBackGroundAttachmentValueFactory(parser));

    put("background-repeat",
        cssPropFactory.createBackGroundRepeatValueFactory(parser));

    put("background-image",
        cssPropFactory.createBackGroundImageValueFactory(parser));

    // Border 4 sides colors
    put("border-top-color",
        cssPropFactory.createBorderColorValueFactory(parser, "border-top-color"));

    put("border-right-color",
        cssPropFactory.createBorderColorValueFactory(parser, "border-right-color"));

    put("border-bottom-color",
        cssPropFactory.createBorderColorValueFactory(parser, "border-bottom-color"));

    put("border-left-color",
        cssPropFactory.createBorderColorValueFactory(parser, "border-left-color"));

    // Border 4 sides styles
    put("border-top-style",
        cssPropFactory.createBorderStyleValueFactory(parser, "border-top-style"));

    put("border-right-style",
        cssPropFactory.createBorderStyleValueFactory(parser, "border-right-style"));

    put("border-bottom-style",
        cssPropFactory.createBorderStyleValueFactory(parser, "border-bottom-style"));

    put("border-left-style",
        cssPropFactory.createBorderStyleValueFactory(parser, "border-left-style"));

    // Border 4 sides widths
    put("border-top-width",
        cssPropFactory.createBorderWidthValueFactory(parser, "border-top-width"));

    put("border-right-width",
        cssPropFactory.createBorderWidthValueFactory(parser, "border-right-width"));

    put("border-bottom-width",
        cssPropFactory.createBorderWidthValueFactory(parser, "border-bottom-width"));

    put("border-left-width",
        cssPropFactory.createBorderWidthValueFactory(parser, "border-left-width"));

    // Before and after share one factory method that is told which property it serves, while
    // page-break-inside has its own method.
    put("page-break-before",
        cssPropFactory.createPageBreakValueFactory(parser, "page-break-before"));

    put("page-break-after",
        cssPropFactory.createPageBreakValueFactory(parser, "page-break-after"));

    put("page-break-inside",
        cssPropFactory.createPageBreakInsideValueFactory(parser));

    // Not a standard CSS property
    put("_orcl-repeat-labels",
        cssPropFactory.createOrclRepeatLabelsValueFactory(parser));

    put("text-align",
        cssPropFactory.createTextAlignValueFactory(parser));

    put("text-decoration",
        cssPropFactory.createTextDecorationValueFactory(parser));

    put("text-transform",
        cssPropFactory.createTextTransformValueFactory(parser));

    put("vertical-align",
        cssPropFactory.createVerticalAlignValueFactory(parser));

    put("letter-spacing",
        cssPropFactory.createLetterSpacingValueFactory(parser));

    put("white-space",
        cssPropFactory.createWhiteSpaceValueFactory(parser));

    put("word-spacing",
        cssPropFactory.createWordSpacingValueFactory(parser));

    put("text-indent",
        cssPropFactory.createTextIndentValueFactory(parser));

    // Not  a standard CSS property
    put("_orcl-grid-cells",
        cssPropFactory.createOrclGridCellsValueFactory(parser));

    // Not a standard CSS property
    put("_orcl-label-side",
        cssPropFactory.createOrclLabelSideValueFactory(parser));

    // Not a standard CSS property
    put("_orcl-list-orient",
        cssPropFactory.createOrclListOrientValueFactory(parser));

    // Not a standard CSS property
    put("_orcl-grid-cellspan",
            cssPropFactory.createOrclGridCellSpanValueFactory(parser));

    put("list-style-image",
        cssPropFactory.createListStyleImageValueFactory(parser));

    put("list-style-position",
        cssPropFactory.createListStylePositionValueFactory(parser));

    put("list-style-type",
        cssPropFactory.createListStyleTypeValueFactory(parser));

    // Margin 4 sides
    put("margin-top",
        cssPropFactory.createMarginValueFactory(parser, "margin-top"));

    put("margin-right",
        cssPropFactory.createMarginValueFactory(parser, "margin-right"));

    put("margin-bottom",
        cssPropFactory.createMarginValueFactory(parser, "margin-bottom"));

    put("margin-left",
        cssPropFactory.createMarginValueFactory(parser, "margin-left"));

    // Padding 4 sides
    put("padding-top",
        cssPropFactory.createPaddingValueFactory(parser, "padding-top"));

    put("padding-right",
        cssPropFactory.createPaddingValueFactory(parser, "padding-right"));

    put("padding-bottom",
        cssPropFactory.createPaddingValueFactory(parser, "padding-bottom"));

    put("padding-left",
        cssPropFactory.createPaddingValueFactory(parser, "padding-left"));

    // Proprietary
    put("_orcl-bargein",
        cssPropFactory.createOrclBargeInValueFactory(parser));

    // Proprietary
    put("_orcl-date-format",
        cssPropFactory.createOrclDateFormatValueFactory(parser));

    // Proprietary
    put("_orcl-time-format",
        cssPropFactory.createOrclTimeFormatValueFactory(parser));

    // Proprietary
    put("_orcl-duration-format",
        cssPropFactory.createOrclDurationFormatValueFactory(parser));

    // Proprietary
    put("_orcl-net-format",
        cssPropFactory.createOrclNetFormatValueFactory(parser));

    // Proprietary
    put("_orcl-pitch-contour-format",
        cssPropFactory.createOrclPitchContourValueFactory(parser));

    // Proprietary
    put("_orcl-fetch-audio",
        cssPropFactory.createOrclFetchAudioValueFactory(parser));

    // Proprietary
    put("_orcl-phonetic-alphabet",
        cssPropFactory.createOrclPhoneticAlphabetValueFactory(parser));

    // Proprietary
    put("_orcl-phonemes",
        cssPropFactory.createOrclPhoneticAlphabetValueFactory(parser));

    // Not a standard CSS property
    put("_orcl-sayas-format",
        cssPropFactory.createOrclSayAsFormatValueFactory(parser, this));

    // Not a standard CSS property
    put("_orcl-aural-props",
        cssPropFactory.createOrclAuralPropsValueFactory(parser));

    // Proprietary
    put("_orcl-format-as",
        cssPropFactory.createOrclFormatAsValueFactory(parser, null));

  }

  /**
   * Never returns null. An unregistered name such as Color, which misses color because of its
   * capital letter, gets a new ContentValueFactory built with the stored parser. That factory is
   * cached, so the next call with the same name returns the same instance.
   */
  public ValueFactory get(String pn) {
    ValueFactory vf = (ValueFactory)valueFactories.get(pn);
    if (vf == null) {
      vf = new ContentValueFactory(parser, pn);
      put(pn, vf);
    }
    return vf;
  }

  /**
   * Single write path for the table, used both by the constructor and by the fallback in get.
   */
  private void put(String pn, ValueFactory vf) {
    valueFactories.put(pn, vf);
  }
}

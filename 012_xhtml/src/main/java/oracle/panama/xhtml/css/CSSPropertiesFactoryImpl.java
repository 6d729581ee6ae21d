package oracle.panama.xhtml.css;

import oracle.panama.xhtml.XDevice;

import org.apache.batik.css.PropertyMap;
import org.apache.batik.css.value.DefaultSystemColorResolver;
import org.apache.batik.css.value.FontFamilyFactory;
import org.apache.batik.css.value.FontSizeFactory;
import org.apache.batik.css.value.FontSizeResolver;
import org.apache.batik.css.value.FontStyleFactory;
import org.apache.batik.css.value.FontStyleResolver;
import org.apache.batik.css.value.FontVariantFactory;
import org.apache.batik.css.value.FontVariantResolver;
import org.apache.batik.css.value.FontWeightFactory;
import org.apache.batik.css.value.ImmutableFloat;
import org.apache.batik.css.value.ImmutableString;
import org.apache.batik.css.value.ImmutableValue;
import org.apache.batik.css.value.RelativeValueResolver;
import org.apache.batik.css.value.SpacingFactory;
import org.apache.batik.css.value.SpacingResolver;
import org.apache.batik.css.value.SystemColorResolver;
import org.apache.batik.css.value.TextDecorationFactory;
import org.apache.batik.css.value.TextDecorationResolver;
import org.apache.batik.css.value.ValueFactory;
import org.apache.batik.css.value.ValueFactoryMap;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Parser;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSPrimitiveValue;

/**
 * The value factories and resolvers of the CSS properties (CSS2 keywords, initial values and
 * inheritance, and the _orcl- extensions), built from this package's factories and resolvers and
 * batik's.
 */
public abstract class CSSPropertiesFactoryImpl implements CSSPropertiesFactory, ValueConstants {

  private static final SystemColorResolver SYSTEM_COLORS = new DefaultSystemColorResolver();
  private static final ImmutableValue ZERO = new ImmutableFloat(CSSPrimitiveValue.CSS_PX, 0);
  private static final CSSPropertiesFactory instance = new CSSPropertiesFactoryImpl() {};

  public static CSSPropertiesFactory getInstance() {
    return instance;
  }

  /** The keyword value of the given name. */
  protected static ImmutableValue ident(String name) {
    return new ImmutableString(CSSPrimitiveValue.CSS_IDENT, name.intern());
  }

  /** The keywords (space separated) as a map from name to value. */
  protected static PropertyMap map(String names) {
    PropertyMap m = new PropertyMap();
    for (String n : names.split(" "))
      m.put(n.intern(), ident(n));
    return m;
  }

  protected static ValueFactory ids(Parser parser, String property, String names) {
    return new IdentifierValueFactory(parser, property, map(names));
  }

  /** A length or percentage, or one of the keywords. */
  protected static ValueFactory lenIds(Parser parser, String property, String names) {
    final PropertyMap values = map(names);
    return new LengthPercentageValueFactory(parser, property) {
      public ImmutableValue createValue(LexicalUnit lu) throws DOMException {
        if (lu.getLexicalUnitType() == LexicalUnit.SAC_IDENT) {
          Object v = values.get(lu.getStringValue().toLowerCase().intern());
          if (v != null)
            return (ImmutableValue)v;
        }
        return super.createValue(lu);
      }
    };
  }

  protected static RelativeValueResolver simple(String property, ImmutableValue dflt, boolean inherited) {
    return new SimpleRelativeValueResolver(property, dflt, inherited);
  }

  public RelativeValueResolver createBackGroundAttachmentResolver() {
    return simple("background-attachment", ident("scroll"), false);
  }

  public ValueFactory createBackGroundAttachmentValueFactory(Parser parser) {
    return ids(parser, "background-attachment", "scroll fixed");
  }

  public RelativeValueResolver createBackGroundColorResolver() {
    return simple("background-color", ident("transparent"), false);
  }

  public ValueFactory createBackGroundColorValueFactory(Parser parser) {
    return new ColorValueFactory(parser, "background-color", SYSTEM_COLORS);
  }

  public RelativeValueResolver createBackGroundImageResolver() {
    return simple("background-image", ident("none"), false);
  }

  public ValueFactory createBackGroundImageValueFactory(Parser parser) {
    return new URIIdentifierValueFactory(parser, "background-image", map("none"));
  }

  public RelativeValueResolver createBackGroundRepeatResolver() {
    return simple("background-repeat", ident("repeat"), false);
  }

  public ValueFactory createBackGroundRepeatValueFactory(Parser parser) {
    return ids(parser, "background-repeat", "repeat repeat-x repeat-y no-repeat");
  }

  public RelativeValueResolver createBorderColorResolver(String property) {
    return simple(property, ident("black"), false);
  }

  public ValueFactory createBorderColorValueFactory(Parser parser, String property) {
    return new ColorValueFactory(parser, property, SYSTEM_COLORS);
  }

  public RelativeValueResolver createBorderStyleResolver(String property) {
    return simple(property, NULL_VALUE, false);
  }

  public ValueFactory createBorderStyleValueFactory(Parser parser, String property) {
    return ids(parser, property, "none hidden dotted dashed solid double groove ridge inset outset");
  }

  public RelativeValueResolver createBorderWidthResolver(String property) {
    return simple(property, ident("medium"), false);
  }

  public ValueFactory createBorderWidthValueFactory(Parser parser, String property) {
    return lenIds(parser, property, "thin medium thick");
  }

  public RelativeValueResolver createClearResolver() {
    return simple("clear", ident("none"), false);
  }

  public ValueFactory createClearValueFactory(Parser parser) {
    return ids(parser, "clear", "none left right both");
  }

  public RelativeValueResolver createColorResolver() {
    return simple("color", ident("black"), true);
  }

  public ValueFactory createColorValueFactory(Parser parser) {
    return new ColorValueFactory(parser, "color", SYSTEM_COLORS);
  }

  public RelativeValueResolver createDisplayResolver() {
    return simple("display", ident("inline"), false);
  }

  public ValueFactory createDisplayValueFactory(Parser parser) {
    return ids(parser, "display", "inline block list-item run-in compact marker table inline-table table-row-group table-header-group table-footer-group table-row table-column-group table-column table-cell table-caption none card grid grid-label grid-cell grid-cell-label");
  }

  public RelativeValueResolver createFloatResolver() {
    return simple("float", ident("none"), false);
  }

  public ValueFactory createFloatValueFactory(Parser parser) {
    return ids(parser, "float", "none left right");
  }

  public RelativeValueResolver createFontFamilyResolver() {
    return simple("font-family", ident("serif"), true);
  }

  public ValueFactory createFontFamilyValueFactory(Parser parser) {
    return new FontFamilyFactory(parser);
  }

  public RelativeValueResolver createFontSizeResolver() {
    return new FontSizeResolver();
  }

  public ValueFactory createFontSizeValueFactory(Parser parser) {
    return new FontSizeFactory(parser);
  }

  public RelativeValueResolver createFontStyleResolver() {
    return new FontStyleResolver();
  }

  public ValueFactory createFontStyleValueFactory(Parser parser) {
    return new FontStyleFactory(parser);
  }

  public RelativeValueResolver createFontVariantResolver() {
    return new FontVariantResolver();
  }

  public ValueFactory createFontVariantValueFactory(Parser parser) {
    return new FontVariantFactory(parser);
  }

  public ValueFactory createFontWeightFactory(Parser parser) {
    return new FontWeightFactory(parser);
  }

  public RelativeValueResolver createFontWeightResolver() {
    return new FontWeightResolver();
  }

  public RelativeValueResolver createHeightResolver(XDevice device) {
    return new HeightWidthResolver("height", device, ident("auto"));
  }

  public ValueFactory createHeightValueFactory(Parser parser) {
    return lenIds(parser, "height", "auto");
  }

  public RelativeValueResolver createLetterSpacingResolver() {
    return new SpacingResolver("letter-spacing");
  }

  public ValueFactory createLetterSpacingValueFactory(Parser parser) {
    return new SpacingFactory(parser, "letter-spacing");
  }

  public RelativeValueResolver createListStyleImageResolver() {
    return simple("list-style-image", ident("none"), true);
  }

  public ValueFactory createListStyleImageValueFactory(Parser parser) {
    return new URIIdentifierValueFactory(parser, "list-style-image", map("none"));
  }

  public RelativeValueResolver createListStylePositionResolver() {
    return simple("list-style-position", ident("outside"), true);
  }

  public ValueFactory createListStylePositionValueFactory(Parser parser) {
    return ids(parser, "list-style-position", "inside outside");
  }

  public RelativeValueResolver createListStyleTypeResolver() {
    return simple("list-style-type", ident("disc"), true);
  }

  public ValueFactory createListStyleTypeValueFactory(Parser parser) {
    return ids(parser, "list-style-type", "disc circle square decimal lower-roman upper-roman lower-alpha upper-alpha none");
  }

  public RelativeValueResolver createMarginResolver(String property) {
    return new MarginResolver(property);
  }

  public ValueFactory createMarginValueFactory(Parser parser, String property) {
    return lenIds(parser, property, "auto");
  }

  public ValueFactory createOrclAuralPropsValueFactory(Parser parser) {
    return new OrclAuralPropsValueFactory(parser);
  }

  public RelativeValueResolver createOrclBargeInResolver() {
    return simple("_orcl-bargein", ident("true"), true);
  }

  public ValueFactory createOrclBargeInValueFactory(Parser parser) {
    return ids(parser, "_orcl-bargein", "true false");
  }

  public RelativeValueResolver createOrclDateFormatResolver() {
    return simple("_orcl-date-format", ident("mdy"), true);
  }

  public ValueFactory createOrclDateFormatValueFactory(Parser parser) {
    return ids(parser, "_orcl-date-format", "dmy mdy ymd ym my md y");
  }

  public RelativeValueResolver createOrclDurationFormatResolver() {
    return simple("_orcl-duration-format", ident("hms"), true);
  }

  public ValueFactory createOrclDurationFormatValueFactory(Parser parser) {
    return ids(parser, "_orcl-duration-format", "hms hm ms h m s");
  }

  public RelativeValueResolver createOrclFetchAudioResolver() {
    return simple("_orcl-fetch-audio", ident("none"), true);
  }

  public ValueFactory createOrclFetchAudioValueFactory(Parser parser) {
    return new URIIdentifierValueFactory(parser, "_orcl-fetch-audio", map("none"));
  }

  public ValueFactory createOrclFormatAsValueFactory(Parser parser, ValueFactoryMap factories) {
    return new OrclFormatAsValueFactory(parser, factories);
  }

  public RelativeValueResolver createOrclGridCellSpanResolver() {
    return simple("_orcl-grid-cellspan", NULL_VALUE, false);
  }

  public ValueFactory createOrclGridCellSpanValueFactory(Parser parser) {
    return new NumberValueFactory(parser, "_orcl-grid-cellspan");
  }

  public RelativeValueResolver createOrclGridCellsResolver() {
    return simple("_orcl-grid-cells", NULL_VALUE, false);
  }

  public ValueFactory createOrclGridCellsValueFactory(Parser parser) {
    return new NumberIdentifierValueFactory(parser, "_orcl-grid-cells", map("auto"));
  }

  public RelativeValueResolver createOrclLabelSideResolver() {
    return simple("_orcl-label-side", NULL_VALUE, true);
  }

  public ValueFactory createOrclLabelSideValueFactory(Parser parser) {
    return ids(parser, "_orcl-label-side", "left right top bottom");
  }

  public RelativeValueResolver createOrclListOrientResolver() {
    return simple("_orcl-list-orient", ident("vertical"), true);
  }

  public ValueFactory createOrclListOrientValueFactory(Parser parser) {
    return ids(parser, "_orcl-list-orient", "vertical horizontal");
  }

  public RelativeValueResolver createOrclNetFormatResolver() {
    return simple("_orcl-net-format", ident("url"), true);
  }

  public ValueFactory createOrclNetFormatValueFactory(Parser parser) {
    return ids(parser, "_orcl-net-format", "email url");
  }

  public RelativeValueResolver createOrclPhonemesResolver() {
    return simple("_orcl-phonemes", ident("none"), false);
  }

  public RelativeValueResolver createOrclPhoneticAlphabetResolver() {
    return simple("_orcl-phonetic-alphabet", ident("none"), true);
  }

  public ValueFactory createOrclPhoneticAlphabetValueFactory(Parser parser) {
    return new StringIdentifierValueFactory(parser, "_orcl-phonetic-alphabet", map("none"));
  }

  public RelativeValueResolver createOrclPitchContourResolver() {
    return simple("_orcl-pitch-contour", ident("none"), true);
  }

  public ValueFactory createOrclPitchContourValueFactory(Parser parser) {
    return new StringIdentifierValueFactory(parser, "_orcl-pitch-contour", map("none"));
  }

  public RelativeValueResolver createOrclRepeatLabelsResolver() {
    return simple("_orcl-repeat-labels", ident("once"), true);
  }

  public ValueFactory createOrclRepeatLabelsValueFactory(Parser parser) {
    return ids(parser, "_orcl-repeat-labels", "once always");
  }

  public ValueFactory createOrclSayAsFormatValueFactory(Parser parser, ValueFactoryMap factories) {
    return new OrclSayAsFormatValueFactory(parser, factories);
  }

  public RelativeValueResolver createOrclTimeFormatResolver() {
    return simple("_orcl-time-format", ident("hms"), true);
  }

  public ValueFactory createOrclTimeFormatValueFactory(Parser parser) {
    return ids(parser, "_orcl-time-format", "hms hm ms h m s");
  }

  public RelativeValueResolver createPaddingResolver(String property) {
    return new PercentageRelativeValueResolver(property, ZERO, false);
  }

  public ValueFactory createPaddingValueFactory(Parser parser, String property) {
    return new LengthPercentageValueFactory(parser, property);
  }

  public RelativeValueResolver createPageBreakInsideResolver() {
    return simple("page-break-inside", NULL_VALUE, true);
  }

  public ValueFactory createPageBreakInsideValueFactory(Parser parser) {
    return ids(parser, "page-break-inside", "auto avoid");
  }

  public RelativeValueResolver createPageBreakResolver(String property) {
    return simple(property, NULL_VALUE, false);
  }

  public ValueFactory createPageBreakValueFactory(Parser parser, String property) {
    return ids(parser, property, "auto always avoid left right");
  }

  public RelativeValueResolver createPauseAfterResolver() {
    return simple("pause-after", NUMBER_0, false);
  }

  public ValueFactory createPauseAfterValueFactory(Parser parser) {
    return new PauseFactory(parser, "pause-after");
  }

  public RelativeValueResolver createPauseBeforeResolver() {
    return simple("pause-before", NUMBER_0, false);
  }

  public ValueFactory createPauseBeforeValueFactory(Parser parser) {
    return new PauseFactory(parser, "pause-before");
  }

  public RelativeValueResolver createPitchRangeResolver() {
    return simple("pitch-range", new ImmutableFloat(CSSPrimitiveValue.CSS_NUMBER, 50), true);
  }

  public ValueFactory createPitchRangeValueFactory(Parser parser) {
    return new NumberValueFactory(parser, "pitch-range");
  }

  public RelativeValueResolver createPitchResolver() {
    return simple("pitch", ident("medium"), true);
  }

  public ValueFactory createPitchValueFactory(Parser parser) {
    return ids(parser, "pitch", "x-low low medium high x-high");
  }

  public RelativeValueResolver createSpeakHeaderResolver() {
    return simple("speak-header", ident("once"), true);
  }

  public ValueFactory createSpeakHeaderValueFactory(Parser parser) {
    return ids(parser, "speak-header", "once always");
  }

  public RelativeValueResolver createSpeakNumeralResolver() {
    return simple("speak-numeral", ident("continuous"), true);
  }

  public ValueFactory createSpeakNumeralValueFactory(Parser parser) {
    return ids(parser, "speak-numeral", "digits continuous");
  }

  public RelativeValueResolver createSpeakResolver() {
    return simple("speak", ident("normal"), true);
  }

  public ValueFactory createSpeakValueFactory(Parser parser) {
    return ids(parser, "speak", "normal none spell-out");
  }

  public RelativeValueResolver createSpeechRateResolver() {
    return simple("speech-rate", ident("medium"), true);
  }

  public ValueFactory createSpeechRateValueFactory(Parser parser) {
    return new NumberIdentifierValueFactory(parser, "speech-rate", map("x-slow slow medium fast x-fast faster slower"));
  }

  public RelativeValueResolver createStressResolver() {
    return simple("stress", new ImmutableFloat(CSSPrimitiveValue.CSS_NUMBER, 50), true);
  }

  public ValueFactory createStressValueFactory(Parser parser) {
    return new NumberValueFactory(parser, "stress");
  }

  public RelativeValueResolver createTextAlignResolver() {
    return simple("text-align", ident("left"), true);
  }

  public ValueFactory createTextAlignValueFactory(Parser parser) {
    return ids(parser, "text-align", "left right center justify");
  }

  public RelativeValueResolver createTextDecorationResolver() {
    return new TextDecorationResolver();
  }

  public ValueFactory createTextDecorationValueFactory(Parser parser) {
    return new TextDecorationFactory(parser);
  }

  public RelativeValueResolver createTextIndentResolver() {
    return simple("text-indent", ZERO, true);
  }

  public ValueFactory createTextIndentValueFactory(Parser parser) {
    return new LengthPercentageValueFactory(parser, "text-indent");
  }

  public RelativeValueResolver createTextTransformResolver() {
    return simple("text-transform", ident("none"), true);
  }

  public ValueFactory createTextTransformValueFactory(Parser parser) {
    return ids(parser, "text-transform", "capitalize uppercase lowercase none");
  }

  public RelativeValueResolver createVerticalAlignResolver() {
    return simple("vertical-align", ident("baseline"), false);
  }

  public ValueFactory createVerticalAlignValueFactory(Parser parser) {
    return lenIds(parser, "vertical-align", "baseline sub super top text-top middle bottom text-bottom");
  }

  public RelativeValueResolver createVoiceFamilyResolver() {
    return simple("voice-family", ident("male"), true);
  }

  public ValueFactory createVoiceFamilyValueFactory(Parser parser) {
    return new StringIdentifierValueFactory(parser, "voice-family", map("male female child"));
  }

  public RelativeValueResolver createVolumeResolver() {
    return simple("volume", ident("medium"), true);
  }

  public ValueFactory createVolumeValueFactory(Parser parser) {
    return new NumberIdentifierValueFactory(parser, "volume", map("silent x-soft soft medium loud x-loud"));
  }

  public ValueFactory createWhiteSpaceValueFactory(Parser parser) {
    return ids(parser, "white-space", "normal pre nowrap");
  }

  public RelativeValueResolver createWidthResolver(XDevice device) {
    return new HeightWidthResolver("width", device, ident("auto"));
  }

  public ValueFactory createWidthValueFactory(Parser parser) {
    return lenIds(parser, "width", "auto");
  }

  public RelativeValueResolver createWordSpacingResolver() {
    return new SpacingResolver("word-spacing");
  }

  public ValueFactory createWordSpacingValueFactory(Parser parser) {
    return new SpacingFactory(parser, "word-spacing");
  }
}

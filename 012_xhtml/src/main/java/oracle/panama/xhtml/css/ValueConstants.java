/*
 * Collects the CSS property names, keyword strings and ready-made Batik ImmutableValue objects
 * used as one shared vocabulary, layered on top of Batik's own ValueConstants interface. Most
 * keywords appear twice: once as a String for matching text, and once as an ImmutableValue that
 * wraps that same string with a DOM primitive type. That lets a fixed value be handed out without
 * building a new object each time. The closing block describes formatting functions and their
 * styles as string arrays, short codes that index those arrays, and interned names read back
 * through the codes. All fields initialise in textual order when the interface is first
 * initialised, so an entry that reads a non-constant field must stay below it.
 */
package oracle.panama.xhtml.css;

import org.apache.batik.css.value.ImmutableFloat;
import org.apache.batik.css.value.ImmutableString;
import org.apache.batik.css.value.ImmutableValue;
import org.w3c.dom.css.CSSPrimitiveValue;

/**
 * A class implementing this interface can use every name here and in Batik's ValueConstants
 * without qualification. A field declared here with the same name as one in the Batik interface
 * hides it for references made through this type.
 */
public interface ValueConstants
	extends org.apache.batik.css.value.ValueConstants
{
	// CSS Property Constants
	public static final String CSS_DISPLAY_PROPERTY = "display";
	public static final String CSS_CLEAR_PROPERTY = "clear";
	public static final String CSS_FLOAT_PROPERTY = "float";
	public static final String CSS_HEIGHT_PROPERTY = "height";
	public static final String CSS_WIDTH_PROPERTY = "width";
	public static final String CSS_BACKGROUND_COLOR_PROPERTY = "background-color";
	public static final String CSS_VOLUME_PROPERTY = "volume";
	public static final String CSS_SPEAK_PROPERTY = "speak";
	public static final String CSS_SPEAK_NUMERAL_PROPERTY = "speak-numeral";
	public static final String CSS_SPEAK_HEADER_PROPERTY = "speak-header";
	public static final String CSS_PAUSE_AFTER_PROPERTY = "pause-after";
	public static final String CSS_PAUSE_BEFORE_PROPERTY = "pause-before";
	public static final String CSS_SPEECH_RATE_PROPERTY = "speech-rate";
	public static final String CSS_PITCH_PROPERTY = "pitch";
	public static final String CSS_PITCH_RANGE_PROPERTY = "pitch-range";
	public static final String CSS_STRESS_PROPERTY = "stress";
	public static final String CSS_VOICE_FAMILY_PROPERTY = "voice-family";
	public static final String CSS_BACKGROUND_ATTACHMENT_PROPERTY =
		"background-attachment";
	public static final String CSS_BACKGROUND_REPEAT_PROPERTY =
		"background-repeat";
	public static final String CSS_BACKGROUND_IMAGE_PROPERTY =
		"background-image";
	/**
	 * The twelve border names give color, style and width separately for each side, in top, right,
	 * bottom, left order within each group. Each is an independent property string.
	 */
	public static final String CSS_BORDER_TOP_COLOR_PROPERTY =
		"border-top-color";
	public static final String CSS_BORDER_RIGHT_COLOR_PROPERTY =
		"border-right-color";
	public static final String CSS_BORDER_BOTTOM_COLOR_PROPERTY =
		"border-bottom-color";
	public static final String CSS_BORDER_LEFT_COLOR_PROPERTY =
		"border-left-color";
	public static final String CSS_BORDER_TOP_STYLE_PROPERTY =
		"border-top-style";
	public static final String CSS_BORDER_RIGHT_STYLE_PROPERTY =
		"border-right-style";
	public static final String CSS_BORDER_BOTTOM_STYLE_PROPERTY =
		"border-bottom-style";
	public static final String CSS_BORDER_LEFT_STYLE_PROPERTY =
		"border-left-style";
	public static final String CSS_BORDER_TOP_WIDTH_PROPERTY =
		"border-top-width";
	public static final String CSS_BORDER_RIGHT_WIDTH_PROPERTY =
		"border-right-width";
	public static final String CSS_BORDER_BOTTOM_WIDTH_PROPERTY =
		"border-bottom-width";
	public static final String CSS_BORDER_LEFT_WIDTH_PROPERTY =
		"border-left-width";
	public static final String CSS_PAGE_BREAK_BEFORE_PROPERTY =
		"page-break-before";
	public static final String CSS_PAGE_BREAK_AFTER_PROPERTY =
		"page-break-after";
	public static final String CSS_PAGE_BREAK_INSIDE_PROPERTY =
		"page-break-inside";
	public static final String CSS_TEXT_ALIGN_PROPERTY =
		"text-align";
	public static final String CSS_TEXT_TRANSFORM_PROPERTY =
		"text-transform";
	public static final String CSS_VERTICAL_ALIGN_PROPERTY =
		"vertical-align";
	public static final String CSS_WHITE_SPACE_PROPERTY =
		"white-space";
	public static final String CSS_TEXT_INDENT_PROPERTY =
		"text-indent";
    /**
     * Names with the _orcl- prefix are not standard CSS properties but are matched as plain
     * strings like the rest. The leading underscore is part of the text a style sheet must spell.
     */
    public static final String CSS_ORCL_GRID_CELLS_PROPERTY =
	    "_orcl-grid-cells";
    public static final String CSS_ORCL_GRID_CELLSPAN_PROPERTY =
	    "_orcl-grid-cellspan";
	public static final String CSS_ORCL_LABEL_SIDE_PROPERTY =
		"_orcl-label-side";
	public static final String CSS_ORCL_CHAR_FIELD_ROWS_PROPERTY =
		"_orcl-char-field-rows";
	public static final String CSS_ORCL_CHAR_FIELD_COLS_PROPERTY =
		"_orcl-char-field-cols";
	public static final String CSS_ORCL_TABLE_COL_SEPARATOR_PROPERTY =
		"_orcl-table-col-separator";
	public static final String CSS_ORCL_LIST_ORIENT_PROPERTY =
		"_orcl-list-orient";
	public static final String CSS_LIST_STYLE_TYPE_PROPERTY =
		"list-style-type";
	public static final String CSS_LIST_STYLE_POSITION_PROPERTY =
		"list-style-position";
	public static final String CSS_LIST_STYLE_IMAGE_PROPERTY =
		"list-style-image";
	public static final String CSS_MARGIN_TOP_PROPERTY =
		"margin-top";
	public static final String CSS_MARGIN_RIGHT_PROPERTY =
		"margin-right";
	public static final String CSS_MARGIN_BOTTOM_PROPERTY =
		"margin-bottom";
	public static final String CSS_MARGIN_LEFT_PROPERTY =
		"margin-left";
	public static final String CSS_PADDING_TOP_PROPERTY =
		"padding-top";
	public static final String CSS_PADDING_RIGHT_PROPERTY =
		"padding-right";
	public static final String CSS_PADDING_BOTTOM_PROPERTY =
		"padding-bottom";
	public static final String CSS_PADDING_LEFT_PROPERTY =
		"padding-left";

	/**
	 * The string is _orcl-bargein with no hyphen between the two words, unlike the split in the
	 * constant's name. Style sheets have to match the string, not the name.
	 */
	public static final String CSS_ORCL_BARGE_IN_PROPERTY =
	"_orcl-bargein";
	public static final String CSS_ORCL_DATE_FORMAT_PROPERTY =
	"_orcl-date-format";
	public static final String CSS_ORCL_TIME_FORMAT_PROPERTY =
	"_orcl-time-format";
	public static final String CSS_ORCL_DURATION_FORMAT_PROPERTY =
	"_orcl-duration-format";
	public static final String CSS_ORCL_NET_FORMAT_PROPERTY =
	"_orcl-net-format";
	/**
	 * The string ends in -format although the constant's name does not, so the property a style
	 * sheet writes is _orcl-pitch-contour-format.
	 */
	public static final String CSS_ORCL_PITCH_CONTOUR_PROPERTY =
	"_orcl-pitch-contour-format";
	public static final String CSS_ORCL_FETCH_AUDIO_PROPERTY =
	"_orcl-fetch-audio";
	
	public static final String CSS_ORCL_PHONETIC_ALPHABET_PROPERTY =
		"_orcl-phonetic-alphabet";
	
	public static final String CSS_ORCL_PHONEMES_PROPERTY =
		"_orcl-phonemes";
	
	
	public static final String CSS_ORCL_SAYAS_FORMAT_PROPERTY =
		"_orcl-sayas-format";
	
	/**
	 * The string carries a hyphen, _orcl-format-as, where the constant name joins the words.
	 */
	public static final String CSS_ORCL_FORMATAS_PROPERTY =
		"_orcl-format-as";
	
	public static final String CSS_ORCL_AURAL_PROPS_PROPERTY =
		"_orcl-aural-props";

	public static final String CSS_ORCL_PAGE_TIMER_PROPERTY =
		"_orcl-page-timer";

	public static final String CSS_ORCL_REPEAT_LABELS_PROPERTY =
		"_orcl-repeat-labels";


	// CSS Value Constants
	public static final String CSS_NULL_VALUE = "_null";
	/**
	 * Each keyword string is also the text of the matching ImmutableValue further down, because
	 * those objects are built from these fields. Editing a string here therefore changes both the
	 * matched keyword and the value object.
	 */
	public static final String CSS_LEFT_VALUE = "left";
	public static final String CSS_RIGHT_VALUE = "right";
	public static final String CSS_BOTH_VALUE = "both";
	public static final String CSS_CENTER_VALUE = "center";
	public static final String CSS_JUSTIFY_VALUE = "justify";
	public static final String CSS_CARD_VALUE = "card";
	/**
	 * grid-label and grid-cell are literals, while grid-cell-label below is built with intern().
	 * All four still end up as pooled strings, so comparing them by reference gives the same
	 * answers as equals.
	 */
	public static final String CSS_GRID_VALUE = "grid";
	public static final String CSS_GRID_LABEL_VALUE = "grid-label";
	public static final String CSS_GRID_CELL_VALUE = "grid-cell";
	/**
	 * Because of the intern() call, this field is not a compile-time constant. It is not inlined
	 * into other classes, and reading it triggers interface initialisation. Its reference is the
	 * same pooled string as the display identifier "grid-cell-label".
	 */
	public static final String CSS_GRID_CELL_LABEL_VALUE = "grid-cell-label".intern();

	public static final String CSS_TRANSPARENT_VALUE = "transparent";
	public static final String CSS_SILENT_VALUE = "silent";
	public static final String CSS_SOFT_VALUE = "soft";
	public static final String CSS_LOUD_VALUE = "loud";
	public static final String CSS_SPELL_OUT_VALUE = "spell-out";

    public static final String CSS_DATE_VALUE = "date";
	public static final String CSS_TIME_VALUE = "time";
	public static final String CSS_CURRENCY_VALUE = "currency";
	public static final String CSS_DURATION_VALUE = "duration";
	public static final String CSS_TELEPHONE_VALUE = "telephone";
	public static final String CSS_NET_VALUE = "net";

    public static final String CSS_ADDRESS_VALUE = "address";
	public static final String CSS_MEASUREMENT_VALUE = "measurement";
	public static final String CSS_NAME_VALUE = "name";

	public static final String CSS_DIGITS_VALUE = "digits";
	public static final String CSS_CONTINUOUS_VALUE = "continuous";
	public static final String CSS_ORDINAL_VALUE = "ordinal";

	public static final String CSS_ONCE_VALUE = "once";
	public static final String CSS_AUTO_VALUE = "auto";
	public static final String CSS_ALWAYS_VALUE = "always";
	public static final String CSS_AVOID_VALUE = "avoid";

	public static final String CSS_SLOW_VALUE = "slow";
	public static final String CSS_FAST_VALUE = "fast";
	public static final String CSS_LOW_VALUE = "low";
	public static final String CSS_HIGH_VALUE = "high";
	public static final String CSS_REDUCED_VALUE = "reduced";

    public static final String CSS_MODERATE_VALUE = "moderate";
    public static final String CSS_STRONG_VALUE = "strong";

	public static final String CSS_MALE_VALUE = "male";
	public static final String CSS_FEMALE_VALUE = "female";
	public static final String CSS_NEUTRAL_VALUE = "neutral";

    public static final String CSS_CHILD_VALUE = "child";
    public static final String CSS_TEENAGER_VALUE = "teenager";
    public static final String CSS_ADULT_VALUE = "adult";
    public static final String CSS_ELDER_VALUE = "elder";

	public static final String CSS_FIXED_VALUE = "fixed";
    public static final String CSS_REPEAT_VALUE = "repeat";
	public static final String CSS_REPEAT_X_VALUE = "repeat-x";
	public static final String CSS_REPEAT_Y_VALUE = "repeat-y";
	public static final String CSS_NO_REPEAT_VALUE = "no-repeat";

	public static final String CSS_HORIZONTAL_VALUE = "horizontal";
	public static final String CSS_VERTICAL_VALUE = "vertical";

	public static final String CSS_DOTTED_VALUE = "dotted";
	public static final String CSS_DASHED_VALUE = "dashed";
	public static final String CSS_SOLID_VALUE = "solid";
	public static final String CSS_DOUBLE_VALUE = "double";
	public static final String CSS_GROOVE_VALUE = "groove";
	public static final String CSS_RIDGE_VALUE = "ridge";
	public static final String CSS_INSET_VALUE = "inset";
	public static final String CSS_OUTSET_VALUE = "outset";

	public static final String CSS_CAPITALIZE_VALUE = "capitalize";
	public static final String CSS_UPPERCASE_VALUE = "uppercase";
	public static final String CSS_LOWERCASE_VALUE = "lowercase";

	public static final String CSS_BASELINE_VALUE = "baseline";
	public static final String CSS_SUB_VALUE = "sub";
	public static final String CSS_SUPER_VALUE = "super";
	public static final String CSS_TOP_VALUE = "top";
	public static final String CSS_TEXT_TOP_VALUE = "text-top";
	public static final String CSS_MIDDLE_VALUE = "middle";
	public static final String CSS_BOTTOM_VALUE = "bottom";
	public static final String CSS_TEXT_BOTTOM_VALUE = "text-bottom";
	public static final String CSS_PRE_VALUE = "pre";
	public static final String CSS_NOWRAP_VALUE = "nowrap";

	public static final String CSS_PRIMARY_VALUE = "primary";
	public static final String CSS_SECONDARY_VALUE = "secondary";
	public static final String CSS_ALL_VALUE = "all";

	public static final String CSS_DISC_VALUE = "disc";
	public static final String CSS_CIRCLE_VALUE = "circle";
	public static final String CSS_SQUARE_VALUE = "square";
	public static final String CSS_DECIMAL_VALUE = "decimal";
	public static final String CSS_LOWER_ROMAN_VALUE = "lower-roman";
	public static final String CSS_UPPER_ROMAN_VALUE = "upper-roman";
	public static final String CSS_LOWER_ALPHA_VALUE = "lower-alpha";
	public static final String CSS_UPPER_ALPHA_VALUE = "upper-alpha";

	public static final String CSS_INSIDE_VALUE = "inside";
	public static final String CSS_OUTSIDE_VALUE = "outside";

	public static final String CSS_THIN_VALUE = "thin";
	public static final String CSS_THICK_VALUE = "thick";

	/**
	 * These are keyword strings, not Java booleans; code reading a property set to them has to
	 * compare text to get a boolean.
	 */
	public static final String CSS_TRUE_VALUE = "true";
	public static final String CSS_FALSE_VALUE = "false";

	/**
	 * Seven date field-order keywords, each a bare run of letters from d, m and y; each has a
	 * CSS_IDENT value object below with the same text.
	 */
	public static final String CSS_DMY_VALUE = "dmy";
	public static final String CSS_MDY_VALUE = "mdy";
	public static final String CSS_YMD_VALUE = "ymd";
	public static final String CSS_YM_VALUE = "ym";
	public static final String CSS_MY_VALUE = "my";
	public static final String CSS_MD_VALUE = "md";
	public static final String CSS_Y_VALUE = "y";
	
	/**
	 * Six time field-order keywords built from h, m and s, paired with value objects below in the
	 * same order.
	 */
	public static final String CSS_HM_VALUE = "hm";
	public static final String CSS_HMS_VALUE = "hms";
	public static final String CSS_MS_VALUE = "ms";
	public static final String CSS_H_VALUE = "h";
	public static final String CSS_M_VALUE = "m";
	public static final String CSS_S_VALUE = "s";
	
	public static final String CSS_URL_VALUE = "url";
	public static final String CSS_EMAIL_VALUE = "email";

	/**
	 * A lone comma is not a CSS identifier, so its value object below is typed CSS_STRING rather
	 * than CSS_IDENT.
	 */
	public static final String CSS_COMMA_VALUE = ",";

	// CSS Fonts
	public static final String CSS_SAN_SERIF_VALUE = "sans-serif";
    public static final String CSS_MONOSPACE_VALUE = "monospace";

	/**
	 * Each ImmutableString pairs a DOM primitive type code with its text and is created once, when
	 * the interface initialises, then shared by every reader. Reading any of these objects
	 * initialises the whole interface, running every field initialiser in textual order.
	 * NULL_VALUE wraps the _null keyword, so it is a real object and not a Java null.
	 */
	public static final ImmutableValue NULL_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_NULL_VALUE);
	public static final ImmutableValue LEFT_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_LEFT_VALUE);
	public static final ImmutableValue RIGHT_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_RIGHT_VALUE);
	public static final ImmutableValue BOTH_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_BOTH_VALUE);
	public static final ImmutableValue CENTER_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_CENTER_VALUE);
	public static final ImmutableValue JUSTIFY_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_JUSTIFY_VALUE);
	public static final ImmutableValue CARD_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_CARD_VALUE);
	public static final ImmutableValue GRID_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_GRID_VALUE);
	public static final ImmutableValue GRID_LABEL_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_GRID_LABEL_VALUE);
	public static final ImmutableValue GRID_CELL_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_GRID_CELL_VALUE);
	public static final ImmutableValue HORIZONTAL_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_HORIZONTAL_VALUE);
	public static final ImmutableValue VERTICAL_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_VERTICAL_VALUE);	
	/**
	 * This reads CSS_GRID_CELL_LABEL_VALUE, which is not a compile-time constant. It compiles only
	 * because that field is declared above: a simple-name reference to a later static field is a
	 * forward-reference error.
	 */
	public static final ImmutableValue GRID_CELL_LABEL_VALUE = new ImmutableString(
			CSSPrimitiveValue.CSS_IDENT, CSS_GRID_CELL_LABEL_VALUE);

	public static final ImmutableValue TRANSPARENT_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_TRANSPARENT_VALUE);
	public static final ImmutableValue SILENT_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_SILENT_VALUE);
	public static final ImmutableValue SOFT_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_SOFT_VALUE);
	public static final ImmutableValue LOUD_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_LOUD_VALUE);
	public static final ImmutableValue SPELL_OUT_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_SPELL_OUT_VALUE);
    /**
     * These value objects wrap the keywords date through name as CSS_IDENT, exactly as the strings
     * are declared above. Only the grouping differs, not the text.
     */
    public static final ImmutableValue DATE_VALUE = new ImmutableString(
        CSSPrimitiveValue.CSS_IDENT, CSS_DATE_VALUE);
	public static final ImmutableValue TIME_VALUE = new ImmutableString(
        CSSPrimitiveValue.CSS_IDENT, CSS_TIME_VALUE);
	public static final ImmutableValue CURRENCY_VALUE = new ImmutableString(
        CSSPrimitiveValue.CSS_IDENT, CSS_CURRENCY_VALUE);
	public static final ImmutableValue DURATION_VALUE = new ImmutableString(
        CSSPrimitiveValue.CSS_IDENT, CSS_DURATION_VALUE);
	public static final ImmutableValue TELEPHONE_VALUE = new ImmutableString(
        CSSPrimitiveValue.CSS_IDENT, CSS_TELEPHONE_VALUE);
	public static final ImmutableValue NET_VALUE = new ImmutableString(
        CSSPrimitiveValue.CSS_IDENT, CSS_NET_VALUE);
    public static final ImmutableValue ADDRESS_VALUE = new ImmutableString(
        CSSPrimitiveValue.CSS_IDENT, CSS_ADDRESS_VALUE);
	public static final ImmutableValue MEASUREMENT_VALUE = new ImmutableString(
        CSSPrimitiveValue.CSS_IDENT, CSS_MEASUREMENT_VALUE);
	public static final ImmutableValue NAME_VALUE = new ImmutableString(
        CSSPrimitiveValue.CSS_IDENT, CSS_NAME_VALUE);
	public static final ImmutableValue DIGITS_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_DIGITS_VALUE);
	public static final ImmutableValue CONTINUOUS_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_CONTINUOUS_VALUE);
	public static final ImmutableValue ORDINAL_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_ORDINAL_VALUE);
	public static final ImmutableValue ONCE_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_ONCE_VALUE);
	public static final ImmutableValue ALWAYS_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_ALWAYS_VALUE);

	public static final ImmutableValue AUTO_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_AUTO_VALUE);
	public static final ImmutableValue AVOID_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_AVOID_VALUE);
	public static final ImmutableValue SLOW_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_SLOW_VALUE);
	public static final ImmutableValue FAST_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_FAST_VALUE);
	public static final ImmutableValue LOW_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_LOW_VALUE);

	public static final ImmutableValue HIGH_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_HIGH_VALUE);
	public static final ImmutableValue REDUCED_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_REDUCED_VALUE);
	public static final ImmutableValue MODERATE_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_MODERATE_VALUE);
	public static final ImmutableValue STRONG_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_STRONG_VALUE);
	public static final ImmutableValue MALE_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_MALE_VALUE);
	public static final ImmutableValue FEMALE_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_FEMALE_VALUE);
	public static final ImmutableValue NEUTRAL_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_NEUTRAL_VALUE);

	public static final ImmutableValue CHILD_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_CHILD_VALUE);
	public static final ImmutableValue TEENAGER_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_TEENAGER_VALUE);
	public static final ImmutableValue ADULT_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_ADULT_VALUE);
	public static final ImmutableValue ELDER_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_ELDER_VALUE);

	public static final ImmutableValue FIXED_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_FIXED_VALUE);
	public static final ImmutableValue REPEAT_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_REPEAT_VALUE);
	public static final ImmutableValue REPEAT_X_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_REPEAT_X_VALUE);
	public static final ImmutableValue REPEAT_Y_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_REPEAT_Y_VALUE);
	public static final ImmutableValue NO_REPEAT_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_NO_REPEAT_VALUE);
	public static final ImmutableValue DOTTED_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_DOTTED_VALUE);
	public static final ImmutableValue DASHED_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_DASHED_VALUE);
	public static final ImmutableValue SOLID_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_SOLID_VALUE);
	public static final ImmutableValue DOUBLE_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_DOUBLE_VALUE);
	public static final ImmutableValue GROOVE_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_GROOVE_VALUE);
	public static final ImmutableValue RIDGE_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_RIDGE_VALUE);
	public static final ImmutableValue INSET_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_INSET_VALUE);
	public static final ImmutableValue OUTSET_VALUE = new ImmutableString(
		CSSPrimitiveValue.CSS_IDENT, CSS_OUTSET_VALUE);
	public static final ImmutableValue CAPITALIZE_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT,
		CSS_CAPITALIZE_VALUE);
	public static final ImmutableValue UPPERCASE_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_UPPERCASE_VALUE);
	public static final ImmutableValue LOWERCASE_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_LOWERCASE_VALUE);
	public static final ImmutableValue BASELINE_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_BASELINE_VALUE);
	public static final ImmutableValue SUB_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_SUB_VALUE);
	public static final ImmutableValue SUPER_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_SUPER_VALUE);
	public static final ImmutableValue TOP_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_TOP_VALUE);
	public static final ImmutableValue TEXT_TOP_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_TEXT_TOP_VALUE);
	public static final ImmutableValue MIDDLE_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_MIDDLE_VALUE);
	public static final ImmutableValue BOTTOM_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_BOTTOM_VALUE);
	public static final ImmutableValue TEXT_BOTTOM_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_TEXT_BOTTOM_VALUE);
	public static final ImmutableValue PRE_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_PRE_VALUE);
	public static final ImmutableValue NOWRAP_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_NOWRAP_VALUE);

	/**
	 * ImmutableFloat with CSS_NUMBER makes unitless numbers rather than lengths or percentages, so
	 * NUMBER_0 and NUMBER_1 carry no unit to convert.
	 */
	public static final ImmutableValue NUMBER_0 = new
		ImmutableFloat(CSSPrimitiveValue.CSS_NUMBER, 0);
	public static final ImmutableValue NUMBER_1 = new
		ImmutableFloat(CSSPrimitiveValue.CSS_NUMBER, 1);

	public static final ImmutableValue PRIMARY_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_PRIMARY_VALUE);
	public static final ImmutableValue SECONDARY_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_SECONDARY_VALUE);
	public static final ImmutableValue ALL_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_ALL_VALUE);

	public static final ImmutableValue DISC_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_DISC_VALUE);
	public static final ImmutableValue CIRCLE_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_CIRCLE_VALUE);
	public static final ImmutableValue SQUARE_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_SQUARE_VALUE);
	public static final ImmutableValue DECIMAL_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_DECIMAL_VALUE);
	public static final ImmutableValue LOWER_ROMAN_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT,
		CSS_LOWER_ROMAN_VALUE);
	public static final ImmutableValue UPPER_ROMAN_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT,
		CSS_UPPER_ROMAN_VALUE);
	public static final ImmutableValue LOWER_ALPHA_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_LOWER_ALPHA_VALUE);
	public static final ImmutableValue UPPER_ALPHA_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_UPPER_ALPHA_VALUE);

	public static final ImmutableValue INSIDE_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT,
		CSS_INSIDE_VALUE);
	public static final ImmutableValue OUTSIDE_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT,
		CSS_OUTSIDE_VALUE);

	/**
	 * Unlike its neighbours, this value is built from an inline literal, not a CSS_ string field
	 * of this interface. Changing the keyword means editing this initialiser directly.
	 */
	public static final ImmutableValue SCROLL_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT,
		"scroll");

	public static final ImmutableValue THIN_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT,
		CSS_THIN_VALUE);
	public static final ImmutableValue THICK_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT,
		CSS_THICK_VALUE);
	/**
	 * TRUE_VALUE and FALSE_VALUE are identifiers whose text is true or false. Telling them apart
	 * takes a string or object comparison, not a boolean test.
	 */
	public static final ImmutableValue TRUE_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT,
		CSS_TRUE_VALUE);
	public static final ImmutableValue FALSE_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT,
		CSS_FALSE_VALUE);

	/**
	 * Each date and time order value reuses its keyword string from above, so, for example,
	 * YMD_VALUE holds the text ymd typed CSS_IDENT.
	 */
	public static final ImmutableValue DMY_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_DMY_VALUE);
	public static final ImmutableValue MDY_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_MDY_VALUE);
	public static final ImmutableValue YMD_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_YMD_VALUE);
	public static final ImmutableValue YM_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_YM_VALUE);
	public static final ImmutableValue MY_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_MY_VALUE);
	public static final ImmutableValue MD_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_MD_VALUE);
	public static final ImmutableValue Y_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_Y_VALUE);
	
	public static final ImmutableValue HM_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_HM_VALUE);
	public static final ImmutableValue HMS_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_HMS_VALUE);
	public static final ImmutableValue MS_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_MS_VALUE);
	public static final ImmutableValue H_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_H_VALUE);
	public static final ImmutableValue M_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_M_VALUE);
	public static final ImmutableValue S_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_S_VALUE);
	
	public static final ImmutableValue EMAIL_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_EMAIL_VALUE);	
	public static final ImmutableValue URL_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_URL_VALUE);	

	/**
	 * The only value in this interface typed CSS_STRING. Every other entry is CSS_IDENT or
	 * CSS_NUMBER, so code that switches on the primitive type sees the comma through its string
	 * branch.
	 */
	public static final ImmutableValue COMMA_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_STRING, CSS_COMMA_VALUE);

	/**
	 * A unitless ten, declared apart from NUMBER_0 and NUMBER_1 but built the same way with
	 * ImmutableFloat and CSS_NUMBER.
	 */
	public static final ImmutableValue NUMBER_10 = new
		ImmutableFloat(CSSPrimitiveValue.CSS_NUMBER, 10);

	public static final ImmutableValue SAN_SERIF_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_SAN_SERIF_VALUE);

	public static final ImmutableValue MONOSPACE_VALUE = new
		ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_MONOSPACE_VALUE);

	/**
	 * Position in this array is the function's code: the _CODE constants below index into it, and
	 * the name fields read their entries through those codes. Adding or reordering an entry means
	 * updating the codes and the count together. For example, code 3 selects format-currency.
	 */
	public static final String[] CSS_FORMAT_FUNCTIONS = {
		"format-datetime",
		"format-number",
		"format-digit",
		"format-currency",
		"format-string"
	};

	/**
	 * A literal count, not derived from CSS_FORMAT_FUNCTIONS.length, so it matches only while it
	 * is kept equal to the array's five entries by hand.
	 */
	public static final short nCSS_FORMAT_FUNCTIONS = 5;

	/**
	 * Codes run 0 to 4 in array order. Each must stay below nCSS_FORMAT_FUNCTIONS, because the
	 * name lookups that follow index the array with it.
	 */
	public static final short CSS_DATETIME_FUNCTION_NAME_CODE = 0;
	public static final short CSS_NUMBER_FUNCTION_NAME_CODE = 1;
	public static final short CSS_DIGIT_FUNCTION_NAME_CODE = 2;
	public static final short CSS_CURRENCY_FUNCTION_NAME_CODE = 3;
	public static final short CSS_STRING_FUNCTION_NAME_CODE = 4;

	/**
	 * The qualified ValueConstants. prefix skips the compiler's forward-reference check, so the
	 * array must stay declared above. If it came later, this initialiser would read null and throw
	 * NullPointerException during interface initialisation. intern() returns the pooled copy, the
	 * same reference as a format-datetime literal anywhere in the program.
	 */
	public static final String CSS_DATETIME_FUNCTION_NAME =
		ValueConstants.CSS_FORMAT_FUNCTIONS[CSS_DATETIME_FUNCTION_NAME_CODE]
		.intern();
	public static final String CSS_NUMBER_FUNCTION_NAME =
		ValueConstants.CSS_FORMAT_FUNCTIONS[CSS_NUMBER_FUNCTION_NAME_CODE]
		.intern();
	/**
	 * Code 2 reads index 2, giving format-digit.
	 */
	public static final String CSS_DIGIT_FUNCTION_NAME =
		ValueConstants.CSS_FORMAT_FUNCTIONS[CSS_DIGIT_FUNCTION_NAME_CODE]
		.intern();
	public static final String CSS_CURRENCY_FUNCTION_NAME =
		ValueConstants.CSS_FORMAT_FUNCTIONS[CSS_CURRENCY_FUNCTION_NAME_CODE]
		.intern();
	/**
	 * Code 4 is the last valid index of the five-entry array, giving format-string.
	 */
	public static final String CSS_STRING_FUNCTION_NAME =
		ValueConstants.CSS_FORMAT_FUNCTIONS[CSS_STRING_FUNCTION_NAME_CODE]
		.intern();

	/**
	 * Same layout as the function table: four styles at indexes 0 to 3, with
	 * nCSS_DATETIME_FORMAT_STYLES kept equal to the length by hand and one code per slot.
	 */
	public static final String[] CSS_DATETIME_FORMAT_STYLES = {
		"short",
		"shortish",
		"medium",
		"long"
	};

	public static final short nCSS_DATETIME_FORMAT_STYLES = 4;

	/**
	 * These codes must follow the array order exactly. Code 1 maps to shortish, and swapping two
	 * array entries without swapping the codes would silently give each name the other's text.
	 */
	public static final short CSS_DATETIME_SHORT_NAME_CODE = 0;
	public static final short CSS_DATETIME_SHORTISH_NAME_CODE = 1;
	public static final short CSS_DATETIME_MEDIUM_NAME_CODE = 2;
	public static final short CSS_DATETIME_LONG_NAME_CODE = 3;

	/**
	 * Like the function names, each style name is read from the array through its code and
	 * interned. The array therefore has to be declared above, for the same null-at-initialisation
	 * reason.
	 */
	public static final String CSS_DATETIME_SHORT_NAME =
		ValueConstants.CSS_DATETIME_FORMAT_STYLES[
		CSS_DATETIME_SHORT_NAME_CODE].intern();
	public static final String CSS_DATETIME_SHORTISH_NAME =
		ValueConstants.CSS_DATETIME_FORMAT_STYLES[
		CSS_DATETIME_SHORTISH_NAME_CODE].intern();
	/**
	 * The interned medium string is the text DATETIME_MEDIUM_VALUE wraps below, so both refer to
	 * the same pooled string.
	 */
	public static final String CSS_DATETIME_MEDIUM_NAME =
		ValueConstants.CSS_DATETIME_FORMAT_STYLES[
		CSS_DATETIME_MEDIUM_NAME_CODE].intern();
	public static final String CSS_DATETIME_LONG_NAME =
		ValueConstants.CSS_DATETIME_FORMAT_STYLES[
		CSS_DATETIME_LONG_NAME_CODE].intern();

	/**
	 * decimal here is the same pooled string as CSS_DECIMAL_VALUE, the list-style keyword above.
	 * So CSS_NUMBER_DECIMAL_NAME == CSS_DECIMAL_VALUE is true, and a reference check cannot tell
	 * which role a decimal came from.
	 */
	public static final String[] CSS_NUMBER_FORMAT_STYLES = {
			"decimal",
			"integer",
			"percentage"
	};

	/**
	 * Three entries, decimal, integer and percentage, so valid codes are 0, 1 and 2.
	 */
	public static final short nCSS_NUMBER_FORMAT_STYLES = 3;

	public static final short CSS_NUMBER_DECIMAL_NAME_CODE = 0;
	public static final short CSS_NUMBER_INTEGER_NAME_CODE = 1;
	public static final short CSS_NUMBER_PERCENTAGE_NAME_CODE = 2;

	public static final String CSS_NUMBER_DECIMAL_NAME =
		ValueConstants.CSS_NUMBER_FORMAT_STYLES[CSS_NUMBER_DECIMAL_NAME_CODE]
		.intern();
	public static final String CSS_NUMBER_INTEGER_NAME =
		ValueConstants.CSS_NUMBER_FORMAT_STYLES[CSS_NUMBER_INTEGER_NAME_CODE]
		.intern();
	/**
	 * Code 2 selects percentage, the last slot of the three-entry array.
	 */
	public static final String CSS_NUMBER_PERCENTAGE_NAME =
		ValueConstants.CSS_NUMBER_FORMAT_STYLES[
		CSS_NUMBER_PERCENTAGE_NAME_CODE].intern();

	/**
	 * Two currency styles: code at index 0 and symbol at index 1.
	 */
	public static final String[] CSS_CURRENCY_FORMAT_STYLES = {
			"code",
			"symbol"
	};

	/**
	 * Kept equal to the two-entry length by hand, like the other counts.
	 */
	public static final short nCSS_CURRENCY_FORMAT_STYLES = 2;

	public static final short CSS_CURRENCY_CODE_NAME_CODE = 0;
	public static final short CSS_CURRENCY_SYMBOL_NAME_CODE = 1;

	public static final String CSS_CURRENCY_CODE_NAME =
		ValueConstants.CSS_CURRENCY_FORMAT_STYLES[CSS_CURRENCY_CODE_NAME_CODE
		].intern();
	public static final String CSS_CURRENCY_SYMBOL_NAME =
		ValueConstants.CSS_CURRENCY_FORMAT_STYLES[
		CSS_CURRENCY_SYMBOL_NAME_CODE].intern();

	/**
	 * Two string styles, phone at index 0 and ipaddress at index 1, read back through the codes
	 * and interned below.
	 */
	public static final String[] CSS_STRING_FORMAT_STYLES = {
			"phone",
			"ipaddress"
	};

	/**
	 * Must match the two entries of CSS_STRING_FORMAT_STYLES; valid codes are therefore 0 and 1.
	 */
	public static final short nCSS_STRING_FORMAT_STYLES = 2;

	public static final short CSS_STRING_PHONE_NAME_CODE = 0;
	public static final short CSS_STRING_IPADDRESS_NAME_CODE = 1;

	public static final String CSS_STRING_PHONE_NAME =
		ValueConstants.CSS_STRING_FORMAT_STYLES[CSS_STRING_PHONE_NAME_CODE]
		.intern();
	/**
	 * Code 1 selects ipaddress, written as one word in the array.
	 */
	public static final String CSS_STRING_IPADDRESS_NAME =
		ValueConstants.CSS_STRING_FORMAT_STYLES[CSS_STRING_IPADDRESS_NAME_CODE]
		.intern();

	/**
	 * These value objects wrap the interned style names, which are not compile-time constants.
	 * They must stay below the fields they read, or the qualified references would see null while
	 * the interface initialises and the objects would be built around null.
	 */
	public static final ImmutableValue DATETIME_SHORT_VALUE
		= new ImmutableString(CSSPrimitiveValue.CSS_IDENT,
		ValueConstants.CSS_DATETIME_SHORT_NAME);
	public static final ImmutableValue DATETIME_SHORTISH_VALUE
		= new ImmutableString(CSSPrimitiveValue.CSS_IDENT,
		ValueConstants.CSS_DATETIME_SHORTISH_NAME);
	public static final ImmutableValue DATETIME_MEDIUM_VALUE
		= new ImmutableString(CSSPrimitiveValue.CSS_IDENT,
		ValueConstants.CSS_DATETIME_MEDIUM_NAME);
	public static final ImmutableValue DATETIME_LONG_VALUE
		= new ImmutableString(CSSPrimitiveValue.CSS_IDENT,
		ValueConstants.CSS_DATETIME_LONG_NAME);

	/**
	 * Declared in percentage, decimal, integer order, unlike the array's decimal, integer,
	 * percentage order. That is harmless because each initialiser reads only a name already set
	 * above.
	 */
	public static final ImmutableValue NUMBER_PERCENTAGE_VALUE
		= new ImmutableString(CSSPrimitiveValue.CSS_IDENT,
		ValueConstants.CSS_NUMBER_PERCENTAGE_NAME);
	public static final ImmutableValue NUMBER_DECIMAL_VALUE
		= new ImmutableString(CSSPrimitiveValue.CSS_IDENT,
		ValueConstants.CSS_NUMBER_DECIMAL_NAME);
	public static final ImmutableValue NUMBER_INTEGER_VALUE
		= new ImmutableString(CSSPrimitiveValue.CSS_IDENT,
		ValueConstants.CSS_NUMBER_INTEGER_NAME);

	/**
	 * The two currency style values wrap code and symbol as identifiers, built from the interned
	 * names in the same array order.
	 */
	public static final ImmutableValue CURRENCY_CODE_VALUE
		= new ImmutableString(CSSPrimitiveValue.CSS_IDENT,
		ValueConstants.CSS_CURRENCY_CODE_NAME);
	public static final ImmutableValue CURRENCY_SYMBOL_VALUE
		= new ImmutableString(CSSPrimitiveValue.CSS_IDENT,
		ValueConstants.CSS_CURRENCY_SYMBOL_NAME);
}

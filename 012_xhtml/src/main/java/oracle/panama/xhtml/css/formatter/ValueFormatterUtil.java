/*
 * Utility helpers for the CSS value formatters: one picks a Locale from an Accept-Language style
 * string, and the rest inspect Batik CSS DOM values. A format function is recognised as a custom
 * CSS value whose immutable payload is an ImmutableFunction. The name and parameter accessors both
 * go through that check and throw a DOMException when it fails, while the two predicates catch any
 * exception and answer false. The primitive helpers accept any Object and return null or false
 * when it is not a matching CSSPrimitiveValue.
 */
package oracle.panama.xhtml.css.formatter;

import java.util.Enumeration;
import java.util.Locale;

import oracle.panama.xhtml.css.ImmutableFunction;
import oracle.panama.xhtml.css.ValueConstants;

import org.apache.batik.css.CSSDOMExceptionFactory;
import org.apache.batik.css.CSSOMReadOnlyValue;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSValue;

public class ValueFormatterUtil {

	/**
	 * Picks the entry with the highest q value, and ties keep the earlier entry because the
	 * comparison is strict. Example "en-us, fr-ca;q=.5, en;q=0.3": "en-us" has an implicit q=1 and
	 * wins, giving Locale("en", "us"). Returns null when no entry has a q above zero.
	 */
	public static Locale parseAcceptLangugeHeader(String acceptLanguageHeader) {
		// multiple language such as:
		// en-us, fr-ca;q=.5, en;q=0.3
		
		String selectedAcceptLang = null;
		// Starting at zero means an entry needs a positive q to be chosen, so an entry with q=0 is
		// never picked.
		float selectedQualityValue = 0f;
		int i = 0;
		int j = acceptLanguageHeader.indexOf(',');
		boolean done = false;
		do {
			String token;
			if (j >= 0) {
				// one of multiple languages
				token = acceptLanguageHeader.substring(i, j);
				// Skips past the comma so the next token starts at the following entry. Leading
				// spaces stay in the token and are trimmed only after selection.
				i = j + 1;
				j = acceptLanguageHeader.indexOf(',', i);
			} else {
				// only one language or last language from the list
				token = acceptLanguageHeader.substring(i);
				done = true;
			}
			
			String acceptLang = null;
			String qualityValueStr = null;
			float qualityValue = 1f;

			int index  = token.indexOf(';');
			// The ';' must come after at least one character; a token that starts with ';' is
			// taken whole as the language.
			if (index > 0) {
				acceptLang = token.substring(0, index);
				qualityValueStr = token.substring(index+1);
			} else {
				acceptLang = token;
			}
			
			if (qualityValueStr != null) {
				try {
					// skip the leading "q="
					qualityValue = Float.parseFloat(qualityValueStr.substring(2));
				} catch (NumberFormatException ex) {
					// An unparsable q value counts as zero, so that entry is never selected.
					qualityValue = 0f;
				}
			}
			
			// keep the language that has the highest qualityValue(q)
			if (qualityValue > selectedQualityValue) {
				selectedAcceptLang = acceptLang;
				selectedQualityValue = qualityValue;
			}
		} while (!done);

		// split the selected language into language and country, e.g. en-US
		if (selectedAcceptLang != null) {
			selectedAcceptLang = selectedAcceptLang.trim();
			String lang = "";
			String country = "";
			int index = selectedAcceptLang.indexOf('-');
			if (index > 0) {
				lang = selectedAcceptLang.substring(0, index);
				// Everything after the first '-' becomes the country, with its case unchanged.
				country = selectedAcceptLang.substring(index+1);
			} else {
				lang = selectedAcceptLang;
			}
			return new Locale(lang, country);
		}

		return null;
	}
	
	private static boolean isFormatFunction(CSSValue cssValue) throws DOMException {
		if (cssValue == null)
			return false;
		
		// Only custom values can carry a function. Such values must be CSSOMReadOnlyValue
		// instances, or the cast throws ClassCastException.
		if (cssValue.getCssValueType() == CSSValue.CSS_CUSTOM) {
			CSSOMReadOnlyValue rv = (CSSOMReadOnlyValue)cssValue;
			Object o = rv.getImmutableValue();
			return o instanceof ImmutableFunction;
		}
		return false;
	}

	private static ImmutableFunction getCssFormatFunction(CSSValue cssValue) throws DOMException {
		if (isFormatFunction(cssValue)) {
			CSSOMReadOnlyValue rv = (CSSOMReadOnlyValue)cssValue;
			Object o = rv.getImmutableValue();
			return (ImmutableFunction)o;
		}
		// Null values and values that are not functions end up here.
		throw CSSDOMExceptionFactory.createDOMException(DOMException.INVALID_ACCESS_ERR, "invalid.value", null);
	}
	
	static String getFormatFunctionName(CSSValue cssValue) throws DOMException {
		ImmutableFunction formatFunc = getCssFormatFunction(cssValue);
		return formatFunc.getFunctionName();
	}

	static Enumeration getFormatFunctionParamaters(CSSValue cssValue) throws DOMException {
		ImmutableFunction formatFunc = getCssFormatFunction(cssValue);
        return formatFunc.getParameters();
	}
	
	static boolean isCssNumberFormatFunction(CSSValue cssValue) {
	    // Any exception from the lookup, such as the DOMException for a value that is not a
	    // function, turns into false.
	    try {
           if (ValueConstants.CSS_NUMBER_FUNCTION_NAME != getFormatFunctionName(cssValue)) {
               return false;
           }
           return true;
		} catch (Exception e) {
			return false;
		}
	}

	static boolean  isCssDateTimeFormatFunction(CSSValue cssValue) {
	    try {
           if (ValueConstants.CSS_DATETIME_FUNCTION_NAME != getFormatFunctionName(cssValue)) {
               return false;
           }
           return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the text of identifier or string primitives. It returns null for other primitive
	 * types and for input that is null or not a primitive.
	 */
	public static String  getCssStringValue(Object o) {
		if (o instanceof CSSPrimitiveValue) {
        	CSSPrimitiveValue po = (CSSPrimitiveValue)o;
        	switch (po.getPrimitiveType()) {
	 		case CSSPrimitiveValue.CSS_IDENT:
	 		case CSSPrimitiveValue.CSS_STRING:
				return po.getStringValue();
			default:
				break;
        	}
		}
		return null;
	}
	
	/**
	 * Unlike getCssStringValue, a quoted string gives null here, because only identifiers pass.
	 */
	public static String  getCssIdentifierValue(Object o) {
		if (o instanceof CSSPrimitiveValue) {
	    	CSSPrimitiveValue po = (CSSPrimitiveValue)o;
	    	if (po.getPrimitiveType() == CSSPrimitiveValue.CSS_IDENT) {
	    		 return  po.getStringValue();
	    	}
		}
		return null;
	}
	
	public static boolean  isCSSIdentifierValue(Object o) {
		if (o instanceof CSSPrimitiveValue) {
	    	CSSPrimitiveValue po = (CSSPrimitiveValue)o;
	    	if (po.getPrimitiveType() == CSSPrimitiveValue.CSS_IDENT) {
	    		 return  true;
	    	}
		}
		return false;
	}

}

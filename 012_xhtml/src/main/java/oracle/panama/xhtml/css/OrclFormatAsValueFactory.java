/*
 * Parses the _orcl-format-as property. Its value is either inherit or a single call to one of the
 * five formatting functions registered in FormatFunctionTokens. The call's arguments become a
 * comma-separated list. Quoted strings are kept as strings, identifiers are validated through a
 * keyword factory chosen by the function, and commas are skipped. The result is an
 * ImmutableFunction that pairs the lower-cased function name with that list. The token and keyword
 * maps are static and filled once in the class initializer. Each instance wraps them in its own
 * identifier factories.
 */
package oracle.panama.xhtml.css;

import java.util.HashMap;

import org.apache.batik.css.CSSDOMExceptionFactory;
import org.apache.batik.css.CSSOMValue;
import org.apache.batik.css.PropertyMap;
import org.apache.batik.css.value.AbstractValueFactory;
import org.apache.batik.css.value.ImmutableString;
import org.apache.batik.css.value.ImmutableValue;
import org.apache.batik.css.value.ImmutableValueList;
import org.apache.batik.css.value.ValueFactory;
import org.apache.batik.css.value.ValueFactoryMap;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Parser;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSPrimitiveValue;

/**
 * This class provides a factory for the '_orcl-format-as' property values.
 *
 */
public class OrclFormatAsValueFactory extends AbstractValueFactory implements ValueConstants {
    
    /* CSS function Tokens */
    static final HashMap		FormatFunctionTokens = new HashMap(5);
    /**
     * Keywords allowed inside the date-time function. They are looked up by
     * DATETIME_IDENT_VALUE_FACTORY.
     */
    protected static final PropertyMap	dateTimeValues;

    protected static final PropertyMap	numberValues;

    protected static final PropertyMap	currencyValues;
    
    
    static {
        // Keys are function names and values are their codes. createValue lower-cases the name
        // before the lookup, so a key only matches if it is stored in lower case. The codes select
        // the branch in getFunctionVal.
        FormatFunctionTokens.put(ValueConstants.CSS_DATETIME_FUNCTION_NAME, new Integer(ValueConstants.CSS_DATETIME_FUNCTION_NAME_CODE));
        FormatFunctionTokens.put(ValueConstants.CSS_NUMBER_FUNCTION_NAME, new Integer(ValueConstants.CSS_NUMBER_FUNCTION_NAME_CODE));
        FormatFunctionTokens.put(ValueConstants.CSS_DIGIT_FUNCTION_NAME, new Integer(ValueConstants.CSS_DIGIT_FUNCTION_NAME_CODE));
        FormatFunctionTokens.put(ValueConstants.CSS_CURRENCY_FUNCTION_NAME, new Integer(ValueConstants.CSS_CURRENCY_FUNCTION_NAME_CODE));
        FormatFunctionTokens.put(ValueConstants.CSS_STRING_FUNCTION_NAME, new Integer(ValueConstants.CSS_STRING_FUNCTION_NAME_CODE));    
    
    
        // Allowed inner parms for 'datetime' function.
        dateTimeValues = new PropertyMap();
        dateTimeValues.put(CSS_DATETIME_SHORT_NAME,
                                 DATETIME_SHORT_VALUE);
        dateTimeValues.put(CSS_DATETIME_SHORTISH_NAME,
                                 DATETIME_SHORTISH_VALUE);
        dateTimeValues.put(CSS_DATETIME_MEDIUM_NAME,
                                 DATETIME_MEDIUM_VALUE);
        dateTimeValues.put(CSS_DATETIME_LONG_NAME,
                                 DATETIME_LONG_VALUE);

        // Allowed inner parms for 'number' function.
        numberValues = new PropertyMap();
        numberValues.put(CSS_NUMBER_PERCENTAGE_NAME,
                                 NUMBER_PERCENTAGE_VALUE);
        numberValues.put(CSS_NUMBER_INTEGER_NAME,
                                 NUMBER_INTEGER_VALUE);
        numberValues.put(CSS_NUMBER_DECIMAL_NAME,
                                 NUMBER_DECIMAL_VALUE);
        // Allowed inner parms for 'currency' function.
        currencyValues = new PropertyMap();
        currencyValues.put(CSS_CURRENCY_CODE_NAME,
                                 CURRENCY_CODE_VALUE);
        currencyValues.put(CSS_CURRENCY_SYMBOL_NAME,
                                 CURRENCY_SYMBOL_VALUE);
    }

    /**
     * Instance initializers run after super(p) returns, so these factories are created once the
     * superclass constructor has finished.
     */
    ValueFactory    STRING_VALUE_FACTORY = new StringValueFactory(getParser(), 
                                            null);

    /**
     * Each factory here wraps one static keyword map and reports "_orcl-format-as" as its property
     * name.
     */
    ValueFactory    DATETIME_IDENT_VALUE_FACTORY =
        new IdentifierValueFactory(getParser(),
                                 "_orcl-format-as",
                                 dateTimeValues);
    ValueFactory    NUMBER_IDENT_VALUE_FACTORY =
        new IdentifierValueFactory(getParser(),
                                 "_orcl-format-as",
                                 numberValues);
    ValueFactory    CURRENCY_IDENT_VALUE_FACTORY =
        new IdentifierValueFactory(getParser(),
                                 "_orcl-format-as",
                                 currencyValues);

    /**
     * The value factory map, used particularly for the shorthand property.
     */
    private ValueFactoryMap factories;

    /**
     * Creates a new _orcl-format-as ValueFactory.
     */
    public OrclFormatAsValueFactory(Parser p,
                                   ValueFactoryMap factories) {
        super(p);
        this.factories = factories;
    }

    /**
     * @return the name of the property being created.
     */
    public String getPropertyName() {
        return "_orcl-format-as";
    }

    /**
     * Create a css value from a given lexical unit.
     * @param lu the lexical unit
     * @return the created css value
     */
    public ImmutableValue createValue(LexicalUnit lu) throws DOMException {
        short lut = lu.getLexicalUnitType();
        switch(lut) {
          // inherit returns the shared inherit constant without checking any further units.
          case LexicalUnit.SAC_INHERIT: return org.apache.batik.css.value.ValueConstants.INHERIT;
        case LexicalUnit.SAC_FUNCTION:
            // A special function
            String func = lu.getFunctionName().toLowerCase();
            // A function name that is not in the table yields null and falls through to the
            // exception below.
            Object val = FormatFunctionTokens.get(func);
            if (val != null) {
                return getFunctionVal(((Integer)val).shortValue(), func, lu.getParameters());
            }
	
	break;	
        default:
            break;
        }
        // This is reached by every unit type except inherit, and by any unregistered function.
        throw CSSDOMExceptionFactory.createDOMException
            (DOMException.INVALID_ACCESS_ERR,
            "invalid.identifier",
            new Object[] { lu.getFunctionName(), getPropertyName() });
    }

    /**
     * Returns a function value.
     */
    private final ImmutableFunction getFunctionVal(short funcType, String funcNm, LexicalUnit lu) {
        ImmutableString funcVal = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, funcNm);
        
        // The list uses ',' as its separator. Argument order is preserved.
        ImmutableValueList list = new ImmutableValueList(',');
        
        // A call with no arguments leaves the list empty, and that is still a valid result.
        if (lu != null) {
            do {
                short lut = lu.getLexicalUnitType();
                switch(lut) {
                    case LexicalUnit.SAC_STRING_VALUE:
                        // Quoted strings are accepted for every function, unchecked.
                        list.append(new CSSOMValue(STRING_VALUE_FACTORY, new ImmutableString(CSSPrimitiveValue.CSS_STRING, lu.getStringValue())));
                       break;
                    case LexicalUnit.SAC_IDENT:

                        // Identifiers are allowed only in the date-time, number and currency
                        // functions. The other two registered functions reach the default branch
                        // and throw.
                        switch(funcType) {
                          case CSS_DATETIME_FUNCTION_NAME_CODE:
                            list.append(createCSSValue(DATETIME_IDENT_VALUE_FACTORY.createValue(lu)));
                            break;
                          case CSS_NUMBER_FUNCTION_NAME_CODE:
                            list.append(createCSSValue(NUMBER_IDENT_VALUE_FACTORY.createValue(lu)));
                            break;
                          case CSS_CURRENCY_FUNCTION_NAME_CODE:
                            list.append(createCSSValue(CURRENCY_IDENT_VALUE_FACTORY.createValue(lu)));
                            break;
                          default:
                            throw CSSDOMExceptionFactory.createDOMException
                                    (DOMException.INVALID_ACCESS_ERR,
                                     "invalid.lexical.unit",
                                     new Object[] { getPropertyName() });
                        }
                        break;
                    
                    // Commas are skipped without any position check, so func(a,,b) yields the same
                    // list as func(a,b).
                    case LexicalUnit.SAC_OPERATOR_COMMA: 
                        break;
                    default:
                        throw CSSDOMExceptionFactory.createDOMException
                                    (DOMException.INVALID_ACCESS_ERR,
                                     "invalid.lexical.unit",
                                     new Object[] { getPropertyName() });
                }
                
                lu = lu.getNextLexicalUnit();
            } while (lu != null);
        }
        // Example: a number call with one identifier and one string yields the name paired with a
        // two-item list.
        return new ImmutableFunction(funcVal, list);
    }
}

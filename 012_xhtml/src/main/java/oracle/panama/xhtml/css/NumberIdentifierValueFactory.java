/*
 * Turns values of a property that accepts either a number or a keyword into immutable values.
 * Identifiers, whether they arrive as parsed lexical units or as string values, are lower-cased
 * and looked up in a keyword map supplied by the caller. Every other unit goes to the number-only
 * parent factory. An unknown keyword raises an INVALID_ACCESS_ERR DOMException that names the
 * identifier and the property.
 */
package oracle.panama.xhtml.css;

import org.apache.batik.css.CSSDOMExceptionFactory;
import org.apache.batik.css.PropertyMap;
import org.apache.batik.css.value.ImmutableValue;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Parser;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSPrimitiveValue;

/**
 * This class provides a factory for numbers or identifiers values.
 *
 */
public class NumberIdentifierValueFactory extends NumberValueFactory implements ValueConstants {


    /**
     * The values.
     */
    private PropertyMap values;

    /**
     * Creates a new ValueFactory.
     */
    public NumberIdentifierValueFactory(Parser p,
                            String property,
                            PropertyMap values) {
        super(p, property);
        // Only the reference is stored. Keys must be lower case, because every lookup lower-cases
        // the identifier first.
        this.values = values;
    }

    /**
     * Creates a value.
     */
    public ImmutableValue createValue(LexicalUnit lu) throws DOMException {
        switch (lu.getLexicalUnitType()) {
        case LexicalUnit.SAC_IDENT:
            // Lower-casing lets "Small" and "SMALL" match the same key. The map's stored value is
            // returned as is.
            Object v = values.get(lu.getStringValue().toLowerCase().intern());
            if (v == null) {
                throw CSSDOMExceptionFactory.createDOMException
                    (DOMException.INVALID_ACCESS_ERR,
                     "invalid.identifier",
                     new Object[] { lu.getStringValue(), getPropertyName() });

            }
            return (ImmutableValue)v;
        default:
            // The parent accepts only SAC_INTEGER, so any other non-identifier unit fails there.
            return super.createValue(lu);
        }
    }

    /**
     * Creates a string value.
     */
    public ImmutableValue createStringValue(short type, String value)
        throws DOMException {

        if (type == CSSPrimitiveValue.CSS_IDENT) {
            // This is the same keyword rule as createValue, but for a value that is given as a
            // type code plus text.
            Object v = values.get(value.toLowerCase().intern());
            if (v == null) {
                throw CSSDOMExceptionFactory.createDOMException
                    (DOMException.INVALID_ACCESS_ERR,
                     "invalid.identifier",
                     new Object[] { value, getPropertyName() });
            }
            return (ImmutableValue)v;
        }
        return super.createStringValue(type, value);
    }
}

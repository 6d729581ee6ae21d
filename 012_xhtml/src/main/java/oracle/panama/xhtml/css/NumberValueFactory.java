package oracle.panama.xhtml.css;

import org.apache.batik.css.CSSDOMExceptionFactory;
import org.apache.batik.css.value.AbstractValueFactory;
import org.apache.batik.css.value.ImmutableFloat;
import org.apache.batik.css.value.ImmutableValue;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Parser;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSPrimitiveValue;

/**
 * This class provides a factory for number values.
 *
 */
public class NumberValueFactory extends AbstractValueFactory {

    /**
     * The property name to use when creating a DOMException.
     */
    private String property;

    /**
     * Creates a new ValueFactory.
     */
    public NumberValueFactory(Parser p, String property) {
        super(p);
        this.property = property;
    }

    /**
     * Returns the name of the property this factory handles values for.
     */
    public String getPropertyName() {
        // The property name only appears in exception messages.
        return property;
    }

    /**
     * Creates a value.
     */
    public ImmutableValue createValue(LexicalUnit lu) throws DOMException {
        switch (lu.getLexicalUnitType()) {
        // Only integer lexical units are accepted: "3" gives the number 3, while "3.5" or "3px"
        // raises invalid.lexical.unit.
        case LexicalUnit.SAC_INTEGER:
            return createFloatValue(CSSPrimitiveValue.CSS_NUMBER, lu.getIntegerValue());

        default:
            throw CSSDOMExceptionFactory.createDOMException
                (DOMException.INVALID_ACCESS_ERR,
                 "invalid.lexical.unit",
                 new Object[] { new Integer(lu.getLexicalUnitType()),
                                getPropertyName() });
        }
    }

    /**
     * Creates a float value.
     */
    public ImmutableValue createFloatValue(short type, float floatValue)
        throws DOMException {
        // Only plain numbers are allowed; any unit type raises invalid.unit.type naming the type
        // and property.
        switch (type) {
        case CSSPrimitiveValue.CSS_NUMBER:
            return new ImmutableFloat(type, floatValue);
        default:
            throw CSSDOMExceptionFactory.createDOMException
                (DOMException.INVALID_ACCESS_ERR,
                 "invalid.unit.type",
                 new Object[] { new Integer(type), getPropertyName() });
        }
    }
}

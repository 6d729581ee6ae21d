package oracle.panama.xhtml.css;

import org.apache.batik.css.CSSDOMExceptionFactory;
import org.apache.batik.css.PropertyMap;
import org.apache.batik.css.value.AbstractIdentifierFactory;
import org.apache.batik.css.value.ImmutableFloat;
import org.apache.batik.css.value.ImmutableValue;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Parser;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSPrimitiveValue;

/**
 * This class provides a factory for pause properties: a time value
 * or one of the identifiers none, small, medium and large.
 */
public class PauseFactory extends AbstractIdentifierFactory implements ValueConstants {

    /**
     * The identifier values.
     */
    protected static final PropertyMap values = new PropertyMap();

    static {
    // One static map shared by all instances, returned through getIdentifiers for the identifier
    // forms.
    values.put("none", org.apache.batik.css.value.ValueConstants.NONE_VALUE);
    values.put("small", org.apache.batik.css.value.ValueConstants.SMALL_VALUE);
    values.put("medium", org.apache.batik.css.value.ValueConstants.MEDIUM_VALUE);
    values.put("large", org.apache.batik.css.value.ValueConstants.LARGE_VALUE);
  }

    /**
     * The property name to use when creating a DOMException.
     */
    private String property;
    
    /**
     * Creates a new ValueFactory.
     */
    public PauseFactory(Parser p, String property) {
        super(p);
        this.property = property;
    }

    /**
     * Returns the name of the property this factory handles values for.
     */
    public String getPropertyName() {
        return property;
    }

  /**
   * Returns the identifier values.
   */
  protected PropertyMap getIdentifiers() {
    return values;
  }

    /**
     * Creates a value.
     */
    public ImmutableValue createValue(LexicalUnit lu) throws DOMException {
        switch (lu.getLexicalUnitType()) {
            case LexicalUnit.SAC_MILLISECOND:
                    // Times keep their own unit with no conversion, so 500ms and 0.5s are stored
                    // as different values.
                    return createFloatValue(CSSPrimitiveValue.CSS_MS,
                            lu.getFloatValue());
            case LexicalUnit.SAC_SECOND:
                    return createFloatValue(CSSPrimitiveValue.CSS_S,
                            lu.getFloatValue());
            default:
                // Any other unit, including the identifiers, is left to AbstractIdentifierFactory.
                return super.createValue(lu);
        }
    }

    /**
     * Creates a float value.
     */
    public ImmutableValue createFloatValue(short unitType, float floatValue)
        throws DOMException {
        // Only milliseconds and seconds are accepted; any other unit raises invalid.unit.type.
        switch (unitType) {
        case CSSPrimitiveValue.CSS_MS:
        case CSSPrimitiveValue.CSS_S:
            return new ImmutableFloat(unitType, floatValue);

        default:
            throw CSSDOMExceptionFactory.createDOMException
                (DOMException.INVALID_ACCESS_ERR,
                 "invalid.unit.type",
                 new Object[] { new Integer(unitType), getPropertyName() });
        }
    }
}

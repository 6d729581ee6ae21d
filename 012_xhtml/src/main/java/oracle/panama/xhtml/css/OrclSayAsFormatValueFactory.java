package oracle.panama.xhtml.css;

import org.apache.batik.css.CSSDOMExceptionFactory;
import org.apache.batik.css.CSSOMStyleDeclaration;
import org.apache.batik.css.value.AbstractValueFactory;
import org.apache.batik.css.value.ImmutableValue;
import org.apache.batik.css.value.ValueFactory;
import org.apache.batik.css.value.ValueFactoryMap;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Parser;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSValue;

/**
 * This class provides a factory for the '_orcl-sayas-format' shorthand property,
 * made of date(...), time(...), duration(...) and net(...) functions.
 */
public class OrclSayAsFormatValueFactory extends AbstractValueFactory {
	
	/**
	 * Function names are matched in lower case, as for _orcl-format-as.
	 */
	public static final String DATE_VALUE = "date";
	
	public static final String TIME_VALUE = "time";
	
	public static final String DURATION_VALUE = "duration";
	
	public static final String NET_VALUE = "net";
	
    /**
     * The value factory map, used particularly for the shorthand property.
     */
    private ValueFactoryMap factories;

    /**
     * Creates a new _orcl-sayas-format ValueFactory.
     */
    public OrclSayAsFormatValueFactory(Parser p,
                                   ValueFactoryMap factories) {
        super(p);
        this.factories = factories;
    }

    /**
     * @return the name of the property being created.
     */
    public String getPropertyName() {
        return "_orcl-sayas-format";
    }

    /**
     * Create a css value from a given lexical unit.
     * @param lu a shorthand lexical unit in a declaration
     * @param style the CSS declaration where to put individual properties
     * @param imp the property importance
     * @exception DOMException if the property value cannot be parsed
     *            correctly or if the given property name is not a shorthand
     */
    public void createCSSValue(LexicalUnit lu,
                               CSSOMStyleDeclaration style,
                               String imp)
        throws DOMException {
        // is it INHERIT ?
        if (lu.getLexicalUnitType() == LexicalUnit.SAC_INHERIT) {
            // inherit is applied to all four sub-properties, each built by its own registered
            // factory.
            style.setPropertyCSSValue("_orcl-date-format",
                                      getCSSValue("_orcl-date-format", lu), imp);
            style.setPropertyCSSValue("_orcl-time-format",
                                      getCSSValue("_orcl-time-format", lu), imp);
            style.setPropertyCSSValue("_orcl-duration-format",
                                      getCSSValue("_orcl-duration-format", lu), imp);
            style.setPropertyCSSValue("_orcl-net-format",
                                      getCSSValue("_orcl-net-format", lu), imp);
            return;
        }

        // Each function sets one sub-property; sub-properties not named in the value keep whatever
        // the declaration already held.
        do {
            switch (lu.getLexicalUnitType()) {
            
            case LexicalUnit.SAC_FUNCTION:	
              String functionName = lu.getFunctionName().toLowerCase();

              // Only the first parameter unit is handed to the sub-property's factory.
              LexicalUnit lu1 = lu.getParameters();
              if (lu1 == null) {
                  throw CSSDOMExceptionFactory.createDOMException(DOMException.NOT_SUPPORTED_ERR, "invalid.lexical.unit",
                                                 new Object[] {new Integer(lu.getLexicalUnitType()), getPropertyName()});
              }
              try {
                  lu1.getStringValue(); 
              } catch (RuntimeException e) {
                  throw CSSDOMExceptionFactory.createDOMException(DOMException.NOT_SUPPORTED_ERR, "invalid.lexical.unit",
                                                 new Object[] {new Integer(lu1.getLexicalUnitType()), getPropertyName()});
              }
            
              String prop = null;
              CSSValue val = null;

              if (functionName.equals(OrclSayAsFormatValueFactory.DATE_VALUE)) {
                prop = "_orcl-date-format";
                val = getCSSValue("_orcl-date-format", lu1);
              } else if (functionName.equals(OrclSayAsFormatValueFactory.TIME_VALUE)) {
                prop = "_orcl-time-format";
                val = getCSSValue("_orcl-time-format", lu1);
              } else if (functionName.equals(OrclSayAsFormatValueFactory.DURATION_VALUE)) {
                prop = "_orcl-duration-format";
                val = getCSSValue("_orcl-duration-format", lu1);
              } else if (functionName.equals(OrclSayAsFormatValueFactory.NET_VALUE)) {
                prop = "_orcl-net-format";
                val = getCSSValue("_orcl-net-format", lu1);
              } else {
                throw CSSDOMExceptionFactory.createDOMException(DOMException.INVALID_ACCESS_ERR, "invalid.identifier",
                                               new Object[] {lu.getFunctionName(), getPropertyName()});
              }

              style.setPropertyCSSValue(prop, val, imp);
	
	    break;	
            // A non-function unit throws, but sub-properties set by earlier functions in the same
            // value stay set.
            default:
                throw CSSDOMExceptionFactory.createDOMException(DOMException.NOT_SUPPORTED_ERR, "invalid.lexical.unit",
                                               new Object[] {new Integer(lu.getLexicalUnitType()), getPropertyName()});
            }

            if (lu != null) {
                lu = lu.getNextLexicalUnit();
            }
        } while (lu != null);
    }

    /**
     * This method is not implemented for the shorthand property because it needs
     * to store more than one sub-values in the declaration.
     */
    public ImmutableValue createValue(LexicalUnit lu) throws DOMException {
        // Always returns null; this shorthand is handled only through createCSSValue with a
        // declaration.
        return null;
    }

    /**
     * Returns a CSS value for the specified property from the given lexical
     * unit.
     * @param prop a CSS shorthand property
     * @param lu a shorthand lexical unit
     */
    private CSSValue getCSSValue(String prop, LexicalUnit lu) {
        // Sub-property factories are looked up at call time, so each must be registered in the
        // shared map; a missing one raises SYNTAX_ERR with invalid.property.
        ValueFactory f = factories.get(prop);
        if (f == null) {
            throw CSSDOMExceptionFactory.createDOMException(DOMException.SYNTAX_ERR, "invalid.property", new Object[] { prop });
        }
        return createCSSValue(f.createValue(lu));
    }
}

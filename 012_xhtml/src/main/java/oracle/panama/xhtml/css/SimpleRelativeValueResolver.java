package oracle.panama.xhtml.css;

import org.apache.batik.css.CSSOMReadOnlyStyleDeclaration;
import org.apache.batik.css.CSSOMReadOnlyValue;
import org.apache.batik.css.value.ImmutableValue;
import org.apache.batik.css.value.RelativeValueResolver;
import org.w3c.dom.Element;
import org.w3c.dom.css.ViewCSS;

/**
 * A relative value resolver that leaves values unchanged; it only supplies
 * the default value and the inheritance flag of the property.
 */
public class SimpleRelativeValueResolver implements RelativeValueResolver {

    /**
     * Whether the resolved property is inherited property.
     */
    private boolean inherited;

    /**
     * The property name.
     */
    private String property;
    
    /**
     * The immutable value for the property.
     */
    private ImmutableValue defaultValue;
    
    /**
     * Creates a new SimpleRelativeValueResolver.
     */
    public SimpleRelativeValueResolver(String property,
                                           ImmutableValue defaultValue,
                                           boolean inherited) {
        // The inheritance flag, name and default come from the caller, so one class serves many
        // properties.
        this.inherited = inherited;
        this.property = property;
        this.defaultValue = defaultValue;                                   
    }
    
    /**
     * Whether the resolved property is inherited property.
     */
    public boolean isInheritedProperty() {
        // Returns the flag given at construction, unlike MarginResolver, which is never inherited.
        return this.inherited;
    }

    /**
     * Returns the resolved property name.
     */
    public String getPropertyName() {
        return property;
    }

    /**
     * Returns the default value for this resolved property.
     */
    public CSSOMReadOnlyValue getDefaultValue() {
        // Each call wraps the same immutable default in a new CSSOMReadOnlyValue.
        return new CSSOMReadOnlyValue(defaultValue);
    }

    /**
     * Does nothing; the value is kept as it is.
     */
    public void resolveValue(Element element,
                             String pseudoElement,
                             ViewCSS view,
                             CSSOMReadOnlyStyleDeclaration style,
                             CSSOMReadOnlyValue value,
                             String priority,
                             int origin) {
       
   }
}

package oracle.panama.xhtml.css;

import org.apache.batik.css.CSSOMReadOnlyStyleDeclaration;
import org.apache.batik.css.CSSOMReadOnlyValue;
import org.apache.batik.css.HiddenChildElementSupport;
import org.apache.batik.css.value.ImmutableFloat;
import org.apache.batik.css.value.ImmutableValue;
import org.apache.batik.css.value.RelativeValueResolver;
import org.w3c.dom.Element;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.ViewCSS;

/**
 * Allows to resolve relative values when they apply.
 */
public class PercentageRelativeValueResolver implements RelativeValueResolver {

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
     * Creates a new PercentageRelativeValueResolver.
     */
    public PercentageRelativeValueResolver(String property,
                                           ImmutableValue defaultValue,
                                           boolean inherited) {
        // The inheritance flag, name and default come from the caller, so one class serves several
        // properties.
        this.inherited = inherited;
        this.property = property;
        this.defaultValue = defaultValue;
    }
    
    /**
     * Whether the resolved property is inherited property.
     */
    public boolean isInheritedProperty() {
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
     * Resolves a value.
     * @param element The element to which belongs the property to resolve.
     * @param pseudoElement The pseudo element name, or null if none.
     * @param view The view in which to resolve the style.
     * @param value The value to resolve.
     */
    public void resolveValue(Element element,
                             String pseudoElement,
                             ViewCSS view,
                             CSSOMReadOnlyStyleDeclaration style,
                             CSSOMReadOnlyValue value,
                             String priority,
                             int origin) {
                               
        ImmutableValue val = value.getImmutableValue();
        // Only percentages are rewritten; other values are left as specified.
        if (val.getPrimitiveType() == CSSPrimitiveValue.CSS_PERCENTAGE) {
            Element parent = HiddenChildElementSupport.getParentElement(element);

            // The root element has no parent, so its percentage stays unresolved.
            if (parent == null) return;

            CSSOMReadOnlyStyleDeclaration sd = (CSSOMReadOnlyStyleDeclaration)
                view.getComputedStyle(parent, null);
            // The parent's computed value of the same property is the base, and its unit type is
            // kept for the result.
            CSSOMReadOnlyValue pval =
                ((CSSOMReadOnlyValue) sd.getPropertyCSSValue(
                    getPropertyName()));
            short ptype = pval.getPrimitiveType();
            // This reads the raw percentage number.
            float percent = val.getFloatValue(CSSPrimitiveValue.CSS_PERCENTAGE);
            // For example, a child at 25% of a parent value of 200 resolves to 50 in the parent's
            // unit.
            float f = (percent * pval.getFloatValue(ptype)) / 100f;
            
            CSSOMReadOnlyValue cval = new CSSOMReadOnlyValue(new ImmutableFloat(ptype, f));

            style.setPropertyCSSValue(getPropertyName(), cval,
                                      priority, origin);
        }
    }
}

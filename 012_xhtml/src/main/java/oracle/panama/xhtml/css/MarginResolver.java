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
public class MarginResolver implements RelativeValueResolver {

    // The name of the resolved property.
    private String propertyName;

    /**
     * Creates a new MarginResolver.
     */
    public MarginResolver(String propertyName) {
      // The name given here is used both to read the parent's computed value and to write the
      // resolved value, so it must be the margin property this resolver is registered for.
      this.propertyName = propertyName;
    }
    
    /**
     * Whether the resolved property is inherited.
     */
    public boolean isInheritedProperty() {
        // Margins are not inherited, so an unset margin takes the default below rather than the
        // parent's value.
        return false;
    }

    /**
     * Returns the resolved property name.
     */
    public String getPropertyName() {
        return propertyName;
    }

    /**
     * Returns the default value for this resolved property.
     */
    public CSSOMReadOnlyValue getDefaultValue() {
        // The default margin is the zero number from ValueConstants.NUMBER_0.
        return new CSSOMReadOnlyValue(ValueConstants.NUMBER_0);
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
        // Only percentages are rewritten; any other margin value is left as specified.
        if (val.getPrimitiveType() == CSSPrimitiveValue.CSS_PERCENTAGE) {
            Element parent =
                HiddenChildElementSupport.getParentElement(element);
            // The root element has no parent to measure against, so its percentage stays
            // unresolved.
            if (parent == null) return;
            CSSOMReadOnlyStyleDeclaration sd = (CSSOMReadOnlyStyleDeclaration)
                view.getComputedStyle(parent, null);
            CSSOMReadOnlyValue pval =
                ((CSSOMReadOnlyValue) sd.getPropertyCSSValue(
                    getPropertyName()));
            // An identifier in the parent cannot be scaled, so the child's margin becomes auto as
            // well.
            if (pval.getPrimitiveType() == CSSPrimitiveValue.CSS_IDENT) {
              // "auto" case.
              style.setPropertyCSSValue(getPropertyName(),
                                        new CSSOMReadOnlyValue(ValueConstants.AUTO_VALUE),
                                        priority, origin);
            } else {
              short ptype = pval.getPrimitiveType();
              float percent = val.getFloatValue(CSSPrimitiveValue.CSS_PERCENTAGE);
              // For example, 50% of a parent margin of 20 gives 10, stored in the parent's unit
              // type.
              float f = (percent * pval.getFloatValue(ptype)) / 100f;
              
              CSSOMReadOnlyValue cval = new CSSOMReadOnlyValue(new ImmutableFloat(ptype, f));

              style.setPropertyCSSValue(getPropertyName(), cval,
                                      priority, origin);
            }
        }
    }
}

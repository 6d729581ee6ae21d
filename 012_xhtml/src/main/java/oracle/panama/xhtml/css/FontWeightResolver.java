/*
 * Resolves the relative font-weight values bolder and lighter, and the keywords bold and normal,
 * into numeric weights from 100 to 900. For bolder or lighter it reads the parent's computed
 * weight through the view, or assumes 400 at the root. It then steps one hundred up or down, and
 * createFontWeight turns the result into a shared constant. The resolved value is written back
 * into the declaration with the given priority and index. Any other value is left as it is.
 */
package oracle.panama.xhtml.css;

import org.apache.batik.css.CSSOMReadOnlyStyleDeclaration;
import org.apache.batik.css.CSSOMReadOnlyValue;
import org.apache.batik.css.HiddenChildElementSupport;
import org.apache.batik.css.value.ImmutableValue;
import org.apache.batik.css.value.RelativeValueResolver;
import org.apache.batik.css.value.ValueConstants;
import org.w3c.dom.Element;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.ViewCSS;

public class FontWeightResolver implements RelativeValueResolver
{
    public boolean isInheritedProperty()
    {
        return true;
    }

    public String getPropertyName()
    {
        return "font-weight";
    }

    public CSSOMReadOnlyValue getDefaultValue()
    {
        return new CSSOMReadOnlyValue(ValueConstants.NUMBER_400);
    }

    public void resolveValue(Element elt, String pseudoElt,
                             ViewCSS view,
                             CSSOMReadOnlyStyleDeclaration decl,
                             CSSOMReadOnlyValue v,
                             String pri,
                             int idx)
    {
        // Approximation...
        ImmutableValue iv = v.getImmutableValue();
        // sb records the direction, and one branch handles both keywords. For example, at the root
        // bolder gives 500 and lighter gives 300.
        boolean sb = iv == ValueConstants.BOLDER_VALUE;
        if (sb || iv == ValueConstants.LIGHTER_VALUE) {
            Element pElmt = HiddenChildElementSupport.getParentElement(elt);
            if (pElmt == null) {
                CSSOMReadOnlyValue cssValue =
                    new CSSOMReadOnlyValue(sb?createFontWeight(getBolderFontWeight(400)):createFontWeight(getLighterFontWeight(400)));
                decl.setPropertyCSSValue(getPropertyName(),cssValue, pri, idx);
            } else {
                // The parent's computed style must be a CSSOMReadOnlyStyleDeclaration that holds a
                // font-weight value, because both are cast and used without checks.
                CSSOMReadOnlyStyleDeclaration pdecl =
                    (CSSOMReadOnlyStyleDeclaration) view.getComputedStyle(pElmt, null);
                CSSOMReadOnlyValue parentCSSValue = (CSSOMReadOnlyValue)pdecl.getPropertyCSSValue(getPropertyName());
                // From here on, iv holds the parent's value; only sb still reflects the element's
                // own keyword.
                iv = parentCSSValue.getImmutableValue();
                CSSOMReadOnlyValue cssValue;
                cssValue = null;
                // got to get float value from PrimitiveValue
                if(iv.getPrimitiveType()==CSSPrimitiveValue.CSS_IDENT) {
                  // For a parent identifier, normal counts as 400 and any other identifier as 700.
                  // A bold parent with bolder therefore gives 800.
                  if (iv ==ValueConstants.NORMAL_VALUE) {
                      cssValue = new CSSOMReadOnlyValue(sb?createFontWeight(getBolderFontWeight(400)):createFontWeight(getLighterFontWeight(400)));
                  } else {
                      cssValue = new CSSOMReadOnlyValue(sb?createFontWeight(getBolderFontWeight(700)):createFontWeight(getLighterFontWeight(700)));
                  }
                } else {
                  // A numeric parent weight is stepped directly; for example, a parent of 600
                  // gives 700 for bolder and 500 for lighter.
                  float f = iv.getFloatValue(CSSPrimitiveValue.CSS_NUMBER ) ;
                  cssValue = new CSSOMReadOnlyValue(sb?createFontWeight(getBolderFontWeight(f)):createFontWeight(getLighterFontWeight(f)));
                }
                decl.setPropertyCSSValue(getPropertyName(),cssValue, pri, idx);
            }
        } else {
            // bold becomes 700 and normal becomes 400. Numeric weights such as 300 need no
            // resolving and are not rewritten.
            if (iv == ValueConstants.BOLD_VALUE ||
                iv == ValueConstants.NORMAL_VALUE) {
                CSSOMReadOnlyValue cssValue;
                if (iv == ValueConstants.BOLD_VALUE) {
                    cssValue = new CSSOMReadOnlyValue(ValueConstants.NUMBER_700);
                } else {
                    cssValue = new CSSOMReadOnlyValue(ValueConstants.NUMBER_400);
                }
                decl.setPropertyCSSValue(getPropertyName(),cssValue, pri, idx);
            }
        }
    }

  protected ImmutableValue createFontWeight(float f) {


    // The float is cut to an int before matching, so only the nine multiples of one hundred map to
    // constants, and any other value throws InternalError.
    switch ((int)f) {
      case 100: return ValueConstants.NUMBER_100;
      case 200: return ValueConstants.NUMBER_200;
      case 300: return ValueConstants.NUMBER_300;
      case 400: return ValueConstants.NUMBER_400;
      case 500: return ValueConstants.NUMBER_500;
      case 600: return ValueConstants.NUMBER_600;
      case 700: return ValueConstants.NUMBER_700;
      case 800: return ValueConstants.NUMBER_800;
      case 900: return ValueConstants.NUMBER_900;
      default: throw new InternalError();
    }
  }

  /**
   * Returns `bolder' font-weight relative to the given
   * font-weight number, intern_weight.
   */
  private float getBolderFontWeight(float intern_weight) {
      // 900 stays at 900, so bolder never goes above the top weight. A value that is not a
      // multiple of one hundred throws IllegalArgumentException with that value as the message.
      switch((int)intern_weight){
              // weight value mapping for "inherit"-ed font-weight
      case 100: return 200;
      case 200: return 300;
      case 300: return 400;
      case 400: return 500;
      case 500: return 600;
      case 600: return 700;
      case 700: return 800;
      case 800: return 900;
      case 900: return 900;
      default:
        throw new IllegalArgumentException( intern_weight + "");
      }
  }

  /**
   * Returns `lighter' font-weight relative to the given
   * font-weight number, intern_weight.
   */
  private float getLighterFontWeight(float intern_weight) {
  // 100 stays at 100, the lower bound; every other valid weight drops by one hundred.
  switch((int)intern_weight){
          case 100: return 100;
          case 200: return 100;
          case 300: return 200;
          case 400: return 300;
          case 500: return 400;
          case 600: return 500;
          case 700: return 600;
          case 800: return 700;
          case 900: return 800;
               default:
        throw new IllegalArgumentException( intern_weight + "");
        }
      }
}

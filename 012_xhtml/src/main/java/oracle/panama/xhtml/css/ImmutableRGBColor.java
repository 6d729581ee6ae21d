/*
 * RGB color whose CSS text is a lowercase #rrggbb string. The copy constructor re-wraps a Batik
 * color's components, which is how ColorValueFactory turns parsed colors into this type.
 * createReadOnlyCopy keeps this subclass, so copies print in hex too.
 */
package oracle.panama.xhtml.css;

import org.apache.batik.css.CSSOMValue;
import org.apache.batik.css.value.ImmutableValue;
import org.w3c.dom.css.CSSPrimitiveValue;

public class ImmutableRGBColor extends org.apache.batik.css.value.ImmutableRGBColor {

  public ImmutableRGBColor(CSSPrimitiveValue r, 
                             CSSPrimitiveValue g, 
                             CSSPrimitiveValue b) {
    super(r, g, b);
  }

  public ImmutableRGBColor(org.apache.batik.css.value.ImmutableRGBColor irgbc) {
    super(irgbc.getRed(),
          irgbc.getGreen(),
          irgbc.getBlue());
  }

  static final char[] hexCharArray =
                                   new String("0123456789abcdef").toCharArray();
  /**
   * Each component is truncated to an int and split into two hex digits; for example, 255 gives 15
   * and 15, which is "ff", and 10 gives 0 and 10, which is "0a".
   */
  public String getCssText() {
      int r = (int)getRed().getFloatValue(CSSPrimitiveValue.CSS_NUMBER);
      int g = (int)getGreen().getFloatValue(CSSPrimitiveValue.CSS_NUMBER);
      int b = (int)getBlue().getFloatValue(CSSPrimitiveValue.CSS_NUMBER);
      return new StringBuffer()
          .append("#")
          .append(hexCharArray[r/16])
          .append(hexCharArray[r%16])
          .append(hexCharArray[g/16])
          .append(hexCharArray[g%16])
          .append(hexCharArray[b/16])
          .append(hexCharArray[b%16])
          .toString();
  }

  public ImmutableValue createReadOnlyCopy() {
    // The components are cast to CSSOMValue before copying, so they must be CSSOMValue instances.
    return new ImmutableRGBColor(
                 ((CSSOMValue)red).createReadOnlyCopy(), 
                 ((CSSOMValue)green).createReadOnlyCopy(), 
                 ((CSSOMValue)blue).createReadOnlyCopy());
  }
}

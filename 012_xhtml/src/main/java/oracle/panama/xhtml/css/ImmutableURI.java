/*
 * URI value whose getCssText returns the stored string as it is, adding no wrapping or quotes.
 */
package oracle.panama.xhtml.css;

import org.apache.batik.css.value.ImmutableString;
import org.w3c.dom.css.CSSPrimitiveValue;

public class ImmutableURI extends ImmutableString {

    public ImmutableURI(String value) {
        super(CSSPrimitiveValue.CSS_URI, value);
    }

    /**
     * Returns the CSS text of the Value.
     */
    @Override
    public String getCssText() {
      return value;
    }
}

/*
 * Builds URI values for one named property, accepting only URI lexical units or the URI primitive
 * type. Anything else raises a DOMException whose arguments carry the numeric type and the
 * property name.
 */
package oracle.panama.xhtml.css;

import org.apache.batik.css.CSSDOMExceptionFactory;
import org.apache.batik.css.value.AbstractValueFactory;
import org.apache.batik.css.value.ImmutableValue;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Parser;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSPrimitiveValue;

public class URIValueFactory extends AbstractValueFactory implements ValueConstants {

  private String property;

  public URIValueFactory(Parser parser, String property) {
    super(parser);
    this.property = property;
  }

  @Override
  public String getPropertyName() {
    return property;
  }

  @Override
  public ImmutableValue createValue(LexicalUnit u) throws DOMException {
    // A quoted string or an identifier fails this check and throws INVALID_ACCESS_ERR; the
    // identifier subclass catches identifiers before they reach this point.
    if (u.getLexicalUnitType() != LexicalUnit.SAC_URI) {
      throw CSSDOMExceptionFactory.createDOMException(DOMException.INVALID_ACCESS_ERR,
                                                      "invalid.lexical.unit",
                                                      new Object[]{new Integer(u.getLexicalUnitType()),
                                                                   getPropertyName()});
    }
    return new ImmutableURI(u.getStringValue());
  }

  @Override
  public ImmutableValue createStringValue(short type, String cssText) throws DOMException {
    // The type-based path reports the same kind of mismatch as NOT_SUPPORTED_ERR, so the error
    // code depends on which entry point was called.
    if (type != CSSPrimitiveValue.CSS_URI) {
      throw CSSDOMExceptionFactory.createDOMException(DOMException.NOT_SUPPORTED_ERR,
                                                      "invalid.lexical.unit",
                                                      new Object[]{new Integer(type), getPropertyName()});
    }
    return new ImmutableURI(cssText);
  }
}

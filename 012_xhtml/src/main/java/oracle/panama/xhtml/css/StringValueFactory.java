/*
 * Builds immutable CSS string values for one named property, accepting only strings and rejecting
 * every other lexical unit or primitive type with a DOMException. The exception's arguments carry
 * the offending numeric type and the property name, and subclasses reuse getPropertyName in their
 * own invalid-identifier errors.
 */
package oracle.panama.xhtml.css;

import org.apache.batik.css.CSSDOMExceptionFactory;
import org.apache.batik.css.value.AbstractValueFactory;
import org.apache.batik.css.value.ImmutableString;
import org.apache.batik.css.value.ImmutableValue;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Parser;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSPrimitiveValue;

public class StringValueFactory extends AbstractValueFactory implements ValueConstants {

  /**
   * Reported by getPropertyName and placed into every error's arguments.
   */
  private String property;

  public StringValueFactory(Parser parser, String property) {
    super(parser);
    this.property = property;
  }

  public String getPropertyName() {
    return property;
  }

  public ImmutableValue createValue(LexicalUnit u) throws DOMException {
    // An identifier, number or URI fails here and is reported as INVALID_ACCESS_ERR together with
    // its lexical unit type.
    if (u.getLexicalUnitType() != LexicalUnit.SAC_STRING_VALUE) {
      throw CSSDOMExceptionFactory.createDOMException(DOMException.INVALID_ACCESS_ERR,
                                                      "invalid.lexical.unit",
                                                      new Object[]{new Integer(u.getLexicalUnitType()),
                                                                   getPropertyName()});
    }
    return new ImmutableString(CSSPrimitiveValue.CSS_STRING, u.getStringValue());
  }

  @Override
  public ImmutableValue createStringValue(short type, String cssText) throws DOMException {
    // The text-based entry point reports the same kind of mismatch as NOT_SUPPORTED_ERR, unlike
    // createValue above, so the error code depends on which entry point was called.
    if (type != CSSPrimitiveValue.CSS_STRING) {
      throw CSSDOMExceptionFactory.createDOMException(DOMException.NOT_SUPPORTED_ERR,
                                                      "invalid.lexical.unit",
                                                      new Object[]{new Integer(type), getPropertyName()});
    }
    return new ImmutableString(CSSPrimitiveValue.CSS_STRING, cssText);
  }
}

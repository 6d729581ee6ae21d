/*
 * Maps a CSS value for one property to an immutable value, resolving identifiers through a keyword
 * table and passing everything else to the URI factory it extends, which accepts only URIs. An
 * identifier is lowercased and interned before lookup, so table keys must be lowercase; a url(...)
 * unit becomes a URI value. An unknown identifier, or any unit other than an identifier or URI,
 * raises a DOMException naming the property.
 */
package oracle.panama.xhtml.css;

import org.apache.batik.css.CSSDOMExceptionFactory;
import org.apache.batik.css.PropertyMap;
import org.apache.batik.css.value.ImmutableValue;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Parser;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSPrimitiveValue;

public class URIIdentifierValueFactory extends URIValueFactory implements ValueConstants {

  private PropertyMap values;

  public URIIdentifierValueFactory(Parser parser, String property, PropertyMap values) {
    super(parser, property);
    this.values = values;
  }

  @Override
  public ImmutableValue createValue(LexicalUnit u) throws DOMException {
    switch (u.getLexicalUnitType()) {
      case LexicalUnit.SAC_IDENT:
        // Same normalisation as createStringValue below, so NONE and none resolve to the same
        // table entry.
        Object val = values.get(u.getStringValue().toLowerCase().intern());
        if (val == null) {
          throw CSSDOMExceptionFactory.createDOMException(DOMException.INVALID_ACCESS_ERR,
                                                          "invalid.identifier",
                                                          new Object[]{u.getStringValue(), getPropertyName()});
        }
        return (ImmutableValue)val;
      default:
        return super.createValue(u);
    }
  }

  @Override
  public ImmutableValue createStringValue(short type, String val) throws DOMException {
    if (type == CSSPrimitiveValue.CSS_IDENT) {
      Object ident = values.get(val.toLowerCase().intern());
      if (ident == null) {
        throw CSSDOMExceptionFactory.createDOMException(DOMException.INVALID_ACCESS_ERR,
                                                        "invalid.identifier",
                                                        new Object[]{val, getPropertyName()});
      }
      return (ImmutableValue)ident;
    }
    return super.createStringValue(type, val);
  }
}

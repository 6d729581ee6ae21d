/*
 * Maps a CSS value for one property to an immutable value, looking identifiers up in a keyword
 * table and handing every other kind to the string factory it extends. Both entry points lowercase
 * and intern the identifier before lookup, so table keys must be lowercase. An identifier absent
 * from the table raises an invalid-identifier DOMException naming the text and the property rather
 * than falling back to the parent.
 */
package oracle.panama.xhtml.css;

import org.apache.batik.css.CSSDOMExceptionFactory;
import org.apache.batik.css.PropertyMap;
import org.apache.batik.css.value.ImmutableValue;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Parser;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSPrimitiveValue;

public class StringIdentifierValueFactory extends StringValueFactory {

  /**
   * Keyword table whose entries are returned as they are, so each use of one keyword yields the
   * same object.
   */
  private PropertyMap values;

  public StringIdentifierValueFactory(Parser parser, String property, PropertyMap values) {
    super(parser, property);
    this.values = values;
  }

  public ImmutableValue createValue(LexicalUnit u) throws DOMException {
    switch (u.getLexicalUnitType()) {
      case LexicalUnit.SAC_IDENT:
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

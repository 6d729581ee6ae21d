/*
 * Identifier factory for one property that reports the property name and the keyword PropertyMap
 * given at construction, through the two overrides the abstract identifier factory needs.
 */
package oracle.panama.xhtml.css;

import org.apache.batik.css.PropertyMap;
import org.apache.batik.css.value.AbstractIdentifierFactory;
import org.w3c.css.sac.Parser;

public class IdentifierValueFactory extends AbstractIdentifierFactory
  implements ValueConstants {

  private PropertyMap values;
  private String property;

  public IdentifierValueFactory( Parser parser
                               , String property
                               , PropertyMap values) {
    super(parser);
    this.property = property;
    this.values = values;
  }

  public String getPropertyName() {
    return property;
  }

  protected PropertyMap getIdentifiers() {
    return values;
  }
}

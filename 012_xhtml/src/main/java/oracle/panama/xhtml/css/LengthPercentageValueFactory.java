/*
 * Length factory for a single named property; parsing is left to the inherited length factory, and
 * this class only reports the name given to the constructor.
 */
package oracle.panama.xhtml.css;

import org.apache.batik.css.value.AbstractLengthFactory;
import org.w3c.css.sac.Parser;

public class LengthPercentageValueFactory extends AbstractLengthFactory
  implements ValueConstants {

  String property;

  public LengthPercentageValueFactory( Parser parser
                                     , String property) {
    super(parser);
    this.property = property;
  }

  /**
   * Returns the property name.
   */
  public String getPropertyName() {
    return property;
  }
}

/*
 * Turns the value of the content property into a list with one string entry per lexical unit. The
 * loop follows the SAC lexical-unit chain through getNextLexicalUnit, and each unit is
 * re-expressed as string text for the shared StringFactory. A null first unit gives an empty list.
 * Only string values keep their own lexical unit; numbers and identifiers are quoted, and every
 * other kind becomes an empty string.
 */
package oracle.panama.xhtml.css;

import org.apache.batik.css.CSSOMValue;
import org.apache.batik.css.value.AbstractValueFactory;
import org.apache.batik.css.value.ImmutableValue;
import org.apache.batik.css.value.ImmutableValueList;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Parser;

public class ContentValueFactory extends AbstractValueFactory
{
  private String propertyName;
  /**
   * This initializer runs after super(parser) has returned, so getParser() gives the parser that
   * was passed to the constructor.
   */
  private StringFactory sf = new StringFactory(getParser());

  public ContentValueFactory( Parser parser, String property )
  {
    super(parser);
    propertyName=property;
  }

  /**
   * Returns the property name.
   */
  public String getPropertyName()
  {
    return propertyName;
  }

  /**
   * Creates a ValueList
   */
  public ImmutableValue createValue(LexicalUnit lu)
  {
    ImmutableValueList valueList = new ImmutableValueList();
    /*
     * The syntax of the content property is:
     *
     *   content : [ <string> | <uri> | <counter> | ...]+
     */
    // TODO: Implement [<uri> | <counter> |....]
    for (; lu != null; lu = lu.getNextLexicalUnit()) {
      short type = lu.getLexicalUnitType();

       switch (type) {
        case LexicalUnit.SAC_INTEGER:
        case LexicalUnit.SAC_RGBCOLOR:
          // The integer is wrapped in single quotes so sf reads it as quoted text; for example, 3
          // becomes the text '3'.
          valueList.append(new CSSOMValue(sf, sf.createValue("'" + lu.getIntegerValue() + "'" )));
          break;

        case LexicalUnit.SAC_REAL:
        case LexicalUnit.SAC_EM:
        case LexicalUnit.SAC_EX:
        case LexicalUnit.SAC_PIXEL:
        case LexicalUnit.SAC_INCH:
        case LexicalUnit.SAC_CENTIMETER:
        case LexicalUnit.SAC_MILLIMETER:
        case LexicalUnit.SAC_POINT:
        case LexicalUnit.SAC_PICA:
        case LexicalUnit.SAC_PERCENTAGE:
        case LexicalUnit.SAC_DEGREE:
        case LexicalUnit.SAC_GRADIAN:
        case LexicalUnit.SAC_MILLISECOND:
        case LexicalUnit.SAC_HERTZ:
        case LexicalUnit.SAC_KILOHERTZ:
          // Any unit is dropped along with the type, so 1.5em becomes '1.5' and 50% becomes
          // '50.0'.
          valueList.append(new CSSOMValue(sf, sf.createValue("'" + lu.getFloatValue() + "'" )));
          break;

        case LexicalUnit.SAC_IDENT:
          valueList.append(new CSSOMValue(sf, sf.createValue("'" + lu.getStringValue() + "'" )));
          break;

        case LexicalUnit.SAC_STRING_VALUE:
          valueList.append(new CSSOMValue(sf, sf.createValue(lu)));
          break;

        default:
          // Units with no case here, such as URIs or counters, still take up a slot, holding an
          // empty string.
          valueList.append(new CSSOMValue(sf, sf.createValue( "") ));
          break;
      }

    }

    return valueList;
  }
}

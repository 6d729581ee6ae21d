/*
 * Serializes the _orcl-aural-props value, which is a sequence of CSS function calls, into one
 * string value. Each call is written as name(param) and appended with no separator, so two calls
 * a(1) and b(x) become "a(1)b(x)". Only the first parameter of each call is read. A unit that is
 * not a function, or a parameter of an unsupported type, raises a NOT_SUPPORTED_ERR DOMException.
 * The resulting string value reports its CSS text as that raw joined text.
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

public class OrclAuralPropsValueFactory extends AbstractValueFactory {
    
  /**
   * Creates a new _orcl-aural-props ValueFactory.
   */
  public OrclAuralPropsValueFactory(Parser p) {
     super(p);
  }

  /**
   * @return the name of the property being created.
   */
  public String getPropertyName() {
     return "_orcl-aural-props";
  }

  /**
   * Create a value given a lexical parse tree
   * @param lu the root lexical unit that represent the value to create
   * @return the created value
   */
  public ImmutableValue createValue(LexicalUnit lu) throws DOMException {
      StringBuffer buf = new StringBuffer();

      // A list of functions, each written out as "name(param)".
      do { 
          switch (lu.getLexicalUnitType()){
              case LexicalUnit.SAC_FUNCTION:
              
                  String functionName = lu.getFunctionName();
                  
                  String paramName = null;
                  
                  // Only the first parameter is used.
                  LexicalUnit lu1 = lu.getParameters();
                  // Integers, strings, identifiers, URIs and reals are accepted. Any other
                  // parameter type aborts the whole value.
                  switch (lu1.getLexicalUnitType()) {
                     case LexicalUnit.SAC_INTEGER:
                         paramName = Integer.toString(lu1.getIntegerValue());
                  	 break;
                      case LexicalUnit.SAC_URI:
                     case LexicalUnit.SAC_IDENT:
                     case LexicalUnit.SAC_STRING_VALUE:
                         paramName = lu1.getStringValue();
                  	break;
                     case LexicalUnit.SAC_REAL:
                         // Float.toString writes a real 2 as "2.0" and 1.5 as "1.5", unlike the
                         // integer branch.
                         paramName = Float.toString(lu1.getFloatValue());
                  	break;
                     
                     default:
                        throw CSSDOMExceptionFactory.createDOMException(DOMException.NOT_SUPPORTED_ERR, "invalid.lexical.unit",
                                               new Object[] {new Integer(lu1.getLexicalUnitType()), getPropertyName()});
                  }
                  
                  // No space or comma is written between calls. The function name keeps its
                  // original case.
                  buf.append(functionName); buf.append("("); buf.append(paramName); buf.append(")");
                  
                  break;
              default:
                  throw CSSDOMExceptionFactory.createDOMException(DOMException.NOT_SUPPORTED_ERR, "invalid.lexical.unit",
                                               new Object[] {new Integer(lu.getLexicalUnitType()), getPropertyName()});
          }
  
        // The do-while expects a non-null first unit and stops after the last sibling unit.
        lu = lu.getNextLexicalUnit();
      } while (lu != null);

      // The anonymous subclass makes getCssText return the stored text without quoting.
      return new ImmutableString(CSSPrimitiveValue.CSS_STRING, buf.toString()) {
                  public String getCssText() {
                     return value;
                  }
                };
  }
}

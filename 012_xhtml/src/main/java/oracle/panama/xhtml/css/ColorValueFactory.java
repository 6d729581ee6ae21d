package oracle.panama.xhtml.css;

import org.apache.batik.css.value.ColorFactory;
import org.apache.batik.css.value.ImmutableValue;
import org.apache.batik.css.value.SystemColorResolver;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Parser;
import org.w3c.dom.DOMException;

/**
 * Color factory whose RGB results come back as this package's ImmutableRGBColor instead of
 * Batik's, so callers get that class's hex CSS text.
 */
public class ColorValueFactory extends ColorFactory
{

  public ColorValueFactory( Parser parser
                          , String property
                          , SystemColorResolver scr)
  {
    super(parser, property, scr);
  }
  
  /**
   * Creates an {@code ImmutableValue} object that represents the
   * specified lexical unit. This delegates the parsing work to
   * ColorFactory and afterwards wraps any Batik ImmutableRGBColor
   * in our own ImmutableRGBColor.
   */
  public ImmutableValue createValue(LexicalUnit lu)
    throws DOMException
  {

    // Batik does all the parsing; only RGB results are rewrapped, and every other value type is
    // returned exactly as produced.
    ImmutableValue immutableValue = super.createValue(lu);

    if ( immutableValue instanceof org.apache.batik.css.value.ImmutableRGBColor )
      immutableValue = new ImmutableRGBColor ((org.apache.batik.css.value.ImmutableRGBColor )immutableValue);

    return immutableValue;
  }
}

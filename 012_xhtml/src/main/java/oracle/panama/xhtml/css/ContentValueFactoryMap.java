package oracle.panama.xhtml.css;

import org.apache.batik.css.value.CommonValueFactoryMap;
import org.apache.batik.css.value.ValueFactory;
import org.w3c.css.sac.Parser;

/*
 * This is a mapping between css properties and the lexical analyzer used to interpret them.
 * The class CommonValueFactoryMap (our parent) contains all mappings for all standard css elements
 * This class extends it by creating our own ContentValueFactory for any property not yet in the table.
*/
public class ContentValueFactoryMap extends CommonValueFactoryMap
{
  private Parser parser;

  public ContentValueFactoryMap(Parser p)
  {
    super(p);
    // Kept here because get() passes it to each new ContentValueFactory.
    parser = p;
  }

  /**
   * Returns the parser used by this factory.
   */
  public Parser getParser()
  {
    return parser;
  }

  /**
   * Returns a value factory for the specified property. Properties that
   * are not yet mapped get a new ContentValueFactory, which is then
   * stored in the table.
   *
   * @param property name of the property
   */

  public ValueFactory get(String property) {
    // Only the insert holds the table lock. Any property name not already mapped, even an unknown
    // one, gets a content factory that stays in the table for later lookups.
    ValueFactory v = (ValueFactory) table.get(property);
    if(v == null) {
      v = new ContentValueFactory(parser, property);
      synchronized(table )
      {
        table.put(property, v);
      }
    }
    return v;
  }

}

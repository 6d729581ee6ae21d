/*
 * Holds one named delivery context attribute as a Vector of values plus a type tag that is fixed
 * by whichever constructor is used: one string, a list of strings, or one boolean. Readers take
 * the first value or copy the whole list. addValue, removeValue and setValues change the values
 * but never the tag.
 */
package oracle.wireless.sdk.model;

import java.io.StringReader;
import java.util.Vector;

import oracle.panama.model.DeliveryContextAttribute;
import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Element;

public class DeliveryContextAttributeImpl implements DeliveryContextAttribute {
  /**
   * The type field is only ever assigned one of these three constants, so the is* checks can
   * compare references with ==.
   */
  static final String STRING_TYPE = "STRING_TYPE";
  static final String BOOLEAN_TYPE = "BOOLEAN_TYPE";
  static final String LIST_OF_STRING_TYPE = "LIST_OF_STRING_TYPE";

  private String name;
  private String type;
  /**
   * Holds Strings, or a single Boolean when built by the boolean constructor; the scalar getters
   * read element 0.
   */
  private Vector values;

  public DeliveryContextAttributeImpl(String name, String value) {
    this.name = name;
    this.type = STRING_TYPE;
    this.values = new Vector();
    this.values.add(value);
  }

  public DeliveryContextAttributeImpl(String name, String[] values) {
    this.name = name;
    this.type = LIST_OF_STRING_TYPE;
    this.values = new Vector();
    setValues(values);
  }

  public DeliveryContextAttributeImpl(String name, boolean value) {
    this.name = name;
    this.type = BOOLEAN_TYPE;
    this.values = new Vector();
    this.values.add(value ? Boolean.TRUE : Boolean.FALSE);
  }

  /**
   * @inheritDoc DeliveryContextAttribute
   */
  public boolean isString() {
    return (type == STRING_TYPE);
  }

  /**
   * @inheritDoc DeliveryContextAttribute
   */
  public boolean isBoolean() {
    return (type == BOOLEAN_TYPE);
  }

  /**
   * @inheritDoc DeliveryContextAttribute
   */
  public boolean isListOfString() {
    return (type == LIST_OF_STRING_TYPE);
  }

  /**
   * @inheritDoc DeliveryContextAttribute
   */
  public String getString() {
    // An empty list yields an empty string; otherwise the first value's toString is returned, so a
    // boolean attribute gives "true" or "false".
    if (this.values.size() == 0) {
      return "";
    } else {
      return (this.values.elementAt(0)).toString();
    }
  }

  /**
   * @inheritDoc DeliveryContextAttribute
   */
  public boolean getBoolean() {
    if (this.values.size() == 0) {
      return false;
    } else {
      // Only a stored Boolean counts: a String such as "true" added through addValue makes this
      // return false.
      Object o = this.values.elementAt(0);
      if (o != null && o instanceof Boolean) {
        return ((Boolean)o).booleanValue();
      }
    }
    return false;
  }

  /**
   * @inheritDoc DeliveryContextAttribute
   */
  public String[] getListOfString() {
    if (this.values.size() == 0) {
      return new String[0];
    } else {
      // Returns a new array, so changing it leaves this attribute's values untouched.
      String vals[] = new String[this.values.size()];
      this.values.copyInto(vals);
      return vals;
    }
  }

  /**
   * @inheritDoc DeliveryContextAttribute
   */
  public Element getXMLElement() {
    // The first value is parsed as XML text and its root element returned. An empty value list
    // gives "", which fails to parse, and any parse error yields null.
    String str = getString();
    StringReader rw = null;
    if (null != str) {
      try {
        rw = new StringReader(str);
        DOMParser parser = new DOMParser();
        parser.setPreserveWhitespace(true);
        parser.parse(rw); return parser.getDocument().getDocumentElement();
      } catch (Exception e) {} // just return null if any exception caught
        finally {
          if (null != rw) {
            rw.close();
        }
      }
    }
    return null;
  }

  /**
   * @inheritDoc DeliveryContextAttribute
   */
  public String getName() {
    return this.name;
  }

  /**
   * @inheritDoc DeliveryContextAttribute
   */
  public boolean isOrdered() {
    return false;
  }

  /**
   * @inheritDoc DeliveryContextAttribute
   */
  public void addValue(String value) {
    this.values.add(value);
  }

  /**
   * @inheritDoc DeliveryContextAttribute
   */
  public void removeValue(String value) {
    // Vector.remove drops only the first element equal to value; a value that is not present
    // leaves the list unchanged.
    this.values.remove(value);
  }

  /**
   * @inheritDoc DeliveryContextAttribute
   */
  public void setValues(String[] values) {
    // Replaces rather than appends, so the list constructor starts from exactly the given array.
    this.values.clear();
    for (int i = 0; i < values.length; i++) {
      this.values.add(values[i]);
    }
  }

  /**
   * Unique ID for this object
   * 
   * @return the Oracle object ID
   */
  public Long getId() {
    //SDK objects don't support OIDs, so always return null.
    return null;
  }
}

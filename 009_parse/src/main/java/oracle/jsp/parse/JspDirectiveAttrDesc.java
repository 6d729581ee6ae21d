package oracle.jsp.parse;

import java.io.Serializable;

/**
 * Describes a directive or one of its attributes.
 */
public class JspDirectiveAttrDesc implements Serializable
{
  public String name;
  /** The attribute must be given. */
  public boolean required;
  /** The attribute may be given only once. */
  public boolean noDupAttr;
  /** The values allowed, or null if any value is allowed. */
  public String[] values;

  public JspDirectiveAttrDesc(String name, boolean required, boolean noDupAttr, String[] values)
  {
    this.name = name;
    this.required = required;
    this.noDupAttr = noDupAttr;
    this.values = values;
  }
}

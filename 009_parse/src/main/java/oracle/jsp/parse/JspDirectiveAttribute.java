package oracle.jsp.parse;

import java.io.Serializable;

/**
 * The value given to a directive or to one of its attributes.
 */
public class JspDirectiveAttribute implements Cloneable, Serializable
{
  public JspDirectiveAttrDesc description;
  private String value;

  public JspDirectiveAttribute(JspDirectiveAttrDesc description)
  {
    this.description = description;
  }

  /**
   * Sets the value; returns false, leaving the value unchanged, if the
   * description does not allow it.
   */
  public boolean setValue(String value)
  {
    if (description.values != null)
    {
      boolean allowed = false;
      for (int i = 0; i < description.values.length; i++)
        if (description.values[i].equals(value))
          allowed = true;
      if (!allowed)
        return false;
    }
    this.value = value;
    return true;
  }

  public String getValue()
  {
    return value;
  }

  public Object clone()
  {
    try
    {
      return super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalError(e.toString());
    }
  }

  public String toString()
  {
    return description.name + "=\"" + value + "\"";
  }
}

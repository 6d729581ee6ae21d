/*
 * Holds a named value that can grow into several values. value always keeps the first value, while
 * values stays null until a second value arrives or getValues is called; after that it holds the
 * full list in insertion order.
 */
package oracle.panama.http.util;

public class MultiValue
{
  private String name;
  private String value;
  private String[] values;
  
  public MultiValue(String name, String value)
  {
    if (name == null) {
      throw new IllegalArgumentException("name == null");
    }
    if (value == null) {
      throw new IllegalArgumentException("value == null");
    }
    this.name = name;
    this.value = value;
    values = null;
  }
  
  /**
   * The caller's array is kept as is, not copied, and its first element becomes value.
   */
  public MultiValue(String name, String[] values)
  {
    if (name == null) {
      throw new IllegalArgumentException("name == null");
    }
    if ((values == null) || (values.length == 0)) {
      throw new IllegalArgumentException("values == null || values.length == 0");
    }
    this.name = name;
    value = values[0];
    this.values = values;
  }
  
  public boolean isSingleValue()
  {
    return (values == null) || (values.length == 1);
  }
  
  public String getValue()
  {
    return value;
  }
  
  /**
   * Builds the one-element array on the first call for a single value; the returned array is the
   * object's own, so changes to it show through.
   */
  public String[] getValues()
  {
    if (values == null)
    {
      values = new String[1];
      values[0] = value;
    }
    return values;
  }
  
  public void addValue(String newValue)
  {
    if (newValue == null) {
      throw new IllegalArgumentException("str == null");
    }
    if (values == null)
    {
      values = new String[2];
      values[0] = value;
      values[1] = newValue;
    }
    else
    {
      // Each add copies into a new, larger array; with value "a", adding "b" and then "c" gives
      // ["a","b","c"], while getValue still returns "a".
      String[] newVals = new String[values.length + 1];
      System.arraycopy(values, 0, newVals, 0, values.length);
      newVals[values.length] = newValue;
      values = newVals;
    }
  }
  
  public void addValues(String[] newValues)
  {
    if ((newValues == null) || (newValues.length == 0)) {
      throw new IllegalArgumentException("str == null || str.length == 0");
    }
    if (values == null)
    {
      values = new String[newValues.length + 1];
      values[0] = value;
      System.arraycopy(newValues, 0, values, 1, newValues.length);
    }
    else
    {
      String[] newVals = new String[values.length + newValues.length];
      System.arraycopy(values, 0, newVals, 0, values.length);
      System.arraycopy(newValues, 0, newVals, values.length, newValues.length);
      values = newVals;
    }
  }
}

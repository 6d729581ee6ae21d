package oracle.panama.model;

import oracle.panama.xhtml.XDeliveryContextAttribute;

/**
 * A delivery context attribute of a device: a string, a boolean or a list of strings.
 */
public interface DeliveryContextAttribute
  extends XDeliveryContextAttribute
{
  public Long getId();

  public boolean isOrdered();

  public void addValue(String value);

  public void removeValue(String value);

  public void setValues(String[] values);
}

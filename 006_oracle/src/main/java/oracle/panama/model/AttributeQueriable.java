package oracle.panama.model;

/**
 * Gives the delivery context attributes of a device by name.
 */
public interface AttributeQueriable
  extends ModelObject
{
  public DeliveryContextAttribute getDeliveryContextAttribute(String name);
}

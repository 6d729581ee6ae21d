package oracle.panama.model;

/**
 * An object of the device model, known by its name.
 */
public interface ModelObject
{
  public String getName();
}

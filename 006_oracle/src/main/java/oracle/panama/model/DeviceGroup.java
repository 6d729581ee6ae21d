/*
 * Model object that groups devices: it has a description, membership edited one device at a time,
 * and named string attributes returned together as a HashMap.
 */
package oracle.panama.model;

import java.util.HashMap;

public abstract interface DeviceGroup
  extends ModelObject
{
  public abstract void setDescription(String description);
  
  public abstract String getDescription();
  
  public abstract void addDevice(Device device);
  
  public abstract void removeDevice(Device device);
  
  public abstract Device[] getDevices();
  
  public abstract void removeDynamicAttribute(String name);
  
  public abstract String getDynamicAttribute(String name);
  
  public abstract HashMap getAllDynamicAttributes();
  
  public abstract void addDynamicAttribute(String name, String value);
}

package oracle.panama.model;

import java.util.HashMap;

/**
 * Named set of devices with its own dynamic attributes; Device.addDeviceGroup works from the
 * device side.
 */
public abstract interface DeviceGroup
  extends ModelObject
{
  public abstract void setDescription(String paramString);
  
  public abstract String getDescription();
  
  public abstract void addDevice(Device paramDevice);
  
  public abstract void removeDevice(Device paramDevice);
  
  public abstract Device[] getDevices();
  
  public abstract void removeDynamicAttribute(String paramString);
  
  public abstract String getDynamicAttribute(String paramString);
  
  public abstract HashMap getAllDynamicAttributes();
  
  public abstract void addDynamicAttribute(String paramString1, String paramString2);
}

/*
 * Fixed set of device categories, each with a number and a name. They are chained in declaration
 * order into a linked list that elements walks and both lookups search one by one. The private
 * constructor appends each new instance, so the six constants are the only instances.
 */
package oracle.panama.model;

import java.util.Enumeration;

public final class DeviceCategory
{
  /**
   * These must stay above the constants: static initializers run top to bottom, and if these came
   * later their null initializers would wipe out the list the constructors had already built.
   */
  private static DeviceCategory first = null;
  private static DeviceCategory last = null;
  public static DeviceCategory VOICE = new DeviceCategory(1, "voice");
  public static DeviceCategory MICRO_BROWSER = new DeviceCategory(2, "microbrowser");
  public static DeviceCategory PDA_BROWSER = new DeviceCategory(3, "pdabrowser");
  public static DeviceCategory PC_BROWSER = new DeviceCategory(4, "pcbrowser");
  public static DeviceCategory MICRO_MESSENGER = new DeviceCategory(5, "micromessenger");
  public static DeviceCategory MESSENGER = new DeviceCategory(6, "messenger");
  private int deviceCategory;
  private String categoryName;
  private DeviceCategory next;
  
  private DeviceCategory(int deviceCategory, String categoryName)
  {
    this.deviceCategory = deviceCategory;
    this.categoryName = categoryName;
    if (first == null)
    {
      first = this;
      last = this;
    }
    else
    {
      last.next = this;
      last = this;
    }
  }
  
  public int getIntValue()
  {
    return deviceCategory;
  }
  
  public String getCategoryName()
  {
    return categoryName;
  }
  
  public static Enumeration elements()
  {
    return new Enumeration()
    {
      private DeviceCategory current = DeviceCategory.first;
      
      public boolean hasMoreElements()
      {
        return current != null;
      }
      
      public Object nextElement()
      {
        DeviceCategory tmp = current;
        // Past the end current is null, so callers must check hasMoreElements first or they get a
        // NullPointerException.
        current = current.next;
        return tmp;
      }
    };
  }
  
  /**
   * Searches in declaration order; getDeviceCategory(3) returns PDA_BROWSER, and an unknown number
   * gives null.
   */
  public static DeviceCategory getDeviceCategory(int intValue)
  {
    Enumeration enumeration = elements();
    while (enumeration.hasMoreElements())
    {
      DeviceCategory obj = (DeviceCategory)enumeration.nextElement();
      if (obj.getIntValue() == intValue) {
        return obj;
      }
    }
    return null;
  }
  
  public static DeviceCategory getDeviceCategory(String name)
  {
    Enumeration enumeration = elements();
    while (enumeration.hasMoreElements())
    {
      DeviceCategory obj = (DeviceCategory)enumeration.nextElement();
      // The match is exact and case-sensitive; "PCBrowser" or a null name finds nothing and gives
      // null.
      if (obj.getCategoryName().equals(name)) {
        return obj;
      }
    }
    return null;
  }
}

/*
 * Lazily builds one shared locator, which loads ControllerImpl by reflection and calls its static
 * getInstance. It then hands out the result as both the messaging controller and the driver
 * controller.
 */
package oracle.panama.messaging.transport;

import java.lang.reflect.Method;

public final class TransportLocator {
  
  private static volatile TransportLocator mLocator;
  private MessagingController mMessagingController;
  private DriverController mDriverController;
  
  public static TransportLocator getInstance() {
    // Double-checked locking on the volatile field: the second null check inside the lock stops
    // two threads that both saw null from creating two locators.
    if(mLocator == null)
      synchronized(transportLocatorClass != null ? transportLocatorClass : (transportLocatorClass = classForName("oracle.panama.messaging.transport.TransportLocator"))) {
	if(mLocator == null) mLocator = new TransportLocator();
      };
    
    return mLocator;
  }
  
  private TransportLocator() {
    try {
      // the same implementation instance serves as both controllers
      Class controller = Class.forName("oracle.panama.messaging.transport.impl.ControllerImpl");
      Method m = controller.getMethod("getInstance",null);
      mMessagingController = (MessagingController)m.invoke(null,null);
      mDriverController = (DriverController)m.invoke(null,null);
    } catch(Exception e) {
      // If loading or invoking fails, the trace is printed and both controllers stay null, so both
      // getters then return null.
      e.printStackTrace();
    };
  }
  
  public MessagingController getMessagingController() {
    return mMessagingController;
  }
  
  public DriverController getDriverController() {
    return mDriverController;
  }
  
  static Class transportLocatorClass;
  
  /**
   * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the lookup
   * can sit inside the synchronized expression.
   */
  static Class classForName(String className)
  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }


}

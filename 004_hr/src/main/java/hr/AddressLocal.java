package hr;

import javax.ejb.EJBLocalObject;

/** This Address local interface is designed to be used with the 
 *  Address entity bean
 *  @see AddressBean
 *  @see Address
 */
public interface AddressLocal extends EJBLocalObject {
   public String getStreet();
   public void   setStreet(String street);
   public String getCity();
   public void   setCity(String city);
   public String getState();
   public void   setState(String state);
   public String getZip();
   public void   setZip(String zip);	
}

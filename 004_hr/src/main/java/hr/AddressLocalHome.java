package hr;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/** This Address local home interface is designed to be used
 *  with the Address entity bean
 *  @see AddressBean
 *  @see Address
 */
public interface AddressLocalHome extends EJBLocalHome {
   /**
    * Creates a new address entity from an Address value. HrBean calls it only when an employee has
    * no address yet.
    */
   public AddressLocal create (Address address) 
      throws CreateException;

   /**
    * The key is typed Object, unlike the Integer keys taken by the other homes here.
    */
   public AddressLocal findByPrimaryKey(Object key)
      throws FinderException;

   public Collection findAll() 
      throws FinderException;
}

package hr;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/** This Employee local home interface is designed to be used
 *  with the Employee entity bean
 *  @see EmpBean
 *  @see Emp
 */
public interface EmpLocalHome extends EJBLocalHome {

   public EmpLocal create (Emp emp) 
      throws CreateException;

   /**
    * An unknown employee number raises FinderException, which HrBean passes on or converts.
    */
   public EmpLocal findByPrimaryKey(Integer Key)
      throws FinderException;

   public Collection findAll() 
      throws FinderException;
}

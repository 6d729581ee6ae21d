package hr;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/** This Department local home interface is designed to be used
 *  with the Department entity bean
 *  @see DeptBean
 *  @see Dept
 */
public interface DeptLocalHome extends EJBLocalHome {

   public DeptLocal create (Dept dept) 
      throws CreateException;

   /**
    * Throws FinderException when no department has this number. HrBean's remove, update and lookup
    * methods rely on that.
    */
   public DeptLocal findByPrimaryKey(Integer cKey)
      throws FinderException;

   public Collection findAll() 
      throws FinderException;
}

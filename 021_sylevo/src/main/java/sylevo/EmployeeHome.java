/*
 * Home interface for creating employee beans from number, name and salary and finding them by
 * EmployeePK, by name or all together.
 */
package sylevo;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

public interface EmployeeHome extends EJBHome {
   
   public Employee create(Integer eno,String ename, Float salary)
   throws CreateException, RemoteException;

   public Employee findByPrimaryKey(EmployeePK pk) 
   throws FinderException, RemoteException;
   
   /**
    * Raw Collection results mean callers must cast each element to Employee.
    */
   public Collection findByName(String ename)
   throws FinderException, RemoteException;
   
   public Collection findAll() throws FinderException, RemoteException;

}

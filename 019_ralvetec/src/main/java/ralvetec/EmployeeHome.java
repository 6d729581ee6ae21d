/*
 * Remote EJB home interface that clients use to get Employee references: creating one from number,
 * name and salary, or finding one by key, by name or all.
 */
package ralvetec;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

public interface EmployeeHome extends EJBHome {

    public Employee create
	(Integer empno, String ename, Float salary) 
        throws CreateException, RemoteException;

    public Employee findByPrimaryKey(EmployeePK pk)
	throws FinderException, RemoteException;

    /**
     * Multi-object finder that returns a raw Collection of Employee references, which is empty
     * rather than null when no name matches.
     */
    public Collection findByName(String ename) throws FinderException, RemoteException;

    public Collection findAll() throws FinderException, RemoteException;

    }

/*
 * Declares the remote view of the HR session bean with the same operations as HrLocal, each also
 * throwing RemoteException. Arguments and results are value objects and Collections of them, since
 * HrBean copies entity state into new values instead of handing out local entity references. The
 * set methods for projects, phones, directs and project employees add to existing relationships
 * rather than replacing them.
 */
package hr;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/** This Human Resources remote interface provides methods for
 *  managing HR data for Department, Project, Emp, Address, and
 *  Phone entities.
 *  @see HrBean
 *  @see HrRemoteHome
 */
public interface HrRemote extends EJBObject {
    public void addDept(Dept dept)
        throws CreateException, RemoteException;
    public void removeDept(Dept dept)
        throws RemoveException, RemoteException;
    public void setDept(Dept dept)
        throws FinderException, RemoteException;
    public Collection getDepts() 
        throws FinderException, RemoteException;
    /**
     * Returns Emp values holding number, name and salary only.
     */
    public Collection getDeptEmployees(Dept dept) 
        throws FinderException, RemoteException;

    public void addEmp(Emp emp)
        throws CreateException, RemoteException;
    public void removeEmp(Emp emp)
        throws RemoveException, RemoteException;
    public void setEmp(Emp emp)
        throws FinderException, RemoteException;
    public Collection getEmps() 
        throws FinderException, RemoteException;
    /**
     * Returns null when the employee has no linked address.
     */
    public Address getEmpAddress(Emp emp)
        throws FinderException, RemoteException;
    public void setEmpAddress(Emp emp, Address address)
        throws FinderException, RemoteException;
    public Dept getEmpDepartment(Emp emp)
        throws FinderException, RemoteException;
    public void setEmpDepartment(Emp emp, Dept dept)
        throws FinderException, RemoteException;
    public Collection getEmpProjects(Emp emp)
        throws FinderException, RemoteException;
    public void setEmpProjects(Emp emp, Collection projects)
        throws FinderException, RemoteException;
    public Collection getEmpPhones(Emp emp)
        throws FinderException, RemoteException;
    public void setEmpPhones(Emp emp, Collection phones)
        throws FinderException, RemoteException;
    /**
     * Returns null when the employee has no linked manager.
     */
    public Emp getEmpManager(Emp emp)
        throws FinderException, RemoteException;
    public void setEmpManager(Emp emp, Emp mgr)
        throws FinderException, RemoteException;
    public Collection getMgrDirects(Emp mgr)
        throws FinderException, RemoteException;
    /**
     * Each Emp in directs must already exist; only its number is used to find it, and one unknown
     * number throws FinderException.
     */
    public void setMgrDirects(Emp mgr, Collection directs)
        throws FinderException, RemoteException;

    public void addProject(Project project)
        throws CreateException, RemoteException;
    public void removeProject(Project project)
        throws RemoveException, RemoteException;
    public void setProject(Project project)
        throws FinderException, RemoteException;
    public Collection getProjects() 
        throws FinderException, RemoteException;
    public Collection getProjectEmployees(Project project) 
        throws FinderException, RemoteException;
    public void setProjectEmployees(Project project, Collection emps) 
        throws FinderException, RemoteException;
}

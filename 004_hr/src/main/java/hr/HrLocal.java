/*
 * Declares the local view of the HR session bean, with the same department, employee, project,
 * address, phone, manager and directs operations as HrRemote but without RemoteException. Callers
 * pass and receive Dept, Emp, Project, Address and Phone values, never entity references, and
 * HrBean finds entities by the number each value carries.
 */
package hr;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/** This Human Resources local interface is implemented by HrBean.
 *  @see HrBean
 *  @see HrRemote
 */
public interface HrLocal extends EJBLocalObject {
    public void addDept(Dept dept)
        throws CreateException;
    /**
     * A failed lookup arrives as RemoveException, because HrBean rethrows the FinderException with
     * its message.
     */
    public void removeDept(Dept dept)
    throws RemoveException;
    public void setDept(Dept dept)
    throws FinderException;
    public Collection getDepts() 
        throws FinderException;
    public Collection getDeptEmployees(Dept dept) 
        throws FinderException;
    public void addEmp(Emp emp)
        throws CreateException;
    public void removeEmp(Emp emp)
        throws RemoveException;
    public void setEmp(Emp emp)
        throws FinderException;
    public Collection getEmps() 
        throws FinderException;
    public Address getEmpAddress(Emp emp)
        throws FinderException;
    /**
     * Creates an address entity when the employee has none, otherwise updates the existing one; a
     * creation failure arrives as FinderException.
     */
    public void setEmpAddress(Emp emp, Address address)
        throws FinderException;
    public Dept getEmpDepartment(Emp emp)
        throws FinderException;
    public void setEmpDepartment(Emp emp, Dept dept)
        throws FinderException;
    public Collection getEmpProjects(Emp emp)
        throws FinderException;
    public void setEmpProjects(Emp emp, Collection projects)
        throws FinderException;
    public Collection getEmpPhones(Emp emp)
        throws FinderException;
    /**
     * Each call creates a new phone entity for every element and appends it to the employee's
     * phones.
     */
    public void setEmpPhones(Emp emp, Collection phones)
        throws FinderException;
    public Emp getEmpManager(Emp emp)
        throws FinderException;
    public void setEmpManager(Emp emp, Emp mgr)
        throws FinderException;
    public Collection getMgrDirects(Emp mgr)
        throws FinderException;
    public void setMgrDirects(Emp mgr, Collection directs)
        throws FinderException;
    public void addProject(Project project)
        throws CreateException;
    public void removeProject(Project project)
        throws RemoveException;
    public void setProject(Project project)
        throws FinderException;
    public Collection getProjects() 
        throws FinderException;
    public Collection getProjectEmployees(Project project) 
        throws FinderException;
    public void setProjectEmployees(Project project, Collection emps) 
        throws FinderException;

}

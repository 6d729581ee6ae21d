package hr;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

/** This Employee local interface is designed to be used with the 
 *  Employee entity bean
 *  @see EmpBean
 *  @see Emp
 */
public interface EmpLocal extends EJBLocalObject {

   public Integer getEmpNo();
   public void    setEmpNo(Integer empNo);
   public String  getEmpName();
   public void    setEmpName(String Name);
   public Float   getSalary();
   public void    setSalary(Float salary);
   public AddressLocal getAddress();
   public void    setAddress(AddressLocal address);
   public Collection getPhones();
   public void    setPhones(Collection phones);
   public DeptLocal  getDept();
   public void    setDept(DeptLocal dept);
   public Collection getProjects();
   public void    setProjects(Collection projects);
   /**
    * Employees who report to this one. HrBean reads this as a manager's direct reports.
    */
   public Collection getDirects();
   public void    setDirects(Collection direct);
   /**
    * Null when the employee has no manager; HrBean then also returns null.
    */
   public EmpLocal   getManager();
   public void    setManager(EmpLocal manager);
}

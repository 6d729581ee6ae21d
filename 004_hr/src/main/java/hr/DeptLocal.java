package hr;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

/** This Department local interface is designed to be used with the 
 *  Department entity bean
 *  @see DeptBean
 *  @see Dept
 */
public interface DeptLocal extends EJBLocalObject {

   public  Integer getDeptNo();
   public  void    setDeptNo(Integer deptNo);
   public  String  getDeptName();
   public  void    setDeptName(String deptName);
   /**
    * Employees of this department as EmpLocal references. HrBean copies them into Emp values
    * before returning them.
    */
   public  Collection getEmployees();
   public  void    setEmployees(Collection employees);
}

/*
 * Entity bean for an employee whose number, name and salary are persistent fields and whose
 * address, phones, department, projects, directs and manager are relationships. All of them are
 * reached through abstract accessors the container implements, and HrBean uses them through
 * EmpLocal and EmpLocalHome.
 */
package hr;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

public abstract class EmpBean implements EntityBean {
   private EntityContext ectx;

   public EmpBean() {
   }

   public abstract Integer getEmpNo();
   public abstract void setEmpNo(Integer empNo);

   public abstract String getEmpName();
   public abstract void setEmpName(String empName);

   public abstract Float getSalary();
   public abstract void setSalary(Float salary);

   public abstract AddressLocal getAddress();
   public abstract void setAddress(AddressLocal addressLocal);

   public abstract Collection getPhones();
   public abstract void setPhones(Collection phones);

   public abstract DeptLocal getDept();
   public abstract void setDept(DeptLocal Dept);

   public abstract Collection getProjects();
   public abstract void setProjects(Collection projects);

   public abstract Collection getDirects();
   public abstract void setDirects(Collection directs);

   public abstract EmpLocal getManager();
   public abstract void setManager(EmpLocal manager);

   /**
    * Only number, name and salary are taken from the Emp value, and no relationship is set here.
    * HrBean links them in later calls, for example setEmpAddress, setEmpDepartment or
    * setEmpManager, once the employee exists.
    */
   public Integer ejbCreate(Emp emp) 
      throws CreateException {
      setEmpNo(emp.getEmpNo());
      setEmpName(emp.getEmpName());
      setSalary(emp.getSalary());
      return null;
   }

   public void ejbPostCreate(Emp emp)
      throws CreateException { }

   public void ejbStore() { }

   public void ejbLoad() { }

   public void ejbRemove() { }

   public void ejbActivate() { }

   public void ejbPassivate() { }

   public void setEntityContext(EntityContext ectx) {
     this.ectx = ectx;
   }

   public void unsetEntityContext() {
      this.ectx = null;
   }
}

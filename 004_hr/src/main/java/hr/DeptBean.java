/*
 * Entity bean for a department whose number, name and employee collection are reached only through
 * abstract accessors, which the container implements for container-managed persistence. Its
 * lifecycle callbacks do no work of their own.
 */
package hr;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

public abstract class DeptBean implements EntityBean {
   private EntityContext ectx;

   public DeptBean() {
   }

   public abstract Integer getDeptNo();
   public abstract void setDeptNo(Integer deptNo);
   public abstract String getDeptName();
   public abstract void setDeptName(String deptName);
   public abstract Collection getEmployees();
   public abstract void setEmployees(Collection employees);

   /**
    * Copies only number and name from the Dept value and returns null, as container-managed beans
    * do, so the key comes from the persistent number field. Employees are not linked here; they
    * are attached later through the relationship.
    */
   public Integer ejbCreate(Dept dept) 
      throws CreateException {

      setDeptNo(dept.getDeptNo());
      setDeptName(dept.getDeptName());
      return null;
   }

   public void ejbPostCreate(Dept dept)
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

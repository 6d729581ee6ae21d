/*
 * Carries out the HR operations that HrLocal and HrRemote declare, as a session bean working
 * through the local homes of the department, employee, project, address and phone entity beans.
 * ejbCreate must run first: it looks each home up by its java:comp/env name and stores it in a
 * static field, and every business method then finds or creates entities through those homes. Read
 * methods copy entity state into new Dept, Emp, Project, Address and Phone values. Write methods
 * copy values back or add entity references to relationship collections, and the instance fields
 * act as scratch variables that each call overwrites.
 */
package hr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class HrBean implements SessionBean {
   public SessionContext sctx = null;
   /**
    * Static, so each ejbCreate replaces the context shared by every instance.
    */
   private static Context nctx = null; 

   /* init vars for EmpBean */
   public final static String empBean = "java:comp/env/EmpBean"; 
   /**
    * Static like the other home fields, so the homes found by the latest ejbCreate serve every
    * instance; the assignments through this. in ejbCreate still write these static fields.
    */
   public static EmpLocalHome empHome = null; 
   /**
    * Scratch reference that each method assigns before reading, so no value is carried from one
    * call to the next.
    */
   public transient EmpLocal empLocal = null;
   public transient EmpLocal mgrLocal = null;
   public Emp emp = null;
   public Emp mgr = null;

   /* init vars for DeptBean */
   public final static String deptBean = "java:comp/env/DeptBean"; 
   public static DeptLocalHome deptHome = null; 
   public transient DeptLocal deptLocal = null;
   public Dept dept = null;

   /* init vars for ProjectBean */
   public final static String projectBean = "java:comp/env/ProjectBean"; 
   public static ProjectLocalHome projectHome = null; 
   public transient ProjectLocal projectLocal = null;
   public Project project = null;

   /* init vars for AddressBean */
   public final static String addressBean = "java:comp/env/AddressBean"; 
   public static AddressLocalHome addressHome = null; 
   public transient AddressLocal addressLocal = null;
   public Address address = null;

   /* init vars for PhoneBean */
   public final static String phoneBean = "java:comp/env/PhoneBean"; 
   public static PhoneLocalHome phoneHome = null; 
   public transient PhoneLocal phoneLocal = null;
   public Phone phone = null;

   public HrBean() { }

   public void ejbCreate() 
    throws CreateException {
      try {
         // Every lookup below needs this context, so a NamingException from here or from any
         // lookup aborts creation as a CreateException with the naming message.
         nctx = new InitialContext();

         // Each home is found in four steps: look up the name, load the interface class through
         // classForName, narrow the lookup result to that class, then cast. The conditional fills
         // the static Class cache only while it is null, so later creations reuse the loaded
         // class.
         this.deptHome = (DeptLocalHome)
             javax.rmi.PortableRemoteObject.narrow(
                 nctx.lookup(deptBean), deptLocalHomeClass == null ? 
          deptLocalHomeClass = 
          classForName("hr.DeptLocalHome") : deptLocalHomeClass);
         this.empHome = (EmpLocalHome)
             javax.rmi.PortableRemoteObject.narrow(
                 nctx.lookup(empBean), empLocalHomeClass == null ? 
          empLocalHomeClass = 
          classForName("hr.EmpLocalHome") : empLocalHomeClass);
         this.projectHome = (ProjectLocalHome) 
             javax.rmi.PortableRemoteObject.narrow(
                 nctx.lookup(projectBean), projectLocalHomeClass == null ? 
          projectLocalHomeClass = 
          classForName("hr.ProjectLocalHome") : projectLocalHomeClass);
         this.addressHome = (AddressLocalHome) 
             javax.rmi.PortableRemoteObject.narrow(
                 nctx.lookup(addressBean), addressLocalHomeClass == null ?
          addressLocalHomeClass = 
          classForName("hr.AddressLocalHome") : addressLocalHomeClass);
         this.phoneHome = (PhoneLocalHome)
             javax.rmi.PortableRemoteObject.narrow(
                 nctx.lookup(phoneBean), phoneLocalHomeClass == null ? 
          phoneLocalHomeClass = 
          classForName("hr.PhoneLocalHome") : phoneLocalHomeClass);

      } catch (NamingException e) {
         throw new CreateException("HrBean.ejbPostCreate(): " + 
             e.getMessage());
      }
   }

   public void ejbPostCreate() 
      throws CreateException {
   }
 
   public void addDept(Dept dept) 
      throws CreateException {
      // DeptBean.ejbCreate copies the number and name from this value, and any CreateException
      // propagates unchanged.
      deptLocal = deptHome.create(dept);
   }

   public void removeDept(Dept dept) 
      throws RemoveException {
      try {
         deptLocal = deptHome.findByPrimaryKey(dept.getDeptNo());
      } catch (FinderException e) {
         // This method declares only RemoveException, so a failed lookup, such as an unknown
         // department number, is rethrown as one with the same message.
         throw new RemoveException(e.getMessage());
      }
      deptLocal.remove();
   }

   public void setDept(Dept dept) 
      throws FinderException {
      // Only the name is written; the number is the key that found the entity, so it cannot be
      // changed by this method.
      deptLocal = deptHome.findByPrimaryKey(dept.getDeptNo());
      deptLocal.setDeptName(dept.getDeptName());
   }

   public Collection getDepts()
      throws FinderException {
      ArrayList depts = new ArrayList();
      // Each entity becomes a new Dept holding only number and name, so callers get plain values
      // instead of local references. An empty findAll result gives an empty list.
      Collection deptLocals = deptHome.findAll();
      for(Iterator i = deptLocals.iterator(); i.hasNext(); ) {
         deptLocal = (DeptLocal)i.next();
         dept = new Dept(deptLocal.getDeptNo(), deptLocal.getDeptName());
         depts.add(dept);
      }
      return(depts);
   }

   public Collection getDeptEmployees(Dept dept)
      throws FinderException {
      ArrayList emps = new ArrayList();
      Collection empLocals;
      deptLocal = deptHome.findByPrimaryKey(dept.getDeptNo());
      // Each employee in the department's relationship becomes an Emp with number, name and
      // salary; address, phones, projects and manager are not copied.
      empLocals = deptLocal.getEmployees();
      for(Iterator i = empLocals.iterator(); i.hasNext(); ) {
         empLocal = (EmpLocal)i.next();
         emp = new Emp(empLocal.getEmpNo(),
                       empLocal.getEmpName(),
                       empLocal.getSalary());
            emps.add(emp);
      }
      return(emps);
   }

   public void addEmp(Emp emp) 
      throws CreateException {
      empLocal = empHome.create(emp);
   }

   public void removeEmp(Emp emp) 
      throws RemoveException {
      try {
         empLocal = empHome.findByPrimaryKey(emp.getEmpNo());
      } catch (FinderException e) {
         throw new RemoveException(e.getMessage());
      }
      empLocal.remove();
   }

   public void setEmp(Emp emp) 
      throws FinderException {
      empLocal = empHome.findByPrimaryKey(emp.getEmpNo());
      empLocal.setEmpName(emp.getEmpName());
      empLocal.setSalary(emp.getSalary());
   }

   public Collection getEmps()
      throws FinderException {
      ArrayList emps = new ArrayList();
      Collection empLocals = empHome.findAll();
      for(Iterator i = empLocals.iterator(); i.hasNext(); ) {
         empLocal = (EmpLocal)i.next();
         emp = new Emp(empLocal.getEmpNo(),
                       empLocal.getEmpName(), 
                       empLocal.getSalary());
         emps.add(emp);
      }
      return(emps);
   }

   public Address getEmpAddress(Emp emp)
      throws FinderException {

      empLocal = empHome.findByPrimaryKey(emp.getEmpNo());
      addressLocal = empLocal.getAddress();
      // An employee with no linked address yields null, not an empty Address.
      if (addressLocal == null) return (null);
      address = new Address(addressLocal.getStreet(), 
                            addressLocal.getCity(),
                            addressLocal.getState(), 
                            addressLocal.getZip());
      return(address);
   }

   public void setEmpAddress(Emp emp, Address address)
      throws FinderException {
      empLocal = empHome.findByPrimaryKey(emp.getEmpNo());
      addressLocal = empLocal.getAddress();
      // With no address yet, a new Address entity is created from the argument, and a
      // CreateException is rethrown as FinderException, the only checked exception this method
      // declares. Otherwise the existing entity is updated field by field and keeps its identity.
      if (addressLocal == null) {
         try {
            addressLocal = addressHome.create(address);
         } catch (CreateException e) {
            throw new FinderException(e.getMessage());
         }
      } else {
         addressLocal.setStreet(address.getStreet());
         addressLocal.setCity(address.getCity());
         addressLocal.setState(address.getState());
         addressLocal.setZip(address.getZip());
      }
      // Runs in both branches: for a new address it attaches it to the employee, and for an
      // existing one it sets the same reference again.
      empLocal.setAddress(addressLocal);
   }

   public Dept getEmpDepartment(Emp emp)
      throws FinderException {
      empLocal = empHome.findByPrimaryKey(emp.getEmpNo());
      deptLocal = empLocal.getDept();
      if (deptLocal == null) return(null);
      dept = new Dept(deptLocal.getDeptNo(),deptLocal.getDeptName());
      return(dept);
   }

   public void setEmpDepartment(Emp emp, Dept dept)
      throws FinderException {
      empLocal = empHome.findByPrimaryKey(emp.getEmpNo());
      // Both lookups finish before the link changes, so an unknown employee or department number
      // throws FinderException and leaves the current department in place.
      deptLocal = deptHome.findByPrimaryKey(dept.getDeptNo());
      empLocal.setDept(deptLocal);
   }

   public Collection getEmpProjects(Emp emp) 
      throws FinderException {
      ArrayList projects = new ArrayList();
      Collection projectLocals;
      empLocal = empHome.findByPrimaryKey(emp.getEmpNo());
      projectLocals = empLocal.getProjects();
      for(Iterator i = projectLocals.iterator(); i.hasNext(); ) {
         projectLocal = (ProjectLocal)i.next();
         project = new Project(projectLocal.getProjectNo(),
                               projectLocal.getProjectName());
         projects.add(project);
      }
      return(projects);
   }

   public void setEmpProjects(Emp emp, Collection projects)
      throws FinderException {
      empLocal = empHome.findByPrimaryKey(emp.getEmpNo());
      // Projects are appended to the live relationship collection, not replaced: linked projects
      // stay and an empty argument changes nothing. An unknown project number throws
      // FinderException after the earlier projects in the loop were already added.
      Collection projectLocals = empLocal.getProjects();
      for (Iterator i = projects.iterator(); i.hasNext(); ) {
         project = (Project)i.next();
         projectLocal = 
             projectHome.findByPrimaryKey(project.getProjectNo());
         projectLocals.add(projectLocal);
      }  
   }

   public Collection getEmpPhones(Emp emp)
      throws FinderException {
      ArrayList phones = new ArrayList();
      Collection phoneLocals;
      empLocal = empHome.findByPrimaryKey(emp.getEmpNo());
      phoneLocals = empLocal.getPhones();
      for(Iterator i = phoneLocals.iterator(); i.hasNext(); ) {
         phoneLocal = (PhoneLocal)i.next();
         phone = new Phone(phoneLocal.getPhoneNo(), 
                           phoneLocal.getPhoneType());
         phones.add(phone);
      }  
      return(phones);
   }

   public void setEmpPhones(Emp emp, Collection phones)
      throws FinderException {
      empLocal = empHome.findByPrimaryKey(emp.getEmpNo());
      Collection phoneLocals = empLocal.getPhones();
      for (Iterator i = phones.iterator(); i.hasNext(); ) {
         phone = (Phone)i.next();
         try {
            // A new Phone entity is created for every element on each call, so passing the same
            // phones twice asks the home to create them again; a CreateException surfaces as
            // FinderException.
            phoneLocal = phoneHome.create(phone);
         } catch (CreateException e) {
            throw new FinderException(e.getMessage());
         }
         // Adding to the collection returned by getPhones is what links the new phone to the
         // employee.
         phoneLocals.add(phoneLocal);
      }  
   }

   public Emp getEmpManager(Emp emp)
      throws FinderException {
      empLocal = empHome.findByPrimaryKey(emp.getEmpNo());
      mgrLocal = empLocal.getManager();
      // Returns null when no manager is linked.
      if (mgrLocal == null) return(null);
      mgr = new Emp(mgrLocal.getEmpNo(), 
                    mgrLocal.getEmpName(), 
                    mgrLocal.getSalary());
      return(mgr);
   }

   public void setEmpManager(Emp emp, Emp mgr)
      throws FinderException {
      empLocal = empHome.findByPrimaryKey(emp.getEmpNo());
      // The manager is another employee found through the same home, and both numbers must exist
      // before the link is set.
      mgrLocal = empHome.findByPrimaryKey(mgr.getEmpNo());
      empLocal.setManager(mgrLocal);
   }

   public Collection getMgrDirects(Emp mgr)
      throws FinderException {
      ArrayList directs = new ArrayList();
      Collection empLocals;
      mgrLocal = empHome.findByPrimaryKey(mgr.getEmpNo());
      empLocals = mgrLocal.getDirects();
      for(Iterator i = empLocals.iterator(); i.hasNext(); ) {
         empLocal = (EmpLocal)i.next();
         emp = new Emp(empLocal.getEmpNo(), 
                       empLocal.getEmpName(), 
                       empLocal.getSalary());
         directs.add(emp);
      }  
      return(directs);
   }

   public void setMgrDirects(Emp mgr, Collection directs)
      throws FinderException {
      mgrLocal = empHome.findByPrimaryKey(mgr.getEmpNo());
      // Directs are appended to the manager's existing collection after each is looked up by
      // number, so one unknown number stops the loop with the earlier directs already added.
      Collection empLocals = mgrLocal.getDirects();
      for (Iterator i = directs.iterator(); i.hasNext(); ) {
         emp = (Emp)i.next();
         empLocal = empHome.findByPrimaryKey(emp.getEmpNo());
         empLocals.add(empLocal);
      }  
   }

   public void addProject(Project project) 
      throws CreateException {
      projectLocal = projectHome.create(project);
   }

   public void removeProject(Project project) 
      throws RemoveException {
      try {
         projectLocal = 
             projectHome.findByPrimaryKey(project.getProjectNo());
      } catch (FinderException e) {
         throw new RemoveException(e.getMessage());
      }   
      projectLocal.remove();
   }   

   public void setProject(Project project) 
      throws FinderException {
      projectLocal = 
          projectHome.findByPrimaryKey(project.getProjectNo());
      projectLocal.setProjectName(project.getProjectName());
   }   

   public Collection getProjects() 
      throws FinderException {
      ArrayList projects = new ArrayList();
      Collection projectLocals = projectHome.findAll();
      for (Iterator i = projectLocals.iterator(); i.hasNext(); ) {
         projectLocal = (ProjectLocal)i.next();
         project = new Project(projectLocal.getProjectNo(), 
                               projectLocal.getProjectName());
         projects.add(project);
      }   
      return(projects);
   }    

   public Collection getProjectEmployees(Project project) 
      throws FinderException {
      ArrayList emps = new ArrayList();
      Collection empLocals;
      projectLocal = 
          projectHome.findByPrimaryKey(project.getProjectNo());
      empLocals = projectLocal.getEmployees();
      for(Iterator i = empLocals.iterator(); i.hasNext(); ) {
         empLocal = (EmpLocal)i.next();
         emp = new Emp(empLocal.getEmpNo(), 
                       empLocal.getEmpName(), 
                       empLocal.getSalary());
         emps.add(emp);
      }  
      return(emps);
   }

   public void setProjectEmployees(Project project, Collection emps)
      throws FinderException {
      projectLocal = projectHome.findByPrimaryKey(project.getProjectNo());
      // Same append-only pattern as setEmpProjects, seen from the project side; only each Emp's
      // number is used.
      Collection empLocals = projectLocal.getEmployees();
      for (Iterator i = emps.iterator(); i.hasNext(); ) {
         emp = (Emp)i.next();
         empLocal = empHome.findByPrimaryKey(emp.getEmpNo());
         empLocals.add(empLocal);
      }  
   }

   public void setSessionContext(SessionContext sctx) {
      this.sctx = sctx;
   }

   public void unsetSessionContext() {
      this.sctx = null;
   }

   public void ejbRemove() { }

   public void ejbActivate() { }

   public void ejbPassivate() { }

   /* loads the home interface classes used by ejbCreate() */
   static Class classForName(String className) {
      // A missing class becomes NoClassDefFoundError, an Error that the NamingException handler in
      // ejbCreate does not catch, so it is not turned into a CreateException.
      try { 
         return Class.forName(className); 
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * Caches of the loaded home interface classes, filled by the first ejbCreate and null until
    * then.
    */
   static Class deptLocalHomeClass; 
   static Class empLocalHomeClass; 
   static Class projectLocalHomeClass; 
   static Class addressLocalHomeClass; 
   static Class phoneLocalHomeClass; 
}

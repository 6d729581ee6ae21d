package sylevo;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.DuplicateKeyException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

/**
 * Container-managed Employee entity bean (empNo, empName, salary) behind EmployeeHome and
 * Employee. The container implements the abstract accessors and stores the fields.
 */
public abstract class EmployeeBean implements EntityBean {
    private EntityContext ectx;

    public abstract Integer getEmpNo();
    public abstract void setEmpNo(Integer empNo);

    public abstract String getEmpName();
    public abstract void setEmpName(String empName);

    public abstract Float getSalary();
    public abstract void setSalary(Float salary);

    /**
     * A number already taken raises DuplicateKeyException here, so the client gets a
     * CreateException instead of a failed commit.
     */
    public EmployeePK ejbCreate(Integer empNo, String empName, Float salary)
        throws CreateException {
        try {
            ((EmployeeHome) ectx.getEJBHome()).findByPrimaryKey(new EmployeePK(empNo));
            throw new DuplicateKeyException("Entity already exists: " + empNo);
        } catch (ObjectNotFoundException e) {
            // the number is free
        } catch (FinderException | RemoteException e) {
            throw new CreateException(e.getMessage());
        }
        setEmpNo(empNo);
        setEmpName(empName);
        setSalary(salary);
        // The container builds the key from the CMP fields.
        return null;
    }

    public void ejbPostCreate(Integer empNo, String empName, Float salary) {
    }

    public void ejbStore() {
    }

    public void ejbLoad() {
    }

    public void ejbRemove() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    public void setEntityContext(EntityContext ectx) {
        this.ectx = ectx;
    }

    public void unsetEntityContext() {
        this.ectx = null;
    }
}

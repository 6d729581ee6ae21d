/*
 * Remote client view of an employee bean, where each read or write of number, name or salary is a
 * remote call that may throw RemoteException.
 */
package sylevo;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface Employee extends EJBObject {
    public Integer getEmpNo() throws RemoteException;
    public String getEmpName() throws RemoteException;
    public Float getSalary() throws RemoteException;
    public void setEmpNo(Integer EmpNo) throws RemoteException;
    public void setEmpName(String EmpName) throws RemoteException;
    public void setSalary(Float Salary) throws RemoteException;
}

/*
 * Remote EJB component interface through which a client reads and changes an employee's number,
 * name and salary; each call can throw RemoteException.
 */
package ralvetec;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface Employee extends EJBObject {

    public Integer getEmpNo() throws RemoteException;
    public void setEmpNo(Integer empno) throws RemoteException;
	
    public String getEmpName() throws RemoteException;
    public void setEmpName(String ename) throws RemoteException;
	
    public Float getSalary() throws RemoteException;
    public void setSalary(Float salary) throws RemoteException;

}

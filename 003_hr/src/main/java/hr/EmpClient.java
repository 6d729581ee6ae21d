/*
 * Runs an interactive console loop that reads and edits employees and their related data through a
 * remote HR component. run looks up the home object and creates one remote reference held in a
 * static field. It then maps each command letter to remote calls built from Emp values typed at
 * the prompt. Edit first updates the employee's own fields and then offers four optional
 * follow-ups in a fixed order: address, phones, department and manager, each sent by its own call
 * with the same Emp. Join reads back those relations plus projects and direct reports, and any
 * caught exception ends the loop.
 */
package hr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class EmpClient {

	private static Context nctx = null;
	public static final String hrBean = "java:comp/env/ejb/Hr";
	public static HrRemoteHome hrHome = null;
	public static HrRemote hrRemote = null;

    public static void main(String[] args) {
        new EmpClient().run ();
    }

    public void run( ) {
		System.out.println("EmpClient.main(): client started...");
		try {
			nctx = new InitialContext();
			// narrow converts the RMI-IIOP stub to the home interface type, which a plain cast
			// cannot do for such stubs.
			hrHome = (HrRemoteHome)PortableRemoteObject.narrow(
				nctx.lookup(hrBean), HrRemoteHome.class);
			if (hrHome != null) {
				System.out.println("EmpClient.main(): got hrHome");
			}
			hrRemote = hrHome.create();
			if (hrRemote != null) {
				System.out.println("EmpClient.main(): got hrRemote");
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in) );
			while (true) {
				System.out.print("[L]ist| [A]dd | [E]dit | [D]elete | | [J]oin | [Q]uit: ");
				System.out.flush();
				String action = in.readLine();
				if ( action.length() == 0 || action.toUpperCase().charAt(0) == 'Q') break; 
				Integer empNo;
				String empName;
				Float salary;
				// The letter is upper-cased, so e and E are treated the same; an unmatched letter
				// falls through to the next prompt.
				switch (action.toUpperCase().charAt(0)) {
					case 'A':
						System.out.print("Enter integer value for empNo: ");
						System.out.flush();
						empNo = new Integer(in.readLine());
						System.out.print("Enter string value for empName: ");
						System.out.flush();
						empName = in.readLine();
						System.out.print("Enter float value for salary: ");
						System.out.flush();
						// new Float accepts text such as 1234.5; anything it cannot parse throws
						// NumberFormatException and ends run.
						salary = new Float(in.readLine());
						Emp emp = new Emp(empNo,empName,salary);
						hrRemote.addEmp(emp);
						System.out.println("EmpClient.main(): created emp " + empNo);
					break;
					case 'D':
						System.out.print("Enter integer value for empNo: ");
						System.out.flush();
						empNo = new Integer(in.readLine());
						// Only the number is set; the name and salary are null.
						emp = new Emp(empNo,null,null);
						hrRemote.removeEmp(emp);
						System.out.println("EmpClient.main(): removed " + empNo);
					break;
					case 'E':
						System.out.print("Enter integer value for empNo: ");
						System.out.flush();
						empNo = new Integer(in.readLine());
						System.out.print("Enter string value for empName: ");
						System.out.flush();
						empName = in.readLine();
						System.out.print("Enter float value for salary: ");
						System.out.flush();
						salary = new Float(in.readLine());
						emp = new Emp(empNo,empName,salary);
						// setEmp runs before any of the follow-up questions, so the new name and
						// salary are sent even if every follow-up is answered No.
						hrRemote.setEmp(emp);
						System.out.println("EmpClient.main(): edited " + empNo);
						System.out.print("Edit emp address [Y]es | [N]o: ");
						action = in.readLine();
						// An empty answer becomes Q, which matches no case, so the address call is
						// skipped just as it is for N.
						if ( action.length() == 0 ) action="Q";
						switch (action.toUpperCase().charAt(0)) {
						case 'Y':
							System.out.print("Enter string value for street: ");
							System.out.flush();
							String street = in.readLine();
							System.out.print("Enter string value for city: ");
							System.out.flush();
							String city = in.readLine();
							System.out.print("Enter string value for state: ");
							System.out.flush();
							String state = in.readLine();
							System.out.print("Enter string value for zip: ");
							System.out.flush();
							String zip = in.readLine();
							// The four address fields are passed as typed; an empty line gives an
							// empty string, not null.
							Address address = new Address(street,city,state,zip);
							hrRemote.setEmpAddress(emp,address);
							System.out.println("EmpClient.main(): edited " + empNo);
						break;
						}
						System.out.print("Edit emp phones [Y]es | [N]o: ");
						action = in.readLine();
						if ( action.length() == 0 ) action="N";
						switch (action.toUpperCase().charAt(0)) {
						case 'Y':
							// The phones are gathered locally and sent in one call after the loop,
							// so no remote call is made per phone; pressing Enter at the first
							// number sends an empty collection.
							Collection phones = new ArrayList();
							// an empty phone number ends the list
							while(true) {
								System.out.print("Enter string value for phoneNo: ");
								System.out.flush();
								// The number is also stored in action so the emptiness test below
								// can check it; the phoneType prompt is reached only for a
								// non-empty number.
								String phoneNo = action = in.readLine();
								if ( action.length() == 0 ) break;
								System.out.print("Enter string value for phoneType: ");
								System.out.flush();
								String phoneType = in.readLine();
								Phone phone = new Phone(phoneNo,phoneType);
								phones.add(phone);
								System.out.println("Enter another or return to conclude list");
							}
							hrRemote.setEmpPhones(emp,phones);
							System.out.println("EmpClient.main(): edited " + empNo);
						break;
						}
						System.out.print("Edit emp department [Y]es | [N]o: ");
						action = in.readLine();
						if ( action.length() == 0 ) action="N";
						switch (action.toUpperCase().charAt(0)) {
						case 'Y':
							System.out.print("Enter integer value for deptNo: ");
							System.out.flush();
							Integer deptNo = new Integer(in.readLine());
							Dept dept = new Dept(deptNo,null);
							// Only the department number is sent; its name stays null.
							hrRemote.setEmpDepartment(emp,dept);
							System.out.println("EmpClient.main(): edited " + empNo);
						break;
						}
						System.out.print("Edit emp manager [Y]es | [N]o: ");
						action = in.readLine();
						if ( action.length() == 0 ) action="N";
						switch (action.toUpperCase().charAt(0)) {
						case 'Y':
							System.out.print("Enter integer value for mgrNo: ");
							System.out.flush();
							Integer mgrNo = new Integer(in.readLine());
							// The manager is named by number alone, in an Emp with a null name and
							// salary.
							Emp mgr = new Emp(mgrNo,null,null);
							hrRemote.setEmpManager(emp,mgr);
							System.out.println("EmpClient.main(): edited " + empNo);
						break;
						}
					// This break ends case E; the earlier breaks only leave the inner Yes
					// switches.
					break;
					case 'J':
						System.out.print("Enter integer value for empNo: ");
						System.out.flush();
						empNo = new Integer(in.readLine());
						emp = new Emp(empNo,null,null);
						// Each related value is fetched by its own remote call with the same
						// key-only Emp. The address and manager may come back null and are then
						// printed as null, while the collections are sized and listed.
						Address address = hrRemote.getEmpAddress(emp);
						if (address == null) {
							System.out.println("EmpClient.main(): address = null"); 
						} else {
							System.out.println("EmpClient.main(): address = " + address.getAddress());
						}
						Collection phones = hrRemote.getEmpPhones(emp);
						System.out.println("EmpClient.main(): phones = " + phones.size());
						Iterator iterator = phones.iterator();
						int i = 0;
						while (iterator.hasNext()) {
							Phone phone = (Phone)iterator.next();
							System.out.println("row-" + i++ + " " + phone.getPhone());
						}
						Dept dept = hrRemote.getEmpDepartment(emp);
						if (dept == null) {
							System.out.println("EmpClient.main(): dept = null");
						} else {
							System.out.println("EmpClient.main(): dept = " + dept.getDeptNo() + " " + dept.getDeptName());
						}
						Collection projects = hrRemote.getEmpProjects(emp);
						System.out.println("EmpClient.main(): projects = " + projects.size());
						iterator = projects.iterator();
						i = 0;
						while (iterator.hasNext()) {
							Project project = (Project)iterator.next();
							System.out.println("row-" + i++ + " " + project.getProjectNo() + " " + project.getProjectName());
						}
						Emp mgr = hrRemote.getEmpManager(emp);
						if (mgr == null) {
							System.out.println("EmpClient.main(): mgr = null");
						} else {
							System.out.println("EmpClient.main(): mgr = " + mgr.getEmpNo() + " " + mgr.getEmpName());
						}
						Collection directs = hrRemote.getMgrDirects(emp);
						System.out.println("EmpClient.main(): directs = " + directs.size());
						iterator = directs.iterator();
						i = 0;
						while (iterator.hasNext()) {
							// The loop reuses emp, which is not read again after this case.
							emp = (Emp)iterator.next();
							System.out.println("row-" + i++ + " " + emp.getEmpNo() + " " + emp.getEmpName());
						}
					break;
					case 'L':
						Collection emps = hrRemote.getEmps();
						iterator = emps.iterator();
						i = 0;
						while (iterator.hasNext()) {
							emp = (Emp)iterator.next();
							// L prints the number, name and salary on each row, such as row-0 and
							// then row-1, followed by the total count.
							System.out.println("row-" + i++ + " " + emp.getEmpNo() + " " + emp.getEmpName() + " " + emp.getSalary());
						}
						System.out.println("EmpClient.main(): found " + emps.size());
					break;
				}
			}
		} catch (NumberFormatException e) {
			// Any exception caught here ends run; under HrClient the outer menu then resumes.
			System.err.println("NumberFormatException: " + e.getMessage());
		} catch (RemoteException e) {
			System.err.println("RemoteException: " + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			System.err.println("IOException: " + e.getMessage());
		} catch (NamingException e) {
			System.err.println("NamingException: " + e.getMessage());
		} catch (CreateException e) {
			System.err.println("CreateException: " + e.getMessage());
		} catch (RemoveException e) {
			System.err.println("RemoveException: " + e.getMessage());
		} catch (FinderException e) {
			System.err.println("FinderException: " + e.getMessage());
		} catch (NullPointerException e) {
			System.err.println("NullPointerException: " + e.getMessage());
			e.printStackTrace();
		}
    }

}

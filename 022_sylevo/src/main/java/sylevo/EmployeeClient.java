/*
 * Interactive console client for an employee entity store. main looks up EmployeeHome through
 * JNDI, narrows it, and then loops over one-letter commands read from standard input to list, find
 * by name, add, edit or delete records through the home and the remote Employee interface. Passing
 * "test" as the first argument runs EmployeeClientTest instead and exits. The single try block
 * wraps the whole loop, so any handled exception ends the session with a one-line message on
 * standard error.
 */
package sylevo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Iterator;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class EmployeeClient {

	public static void main(String[] args) {
		// The length check guards args[0]; after the scripted run, exit(0) keeps the interactive
		// loop from starting.
		if (args.length != 0 && args[0].equals("test")) {
			(new EmployeeClientTest()).runtest();
			System.exit(0);
		}

		System.out.println("EmployeeClient.main(): client started...");
		try {
			// get employee bean from naming service
			Context initial = new InitialContext();
			Object objref = initial.lookup("java:comp/env/EmployeeBean");
			System.out.println("EmployeeClient.main(): bean found...");
			// Remote references are narrowed rather than cast, because PortableRemoteObject.narrow
			// handles IIOP stubs that a plain cast may reject.
			EmployeeHome home = (EmployeeHome) PortableRemoteObject.narrow(
					objref, EmployeeHome.class);
			System.out.println("EmployeeClient.main(): home narrowed...");

			// read commands from standard input
			BufferedReader in = new BufferedReader(new InputStreamReader(
					System.in));
			while (true) {
				System.out.print("[L]ist| [A]dd | [E]dit | [D]elete | [F]ind | [Q]uit: ");
				System.out.flush();
				String input = in.readLine();
				// End of input (null), a blank line or any line starting with q or Q ends the
				// loop; the blank check must come first because charAt(0) on an empty string would
				// throw.
				if (input == null || input.length() == 0
						|| input.toUpperCase().charAt(0) == 'Q') {
					break; // quit
				}
				// Only the first character counts, so "list" and "L" both list; letters with no
				// case fall through and the prompt repeats.
				switch (input.toUpperCase().charAt(0)) {
				case 'L':
					{
					// list all records
					Collection recs = home.findAll();
					Iterator iter = recs.iterator();
					int row = 0;
					// Each finder element is narrowed before its getters are called; row counts
					// from 0, so three records print row-0 to row-2 and then "found 3".
					while (iter.hasNext()) {
						Employee r = (Employee) PortableRemoteObject.narrow(iter
								.next(), Employee.class);
						System.out.println("row-" + (row++) + " " + r.getEmpNo() + " "
								+ r.getEmpName() + " " + r.getSalary());
					}
					System.out.println("EmployeeClient.main(): found "
							+ recs.size());
					}
					break;
				case 'F':
					{
					// find records by name

					// read in employee name and exec
					System.out.print("Enter string value for empName: ");
					System.out.flush();
					String empName = in.readLine();
					// The name is passed to findByName unchanged, so how it matches is up to the
					// finder.
					Collection recs = home.findByName(empName);
					Iterator iter = recs.iterator();
					int row = 0;
					while (iter.hasNext()) {
						Employee r = (Employee) PortableRemoteObject.narrow(iter
								.next(), Employee.class);
						System.out.println("row-" + (row++) + " " + r.getEmpNo() + " "
								+ r.getEmpName() + " " + r.getSalary());
					}
					System.out.println("EmployeeClient.main(): found "
							+ recs.size());
					}
					break;
				case 'E':
					{
						Integer empNo;
					// find/edit record
					System.out.print("Enter integer value for empNo: ");
					System.out.flush();
					// A non-numeric key makes new Integer throw NumberFormatException, which
					// leaves the loop through the outer catch and ends the client; the salary
					// parse below behaves the same way.
					empNo = new Integer(in.readLine());
					System.out.print("Enter string value for empName: ");
					System.out.flush();
					String empName = in.readLine();
					System.out.print("Enter float value for salary: ");
					System.out.flush();
					Float salary = new Float(in.readLine());
					// When no record has the key, findByPrimaryKey throws FinderException and the
					// session ends; otherwise the two setters are separate remote calls.
					Employee rec = (Employee) PortableRemoteObject.narrow(home
							.findByPrimaryKey(new EmployeePK(empNo)),
							Employee.class);
					rec.setEmpName(empName);
					rec.setSalary(salary);
					System.out.println("EmployeeClient.main(): edited " + empNo);
					}
					break;
				case 'D':
					{
						Integer empNo;
					// remove record
					System.out.print("Enter integer value for empNo: ");
					System.out.flush();
					empNo = new Integer(in.readLine());
					// Removal goes through the home by primary key, so no remote reference is
					// fetched first.
					home.remove(new EmployeePK(empNo));
					System.out.println("EmployeeClient.main(): removed " + empNo);

					}
					break;
				case 'A':
					{
						Integer empNo;
					// add record
					System.out.print("Enter integer value for empNo: ");
					System.out.flush();
					empNo = new Integer(in.readLine());
					System.out.print("Enter string value for empName: ");
					System.out.flush();
					String empName = in.readLine();
					System.out.print("Enter float value for salary: ");
					System.out.flush();
					Float salary = new Float(in.readLine());
					// create takes the raw Integer key, while findByPrimaryKey and remove take it
					// wrapped in an EmployeePK.
					Employee rec = (Employee) PortableRemoteObject.narrow(home
							.create(empNo, empName, salary), Employee.class);
					System.out.println("EmployeeClient.main(): created " + empNo);
					}
					break;
				}
			}
		} catch (javax.ejb.CreateException error) {
			System.err.println("CreateException: " + error.getMessage());
		} catch (javax.ejb.RemoveException error) {
			System.err.println("RemoveException: " + error.getMessage());
		} catch (javax.ejb.FinderException error) {
			System.err.println("FinderException: " + error.getMessage());
		} catch (javax.naming.NamingException error) {
			System.err.println("NamingException: " + error.getMessage());
		} catch (java.rmi.RemoteException error) {
			System.err.println("RemoteException: " + error.getMessage());
		} catch (java.io.IOException error) {
			System.err.println("IOException: " + error.getMessage());
		} catch (java.lang.NumberFormatException error) {
			System.err.println("NumberFormatException: " + error.getMessage());
		}
	}
}

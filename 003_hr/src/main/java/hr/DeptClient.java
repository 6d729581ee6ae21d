/*
 * Runs an interactive console loop that edits departments through a remote HR component. run first
 * looks up the home object by its environment name and creates one remote reference from it. It
 * then reads one command letter per line and turns each into a single remote call built from Dept
 * values typed at the prompt. The lookup results go into static fields shared by every instance,
 * so each run replaces them. An empty line or Q ends the loop, and so does any exception caught at
 * the end, which prints a message and returns.
 */
package hr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class DeptClient {

	private static Context nctx = null;
	public static final String hrBean = "java:comp/env/ejb/Hr";
	public static HrRemoteHome hrHome = null;
	public static HrRemote hrRemote = null;

    public static void main(String[] args) {
        new DeptClient().run ();
    }

    public void run( ) {
		System.out.println("DeptClient.main(): client started...");
		try {
			nctx = new InitialContext();
			// narrow converts the looked-up RMI-IIOP stub to the home interface type, which such
			// stubs need instead of a plain cast.
			hrHome = (HrRemoteHome)PortableRemoteObject.narrow(
				nctx.lookup(hrBean), HrRemoteHome.class);
			if (hrHome != null) {
				System.out.println("DeptClient.main(): got hrHome");
			}
			// create asks the home for the remote reference that every menu action below calls; a
			// CreateException here ends run before the menu appears.
			hrRemote = hrHome.create();
			if (hrRemote != null) {
				System.out.println("DeptClient.main(): got hrRemote");
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in) );
			while (true) {
				System.out.print("[L]ist| [A]dd | [E]dit | [D]elete | | [J]oin | [Q]uit: ");
				System.out.flush();
				String action = in.readLine();
				// The input is upper-cased before the test, so q and Q both quit; a letter that
				// matches no case below just shows the menu again.
				if ( action.length() == 0 || action.toUpperCase().charAt(0) == 'Q') break; 
				Integer deptNo;
				String deptName;
				switch (action.toUpperCase().charAt(0)) {
					case 'A':
						System.out.print("Enter integer value for deptNo: ");
						System.out.flush();
						deptNo = new Integer(in.readLine());
						System.out.print("Enter string value for deptName: ");
						System.out.flush();
						deptName = in.readLine();
						Dept dept = new Dept(deptNo,deptName);
						hrRemote.addDept(dept);
						System.out.println("DeptClient.main(): created dept " + deptNo);
					break;
					case 'D':
						System.out.print("Enter integer value for deptNo: ");
						System.out.flush();
						deptNo = new Integer(in.readLine());
						// Only the number is filled in; the name stays null.
						dept = new Dept(deptNo,null);
						hrRemote.removeDept(dept);
						System.out.println("DeptClient.main(): removed " + deptNo);
					break;
					case 'E':
						System.out.print("Enter integer value for deptNo: ");
						System.out.flush();
						deptNo = new Integer(in.readLine());
						System.out.print("Enter string value for deptName: ");
						System.out.flush();
						deptName = in.readLine();
						dept = new Dept(deptNo,deptName);
						hrRemote.setDept(dept);
						System.out.println("DeptClient.main(): edited " + deptNo);
					break;
					case 'J':
						System.out.print("Enter integer value for deptNo: ");
						System.out.flush();
						deptNo = new Integer(in.readLine());
						dept = new Dept(deptNo,null);
						// J lists the employees returned for this department, numbering rows from
						// zero (for example row-0 and row-1 for two employees), then prints the
						// count.
						Collection emps = hrRemote.getDeptEmployees(dept);
						Iterator iterator = emps.iterator();
						int i = 0;
						while (iterator.hasNext()) {
							Emp emp = (Emp)iterator.next();
							System.out.println("row-" + i++ + " " + emp.getEmpNo() + " " + emp.getEmpName());
						}
						System.out.println("DeptClient.main(): found " + emps.size());
					break;
					case 'L':
						Collection depts = hrRemote.getDepts();
						iterator = depts.iterator();
						i = 0;
						while (iterator.hasNext()) {
							dept = (Dept)iterator.next();
							System.out.println("row-" + i++ + " " + dept.getDeptNo() + " " + dept.getDeptName());
						}
						System.out.println("DeptClient.main(): found " + depts.size());
					break;
				}
			}
		} catch (NumberFormatException e) {
			// A non-numeric deptNo such as abc ends up here and run returns, so under HrClient the
			// outer menu is shown again.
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

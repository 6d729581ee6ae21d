/*
 * Scripted round trip against the same EmployeeHome. It snapshots all records, creates employee 1,
 * tries a duplicate create, renames the record, finds it by the new name, removes it and then
 * compares record counts before and after. The order matters, since the edit, find and remove all
 * target the key created first. Results are printed rather than asserted, with < marking the
 * original rows and > the final ones.
 */
package sylevo;

import java.util.Collection;
import java.util.Iterator;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class EmployeeClientTest {

	public void runtest() {
		try {
			// get employee bean from naming service
			Context initial = new InitialContext();
			Object objref = initial.lookup("java:comp/env/EmployeeBean");
			EmployeeHome home = (EmployeeHome) PortableRemoteObject.narrow(
					objref, EmployeeHome.class);

			// get a snapshot of original data
			Collection orgs = home.findAll();

			// define test values
			Integer empNo1 = new Integer(1); // SCOTT
			Integer empNo2 = new Integer(2);
			EmployeePK pk1 = new EmployeePK(empNo1);
			EmployeePK pk2 = new EmployeePK(empNo2);
			String empName1 = "SCOTT";
			String empName2 = "SMITH";
			Float salary1 = new Float(1.0);
			Float salary2 = new Float(2.0);

			// add SCOTT
			System.out.println("Adding SCOTT ...");
			Employee rec = home.create(empNo1, empName1, salary1);

			// add SCOTT again
			System.out.println("Adding SCOTT again ...");
			// Any exception from the repeated create is caught here and printed as the expected
			// duplicate, so the run continues with rec still referring to the first entity.
			try {
				rec = home.create(empNo1, empName1, salary1);
			} catch (Exception error) {
				System.out.println("->Expected exception: Entity already exists");
			}

			// edit SCOTT to BILLY
			System.out.println("Editing to replace SCOTT with BILLY ...");
			// The record is fetched again by primary key before editing; only the name changes,
			// and the salary stays 1.0.
			rec = home.findByPrimaryKey(pk1);
			rec.setEmpName("BILLY");

			// find BILLY
			System.out.println("Find BILLY ...");
			Collection recs = home.findByName("BILLY");
			Iterator iter = recs.iterator();
			// Only the first match is read; if other records are also named BILLY, the finder
			// decides which one comes first.
			rec = (Employee) PortableRemoteObject.narrow(iter.next(),
					Employee.class);
			System.out.println(">" + "\t" + rec.getEmpNo() + "\t"
					+ rec.getEmpName() + "\t" + rec.getSalary());

			// remove BILLY
			System.out.println("Deleting SCOTT ...");
			home.remove(pk1);

			// verify
			System.out.println("Verifying original state ...");
			recs = home.findAll();
			// Only the counts are compared; the two listings that follow print every row so the
			// contents can be checked by eye.
			if (orgs.size() == recs.size()) {
				System.out.println("->Verify okay.");
			} else {
				System.out.println("->Verify failed.");
			}
			iter = orgs.iterator();
			while (iter.hasNext()) {
				rec = (Employee) PortableRemoteObject.narrow(iter.next(),
						Employee.class);
				System.out.println("<" + "\t" + rec.getEmpNo() + "\t"
						+ rec.getEmpName() + "\t" + rec.getSalary());
			}
			System.out.println("--");
			iter = recs.iterator();
			while (iter.hasNext()) {
				rec = (Employee) PortableRemoteObject.narrow(iter.next(),
						Employee.class);
				System.out.println(">" + "\t" + rec.getEmpNo() + "\t"
						+ rec.getEmpName() + "\t" + rec.getSalary());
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
		} catch (java.lang.NumberFormatException error) {
			System.err.println("NumberFormatException: " + error.getMessage());
		}
	}
}

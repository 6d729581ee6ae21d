/*
 * Interactive console client for the employee entity home. It looks the home up through JNDI and
 * narrows it, then loops: it reads a menu letter from standard input and runs list, add, edit,
 * delete or find against the home and the remote records it returns. Every exception handler sits
 * outside the loop, so any failure prints one line to standard error and ends the program. A first
 * argument of "test" runs the scripted EmployeeClientTest instead.
 */
package ralvetec;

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

public class EmployeeClient {
  public static void main (String[] args) {
    // Only the first argument is checked; with "test" the scripted run completes and exit(0) is
    // called, so the menu never starts.
    if (args.length != 0 && args[0].equals("test")) {
      new EmployeeClientTest ().runtest ();
      System.exit (0);
    }
    System.out.println ("EmployeeClient.main(): client started...");
    try {
      Context context = new InitialContext ();
      Object homeObject
          = context.lookup ("java:comp/env/EmployeeBean");
      System.out.println ("EmployeeClient.main(): bean found...");
      // The looked-up object may be a remote stub, so narrow is used to get a typed EmployeeHome
      // rather than a plain cast.
      EmployeeHome home
          = (EmployeeHome) PortableRemoteObject.narrow(
            homeObject, ralvetec.EmployeeHome.class);
      System.out.println ("EmployeeClient.main(): home narrowed...");
      BufferedReader in = new BufferedReader (
          new InputStreamReader (System.in));
      while (true) {
        System.out.print (
"[L]ist| [A]dd | [E]dit | [D]elete | [F]ind | [Q]uit: ");
        System.out.flush ();
        String action = in.readLine ();
        // End of input (readLine returns null) or a blank line ends the client just as Q does.
        if (action == null || action.length () == 0)
          return;
        // Only the first character counts, upper-cased, so "list", "l" and "L" all list; any other
        // letter matches no case and the menu is shown again.
        switch (action.toUpperCase ().charAt (0)) {
          case 'Q':
            return;

          case 'L':
            Collection recs = home.findAll ();
            int i = 0;
            for (Iterator iterator = recs.iterator ();
                iterator.hasNext ();) {
              // Each element of the finder collection is narrowed on its own before its getters
              // can be called.
              Employee rec = (Employee) PortableRemoteObject.narrow(
                iterator.next (), ralvetec.Employee.class);
              // Rows are numbered from 0 for each listing; every getter is a separate remote call.
              System.out.println ("row-"+(i++)+" "+
                  rec.getEmpNo ()+" "+
                  rec.getEmpName ()+" "+
                  rec.getSalary ()
                  );
            }
            System.out.println ("EmployeeClient.main(): found "
                +recs.size ());
            break;

          case 'A':
            System.out.print ("Enter integer value for empNo: ");
            System.out.flush ();
            // A non-numeric entry makes new Integer throw NumberFormatException, which is caught
            // outside the loop, so the session ends rather than prompting again.
            Integer empNo = new Integer (in.readLine ());
            System.out.print ("Enter string value for empName: ");
            System.out.flush ();
            String empName = in.readLine ();
            System.out.print ("Enter float value for salary: ");
            System.out.flush ();
            Float salary = new Float (in.readLine ());
            // Create adds the new record; a CreateException from it is caught outside the loop and
            // ends the session.
            Employee rec = (Employee) PortableRemoteObject.narrow(
              home.create (empNo, empName, salary),
              ralvetec.Employee.class);
            System.out.println ("EmployeeClient.main(): created "
                +empNo);
            break;

          case 'D':
            System.out.print ("Enter integer value for empNo: ");
            System.out.flush ();
            empNo = new Integer (in.readLine ());
            // Removal goes by the primary-key wrapper built from the typed number, not by a remote
            // reference.
            home.remove (new EmployeePK (empNo));
            System.out.println ("EmployeeClient.main(): removed "
                +empNo);
            break;

          case 'E':
            System.out.print ("Enter integer value for empNo: ");
            System.out.flush ();
            empNo = new Integer (in.readLine ());
            System.out.print ("Enter string value for empName: ");
            System.out.flush ();
            empName = in.readLine ();
            System.out.print ("Enter float value for salary: ");
            System.out.flush ();
            salary = new Float (in.readLine ());
            // The new values are read before the lookup, so an unknown number gives a
            // FinderException that discards them and ends the session.
            rec = (Employee) PortableRemoteObject.narrow(
              home.findByPrimaryKey (new EmployeePK (empNo)),
              ralvetec.Employee.class);
            // Name and salary are set in two separate remote calls.
            rec.setEmpName (empName);
            rec.setSalary (salary);
            System.out.println ("EmployeeClient.main(): edited "
                +empNo);
            break;

          case 'F':
            System.out.print ("Enter string value for empName: ");
            System.out.flush ();
            empName = in.readLine ();
            recs = home.findByName (empName);
            i = 0;
            for (Iterator iterator = recs.iterator ();
                iterator.hasNext ();) {
              rec = (Employee) PortableRemoteObject.narrow(
                iterator.next (), ralvetec.Employee.class);
              System.out.println ("row-"+(i++)+" "+
                  rec.getEmpNo ()+" "+
                  rec.getEmpName ()+" "+
                  rec.getSalary ()
                  );
            }
            System.out.println ("EmployeeClient.main(): found "
                +recs.size ());
            break;
        }
      }
    }
    catch (NumberFormatException e) {
      System.err.println("NumberFormatException: "+e.getMessage ());
    }
    catch (RemoteException e) {
      System.err.println("RemoteException: "+e.getMessage ());
    }
    catch (IOException e) {
      System.err.println("IOException: "+e.getMessage ());
    }
    catch (NamingException e) {
      System.err.println("NamingException: "+e.getMessage ());
    }
    catch (CreateException e) {
      System.err.println("CreateException: "+e.getMessage ());
    }
    catch (RemoveException e) {
      System.err.println("RemoveException: "+e.getMessage ());
    }
    catch (FinderException e) {
      System.err.println("FinderException: "+e.getMessage ());
    }
  }
}

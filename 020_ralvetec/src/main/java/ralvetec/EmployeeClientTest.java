/*
 * Scripted round trip against the employee home. It snapshots all records, creates key 1, checks
 * that a second create with that key is refused, renames the record, finds it by the new name,
 * removes it and compares the record count with the snapshot. It needs a store without key 1:
 * otherwise the first create throws and the outer handler ends the run.
 */
package ralvetec;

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

public class EmployeeClientTest {
  public void runtest () {
    try {
      Context context = new InitialContext ();
      Object homeObject
          = context.lookup ("java:comp/env/EmployeeBean");
      EmployeeHome home
          = (EmployeeHome) PortableRemoteObject.narrow(
            homeObject, ralvetec.EmployeeHome.class);

      // This snapshot is used at the end both for the count comparison and for the lines marked
      // "<".
      Collection orgs = home.findAll ();

      Integer i1=new Integer (1);
      Integer i2=new Integer (2);
      EmployeePK pk1 = new EmployeePK (i1);
      EmployeePK pk2 = new EmployeePK (i2);
      String s1 = "SCOTT";
      String s2 = "SMITH";
      Float f1=new Float (1.0);
      Float f2=new Float (2.0);

      System.out.println ("Adding SCOTT ...");
      Employee rec = (Employee) PortableRemoteObject.narrow(
        home.create (i1, s1, f1),
        ralvetec.Employee.class);

      System.out.println ("Adding SCOTT again ...");
      // A CreateException here is the expected outcome and is swallowed so the script goes on; if
      // this create instead succeeds, nothing is printed and the script still continues.
      try {
        rec = (Employee) PortableRemoteObject.narrow(
          home.create (i1, s1, f1),
          ralvetec.Employee.class);
      }
      catch (CreateException e) {
        System.out.println ("->Expected exception: Entity already exists");
      }
      System.out.println ("Editing to replace SCOTT with BILLY ...");
      rec = (Employee) PortableRemoteObject.narrow(
        home.findByPrimaryKey (pk1),
        ralvetec.Employee.class);
      // Only the name changes; the salary stays at 1.0.
      rec.setEmpName ("BILLY");

      System.out.println ("Find BILLY ...");
      Collection recs = home.findByName ("BILLY");
      Iterator iterator = recs.iterator ();
      // Only the first match is read and printed.
      rec = (Employee) PortableRemoteObject.narrow (
        iterator.next (), ralvetec.Employee.class);
      System.out.println (">\t"+
          rec.getEmpNo ()+"\t"+
          rec.getEmpName ()+"\t"+
          rec.getSalary ()
          );

      System.out.println ("Deleting SCOTT ...");
      // pk1 still identifies the renamed record, so this removes BILLY.
      home.remove (pk1);

      System.out.println ("Verifying original state ...");
      recs = home.findAll ();
      // Only counts are compared: 3 records before and 3 after prints "okay", even if the contents
      // differ.
      if (orgs.size () == recs.size ())
        System.out.println ("->Verify okay.");
      else
        System.out.println ("->Verify failed.");
      // Snapshot rows print with "<", current rows with ">", separated by "--", so the two lists
      // can be compared by eye.
      for (iterator = orgs.iterator ();
          iterator.hasNext ();) {
        rec = (Employee) PortableRemoteObject.narrow(
          iterator.next (), ralvetec.Employee.class);
        System.out.println ("<\t"+
            rec.getEmpNo ()+"\t"+
            rec.getEmpName ()+"\t"+
            rec.getSalary ()
            );
      }

      System.out.println ("--");

      for (iterator = recs.iterator ();
          iterator.hasNext ();) {
        rec = (Employee) PortableRemoteObject.narrow(
          iterator.next (), ralvetec.Employee.class);
        System.out.println (">\t"+
            rec.getEmpNo ()+"\t"+
            rec.getEmpName ()+"\t"+
            rec.getSalary ()
            );
      }
    }
    catch (NumberFormatException e) {
      System.err.println("NumberFormatException: "+e.getMessage ());
    }
    catch (RemoteException e) {
      System.err.println("RemoteException: "+e.getMessage ());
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

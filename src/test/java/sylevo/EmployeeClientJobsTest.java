/*
 * Types scripted answers into this package's Employee client through Console.run and checks the
 * captured output: a whole add, edit, list, find and delete session, the scripted
 * EmployeeClientTest run, and the errors for an unknown number.
 */
package sylevo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import hr.Console;

/** The sylevo Employee client, typed at, against this package's deployed Employee bean. */
class EmployeeClientJobsTest {

    @Test
    void menuAddsListsEditsFindsAndDeletes() {
        String out = Console.run(() -> EmployeeClient.main(new String[0]),
            "A", "21", "ALLEN", "1600", "E", "21", "ALLAN", "1700.5", "L", "F", "ALLAN", "D", "21", "F", "ALLAN", "Q");
        assertTrue(out.contains("created 21"), out);
        assertTrue(out.contains("edited 21"), out);
        // Row 0 carries the edited name and salary, so the find sees the edit; the later find
        // after the delete prints found 0.
        assertTrue(out.contains("row-0 21 ALLAN 1700.5\nEmployeeClient.main(): found 1\n"), out);
        assertTrue(out.contains("removed 21"), out);
        assertTrue(out.endsWith("found 0\n[L]ist| [A]dd | [E]dit | [D]elete | [F]ind | [Q]uit: "), out);
    }

    @Test
    void scriptedTestRunsThrough() {
        String out = Console.run(() -> new EmployeeClientTest().runtest());
        // The scripted run must hit a duplicate create, rejected with Entity already exists, and
        // list employee 1 as BILLY at 1.0.
        assertTrue(out.contains("->Expected exception: Entity already exists\n"), out);
        assertTrue(out.contains(">\t1\tBILLY\t1.0\n"), out);
        assertTrue(out.contains("->Verify okay.\n"), out);
    }

    @Test
    void editingOrDeletingAnUnknownNumberReportsTheFindersError() {
        String edit = Console.run(() -> EmployeeClient.main(new String[0]), "E", "29", "NOBODY", "1");
        String delete = Console.run(() -> EmployeeClient.main(new String[0]), "D", "29");
        assertTrue(edit.endsWith("Enter float value for salary: FinderException: sylevo/EmployeeBean : 29\n"), edit);
        // The container reports a missing entity on remove as java.rmi.NoSuchObjectException.
        assertTrue(delete.endsWith("Enter integer value for empNo: RemoteException: sylevo/EmployeeBean 29\n"), delete);
    }
}

/*
 * Drives each console client through Console.run with typed answers and checks what it printed.
 * Tests that need rows first create them through the clients, each with its own numbers, so the
 * runs do not share rows. Each answer list follows the client's prompts in order, and "Q" ends a
 * client or the top menu.
 */
package hr;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The hr console clients, typed at, against the deployed hr beans. */
class HrClientsTest {

    @Test
    void menuRunsTheThreeClientsInTurn() {
        // D, E and p each start a client that Q at once ends; p shows lowercase is accepted, and
        // the last Q leaves the menu.
        String out = Console.run(() -> new HrClient().run(), "D", "Q", "E", "Q", "p", "Q", "Q");
        assertTrue(out.indexOf("DeptClient.main(): got hrRemote") < out.indexOf("EmpClient.main(): got hrRemote"), out);
        assertTrue(out.indexOf("EmpClient.main(): got hrRemote") < out.indexOf("ProjectClient.main(): got hrRemote"), out);
    }

    @Test
    void deptClientAddsListsEditsJoinsAndDeletes() {
        String out = Console.run(() -> new DeptClient().run(),
            "A", "20", "Research", "E", "20", "Science", "L", "J", "20", "D", "20", "L", "Q");
        assertTrue(out.contains("created dept 20"), out);
        assertTrue(out.contains(" 20 Science\n"), out);
        assertTrue(out.contains("DeptClient.main(): found 0\n"), out);
        assertTrue(out.contains("removed 20"), out);
        // Only the listing after the removal is searched, and dept 20 must be gone from it.
        assertTrue(!out.substring(out.indexOf("removed 20")).contains(" 20 Science"), out);
    }

    @Test
    void empClientEditsRelationsAndJoinPrintsThem() {
        Console.run(() -> new DeptClient().run(), "A", "30", "Sales", "Q");
        Console.run(() -> new EmpClient().run(), "A", "31", "KING", "5000", "A", "32", "SCOTT", "3000", "Q");
        // Project 300 is edited with Y and employee 32; the empty answer ends the list of numbers.
        Console.run(() -> new ProjectClient().run(), "A", "300", "Apollo", "E", "300", "Apollo", "Y", "32", "", "Q");
        String out = Console.run(() -> new EmpClient().run(),
            "E", "32", "SCOTT", "3100.5", "Y", "1 Main St", "Springfield", "IL", "62701",
            "Y", "555-0100", "home", "555-0101", "work", "", "Y", "30", "Y", "31",
            "J", "32", "J", "31", "L", "D", "32", "Q");
        // Searching starts at the address line of the join for 32, so the checks below see that
        // join's output.
        String join = out.substring(out.indexOf("address = 1 Main St, Springfield, IL 62701"));
        assertTrue(join.contains("phones = 2"), out);
        assertTrue(join.contains("555-0100 (home)") && join.contains("555-0101 (work)"), out);
        assertTrue(join.contains("dept = 30 Sales"), out);
        // Related rows are printed under their count with a row-index prefix, e.g. "row-0 300
        // Apollo".
        assertTrue(join.contains("projects = 1\nrow-0 300 Apollo"), out);
        assertTrue(join.contains("mgr = 31 KING"), out);
        assertTrue(join.contains("directs = 1\nrow-0 32 SCOTT"), out);
        assertTrue(out.contains(" 32 SCOTT 3100.5\n"), out);
        assertTrue(out.contains("removed 32"), out);
    }

    @Test
    void projectClientAddsEmployeesAndJoinListsThem() {
        Console.run(() -> new EmpClient().run(), "A", "41", "ADAMS", "1100", "A", "42", "FORD", "3000", "Q");
        String out = Console.run(() -> new ProjectClient().run(),
            "A", "400", "Gemini", "E", "400", "Mercury", "Y", "41", "42", "", "J", "400",
            "E", "400", "Mercury", "N", "J", "400", "L", "D", "400", "L", "Q");
        // The order of a project's employees is not fixed, so ADAMS may be either row.
        assertTrue(out.contains("row-0 41 ADAMS") || out.contains("row-1 41 ADAMS"), out);
        // The second edit answers N and leaves the employees alone, so the second join still finds
        // 2.
        assertTrue(out.contains("ProjectClient.main(): found 2\n"), out);
        assertTrue(out.contains(" 400 Mercury\n"), out);
        assertTrue(out.contains("removed 400"), out);
        assertTrue(!out.substring(out.indexOf("removed 400")).contains("400 Mercury"), out);
    }

    @Test
    void errorsEndTheClientWithTheirMessageAndReturnToTheMenu() {
        Console.run(() -> new DeptClient().run(), "A", "50", "Ops", "Q");
        String out = Console.run(() -> new HrClient().run(),
            "D", "A", "ten",
            "D", "D", "59",
            "D", "A", "50", "Ops again",
            "E", "E", "59", "NOBODY", "1", "Q");
        assertTrue(out.contains("NumberFormatException: For input string: \"ten\""), out);
        assertTrue(out.contains("RemoveException: "), out);
        assertTrue(out.contains("RemoteException: "), out);
        assertTrue(out.contains("FinderException: "), out);
        // After the last Q the menu is expected to end with its prompt as the last text printed.
        assertTrue(out.trim().endsWith("[D]ept | [E]mp | [P]roject | [Q]uit:"), out);
    }

    @Test
    void menuEndsAtEndOfInput() {
        // With no input the first read gets end of input, so the menu ends and its prompt with the
        // trailing space is the last output.
        String out = Console.run(() -> new HrClient().run());
        assertTrue(out.endsWith("[D]ept | [E]mp | [P]roject | [Q]uit: "), out);
    }

    @Test
    void testMainsPrintTheirStartLine() {
        // The three test mains each print only their start line, in the order they are called.
        String out = Console.run(() -> {
            DeptClientTest.main(new String[0]);
            EmpClientTest.main(new String[0]);
            ProjectClientTest.main(new String[0]);
        });
        assertTrue(out.equals("DeptClientTest.main(): client started...\nEmpClientTest.main(): client started...\n"
            + "ProjectClientTest.main(): client started...\n"), out);
    }
}

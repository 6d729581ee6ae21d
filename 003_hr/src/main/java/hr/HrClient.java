/*
 * Shows a top menu that starts the department, employee or project console client, each as a new
 * instance. When that client's run returns, the menu shows again until an empty line, Q or the end
 * of input.
 */
package hr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class HrClient {

    public static void main(String[] args) {
        new HrClient ().run ();
    }

    public void run( ) {
		System.out.println("HrClient.main(): client started...");
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in) );
			while (true) {
				System.out.print("[D]ept | [E]mp | [P]roject | [Q]uit: ");
				System.out.flush();
				String action = in.readLine();
				// Only IOException is caught here, so a null line at end of input must end the
				// menu.
				if ( action == null || action.length() == 0 || action.toUpperCase().charAt(0) == 'Q') break;
				// A letter other than D, E or P falls through, and the menu repeats.
				switch (action.toUpperCase().charAt(0)) {
					case 'D':
						new DeptClient().run();
					break;
					case 'E':
						new EmpClient().run();
					break;
					case 'P':
						new ProjectClient().run();
					break;
				}
			}
		} catch (IOException e) {
			System.err.println("IO Error: " + e.getMessage());
		}
    }

}

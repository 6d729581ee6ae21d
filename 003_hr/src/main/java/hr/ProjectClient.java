/*
 * Console client that looks up a remote Hr session bean through JNDI, creates one session from its
 * home, and then loops over single-letter commands read from standard input to list, add, edit or
 * delete projects and to show or replace a project's employees. Each command builds Project or Emp
 * objects from typed values and sends them through the shared hrRemote reference. Lookup and
 * create must succeed before the menu appears, and any exception caught at the bottom of run ends
 * the whole session after printing its message.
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

public class ProjectClient {
    private static Context nctx = null;
    /**
     * Environment-relative name under java:comp/env, so the client's deployment must map ejb/Hr to
     * the bean.
     */
    public static final String hrBean = "java:comp/env/ejb/Hr";
    public static HrRemoteHome hrHome = null;
    /**
     * One session serves every command for the life of the loop.
     */
    public static HrRemote hrRemote = null;

    public static void main(String[] args) {
        new ProjectClient().run();
    }
    
    public void run(){
        System.out.println("ProjectClient.main(): client started...");
        try {
            final BufferedReader in;
            nctx = new InitialContext();
            // narrow is needed for RMI-IIOP homes, where a plain cast of the lookup result can
            // fail.
            hrHome = (HrRemoteHome) PortableRemoteObject.narrow(nctx.lookup(hrBean), HrRemoteHome.class);
            if(hrHome != null){
                System.out.println("ProjectClient.main(): got hrHome");
            }
            hrRemote = hrHome.create();
            if(hrRemote != null){
                System.out.println("ProjectClient.main(): got hrRemote");
            }
            String action;
            in = new BufferedReader(new InputStreamReader(System.in));
            while(true){
                System.out.print("[L]ist| [A]dd | [E]dit | [D]elete | | [J]oin | [Q]uit: ");
                System.out.flush();
                // At end of input readLine returns null, and the length call below then throws the
                // NullPointerException reported by the last catch.
                action = in.readLine();
                // Only the first character counts, so an empty line, "q" or "quit" all end run,
                // and "list" selects L.
                if(action.length() == 0 || action.toUpperCase().charAt(0) == 'Q'){
                    return;
                }
                Project project;
                Emp emp;
                Integer projectNo, empNo;
                // These finals can be assigned once per pass because each pass enters only one
                // case.
                final Collection emps, projects;
                final Iterator iterator;
                final String projectName;
                switch(action.toUpperCase().charAt(0)){
                    case 'L':
                        projects = hrRemote.getProjects();
                        iterator = projects.iterator();
                        // i stays in scope for the rest of the switch, which is why the J case can
                        // reuse it after resetting it to 0.
                        int i = 0;
                        while(iterator.hasNext()){
                            project = (Project) iterator.next();
                            System.out.println("row-" + (i++) + " " + project.getProjectNo() + " " + project.getProjectName());
                        }
                        System.out.println("ProjectClient.main(): found " + projects.size());
                        break;
                    case 'A':
                        System.out.print("Enter integer value for projectNo: ");
                        System.out.flush();
                        // A non-numeric entry throws NumberFormatException, which is caught
                        // outside the loop, so one bad number ends the client instead of prompting
                        // again.
                        projectNo = new Integer(in.readLine());
                        System.out.print("Enter string value for projectName: ");
                        System.out.flush();
                        projectName = in.readLine();
                        project = new Project(projectNo, projectName);
                        hrRemote.addProject(project); 
                        System.out.println("ProjectClient.main(): created project "+ projectName);
                        break;
                    case 'E':
                        System.out.print("Enter integer value for projectNo: ");
                        System.out.flush();
                        projectNo = new Integer(in.readLine());
                        System.out.print("Enter string value for projectName: ");
                        System.out.flush();
                        projectName = in.readLine();
                        // The edit sends a new Project built from the typed number and name; which
                        // stored project it changes is decided by setProject.
                        project = new Project(projectNo, projectName);
                        hrRemote.setProject(project); 
                        System.out.println("ProjectClient.main(): edited "+ projectNo);
                        System.out.print("Edit employees working on project [Y]es | [N]o: ");
                        action = in.readLine();
                        // A blank answer counts as No, and an answer starting with any letter
                        // other than Y or N matches no case and does nothing.
                        if(action.length() == 0){
                            action = "N";
                        }
                        switch(action.toUpperCase().charAt(0)){
                            case 'Y':
                                emps = new ArrayList();
                                // The label lets a blank line leave this while loop; a plain break
                                // would do the same here, but the label names the target.
                                collectEmps:
                                while(true){
                                    System.out.print("Enter integer value for empNo: ");
                                    System.out.flush();
                                    action = in.readLine();
                                    if(action.length() == 0){
                                        break collectEmps;
                                    }
                                    empNo = new Integer(action);
                                    // Only the number is filled and the other two arguments are
                                    // null, so the employee list identifies employees by empNo
                                    // alone.
                                    emp = new Emp(empNo, null, null);
                                    emps.add(emp);
                                    System.out.println("Enter another or return to conclude list");
                                }
                                // The whole list goes in one call; it is empty when the first
                                // entry is blank.
                                hrRemote.setProjectEmployees(project, emps);
                                System.out.println("ProjectClient.main(): edited "+ projectNo);
                                break;
                            case 'N':
                                break;
                        }
                        break;
                    case 'D':
                        System.out.print("Enter integer value for projectNo: ");
                        System.out.flush();
                        projectNo = new Integer(in.readLine());
                        // Removal needs only the project number, so the name is left null.
                        project = new Project(projectNo, null);
                        hrRemote.removeProject(project);
                        System.out.println("ProjectClient.main(): removed " +projectNo);
                        break;
                    case 'J':
                        System.out.print("Enter integer value for projectNo: ");
                        System.out.flush();
                        projectNo = new Integer(in.readLine());
                        // Employees are fetched by a Project carrying just the number, and each
                        // row prints the number and name returned by the bean.
                        project = new Project(projectNo, null);
                        emps = hrRemote.getProjectEmployees(project);
                        iterator = emps.iterator();
                        i = 0;
                        while(iterator.hasNext()){
                            emp = (Emp) iterator.next();
                            System.out.println("row-" + (i++) + " " + emp.getEmpNo() + " " + emp.getEmpName());
                        }
                        System.out.println("ProjectClient.main(): found " + emps.size());
                        break;
                    // Unrecognised letters do nothing and the menu is shown again.
                    default:
                        break;
                }
            }
        } catch (NumberFormatException e) {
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
            // The stack trace is printed because this is usually end of input on the menu prompt
            // or a null result from lookup or create.
            System.err.println("NullPointerException: " + e.getMessage());
            e.printStackTrace();
        }
    }
}

/*
 * Command-line tool that registers a plugin file through PluginConfigTool, changes a realm user's
 * password, or does both in one run. For a password change it looks up the realm and asks
 * setCredentials whether the new password already authenticates. Otherwise it sets the password on
 * the XML-backed user, persists the XML realm manager and can then run dcmctl updateConfig;
 * setCredentials may run dcmctl resyncInstance first. invokeDcmctl starts the dcmctl script and
 * drains its output through two StreamPipeThread instances. main reports each outcome on standard
 * output and, with -log, also appends it to a file, then ends the JVM with System.exit.
 */
package oracle.security.jazn.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import oracle.ias.sysmgmt.utility.PluginConfigTool;
import oracle.security.jazn.JAZNConfig;
import oracle.security.jazn.JAZNContext;
import oracle.security.jazn.JAZNException;
import oracle.security.jazn.realm.Realm;
import oracle.security.jazn.realm.RealmManager;
import oracle.security.jazn.realm.RealmUser;
import oracle.security.jazn.realm.UserManager;
import oracle.security.jazn.spi.xml.XMLRealmManager;
import oracle.security.jazn.spi.xml.XMLRealmUser;
import oracle.security.jazn.spi.xml.XMLUserManager;
import oracle.security.misc.Checksum;

public class JAZNInstallHelper {
  /*
  * Main method
  */
  public static void main (String [] args){
    JAZNInstallHelper helper = new JAZNInstallHelper();

    String realmName = null;
    String userName = null;
    String oldPassword =null;
    String newPassword = null;
    String oracleHome = null;

    String log_file = null;
    PrintWriter pw = null;
    int exit_status = 0;
    // Flag values stay strings and are compared case-insensitively later. By default passwords are
    // not given in clear, no plugin is registered, and dcmctl runs after a change.
    String clearPwd = "false";
    String registerPlugin = "false";
    String dcmUpdate = "true";

    try {

      // With no arguments the usage is printed and the JVM exits with status 0.
      if ((args == null) || (args.length == 0)) {
        System.out.println("Usage: to change the admin password ");
        System.out.println("java oracle.security.jazn.util.JAZNInstallHelper -realm [name] -user [username] -oldpwd [old password] -newpwd [new password] -oh [ORACLE_HOME] -clearpwd [true/false] -update[true/false]");
        System.out.println("Usage: to register JAZN plugin");
        System.out.println("java oracle.security.jazn.util.JAZNInstallHelper -registerPlugin true -oh [ORACLE_HOME]");
        System.exit(exit_status);
      }

      // Each flag consumes the next argument through ++i, so a flag given last reads past the
      // array. The ArrayIndexOutOfBoundsException that follows is caught by the outer handler and
      // ends the run with status 1. Unknown arguments are skipped, and only -registerPlugin is
      // matched ignoring case.
      for(int i = 0; i < args.length; i++)
      {
        if(args[i].equals("-realm"))
          realmName = args[++i];
        else
        if(args[i].equals("-user"))
          userName = args[++i];
        else
        if(args[i].equals("-oldpwd"))
          oldPassword = args[++i];
        else
        if(args[i].equals("-newpwd"))
          newPassword = args[++i];
        else
        if(args[i].equals("-oh"))
          oracleHome = args[++i];
        else
        if (args[i].equals("-log"))
          log_file = args[++i];
        else
        if (args[i].equals("-clearpwd"))
          clearPwd = args[++i];
        else
        if (args[i].equalsIgnoreCase("-registerPlugin"))
        {
          registerPlugin = args[++i];
        }
        else
        if (args[i].equals("-update"))
          dcmUpdate = args[++i];
      }

      // -oh is needed even for plugin registration alone, because the plugin file path and the
      // dcmctl path are both built from it.
      if(oracleHome == null)
        throw new IllegalArgumentException("Oracle Home argument [-oh] is missing");


      if (log_file != null) {
        try {
          // Opened in append mode, with autoflush on the PrintWriter. If opening fails, pw stays
          // null and the run goes on with console output only.
          FileOutputStream  out = new FileOutputStream(log_file,true);
          pw = new PrintWriter(out, true);
        } catch (Exception ex){
          System.out.println("Failed to open file. "+ex);
        }
      }

      // A registration failure sets status 1 but does not stop the run, so a password change still
      // follows if its arguments are present.
      if (registerPlugin.equalsIgnoreCase("true"))
      {
        try
        {
          helper.registerPlugin(oracleHome);
          String message = "Oracle JAAS [" + (new Date()).toString() + "]: JAZNPlugin registered successfully";
          System.out.println(message);
          if (pw != null)
          {
            pw.println(message);
          }
        }
        catch (Exception e1)
        {
          exit_status = 1;
          String message = "Oracle JAAS [" + (new Date()).toString() + "]: exception: " + e1.getMessage();
          System.out.println("" + message);
          if (pw != null)
          {
            pw.println(message);
            e1.printStackTrace(pw);
          }
          else
          {
            e1.printStackTrace();
          }
        }
      }

      // Realm, user and new password are all required; the old password may be null.
      if(realmName != null && userName != null && newPassword != null)
      {
        Realm realm = helper.getRealm(realmName);
        if(realm == null)
          throw new IllegalArgumentException("realm " + realmName + " cannot be found.");

        // check if the new password is already the current one

        boolean samePassword = helper.setCredentials(realm, userName, oldPassword, newPassword, clearPwd, oracleHome, dcmUpdate);
        // Exits at once with the current status, which is 1 if plugin registration failed earlier.
        // Nothing is persisted and dcmctl is not run.
        if(samePassword) {
          String message = "Oracle JAAS [" + (new Date()).toString() + "]: No change needed as new password same as original password.";
          System.out.println(message);
          if (pw != null)
              pw.println(message);

          System.exit(exit_status);
        }

        //persist the new password
        RealmManager rm = JAZNConfig.getJAZNConfig().getRealmManager();
        // Only an XMLRealmManager can be persisted here; any other manager type makes the run fail
        // with status 1.
        if(rm instanceof XMLRealmManager)
        {
           ((XMLRealmManager)rm).persist();
           String message = "Oracle JAAS [" + (new Date()).toString() + "] ";

           message += " admin password is changed successfully";
          System.out.println(message);
          if (pw != null)
              pw.println(message);

          // updateConfig runs only after persist has written the change.
          if (dcmUpdate.equalsIgnoreCase("true"))
          {
            //invoke dcmctl updateConfig to propagate the password change
            helper.invokeDcmctl(oracleHome, "updateConfig");
            String message1 = "Oracle JAAS [" + (new Date()).toString() + "] ";
            message1 += " password change is propagated successfully";

            System.out.println(message1);
            if (pw != null)
            {
              pw.println(message1);
            }
          }
        }
        else
          throw new Exception("fail to persist admin password change");
      }
      else
        if(registerPlugin.equalsIgnoreCase("false"))
          throw new IllegalArgumentException("the realm name or user name or the new password is null");
    }catch (Exception e) {

      // Any exception, including the argument errors above, goes to the log file if it is open and
      // to stderr otherwise. It is echoed to stdout and ends the run with status 1.
      String message = "Oracle JAAS [" + (new Date()).toString() + "]: exception: " + e.getMessage();

      if (pw != null)
      {
        pw.println(message);
        e.printStackTrace(pw);
      }
      else
      {
        e.printStackTrace();
      }
      System.out.println(message);
      if (pw != null)
        System.out.println("Please check the log file [" + log_file + "] for details.");

      exit_status = 1;
      System.exit(exit_status);

    }
    if (pw != null)
      System.out.println("Please check the log file [" + log_file + "] for details.");
    System.exit(exit_status);
  }


/*
 * This method registers JAZN plugin to DCM
 */
  void registerPlugin(String oracleHome) throws Exception
  {
      // The plugin file is taken from ORACLE_HOME/j2ee/home/jazn/smi/jaznregister.xml, joined with
      // the platform separator. Any exception from PluginConfigTool reaches main unchanged.
      try
      {
        String sep = java.io.File.separator;

        //registers jazn plugin file with dcm server
        PluginConfigTool.registerPlugin(
                                oracleHome,
                                oracleHome + sep
                                    + "j2ee" + sep + "home" + sep + "jazn" + sep
                                    + "smi" + sep + "jaznregister.xml",
                                false );
      }
      catch (Exception e)
      {
        throw e;
      }
  }


  /**
   * Looks the realm up through JAZNContext's realm manager. main treats a null result as a missing
   * realm, and a JAZNException goes on to main's handler.
   */
  Realm getRealm(String realmName) throws JAZNException
  {
    Realm realm = null;
    try
    {
      realm = JAZNContext.getRealmManager().getRealm(realmName);
      return realm;
    }
    catch(JAZNException e)
    {
      throw e;
    }
  }

  /*
   * returns false if the new password had to be set
   * returns true if the user already authenticates with the new password
   */
  boolean setCredentials(Realm realm, String userName, String oldPassword, String newPassword, String clearPwd, String oracleHome, String dcmUpdate) throws Exception
  {
    // Only an XMLUserManager holding an XMLRealmUser is handled. A null manager, another manager
    // type or a missing user each throw, which main reports with status 1.
    try {
      UserManager um = realm.getUserManager();
      if(um == null)
        throw new JAZNException("Unable to initialize user manager for realm "+realm.getName());
      if(um instanceof XMLUserManager) {
        RealmUser user = ((XMLUserManager)um).getUser(userName);
        String oldpwd= null;
        String newpwd = null;
        if (user==null || (! (user instanceof XMLRealmUser)) ) {
          throw new IllegalArgumentException("Failed to find user "+userName+" in realm "+realm.getName()+". Please check your configuration. ");
        }
        if (clearPwd.equalsIgnoreCase("true"))
        {
          oldpwd = oldPassword;
          newpwd = newPassword;
        }
        else
        {
          try
          {
            ChecksumUtil checksumUtil = new ChecksumUtil();
            oldpwd = checksumUtil.deobfuscate(oldPassword);
            newpwd = checksumUtil.deobfuscate(newPassword);
          }
          catch(Exception e)
          {
            throw new JAZNException("Error occured during password deobfuscation. Make sure you have provided a proper obfuscated password.", e);
          }
        }

        // The new password is tried first, so running the tool again after a successful change
        // reports that no change is needed. When it does not authenticate, dcmctl resyncInstance
        // runs before the credentials are set, so an exception from it leaves the user unchanged.
        // The new credentials are set only in memory here, and main persists them.
        if(!((XMLRealmUser)user).authenticate(newpwd)) {
          if (dcmUpdate.equalsIgnoreCase("true"))
          {
            invokeDcmctl(oracleHome, "resyncInstance");
            System.out.println("Dcmctl resyncInstance completed successfully");
          }
          ((XMLRealmUser)user).setCredentials(oldpwd, newpwd);
          return false;
        }
        else
        {
          return true;
        }
      }
      else
        throw new IllegalArgumentException("Failed to instantiate XMLUserManager. Please check your configuration. ");
    }
    catch(Exception e)
    {
      throw e;
    }
  }

  /*
  * invoke dcmctl resyncInstance or dcmctl updateConfig
  */
  void invokeDcmctl(String oracleHome, String cmdToInvoke) throws Exception
  {
    // Runs the dcmctl script with one command argument and collects its output. It throws if the
    // exit status is nonzero, putting the collected stderr text in the message. The command is
    // passed to exec as a two-element array, so a path with spaces is not split; the joined dcmCmd
    // string is used only in messages.
    Process process=null;

    StringWriter stdoutStringWriter = null;
    StringWriter stderrStringWriter = null;

    // create the string writers to hold the std, err output
    stdoutStringWriter = new StringWriter();
    stderrStringWriter = new StringWriter();

    // create the DCM command line
    String dcmCmd = getDcmCommandLine(oracleHome) + " " + cmdToInvoke;

    // print out the command line
    System.out.println("Invoking command:" + dcmCmd);

    // using exec
    process = Runtime.getRuntime().exec(new String[] { getDcmCommandLine(oracleHome), cmdToInvoke });

    // get the std. error and output streams
    StreamPipeThread outThread = new StreamPipeThread(this, new InputStreamReader(process.getInputStream()), stdoutStringWriter);
    StreamPipeThread errThread = new StreamPipeThread(this, new InputStreamReader(process.getErrorStream()), stderrStringWriter);

    // Both streams are drained on their own threads while waitFor blocks. Without this, a process
    // that writes more than the pipe buffer holds could stall, and waitFor would not return.
    outThread.start();
    errThread.start();

    int status = 0;

    try
    {
      // wait for the process to exit
      status = process.waitFor();

      // print the status
      System.out.println("status = " + status);

    }
    catch (InterruptedException e)
    {
      // On interrupt the child process is destroyed before the exception is rethrown, so it does
      // not outlive the tool.
      e.printStackTrace();

      // if interrupted - force the process down
      if (process != null)
        process.destroy();

      throw e;

    }
    catch (Exception e)
    {
      e.printStackTrace();

      // Should never happen
      System.out.println("An error occured while invoking command " + dcmCmd + " Please check if you can run the command directly from command line.");

      throw e;
    }

    // wait for the threads to die
    try
    {
      // Joining waits until both pipes reach end of stream, so stderrStringWriter holds the whole
      // error output before it is read below. An interrupt during the join is ignored.
      outThread.join();
      errThread.join();
    }
    catch (InterruptedException e)
    {
      // do nothing
    }

    try
    {
      // Closing a StringWriter has no effect, and toString still returns its contents afterwards.
      stdoutStringWriter.close();
      stderrStringWriter.close();
    }
    catch (Exception e)
    {
      // not much we can do
    }

    // Example: status 1 for updateConfig gives "Command <path> updateConfig failed with status 1.
    // " followed by the script's stderr.
    if (status != 0)
      throw new Exception("Command " + dcmCmd + " failed with status " + status + ". " + stderrStringWriter.toString());
  }

  /**
   * Copies a reader to a StringWriter one character at a time until end of stream. Any exception
   * ends the copy quietly and keeps what was already read.
   */
  public static class StreamPipeThread extends Thread
  {
    public StreamPipeThread(JAZNInstallHelper outer, InputStreamReader read, StringWriter write)
    {
      owner = outer;
      this.read = read;
      this.write = write;
    }

    // piping a stream..
    public void run()
    {

      int data = 0;

      try
      {
        // data starts at 0 so the loop runs at least once; a read returning -1 ends it without
        // writing.
        while (data >= 0)
        {
          // read from the reader
          data = read.read();

          // write to the writer if EOF is not reached
          if (data != -1)
            write.write(data);
        }
      }
      catch (Exception e)
      {
        // could be an IO exception
        // no need to do anything
      }
    }

    private InputStreamReader read;
    private StringWriter write;
    private final JAZNInstallHelper owner ;
  }


/*
 * Gets the DCM command line
 */
  private static String getDcmCommandLine(String oracleHome)
  {
    // Picks the script by file separator: "/" gives dcmctl and any other separator gives
    // dcmctl.bat. Example: oracleHome /opt/oh gives /opt/oh/dcm/bin/dcmctl.
    String cmdLine = null;

    String sep = java.io.File.separator;

    // the full path to DCM
    String dcmBin = oracleHome + sep + "dcm" + sep + "bin" + sep;

    if ("/".equals(sep))
      cmdLine = dcmBin + "dcmctl";
    else              // assume Windows
      cmdLine = dcmBin + "dcmctl.bat";

    return cmdLine;
  }

  private class ChecksumUtil {
    public ChecksumUtil() {
        try {
           // placeholder key
           key = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
        } catch (Exception ex) {
        }
    }

    public String deobfuscate(String pass) throws Exception {
        byte[] b = Checksum.SHA(hexToByte(pass), key);
        return new String(b);
    }

    /**
     * Reads the string in pairs of hex digits, high nibble first. Null gives an empty array, and
     * an odd trailing character is ignored. Example: "4a" gives 4<<4 = 0x40 OR 0x0A, which is the
     * single byte 0x4A.
     */
    public byte[] hexToByte(String s) {
        if (s == null) return new byte[0];
        int len = s.length();
        char[] data = s.toCharArray();
        byte[] result = new byte[len/2];
        for (int i=0; i < len/2; i++) {
            result[i] = (byte) (((byte)(toData(data[2*i]) << 4) & 0xF0) | ((byte)toData(data[2*i+1]) & 0x0F));
        }
        return result;
    }

    /**
     * Accepts both letter cases. Any other character returns -1, which the masks in hexToByte turn
     * into 0xF0 as a high nibble or 0x0F as a low nibble, the same as 'f'.
     */
    private byte toData(char i) {
        if ('0' <= i && i <= '9')
            return (byte)((byte)i - '0');
        if ('a' <= i && i <= 'f')
            return (byte)((byte)i - 'a' + 10);
        if ('A' <= i && i <= 'F')
            return (byte)((byte)i - 'A' + 10);
        return (byte) -1;
    }

    private byte[] key = null;
    private char[] HEX_DIGIT = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
  }
}

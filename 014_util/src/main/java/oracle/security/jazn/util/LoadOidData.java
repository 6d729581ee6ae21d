/*
 * Command-line loader that connects to an LDAP directory and passes name/value pairs, together
 * with a template file, to Util.ldapModify. main parses the flags, checks the required ones and
 * opens the connection. It then fills one Vector with pairs in a fixed order: active start date,
 * admin password, subscriber DN, then a set number of GUIDs. Each sub* helper inserts at the index
 * it is given, and main keeps that index equal to the Vector's size so each pair is appended in
 * order.
 */
package oracle.security.jazn.util;

import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.InitialLdapContext;

import oracle.ldap.util.OrclGuid;
import oracle.ldap.util.RootOracleContext;
import oracle.ldap.util.Util;
import oracle.ldap.util.UtilException;
import oracle.ldap.util.jndi.ConnectionUtil;

public class LoadOidData
{
  /**
   * Names stored ahead of their values in the Vector. subGuids adds a counter to GUID, giving
   * s_GUID1, s_GUID2 and so on.
   */
  static final String SUBSCRIBER_DN = "s_subscriberDN";
  static final String ACTIVE_START_DATE = "s_orclActiveStartDate";
  static final String GUID = "s_GUID";
  static final String ADMIN_PASSWORD = "s_adminPassword";

  public static void main (String [] args) throws Exception
  {
    String host = null;
    String port = null;
    String bindDn = null;
    String bindPwd = null;
    String template = null;
    String oc4jAdminPwd = null;
    boolean ignoreError = false;
    // Number of GUID pairs to generate; -guid overrides it, and zero or less generates none.
    int guidMax = 3;

    try
    {

      if (args != null)
      {
        for( int i=0; i<args.length; i++ )
        {
          if( args[i].equals( "-h" ) )
          {
            host = args [++i];
          }
          else if( args[i].equals( "-p" ) )
          {
            port = args [++i];
          }
          else if( args[i].equals( "-D" ) )
          {
            bindDn = args [++i];
          }
          else if( args[i].equals( "-w" ) )
          {
            bindPwd = args [++i];
          }
          else if( args[i].equals( "-f" ) )
          {
            template = args [++i];
          }
          else if (args[i].equals("-guid"))
          {
            String temp = args[++i];
            if (temp != null && !temp.equals(""))
            {
              // A non-numeric -guid throws NumberFormatException. The outer catch prints and
              // rethrows it, so main fails without loading data.
              guidMax = new Integer(temp).intValue();
            }
          }
          else if (args[i].equals("-oc4jAdminPwd"))
          {
            oc4jAdminPwd = args[++i];
          }
          else if (args[i].equals("-ignoreError"))
          {
            String temp = args[++i];
            ignoreError = (temp.equalsIgnoreCase("true")) ? true : false;
          }
        }
      }

      // If any required flag is missing, usage is printed and main returns normally without
      // connecting.
      if (host == null || port == null || bindDn == null || bindPwd == null || template == null)
      {
        usage();
        return;
      }

      // The match on the template file name is case-sensitive. Without "Oc4j" in the name the
      // password may stay null, and a null value is then stored in the Vector.
      if (template.indexOf("Oc4j") >= 0 &&
          (oc4jAdminPwd == null || oc4jAdminPwd.equals("")))
      {
        System.out.println("The -oc4jAdminPwd value is missing.");
        usage();
        return;
      }

      InitialLdapContext ctx = null;
      try
      {
        // A NamingException here prints a message and returns from main, so a connection failure
        // ends normally instead of being rethrown.
        ctx = ConnectionUtil.getDefaultDirCtx(host, port, bindDn, bindPwd);
      }
      catch (NamingException nme)
      {
        System.out.println("Failed to create directory context. Please ensure the correct hostname, port, bind DN and password are provided.");
        nme.printStackTrace();
        return;
      }

      // Capacity covers three fixed pairs plus guidMax GUID pairs at two slots each, so 3 gives
      // 12. A -guid below -3 makes the capacity negative, which the Vector constructor rejects
      // with IllegalArgumentException.
      Vector vec = new Vector((guidMax+3)*2); // by default, guidMax=3

      // nextIndex moves on by two after each fixed pair so it stays equal to the Vector's size.
      // Vector.add at an index above the size would throw.
      int nextIndex = 0;
      subActiveStartDate(vec, nextIndex);

      nextIndex = nextIndex + 2;
      subAdminPassword(vec, nextIndex, oc4jAdminPwd);

      nextIndex = nextIndex + 2;
      RootOracleContext rCtx = new RootOracleContext(ctx);
      subSubDN(vec, nextIndex, rCtx, ctx);

      nextIndex = nextIndex + 2;
      subGuids(vec, nextIndex, guidMax);

      // ignoreError is passed on unchanged. Exceptions from this call reach the catch below, which
      // prints and rethrows them.
      Util.ldapModify(ctx, template, vec, ignoreError);

      System.out.println("Data is loaded successfully");

    }catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }


  static void subAdminPassword(Vector repVec, int index, String oc4jAdminPwd)
  {
    repVec.add(index, ADMIN_PASSWORD);
    repVec.add(index+1, oc4jAdminPwd);
  }

  static void subGuids(Vector repVec, int index, int guidMax)
  {
    String guidVal = null;
    // Each GUID pair takes the next two slots; with guidMax 3 and a start index of 6, the names
    // land at 6, 8 and 10.
    for (int i=1; i<=guidMax; i++)
    {
      OrclGuid guid = OrclGuid.newInstance();
      repVec.add(index++, GUID + i);
      repVec.add(index++, guid.toString());
    }
  }

  static void subActiveStartDate(Vector repVec, int index)
  {
      //get current date in GMT
      TimeZone tz = TimeZone.getTimeZone("GMT:00");
      GregorianCalendar gc = new GregorianCalendar(tz);
      int yr = gc.get(gc.YEAR);

      int mth = gc.get(gc.MONTH);
      //months are zero-based
      mth++;

      int day = gc.get(gc.DATE);

      // Joins the year, a two-digit month and a two-digit day, then "000000z". Example: a
      // zero-based month of 2 and day 7 give the year followed by "0307000000z".
      String yrStr = String.valueOf(yr);

      String mthStr = String.valueOf(mth);
      if(mthStr.length() >1)
          mthStr = String.valueOf(mth);
      else
          mthStr =(new StringBuffer()).append("0").append(String.valueOf(mth)).toString();

      String dayStr = String.valueOf(day);
      if(dayStr.length() >1)
          dayStr = String.valueOf(day);
      else
          dayStr = (new StringBuffer()).append("0").append(String.valueOf(day)).toString();

      String currDate = (new StringBuffer()).append(yrStr).append(mthStr).append(dayStr).append("000000z").toString();

      repVec.add(index, ACTIVE_START_DATE);
      repVec.add(index+1, currDate);
  }

  static void subSubDN(Vector repVec, int index, RootOracleContext rCtx, InitialDirContext ctx) throws UtilException
  {
      // Asks the root context for the default subscriber and reads its DN. A UtilException leaves
      // through main's print-and-rethrow.
      String subDN = rCtx.getSubscriber(ctx, Util.IDTYPE_DEFAULT, null, null).getDN(ctx);

      repVec.add(index, SUBSCRIBER_DN);
      repVec.add(index+1, subDN);
  }

  public static void usage()
  {
    System.out.println("usage: LoadOidData [-h ldaphost] [-p ldapport] [-D binddn] [-w passwd] [-f filename] [-oc4jAdminPwd passwd] [-ignoreError true/false]");
  }
}

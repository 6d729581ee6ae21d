package oracle.aurora.jem;

import java.lang.reflect.InvocationTargetException;

import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.RAW;

/**
 * JEMObj is a Object Utility class
 * Delegates to the JEMObjIntf implementation (JEMObjJdk or JEMObjDb).
 * @see JEMObjIntf
*/
public class JEMObj 
{

  /**
   * method for creating/loading JEMObjJdk or JEMObjDb
  */

  public static JEMObjIntf createJEMObj()
  {
    // A new implementation is built on every call, and every helper below calls this, so each
    // helper call pays a reflective class load and construction. Returns null on any reflective
    // failure, traced only at level 5.
    JEMObjIntf jemObjClass = null;

    try
    {
      String classname = "oracle.aurora.jem.JEMObjJdk";
      // Inside the database server the JEMObjDb implementation is used; everywhere else JEMObjJdk
      // is used.
      if (JEMSession.inServer())
        classname = "oracle.aurora.jem.JEMObjDb";
       
      JEMSys.Trace(null,JEMSys.TraceLvl5,"createJEMObj: classname="+classname);

      //grab the class loader
      ClassLoader cl = Thread.currentThread().getContextClassLoader();
      // The class is loaded by name through the context class loader and initialized. It needs a
      // public no-argument constructor and must implement JEMObjIntf. A failed cast throws
      // ClassCastException, which is not caught here. Exceptions from the constructor arrive
      // wrapped in InvocationTargetException.
      jemObjClass = (JEMObjIntf)(Class.forName(classname, true, cl)).getConstructor().newInstance();


    } // end try {
    catch(InstantiationException ie)
    {
      JEMSys.Trace(null,JEMSys.TraceLvl5, 
         "createJEMObj: getOrCreateJEMServerCommon; exc=could not instantiate oracle.aurora.jem.JEMServerCommon");
    } // end catch(InstantiationException ie)
    catch(ClassNotFoundException cnfe)
    {
      JEMSys.Trace(null,JEMSys.TraceLvl5, 
          "createJEMObj: getOrCreateJEMServerCommon; exc=could not find the class: oracle.aurora.jem.JEMServerCommon");
    } // end catch (ClassNotFoundException cnfe)
    catch( IllegalAccessException iae)
    {
      JEMSys.Trace(null,JEMSys.TraceLvl5, 
         "createJEMObj: getOrCreateJEMServerCommon; exc=could not access oracle.aurora.jem.JEMServerCommon");
    }
    catch (NoSuchMethodException nsme)
    {
      JEMSys.Trace(null,JEMSys.TraceLvl5, 
        "createJEMObj: getOrCreateJEMServerCommon; exc=could not find the Constructor"+
        " for oracle.aurora.jem.JEMServerCommon");
    }
    catch (InvocationTargetException wrApEx)
    {
      JEMSys.Trace(null,JEMSys.TraceLvl5, 
        "createJEMObj: getOrCreateJEMServerCommon; exc=invocation target exception");
    }
    return (jemObjClass);
  } //end createJEMObj() 

  public static boolean IsSerializable( Object obj)
  {
    // Null is reported as serializable; IsClonable treats null the same way.
    if (obj == null)
       return (true);
    return IsClass( obj, "java.io.Serializable");
  } //end IsSerializable ( Object obj)

  public static boolean IsClonable( Object obj)
  {
    if (obj == null)
       return (true);
    return IsClass( obj, "java.lang.Cloneable");
  } //end IsClonable ( Object obj)

  /**
   * This and the helpers below return null or false (DeflateBLob and DeflateCLob throw instead)
   * when no implementation can be created. A null result therefore does not by itself mean the
   * lookup or conversion failed.
   */
  public static Class getObjClass (String classname) 
  {
    JEMObjIntf jemObjClass = createJEMObj();
    if (jemObjClass == null)
       return (null);
    return jemObjClass.getObjClass(classname);
  } // end getObjClass (String className)

  public static boolean IsByteClass( Object obj) 
  {
    JEMObjIntf jemObjClass = createJEMObj();
    if (jemObjClass == null)
       return (false);
    return jemObjClass.IsByteClass(obj);
  } // end public static boolean IsByteClass( Object obj) 

  public static boolean IsClass( String objclassname, String classname)
  {
    JEMObjIntf jemObjClass = createJEMObj();
    if (jemObjClass == null)
       return (false);
    return jemObjClass.IsClass(objclassname, classname);
  }

  /**
   * Overloads are chosen by static type. A String variable picks the class-name version above,
   * while a String held in an Object variable is checked as an object.
   */
  public static boolean IsClass( Object obj, String classname)
  {
    JEMObjIntf jemObjClass = createJEMObj();
    if (jemObjClass == null)
       return (false);
    return jemObjClass.IsClass(obj, classname);
  }
  public static RAW DeflateRaw ( Object inobj) throws JEMException
  {
    JEMObjIntf jemObjClass = 
         createJEMObj();
    if (jemObjClass == null)
       return (null);
    return jemObjClass.DeflateRaw( inobj);  
  } //end JEMObj.DeflateRaw()

  public static void DeflateBLob ( byte[] bdata, BLOB blob) throws JEMException
  {
    JEMObjIntf jemObjClass = createJEMObj();
    // When no implementation can be created, nothing is written to the LOB and CLASSNOTFND is
    // thrown; DeflateCLob does the same.
    if (jemObjClass == null)
       throw new JEMException(JEMException.JEMEXC_OPFAILED, "CLASSNOTFND");
    jemObjClass.DeflateBLob(bdata, blob);  
  } //end JEMObj.DeflateBLob()

  public static void DeflateCLob ( char[] cdata, CLOB clob) throws JEMException
  {
    JEMObjIntf jemObjClass = createJEMObj();
    if (jemObjClass == null)
       throw new JEMException(JEMException.JEMEXC_OPFAILED, "CLASSNOTFND");
    jemObjClass.DeflateCLob(cdata, clob);  
  } //end JEMObj.DeflateCLob()

  public static byte[] Deflate( Object inobj, int[] sizearr) throws JEMException
  {
    JEMObjIntf jemObjClass = createJEMObj();
    if (jemObjClass == null)
       return (null);
    return jemObjClass.Deflate(inobj, sizearr);  
  }

  public static Object InflateRaw( RAW inraw) throws JEMException
  {
    JEMObjIntf jemObjClass = createJEMObj();
    if (jemObjClass == null)
       return (null);
    return jemObjClass.InflateRaw( inraw);  
  } //end JEMObj.InflateRaw()


  public static Object InflateBLob( BLOB inblob, int inbloblen) throws JEMException
  {
    JEMObjIntf jemObjClass = createJEMObj();
    if (jemObjClass == null)
       return (null);
    return jemObjClass.InflateBLob( inblob, inbloblen);
  }  //end JEMObj.InflateBLob()

  public static Object  InflateCLob( CLOB inclob, int incloblen, String objclassname) throws JEMException
  {
    JEMObjIntf jemObjClass = createJEMObj();
    if (jemObjClass == null)
       return (null);
    return jemObjClass.InflateCLob( inclob, incloblen, objclassname);
  }  //end JEMObj.InflateCLob()

  public static char[]  InflateCLob( CLOB inclob, int incloblen) throws JEMException
  {
    JEMObjIntf jemObjClass = createJEMObj();
    if (jemObjClass == null)
       return (null);
    return jemObjClass.InflateCLob( inclob, incloblen);
  }  //end JEMObj.InflateCLob()


  public static Object Inflate( byte[] inbytearr) throws JEMException
  {
    JEMObjIntf jemObjClass = createJEMObj();
    if (jemObjClass == null)
       return (null);
    return jemObjClass.Inflate( inbytearr);
  } //end JEMObj.Inflate()

  public static void PrintClassName( Object objinst, String strtxt)
  {

      // objinst must be non-null, or this throws NullPointerException.
      Class cl = objinst.getClass();
      JEMSys.Trace(null, JEMSys.TraceLvl5, "oracle.aurora.jem.JEMObj.PrintClassName "+strtxt+": classname="+
             cl.getName()+"|");
  } //end PrintClassName

} //end public class JEMObj 

//end of file JEMObj.java;

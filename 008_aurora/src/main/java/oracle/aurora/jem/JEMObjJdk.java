/*
 * Serializes Java objects to bytes and back, copies bytes and characters into and out of Oracle
 * RAW, BLOB and CLOB values, and tests objects or class names against a named type. Deflate and
 * DeflateRaw write one object through an ObjectOutputStream into memory. Inflate, InflateRaw and
 * InflateBLob read one object back through an EJBInputStream that resolves classes with the
 * current thread's context class loader. The LOB copy methods move raw data starting at position 1
 * and do not serialize anything. The class has no fields, so calls share no state apart from trace
 * output, and checked failures are rethrown as JEMException with JEMEXC_OPFAILED.
 */
package oracle.aurora.jem;

import com.evermind.server.ejb.EJBInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.RAW;

/* oracle.aurora.jem.JEMObjJdk */
/* This class encloses the Object related operations that
 * are special to the jdk implmentation.
 */
public class JEMObjJdk implements JEMObjIntf
{
  /**
   * A null object is reported serializable here, while IsClass(Object,String) returns false for
   * null; a non-null object passes only if it is an instance of java.io.Serializable.
   */
  public boolean IsSerializable(Object obj)
  {
    if ( obj == null )
      return true;

    return IsClass(obj, "java.io.Serializable");
  }/* end of IsSerializable */

  /**
   * Same rule as IsSerializable: null gives true, and any other object must be an instance of
   * java.lang.Cloneable.
   */
  public boolean IsClonable(Object obj)
  {
    if ( obj == null )
      return true;

    return IsClass(obj, "java.lang.Cloneable");
  }/* end of IsClonable */

  /* This method returns the objectClass for the given classname */
  public Class getObjClass(String classname)
  {
    Class objclass = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5, "getObjClass: classname="+classname);

    // A null name and a name that classforName cannot resolve both give null, so a caller cannot
    // tell the two cases apart.
    if(classname == null)
      return null;

    try   
    {   
      objclass = JEMSys.classforName(classname);
    }   
    catch (ClassNotFoundException cnfe)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "getObjClass: ClassNotFound");
    }

    return objclass;
  }/* end of getObjClass */

  /* This method returns true if obj is of class type java.lang.Byte */
  public boolean IsByteClass(Object obj)
  {
    Class cl = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5, 
                       "oracle.aurora.jem.JEMObjJdk.IsByteClass: begin");

    /* Return true if obj is null */
    if ( obj == null )
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, 
                         "oracle.aurora.jem.JEMObjJdk.IsByteClass: true-1");
      return true;
    }

    /* Compares the class name of obj with java.lang.Byte, or looks for
     * "[B" in it.
     */
    try
    {
      String classname = obj.getClass().getName();
      JEMSys.Trace(null, JEMSys.TraceLvl5, 
            "oracle.aurora.jem.JEMObjJdk.IsByteClass: objClassName="+classname);

      // The "[B" test matches the JVM name of byte[] and also nested arrays such as "[[B", while
      // Byte[] ("[Ljava.lang.Byte;") does not match; together with the null case above, true means
      // null, a Byte, or a byte array.
      if ( classname.equals("java.lang.Byte") || classname.indexOf("[B", 0) != -1)
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, 
                           "oracle.aurora.jem.JEMObjJdk.IsByteClass:true");
        return true;
      }
    }
    catch(Exception exc)
    {
      // Any exception here ends at the false return below.
      JEMSys.Trace(null, JEMSys.TraceLvl5, 
                        "oracle.aurora.jem.JEMObjJdk.IsByteClass: exc");
    }

    JEMSys.Trace(null, JEMSys.TraceLvl5, 
                       "oracle.aurora.jem.JEMObjJdk.IsByteClass:false-1");
    return false;
  }/* end of IsByteClass */

  /* This method returns true if objclassname implements classname */
  public boolean IsClass(String objclassname, String classname)
  {
    JEMSys.Trace(null, JEMSys.TraceLvl5,
                "oracle.aurora.jem.JEMObjJdk.IsClass1: begin");

    try
    {
      // Both names must resolve; if either is unknown the catch below returns false.
      // isAssignableFrom gives true when objclassname is classname itself, a subclass, or an
      // implementer, e.g. ("java.util.ArrayList", "java.util.List") gives true.
      Class objclass = JEMSys.classforName(objclassname);
      Class cl = JEMSys.classforName(classname);

      if (cl.isAssignableFrom(objclass))
        return true;
    }
    catch (ClassNotFoundException cnfe)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5,
                   "oracle.aurora.jem.JEMObjJdk.IsClass: ClassNotFoundException"+
                   ": objclassname="+objclassname);
    }
    JEMSys.Trace(null, JEMSys.TraceLvl5,
                 "oracle.aurora.jem.JEMObjJdk.IsClass1:false");
    return false;
  }/* end of IsClass1 */

  /* This method returns true if obj is of given 'classname' type or its subclass */
  public boolean IsClass(Object obj, String classname)
  {
    Class cl=null;

    JEMSys.Trace(null, JEMSys.TraceLvl5, 
                       "oracle.aurora.jem.JEMObjJdk.IsClass2: begin");
    if(obj == null)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, 
                         "oracle.aurora.jem.JEMObjJdk.IsClass2:false-1");
      return false;
    }

    /* Class comparison done by Class.isInstance() */
    try
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, 
             "oracle.aurora.jem.JEMObjJdk.IsClass2: "
             +"|objClassName="+obj.getClass().getName()
             +"|classname="+classname );
  
      // isInstance accepts subclasses and implementers, e.g. an Integer with "java.lang.Number"
      // gives true; an unknown classname gives false through the catch below.
      cl = JEMSys.classforName(classname);
      if(cl.isInstance(obj))
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5,
                           "oracle.aurora.jem.JEMObjJdk.IsClass2:true");
        return true;
      }
    }
    catch (ClassNotFoundException cnfe)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5,
             "oracle.aurora.jem.JEMObjJdk.IsClass2: classnotfound "
              +" exc: classname="+classname);
    }

    JEMSys.Trace(null, JEMSys.TraceLvl5, 
                       "oracle.aurora.jem.JEMObjJdk.IsClass2:false-2");
    return false;
  }/* end of IsClass2 */

  /* Serializes inobj into a RAW */
  public RAW DeflateRaw(Object inobj) throws JEMException
  {
    JEMSys.Trace(null, JEMSys.TraceLvl5,
                       "oracle.aurora.jem.JEMObjJdk.DeflateRaw: begin");

    if ( inobj == null )
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5,
                          "oracle.aurora.jem.JEMObjJdk.DeflateRaw: inobj==null");
      return null;
    }

    try
    {
      ByteArrayOutputStream baostream = new ByteArrayOutputStream();
      // The constructor writes the serialization stream header, so the resulting bytes are a
      // complete stream that the Inflate methods can read back.
      ObjectOutputStream    oostream = new ObjectOutputStream(baostream);

      oostream.writeObject(inobj);

      // The RAW holds the full byte array, header included.
      return new RAW(baostream.toByteArray());
    }
    catch(IOException ioexc)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5,
                    "oracle.aurora.jem.JEMObjJdk.Deflate:io exc");
      // This path also prints the stack trace before wrapping, unlike Deflate.
      ioexc.printStackTrace();
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", ioexc);
    }
  }/* end of DeflateRaw */

  /* Copies bdata into the BLOB blob
   */
  public void DeflateBLob(byte[] bdata, BLOB blob) throws JEMException
  {
    int bloblen = 0;

    JEMSys.Trace(null, JEMSys.TraceLvl5,
                        "oracle.aurora.jem.JEMObjJdk.DeflateBLob: begin");
    // Null data or a null BLOB writes nothing and throws nothing.
    if (bdata == null || blob == null)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5,
              "oracle.aurora.jem.JEMObjJdk.Deflate: !inobj||!blob");
      return;
    }

    try
    {
      // LOB positions start at 1, so this writes from the start of the BLOB; nothing here shortens
      // the BLOB, so any bytes past bdata.length remain.
      bloblen = blob.putBytes((long)1, bdata);
    }
    catch(SQLException sqlexc)
    {
      JEMSys.TraceExc(sqlexc, null, JEMSys.TraceLvl5,
                          "oracle.aurora.jem.JEMObjJdk.DeflateBLob:sql exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", sqlexc);
    }
    JEMSys.Trace(null, JEMSys.TraceLvl5,
                        "oracle.aurora.jem.JEMObjJdk.DeflateBLob: end");
  }/* end for DeflateBLob */

  /* Copies cdata into the CLOB clob
   */
  public void DeflateCLob(char[] cdata, CLOB clob) throws JEMException
  {
    int cloblen = 0;

    JEMSys.Trace(null, JEMSys.TraceLvl5,
                        "oracle.aurora.jem.JEMObjJdk.DeflateCLob: begin");

    // Null data or a null CLOB writes nothing and throws nothing.
    if (cdata == null || clob == null)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5,
              "oracle.aurora.jem.JEMObjJdk.Deflate: !inobj||!clob");
      return;
    }

    try
    {
      // Writes from the first character (position 1); nothing here shortens the CLOB, so any
      // characters past cdata.length remain.
      cloblen = clob.putChars((long)1, cdata);
    }
    catch(SQLException sqlexc)
    {
      JEMSys.TraceExc(sqlexc, null, JEMSys.TraceLvl5,
                      "oracle.aurora.jem.JEMObjJdk.DeflateCLob:sql exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", sqlexc);
    }
    JEMSys.Trace(null, JEMSys.TraceLvl5,
                        "oracle.aurora.jem.JEMObjJdk.DeflateCLob: end");
  }/* end for DeflateCLob */

  /* Returns the serialized byte array of the given java object 'inobj'.
   * If sizearr is not null, its 1st element is set to the size of the
   * returned byte array (0 when inobj is null).
   */
  public byte[] Deflate(Object inobj, int[] sizearr) throws JEMException
  {
  
    JEMSys.Trace(null, JEMSys.TraceLvl5, "oracle.aurora.jem.JEMObjJdk.Deflate: begin");

    if ( inobj == null )
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5,
           "oracle.aurora.jem.JEMObjJdk.Deflate: inobj==null");
      // sizearr, when given, needs at least one element; here it reports 0 for a null object.
      if (sizearr != null)
        sizearr[0] = 0;

      return null;
    }
  
    try
    {
  
      ByteArrayOutputStream baostream = new ByteArrayOutputStream();
      ObjectOutputStream    oostream = new ObjectOutputStream(baostream);
  
      oostream.writeObject(inobj);

      // size() is read after writeObject and before toByteArray, with no write in between, so
      // sizearr[0] equals the length of the returned array.
      if (sizearr != null)
        sizearr[0] = baostream.size();

      return baostream.toByteArray();
    }
    catch(IOException ioexc)
    {
      JEMSys.TraceExc(ioexc, null, JEMSys.TraceLvl5,
                      "oracle.aurora.jem.JEMObjJdk.Deflate:io exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", ioexc);
    }
  
  }/* end of Deflate */
  
  /* 
   * Inflate method takes an Oracle RAW handle as input, and returns a Java Object (Serializable)
   */
  public Object InflateRaw(RAW inraw) throws JEMException
  {
    byte[] inbytearr = null;
    Object outobj = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5,
     "oracle.aurora.jem.JEMObjJdk.InflateRaw: begin");

    if ( inraw == null )
    {
       JEMSys.Trace(null, JEMSys.TraceLvl5,
          "oracle.aurora.jem.JEMObjJdk.InflateRaw-1:inraw==null");
       return null;
    }
    // A RAW whose byte array is null also yields null instead of an exception.
    inbytearr = inraw.getBytes();
    if ( inbytearr == null )
    {
       JEMSys.Trace(null, JEMSys.TraceLvl5,
          "oracle.aurora.jem.JEMObjJdk.InflateRaw-2:inraw==null");
       return null;
    }

    try
    {
      ByteArrayInputStream baistream = new ByteArrayInputStream(inbytearr);
      // Classes named in the stream are looked up through the calling thread's context class
      // loader, so the caller's loader must be able to see them.
      outobj = (Serializable)new EJBInputStream(baistream, 
        Thread.currentThread().getContextClassLoader()).readObject();
    }
    catch(ClassNotFoundException cnfexc)
    {
      JEMSys.TraceExc(cnfexc, null, JEMSys.TraceLvl5,
          "oracle.aurora.jem.JEMObjJdk.InflateRaw:class !found exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", cnfexc);
    }
    catch(InvalidClassException icexc)
    {
      JEMSys.TraceExc(icexc, null, JEMSys.TraceLvl5,
          "oracle.aurora.jem.JEMObjJdk.InflateRaw:invalid class exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", icexc);
    }
    catch(IOException ioexc)
    {                               
      JEMSys.TraceExc(ioexc, null, JEMSys.TraceLvl5,
          "oracle.aurora.jem.JEMObjJdk.InflateRaw:io exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", ioexc);
    }

    JEMSys.Trace(null, JEMSys.TraceLvl5,
      "oracle.aurora.jem.JEMObjJdk.InflateRaw: end");
 
    return outobj;                                                           
  }/* End of InflateRaw */

  /* 
   * Inflate method takes an Oracle BLOB handle as input, and returns a 
   * Java Object (Serializable)
   */
  public Object InflateBLob(BLOB inblob, int inbloblen) throws JEMException
  {
    byte[] inbytearr = null;
    Object outobj = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5,
                        "oracle.aurora.jem.JEMObjJdk.InflateBLob: begin");
    // A length of 0 returns null without reading the BLOB.
    if ( inblob == null || inbloblen == 0 )
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5,
"oracle.aurora.jem.JEMObjJdk.InflateBLob-1: !inblob || inbloblen == 0; ret  null");
      return null;
    }
   
    try
    {
      // Reads the first inbloblen bytes; the length must cover the whole serialized stream, or
      // readObject fails with an IOException that is wrapped below.
      inbytearr = inblob.getBytes((long)1, inbloblen);
      if ( inbytearr == null )
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5,
            "oracle.aurora.jem.JEMObjJdk.InflateBLob-2:inblob==null");
        return null;
      }

      ByteArrayInputStream baistream = new ByteArrayInputStream(inbytearr);
      outobj = (Serializable)new EJBInputStream(baistream, 
        Thread.currentThread().getContextClassLoader()).readObject();
      // PrintClassName calls getClass on outobj, so a stream that holds a null reference ends in a
      // NullPointerException, which none of the catch clauses below handle.
      PrintClassName(outobj, "InflateBLob: InflatedObject");
    }
    catch(ClassNotFoundException cnfexc)
    {
      JEMSys.TraceExc(cnfexc, null, JEMSys.TraceLvl5,
          "oracle.aurora.jem.JEMObjJdk.InflateBLob:class !found exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", cnfexc);
    }
    catch(InvalidClassException icexc)
    {
      JEMSys.TraceExc(icexc, null, JEMSys.TraceLvl5,
          "oracle.aurora.jem.JEMObjJdk.InflateBLob:invalid class exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", icexc);
    }
    catch(IOException ioexc)
    {
      JEMSys.TraceExc(ioexc, null, JEMSys.TraceLvl5,
          "oracle.aurora.jem.JEMObjJdk.InflateBLob:io exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", ioexc);
    }
    catch(SQLException sqlexc)
    {
      JEMSys.TraceExc(sqlexc, null, JEMSys.TraceLvl5,
          "oracle.aurora.jem.JEMObjJdk.InflateBLob:sql exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", sqlexc);
    }

    JEMSys.Trace(null, JEMSys.TraceLvl5,
        "oracle.aurora.jem.JEMObjJdk.InflateBLob: end");
    return outobj;
  }/* End of InflateBLob */

  /**
   * Reads the characters with the two-argument InflateCLob, then returns a String only when
   * objclassname is exactly "java.lang.String"; any other name returns the char[] unchanged.
   */
  public Object InflateCLob(CLOB inclob, int incloblen, String objclassname)
      throws JEMException
  {
    char[] cdata = null;
    Object objinst = null;
  
    // A null or empty CLOB returns before objclassname is used, so a null objclassname only fails
    // with NullPointerException once data has been read.
    cdata = InflateCLob(inclob, incloblen);
    if ( cdata == null )
      return null;
  
    if ( !objclassname.equals("java.lang.String"))
    {
      /* Some char[] object */
      objinst = cdata;
    }
    else
    {
      /* builtin java.lang.String class */
      objinst = new String(cdata);
    }
  
    return objinst;

  }/* end of InflateCLob */

  /* Reads incloblen chars from the CLOB inclob and
   * returns them as char[] .
   */
  public char[] InflateCLob(CLOB inclob, int incloblen) throws JEMException
  {
    char[] outchararr = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5,
                        "oracle.aurora.jem.JEMObjJdk.InflateCLob: begin");
    if (inclob == null || incloblen == 0 )
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5,
"oracle.aurora.jem.JEMObjJdk.InflateCLob-1: !inclob || incloblen == 0; ret  null");
      return null;
    }

    try
    {
      outchararr = new char[incloblen];
      int outchararrlen = inclob.getChars((long)1,incloblen,outchararr);
      // Reading zero characters gives null rather than an empty array, matching the empty-input
      // case above.
      if ( outchararrlen == 0)
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5,
            "oracle.aurora.jem.JEMObjJdk.InflateCLob-2:inclob==null");
        return null;
      }
    }
    catch(SQLException sqlexc)
    {
      JEMSys.TraceExc(sqlexc, null, JEMSys.TraceLvl5,
          "oracle.aurora.jem.JEMObjJdk.InflateCLob:sql exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", sqlexc);
    }

    JEMSys.Trace(null, JEMSys.TraceLvl5,
        "oracle.aurora.jem.JEMObjJdk.InflateCLob: end");

    return outchararr;
  }/* End of InflateCLob */

  /* 
   * Inflate method takes a byte array as input, and returns a Java Object (Serializable)
   */
  public Object Inflate(byte[] inbytearr) throws JEMException
  {
    Object outobj = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5,
                        "oracle.aurora.jem.JEMObjJdk.Inflate: begin");
    // Only null input is short-circuited; any other array, including an empty one, goes to
    // readObject, and its failures are wrapped below.
    if (inbytearr == null)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5,
            "oracle.aurora.jem.JEMObjJdk.Inflate:!inbytearr");
      return null;
    }
   
    try
    {
      ByteArrayInputStream baistream = new ByteArrayInputStream(inbytearr);
  
      outobj = (Serializable)new EJBInputStream(baistream, 
      Thread.currentThread().getContextClassLoader()).readObject();
    }

    catch(ClassNotFoundException cnfexc)
    {
      JEMSys.TraceExc(cnfexc, null, JEMSys.TraceLvl5,
            "oracle.aurora.jem.JEMObjJdk.Inflate:class !found exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", cnfexc);
    }
    catch(InvalidClassException icexc)
    {
      JEMSys.TraceExc(icexc, null, JEMSys.TraceLvl5,
             "oracle.aurora.jem.JEMObjJdk.Inflate:invalid class exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", icexc);
    }
    catch(IOException ioexc)
    {
      JEMSys.TraceExc(ioexc, null, JEMSys.TraceLvl5,
            "oracle.aurora.jem.JEMObjJdk.Inflate:io exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", ioexc);
    }
  
    return outobj;
  }/* End of Inflate */

  /* Just a debug method to print the Class name */
  public void PrintClassName(Object objinst, String strtxt)
  {
    // objinst must be non-null, because getClass is called on it without a check.
    Class cl = objinst.getClass();

    JEMSys.Trace(null, JEMSys.TraceLvl5, 
      "oracle.aurora.jem.JEMObjJdk.PrintClassName "+strtxt+": classname="+
       cl.getName()+"|" );
  }/* End of PrintClassName */

}/* end of classDef JEMObjJdk */

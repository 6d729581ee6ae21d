package oracle.aurora.jem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.RAW;

// class implementing JEMObjIntf DB funtionality
public class JEMObjDb implements JEMObjIntf
{
  // is class of object serializable interface
  public boolean IsSerializable(Object obj)
  {
    if (obj == null)
      return true;
    return IsClass(obj, "java.io.Serializable");
  }

  // is class of object cloneable interface
  public boolean IsClonable(Object obj)
  {
    if (obj == null)
      return true;
    return IsClass(obj, "java.lang.Cloneable");
  }
  
  // get Class from name
  public Class getObjClass(String classname)
  {
    Class objclass = null;
    
    JEMSys.Trace(null, JEMSys.TraceLvl5, "getObjClass: classname="+classname);
    // safety checks
    if (classname == null )
      return null;
    
    try {
      objclass = JEMSys.classforName(classname);
    } catch (ClassNotFoundException cnfe) {
      // ignore
      JEMSys.Trace(null, JEMSys.TraceLvl5, "getObjClass: ClassNotFound");
    }
    return objclass;
  }
  
  // is object class of type byte or byte[] or byte[][]
  public boolean IsByteClass(Object obj)
  {
    Class cl = null;
    int i = 0;
    
    JEMSys.Trace(null, JEMSys.TraceLvl5, "IsByteClass: begin");
    if (obj == null)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "IsByteClass: true-1");
      return true;
    }
    try {
      // get class of object
      String classname = obj.getClass().getName();
      JEMSys.Trace(null, JEMSys.TraceLvl5, "IsByteClass: objClassName="+classname);
      if (classname.equals("java.lang.Byte"))
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "IsByteClass:true");
        return true;
      }
      else if (classname.indexOf("[B", i) != -1)
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "IsByteClass:true");
        return true;
      }
    } catch (Exception exc) {
      // ignore
      JEMSys.Trace(null, JEMSys.TraceLvl5, "IsByteClass: exc");
    }
    // return false if not  class/interface
    JEMSys.Trace(null, JEMSys.TraceLvl5, "IsByteClass:false-1");
    return false;
  }
    

  // is class by name implementing a given interface
  public boolean IsClass(String objclassname, String classname)
  {
    JEMSys.Trace(null, JEMSys.TraceLvl5, "IsClass1: begin");
    try {
      // get Class from classname
      Class objclass = JEMSys.classforName(objclassname);
      // whether class is assignable to required interface
      return JEMSys.classforName(classname).isAssignableFrom(objclass);
    } catch (ClassNotFoundException cnfe) {
      // ignore as class not found
      JEMSys.Trace(null, JEMSys.TraceLvl5, "IsClass: ClassNotFoundException: objclassname="+objclassname);
    }
    // return false if not  class/interface
    JEMSys.Trace(null, JEMSys.TraceLvl5, "IsClass1:false");
    return false;
  }
  
  // is class of object implementing a given interface
  public boolean IsClass(Object obj, String classname)
  {
    Class cl = null;
    
    JEMSys.Trace(null, JEMSys.TraceLvl5, "IsClass2: begin");
    if (obj == null)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "IsClass2:false-1");
      return false;
    }
    JEMSys.Trace(null, JEMSys.TraceLvl5, "IsClass2: |objClassName="+obj.getClass().getName()+"|classname="+classname);
    try {
      // find given interface Class
      cl = JEMSys.classforName(classname);
      // whether instance of required interface
      if (cl.isInstance(obj))
      {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "IsClass2:true");
        return true;
      }
    } catch (ClassNotFoundException cnfe) {
      // ignore as class not found
      JEMSys.Trace(null, JEMSys.TraceLvl5, "IsClass2: classnotfound  exc: classname="+classname);
    }
    // return false if not  class/interface
    JEMSys.Trace(null, JEMSys.TraceLvl5, "IsClass2:false-2");
    return false;
  }
  
  // serialize/deflate object to RAW Oracle datatype
  public RAW DeflateRaw(Object inobj) throws JEMException
  {
    JEMSys.Trace(null, JEMSys.TraceLvl5, "DeflateRaw: begin");
    if (inobj == null)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "DeflateRaw: inobj==null");
      return null;
    }
    try
    {
      ByteArrayOutputStream baostream = new ByteArrayOutputStream();
      // create object output stream from byte output stream
      ObjectOutputStream oostream = new ObjectOutputStream(baostream);
      oostream.writeObject(inobj);
      // return RAW using byte array
      return new RAW(baostream.toByteArray());
    } catch (IOException ioexc) {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "Deflate:io exc");
      ioexc.printStackTrace();
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", ioexc);
    }
  }

  public void DeflateBLob (byte[] bdata, BLOB blob) throws JEMException {
    int bloblen = 0;
    
    JEMSys.Trace(null, JEMSys.TraceLvl5, "DeflateBLob: begin");
    if (bdata == null || blob == null) {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "Deflate: !inobj||!blob");
        return;
    }
    try {
        // write the byte array to BLOB
        bloblen = blob.putBytes (1, bdata);
	} catch (SQLException sqlexc) {
        JEMSys.TraceExc(sqlexc, null, JEMSys.TraceLvl5, "DeflateBLob:sql exc");
       	throw new JEMException(JEMException.JEMEXC_OPFAILED, "", sqlexc);
    }
    JEMSys.Trace(null, JEMSys.TraceLvl5, "DeflateBLob: end");
    return;
  }
  
  public void DeflateCLob (char[] cdata, CLOB clob) throws JEMException {
    int cloblen = 0;
    
    JEMSys.Trace(null, JEMSys.TraceLvl5, "DeflateCLob: begin");
    if (cdata == null || clob == null) {
        JEMSys.Trace(null, JEMSys.TraceLvl5, "Deflate: !inobj||!clob");
        return;
    }
    try {
        // write the char array to CLOB
        cloblen = clob.putChars (1, cdata);
	} catch (SQLException sqlexc) {
        JEMSys.TraceExc(sqlexc, null, JEMSys.TraceLvl5, "DeflateCLob:sql exc");
       	throw new JEMException(JEMException.JEMEXC_OPFAILED, "", sqlexc);
    }
    JEMSys.Trace(null, JEMSys.TraceLvl5, "DeflateCLob: end");
    return;
  }

  // serialize/deflate object to byte array
  public byte[] Deflate(Object inobj, int[] sizearr) throws JEMException
  {
    JEMSys.Trace(null, JEMSys.TraceLvl5, "Deflate: begin");
    if (inobj == null)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "Deflate: inobj==null");
      if (sizearr != null)
        sizearr[0] = 0;
      return null;
    }
    try {
      ByteArrayOutputStream baostream = new ByteArrayOutputStream();
      // create object output stream from byte output stream
      ObjectOutputStream oostream = new ObjectOutputStream(baostream);
      oostream.writeObject(inobj);
      if (sizearr != null)
        sizearr[0] = baostream.size();
      // return byte array of serialized object
      return baostream.toByteArray();
    } catch (IOException ioexc) {
      JEMSys.TraceExc(ioexc, null, JEMSys.TraceLvl5, "Deflate:io exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", ioexc);
    }
  }
   
  // inflate/get object (instance) from RAW Oracle datatype
  public Object InflateRaw(RAW inraw) throws JEMException
  {
    byte[] inbytearr = null;
    Object outobj = null;
    
    JEMSys.Trace(null, JEMSys.TraceLvl5, "InflateRaw: begin");
    if (inraw == null)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "InflateRaw-1:inraw==null");
      return null;
    }
    // get byte[] from RAW object
    inbytearr = inraw.getBytes();
    if (inbytearr == null)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "InflateRaw-2:inraw==null");
      return null;
    }
    try {
      // create byte arra input stream from byte array
      ByteArrayInputStream baistream = new ByteArrayInputStream(inbytearr);
      // create object input stream from byte array input stream 
      ObjectInputStream oistream = new ObjectInputStream(baistream);
      // inflate/get object from serialized object
      outobj = oistream.readObject();
    }
    catch (ClassNotFoundException cnfexc) {
      JEMSys.TraceExc(cnfexc, null, JEMSys.TraceLvl5, "InflateRaw:class !found exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", cnfexc);
    }
    catch (InvalidClassException icexc) {
      JEMSys.TraceExc(icexc, null, JEMSys.TraceLvl5, "InflateRaw:invalid class exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", icexc);
    }
    catch (IOException ioexc) {
      JEMSys.TraceExc(ioexc, null, JEMSys.TraceLvl5, "InflateRaw:io exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", ioexc);
    }
    JEMSys.Trace(null, JEMSys.TraceLvl5, "InflateRaw: end");
    return outobj;
  }
  
  public Object InflateBLob (BLOB inblob, int inbloblen) throws JEMException
  {
    byte[] inbytearr = null;
    Object outobj = null;
    
    JEMSys.Trace(null, JEMSys.TraceLvl5, "InflateBLob: begin");
    if (inblob == null || inbloblen == 0)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "InflateBLob-1: !inblob || inbloblen == 0; ret  null");
      return null;
    }
    try {
       // put the BLOB in a byte array
      inbytearr = inblob.getBytes(1, inbloblen);
      if (inbytearr == null)
      {
	    JEMSys.Trace(null, JEMSys.TraceLvl5, "InflateBLob-2:inblob==null");
	    return null;
      }
      // create byte array input stream from byte array
      ByteArrayInputStream baistream = new ByteArrayInputStream(inbytearr);
      // create object input stream from byte array input stream 
      ObjectInputStream oistream = new ObjectInputStream(baistream);
      // inflate/get object from serialized object
      outobj = oistream.readObject();
      PrintClassName(outobj, "InflateBLob: InflatedObject");
    }
    catch (ClassNotFoundException cnfexc) {
      JEMSys.TraceExc(cnfexc, null, JEMSys.TraceLvl5, "InflateBLob:class !found exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", cnfexc);
    }
    catch (InvalidClassException icexc) {
      JEMSys.TraceExc(icexc, null, JEMSys.TraceLvl5, "InflateBLob:invalid class exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", icexc);
    }
    catch (IOException ioexc) {
      JEMSys.TraceExc(ioexc, null, JEMSys.TraceLvl5, "InflateBLob:io exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", ioexc);
    }
    catch (SQLException sqlexc) {
      JEMSys.TraceExc(sqlexc, null, JEMSys.TraceLvl5, "InflateBLob:sql exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", sqlexc);
    }
    JEMSys.Trace(null, JEMSys.TraceLvl5, "InflateBLob: end");
    return outobj;
  }

  public Object InflateCLob (CLOB inclob, int incloblen, String objclassname) throws JEMException {
     Object objinst = null;
     
     char[] cdata = InflateCLob (inclob, incloblen);
     if (cdata == null)
        return null;
     if (!objclassname.equals("java.lang.String")) {
        objinst = cdata;
     } else {
        objinst = new String (cdata);
     }
     return objinst;
  }

  public char[] InflateCLob(CLOB inclob, int incloblen) throws JEMException
  {
    char[] outchararr = null;
    
    JEMSys.Trace(null, JEMSys.TraceLvl5, "InflateCLob: begin");
    if (inclob == null || incloblen == 0)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "InflateCLob-1: !inclob || incloblen == 0; ret  null");
      return null;
    }
    try {
       // put the CLOB in a char array
       outchararr = new char[incloblen];
       int outchararrlen = inclob.getChars (1, incloblen, outchararr);
       if (outchararrlen == 0)
       {
         JEMSys.Trace(null, JEMSys.TraceLvl5, "InflateCLob-2:inclob==null");
         return null;
       }
    } catch (SQLException sqlexc) {
       JEMSys.TraceExc(sqlexc, null, JEMSys.TraceLvl5, "InflateCLob:sql exc");
       throw new JEMException(JEMException.JEMEXC_OPFAILED, "", sqlexc);
    }
    JEMSys.Trace(null, JEMSys.TraceLvl5, "InflateCLob: end");
    return outchararr;
  }

  // inflate/get object (instance) from byte[] object
  public Object Inflate(byte[] inbytearr) throws JEMException
  {
    Object outobj = null;
    
    JEMSys.Trace(null, JEMSys.TraceLvl5, "Inflate: begin");
    if (inbytearr == null)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "Inflate:!inbytearr");
      return null;
    }
    try {
      // create byte arra input stream from byte array
      ByteArrayInputStream baistream = new ByteArrayInputStream(inbytearr);
      // create object input stream from byte array input stream 
      ObjectInputStream oistream = new ObjectInputStream(baistream);
      // inflate/get object from serialized object
      outobj = oistream.readObject();
    }
    catch (ClassNotFoundException cnfexc) {
      JEMSys.TraceExc(cnfexc, null, JEMSys.TraceLvl5, "Inflate:class !found exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", cnfexc);
    }
    catch (InvalidClassException icexc) {
      JEMSys.TraceExc(icexc, null, JEMSys.TraceLvl5, "Inflate:invalid class exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", icexc);
    }
    catch (IOException ioexc) {
      JEMSys.TraceExc(ioexc, null, JEMSys.TraceLvl5, "Inflate:io exc");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "", ioexc);
    }
    return outobj;
  }

  // print class name of the object
  public void PrintClassName(Object objinst, String strtxt)
  {
    Class cl = objinst.getClass();
    JEMSys.Trace(null, JEMSys.TraceLvl5, "PrintClassName "+strtxt +": classname="+cl.getName()+"|");
  }

}

package oracle.aurora.jem;

import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.RAW;

// Interface for DB funtionality of JEM  representing Oracle data type for Java objects(serialized objects)
public interface JEMObjIntf
{
  // is class of object serializable interface
  public boolean IsSerializable(Object obj);

  // is class of object cloneable interface Cloneable
  public boolean IsClonable(Object obj);

  // get Class from name
  public Class getObjClass(String objtypename);

  // is object class of type byte or byte[] or byte[][] or etc.
  public boolean IsByteClass(Object obj);

  // is class by name implementing a given interface
  public boolean IsClass(String objclassname, String classname);

  // is class of object implementing a given interface
  public boolean IsClass(Object obj, String classname);

  // serialize/deflate object to RAW Oracle data type oracle.sql.RAW
  public RAW DeflateRaw(Object inobj) throws JEMException;

  // write byte array to BLOB Oracle data type oracle.sql.BLOB
  public void DeflateBLob(byte[] bdata, BLOB blob) throws JEMException;

  // write char array to CLOB Oracle data type oracle.sql.CLOB
  public void DeflateCLob(char[] cdata, CLOB clob) throws JEMException;

  // serialize/deflate object to byte array
  public byte[] Deflate(Object inobj, int[] sizearr) throws JEMException;
   
  // inflate/get object (instance) from RAW Oracle data type oracle.sql.RAW
  public Object InflateRaw(RAW inraw) throws JEMException;
  
  // inflate/get object (instance) from BLOB Oracle data type oracle.sql.BLOB
  public Object InflateBLob (BLOB inblob, int inbloblen) throws JEMException;

  // get String or char array from CLOB Oracle data type oracle.sql.CLOB for a class name
  public Object InflateCLob(CLOB inclob, int inbloblen, String objclassname) throws JEMException;

  // get char array from CLOB Oracle data type oracle.sql.CLOB
  public char[] InflateCLob(CLOB inclob, int inbloblen) throws JEMException;

  // inflate/get object (instance) from byte array
  public Object Inflate(byte[] inbytearr) throws JEMException;
    
}

package oracle.aurora.jem;

import java.io.Serializable;
import java.lang.reflect.Method;

/**
*<p>
* The JEMHandle is a unique name -- it identifies either an EJB Bean, a JEMSession,
* an Instance or a queue/topic destination.
* The user constructs a
* JEMHandle from EJB names, Instance name or queue names. The JEMHandle is a composite name.
*/
public class JEMHandle implements Serializable, Cloneable
{
  // JEMHandle types
  //
  static final String JEMHANDLE_CTXTXT = "JEMHANDLE$";
  static final String JEMHANDLE_NULLPK = JEMHANDLE_CTXTXT + "PK$NULLPK";
  static final String JEMHANDLE_ANY_APPGROUPNAME = "JEMSUB";
  static final int JEMHANDLETYPE_SELF = 1;
  static final int JEMHANDLETYPE_JAVAOBJ = 2;
  static final int JEMHANDLETYPE_EJB = 3;
  static final int JEMHANDLETYPE_QUE = 4;
  static final int JEMHANDLETYPE_TPC = 5;
  static final int JEMHANDLETYPE_BUS = 6;

  // JEMHandle EJB type
  //
  static final int JEMHANDLEEJBTYPE_NULL = 0;
  public static final int JEMHANDLEEJBTYPE_SESSION = 1;
  public static final int JEMHANDLEEJBTYPE_ENTITY = 2;

  // JEMHandle flags
  //
  static final long HANDLEFLAG_MATDIRECT =  (long)0x01;

  //
  // the following data elements form the JEMHandle
  //
  int Type;
  String JEMname;
  String Dfbusname;
  String Instid;
  String Implid;
  JEMPolyContract UsePolyContract;
  String HomIntfName;
  String RemIntfName;
  String ObjName;
  String EjbJARName;
  int EJBType;
  String UsrName;
  String PasswdName;
  int DestKind;
  int QueDestKind;
  Object PrimaryKey;
  String Qtschema;
  String Qtname;
  String Qname;
  String Qexcname;
  String Tpubname;
  String Tsubname;
  String Descr;
  long Flags;

  /**
   * Create a self handle for an instance.
   * @param instid String, the instance id for JEMHandle
   * @param appgroupname String, the application group name for this JEMHandle
   * @param flags long are extra bit flags kept with JEMHandle meant for extensions.
   */
  JEMHandle(String instid, String appgroupname, long flags)
  {
    Type = JEMHANDLETYPE_SELF;
    Dfbusname = null;
    Instid = instid.toUpperCase();
    Implid = null;
    PrimaryKey = null;
    HomIntfName =  null;
    RemIntfName = null;
    EjbJARName = null;
    ObjName = null;
    EJBType = JEMHANDLEEJBTYPE_NULL;
    UsrName = null;
    PasswdName = null;
    DestKind = JEMSys.JMSDest;
    QueDestKind = 0;
    Qtschema = null;
    Qtname = null;
    Qname = null;
    Qexcname = null;
    //
    if (appgroupname == null)
    {
      Tpubname = JEMSys.JEM_ANY_APPGROUPNAME;
      Tsubname= JEMSys.JEM_ANY_APPGROUPNAME;
    }
    else
    {
      Tpubname = appgroupname;
      Tsubname = appgroupname;
    }
    //
    Flags = flags;
    //
    return;
  }

  /**
   * Create self handle for a JEM server.
   * @param instid String, the instance id for JEMHandle
   * @param jemname String, DES name
   * @param appgroupname String, the application group name for this JEMHandle
   * @param flags long are extra bit flags kept with JEMHandle meant for extensions.
   * @exception JEMException -- invalid args.
   */
  public JEMHandle(String instid, String jemname, String appgroupname, long flags)
           throws JEMException
  {
    if ((instid == null) || (instid.equals("")) )
    {
      JEMSys.Trace(this, JEMSys.TraceLvl2, "JEMHandle: ERROR: instid is null is null");
      throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
    }
    if (instid.length() > 50)
    {
      JEMSys.Trace(this, JEMSys.TraceLvl2, "JEMHandle: ERROR: invalid instid len");
      throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
    }
    //
    JEMname = jemname;
    //
    Type = JEMHANDLETYPE_BUS;
    Dfbusname = null;
    Instid = instid.toUpperCase();
    Implid = null;
    HomIntfName =  null;
    RemIntfName = null;
    EjbJARName = null;
    ObjName = null;
    EJBType = JEMHANDLEEJBTYPE_NULL;
    UsrName = null;
    PasswdName = null;
    DestKind = JEMSys.JMSDest;
    QueDestKind = 0;
    Qtschema = null;
    Qtname = null;
    Qname = null;
    Qexcname = null;
    //
    if (appgroupname == null)
    {
      Tpubname = JEMSys.JEM_ANY_APPGROUPNAME;
      Tsubname= JEMSys.JEM_ANY_APPGROUPNAME;
    }
    else
    {
      Tpubname = appgroupname;
      Tsubname = appgroupname;
    }
    //
    Flags = flags;
    //
    return;
  }

  /**
   * Create an EJB JEM handle.
   * @param instid String, the instance id for JEMHandle
   * @param jemname String, DES name, e.g. "START"
   * @param ejbjarname String, the EJB jarname, e.g. "TestJEMBean.jar"
   * @param beanname String, the EJB beanname, e.g. "BankAccount"
   * @param implid String, Implementation ID
   * @param primarykey Object, primary key
   * @param homeintername String, "home interface name"
   * @param remintername String, "remote interface name"
   * @param ejbtype int, JEMHANDLEEJBTYPE_SESSION or JEMHANDLEEJBTYPE_ENTITY
   * @param flags long are extra bit flags kept with JEMHandle meant for extensions.
   * @exception JEMException -- invalid args, invalid primary key
   */
  public JEMHandle(String instid, String jemname, String ejbjarname, String beanname, String implid,
                     Object primarykey, String homeintername, String remintername, int ejbtype, long flags)
                     throws JEMException
  {
    if ( (instid == null) || (instid.equals("")) || 
         (jemname == null) || (jemname.equals("")) || 
         (beanname == null) || (beanname.equals("")) || 
         (ejbjarname == null) || (ejbjarname.equals("")) ) 
    {
      JEMSys.Trace(this, JEMSys.TraceLvl2, "JEMHandle: ERROR: instid or ejbjarname or objname or jemname is null");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
    }
    if (instid.length() > 50)
    {
      JEMSys.Trace(this, JEMSys.TraceLvl2, "JEMHandle: ERROR: invalid instid len");
      throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
    }
    //
    if ( (ejbtype != JEMHANDLEEJBTYPE_SESSION) &&
         (ejbtype != JEMHANDLEEJBTYPE_ENTITY) )
    {
      JEMSys.Trace(this, JEMSys.TraceLvl2, "JEMHandle: ERROR: ejbtype must be SESSION or ENTITY");
      throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
    }
    //
    setPrimaryKey(primarykey);
    //
    JEMname = jemname;
    Type = JEMHANDLETYPE_EJB;
    Dfbusname = null;
    Instid = instid.toUpperCase();
    Implid = implid;
    HomIntfName =  homeintername;
    RemIntfName = remintername;
    ObjName = beanname;
    EjbJARName = ejbjarname;
    EJBType = ejbtype;
    UsrName = null;
    PasswdName = null;
    DestKind = JEMSys.JMSDest;
    QueDestKind = 0;
    Qtschema = null;
    Qtname = null;
    Qname = null;
    Qexcname = null;
    Tpubname = JEMHandle.JEMHANDLE_ANY_APPGROUPNAME;
    Tsubname = JEMHandle.JEMHANDLE_ANY_APPGROUPNAME;
    //
    Flags = flags;
    //
    return;
  }

  /**
   * Create a queue JEMHandle when the user passes in que handle args. The
   * handle type is JEMHANDLETYPE_QUE when quedestkind is 1, otherwise
   * JEMHANDLETYPE_TPC.
   * @param instid String, the instance id for JEMHandle
   * @param implid String, Implementation ID
   * @param quedestkind int -- 1 for a queue, otherwise a topic
   * @param qtschema String, the queue schema name
   * @param qtname String, queue table name
   * @param qname String, queue  name
   * @param qexcname String, exception queue name
   * @param tpubname String, topic publisher name, JEMSYS.JEM_ANY_APPGROUPNAME for any
   * @param flags flags is the client level options
   * @exception JEMException -- invalid args
   */
  public JEMHandle(String instid, String implid, int quedestkind, String qtschema,
    String qtname, String qname, String qexcname, String tpubname, long flags) throws JEMException
  {
    if ( (instid == null) || (instid.equals("")) ||
       (qtschema == null) || (qtschema.equals("")) ||
       (qname == null) || (qname.equals("")) )
    {
      JEMSys.Trace(this, JEMSys.TraceLvl2, "JEMHandle: ERROR: !instid || !qtschema || !qname");
      throw new JEMException(JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
    }
    if (instid.length() > 50)
    {
      JEMSys.Trace(this, JEMSys.TraceLvl2, "JEMHandle: ERROR: invalid instid len");
      throw new JEMException(JEMException.JEMEXC_OPFAILED,"INVALID_ARGS");
    }
    //
    if (quedestkind == JEMDest.JMSDESTKIND_QUE)
    {
      Type = JEMHANDLETYPE_QUE;
    }
    else
    {
      Type = JEMHANDLETYPE_TPC;
    }
    Dfbusname = null;
    Instid = instid.toUpperCase();
    Implid = implid;
    PrimaryKey = null;
    HomIntfName =  null;
    RemIntfName = null;
    EjbJARName = null;
    ObjName = null;
    EJBType = JEMHANDLEEJBTYPE_NULL;
    UsrName = null;
    PasswdName = null;
    DestKind = JEMSys.JMSDest;
    QueDestKind = quedestkind;
    Qtschema = qtschema;
    Qtname = qtname;
    Qname = qname;
    Tpubname = tpubname;
    Tsubname = tpubname;
    if (qexcname != null)
      Qexcname = qexcname;
    //
    Flags = flags;
    //
    return;
  }

  //
  // interface
  //
  /**
  * Build object name from JEMHandle.
  * @returns the str ref for the object name tag
  */
  String BuildObjectTag()
  {
    return(handleToId());
  }
  /**
  * Make a JEMHandle name associated with an object linked to a JEMHandle.
  * @param tag str ref to tag name appended to the handle id
  * @returns the str ref for object data
  */
  String BuildObjectDataTag(String tag)
  {
    return(handleToId()+"::"+tag);
  }
  /**
  * If two JEMHandle's are same
  * @param handle JEMHandle, the JEMHandle to be compared
  * @returns true if two JEMHandle's are same, otherwise false
  */
  boolean IsEq(JEMHandle handle)
  {
    boolean eq_flag = false;
    JEMSys.Trace(this, JEMSys.TraceLvl5, "IsEq: begin" );
    //
    if (handle == null)
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "IsEq:false-1");
      return false;
    }
    Print("IsEq: thisHandle");
    handle.Print("IsEq: usrHandle");
    //
    if (Type != handle.getType())
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "IsEq:false-2");
      return false;
    }
    //
    if (Type == JEMHANDLETYPE_SELF)
    {
      eq_flag = Instid.equals(handle.getInstId());
    }
    else if (Type == JEMHANDLETYPE_JAVAOBJ)
    {
      if ((PrimaryKey == null) || (handle.getPrimaryKey() == null))
      {
        return(false);
      }
      eq_flag = PrimaryKey.equals(handle.getPrimaryKey());  // Semantic == deferred to contained object

    }
    else if (Type == JEMHANDLETYPE_EJB)
    {
      if ((PrimaryKey == null) || (handle.getPrimaryKey() == null))
      {
        return(false);
      }
      eq_flag = PrimaryKey.equals(handle.getPrimaryKey());
    }
    else if ((Type == JEMHANDLETYPE_QUE) || (Type == JEMHANDLETYPE_TPC))
    {
      // queue and topic handles are compared by their ids
      String thisquename = this.handleToId();
      String otherquename = handle.handleToId();
      eq_flag = thisquename.equals(otherquename);
    } 
    else if (Type == JEMHANDLETYPE_BUS)
    {
      eq_flag = Instid.equals(handle.getInstId());
    }
    else
    {
      eq_flag = false;
    }
    JEMSys.Trace(this, JEMSys.TraceLvl5, "IsEq: eq_flag="+new Boolean(eq_flag).toString());
    //
    return(eq_flag);
  }
  /**
  * If two JEMHandle's match signatures
  * @param handle JEMHandle, the JEMHandle to be compared
  * @returns true if two JEMHandle's match signatures, otherwise false
  */
  boolean MatchSignatures(JEMHandle handle)
  {
    if (IsEq(handle) == false)
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchSignatures:false-1");
      return false;
    }
    //
    if ((Implid != null) && (handle.getImplId() == null) ||
        (Implid == null) && (handle.getImplId() != null))
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchSignatures:false-2.1");
      return false;
    }
    //
    // if the implementation ids do not match fail
    if ((Implid != null) && (!Implid.equals(handle.getImplId())) )
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchSignatures:false-2.2");
      return false;
    }
    //
    if ( ((UsePolyContract == null) && (handle.getUsePolyContract() != null)) 
     || ((UsePolyContract != null) && (handle.getUsePolyContract() == null)) )
    {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchSignatures:false-3");
      return false;
    }
    //
    if ( ((UsePolyContract != null) && (handle.getUsePolyContract() != null)) )
    {
      // compare from the smaller contract
      int cmp_ret;
      //
      if ( UsePolyContract.getSize() < handle.getUsePolyContract().getSize() )
      {
        cmp_ret = UsePolyContract.Cmp(handle.getUsePolyContract());  
      }
      else
      {
        cmp_ret = handle.getUsePolyContract().Cmp(UsePolyContract);
      }
      if (cmp_ret == 2)
      {
        JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchSignatures:false-4");
        return false;
      }
    }
    //
    JEMSys.Trace(this, JEMSys.TraceLvl5, "MatchSignatures:true");
    return true;
  }
  /**
  * If THE JEMHandle is associated with a local session
  * @param jemsess JEMSession, the session to test for matching iid
  * @returns TRUE if THIS handle associated with that in jemsess
  */
  boolean IsLocal(JEMSession jemsess)
  {
    JEMSys.Trace(this, JEMSys.TraceLvl5, "IsLocal: HomeInstid="+jemsess.getHomeInstid()+"|HandleDestInstid="+Instid );
    if (jemsess.getHomeInstid().equals(Instid))
    {
      return(true);
    }
    return(false);
  }
  /**
  * Get the destination dblink name
  * @param jemsess JEMSession, the calling session
  * @returns the instance id, or null if the handle is local to jemsess
  */
  String getDestDblink(JEMSession jemsess)
  {
    if(IsLocal(jemsess))
    {
      return(null);
    }
    return(getInstId());
  }
  /**
  * if the primary key is null
  * @returns TRUE if the primary key is null
  */
  boolean IsPrimaryKeyNull()
  {
    if (PrimaryKey == null)
      return(true);
    return(false);
  }
  /**
   * Get the Primary Key for an Enterprise JavaBean.
   */
  public Object getPrimaryKey()
  {
    return(PrimaryKey);
  }
  /**
   * Set the Primary Key for an Enterprise JavaBean.
   * @param primarykey Object, the primary key
   * @exception JEMException -- unserialzable, method absent, class not found
   */
  public void setPrimaryKey(Object primarykey) throws JEMException
  {
    if (primarykey != null)
    {
      checkValidityOfPrimaryKey(primarykey);
    }
    PrimaryKey = primarykey;
  }

  /**
   * check that the primary key is serializable and defines equals and hashCode
   * @param primarykey Object, the primary key
   * @exception JEMException -- unserialzable, method absent, class not found
   */
  void checkValidityOfPrimaryKey(Object primarykey) throws JEMException
  {
    Class usrclass;
    Method usrmethod = null;
    // see if serializable
    try
    {
      if (!JEMObj.IsSerializable(primarykey))
      {
        //
        // trace and return exc
        //
        JEMSys.Trace(this, JEMSys.TraceLvl5, "checkValidityOfPrimaryKey: primary key does not implement java.io.SERIALIZABLE");
        throw new JEMException(JEMException.JEMEXC_OPFAILED,"NONSERIALIZABLE");
      }
      // see if equals and hashCode method are defined
      //
      usrclass = primarykey.getClass();
      Class[] objtypeparamarr = new Class[1];
      try
      {
        objtypeparamarr[0] = JEMSys.classforName("java.lang.Object");
      }
      catch (ClassNotFoundException cnfe)
      {
        JEMSys.TraceExc(cnfe,this,JEMSys.TraceLvl5, "checkValidityOfPrimaryKey:ObjectClass !found exc");
        throw new JEMException(JEMException.JEMEXC_OPFAILED,"CLASSNOTFND");
      }
      usrmethod = usrclass.getMethod("equals",objtypeparamarr);
      if (usrmethod.getDeclaringClass() == Object.class)
        throw new NoSuchMethodException("equals");
      usrmethod = usrclass.getMethod("hashCode",null);
      if (usrmethod.getDeclaringClass() == Object.class)
        throw new NoSuchMethodException("hashCode");
    }
    catch (NoSuchMethodException nsme)
    {
      JEMSys.TraceExc(nsme,this,JEMSys.TraceLvl5, "checkValidityOfPrimaryKey: NoSuchMethodException exc; method()");
      throw new JEMException(JEMException.JEMEXC_OPFAILED,"METHODNOTFND");
    }
    JEMSys.Trace(this, JEMSys.TraceLvl5, "checkValidityOfPrimaryKey: ValidPK");
    //
  }

  /**
   * Get the Home Interface name.
   * @returns str ref to home level name, e.g. com.ora.ejb.HelloHome
   */
  public String getHomeInterfaceName()
  {
    return(HomIntfName);
  }

  /**
   * Set a HOME Interface. 
   * @param homeintername String, the home interface name
   */
  public void setHomeInterfaceName(String homeintername)
  {
    HomIntfName = homeintername;
    return;
  }

  /**
   * Get the Remote Interface name.
   * @returns str ref to the remote interface name e.g. com.ora.ejb.Hello
   */
  public String getRemoteInterfaceName()
  {
    return(RemIntfName);
  }

  /**
   * Set a REMOTE Interface. 
   * @param remintername String, the remote interface name
   */
  public void setRemoteInterfaceName(String remintername)
  {
    RemIntfName = remintername;
    return;
  }

  /**
   * Get the EJB Jar Name.
   * @returns str ref to the EJB jarname e.g. ejbjarsrv
   */
  public String getEjbJARName()
  {
    return(EjbJARName);
  }

  /**
   * Get the EJB Bean Class Name.
   * @returns str ref to the EJB bean name e.g. com.ora.ejb.HelloBean
   */
  public String getObjectName()
  {
    return(ObjName);
  }

  /**
   * Get the EJB Type.
   * @returns int -- JEMHANDLEEJBTYPE_SESSION, JEMHANDLEEJBTYPE_ENTITY or 0
   */
  public int getEJBType()
  {
    return(EJBType);
  }

  /**
   * Get the User Name.
   * @returns str ref to the user name
   */
  public String getUserName()
  {
    return(UsrName);
  }

  /**
   * Get the password name.
   * @returns str ref to the password name
   */
  public String getPasswdName()
  {
    return(PasswdName);
  }

  /**
   * Get the type of JEMHandle.
   * @returns int -- one of the JEMHANDLETYPE_* values
   */
  public int getType()
  {
    return(Type);
  }

  /**
   * Get the handle id.
   * @returns str ref to the handle id
   */
  public String getHandleIid()
  {
    return(handleToId());
  }

  /**
   * Get the handle id.
   * @returns str ref to the handle id
   */
  public String getHandleAid()
  {
    return(handleToId());
  }

  /**
   * Set method for instid. The instid is stored in upper case.
   * @param instid String, the new instid.
   */
  void setInstid(String instid)
  {
    Instid = instid.toUpperCase();
  }

  /**
   * Get the instance id from JEMHandle.
   * @returns str ref to the instid name
   */
  public String getInstId()
  {
    return(Instid);
  }

  /**
   * Get the destination kind of the JEMHandle.
   * @returns destination kind
   */
  public int getDestKind()
  {
    return(DestKind);
  }

  /**
   * Get the queue destination kind of the JEMHandle.
   * @returns queue destination kind
   */
  public int getQueDestKind()
  {
    return(QueDestKind);
  }

  /**
   * Set the destination kind in JEMHandle.
   * @param destkind destination kind
   */
  void setDestKind(int destkind)
  {
    DestKind = destkind;
  }


  /**
   * Get the queue schema-name. Null for handles not created from a queue.
   * @returns str ref to the queue schema-name. e.g. "OEM"
   */
  public String getQueSchemaName()
  {
    return(Qtschema);
  }

  /**
   * Get the queue table name. Null for handles not created from a queue.
   * @returns str ref to the queue table name. e.g. "OEM.jemtab"
   */
  public String getQueTableName()
  {
    return(Qtname);
  }

  /**
   * Get the queue name. Null for handles not created from a queue.
   * @returns str ref to the queue name. e.g. "OEM.jemque"
   */
  public String getQueName()
  {
    return(Qname);
  }

  /**
   * Get the exception queue name. If no exception queue has been specified
   * by the user a null value is returned.
   * @returns str ref to the exception queue name. e.g. "OEM.jemexcque"
   */
  public String getExcQueName()
  {
    return(Qexcname);
  }

  /**
   * Get the topic publisher name.
   * @returns str ref to the topic publisher name. e.g. "jemagent1"
   */
  public String getTpcPubName()
  {
    return(Tpubname);
  }

  /**
   *
   * Set method for TpcPubName
   * @param tpubname String, the new TpcPubName
   */
  void setTpcPubName(String tpubname)
  {
    Tpubname = tpubname;
  }

  /**
   *
   * get topic sub name.
   * @returns the topic sub name
   */
  public String getTpcSubName()
  {
     return(Tsubname);
  }

  /**
   *
   * Set method for topic sub name
   * @param tsubname String, the new TpcSubName
   */
  void setTpcSubName(String tsubname)
  {
    Tsubname = tsubname;
  }

  /**
   *
   * Set the application group name in JEMHandle. It is used by
   * subscriber.
   */
  public void setAppGroupName(String appgroupname)
  {
    setTpcPubSubName(appgroupname);
  }

  /**
   *
   * Get the application group name set in JEMHandle. It is used by
   * subscriber.
   * @returns the app group name or "JEMSUB" if ANY
   */
  public String getAppGroupName()
  {
     return(getTpcSubName());
  }

  /**
   *
   * Set method for TpcPubName and TpcSubName
   * @param tpubsubname String, the new TpcPubName and TpcSubName; null or empty means ANY
   */
  void setTpcPubSubName(String tpubsubname)
  {
    if ((tpubsubname == null) || (tpubsubname.equals("")))
    {
      JEMSys.Trace(this, JEMSys.TraceLvl2, "setTpcPubSubName: tpubsubname==null");
      tpubsubname = JEMHandle.JEMHANDLE_ANY_APPGROUPNAME;
    }
    Tpubname = tpubsubname;
    Tsubname = tpubsubname;
  }

  /**
   * Get the extended flags set in the JEMHandle. These flags are
   * client level flags that are used to set configuration options
   * @returns object flags
   */
  public long getFlags()
  {
    return(Flags);
  }
  /**
   * set the flags of the JEMHandle
   */

  void  setFlags(long flags)
  {
    Flags = flags;
    return;
  }
  /**
   * Get implementation ID which can be used for versioning. This value
   * is set by the user, no validation is done by the system.
   * @returns string ref to implementation ID
   */
  public String getImplId()
  {
    return(Implid);
  }

  /**
   * Set the implementation ID.
   * @param implid implementation ID
   */
  public void setImplId(String implid)
  {
    Implid = implid;
  }

  /**
   * Get a user description of the object. The system does no
   * checking or parsing.
   * @returns str ref to the description
   */
  public String getDescription()
  {
    return(Descr);
  }

  /**
   * Set the description
   */
  public void setDescription(String descr)
  {
    Descr = descr;
    return;
  }

  /**
   * Get the default busname for which this JEMHandle is associated
   * @returns str ref to busname
   */
  public String getDfbusname()
  {
    return(Dfbusname);
  }

  /**
   * Set the default busname.
   */
  public void setDfbusname(String dfbusname)
  {
    Dfbusname = dfbusname;
    return;
  }

  /**
   * Set the JEMname.
   */
  void setJEMname(String jemname)
  {
    JEMname = jemname;
    return;
  }

  /**
   * Get the polyContract object from the JEMHandle (if present)
   * @returns the polyContract or null
   */
  public JEMPolyContract getUsePolyContract()
  {
    return(UsePolyContract);
  }

  /**
   * Set use polyContract.
   * @param usepolyContract JEMPolyContract, the polyContract
   */
  public void setUsePolyContract(JEMPolyContract usepolyContract) throws JEMException
  {
    UsePolyContract = usepolyContract;
  }

  /**
   * Add a poly contract to the one in use
   * @param addpolyContract JEMPolyContract, the polyContract to add
   */
  public void addUsePolyContract(JEMPolyContract addpolyContract) throws JEMException
  {
    if (UsePolyContract == null)
    {
      UsePolyContract = addpolyContract;
    }
    else
    {
      UsePolyContract.AddPolyContract(addpolyContract);
    }
  }

  //
  // utility routines -- static
  //
  /**
   * Convert a String to JEMHandle
   * @returns always null
   */
  public static JEMHandle stringToJEMHandle()
  {
    return((JEMHandle)null);
  }

  /**
   * Convert a JEMHandle to String
   * @returns always null
   */
  public String handleToString()
  {
    return((String)null);
  }

  /**
   * Return the ID of the handle
   * @returns String of ID
   */
  public String handleToId()
  {
    String handletxt;
    //
    if (Type == JEMHANDLETYPE_SELF)
    {
      handletxt = JEMHANDLE_CTXTXT+Instid+"$SELF$";
    }
    else if (Type == JEMHANDLETYPE_JAVAOBJ)
    {
      if (PrimaryKey == null)
      {
        handletxt = JEMHANDLE_NULLPK;
      }
      else
      {
        handletxt = JEMHANDLE_CTXTXT+Instid+"$JAVAOBJ$"+(new Integer(PrimaryKey.hashCode())).toString();
      }
    }
    else if (Type == JEMHANDLETYPE_EJB)
    {
      if (PrimaryKey == null)
      {
        handletxt = JEMHANDLE_NULLPK;
      }
      else
      {
        handletxt = JEMHANDLE_CTXTXT+Instid+"$EJB$"+(new Integer(PrimaryKey.hashCode())).toString();
      }
    }
    else if (Type == JEMHANDLETYPE_BUS)
    {
      handletxt = JEMHANDLE_CTXTXT+Instid+"$SELF$";
    }
    else
    {
      String pkstr = "";
      if (Tpubname != null)
        pkstr = "$"+Tpubname;
      if (!(IsPrimaryKeyNull()))
      {
        pkstr = pkstr+"$"+(new Integer(PrimaryKey.hashCode())).toString();
      }
      handletxt = JEMHANDLE_CTXTXT+Instid+"$QUE$"+Qtschema+"$"+Qtname+"$"+Qname+pkstr;
    }
    JEMSys.Trace(this, JEMSys.TraceLvl5, "handleToId: end; Handle="+handletxt);
    return(handletxt);
  }

  //
  // utility methods
  //
  /**
   * Make a copy of a handle
   * @param srchandle JEMHandle, the master copy.
   * @returns newhandle The copy, or null if srchandle is null
   */
  public static JEMHandle DeepCopy(JEMHandle srchandle)
  {
    JEMHandle newhandle = null;
    //
    JEMSys.Trace(null, JEMSys.TraceLvl5, "DeepCopy:begin");
    //
    try
    {
      if (srchandle != null)
      {
        newhandle = (JEMHandle)srchandle.clone();
        newhandle.UsePolyContract = JEMPolyContract.DeepCopy(srchandle.UsePolyContract);
      }
    }
    catch (CloneNotSupportedException clonexc)
    {
      JEMSys.TraceExc(clonexc, (Object)null, JEMSys.TraceLvl5, "DeepCopy: class !found exc");
    }
    return(newhandle);
  }
  /**
  * Print contents of JEMHandle
  */
  public void Print(String trctxt)
  {
    JEMSys.Trace(this, JEMSys.TraceLvl5,
      "Print:"+trctxt+
      "\n  Type="+Integer.toString(Type)+
      "\n  JEMname="+JEMname+
      "\n  Handle="+handleToId()+
      "\n  Dfbusname="+Dfbusname+
      "\n  Instid="+Instid+
      "\n  Implid="+Implid+
      "\n  HomIntfName="+HomIntfName+
      "\n  RemIntfName="+RemIntfName+
      "\n  EJBType="+Integer.toString(EJBType)+
      "\n  EjbJARName="+EjbJARName+
      "\n  ObjName="+ObjName+
      "\n  UsrName="+UsrName+
      "\n  PasswdName="+PasswdName+
      "\n  DestKind="+Integer.toString(DestKind)+
      "\n  Tpubname="+Tpubname+
      "\n  Tsubname="+Tsubname+
      "\n  Qtschema="+Qtschema+
      "\n  Qtname="+Qtname+
      "\n  Qname="+Qname+
      "\n  Qexcname="+Qexcname+
      "\n  Descr="+Descr +
      "\n  Flags="+Long.toString(Flags) );
    if (UsePolyContract != null)
    {
      UsePolyContract.Print(trctxt);
    }
  }

  /**
  * Print string of contents of JEMHandle
  */
  public String getPrintString()
  {
    return("\n  HandleID="+handleToId()
      +"\n  Type="+Integer.toString(Type)
      +"\n  JEMname="+JEMname
      +"\n  Dfbusname="+Dfbusname
      +"\n  Instid="+Instid
      +"\n  Implid="+Implid
      +"\n  HomeInterfaceName="+HomIntfName
      +"\n  RemoteInterfaceName="+RemIntfName
      +"\n  EjbJARName="+EjbJARName
      +"\n  EJBBeanClassName="+ObjName
      +"\n  AppGroupName="+Tpubname
      +"\n  Descr="+Descr
      +"\n  Flags="+Long.toString(Flags) );
  }
}

package oracle.aurora.jem;

import java.io.Serializable;

//*******************************************************************************
// This class represents the schema information of a message
//*******************************************************************************

class JEMSchema
         implements Serializable, Cloneable
{
/*
  This class contains provides schema information of a message
  (user, and message id)
  It is serializable and cloneable.
*/

  String          UserId;    // user name
  String          MsgId;     // message id

  //==============================================================
  // JEM SCHEMA OBJECT CONSTRUCTORS
    // JEMSchema ()
    // Constructor method
    //
    //
    // Exceptions
    // JEMException
  JEMSchema () throws JEMException
  {
     UserId        = null;
     MsgId         = null;
  }

  /**
    JEMSchema(userid, msgid)

    Constructor method

    INPUT PARAMETERS

    userid,
    msgid,

    Exceptions

    JEMException
  **/
  JEMSchema (String userid, String msgid)
       throws JEMException
  {
    UserId        = userid;
    MsgId         = msgid;
  }

  static JEMSchema DeepCopy(JEMSchema srcschema)
  {
    JEMSchema newschema = null;

    JEMSys.Trace(null, JEMSys.TraceLvl5, "DeepCopy2:begin");

    try
    {
      if (srcschema != null)
      {
        newschema = (JEMSchema)srcschema.clone();
        JEMSys.Trace(null, JEMSys.TraceLvl5, "DeepCopy2: deepcopyOK");
      }
    }
    catch(CloneNotSupportedException clonexc)
    {
      JEMSys.Trace(null, JEMSys.TraceLvl5, "DeepCopy2: class !found exc");
    }

    return newschema;
  }

  void Validate()
  {
    //T.B.D.
  }

  boolean IsEq(JEMSchema usrschema)
  {
    if (usrschema == null) return false;
    Print("this.IsEq");
    usrschema.Print("usrschema.IsEq");

    if (getUserId() != null && getUserId().equals(usrschema.getUserId()))
    {
      return true;
    }

    return false;
  }

  boolean IsValid()
  {
    // T.B.D.
    return true;
  }

  ///// Getters/Setters ///
  public String getUserId()
  {
    return UserId;
  }
  
  void setUserId(String userid)
  {
    JEMSys.Trace(this, JEMSys.TraceLvl5, "setUserId=" + userid);
    UserId = userid;
  }
  
  String getMsgId()
  {
    return MsgId;
  }
  
  void setMsgId(String msgid)
  {
    JEMSys.Trace(this, JEMSys.TraceLvl5, "setMsgId=" + msgid);
    MsgId = msgid;
  }
  
  public String toString()
  {
    return UserId;
  }
  
  void Print(String trctxt)
  {
    JEMSys.Trace(this, JEMSys.TraceLvl5,
           "Print:"+trctxt+
           "\n  UserId="+UserId+
           "\n  MsgId="+MsgId);
  }
}

package oracle.aurora.jem;

/**
  JEM Notification object

*/
public class JEMNotification
{
   /** fields for this Notification object   */
   String UserId;
   JEMHandle Handle;

  /** constructor for this Notification object
      JEMNotification (Handle) - constructor method 
      set the JEM Handle for this Notification object.
      @param handle - the jem user's JEM Handle 
   */
   public JEMNotification(JEMHandle handle)
	throws JEMException
   {
      // Only a non-null handle of type 3 is accepted, and its implementation class must be a
      // javax.jms.MessageListener. If the JEMObj helper cannot be created, IsClass returns false
      // and this throws.
      if (handle == null || handle.getType() != JEMHandle.JEMHANDLETYPE_EJB)
         throw new JEMException(JEMException.JEMEXC_OPFAILED,"!handle | wrong handleType");
      else if (!JEMObj.IsClass( handle.getImplId(),"javax.jms.MessageListener"))
      {
         throw new JEMException(JEMException.JEMEXC_OPFAILED,"InvalidUsrClass");
      }

      Handle = handle;
      return;
   }

  /** method to return my JEMHandle
      @return JEMHandle    
  */
   public JEMHandle getJEMHandle()
   {
      return(Handle);
   }

  /** method to set my JEMHandle
      @param handle JEMHandle   
  */
   public void setHandle(JEMHandle handle)
   {
      // Unlike the constructor, this makes no check, so Handle may become null or hold any handle
      // type.
      Handle = handle;
   }

  /** method to return my user id
      @return String    
  */
   public String getUserId()
   {
      return(UserId);
   }
   void setUserId( String userid)
   {
      UserId = userid;
      return;
   }

   public void Print(String trctxt)
   {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "Print:"+trctxt+"\n  UserId="+UserId);
      // Handle can be null here because setHandle accepts null.
      if (Handle != null)
         Handle.Print( trctxt);
   }
} //end public class JEMNotification

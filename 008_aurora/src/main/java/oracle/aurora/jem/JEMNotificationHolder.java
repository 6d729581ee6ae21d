/*
 * Carries fourteen settings of one notification, twelve strings plus a user id and a JEMHandle, in
 * a class declared Serializable. The constructor sets every field, and the class itself offers
 * only getters, so within this class the values stay as passed in.
 */
package oracle.aurora.jem;

import java.io.Serializable;

public class JEMNotificationHolder implements Serializable
{
   String Key;
   String Dblink;
   String Tschema;
   String Tname;
   String Name;
   String Excname;
   String Payloadtype;
   String Type;
   String Op;
   String Dir;
   String Tconsname;
   String Msgselector;
   JEMHandle Handle;
   String UserId;

   /**
    * Arguments are assigned to fields by position. The last two arrive as userid then handle, the
    * reverse of the field declarations.
    */
   public JEMNotificationHolder(  String key,  String dblink,  String tschema,  String tname, 
         String name, String excname, String payloadtype, String type, String op,
         String dir,  String tconsname, String msgselector, String userid, JEMHandle handle)
   {
      Key = key;
      Dblink = dblink;
      Tschema = tschema;
      Tname = tname;
      Name = name;
      Excname = excname;
      Payloadtype = payloadtype;
      Type = type;
      Op = op;
      Dir = dir;
      Tconsname = tconsname;
      Msgselector = msgselector;
      UserId = userid;
      Handle = handle;
   }

   public String getKey()
   {
      return(Key);
   }
   public String getDblink()
   {
      return(Dblink);
   }
   public String getTschema()
   {
      return(Tschema);
   }
   public String getTname()
   {
      return(Tname);
   }
   public String getName()
   {
      return(Name);
   }
   public String getExcname()
   {
      return(Excname);
   }
   public String getPayloadtype()
   {
      return(Payloadtype);
   }
   public String getType()
   {
      return(Type);
   }
   public String getOp()
   {
      return(Op);
   }
   public String getDir()
   {
      return(Dir);
   }
   public String getTconsname()
   {
      return(Tconsname);
   }
   public String getMsgselector()
   {
      return(Msgselector);
   }
   public JEMHandle getJEMHandle()
   {
      return(Handle);
   }
   public String getUserId()
   {
      return(UserId);
   }
}

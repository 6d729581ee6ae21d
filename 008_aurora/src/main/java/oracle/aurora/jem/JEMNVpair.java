/*
 * Holds one name and an arbitrary value as a serializable, cloneable pair. DeepCopy copies the
 * pair through clone, and Print writes it to the JEM trace, handing JEMSession values to their own
 * Print.
 */
package oracle.aurora.jem;

import java.io.Serializable;

public class JEMNVpair implements Serializable, Cloneable
{
   String Name;
   Object Value;

   public JEMNVpair ( String name, Object value)
   {
      Name = name;
      Value = value;
      return;
   }

   static JEMNVpair DeepCopy ( JEMNVpair srcnvpair)
   {
      JEMNVpair newnvpair = null;
      JEMSys.Trace(null, JEMSys.TraceLvl5,"DeepCopy2:begin");
      try {
        // Object.clone copies both fields one for one, so the copy shares the same Value object. A
        // null source, or a CloneNotSupportedException, which is traced, yields null.
        if (srcnvpair != null)
            newnvpair = (JEMNVpair)srcnvpair.clone();
      }
      catch (CloneNotSupportedException clonexc) {JEMSys.Trace(null, JEMSys.TraceLvl5,"DeepCopy2: class !found exc");}
      return (newnvpair);
   }
   public String getName()
   {
      return (Name);
   }
   public Object getValue()
   {
      return (Value);
   }
   public void Print(String trctxt)
   {
      JEMSys.Trace(this, JEMSys.TraceLvl5, "print: "+trctxt);
      JEMSys.Trace(this, JEMSys.TraceLvl5, "\n  Name="+Name);
      if (Value == null)
          return;
      Class cl = Value.getClass();
      String clname = cl.getName();
      // The exact class name is compared, so a subclass of JEMSession takes the else branch.
      if (clname.equals("oracle.aurora.jem.JEMSession"))
      {
          JEMSession printsess = (JEMSession)Value;
          printsess.Print( trctxt);
      }
      else
         JEMSys.Trace(this, JEMSys.TraceLvl5, "\n  ValueType="+clname);
   }
} //end JEMNVpair ....

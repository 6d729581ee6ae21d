package oracle.aurora.jem;

import java.io.Serializable;

/**
 * Lightweight interface for Primary Key of JEMObjects and JEMGlobalIxn objects.
 * Typically implemented by JEMUserObjects and JEMGlobalIxn objects.
 * The methods must be implemented according with the context.
 */
public interface JEMPrimaryKey extends Serializable {

   /**
    * Must implements the default Primary Key equals method.
    */
   public boolean equals(Object obj);

   /**
    * Must implements the default Primary Key hashCode method.
    */
   public int hashCode();

}

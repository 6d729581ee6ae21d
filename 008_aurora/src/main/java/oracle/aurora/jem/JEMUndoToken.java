/*
 * Holds the name of the consumer an undo entry belongs to. DeepCopy uses Object.clone, which
 * copies the field itself, so both objects share one Consumer string.
 */
package oracle.aurora.jem;

import java.io.Serializable;

class JEMUndoToken 
  implements Serializable, Cloneable
{
  String Consumer;

  JEMUndoToken(String consumer)
  {
    Consumer = consumer;
  }

  //copies the undo entry via clone()
  static JEMUndoToken
  DeepCopy(JEMUndoToken srcundoentry)
  {
		Object clonedobj = null;
 
		JEMSys.Trace(null, JEMSys.TraceLvl5, "DeepCopy:begin");
		try {
			// A null source, or a CloneNotSupportedException, leaves clonedobj null, so DeepCopy
			// returns null.
			if (srcundoentry != null)
			{
			     clonedobj = srcundoentry.clone(); 
		  		JEMSys.Trace(null, JEMSys.TraceLvl5, "DeepCopy:clonedobj != null");
			}
    	} catch(CloneNotSupportedException clonexc) {
				JEMSys.TraceExc(clonexc, null, JEMSys.TraceLvl5, "DeepCopy: class !found exc");
    	}
        return (JEMUndoToken)clonedobj;
  }

  String getConsumer()
  {
     return this.Consumer;
  }
}

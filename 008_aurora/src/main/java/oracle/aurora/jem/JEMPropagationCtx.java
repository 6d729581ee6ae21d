package oracle.aurora.jem;

import java.io.Serializable;

/** A context indicating how interaction, application, process and reaction configurations should be 
  * propagated. 
  *
  */
class JEMPropagationCtx
  implements Serializable, Cloneable
{

  /** The epoch number identifying a specific propagation event. 
    */
  long    Epoch;

  /** Gets the epoch number tracking a specific propagation event. 
    *
    * @return  The epoch number.
    * 
    */
  long getEpoch() {
    return(Epoch);
  }

  /**
    * Sets the epoch number tracking a specific propagation event.  
    *
    * @param   epoch The epoch number.
    * 
    */
  void setEpoch(long epoch) {
    // Epoch stays 0 until this is called. Nothing here checks or orders the values.
    Epoch = epoch;
  }



}

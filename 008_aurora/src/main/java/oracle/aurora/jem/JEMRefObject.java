package oracle.aurora.jem;

/** A holder for an object reference.
*/

class JEMRefObject {

  /**
   * A single mutable slot. setObject changes what every holder of this JEMRefObject sees.
   */
  Object Obj;

  /**
   * @param   obj The value to reference
   *
   */
  public JEMRefObject(Object obj) {
    Obj = obj;
  }

  void setObject(Object obj) {
    Obj = obj;
  }

  Object getObject() {
    return( Obj );
  }
}

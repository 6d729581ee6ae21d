package oracle.aurora.jem;

/**
* Provides a simple structure describing a privilege. 
* 
*
* The JEMPrv contains five string fields: SchemaUsrId, CtrId, RoleId, Description and Grdate. 
*/
class JEMPrv {
  /**
   * The fields are public and mutable. The constructor sets them once, but any holder may
   * overwrite them.
   */
  public String SchemaUsrId;
  public String CtrId;
  public String RoleId;
  public String Description;
  public String Grdate;


 /**
  * Constructs a simple representation of a JEMPrv.
   * 
  *
  */
  JEMPrv(String schemausrid, String ctrid, String roleid, String description, String grdate ){
      SchemaUsrId = schemausrid;
      CtrId = ctrid;
      RoleId = roleid;
      Description = description;
      Grdate = grdate;
    }

  /**
   * Traces all five fields at level 5, after the caller's trctxt.
   */
  void Print(String trctxt)
  {
    JEMSys.Trace((Object)this, JEMSys.TraceLvl5, 
           ((("Print:")+trctxt) + "\n"+
            " SchemaUsrId ="+SchemaUsrId + "\n"+ 
            " CtrId       ="+CtrId + "\n"+
            " RoleId      ="+RoleId  + "\n"+
            " Description ="+Description + "\n"+
            " Grdate      ="+Grdate ));
  }

}

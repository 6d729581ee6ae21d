package oracle.aurora.jem;

/**
* Collects the identifiers used to refer to declared data.
*
*
*/
public class JEMRefHandleIds
{
  /**
   * Public and unchecked. Any field may be null, and holders may reassign fields after
   * construction.
   */
  public String Datiid;
  public String Dataid;
  public JEMHandle Dathandle;
  public String Datprspeid;
  public String Usrtagtxt;

  /** Constructor.
	* @param datiid The data interaction id.
	* @param dataid The data application id.
	* @param dathandle The data handle.
	* @param datprspeid The data process peid.
	* @param usrtagtxt The user tag text.
	*/
  JEMRefHandleIds(String datiid, String dataid, JEMHandle dathandle, String datprspeid, String usrtagtxt)
  {
  	//Observe that the parameters are not copied explicitly but rather taken as references. In case object side changes they have to be cloned.
  	Datiid       = datiid;
  	Dataid       = dataid;
  	Dathandle     = dathandle;
  	Datprspeid   = datprspeid;
  	Usrtagtxt    = usrtagtxt;
  }	
}

/*
 * Holds five values naming a data token (two id strings, a JEMHandle, a process id and a user tag
 * text) and joins them into a '$'-separated key that toString also returns. Cmp gives false for
 * null and otherwise defers to IsEq, which gives false, so Cmp returns false for every argument.
 */
package oracle.aurora.jem;

//-------
public class JEMDataTokenHandle
{
	String Datiid;
	String Dataid;
	JEMHandle Dathandle;
	String Datprspeid;
	String Usrtagtxt;

//-------
	JEMDataTokenHandle(String datiid, String dataid, JEMHandle dathandle, String datprspeid, String usrtagtxt)
	{
		JEMSys.Trace(this, JEMSys.TraceLvl5,"JEMDataTokenHandle: begin");
		Datiid = datiid;
		Dataid = dataid;
		Dathandle = dathandle;
		Datprspeid = datprspeid;
		Usrtagtxt = usrtagtxt;
		JEMSys.Trace(this, JEMSys.TraceLvl5,"JEMDataTokenHandle: end");
	} // JEMDataTokenHandle
	
//-------
	public boolean Cmp(JEMDataTokenHandle tokhdl)
	{
		if (tokhdl == null)
		{
			return false;
		}
		
		return IsEq(tokhdl);
	} // Cmp
	
	
//-------
	// Handles are never considered equal
	boolean IsEq(JEMDataTokenHandle tokhdl)
	{
		JEMSys.Trace(this, JEMSys.TraceLvl5,"IsEq: end; ret  false");
		return false;
	} // IsEq
	
//-------
	// Every handle is reported as invalid
	static boolean IsInvalid(JEMDataTokenHandle tokhdl)
		throws JEMException
	{
		JEMSys.Trace(null, JEMSys.TraceLvl5,"IsInvalid: true");
		return true;
	} //IsInvalid

//-------
	public String getIid()
	{
		return Datiid;
	} // getIid

//-------
	public String getAid()
	{
		return Dataid;
	} // getAid

//-------
	public JEMHandle getJEMHandle()
	{
		return Dathandle;
	} // getJEMHandle

//-------
	public String getProcessPeid()
	{
		return Datprspeid;
	} // getProcessPeid
	
//-------
	public String getTagTxt()
	{
		return Usrtagtxt;
	} // getTagTxt
	
//-------
	public String getKey()
	{
		// Each non-null field is appended in fixed order with a trailing '$', except the tag,
		// which gets none, and null fields add nothing. Example: iid "I", aid "A", null handle,
		// process id "P" and tag "T" give "I$A$P$T"; with every field null the key is the empty
		// string.
		StringBuffer rxnhdlkeybuf = new StringBuffer();


		// iid
		if (Datiid != null)
			rxnhdlkeybuf.append(Datiid + "$");


		// aid + handle + prspe + usrtag
		if (Dataid != null)
			rxnhdlkeybuf.append(Dataid + "$");

		if (Dathandle != null)
			rxnhdlkeybuf.append(Dathandle.handleToId() + "$");

		if (Datprspeid != null)
			rxnhdlkeybuf.append(Datprspeid + "$");


		if (Usrtagtxt != null)
			rxnhdlkeybuf.append(Usrtagtxt);

		return rxnhdlkeybuf.toString();
	} // getKey
	
	
//-------
	public String toString()
	{
		return getKey();
	} // toString

} // JEMDataTokenHandle

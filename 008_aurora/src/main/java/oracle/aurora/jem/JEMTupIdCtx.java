/*
 * Identifies a tuple by iid, aid, rid and recursion id. IsEq compares all four, and toString joins
 * them with "$", so "i", "a", "r" and 3 give "i$a$r$3".
 */
package oracle.aurora.jem;

import java.math.BigDecimal;

class JEMTupIdCtx
{
  String Iid;
  String Aid;
  String Rid;
  BigDecimal Recursid;

  JEMTupIdCtx(String iid, String aid, String rid, BigDecimal recursid)
  {
	Iid = iid;
	Aid = aid;
	Rid = rid;
    Recursid = recursid;
  }

  boolean
  IsEq(String chkiid, String chkaid, String chkrid, BigDecimal chkrecursid)
  {
	// The recursion ids are compared with compareTo, so 1.0 and 1.00 count as equal.
	if (Iid.equals(chkiid) && 
		Aid.equals(chkaid) && 
		Rid.equals(chkrid) && 
		Recursid.compareTo(chkrecursid) == 0)
      return true;
  else
      return false;
  }

  public String
  toString()
  {
    String txt = 
      new StringBuffer().append(Iid).append("$").append(Aid).append
        ("$")
.       append(Rid).append("$").append(Recursid.toString()).toString();

	{
	  JEMSys.Trace(this, JEMSys.TraceLvl5, "toString:" + txt + "|");
	}
	return txt;
  }
}

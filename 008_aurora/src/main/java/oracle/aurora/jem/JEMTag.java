/*
 * Wraps a tag text together with an int type code that is either inferred from the text's shape or
 * supplied by the caller, and builds tag texts from fixed prefixes, indexes and ids. Constructors
 * reject text longer than TAG_MAXLEN, and the static Create factories turn that rejection into a
 * null result. ConvertTag rewrites a user tag in three steps: completion prefixes, then
 * synchronization prefixes, then scope. Each step makes a new tag that keeps the input's type code
 * instead of inferring a new one, so the text and the type can stop matching.
 */
package oracle.aurora.jem;

import java.io.Serializable;

public class JEMTag implements Serializable, Cloneable
{
	/**
	 * Type codes held in Tagtype. getTypeInit never yields TAGTYPE_CONST or TAGTYPE_NULL, so those
	 * arrive only through the two-argument constructor or Create.
	 */
	static final int TAGTYPE_ERR 		= 0; 	// error tag
	static final int TAGTYPE_GLB 		= 1;	// gbl tagged name
	static final int TAGTYPE_IXN		= 2; 	// ini name tagged name
	static final int TAGTYPE_OBJ 		= 3;	// obj tag tagged name
	static final int TAGTYPE_OBJDAT 	= 4; 	// obj tag tagged name
	static final int TAGTYPE_PRS 		= 5;	// prs tagged name
	static final int TAGTYPE_CONST		= 6;	// const tagged name 
	static final int TAGTYPE_INARG		= 7;	// prs inarg genertic
	static final int TAGTYPE_NULL		= 8;
	/**
	 * A non-null text longer than this is rejected by both constructors, while exactly 200
	 * characters is accepted.
	 */
	static final int TAG_MAXLEN 		= 200;	// maximum taglen
	static final String TAG_CONST		= "JEMPRSCONST$";
	static final String TAG_INARG		= "JEMPRSINARG$$";
	static final String TAG_INTIMERARG	= "JEMPRSINTIMERARG$$";
	/**
	 * Return tag layout, TAG_RET + index + "$" + iid + "$" + calleeaid + "$" + calleeprspeid, as
	 * built by getRetTagByIndx and by ConvertSynTag.
	 */
	static final String TAG_RET			= "JEMPRSRET$$";
	static final String TAG_CALLEERET 	= "JEMCALLEERET$$";
	static final String TAG_SYNINARG 	= "JEMSYNPRSINARG$$";
	static final String TAG_SYNINTIMERARG = "JEMSYNPRSINTIMERARG$$";
	static final String TAG_SYNRET		= "JEMSYNPRSRET$$";
	static final String TAG_SYNPRSCMPL	= "JEMSYNPRSCMPL$$";
	static final String TAG_SYNRXNCMPL 	= "JEMSYNRXNCMPL$$";
	static final String TAG_MSGID 		= "JEMMSGID$$";
	/**
	 * Because this starts with "::" and does not end with ':', getTypeInit classifies it as
	 * TAGTYPE_GLB.
	 */
	static final String TAG_RECOVERY	= "::RECOVERY";
	/**
	 * getIndxNum maps this marker to -1 instead of parsing it.
	 */
	static final String INDX_NULL		= "JEMINDXNULL$";

//
// 	Attributes
//
    String		Tagtxt;			// text of Tag
	/**
	 * Set once in a constructor and never changed afterwards.
	 */
	int			Tagtype;		// type of Tag


/*
**	Construction
*/
	JEMTag (String tagtxt) throws JEMException
	{
// 		Validate tagtxt
		if ((tagtxt != null) && (tagtxt.length() > TAG_MAXLEN)) {
			// Only non-null text is length-checked; null is stored, and getTypeInit then
			// classifies it as TAGTYPE_ERR.
			JEMSys.Trace (this, JEMSys.TraceLvl2, "setTag: ERROR: invalid tag len");
			throw new JEMException (JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
		}
		Tagtxt = tagtxt;
		// Must follow the assignment because getTypeInit reads Tagtxt; its opening Print trace
		// runs while Tagtype is still 0, so the type shows as null there.
		Tagtype = getTypeInit ();
	}

	/**
	 * Stores tagtype as given, without checking it against the text.
	 */
	JEMTag (String tagtxt, int tagtype) throws JEMException
	{
// 		Validate tagtxt
		if ((tagtxt != null) && (tagtxt.length() > TAG_MAXLEN)) {
			JEMSys.Trace (this, JEMSys.TraceLvl2, "setTag: ERROR: invalid tag len");
			throw new JEMException (JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
		}
		Tagtxt = tagtxt;
		Tagtype = tagtype;
	}

	/**
	 * Object.clone copies the two fields into a new tag. The result is null for a null source or
	 * if cloning throws.
	 */
	static JEMTag DeepCopy (JEMTag srctag)
	{
		JEMTag newtag = null;
		JEMSys.Trace (null, JEMSys.TraceLvl5, "DeepCopy:begin");
		try
		{
			if (srctag != null) newtag = (JEMTag)srctag.clone ();
		}
		catch (CloneNotSupportedException clonexc) {
			JEMSys.TraceExc (clonexc, null, JEMSys.TraceLvl5, "DeepCopy: class !found exc");
		}
		return (newtag);
	}

	/**
	 * Returns null for null text or for text over TAG_MAXLEN, since the constructor's exception is
	 * swallowed; an empty string still yields a tag, of type TAGTYPE_ERR.
	 */
	static JEMTag Create (String tagtxt)
	{
		JEMTag	newtag = null;
		if (tagtxt != null) {
			try {
				newtag = new JEMTag (tagtxt);
			}
			catch (JEMException JEMexc) {}
		}
		return (newtag);
	}

	static JEMTag Create (String tagtxt, int tagtype)
	{
		JEMTag	newtag = null;
		if (tagtxt != null) {
			try {
				newtag = new JEMTag (tagtxt, tagtype);
			}
			catch (JEMException JEMexc) {}
		}
		return (newtag);
	}

	void Print (String strtxt)
	{
		JEMSys.Trace (this, JEMSys.TraceLvl5, "Print:"+strtxt+"|"+
				"Tagtxt="+Tagtxt+"|"+"Tagtype="+getTypeTxt());
	}

	public String getTagTxt () {
		return (Tagtxt);
	}

	/**
	 * Returns the constant's name for codes 1 to 7 and null for TAGTYPE_ERR, TAGTYPE_NULL or any
	 * other value.
	 */
	public String getTypeTxt () {
		int type = getType();
		if (type == TAGTYPE_ERR) return (null);
		else if (type == TAGTYPE_GLB) return ("TAGTYPE_GLB");
		else if (type == TAGTYPE_IXN) return ("TAGTYPE_IXN");
		else if (type == TAGTYPE_OBJ) return ("TAGTYPE_OBJ");
		else if (type == TAGTYPE_OBJDAT) return ("TAGTYPE_OBJDAT");
		else if (type == TAGTYPE_PRS) return ("TAGTYPE_PRS");
		else if (type == TAGTYPE_CONST) return ("TAGTYPE_CONST");
		else if (type == TAGTYPE_INARG) return ("TAGTYPE_INARG");
		else return (null);
	}

	int getType () {
		return (Tagtype);
	}

	/**
	 * The checks run in a fixed order and the first match wins. Null or empty text gives ERR, a
	 * second "::" gives ERR, the INARG prefix gives INARG, a leading "::" gives GLB, "ixn::" gives
	 * IXN, and "self" or "JEMHANDLE$" gives OBJ or OBJDAT. Anything else is PRS, including "a::b".
	 */
	int getTypeInit ()
	{
		int indx;
		Print ("getTypeInit");
		if ((Tagtxt == null) || (Tagtxt.equals(""))) {
			JEMSys.Trace (this, JEMSys.TraceLvl5, "getTypeInit:***TAGTYPE_ERR0");
			return (TAGTYPE_ERR);
		}
		// more than one "::" separator is invalid
		indx = Tagtxt.indexOf ("::", 0);
		// The second search starts one character after the first match, so overlapping colons
		// count twice: "a:::b" finds "::" at 1 and again at 2, giving ERR.
		if (indx != -1) indx = Tagtxt.indexOf ("::", indx+1);
		if (indx != -1) {
			JEMSys.Trace (this, JEMSys.TraceLvl5, "getTypeInit:***TAGTYPE_ERR1");
			return (TAGTYPE_ERR);
		}
		boolean inarg_flag = Tagtxt.regionMatches (0, TAG_INARG, 0, TAG_INARG.length());
		if (inarg_flag) {
			JEMSys.Trace (this, JEMSys.TraceLvl5, "getTypeInit:TAGTYPE_INARG");
			return (TAGTYPE_INARG);
		}
		boolean glbarg_flag = Tagtxt.regionMatches (0, "::", 0, 2);
		if (glbarg_flag) {
			// A trailing colon means an empty name after the scope, e.g. "::" or "::x:", so the
			// tag is ERR.
			if (Tagtxt.charAt(Tagtxt.length()-1) == ':') {
				JEMSys.Trace (this, JEMSys.TraceLvl5, "getTypeInit:***TAGTYPE_ERR3");
				return (TAGTYPE_ERR);
			}
			JEMSys.Trace (this, JEMSys.TraceLvl5, "getTypeInit:TAGTYPE_GLB");
			return (TAGTYPE_GLB);
		}
		boolean ixnarg_flag = Tagtxt.regionMatches (0, "ixn::", 0, "ixn::".length());
		if (ixnarg_flag) {
			if (Tagtxt.charAt(Tagtxt.length()-1) == ':') {
				JEMSys.Trace (this, JEMSys.TraceLvl5, "getTypeInit:***TAGTYPE_ERR4");
				return (TAGTYPE_ERR);
			}
			JEMSys.Trace (this, JEMSys.TraceLvl5, "getTypeInit:TAGTYPE_IXN");
			return (TAGTYPE_IXN);
		}
		// Only the first four characters are compared, so "selfish" also counts as an object tag.
		boolean objarg_flag = Tagtxt.regionMatches (0, "self", 0, 4);
		if (!objarg_flag) objarg_flag = Tagtxt.regionMatches (0, "JEMHANDLE$", 0, "JEMHANDLE$".length());
		if (objarg_flag) {
			// With a "::", e.g. "self::count", the tag names data inside the object (OBJDAT);
			// plain "self" is the object itself (OBJ).
			int dcolonindx = Tagtxt.indexOf ("::");
			if (dcolonindx != -1) {
				if (Tagtxt.charAt(Tagtxt.length()-1) == ':') {
					JEMSys.Trace (this, JEMSys.TraceLvl5, "getTypeInit:***TAGTYPE_ERR5");
					return (TAGTYPE_ERR);
				}
				JEMSys.Trace (this, JEMSys.TraceLvl5, "getTypeInit:TAGTYPE_OBJDAT");
				return (TAGTYPE_OBJDAT);
			}
			else {
				JEMSys.Trace (this, JEMSys.TraceLvl5, "getTypeInit:TAGTYPE_OBJ");
				return (TAGTYPE_OBJ);
			}
		}
		JEMSys.Trace (this, JEMSys.TraceLvl5, "getTypeInit:TAGTYPE_PRS");
		return (TAGTYPE_PRS);
	}

	/**
	 * Tests the text rather than the stored type, so a tag built with an explicit type still
	 * reports the INARG prefix. Tagtxt must be non-null.
	 */
	boolean ContainsInTag ()
	{
		JEMSys.Trace (this, JEMSys.TraceLvl5, "ContainsInTag: begin");
		if (Tagtxt.regionMatches (0, TAG_INARG, 0, TAG_INARG.length())) {
			JEMSys.Trace (this, JEMSys.TraceLvl5, "ContainsInTag:TAGTYPE_INARG");
			return (true);
		}
		else return (false);

	}

	/**
	 * Equality compares texts only, through tag.toString(), and ignores the type codes. Tagtxt
	 * must be non-null.
	 */
	boolean IsEq (JEMTag tag)
	{
		// Define
		boolean iseq_flag;
		// Validate
		if (tag == null) {
			JEMSys.Trace (this, JEMSys.TraceLvl5, "IsEq: !usrtag; ret  false");
			return (false);
		}
		Print ("IsEq(this)");
		tag.Print ("IsEq(tag)");
		iseq_flag = Tagtxt.equals (tag.toString());
		JEMSys.Trace (this, JEMSys.TraceLvl5, "IsEq: iseq_flag="+new Boolean(iseq_flag).toString());
		return (iseq_flag);
	}

	boolean IsInvalid () {
		JEMSys.Trace (this, JEMSys.TraceLvl5, "IsInvalid:begin");
		if (getType() == TAGTYPE_ERR) {
			JEMSys.Trace (this, JEMSys.TraceLvl5, "IsInvalid:true");
			return (true);
		}
		else {
			JEMSys.Trace (this, JEMSys.TraceLvl5, "IsInvalid:false");
			return (false);
		}
	}

	/**
	 * Order matters: the completion step may add "self::", and the synchronization step only
	 * recognizes the unprefixed syn forms. Only a null result from the first step raises
	 * JEMException; a null from ConvertSynTag passes through ConvertScopeTag and is returned.
	 */
	static JEMTag ConvertTag (JEMTag usrtag, String prspeid, String iid, String aid, JEMHandle handle)
	throws JEMException
	{
		JEMTag	tag = null;
		tag = ConvertCmplTag (iid, aid, handle, usrtag);
		if (tag == null) throw new JEMException (JEMException.JEMEXC_OPFAILED, "INVALID_ARGS");
		tag = ConvertSynTag (prspeid, iid, aid, handle, tag);
		tag = ConvertScopeTag (iid, aid, handle, tag);
		return (tag);
	}
//
// Descript: convert a usrtag to a syntag that reflects instance lQ
// 			 name of tag and substitute instance name for scope
//
	static JEMTag ConvertSynTag (String prspeid, String iid, String aid, JEMHandle handle, JEMTag usrtag)
	throws JEMException
	{

		// Def
		int		tagindx;
		String	tagindxstr, tagindxstr2, tagindxstr3;
		String	caleeaid;
		JEMSys.Trace (null, JEMSys.TraceLvl5, "ConvertSynTag: begin");
		// Init
		String usrtagtxt = usrtag.toString();
		String syntagtxt = usrtag.toString();
		// without a prspeid the tag is returned unchanged
		if (prspeid == null) {
			JEMSys.Trace (null, JEMSys.TraceLvl5, "ConvertSynTag: !prspeid; ret tagtxt="+usrtagtxt);
			return (usrtag);
		}
		// The three syn prefixes differ within their first characters, so at most one branch
		// applies. Example: "JEMSYNPRSINARG$$3" with prspeid "p1" becomes "JEMPRSINARG$$3$p1". The
		// text after the first "$$" must be a decimal integer, or new Integer throws
		// NumberFormatException.
		boolean syninarg_flag = usrtagtxt.regionMatches (0, TAG_SYNINARG, 0, TAG_SYNINARG.length());
		if (syninarg_flag) {
			int indx = usrtagtxt.indexOf ("$$", 0);
			tagindxstr = usrtagtxt.substring (indx+2);
			tagindx = new Integer(tagindxstr);
			syntagtxt = JEMTag.getInTagByIndx (tagindx, prspeid).toString();
			JEMSys.Trace (null, JEMSys.TraceLvl5, "ConvertTag: TAG_INARG; txt="+syntagtxt);
		}
		// Example: "JEMSYNPRSINTIMERARG$$2" with prspeid "p1" becomes "JEMPRSINTIMERARG$$2$p1".
		boolean synintimerarg_flag = usrtagtxt.regionMatches (0, TAG_SYNINTIMERARG, 0, TAG_SYNINTIMERARG.length());
		if (synintimerarg_flag) {
			int indx = usrtagtxt.indexOf ("$$", 0);
			tagindxstr = usrtagtxt.substring (indx+2);
			tagindx = new Integer(tagindxstr);
			syntagtxt = JEMTag.getInTimerTagByIndx (tagindx, prspeid).toString();
			JEMSys.Trace (null, JEMSys.TraceLvl5, "ConvertTag: TAG_INTIMERARG; txt="+syntagtxt);
		}
		// Splits "JEMSYNPRSRET$$n$aid$peid" at the first "$$" and the next two "$". Example:
		// "JEMSYNPRSRET$$1$a7$p2" with iid "i9" gives "JEMPRSRET$$1$i9$X$p2", where X is what
		// JEMDfbus.fixAid returns for "a7", the handle and "p2".
		boolean synrettag_flag = usrtagtxt.regionMatches (0, TAG_SYNRET, 0, TAG_SYNRET.length());
		if (synrettag_flag) {
			int indx = usrtagtxt.indexOf ("$$", 0);
			int indx2 = usrtagtxt.indexOf ("$", indx+2);
			int indx3 = usrtagtxt.indexOf ("$", indx2+1);
			tagindxstr = usrtagtxt.substring (indx+2, indx2);
			tagindxstr2 = usrtagtxt.substring (indx2+1, indx3);
			tagindxstr3 = usrtagtxt.substring (indx3+1);
			caleeaid = JEMDfbus.fixAid (tagindxstr2, handle, tagindxstr3);
			syntagtxt = TAG_RET+tagindxstr+"$"+iid+"$"+caleeaid+"$"+tagindxstr3;
			JEMSys.Trace (null, JEMSys.TraceLvl5, "ConvertTag: TAG_RETARG; txt="+syntagtxt);
		}
		JEMSys.Trace (null, JEMSys.TraceLvl5, "ConvertSynTag: end; tagtxt="+syntagtxt);
		// The input's type is kept. An inferred "JEMSYNPRSINARG$$3" is PRS, so the result stays
		// PRS although its text now carries the INARG prefix.
		return (Create(syntagtxt, usrtag.getType()));
	}
//
// Descript: convert a usrtag to a cmpltag that reflects instance lQ
// 			 name of tag and substitute instance name for scope
//
	static JEMTag ConvertCmplTag (String iid, String aid, JEMHandle handle,
			 				    		  JEMTag usrtag)
	{
		// Def
		JEMTag	cmpltag = null;
		int		datindx;
		String	cmpltagtxt = null, usrtagtxt = null;
		JEMSys.Trace (null, JEMSys.TraceLvl5, "ConvertCmplTag: begin");
		// Init
		usrtagtxt = usrtag.toString ();
		cmpltagtxt = usrtagtxt;
		// The first "$$" is the end of the prefix itself, so the rebuilt text equals the input:
		// "JEMSYNRXNCMPL$$x" yields "JEMSYNRXNCMPL$$x".
		boolean cmplrxnarg_flag = usrtagtxt.regionMatches (0, TAG_SYNRXNCMPL, 0, TAG_SYNRXNCMPL.length());
		if (cmplrxnarg_flag) {
			datindx = usrtagtxt.indexOf("$$") + 2;
			cmpltagtxt = TAG_SYNRXNCMPL + usrtagtxt.substring ((datindx));
			JEMSys.Trace (null, JEMSys.TraceLvl5, "ConvertTag: TAG_RXNCMPL; txt="+cmpltagtxt);
		}
		// Example: "JEMSYNPRSCMPL$$a3" with iid "i9" becomes "self::JEMSYNPRSCMPL$$i9$a3". The
		// kept type is still PRS, so ConvertScopeTag leaves the new "self::" text unchanged.
		boolean cmplprsarg_flag = usrtagtxt.regionMatches (0, TAG_SYNPRSCMPL, 0, TAG_SYNPRSCMPL.length());
		if (cmplprsarg_flag) {
			datindx = usrtagtxt.indexOf("$$") + 2;
			cmpltagtxt = "self::" + TAG_SYNPRSCMPL + iid + "$" + usrtagtxt.substring ((datindx));
			JEMSys.Trace (null, JEMSys.TraceLvl5, "ConvertTag: TAG_PRSCMPL; txt="+cmpltagtxt);
		}
		JEMSys.Trace (null, JEMSys.TraceLvl5, "ConvertCmplTag: end; tagtxt="+cmpltagtxt);
		return (Create(cmpltagtxt, usrtag.getType()));
	}
//
// Descript: substitute the instance name or object handle for the tag scope
//
	static JEMTag ConvertScopeTag (String iid, String aid, JEMHandle handle,
			 				    		  JEMTag usrtag)
	{
		// Def
		JEMTag	newtag = usrtag;
		// Dispatches on the stored type, not the text. GLB, PRS and CONST pass through unchanged,
		// and so do ERR, INARG and NULL through the last branch.
		int		objdatindx;
		String	newtagtxt = null;
		JEMSys.Trace (null, JEMSys.TraceLvl5, "ConvertScopeTag: begin");
        // Validate
		if (usrtag == null) {
			JEMSys.Trace (null, JEMSys.TraceLvl5, "ConvertScopeTag: usrtag == null");
			return (newtag);
		}
		if (usrtag.getType() == TAGTYPE_GLB) {
			JEMSys.Trace (null, JEMSys.TraceLvl5, "ConvertScopeTag:TAGTYPE_GLB;nop");
		}
		else if (usrtag.getType() == TAGTYPE_IXN) {
			JEMSys.Trace (null, JEMSys.TraceLvl5, "ConvertScopeTag:TAGTYPE_IXN; convert");
			objdatindx = usrtag.toString().indexOf ("::") + 2;
			// Example: "ixn::count" with iid "i9" becomes "ixn::i9$count".
			newtagtxt = "ixn::" + iid + "$" + usrtag.toString().substring ((objdatindx));
			newtag = Create(newtagtxt, usrtag.getType());
		}
		else if (usrtag.getType() == TAGTYPE_PRS) {
			JEMSys.Trace (null, JEMSys.TraceLvl5, "ConvertScopeTag:TAGTYPE_PRS;nop");
		}
		else if (usrtag.getType() == TAGTYPE_CONST) {
			JEMSys.Trace (null, JEMSys.TraceLvl5, "ConvertScopeTag:TAGTYPE_CONST;nop");
		}
		else if (usrtag.getType() == TAGTYPE_OBJ) {
			JEMSys.Trace (null, JEMSys.TraceLvl5, "ConvertScopeTag:TAGTYPE_OBJ; convert");
			// Without a handle, OBJ and OBJDAT tags are returned unchanged.
			if (handle == null) return (newtag);
			newtagtxt = handle.handleToId ();
			newtag = Create(newtagtxt, usrtag.getType());
		}
		else if (usrtag.getType() == TAGTYPE_OBJDAT) {
			JEMSys.Trace (null, JEMSys.TraceLvl5, "ConvertScopeTag:TAGTYPE_OBJDAT; convert");
			if (handle == null) return (newtag);
			objdatindx = usrtag.toString().indexOf ("::") + 2;
			// Example: "self::count" becomes the handle's id + "::count".
			newtagtxt = handle.handleToId () + "::" + usrtag.toString().substring (objdatindx);
			newtag = Create(newtagtxt, usrtag.getType());
		}
		else {
			JEMSys.Trace (null, JEMSys.TraceLvl5, "ConvertScopeTag: no scope tag");
		}
		if (newtag != null) newtag.Print ("ConvertScopeTag: end");
		return (newtag);
	}

	/**
	 * indx must be non-null. INDX_NULL gives -1; anything else goes through Integer.parseInt,
	 * which throws NumberFormatException on non-numeric text.
	 */
	static int getIndxNum (String indx) {
		int	indxnum;
		if (indx.equals(INDX_NULL)) indxnum = -1;
		else indxnum = Integer.parseInt (indx); 
		return (indxnum);
	}

	static JEMTag getInTagByIndx (int indx, String prspeid)
	{
		JEMTag	intag = null;
		String	intagtxt = null;
		// Example: indx 3, prspeid "p1" gives "JEMPRSINARG$$3$p1", inferred as INARG. The result
		// is null if the text exceeds TAG_MAXLEN.
		intagtxt = TAG_INARG + Integer.toString(indx) + "$" + prspeid;
		intag = Create (intagtxt);
		return (intag);
	}

	static String getSynInTagTxtByIndx (int indx) {
		String	intagtxt = null;
		// This is the form ConvertSynTag later expands with a prspeid; indx 3 gives
		// "JEMSYNPRSINARG$$3".
		intagtxt = TAG_SYNINARG+Integer.toString(indx);
		return (intagtxt);
	}

	static JEMTag getInTimerTagByIndx (int indx, String prspeid)
	{
		JEMTag	intimertag = null;
		String	intimertagtxt = null;
		// "JEMPRSINTIMERARG$$" does not start with TAG_INARG, so this tag is inferred as PRS, not
		// INARG.
		intimertagtxt = TAG_INTIMERARG+Integer.toString(indx)+"$"+prspeid;
		intimertag = Create (intimertagtxt);
		return (intimertag);
	}
//
// Descript: converts an indx to a synintimer tag text
//
	static String getSynInTimerTagTxtByIndx (int indx)
	{
		// def
		String	intimertagtxt = null;
		// This is the form ConvertSynTag expands through getInTimerTagByIndx.
		intimertagtxt =	TAG_SYNINTIMERARG+Integer.toString(indx);
		return (intimertagtxt);
	}
//
// Descript: creates a retarg tag with user supplied attributes
//
	static JEMTag getRetTagByIndx (int indx,
	 									  String iid,
	 									  String calleeaid,
	 									  String calleeprspeid)
	{
		JEMTag	rettag = null;
		String	rettagtxt = null;
		// The type is inferred from the text; with no "::" in the ids it is PRS.
		rettagtxt = TAG_RET + indx + "$"+iid+"$"+calleeaid+"$"+calleeprspeid;
		rettag = Create (rettagtxt);
		return (rettag);
	}
//
// Descript: creates a synretarg tag with user supplied attributes
//
	static String getSynRetTagTxtByIndx (int indx,
											   String calleeaid,
											   String calleeprspeid)
	{
		// def
		String	rettagtxt = null;
		// ConvertSynTag recovers the fields by splitting at "$", so calleeaid must contain no "$".
		// calleeprspeid is taken as the rest of the text and may contain "$".
		rettagtxt = TAG_SYNRET + Integer.toString(indx) + "$" + calleeaid + "$" + calleeprspeid;
		return (rettagtxt);
	}
//
// Descript: Create a process completion tag text
//
	static String getSynProcessCmplTagTxt (String parentaid)
	{
		// def
		String	prscmpltagtxt = null;
		// ConvertCmplTag later prepends "self::" and inserts the iid before parentaid.
		prscmpltagtxt = TAG_SYNPRSCMPL + parentaid;
		return (prscmpltagtxt);
	}
//
// Descript: creates a Msg Ider Tag based on the passed msgid
//
	static JEMTag getMsgIdTag (String msgid)
	{
		JEMTag	msgidtag;
		// Def
		String	msgidtagtxt = TAG_MSGID + msgid;
		// The type is inferred; with no "::" in msgid the tag is PRS.
		msgidtag = Create (msgidtagtxt);
		return (msgidtag);
	}

	static JEMTag getRecoveryTag ()
	{
		JEMTag	recoverytag;
		recoverytag = Create (TAG_RECOVERY);
		return (recoverytag);
	}
//
// Descript: convert tag to a String
//
	public String toString () {
		// Returns the raw text; IsEq and all the Convert methods read tag text through this.
		return (Tagtxt);
	}
}

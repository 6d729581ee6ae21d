/*
 * Carries one emitted token: a type string from the session or reaction constants, a port handle,
 * four poly tuples and the poly token, all set once by the constructor. Accessors either return a
 * field or reach into the tuple at index 0 of the relevant poly tuple for its tag text or object
 * instance; the message id and exception tag both come from the poly token.
 */
package oracle.aurora.jem;

//-------
public class JEMEmitToken
{
//-------
	static final String JEMEMITTOKENTYPE_SESSION_CALL = "JEMEMITTOKENTYPE_SESSION_CALL";
	static final String JEMEMITTOKENTYPE_SESSION_RET = "JEMEMITTOKENTYPE_SESSION_RET";
	static final String JEMEMITTOKENTYPE_SESSION_EXC = "JEMEMITTOKENTYPE_SESSION_EXC";
	static final String JEMEMITTOKENTYPE_SESSION_SEND = "JEMEMITTOKENTYPE_SESSION_SEND";
	static final String JEMEMITTOKENTYPE_SESSION_TIMER = "JEMEMITTOKENTYPE_SESSION_TIMER";
	static final String JEMEMITTOKENTYPE_SESSION_RECV = "JEMEMITTOKENTYPE_SESSION_RECV";

	
	static final String JEMEMITTOKENTYPE_REACTION_CALL = "JEMEMITTOKENTYPE_REACTION_CALL";
	static final String JEMEMITTOKENTYPE_REACTION_RET = "JEMEMITTOKENTYPE_REACTION_RET";
	static final String JEMEMITTOKENTYPE_REACTION_EXC = "JEMEMITTOKENTYPE_REACTION_EXC";
	
	
	String EmitType;
	
	JEMPortHandle PortHandle;
	
	JEMPolyTuple Funpolytup;
	JEMPolyTuple Inpolytup;
	JEMPolyTuple Retpolytup;
	JEMPolyTuple Cmplpolytup;
	
	JEMPolyToken EmitPolytoken;
	
//-------
	JEMEmitToken(String emittype, JEMPortHandle porthandle, JEMPolyTuple funpolytup, JEMPolyTuple inpolytup, JEMPolyTuple retpolytup, JEMPolyTuple cmplpolytup, JEMPolyToken emitpolytoken)
	{
		EmitType = emittype;
		PortHandle = porthandle;
		
		Funpolytup = funpolytup;
		Inpolytup = inpolytup;
		Retpolytup = retpolytup;
		Cmplpolytup = cmplpolytup;
		
		EmitPolytoken = emitpolytoken;
	} // JEMEmitToken	

//-------
	public JEMPortHandle getPortHandle()
	{
		return PortHandle;
	} // getPortHandle

//-------
	public JEMPolyTuple getFunPolyTuple()
	{
		return Funpolytup;
	} // getFunPolyTuple

//-------
	public JEMPolyTuple getInPolyTuple()
	{
		return Inpolytup;
	} // getInPolyTuple

//-------
	public JEMTuple getReactionResponseTuple()
	{
		// Null only when there is no input poly tuple; otherwise the tuple at index 0 is returned
		// unchecked.
		if (Inpolytup == null)
		{
			return null;
		}
		
		return Inpolytup.getCurrTuple(0);
	} // getReactionResponseTuple
	
//-------
	public Object getReactionResponseObjectInstance()
	{
		// Gives null both when the poly tuple is missing and when its index-0 tuple is, so a
		// caller cannot tell these apart from a tuple whose instance is null.
		Object obj = null;;
		if (Inpolytup == null)
		{
			return null;
		}

		JEMTuple intup = Inpolytup.getCurrTuple(0);
		if (intup != null)
		{
			return intup.getObjInst();
		}
		else
		{
			return obj;
		}
		
	} // getReactionResponseObjectInstance

//-------
	public JEMPolyTuple getRetPolyTuple()
	{
		return Retpolytup;
	} // getRetPolyTuple


//-------
	public String getRetTagTxt()
	{
		// Only a null poly tuple is guarded; the tuple at index 0 and its tag are dereferenced
		// directly, so both must exist whenever Retpolytup is set.
		if (Retpolytup == null)
		{
			return null;
		}
		
		JEMTuple rettup = Retpolytup.getCurrTuple(0);
		return rettup.getTag().toString();
	} // getRetTagTxt
	
//-------
	public JEMPolyTuple getCmplPolyTuple()
	{
		return Cmplpolytup;
	} // getCmplPolyTuple
	
//-------
	public String getCmplTagTxt()
	{
		// Same rule as getRetTagTxt, applied to the completion poly tuple.
		if (Cmplpolytup == null)
		{
			return null;
		}
		
		JEMTuple cmpltup = Cmplpolytup.getCurrTuple(0);
		return cmpltup.getTag().toString();
	} // getCmplTagTxt

//-------
	public String getEmitExceptionTagTxt()
	{
		// Builds a tag from the poly token's message id and returns its text; like getEmitMsgId,
		// it needs EmitPolytoken to be non-null.
		return JEMTag.getMsgIdTag(EmitPolytoken.getMsgId()).toString();
	} // getEmitExceptionTagTxt

//-------
	public String getEmitMsgId()
	{
		return EmitPolytoken.getMsgId();
	} //getEmitMsgId

//-------
	JEMPolyToken getEmitPolyToken()
	{
		return EmitPolytoken;
	} // getEmitPolyToken

//-------
	String getEmitType()
	{
		return EmitType;
	} // getEmitType

} // JEMEmitToken

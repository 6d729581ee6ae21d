/*
 * Declares string constants for token states, status, consumption, operations, types and routing,
 * plus two long bit flags. Each string's value equals its own name, so values can be compared with
 * equals and read directly in traces. The class has no fields beyond these constants and no
 * methods.
 */
package oracle.aurora.jem;

import java.io.Serializable;

//
// Descript: Token Definition
//

class JEMToken implements Serializable, Cloneable
{
// Token States
	static final String TOKST_UNMATCHED 	= "TOKST_UNMATCHED";
	static final String TOKST_MATCHEDX 		= "TOKST_MATCHEDX";

// Token Status
	static final String TOKSTATUS_VALID		= "TOKSTATUS_VALID";
	static final String TOKSTATUS_INVALID	= "TOKSTATUS_INVALID";

// Token Consumed
    static final String TOK_CONSUMED1       = "TOK_CONSUMED1";
    static final String TOK_UNCONSUMED1     = "TOK_UNCONSUMED1";

// Token Operations
	static final String TOKOP_CALL		= "TOKOP_CALL";
	static final String TOKOP_MATCH		= "TOKOP_MATCH";
	static final String TOKOP_STORE		= "TOKOP_STORE";
	static final String TOKOP_RET		= "TOKOP_RET";
	static final String TOKOP_EXC		= "TOKOP_EXC";
	static final String TOKOP_SND		= "TOKOP_SND";
	static final String TOKOP_SCHED		= "TOKOP_SCHED";
	static final String TOKOP_REMATCH	= "TOKOP_REMATCH";
	static final String TOKOP_QUIT		= "TOKOP_QUIT";
// Token Types
	static final String TOKTYPE_SYS	 	= "TOKTYPE_SYS";
	static final String TOKTYPE_SCHEDFUNC = "TOKTYPE_SCHEDFUNC";
	static final String TOKTYPE_SCHEDQUE = "TOKTYPE_SCHEDQUE";
	static final String TOKTYPE_ACTION	= "TOKTYPE_ACTION";
	static final String TOKTYPE_DATA	= "TOKTYPE_DATA";
// Token Routing
	static final String TOKRS_REGFUNCTEMPL	= "TOKRS_REGFUNCTEMPL";
	static final String TOKRS_AUTOREG	= "TOKRS_AUTOREG";
	static final String TOKRS_AUTOREGDATA	= "TOKRS_AUTOREGDATA";
	static final String TOKRS_IXNNORMAL	= "TOKRS_IXNNORMAL";
	static final String TOKRS_NORMAL		= "TOKRS_NORMAL";
	static final String TOKRS_EXC		= "TOKRS_EXC";
	static final String TOKRS_SSACHECK	= "TOKRS_SSACHECK";
//
// Token flag values
//
	public static final long TOKFLAG_TOKPURGEALL	= 0x0001;
	public static final long TOKFLAG_TOKSTREAM		= 0x0002;
}

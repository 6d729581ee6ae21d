/*
 * Shared constants for destinations: two int kind codes, plus string names for destinations and
 * payload types.
 */
package oracle.aurora.jem;

//--------
public class JEMDest {


//-----------------------------------------------
// Destination kind
//-----------------------------------------------
	public static final int JMSDESTKIND_QUE = 1;
	/**
	 * Kind codes are 1 and 2, and a kind value outside these matches neither constant.
	 */
	public static final int JMSDESTKIND_TPC = 2;
	

//-----------------------------------------------
// Destinations Names
//-----------------------------------------------
	public static final String JEMDESTOP_SCHED = "JEMDESTOP_SCHED";
	public static final String JEMDESTOP_MATCH = "JEMDESTOP_MATCH";
	public static final String JEMDESTOP_EXCHANDLE = "JEMDESTOP_EXCHANDLE";
	public static final String JEMDESTOP_NTF = "JEMDESTOP_NTF";
	public static final String JEMDESTOP_FOREIGN = "JEMDESTOP_FOREIGN";

	
//-----------------------------------------------
// Payload  Types
//-----------------------------------------------
	public static final String JEMPAYLOAD_POLYTOKEN = "JEMPAYLOAD_POLYTOKEN";
	/**
	 * Like the destination names, each payload string equals its constant's own identifier, so a
	 * value read back compares equal only to that constant.
	 */
	public static final String JEMPAYLOAD_RAW = "JEMPAYLOAD_RAW";


} // JEMDest

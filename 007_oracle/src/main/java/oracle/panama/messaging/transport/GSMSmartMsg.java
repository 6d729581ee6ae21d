package oracle.panama.messaging.transport;

/**
 * GSM smart message. The ports and fragments are fixed at construction, and the fragments array is
 * kept by reference. DCS, PID and UDHI can be changed afterwards.
 */
public class GSMSmartMsg {

  private String[] fragments;
  private int destinationPort;
  private int originPort;
  /**
   * Defaults are DCS 245, PID 0 and UDHI 1; they stay in effect unless the setters below change
   * them.
   */
  private int dcs = 245;
  private int pid = 0;
  private int udhi = 1;


  /**
   * Constructor
   * @param frags an array of smart message fragments
   **/
  public GSMSmartMsg(int destPort, int origPort, String[] frags) {
	destinationPort = destPort;
	originPort = origPort;

    fragments = frags;
  }
	  
  /**
   * Get message fragments.
   * @return an array of message fragments.
   **/
  public String[] getFragments() {
    return fragments;
  }

  /**
   * Get destination port.
   * @return the destination port number.
   **/
  public int getDestinationPort() {
	return destinationPort;
  }

  /**
   * Get origin port.
   * @return the origin port number.
   **/
  public int getOriginPort() {
    return originPort;
  }

  public int getUDHI() {
	return udhi;
  }

  /**
   * Get DCS.
   * @return DCS.
   **/
  public int getDCS() {
    return dcs;
  }

  /**
   * Get PID.
   * @return PID.
   **/
  public int getPID() {
    return pid;
  }

  /**
   * set UDHI.
   * @param u UDHI.
   **/
  public void setUDHI(int u) {
	udhi = u;  
  }

  /**
   * Set Data Coding Scheme (DCS).
   * @param d DCS.
   **/
  public void setDCS(int d) {
	dcs = d; 	
  }

  /**
   * Set Protocol ID (PID).
   * @param p PID.
   **/
  public void setPID(int p) {
	pid = p;
  }
}

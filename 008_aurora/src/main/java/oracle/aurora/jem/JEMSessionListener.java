package oracle.aurora.jem;

/**
 * Callback for each JEMEmitToken a session receives.
 */
public interface JEMSessionListener {

  /**
   * Called when a token is received.
   *
   * @param token received JEMEmitToken.
   */
  public void onReceive(JEMEmitToken token);
}

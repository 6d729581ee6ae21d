package oracle.panama.messaging.transport;

import java.util.Properties;

/**
 * init prepares the hook and checks preconditions, and start then launches threads or opens files.
 * stop and destroy both release resources.
 */
public interface TransientHook {

  /**
   * Init method to setup the necessary data for the hook and check 
   * precondition
   **/
  public void init(Properties props);

  /**
   * Start method to allow the hook to initiate a thread or open a file handler
   * and check the post-condition
   **/
  public void start();

  /**
   * Clean up any allocated resources.
   **/
  public void stop();

  /**
   * Clean up any allocated resources.
   **/
  public void destroy();
}

// Stand-in for the vendor's oracle.jms.AQjmsDestinationProperty: the settings a queue or topic is
// created with.
package oracle.jms;

import javax.jms.JMSException;

/**
 * Stores the settings; of them, only the retry count reads back.
 */
public class AQjmsDestinationProperty {
  private int queueType;
  private int maxRetries = 5;
  private double retryInterval;
  private double retentionTime;
  private String comment;

  public void setQueueType(int t) throws JMSException { queueType = t; }

  public void setMaxRetries(int n) throws JMSException { maxRetries = n; }

  public int getMaxRetries() { return maxRetries; }

  public void setRetryInterval(double s) throws JMSException { retryInterval = s; }

  public void setRetentionTime(double s) throws JMSException { retentionTime = s; }

  public void setComment(String s) throws JMSException { comment = s; }
}

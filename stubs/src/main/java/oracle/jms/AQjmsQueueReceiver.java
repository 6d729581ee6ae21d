// Stand-in for the vendor's oracle.jms.AQjmsQueueReceiver: a receiver on a queue.
package oracle.jms;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import org.apache.activemq.ActiveMQSession;

/**
 * Consumes the broker queue that the destination maps to, not a database queue.
 */
public class AQjmsQueueReceiver extends AQjmsConsumer implements QueueReceiver {
  private final AQjmsDestination queue;

  AQjmsQueueReceiver(ActiveMQSession session, AQjmsDestination queue, String selector) throws JMSException {
    super(session, queue.brokerQueue(null), selector);
    this.queue = queue;
  }

  public Queue getQueue() { return queue; }
}

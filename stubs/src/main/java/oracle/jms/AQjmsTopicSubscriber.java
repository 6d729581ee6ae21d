// Stand-in for the vendor's oracle.jms.AQjmsTopicSubscriber: a named durable subscriber of a topic.
package oracle.jms;

import javax.jms.JMSException;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;
import org.apache.activemq.ActiveMQSession;

/**
 * Consumes a broker queue keyed by the subscriber name rather than dequeuing from a database
 * queue.
 */
public class AQjmsTopicSubscriber extends AQjmsConsumer implements TopicSubscriber {
  private final AQjmsDestination topic;

  AQjmsTopicSubscriber(ActiveMQSession session, AQjmsDestination topic, String name, String selector)
      throws JMSException {
    super(session, topic.brokerQueue(name), selector);
    this.topic = topic;
  }

  public Topic getTopic() { return topic; }

  public boolean getNoLocal() { return false; }
}

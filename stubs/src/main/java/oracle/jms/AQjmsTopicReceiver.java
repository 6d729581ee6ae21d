// Stand-in for the vendor's oracle.jms.AQjmsTopicReceiver: receives the topic messages whose recipient
// list names it.
package oracle.jms;

import javax.jms.JMSException;
import javax.jms.Topic;
import org.apache.activemq.ActiveMQSession;

public class AQjmsTopicReceiver extends AQjmsConsumer implements TopicReceiver {
  private final AQjmsDestination topic;

  AQjmsTopicReceiver(ActiveMQSession session, AQjmsDestination topic, String name, String selector)
      throws JMSException {
    super(session, topic.brokerQueue(name), selector);
    this.topic = topic;
  }

  public Topic getTopic() { return topic; }
}

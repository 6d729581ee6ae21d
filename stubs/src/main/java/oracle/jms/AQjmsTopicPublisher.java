// Stand-in for the vendor's oracle.jms.AQjmsTopicPublisher: publishes to a topic, either to the named
// recipients or, without a recipient list, to every subscriber of the topic.
package oracle.jms;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Topic;
import org.apache.activemq.ActiveMQSession;
import org.apache.activemq.ActiveMQTopicPublisher;

public class AQjmsTopicPublisher extends ActiveMQTopicPublisher {
  AQjmsTopicPublisher(ActiveMQSession session) throws JMSException {
    super(session, null, 0);
  }

  public void publish(Topic topic, Message msg, AQjmsAgent[] recipients, int mode, int priority, long ttl)
      throws JMSException {
    AQjmsDestination dest = (AQjmsDestination) topic;
    AQjmsProducer.applyDelay(msg);
    if (recipients == null) {
      super.send(dest.brokerTopic(), msg, mode, priority, ttl);
      return;
    }
    for (AQjmsAgent r : recipients)
      super.send(dest.brokerQueue(r.getName()), msg, mode, priority, ttl);
  }

  public void publish(Topic topic, Message msg, int mode, int priority, long ttl) throws JMSException {
    publish(topic, msg, null, mode, priority, ttl);
  }
}

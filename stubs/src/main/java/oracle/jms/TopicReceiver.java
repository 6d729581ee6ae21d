// Stand-in for the vendor's oracle.jms.TopicReceiver: a consumer that receives the topic messages
// addressed to its name by the publisher's recipient list.
package oracle.jms;

import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Topic;

public interface TopicReceiver extends MessageConsumer {
  Topic getTopic() throws JMSException;
}

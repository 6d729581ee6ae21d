// Stand-in for the vendor's oracle.jms.AQjmsProducer: a queue sender that takes the destination per send.
// A delay given in seconds as property JMS_OracleDelay becomes the broker's scheduled delay.
package oracle.jms;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import org.apache.activemq.ActiveMQQueueSender;
import org.apache.activemq.ActiveMQSession;
import org.apache.activemq.ScheduledMessage;

public class AQjmsProducer extends ActiveMQQueueSender {
  AQjmsProducer(ActiveMQSession session) throws JMSException {
    super(session, null, 0);
  }

  public void send(Destination dest, Message msg, int mode, int priority, long ttl) throws JMSException {
    applyDelay(msg);
    super.send(((AQjmsDestination) dest).brokerQueue(null), msg, mode, priority, ttl);
  }

  static void applyDelay(Message msg) throws JMSException {
    if (msg.propertyExists("JMS_OracleDelay") && msg.getLongProperty("JMS_OracleDelay") > 0)
      msg.setLongProperty(ScheduledMessage.AMQ_SCHEDULED_DELAY, msg.getLongProperty("JMS_OracleDelay") * 1000L);
  }
}

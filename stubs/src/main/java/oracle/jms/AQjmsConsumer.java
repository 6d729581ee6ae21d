// Part of the stand-in for the vendor's oracle.jms consumers: an ActiveMQ consumer on the broker queue of
// a queue, or of one subscriber or recipient of a topic, handing out the stand-in's message types.
package oracle.jms;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import org.apache.activemq.ActiveMQMessageConsumer;
import org.apache.activemq.ActiveMQSession;
import org.apache.activemq.command.ActiveMQQueue;

class AQjmsConsumer extends ActiveMQMessageConsumer {
  private int navigationMode;

  AQjmsConsumer(ActiveMQSession session, ActiveMQQueue queue, String selector) throws JMSException {
    super(session, ((AQjmsSession) session).nextConsumerId(), queue, null, selector, 1, 0, false, false,
        session.isAsyncDispatch(), null);
  }

  public Message receive() throws JMSException { return AQjmsMessage.wrap(super.receive()); }

  public Message receive(long timeout) throws JMSException { return AQjmsMessage.wrap(super.receive(timeout)); }

  public Message receiveNoWait() throws JMSException { return AQjmsMessage.wrap(super.receiveNoWait()); }

  public void setMessageListener(final MessageListener listener) throws JMSException {
    super.setMessageListener(listener == null ? null : m -> {
      try {
        listener.onMessage(AQjmsMessage.wrap(m));
      } catch (JMSException e) {
        throw new RuntimeException(e);
      }
    });
  }

  /** Where the next dequeue starts; every dequeue here takes the first message that matches. */
  public void setNavigationMode(int mode) throws JMSException { navigationMode = mode; }
}

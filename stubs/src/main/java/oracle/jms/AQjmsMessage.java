// Stand-in for the vendor's oracle.jms.AQjmsMessage: a queued message with its dequeue attempt count.
// All of the engine's traffic is bytes messages, so it is the ActiveMQ bytes message received from
// the broker; the count comes from the broker's redelivery counter.
package oracle.jms;

import java.io.IOException;
import java.util.Map;
import javax.jms.JMSException;
import javax.jms.Message;
import org.apache.activemq.command.ActiveMQBytesMessage;

public class AQjmsMessage extends ActiveMQBytesMessage {

  /** Dequeue attempts so far, this one included. */
  public int getAttempts() throws JMSException { return getRedeliveryCounter() + 1; }

  /** The received ActiveMQ message as the stand-in's message type. */
  static Message wrap(Message m) throws JMSException {
    if (!(m instanceof ActiveMQBytesMessage) || m instanceof AQjmsMessage) return m;
    ActiveMQBytesMessage src = (ActiveMQBytesMessage) m;
    AQjmsBytesMessage out = new AQjmsBytesMessage();
    try {
      out.setConnection(src.getConnection());
      out.setMessageId(src.getMessageId());
      out.setDestination(src.getDestination());
      out.setCorrelationId(src.getCorrelationId());
      out.setPriority(src.getPriority());
      out.setTimestamp(src.getTimestamp());
      out.setExpiration(src.getExpiration());
      out.setRedeliveryCounter(src.getRedeliveryCounter());
      out.setCompressed(src.isCompressed());
      out.setContent(src.getContent());
      for (Map.Entry<String, Object> e : src.getProperties().entrySet()) out.setProperty(e.getKey(), e.getValue());
    } catch (IOException e) {
      JMSException je = new JMSException(e.getMessage());
      je.setLinkedException(e);
      throw je;
    }
    out.setReadOnlyBody(true);
    out.setReadOnlyProperties(true);
    return out;
  }
}

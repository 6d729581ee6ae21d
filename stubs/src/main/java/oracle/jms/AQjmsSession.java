// Stand-in for the vendor's oracle.jms.AQjmsSession: a queue and topic session with the queue-table
// administration calls. An ActiveMQ session; queue tables are names only.
package oracle.jms;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSubscriber;
import oracle.AQ.AQQueueTable;
import oracle.AQ.AQQueueTableProperty;
import oracle.jdbc.OracleDriver;
import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQSession;
import org.apache.activemq.command.ActiveMQDestination;
import org.apache.activemq.command.ConsumerId;
import org.apache.activemq.command.SessionId;

/**
 * An ActiveMQ session in which the queue-table and queue calls create nothing on the broker or in
 * a database, unlike the AQ JMS library, which makes these objects in the database; tables and
 * queues are only names.
 */
public class AQjmsSession extends ActiveMQSession implements OracleDriver.TransactionListener {
  AQjmsSession(ActiveMQConnection c, SessionId id, int ackMode, boolean async, boolean sessionAsync)
      throws JMSException {
    super(c, id, ackMode, async, sessionAsync);
  }

  ConsumerId nextConsumerId() { return getNextConsumerId(); }

  private static AQQueueTable table(final String schema, final String name) {
    return new AQQueueTable() {
      public String getOwner() { return schema; }

      public String getName() { return name; }
    };
  }

  /**
   * Returns a name-only handle: prop is ignored and no table is created.
   */
  public AQQueueTable createQueueTable(String schema, String name, AQQueueTableProperty prop) throws JMSException {
    return table(schema, name);
  }

  /**
   * Always succeeds without checking that the table exists, unlike the AQ JMS library, which looks
   * it up in the database.
   */
  public AQQueueTable getQueueTable(String schema, String name) throws JMSException {
    return table(schema, name);
  }

  /**
   * prop is ignored and no queue is created; the result only names a broker queue.
   */
  public Queue createQueue(AQQueueTable table, String name, AQjmsDestinationProperty prop) throws JMSException {
    return getQueue(table.getOwner(), name);
  }

  public Topic createTopic(AQQueueTable table, String name, AQjmsDestinationProperty prop) throws JMSException {
    return getTopic(table.getOwner(), name);
  }

  public Queue getQueue(String schema, String name) throws JMSException {
    return new AQjmsDestination(schema, name, false);
  }

  public Topic getTopic(String schema, String name) throws JMSException {
    return new AQjmsDestination(schema, name, true);
  }

  /** How often closed consumers are looked for; the broker notices them itself. */
  public void setCloseCheckInterval(int seconds) throws JMSException {
  }

  void drop(AQjmsDestination dest) throws JMSException {
    getConnection().destroyDestination(dest.isTopic() ? dest.brokerTopic() : dest.brokerQueue(null));
  }

  public TopicSubscriber forceCreateOldSubscriber(Topic topic, String name) throws JMSException {
    return forceCreateOldSubscriber(topic, name, null, null);
  }

  /** A durable subscriber: from its first subscription on, every publish without a recipient list reaches it. */
  public TopicSubscriber forceCreateOldSubscriber(Topic topic, String name, String selector, Object payloadFactory)
      throws JMSException {
    return new AQjmsTopicSubscriber(this, (AQjmsDestination) topic, name, selector);
  }

  /** A subscriber at another database: one broker serves every bus here, so there is nothing to add. */
  public void createRemoteSubscriber(Topic topic, AQjmsAgent agent, String selector) throws JMSException {
  }

  public TopicReceiver createTopicReceiver(Topic topic, String name, String selector) throws JMSException {
    return new AQjmsTopicReceiver(this, (AQjmsDestination) topic, name, selector);
  }

  public TopicPublisher createPublisher(Topic topic) throws JMSException {
    checkClosed();
    return new AQjmsTopicPublisher(this);
  }

  public QueueSender createSender(Queue queue) throws JMSException {
    checkClosed();
    return new AQjmsProducer(this);
  }

  public QueueReceiver createReceiver(Queue queue) throws JMSException {
    return createReceiver(queue, null);
  }

  public QueueReceiver createReceiver(Queue queue, String selector) throws JMSException {
    checkClosed();
    return new AQjmsQueueReceiver(this, (AQjmsDestination) queue, selector);
  }
}

// Stand-in for the vendor's oracle.jms.AQjmsDestination: a queue or topic of a queue table, named
// schema.name. On the broker a queue is the queue of that name; a topic is a virtual topic with one
// broker queue per subscriber or recipient name (Consumer.<name>.VirtualTopic.<topic>), so that
// messages wait for their consumers as in the vendor's queue tables.
package oracle.jms;

import java.util.Date;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.Topic;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;

public class AQjmsDestination implements Queue, Topic {
  private final String name;
  private final boolean topic;

  AQjmsDestination(String schema, String name, boolean topic) {
    this.name = (schema == null || name.indexOf('.') >= 0 ? name : schema + "." + name).toUpperCase();
    this.topic = topic;
  }

  boolean isTopic() { return topic; }

  /** The broker queue that holds this destination's messages for the named consumer. */
  ActiveMQQueue brokerQueue(String consumer) {
    return new ActiveMQQueue(topic ? "Consumer." + consumer.toUpperCase() + ".VirtualTopic." + name : name);
  }

  /** The broker topic that hands a topic message to every subscriber's queue. */
  ActiveMQTopic brokerTopic() { return new ActiveMQTopic("VirtualTopic." + name); }

  public String getQueueName() { return name; }

  public String getTopicName() { return name; }

  /** Stops enqueue and dequeue: nothing to do on the broker, whose queues are dropped with it. */
  public void stop(Session session, boolean enqueue, boolean dequeue, boolean wait) throws JMSException {
  }

  /** Drops the destination's broker queues. */
  public void drop(Session session) throws JMSException {
    ((AQjmsSession) session).drop(this);
  }

  /** Propagation to another database: one broker serves every bus here, so there is nothing to schedule. */
  public void schedulePropagation(Session session, String dblink, Date start, Double duration, String nextTime,
                                  Double latency) throws JMSException {
  }

  public boolean equals(Object o) {
    return o instanceof AQjmsDestination && ((AQjmsDestination) o).name.equals(name) && ((AQjmsDestination) o).topic == topic;
  }

  public int hashCode() { return name.hashCode(); }

  public String toString() { return name; }
}

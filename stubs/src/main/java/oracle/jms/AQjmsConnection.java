// Stand-in for the vendor's oracle.jms.AQjmsConnection: a JMS connection built on a JDBC connection, whose
// sessions commit and roll back with that connection. Here it is an ActiveMQ connection to the broker
// named by system property oracle.jms.brokerURL; without it, to a broker embedded in this JVM
// (non-persistent, with scheduled delivery), which also listens at oracle.jms.brokerConnector if set
// (e.g. tcp://127.0.0.1:61616, for clients in other JVMs).
package oracle.jms;

import java.sql.Connection;
import javax.jms.JMSException;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TopicSession;
import oracle.jdbc.OracleDriver;
import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.management.JMSStatsImpl;
import org.apache.activemq.transport.Transport;
import org.apache.activemq.util.IdGenerator;

public class AQjmsConnection extends ActiveMQConnection {
  private static BrokerService broker;

  private Connection jdbc;
  private Session current;

  protected AQjmsConnection(Transport transport, IdGenerator clientIds, IdGenerator connectionIds,
                            JMSStatsImpl stats) throws Exception {
    super(transport, clientIds, connectionIds, stats);
  }

  /** The broker URL; starts the embedded broker on first use when none is configured. */
  static synchronized String brokerURL() throws JMSException {
    String url = System.getProperty("oracle.jms.brokerURL");
    if (url != null) return url;
    if (broker == null) {
      try {
        BrokerService b = new BrokerService();
        b.setBrokerName("jem");
        b.setPersistent(false);
        b.setUseJmx(false);
        b.setSchedulerSupport(true);
        if (System.getProperty("oracle.jms.brokerConnector") != null)
          b.addConnector(System.getProperty("oracle.jms.brokerConnector"));
        b.start();
        b.waitUntilStarted();
        broker = b;
      } catch (Exception e) {
        JMSException je = new JMSException("cannot start the embedded broker: " + e);
        je.setLinkedException(e);
        throw je;
      }
    }
    return "vm://jem?create=false";
  }

  /** Opens a connection whose sessions commit and roll back with the JDBC connection. */
  static AQjmsConnection open(Connection jdbc) throws JMSException {
    ActiveMQConnectionFactory f = new ActiveMQConnectionFactory(brokerURL()) {
      protected ActiveMQConnection createActiveMQConnection(Transport t, JMSStatsImpl s) throws Exception {
        return new AQjmsConnection(t, getClientIdGenerator(), getConnectionIdGenerator(), s);
      }
    };
    AQjmsConnection c = (AQjmsConnection) f.createConnection();
    c.jdbc = jdbc;
    return c;
  }

  public Session createSession(boolean transacted, int ackMode) throws JMSException {
    checkClosedOrFailed();
    ensureConnectionInfoSent();
    // a transacted session commits with its JDBC connection; without one of the JDBC stand-in's
    // connections it acknowledges and sends at once
    boolean tied = transacted && jdbc != null && OracleDriver.addTransactionListener(jdbc, null);
    AQjmsSession s = new AQjmsSession(this, getNextSessionId(),
        tied ? Session.SESSION_TRANSACTED : Session.AUTO_ACKNOWLEDGE, isDispatchAsync(), isAlwaysSessionAsync());
    if (tied) OracleDriver.addTransactionListener(jdbc, s);
    current = s;
    return s;
  }

  public TopicSession createTopicSession(boolean transacted, int ackMode) throws JMSException {
    return (TopicSession) createSession(transacted, ackMode);
  }

  public QueueSession createQueueSession(boolean transacted, int ackMode) throws JMSException {
    return (QueueSession) createSession(transacted, ackMode);
  }

  /** The session created last on this connection. */
  public Session getCurrentJmsSession() { return current; }
}

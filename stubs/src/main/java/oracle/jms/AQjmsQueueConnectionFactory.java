// Stand-in for the vendor's oracle.jms.AQjmsQueueConnectionFactory: queue connections over a JDBC connection.
package oracle.jms;

import java.sql.Connection;
import javax.jms.JMSException;
import javax.jms.QueueConnection;

public class AQjmsQueueConnectionFactory {
  public static QueueConnection createQueueConnection(Connection jdbc) throws JMSException {
    return AQjmsConnection.open(jdbc);
  }
}

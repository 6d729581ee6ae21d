// Stand-in for the vendor's oracle.jms.AQjmsTopicConnectionFactory: topic connections over a JDBC connection.
package oracle.jms;

import java.sql.Connection;
import javax.jms.JMSException;
import javax.jms.TopicConnection;

public class AQjmsTopicConnectionFactory {
  public static TopicConnection createTopicConnection(Connection jdbc) throws JMSException {
    return AQjmsConnection.open(jdbc);
  }
}

// Stand-in for the vendor's oracle.AQ.AQQueueTable: a queue table (a namespace of queues and topics).
package oracle.AQ;

public interface AQQueueTable {
  String getOwner();

  String getName();
}

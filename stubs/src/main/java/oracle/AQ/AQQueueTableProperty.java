// Stand-in for the vendor's oracle.AQ.AQQueueTableProperty: the settings a queue table is created with.
package oracle.AQ;

/**
 * Stores each setting as given; only payload type and multi-consumer flag are readable.
 */
public class AQQueueTableProperty {
  private final String payloadType;
  private String storageClause;
  private String sortOrder;
  private boolean multiConsumer;
  private String comment;

  public AQQueueTableProperty(String payloadType) throws AQException { this.payloadType = payloadType; }

  public String getPayloadType() { return payloadType; }

  public void setStorageClause(String s) throws AQException { storageClause = s; }

  public void setSortOrder(String s) throws AQException { sortOrder = s; }

  public void setMultiConsumer(boolean b) throws AQException { multiConsumer = b; }

  public boolean isMultiConsumer() { return multiConsumer; }

  public void setComment(String s) throws AQException { comment = s; }
}

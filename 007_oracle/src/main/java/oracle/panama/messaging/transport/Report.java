/*
 * Holds what a driver reports after a send: the inherited status fields plus a message id, a chunk
 * count and chunk ids, each stored exactly as set.
 */
package oracle.panama.messaging.transport;

public class Report extends Status {
  
  private String mMessageId;
  private String[] mChunkIds;
  private int mChunks;
  
  public String getMessageId() {
    return mMessageId;
  }
  
  /**
   * Set apart from the id array, so nothing here keeps this count equal to the length of
   * getChunkIds().
   */
  public int getChunkCount() {
    return mChunks;
  }
  
  public String[] getChunkIds() {
    return mChunkIds;
  }
  
  public void setMessageId(String mid) {
    mMessageId = mid;
  }
  
  public void setChunkCount(int count) {
    mChunks = count;
  }
  
  public void setChunkIds(String[] ids) {
    mChunkIds = ids;
  }
  
}

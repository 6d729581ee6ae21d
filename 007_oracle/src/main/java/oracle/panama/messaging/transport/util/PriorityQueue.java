package oracle.panama.messaging.transport.util;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Implement of priority queue for delivery.
 */
public class PriorityQueue
{
  // static instance to handle the delayed items
  private static final Worker mWorker = new Worker();
  
  private ArrayList mQueue;         // array-list of item
  private int[] mBeginIndex;        // array for begin index
  private int[] mEndIndex;          // array for end index
  private int mLevels;              // priority levels
  private int mSize;                // priority queue size

  /**
   * Constructs instance.
   */
  public PriorityQueue(int levels)
  {
    mBeginIndex = new int[levels];
    mEndIndex = new int[levels];
    mQueue = new ArrayList();
    mLevels = levels;
    mSize = 0;
  }

  /**
   * Enqueues specified item into priority queue.
   * @param obj data object
   * @param p priority to enqueue item
   */
  public void enqueue(Object obj, int p)
  {
    this.enqueue(obj, p, false);
  }
  
  /**
   * Enqueues specified item into priority queue.
   * @param obj data object
   * @param p priority to enqueue item
   * @param atFront indicator whether add into front in order queue
   */
  public synchronized void enqueue(Object obj, int p, boolean atFront)
  {
    // check the priority
    if (p < 0) p = 0;
    else if (p >= mLevels) p = mLevels-1;

    int i, k; // indexes

    // update
    k = mEndIndex[p];
    if (atFront) k = mBeginIndex[p];
    mQueue.add(k, obj);
    for (i=p+1; i<mLevels; i++) { mBeginIndex[i]++; mEndIndex[i]++; }

    // notify that item is available
    notify();
    ++mEndIndex[p];
    ++mSize;
  }
  
  /**
   * Enqueues specified item into priority queue with delay.
   * @param obj data object
   * @param p priority to enqueue item
   * @param delay delay time in seconds
   */
  public void enqueue(Object obj, int p, long delay)
  {
    this.enqueue(obj, p, false, delay);
  }
  
  /**
   * Sets the item to be available after specified delay.
   * 
   * @param obj data object
   * @param p priority to enqueue item
   * @param atFront indicator whether add into front in order queue
   * @param delay delay time in seconds
   */
  public void enqueue(Object obj, int p, boolean atFront, long delay)
  {
    if (delay > 5L) mWorker.addItem(new Item(obj,p,atFront,delay));
    else this.enqueue(obj,p,atFront);
  }

  /**
   * Dequeues an item; if there's no item, otherwise wait.
   * @return an object if return value not null; otherwise, <code>null</code>
   */
  public synchronized Object dequeue()
  {
    // wait while no item available
    if (mSize <= 0) try { wait(); } catch (Throwable e) {}

    Object rt = null;
    int p;

    if (mSize > 0)
    {
      mSize--;
      rt = mQueue.remove(0);

      // update
      for (p=mLevels-1; p>=0; p--)
      {
        mEndIndex[p]--;
        if (mBeginIndex[p] == 0) break;
        mBeginIndex[p]--;
      }
    }
    return rt;
  }

  /**
   * Gets the queue size.
   * @return size
   */
  public synchronized int size()
  {
    return mSize;
  }

  /**
   * Encapsulates delayed item waiting to be enqueued.
   */
  class Item implements Comparable
  {
    long available;
    Object _obj;
    int _p;
    boolean _a;
    
    /**
     * Creates delayed item.
     * 
     * @param obj data object
     * @param p priority to enqueue item
     * @param atFront indicator whether add into front in order queue
     * @param delay delay time in seconds
     */
    Item(Object obj, int p, boolean atFront, long delay)
    {
      this.available = System.currentTimeMillis() + (delay * 1000L);
      _obj = obj;
      _p = p;
      _a = atFront;
    }
    
    // get the relative PriorityQueue instance
    PriorityQueue getQueue()
    {
      return PriorityQueue.this;
    }
      
    /**
     * Compares the delayed item basing on available time.
     */
    public int compareTo(Object o)
    {
      return (int)(available - ((Item)o).available);
    }
  }
  
  /**
   * Works on checking the item whether available, waits until it come or notified.
   */
  static class Worker implements Runnable
  {
    TreeSet _delayQueue = new TreeSet(); // queue for delayed item
    Item _first; // first item in queue
    long _now; // current time
    
    /**
     * Creates daemon worker thread.
     */
    Worker()
    {
      Thread t = new Thread(this);
      t.setDaemon(true);
      t.start();
    }
    
    /**
     * Adds delayed item into queue, avoids duplicated time in queue.
     */
    synchronized void addItem(Item item)
    {
      // increase the available time to avoid duplication
      while (_delayQueue.contains(item)) ++item.available;
        
      // add item into this queue
      _delayQueue.add(item);
        
      // notifies first item if necessary
      if ((_first != null)&&(item.available < _first.available))
      {
        // wake the worker waiting for the later first item
        synchronized (_delayQueue)
        {
          _delayQueue.notify();
        }
      }
      this.notify();
    }
    
    /**
     * Executes logic to check and enqueue item if available.
     */
    public void run()
    {
      while (true) try
      {
        synchronized (this)
        {
          // wait for item if no item available
          if (_delayQueue.isEmpty()) wait(60000L);
            
          // if no item to be enqueued, continue
          if (_delayQueue.isEmpty()) continue;
           
          // get the first item, check and wait if necessary
          _first = (Item)_delayQueue.first();
          _now = System.currentTimeMillis();
        
          // wait for first item if not yet time to enqueue
          if (_now < _first.available) wait(_first.available - _now);
        }

        // check all items which are available
        synchronized (this)
        {
          // check all items from the beginning to avoid maintaining object reference
          _now = System.currentTimeMillis() + 100L; // in case wake up a little earlier
          while (!_delayQueue.isEmpty())
          {
            // get first item
            _first = (Item)_delayQueue.first();
            if (_now < _first.available) break; // stop at first with available time larger than now
              
            // enqueue item and remove
            _first.getQueue().enqueue(_first._obj,_first._p,_first._a);
            _delayQueue.remove(_first);
          }
        }
      } catch (Throwable t) { }
    }
  }
}

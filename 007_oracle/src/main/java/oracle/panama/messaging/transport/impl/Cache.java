/*
 * Hands out reusable StringBuffers, Vectors, Hashtables, ArrayLists, Timestamps, Destination and
 * Status objects, and fixed-length Destination arrays, all from one lazily created shared
 * instance. Each type has its own Vector pool, and a get method makes a fresh object whenever that
 * pool is empty. Callers pair each get with the matching release method, which resets most objects
 * and pools them only while the pool holds fewer than the cache size. Anything released beyond
 * that limit is dropped. The cache size and the array length are read once from ControllerImpl
 * when the instance is built.
 */
package oracle.panama.messaging.transport.impl;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import oracle.panama.messaging.transport.Destination;
import oracle.panama.messaging.transport.Status;

/**
 * Pools reusable helper objects, each pool bounded by the configured cache size.
 */
public class Cache
{

  /**
   * Created on the first getInstance call; the synchronized static method makes concurrent first
   * callers receive the same object.
   */
  private static Cache mCache;

  private Vector mStringBuffers;
  private Vector mDestinationArrays;
  private Vector mDestinations;
  private Vector mHashtables;
  private Vector mStatuses;
  private Vector mVectors;
  private Vector mArrayLists;
  private Vector mTimestamps;

  private int mCacheSize;
  /**
   * Length of every array made by getDestinationArray, and the number of slots
   * releaseDestinationArray clears.
   */
  private int mChunk;

  public synchronized static Cache getInstance()
  {
    if (mCache == null)
    {
      mCache = new Cache();
    }

    return mCache;
  }

  private Cache()
  {
    ControllerImpl c = ControllerImpl.getInstance();

    mChunk = c.getChunk();
    mCacheSize = c.getCacheSize();

    mHashtables = new Vector(mCacheSize);

    mStringBuffers = new Vector(mCacheSize);
    mDestinationArrays = new Vector(mCacheSize);
    mDestinations = new Vector(mCacheSize);
    mVectors = new Vector(mCacheSize);
    mArrayLists = new Vector(mCacheSize);
    mTimestamps = new Vector(mCacheSize);
    mStatuses = new Vector(mCacheSize);
  }

  public StringBuffer getStringBuffer()
  {
    StringBuffer sb = null;
    
    try {
      // Removing index 0 from an empty pool throws ArrayIndexOutOfBoundsException, which the catch
      // treats as a miss and answers with a new object; every get method follows this pattern.
      sb = (StringBuffer) mStringBuffers.remove(0);
    }
    catch(Throwable e){
      sb = new StringBuffer();
    }      
    return sb;
  }

  public Vector getVector()
  {
    Vector v = null;
    
    try {
      v = (Vector) mVectors.remove(0);
    }
    catch(Throwable e)
    {
      v = new Vector();
    }
    return v;
  }

  public Destination getDestination()
  {
    Destination d = null;
    
    try {
      d = (Destination) mDestinations.remove(0);
    }
    catch(Throwable e)
    {
      d = new Destination();
    }      
    return d;
  }

  public Destination[] getDestinationArray()
  {
    Destination[] d = null;
    
    try {
      d = (Destination[]) mDestinationArrays.remove(0);
    }
    catch(Throwable e) { 
      // New arrays always have mChunk slots, so a released array is expected to be at least that
      // long.
      d = new Destination[mChunk];
    }
    return d;
  }

  public Status getStatus()
  {
    Status s = null;
    
    try {
      s = (Status) mStatuses.remove(0);
    }
    catch(Throwable e){
      s = new Status();
    }
    return s;
  }

  public Timestamp getTimestamp(long ts)
  {
    Timestamp d = null;
    
    try {
      d = (Timestamp) mTimestamps.remove(0);
      // A pooled Timestamp still carries the time it held when released, so it is set to the
      // requested value before being returned.
      d.setTime(ts);
    }
    catch(Throwable e){
      d = new Timestamp(ts);
    }
    return d;
  }

  public Hashtable getHashtable()
  {
    Hashtable h = null;
    
    try {
      h = (Hashtable) mHashtables.remove(0);
    }
    catch(Throwable e) {
      h = new Hashtable();
    }
    return h;
  }

  public ArrayList getArrayList()
  {
    ArrayList a = null;
    
    try {
      a = (ArrayList) mArrayLists.remove(0);
    }
    catch(Throwable e) {
      a = new ArrayList();
    }
    return a;
  }

  public void releaseStringBuffer(StringBuffer sb)
  {
    // With a cache size of 2 and two buffers already pooled, a third release leaves the pool at 2
    // and that buffer is discarded.
    if (mStringBuffers.size() < mCacheSize)
    {
      sb.setLength(0);
      mStringBuffers.add(sb);
    }
  }

  public void releaseVector(Vector v)
  {
    if (mVectors.size() < mCacheSize)
    {
      v.clear();
      mVectors.add(v);
    }
  }

  public void releaseDestination(Destination d)
  {
    if (mDestinations.size() < mCacheSize)
    {    
      d.setAddress(null);
      d.setDeviceInfo(null);
      d.setFailOverDestination(null);
      d.setDriver(null);
      d.setMessageInfo(null);
      mDestinations.add(d);
    }
  }

  public void releaseDestinationArray(Destination[] ds)
  {
    if (mDestinationArrays.size() < mCacheSize)
    {
      // Only the first mChunk slots are cleared; an array shorter than mChunk throws
      // ArrayIndexOutOfBoundsException here.
      for(int i = 0; i < mChunk; i++)
      {
        ds[i] = null;
      }
      mDestinationArrays.add(ds);
    }
  }

  public void releaseStatus(Status s)
  {
    if (mStatuses.size() < mCacheSize)
    {
      // Status objects go back into the pool as they are; getStatus later returns them in the
      // state they were released in.
      mStatuses.add(s);
    }
  }

  public void releaseTimestamp(Timestamp d)
  {
    if (mTimestamps.size() < mCacheSize)
    {
      mTimestamps.add(d);
    }
  }

  public void releaseHashtable(Hashtable h)
  {
    if (mHashtables.size() < mCacheSize)
    {
      h.clear();
      mHashtables.add(h);
    }
  }

  public void releaseArrayList(ArrayList a)
  {
    if (mArrayLists.size() < mCacheSize)
    {
      a.clear();
      mArrayLists.add(a);
    }
  }
}

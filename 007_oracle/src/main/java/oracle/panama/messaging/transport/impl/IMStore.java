/*
 * Keeps, in one lazily created instance, the service registry, the endpoint registry and the
 * priority queues through which messages pass. A service gets a numeric id, claims "ADDRESS@TYPE"
 * endpoints and owns one queue; each driver delivery type also owns one queue, and both kinds are
 * found by an owner key in mQueueIds. Queues carry only string keys: the item behind a key sits in
 * mMessages, and for outgoing batches the address list in mAddresses, read through getMessage and
 * getAddresses and cleared by the remove methods. A queue must be created through getServiceQueues
 * or getDriverQueues before items are routed to it.
 */
package oracle.panama.messaging.transport.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import oracle.panama.messaging.transport.EndPoint;
import oracle.panama.messaging.transport.util.PriorityQueue;

/**
 * IMStore stores the information for services and the driver; it stores
 * the queues and information for received and sending messages.
 * The received messages are resolved based on their destinations.
 * The sending messages are queued based on their delivery types.
 */
public class IMStore
{
    private static IMStore mStore;

    private Logger mLogger = Logger.getInstance();
    /**
     * Item behind each queued key: a ReceivedItem for incoming messages and statuses, a
     * SendingItem for outgoing batches; Hashtable synchronizes each call.
     */
    private Hashtable mMessages = new Hashtable();
    /**
     * Outgoing batch key to its "type#address" array as built by IMStorage.
     */
    private Hashtable mAddresses = new Hashtable();
    /**
     * Upper-cased "ADDRESS@TYPE" endpoint key to the upper-cased owner that claimed it.
     */
    private HashMap mEndPoints = new HashMap();
    /**
     * Decimal service id to upper-cased owner; addService keeps one id per owner.
     */
    private HashMap mServices = new HashMap();
    /**
     * Owner key, "__SERVICE__:" or "__DRIVER__:" plus an upper-cased name, to a one-element array
     * of queue ids; writers hold its lock, which also covers mQueues.
     */
    private HashMap mQueueIds = new HashMap();
    private HashMap mQueues = new HashMap();
    /**
     * One counter behind every message, status and batch key, advanced under the lock on this.
     */
    private long mMessageId = 0;
    private int mServiceId = 0;
    /**
     * Service and driver queues draw their ids from this one sequence.
     */
    private int mQueueId = 0;

    private IMStore() {
    }

    /**
     * synchronized so concurrent first callers cannot create two stores.
     */
    public static synchronized IMStore getInstance()
    {
        if (mStore == null) {
            mStore = new IMStore();
        }
        return mStore;
    }

    /**
     * Creates the queue for a delivery type on first request and returns the same array
     * afterwards; case is ignored, so "sms" and "SMS" share one queue, and num is not used. E.g.
     * on a fresh store the first call for "sms" records "__DRIVER__:SMS" with ids ["0"] and queue
     * "0".
     */
    public String[] getDriverQueues(String delivery_type, int num)
    {
        String[] ids = null;
        String owner = "__DRIVER__:"+delivery_type.toUpperCase();
        synchronized (mQueueIds) {
            ids = (String[])mQueueIds.get(owner);
            if (ids == null) {
                ids = new String[1];
                ids[0] = String.valueOf(mQueueId++);
                PriorityQueue q = new PriorityQueue(5);
                mQueueIds.put(owner, ids);
                mQueues.put(ids[0], q);
            }
        }
        return ids;
    }

    /**
     * Works like getDriverQueues under a "__SERVICE__:" key, so a service and a driver of the same
     * name get separate queues; the owner is upper-cased as in addService, which lets
     * removeService rebuild the key.
     */
    public String[] getServiceQueues(String owner, int num)
    {
        String[] ids = null;
        owner = "__SERVICE__:"+owner.toUpperCase();
        synchronized (mQueueIds) {
            ids = (String[])mQueueIds.get(owner);
            if (ids == null) {
                ids = new String[1];
                ids[0] = String.valueOf(mQueueId++);
                PriorityQueue q = new PriorityQueue(5);
                mQueueIds.put(owner, ids);
                mQueues.put(ids[0], q);
            }
        }
        return ids;
    }

    /**
     * For an owner already registered, ignoring case, the key whose value matches is found and
     * parsed back into the id; otherwise the next counter value is assigned. E.g. on a fresh store
     * "mail" gets 0, "MAIL" then gets 0 again and "news" gets 1.
     */
    public long addService(String owner)
    {
        long id = -1;
        synchronized (mServices) {
            owner = owner.toUpperCase();
            boolean found = false;
            // containsValue spares the key scan when the owner is new.
            if (mServices.containsValue(owner)) {
                Set set = mServices.keySet();
                for (Iterator e = set.iterator(); e.hasNext();) {
                    String key = (String)e.next();
                    if (owner.equals(mServices.get(key))) {
                        id = Long.parseLong(key);
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                String key = String.valueOf(mServiceId);
                mServices.put(key, owner);
                id = mServiceId++;
            }
        }
        return id;
    }

    /**
     * Drops the service, every endpoint it claimed and its service queue; items already in
     * mMessages stay. getServiceQueues must have been called for the owner, because its queue id
     * array is read here. Locks are taken in the order mServices, mEndPoints, mQueueIds.
     */
    public void removeService(long id)
    {
        synchronized (mServices) {
            String key = String.valueOf(id);
            String owner = (String)mServices.remove(key);
            if (owner != null) {
                /* remove all endpoints of this owner */
                synchronized (mEndPoints) {
                    // Removing through the iterator is what lets entries be deleted while the map
                    // is being iterated.
                    for (Iterator e = mEndPoints.values().iterator(); e.hasNext();) {
                        if (owner.equals(e.next())) {
                            e.remove();
                        }
                    }
                }
                /* remove all service queues of this owner */
                key = "__SERVICE__:" + owner;
                synchronized (mQueueIds) {
                    String[] ids = (String[])mQueueIds.remove(key);
                    for (int i = 0; i < ids.length; ++i) {
                        mQueues.remove(ids[i]);
                    }
                }
            }
        }
    }

    public String[] getAddresses(String id)
    {
        return (String[])mAddresses.get(id);
    }

    public String[] removeAddresses(String id)
    {
        return (String[])mAddresses.remove(id);
    }

    public Object getMessage(String id)
    {
        return mMessages.get(id);
    }

    public Object removeMessage(String id)
    {
        return mMessages.remove(id);
    }

    /**
     * Checks every endpoint before changing anything, then records only keys nobody holds yet;
     * keys this owner already holds stay as they are. E.g. if "mail" asks for "a" and "b" over
     * "sms" while "B@SMS" belongs to "NEWS", the result is false and "A@SMS" is not recorded
     * either. An empty list returns true with no change.
     */
    public boolean setEndPoints(String owner, ArrayList endPoints)
    {
        boolean rt = true;
        ArrayList list = new ArrayList();
        synchronized (mEndPoints) {
            owner = owner.toUpperCase();
            int count = endPoints.size();
            /* First, check if we can set the endpoints to the registry */
            for (int j = 0; j < count; ++j) {
                EndPoint ep = (EndPoint)endPoints.get(j);
                String address = ep.getAddress();
                String deliveryType = ep.getDeliveryType();
                // An endpoint with a null address or delivery type fails the whole call.
                if (address != null && deliveryType != null) {
                    String key = address + '@' + deliveryType;
                    key = key.toUpperCase();
                    Object oo = mEndPoints.get(key);
                    if (oo == null) {
                        list.add(key);
                    } else {
                        String o = (String)oo;
                        if (!o.equals(owner)) {
                            /* the destination is already resolved to a different application */
                            rt = false;
                            break;
                        }
                    }
                } else {
                    rt = false;
                    break;
                }
            }

            /* All check passed, do it */
            if (rt) {
                count = list.size();
                for (int j = 0; j < count; ++j) {
                    Object key = list.get(j);
                    mEndPoints.put(key, owner);
                }
            }
            return rt;
        }
    }

    public PriorityQueue getQueue(String id)
    {
        return (PriorityQueue)mQueues.get(id);
    }

    /**
     * The text before the first '@' of the message id is taken as a service id, e.g. "4@12" goes
     * to service 4; an id with no '@', starting with '@', or naming no registered service is not
     * queued and null is returned. The status gets a new key of its own, stored in mStatusId.
     */
    public String enqueueStatus(ReceivedItem ri)
    {
        String key = null;
        String id = ri.mMessageId;
        if (id != null) {
            int index = id.indexOf('@');
            if (index > 0) {
                id = id.substring(0, index);
                if (id != null) {
                    PriorityQueue q = null;
                    String owner = (String)mServices.get(id);
                    if (owner != null) {
                        owner = "__SERVICE__:" + owner;
                        String[] ids = (String[])mQueueIds.get(owner);
                        q = (PriorityQueue)mQueues.get(ids[0]);
                        synchronized (this) {
                            key = String.valueOf(mMessageId++);
                        }
                        ri.mStatusId = key;
                        // The item is stored before its key is queued, so a key read from the
                        // queue already has its item in mMessages.
                        mMessages.put(key, ri);
                        q.enqueue(key, ri.mPriority);
                    }
                }
            }
        }
        return key;
    }

    /**
     * Finds the service that claimed the upper-cased address@type key; when none did, nothing is
     * stored and null is returned. The new key replaces the item's mMessageId.
     */
    public String enqueueMessage(ReceivedItem ri)
    {
        String deliveryType = ri.mDeviceInfo.getDeliveryType();
        String address = ri.mAddress;
        String key = address + '@' + deliveryType;
        key = key.toUpperCase();
        PriorityQueue q = null;
        String owner = (String)mEndPoints.get(key);
        String mid = null;
        if (owner != null) {
            owner = "__SERVICE__:" + owner;
            String[] ids = (String[])mQueueIds.get(owner);
            q = (PriorityQueue)mQueues.get(ids[0]);
            synchronized (this) {
                mid = String.valueOf(mMessageId++);
            }
            ri.mMessageId = mid;
            mMessages.put(mid, ri);
            q.enqueue(mid, ri.mPriority);
        }
        return mid;
    }

    /**
     * The action time is not used; both public forms go to the private enqueue.
     */
    public String[] enqueue(String[] addresses, int action_time_in_seconds,
                                                        SendingItem item)
    {
        return enqueue(addresses, item);
    }

    public String[] enqueue(String[] addresses, int[] action_time_in_seconds_list,
                                                            SendingItem item)
    {
        return enqueue(addresses, item);
    }

    /**
     * Queues one entry for the whole batch: one counter value per address is reserved under the
     * lock, the address array and item are stored under the sender and the first value joined by
     * '@', and consecutive ids from that value are returned. E.g. sender 4, counter 10 and three
     * addresses give queued key "4@10", results "4@10", "4@11", "4@12" and counter 13.
     * enqueueStatus reads the part before '@' as a service id, so statuses for these ids reach
     * service 4's queue if that service is registered.
     */
    private String[] enqueue(String[] addresses, SendingItem item)
    {
        // The driver queue for the item's delivery type must already exist.
        String type = "__DRIVER__:"+item.mDeliveryType.toUpperCase();
        String[] queueIds = (String[])mQueueIds.get(type);
        PriorityQueue q = (PriorityQueue) mQueues.get(queueIds[0]);
        String prefix = String.valueOf(item.mSender) + '@';
        int len = addresses.length;
        String[] ids = new String[len];
        long id = -1;
        synchronized (this) {
            id = mMessageId;
            mMessageId += len;
        }
        String key = prefix + id;
        mAddresses.put(key, addresses);
        mMessages.put(key, item);
        q.enqueue(key, item.mPriority);
        for (int i = 0; i < len; ++i) {
            ids[i] = prefix + id++;
        }
        return ids;
    }
}

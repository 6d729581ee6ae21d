package oracle.panama.messaging.transport.impl;

import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.transport.DeviceInfo;
import oracle.panama.messaging.transport.MessageListener;
import oracle.panama.messaging.transport.Status;
import oracle.panama.messaging.transport.StatusListener;

/**
 * SimpleListener implements Transport's MessageListener and StatusListener 
 * interfaces by handing everything to the Storage. It is a Singleton.
 */
public class SimpleListener implements MessageListener, StatusListener {
    
    private static volatile SimpleListener mListener ;
    private Storage mStorage;
    
    /**
     * The Storage singleton is fetched once here, and every callback goes to it.
     */
    private SimpleListener () {
	mStorage = Storage.getInstance();
    }

    
    /**
     * Gets the singleton instance of the class.
     *
     * @return a SimpleListener instance 
     */
    public static SimpleListener getInstance() {
        //Lazy initialization
        if (mListener == null) {
            // The null check is repeated under the lock so that two threads racing past the first
            // check still create only one instance.
            synchronized(SimpleListener.class) {
                if (mListener == null) {
                    mListener = new SimpleListener();
                }
            }
        }

        return mListener;
    }

    /**
     * Enqueues the received message in the storage.
     *
     * @param address specifies where the message is received from
     *
     * @param di specifies the device information
     *
     * @param mid specifies the destination
     *
     * @param msg specifies the received message.
     * 
     * @return the result of the storage
     */
    public int onMessage (String address, DeviceInfo di, String mid, Message msg) {
	// The Storage's return code is passed back unchanged.
	return mStorage.enqueueReceivedMessage(address, di, mid, msg);
    }

    /**
     * Enqueues the received status in the storage.
     *
     * @param mid specifies the Transport message id
     *
     * @param status specifies the received status of the message.
     * 
     * @return the result of the storage
     */
    public int onStatus (String mid, Status status) {
	// The Storage's return code is passed back unchanged.
	return mStorage.enqueueReceivedStatus(mid, status);
    }
}

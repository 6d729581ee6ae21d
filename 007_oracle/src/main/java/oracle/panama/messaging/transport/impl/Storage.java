package oracle.panama.messaging.transport.impl;

import java.util.ArrayList;
import java.util.Hashtable;

import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.transport.DeviceInfo;
import oracle.panama.messaging.transport.Status;
import oracle.panama.messaging.transport.TransportException;
import oracle.panama.messaging.transport.util.MiscUtil;

/**
 * Storage encapsulates all the persistent operations related with the Transport service.
 * It is a Singleton; the implementation (IMStorage or DBStorage) is chosen
 * from the transport.deploy system property.
 */
public abstract class Storage {
	
    private static Storage mStorage;
    protected final static double mVersion = 2.0;
    protected String mTransportId;
    protected String mTransportName;
    protected Hashtable mQueueNames;
    protected Logger mLogger;
    protected Cache mCache;

    protected Storage() {
	ControllerImpl controller = ControllerImpl.getInstance();
	mTransportName = controller.getName();
	// The id has the form ",host,id,R", with a leading comma before each part.
	mTransportId = new StringBuffer().append(',').append(controller.getHost()).append(',').append(controller.getId()).append(',').append("R").toString();
	mLogger = Logger.getInstance();
	mQueueNames = new Hashtable();
	mCache = Cache.getInstance();
    }
    
    /**
     * Gets the singleton instance of the class.
     *
     * @return an IMStorage or DBStorage instance
     */
    public static synchronized Storage getInstance() {
	//Lazy initialization
	if (mStorage == null) {
	    Class cls;
	    // A non-numeric value throws NumberFormatException here, outside the try, so it is neither
	    // logged nor wrapped.
	    String ds = System.getProperty("transport.deploy");
	    int deploy = CfgLoader.DEFAULT;
	    if (ds != null)
		deploy = Integer.parseInt(ds);
	    try {
		// Bit 2 selects IMStorage. The TransportServer default of 7 has it set; an unset property
		// gives 0 and DBStorage.
		if ((deploy & CfgLoader.TRANSIENT) == CfgLoader.TRANSIENT) {
		    cls = Class.forName("oracle.panama.messaging.transport.impl.IMStorage");
		} else {
		    cls = Class.forName("oracle.panama.messaging.transport.impl.DBStorage");
		}
		// Reflection needs an accessible no-argument constructor in the chosen class.
		mStorage = (Storage) cls.newInstance();
	    } catch (Throwable e) {
		Logger logger = Logger.getInstance();
		if (logger.enabled(Logger.L_ERROR))
		    logger.e(e);
		
		// mStorage stays null after a failure, so the next call tries again. The trace text is
		// carried in the RuntimeException message.
		throw new RuntimeException(MiscUtil.getTrace(e));
	    }
	}
	return mStorage;
    }
    
    public final double getVersion() {
	return Storage.mVersion;
    }

    /**
     * Gets a set of queue names when given parameters.
     *
     * @param driver driver name of queues requested
     * @param amount the number of queues to get
     * 
     * @return a set of queue names
     */
    public abstract String[] getDriverQueues(String driver, int amount);

    /**
     * Gets a set of queue names when given parameters.
     *
     * @param type service type requested
     * @param amount the number of queues to get
     * 
     * @return a set of queue names
     */
    public abstract String[] getServiceQueues(String type, int amount);

    /**
     * Marks a service instance as started.
     *
     * @param type service type requested
     * @param amount the maximum number of monitors allowed for all
     * 
     * @return the instance id
     */
    public abstract long startService(String type, int amount);


    /**
     * Marks a service instance as stopped.
     *
     * @param id the instance id
     * 
     */
    public abstract void stopService(long id);

    /**
     * Enqueue an received intance of status
     *
     * @param mid the MessageId to which the status belongs 
     * 
     * @param status the enqueued instance
     */
    public abstract int enqueueReceivedStatus(String mid, Status status);

    /**
     * Enqueue an received message 
     *
     * @param add the address through which the message goes
     *
     * @param di the DeviceInfo of the device (external)
     *
     * @param mid the destination of the message
     *
     * @param msg the message to transfer
     */
    public abstract int enqueueReceivedMessage (String add, DeviceInfo di, String mid, Message msg);

    /**
     * Enqueue the sending messages to the sending queue in the storage
     *
     * @param owner the owner of enqueued instances
     *
     * @param messageIds the array of toBeProcessed messages
     *
     * @param delay the retry delay of the messages
     *
     * @exception TransportException indicate there is an error processing the request
     * 
     */
    public abstract void enqueueSendingMessage(Object owner, String[] messageIds, int delay) throws TransportException;
    
    /**
     * Enqueue the sending message to the sending queue in the storage
     *
     * @param owner the owner of enqueued instances
     *
     * @param messageIds the toBeProcessed message
     *
     * @param delay the retry delay of toBeProcessed message
     *
     * @exception TransportException indicate there is an error processing the request
     * 
     */
    public abstract void enqueueSendingMessage(Object owner, String messageIds, int delay) throws TransportException;
    
    /**
     * Enqueue the client sending message to the sending queue in the storage.
     *
     * @return the transport message id for transport
     *
     * @exception TransportException indicate there is an error processing the request
     * 
     */
    public abstract String enqueueSendingMessage(long sender, String driver, String address, String type, String carrier, String encoding, int tracking, int expiration, String fromAddr, String replyToAddr, int delay, int session, int priority, int reliability, Message message) throws TransportException;

    /**
     * Enqueue the client sending message to the sending queue in the storage.
     *
     * @return a String array of the message id
     *
     * @exception TransportException indicate there is an error processing the request
     * 
     */
    public abstract String[] enqueueSendingMessage(long sender, String driver, String[] addressList, String type, String carrier, String encoding, int tracking, int expiration, String fromAddr, String replyToAddr, int delay, int session, int priority, int reliability, Message message) throws TransportException;

    /**
     * Enqueue the client sending message to the sending queue in the storage.
     *
     * @return a message id string array
     *
     * @exception TransportException indicate there is an error processing the request
     * 
     */
    public abstract String[] enqueueSendingMessage(long sender, String driver, String[] addressList, String type, String[] carrierList, String encoding, int tracking, int expiration, String fromAddr, String replyToAddr, int delay, int[] sessions, int priority, int[] reliabilities, Message message) throws TransportException;

    /**
     * Enqueue the client sending message to the sending queue in the storage.
     *
     * @return a message id string array
     *
     * @exception TransportException indicate there is an error processing the request
     * 
     */
    public abstract String[] enqueueSendingMessage(long sender, String driver, String[] addressList, String type, String carrier, String encoding, int tracking, int expiration, String fromAddr, String replyToAddr, int delay, int[] sessions, int priority, int[] reliabilities, Message message) throws TransportException;


    /**
     * Enqueue the client sending message to the sending queue in the storage.
     *
     * @return a message id string array
     *
     * @exception TransportException indicate there is an error processing the request
     * 
     */
    public abstract String[] enqueueSendingMessage(long sender, String driver, String[] addressList, String type, String[] carrierList, String encoding, int tracking, int expiration, String fromAddr, String replyToAddr, int delay, int session, int priority, int reliability, Message message) throws TransportException;


    /**
     * Updates the processing log table according to the input parameters
     *
     * @param MId the message id to update
     *
     * @param step the step key to update for the log
     *
     */
    public abstract int logProcessingStatus(String MId, String step);

    /**
     * Updates the receiving log table according to the input parameters
     *
     * @param MId the message id to update
     *
     * @param step the step key to update for the log
     */
    public abstract int logReceivingStatus(String MId, String step);

    /**
     * Updates the log table according to the input parameters
     *
     * @param owner the owner of the array of message id to update
     *
     * @param MIds the array of message id to update
     *
     * @param step the step key to update for the log
     */
    public abstract int logSendingStatus(Object owner, String[] MIds, String step);

    /**
     * Updates the log table according to the input parameters
     *
     * @param owner the owner of the array of message id to update
     *
     * @param MIds the array of message id to update
     *
     * @param steps the array of step keys to update for the log
     */
    public abstract int logSendingStatus(Object owner, String[] MIds, String[] steps);


    /**
     * Updates the log table according to the input parameters
     *
     * @param owner the owner of the array of message id to update
     *
     * @param MIds the array of message id to update
     *
     * @param steps the array of step keys to update for the log
     *
     * @param length the number of message in the array to be updated
     *
     * @param service the service from which the request comes
     */
    public abstract int logSendingStatus(Object owner, String[] MIds, String[] steps, int length, String service);

    /**
     * Updates the log table according to the input parameters
     *
     * @param owner the owner of the message id to update
     *
     * @param MId the message id to update
     *
     * @param step the steps key to update for the log
     */
    public abstract int logSendingStatus(Object owner, String MId, String step);

    /**
     * Updates the log table according to the input parameters
     *
     * @param owner the owner of the message id to update
     *
     * @param MId the message id to update
     *
     * @param step the steps key to update for the log
     *
     * @param length the number of message to be updated
     *
     * @param service the service from which the request comes
     */
    public abstract int logSendingStatus(Object owner, String MId, String step, int length, String service);


    /**
     * Get the stored log according to search conditions.
     *
     * @param MId the message id for which the log is to be gotten
     *
     * @return a status object for the message
     */
    public abstract Status getSendingStatus(String MId);

    /**
     * Get the stored log according to search conditions.
     *
     * @param MIds an array of message id's for which the logs are to be gotten
     *
     * @return a status object array for the messages
     */
    public abstract Status[] getSendingStatus(String[] MIds);


    /**
     * Get the content of the received message
     *
     * @param MId the message id for which the content is to be gotten
     *
     * @return the message object
     *
     */
    public abstract Message getMessage(String MId);
    
    /**
     * Set the address with which the message received
     *
     * @param MId the message id to update
     *
     * @param addresses a list of message addresses
     *
     * @return whether the operation succeeds
     *
     */
    public abstract boolean setAddresses(String MId, ArrayList addresses);


}

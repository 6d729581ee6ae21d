/*
 * Adapts the Storage operations to the shared in-memory IMStore. Queue lookups, service start and
 * stop, and endpoint registration are passed straight through. Incoming messages and statuses are
 * wrapped in ReceivedItem objects that IMStore routes to a service queue. Outgoing messages are
 * wrapped in a SendingItem that IMStore places on the queue for their delivery type. The int
 * results use 2 when IMStore accepted an item and 1 when it returned no id, while the two methods
 * that only write a notice return 3.
 */
package oracle.panama.messaging.transport.impl;

import java.util.ArrayList;

import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.transport.DeviceInfo;
import oracle.panama.messaging.transport.Status;
import oracle.panama.messaging.transport.TransportException;

/**
 * IMStorage is inter-medium implementation of Storage.
 * It uses IMStore to resolve the destinations of received messages,
 * and to queue up sending messages.
 */
public class IMStorage extends Storage
{
    /**
     * IMStore.getInstance returns one lazily created store, so every IMStorage instance, and any
     * other caller of getInstance, works on the same services, endpoints and queues.
     */
    private IMStore mStore = IMStore.getInstance();

    protected IMStorage() {
    }

    /**
     * The delivery type is matched ignoring case; count is passed on, but IMStore does not use it
     * and returns a one-element array, the same array on every call for that type.
     */
    public String[] getDriverQueues(String delivery_type, int count)
    {
        return mStore.getDriverQueues(delivery_type, count);
    }

    public String[] getServiceQueues(String owner, int count)
    {
        return mStore.getServiceQueues(owner, count);
    }

    /**
     * count is not used. Starting an owner that is already registered, ignoring case, returns its
     * existing id instead of a new one, e.g. startService("mail") then startService("MAIL") both
     * give 0 on a fresh store.
     */
    public long startService(String owner, int count)
    {
        return mStore.addService(owner);
    }

    /**
     * Also drops every endpoint the owner claimed and its service queue; an unknown id does
     * nothing.
     */
    public void stopService(long id)
    {
        mStore.removeService(id);
    }

    /**
     * The status is routed by the text of message_id before its first '@', which IMStore reads as
     * a service id: "3@17" goes to service 3's queue if service 3 is registered, while an id with
     * no '@', one starting with '@', or one naming an unregistered service gives 1.
     */
    public int enqueueReceivedStatus(String message_id, Status message_status)
    {
        if (mLogger.enabled(Logger.L_NOTIFY)) {
            mLogger.n("Received status for mess" +
                " age (" + message_id + "): " + message_status.getContent());
        }
        String id = mStore.enqueueStatus(new ReceivedItem(message_id, message_status));
        int rt = 2;
        if (id == null) {
            if (mLogger.enabled(Logger.L_ERROR)) {
                mLogger.e(mLogger.getMessage(LogMessages.FAILED_TO_ENQUEUE_RECEIVED_STATUS,
                    String.valueOf(message_status.getType()),
                    message_status.getContent()));
            }
            rt = 1;
        }
        return rt;
    }

    /**
     * Routing uses the endpoint registry: the key is the address and the device delivery type
     * joined by '@' and upper-cased, e.g. "alice" over "sms" becomes "ALICE@SMS", and the message
     * is queued for the service that claimed that key through setAddresses; if none did, IMStore
     * returns null and this logs and returns 1.
     */
    public int enqueueReceivedMessage(String address, DeviceInfo deviceInfo, 
                                       String transportId, Message message)
    {
        String id = mStore.enqueueMessage(new ReceivedItem(address, deviceInfo, 
                                                           transportId, message));
        int rt = 2;
        if (id == null) {
            if (mLogger.enabled(Logger.L_ERROR)) {
                String content = "";
                // The logged body is cut to its first five characters, e.g. "Hello world" becomes
                // "Hello"; anything thrown while reading the content is swallowed so the error can
                // still be logged and 1 returned.
                try {
                    content = message.getContent().toString();
                    if (content.length() > 5) {
                        content = content.substring(0, 5);
                    }
                } catch (Throwable t) {
                }
                content = "(" + deviceInfo.getDeliveryType() + ") Subject: |" +
                    message.getSubject() + "| Body: " + content + "...";
                mLogger.e(mLogger.getMessage(LogMessages.FAILED_TO_ENQUEUE_RECEIVED_MESSAGE,
                    address, transportId, content));
            }
            rt = 1;
        }
        return rt;
    }

    public void enqueueSendingMessage(Object conn, String messageIds, 
                                       int action_time_in_seconds)
                                       throws TransportException
    { /* ignored */ }

    public void enqueueSendingMessage(Object conn, String[] messageIds, 
                                       int action_time_in_seconds)
                                       throws TransportException
    { /* ignored */ }

    /**
     * Wraps the single address in a one-element array, runs the array overload with the same
     * carrier and session, and returns the one id it gives back.
     */
    public String enqueueSendingMessage(long sender, String driver, 
        String address, String type, String carrier, 
        String encoding, int tracking, int expiration, 
        String fromAddr, String replyToAddr, int delay,
        int session, int priority,
        int reliability, Message message) throws TransportException
    {
        String[] result = enqueueSendingMessage(sender, driver, new String[] {address},
            type, carrier, encoding, tracking, expiration,
            fromAddr, replyToAddr, delay, session, 
            priority, reliability, message);
        return result[0];
    }

    /**
     * Addresses are rewritten in place, e.g. type "SMS" and address "555" give "SMS#555", so the
     * caller's array is changed. carrier is not stored, and session reaches IMStore.enqueue, which
     * does not use it. The driver queue for type must already exist through getDriverQueues. The
     * result holds one id per address, in address order.
     */
    public String[] enqueueSendingMessage(long sender, String driver, 
        String[] addressList, String type, String carrier, 
        String encoding, int tracking, int expiration, 
        String fromAddr, String replyToAddr, int delay,
        int session, int priority, 
        int reliability, Message message) throws TransportException
    {
        /* prefix each address with its delivery type */
        for (int i = 0; i < addressList.length; ++i) {
            addressList[i] = type + '#' + addressList[i];
        }
        SendingItem item = new SendingItem(
            sender, driver, type, encoding, tracking, expiration, 
            fromAddr, replyToAddr, delay, 
            priority, reliability, message);
        return mStore.enqueue(addressList, session, item);
    }

    /**
     * Like the single-carrier form, except carrierList is not read and only reliabilities[0] goes
     * into the one SendingItem, so one reliability applies to the whole batch and reliabilities
     * needs at least one entry; sessions goes to the array form of IMStore.enqueue.
     */
    public String[] enqueueSendingMessage(long sender, String driver, 
        String[] addressList, String type, String[] carrierList,
        String encoding, int tracking, int expiration, 
        String fromAddr, String replyToAddr, int delay,
        int[] sessions, int priority,
        int[] reliabilities, Message message) throws TransportException
    {
        for (int i = 0; i < addressList.length; ++i) {
            addressList[i] = type + '#' + addressList[i];
        }
        SendingItem item = new SendingItem(
            sender, driver, type, encoding, tracking, expiration, 
            fromAddr, replyToAddr, delay, 
            priority, reliabilities[0], message);
        return mStore.enqueue(addressList, sessions, item);
    }

    /**
     * carrier is not read; as in the form above, reliabilities[0] is used for every address.
     */
    public String[] enqueueSendingMessage(long sender, String driver, 
        String[] addressList, String type, String carrier,
        String encoding, int tracking, int expiration, 
        String fromAddr, String replyToAddr, int delay,
        int[] sessions, int priority,
        int[] reliabilities, Message message) throws TransportException
    {
        for (int i = 0; i < addressList.length; ++i) {
            addressList[i] = type + '#' + addressList[i];
        }
        SendingItem item = new SendingItem(
            sender, driver, type, encoding, tracking, expiration, 
            fromAddr, replyToAddr, delay, 
            priority, reliabilities[0], message);
        return mStore.enqueue(addressList, sessions, item);
    }

    /**
     * carrierList is not read; the single session and reliability go through as in the
     * single-carrier form.
     */
    public String[] enqueueSendingMessage(long sender, String driver, 
        String[] addressList, String type, String[] carrierList,
        String encoding, int tracking, int expiration, 
        String fromAddr, String replyToAddr, int delay,
        int session, int priority,
        int reliability, Message message) throws TransportException
    {
        for (int i = 0; i < addressList.length; ++i) {
            addressList[i] = type + '#' + addressList[i];
        }
        SendingItem item = new SendingItem(
            sender, driver, type, encoding, tracking, expiration, 
            fromAddr, replyToAddr, delay, 
            priority, reliability, message);
        return mStore.enqueue(addressList, session, item);
    }

    /**
     * Writes a notice only; nothing is queued and the result is always 3.
     */
    public int logProcessingStatus(String message_id, String status)
    {
        int rt = 3;
        if (mLogger.enabled(Logger.L_NOTIFY)) {
            mLogger.n("Processing status for message (" + message_id + "): " + status);
        }
        return rt;
    }

    /**
     * Same as logProcessingStatus: a notice and the result 3.
     */
    public int logReceivingStatus(String message_id, String status)
    {
        int rt = 3;
        if (mLogger.enabled(Logger.L_NOTIFY)) {
            mLogger.n("Receiving status for message (" + message_id + "): " + status);
        }
        return rt;
    }

    /**
     * Reports a failed send: each id gets a DELIVERY_TO_SERVER_FAILURE status carrying
     * message_status, or "unknown" when it is null, routed as in enqueueReceivedStatus. The notice
     * names only message_ids[0]. The result is 1 if any id could not be routed and 2 otherwise.
     */
    public int logSendingStatus(Object conn, String[] message_ids, String message_status)
    {
        if (message_status == null) {
            message_status = "unknown";
        }
        if (mLogger.enabled(Logger.L_NOTIFY)) {
            mLogger.n("Sending status for message (" + message_ids[0] + 
                "): failed due to " + message_status);
        }
        // One Status object is shared by every ReceivedItem queued in the loop.
        Status status = new Status();
        status.setContent(message_status);
        status.setType(Status.DELIVERY_TO_SERVER_FAILURE);
        int rt = 2;
        // A failed id does not stop the loop; the remaining ids are still queued.
        for (int i = 0; i < message_ids.length; ++i) {
            String id = mStore.enqueueStatus(new ReceivedItem(message_ids[i], status));
            if (id == null) {
                if (mLogger.enabled(Logger.L_ERROR)) {
                    mLogger.e(mLogger.getMessage(LogMessages.FAILED_TO_ENQUEUE_RECEIVED_STATUS,
                        String.valueOf(status.getType()),
                        status.getContent()));
                }
                rt = 1;
            }
        }
        return rt;
    }

    /**
     * Reports successful sends by delegating with type DELIVERY_TO_SERVER_SUCCESS and the
     * localized MESSAGE_IS_DELIVERED_TO_SERVER text as content.
     */
    public int logSendingStatus(Object conn, String[] message_ids, String[] gateway_ids)
    {
        return logSendingStatus(conn, message_ids, gateway_ids, 
            Status.DELIVERY_TO_SERVER_SUCCESS, mLogger.getMessage(LogMessages.MESSAGE_IS_DELIVERED_TO_SERVER));
    }

    /**
     * Pairs message_ids[i] with gateway_ids[i], so gateway_ids must be at least as long. The
     * result is 2 if every id was queued; otherwise it is the last result that was not 2, which
     * from the single-id form is 1.
     */
    public int logSendingStatus(Object conn, String[] message_ids, String[] gateway_ids, 
                                 int type, String content)
    {
        int rt = 2;
        for (int i = 0; i < message_ids.length; ++i) {
            int forward = logSendingStatus(conn, message_ids[i], gateway_ids[i], type, content);
            if (forward != 2) {
                rt = forward;
            }
        }
        return rt;
    }

    public int logSendingStatus(Object conn, String message_id, String gateway_id)
    {
        return logSendingStatus(conn, message_id, gateway_id, 
            Status.DELIVERY_TO_SERVER_SUCCESS, mLogger.getMessage(LogMessages.MESSAGE_IS_DELIVERED_TO_SERVER));
    }

    /**
     * gateway_id appears only in the notice and is not part of the queued status; routing and the
     * 2 or 1 result follow enqueueReceivedStatus.
     */
    public int logSendingStatus(Object conn, String message_id, String gateway_id, 
                                 int type, String content)
    {
        if (mLogger.enabled(Logger.L_NOTIFY)) {
            mLogger.n("Sending status for message (" + message_id + "): gateway id " + gateway_id);
        }
        Status status = new Status();
        status.setType(type);
        status.setContent(content);
        String id = mStore.enqueueStatus(new ReceivedItem(message_id, status));
        int rt = 2;
        if (id == null) {
            if (mLogger.enabled(Logger.L_ERROR)) {
                mLogger.e(mLogger.getMessage(LogMessages.FAILED_TO_ENQUEUE_RECEIVED_STATUS,
                    String.valueOf(status.getType()),
                    status.getContent()));
            }
            rt = 1;
        }
        return rt;
    }

    public Status getSendingStatus(String message_id)
    {
        return null;
    }

    public Status[] getSendingStatus(String[] message_ids)
    {
        return null;
    }

    public Message getMessage(String message_id)
    {
        return null;
    }

    /**
     * Registration is all or nothing: either every endpoint is claimed for owner or none is, and
     * false comes back if any endpoint lacks an address or delivery type or already belongs to
     * another owner.
     */
    public boolean setAddresses(String owner, ArrayList addresses)
    {
        return mStore.setEndPoints(owner, addresses);
    }
}

/*
 * Collects the string keys under which transport log and error texts are looked up. IMStorage
 * passes them to Logger.getMessage together with the message arguments, and
 * InternalTransportException keeps the key so the text can be rendered again for another Locale.
 * The class holds constants only, and each value is a key, not a text: changing a value changes
 * which text is found, while the text itself lives wherever Logger resolves its keys.
 */
package oracle.panama.messaging.transport.impl;

/**
 * Shared log messages
 */
public final class LogMessages
{
    /**
     * Every key starts with "transport." followed by dotted lowercase words, and no two constants
     * here share a value, so each key identifies one constant.
     */
    public static final String INTERNAL_EXCEPTION = "transport.internal.exception";
    public static final String DRIVER_FINDER_IS_NULL = "transport.driverfinder.isnull";
    public static final String DRIVER_NOT_FOUND = "transport.driver.notfound";
    public static final String DESTINATION_NOT_SET = "transport.destination.notset";
    public static final String DESTINATION_ADDRESS_NOT_SET = "transport.destination.address.notset";
    public static final String DESTINATION_DEVICE_INFO_NOT_SET = "transport.destination.deviceinfo.notset";
    public static final String DESTINATION_MESSAGE_INFO_NOT_SET = "transport.destination.messageinfo.notset";
    public static final String DEVICE_INFO_DELIVERY_TYPE_NOT_SET = "transport.deviceinfo.deliverytype.notset";
    public static final String MESSAGE_NOT_SET = "transport.message.notset";
    public static final String FAILED_TO_START_SERVICE = "transport.service.startfailed";
    public static final String END_POINT_DELIVERY_TYPE_IS_NULL = "transport.endpoint.deliverytype.isnull";
    public static final String END_POINT_ADDRESS_IS_NULL = "transport.endpoint.address.isnull";
    public static final String END_POINT_DELIVERY_TYPE_IS_TOO_LONG = "transport.endpoint.deliverytype.istoolong";
    public static final String END_POINT_ADDRESS_IS_TOO_LONG = "transport.endpoint.address.istoolong";
    public static final String MESSENGER_NOT_STARTED = "transport.messenger.notstarted";
    public static final String FAILOVER_NOT_IMMPLEMENTED = "transport.failover.notimmplemented";
    public static final String UNSUPPORTED_OTA_TYPE = "transport.ota.unsupported.type";
    public static final String OTA_UNSUPPORTED_PHONE_MODEL = "transport.ota.unsupported.model";
    public static final String OTA_UNSUPPORTED_ENCODING = "transport.ota.unsupported.encoding";
    public static final String UNSUPPORTED_CONTENT_TYPE = "transport.contenttype.unsupported";
    public static final String CONTENT_TYPE_URL_ERROR = "transport.contenttype.urlerror";
    public static final String FAILED_GET_MESSAGE_BY_ID = "transport.getmessagebyid.failed";
    public static final String BILLING_SENDING_EXCEPTION = "transport.billing.sending.exception";
    public static final String BILLING_RECEIVING_EXCEPTION = "transport.billing.receiving.exception";
    public static final String FAILED_TO_GET_SERVICE_QUEUES = "transport.service.getqueuefailed";
    public static final String FAILED_TO_GET_DRIVER_QUEUES = "transport.driver.getqueuefailed";
    public static final String FAILED_TO_LOAD_CONFIGURATION = "transport.configuration.loadfailed";
    public static final String FAILED_TO_CREATE_LOG_FILE = "transport.logfile.createfailed";
    public static final String ERROR_READING_LOG_FILE = "transport.logfile.corrupted";
    public static final String UNKNOWN_TRANSPORT_CONFIGURATION_VERSION = "transport.configuration.unknownversion";
    public static final String TRANSPORT_IS_DISABLED = "transport.disabled";
    public static final String FAILED_TO_SET_LISTENING_END_POINTS = "transport.endpoint.setfailed";
    public static final String FAILED_TO_CREATE_SIMPLE_DRIVER_FINDER = "transport.driverfinder.simple.createfailed";
    public static final String FAILED_TO_CREATE_DRIVER_FINDER = "transport.driverfinder.createfailed";
    public static final String FAILED_TO_CREATE_CARRIER_FINDER = "transport.carrierfinder.createfailed";
    public static final String FAILED_TO_CREATE_FAILOVER_HOOK = "transport.failoverhook.createfailed";
    public static final String FAILED_TO_CREATE_TRANSIENT_HOOK = "transport.transienthook.createfailed";
    public static final String FAILED_TO_CREATE_SMARTMSG_ENCODER = "transport.smartmsgencoder.createfailed";
    public static final String FAILED_TO_ENQUEUE_PROCESSING_STATUS = "transport.status.processing.enqueuefailed";
    /**
     * IMStorage fills this with the status type as a decimal string and the status content, both
     * for statuses it receives and for failure or success statuses it fails to route.
     */
    public static final String FAILED_TO_ENQUEUE_RECEIVED_STATUS = "transport.status.received.enqueuefailed";
    /**
     * IMStorage fills this with the address, the transport id and a summary of the form "(type)
     * Subject: |subject| Body: " followed by at most five characters of the body and "...".
     */
    public static final String FAILED_TO_ENQUEUE_RECEIVED_MESSAGE = "transport.message.received.enqueuefailed";
    public static final String FAILED_TO_INITIALIZE_HOOK = "transport.hook.initfailed";
    public static final String ILLEGAL_SPEED_LEVEL_CONFIGURED = "transport.driver.speedlevel.illegal";
    public static final String ILLEGAL_COST_LEVEL_CONFIGURED = "transport.driver.costlevel.illegal";
    public static final String FAILED_TO_INITIALIZE_DRIVER = "transport.driver.initfailed";
    public static final String DRIVER_RECEIVING_DISABLED = "transport.driver.receivingdisabled";
    public static final String DRIVER_SENDING_DISABLED = "transport.driver.sendingdisabled";
    public static final String TRANSPORT_RECEIVING_DISABLED = "transport.receiving.disabled";
    public static final String TRANSPORT_SENDING_DISABLED = "transport.sending.disabled";
    public static final String DRIVER_RECEIVING_ENABLED = "transport.driver.receivingenabled";
    public static final String DRIVER_SENDING_ENABLED = "transport.driver.sendingenabled";
    public static final String DRIVER_MISSING_ATTRIBUTE = "transport.driver.attribute.missing";
    public static final String DRIVER_INVALID_ATTRIBUTE = "transport.driver.attribute.invalid";
    public static final String UNKNOWN_MESSAGE_ID = "transport.message.idunknown";
    /**
     * Looked up without arguments to become the content of the DELIVERY_TO_SERVER_SUCCESS status
     * that IMStorage queues for each message id reported as sent, so this text reaches the owning
     * service through its status queue.
     */
    public static final String MESSAGE_IS_DELIVERED_TO_SERVER = "transport.message.sending.delivered";
    public static final String UNKNOWN_FAILURE = "transport.unknown.failure";
    public static final String MESSAGE_ID_TOO_LONG = "transport.message.idtoolong";
    public static final String LISTENER_STATUS_UNKNOWN = "transport.status.unknown";
    public static final String LISTENER_STATUS_FAILED = "transport.status.failed";
    public static final String LISTENER_STATUS_SUCCEEDED = "transport.status.succeeded";
    public static final String LISTENER_STATUS_IGNORED = "transport.status.ignored";
}

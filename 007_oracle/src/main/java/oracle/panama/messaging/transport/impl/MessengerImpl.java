/*
 * Implements a named messaging endpoint that sends messages through a shared sending helper and,
 * when listeners are registered, receives messages and status reports through one retriever per
 * queue. The constructor pulls shared singletons and per-application settings from the controller.
 * start registers the service with storage, captures the send hooks and, if there is anything to
 * receive, launches the retrievers; stop reverses this once every start has been matched by a
 * stop. All send overloads validate their destinations and then go through the two private deliver
 * methods, which run pre-send hooks, call the helper and run post-send hooks. A static count of
 * receiving messengers keeps the shared thread monitor running while at least one of them is
 * active.
 */
package oracle.panama.messaging.transport.impl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.common.MessageInfo;
import oracle.panama.messaging.transport.Destination;
import oracle.panama.messaging.transport.DeviceInfo;
import oracle.panama.messaging.transport.DriverFinder;
import oracle.panama.messaging.transport.EndPoint;
import oracle.panama.messaging.transport.GeneralHook;
import oracle.panama.messaging.transport.MessageListener;
import oracle.panama.messaging.transport.Messenger;
import oracle.panama.messaging.transport.SenderInfo;
import oracle.panama.messaging.transport.Status;
import oracle.panama.messaging.transport.StatusListener;
import oracle.panama.messaging.transport.TransportException;

/**
 * Also serves as a Comparator whose compare orders either Strings or Destinations, ignoring case.
 */
public class MessengerImpl implements Messenger, Comparator {
	/**
	 * Shared by all instances: created once under the class lock in the constructor, then started
	 * and stopped by start and stop according to mMessengers.
	 */
	private static ThreadMonitor mMonitor;
	/**
	 * Number of instances that currently have retrievers running; the monitor runs while this is
	 * above zero.
	 */
	private static int mMessengers;
	/**
	 * Bit flags OR-ed into mLsnrs to tell storage which listener kinds this service has; each V_
	 * mask below clears one of them, e.g. 0xFB clears 0x04 and keeps 0x01 and 0x02.
	 */
	private static final int L_ERROR = 0x00000001;
	private static final int L_STATUS = 0x00000002;
	private static final int L_MESSENGE = 0x00000004;
	private static final int V_ERROR = 0x000000FE;
	private static final int V_STATUS = 0x000000FD;
	private static final int V_MESSENGE = 0x000000FB;

	private String mName; // reciving/sending app name
	/**
	 * Service id assigned by storage; -1 means stopped, and isStarted, stop and both deliver
	 * methods test for it.
	 */
	private long mServiceId;
	private ArrayList mAddresses;
	private String mTransportId;
	private String mTransportName;
	private SendingHelper mHelper;
	private ControllerImpl mController;
	private MessageListener mMessageListener;
	private StatusListener mBillingListener;
	private StatusListener mStatusListener;
	private StatusListener mErrorListener;
	private Storage mStorage;
	/**
	 * Hook lists from the controller, indexed by hook type; every access synchronizes on the
	 * individual list.
	 */
	private ArrayList[] mHooks;
	private DriverFinder mDriverFinder;
	private GeneralHook[] mPreSendHooks;
	private GeneralHook[] mPostSendHooks;
	/**
	 * Lengths of the hook arrays captured at start, zero when there are none; deliver loops only
	 * up to these counts.
	 */
	private int mPreSendHookCount;
	private int mPostSendHookCount;
	private Retriever[] mRetrievers;
	private String[] mQueueNames;
	private Logger mLogger;
	private boolean mReceiving;
	private Cache mCache;
	/**
	 * Number of start calls not yet matched by stop; teardown happens only when it drops back to
	 * zero.
	 */
	private int mCount;
	private int mThreads;
	private int mQueues;
	/**
	 * Largest batch handed to the sending helper in one call; deliver splits larger batches.
	 */
	private int mChunk;
	/**
	 * Listener bit flags; read only by start, which passes them to storage.
	 */
	private int mLsnrs;

	protected MessengerImpl(String name) {
		mName = name;
		mAddresses = new ArrayList();

		mStorage = Storage.getInstance();
		mHelper = SendingHelper.getInstance();

		mController = ControllerImpl.getInstance();
		mTransportName = mController.getName();
		// Suffix appended to every performance record; with host h1 and id 7 it reads ",h1,7,S".
		mTransportId = (new StringBuffer()).append(',')
				.append(mController.getHost()).append(',')
				.append(mController.getId()).append(',').append('S').toString();

		mHooks = mController.getHooks();
		mDriverFinder = mController.getDriverFinder();
		// Looked up first per application and then site-wide; see getIntProperty.
		mThreads = getIntProperty("threads");
		mQueues = getIntProperty("queues");
		// Sized before the billing adjustment below, so it is reallocated if queues is forced from
		// 0 to 1.
		mRetrievers = new Retriever[mQueues];
		mChunk = mController.getChunk();

		mCache = Cache.getInstance();
		mLogger = Logger.getInstance();
		mBillingListener = ControllerImpl.getBillingListener();

		// A billing listener needs a receiving path, so at least one thread and one queue are
		// forced and the status and error bits are set even without user listeners.
		if (mBillingListener != null) {
			if (mThreads == 0) {
				mThreads = 1;
			}

			if (mQueues == 0) {
				mQueues = 1;
				mRetrievers = new Retriever[mQueues];
			}

			mLsnrs |= L_STATUS;
			mLsnrs |= L_ERROR;
		}

		// Double-checked creation of the shared monitor, locked on the class object so that
		// concurrent constructors create it once; the class object is looked up once and cached in
		// messengerImplClass.
		if (mMonitor == null) {
			Class c;

			if (messengerImplClass == null) {
				c = classForName("oracle.panama.messaging.transport.impl.MessengerImpl");
				messengerImplClass = c;
			} else {
				c = messengerImplClass;
			}

			synchronized (c) {
				if (mMonitor == null) {
					mMonitor = ThreadMonitor.getInstance();
					mMessengers = 0;
				}
			}
		}

		mReceiving = false;
		mServiceId = -1;
		mCount = 0;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Repeated calls are allowed: only a call made while mServiceId is negative does the setup,
	 * and every successful call increments mCount, so stop must be called the same number of
	 * times.
	 */
	public synchronized void start() throws TransportException {
		// no error is thrown if messenger is already started.

		if (mServiceId < 0) {
			if (mDriverFinder == null) {
				throw new InternalTransportException(ErrorCodes.DRIVER_FINDER_IS_NULL,
						"transport.driverfinder.isnull");
			}

			// Registers the name and listener flags; a negative id signals failure.
			mServiceId = mStorage.startService(mName, mLsnrs);

			if (mServiceId < 0) {
				throw new InternalTransportException(ErrorCodes.FAILED_TO_START_SERVICE,
						"transport.service.startfailed", mName);
			}

			// The send hooks are captured once here and used by every later deliver call, so hooks
			// added after this run for sends only after a stop and a new start.
			mPreSendHookCount = 0;
			mPostSendHookCount = 0;
			mPreSendHooks = getGeneralHooks(PRE_SEND);
			mPostSendHooks = getGeneralHooks(POST_SEND);

			if (mPreSendHooks != null) {
				mPreSendHookCount = mPreSendHooks.length;
			}

			if (mPostSendHooks != null) {
				mPostSendHookCount = mPostSendHooks.length;
			}

			if (mLogger.enabled(Logger.L_NOTIFY)) {
				mLogger.n((new StringBuffer())
						.append("Messenger service: ").append(mName)
						.append(" has ").append(mPreSendHookCount)
						.append(" pre-send hooks.").toString());
				mLogger.n((new StringBuffer())
						.append("Messenger service: ").append(mName)
						.append(" has ").append(mPostSendHookCount)
						.append(" post-send hooks.").toString());
			}

			// Send-only case: with no billing listener and either no user listener or no threads
			// or queues configured, the service stays registered but no retrievers start and
			// mReceiving stays false, so stop leaves the shared monitor count alone.
			if (mBillingListener == null
					&& (!((mMessageListener != null)
							|| (mStatusListener != null) || (mErrorListener != null)) || mThreads <= 0 || mQueues <= 0)) {
				mCount++;
				return;
			}

			// If anything throws before ready is set, the finally block unregisters the service
			// and resets the id, so a failed start leaves isStarted false and mCount unchanged.
			boolean ready = false;

			try {
			mQueueNames = mStorage.getServiceQueues(mName, mQueues);

			// Storage must return exactly one name per queue; for example, asking for 3 and
			// receiving 2 fails the start.
			if ((mQueueNames == null) || (mQueueNames.length != mQueues)) {
				throw new InternalTransportException(ErrorCodes.FAILED_TO_START_SERVICE,
						"transport.service.getqueuefailed", mName);
			}

			// Some of the queues may not have been successfully retrieved.
			for (int i = 0; i < mQueues; i++) {
				if (mQueueNames[i] == null) {
					throw new InternalTransportException(ErrorCodes.FAILED_TO_START_SERVICE,
							"transport.service.getqueuefailed", mName);
				}
			}

			// Endpoints are validated and registered only when a message listener exists; each one
			// needs a delivery type and an address within the controller's length limits.
			if ((mMessageListener != null) && (mAddresses.size() > 0)) {
				Iterator e = mAddresses.iterator();

				while (e.hasNext()) {
					EndPoint addr = (EndPoint) e.next();
					String type = addr.getDeliveryType();

					if (type == null) {
						throw new InternalTransportException(ErrorCodes.END_POINT_DELIVERY_TYPE_IS_NULL,
								"transport.endpoint.deliverytype.isnull",
								mName);
					}

					if (type.length() > ControllerImpl.DELIVERY_TYPE_LENGTH) {
						throw new InternalTransportException(ErrorCodes.END_POINT_DELIVERY_TYPE_IS_TOO_LONG,
								"transport.endpoint.deliverytype.istoolong",
								mName, type);
					}

					String dest = addr.getAddress();

					if (dest == null) {
						throw new InternalTransportException(ErrorCodes.END_POINT_ADDRESS_IS_NULL,
								"transport.endpoint.address.isnull", mName);
					}

					if (dest.length() > ControllerImpl.ADDRESS_LENGTH) {
						throw new InternalTransportException(ErrorCodes.END_POINT_ADDRESS_IS_TOO_LONG,
								"transport.endpoint.address.istoolong", mName,
								dest);
					}
				}

				// If storage fails to save the addresses, a warning is logged and the start still
				// proceeds.
				if (!mStorage.setAddresses(mName, mAddresses) && mLogger.enabled(Logger.L_WARNING)) {
					mLogger.w(mLogger.getMessage("transport.endpoint.setfailed", mName));
				}
			}

			ready = true;
			} finally {
				if (!ready) {
					mStorage.stopService(mServiceId);
					mServiceId = -1;
				}
			}

			Class c;

			if (messengerImplClass == null) {
				c = classForName("oracle.panama.messaging.transport.impl.MessengerImpl");
				messengerImplClass = c;
			} else {
				c = messengerImplClass;
			}

			// The first instance to start receiving starts the shared monitor.
			synchronized (c) {
				if (++mMessengers == 1) {
					mMonitor.start();
				}
			}

			mReceiving = true;

			// Pattern matching this service's id
			String attribute = (new StringBuffer()).append("%:").append(mServiceId).append(":%").toString();

			// Each queue gets its own retriever with the same service pattern (for id 42,
			// "%:42:%"), thread count and listeners; the receive hooks are fetched again for each
			// retriever.
			for (int i = 0; i < mQueues; i++) {
				GeneralHook[] pre = getGeneralHooks(PRE_RECEIVE);
				GeneralHook[] post = getGeneralHooks(POST_RECEIVE);

				mRetrievers[i] = Retriever
						.createRetriever(mName, mServiceId, mQueueNames[i],
								mThreads, attribute, mMessageListener,
								mStatusListener, mErrorListener,
								mBillingListener, pre, post);
				mRetrievers[i].start();
			}
		}

		mCount++;
	}

	/**
	 * The count is clamped at zero, so extra stops do nothing; only when it reaches zero on a
	 * started service are the retrievers stopped, the service unregistered and the listener
	 * threads awaited.
	 */
	public synchronized void stop() throws TransportException {
		if (--mCount < 0) {
			mCount = 0;
		}

		if ((mCount != 0) || (mServiceId < 0)) {
			return;
		}

		// Only messengers that started retrievers were counted in mMessengers, so only they
		// decrement it; the last one stops the monitor.
		if (mReceiving) {
			mReceiving = false;

			Class c;

			if (messengerImplClass == null) {
				c = classForName("oracle.panama.messaging.transport.impl.MessengerImpl");
				messengerImplClass = c;
			} else {
				c = messengerImplClass;
			}

			synchronized (c) {
				if (--mMessengers == 0) {
					mMonitor.stop();
				}
			}
		}

		for (int i = 0; i < mQueues; i++) {
			if (mRetrievers[i] != null) {
				mRetrievers[i].stop();
			}
		}

		mStorage.stopService(mServiceId);
		mServiceId = -1;

		// Wait until no listener threads are left.
		for (int i = 0; i < mQueues; i++) {
			// Waits at most 90 seconds for each retriever thread; any throwable from join is
			// ignored so the loop always finishes.
			for (int j = 0; (mRetrievers[i] != null) && (j < mRetrievers[i].mThreads.length); j++) {
				try {
					mRetrievers[i].mThreads[j].join(90000L);
				} catch (Throwable he) {
				}
			}
		}
	}

	public synchronized boolean isStarted() {
		return (mServiceId >= 0);
	}

	/**
	 * Read only when start launches retrievers, so a change takes effect at the next such start.
	 */
	public void setNumOfReceivingThreads(int threads) {
		mThreads = threads;
	}

	public int getNumOfReceivingThreads() {
		return mThreads;
	}

	/**
	 * Loads a stored message by id and tags it with a "mid" header carrying that id, then sends it
	 * like any other message; an unknown id raises FAILED_GET_MESSAGE_BY_ID.
	 */
	public String send(Destination device, SenderInfo si, String mid,
			String[] failover) throws TransportException {

		Message message = mStorage.getMessage(mid);

		if (message == null) {
			throw new InternalTransportException(ErrorCodes.FAILED_GET_MESSAGE_BY_ID,
					"transport.getmessagebyid.failed", mid);
		}

		message.setHeader("mid", mid);

		return send(device, si, message, failover);
	}

	/**
	 * Checks the destination, its device info, its delivery type and its message info before
	 * delivering. When performance logging is on, a pooled buffer collects the start time,
	 * delivery type, returned id, end time and mTransportId. The finally block returns the buffer
	 * to the cache even if validation throws.
	 */
	public String send(Destination device, SenderInfo si, Message message,
			String[] failover) throws TransportException {

		StringBuffer sb = null;

		if (mLogger.pfEnabled()) {
			sb = mCache.getStringBuffer();
			sb.append(System.currentTimeMillis());
		}

		try {
		if (message == null) {
			throw new InternalTransportException(ErrorCodes.MESSAGE_NOT_SET,
					"transport.message.notset");
		}

		if (device == null) {
			throw new InternalTransportException(ErrorCodes.DESTINATION_NOT_SET,
					"transport.destination.notset");
		}

		if (device.getAddress() == null) {
			throw new InternalTransportException(ErrorCodes.DESTINATION_ADDRESS_NOT_SET,
					"transport.destination.address.notset");
		}

		DeviceInfo d = device.getDeviceInfo();

		if (d == null) {
			throw new InternalTransportException(ErrorCodes.DESTINATION_DEVICE_INFO_NOT_SET,
					"transport.destination.deviceinfo.notset");
		}

		String type = d.getDeliveryType();

		if (type == null) {
			throw new InternalTransportException(ErrorCodes.DEVICE_INFO_DELIVERY_TYPE_NOT_SET,
					"transport.deviceinfo.deliverytype.notset");
		}

		if (device.getMessageInfo() == null) {
			throw new InternalTransportException(ErrorCodes.DESTINATION_MESSAGE_INFO_NOT_SET,
					"transport.destination.messageinfo.notset");
		}

		String id = deliver(device, si, message, failover);

		// Nothing is recorded when the helper returns no id.
		if (mLogger.pfEnabled()) {
			if (id != null) {
				sb.append(Logger.MESSAGE_REQUEST);
				sb.append(type);
				sb.append(';');
				sb.append(id);
				sb.append(',');
				sb.append(System.currentTimeMillis());
				sb.append(mTransportId);
				mLogger.p(sb, true);
			}
		}

		return id;
		} finally {
			if (sb != null) {
				mCache.releaseStringBuffer(sb);
			}
		}
	}

	/**
	 * These convenience overloads pass null for whatever they lack and forward to the
	 * shared-DeviceInfo or DeviceInfo[] variant.
	 */
	public String[] send(Destination[] devices, SenderInfo[] sis,
			Message message, String[] failover) throws TransportException {
		return send(devices, sis, (DeviceInfo) null, (MessageInfo) null,
				message, failover);
	}

	public String[] send(Destination[] devices, SenderInfo[] sis,
			DeviceInfo di, Message message, String[] failover)
			throws TransportException {
		return send(devices, sis, di, null, message, failover);
	}

	public String[] send(Destination[] devices, SenderInfo[] sis,
			DeviceInfo[] dis, Message message, String[] failover)
			throws TransportException {
		return send(devices, sis, dis, null, message, failover);
	}

	public String[] send(Destination[] devices, SenderInfo[] sis, MessageInfo mi, Message message, String[] failover) throws TransportException {
		return send(devices, sis, (DeviceInfo) null, mi, message, failover);
	}

	/**
	 * A non-null di stands in for each destination's own device info, so per-destination device
	 * info is checked only when di is null; likewise, per-destination message info is required
	 * only when mi is null.
	 */
	public String[] send(Destination[] devices, SenderInfo[] sis, DeviceInfo di, MessageInfo mi, Message message, String[] failover) throws TransportException {
		StringBuffer sb = null;

		if (mLogger.pfEnabled()) {
			sb = mCache.getStringBuffer();
			sb.append(System.currentTimeMillis());
		}

		try {
		if (message == null) {
			throw new InternalTransportException(ErrorCodes.MESSAGE_NOT_SET,
					"transport.message.notset");
		}

		int count = 0;

		if (devices != null) {
			count = devices.length;
		}

		if (count < 1) {
			throw new InternalTransportException(ErrorCodes.DESTINATION_NOT_SET,
					"transport.destination.notset");
		}

		for (int i = 0; i < count; i++) {
			if (devices[i] == null) {
				throw new InternalTransportException(ErrorCodes.DESTINATION_NOT_SET,
						"transport.destination.notset");
			}

			if (devices[i].getAddress() == null) {
				throw new InternalTransportException(ErrorCodes.DESTINATION_ADDRESS_NOT_SET,
						"transport.destination.address.notset");
			}
		}

		if (di == null) {
			for (int i = 0; i < count; i++) {
				DeviceInfo d = devices[i].getDeviceInfo();

				if (d == null) {
					throw new InternalTransportException(ErrorCodes.DESTINATION_DEVICE_INFO_NOT_SET,
							"transport.destination.deviceinfo.notset");
				} else if (d.getDeliveryType() == null) {
					throw new InternalTransportException(ErrorCodes.DEVICE_INFO_DELIVERY_TYPE_NOT_SET,
							"transport.deviceinfo.deliverytype.notset");
				}
			}
		} else if (di.getDeliveryType() == null) {
			throw new InternalTransportException(ErrorCodes.DEVICE_INFO_DELIVERY_TYPE_NOT_SET,
					"transport.deviceinfo.deliverytype.notset");
		}

		if (mi == null) {
			for (int i = 0; i < count; i++) {
				if (devices[i].getMessageInfo() == null) {
					throw new InternalTransportException(ErrorCodes.DESTINATION_MESSAGE_INFO_NOT_SET,
							"transport.destination.messageinfo.notset");
				}
			}
		}

		// Pass same DeviceInfo objects, that user provided
		String[] ids = deliver(devices, sis, di, mi, message, failover);

		if (mLogger.pfEnabled()) {
			if (ids != null) {
				String type = null;

				if (di != null) {
					type = di.getDeliveryType();
				}

				sb.append(Logger.MESSAGE_REQUEST);

				// The while loop finds the first non-null id and writes type;id with no leading
				// separator, leaving k one past it; the for loop appends ";type;id" for the rest.
				// For ids ["x", null, "y"] and type sms this gives "sms;x;sms;y". If every id is
				// null, the record is written with no pairs.
				int k = -1;

				while (k < (count - 1)) {
					k++;

					if (ids[k] == null) {
						continue;
					} else {
						if (type == null) {
							DeviceInfo d = devices[k].getDeviceInfo();
							sb.append(d.getDeliveryType());
						} else {
							sb.append(type);
						}

						sb.append(';');
						sb.append(ids[k++]);

						break;
					}
				}

				if (k <= count) {
					for (int i = k; i < count; i++) {
						if (ids[i] != null) {
							sb.append(';');

							if (type == null) {
								DeviceInfo d = devices[i].getDeviceInfo();
								sb.append(d.getDeliveryType());
							} else {
								sb.append(type);
							}

							sb.append(';');
							sb.append(ids[i]);
						}
					}

					sb.append(',');
					sb.append(System.currentTimeMillis());
					sb.append(mTransportId);
					mLogger.p(sb, true);
				}
			}
		}

		return ids;
		} finally {
			if (sb != null) {
				mCache.releaseStringBuffer(sb);
			}
		}
	}

	// assumes that each DeviceInfo instance has unique
	// delivery type
	public String[] send(Destination[] devices, SenderInfo[] sis, DeviceInfo[] dis, MessageInfo mi, Message message, String[] failover) throws TransportException {

		StringBuffer sb = null;

		if (mLogger.pfEnabled()) {
			sb = mCache.getStringBuffer();
			sb.append(System.currentTimeMillis());
		}

		try {
		if (message == null) {
			throw new InternalTransportException(ErrorCodes.MESSAGE_NOT_SET,
					"transport.message.notset");
		}

		int count = 0;

		if (devices != null) {
			count = devices.length;
		}

		if (count < 1) {
			throw new InternalTransportException(ErrorCodes.DESTINATION_NOT_SET,
					"transport.destination.notset");
		}

		for (int i = 0; i < count; i++) {
			if (devices[i] == null) {
				throw new InternalTransportException(ErrorCodes.DESTINATION_NOT_SET,
						"transport.destination.notset");
			}

			if (devices[i].getAddress() == null) {
				throw new InternalTransportException(ErrorCodes.DESTINATION_ADDRESS_NOT_SET,
						"transport.destination.address.notset");
			}

			DeviceInfo d = devices[i].getDeviceInfo();

			if (d == null) {
				throw new InternalTransportException(ErrorCodes.DESTINATION_DEVICE_INFO_NOT_SET,
						"transport.destination.deviceinfo.notset");
			}

			if (d.getDeliveryType() == null) {
				throw new InternalTransportException(ErrorCodes.DEVICE_INFO_DELIVERY_TYPE_NOT_SET,
						"transport.deviceinfo.deliverytype.notset");
			}
		}

		if (mi == null) {
			for (int i = 0; i < count; i++) {
				if (devices[i].getMessageInfo() == null) {
					throw new InternalTransportException(ErrorCodes.DESTINATION_MESSAGE_INFO_NOT_SET,
							"transport.destination.messageinfo.notset");
				}
			}
		}

		// Groups destinations by delivery type: for each dis entry, all destinations whose own
		// type matches are delivered in one batch with that DeviceInfo, and indices maps the
		// results back. For types [sms, email, sms] and dis [smsInfo], positions 0 and 2 form a
		// batch, and tmp[0] goes to ids[0] and tmp[1] to ids[2].
		int dinfos = 0;

		if (dis != null) {
			dinfos = dis.length;
		}

		String[] ids = new String[count];
		int[] indices = new int[count];
		Destination[] dest;
		int match;
		DeviceInfo di;
		String[] tmp;
		// Pooled list, reused for each type and cleared after each batch, then returned to the
		// cache once grouping ends.
		ArrayList v = mCache.getArrayList();

		for (int i = 0; i < dinfos; i++) {
			if (dis[i] == null) {
				continue;
			}

			String type = dis[i].getDeliveryType();

			if (type == null) {
				continue;
			}

			match = 0;

			for (int k = 0; k < count; k++) {
				di = devices[k].getDeviceInfo();

				if (type.equals(di.getDeliveryType())) {
					v.add(devices[k]);
					indices[match++] = k;
				}
			}

			if (match > 0) {
				dest = new Destination[match];

				for (int k = 0; k < match; k++) {
					dest[k] = (Destination) v.get(k);
				}

				tmp = deliver(dest, sis, dis[i], mi, message, failover);

				for (int k = 0; k < match; k++) {
					ids[indices[k]] = tmp[k];
				}

				v.clear();
			}
		}

		mCache.releaseArrayList(v);

		int sinfos = 0;

		if (sis != null) {
			sinfos = sis.length;
		}

		// Destinations still without an id (no matching dis entry, or left null by their batch)
		// are sent one at a time with the first SenderInfo whose delivery type matches theirs, or
		// with none.
		for (int i = 0; i < count; i++) {
			if (ids[i] == null) {
				DeviceInfo d = devices[i].getDeviceInfo();
				String type = d.getDeliveryType();
				SenderInfo si = null;

				for (int k = 0; k < sinfos; k++) {
					if ((sis[k] != null)
							&& (type.equals(sis[k].getDeliveryType()))) {
						si = sis[k];

						break;
					}
				}

				// A destination without its own message info takes the shared mi through the batch
				// path, because the single-destination deliver has no message info argument.
				if ((mi != null) && (devices[i].getMessageInfo() == null)) {
					ids[i] = deliver(new Destination[] { devices[i] },
							(si == null) ? null : new SenderInfo[] { si }, null, mi, message, failover)[0];
				} else {
					ids[i] = deliver(devices[i], si, message, failover);
				}
			}
		}

		// Same record layout as the shared-DeviceInfo overload, except that each type always comes
		// from the destination's own device info.
		if (mLogger.pfEnabled()) {
			if (ids != null) {
				sb.append(Logger.MESSAGE_REQUEST);

				int k = -1;

				while (k < (count - 1)) {
					k++;

					if (ids[k] == null) {
						continue;
					} else {
						DeviceInfo d = devices[k].getDeviceInfo();
						sb.append(d.getDeliveryType());
						sb.append(';');
						sb.append(ids[k++]);

						break;
					}
				}

				if (k <= count) {
					for (int i = k; i < count; i++) {
						if (ids[i] != null) {
							sb.append(';');

							DeviceInfo d = devices[i].getDeviceInfo();
							sb.append(d.getDeliveryType());
							sb.append(';');
							sb.append(ids[i]);
						}
					}

					sb.append(',');
					sb.append(System.currentTimeMillis());
					sb.append(mTransportId);
					mLogger.p(sb, true);
				}
			}
		}

		return ids;
		} finally {
			if (sb != null) {
				mCache.releaseStringBuffer(sb);
			}
		}
	}

	public Status getStatus(String mid) throws TransportException {
		return mStorage.getSendingStatus(mid);
	}

	public Status[] getStatus(String[] mids) throws TransportException {
		return mStorage.getSendingStatus(mids);
	}

	/**
	 * Setting or removing a listener flips its bit in mLsnrs; only start reads these flags, so
	 * storage sees the change at the next start.
	 */
	public void setMessageListener(MessageListener listener) {
		mMessageListener = listener;
		mLsnrs |= L_MESSENGE;
	}

	public void removeMessageListener() {
		mMessageListener = null;
		mLsnrs &= V_MESSENGE;
	}

	public void setStatusListener(StatusListener listener) {
		mStatusListener = listener;
		mLsnrs |= L_STATUS;
	}

	/**
	 * The status bit stays set while a billing listener exists, because the constructor set it for
	 * billing.
	 */
	public void removeStatusListener() {
		mStatusListener = null;

		if (mBillingListener == null) {
			mLsnrs &= V_STATUS;
		}
	}

	public void setErrorListener(StatusListener listener) {
		mErrorListener = listener;
		mLsnrs |= L_ERROR;
	}

	public void removeErrorListener() {
		mErrorListener = null;

		// The error bit is kept for a billing listener for the same reason.
		if (mBillingListener == null) {
			mLsnrs &= V_ERROR;
		}
	}

	/**
	 * Returns a new array copied under the list lock, or null rather than an empty array when
	 * there are no endpoints.
	 */
	public EndPoint[] getEndPoints() {
		EndPoint[] points = null;

		synchronized (mAddresses) {
			int count = mAddresses.size();

			if (count > 0) {
				points = new EndPoint[count];
				mAddresses.toArray(points);
			}
		}

		return points;
	}

	/**
	 * Null and endpoints already present (by equals) are ignored.
	 */
	public void addEndPoint(EndPoint address) {
		if (address != null) {
			synchronized (mAddresses) {
				if (!mAddresses.contains(address)) {
					mAddresses.add(address);
				}
			}
		}
	}

	public void addEndPoints(EndPoint[] addresses) {
		if (addresses != null) {
			int count = addresses.length;

			synchronized (mAddresses) {
				for (int i = 0; i < count; i++) {
					if ((addresses[i] != null) && !mAddresses.contains(addresses[i])) {
						mAddresses.add(addresses[i]);
					}
				}
			}
		}
	}

	public void removeEndPoint(EndPoint address) {
		synchronized (mAddresses) {
			mAddresses.remove(address);
		}
	}

	public void removeEndPoints(EndPoint[] addresses) {
		if (addresses != null) {
			int count = addresses.length;

			synchronized (mAddresses) {
				for (int i = 0; i < count; i++) {
					mAddresses.remove(addresses[i]);
				}
			}
		}
	}

	public void removeAllEndPoints() {
		synchronized (mAddresses) {
			mAddresses.clear();
		}
	}

	/**
	 * Copies the hook list for this type into a new array under the list's lock, or returns null
	 * when the list is empty; type must be a valid index into mHooks.
	 */
	public GeneralHook[] getGeneralHooks(int type) {
		ArrayList v;

		GeneralHook[] hooks = null;

		synchronized (mHooks[type]) {
			v = mHooks[type];

			int count = v.size();

			if (count > 0) {
				hooks = new GeneralHook[count];
				v.toArray(hooks);
			}
		}

		return hooks;
	}

	/**
	 * No duplicate check is made, so a hook added twice is in the list twice.
	 */
	public void addGeneralHook(int type, GeneralHook hook) {
		synchronized (mHooks[type]) {
			mHooks[type].add(hook);
		}
	}

	public void removeGeneralHook(int type, GeneralHook hook) {
		synchronized (mHooks[type]) {
			mHooks[type].remove(hook);
		}
	}

	public void removeGeneralHooks(int type) {
		synchronized (mHooks[type]) {
			mHooks[type].clear();
		}
	}

	/**
	 * For app name billing and property threads, reads transport.app.billing.threads (default 0);
	 * a result of 0 falls back to transport.site.threads (default 1).
	 */
	private int getIntProperty(String name) {
		int rt = mController.getIntProperty(
				(new StringBuffer()).append("transport.app.").append(mName).append('.').append(name).toString(), 0);

		if (rt == 0) {
			rt = mController.getIntProperty(
					(new StringBuffer()).append("transport.site.").append(name).toString(), 1);
		}

		return rt;
	}

	private String[] deliver(Destination[] devices, SenderInfo[] sis, DeviceInfo di, MessageInfo mi, Message message, String[] failover) throws TransportException {
		if (mServiceId < 0) {
			throw new InternalTransportException(ErrorCodes.MESSENGER_NOT_STARTED,
					"transport.messenger.notstarted");
		}

		String[] ids = null;
		Destination[] dest;
		Destination[] des = devices;
		int count = des.length;

		// Batches larger than mChunk are split. With 25 destinations and a chunk of 10, two full
		// chunks (0-9 and 10-19) go through recursive calls using a pooled array, then a new
		// 5-element array holds 20-24, and the results are copied back by offset.
		if (count > mChunk) {
			ids = new String[count];
			dest = mCache.getDestinationArray();

			int chunks = count / mChunk;
			String[] tmp;
			int base;

			for (int i = 0; i < chunks; i++) {
				base = i * mChunk;

				for (int k = 0; k < mChunk; k++) {
					dest[k] = des[base + k];
				}

				tmp = deliver(dest, sis, di, mi, message, failover);

				for (int k = 0; k < mChunk; k++) {
					ids[base + k] = tmp[k];
				}
			}

			mCache.releaseDestinationArray(dest);

			int from = chunks * mChunk;
			int remainder = count - from;

			if (remainder > 0) {
				dest = new Destination[remainder];

				for (int k = 0; k < remainder; k++) {
					dest[k] = des[from + k];
				}

				tmp = deliver(dest, sis, di, mi, message, failover);

				for (int k = 0; k < remainder; k++) {
					ids[from + k] = tmp[k];
				}
			}
		} else {
			// Batches within the chunk size reject any failover, whether passed in or set on a
			// destination, before any hook runs.
			if (failover != null) {
				throw new InternalTransportException(ErrorCodes.FAILOVER_NOT_IMMPLEMENTED,
						"transport.failover.notimmplemented");
			}

			for (int i = 0; i < des.length; i++) {
				if (des[i].getFailOverDestination() != null) {
					throw new InternalTransportException(ErrorCodes.FAILOVER_NOT_IMMPLEMENTED,
							"transport.failover.notimmplemented");
				}
			}

			// A throwable from a hook is logged when error logging is enabled and never stops the
			// send or the remaining hooks.
			for (int i = 0; i < mPreSendHookCount; i++) {
				try {
					mPreSendHooks[i].onMessage(des, sis, message);
				} catch (Throwable he) {
					if (mLogger.enabled(Logger.L_ERROR)) {
						mLogger.e(he);
					}
				}
			}

			ids = mHelper.send(mName, mServiceId, des, sis, di, mi, message,
					failover);

			for (int i = 0; i < mPostSendHookCount; i++) {
				try {
					mPostSendHooks[i].onMessage(des, sis, message);
				} catch (Throwable he) {
					if (mLogger.enabled(Logger.L_ERROR)) {
						mLogger.e(he);
					}
				}
			}
		}

		return ids;
	}

	/**
	 * Same order as the batch path: started check, failover rejection, pre-send hooks, helper
	 * send, then post-send hooks.
	 */
	private String deliver(Destination device, SenderInfo si, Message message, String[] failover) throws TransportException {
		if (mServiceId < 0) {
			throw new InternalTransportException(ErrorCodes.MESSENGER_NOT_STARTED,
					"transport.messenger.notstarted");
		}

		if (failover != null) {
			throw new InternalTransportException(ErrorCodes.FAILOVER_NOT_IMMPLEMENTED,
					"transport.failover.notimmplemented");
		}

		if (device.getFailOverDestination() != null) {
			throw new InternalTransportException(ErrorCodes.FAILOVER_NOT_IMMPLEMENTED,
					"transport.failover.notimmplemented");
		}

		for (int i = 0; i < mPreSendHookCount; i++) {
			try {
				mPreSendHooks[i].onMessage(device, si, message);
			} catch (Throwable he) {
				if (mLogger.enabled(Logger.L_ERROR)) {
					mLogger.e(he);
				}
			}
		}

		String id = mHelper.send(mName, mServiceId, device, si, message,
				failover);

		for (int i = 0; i < mPostSendHookCount; i++) {
			try {
				mPostSendHooks[i].onMessage(device, si, message);
			} catch (Throwable he) {
				if (mLogger.enabled(Logger.L_ERROR)) {
					mLogger.e(he);
				}
			}
		}

		return id;
	}

	/**
	 * Strings compare ignoring case. Otherwise both arguments are cast to Destination and ordered
	 * by address, with ties broken by delivery type, both ignoring case. Both arguments must be of
	 * the same kind, and destinations must carry device info.
	 */
	public int compare(Object o1, Object o2) {
		if (o1 instanceof String) {
			return ((String) o1).compareToIgnoreCase((String) o2);
		} else {
			Destination d1 = (Destination) o1;
			Destination d2 = (Destination) o2;
			int rt = d1.getAddress().compareToIgnoreCase(d2.getAddress());

			if (rt == 0) {
				rt = d1.getDeviceInfo().getDeliveryType()
						.compareToIgnoreCase(d2.getDeviceInfo().getDeliveryType());
			}

			return rt;
		}
	}

	/**
	 * Cached class object used as the lock around mMonitor and mMessengers; filled lazily through
	 * classForName.
	 */
	static Class messengerImplClass;

	/**
	 * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no
	 * checked exception handling.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}

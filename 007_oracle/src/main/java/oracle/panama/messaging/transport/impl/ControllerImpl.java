package oracle.panama.messaging.transport.impl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;

import oracle.panama.messaging.transport.CarrierFinder;
import oracle.panama.messaging.transport.DriverBase;
import oracle.panama.messaging.transport.DriverController;
import oracle.panama.messaging.transport.DriverFinder;
import oracle.panama.messaging.transport.DriverInfo;
import oracle.panama.messaging.transport.FailOverHook;
import oracle.panama.messaging.transport.GeneralHook;
import oracle.panama.messaging.transport.MessageListener;
import oracle.panama.messaging.transport.MessagingController;
import oracle.panama.messaging.transport.Messenger;
import oracle.panama.messaging.transport.SmartMsgEncoder;
import oracle.panama.messaging.transport.StatusListener;
import oracle.panama.messaging.transport.TransientHook;
import oracle.panama.messaging.transport.TransportException;
import oracle.panama.messaging.transport.util.MiscUtil;
import oracle.panama.messaging.transport.util.StringUtil;

/**
 * The controller of the transport system. It loads the configuration and lazily prepares the drivers, senders,
 * receivers, finders, hooks and messengers used at run time.
 * 
 */
public final class ControllerImpl implements MessagingController, DriverController {
	public static final String MESSAGE_ID = "mid";
	public static final int DELIVERY_TYPE_LENGTH = 32;
	public static final int ADDRESS_LENGTH = 64;
	public static final int CARRIER_NAME_LENGTH = 32;
	public static final int DRIVER_NAME_LENGTH = 128;

	private static ControllerImpl mInstance;
	private static StatusListener mBillingListener;

	private CfgLoader mLoader;
	private Properties mProperties;// the properties loaded from the configuration file.
	private String mVersion;

	// holds the names of all the configured drivers.
	private ArrayList mDrivers;

	private String mId;
	private String mHost;
	private String mName;

	private int mMaxRetries;// the max number of retries on message resending.
	private int mRetryDelay;// the delay for message resending.
	private int mCacheSize;
	private int mChunk;// the maximum number of recipients in one group
	private Random mRandom;
	private Logger mLogger;
	private ThreadGroup mThreadGroup;// the root thread group for all instances of the system.

	// these data structures are initialized when they are used.
	private volatile String[] mDeliveryTypes;
	private DriverInfo[] mDriverInfos;
	private HashMap mDeviceSenders;
	private HashMap mDeviceReceivers;
	private HashMap mMessengers;
	private DriverFinder mDriverFinder;
	private CarrierFinder mCarrierFinder;
	private volatile FailOverHook mFailOverHook;
	private ArrayList mTransientHooks;
	private ArrayList mDriverInsts;// holds all the driver instances at run time.
	private ArrayList[] mHooks;// the pre/post send and receive hooks, one list per stage
	private volatile SmartMsgEncoder[] mSMEncoders;
	private boolean mEnabled = true;

	/**
	 * Sets the listener that receives the system billing events.
	 * 
	 * @param listener
	 */
	public static void setBillingListener(StatusListener listener) {
		// This is a single static listener shared across the system. The latest call replaces the
		// previous one.
		mBillingListener = listener;
	}

	/**
	 * 
	 * @return the billing listener, or null if none has been set.
	 */
	public static StatusListener getBillingListener() {
		return mBillingListener;
	}

	public static synchronized ControllerImpl getInstance() {
		if (mInstance == null) {
			mInstance = new ControllerImpl();
			// The listener registration and logger init run only after the constructor finishes,
			// while this synchronized method still holds the class lock.
			mInstance.mLoader.registerListener();
			mInstance.mLogger.init();
		}
		return mInstance;
	}

	private ControllerImpl() {
		mLoader = CfgLoader.getInstance();
		mProperties = mLoader.loadProperties(false);
		mRandom = new Random(System.currentTimeMillis());
		// Defaults to 8 when unset.
		mCacheSize = getIntProperty("transport.cache_size", 8);
		mVersion = mProperties.getProperty("transport.version");
		mName = String.valueOf(System.currentTimeMillis());
		mThreadGroup = new ThreadGroup("transport");

		mHost = mProperties.getProperty("transport.localhost", "unknown");
		mId = mProperties.getProperty("transport.instance", "unknown");

		mLogger = Logger.getInstance();
		// The name becomes the start time in milliseconds, an '@', and the host, or '@unknown'
		// when transport.localhost is unset.
		mName = new StringBuffer(mName).append('@').append(mHost).toString();
		if (mVersion == null)
			mVersion = "unknown";

		if (mEnabled) {
			mMessengers = new HashMap();
			String key = "transport.recipient_chunk";
			// Defaults to 180 recipients per group. Larger values are capped at 500, and no lower
			// bound is applied here.
			mChunk = getIntProperty(key, 180);
			if (mChunk > 500) {
				mChunk = 500;
			}
			mRetryDelay = getRetryDelay(mProperties);
			mMaxRetries = getMaxRetries(mProperties);

			// load the drivers and their parameters
			int deploy = getIntProperty("transport.deploy", CfgLoader.DEFAULT);
			// Only when bit value 1 is set are the driver list and the sender and receiver maps
			// created. Otherwise the driver lookups return null and init() does nothing.
			if ((deploy & CfgLoader.SERVER) == CfgLoader.SERVER) {// the first bit of deploy
				mDeviceReceivers = new HashMap();
				mDeviceSenders = new HashMap();
				mDrivers = new ArrayList();
				int i = 0;
				while (true) {
					key = "transport.driver." + i + ".name";
					String name = mProperties.getProperty(key);
					// Names are read from index 0 upward until the first missing index. A repeated
					// name is listed only once.
					if (name == null)
						break;
					if (!mDrivers.contains(name))// this is a simple check for uniqueness of the driver instance name.
						mDrivers.add(name);
					i++;
				}
			}
		} else if (mLogger.enabled(Logger.L_WARNING)) {
			mLogger.w(mLogger.getMessage("transport.disabled"));
		}
	}

	/**
	 * 
	 * @return the transport system version number.
	 */
	public String getVersion() {
		return mVersion;
	}

	/**
	 * Gets an anonymous messenger for sending or receiving messages.
	 * 
	 * @see oracle.panama.messaging.transport.MessagingController#getMessenger()
	 */
	public Messenger getMessenger() {
		return getMessenger("--anonymous--");
	}

	public Messenger getMessenger(String name) {
		Messenger messenger = null;
		if (mEnabled) {
			// A null or blank name yields no messenger. Each distinct trimmed name always maps to
			// the same messenger, created on first request under the map lock.
			if (name != null) {
				name = name.trim();
				if (name.length() == 0)
					name = null;
			}
			if (name != null) {
				synchronized (mMessengers) {
					messenger = (Messenger) mMessengers.get(name);
					if (messenger == null) {
						messenger = new MessengerImpl(name);
						mMessengers.put(name, messenger);
					}
				}
			}
		}
		return messenger;
	}

	/**
	 * 
	 * @return the default message listener.
	 */
	public MessageListener getMessageListener() {
		return SimpleListener.getInstance();
	}

	/**
	 * 
	 * @return the default status listener.
	 */
	public StatusListener getStatusListener() {
		return SimpleListener.getInstance();
	}

	/**
	 * 
	 * @return the smart message encoders. There will be more than one if custom SM encoder has been configured.
	 */
	public SmartMsgEncoder[] getSmartMsgEncoders() {
		if (mSMEncoders == null && mEnabled) {
			synchronized (SmartMsgEncoder.class) {
				if (mSMEncoders == null && mEnabled) {
					String path = mProperties.getProperty("transport.sm_encoder.class");
					SmartMsgEncoder[] encs = null;
					if (path != null) {
						try {
							SmartMsgEncoder enc = (SmartMsgEncoder) Class.forName(path).newInstance();
							// The custom encoder takes slot 0 and the built-in one always takes
							// the last slot. If the custom class is not configured or fails, the
							// array has a single slot. If the built-in one fails, the last slot
							// stays null.
							encs = new SmartMsgEncoder[2];
							encs[0] = enc;
						} catch (Throwable e) {
							if (mLogger.enabled(Logger.L_ERROR)) {
								mLogger.e(mLogger.getMessage("transport.smartmsgencoder.createfailed", path));
								mLogger.e(e);
							}
						}
					}
					if (encs == null)
						encs = new SmartMsgEncoder[1];
					try {
						path = "oracle.panama.messaging.transport.impl.SmartMsgEncoderImpl";
						Class cls = Class.forName(path);
						Method m = cls.getMethod("getInstance", null);
						encs[encs.length - 1] = (SmartMsgEncoder) m.invoke(null, null);
					} catch (Throwable e) {
						if (mLogger.enabled(Logger.L_ERROR)) {
							mLogger.e(mLogger.getMessage("transport.smartmsgencoder.createfailed", path));
							mLogger.e(e);
						}
					}
					mSMEncoders = encs;
				}
			}
		}

		return mSMEncoders;
	}

	/**
	 * Gets the meta data that describe the device drivers.
	 * 
	 * @return
	 * @throws TransportException
	 */
	public DriverInfo[] getDriverInfos() throws TransportException {
		synchronized (DriverInfo.class) {
			if (mDriverInfos == null && mEnabled) {
				mDriverInfos = getDriverInfos(mProperties);
			}
		}
		return mDriverInfos;
	}

	/**
	 * 
	 * @return the delivery types held by all the drivers.
	 * @throws TransportException
	 */
	public String[] getDeliveryTypes() throws TransportException {
		if (mDeliveryTypes == null && mEnabled) {
			synchronized (DriverInfo.class) {
				if (mDeliveryTypes == null && mEnabled) {
					// This nests the DriverInfo.class lock that getDriverInfos() takes again,
					// which is allowed because Java monitors are reentrant.
					DriverInfo[] infos = getDriverInfos();
					if (infos != null) {
						int count = infos.length;
						ArrayList v = new ArrayList(count);
						for (int i = 0; i < count; i++) {
							String type = infos[i].getDeliveryType();
							// Duplicate delivery types are dropped, keeping the order in which
							// each type first appears.
							if (!v.contains(type))
								v.add(type);
						}
						count = v.size();
						String[] types = new String[count];
						v.toArray(types);
						mDeliveryTypes = types;
					}
				}
			}
		}
		return mDeliveryTypes;
	}

	/**
	 * MM1 is enabled if the configuration allows it and some driver has the "sms" delivery type.
	 * 
	 * @throws TransportException
	 */
	public boolean isMM1Enabled() throws TransportException {
		boolean rt = false;
		String tmp = getStringProperty("transport.mm1.enabled", "true");
		// The setting defaults to "true" and accepts "true" or "yes" in any case. MM1 also
		// requires at least one driver whose delivery type is "sms", compared case-insensitively.
		if (tmp.equalsIgnoreCase("true") || tmp.equalsIgnoreCase("yes")) {
			String[] ts = getDeliveryTypes();
			int count = 0;
			if (ts != null)
				count = ts.length;
			for (int i = 0; !rt && i < count; i++) {
				rt = ts[i].equalsIgnoreCase("sms");
			}
		}
		return rt;
	}

	public int getCacheSize() {
		return mCacheSize;
	}

	/**
	 * 
	 * @return the maximum number of recipients in one group. The senders will try to send to no more
	 *    recipients than the maximum in one run of the transaction.
	 */
	public int getChunk() {
		return mChunk;
	}

	DriverInfo[] getDriverInfos(Properties ps) {
		ArrayList v = new ArrayList();
		int i = 0;
		while (true) {// loop through all the drivers
			String p = "transport.driver." + i;
			String name = ps.getProperty(p + ".name");
			String type = ps.getProperty(p + ".delivery_type");
			// The scan ends at the first index missing a name or delivery type, so a gap in the
			// numbering hides every later driver.
			if (type == null || name == null)
				break;
			String set = ps.getProperty(p + ".instance_set");
			// Only drivers that can send and are not instance sets become driver infos. An entry
			// with no capability is skipped as well.
			if (set != null && set.equals("true")) {// drivers configured as instance sets are not listed here
			} else {
				String b = ps.getProperty(p + ".capability");

				if (b == null || b.equals("RECEIVE")) {// drivers without a capability or receive-only ones are not listed

				} else {
					int speed = MiscUtil.getIntProperty(ps, p + ".speed", 5);
					int cost = MiscUtil.getIntProperty(ps, p + ".cost", 5);

					// Speed and cost both default to 5 and must lie in 0..10. An entry outside
					// that range is logged and left out, and the scan goes on.
					if (speed >= 0 && speed <= 10) {
						if (cost >= 0 && cost <= 10) {
							String protocol = ps.getProperty(p + ".protocol");
							String carrier = ps.getProperty(p + ".carrier");
							String encoding = ps.getProperty(p + ".encoding");

							String[] languages = StringUtil.toArray(ps.getProperty(p + ".locale.language"));
							String[] countries = StringUtil.toArray(ps.getProperty(p + ".locale.country"));

							int count = languages != null ? languages.length : 0;
							Locale[] locales = new Locale[count];// the token of the language value should be the same order in token sequence of the country value
							for (int k = 0; k < count; k++) {
								// Languages and countries are paired by position. With two
								// languages and one country, the first locale gets the country and
								// the second has only the language. A missing or empty country
								// also gives a language-only locale.
								if (countries != null && k < countries.length && countries[k] != null && countries[k].length() != 0) {
									locales[k] = new Locale(languages[k], countries[k]);
								} else {
									locales[k] = new Locale(languages[k]);
								}
							}

							DriverInfo info = new DriverInfo();
							info.setName(name);
							info.setDeliveryType(type);
							info.setProtocols(StringUtil.toArray(protocol));
							info.setCarriers(StringUtil.toArray(carrier));
							info.setEncodings(StringUtil.toArray(encoding));
							info.setLocales(locales);
							info.setSpeedLevel(speed);
							info.setCostLevel(cost);
							v.add(info);
						} else if (mLogger.enabled(Logger.L_ERROR)) {
							mLogger.e(mLogger.getMessage("transport.driver.costlevel.illegal", name, String.valueOf(cost)));
						}
					} else if (mLogger.enabled(Logger.L_ERROR)) {
						mLogger.e(mLogger.getMessage("transport.driver.speedlevel.illegal", name, String.valueOf(speed)));
					}
				}// end else
			} // end else

			i++;
		}
		DriverInfo[] infos = new DriverInfo[v.size()];
		v.toArray(infos);
		return infos;
	}

	/**
	 * 
	 * @return the driver finder, created on first use.
	 */
	DriverFinder getDriverFinder() {
		synchronized (DriverFinder.class) {
			if (mDriverFinder == null && mEnabled) {
				mDriverFinder = getDriverFinder(mProperties);
			}
		}
		return mDriverFinder;
	}

	DriverFinder getDriverFinder(Properties ps) {
		DriverFinder finder = null;
		String path = ps.getProperty("transport.driver_finder.class");
		if (path != null) {
			try {
				finder = (DriverFinder) Class.forName(path).newInstance();
				Properties properties = MiscUtil.getProperties(ps, "transport.driver_finder.property.");
				finder.init(properties);
			} catch (Throwable e) {
				finder = null;
				if (mLogger.enabled(Logger.L_ERROR)) {
					mLogger.e(mLogger.getMessage("transport.driverfinder.createfailed"));
					mLogger.e(e);
				}
			}
		}

		// A custom finder that cannot be created or initialized falls back to the simple finder.
		if (finder == null) {// use the simple implementation
			finder = new SimpleFinder();
		}

		// The driver infos are also handed to a configured finder that extends SimpleFinder. With
		// no listed drivers the result is null. Because null is never cached, getDriverFinder()
		// builds it again on every call.
		if (finder instanceof SimpleFinder) {// then pass the driver infos to the simple finder
			DriverInfo[] infos = getDriverInfos(ps);
			if (infos.length > 0) {
				SimpleFinder sf = (SimpleFinder) finder;
				sf.setDriverInfos(infos);
			} else
				finder = null;
		}
		return finder;
	}

	CarrierFinder getCarrierFinder() {
		synchronized (CarrierFinder.class) {
			// A null finder, meaning none is configured or creation failed, is not cached, so each
			// call tries again.
			if (mCarrierFinder == null && mEnabled) {
				mCarrierFinder = getCarrierFinder(mProperties);
			}
		}
		return mCarrierFinder;
	}

	CarrierFinder getCarrierFinder(Properties ps) {
		CarrierFinder finder = null;
		String path = ps.getProperty("transport.carrier_finder.class");
		if (path != null) {
			try {
				finder = (CarrierFinder) Class.forName(path).newInstance();
				Properties properties = MiscUtil.getProperties(ps, "transport.carrier_finder.property.");
				finder.init(properties);
			} catch (Throwable e) {
				finder = null;
				if (mLogger.enabled(Logger.L_ERROR)) {
					mLogger.e(mLogger.getMessage("transport.carrierfinder.createfailed"));
					mLogger.e(e);
				}
			}
		}

		return finder;
	}

	/**
	 * initialize the failover hook, if one is configured.
	 * 
	 * @return
	 */
	FailOverHook getFailOverHook() {
		// Stays null when no class is configured or creation fails, and then each call tries
		// again.
		if (mFailOverHook == null && mEnabled) {
			synchronized (FailOverHook.class) {
				if (mFailOverHook == null && mEnabled) {
					String path = mProperties.getProperty("transport.failover_hook.class");
					if (path != null) {
						try {
							FailOverHook hook = (FailOverHook) Class.forName(path).newInstance();
							Properties properties = getProperties("transport.failover_hook.property.");
							hook.init(properties);
							mFailOverHook = hook;
						} catch (Throwable e) {
							if (mLogger.enabled(Logger.L_ERROR)) {
								mLogger.e(mLogger.getMessage("transport.failoverhook.createfailed"));
								mLogger.e(e);
							}
						}
					}
				}
			}
		}
		return mFailOverHook;
	}

	/**
	 * 
	 * @return the application instance id.
	 */
	String getId() {
		return mId;
	}

	/**
	 * 
	 * @return the host name
	 */
	String getHost() {
		return mHost;
	}

	int getMaxRetries(Properties ps) {
		// Defaults to 3 retries when the property is unset.
		return MiscUtil.getIntProperty(ps, "transport.sending_retry", 3);
	}

	int getRetryDelay(Properties ps) {
		// Defaults to 900 when the property is unset.
		return MiscUtil.getIntProperty(ps, "transport.sending_retry.delay", 900);
	}

	/**
	 * 
	 * @return the default max retries used by the senders to relay mobile messages.
	 */
	int getMaxRetries() {
		return mMaxRetries;
	}

	int getRetryDelay() {
		return mRetryDelay;
	}

	/**
	 * 
	 * @return the name of this application instance
	 */
	String getName() {
		return mName;
	}

	/**
	 * The hook lists, one per stage.
	 * 
	 * @return
	 */
	ArrayList[] getHooks() {
		if (mHooks == null && mEnabled) {
			synchronized (GeneralHook.class) {
				if (mHooks == null && mEnabled) {
					// Index 0 holds the pre-send hooks, 1 post-send, 2 pre-receive and 3
					// post-receive.
					mHooks = new ArrayList[4];
					for (int i = 0; i < 4; i++) {
						mHooks[i] = new ArrayList();
					}

					getHooks("post_receive_hooks", Messenger.POST_RECEIVE);
					getHooks("pre_receive_hooks", Messenger.PRE_RECEIVE);
					getHooks("post_send_hooks", Messenger.POST_SEND);
					getHooks("pre_send_hooks", Messenger.PRE_SEND);
				}
			}
		}
		synchronized (GeneralHook.class) {
			return mHooks;
		}
	}

	/**
	 * 
	 * @return the configured transient hooks.
	 */
	ArrayList getTransientHooks() {
		synchronized (TransientHook.class) {
			if (mTransientHooks == null && mEnabled) {
				mTransientHooks = new ArrayList();
				String path = null, p = null;
				// Transient hooks are numbered from 0, unlike the general hooks, which start at 1.
				for (int i = 0;; i++) {
					p = "transport.transienthook." + i;
					path = mProperties.getProperty(p + ".class");
					if (path == null)
						break;
					try {
						TransientHook th = (TransientHook) Class.forName(path).newInstance();
						Properties properties = getProperties(p + ".property.");
						th.init(properties);
						mTransientHooks.add(th);
					} catch (Throwable e) {
						// A failing transient hook is logged and left out, and the scan goes on to
						// the next index.
						if (mLogger.enabled(Logger.L_ERROR)) {
							mLogger.e(mLogger.getMessage("transport.transienthook.createfailed", path));
							mLogger.e(e);
						}
					}
				}// end for i
			}
		}
		return mTransientHooks;
	}

	ThreadGroup getThreadGroup() {
		return mThreadGroup;
	}

	/**
	 * 
	 * @return the names of all the drivers configured for this application instance
	 */
	ArrayList getAllDrivers() {
		return mDrivers;
	}

	/**
	 * 
	 * @return all the driver instances, initialized for this application at run time.
	 */
	ArrayList getAllDriverInstances() {
		// Null until the first sender or receiver lookup has run init().
		return mDriverInsts;
	}

	/**
	 * Gets all the senders of a given driver, which is specified in the configuration file.
	 * 
	 * @param name
	 *            the driver name
	 */
	ArrayList getDeviceSenders(String name) {
		ArrayList senders = null;
		if (mDeviceSenders != null && mEnabled) {
			// The first lookup triggers init(). This map stays null unless bit value 1 of
			// transport.deploy is set, and then the result is null.
			synchronized (mDrivers) {
				if (mDeviceSenders.isEmpty())
					init();
				senders = (ArrayList) mDeviceSenders.get(name);
			}
		}
		return senders;
	}

	/**
	 * 
	 * @param name
	 *            the driver name to search
	 * @return the receivers of that driver.
	 */
	ArrayList getDeviceReceivers(String name) {
		ArrayList receivers = null;
		if (mDeviceReceivers != null && mEnabled) {
			synchronized (mDrivers) {
				if (mDeviceReceivers.isEmpty())
					init();
				receivers = (ArrayList) mDeviceReceivers.get(name);
			}
		}
		return receivers;
	}

	/**
	 * Simply get the integer property. This method encapsulates the actual action taken for reading a property.
	 * 
	 * @param name
	 * @param dft
	 * @return
	 */
	int getIntProperty(String name, int dft) {
		return MiscUtil.getIntProperty(mProperties, name, dft);
	}

	String getStringProperty(String name, String dft) {
		return mProperties.getProperty(name, dft);
	}

	/**
	 * Accept the type to instantiate the hook classes and their properties.
	 * 
	 * @param type
	 * @param index
	 */
	private void getHooks(String type, int index) {
		String pre = new StringBuffer("transport.").append(type).append('.').toString();
		String path = null, tmp = null;
		GeneralHook hk;
		Properties properties;
		// General hooks are numbered from 1 and the scan stops at the first missing class. A hook
		// that fails to load or initialize is logged and skipped, and later numbers are still
		// read.
		for (int i = 1;; i++) {
			try {
				tmp = new StringBuffer(pre).append(i).toString();
				path = mProperties.getProperty(new StringBuffer(tmp).append(".class").toString());
				if (path == null)
					break;
				hk = (GeneralHook) Class.forName(path).newInstance();
				properties = getProperties(new StringBuffer(tmp).append(".property.").toString());
				hk.init(properties);
				mHooks[index].add(hk);
			} catch (Throwable e) {
				if (mLogger.enabled(Logger.L_ERROR)) {
					mLogger.e(mLogger.getMessage("transport.hook.initfailed"));
					mLogger.e(e);
				}
			}
		}// end for
	}

	/**
	 * Instantiates the configured drivers and builds the lists of senders and receivers for each driver name.
	 */
	private void init() {
		ArrayList drivers = getAllDrivers();
		if (drivers == null)
			return;

		// The driver instances are built once under the lock on the driver name list. The second
		// emptiness check stops a thread that waited for the lock from building them again.
		if (mDeviceSenders.isEmpty() && mDeviceReceivers.isEmpty()) {
			synchronized (drivers) {// to prevent race conditions on the run time data structures

				if (mDeviceSenders.isEmpty() && mDeviceReceivers.isEmpty()) {// checked again while holding the lock
					ThreadMonitor monitor = ThreadMonitor.getInstance();
					mDriverInsts = new ArrayList();
					int dfrts = getIntProperty("transport.default.receiving_threads", 0);
					for (int i = 0;; i++) {// loop through all the drivers
						String p = "transport.driver." + i;
						String name = mProperties.getProperty(p + ".name");
						String type = mProperties.getProperty(p + ".delivery_type");
						if (type == null || name == null)
							break;
						String path = mProperties.getProperty(p + ".class");
						String set = mProperties.getProperty(p + ".instance_set");
						int insts = getIntProperty(p + ".instances", 1);// default to be 1
						// A driver entry is skipped unless it names a class, has an instance_set
						// property of any value, and asks for a non-zero instance count.
						if (path == null || set == null || insts == 0)
							continue;

						ArrayList dses = null;
						ArrayList drs = null;
						        {
                                       String cap = mProperties.getProperty(p + ".capability");
                                       // get the number of receiving threads for each instance. if the number is reduced to zero, then there is no receiving thread launched
                                       int rts = getIntProperty(p + ".receiving_threads", dfrts);
		                    Properties ps = getProperties(p + ".property.");
		                    dses = (ArrayList) mDeviceSenders.get(name);
		                    drs = (ArrayList) mDeviceReceivers.get(name);
		                    // The sender and receiver lists are created and registered together,
		                    // so several driver indices with the same name share the same two
		                    // lists.
		                    if (dses == null) {
		                         dses = new ArrayList();
		                         drs = new ArrayList();
		                         mDeviceSenders.put(name, dses);
		                         mDeviceReceivers.put(name, drs);
		                    }
		                    try {
		                        // The finally block below always pairs this begin with
		                        // monitor.end(), even when loading the class or creating an
		                        // instance throws.
		                        monitor.begin();
		                        Class driverClass = Class.forName(path);
		                        for (int k = 0; k < insts; k++) {
		                            DriverBase driver = (DriverBase) driverClass.newInstance();// each time a new driver instance is created.
		                            int status = driver.init(ps);// a status of 0 means the instance will not run.

		                            // A status of 0 stops creating further instances of this
		                            // driver, but the instances already added stay registered and
		                            // keep their senders and receivers.
		                            if (status == DriverBase.FAILED) {
		                                if (mLogger.enabled(Logger.L_ERROR))
		                                    mLogger.e(mLogger.getMessage("transport.driver.initfailed", name));
		                                break;// skip the remaining instances of this driver.
		                            }
		                            mDriverInsts.add(driver);
		                            // Bit value 1 of the status enables sending and 16 enables
		                            // receiving, so a status of 17 gives the instance both a
		                            // sender and a receiver. Capability RECEIVE suppresses the
		                            // sender and SEND suppresses the receiver.
		                            if (!cap.equals("RECEIVE") && (status & DriverBase.SEND) == DriverBase.SEND) {
		                                 DeviceSender sender = DeviceSender.newInstance(driver);
		                                 dses.add(sender);
		                                 if (mLogger.enabled(Logger.L_NOTIFY)) {
		                                     mLogger.n(mLogger.getMessage("transport.driver.sendingenabled", name, String.valueOf(k)));
		                                 }
                                             }
		                            // A receiver also needs a positive thread count. The
		                            // per-driver value falls back to
		                            // transport.default.receiving_threads, which defaults to 0, so
		                            // no receivers start unless a count is configured.
		                            if (rts > 0 && !cap.equals("SEND") && (status & DriverBase.RECEIVE) == DriverBase.RECEIVE) {// create a receiver for it.
		                                 DeviceReceiver dr = new DeviceReceiver(driver, rts);
		                                 drs.add(dr);
		                                 if (mLogger.enabled(Logger.L_NOTIFY)) {
		                                     mLogger.n(mLogger.getMessage("transport.driver.receivingenabled", name, String.valueOf(k), String.valueOf(rts)));
		                                 }
                                             }
		                        }
		                    } catch (Throwable ex) {
		                        if (mLogger.enabled(Logger.L_ERROR)) {
		                        	mLogger.e(mLogger.getMessage("transport.driver.initfailed", name));
		                        	mLogger.e(ex);
		                        }
		                    } finally {
                                            monitor.end();
   		                    }
                                      }
					}// end for i
				}
			}// end synchronized
		}
	}

	private Properties getProperties(String key) {
		return MiscUtil.getProperties(mProperties, key);
	}
}

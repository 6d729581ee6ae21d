/*
 * Exposes an MBeanServer through a session bean: each JMX call a client makes is forwarded to the
 * server resolved for the bean's Domain, and notifications are collected on the server side for
 * clients to poll. ejbCreate stores the domain and, through init, builds the listener maps, the
 * event queue and the MBeanServer reference; ejbActivate only resolves the transient MBeanServer
 * again. Each forwarding method rethrows the JMX checked exceptions it declares and wraps any
 * other Throwable in InternalException. Listeners keyed by RemoteListenerId are tracked per MBean
 * so ejbRemove can detach them, and the events they report wait in events_ until getEvents drains
 * them.
 */
package oracle.oc4j.admin.jmx.ejb;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

import oracle.oc4j.admin.jmx.shared.Debug;
import oracle.oc4j.admin.jmx.shared.Domain;
import oracle.oc4j.admin.jmx.shared.RemoteListenerId;
import oracle.oc4j.admin.jmx.shared.exceptions.InternalException;

/**
 * reportEvent and register take input from the listener side rather than from the client: one
 * queues an event, the other binds a RemoteListenerId to its server-side listener object.
 */
public class MBeanServerEjbBean implements SessionBean, ServerSideJMXEventConcentrator {

    //Key: RemoteListenerId; Value: NotificationListener
    //This map is used to keep track of client listeners that have registered
    //with this bean.
    private Hashtable<RemoteListenerId, NotificationListener> 
        localListenerToRemoteListenerIdAssociation_ = null;

    //Map that associates listeners (Key: RemoteListenerId) with a set of MBeans
    //(Value:Set) having that listener registered.
    //When removing notification listeners, if present in the Hashtable, the
    //value of the listener will not be removed unless all MBeans listened by it
    //has unregistered.
    private Hashtable<RemoteListenerId, Set<ObjectName>> 
        listenerToMBeanAssociation_ = null;
    
    //This list stores the events that are received by the local
    //NotificationListener
    //associated with the remote client listener associated with this bean.
    private List<ServerSideJMXEvent> events_ = null;
    
    //The domain for which this bean has been registered.
    private Domain domain_ = null;
    
    /**
     * Transient, so it is not relied on across passivation; init and activateInit both resolve it
     * again from the domain's factory. Until one of them has run it is null, and any forwarding
     * method then fails with a NullPointerException that reaches the caller wrapped in
     * InternalException.
     */
    private transient MBeanServer mbeanServer_ = null;
    
    /**
     * Guards init so that the maps, the event queue and the MBeanServer are built at most once per
     * instance; ejbRemove sets it back to false after dropping that state.
     */
    private boolean init_ = false;
    
    /**
     * Prints a fixed line to standard output and returns a fixed string, touching neither the
     * bean's state nor the MBeanServer.
     */
    public String test() throws RemoteException {
        System.out.println("MBeanServerEjbBean test accessed!");
        return "TEST PASSED";
    }
    
    /*****************************************
     *  BEGIN EJB METHODS.
     *****************************************/
    
    public void ejbCreate(Domain domain) throws EJBException, RemoteException {
        if (Debug.isDebug()) {
            Debug.log("Creating an instance of " +
                "MBeanServer EJB: " + this +
                " for domain: " + domain);
        }
        // The domain has to be stored before init runs, because init reads the factory class name
        // from it to find the MBeanServer.
        domain_ = domain;
        init();
    }
    
    public void ejbActivate() throws EJBException, RemoteException {
        if (Debug.isDebug()) {
            Debug.log("Activating an instance of " +
                "MBeanServer EJB: " + this +
                " for domain: " + domain_);
        }
        // Only the MBeanServer reference is fetched again here; the listener maps, the event queue
        // and the domain are left as they are, and init is not re-run.
        activateInit();
    }
    
    /**
     * Nothing is released on passivation, so listeners already added to the MBeanServer stay
     * registered with it.
     */
    public void ejbPassivate() throws EJBException, RemoteException {
        if (Debug.isDebug()) {
            Debug.log("Passivating an instance of " +
                "MBeanServer EJB: " + this +
                " for domain: " + domain_);
        }
        
    }
    
    public void ejbRemove() throws EJBException, RemoteException {
        if (Debug.isDebug()) {
            Debug.log("Removing an instance of " +
                "MBeanServer EJB: " + this +
                " for domain: " + domain_);
        }
        
        // Has to run before the maps are set to null, since unregisterAllListeners reads both maps
        // to find which listener to detach from which MBean.
        unregisterAllListeners();
        
        localListenerToRemoteListenerIdAssociation_ = null;
        listenerToMBeanAssociation_ = null;
        events_ = null;
        domain_ = null;
        
        // Clearing the flag lets a later init call rebuild the state from scratch instead of
        // returning at once.
        init_ = false;
    }
    
    /**
     * The context is not stored, and no method in this class uses one.
     */
    public void setSessionContext(SessionContext context) throws EJBException, RemoteException {}
    
    /*****************************************
     *  END EJB METHODS.
     *****************************************/
    
    private final void init() throws RemoteException {
        // Calls after the first successful one do nothing, so repeated calls keep the existing
        // maps, events and MBeanServer.
        if (!init_) {
            if (Debug.isDebug()) {
                Debug.log("Initializing state for " +
                    "MBeanServer EJB: " + this +
                    " for domain: " + domain_);
            }
            
            localListenerToRemoteListenerIdAssociation_ = new Hashtable<RemoteListenerId, NotificationListener>();
            listenerToMBeanAssociation_ = new Hashtable<RemoteListenerId, Set<ObjectName>>();
            events_ = new Vector<ServerSideJMXEvent>();
            
            if (Debug.isDebug()) {
                Debug.log("Getting MBeanServer for " +
                    "MBeanServer EJB: " + this +
                    " for domain: " + domain_);
            }
            
            try {
                // The factory is found by reflection: the domain names a class that must itself
                // declare a no-argument getMBeanServer, since getDeclaredMethod does not search
                // superclasses. It is invoked with a null target, so it has to be static. Any
                // failure, from an unknown class to a result that is not an MBeanServer, becomes a
                // RemoteException carrying the cause.
                Class mbeanServerFactoryClass = Class.forName(domain_.getDomainMBeanServerFactory());
                Method factoryMethod = mbeanServerFactoryClass.getDeclaredMethod("getMBeanServer", new Class[] {});
                mbeanServer_ = (MBeanServer)factoryMethod.invoke(null, new Object[] {});
            } catch (Exception e) {
                throw new RemoteException("Error getting MBeanServer for domain: " + domain_, e);
            }
            
            if (Debug.isDebug()) {
                Debug.log("MBeanServer for domain: " + 
                    domain_ + " is: " + 
                    mbeanServer_);
            }
            
            // Set only once the MBeanServer was obtained, so a failed lookup leaves the flag false
            // and the next init call tries again, rebuilding the maps.
            init_ = true;
        } 
    
    }
    
    /**
     * Repeats the reflective lookup that init performs, without touching init_ or the maps; a
     * failure is likewise turned into a RemoteException.
     */
    private final void activateInit() throws RemoteException {
        if (Debug.isDebug()) {
            Debug.log("Getting MBeanServer for " +
                "MBeanServer EJB: " + this +
                " for domain: " + domain_);
        }
        
        try {
            Class mbeanServerFactoryClass = Class.forName(domain_.getDomainMBeanServerFactory());
            Method factoryMethod = mbeanServerFactoryClass.getDeclaredMethod("getMBeanServer", new Class[] {});
            mbeanServer_ = (MBeanServer)factoryMethod.invoke(null, new Object[] {});
        } catch (Exception e) {
            throw new RemoteException("Error getting MBeanServer for domain: " + domain_, e);
        }
        
        if (Debug.isDebug()) {
            Debug.log("MBeanServer for domain: " + 
                domain_ + " is: " + 
                mbeanServer_);
        }
    }
    
    /**
     * Forwards an operation call; the params array goes on as Object[] through array covariance,
     * without copying. Each declared JMX exception is rethrown as the same object after
     * fillInStackTrace, which replaces its recorded stack with one taken here. Anything else, such
     * as a RuntimeMBeanException or a NullPointerException from logging a null name, is wrapped in
     * InternalException.
     */
    public Object invoke(
            ObjectName name, 
            String operationName, 
            Serializable[] params, 
            String[] signature) 
        throws 
            InstanceNotFoundException, 
            MBeanException, 
            ReflectionException, 
            InternalException 
    { 
        Object retVal = null;
        
        try {
            if (Debug.isDebug()) {
                Debug.log("Invoking operation: " + 
                    operationName + " on MBean: " + 
                    name.toString() + " for " + 
                    "MBeanServer EJB: " + this);
            }
            
            retVal = getMBeanServer().invoke(name, operationName, (Object[])params, signature);
        } catch (InstanceNotFoundException e) {
            // An exception thrown from a catch clause is not caught by the later catch (Throwable)
            // of the same try, so these rethrows reach the caller unwrapped.
            throw (InstanceNotFoundException)e.fillInStackTrace();
        } catch (MBeanException e) {
            throw (MBeanException)e.fillInStackTrace();
        } catch (ReflectionException e) {
            throw (ReflectionException)e.fillInStackTrace(); 
        } catch (Throwable t) {
            throw new InternalException(t);
        }
        
        return retVal;
    }
    
    /**
     * Same rethrow-or-wrap pattern as invoke; none of the listed JMX exceptions is a subclass of
     * another, so the order of the catch clauses does not change which one applies.
     */
    public Object getAttribute(
            ObjectName name, 
            String attribute) 
        throws 
            MBeanException, 
            AttributeNotFoundException, 
            InstanceNotFoundException,
            ReflectionException,  
            InternalException 
    {
        Object retVal = null;
        
        try {
            if (Debug.isDebug()) {
                Debug.log("Getting Attribute: " + 
                    attribute + " on MBean: " + 
                    name.toString() + " for " + 
                    "MBeanServer EJB: " + this);
            }
            
            retVal = getMBeanServer().getAttribute(name, attribute);
        } catch (InstanceNotFoundException e) {
            throw (InstanceNotFoundException)e.fillInStackTrace();
        } catch (MBeanException e) {
            throw (MBeanException)e.fillInStackTrace();
        } catch (ReflectionException e) {
            throw (ReflectionException)e.fillInStackTrace();
        } catch (AttributeNotFoundException e) {
            throw (AttributeNotFoundException)e.fillInStackTrace();
        } catch (Throwable t) {
            throw new InternalException(t);
        }
        
        return retVal;
    }
    
    /**
     * Unlike getAttribute, attributes that cannot be read raise no exception; under the JMX API
     * they are simply absent from the returned list, so a caller must compare names to learn what
     * was read.
     */
    public AttributeList getAttributes(
            ObjectName name, 
            String[] attributes) 
        throws 
            InstanceNotFoundException, 
            ReflectionException, 
            InternalException
    { 
        AttributeList retVal = null;
        
        try {
            if (Debug.isDebug()) {
                Debug.log("Getting Attributes: " + 
                    attributes + " on MBean: " + 
                    name.toString() + " for " + 
                    "MBeanServer EJB: " + this);
            }
            
            retVal = getMBeanServer().getAttributes(name, attributes);
        } catch (InstanceNotFoundException e) {
            throw (InstanceNotFoundException)e.fillInStackTrace();
        } catch (ReflectionException e) {
            throw (ReflectionException)e.fillInStackTrace();
        } catch (Throwable t) {
            throw new InternalException(t);
        }
        
        return retVal;
    }
    
    /**
     * Returns nothing; a failed write surfaces as one of the declared exceptions, and anything not
     * listed arrives wrapped in InternalException.
     */
    public void setAttribute(
            ObjectName name, 
            Attribute attribute) 
        throws 
            InstanceNotFoundException, 
            AttributeNotFoundException, 
            InvalidAttributeValueException, 
            MBeanException, 
            ReflectionException, 
            InternalException
    { 
        try {
            if (Debug.isDebug()) {
                Debug.log("Setting Attribute: " + 
                    attribute + " on MBean: " + 
                    name.toString() + " for " + 
                    "MBeanServer EJB: " + this);
            }
            
            getMBeanServer().setAttribute(name, attribute);
        } catch (InstanceNotFoundException e) {
            throw (InstanceNotFoundException)e.fillInStackTrace();
        } catch (MBeanException e) {
            throw (MBeanException)e.fillInStackTrace();
        } catch (ReflectionException e) {
            throw (ReflectionException)e.fillInStackTrace();
        } catch (AttributeNotFoundException e) {
            throw (AttributeNotFoundException)e.fillInStackTrace();
        } catch (InvalidAttributeValueException e) {
            throw (InvalidAttributeValueException)e.fillInStackTrace();
        } catch (Throwable t) {
            throw new InternalException(t);
        }
    }
    
    /**
     * The returned list holds only the attributes the server actually set, so it can be shorter
     * than the input list.
     */
    public AttributeList setAttributes(ObjectName name, AttributeList attributes) 
        throws InstanceNotFoundException, ReflectionException, InternalException 
    {
        AttributeList retVal = null;
        
        try {
            if (Debug.isDebug()) {
                Debug.log("Setting Attributes: " + 
                    attributes + " on MBean: " + 
                    name.toString() + " for " + 
                    "MBeanServer EJB: " + this);
            }
            
            retVal = getMBeanServer().setAttributes(name, attributes);
        } catch (InstanceNotFoundException e) {
            throw (InstanceNotFoundException)e.fillInStackTrace();
        } catch (ReflectionException e) {
            throw (ReflectionException)e.fillInStackTrace();
        } catch (Throwable t) {
            throw new InternalException(t);
        }
        
        return retVal;
    }
    
    /**
     * There is no JMX checked exception to pass through here, so any failure, including a null
     * MBeanServer, becomes InternalException.
     */
    public Integer getMBeanCount() throws InternalException {
        Integer retVal = null;
        
        try {
            retVal = getMBeanServer().getMBeanCount();
        } catch (Throwable t) {
            throw new InternalException(t);
        }
        
        return retVal;
    }
    
    public MBeanInfo getMBeanInfo(ObjectName name) throws InstanceNotFoundException, IntrospectionException, ReflectionException, InternalException 
    { 
        MBeanInfo retVal = null;
        
        try {
            if (Debug.isDebug()) {
                Debug.log("Getting MBeanInfo for MBean: " + 
                    name.toString() + " for " + 
                    "MBeanServer EJB: " + this);
            }
            retVal = getMBeanServer().getMBeanInfo(name);
        } catch (InstanceNotFoundException e) {
            throw (InstanceNotFoundException)e.fillInStackTrace();
        } catch (IntrospectionException e) {
            throw (IntrospectionException)e.fillInStackTrace();
        } catch (ReflectionException e) {
            throw (ReflectionException)e.fillInStackTrace();
        } catch (Throwable t) {
            throw new InternalException(t);
        }
        
        return retVal;
    }
    
    public ObjectInstance getObjectInstance(ObjectName name) throws InstanceNotFoundException, InternalException {
        ObjectInstance retVal = null;
        
        try {
            retVal = getMBeanServer().getObjectInstance(name);
        } catch (InstanceNotFoundException e) {
            throw (InstanceNotFoundException)e.fillInStackTrace();
        } catch (Throwable t) {
            throw new InternalException(t);
        }
        
        return retVal;
    }
    
    public String getDefaultDomain() throws InternalException {
        String retVal = null;
        
        try {
            retVal = getMBeanServer().getDefaultDomain();
        } catch (Throwable t) {
            throw new InternalException(t);
        }
        
        return retVal;
    }
    
    /**
     * An unregistered name raises InstanceNotFoundException instead of returning false.
     */
    public boolean isInstanceOf(ObjectName name, String className) throws InstanceNotFoundException, InternalException {
        boolean retVal = false;
        
        try {
            retVal = getMBeanServer().isInstanceOf(name, className);
        } catch (InstanceNotFoundException e) {
            throw (InstanceNotFoundException)e.fillInStackTrace();
        } catch (Throwable t) {
            throw new InternalException(t);
        }
        
        return retVal;
    }
    
    /**
     * An unknown name gives false rather than an exception, so a name can be checked before calls
     * that would raise InstanceNotFoundException.
     */
    public boolean isRegistered(ObjectName name) throws InternalException {
        boolean retVal = false;
        
        try {
            retVal = getMBeanServer().isRegistered(name);
        } catch (Throwable t) {
            throw new InternalException(t);
        }
        
        return retVal;
    }
    
    /**
     * Unregistering does not touch listenerToMBeanAssociation_, so a tracked listener keeps this
     * name in its set and unregisterAllListeners later tries to detach from it, only logging the
     * failure.
     */
    public void unregisterMBean(ObjectName name) 
        throws 
            InstanceNotFoundException, 
            MBeanRegistrationException,
            InternalException 
    {
        try {
            getMBeanServer().unregisterMBean(name);
        } catch (InstanceNotFoundException e) {
            throw (InstanceNotFoundException)e.fillInStackTrace();
        } catch (MBeanRegistrationException e) {
            throw (MBeanRegistrationException)e.fillInStackTrace();
        } catch (Throwable t) {
            throw new InternalException(t);
        }
    }
    
    /**
     * Under the JMX API a null name and null query select every registered MBean; the set is
     * returned to the caller as the server produced it.
     */
    public Set queryMBeans(ObjectName name, QueryExp query) throws InternalException {
        Set retVal = null;
        
        try {
            retVal = getMBeanServer().queryMBeans(name, query); 
        } catch (Throwable t) {
            throw new InternalException(t);
        }
        
        return retVal;
    }
    
    public Set queryNames(ObjectName name, QueryExp query) throws InternalException {
        Set retVal = null;
        
        try {
            retVal = getMBeanServer().queryNames(name, query); 
        } catch (Throwable t) {
            throw new InternalException(t);
        }
        
        return retVal;
    }
    
    /**
     * Adds a server-side listener that stands for the remote client listener identified by
     * listenerId, so that notifications it receives can be reported back to this bean.
     */
    public void addNotificationListener(ObjectName mbeanName, RemoteListenerId listenerId, NotificationFilter filter, Object handback) 
        throws InternalException, InstanceNotFoundException 
    {
        try {
            if (Debug.isDebug()) {
                Debug.log(
                    "Adding notification listener with id: " + 
                    listenerId + " on " + 
                    "MBean: " + mbeanName.toString() + " for " + 
                    "MBeanServer EJB: " + this + " " + 
                    "filter: " + filter + " " + 
                    "handback object:" + handback);
            }              
            
            // This method never puts into localListenerToRemoteListenerIdAssociation_; that map is
            // filled only through register(). Removal by RemoteListenerId works only for ids that
            // have gone through register().
            // One server-side listener per id, so that a later removal by id finds the listener
            // on every MBean it was added to.
            NotificationListener localListener = localListenerToRemoteListenerIdAssociation_.get(listenerId);
            if (localListener == null) {
                localListener = new ServerSideNotificationListener(this, listenerId);
            }
            
            // Records the MBean under the id so that unregisterAllListeners and the last-MBean
            // check in removeListenerToMBeanAssociation know where this id is registered.
            addListenerToMBeanAssociation(listenerId, mbeanName);
            
            getMBeanServer().addNotificationListener(mbeanName, localListener, filter, handback);
            
        } catch (InstanceNotFoundException e) {
            throw (InstanceNotFoundException)e.fillInStackTrace();
        } catch (Throwable t) {
            throw new InternalException(t);
        }
    }
    
    public void addNotificationListener(ObjectName mbeanName, ObjectName listener, NotificationFilter filter, Object handback) 
    throws InternalException, InstanceNotFoundException 
    {
        
        try {
            if (Debug.isDebug()) {
                Debug.log("Adding notification listener with name: " + 
                    listener.toString() + " on " + 
                    "MBean: " + mbeanName.toString() + " for " + 
                    "MBeanServer EJB: " + this + " " + 
                    "filter: " + filter + " " + 
                    "handback object:" + handback);
            }
            
            // The listener here is itself an MBean named by ObjectName, so nothing is tracked in
            // this bean's maps. The handback is cast to Serializable: null passes the cast, while
            // a non-serializable object fails with ClassCastException, wrapped in
            // InternalException.
            getMBeanServer().addNotificationListener(mbeanName, listener, filter, (Serializable)handback);   
            
        } catch (InstanceNotFoundException e) {
            throw (InstanceNotFoundException)e.fillInStackTrace();
        } catch (Throwable t) {
            throw new InternalException(t);
        }
    }
    
    /**
     * Uses the two-argument JMX removal, which drops every registration of the id's listener on
     * that MBean, whatever filter and handback it was added with.
     */
    public void removeNotificationListener(ObjectName name, RemoteListenerId listenerId) 
        throws 
            InstanceNotFoundException, 
            ListenerNotFoundException, 
            InternalException 
    {
        try {
            if (Debug.isDebug()) {
                Debug.log("Removing notification listener with id: " + listenerId + " " + 
                "from MBean: " + name.toString() + " for MBeanServer EJB: " + this);
            }
            
            NotificationListener localListener = localListenerToRemoteListenerIdAssociation_.get(listenerId);
            
            // An id with no bound listener returns silently, without ListenerNotFoundException.
            // The association is dropped only after the server removal succeeded; if that throws,
            // the bookkeeping stays as it was.
            if (localListener != null) {
                getMBeanServer().removeNotificationListener(name, localListener);
                removeListenerToMBeanAssociation(listenerId, name);
            }
        } catch (InstanceNotFoundException e) {
            throw (InstanceNotFoundException)e.fillInStackTrace();
        } catch (ListenerNotFoundException e) {
            throw (ListenerNotFoundException)e.fillInStackTrace();
        } catch (Throwable t) {
            throw new InternalException(t);
        }
    }
    
    /**
     * Counterpart of the ObjectName add: the call is only forwarded, with no bookkeeping in this
     * bean.
     */
    public void removeNotificationListener(ObjectName name, ObjectName listener) 
        throws 
            InstanceNotFoundException, 
            ListenerNotFoundException, 
            InternalException 
    {
        try {
            if (Debug.isDebug()) {
                Debug.log("Removing notification listener named: " + listener.toString() + " " + 
                "from MBean: " + name.toString () + " for MBeanServer EJB: " + this);
            }
            
            getMBeanServer().removeNotificationListener(name, listener); 
        } catch (InstanceNotFoundException e) {
            throw (InstanceNotFoundException)e.fillInStackTrace();
        } catch (ListenerNotFoundException e) {
            throw (ListenerNotFoundException)e.fillInStackTrace();
        } catch (Throwable t) {
            throw new InternalException(t);
        }
    }
    
    /**
     * The server matches a single registration by listener, filter and handback; afterwards the
     * id's association with the MBean is removed just as in the two-argument form.
     */
    public void removeNotificationListener(
            ObjectName name, 
            RemoteListenerId listenerId, 
            NotificationFilter filter,
            Object handback) 
        throws 
            InstanceNotFoundException, 
            ListenerNotFoundException, 
            InternalException 
    {
        NotificationListener localListener;
        
        try {    
            if (Debug.isDebug()) {
                Debug.log("Removing notification listener named: " + listenerId.toString() + " " +
                "filter: " + filter + " " +
                "handBack: " + handback + " " +
                "from MBean: " + name.toString() + " " +
                "for MBeanServer EJB: " + this);
            }
            
            localListener = localListenerToRemoteListenerIdAssociation_.get(listenerId);
            
            if (localListener != null) {
                getMBeanServer().removeNotificationListener(name, localListener, filter, handback);
                removeListenerToMBeanAssociation(listenerId, name);
            }
            
        } catch (InstanceNotFoundException e) {
            throw (InstanceNotFoundException)e.fillInStackTrace();
        } catch (ListenerNotFoundException e) {
            throw (ListenerNotFoundException)e.fillInStackTrace();
        } catch (Throwable t) {
            throw new InternalException(t);
        }
    }
    
    /**
     * The listener here is the MBean named by nsrInstanceName, so, as with the other ObjectName
     * variants, nothing in this bean's maps changes.
     */
    public void removeNotificationListener(
            ObjectName listenedBeanName, 
            ObjectName nsrInstanceName, 
            NotificationFilter filter,
            Object handback) 
        throws 
            InstanceNotFoundException, 
            ListenerNotFoundException, 
            InternalException 
    {
        try {
            if (Debug.isDebug()) {
                Debug.log("Removing notification listener named: " + nsrInstanceName.toString() + " " +
                "filter: " + filter + " " +
                "handBack: " + handback + " " +
                "from MBean: " + listenedBeanName.toString() + " " +
                "for MBeanServer EJB: " + this);
            }

            getMBeanServer().removeNotificationListener(listenedBeanName, nsrInstanceName, filter, handback);

        } catch (InstanceNotFoundException e) {
            throw (InstanceNotFoundException)e.fillInStackTrace();
        } catch (ListenerNotFoundException e) {
            throw (ListenerNotFoundException)e.fillInStackTrace();
        } catch (Throwable t) {
            throw new InternalException(t);
        }
    }
    
    /**
     * Lists the domains of the MBeans registered in the server, which is unrelated to the Domain
     * object this bean was created for.
     */
    public String[] getDomains() throws InternalException {
        String retVal[] = null;
        
        try {
            retVal = getMBeanServer().getDomains();
        } catch (Throwable t) {
            throw new InternalException(t);
        }
        
        return retVal;
    }
    
    /**
     * Drains the queue: each event is handed out once, in the order it was added, and a call with
     * nothing queued returns an empty list rather than null.
     */
    public List<ServerSideJMXEvent> getEvents() throws InternalException {
        List<ServerSideJMXEvent> retVal = null;
        
        try {
            if (Debug.isDebug()) {
                Debug.log("Retrieving " + events_.size() + 
                    " event(s) for " + 
                    "MBeanServer EJB: " + this);
            }
            
            // Cloning and clearing under the Vector's own lock, the one its add method also takes,
            // means no event reported between the two steps is lost or returned twice. The cast
            // depends on init having created events_ as a Vector.
            synchronized (events_) {
                retVal = (List<ServerSideJMXEvent>)((Vector<ServerSideJMXEvent>)events_).clone();
                events_.clear();
            }
            
        } catch (Throwable t) {
          throw new InternalException(t);
        }
        
        return retVal;
    }
    
    /**
     * Always returns true without touching the MBeanServer or any state, so it tells a caller only
     * that the bean answers.
     */
    public boolean ping() {
        return true;
    }
    
    /**
     * Appends to events_, where the event waits until a getEvents call drains it; events
     * accumulate as long as no client polls.
     */
    public final void reportEvent(ServerSideJMXEvent event) {
        // The logged count is the size read before the add plus one, so with concurrent reports it
        // can differ from the final size.
        if (Debug.isDebug()) {
            Debug.log("Event fired. Total event(s) stored: " + (events_.size() + 1) + " for " +
                "MBeanServer EJB: " + this);
        }
        
        //this is synchronized on events_, so it will be safe to assume
        //that only one thread can access events_ at the same time for read/write.
        events_.add(event);
    }
    
    /**
     * Binds an id to the server-side listener that the RemoteListenerId-based add and remove
     * methods look up.
     */
    public void register(RemoteListenerId listenerId, NotificationListener localListener) {
        if (Debug.isDebug()) {
            Debug.log("Adding server side listener for remote listener with id: " + listenerId + " for " +
                "MBeanServer EJB: " + this);
        }
        
        // Hashtable.put replaces any listener already bound to the id, and a null id or listener
        // raises NullPointerException.
        localListenerToRemoteListenerIdAssociation_.put(listenerId, localListener);
    }
    
    
    /*****************************************
     *  BEGIN PRIVATE METHODS.
     *****************************************/
    
    private final MBeanServer getMBeanServer() {
        return mbeanServer_;
    }
    
    private final void addListenerToMBeanAssociation(RemoteListenerId listenerId, ObjectName name) {
            if (Debug.isDebug()) {
                Debug.log("Adding association between " +
                    "MBean: " + name.toString() + " and listener with id: " + listenerId + " for " +
                    "MBeanServer EJB: " + this);
            }
            
            // Locks the map so the get-then-put below cannot interleave with the removal in
            // removeListenerToMBeanAssociation or the walk in unregisterAllListeners, which lock
            // the same object. Example: adding MBean X then Y for id A gives {A: {X, Y}}; adding X
            // again leaves it unchanged.
            synchronized (listenerToMBeanAssociation_) {
                Set<ObjectName> MBeans = listenerToMBeanAssociation_.get(listenerId);
                
                if (MBeans == null) {
                    MBeans = new HashSet<ObjectName>();
                    MBeans.add(name);
                    listenerToMBeanAssociation_.put(listenerId, MBeans);
                } else if (!MBeans.contains(name)) {
                    MBeans.add(name);
                }
            }
    }
    
    private final void removeListenerToMBeanAssociation(RemoteListenerId listenerId, ObjectName name) {
        if (Debug.isDebug()) {
            Debug.log("Removing association between " +
                "MBean: " + name.toString() + " and listener with id: " + listenerId + " for " +
                "MBeanServer EJB: " + this);
        }
        
        // Example: with {A: {X, Y}}, removing X leaves {A: {Y}}; removing Y then deletes A from
        // both maps, so a later add for A builds a new server-side listener unless register binds
        // one again.
        synchronized (listenerToMBeanAssociation_) {
            Set<ObjectName> MBeans = listenerToMBeanAssociation_.get(listenerId);
            
            //if no MBeans are in the map associated to the listener, or the MBean to remove
            //is not associated with this listener, do nothing, since we don't have anything
            //to remove.
            if (MBeans == null || !MBeans.contains(name)) {
                return;
            } else {
                //if this is the last MBean associated with this listener, than unregister
                //the listener from both hashtable (listenerToMBeanAssociation_ is only
                //needed to keep track of all the MBeans on which a listener has been registered
                //for the purpose of unregistering the listener when removing this bean instance
                //from the container).
                if (MBeans.size() == 1) {
                    listenerToMBeanAssociation_.remove(listenerId);
                    localListenerToRemoteListenerIdAssociation_.remove(listenerId);
                } else {
                    //otherwise, this only removes the name in the set associated with this
                    //listener, while keeping around the remaining MBeans in the set to 
                    //be able to correctly track them. 
                    MBeans.remove(name);
                }
            }
        }
    }
    
    /**
     * Detaches each tracked server-side listener from each MBean recorded for it, one two-argument
     * removal per MBean, which drops all registrations of that listener there at once. Ids with no
     * listener in localListenerToRemoteListenerIdAssociation_ are skipped, and the maps are left
     * filled; ejbRemove nulls them afterwards.
     */
    private final void unregisterAllListeners() {
        if (Debug.isDebug()) {
            Debug.log("Unregistering all listeners for " +
                "MBeanServer EJB: " + this);
        }
        
        // Holding the map's lock keeps adds and removals from changing the sets while they are
        // being iterated.
        synchronized (listenerToMBeanAssociation_) {
            if (listenerToMBeanAssociation_.isEmpty()) {
                return;
            }
            
            Enumeration<RemoteListenerId> listenersId = listenerToMBeanAssociation_.keys();
            
            while (listenersId.hasMoreElements()) {
                RemoteListenerId listenerId = listenersId.nextElement();
                NotificationListener listener = localListenerToRemoteListenerIdAssociation_.get(listenerId);
                if (listener != null) {
                    Set<ObjectName> mbeans = listenerToMBeanAssociation_.get(listenerId);
                    if (mbeans != null) {
                        Iterator<ObjectName> iter = mbeans.iterator();
                        while (iter.hasNext()) {
                            ObjectName mbeanName = iter.next();
                            if (mbeanName != null) {
                                if (Debug.isDebug()) {
                                    Debug.log("Unregistering listener: " + listener + " for " +
                                        "MBean: " + mbeanName + " for " +
                                        "MBeanServer EJB: " + this);
                                }
                                
                                try {
                                    // A failure on one MBean, such as one that is no longer
                                    // registered, is only logged when debug is on, so the loop
                                    // goes on with the remaining MBeans.
                                    getMBeanServer().removeNotificationListener(mbeanName, listener);
                                } catch (Throwable t) {
                                    if (Debug.isDebug()) {
                                        Debug.log(t);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /*****************************************
     *  END PRIVATE METHODS.
     *****************************************/
}

/*
 * Declares the remote calls a client makes on its MBeanServer session bean. Each call mirrors an
 * MBeanServer method and adds InternalException plus the RemoteException that every EJB remote
 * method declares. A listener is given either as the ObjectName of a registered MBean or as a
 * RemoteListenerId. For an id, the server queues the notifications as ServerSideJMXEvents, and the
 * client collects them by polling getEvents. Arguments and results cross the wire, so they must be
 * serializable, which is why invoke takes Serializable parameters.
 */
package oracle.oc4j.admin.jmx.ejb;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Set;

import javax.ejb.EJBObject;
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
import javax.management.NotificationFilter;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

import oracle.oc4j.admin.jmx.shared.RemoteListenerId;
import oracle.oc4j.admin.jmx.shared.exceptions.InternalException;

/**
 * Remote interface of the MBeanServer EJB: the MBeanServer API of one Domain, plus the polling of
 * notifications queued for remote listeners.
 */
public interface MBeanServerEjb extends EJBObject {

    public String test() throws RemoteException;

    public boolean ping() throws RemoteException;

    /**
     * params and signature pair up by index: signature[i] is the class name of params[i], as
     * MBeanServer.invoke expects.
     */
    public Object invoke(ObjectName name, String operationName, Serializable[] params, String[] signature)
        throws InstanceNotFoundException, MBeanException, ReflectionException, InternalException, RemoteException;

    public Object getAttribute(ObjectName name, String attribute)
        throws MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException,
            InternalException, RemoteException;

    /**
     * As in the MBeanServer contract, attributes that cannot be read are left out of the returned
     * list rather than raising an exception, so compare its size with the request.
     */
    public AttributeList getAttributes(ObjectName name, String[] attributes)
        throws InstanceNotFoundException, ReflectionException, InternalException, RemoteException;

    public void setAttribute(ObjectName name, Attribute attribute)
        throws InstanceNotFoundException, AttributeNotFoundException, InvalidAttributeValueException,
            MBeanException, ReflectionException, InternalException, RemoteException;

    /**
     * Likewise returns only the attributes actually set, each with the value it now has.
     */
    public AttributeList setAttributes(ObjectName name, AttributeList attributes)
        throws InstanceNotFoundException, ReflectionException, InternalException, RemoteException;

    /**
     * Integer rather than int, matching the MBeanServer interface.
     */
    public Integer getMBeanCount() throws InternalException, RemoteException;

    public MBeanInfo getMBeanInfo(ObjectName name)
        throws InstanceNotFoundException, IntrospectionException, ReflectionException, InternalException,
            RemoteException;

    public ObjectInstance getObjectInstance(ObjectName name)
        throws InstanceNotFoundException, InternalException, RemoteException;

    public String getDefaultDomain() throws InternalException, RemoteException;

    public String[] getDomains() throws InternalException, RemoteException;

    public boolean isInstanceOf(ObjectName name, String className)
        throws InstanceNotFoundException, InternalException, RemoteException;

    public boolean isRegistered(ObjectName name) throws InternalException, RemoteException;

    public void unregisterMBean(ObjectName name)
        throws InstanceNotFoundException, MBeanRegistrationException, InternalException, RemoteException;

    /**
     * Under the MBeanServer rules, a null name or query matches every MBean. The Set holds
     * ObjectInstance elements here and ObjectName elements in queryNames.
     */
    public Set queryMBeans(ObjectName name, QueryExp query) throws InternalException, RemoteException;

    public Set queryNames(ObjectName name, QueryExp query) throws InternalException, RemoteException;

    /**
     * The remote listener cannot be called back directly, so its id stands for it. Notifications
     * for it are queued with that id and this handback until getEvents hands them over.
     */
    public void addNotificationListener(ObjectName mbeanName, RemoteListenerId listenerId,
            NotificationFilter filter, Object handback)
        throws InternalException, InstanceNotFoundException, RemoteException;

    /**
     * Here the listener is an MBean registered in the same MBeanServer, which receives
     * notifications there directly rather than through the event queue.
     */
    public void addNotificationListener(ObjectName mbeanName, ObjectName listener,
            NotificationFilter filter, Object handback)
        throws InternalException, InstanceNotFoundException, RemoteException;

    /**
     * Mirrors the MBeanServer two-argument form, which removes every registration of the listener
     * whatever filter and handback it was added with.
     */
    public void removeNotificationListener(ObjectName name, ObjectName listener)
        throws InstanceNotFoundException, ListenerNotFoundException, InternalException, RemoteException;

    public void removeNotificationListener(ObjectName name, RemoteListenerId listenerId)
        throws InstanceNotFoundException, ListenerNotFoundException, InternalException, RemoteException;

    /**
     * Mirrors the four-argument MBeanServer form, which removes only the registration made with
     * this same filter and handback.
     */
    public void removeNotificationListener(ObjectName name, RemoteListenerId listenerId,
            NotificationFilter filter, Object handback)
        throws InstanceNotFoundException, ListenerNotFoundException, InternalException, RemoteException;

    /**
     * Counterpart of the addNotificationListener that takes an ObjectName listener, matched by
     * filter and handback.
     */
    public void removeNotificationListener(ObjectName listenedBeanName, ObjectName nsrInstanceName,
            NotificationFilter filter, Object handback)
        throws InstanceNotFoundException, ListenerNotFoundException, InternalException, RemoteException;

    /**
     * Returns the ServerSideJMXEvents queued since the last call and empties the queue.
     */
    public List getEvents() throws InternalException, RemoteException;
}

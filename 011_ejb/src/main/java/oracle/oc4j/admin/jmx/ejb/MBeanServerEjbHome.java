package oracle.oc4j.admin.jmx.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

import oracle.oc4j.admin.jmx.shared.Domain;

/**
 * Remote home of the MBeanServer EJB: one bean per client session, bound to one Domain.
 */
public interface MBeanServerEjbHome extends EJBHome {

    public MBeanServerEjb create(Domain domain) throws CreateException, RemoteException;
}

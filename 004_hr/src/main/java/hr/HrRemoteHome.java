/*
 * Remote home whose create returns an HrRemote for the HR session bean.
 */
package hr;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface HrRemoteHome extends EJBHome {
	public HrRemote create() throws CreateException, RemoteException;
}

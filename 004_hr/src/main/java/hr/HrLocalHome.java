/*
 * Local home that gives callers HrLocal instances of the HR session bean.
 */
package hr;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface HrLocalHome extends EJBLocalHome {
	public HrLocal create() throws CreateException;
}

/*
 * Local home that creates phone entities from a Phone and finds them by key, by number, or all at
 * once.
 */
package hr;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface PhoneLocalHome extends EJBLocalHome {
	PhoneLocal create(Phone phone) throws CreateException;

	PhoneLocal findByPrimaryKey(Object pk) throws FinderException;

	PhoneLocal findByPhoneNo(String no) throws FinderException;

	Collection findAll() throws FinderException;
}

/*
 * Local client view exposing the phone number and type accessors.
 */
package hr;

import javax.ejb.EJBLocalObject;

public interface PhoneLocal extends EJBLocalObject {
	String getPhoneNo();

	void setPhoneNo(String no);

	String getPhoneType();

	void setPhoneType(String ty);
}

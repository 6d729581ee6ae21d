/*
 * Container-managed persistent phone entity whose number and type accessors the EJB container
 * implements. ejbCreate copies both values from a Phone, and the other lifecycle callbacks do
 * nothing.
 */
package hr;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

public abstract class PhoneBean implements EntityBean {
	private EntityContext ectx;

	public PhoneBean() {
	}

	// CMP fields
	public abstract String getPhoneNo();

	public abstract void setPhoneNo(String no);

	public abstract String getPhoneType();

	public abstract void setPhoneType(String ty);

	// bean methods
	public Object ejbCreate(Phone phone) throws CreateException {
		this.setPhoneNo(phone.getPhoneNo());
		this.setPhoneType(phone.getPhoneType());
		// A CMP ejbCreate returns null, and the container supplies the primary key.
		return null;
	}

	public void ejbPostCreate(Phone phone) throws CreateException {

	}

	public void ejbStore() {
	}

	public void ejbLoad() {
	}

	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void setEntityContext(EntityContext ctx) {
		this.ectx = ctx;
	}

	public void unsetEntityContext() {
		this.ectx = null;
	}
}

package hr;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

/**
 * Container-managed address entity, owned by one employee. Its key is left to the container
 * (AddressLocalHome finds by Object).
 */
public abstract class AddressBean implements EntityBean {
   private EntityContext ectx;

   public AddressBean() {
   }

   public abstract String getStreet();
   public abstract void setStreet(String street);
   public abstract String getCity();
   public abstract void setCity(String city);
   public abstract String getState();
   public abstract void setState(String state);
   public abstract String getZip();
   public abstract void setZip(String zip);

   public Object ejbCreate(Address address)
      throws CreateException {
      setStreet(address.getStreet());
      setCity(address.getCity());
      setState(address.getState());
      setZip(address.getZip());
      // The container generates the key, so this method returns null.
      return null;
   }

   public void ejbPostCreate(Address address)
      throws CreateException { }

   public void ejbStore() { }

   public void ejbLoad() { }

   public void ejbRemove() { }

   public void ejbActivate() { }

   public void ejbPassivate() { }

   public void setEntityContext(EntityContext ectx) {
      this.ectx = ectx;
   }

   public void unsetEntityContext() {
      this.ectx = null;
   }
}

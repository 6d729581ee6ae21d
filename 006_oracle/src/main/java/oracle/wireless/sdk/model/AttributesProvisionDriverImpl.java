package oracle.wireless.sdk.model;

import java.util.Iterator;

import oracle.panama.model.RtDevice;

/**
 * Provisions a runtime device: each attribute the metadata marks dynamic is set by the HTTP
 * header provider.
 */
public class AttributesProvisionDriverImpl {
  private static final AttributesProvisionDriverImpl instance = new AttributesProvisionDriverImpl();

  private final AttributesProvider httpProvider = new AttributesProviderHttpImpl();

  public static AttributesProvisionDriverImpl getInstance() {
    return instance;
  }

  public void provision(AttributesProvisionContext ctxt, RtDevice rtDevice) {
    for (Iterator it = DeliveryContextMetaDataImpl.getInstance().getDynamicAttributes(); it.hasNext();) {
      httpProvider.provision(ctxt, rtDevice, (DeliveryContextAttributeMetaData) it.next());
    }
  }
}

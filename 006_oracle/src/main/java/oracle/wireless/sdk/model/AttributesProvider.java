package oracle.wireless.sdk.model;

import oracle.panama.model.RtDevice;

/**
 * Sets one delivery context attribute of a runtime device from what the request tells.
 */
public interface AttributesProvider {
  public void provision(AttributesProvisionContext ctxt, RtDevice rtDevice,
                        DeliveryContextAttributeMetaData dcamd);
}

package oracle.wireless.sdk.model;

import javax.servlet.http.HttpServletRequest;

/**
 * What attribute providers read: the request of the device.
 */
public interface AttributesProvisionContext {
  public HttpServletRequest getRequest();
}

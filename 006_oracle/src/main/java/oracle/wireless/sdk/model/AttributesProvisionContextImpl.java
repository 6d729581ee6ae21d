/*
 * Holds the one request that attribute providers read while provisioning a device; it is set at
 * construction and never replaced.
 */
package oracle.wireless.sdk.model;

import javax.servlet.http.HttpServletRequest;

/**
 * The provisioning context of one request.
 */
public class AttributesProvisionContextImpl implements AttributesProvisionContext {
  private final HttpServletRequest request;

  public AttributesProvisionContextImpl(HttpServletRequest request) {
    this.request = request;
  }

  public HttpServletRequest getRequest() {
    return request;
  }
}

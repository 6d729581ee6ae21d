// Stand-in for the app server's com.evermind.server.ejb.deployment.XMLJEMDeploymentConfig: the event
// engine's deployment entry of one bean.
package com.evermind.server.ejb.deployment;

public class XMLJEMDeploymentConfig {
  private final BeanDescriptor beanDescriptor;

  public XMLJEMDeploymentConfig(BeanDescriptor beanDescriptor) { this.beanDescriptor = beanDescriptor; }

  public BeanDescriptor getBeanDescriptor() { return beanDescriptor; }
}

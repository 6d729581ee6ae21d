// Stand-in for the app server's com.evermind.server.ejb.deployment.BeanDescriptor: a deployed bean's
// implementation class.
package com.evermind.server.ejb.deployment;

public class BeanDescriptor {
  private final Class ejbClass;

  public BeanDescriptor(Class ejbClass) { this.ejbClass = ejbClass; }

  public Class getEJBClass() { return ejbClass; }
}

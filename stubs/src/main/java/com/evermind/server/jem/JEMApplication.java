// Stand-in for the app server's com.evermind.server.jem.JEMApplication: the deployed application as the
// event engine sees it. Beans are deployed with deploy(); a bean runs as its run-as user, or as the
// pushing user when it names none.
package com.evermind.server.jem;

import com.evermind.security.User;
import com.evermind.server.ejb.deployment.BeanDescriptor;
import com.evermind.server.ejb.deployment.XMLJEMDeploymentConfig;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JEMApplication {
  private static class Bean {
    final XMLJEMDeploymentConfig config;
    final String runAs;

    Bean(Class ejbClass, String runAs) {
      this.config = new XMLJEMDeploymentConfig(new BeanDescriptor(ejbClass));
      this.runAs = runAs;
    }
  }

  private final Map<String, Bean> beans = new ConcurrentHashMap<>();

  /** Deploys bean ejbName of jar ejbJarName (jar may be null); runAs null runs it as the pushing user. */
  public void deploy(String ejbJarName, String ejbName, Class ejbClass, String runAs) {
    beans.put(key(ejbJarName, ejbName), new Bean(ejbClass, runAs));
  }

  private Bean bean(String ejbJarName, String ejbName) {
    Bean b = beans.get(key(ejbJarName, ejbName));
    return b != null ? b : beans.get(key(null, ejbName));
  }

  private static String key(String jar, String ejb) { return (jar == null ? "" : jar) + "/" + ejb; }

  /** The user the bean runs as for the pushing user, or null when the bean is not deployed here. */
  public User findRunAsUser(String ejbJarName, String ejbName, String methodName, String pusher, boolean check) {
    Bean b = bean(ejbJarName, ejbName);
    if (b == null || pusher == null) return null;
    return new User(b.runAs != null ? b.runAs : pusher);
  }

  /** The identity chain of a call into the bean: the pusher, then the bean's run-as user if any. */
  public Object findJEMSecurityIdentity(String ejbJarName, String ejbName, String methodName, String pusher,
                                        boolean check) {
    Bean b = bean(ejbJarName, ejbName);
    if (b == null || pusher == null) return null;
    List<String> chain = new ArrayList<>();
    chain.add(pusher);
    if (b.runAs != null && !b.runAs.equals(pusher)) chain.add(b.runAs);
    return new JEMSecurityIdentity(chain);
  }

  public Object findJEMDeploymentDescriptor(String ejbJarName, String ejbName, String methodName) {
    Bean b = bean(ejbJarName, ejbName);
    return b == null ? null : b.config;
  }
}

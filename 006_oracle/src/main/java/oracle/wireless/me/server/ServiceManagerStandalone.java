/*
 * Offers service-management queries and a command-line tool on top of Repository and the current
 * ModeSupport. Query methods turn Repository's Vectors into arrays, replacing a null answer with
 * an empty array, and use "DEFAULT" when no namespace is given. RegisteredService objects are
 * built fresh by ModeSupport.createRegisteredService. main reads an action from its first argument
 * (removeservice, listservices, generatestub or testregservice), prints results with localized
 * messages from J2MEUtil and then calls System.exit(0).
 */
package oracle.wireless.me.server;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

public class ServiceManagerStandalone {

  private static volatile ServiceManagerStandalone instance = null;
  //Cached class object used as the lock for lazy initialization of the instance.
  static Class serviceManagerStandaloneClass;

  /**
   * Protected, so code outside this package and its subclasses gets instances only through
   * getStandaloneInstance.
   */
  protected ServiceManagerStandalone() {
  }

  /**
   * Uses double-checked locking on the class object, and instance is volatile so other threads see
   * the object only once it is fully constructed.
   */
  public static ServiceManagerStandalone getStandaloneInstance() {
    if (instance == null) {
      Class lockClass = serviceManagerStandaloneClass == null 
                        ? (serviceManagerStandaloneClass = classForName("oracle.wireless.me.server.ServiceManagerStandalone"))
                        : serviceManagerStandaloneClass;
      synchronized (lockClass) {
        if (instance == null) {
          instance = new ServiceManagerStandalone();
        }
      }
    }
    return instance;
  }
  
  public RegisteredService[] getRegisteredServices() {
    return getRegisteredServices("DEFAULT");
  }
  
  /**
   * A namespace that Repository doesn't know yields null from getServiceNames and so an empty
   * array here. Each name gets a new RegisteredService object on every call.
   */
  public RegisteredService[] getRegisteredServices(String namespace) {
    Vector serviceNames = Repository.getInstance().getServiceNames(namespace);
    Vector regServices = new Vector();
    RegisteredService[] regServArr = new RegisteredService[0];

    if (serviceNames != null) {
      Enumeration servNames = serviceNames.elements();
      while (servNames.hasMoreElements()) {
        String servName = (String) servNames.nextElement();
        RegisteredService regServ = J2MEUtil.getModeSupportObject().createRegisteredService(servName, namespace);
        regServices.addElement(regServ);
      }
      regServArr = new RegisteredService[regServices.size()];
      regServices.copyInto(regServArr);
    }
    return regServArr;
  }
  
  /**
   * Collects the services of every namespace, in the order getNamespaces returns them. With no
   * services the empty array is returned without copying.
   */
  public RegisteredService[] getAllRegisteredServices() {
    Vector regServicesVec  = new Vector();
    String[] namespaces     = getNamespaces();
   
      for (int i=0; i<namespaces.length;i++) {
         RegisteredService [] regServicesArr = getRegisteredServices(namespaces[i]);
         regServicesVec.addAll(Arrays.asList(regServicesArr)); 
      }
    RegisteredService [] allRegServArr = new RegisteredService[regServicesVec.size()];
    if ( allRegServArr.length > 0)
      regServicesVec.copyInto(allRegServArr); 
    return  allRegServArr;
  }


  
  public String[] getServiceNames() {
    return getServiceNames("DEFAULT");
  }
  
  public String[] getServiceNames(String namespace) {
    // A null result from Repository, for example for an unknown namespace, becomes an empty array.
    Vector names = Repository.getInstance().getServiceNames(namespace);
    String[] ret = new String[0];
    if (names != null) {
      ret = new String[names.size()];
      names.copyInto(ret);
    }
    return ret;
  }

  public String[] getNamespaces() {
    // Repository returns null when loading failed, and that becomes an empty array.
    Vector names = Repository.getInstance().getNamespaces();
    String[] ret = new String[0];
    if (names != null) {
      ret = new String[names.size()];
      names.copyInto(ret);
    }
    return ret;
  }

  public RegisteredService lookupRegisteredService(String serviceName) {
    return lookupRegisteredService("DEFAULT", serviceName);
  }

  /**
   * Returns null whenever Repository reports the service as unknown, which includes the case where
   * the lookup itself failed.
   */
  public RegisteredService lookupRegisteredService(String namespace, String serviceName) {
    if (Repository.getInstance().serviceValid(namespace, serviceName)) {
      return J2MEUtil.getModeSupportObject().createRegisteredService(serviceName, namespace);
    } else {
      return null;
    }
  }
  
  public boolean serviceValid(String serviceName) {
    return serviceValid("DEFAULT", serviceName);
  }

  public boolean serviceValid(String namespace, String serviceName) {
    return Repository.getInstance().serviceValid(namespace, serviceName);
  }
  
  /**
   * Passes the namespace, service name and registered-with value of the given object to
   * ModeSupport, which performs the removal and reports success.
   */
  public boolean removeService(RegisteredService regService) throws ServiceManagerException {
      return J2MEUtil.getModeSupportObject().removeService(regService.getNamespace(),
                                                           regService.getServiceName(),
                                                           regService.getRegisteredWith());
  }

  public static void main(String[] argv) {
    ServiceManagerStandalone sm = ServiceManagerStandalone.getStandaloneInstance();
    String action;

    // With no arguments the tool lists services.
    if (argv.length < 1) {
      action = "listservices";
      System.out.println(J2MEUtil.messages.getString("received.no.arg.using.colon") + " " + action);
    } else {
      action = argv[0];
      System.out.println(J2MEUtil.messages.getString("received.arg.colon") + " " + action);
    }
    try {
      // removeservice and testregservice are matched ignoring case, but listservices and
      // generatestub must match exactly.
      if (action.equalsIgnoreCase("removeservice")) {
        String usage = J2MEUtil.messages.getString("usage.colon") + " ServiceManager removeservice [<" +
                       J2MEUtil.messages.getString("namespace.lc") + ">.]<" +
                       J2MEUtil.messages.getString("service.name.lc") + ">";
        if (argv.length < 2) {
          System.out.println(usage);
        } else {
          String serviceName = argv[1];
          String namespace   = null;
          // Splits at the first dot. "weather.Forecast" gives namespace weather and service
          // Forecast, "a.b.c" gives namespace a and service b.c, and ".Forecast" gives an empty
          // namespace that is replaced by DEFAULT.
          int dotIndex   = serviceName.indexOf(".");
          if (dotIndex != -1) {
            namespace      = serviceName.substring(0, dotIndex);
            serviceName    = serviceName.substring(dotIndex+1);
          }
          if ((namespace == null) || (namespace.trim().length() < 1)) {
            namespace = "DEFAULT";
          }
          System.out.println(J2MEUtil.messages.getString("removing.service") + " " +
                             J2MEUtil.messages.getString("service.colon") + " " + serviceName + " " +
                             J2MEUtil.messages.getString("namespace.colon") + " " + namespace);

          // A null lookup means the service is unknown in that namespace, so nothing is removed.
          RegisteredService regService = sm.lookupRegisteredService(namespace, serviceName);
          if (regService != null) {
            // A ServiceManagerException thrown here is caught by the outer handler, which prints
            // its class and message.
            boolean removed = sm.removeService(regService);
            if (removed) {
              System.out.println(J2MEUtil.messages.getString("service.removed.colon") + " " + serviceName);
            } else {
              System.out.println(J2MEUtil.messages.getString("service.remove.failed.colon") + " " + serviceName);
            }
          } else {
              System.out.println(J2MEUtil.messages.getString("service.not.found") + " " +
                                 J2MEUtil.messages.getString("service.colon") + " " + serviceName + " " +
                                 J2MEUtil.messages.getString("namespace.colon") + " " + namespace);
          }
        }

      } else if (action.equals("listservices")) {
        String usage = J2MEUtil.messages.getString("usage.colon") + " ServiceManager listservices";
        // A failure during listing prints a message and moves on to the exit.
        try {
          System.out.println(J2MEUtil.messages.getString("registered.services.are.colon"));
          String[] namespaces = sm.getNamespaces();
          for (int h = 0; h < namespaces.length; h++) {
            System.out.println("NAMESPACE: " + namespaces[h]);
            String[] services = sm.getServiceNames(namespaces[h]);
            for (int i = 0; i < services.length; i++) {
              System.out.println("  " + services[i]);
            }
          }
        } catch (Exception e) {
            System.out.println(J2MEUtil.messages.getString("service.list.failed.colon") + " " +
                               e.getLocalizedMessage());
        }

      } else if (action.equals("generatestub")) {
        String usage = J2MEUtil.messages.getString("usage.colon") + " ServiceManager generatestub [<" +
                       J2MEUtil.messages.getString("namespace.lc") + ">.]<" +
                       J2MEUtil.messages.getString("service.name.lc") + "> [<" +
                       J2MEUtil.messages.getString("directory.lc") + "> [<" +
                       J2MEUtil.messages.getString("stub.name.lc") + ">]]";
        if (argv.length < 2) {
          System.out.println(usage);
        } else {
          try {
            String serviceName = argv[1];
            String outputDir   = null;
            String namespace   = null;
            String stubName    = null;
            // The optional third and fourth arguments are the output directory and the stub name.
            if (argv.length > 2) {
              outputDir = argv[2];
            }
            if (argv.length > 3) {
              stubName = argv[3];
            }
            int dotIndex   = serviceName.indexOf(".");
            if (dotIndex != -1) {
              namespace      = serviceName.substring(0, dotIndex);
              serviceName    = serviceName.substring(dotIndex+1);
            }
            if ((namespace == null) || (namespace.trim().length() < 1)) {
              namespace = "DEFAULT";
            }

            // A blank directory falls back to the user.dir property, and if that is also blank, to
            // the current directory ".".
            if ((outputDir == null) || (outputDir.trim().length() == 0)) {
              outputDir = System.getProperty("user.dir");
            }
            if ((outputDir == null) || (outputDir.trim().length() == 0)) {
              outputDir = ".";
            }

            System.out.println(J2MEUtil.messages.getString("generating.stub.dir.colon") + " " + outputDir + " " +
                               J2MEUtil.messages.getString("service.colon") + " " + serviceName + " " + J2MEUtil.messages.getString("namespace.colon") + " " + namespace + " ");
            RegisteredService regService = sm.lookupRegisteredService(namespace, serviceName);
            if (regService != null) {
              // A blank stub name is replaced by the service's generated stub class name, and the
              // printed file name adds ".java" to it.
              if ((stubName == null) || (stubName.trim().length() == 0)) {
                stubName = regService.getGeneratedStubClassName();
              }
              regService.generateNamedStub(outputDir, stubName);
              System.out.println(J2MEUtil.messages.getString("generated.stub.dir.colon") + " " + outputDir + " " +
                                 J2MEUtil.messages.getString("stub.name.colon") + " " + stubName + ".java");
            } else {
              System.out.println(J2MEUtil.messages.getString("service.not.found.colon") + " " + serviceName);
            }
          } catch (Exception e) {
            System.out.println(J2MEUtil.messages.getString("generation.failed.colon") + " " + e.getLocalizedMessage());
          }
        }
      } else if (action.equalsIgnoreCase("testregservice")) {
        // Uses the fixed service TestWebService in DEFAULT and prints each operation with its
        // input and output types, then the class, class path and registered-with values.
        String serviceName = "TestWebService";
        System.out.println("Testing RegisteredService with: "+serviceName);
        RegisteredService regService = sm.lookupRegisteredService("DEFAULT" , serviceName);
        if (regService != null) {
          Vector opers = regService.getOperationNames();
          Enumeration opersEnum = opers.elements();
          while (opersEnum.hasMoreElements()) {
            String operation = (String) opersEnum.nextElement();
            System.out.println("Operation is: "+operation);
            Vector inputTypes = regService.getInputTypes(operation);
            String outputType = regService.getOutputType(operation);
            // If getInputTypes returns null, the NullPointerException here is caught by the outer
            // handler.
            Enumeration inTypes = inputTypes.elements();
            while (inTypes.hasMoreElements()) {
              System.out.println("  Input type is: "+(String) inTypes.nextElement());
            }
            System.out.println("  Output type is: "+outputType);
          }
          System.out.println("Class is: "+regService.getClassName());
          System.out.println("Classpath is: "+regService.getClassPath());
          System.out.println("Registered with is: "+regService.getRegisteredWith());
        } else {
          System.out.println("Registered service: "+serviceName+" not found in default namespace.");
        }
      } else {
        System.out.println(J2MEUtil.messages.getString("unrecognized.action.colon") + " " + action);
      }
    } catch (Exception e) {
      // Catches any exception thrown by an action and prints its class name and localized message.
      System.out.println(J2MEUtil.messages.getString("caught.exception.colon") + " " + e.getClass().getName() + " - " +
                         e.getLocalizedMessage());
    }
    // The exit status is 0 whether the action succeeded, failed or was not recognized.
    System.exit(0);
  }
  
  /**
   * Wraps ClassNotFoundException in NoClassDefFoundError so the lookup can run inside the
   * lazy-initialization expression.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}

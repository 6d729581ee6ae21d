/*
 * Parses the service repository description from ServiceRepository into nested hashtables and
 * answers lookups from them. load puts an XML declaration in front of the description, parses it
 * with a DOM parser and builds a namespace → service → table nesting. In that table each operation
 * name maps to a table holding "input" (a Vector of type strings) and "output" (a String), and
 * three extra keys per service end in .class, .classpath and .registered. Each query method first
 * loads on demand if no table is present, then walks the nesting. A missing level surfaces as an
 * exception, which is logged and turned into null or false.
 */
package oracle.wireless.me.server;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Repository {

  /**
   * Replaced as a whole by load and never changed in place, so readers that don't lock see either
   * the old table or the complete new one.
   */
  private volatile Hashtable   repository = null;
  private static volatile Repository instance = null;

  private Repository() {
    // The first load asks ServiceRepository for a refreshed description, while on-demand reloads
    // from the query methods pass false.
    load(true);
  }

  //Cached class object used as the lock for lazy initialization of the instance.
  static Class repositoryClass;
  
  static Repository getInstance() {
    if (instance == null) {
      Class lockClass = repositoryClass == null 
                      ? (repositoryClass = classForName("oracle.wireless.me.server.Repository"))
                      : repositoryClass;
      synchronized (lockClass) {
        if (instance == null) {
          instance = new Repository();
        }
      }
    }
    return instance;
  }
  
  /**
   * Synchronized so that two loads never run at the same time.
   */
  synchronized void load(boolean refresh) {
    try {
      StringBuffer servRepBuf = new StringBuffer(ServiceRepository.getInstance().getRepositoryDescription(refresh));
      servRepBuf.insert(0, "<?xml version=\"1.0\" ?>\n");
      StringReader reader = new StringReader(servRepBuf.toString());
      DOMParser xmlparser = new DOMParser();
      xmlparser.setPreserveWhitespace(false);
      xmlparser.parse(reader);
      XMLDocument doc = xmlparser.getDocument();
      Element docElement = doc.getDocumentElement();
      // getElementsByTagName matches every descendant element with that tag, not only direct
      // children.
      NodeList namespaceNodes = docElement.getElementsByTagName("namespace");
      // The field gets the new table only after every namespace is added to it.
      Hashtable table = new Hashtable();
      ModeSupport modeSupport = J2MEUtil.getModeSupportObject();
      for (int h = 0; h < namespaceNodes.getLength(); h++) {
        Element namespaceElement = (Element) namespaceNodes.item(h);
        String namespace = namespaceElement.getAttribute("name");
        NodeList serviceNodes = namespaceElement.getElementsByTagName("service");
        Hashtable serviceHash = new Hashtable();
        for (int i = 0; i < serviceNodes.getLength(); i++) {
          Element servElement = (Element) serviceNodes.item(i);
          String serviceName = servElement.getAttribute("name");
          NodeList operationNodes = servElement.getElementsByTagName("operation");
          Hashtable operHash = new Hashtable();
          for (int j = 0; j < operationNodes.getLength(); j++) {
            Element operationElement = (Element) operationNodes.item(j);
            NodeList inputNodes = operationElement.getElementsByTagName("input");
            NodeList outputNodes = operationElement.getElementsByTagName("output");
            Vector inputTypes = new Vector();
            for (int k = 0; k < inputNodes.getLength(); k++) {
              Element inputElement = (Element) inputNodes.item(k);
              inputTypes.addElement(inputElement.getAttribute("type"));
            }
            // Only the first output element is read. An operation without one makes item return
            // null, and the resulting exception ends the whole load, so the field keeps its
            // previous table.
            Element outputElement = (Element) outputNodes.item(0);
            String outputType = outputElement.getAttribute("type");
            Hashtable inoutHash = new Hashtable();
            inoutHash.put("input", inputTypes);
            inoutHash.put("output", outputType);
            String operationName = operationElement.getAttribute("name");
            // A repeated operation name within a service replaces the earlier entry.
            operHash.put(operationName, inoutHash);
          }
          // Service-level values share the table with the operations under suffixed keys, for
          // example "Weather.class" for a service named Weather. getOperationNames filters these
          // keys out.
          operHash.put(serviceName + ".class", servElement.getAttribute("class"));
          String classpath = servElement.getAttribute("classpath");
          // The current ModeSupport rewrites the class path for the given namespace before it is
          // stored.
          classpath = modeSupport.correctClassPath(classpath, namespace);
          operHash.put(serviceName + ".classpath", classpath);
          operHash.put(serviceName + ".registered", servElement.getAttribute("registered"));
          serviceHash.put(serviceName, operHash);
        }
        table.put(namespace, serviceHash);
      }
      // Assigned only after every namespace is parsed. On failure the field keeps its old value,
      // which is null after a failed first load, so the query methods retry with load(false).
      repository = table;
    } catch (Exception e) {
        J2MEProxyServerLog.getInstance().LogException2("Repository", "load", e);
        e.printStackTrace(System.err);
    }
  }
  
  // Public methods:
  public Vector getInputTypes(String namespace, String serviceName, String operationName) {
    // If this load also fails, repository is still null, and the resulting NullPointerException is
    // caught below, giving null.
    if (repository == null) {
      load(false);
    }
    try {
      // For example, ("DEFAULT", "Weather", "getTemp") walks the DEFAULT namespace, then the
      // Weather service, then the getTemp operation, and returns its "input" Vector.
      return (Vector) ((Hashtable) ((Hashtable) ((Hashtable) repository.get(namespace)).get(serviceName)).get(operationName)).get("input");
    } catch (Exception e) {
        J2MEProxyServerLog.getInstance().LogException2("Repository", "getInputTypes", e);
        return null;
    }
  }

  public String getOutputType(String namespace, String serviceName, String operationName) {
    if (repository == null) {
      load(false);
    }
    try {
      return (String) ((Hashtable) ((Hashtable) ((Hashtable) repository.get(namespace)).get(serviceName)).get(operationName)).get("output");
    } catch (Exception e) {
        J2MEProxyServerLog.getInstance().LogException2("Repository", "getOutputType", e);
        return null;
    }
  }

  public String getClassName(String namespace, String serviceName) {
    if (repository == null) {
      load(false);
    }
    try {
      // The class name is stored under the service name plus ".class", in the same table as the
      // operations.
      return (String) ((Hashtable) ((Hashtable) repository.get(namespace)).get(serviceName)).get(serviceName + ".class");
    } catch (Exception e) {
        J2MEProxyServerLog.getInstance().LogException2("Repository", "getClassName", e);
        return null;
    }
  }

  public String getClassPath(String namespace, String serviceName) {
    if (repository == null) {
      load(false);
    }
    try {
      return (String) ((Hashtable) ((Hashtable) repository.get(namespace)).get(serviceName)).get(serviceName + ".classpath");
    } catch (Exception e) {
        J2MEProxyServerLog.getInstance().LogException2("Repository", "getClassPath", e);
        return null;
    }
  }

  public String getRegisteredWith(String namespace, String serviceName) {
    if (repository == null) {
      load(false);
    }
    try {
      return (String) ((Hashtable) ((Hashtable) repository.get(namespace)).get(serviceName)).get(serviceName + ".registered");
    } catch (Exception e) {
        J2MEProxyServerLog.getInstance().LogException2("Repository", "getRegisteredWith", e);
        return null;
    }
  }

  public boolean serviceValid(String namespace, String serviceName) {
    if (repository == null) {
      load(false);
    }
    try {
      // An unknown namespace makes get return null, and the exception from containsKey is caught,
      // giving false.
      return ((Hashtable) repository.get(namespace)).containsKey(serviceName);
    } catch (Exception e) {
        J2MEProxyServerLog.getInstance().LogException2("Repository", "serviceValid", e);
        return false;
    }
  }

  public boolean operationValid(String namespace, String serviceName, String operationName) {
    if (repository == null) {
      load(false);
    }
    try {
      return ((Hashtable) ((Hashtable) repository.get(namespace)).get(serviceName)).containsKey(operationName);
    } catch (Exception e) {
        J2MEProxyServerLog.getInstance().LogException2("Repository", "operationValid", e);
        return false;
    }
  }

  public Vector getServiceNames(String namespace) {
    if (repository == null) {
      load(false);
    }
    try {
      Vector ret = new Vector();
      // Hashtable key order is unspecified, so callers get the names in no particular order.
      Enumeration keys = ((Hashtable) repository.get(namespace)).keys();
      while (keys.hasMoreElements()) {
        ret.addElement(keys.nextElement());
      }
      return ret;
    } catch (Exception e) {
        J2MEProxyServerLog.getInstance().LogException2("Repository", "getServiceNames", e);
        return null;
    }
  }

  public Vector getNamespaces() {
    if (repository == null) {
      load(false);
    }
    try {
      Vector ret = new Vector();
      Enumeration keys = repository.keys();
      while (keys.hasMoreElements()) {
        ret.addElement(keys.nextElement());
      }
      return ret;
    } catch (Exception e) {
        J2MEProxyServerLog.getInstance().LogException2("Repository", "getNamespaces", e);
        return null;
    }
  }

  public Vector getOperationNames(String namespace, String serviceName) {
    if (repository == null) {
      load(false);
    }
    try {
      Vector retVec = new Vector();
      Hashtable opers = (Hashtable) ((Hashtable)repository.get(namespace)).get(serviceName);
      // An unknown service gives an empty Vector, while an unknown namespace throws inside the
      // cast chain and gives null.
      if (opers != null) {
        String special1 = serviceName+".class";
        String special2 = serviceName+".classpath";
        String special3 = serviceName+".registered";
        Enumeration operEnum = opers.keys();
        while (operEnum.hasMoreElements()) {
          String key = (String) operEnum.nextElement();
          // Skips the three service-level keys so that only operation names remain.
          if (!key.equals(special1) && !key.equals(special2) && !key.equals(special3))
            retVec.addElement(key);
        }
      }
      return retVec;
    } catch (Exception e) {
        J2MEProxyServerLog.getInstance().LogException2("Repository", "getOperationNames", e);
        return null;
    }
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Wraps the checked exception so the lookup can run inside the lazy-initialization
      // expression.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}

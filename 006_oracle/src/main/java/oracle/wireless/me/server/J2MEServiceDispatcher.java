package oracle.wireless.me.server;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpc;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcServer;

/**
 * Runs one decoded XML-RPC call against a registered service: the XML-RPC library parses the call
 * and writes the response; the handler finds the operation on the service class (loaded through
 * ServiceRepository) and calls it on the object kept in the client's SavedService. Vectors become
 * the arrays the method takes; arrays returned become Vectors, float and double become String,
 * a void or null result an empty string. A service not in the repository gives fault code 2, an
 * operation it does not have fault code 3.
 */
public class J2MEServiceDispatcher
{
  static final int SERVICE_NOT_FOUND = 2;
  static final int OPERATION_NOT_FOUND = 3;

  // "namespace.service" -> handler of the services the repository has loaded
  private static Hashtable handlers = new Hashtable();

  static
  {
    // the servlet turns the call and the reply into text with the platform's charset
    XmlRpc.setEncoding(java.nio.charset.Charset.defaultCharset().name());
  }

  private String namespace;
  private String serviceName;
  private SavedService savedService;

  public J2MEServiceDispatcher(String namespace, String serviceName, SavedService savedService)
  {
    this.namespace = namespace;
    this.serviceName = serviceName;
    this.savedService = savedService;
  }

  /**
   * Adds the dispatch handler of a service; an existing one is kept unless replace is set.
   */
  static void addHandler(String namespace, String serviceName, boolean replace)
  {
    String key = namespace + "." + serviceName;
    if (replace || !handlers.containsKey(key))
      handlers.put(key, new ServiceHandler(namespace, serviceName));
  }

  public byte[] dispatchReq(InputStream xmlRpcCall)
  {
    String key = namespace + "." + serviceName;
    if (!handlers.containsKey(key) && Repository.getInstance().serviceValid(namespace, serviceName))
      addHandler(namespace, serviceName, false);
    ServiceHandler handler = (ServiceHandler) handlers.get(key);
    XmlRpcServer server = new XmlRpcServer();
    server.addHandler("$default", handler != null ? handler.forSession(savedService)
                                                  : new ServiceHandler(namespace, serviceName));
    return server.execute(xmlRpcCall);
  }

  static class ServiceHandler implements XmlRpcHandler
  {
    private final String namespace;
    private final String serviceName;
    private SavedService savedService;

    ServiceHandler(String namespace, String serviceName)
    {
      this.namespace = namespace;
      this.serviceName = serviceName;
    }

    ServiceHandler forSession(SavedService savedService)
    {
      ServiceHandler h = new ServiceHandler(namespace, serviceName);
      h.savedService = savedService;
      return h;
    }

    public Object execute(String method, Vector params) throws Exception
    {
      Repository repository = Repository.getInstance();
      if (savedService == null || !repository.serviceValid(namespace, serviceName))
        throw new XmlRpcException(SERVICE_NOT_FOUND, J2MEUtil.messages.getString("service.not.found.colon")
                                  + " " + namespace + "." + serviceName);
      if (!repository.getOperationNames(namespace, serviceName).contains(method))
        throw new XmlRpcException(OPERATION_NOT_FOUND, method);
      Class cls = ServiceRepository.loadClass(repository.getClassPath(namespace, serviceName),
                                              repository.getClassName(namespace, serviceName),
                                              namespace);
      Method target = null;
      Method[] methods = cls.getMethods();
      for (int i = 0; i < methods.length && target == null; i++)
        if (methods[i].getName().equals(method) && methods[i].getParameterTypes().length == params.size())
          target = methods[i];
      if (target == null)
        throw new XmlRpcException(OPERATION_NOT_FOUND, method + "/" + params.size());

      Class[] types = target.getParameterTypes();
      Object[] args = new Object[types.length];
      for (int i = 0; i < types.length; i++)
        args[i] = toParameter(params.elementAt(i), types[i]);
      try
      {
        Object result = target.invoke(Modifier.isStatic(target.getModifiers()) ? null
                                      : serviceObject(cls), args);
        return toResult(result);
      }
      catch (InvocationTargetException e)
      {
        Throwable cause = e.getTargetException();
        throw cause instanceof Exception ? (Exception) cause : e;
      }
    }

    /**
     * The object of this session, made on first use by the class's public static getInstance()
     * if it has one, else by its public no-argument constructor.
     */
    private Object serviceObject(Class cls) throws Exception
    {
      Object service = savedService.getServiceObject(namespace, serviceName);
      if (service != null && service.getClass() == cls)
        return service;
      try
      {
        Method factory = cls.getMethod("getInstance", new Class[0]);
        service = Modifier.isStatic(factory.getModifiers()) ? factory.invoke(null, new Object[0]) : null;
      }
      catch (NoSuchMethodException e)
      {
        service = null;
      }
      if (service == null)
        service = cls.getConstructor(new Class[0]).newInstance(new Object[0]);
      savedService.setServiceObject(namespace, serviceName, service);
      return service;
    }

    private static Object toParameter(Object value, Class type)
    {
      if (type.isArray() && value instanceof Vector)
      {
        Vector v = (Vector) value;
        Object array = Array.newInstance(type.getComponentType(), v.size());
        for (int i = 0; i < v.size(); i++)
          Array.set(array, i, v.elementAt(i));
        return array;
      }
      return value;
    }

    private static Object toResult(Object result)
    {
      if (result == null)
        return "";
      if (result.getClass().isArray())
      {
        Vector v = new Vector();
        for (int i = 0; i < Array.getLength(result); i++)
          v.addElement(Array.get(result, i));
        return v;
      }
      if (result instanceof Float || result instanceof Double)
        return result.toString();
      return result;
    }
  }
}

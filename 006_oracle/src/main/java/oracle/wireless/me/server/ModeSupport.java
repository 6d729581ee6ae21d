package oracle.wireless.me.server;

import java.io.BufferedReader;
import java.io.File;
import java.util.Vector;

import javax.servlet.ServletContext;

/**
 * What the proxy server does differently per mode: where the service repository lives and how
 * registrations reach it and the running proxy. Loaded by name by ModeSupportImpl.
 */
interface ModeSupport
{
  boolean initManagedServer(ServletContext context);

  void servletDestroy();

  String getServiceRepositoryDir();

  /** Hands every stored service description to ServiceRepository.loadRepository. */
  void loadRepository(String repositoryDir);

  /** A reader on the stored description of one service, or null if there is none. */
  BufferedReader reloadRepository(String namespace, String serviceName, String repositoryDir)
    throws Exception;

  String correctClassPath(String classpath, String namespace);

  RegisteredService createRegisteredService(String serviceName, String namespace);

  void notifyProxy(String event, String serviceName, String namespace);

  void writeRepository(StringBuffer repository, String serviceName, String classpath,
                       String className, String registeredWith, String namespace)
    throws ServiceRegistrationException;

  boolean removeService(String namespace, String serviceName, String registeredWith)
    throws ServiceManagerException;

  void cleanupClassRegistration(File nsClassDir, Vector files);

  void cleanupWSDLRegistration(File nsStageDir, File nsClassDir, Vector classNames);
}

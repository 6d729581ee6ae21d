/*
 * Keeps the service repository as plain files: a service's description is stored as name.xml in
 * the repository folder, or in a subfolder named after its namespace unless that namespace is
 * DEFAULT, and the helper class names of a WSDL service are appended to name.support beside it.
 * loadRepository walks that tree and hands each .xml file to ServiceRepository. writeRepository,
 * removeService, reloadRepository and getSupportFiles all find their files through serviceFile, so
 * the layout rule lives in one place. After a removal, notifyProxy reloads the in-process
 * repository and may pass the same event on over HTTP.
 */
package oracle.wireless.me.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

import javax.servlet.ServletContext;

/**
 * Standalone mode: the service repository is a folder of files under the J2ME server home,
 * <code>webservice/repository/[namespace/]service.xml</code>, each holding one service description
 * as RegistrationManager writes it. The generated helper classes of a WSDL service are listed in
 * <code>service.support</code> beside it.
 */
public class StandaloneSupport implements ModeSupport
{
  static final String REPOSITORY_DIR = "repository";
  static final String SUPPORT_SUFFIX = ".support";

  public StandaloneSupport()
  {
  }

  /**
   * True when the repository folder already exists or could be created with its parents; the
   * servlet context is not read.
   */
  public boolean initManagedServer(ServletContext context)
  {
    File dir = new File(getServiceRepositoryDir());
    return dir.isDirectory() || dir.mkdirs();
  }

  public void servletDestroy()
  {
  }

  public String getServiceRepositoryDir()
  {
    String home = J2MEUtil.getJ2MEServerHome();
    // A separator is added only when the home lacks a trailing one, so a home of /srv and one of
    // /srv/ both give /srv, then webservice, then repository, joined by FILE_SEPARATOR.
    if (!home.endsWith("/") && !home.endsWith("\\"))
      home = home.concat(J2MEUtil.FILE_SEPARATOR);
    return home + "webservice" + J2MEUtil.FILE_SEPARATOR + REPOSITORY_DIR;
  }

  public void loadRepository(String repositoryDir)
  {
    File[] entries = new File(repositoryDir).listFiles();
    // listFiles gives null when the folder is missing or cannot be read; then nothing is loaded.
    if (entries == null)
      return;
    try
    {
      ServiceRepository servRep = ServiceRepository.getInstance();
      for (int i = 0; i < entries.length; i++)
      {
        // Only one level is read: a subfolder's name becomes the namespace, and files directly in
        // the root belong to DEFAULT. Deeper folders reach loadFile and are skipped there because
        // they are not files.
        if (entries[i].isDirectory())
        {
          File[] files = entries[i].listFiles();
          for (int j = 0; files != null && j < files.length; j++)
            loadFile(servRep, entries[i].getName(), files[j]);
        }
        else
          loadFile(servRep, "DEFAULT", entries[i]);
      }
    }
    catch (Exception e)
    {
      // Catches failures of getInstance or of the listing. One bad file does not end the loop,
      // because loadFile catches its own errors.
      J2MEProxyServerLog.getInstance().LogException2("StandaloneSupport", "loadRepository", e);
    }
  }

  private void loadFile(ServiceRepository servRep, String namespace, File file) throws IOException
  {
    String name = file.getName();
    // Anything that is not a .xml file, such as a .support list, is skipped.
    if (file.isFile() && name.endsWith(".xml"))
    {
      try
      {
        // The service name is the file name without its four-character .xml ending, so Weather.xml
        // gives Weather.
        servRep.loadRepository(namespace, name.substring(0, name.length() - 4),
                               new BufferedReader(new FileReader(file)), false);
      }
      catch (Exception e)
      {
        J2MEProxyServerLog.getInstance().LogException2("StandaloneSupport", "loadRepository", e);
      }
    }
  }

  public BufferedReader reloadRepository(String namespace, String serviceName,
                                         String repositoryDir) throws Exception
  {
    File file = serviceFile(repositoryDir, namespace, serviceName, ".xml");
    // Null when no description is stored; otherwise the returned reader is left open for the
    // caller.
    return file.isFile() ? new BufferedReader(new FileReader(file)) : null;
  }

  public String correctClassPath(String classpath, String namespace)
  {
    // Class paths are used unchanged in this mode.
    return classpath;
  }

  public RegisteredService createRegisteredService(String serviceName, String namespace)
  {
    return new RegisteredService(serviceName, namespace);
  }

  /**
   * Reloads the repository of this process; when the system property PROXY_URL names a proxy
   * servlet running elsewhere (none runs in this process), sends it the same event.
   */
  public void notifyProxy(String event, String serviceName, String namespace)
  {
    try
    {
      // The local reload runs first, and its failure is only logged, so forwarding still happens.
      ServiceRepository.getInstance().reloadRepository(event, serviceName, namespace);
    }
    catch (Exception e)
    {
      J2MEProxyServerLog.getInstance().LogException2("StandaloneSupport", "notifyProxy", e);
    }
    String proxyURL = System.getProperty("PROXY_URL");
    // Forwarding is skipped when J2MEUtil.getProxyURL() is set, or when PROXY_URL is unset or
    // blank.
    if (J2MEUtil.getProxyURL() != null || proxyURL == null || proxyURL.trim().length() == 0)
      return;
    try
    {
      // Each value is URL-encoded as UTF-8. Event E, service Weather and namespace DEFAULT give
      // ?refreshEvent=E&serviceName=Weather&namespace=DEFAULT.
      URL url = new URL(proxyURL + "?refreshEvent=" + URLEncoder.encode(event, "UTF-8")
                        + "&serviceName=" + URLEncoder.encode(serviceName, "UTF-8")
                        + "&namespace=" + URLEncoder.encode(namespace, "UTF-8"));
      try (InputStream in = url.openStream())
      {
        // The body is read and thrown away so the request runs to the end; try-with-resources
        // closes the stream.
        in.readAllBytes();
      }
    }
    catch (Exception e)
    {
      J2MEProxyServerLog.getInstance().LogException2("StandaloneSupport", "notifyProxy", e);
      System.err.println("[J2MEProxyServer] " + proxyURL + ": " + e);
    }
  }

  public void writeRepository(StringBuffer repository, String serviceName, String classpath,
                              String className, String registeredWith, String namespace)
    throws ServiceRegistrationException
  {
    try
    {
      String repositoryDir = getServiceRepositoryDir();
      // A name starting with NO_SERVICE is not a service: the rest of the name is the owning
      // service. className is appended as one line to the owner's .support file, which FileWriter
      // in append mode creates if absent.
      if (serviceName.startsWith(RegistrationManager.NO_SERVICE))
      {
        // a helper class of a generated WSDL proxy: listed with its service
        String owner = serviceName.substring(RegistrationManager.NO_SERVICE.length());
        try (FileWriter out = new FileWriter(serviceFile(repositoryDir, namespace, owner,
                                                         SUPPORT_SUFFIX), true))
        {
          out.write(className + "\n");
        }
        return;
      }
      File file = serviceFile(repositoryDir, namespace, serviceName, ".xml");
      // Creates the namespace folder on the first registration in that namespace.
      file.getParentFile().mkdirs();
      // The old .support list is deleted so a re-registered service starts with no helpers.
      // Helpers must therefore be written after their service, or this line wipes them.
      serviceFile(repositoryDir, namespace, serviceName, SUPPORT_SUFFIX).delete();
      try (FileWriter out = new FileWriter(file))
      {
        out.write(repository.toString());
      }
    }
    catch (IOException e)
    {
      // Any I/O failure becomes registration error code -12.
      throw new ServiceRegistrationException(e, -12);
    }
  }

  /**
   * Deletes the stored description (and, for a WSDL service, its generated classes), then tells
   * the proxy. False if the service had no stored description.
   */
  public boolean removeService(String namespace, String serviceName, String registeredWith)
    throws ServiceManagerException
  {
    try
    {
      String repositoryDir = getServiceRepositoryDir();
      // For a WSDL service, the generated classes lie in the class directory, in a namespace
      // subfolder unless the namespace is DEFAULT. Each helper named in .support, plus the
      // service's own class, loses its .class file.
      if (RegistrationManager.WSDL.equals(registeredWith))
      {
        String classDir = RegistrationManager.getInstance().getClassDir();
        if (!namespace.equals("DEFAULT"))
          classDir = classDir + J2MEUtil.FILE_SEPARATOR + namespace;
        Vector classes = getSupportFiles(namespace, serviceName);
        classes.addElement(Repository.getInstance().getClassName(namespace, serviceName));
        for (int i = 0; i < classes.size(); i++)
          new File(classDir, classes.elementAt(i) + ".class").delete();
      }
      // The .support list is deleted only now, after the names in it were used above.
      serviceFile(repositoryDir, namespace, serviceName, SUPPORT_SUFFIX).delete();
      // Whether the .xml existed decides both the result and whether the proxy is told.
      boolean removed = serviceFile(repositoryDir, namespace, serviceName, ".xml").delete();
      if (removed)
        notifyProxy(RegistrationManager.DELETE_EVENT, serviceName, namespace);
      return removed;
    }
    catch (Exception e)
    {
      // Any failure, including a delete of classes, is wrapped with its message kept.
      throw new ServiceManagerException(e);
    }
  }

  /**
   * Nothing to clean: the stored jar is the class path of the service.
   */
  public void cleanupClassRegistration(File nsClassDir, Vector files)
  {
  }

  /**
   * The compiled classes were copied to the class directory: the stage copies and sources go.
   */
  public void cleanupWSDLRegistration(File nsStageDir, File nsClassDir, Vector classNames)
  {
    // Each name loses both its .java source and its .class copy in the stage folder; File.delete
    // just returns false for a file that is absent.
    for (int i = 0; i < classNames.size(); i++)
    {
      new File(nsStageDir, classNames.elementAt(i) + ".java").delete();
      new File(nsStageDir, classNames.elementAt(i) + ".class").delete();
    }
  }

  /**
   * The class names of the helper classes generated with a WSDL service.
   */
  public Vector getSupportFiles(String namespace, String serviceName) throws IOException
  {
    Vector names = new Vector();
    File file = serviceFile(getServiceRepositoryDir(), namespace, serviceName, SUPPORT_SUFFIX);
    if (file.isFile())
    {
      try (BufferedReader in = new BufferedReader(new FileReader(file)))
      {
        String line;
        // Lines are trimmed and blank lines skipped; a missing .support file gives an empty
        // vector.
        while ((line = in.readLine()) != null)
          if (line.trim().length() > 0)
            names.addElement(line.trim());
      }
    }
    return names;
  }

  private static File serviceFile(String repositoryDir, String namespace, String serviceName,
                                  String suffix)
  {
    // The DEFAULT namespace maps to the repository root; any other namespace maps to a subfolder
    // of the same name.
    File dir = namespace.equals("DEFAULT") ? new File(repositoryDir) : new File(repositoryDir, namespace);
    return new File(dir, serviceName + suffix);
  }
}
